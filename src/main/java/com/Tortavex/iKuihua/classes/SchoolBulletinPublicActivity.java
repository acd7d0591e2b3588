/*
 * Composes and posts a school notice, or a recipe entry when started with the CookBook extra, made
 * of text with inline emoticons, picked images or files, and recorded voice clips. Publishing
 * starts in onClick: each image path goes to a background HandlerThread, where
 * CompressImageRunnale shrinks it and sends one COMPRESS_RESULT to the main-thread handler. When
 * the results match the image count, the handler builds form fields and files, and RepairPost runs
 * postThread in an AsyncTask. On success, message 3 closes the screen. The static lists
 * selectImagesList and uploadImages and the static rangeVo are the state that other screens and
 * the callbacks read and write.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.FaceAdapter;
import com.Tortavex.iKuihua.adapter.FacePageAdeapter;
import com.Tortavex.iKuihua.adapter.VoiceGridViewAdapter;
import com.Tortavex.iKuihua.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.iKuihua.choosefile.FileChooseViewPage;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.RangeVo;
import com.Tortavex.iKuihua.entry.VoiceVo;
import com.Tortavex.iKuihua.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.FileUtils;
import com.Tortavex.iKuihua.utils.FujianUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.PicUtil;
import com.Tortavex.iKuihua.utils.StreamTool;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.FaceViewPage;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.iKuihua.yuyin.VoiceRecording;
import com.androidquery.AQuery;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发布学校公告公告
 * 
 */
public class SchoolBulletinPublicActivity extends UMBaseActivity implements OnClickListener, OnTouchListener {

	/**
	 * Paths the picture grid shows. It is static, and onActivityResult reads it after the picker
	 * returns rather than reading the result Intent. onCreate clears it because it outlives
	 * earlier instances of this screen.
	 */
	public static ArrayList<String> selectImagesList = new ArrayList<String>();
	/**
	 * Paths that are actually sent. CompressImageRunnale swaps each compressed image's entry in
	 * place, at the same index, and buildFiles reads it when the request is built.
	 */
	public static ArrayList<String> uploadImages = new ArrayList<String>();
	private Intent intent;
	private EditText editText;
	private Button done_btn;
	private TextView choose_range;
	private LinearLayout range_ll, homework_file_ll;
	/**
	 * Request code for PicBucketActivity. onActivityResult handles only this code.
	 */
	private final int CHOOSE_FILE = 1;

	/**
	 * Passed to PicUtil.getSmallImageFromFileAndRotaing. Nothing in this class sets it to anything
	 * but false.
	 */
	private boolean isOriginal = false;
	private ImageView add_image, add_voice;
	private TextView avatar_tip, avatar_confirm, avatar_cancel, voice_text;
	private MyGridView gridView, voiceGridView;

	private View avatar_dialog;
	private File file;

	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private TextView tv_right, tv_title;
	AQuery aq;
	/**
	 * Screen width in pixels, read from the default display in onCreate.
	 */
	float width = 0;
	private MediaPlayer mediaPlayer;
	/**
	 * Range the notice goes to. onCreate resets it to id "10", onResume shows its name, and the
	 * handler sends its id as MainType unless in cookbook mode.
	 */
	public static RangeVo rangeVo;
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();

	/**
	 * 语音相关
	 */
	private VoiceRecording voiceRecording;
	/**
	 * Raw and mp3 paths of the clip being recorded, both built from the same timestamp. Only the
	 * mp3 path is stored in a VoiceVo.
	 */
	String voiceFileNameRaw;
	String voiceFileNameMp3;
	/**
	 * Finished voice clips, in recording order. onClick caps it at 8 entries, and buildFiles
	 * appends them after the images.
	 */
	private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();
	/**
	 * From the "CookBook" extra. It changes the title and hint, hides the voice, range and SMS
	 * rows, fixes MainType to "10" and GroupID to "101", and leaves SMS and Rang out of the form.
	 */
	private boolean fromCookBook;

