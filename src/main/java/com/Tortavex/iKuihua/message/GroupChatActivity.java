/*
 * Runs a group chat screen. It first shows this user's cached messages from a local xUtils
 * database, then polls the server every two seconds and merges new items into the shared messages
 * list that ChatAdapter displays. Outgoing text, photo, file, voice and favorite items are added
 * to that list as local placeholders first, then posted as multipart forms on background
 * AsyncTasks. A failed post sets the placeholder's isSend to 1 so that reLoad can resend it.
 * Redraws are posted to mhandler, where what 0 runs setAdapter and what 1 runs setAdapter2, which
 * always sorts.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tortavex.iKuihua.HomeActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChatAdapter;
import com.Tortavex.iKuihua.classes.ManageGroupChatActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.MessageVO;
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

import java.io.Closeable;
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
 * 群聊天界面
 */
public class GroupChatActivity extends BaseChatActivity implements ChatAdapter.isPlayListener, ChatAdapter.ReloadListener {
	/**
	 * Group key, read from the intent; sent as a form field and query parameter, and used in every
	 * database filter.
	 */
	private String GroupID;
	/**
	 * GroupType 0 turns showRightButton on; any other value turns it off.
	 */
	private int GroupType;
	/**
	 * Starting timelog from the intent. It is used for the first fetch, by handler what 0, and by
	 * onRefresh when the list is empty.
	 */
	public String Timelog;
	/**
	 * The list the adapter shows. Cached rows, polled items and local placeholders all land here,
	 * and network callbacks and the adapter share it.
	 */
	public List<MessageVO> messages = new ArrayList<MessageVO>();
	/**
	 * Cached rows for this user, group and user type, sorted by CreateTimelog.
	 */
	public List<MessageVO> dbMessages = new ArrayList<MessageVO>();
	/**
	 * The cached rows not flagged deleted; onRefresh pages back through them 20 at a time when
	 * offline.
	 */
	public List<MessageVO> dbMessages2 = new ArrayList<MessageVO>();
	/**
	 * Set by the CHOOSE_FILE branch just before addMsgMainInfo, whose onPreExecute puts it on the
	 * file placeholder.
	 */
	private String filePath;
	/**
	 * isFile, isPhoto, isText and isCollection choose which placeholder addMsgMainInfo builds; its
	 * onPreExecute reads them and then clears them.
	 */
	private boolean isFile = false;
	private boolean isVoice = false;
	private boolean isPhoto;
	private boolean isText = false;
	int i = 1;
	/**
	 * CreateTimelog of the last item in the latest poll; later polls ask only for messages after
	 * it.
	 */
	private String lastTimeLog;
	/**
	 * 字符集
	 */
	private static final String CHARSET = "utf-8";
	/**
	 * 超时时间
	 */
	private static final int TIME_OUT = 30 * 1000;
	/**
	 * Number of polls that returned a Data array. While it is 0, the user's own messages are
	 * accepted from the server; after that, own voice, PIC and TEXT items are skipped because
	 * their placeholders are already shown.
	 */
	private int firstGet = 0;
	private int cach = 0;
	/**
	 * Holds only the most recently started upload task; each send overwrites it.
	 */
	private AsyncTask<Void, Void, String> addMsgMainInfoTask;
	/**
	 * The app's external files directory; downloaded voice clips are stored as path + "/." + name.
	 */
	private String path;
	/**
	 * Placeholder added while a voice recording runs; it is removed again when recording stops.
	 */
	private MessageVO messageVO;
	/**
	 * Placeholder shared by file sends and favorite sends; the CHOOSE_COLLECTION loop rebuilds it
	 * for each item.
	 */
	private MessageVO fileMessageVo;
	private int currentPosition;
	/**
	 * Index in dbMessages2 of the oldest cached message already shown, used for offline paging.
	 */
	private int position;
	/**
	 * The GroupMessageDB database, holding MessageVO rows and ReadVo unread markers.
	 */
	private DbUtils db;
	private DbUtils avterdb;
	private MessageVO photoMessageVo;
	private MessageVO textMessageVo;
	/**
	 * Set true by CANCEL_PULL_DATA so that polls skip the request; onRestart clears it.
	 */
	private boolean isHome = false;
	private int delPosition = 0;
	private List<MessageVO> errorMessageList = new ArrayList<MessageVO>();
	private boolean sending = false;
	/**
	 * Read from MyApplication.USER_INFO when the activity is built. Together with useType it keys
	 * the cached rows and the read markers.
	 */
	private String use_id = MyApplication.USER_INFO.getUser_ID();
	private String useType = MyApplication.USER_INFO.getUserType();
	/**
	 * The progress dialog is shown only on the first apiGetUserMessage call.
	 */
	private boolean isInit = true;
	private boolean showRightButton = false;
	/**
	 * Counts favorite sends the server accepted; when it reaches collectionListVos.size(),
	 * isCollection is cleared.
	 */
	private int collectionPosition = 0;
	/**
	 * buildParams adds this to every form. The favorite loop sets it per item and resets it to ""
	 * afterward, so other sends carry an empty value.
	 */
	private String FavorSource = "";
	private List<CollectionListVo> collectionListVos = new ArrayList<CollectionListVo>();
	private boolean isCollection = false;
	/**
	 * Registers for group rename and exit broadcasts; onDestroy unregisters this receiver.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CHANGE_GROUP_NAME");
		intentFilter.addAction("EXIT_GROUP");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	

	/**
	 * A rename updates the title from the GroupName extra; an exit closes the screen.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("CHANGE_GROUP_NAME".equals(action)){
				String GroupName = intent.getStringExtra("GroupName");
				tv_title.setText(GroupName);
			}
			if("EXIT_GROUP".equals(action)){
				finish();
			}
		}
	};

	/**
	 * what 0 fetches again from the starting Timelog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				apiGetUserMessage(GroupID, Timelog);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Unregisters both receivers, stops the poll chain and dismisses any progress dialog still
	 * shown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (pullRunnable != null) {
			pullHandler.removeCallbacks(pullRunnable); // 停止刷新
		}
		unregisterReceiver(broadcastReceiver);
		CommonUtils.cancelProgressDialog();
	}

	/**
	 * When MyApplication reports this as the last activity, HomeActivity is started before this
	 * one finishes. Then the voice player is released and polling stops.
	 */
	@Override
	public void onBackPressed() {
		if (MyApplication.isLastActivity(this)) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		super.onBackPressed();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (pullRunnable != null) {
			pullHandler.removeCallbacks(pullRunnable); // 停止刷新
		}
	}

