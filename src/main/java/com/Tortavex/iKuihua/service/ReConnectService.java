package com.Tortavex.iKuihua.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.socket.UdpClient;
import com.Tortavex.iKuihua.utils.MyApplication;

/**
 * 保持红点UDP连接：MainActivity.onResume里（重新）启动，退出或收到CANCEL_PULL_DATA时停止。
 * 每隔一段时间用最新的时间标志重发一次RedPoint请求；UdpClient连续几次收不到回复时会自己换一个新连接，
 * 所以每次发送后广播SET_HANDLE，让MainActivity把接收数据的Handler设到当前连接上。
 */
public class ReConnectService extends Service {
	/** 重发间隔，和UdpClient的心跳间隔一样是10秒 */
	private static final int PERIOD = 10 * 1000;
	private Handler handler = new Handler();

	private Runnable reConnect = new Runnable() {
		@Override
		public void run() {
			try {
				if (MyApplication.USER_INFO != null) {
					String time = MainActivity.getDataTime;
					if (time == null || "".equals(time)) {
						time = "0";
					}
					UdpClient client = UdpClient.instance();
					client.setCONSTENT("RedPoint" + " " + MyApplication.USER_INFO.getUserToken() + " " + time + " " + "3"
							+ " " + MyApplication.getVersion() + "\r\n");
					client.sendMessage();
					sendBroadcast(new Intent("SET_HANDLE"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(reConnect);
		handler.postDelayed(reConnect, PERIOD);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(reConnect);
		super.onDestroy();
	}
}