	/**
	 * 时间
	 */
	private Handler timeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Whole seconds recorded so far, counted by runnable. A clip with time 0 is rejected as too
	 * short.
	 */
	private int time;
	/**
	 * True only while a recording runs. Focus loss and dialog dismissal check it to stop the
	 * recorder and discard the clip.
	 */
	private boolean isRecoed = false;
	/**
	 * Whichever dialog was shown last. showDialog and showVoiceDialog both overwrite it, and the
	 * listeners call cancel or dismiss on it.
	 */
	private Dialog builder = null;

	private InputMethodManager mInputMethodManager;
	private WindowManager.LayoutParams mWindowNanagerParams;
	private LinearLayout faceRL;
	private ImageButton mFaceSwitchBtn;
	List<String> mFaceMapKeys;
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	private int mCurrentPage = 0;
	private FaceViewPage faceViewPage;
	private RelativeLayout publishRL;
	private boolean mIsFaceShow = false;
	private boolean mIsInputShow = false;
	private boolean mIsHasMedios = false;

	private final int REPAIR_STATUS = 0;
	/**
	 * Created on the first publish that has images, bound to handlerThread1's looper, then reused.
	 */
	public MyHandler handlerpost1;
	AsyncTask<Void, Void, String> repairPost;
	private String url;

	private static final int SELECT_FILE_SD = 2;
	VoiceGridViewAdapter voiceGridViewAdapter;
	private static final String CHARSET = "utf-8"; // 设置编码
	private static final int TIME_OUT = 30 * 1000; // 超时时间

