/*
 * Runs a group chat screen that shows cached messages from a local SQLite database, polls the
 * server every two seconds for newer ones, and sends text, photo, file, collection and voice
 * messages. The cached rows and server responses are merged into the shared messages list, which
 * the adapter renders. Each fetched message is saved under a key made of the server timelog plus
 * the current user ID and user type. Each outgoing message is first added to the list as a local
 * placeholder and then uploaded in a multipart POST on an AsyncTask. A failed upload sets the
 * placeholder's isSend to 1, and reLoad resends it. All list refreshes go through mhandler, and
 * polling runs from initData until onDestroy or onBackPressed removes the runnable.
 */
package com.Tortavex.iKuihua.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tortavex.iKuihua.HomeActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChatAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.MessageVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.ReadVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.FileUtils;
import com.Tortavex.iKuihua.utils.FujianUtil;
import com.Tortavex.iKuihua.utils.HttpDownloader;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.PicUtil;
import com.Tortavex.iKuihua.utils.StreamTool;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UpdataBarListerner;
import com.Tortavex.iKuihua.yuyin.VoiceRecording;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's play listener so list refreshes are held back while a voice clip plays,
 * and its reload listener so that a failed message can be sent again from its row.
 */
public class ChatActivity extends BaseChatActivity implements ChatAdapter.isPlayListener, ChatAdapter.ReloadListener {
    /**
     * Written into the Content-Type header of every text and file part in the multipart body.
     */
    private static final String CHARSET = "utf-8";
    /**
     * Connect and read timeout, in milliseconds, for the upload connection.
     */
    private static final int TIME_OUT = 30000;
    private NoticeVO noticevo;
    /**
     * The list the adapter displays. Cached rows, polled and older server pages, and local send
     * placeholders are all appended here, and setAdapter or setAdapter2 push it to the adapter.
     */
    public List<MessageVO> messages = new ArrayList<MessageVO>();
    /**
     * Every cached row for this user, group and user type, ordered by CreateTimelog, with each key
     * cut back to its 13-character timelog.
     */
    public List<MessageVO> dbMessages = new ArrayList<MessageVO>();
    /**
     * The cached rows not flagged as deleted. Offline pull-to-refresh pages back through this list
     * 20 rows at a time.
     */
    public List<MessageVO> dbMessages2 = new ArrayList<MessageVO>();
    /**
     * Passed as the CreateTimelog query value. "0" asks the server for all messages; initData sets
     * it, and handler's what 0 sends it again.
     */
    public String CreateTimelog;//当前创建条目时间标志
    /**
     * Raw timelog of the last item in the most recent non-empty poll response. The poll sends it
     * so that only messages after it are returned.
     */
    private String lastTimeLog;//最后一个条目的时间标志
    private String path;
    private boolean isFile = false;
    private boolean isCollection = false;
    /**
     * Counts successful collection sends. When it reaches the size of collectionListVos it is
     * reset to 0.
     */
    private int collectionPosition = 0;

    private boolean isVoice = false;
    int i = 1;
    /**
     * Number of poll responses handled so far. While it is 0, the user's own messages from the
     * server are added to the list; after that they are skipped. setAdapter sorts only when it
     * equals 1.
     */
    private int firstGet = 0;
    /**
     * Index in dbMessages2 of the oldest cached row already shown. Each offline refresh moves it
     * back by 20.
     */
    private int position;
    private int cach = 0;
    private boolean isText = false;

    /**
     * Set by the CANCEL_PULL_DATA broadcast and cleared in onRestart. While true, the poll
     * runnable keeps rescheduling itself but makes no request.
     */
    private boolean isHome = false;
    private DbUtils db;
    private int delPosition = 0;
    private List<MessageVO> errorMessageList = new ArrayList<MessageVO>();
    /**
     * Set to true by every send path. In this class only the recorder's onStop sets it back to
     * false.
     */
    private boolean sending = false;
    /**
     * Placeholder row added while a voice recording is in progress. The recorder's onStop removes
     * this same object.
     */
    private MessageVO messageVO;
    private MessageVO photoMessageVo;
    private MessageVO fileMessageVo;
    private MessageVO textMessageVo;
    /**
     * isPhoto, isFile, isText and isCollection tell the next addMsgMainInfo task which placeholder
     * to build. Its onPreExecute copies them and then clears them.
     */
    private boolean isPhoto;
    /**
     * Read once, when the activity is constructed. Together with useType it is appended to server
     * timelogs to form the database keys for messages and read records.
     */
    private String use_id = MyApplication.USER_INFO.getUser_ID();
    private String useType = MyApplication.USER_INFO.getUserType();
    /**
     * Source ID of the collection item being sent. buildParams always writes this field, so it is
     * reset to "" after the collection loop and ordinary sends carry it empty.
     */
    private String FavorSource = "";
    private List<CollectionListVo> collectionListVos = new ArrayList<CollectionListVo>();
    /**
     * Path of the file picked through the CHOOSE_FILE broadcast. onPreExecute uses it as the file
     * placeholder's thumbnail and URL.
     */
    private String filePath;

    private int currentPosition;

