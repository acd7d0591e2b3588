/*
 * Keeps one UDP session open to the server at the address in Constant and sends it a text request
 * built from the user token, a time value and the app version. Each received datagram goes to an
 * Android Handler as a String. instance() builds the client; initialize() adds the reconnection,
 * codec and heartbeat filters in that order and starts MinaThread, which connects and stores the
 * session. Each session that opens calls sendMessage, which shares session, call_time, CONSTENT
 * and the static singleton with the reconnection filter and the connect thread, so these fields
 * are touched from several threads. setMyhandle must be called before the first datagram arrives.
 */
package com.Tortavex.iKuihua.socket;

import android.os.Handler;
import android.os.Message;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.filterchain.IoFilterChain;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.core.write.WriteRequest;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioDatagramConnector;

/**
 * 客户端程序
 */
public class UdpClient {
    /**
     * Shared by all instances; sendMessage clears it, first recreating it if it is null.
     */
    public static List<String> messageList = new ArrayList<String>();
    private Charset charset = Charset.forName("UTF-8");
    private NioDatagramConnector nioDatagramConnector;

    /**
     * Written by MinaThread and by the reconnection filter; sendMessage writes to whichever
     * session was stored last.
     */
    private IoSession session;
    /**
     * Counts sendMessage calls since the last received datagram: the codec filter's
     * messageReceived sets it to 0, and sendMessage rebuilds the client once it passes 3.
     */
    private int call_time = 0;// 连接次数

    /**
     * The request line that sendMessage sends; while it is null or empty, sendMessage builds it
     * instead of sending.
     */
    private String CONSTENT;

    public String getCONSTENT() {
        return CONSTENT;
    }

    public void setCONSTENT(String cONSTENT) {
        CONSTENT = cONSTENT;
    }

    /**
     * Gets one Message per datagram, with the text in obj; it is used without a null check.
     */
    private Handler myhandle;

    /**
     * Returns before any connection exists, because initialize hands the connect to a new thread;
     * the address comes from Constant.
     */
    public UdpClient(String HostIp, int HostListenningPort) {
        initialize();
    }

    public Handler getMyhandle() {
        return myhandle;
    }

    public void setMyhandle(Handler myhandle) {
        this.myhandle = myhandle;
    }


    /**
     * sendMessage may replace it, so a reference taken earlier from instance() can point to a
     * disposed client.
     */
    private static UdpClient s_Tcp = null;

    /**
     * Creates the client on the first call; later calls return the current one.
     */
    public static synchronized UdpClient instance() {
        if (s_Tcp == null) {
            s_Tcp = new UdpClient(Constant.SOCKET_SERVER, Constant.SOKCET_PORT);
        }
        return s_Tcp;
    }