	/**
	 * Message code for "one image finished". onClick also sends it directly when there are no
	 * images, so the post still goes through the handler.
	 */
	public static final int COMPRESS_RESULT = 5;
	/**
	 * uploadCount is the number of images when publish was tapped. uploadedCount counts
	 * COMPRESS_RESULT messages until the two are equal.
	 */
	int uploadCount = 0;
	int uploadedCount = 0;
	/**
	 * Passed as the FROM_TYPE extra to the picker and the image viewer.
	 */
	String fromType = "1111";
	/**
	 * Collects paths that the picture and voice adapters report as deleted.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();
	/**
	 * SMS and Rang are 0 or 1. The push toggle always sets them together, and they are sent as
	 * form fields only outside cookbook mode.
	 */
	private int SMS = 0;
	private int Rang=0;
	private LinearLayout sms_LL;
	private LinearLayout sms_LL1;
	private ToggleButton push_open_off;
	/**
	 * Passed as a Serializable extra to ChooseUseCarTimeActivity. onCreate puts defRange in it.
	 */
	private List<RangeVo> ranges=new ArrayList<RangeVo>();
	public static RangeVo defRange=new RangeVo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_bulletin_public);
		// Only broadcasts from senders holding Constant.CHOOSE_FILE_PERMISSION are delivered.
		// onDestroy unregisters the receiver.
		registerReceiver(broadcastReceiver, new IntentFilter("CHOOSE_FILE"), Constant.CHOOSE_FILE_PERMISSION, null);
		rangeVo = new RangeVo("10","全校教师和家长",true);
		// Keys are copied in the map's own order, so mFaceMapKeys.get(count) pairs with
		// values().toArray()[count] of the same map in getGridView.
		Set<String> keySet = MyApplication.getInstance().getmFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		width = dm.widthPixels;
		aq = new AQuery(this);
		intent = this.getIntent();
		fromCookBook = intent.getBooleanExtra("CookBook", false);
		selectImagesList.clear();
		uploadImages.clear();
		// defRange is static. Its name and id "1" are set again here before it goes into this
		// instance's fresh ranges list.
		defRange.setRangeName("未激活用户");
		defRange.setRangeID("1");
		ranges.add(defRange);
		initView();
		initFaceView();
		gridviewInit();
		// Keeps the keyboard down at launch, even though the edit box is on screen.
		mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up any change made to the static rangeVo while another screen was in front.
		choose_range.setText(rangeVo.getRangeName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// Frees the player shared with voiceGridViewAdapter.
		mediaPlayer.release();
		// Stops the compression looper. If publishing never started the thread, getLooper is null
		// and quit does nothing but return false.
		handlerThread1.quit();
	}

	private void initView() {
		sms_LL = (LinearLayout)getView(R.id.sms_LL);
		sms_LL1 = (LinearLayout)getView(R.id.sms_LL1);
		// Opens ChooseUseCarTimeActivity with Type 5 and the ranges list. The cast works because
		// ranges is an ArrayList, which is Serializable.
		sms_LL1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SchoolBulletinPublicActivity.this,ChooseUseCarTimeActivity.class);
				intent.putExtra("Type", 5);
				intent.putExtra("RangeList", (Serializable)ranges);
				startActivity(intent);
			}
		});
		push_open_off = (ToggleButton) getView(R.id.push_open_off);
		// The range row is visible only while SMS is on, and both flags follow the toggle.
		push_open_off.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sms_LL1.setVisibility(View.VISIBLE);
					SMS=1;
					Rang=1;
				} else {
					sms_LL1.setVisibility(View.GONE);
					SMS=0;
					Rang=0;
				}
			}
		});
		choose_range = (TextView) getView(R.id.choose_range);
		choose_range.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SchoolBulletinPublicActivity.this, ChooseSchoolBulletinRangeActivity.class));
			}
		});
		// One player is shared between this activity, for stopping, and the voice adapter, for
		// playback.
		mediaPlayer = new MediaPlayer();
		voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this, mediaPlayer);
		voiceGridViewAdapter.setDeleteListener(new VoiceGridViewAdapter.DeleteListener() {
			@Override
			public void delete(String path) {
				deleteList.add(path);
			}
		});
		homework_file_ll = (LinearLayout) getView(R.id.homework_file_ll);
		range_ll = (LinearLayout) getView(R.id.range_ll);
		add_image = (ImageView) getView(R.id.add_image);
		add_image.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.publish_edit);
		editText.setOnTouchListener(this);
		gridView = (MyGridView) findViewById(R.id.zone_publish_pic_gridview);
		voiceGridView = (MyGridView) getView(R.id.homework_voice_gridview);
		voiceRecording = new VoiceRecording();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();
		tv_title = (TextView) getView(R.id.tv_title);
		add_voice = (ImageView) getView(R.id.add_voice);
		// Cookbook mode hides the controls whose values the recipe request never sends.
		if (fromCookBook) {
			tv_title.setText("新增食谱");
			editText.setHint("请写下第几周食谱...");
			add_voice.setVisibility(View.GONE);
			range_ll.setVisibility(View.GONE);
			sms_LL.setVisibility(View.GONE);
		}
		add_voice.setOnClickListener(this);

		mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_show_btn);
		mFaceSwitchBtn.setOnClickListener(this);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		faceRL = (LinearLayout) findViewById(R.id.faceRL);
		publishRL = (RelativeLayout) findViewById(R.id.publishRL);
		// 根据布局高度差判断软键盘是否弹出
		publishRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				int heightDiff = publishRL.getRootView().getHeight() - publishRL.getHeight();
				if (heightDiff > 100) {
					faceRL.setVisibility(View.VISIBLE);
				} else if (mIsFaceShow) {
					faceRL.setVisibility(View.VISIBLE);
				}
			}
		});
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the emoticon panels, then goes through onBackPressed, which asks before
				// leaving.
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				SchoolBulletinPublicActivity.this.onBackPressed();
			}
		});
		// Endpoint that postThread posts to.
		url = "http://notice-server.example:8080/Api/AppSchoolNotice/ApiAddSchoolNotice";

	}

	@Override
	public void onBackPressed() {
		// Playback is stopped first so a clip does not keep playing behind the dialog.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		// super.onBackPressed is not called, so the screen closes only through the dialog's
		// confirm button, on every back press, whatever has been entered.
		tipSaveEdit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 发布
		case R.id.tv_right:
			String text = editText.getText().toString();
			// At least one of text, image or voice is required. The 500-character limit applies to
			// the text alone.
			if (StringUtil.empty(text) && uploadImages.size() == 0 && voiceVos.size() == 0)
				LogUtil.showTost("描述一下吧");
			else if (text.length() > 500) {
				LogUtil.showTost("描述不能超过500字");
			} else {
				// Snapshot that the handler compares against. Paths added after this point do not
				// change the target.
				uploadCount = uploadImages.size();
				uploadedCount = 0;
				CommonUtils.showProgressDialog(SchoolBulletinPublicActivity.this, "");
				// With no images, the handler's uploadCount == 0 branch posts at once. Voice clips
				// still go out through buildFiles.
				if (uploadCount == 0) {
					handler.sendEmptyMessage(COMPRESS_RESULT);
				} else {
					// A Thread can be started only once, so the isAlive check keeps a second
					// publish tap from starting it again.
					if (!handlerThread1.isAlive()) {
						handlerThread1.start();
					}
					if (handlerpost1 == null) {
						handlerpost1 = new MyHandler(handlerThread1.getLooper());
					}
					// One message per image. MyHandler turns each into a CompressImageRunnale on
					// the same background thread, so images are compressed one after another.
					for(int i=0;i<uploadImages.size();i++){
						handlerpost1.obtainMessage(1, uploadImages.get(i)).sendToTarget();
					}
				}
			}
			break;

		case R.id.add_image:
			startActivityForResult(new Intent(SchoolBulletinPublicActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
			break;
		case R.id.add_voice:
			// Checked before the dialog opens, so the list never grows past 8.
			if (voiceVos.size() >= 8)
				LogUtil.showTost("最多发送8条语音！");
			else
				voiceDialog();
			break;
		case R.id.face_show_btn:
			// Switches between the emoticon grid and the keyboard, swaps the button icon and keeps
			// both flags opposite.
			if (!mIsFaceShow) {
				mFaceRoot.setVisibility(View.VISIBLE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mIsFaceShow = true;
				mIsInputShow = false;
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);
				editText.requestFocus();
				mInputMethodManager.showSoftInput(editText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
				mIsInputShow = true;
			}
			break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// When the window loses focus, playback stops and the adapter refreshes its play state. A
		// running recording is stopped and discarded.
		if (!hasFocus) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				voiceGridViewAdapter.notifyDataSetChanged();
			}
			if (isRecoed) {
				// isRecoed is cleared before builder.dismiss so the dismiss listener does not stop
				// the recorder a second time.
				isRecoed = false;
				timeHandle.removeCallbacks(runnable);
				builder.dismiss();
				voiceRecording.stop(true, true);
			}
		}
	}

	private void voiceDialog() {
		View voice_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_voice, null);
		final ImageButton ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
		done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
		voice_text = (TextView) voice_dialog.findViewById(R.id.voice_text);
		ready_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isRecoed = true;
				ready_btn.setVisibility(View.GONE);
				done_btn.setVisibility(View.VISIBLE);
				long startVoiceT = System.currentTimeMillis();
				String dateStr = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
				File voiceFile = getExternalFilesDir(null);
				String path = voiceFile.getAbsolutePath();
				Log.i("mag", "path : " + path);
				// Because "." is joined to the directory path instead of a separator, the files
				// sit beside the app's external files directory, named with a 17-digit millisecond
				// timestamp and .raw or .mp3.
				voiceFileNameRaw = path + "." + dateStr + ".raw";
				voiceFileNameMp3 = path + "." + dateStr + ".mp3";
				voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
				// The counter restarts at 0 and the first tick runs one second later.
				time = 0;
				timeHandle.postDelayed(runnable, 1000);
			}
		});

		done_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						CommonUtils.showProgressDialog(SchoolBulletinPublicActivity.this, "");
						// Cleared before dismiss so the dismiss listener does not discard the clip
						// with stop(true, true). Stopping with false keeps it.
						isRecoed = false;
						timeHandle.removeCallbacks(runnable);
						builder.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// Stopping within the first second leaves time at 0, and the clip is not
						// added.
						if (time <= 0)
							LogUtil.showTost("录音时间太短，请重新录制！");
						else {
							VoiceVo voiceVo = new VoiceVo();
							voiceVo.setTime(time + "");
							voiceVo.setFilePath(voiceFileNameMp3);
							voiceVos.add(voiceVo);
							ViewGroup.LayoutParams params = voiceGridView.getLayoutParams();

							float dp = getResources().getDimension(R.dimen.dp_64);
							// The grid is widened by one cell for each clip. If dp_64 resolves to
							// 128 px, three clips give 3 * 158 = 474 px.
							int width = voiceVos.size() * (int) (dp + 30);
							params.width = width;
							voiceGridView.setLayoutParams(params);
							voiceGridView.setColumnWidth((int) (dp + 15));
							voiceGridView.setStretchMode(GridView.NO_STRETCH);
							voiceGridView.setAdapter(voiceGridViewAdapter);
							voiceGridViewAdapter.notifyDataSetChanged();
						}
						CommonUtils.cancelProgressDialog();
					}

					@Override
					protected String doInBackground(String... arg0) {
						// Stops the recorder off the main thread. onPostExecute then reads the
						// finished mp3 path.
						voiceRecording.stop(false, true);
						return null;
					}
				};
				asyncTask.execute(null, null, null);
			}
		});
		showVoiceDialog(voice_dialog);
	}

	/**
	 * Ticks once a second while recording. After 120 ticks, the next tick, about 121 seconds in,
	 * runs the same stop-and-save path as tapping done.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 录音最长120秒，到时自动结束
			if (time >= 120)
				done_btn.performClick();
			else {
				time++;
				voice_text.setText(time + "s");
				timeHandle.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Bottom-aligned dialog as wide as the screen, dismissed by an outside touch. Its dismiss
	 * listener discards any recording still running.
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		/**
		 * 去掉Dialog顶部的Title
		 */
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 * 设置Dialog的背景为透明
		 */
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		/**
		 * 设置Dialog的透明度
		 */
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1f;

		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		builder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true, true);
				}
			}
		});
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/**
		 * 宽度为屏幕宽度
		 */
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, -1));
		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * Same setup as showDialog, except that a touch outside does not dismiss it, so recording ends
	 * only through done, the time limit or focus loss.
	 */
	public void showVoiceDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		/**
		 * 去掉Dialog顶部的Title
		 */
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		/**
		 * 设置Dialog的背景为透明
		 */
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		/**
		 * 设置Dialog的透明度
		 */
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1f;

		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(false);
		builder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true, true);
				}
			}
		});
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		/**
		 * 宽度为屏幕宽度
		 */
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, -1));
		if (builder != null) {
			builder.show();
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent data) {
		switch (arg0) {
		case CHOOSE_FILE:
			if (!selectImagesList.isEmpty()) {
				mIsHasMedios = true;
			} else {
				mIsHasMedios = false;
			}
			// uploadImages is replaced wholesale. Compressed paths from an earlier publish give
			// way to the current picks.
			uploadImages.clear();
			uploadImages.addAll(selectImagesList);
			gridviewInit();
			break;
		default:
			break;
		}
		super.onActivityResult(arg0, arg1, data);
	}

	/**
	 * Builds a new adapter on every call. There is one extra "add" cell while fewer than 9 items
	 * are picked. For example, 3 items give 4 cells, 4 * (dp_64 + 15) px wide, and 9 items give 9
	 * cells with no add cell.
	 */
	private void gridviewInit() {
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		int selectedPosition = 0;
		final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
		adapter.setImgDeleteListenter(new ZonePublishPicGridViewAdapter.ImgDeleteListenter() {
			@Override
			public void delete(String path) {
				deleteList.add(path);
			}
		});
		adapter.setIsdel(false);
		adapter.setSelectedPosition(selectedPosition);
		int size = 0;
		if (selectImagesList.size() < 9)
			size = selectImagesList.size() + 1;
		else
			size = selectImagesList.size();

		for (int i = 0; i < selectImagesList.size(); i++)
			System.out.println(selectImagesList.get(i));

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		float dp = getResources().getDimension(R.dimen.dp_64);
		int width = size * (int) (dp + 15);
		params.width = width;
		gridView.setLayoutParams(params);
		gridView.setColumnWidth((int) (dp + 15));
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// The cell just past the last item is the add tile, which opens the photo-or-file
				// chooser.
				if (position == selectImagesList.size()) {// 点击添加
					initDialog(1);
				} else {
					String type = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
					// Images open in the pager viewer. Any other MIME type opens through
					// FujianUtil's attachment view.
					if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") || type.endsWith("gif")) {
						startActivity(new Intent(SchoolBulletinPublicActivity.this, ImageViewPagerActivity.class).putStringArrayListExtra("selectedImgs", selectImagesList)
								.putExtra("postion", position).putExtra("FROM_TYPE", fromType).putExtra("presetImgs", selectImagesList));
						overridePendingTransition(0, 0);
					} else {
						FujianUtil fujianUtil = new FujianUtil();
						fujianUtil.openAttachmentWebView(selectImagesList.get(position), "", "", SchoolBulletinPublicActivity.this);
					}
				}
			}

		});
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// A long press switches every cell into delete mode. It returns true so no item
				// click follows.
				adapter.setIsdel(true);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}

	/**
	 * type 0 labels the buttons for showing or hiding the attachment area. type 1 offers photos
	 * (tip) or files (confirm). gridviewInit passes only 1.
	 */
	public void initDialog(final int type) {
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		if (type == 0) {
			avatar_confirm.setText("处理中");
			avatar_cancel.setText("取消");
			avatar_tip.setText("已完成");
		} else if (type == 1) {
			avatar_confirm.setText("文件");
			avatar_cancel.setText("取消");
			avatar_tip.setText("照片");
		}
		avatar_tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					homework_file_ll.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
				} else if (type == 1) {
					// Photos come back through onActivityResult with CHOOSE_FILE.
					startActivityForResult(new Intent(SchoolBulletinPublicActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
				}
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					homework_file_ll.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
				} else if (type == 1) {
					Intent intent = new Intent(SchoolBulletinPublicActivity.this, FileChooseViewPage.class);
					startActivity(intent);
				}
				builder.cancel();
			}
		});
		avatar_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}

		});
		showDialog(avatar_dialog);
	}

	/**
	 * 初始化显示表情的viewpager
	 */
	private void initFaceView() {
		// Six pages of emoticon grids. The indicator's page listener keeps mCurrentPage, which
		// getGridView uses to turn a cell position into an emoticon index.
		List<View> lv = new ArrayList<View>();

		for (int i = 0; i < 6; i++)
			lv.add(getGridView(i));
		FacePageAdeapter mFacePageAdeapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(mFacePageAdeapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);

		CirclePageIndicator mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mCirclePageIndicator.setViewPager(mFaceViewPager);
		mFacePageAdeapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		mCirclePageIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}
		});
	}

	/**
	 * Builds one 7-column page for emoticon page i. Clicking a cell either inserts that emoticon
	 * or, for the page's delete cell, removes text before the cursor.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(GridView.SCROLLBARS_INSIDE_OVERLAY);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		FaceAdapter mFaceAdapter = new FaceAdapter(this, i);
		gv.setAdapter(mFaceAdapter);
		// Consumes ACTION_MOVE so the grid itself does not scroll inside a page.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一页表情
				if (mCurrentPage == 5) {

					// On the last page the delete cell sits at FACE_NUM % 20, because that page
					// holds only the leftover emoticons.
					if (position == (MyApplication.getInstance().FACE_NUM) % 20) {
						int selection = editText.getSelectionStart();
						String text = editText.getText().toString();
						// At position 0 there is nothing to delete.
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
							// If "]" is just before the cursor and the text from the last "[" up
							// to the cursor is a known key, the whole token goes. For example,
							// "hi[smile]" with the cursor at 9 deletes 2..9. Math.max turns a
							// missing "[", -1, into 0.
							if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								editText.getText().delete(start, end);
							} else {
								editText.getText().delete(selection - 1, selection);
							}
						}
					} else {
						float textsize = editText.getTextSize();
						// Global emoticon index. If NUM were 20, page 2 position 3 would give
						// count 43.
						int count = mCurrentPage * MyApplication.getInstance().NUM + position;
						Bitmap b = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
						if (null != b) {
							int rawHeigh = b.getHeight();
							int rawWidth = b.getWidth();
							// The emoticon is scaled to a square textsize + 10. For example, a 42
							// px font and a 104 px image give 52 px, scale 0.5.
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行合成操作
							Bitmap newb = Bitmap.createBitmap(b, 0, 0, rawWidth, rawHeigh, matrix, true);

							ImageSpan imageSpan = new ImageSpan(SchoolBulletinPublicActivity.this, newb);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							int start = emojiStr.indexOf('[');
							int end = emojiStr.indexOf(']');
							// The image span covers the "[...]" part of the key, so the text still
							// holds the key while the picture is shown. It is appended at the end,
							// not at the cursor.
							spannableString.setSpan(imageSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.append(spannableString);
						} else {
							// If the drawable cannot be decoded, the plain key text is inserted at
							// the cursor instead, and the cursor moves past it.
							String ori = editText.getText().toString();
							int index = editText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							editText.setText(stringBuilder.toString());
							editText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}

				} else {
					// On other pages the delete cell is the one right after the NUM emoticons. The
					// deletion and insertion below match the last-page branch.
					if (position == MyApplication.getInstance().NUM) {
						int selection = editText.getSelectionStart();
						String text = editText.getText().toString();
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
							if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {
								int end = selection;
								int start = text.lastIndexOf("[", selection - 1);
								editText.getText().delete(start, end);
							} else {
								editText.getText().delete(selection - 1, selection);
							}
						}
					}

					else {

						float textsize = editText.getTextSize();
						int count = mCurrentPage * MyApplication.getInstance().NUM + position;
						Bitmap b = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
						if (null != b) {
							int rawHeigh = b.getHeight();
							int rawWidth = b.getWidth();
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行合成操作
							Bitmap newb = Bitmap.createBitmap(b, 0, 0, rawWidth, rawHeigh, matrix, true);

							ImageSpan imageSpan = new ImageSpan(SchoolBulletinPublicActivity.this, newb);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							int start = emojiStr.indexOf('[');
							int end = emojiStr.indexOf(']');
							spannableString.setSpan(imageSpan, start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.append(spannableString);
						} else {
							String ori = editText.getText().toString();
							int index = editText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							editText.setText(stringBuilder.toString());
							editText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				}
			}
		});
		return gv;
	}

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/* 根据路径处理上传文件 */
	private LinkedHashMap<String, File> buildFiles() {
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		for (String filepath : uploadImages) {
			File file = new File(filepath);
			if (file.exists())
				files.put(filepath, file);
		}

		if (voiceVos.size() > 0) {
			for (VoiceVo i : voiceVos) {
				File file = new File(i.getFilePath());
				if (file.exists())
					files.put(i.getFilePath() + "|" + i.getTime(), file);
			}
			return files;
		} else
			return files;
	}

	/* 封装发公告接口的HashMap */
	private HashMap<String, Object> buildBullentinParams(String SContent, String MainType,
			String GroupID) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("SContent", SContent);
		params.put("MainType", MainType);
		params.put("GroupID", GroupID);
		if(!fromCookBook){
			params.put("SMS", SMS);
			params.put("Rang", Rang);
		}
		return (HashMap<String, Object>) params;
	}

	/**
	 * 发公告接口
	 */
	private void RepairPost(final Map<String, Object> params, final Map<String, File> files) {
		repairPost = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return postThread(params, files, url);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On HasError, the server's message is shown and the screen stays open for
					// another try. Otherwise message 3 closes it.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("发布失败，请重试");
				}
			}
		};
		repairPost.execute(null, null, null);
	}

	/*
	 * post请求带动态表单 建立HTTP POST连接
	 */
	public String postThread(Map<String, Object> params, Map<String, File> files, String url_con) {
		String result = "";
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
														// 随机生成
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL uri = new URL(url_con);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			// 添加数据请求头
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");

			// 首先组拼文本类型的参数
			StringBuilder sb = new StringBuilder();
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
			// 发送文件数据
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					String filename = file.getValue().getName();
					// Voice clips carry their duration in the file name. A key "a.mp3|7" is sent
					// as filename "a.mp3x7" with filetype "mp3".
					if (filename.endsWith(".mp3") && file.getKey().contains("|")) {
						String time = file.getKey().substring(file.getKey().indexOf("|") + 1, file.getKey().length());
						String StrName = "SourceFile";
						sbFile.append("Content-Disposition: form-data; name=\"" + StrName + "\"; filename=\"" + filename + "x" + time + "\";filetype=\""
								+ "mp3" + "\"" + LINEND);
					} else {
						String StrName = "SourceFile";
						sbFile.append("Content-Disposition: form-data; name=\"" + StrName + "\"; filename=\"" + filename + "\"" + LINEND);
					}

					sbFile.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());
					InputStream is = new FileInputStream(file.getValue());
					try {
						byte[] buffer = new byte[1024];
						int len = 0;
						// File bytes are copied in 1 KB chunks straight into the request body.
						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					outStream.write(LINEND.getBytes());
				}
			}
			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			// 得到响应码
			conn.getResponseCode();
			InputStream in = conn.getInputStream();
			result = StreamTool.convertStreamToString(in);
			outStream.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	// 隐藏软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				faceRL.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsInputShow = false;
				mIsFaceShow = false;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.publish_edit:
			if (mIsInputShow == false) {
				Log.v("action", "onTouch");
				mIsInputShow = true;
				mInputMethodManager.showSoftInput(editText, 0);
				faceRL.setVisibility(View.VISIBLE);
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		}
		return false;
	}

	/**
	 * 放弃编辑提示
	 */
	private void tipSaveEdit() {
		// Confirm finishes the activity. Cancel only closes the dialog and keeps the draft.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SchoolBulletinPublicActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Runs on handlerThread1 for one path. Whether compression succeeds, the file is not a .jpg or
	 * .png, or an exception is thrown, exactly one COMPRESS_RESULT is sent, so the handler's count
	 * always reaches uploadCount.
	 */
	class CompressImageRunnale implements Runnable {
		String filePath;

		public CompressImageRunnale(String filePath) {
			super();
			this.filePath = filePath;
		}

		@Override
		public void run() {
			try {
				String path ="";
				String type = FujianUtil.getFileType(filePath);
				if (".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
					// A missing file keeps its original path, and buildFiles later drops it.
					if (new File(filePath).exists())
						path = PicUtil.getSmallImageFromFileAndRotaing(filePath, isOriginal);
					else
						path = filePath;

					// The same index is reused so the sent order matches the picked order. indexOf
					// replaces only the first matching path.
					int index = uploadImages.indexOf(filePath);
					if (index != -1) {
						uploadImages.remove(index);
						uploadImages.add(index, path);
					}
					Message message = new Message();
					Bundle b = new Bundle();
					b.putString("filePath", path);
					message.setData(b);
					message.what = COMPRESS_RESULT;
					handler.sendMessage(message);
				} else {
					Message messageFile = new Message();
					messageFile.what = COMPRESS_RESULT;
					handler.sendMessage(messageFile);
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(COMPRESS_RESULT);
			}
		}
	}

	/**
	 * Main-thread handler. COMPRESS_RESULT advances the count, and message 3, sent after a
	 * successful post, closes the screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COMPRESS_RESULT:
				// uploadCount 0 means publish had no images, so the request is sent at once. With
				// 3 images it is sent on the third result.
				if(uploadCount == 0){
					uploadedCount = 0;
				}else
					uploadedCount++;
				
				if (uploadedCount == uploadCount) {
					// The text is read now, not when publish was tapped, so typing during
					// compression is included.
					String Title = editText.getText().toString();
					String SubmitConent = Title;
					Map<String, Object> params;
					if(fromCookBook)
						params = buildBullentinParams(SubmitConent, "10","101");
					else
						params = buildBullentinParams(SubmitConent, rangeVo.getRangeID(),"100");
					Map<String, File> files = buildFiles();
					RepairPost(params, files);
				}
				break;
			case 3:
				CommonUtils.cancelProgressDialog();
				finish();
				break;
			}
		}
	};
	/**
	 * Created with the activity and started only on the first publish that has images. onDestroy
	 * quits it.
	 */
	public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");

	/**
	 * Handles message 1 on handlerThread1. It posts the compression as a runnable to the same
	 * looper, so it runs after the messages already queued.
	 */
	class MyHandler extends Handler {
		
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 压缩图片
			case 1:
				String filePath = (String) msg.obj;
				handlerpost1.post(new CompressImageRunnale(filePath));
				break;
			}
		}
	}

	/**
	 * Each "CHOOSE_FILE" broadcast adds its path to both the displayed and the sent lists, then
	 * rebuilds the grid. Only .jpg and .png paths are compressed later.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("CHOOSE_FILE".equals(action)) {
				String path = intent.getStringExtra("filePath");
				uploadImages.add(path);
				selectImagesList.add(path);
				gridviewInit();
			}
		}
	};
}