    /**
     * Unregisters the receiver and stops the poll timer so nothing calls back into the destroyed
     * activity. Also dismisses the progress dialog that the first fetch may have shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (pullRunnable != null) {
            pullHandler.removeCallbacks(pullRunnable);
        }
        CommonUtils.cancelProgressDialog();
    }

    /**
     * If this chat is the last activity left, the home screen is started first so that pressing
     * back does not leave the app. The media player is then released and polling is stopped.
     */
    @Override
    public void onBackPressed() {
        if (MyApplication.isLastActivity(ChatActivity.this)) {
            Intent intent = new Intent(ChatActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (pullRunnable != null) {
            pullHandler.removeCallbacks(pullRunnable);
        }
    }

    /**
     * Setup runs in this order: scroll listener, database, recorder callbacks, first server fetch,
     * adapter, cached rows, broadcast receiver and poll timer. The fetch result arrives through an
     * asynchronous callback into the same messages list.
     */
    @Override
    protected void initData() {
        mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Auto-scrolling applies only once the list holds 10 or more messages; smaller
                // lists are scrolled by setAdapter. At the bottom, ALWAYS_SCROLL keeps new rows in
                // view. Anywhere else, NORMAL mode keeps the list still while older messages are
                // being read.
                if (messages.size() >= 10) {
                    // 判断滚动到底部
                    if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
                        mMsgListView.setStackFromBottom(true);
                        mMsgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        mMsgListView.setSelection(chatAdapter.getCount() - 1);
                    } else {
                        mMsgListView.setStackFromBottom(true);
                        mMsgListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                    }
                }
            }
        });
        // Voice files live under the app's external files directory, as path + "/." + name.
        // upLoadVoice strips that prefix, and the download check builds the same form.
        File voiceFile = getExternalFilesDir(null);
        path = voiceFile.getAbsolutePath();
        // 建数据库
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(getApplicationContext());
        config.setDbName("RedDB");
        config.setDbVersion(3);
        db = DbUtils.create(config);

        try {
            db.createTableIfNotExist(ReadVo.class);
            db.createTableIfNotExist(MessageVO.class);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // Starting a recording adds a voice placeholder (content type 3) so the row shows while
        // recording; stopping removes it again. The finished file arrives later through
        // sendVoiceMessage, which adds its own row.
        voiceRecording.setOnStartRecordListener(new VoiceRecording.OnStartRecordListener() {

            @Override
            public void onStop() {
                isClick = false;
                messages.remove(messageVO);
                sending = false;
                mhandler.sendEmptyMessage(0);
                voiceRL.setVoiceing(false);
            }

            @Override
            public void onStart() {
                voiceRL.setVoiceing(true);
                sending = true;
                messageVO = new MessageVO();
                // The current time in milliseconds is appended as a timelog query value to the
                // user's URL.
                messageVO.setURL(MyApplication.USER_INFO.getURL() + "?timelog=" + String.valueOf(System.currentTimeMillis()));
                long startVoiceT = System.currentTimeMillis();
                String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
                messageVO.setAddDate(str);
                messageVO.setCreateTimelog(System.currentTimeMillis() + "");
                messageVO.setIsMine(1);
                messageVO.setContentType(3);
                messages.add(messageVO);
                mhandler.sendEmptyMessage(0);
                isClick = true;
                // Stops any clip that is playing and clears isPlaying, so the refreshes in
                // setAdapter are no longer skipped.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                chatAdapter.notifyDataSetChanged();
                isPlaying = false;
            }
        });

        //第一次进来的时候获取当前创建条目时间标志为0
        CreateTimelog = "0";
        // 消息人物列表数据
        noticevo = (NoticeVO) getIntent().getSerializableExtra(
                "noticeVO");
        // The NoticeVO extra must be present; the title, the group ID for every request and the
        // database filters all come from it.
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(noticevo.getGroupName());

        // 获取数据
        apiGetUserMessage(noticevo.getGroupID(), CreateTimelog);// 加载所有：CreateTimelog=0；加载某条之后的所有：CreateTimelog=消息唯一标志
        // 适配器
        chatAdapter = new ChatAdapter(this, messages, mhandler,
                mediaPlayer, db, noticevo.getGroupID(), path);
        // The adapter is built over the same messages list that the first fetch above and the
        // cached rows below fill.
        chatAdapter.setPlayListener(this);
        chatAdapter.setReloadListener(this);
        mMsgListView.setAdapter(chatAdapter);
        try {
            // Loads this user's cached rows for the group, ordered by the stored composite key,
            // which begins with the timelog.
            dbMessages = db.findAll(Selector.from(MessageVO.class)
                    .where(WhereBuilder.b("User_ID", "=", use_id)
                            .and("GroupID", "=", noticevo.getGroupID()).and("UserType", "=", useType)).orderBy("CreateTimelog"));
            for (MessageVO MessageVO2 : dbMessages) {
                // Stored keys are timelog + use_id + useType, so the first 13 characters give back
                // the timelog. For example, "1234567890123" + "42" + "1" is stored as
                // "1234567890123421" and trimmed back to "1234567890123".
                String createTimelog = MessageVO2.getCreateTimelog().substring(0, 13);
                MessageVO2.setCreateTimelog(createTimelog);
                if (!MessageVO2.isDelete()) {
                    dbMessages2.add(MessageVO2);
                }
            }
            int size = dbMessages2.size();
            // Only the newest 20 rows are shown at first. With 45 rows, indices 25 to 44 are added
            // and position becomes 25. With 20 or fewer, all rows are added and setAdapter2 sorts
            // and shows them.
            if (size > 20) {
                messages.addAll(dbMessages2.subList(size - 20, size));

                position = size - 20;//初始位置
            } else {
                messages.addAll(dbMessages2);
                setAdapter2();
            }
            // Jumps to the newest message.
            mMsgListView.setSelection(messages.size() - 1);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 注册广播接受者
        IntentFilter filter = new IntentFilter();
        filter.addAction("CANCEL_PULL_DATA");
        filter.addAction("AVATAR_UPDATE");
        filter.addAction("CHOOSE_FILE");
        filter.addAction("CHOOSE_COLLECTION");
        // From Android 13, the receiver is registered as not exported, so only the app's own
        // broadcasts reach it. On older versions, senders must hold
        // Constant.CHOOSE_FILE_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Constant.CHOOSE_FILE_PERMISSION, null);
        }
        // Starts the poll loop, with the first poll two seconds from now.
        rePullTimer();
    }

    /**
     * Sorts only after the first poll response (firstGet == 1); later rows stay in the order they
     * were appended. The refresh is skipped while a clip plays. Lists under 10 items are scrolled
     * to the end here, because the scroll listener handles longer ones.
     */
    void setAdapter() {
        if (firstGet == 1) Collections.sort(messages, new MessageVOComparator());
        chatAdapter.setDatas(messages);
        if (!isPlaying) chatAdapter.notifyDataSetChanged();
        mMsgListView.stopRefresh();
        if (messages.size() < 10) {
            mMsgListView.setSelection(chatAdapter.getCount() - 1);
        }
    }

    /**
     * Always sorts by CreateTimelog before refreshing. This is the path for older pages and for
     * single new items.
     */
    void setAdapter2() {
        Collections.sort(messages, new MessageVOComparator());
        chatAdapter.setDatas(messages);
        if (!isPlaying) chatAdapter.notifyDataSetChanged();
        mMsgListView.stopRefresh();
    }

    /**
     * With network, asks the server for messages older than the first item's timelog. Offline, it
     * adds the 20 cached rows before position: at position 25 it adds indices 5 to 24 and sets
     * position to 5, and a later pull does nothing because 5 - 20 < 0. With an empty list, it
     * loads using "0".
     */
    @Override
    public void onRefresh() {
        if (messages.size() > 0) {
            if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                ApiLoadMoreUserMessage(noticevo.getGroupID(), messages.get(0).getCreateTimelog());
            } else {
                if (messages.size() >= 20) {
                    if (position - 20 >= 0) {
                        messages.addAll(dbMessages2.subList(position - 20, position));
                        position = position - 20;
                        setAdapter2();
                    }
                }
            }
        } else {
            ApiLoadMoreUserMessage(noticevo.getGroupID(), "0");
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * A what of 0 re-fetches using the CreateTimelog field.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    apiGetUserMessage(noticevo.getGroupID(), CreateTimelog);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the app's chat broadcasts. The actions are checked independently, so a single
     * intent could match more than one branch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Pauses poll requests until onRestart.
            if ("CANCEL_PULL_DATA".equals(action)) {
                isHome = true;
            }
            if ("AVATAR_UPDATE".equals(action)) {
                chatAdapter.notifyDataSetChanged();
            }
            // Files that do not exist are ignored silently. Files of a type that legalDocument
            // rejects produce a toast. For an accepted file, its path is saved for the placeholder
            // and isFile makes addMsgMainInfo build a file row.
            if ("CHOOSE_FILE".equals(action)) {
                File file = new File(intent.getStringExtra("filePath"));
                if (file.exists()) {
                    String type = FujianUtil.getFileType(file.getPath().toString());
                    if (CommonUtils.legalDocument(type)) {
                        HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), "");
                        HashMap<String, File> fileMap = new HashMap<String, File>();
                        filePath = file.getPath();
                        fileMap.put(filePath, file);
                        isFile = true;
                        sending = true;
                        addMsgMainInfo(comtentMap, fileMap);
                    } else {
                        LogUtil.showTost("请选择正确的文件类型！");
                    }
                }
            }
            // Each collection item is sent as its own task. FavorSource is set before buildParams
            // so that the item's source ID goes into the params. The placeholder is built here
            // because none of the type flags is set, and onPreExecute, which execute runs at once
            // on this thread, captures it as fileVo before the next iteration replaces
            // fileMessageVo.
            if ("CHOOSE_COLLECTION".equals(action)) {
                collectionListVos = (List<CollectionListVo>) intent.getSerializableExtra("collectionList");
                for (CollectionListVo collectionListVo : collectionListVos) {
                    FavorSource = collectionListVo.getFa_Source_ID() + "";
                    HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), "");
                    HashMap<String, File> fileMap = new HashMap<String, File>();
                    isCollection = true;
                    sending = true;
                    fileMessageVo = new MessageVO();
                    long startVoiceT = System.currentTimeMillis();
                    String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
                    fileMessageVo.setAddDate(str);
                    fileMessageVo.setIsMine(1);
                    fileMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
                    fileMessageVo.setGroupThumb_Url_100(collectionListVo.getUrl());
                    fileMessageVo.setGroupURL(collectionListVo.getUrl());
                    fileMessageVo.setAddUser(MyApplication.USER_INFO.getUser_ID());
                    fileMessageVo.setURL(MyApplication.USER_INFO.getURL());
                    fileMessageVo.setUserType(MyApplication.USER_INFO.getUserType());
                    messages.add(fileMessageVo);
                    // With more than one message, what 0 is sent (setAdapter); with only this one,
                    // what 1 is sent (sort and refresh).
                    if (messages.size() > 1) mhandler.sendEmptyMessage(0);
                    else mhandler.sendEmptyMessage(1);
                    addMsgMainInfo(comtentMap, fileMap);
                }
                FavorSource = "";
            }
        }
    };

    /**
     * The single place where the list is refreshed. Because it is created on the main thread,
     * background code such as apiAddMsgMainInfoThread can post here so the adapter is only touched
     * on that thread. A what of 0 goes to setAdapter and 1 to setAdapter2.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: {
                    setAdapter();
                }
                break;
                case 1: {
                    setAdapter2();
                    break;
                }
            }
        }
    };
    /**
     * Drives the two-second poll loop. The outer runnable posts an inner one to the same handler.
     * The inner one fetches, logs any exception, and always calls rePullTimer, so the loop keeps
     * going while isHome is true, until the callbacks are removed.
     */
    Handler pullHandler = new Handler();
    Runnable pullRunnable = new Runnable() {
        @Override
        public void run() {
            pullHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isHome) {
                            // Polls incrementally from lastTimeLog when more than one message is
                            // shown and a timelog is known; otherwise it loads everything with
                            // "0".
                            if (messages.size() > 1 && lastTimeLog != null) {
                                //拉取数据
                                apiGetUserMessage(noticevo.getGroupID(), lastTimeLog);
                            } else {
                                //拉取数据
                                apiGetUserMessage(noticevo.getGroupID(), "0");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rePullTimer();
                }
            });
        }
    };

    /**
     * Lets poll requests resume after a CANCEL_PULL_DATA broadcast paused them.
     */
    @Override
    protected void onRestart() {
        isHome = false;
        super.onRestart();
    }

    /**
     * Only RESULT_OK is handled. Request 1 is a picture picked from the gallery and request 2 is a
     * camera capture. Each ends by sending the image file through addMsgMainInfo, and any
     * exception is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 获取图片
            try {
                switch (requestCode) {
                    case 1:// 相册
                        String picturePath = PicUtil.getPicturePath(data, this);
                        Log.v("picPath", "===" + picturePath);
                        try {
                            // Makes a reduced, rotated copy of the image. An empty result means
                            // none was made, so the original picture path is sent.
                            takePicturePath = PicUtil.getSmallImageFromFileAndRotaing(picturePath);
                            if ("".equals(takePicturePath)) {
                                takePicturePath = picturePath;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject localPicJson = new JSONObject();
                        try {
                            localPicJson.put("url", takePicturePath);
                            localPicJson.put("size", PicUtil.getPicSizeJson(takePicturePath));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), "");
                        HashMap<String, File> fileMap = new HashMap<String, File>();
                        fileMap.put(takePicturePath, new File(takePicturePath));
                        isPhoto = true;
                        sending = true;
                        addMsgMainInfo(comtentMap, fileMap);
                        break;
                    case 2:
                        //拍照
                        if (imageUri != null) {
                            // The camera writes to Constant.SD_CARD/temp.jpg. That file is copied
                            // to a unique "im-<millis>.jpg" under IMAGE_FILE_PATH and then
                            // deleted. If the copy fails, nothing is sent.
                            takePicturePath = IMAGE_FILE_PATH + "im-" + System.currentTimeMillis() + ".jpg";
                            FileUtils fileUtils = FileUtils.getInstance();
                            boolean isC = fileUtils.copyFile(Constant.SD_CARD + "/temp.jpg", takePicturePath);
                            if (!isC) {
                                return;
                            }
                            File f = new File(Constant.SD_CARD + "/temp.jpg");
                            f.delete();
                            try {
                                takePicturePath = PicUtil.getSmallImageFromFileAndRotaing(takePicturePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        HashMap<String, Object> comtentMap1 = buildParams(noticevo.getGroupID(), "");
                        HashMap<String, File> fileMap1 = new HashMap<String, File>();
                        fileMap1.put(takePicturePath, new File(takePicturePath));
                        isPhoto = true;

                        sending = true;
                        addMsgMainInfo(comtentMap1, fileMap1);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 发送消息
     */
    @Override
    protected void sendMessageIfNotNull() {
        // sending is set even when the text is empty, but only non-empty text is sent. Clearing
        // isPhoto and isFile makes onPreExecute build only the text placeholder.
        sending = true;
        String content = mChatEditText.getText().toString();
        if (StringUtil.notEmpty(content)) {
            HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), content);
            isPhoto = false;
            isFile = false;
            isText = true;
            addMsgMainInfo(comtentMap, new HashMap<String, File>());
        }
    }

    /**
     * 发送语音
     */
    @Override
    protected void sendVoiceMessage(String voiceFileNameMp3) {
        // Loads the recording into the shared media player only to read its duration. If preparing
        // fails, the method returns before any placeholder or upload. isVoice is set just before
        // it is tested, so the block always runs.
        sending = true;
        Log.i("msg", voiceFileNameMp3);
        isVoice = true;
        MessageVO voiceMessageVO = null;
        if (isVoice) {
            voiceMessageVO = new MessageVO();
            voiceMessageVO.setContentType(3);
            long startVoiceT = System.currentTimeMillis();
            String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
            voiceMessageVO.setAddDate(str);
            voiceMessageVO.setCreateTimelog(System.currentTimeMillis() + "");
            voiceMessageVO.setIsMine(1);
            voiceMessageVO.setGroupURL(voiceFileNameMp3);
            voiceMessageVO.setAddUser(MyApplication.USER_INFO.getUser_ID());
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(voiceFileNameMp3);
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The duration in whole seconds must be between 1 and 70. For example, 800 ms gives 0
            // and is dropped, 70999 ms gives 70 and is sent, and 71000 ms gives 71 and is dropped.
            if (mediaPlayer.getDuration() / 1000 <= 0 || mediaPlayer.getDuration() / 1000 > 70) {
                return;
            }
            voiceMessageVO.setContentLength(String.valueOf(mediaPlayer.getDuration() / 1000));
            voiceMessageVO.setURL(MyApplication.USER_INFO.getURL());
            messages.add(voiceMessageVO);
            mhandler.sendEmptyMessage(0);
        }
        // Sends the duration in seconds as the ContentLength field, with this row as the message
        // to mark if the upload fails.
        upLoadVoice(voiceFileNameMp3, mediaPlayer.getDuration() / 1000 + "", voiceMessageVO);

        isVoice = false;
    }

    /**
     * Also used by reLoad for voice rows. The map key is the file name without the path + "/."
     * prefix, but the multipart writer names the part from File.getName(). The params carry
     * GroupID, content type 3 and the length, with no FavorSource, and the task ignores its
     * result.
     */
    public void upLoadVoice(String voiceFileNameMp3, String length, MessageVO voiceMessageVO) {
        Map<String, File> map = new HashMap<String, File>();
        File file = new File(voiceFileNameMp3);
        String name = voiceFileNameMp3.replace(path + "/.", "");
        map.put(name, file);
        final Map<String, Object> params = new HashMap<String, Object>();
        String GroupID = noticevo.getGroupID();
        if (GroupID != null && !"".equals(GroupID)) {
            params.put("GroupID", GroupID);
        }

        params.put("ContentType", 3);
        params.put("ContentLength", length);

        // Stored in the shared addMsgMainInfoTask field, which each new send overwrites.
        addMsgMainInfoTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                return apiAddMsgMainInfoThread(params, map, voiceMessageVO);
            }

            @Override
            protected void onCancelled(String result) {
            }

            @Override
            protected void onPostExecute(String result) {
            }
        };
        addMsgMainInfoTask.execute(null, null, null);
    }

    /**
     * Resends an existing row without adding a new placeholder. apiAddMsgMainInfoThread marks the
     * given message as failed again if the upload throws.
     */
    public void reLoadData(final Map<String, Object> params, final Map<String, File> files, final MessageVO voiceMessageVO) {
        addMsgMainInfoTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg0) {
                return apiAddMsgMainInfoThread(params, files, voiceMessageVO);
            }

            @Override
            protected void onCancelled(String result) {
            }

            @Override
            protected void onPostExecute(String result) {
            }
        };
        addMsgMainInfoTask.execute(null, null, null);
    }

    /**
     * 封装请求参数
     */
    private HashMap<String, Object> buildParams(String GroupID, String SContent) {
        // Leaves out GroupID and SContent when they are null or empty, but always includes
        // FavorSource. For example, the text "hi" gives {GroupID, SContent: "hi", FavorSource:
        // ""}.
        Map<String, Object> params = new HashMap<String, Object>();
        if (GroupID != null && !"".equals(GroupID)) {
            params.put("GroupID", GroupID);
        }
        if (SContent != null && !"".equals(SContent)) {
            params.put("SContent", SContent);
        }
        params.put("FavorSource", FavorSource);
        return (HashMap<String, Object>) params;
    }

    private AsyncTask<Void, Void, String> addMsgMainInfoTask;

    /**
     * The caller sets one type flag, and the data it needs, before calling. onPreExecute runs at
     * once on the calling thread, so the flags and placeholders are copied before the next send
     * can change them.
     */
    private void addMsgMainInfo(final Map<String, Object> params,
                                final Map<String, File> files) {
        //手机屏幕刷新作本地处理
        addMsgMainInfoTask = new AsyncTask<Void, Void, String>() {
            // Per-task copies of the shared flags and placeholders, so that a later send does not
            // change what this task uploads or marks.
            private boolean sendPhoto, sendText, sendFile, sendCollection;
            private MessageVO photoVo, textVo, fileVo;

            // 预处理：在任务执行前执行。
            @Override
            protected void onPreExecute() {
                // The picked file's local path serves as both thumbnail and URL until the server
                // returns the real row.
                if (isFile) {
                    fileMessageVo = new MessageVO();
                    long startVoiceT = System.currentTimeMillis();
                    String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
                    fileMessageVo.setAddDate(str);
                    fileMessageVo.setIsMine(1);
                    fileMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
                    fileMessageVo.setGroupThumb_Url_100(filePath);
                    fileMessageVo.setGroupURL(filePath);
                    fileMessageVo.setAddUser(MyApplication.USER_INFO.getUser_ID());
                    fileMessageVo.setURL(MyApplication.USER_INFO.getURL());
                    fileMessageVo.setUserType(MyApplication.USER_INFO.getUserType());
                    messages.add(fileMessageVo);
                    if (messages.size() > 1) mhandler.sendEmptyMessage(0);
                    else mhandler.sendEmptyMessage(1);
                }
                // The photo placeholder shows the local image path and has no thumbnail.
                if (isPhoto) {
                    photoMessageVo = new MessageVO();
                    long startVoiceT = System.currentTimeMillis();
                    String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
                    photoMessageVo.setAddDate(str);
                    photoMessageVo.setIsMine(1);
                    photoMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
                    photoMessageVo.setGroupThumb_Url_100("");
                    photoMessageVo.setGroupURL(takePicturePath);
                    photoMessageVo.setAddUser(MyApplication.USER_INFO.getUser_ID());
                    photoMessageVo.setURL(MyApplication.USER_INFO.getURL());
                    photoMessageVo.setUserType(MyApplication.USER_INFO.getUserType());
                    messages.add(photoMessageVo);
                    if (messages.size() > 1) mhandler.sendEmptyMessage(0);
                    else mhandler.sendEmptyMessage(1);
                }
                // The text placeholder takes its content from the SContent param, so its text is
                // exactly what is uploaded.
                if (isText) {
                    textMessageVo = new MessageVO();
                    textMessageVo.setSContent((String) params.get("SContent"));
                    long startVoiceT = System.currentTimeMillis();
                    String str = DateUtil.date2Str(new Date(startVoiceT), "yyyy/MM/dd HH:mm");
                    textMessageVo.setAddDate(str);
                    textMessageVo.setIsMine(1);
                    textMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
                    textMessageVo.setAddUser(MyApplication.USER_INFO.getUser_ID());
                    textMessageVo.setURL(MyApplication.USER_INFO.getURL());
                    textMessageVo.setUserType(MyApplication.USER_INFO.getUserType());
                    messages.add(textMessageVo);
                    if (messages.size() > 1) mhandler.sendEmptyMessage(0);
                    else mhandler.sendEmptyMessage(1);
                }
                // Copies the flags and then clears them, so the next addMsgMainInfo call starts
                // with none set unless its caller sets one.
                sendPhoto = isPhoto;
                sendText = isText;
                sendFile = isFile;
                sendCollection = isCollection;
                photoVo = photoMessageVo;
                textVo = textMessageVo;
                fileVo = fileMessageVo;
                isPhoto = false;
                isText = false;
                isFile = false;
                isCollection = false;
                super.onPreExecute();
            }

            // 后台执行操作
            @Override
            protected String doInBackground(Void... arg0) {
                // Each flag that was copied as set triggers an upload with the same params and
                // files. If more than one were set, result holds the last response. A collection
                // send marks fileVo, like a file send.
                String result = null;
                if (sendPhoto) {
                    result = apiAddMsgMainInfoThread(params, files, photoVo);
                }
                if (sendText) {
                    result = apiAddMsgMainInfoThread(params, files, textVo);
                }
                if (sendFile) {
                    result = apiAddMsgMainInfoThread(params, files, fileVo);
                }
                if (sendCollection) {
                    result = apiAddMsgMainInfoThread(params, files, fileVo);
                }
                return result;
            }

            // A failed connection yields "" and no flag yields null; both make the JSON parse
            // throw, and the exception is only logged. On HasError the server's message is shown
            // and the placeholder is marked. On success, only collection sends update the counter.
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(ChatActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                        CommonUtils.cancelProgressDialog();
                        // Picks the placeholder to mark in the order photo, then text, then
                        // fileVo; the last covers both file and collection sends.
                        MessageVO sentVo = sendPhoto ? photoVo : sendText ? textVo : fileVo;
                        if (sentVo != null) {
                            sentVo.setIsSend(1);
                            mhandler.sendEmptyMessage(0);
                        }
                    } else {
                        if (sendCollection) {
                            collectionPosition += 1;
                            if (collectionPosition == collectionListVos.size()) {
                                isCollection = false;
                                collectionPosition = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        addMsgMainInfoTask.execute(null, null, null);
    }

    /**
     * Runs on a worker thread. Builds a multipart/form-data POST by hand and returns the response
     * body. On any exception it marks message with isSend 1, posts a refresh to mhandler and
     * returns "".
     */
    public String apiAddMsgMainInfoThread(Map<String, Object> params, Map<String, File> files, final MessageVO message) {
        String result = "";
        // A random UUID serves as the boundary, so it is very unlikely to appear inside a part.
        String BOUNDARY = UUID.randomUUID().toString(); //边界标识随机生成
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        try {
            String PREFIX = "--", LINEND = "\r\n";
            String MULTIPART_FROM_DATA = "multipart/form-data";

            String url = "http://chat.example:8080/Api/ClassNotice/ApiAddMsgMainInfo"; //拼接访问地址

            URL uri = new URL(url);
            conn = (HttpURLConnection) uri.openConnection();
            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoInput(true);//允许输入流
            conn.setDoOutput(true);//允许输出流
            conn.setUseCaches(false);  //不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
            // The user's token and name, a device type of 3, the brand and model, the OS release
            // (sent twice) and Constant.DEVICE_ID go with every upload as custom headers.
            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
            conn.addRequestProperty("sgPhone", MyApplication.USER_INFO.getUserName());
            conn.addRequestProperty("sgDeviceType", "3");
            conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
            conn.addRequestProperty("sgVersion", android.os.Build.VERSION.RELEASE);
            conn.addRequestProperty("sgSystem", android.os.Build.VERSION.RELEASE);
            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
            conn.addRequestProperty("sgDesc", "");
            //首先组拼文本类型的参数
            StringBuilder sb = new StringBuilder();
            // Each param becomes one text part whose value is written with
            // StringBuilder.append(Object); for example, the Integer 3 for ContentType is written
            // as "3".
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                sb.append(entry.getValue());
                sb.append(LINEND);
            }
            outStream = new DataOutputStream(conn.getOutputStream());
            outStream.write(sb.toString().getBytes());
            //发送文件数据
            if (files != null)
                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append(PREFIX);
                    sbFile.append(BOUNDARY);
                    sbFile.append(LINEND);
                    sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
                    sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
                    sbFile.append(LINEND);
                    outStream.write(sbFile.toString().getBytes());
                    InputStream is = new FileInputStream(file.getValue());
                    try {
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    outStream.write(LINEND.getBytes());
                }
            //请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            outStream.write(end_data);
            outStream.flush();
            //得到响应码
            conn.getResponseCode();
            InputStream in = conn.getInputStream();
            result = StreamTool.convertStreamToString(in);
            outStream.close();
            conn.disconnect();
            return result;
        } catch (Exception e) {
            //发送失败状态
            if (message != null) {
                message.setIsSend(1);
                mhandler.sendEmptyMessage(0);
            }
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    //拉取数据
    private boolean isInit = true;

    /**
     * Removing any pending callback first means at most one poll is queued, however many times
     * this is called.
     */
    private void rePullTimer() {
        pullHandler.removeCallbacks(pullRunnable);
        pullHandler.postDelayed(pullRunnable, 2000);
    }

    /**
     * Fetches messages after CreateTimelog, or all messages when it is "0". Both query values are
     * concatenated into the URL as they are. A failure only dismisses the dialog.
     */
    public void apiGetUserMessage(String GroupID, String CreateTimelog) {
        MyApplication.getInstance().addHearder();
        if (isInit) {
            CommonUtils.showProgressDialog(this, "");
            isInit = false;
        }

        MyApplication.client.get("http://chat.example:8080/Api/ClassNotice/ApiGetUserMessage?" +
                "GroupID=" + GroupID +
                "&CreateTimelog=" + CreateTimelog, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);

                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (!jsonObject.getBoolean("HasError")) {
                        Gson gson = new Gson();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                List<MessageVO> tempMessages = new ArrayList<MessageVO>();
                                tempMessages = gson.fromJson(ja.toString(),
                                        new TypeToken<List<MessageVO>>() {
                                        }.getType());
                                for (MessageVO messageVO : tempMessages) {
                                    // Duplicates are detected through MessageVO's equality, via
                                    // messages.contains.
                                    if (!messages.contains(messageVO)) {
                                        // After the first response, the user's own voice, PIC and
                                        // TEXT messages from the server are not added to the list.
                                        // On the first response (firstGet 0) they are added.
                                        if (messageVO.getContentType() == 3 && messageVO.getIsMine() == 1 && firstGet != 0) {

                                        } else if ("PIC".equalsIgnoreCase(messageVO.getMType()) && messageVO.getIsMine() == 1 && firstGet != 0) {

                                        } else if ("TEXT".equalsIgnoreCase(messageVO.getMType()) && messageVO.getIsMine() == 1 && firstGet != 0) {

                                        } else {
                                            messages.add(messageVO);
                                        }
                                    }
                                }
                                // Incremented on every parsed response, even an empty one, so
                                // setAdapter's one-time sort happens on the first response.
                                firstGet += 1;

                                if (tempMessages.size() > 0) {//保存最后的时间标志
                                    // Taken from the last element in the order the server sent,
                                    // not from the sorted list.
                                    lastTimeLog = tempMessages.get(tempMessages.size() - 1).getCreateTimelog();
                                    //更新读取状态
                                    for (MessageVO voiceMessageVO : tempMessages) {
                                        if (voiceMessageVO.getIsMine() != 1) {
                                            ReadVo readVo = new ReadVo();
                                            readVo.setGroupID(noticevo.getGroupID());
                                            readVo.setUse_id(use_id);
                                            readVo.setUse_type(useType);
                                            readVo.setId(voiceMessageVO.getCreateTimelog() + use_id + useType);
                                            readVo.setRead(false);
                                            ReadVo dbReadVo = db.findById(ReadVo.class, readVo.getId());
                                            if (dbReadVo == null) db.save(readVo);
                                        }
                                    }
                                }
                                //将数据加入消息库中

                                if (tempMessages.size() > 0) {
                                    // The timelog is temporarily changed to the composite key to
                                    // look up and save the row, then restored so the list keeps
                                    // raw timelogs. For example, timelog "1234567890123" with
                                    // use_id "42" and useType "1" gives the key
                                    // "1234567890123421". A row flagged as deleted is not
                                    // overwritten and is removed from the list.
                                    for (int i = 0; i < tempMessages.size(); i++) {
                                        MessageVO m = tempMessages.get(i);
                                        m.setGroupID(noticevo.getGroupID());
                                        m.setUserType(useType);
                                        m.setUser_ID(use_id);
                                        String timelog = m.getCreateTimelog();
                                        m.setCreateTimelog(timelog + use_id + useType);
                                        com.Tortavex.iKuihua.entry.MessageVO messageVO = db.findById(com.Tortavex.iKuihua.entry.MessageVO.class, timelog + use_id + useType);
                                        if (messageVO != null) {
                                            if (messageVO.isDelete()) {
                                                m.setCreateTimelog(timelog);
                                                messages.remove(m);
                                            } else {
                                                db.saveOrUpdate(m);
                                            }
                                        } else {
                                            db.saveOrUpdate(m);
                                        }
                                        m.setCreateTimelog(timelog);

                                        // A voice file's local name is the last 21 characters of
                                        // its URL, stored as path + "/." + name. It is downloaded
                                        // only when missing. A URL shorter than 21 characters
                                        // throws, and the catch below logs it and ends the loop.
                                        if (m.getContentType() == 3) {
                                            String url = m.getGroupURL().toString();
                                            String fileName = m.getGroupURL().substring(
                                                    url.length() - 21, url.length());
                                            // 判断本地是否存在,不存在就下载
                                            File voiceFile = new File(path + "/."
                                                    + fileName);
                                            if (!voiceFile.exists()) {
                                                downVoice(url);
                                            }
                                        }
                                    }
                                }

                                // More than one new item goes through setAdapter, which sorts only
                                // after the first response. Zero or one item goes through
                                // setAdapter2, which always sorts.
                                if (tempMessages.size() > 1) mhandler.sendEmptyMessage(0);
                                else mhandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads messages older than CreateTimelog for pull-to-refresh. Unlike apiGetUserMessage, it
     * shows no dialog, keeps the user's own messages, and leaves lastTimeLog and firstGet
     * unchanged.
     */
    public void ApiLoadMoreUserMessage(String GroupID, String CreateTimelog) {
        MyApplication.client.get("http://chat.example:8080/Api/ClassNotice/ApiLoadMoreUserMessage?" +
                "GroupID=" + GroupID +
                "&CreateTimelog=" + CreateTimelog, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable throwable, String responseString) {
                super.onFailure(throwable, responseString);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                super.onSuccess(statusCode, responseString);

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (!jsonObject.getBoolean("HasError")) {
                        Gson gson = new Gson();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                List<MessageVO> tempMessages = new ArrayList<MessageVO>();
                                tempMessages = gson.fromJson(ja.toString(),
                                        new TypeToken<List<MessageVO>>() {
                                        }.getType());
                                for (MessageVO messageVO : tempMessages) {
                                    if (!messages.contains(messageVO)) {
                                        messages.add(messageVO);
                                    }
                                }

                                if (tempMessages.size() > 0) {
                                    for (MessageVO voiceMessageVO : tempMessages) {
                                        if (voiceMessageVO.getIsMine() != 1) {
                                            ReadVo readVo = new ReadVo();
                                            readVo.setGroupID(noticevo.getGroupID());
                                            readVo.setUse_id(use_id);
                                            readVo.setUse_type(useType);
                                            readVo.setId(voiceMessageVO.getCreateTimelog() + use_id + useType);
                                            readVo.setRead(false);
                                            ReadVo dbReadVo = db.findById(ReadVo.class, readVo.getId());
                                            if (dbReadVo == null) db.save(readVo);
                                        }
                                    }
                                }

                                //将数据加入消息库中
                                if (tempMessages.size() > 0) {
                                    // Uses the same composite-key save, deleted-row removal and
                                    // voice download check as the poll response.
                                    for (int i = 0; i < tempMessages.size(); i++) {
                                        MessageVO m = tempMessages.get(i);
                                        m.setGroupID(noticevo.getGroupID());
                                        m.setUserType(useType);
                                        m.setUser_ID(use_id);
                                        String timelog = m.getCreateTimelog();
                                        m.setCreateTimelog(timelog + use_id + useType);
                                        com.Tortavex.iKuihua.entry.MessageVO messageVO = db.findById(com.Tortavex.iKuihua.entry.MessageVO.class, timelog + use_id + useType);
                                        if (messageVO != null) {
                                            if (messageVO.isDelete()) {
                                                m.setCreateTimelog(timelog);
                                                messages.remove(m);
                                            } else {
                                                db.saveOrUpdate(m);
                                            }
                                        } else {
                                            db.saveOrUpdate(m);
                                        }
                                        m.setCreateTimelog(timelog);

                                        if (m.getContentType() == 3) {
                                            String url = m.getGroupURL().toString();
                                            String fileName = m.getGroupURL().substring(
                                                    url.length() - 21, url.length());
                                            // 判断本地是否存在,不存在就下载
                                            File voiceFile = new File(path + "/."
                                                    + fileName);
                                            if (!voiceFile.exists()) {
                                                downVoice(url);
                                            }
                                        }
                                    }
                                }
                                // Always sorts, so older rows appended at the end move to their
                                // place by timelog.
                                mhandler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Downloads one voice file into path + "/" on a background task. The progress and error
     * callbacks do nothing, so a failed download is not reported.
     */
    public void downVoice(final String url) {
        AsyncTask<Void, Void, Void> downLoad = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                HttpDownloader.downVoice(url, path + "/", "", "", new UpdataBarListerner() {
                    @Override
                    public void onUpdate(int value, int status) {
                    }

                    @Override
                    public void onError(int value, int status) {

                    }
                });
                return null;
            }
        };
        downLoad.execute();
    }

    @Override
    public void isPlay(boolean isPlay) {
        // Set by the adapter. While true, setAdapter and setAdapter2 skip notifyDataSetChanged so
        // the playing row is not rebuilt.
        isPlaying = isPlay;
    }

    @Override
    public void reLoad(ProgressBar progressBar, int position) {
        // A retry is chosen by the row: content type 3 is re-uploaded as voice, MType TEXT is
        // resent as text, and MType PIC is resent with the file at its GroupURL. isSend is reset
        // to 0 before each retry, and other rows are left unchanged.
        MessageVO messageVO = messages.get(position);
        if (messageVO != null && 3 == messageVO.getContentType()) {
            messageVO.setIsSend(0);
            upLoadVoice(messageVO.getGroupURL(), messageVO.getContentLength(), messageVO);
        } else if (messageVO != null && "TEXT".equalsIgnoreCase(messageVO.getMType())) {
            messageVO.setIsSend(0);
            HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), messageVO.getSContent());
            reLoadData(comtentMap, new HashMap<String, File>(), messageVO);
        } else if (messageVO != null && "PIC".equalsIgnoreCase(messageVO.getMType())) {
            messageVO.setIsSend(0);
            HashMap<String, Object> comtentMap = buildParams(noticevo.getGroupID(), "");
            HashMap<String, File> fileMap = new HashMap<String, File>();
            fileMap.put(messageVO.getGroupURL(), new File(messageVO.getGroupURL()));
            reLoadData(comtentMap, fileMap, messageVO);
        }
    }

    /**
     * Compares timelogs as strings. For equal-length digit strings this matches numeric order, for
     * example "1234567890123" before "1234567890124", but strings of different lengths compare
     * character by character, so "999" sorts after "1000".
     */
    class MessageVOComparator implements Comparator<MessageVO> {
        @Override
        public int compare(MessageVO lhs, MessageVO rhs) {
            // 按创建时间标志（CreateTimelog）排序
            return lhs.getCreateTimelog().compareTo(rhs.getCreateTimelog());
        }
    }
}
