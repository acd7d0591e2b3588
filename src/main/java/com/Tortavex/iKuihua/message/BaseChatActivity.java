/*
 * A base for chat screens. onCreate builds the shared layout and calls the subclass's initData
 * last, so subclasses can use every view, the MediaPlayer and the VoiceRecording. Sending text and
 * uploading voice are left to sendMessageIfNotNull and sendVoiceMessage. The class itself toggles
 * panels, launches the image picker and camera, and runs press-and-hold recording. Recording state
 * lives in recording and voiceMp3Path. startVoice and stopVoice check that flag, so touch events,
 * the 60-second timeout, onPause and onDestroy can each call stopVoice without sending twice.
 */
package com.Tortavex.iKuihua.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChatAdapter;
import com.Tortavex.iKuihua.choosefile.FileChooseViewPage;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.view.FaceViewPage;
import com.Tortavex.iKuihua.view.VoiceRL;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.Tortavex.iKuihua.yuyin.VoiceRecording;

import java.io.File;
import java.util.Date;

/**
 * 单聊、群聊界面的基类：标题栏、消息列表、输入栏（文字、表情、按住说话）和更多菜单（相册requestCode 1、
 * 拍照requestCode 2、文件/收藏）。子类在initData里设置列表和数据，发文字和语音由子类完成。
 */
public abstract class BaseChatActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {
	/** 最长录音60秒，到时间自动结束并发送 */
	private static final int MAX_VOICE_TIME = 60 * 1000;

	/**
	 * Released and set to null in onDestroy.
	 */
	protected MediaPlayer mediaPlayer;
	protected XListView mMsgListView;
	protected ChatAdapter chatAdapter;
	protected VoiceRecording voiceRecording;
	protected VoiceRL voiceRL;
	protected boolean isPlaying = false;
	protected boolean isClick = false;
	protected String takePicturePath;
	/** 拍照输出文件，子类再从Constant.SD_CARD/temp.jpg复制出来 */
	protected Uri imageUri;
	/** 聊天图片目录 */
	protected String IMAGE_FILE_PATH = Constant.SD_DATA_PIC;
	protected EditText mChatEditText;
	protected TextView tv_right;

	private Button mVoiceBtn;
	private Button mSpeakBtn;
	private View mMenuView;
	private FaceViewPage faceViewPage;
	private boolean recording = false;
	private String voiceMp3Path;
	private Handler voiceHandler = new Handler();
	private Runnable voiceTimeout = new Runnable() {
		@Override
		public void run() {
			stopVoice(false);
		}
	};

	protected abstract void initData();

	/** 发送输入框里的文字 */
	protected abstract void sendMessageIfNotNull();

