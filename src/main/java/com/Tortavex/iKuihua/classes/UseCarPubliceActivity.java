/*
 * Screen for composing a vehicle-use request (repairType 1), an approval opinion on an existing
 * request (2), or an edit of an existing repair record (4); each mode posts a multipart form to
 * its own address, chosen in initView. The user types text, with an emoji panel that inserts
 * bitmap spans, attaches pictures and files through the static uploadImages and selectImagesList
 * lists, and records voice clips into voiceVos from a bottom dialog. On send, onClick checks the
 * input and hands every attachment path to handlerThread1, where pictures are shrunk and each path
 * reports COMPRESS_RESULT to the main-thread handler. That handler counts the reports, and once
 * all are in it builds the mode's parameters and files and runs RepairPost, whose postThread
 * writes the multipart body by hand. A successful reply sends message 3, which closes the screen;
 * the field builder always holds whichever bottom dialog was shown last.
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
import android.net.Uri;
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
import com.Tortavex.iKuihua.adapter.VoiceGridViewAdapter.DeleteListener;
import com.Tortavex.iKuihua.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.iKuihua.adapter.ZonePublishPicGridViewAdapter.ImgDeleteListenter;
import com.Tortavex.iKuihua.choosefile.FileChooseViewPage;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.DelSFVo;
import com.Tortavex.iKuihua.entry.NoticeSourceVO;
import com.Tortavex.iKuihua.entry.RangeVo;
import com.Tortavex.iKuihua.entry.RepairDetailVo;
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
import com.Tortavex.iKuihua.view.time.ScreenInfo;
import com.Tortavex.iKuihua.view.time.WheelMain;
import com.Tortavex.iKuihua.yuyin.VoiceRecording;
import com.androidquery.AQuery;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class UseCarPubliceActivity extends UMBaseActivity implements OnClickListener,OnTouchListener{

	/**
	 * Message code sent to handler once per processed attachment, or once directly from onClick
	 * when there is nothing to process; handler counts these to decide when to submit.
	 */
	public static final int COMPRESS_RESULT = 5;
	/**
	 * Static, so it outlives this activity instance; onCreate clears both lists so each new screen
	 * starts empty. selectImagesList backs the picture grid, while uploadImages is what gets sent,
	 * and a CHOOSE_FILE result copies the former into the latter.
	 */
	public static ArrayList<String> selectImagesList = new ArrayList<String>();
	/**
	 * Entries may be local paths or remote URLs (edit mode seeds server URLs); compression later
	 * replaces a local entry in place with the path of its shrunken copy.
	 */
	public static ArrayList<String> uploadImages = new ArrayList<String>();

	AQuery aq;
	private Intent intent;
	private LinearLayout faceRL; // 表情需要获取高度
	private RelativeLayout publishRL;
	private TextView tv_title, time_TV;
	/**
	 * Public static range choices; onResume copies their names into time_TV and route_TV, and at
	 * submit their RangeID strings are parsed as ints for ApplyDays and Sys_Config_Value, so they
	 * must hold numeric IDs.
	 */
	public static RangeVo rangeVo,rangeVo2;
	private TextView tv_right;
	private TextView route_TV;
	private EditText editText;
	private MediaPlayer mediaPlayer;
	private EditText num,destination;
	private TextView out_time;
	private MyGridView gridView;
	private RelativeLayout out_time_RL,choose_route_RL,time_RL;
	private ImageView add_image, add_voice;

	/**
	 * Request code for the picture picker; onActivityResult resyncs the lists for this code
	 * whatever the resultCode is.
	 */
	private final int CHOOSE_FILE = 1;
	private VoiceRecording voiceRecording;

	/**
	 * Request code whose result Uri is turned into a file path and appended to both picture lists.
	 */
	private static final int SELECT_FILE_SD = 2;

	private ImageButton mFaceSwitchBtn;
	private LinearLayout mFaceRoot; // 表情布局
	private ViewPager mFaceViewPager; // 表情下方的ViewPager
	/**
	 * Record id for approval mode, read from the "MainID" extra; it stays 0 in the other modes.
	 */
	private int MainID;

	private InputMethodManager mInputMethodManager; // 输入法管理者
	private WindowManager.LayoutParams mWindowNanagerParams;
	List<String> mFaceMapKeys;

	private File file;
	private LinearLayout homework_file_ll, public_usecar_LL;
	private RelativeLayout repair_evaluate,sms_rl;
	private ToggleButton push_open_off,push_open_off2;
	/**
	 * Passed to PicUtil when shrinking pictures; nothing in this class sets it to true.
	 */
	private boolean isOriginal = false;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	/**
	 * Sent as FROM_TYPE to the picker and the image viewer, and given to the picture grid adapter.
	 */
	String fromType = "UseCar";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_car_public);
		// The receiver takes both actions, and Android only delivers them from senders holding
		// Constant.CHOOSE_FILE_PERMISSION; onDestroy unregisters it.
		IntentFilter intentFilter = new IntentFilter("CHOOSE_FILE");
		intentFilter.addAction("CHOOSE_COLLECTION");
		this.registerReceiver(broadcastReceiver, intentFilter, Constant.CHOOSE_FILE_PERMISSION, null);
		// Keys are copied into a list so an emoji can be picked by index; getGridView reads
		// resource ids from values() of the same map by the same index, so both rely on the map
		// keeping one iteration order.
		Set<String> keySet = MyApplication.getInstance().getmFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		float density = metric.density;
		width = metric.widthPixels;
		aq = new AQuery(this);
		intent = getIntent();
		// Defaults to 0, which matches none of the mode branches in initView, so no upload address
		// is set.
		repairType = intent.getIntExtra("repairType", 0);
		// Resets the static range choices to ID "1" so a previous screen's selection does not
		// carry over.
		rangeVo = new RangeVo("1", "1小时", true);
		rangeVo2 = new RangeVo("1", "单程", true);
		// Must run before initView, because edit mode seeds both lists there with server URLs and
		// gridviewInit then draws them.
		selectImagesList.clear();
		uploadImages.clear();
		initView();
		initFaceView();
		gridviewInit();
		// Relies on mInputMethodManager having been assigned inside initView, so it cannot move
		// above it.
		mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
		// The player created in initView is shared with the voice adapter; releasing it here ends
		// playback for good.
		mediaPlayer.release();
	}

	private void initView() {
		sms_rl = (RelativeLayout) getView(R.id.sms_rl);
		push_open_off2 = (ToggleButton) getView(R.id.push_open_off2);
		// The second toggle drives SMS and Rang together: 1 and 1 when checked, 0 and 0 otherwise;
		// both go into the request and approval forms.
		push_open_off2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SMS = 1;
					Rang = 1;
				} else {
					SMS = 0;
					Rang = 0;
				}
			}
		});
		push_open_off = (ToggleButton) getView(R.id.push_open_off);
		// Approval status sent as Status: checked gives 1, unchecked gives 2; the field starts at
		// 1, so an untouched switch sends 1.
		push_open_off.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					repair_statu = 1;
				} else {
					repair_statu = 2;
				}
			}
		});
		public_usecar_LL = (LinearLayout) getView(R.id.public_usecar_LL);
		route_TV = (TextView) getView(R.id.route_TV);
		choose_route_RL = (RelativeLayout) getView(R.id.choose_route_RL);
		// Opens the same chooser with Type 2 for the route choice; the duration row below uses
		// Type 1.
		choose_route_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UseCarPubliceActivity.this, ChooseUseCarTimeActivity.class).putExtra("Type", 2));
			}
		});
		time_TV = (TextView) getView(R.id.time_TV);
		time_RL = (RelativeLayout) getView(R.id.time_RL);
		time_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UseCarPubliceActivity.this, ChooseUseCarTimeActivity.class).putExtra("Type", 1));
			}
		});
		num = (EditText) getView(R.id.num);
		destination = (EditText) getView(R.id.destination);
		out_time = (TextView) getView(R.id.out_time);
		// Departure time defaults to now in "yyyy-MM-dd HH:mm" form; the label's text is sent
		// unchanged as AddDate in request mode.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String Time = sdf1.format(new Date());
		out_time.setText(Time);
		out_time_RL = (RelativeLayout) getView(R.id.out_time_RL);
		out_time_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTime();
			}
		});
		tv_title = (TextView) getView(R.id.tv_title);
		// One player is handed to the voice adapter for playback; back, focus loss and destroy all
		// stop or release this same instance.
		mediaPlayer = new MediaPlayer();
		voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this, mediaPlayer);
		// Removed voice paths pile up in deleteList; in edit mode any that match a server source
		// URL become DelSF entries at submit.
		voiceGridViewAdapter.setDeleteListener(new DeleteListener() {											//设置语音删除监听
			@Override
			public void delete(String path) {
				deleteList.add(path);
			}
		});
		homework_file_ll = (LinearLayout) getView(R.id.homework_file_ll);
		repair_evaluate = (RelativeLayout) getView(R.id.repair_evaluate);
		add_image = (ImageView) getView(R.id.add_image);
		add_image.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.zone_publish_edit);
		editText.setOnTouchListener(this);
		gridView = (MyGridView) findViewById(R.id.zone_publish_pic_gridview);
		voiceGridView = (MyGridView) getView(R.id.homework_voice_gridview);
		voiceRecording = new VoiceRecording();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		/**** 获取当前窗口参数 ****/
		mWindowNanagerParams = getWindow().getAttributes();
		add_voice = (ImageView) getView(R.id.add_voice);
		add_voice.setOnClickListener(this);
		// 表情开关
		mFaceSwitchBtn = (ImageButton) this.findViewById(R.id.face_show_btn);
		mFaceSwitchBtn.setOnClickListener(this);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		faceRL = (LinearLayout) findViewById(R.id.faceRL);
		publishRL = (RelativeLayout) findViewById(R.id.publishRL);
		// A layout where the root is more than 100 px taller than the panel is treated as
		// keyboard-open and shows faceRL; otherwise it only keeps faceRL shown while the emoji
		// grid is up and never hides it, which is left to touches, back and grid taps.
		publishRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (publishRL.getRootView().getHeight() - publishRL.getHeight() > 100) {
					faceRL.setVisibility(View.VISIBLE);
				} else {
					if (mIsFaceShow) {
						faceRL.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Clears both panel flags before onBackPressed, which stops playback and asks for
		// confirmation instead of leaving straight away.
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				onBackPressed();
			}
		});
		// Request mode: shows the request form (destination, count, time, route) and hides the
		// evaluation row.
		if (repairType == 1) {
			url = "http://api.example:8080/Api/AppCarApplication/ApiCarAdd";
			public_usecar_LL.setVisibility(View.VISIBLE);
			repair_evaluate.setVisibility(View.GONE);
			sms_rl.setVisibility(View.VISIBLE);
		}
		// Approval mode: reads the record id and reuses the text box for the approval opinion,
		// with the attachment grid and status switch shown.
		if (repairType == 2) {
			url = "http://api.example:8080/Api/APPCarApplication/ApiApproveCar";
			MainID = intent.getIntExtra("MainID", 0);
			homework_file_ll.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			repair_evaluate.setVisibility(View.VISIBLE);
			public_usecar_LL.setVisibility(View.GONE);
			sms_rl.setVisibility(View.VISIBLE);
			editText.setHint("审核意见");
		}
		// Edit mode needs both the "repairDetail" and "contentSF" extras; a missing one makes the
		// dereference below throw. The existing title is loaded into the text box.
		if (repairType == 4) {
			tv_title.setText("编辑报修");
			url = "http://api.example:8080/Api/AppRepair/ApiEditRepair";
			repairDetail = (RepairDetailVo) intent.getSerializableExtra("repairDetail");
			contentSF = (List<NoticeSourceVO>) intent.getSerializableExtra("contentSF");
			editText.setText(repairDetail.getTitle());
			for (NoticeSourceVO noticeSourceVO : contentSF) {
				// Sources of type 17 become voice entries pointing at their server URL with the
				// stored length as duration; every other source goes into both picture lists as a
				// URL.
				if (noticeSourceVO.getType() == 17) {									//判断是否为语音
					VoiceVo voiceVo = new VoiceVo();
					voiceVo.setFilePath(noticeSourceVO.getURL());
					voiceVo.setTime(noticeSourceVO.getContentLength());
					voiceVos.add(voiceVo);
				} else {
					uploadImages.add(noticeSourceVO.getURL());
					selectImagesList.add(noticeSourceVO.getURL());
				}
			}
			android.view.ViewGroup.LayoutParams params = voiceGridView.getLayoutParams();
			final float dp = getResources().getDimension(R.dimen.dp_64);
			// Each clip gets 30 px plus the dp_64 size; with dp_64 at 128 px, two clips give a
			// grid 2 × 158 = 316 px wide with 143 px columns.
			int width = voiceVos.size() * (int) (30.0f + dp);							//GridView的总宽度
			params.width = width;
			voiceGridView.setLayoutParams(params);
			voiceGridView.setColumnWidth((int) (15.0f + dp)); 							// 列宽
			voiceGridView.setStretchMode(GridView.NO_STRETCH);
			voiceGridView.setAdapter(voiceGridViewAdapter);
			voiceGridViewAdapter.notifyDataSetChanged();
		}
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the labels from the static range choices each time the screen returns, so a
		// choice changed while away is shown.
		time_TV.setText(rangeVo.getRangeName());
		route_TV.setText(rangeVo2.getRangeName());
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so back never closes the screen directly; only the confirm button
		// of tipSaveEdit finishes it.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		tipSaveEdit();
	}

	private void initData() {

	}

	/**
	 * Builds a wheel date-time picker preset to the current moment; its confirm and cancel views
	 * route to this activity's onClick, and showDialog stores the dialog in builder.
	 */
	public void selectTime() {
		birthday_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_selecttime, null);
		confirm = (TextView) birthday_dialog.findViewById(R.id.confirm);
		cancel = (TextView) birthday_dialog.findViewById(R.id.cancel);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(birthday_dialog, true, false);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, so January arrives as 0; the other values are the current
		// day, hour and minute.
		wheelMain.initDateTimePicker(2, year, month, day, hour, min, 0);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		showDialog(birthday_dialog);
	}
	/**
	 * Screen mode taken from the "repairType" extra; it picks the address, the visible rows and
	 * which parameter builder runs at submit.
	 */
	private int repairType;		// 1申请用车，2审核，4编辑报修
	private int repair_statu = 1;
    /**
     * True only while a clip is being recorded; focus loss and dialog dismissal check it to stop
     * the recorder and cancel the second timer.
     */
    private boolean isRecoed;
	private int Time = 1;
	private int SMS = 0;
	private int Rang = 0;
	/**
	 * Holds the dialog shown most recently by showDialog or showVoiceDialog; confirm, cancel and
	 * the voice handlers all close whatever it points to at that moment.
	 */
	private Dialog builder = null;

	/**
	 * Created lazily on the first send, bound to handlerThread1's looper so its work runs off the
	 * main thread.
	 */
	public MyHandler handlerpost1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Send: checks run in order (request mode needs destination then count; every mode needs
		// text, a picture or a voice; text at most 500 chars), and the first failure shows a toast
		// and stops.
		case R.id.tv_right: { // 发送
			String Title = editText.getText().toString();
			String SubmitConent = Title;
			String num1 = num.getText().toString();
			String destination1 = destination.getText().toString();
			if (repairType == 1) {
				if (StringUtil.empty(destination1)) {
					LogUtil.showTost("请填目的地");
					break;
				}
				if (StringUtil.empty(num1)) {
					LogUtil.showTost("请填写人数");
					break;
				}
			}
			if (StringUtil.empty(SubmitConent) && uploadImages.size() == 0 && voiceVos.size() == 0) {
				LogUtil.showTost("描述一下吧");
				break;
			}
			if (Title.length() > 500) {
				LogUtil.showTost("描述不能超过500字");
				break;
			}
			List<String> images = new ArrayList<String>();			//去掉非本地的路径
			for (String i : uploadImages) {
				if (!i.contains("http")) {
					images.add(i);
				}
			}
			// Counts every entry, remote URLs included, since each one posts exactly one
			// COMPRESS_RESULT; with 3 entries the third report makes uploadedCount reach 3 and
			// triggers the submit.
			uploadCount = uploadImages.size();
			uploadedCount = 0;
			CommonUtils.showProgressDialog(UseCarPubliceActivity.this, "");
			// With nothing to process, one COMPRESS_RESULT goes straight to the handler, which
			// sees uploadCount 0 and submits at once.
			if (uploadCount == 0) {
				handler.sendEmptyMessage(COMPRESS_RESULT);
				break;
			}
			// A Thread may only be started once, so the isAlive check lets a second send reuse the
			// running worker instead of throwing.
			if (!handlerThread1.isAlive()) {
				handlerThread1.start();
			}
			if (handlerpost1 == null) {
				handlerpost1 = new MyHandler(handlerThread1.getLooper());
			}
			for (int i = 0; i < uploadImages.size(); i++) {
				// Queues one message per path; MyHandler turns each into a compression task on the
				// same worker thread.
				handlerpost1.obtainMessage(1, uploadImages.get(i)).sendToTarget();
			}
		}
			break;
		case R.id.add_image: { // 添加
			startActivityForResult(new Intent(this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType),
					CHOOSE_FILE);
		}
			break;
		case R.id.add_voice:
			// Caps clips at 8; the record dialog is only offered below that.
			if (voiceVos.size() >= 8) {
				LogUtil.showTost("最多发送8条语音！");
			} else {
				voiceDialog();
			}
			break;

		// Swaps between emoji grid and keyboard, keeping mIsFaceShow and mIsInputShow opposite and
		// switching the button icon to match.
		case R.id.face_show_btn:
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
		case R.id.confirm:
			// The picked wheel time replaces the departure label, which is what AddDate sends.
			String time = wheelMain.getTime();
			out_time.setText(time);
			builder.cancel();
			break;
		case R.id.cancel:
			builder.cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Main-thread handler used only to schedule the once-a-second recording tick.
	 */
	private Handler timeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				voiceGridViewAdapter.notifyDataSetChanged();
			}
			if (isRecoed) {
				isRecoed = false;
				timeHandle.removeCallbacks(runnable);
				builder.dismiss();
				voiceRecording.stop(true,true);
			}
		}
	}

	private int time;
	private TextView voice_text;
	private View avatar_dialog;
	private TextView avatar_tip,avatar_confirm, avatar_cancel;
	private Button done_btn;
	private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();
	private TextView confirm;
	private TextView cancel;
	private WheelMain wheelMain;
	private View birthday_dialog;
	private MyGridView voiceGridView;
	VoiceGridViewAdapter voiceGridViewAdapter;

	/**
	 * Ticks each second while recording, raising time and showing it as "Ns"; once time has
	 * reached 120 the next tick presses done instead, so a clip runs at most about 120 seconds.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (time >= 120) {
				done_btn.performClick();
			} else {
				time++;
				voice_text.setText(time + "s");
				timeHandle.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Two-step record dialog: ready starts the recorder and the timer, and done stops it in the
	 * background and adds the clip.
	 */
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
				String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
				File voiceFile = getExternalFilesDir(null);
				String path = voiceFile.getAbsolutePath();
				Log.i("mag", "path : "+path);
				// Names are built from the external files directory path plus a timestamp, e.g.
				// "/x/files" gives "/x/files.<stamp>.raw" and "/x/files.<stamp>.mp3"; only the mp3
				// name is kept in the clip.
				voiceFileNameRaw = path + "." + str + ".raw";
				voiceFileNameMp3 = path + "." + str + ".mp3";
				voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3,true);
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
						CommonUtils.showProgressDialog(UseCarPubliceActivity.this, "");
						// isRecoed is cleared before builder.dismiss, so the dismiss listener does
						// not also run its stop call; the real stop happens in doInBackground.
						isRecoed = false;
						timeHandle.removeCallbacks(runnable);
						builder.dismiss();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// time is still 0 when done is pressed within the first second, so that
						// clip is rejected with a toast and not added.
						if(time <= 0){
							LogUtil.showTost("录音时间太短，请重新录制！");
						}else{
							VoiceVo voiceVo = new VoiceVo();
							voiceVo.setTime(time+"");
							voiceVo.setFilePath(voiceFileNameMp3);
							voiceVos.add(voiceVo);
							// Same width rule as edit mode: every clip adds 30 px plus dp_64 to
							// the grid width, and the adapter is set again so the new entry
							// appears.
							android.view.ViewGroup.LayoutParams params = voiceGridView.getLayoutParams();
							final float dp = getResources().getDimension(R.dimen.dp_64);
							int width = voiceVos.size() * (int) (30.0f + dp);							//GridView的总宽度
							params.width = width;
							voiceGridView.setLayoutParams(params);
							voiceGridView.setColumnWidth((int) (15.0f + dp)); 							// 列宽
							voiceGridView.setStretchMode(GridView.NO_STRETCH);
							voiceGridView.setAdapter(voiceGridViewAdapter);
							voiceGridViewAdapter.notifyDataSetChanged();
						}
						CommonUtils.cancelProgressDialog();
						
					}
					@Override
					protected String doInBackground(String... params) {
						// Stopping the recorder runs off the main thread; onPostExecute then reads
						// time and voiceFileNameMp3, which were set when recording began.
						voiceRecording.stop(false,true);
						return null;
					}
				};
				asyncTask.execute(null, null, null);
			}
		});
		showVoiceDialog(voice_dialog);
	}
	
	/**
	 * Bottom-aligned, transparent, full screen width; touching outside cancels it. Replacing
	 * builder here is why the confirm and cancel handlers act on this dialog.
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		// Any dismissal while a clip is recording stops the recorder and cancels the tick, so no
		// recording survives its dialog.
		builder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true,true);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null)
			builder.show();
	}

	/**
	 * Same layout as showDialog, except outside touches do not close it, so a recording ends only
	 * through done, focus loss or another dismissal.
	 */
	public void showVoiceDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(false);
		builder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true,true);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null)
			builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// A file picked from storage is resolved from its Uri and appended to both lists, then
			// the grid is rebuilt.
			if (requestCode == SELECT_FILE_SD) {
				Uri uri = data.getData();
				file = FileUtils.getFile(uri);
				FujianUtil.parse(file.getPath());
				FujianUtil.getFileName(file.getPath());
				String urlFilepath = file.getPath();
				uploadImages.add(urlFilepath);
				selectImagesList.add(urlFilepath);
				gridviewInit();
			}
		}
		// Runs whenever the request code matches, even for a cancelled result; whatever
		// selectImagesList holds on return replaces uploadImages completely.
		switch (requestCode) {
		case CHOOSE_FILE:
			if (!selectImagesList.isEmpty()) {
				mIsHasMedios = true;
			} else {
				mIsHasMedios = false;
			}
			uploadImages.clear();
			uploadImages.addAll(selectImagesList);
			gridviewInit();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private boolean mIsFaceShow = false;
	private boolean mIsInputShow = false;
	private boolean mIsHasMedios = false;
	private final int REPAIR_STATUS = 0;

	/**
	 * Builds a fresh adapter over selectImagesList on every call. Below 9 items one extra cell is
	 * added for the add button: 3 pictures give 4 cells and a grid 4 × (dp_64 + 15) px wide; 9 or
	 * more add no extra cell.
	 */
	private void gridviewInit() {
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
		adapter.setImgDeleteListenter(new ImgDeleteListenter() {									  //照片的删除监听
			@Override
			public void delete(String path) {
				deleteList.add(path);
			}
		});
		adapter.setIsdel(false);
		adapter.setSelectedPosition(0);
		int size = 0;
		if (selectImagesList.size() < 9) {
			size = selectImagesList.size() + 1;
		} else {
			size = selectImagesList.size();
		}
		for (int i = 0; i < selectImagesList.size(); i++) {
			System.out.println(selectImagesList.get(i));
		}
		android.view.ViewGroup.LayoutParams params = gridView.getLayoutParams();
		final float dp = getResources().getDimension(R.dimen.dp_64);
		int width = size * (int) (dp + 15.0f);
		params.width = width;
		gridView.setLayoutParams(params);
		gridView.setColumnWidth((int) (dp + 15.0f)); 									 			  // 列宽
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// The index just past the last picture is the add cell, which opens the
				// picture/file choice dialog.
				if (position == selectImagesList.size()) {
					initDialog(1);
				} else {
					// The MIME type suffix decides between the swipe image viewer for jpg, jpeg,
					// png and gif, and the attachment web view for everything else.
					String type = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
					if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") || type.endsWith("gif")) {
						startActivity(new Intent(UseCarPubliceActivity.this, ImageViewPagerActivity.class).putStringArrayListExtra("selectedImgs", selectImagesList)
								.putExtra("postion", position).putExtra("FROM_TYPE", fromType).putExtra("presetImgs", selectImagesList));
						overridePendingTransition(0, 0);
					} else {
						FujianUtil fujianUtil = new FujianUtil();
						fujianUtil.openAttachmentWebView(selectImagesList.get(position), "", "", UseCarPubliceActivity.this);
					}
				}
			}
		});
		// A long press turns on delete mode for the whole grid; deleted paths reach deleteList
		// through the listener set above.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {						 //第一次长按GridView	显示删除按钮
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				adapter.setIsdel(true);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}


	/**
	 * Reusable choice dialog: with i 1 the tip row opens the picture picker and confirm opens the
	 * file chooser page; with i 0 they show or hide the attachment area. Every button closes
	 * builder.
	 */
	public void initDialog(final int i) {
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		if (i == 0) {
			avatar_confirm.setText("处理中");
			avatar_cancel.setText("取消");
			avatar_tip.setText("已完成");
		} else if (i == 1) {
			avatar_confirm.setText("文件");
			avatar_cancel.setText("取消");
			avatar_tip.setText("照片");
		}
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (i == 0) {
					homework_file_ll.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
				} else if (i == 1) {
					startActivityForResult(new Intent(UseCarPubliceActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
				}
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (i == 0) {
					homework_file_ll.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
				} else if (i == 1) {
					Intent intent = new Intent(UseCarPubliceActivity.this, FileChooseViewPage.class);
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

	private FaceViewPage faceViewPage;
	private int mCurrentPage = 0;

	/**
	 * Builds six emoji pages and tracks the selected page in mCurrentPage through the indicator,
	 * because the item click handler needs the page to compute each emoji's index.
	 */
	private void initFaceView() {
		List<View> lv = new ArrayList<View>();
		// 表情共6页
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		final FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				mCurrentPage = page;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Seven-column emoji page; forbidenScroll swallows move events so the grid itself never
	 * scrolls.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		FaceAdapter faceAdapter = new FaceAdapter(this, i);
		gv.setAdapter(faceAdapter);
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一页
				if (mCurrentPage == 5) {

					// On the last page the delete cell sits at FACE_NUM % 20 instead of at NUM,
					// since that page is only partly filled.
					if (position == MyApplication.getInstance().FACE_NUM % 20) {
						int selection = editText.getSelectionStart();
						String text = editText.getText().toString();
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
							// Deletes a whole emoji token when the char before the cursor is "]"
							// and the text from the last "[" up to the cursor is a known key: in
							// "hi[ab]" with the cursor at 6 that is indexes 2 to 6, leaving "hi".
							// Math.max keeps a missing "[" (index -1) at 0.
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
						// Index into the shared key and resource order: page 2, position 3 gives 2
						// × NUM + 3, which is 43 if NUM were 20.
						int count = mCurrentPage * MyApplication.getInstance().NUM + position;
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								(Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// The bitmap is scaled to a square 10 px larger than the text size, so
							// the emoji lines up with the typed text.
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(UseCarPubliceActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							// The span covers the key from "[" to "]" inclusive, and the result is
							// appended at the end of the text, not at the cursor.
							spannableString
									.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.append(spannableString);
						} else {
							// If the resource does not decode, the plain key is inserted at the
							// cursor and the cursor is moved past it.
							String ori = editText.getText().toString();
							int index = editText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							editText.setText(stringBuilder.toString());
							editText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				} else {
					// On the earlier pages the delete cell is the one at position NUM; the
					// deletion and insertion rules match the last-page branch.
					if (position == MyApplication.getInstance().NUM) {
						int selection = editText.getSelectionStart();
						String text = editText.getText().toString();
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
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
						int count = mCurrentPage * MyApplication.getInstance().NUM + position;
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								(Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(UseCarPubliceActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString
									.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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

	/**
	 * Consumes ACTION_MOVE and lets all other events through, so taps still select emojis.
	 */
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

	/**
	 * Upload address set by initView for modes 1, 2 and 4; it stays null in any other mode.
	 */
	private String url;
	private static final int TIME_OUT = 30000; 																// 超时时间
	private static final String CHARSET = "utf-8"; 															// 设置编码
	/**
	 * Adds only files that exist on this device, so remote URLs seeded in edit mode are skipped.
	 * Insertion order is pictures then voices, and voice keys carry "|" plus the duration for
	 * postThread to read.
	 */
	private LinkedHashMap<String, File> buildFiles() {
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		for (String filepath : uploadImages) {
			File file = new File(filepath);
			if (file.exists()) {
				files.put(filepath, file);
			}
		}
		if (voiceVos.size() > 0) {
			for (VoiceVo i : voiceVos) {
				File file = new File(i.getFilePath());
				if (file.exists()) {
					files.put(i.getFilePath() + "|" + i.getTime(), file);
				}
			}
		} else {
			return files;
		}
		return files;
	}

	/**
	 * Request-mode fields: Title only when non-empty, the destination as SContent, the count, the
	 * route ID, the duration ID as ApplyDays, the SMS and Rang flags, and the comma-joined
	 * collection ids.
	 */
	private HashMap<String, Object> buildRepairPublicParams(String Title, int num, String SContent, int route, int time) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (Title != null && !"".equals(Title)) {
			params.put("Title", Title);
		}
		params.put("SContent", SContent);
		params.put("AddDate", out_time.getText().toString());
		params.put("num", num);
		params.put("Sys_Config_Value", route);
		params.put("SMS", SMS);																				// 是否短信
		params.put("Rang", Rang);
		params.put("ApplyDays", time);
		params.put("FavorSource", FavorSource);
		return (HashMap<String, Object>) params;
	}

	/**
	 * Edit-mode fields: the record's id and author, plus DelSF, the JSON list of server sources
	 * removed while editing.
	 */
	private HashMap<String, Object> buildEditRepairParams(String Title, int MainID, int AddUser, String DelSF) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (Title != null && !"".equals(Title)) {
			params.put("Title", Title);
		}
		params.put("MainID", MainID);
		params.put("AddUser", AddUser);
		params.put("DelSF", DelSF);
		params.put("FavorSource", FavorSource);
		return (HashMap<String, Object>) params;
	}

	/**
	 * Approval-mode fields: the opinion as intro, the record id, the status switch value and the
	 * SMS and Rang flags.
	 */
	private HashMap<String, Object> buildRepairDisposeParams(String intro, int MainID) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (intro != null && !"".equals(intro)) {
			params.put("intro", intro);
		}
		params.put("MainID", MainID);
		params.put("Status", repair_statu);
		params.put("SMS", SMS);																				// 是否短信
		params.put("Rang", Rang);
		params.put("FavorSource", FavorSource);
		return (HashMap<String, Object>) params;
	}

	AsyncTask<Void, Void, String> repairPost;
	/**
	 * Runs postThread in the background; the reply must be JSON with HasError and Message, and
	 * success sends message 3 to close the screen. An empty reply after a network failure makes
	 * the JSON parse throw, which is caught, so the screen stays open.
	 */
	private void RepairPost(final Map<String, Object> params, final Map<String, File> files) {
		repairPost = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... args) {
				return postThread(params, files, url);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					boolean error = jsonObject.getBoolean("HasError");
					if (error) {
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		repairPost.execute(null, null, null);
	}

	private List<NoticeSourceVO> contentSF;
	private RepairDetailVo repairDetail;
	/**
	 * Hand-written multipart POST with a random UUID boundary per request. Returns the response
	 * body, or "" when the URL is malformed or I/O fails; the finally block closes the stream and
	 * disconnects on every path.
	 */
	public String postThread(Map<String, Object> params, Map<String, File> files, String url_con) {
		String result = "";
		final String BOUNDARY = UUID.randomUUID().toString(); 
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			final String PREFIX = "--";
			final String LINEND = "\r\n";
			final String MULTIPART_FROM_DATA = "multipart/form-data";
			URL uri = new URL(url_con);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			// The session headers read MyApplication.USER_INFO, so a logged-in user must be
			// present before sending.
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			StringBuilder sb = new StringBuilder();
			// Each field becomes a part: boundary line, disposition with the key, text content
			// headers, a blank line, then the value's toString(), which is how the FavorSource
			// builder is sent as text.
			for (Map.Entry<String, Object> entry : params.entrySet()) { // 构建表单字段内容
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			outStream = new DataOutputStream(conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			InputStream is;
			byte[] buffer;
			int len;
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder(); // 拼接文件头
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					String filename = file.getValue().getName();
					// Voice parts get their duration after an "x": key "/a/b.mp3|12" with file
					// b.mp3 is sent as filename "b.mp3x12" with filetype mp3. Every file part uses
					// the field name SourceFile.
					if (filename.endsWith(".mp3") && file.getKey().contains("|")) {
						String time = file.getKey().substring(file.getKey().indexOf("|") + 1, file.getKey().length());
						sbFile.append("Content-Disposition: form-data; name=\"" + "SourceFile" + "\"; filename=\"" + (filename + "x" + time) + "\";filetype=\""
								+ "mp3" + "\"" + LINEND);
					} else {
						sbFile.append("Content-Disposition: form-data; name=\"" + "SourceFile" + "\"; filename=\"" + filename + "\"" + LINEND);
					}
					
					sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());
					is = new FileInputStream(file.getValue());
					try {
						buffer = new byte[1024];
						while ((len = is.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					outStream.write(LINEND.getBytes());
				}
			}
			// The closing boundary is the boundary wrapped in "--" on both sides, which ends the
			// multipart body.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			// 得到响应码
			conn.getResponseCode();
			result = StreamTool.convertStreamToString(conn.getInputStream());
			outStream.close();
			conn.disconnect();
			return result;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch-down that no child view consumes hides the keyboard and both emoji panels and
		// resets the panel flags.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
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
		case R.id.zone_publish_edit:
			// The first touch on the editor shows the keyboard and faceRL but hides the emoji
			// grid; returning false lets the EditText still handle the touch and place its cursor.
			if (!mIsInputShow) {
				Log.v("action", "onTouch");
				mIsInputShow = true;
				mInputMethodManager.showSoftInput(editText, 0);
				faceRL.setVisibility(View.VISIBLE);
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Leave-or-stay prompt: confirm finishes the activity, cancel only closes the prompt.
	 */
	private void tipSaveEdit() {
		CustomDialog.Builder builder1 = new CustomDialog.Builder(this);
		builder1.setTitle("提示");
		builder1.setMessage("是否放弃编辑？");
		builder1.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder1.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder1.create().show();
	}

	/**
	 * Progress counters shared by onClick and handler, both on the main thread; submission happens
	 * when uploadedCount equals uploadCount.
	 */
	int uploadCount = 0, uploadedCount = 0;
	/**
	 * Runs on handlerThread1. Only paths with a .jpg or .png type are shrunk, and only when the
	 * file exists locally; every path, and any exception, still posts exactly one COMPRESS_RESULT
	 * so the count can complete.
	 */
	class CompressImageRunnale implements Runnable {
		String filePath;
		public CompressImageRunnale(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public void run() {
			try {
				String type = FujianUtil.getFileType(filePath);
				if (".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
					String path;
					if (new File(filePath).exists()) {
						path = PicUtil.getSmallImageFromFileAndRotaing(filePath, isOriginal);
					} else {
						path = filePath;
					}
					// Swaps the original entry for the shrunken copy at the same index, so
					// buildFiles uploads the smaller file in the original order.
					int index = uploadImages.indexOf(filePath);
					if (index != -1) {
						uploadImages.remove(index);
						uploadImages.add(index, path);
					}
					Message message = new Message();
					Bundle data = new Bundle();
					data.putString("filePath", path);
					message.setData(data);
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
	 * 压缩图片
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String filePath = (String) msg.obj;
				handlerpost1.post(new CompressImageRunnale(filePath));
				break;
			default:
				break;
			}
		}
	}

	private List<CollectionListVo> collectionListVoALL = new ArrayList<CollectionListVo>();
	private StringBuilder FavorSource = new StringBuilder();

	/**
	 * CHOOSE_FILE adds one path to both lists; CHOOSE_COLLECTION adds each item's URL and keeps
	 * the items so their ids go out in FavorSource.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CHOOSE_FILE".equals(action)) {
				final String path = intent.getStringExtra("filePath");
				uploadImages.add(path);
				selectImagesList.add(path);
				gridviewInit();
			}
			if ("CHOOSE_COLLECTION".equals(action)) {
				final List<CollectionListVo> collectionListVos = (List<CollectionListVo>) intent.getSerializableExtra("collectionList");
				collectionListVoALL.addAll(collectionListVos);
				for (CollectionListVo collectionListVo : collectionListVos) {
					uploadImages.add(collectionListVo.getUrl());
					selectImagesList.add(collectionListVo.getUrl());
				}
				gridviewInit();
			}
		}
	};

	/**
	 * Created with the activity but only started on the first send that has attachments.
	 */
	public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COMPRESS_RESULT:
				// With no attachments, uploadedCount is held at 0 so it matches uploadCount 0 and
				// the submit runs.
				if (uploadCount == 0) {
					uploadedCount = 0;
				} else {
					uploadedCount += 1;
				}
				if (uploadedCount == uploadCount) {
					// Rebuilt on each submit as a comma-joined id list: items with ids 5, 7, 9
					// give "5,7,9".
					FavorSource.setLength(0);
					int y = 0;
					for (CollectionListVo o : collectionListVoALL) {
						y++;
						if (collectionListVoALL.size() == y) {
							FavorSource.append(o.getFa_Source_ID());
						} else {
							FavorSource.append(o.getFa_Source_ID() + ",");
						}
					}
					if (repairType == 1) {
						String Title = editText.getText().toString();
						String SubmitConent = Title;
						String num1 = num.getText().toString();
						String destination1 = destination.getText().toString();
						// Validation only checks that the count is non-empty, so a non-numeric
						// count makes parseInt throw here.
						HashMap<String, Object> params = buildRepairPublicParams(SubmitConent, Integer.parseInt(num1), destination1, Integer.parseInt(rangeVo2.getRangeID()), Integer.parseInt(rangeVo.getRangeID()));
						Map<String, File> files = buildFiles();
						RepairPost(params, files);
					}
					if (repairType == 2) {
						String Title = editText.getText().toString();
						String SubmitConent = Title;
						HashMap<String, Object> params = buildRepairDisposeParams(SubmitConent, MainID);
						Map<String, File> files = buildFiles();
						RepairPost(params, files);
					}
					if (repairType == 4) {
						String Title = editText.getText().toString();
						String SubmitConent = Title;
						// Each deleted path matching a server source URL yields one DelSFVo with
						// that source's SF_ID; Gson sends them as a JSON array.
						List<DelSFVo> delSFVos = new ArrayList<DelSFVo>();
						for (String deletePath : deleteList) {
							for (NoticeSourceVO nSourceVO : contentSF) {
								if (deletePath.equals(nSourceVO.getURL())) {
									DelSFVo delSFVo = new DelSFVo();
									delSFVo.setSF_ID(nSourceVO.getSF_ID());
									delSFVos.add(delSFVo);
								}
							}
						}
						Gson gson = new Gson();
						String DelSF = gson.toJson(delSFVos);
						HashMap<String, Object> params = buildEditRepairParams(SubmitConent, repairDetail.getMainID(), repairDetail.getAddUser(), DelSF);
						Map<String, File> files = buildFiles();
						RepairPost(params, files);
					}
				}
				break;
			// Sent by RepairPost on success: closes the progress dialog and finishes the screen.
			case 3:
				CommonUtils.cancelProgressDialog();
				finish();
				break;
			}
		}
	};

	/**
	 * Paths removed from either grid; only edit mode reads it, to build DelSF.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();		// 删除照片路径集合
	/**
	 * Set when a recording starts; the mp3 name becomes the clip's file path once recording is
	 * done.
	 */
	String voiceFileNameRaw;
	String voiceFileNameMp3;
	float width;
}