	TextView tv_title;
	String title;

	/**
	 * Wires the UI and opens the database, then reads the intent extras and starts the first
	 * fetch. After that it builds the adapter, loads cached rows, registers the receiver and
	 * starts polling.
	 */
	@Override
	protected void initData() {
		GroupType = getIntent().getIntExtra("GroupType", 0);
		if(GroupType == 0){
			showRightButton = true;
		}else{
			showRightButton = false;
		}
		if(showRightButton){
			tv_right.setVisibility(View.VISIBLE);
		}else{
			tv_right.setVisibility(View.VISIBLE);
		}
		// Opens the group management screen with this group's id, name and type.
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupChatActivity.this,ManageGroupChatActivity.class);
				intent.putExtra("GroupID", GroupID);
				intent.putExtra("GroupName", title);
				intent.putExtra("GroupType", GroupType);
				startActivity(intent);
			}
		});
		/**
		 * 跳到底部
		 */
		mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(messages.size() >= 10){
					if((firstVisibleItem + visibleItemCount)==totalItemCount){
						mMsgListView.setStackFromBottom(true);
						mMsgListView.setTranscriptMode(2);
						mMsgListView.setSelection(chatAdapter.getCount() - 1);
					}else{
						mMsgListView.setStackFromBottom(true);
						mMsgListView.setTranscriptMode(1);
					}
				}
			}
		});
	
		File voiceFile = getExternalFilesDir(null);// 默认传入null
		path = voiceFile.getAbsolutePath();
		// Database named GroupMessageDB at schema version 3; both tables are created if they are
		// missing.
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getApplicationContext());
		config.setDbName("GroupMessageDB");
		config.setDbVersion(3);
		db = DbUtils.create(config);
		try {
			db.createTableIfNotExist(ReadVo.class);
			db.createTableIfNotExist(MessageVO.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		avterdb = CommonUtils.getAvtarDb(this);

		// listener for startVoice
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
				messageVO.setURL(MyApplication.USER_INFO.getURL() + "?timelog=" + String.valueOf(System.currentTimeMillis()));
				long startVoiceT =  System.currentTimeMillis();
				String str = DateUtil.date2Str( new Date(startVoiceT),"yyyy/MM/dd HH:mm");
				messageVO.setAddDate(str);
				messageVO.setCreateTimelog(String.valueOf(System.currentTimeMillis()));
				messageVO.setIsMine(1);
				messageVO.setContentType(3);
				messages.add(messageVO);
				mhandler.sendEmptyMessage(0);

				isClick = true;
				// Stops any clip that is playing before recording starts, and clears isPlaying so
				// that redraws are not suppressed.
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
				chatAdapter.notifyDataSetChanged();
				isPlaying = false;
			}
		});
		// The "0" default is overwritten by the intent's Timelog extra.
		Timelog = "0";
		Intent intent = getIntent();
		GroupID = intent.getStringExtra("GroupID");
		Timelog = intent.getStringExtra("Timelog");
		tv_title = (TextView) findViewById(R.id.tv_title);
		title = intent.getStringExtra("tv_title");
		if (StringUtil.notEmpty(title)) {
			tv_title.setText(title);
		}

		// The request goes out before the adapter exists; its callback later adds to messages and
		// posts a redraw to mhandler.
		apiGetUserMessage(GroupID, Timelog);
		chatAdapter = new ChatAdapter(this, messages, mhandler, mediaPlayer, db, GroupID, path);
		chatAdapter.setPlayListener(this);
		chatAdapter.setReloadListener(this);
		mMsgListView.setAdapter(chatAdapter);
		try {
			// Loads this user's cached rows for the group in ascending CreateTimelog order.
			dbMessages = db.findAll(Selector.from(MessageVO.class).where(WhereBuilder.b("User_ID", "=", use_id).and("GroupID", "=", GroupID).and("UserType", "=", useType)).orderBy("CreateTimelog"));
			for (MessageVO MessageVO : dbMessages) {
				// Rows are saved under timelog + use_id + useType, so the first 13 characters
				// restore the timestamp; for example, "1234567890123" + "42" + "2" gives back
				// "1234567890123".
				String createTimelog = MessageVO.getCreateTimelog().substring(0, 13);
				MessageVO.setCreateTimelog(createTimelog);
				if(!MessageVO.isDelete()){
					dbMessages2.add(MessageVO);
				}
			}
			// With more than 20 visible rows, only the newest 20 are shown and position marks
			// where they start. For example, 45 rows shows indexes 25 to 44 and sets position to
			// 25.
			int size = dbMessages2.size();
			if (size > 20) {
				messages.addAll(dbMessages2.subList(size - 20, size));

				position = size - 20;
			} else {
				messages.addAll(dbMessages2);
				setAdapter2();
			}
			mMsgListView.setSelection(messages.size() - 1);// 跳到最后一条信息
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Registered with Constant.CHOOSE_FILE_PERMISSION, so only broadcasters holding that
		// permission reach this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CANCEL_PULL_DATA");
		filter.addAction("AVATAR_UPDATE");
		filter.addAction("CHOOSE_FILE");
		filter.addAction("CHOOSE_COLLECTION");
		registerReceiver(receiver, filter, Constant.CHOOSE_FILE_PERMISSION, null);
		rePullTimer();

	}

	
	
	/**
	 * Sorts only when firstGet is 1, after the first poll. The list refresh is skipped while a
	 * clip plays. With fewer than 10 messages, the list jumps to the last row.
	 */
	void setAdapter() {
		if (firstGet == 1) {
			Collections.sort(messages, new MessageVOComparator());
		}

		chatAdapter.setDatas(messages);
		if (!isPlaying) {
			chatAdapter.notifyDataSetChanged();
		}
		mMsgListView.stopRefresh();// 头部加载结束
		if (messages.size() < 10) {
			mMsgListView.setSelection(chatAdapter.getCount() - 1);
		}
	}

	/**
	 * Always sorts by CreateTimelog before redrawing, so items appended out of order (older pages,
	 * or a first message) land in place.
	 */
	void setAdapter2() {
		Collections.sort(messages, new MessageVOComparator());
		chatAdapter.setDatas(messages);
		if (!isPlaying) {
			chatAdapter.notifyDataSetChanged();
		}
		mMsgListView.stopRefresh();// 头部加载结束
	}

	/**
	 * When online, this asks the server for messages older than the first row. When offline with
	 * at least 20 rows shown, it adds the previous 20 cached rows; for example, position 25 adds 5
	 * to 24 and sets position to 5, and the next pull adds nothing because 5 - 20 is negative.
	 */
	@Override
	public void onRefresh() {

		if (messages.size() > 0) {
			if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
				ApiLoadMoreUserMessage(GroupID, messages.get(0).getCreateTimelog());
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
			// With nothing shown, it loads older messages relative to the starting Timelog.
			ApiLoadMoreUserMessage(GroupID, Timelog);
		}

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Re-enables polling that CANCEL_PULL_DATA paused.
	 */
	@Override
	protected void onRestart() {
		isHome = false;
		super.onRestart();
	}

	/**
	 * Both result codes lead to a photo send. Code 1 resolves the picture path from the returned
	 * data; code 2 uses the temp.jpg that the camera wrote under SD_CARD.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					String picPath = PicUtil.getPicturePath(data, this);
					Log.v("picPath", "===" + picPath);
					try {
						// The image is shrunk and rotated; an empty result keeps the original
						// path.
						takePicturePath = PicUtil.getSmallImageFromFileAndRotaing(picPath);
						if ("".equals(takePicturePath)) {
							takePicturePath = picPath;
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
					// Empty content means no SContent field; the image goes in as the file part.
					HashMap<String, Object> comtentMap = buildParams(GroupID, "");
					HashMap<String, File> fileMap = new HashMap<String, File>();
					fileMap.put(takePicturePath, new File(takePicturePath));
					// The flag must be set before addMsgMainInfo, because AsyncTask.execute runs
					// onPreExecute at once on this thread and reads it there.
					isPhoto = true;
					sending = true;
					addMsgMainInfo(comtentMap, fileMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					if (imageUri != null) {
						// Copies to a unique "im-<millis>.jpg"; if the copy fails, break stops the
						// send, and temp.jpg is deleted only after a successful copy.
						takePicturePath = IMAGE_FILE_PATH + "im-" + System.currentTimeMillis() + ".jpg";
						FileUtils fileUtils = FileUtils.getInstance();
						boolean ok = fileUtils.copyFile(Constant.SD_CARD + "/temp.jpg", takePicturePath);
						if (!ok) {
							break;
						}
						File file = new File(Constant.SD_CARD + "/temp.jpg");
						file.delete();
						try {
							takePicturePath = PicUtil.getSmallImageFromFileAndRotaing(takePicturePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					HashMap<String, Object> comtentMap = buildParams(GroupID, "");
					HashMap<String, File> fileMap = new HashMap<String, File>();
					fileMap.put(takePicturePath, new File(takePicturePath));
					isPhoto = true;
					sending = true;
					addMsgMainInfo(comtentMap, fileMap);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sends only non-empty text, marked as a text message so onPreExecute builds a text
	 * placeholder.
	 */
	@Override
	protected void sendMessageIfNotNull() {
		sending = true;
		String content = mChatEditText.getText().toString();
		if (StringUtil.notEmpty(content)) {
			HashMap<String, Object> comtentMap = buildParams(GroupID, content);
			isPhoto = false;
			isFile =false;
			isText =true;
			addMsgMainInfo(comtentMap, new HashMap<String, File>());
		}
	}

	/**
	 * Prepares the player on the recorded file only to read its duration. The method returns
	 * without a placeholder or upload if prepare fails, if the duration is under one second
	 * (integer division: 900 ms gives 0), or if it is over 70 seconds.
	 */
	@Override
	protected void sendVoiceMessage(String voiceFileNameMp3) {
		sending = true;
		// 发送录音信息
		Log.i("msg", voiceFileNameMp3);
		isVoice = true;
		MessageVO voiceMessageVO = null;
		if (isVoice) {
			voiceMessageVO = new MessageVO();
			voiceMessageVO.setContentType(3);
			long startVoiceT =  System.currentTimeMillis();
			String str = DateUtil.date2Str( new Date(startVoiceT),"yyyy/MM/dd HH:mm");
			voiceMessageVO.setAddDate(str);
			voiceMessageVO.setCreateTimelog(String.valueOf(System.currentTimeMillis()));
			voiceMessageVO.setIsMine(1);
			voiceMessageVO.setAddUser(MyApplication.USER_INFO.getUser_ID());
			voiceMessageVO.setGroupURL(voiceFileNameMp3);
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(voiceFileNameMp3);
				mediaPlayer.prepare();
			} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
				e.printStackTrace();
				return;
			}
			if (mediaPlayer.getDuration() / 1000 <= 0) {
				return;
			} else if (mediaPlayer.getDuration() / 1000 > 70) {
				return;
			}
			// The length is stored as whole seconds, for example 12500 ms becomes "12".
			voiceMessageVO.setContentLength(mediaPlayer.getDuration() / 1000 + "");
			// 显示图标
			voiceMessageVO.setURL(MyApplication.USER_INFO.getURL());
			messages.add(voiceMessageVO);
			mhandler.sendEmptyMessage(0);
		}

		// The placeholder is passed along so that a failed upload can mark it for retry.
		upLoadVoice(voiceFileNameMp3, mediaPlayer.getDuration() / 1000 + "", voiceMessageVO);
		isVoice = false;
	}

	/**
	 * The map key strips path + "/." from the file name; for example, "/f/.abc.mp3" with path "/f"
	 * gives "abc.mp3". The form part itself uses File.getName().
	 */
	public void upLoadVoice(String voiceFileNameMp3,String length,MessageVO voiceMessageVO) {
		Map<String, File> map = new HashMap<String, File>();
		File file = new File(voiceFileNameMp3);
		String name = voiceFileNameMp3.replace(path + "/.", "");
		map.put(name, file);
		Map<String, Object> params = new HashMap<String, Object>();
		String GroupID1 = GroupID;
		if (GroupID1 != null && !"".equals(GroupID1)) {
			params.put("GroupID", GroupID1);
		}
		// Voice forms carry ContentType 3 and the length, but no FavorSource, because buildParams
		// is not used here.
		params.put("ContentType", 3);
		params.put("ContentLength", length);
		// The result is ignored; apiAddMsgMainInfoThread marks failures on the message itself.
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
		addMsgMainInfoTask.execute(new Void[] { null, null, null });
	}

	/**
	 * Resends prebuilt params and files for an existing message. No new placeholder is made, and
	 * failures are marked on voiceMessageVO.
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
		addMsgMainInfoTask.execute(new Void[] { null, null, null });
	}

	/**
	 * Leaves out GroupID and SContent when they are null or empty, but always puts in FavorSource.
	 */
	private HashMap<String, Object> buildParams(String GroupID, String SContent) {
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

	/**
	 * onPreExecute runs when execute is called, so it sees the flags the caller just set. It adds
	 * the matching placeholder and then clears every flag for the next send. sendVo ends up as the
	 * last placeholder chosen; if no flag was set, it stays null and no request is made.
	 */
	private void addMsgMainInfo(final Map<String, Object> params, final Map<String, File> files) {
		addMsgMainInfoTask = new AsyncTask<Void, Void, String>() {
			private MessageVO sendVo;
			private boolean sendCollection;

			@Override
			protected void onPreExecute() {
				if(isFile){
					fileMessageVo = new MessageVO();
					long startVoiceT =  System.currentTimeMillis();
					String str = DateUtil.date2Str( new Date(startVoiceT),"yyyy/MM/dd HH:mm");
					fileMessageVo.setAddDate(str);
					fileMessageVo.setIsMine(1);
					fileMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
					fileMessageVo.setGroupThumb_Url_100(filePath);
					fileMessageVo.setGroupURL(filePath);
					sendVo = fileMessageVo;
					fileMessageVo.setAddUser(MyApplication.USER_INFO.getUser_ID());
					fileMessageVo.setURL(MyApplication.USER_INFO.getURL());
					fileMessageVo.setUserType(MyApplication.USER_INFO.getUserType());
					messages.add(fileMessageVo);
					// A first message goes to what 1 so it is sorted; otherwise what 0.
					if (messages.size() >1) {
						mhandler.sendEmptyMessage(0);
					} else {
						mhandler.sendEmptyMessage(1);
					}
				}
				if(isPhoto){
					photoMessageVo = new MessageVO();
					long startVoiceT =  System.currentTimeMillis();
					String str = DateUtil.date2Str( new Date(startVoiceT),"yyyy/MM/dd HH:mm");
					photoMessageVo.setAddDate(str);
					photoMessageVo.setIsMine(1);
					photoMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
					photoMessageVo.setGroupThumb_Url_100("");
					photoMessageVo.setAddUser(MyApplication.USER_INFO.getUser_ID());
					photoMessageVo.setGroupURL(takePicturePath);
					sendVo = photoMessageVo;
					photoMessageVo.setURL(MyApplication.USER_INFO.getURL());
					photoMessageVo.setUserType(MyApplication.USER_INFO.getUserType());
					messages.add(photoMessageVo);
					if (messages.size() >1) {
						mhandler.sendEmptyMessage(0);
					} else {
						mhandler.sendEmptyMessage(1);
					}
				}
				if(isText){
					textMessageVo = new MessageVO();
					textMessageVo.setSContent((String) params.get("SContent"));
					sendVo = textMessageVo;
					long startVoiceT =  System.currentTimeMillis();
					String str = DateUtil.date2Str( new Date(startVoiceT),"yyyy/MM/dd HH:mm");
					textMessageVo.setAddDate(str);
					textMessageVo.setIsMine(1);
					textMessageVo.setAddUser(MyApplication.USER_INFO.getUser_ID());
					textMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
					textMessageVo.setURL(MyApplication.USER_INFO.getURL());
					textMessageVo.setUserType(MyApplication.USER_INFO.getUserType());
					messages.add(textMessageVo);
					if (messages.size() >1) {
						mhandler.sendEmptyMessage(0);
					} else {
						mhandler.sendEmptyMessage(1);
					}
				}
				// Reuses the fileMessageVo that the CHOOSE_COLLECTION loop already added, so no
				// second placeholder appears.
				if(isCollection){
					sendVo = fileMessageVo;
					sendCollection = true;
				}
				isFile = false;
				isPhoto = false;
				isText = false;
				isCollection = false;
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				// Stays null when there is no sendVo; new JSONObject(null) then throws inside the
				// try below and is caught.
				String result =null;
				if(sendVo != null){
					result = apiAddMsgMainInfoThread(params, files,sendVo);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On a server error, shows the message and code, then marks the placeholder
					// failed (isSend 1) and redraws so it can be resent.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(GroupChatActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
										CommonUtils.cancelProgressDialog();
						if (sendVo != null) {
							sendVo.setIsSend(1);
							mhandler.sendEmptyMessage(0);
						}
					} else {
						// Counts accepted favorite sends toward the size of collectionListVos.
						if(sendCollection){
							collectionPosition++;
							if(collectionPosition == collectionListVos.size()){
								isCollection = false;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		addMsgMainInfoTask.execute(new Void[] { null, null, null });
	}

	/**
	 * Writes a multipart/form-data POST by hand with a random UUID boundary. It sends each param
	 * as a text part and each file as a part named SourceFile, then the closing boundary. It
	 * returns the response body. Any exception instead marks message2 with isSend 1, posts a
	 * redraw to mhandler and returns "".
	 */
	public String apiAddMsgMainInfoThread(Map<String, Object> params, Map<String, File> files, final MessageVO message2) {
		String result = "";
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		InputStream is = null;
		InputStream in = null;
		try {
			String PREFIX = "--";
			// 行结束标志
			String LINEND = "\r\n";
			String MULTIPART_FROM_DATA = "multipart/form-data";
			String url = "http://chat.example:8080/Api/ClassNotice/ApiAddChatMsg";
			java.net.URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST"); // Post提交方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + boundary);
			// User token, phone and device details go in headers.
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.USER_INFO.getUserName());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " "+ Build.MODEL);
			conn.addRequestProperty("sgVersion", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			// 构建表单字符串内容
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(boundary);
				sb.append(LINEND);
				// Each text part reads "--boundary", a Content-Disposition line naming the field,
				// the type and encoding lines, a blank line, the value and CRLF.
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				// 获取参数的值
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());// 发送非文件数据
			// 上传的文件
			if (files != null) {
				// Map keys are not written; every file part is named SourceFile and carries the
				// file's own name.
				for (Map.Entry<String, File> file : files.entrySet()) {
					// 文件流封装
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(boundary);
					sbFile.append(LINEND);
					sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());
					is = new FileInputStream(file.getValue());
					// Streams the file in 1024-byte chunks after its part header, then ends the
					// part with CRLF.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					is.close();
					outStream.write(LINEND.getBytes());

				}
			}

			// 请求结束标志
			byte[] end_data = (PREFIX + boundary + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			// 获取post请求返回的内容
			conn.getResponseCode();
			in = conn.getInputStream();
			result = StreamTool.convertStreamToString(in);
			outStream.close();
			conn.disconnect();
			return result;
		} catch (Exception e) {
			if (message2 != null) {
				message2.setIsSend(1);
				mhandler.sendEmptyMessage(0);
			}
		} finally {
			closeQuietly(is);
			closeQuietly(outStream);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Closes the stream if it is not null and swallows the IOException.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Removing first leaves at most one queued pullRunnable; the next poll fires after 2 seconds.
	 */
	private void rePullTimer() {
		pullHandler.removeCallbacks(pullRunnable); // 取消已排队的拉取
		pullHandler.postDelayed(pullRunnable, 2 * 1000); // 2秒后再次拉取

	}

	// 定时拉取新消息，每次执行后重新排期
	Handler pullHandler = new Handler();
	/**
	 * Posts an inner task that fetches and then calls rePullTimer, so each poll schedules the next
	 * one.
	 */
	Runnable pullRunnable = new Runnable() {
		@Override
		public void run() {
			pullHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// While isHome is true the request is skipped, but the chain keeps
						// rescheduling.
						if (!isHome) {
							// A full fetch from "0" runs until the list has more than one message
							// and a poll has supplied lastTimeLog.
							if (messages.size() > 1 && lastTimeLog != null) {
								apiGetUserMessage(GroupID, lastTimeLog);
							} else {
								apiGetUserMessage(GroupID, "0");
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
	 * GETs messages for the group after CreateTimelog and parses Data with Gson. It appends new
	 * items, writes unread markers and database rows, and drops rows deleted locally. It then
	 * fetches missing voice clips and redraws.
	 */
	public void apiGetUserMessage(String GroupID1, final String CreateTimelog) {
		MyApplication.getInstance().addHearder();
		// Only the first call shows the progress dialog; every response dismisses it.
		if(isInit){
			CommonUtils.showProgressDialog(this, "");
			isInit = false;
		}
		MyApplication.client.get("http://chat.example:8080/Api/ClassNotice/ApiGetChatMessage?GroupID=" + GroupID1 + "&CreateTimelog=" + CreateTimelog, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (!jsonObject.getBoolean("HasError")) {
						Gson gson = new Gson();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								List<MessageVO> tempMessages = new ArrayList<MessageVO>();
								tempMessages = gson.fromJson(ja.toString(), new TypeToken<List<MessageVO>>(){}.getType());
								for (MessageVO messageVO : tempMessages) {
									// Items already in messages are not added again.
									if (!messages.contains(messageVO)) {
										// After the first poll, the user's own voice, PIC and TEXT
										// echoes are skipped because a local placeholder already
										// shows them.
										if(messageVO.getContentType() == 3 && messageVO.getIsMine() == 1 &&firstGet != 0){
										}else if("PIC".equalsIgnoreCase(messageVO.getMType()) && messageVO.getIsMine() == 1&&firstGet != 0){
										}else if("TEXT".equalsIgnoreCase(messageVO.getMType()) && messageVO.getIsMine() == 1&&firstGet != 0){
										}else{
											messages.add(messageVO);
										}
									}
								}
								// Incremented before the redraw, so the first poll's redraw sees
								// firstGet 1 and setAdapter sorts.
								firstGet++;
								if(tempMessages.size()>0){
									// Stored only when the poll returned items, so an empty poll
									// keeps the previous point.
									lastTimeLog = tempMessages.get(tempMessages.size()-1).getCreateTimelog();
									for (MessageVO messageVO : tempMessages) {
										if(messageVO.getIsMine() != 1){
											ReadVo readVo = new ReadVo();
											readVo.setGroupID(GroupID);
											readVo.setUse_id(use_id);
											readVo.setUse_type(useType);
											// The marker id is timelog + use_id + useType, for
											// example "1234567890123" + "42" + "2". It is saved
											// only when absent, so an existing read state is not
											// reset.
											readVo.setId(messageVO.getCreateTimelog()+use_id+useType);
											readVo.setRead(false);
											ReadVo findById = db.findById(ReadVo.class, readVo.getId());
											if(findById == null){
												db.save(readVo);
											}
										}
									}
								}
							    if(tempMessages.size()>0){
							    	for(int i = 0;i < tempMessages.size();i++){
							    		MessageVO message = tempMessages.get(i);
							    		message.setGroupID(GroupID);
							    		message.setUserType(useType);
							    		message.setUser_ID(use_id);
							    		String timelog = message.getCreateTimelog();
							    		// The row is looked up and saved under the composite key,
							    		// so CreateTimelog holds that key while saving and is set
							    		// back to the plain timelog afterward.
							    		message.setCreateTimelog(timelog + use_id + useType);
							    		MessageVO messageVO = db.findById(MessageVO.class, timelog + use_id + useType);
							    		if(messageVO != null){
							    			// A row flagged deleted stays in the database
							    			// untouched. The timelog is restored and the item is
							    			// removed from the visible list.
							    			if(messageVO.isDelete()){
							    				message.setCreateTimelog(timelog);
							    				messages.remove(message);
							    			}else{
							    				db.saveOrUpdate(message);
							    			}
							    		}else{
											db.saveOrUpdate(message);
							    		}
							    		message.setCreateTimelog(timelog);
							    		// For voice items, the last 21 characters of GroupURL
							    		// become the local name; for example,
							    		// ".../0123456789abcdefg.mp3" is stored as path +
							    		// "/.0123456789abcdefg.mp3". The clip is downloaded only
							    		// if that file is missing.
							    		if(message.getContentType() == 3){
							    		String url = message.getGroupURL().toString();
							    		String fileName = message.getGroupURL().substring(url.length() - 21, url.length());
							    		File voiceFile = new File(path + "/." + fileName);
							    			if (!voiceFile.exists()) {
										    downVoice(url);
										}
							}
								    }
							    }
								// More than one item uses setAdapter; zero or one item uses
								// setAdapter2, which sorts.
								if (tempMessages.size() > 1) {
									mhandler.sendEmptyMessage(0);
								} else {
									mhandler.sendEmptyMessage(1);
								}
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
	 * Fetches messages older than CreateTimelog and appends any not already shown, with no filter
	 * on own messages. It repeats the marker, database and voice steps of the poll, then redraws
	 * with what 1 so the older items sort into place.
	 */
	public void ApiLoadMoreUserMessage(String GroupID1, String CreateTimelog) {
		MyApplication.client.get("http://chat.example:8080/Api/ClassNotice/ApiGetChatMessageLoadMore?GroupID=" + GroupID1 + "&CreateTimelog=" + CreateTimelog, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (!jsonObject.getBoolean("HasError")) {
						Gson gson = new Gson();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								List<MessageVO> tempMessages = new ArrayList<MessageVO>();
								tempMessages = gson.fromJson(ja.toString(), new TypeToken<List<MessageVO>>() {
								}.getType());
								for (MessageVO messageVO : tempMessages) {
									if (!messages.contains(messageVO)) {
										messages.add(messageVO);
									}
								}
								if (tempMessages.size() > 0) {
									for (MessageVO messageVO : tempMessages) {
										if(messageVO.getIsMine() != 1){
											ReadVo readVo = new ReadVo();
											readVo.setGroupID(GroupID);
											readVo.setUse_id(use_id);
											readVo.setUse_type(useType);
											readVo.setId(messageVO.getCreateTimelog()+use_id+useType);
											readVo.setRead(false);
											ReadVo findById = db.findById(ReadVo.class, readVo.getId());
											if(findById == null){
												db.save(readVo);
											}
										}
									}
								}

							    if(tempMessages.size() > 0){
							    	for(int i = 0;i < tempMessages.size();i++){
							    		MessageVO message = tempMessages.get(i);
							    		message.setGroupID(GroupID);
							    		message.setUserType(useType);
							    		message.setUser_ID(use_id);
							    		String timelog = message.getCreateTimelog();
							    		message.setCreateTimelog(timelog + use_id + useType);
							    		MessageVO messageVO = db.findById(MessageVO.class, timelog + use_id + useType);
							    		if(messageVO != null){
							    			if(messageVO.isDelete()){
							    				message.setCreateTimelog(timelog);
							    				messages.remove(message);
							    			}else{
							    				db.saveOrUpdate(message);
							    			}
							    		}else{
											db.saveOrUpdate(message);
							    		}
							    		message.setCreateTimelog(timelog);
							    		if(message.getContentType() == 3){
								    		String url = message.getGroupURL().toString();
								    		String fileName = message.getGroupURL().substring(url.length() - 21, url.length());
								    		File voiceFile = new File(path + "/." + fileName);
								    			if (!voiceFile.exists()) {
										    downVoice(url);
										}
										}
								    }
							    }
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
	 * Downloads a clip into path on a background task; progress and error callbacks do nothing.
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

	/**
	 * CANCEL_PULL_DATA pauses polling, AVATAR_UPDATE redraws, CHOOSE_FILE sends a picked document,
	 * and CHOOSE_COLLECTION sends each chosen favorite.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CANCEL_PULL_DATA".equals(action)) {
				isHome = true;
			}
			if ("AVATAR_UPDATE".equals(action)) {
				chatAdapter.notifyDataSetChanged();
			}
			
			if ("CHOOSE_FILE".equals(action)) {
				File file = new File(intent.getStringExtra("filePath"));
				// The file must exist, lie outside the app's data directory, and have a type that
				// CommonUtils.legalDocument accepts; otherwise a toast asks for a correct file
				// type.
				if(file.exists() && !isInAppDataDir(file)){
					String type = FujianUtil.getFileType(file.getPath().toString());
					if(CommonUtils.legalDocument(type)){
						HashMap<String, Object> comtentMap = buildParams(GroupID, "");
						HashMap<String, File> fileMap = new HashMap<String, File>();
						filePath = file.getPath();
						fileMap.put(filePath, file);
						isFile = true;
						sending = true;
						addMsgMainInfo(comtentMap, fileMap);
					}else {
						LogUtil.showTost("请选择正确的文件类型！");
					}
				}
			}
			
			if ("CHOOSE_COLLECTION".equals(action)) {
				// For each favorite, FavorSource is set before buildParams so the form carries its
				// source id. A placeholder goes into fileMessageVo, with no file part. execute
				// runs onPreExecute at once, so each task takes its own placeholder before the
				// next pass replaces it.
				collectionListVos = (List<CollectionListVo>) intent.getSerializableExtra("collectionList");
				collectionPosition = 0;
				for (CollectionListVo collectionListVo : collectionListVos) {
					FavorSource = collectionListVo.getFa_Source_ID()+"";
					HashMap<String, Object> comtentMap = buildParams(GroupID, "");
					HashMap<String, File> fileMap = new HashMap<String, File>();
					isCollection = true;
					sending = true;
					fileMessageVo = new MessageVO();
					long startVoiceT =  System.currentTimeMillis();
					String str = DateUtil.date2Str( new Date(startVoiceT),"yyyy/MM/dd HH:mm");
					fileMessageVo.setAddDate(str);
					fileMessageVo.setIsMine(1);
					fileMessageVo.setCreateTimelog(String.valueOf(startVoiceT));
					fileMessageVo.setGroupThumb_Url_100(collectionListVo.getUrl());
					fileMessageVo.setGroupURL(collectionListVo.getUrl());
					fileMessageVo.setAddUser(MyApplication.USER_INFO.getUser_ID());
					fileMessageVo.setURL(MyApplication.USER_INFO.getURL());
					fileMessageVo.setUserType(MyApplication.USER_INFO.getUserType());
					messages.add(fileMessageVo);
					if (messages.size() >1) {
						mhandler.sendEmptyMessage(0);
					} else {
						mhandler.sendEmptyMessage(1);
					}
					addMsgMainInfo(comtentMap, fileMap);
				}
				// Cleared so that later sends carry an empty FavorSource.
				FavorSource = "";
			}
		}

	};


	/**
	 * Compares canonical paths, so ".." and links are resolved first. The separator check makes
	 * ".../app2" fail to match ".../app". If a path cannot be resolved, the file counts as inside.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * what 0 runs setAdapter and what 1 runs setAdapter2.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setAdapter();
				break;
			case 1:
				setAdapter2();
				break;
			default:
				break;
			}

		}

	};

	/**
	 * Set by the adapter during playback; setAdapter and setAdapter2 skip notifyDataSetChanged
	 * while it is true.
	 */
	@Override
	public void isPlay(boolean isPlay) {
		isPlaying = isPlay;
	}

	/**
	 * Resends the message at position after resetting isSend to 0. Voice uploads GroupURL as the
	 * local file with the stored length, TEXT reposts SContent, and PIC reattaches the file at
	 * GroupURL. Other types do nothing.
	 */
	@Override
	public void reLoad(final ProgressBar progressBar, final int position) {
		MessageVO messageVO = messages.get(position);
		if (messageVO != null&&3 == messageVO.getContentType()) {
			messageVO.setIsSend(0);
			upLoadVoice(messageVO.getGroupURL(), messageVO.getContentLength(), messageVO);
		}else if (messageVO != null && "TEXT".equalsIgnoreCase(messageVO.getMType())) {
			messageVO.setIsSend(0);
			HashMap<String, Object> comtentMap = buildParams(GroupID, messageVO.getSContent());
			reLoadData(comtentMap, new HashMap<String, File>(),messageVO);
		} else if (messageVO != null && "PIC".equalsIgnoreCase(messageVO.getMType())) {
			messageVO.setIsSend(0);
			HashMap<String, Object> comtentMap = buildParams(GroupID, "");
			HashMap<String, File> fileMap = new HashMap<String, File>();
			fileMap.put(messageVO.getGroupURL(), new File(messageVO.getGroupURL()));
			reLoadData(comtentMap, fileMap,messageVO);
		}
	}

	/**
	 * 针对list集合--比较器实现排序
	 */
	class MessageVOComparator implements Comparator<MessageVO> {
		@Override
		public int compare(MessageVO lhs, MessageVO rhs) {
			// Compares the strings character by character, which matches time order only when
			// timelogs have the same number of digits; for example, "999" sorts after "1000".
			return lhs.getCreateTimelog().compareTo(rhs.getCreateTimelog());
		}
	}
}