	/** 录音完成后发送语音文件 */
	protected abstract void sendVoiceMessage(String mp3Path);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		findViewById(R.id.layout_back).setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		voiceRL = (VoiceRL) findViewById(R.id.chat_voice_rl);
		mMsgListView = (XListView) findViewById(R.id.chat_listview);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setPullRefreshEnable(true);
		mMsgListView.setXListViewListener(this);
		mChatEditText = (EditText) findViewById(R.id.chat_inputtext);
		mVoiceBtn = (Button) findViewById(R.id.chat_voice);
		mSpeakBtn = (Button) findViewById(R.id.chat_voice_speak_btn);
		mMenuView = findViewById(R.id.chat_bottom_menu);
		mVoiceBtn.setOnClickListener(this);
		findViewById(R.id.chat_face).setOnClickListener(this);
		findViewById(R.id.chat_addmore).setOnClickListener(this);
		findViewById(R.id.chat_send).setOnClickListener(this);
		findViewById(R.id.chat_menu_pic).setOnClickListener(this);
		findViewById(R.id.chat_menu_camera).setOnClickListener(this);
		findViewById(R.id.chat_menu_file).setOnClickListener(this);
		mSpeakBtn.setOnTouchListener(speakTouchListener);
		faceViewPage = new FaceViewPage(mChatEditText, getWindow().getDecorView(), null);
		faceViewPage.initFacePage();
		faceViewPage.getmFaceRoot().setVisibility(View.GONE);
		// The image directory is created up front; mkdirs just returns false when it already
		// exists.
		new File(IMAGE_FILE_PATH).mkdirs();
		mediaPlayer = new MediaPlayer();
		voiceRecording = new VoiceRecording();
		// initData runs last, after every view and helper above is ready.
		initData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_back) {
			onBackPressed();
		} else if (id == R.id.chat_send) {
			// The input is cleared right after the subclass call, whatever sendMessageIfNotNull
			// decided to do.
			sendMessageIfNotNull();
			mChatEditText.setText("");
		} else if (id == R.id.chat_voice) {
			// Voice mode is entered when the speak button is hidden, and left otherwise; either
			// way any open panel is closed.
			boolean toVoice = mSpeakBtn.getVisibility() != View.VISIBLE;
			mSpeakBtn.setVisibility(toVoice ? View.VISIBLE : View.GONE);
			mChatEditText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
			mVoiceBtn.setText(toVoice ? "键盘" : "语音");
			showPanel(null);
		} else if (id == R.id.chat_face) {
			showPanel(faceViewPage.getmFaceRoot());
		} else if (id == R.id.chat_addmore) {
			showPanel(mMenuView);
		} else if (id == R.id.chat_menu_pic) {
			showPanel(null);
			startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
		} else if (id == R.id.chat_menu_camera) {
			showPanel(null);
			// The camera always writes to the same temp.jpg, so each shot replaces the previous
			// one.
			imageUri = Uri.fromFile(new File(Constant.SD_CARD + "/temp.jpg"));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startForResult(intent, 2);
		} else if (id == R.id.chat_menu_file) {
			showPanel(null);
			startActivity(new Intent(this, FileChooseViewPage.class));
		}
	}

	/** 打开或收起表情/更多面板（同时只显示一个），null收起全部 */
	private void showPanel(View panel) {
		View face = faceViewPage.getmFaceRoot();
		// show is true only when a panel is given and it is hidden now. Tapping the button of the
		// open panel closes it. Tapping "more" while the faces are open shows the menu and hides
		// the faces.
		boolean show = panel != null && panel.getVisibility() != View.VISIBLE;
		face.setVisibility(show && panel == face ? View.VISIBLE : View.GONE);
		mMenuView.setVisibility(show && panel == mMenuView ? View.VISIBLE : View.GONE);
		if (show) {
			// The keyboard is hidden only when a panel opens, so the two do not overlap.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mChatEditText.getWindowToken(), 0);
		}
	}

	private void startForResult(Intent intent, int requestCode) {
		try {
			// Failures such as no app to handle the intent are caught and printed, and the screen
			// carries on.
			startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 按住说话，松开发送，手指移出按钮上方松开则取消 */
	private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startVoice();
				break;
			case MotionEvent.ACTION_MOVE:
				if (recording) {
					// A negative Y means the finger is above the button's top edge, because touch
					// coordinates are relative to the view.
					mSpeakBtn.setText(event.getY() < 0 ? "松开 取消" : "松开 发送");
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting above the button cancels; lifting on it or below it sends.
				stopVoice(event.getY() < 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel from the system always discards the recording.
				stopVoice(true);
				break;
			}
			// Returning true consumes ACTION_DOWN, which the button needs in order to receive the
			// later MOVE and UP events of the gesture.
			return true;
		}
	};

	private void startVoice() {
		// A second DOWN during a recording is ignored, so one file is never started twice.
		if (recording) {
			return;
		}
		// 和下载的语音一样存成 <目录>/.yyyyMMddHHmmssSSS.mp3，子类上传时去掉"<目录>/."作文件名
		String path = getExternalFilesDir(null).getAbsolutePath();
		String str = DateUtil.date2Str(new Date(), "yyyyMMddHHmmssSSS");
		voiceMp3Path = path + "/." + str + ".mp3";
		recording = true;
		mSpeakBtn.setText("松开 发送");
		// The raw and mp3 paths share the same timestamp name; both are passed to VoiceRecording.
		voiceRecording.start(path + "/." + str + ".raw", voiceMp3Path, true);
		// If the finger is still down after 60 s, the timeout calls stopVoice(false) and sends
		// what was recorded.
		voiceHandler.postDelayed(voiceTimeout, MAX_VOICE_TIME);
	}

	private void stopVoice(boolean cancel) {
		if (!recording) {
			return;
		}
		// The flag is cleared first, so any later call from the timeout or a lifecycle method
		// returns early.
		recording = false;
		voiceHandler.removeCallbacks(voiceTimeout);
		mSpeakBtn.setText("按住 说话");
		voiceRecording.stop(cancel, true);
		// The subclass is called only when the recording was not cancelled and the mp3 exists
		// after stop.
		if (!cancel && new File(voiceMp3Path).exists()) {
			sendVoiceMessage(voiceMp3Path);
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen in the middle of a recording discards it instead of sending it.
		stopVoice(true);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// A recording still running is discarded before the player is released.
		stopVoice(true);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