    public void initialize() {
        nioDatagramConnector = new NioDatagramConnector();
        // A connect attempt fails after 60 s, and timeouts are checked every 10 s, so a timeout
        // can be noticed up to about 10 s late.
        nioDatagramConnector.setConnectTimeoutMillis(60000);
        nioDatagramConnector.setConnectTimeoutCheckInterval(10000);

        // 设置Hander
        nioDatagramConnector.setHandler(new MemMonClient());

        //设置缓冲区
        nioDatagramConnector.getSessionConfig().setReceiveBufferSize(10240);
        nioDatagramConnector.getSessionConfig().setSendBufferSize(10240);

        //断开自动连接过滤器
        nioDatagramConnector.getFilterChain().addLast("reconnection", new IoFilterAdapter() {
            @Override
            public void sessionClosed(NextFilter nextFilter, final IoSession sessions) throws Exception {
                // Retries every 3 s and holds the thread that delivered sessionClosed while it
                // does. A connect that throws is swallowed and tried again after the next pause.
                // A disposed connector (see sendMessage) is not reconnected.
                for (; ; ) {
                    if (nioDatagramConnector.isDisposing()) {
                        return;
                    }
                    try {
                        Thread.sleep(3000);
                        //  自动连接方法
                        ConnectFuture future = nioDatagramConnector.connect(new InetSocketAddress(Constant.SOCKET_SERVER
                                , Constant.SOKCET_PORT));
                        future.awaitUninterruptibly();
                        // If the connect failed, getSession throws and the catch sends the loop
                        // into another 3 s pause.
                        session = future.getSession();
                        if (session.isConnected()) {
                            return;
                        }
                    } catch (Exception e) {
                    }
                }

            }
        });

        // 数据过滤器
        TextLineCodecFactory textLineCodecFactory = new TextLineCodecFactory(Charset.forName("UTF-8"));
        // A badge answer is one line of over 1024 bytes (the decoder's default): allow the read size.
        textLineCodecFactory.setDecoderMaxLineLength(20480);
        // This subclass raises the session's read buffer limits on every write and reports each
        // raw datagram before decoding it.
        nioDatagramConnector.getFilterChain().addLast("codec", new ProtocolCodecFilter(textLineCodecFactory) {

            @Override
            public ProtocolEncoder getEncoder(IoSession session) {
                session.getConfig().setMaxReadBufferSize(20480);
                return super.getEncoder(session);
            }

            @Override
            public void filterWrite(NextFilter nextFilter, IoSession session, WriteRequest writeRequest) throws Exception {
                session.getConfig().setMaxReadBufferSize(20480);
                session.getConfig().setReadBufferSize(20480);
                super.filterWrite(nextFilter, session, writeRequest);
            }

            @Override
            public void onPostRemove(IoFilterChain parent, String name, NextFilter nextFilter) throws Exception {
                super.onPostRemove(parent, name, nextFilter);
            }

            @Override
            public void onPreAdd(IoFilterChain parent, String name, NextFilter nextFilter) throws Exception {
                super.onPreAdd(parent, name, nextFilter);
            }

            @Override
            public void sessionClosed(NextFilter nextFilter, IoSession session) throws Exception {
                super.sessionClosed(nextFilter, session);
            }

            @Override
            public void messageReceived(NextFilter nextFilter, IoSession session, Object message) throws Exception {
                call_time = 0;
                // The reconnection filter passes the raw bytes through, so this is still the
                // undecoded IoBuffer and may hold several lines or none.
                IoBuffer ioBuffer = (IoBuffer) message;
                // Decodes the remaining bytes as UTF-8 from a duplicate, so the codec's decoding
                // below still gets them (and the heartbeat filter its reply).
                String str = ioBuffer.duplicate().getString(charset.newDecoder());
                //接收信息，使用Handler
                Message message2 = new Message();
                message2.obj = str;
                // The Handler delivers the text on its own looper thread, not on the I/O thread.
                myhandle.sendMessage(message2);
                // The codec then splits the buffer into lines and passes each one to the heart
                // filter and then to MemMonClient.
                super.messageReceived(nextFilter, session, message);

            }

            @Override
            public void messageSent(NextFilter nextFilter, IoSession session, WriteRequest writeRequest) throws Exception {
                super.messageSent(nextFilter, session, writeRequest);

            }
        });

        KeepAliveMessageFactory heartBeatFactory = new KeepAliveMessageFactoryImpl();
        KeepAliveFilter heartBeat = new KeepAliveFilter(heartBeatFactory, IdleStatus.BOTH_IDLE);
        heartBeat.setForwardEvent(true);
        heartBeat.setRequestInterval(HEARTBEATRATE);

        // When reads go idle, sends "0x11" and closes the session if "0x12" does not come back
        // within the filter's default timeout; that close starts the reconnection loop.
        KeepAliveFilter kaf = new KeepAliveFilter(heartBeatFactory, IdleStatus.READER_IDLE, KeepAliveRequestTimeoutHandler.CLOSE);
        nioDatagramConnector.getFilterChain().addLast("heart", kaf);
        connect();
    }

    //=============================================================
    private static final int HEARTBEATRATE = 10;
    private static final String HEARTBEATREQUEST = "0x11";

    private static final String HEARTBEATRESPONSE = "0x12";

    private static final int IDELTIMEOUT = 30;

    /**
     * 心跳包接口的实现类
     */
    private static class KeepAliveMessageFactoryImpl implements KeepAliveMessageFactory {

        @Override
        public boolean isRequest(IoSession session, Object message) {
            // The heart filter sits after the codec, so message is one decoded line compared as a
            // String; an incoming "0x11" is answered with "0x12".
            if (message.equals(HEARTBEATREQUEST))
                return true;
            return false;
        }

        @Override
        public boolean isResponse(IoSession session, Object message) {
            return message.equals(HEARTBEATRESPONSE);
        }

        @Override
        public Object getRequest(IoSession session) {
            return HEARTBEATREQUEST;
        }

        @Override
        public Object getResponse(IoSession session, Object request) {
            return HEARTBEATRESPONSE;
        }
    }

    // ============================================================

    /**
     * 连接
     */
    public void connect() {
        // Connecting on a new thread keeps the calling thread, here the constructor's, from
        // blocking.
        new MinaThread().start();
    }

    /**
     * 连接线程
     */
    public class MinaThread extends Thread {
        /**
         * A failed connect makes getSession throw and ends the thread; otherwise the thread waits
         * until the session closes.
         */
        public void run() {
            ConnectFuture connectFuture = nioDatagramConnector.connect(new InetSocketAddress(Constant.SOCKET_SERVER
                    , Constant.SOKCET_PORT));
            connectFuture.awaitUninterruptibly();
            session = connectFuture.getSession();
            // Later writes through the codec filter set this limit to 20480 again.
            session.getConfig().setMaxReadBufferSize(4096);
            session.getCloseFuture().awaitUninterruptibly();
        }
    }

    /**
     * 关闭连接
     */
    public void disconnect() {
        // Also stops the reconnection loop, which checks isDisposing before each attempt.
        nioDatagramConnector.dispose();
    }

    public void sendMessage() {
        // On the fourth call without a received message, this instance's connector is released,
        // a fresh UdpClient becomes the singleton and the counter restarts. The write below then
        // goes to a closed session.
        call_time++;
        if (call_time > 3) {
            disconnect();
            s_Tcp = new UdpClient(Constant.SOCKET_SERVER, Constant.SOKCET_PORT);
            call_time = 0;
        }
        try {
            if (messageList == null) {
                messageList = new ArrayList<String>();
            }
            messageList.clear();
            // An IoBuffer goes past the text-line encoder unencoded, so the bytes are sent exactly
            // as stored and the line must carry its own "\r\n"; getBytes uses the platform default
            // charset, UTF-8 on Android.
            if (CONSTENT != null && !"".equals(CONSTENT)) {
                IoBuffer ioBuffer = IoBuffer.wrap(CONSTENT.getBytes());
                // A session not yet stored by the connect thread throws here, and the catch drops
                // the send.
                session.write(ioBuffer);
            } else {
                // Builds for example "RedPoint <token> <time or 0> 3 <version>\r\n"; this call
                // sends nothing, and the line goes out on the next call.
                CONSTENT = "RedPoint " + MyApplication.USER_INFO.getUserToken() + " "
                        + (MainActivity.getDataTime != null ? MainActivity.getDataTime : "0") + " 3 " +
                        MyApplication.getVersion() + "\r\n";
            }
        } catch (final Exception e) {
        }

    }

    /**
     * Sits at the end of the chain; every new session, reconnects included, calls sendMessage once
     * when it opens.
     */
    public class MemMonClient extends IoHandlerAdapter {

        @Override
        public void exceptionCaught(IoSession session, Throwable cause)
                throws Exception {
            cause.printStackTrace();
        }

        //消息接收 Handler
        @Override
        public void messageReceived(final IoSession session, Object message)
                throws Exception {

            Charset c = Charset.forName("UTF-8");
            c.newDecoder();
            // After the text-line codec, each message is one decoded line.
            String buffer = (String) message;
        }

        @Override
        public void messageSent(IoSession session, Object message)
                throws Exception {

        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            System.out.println("客户端关闭了当前会话");
        }

        @Override
        public void sessionCreated(IoSession session) throws Exception {
            System.out.println("客户端成功创建session");
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status)
                throws Exception {

        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            // On the first session CONSTENT is still empty, so this call only builds the request
            // line.
            sendMessage();
            //发送消息

        }

    }

    /**
     * Closes the session on any idle event it receives.
     */
    public class IoHandler extends IoHandlerAdapter {
        @Override
        public void sessionIdle(IoSession session, IdleStatus status)
                throws Exception {
            if (session != null) {
                session.close(true); // close current idle session
            }
        }

    }

    private GetMessageFromSocket getMessageFromSocket;

    public GetMessageFromSocket getGetMessageFromSocket() {
        return getMessageFromSocket;
    }

    public void setGetMessageFromSocket(GetMessageFromSocket getMessageFromSocket) {
        this.getMessageFromSocket = getMessageFromSocket;
    }

    /**
     * Callback that takes one received message as text.
     */
    public interface GetMessageFromSocket {
        void getMessage(String message);
    }
}
