/*
 * Activity screen that composes and submits an outing record: free text with inline emoji, images
 * and other attachments, voice clips, a time chosen on a wheel picker, substitute teachers picked
 * in another screen, and an SMS toggle. The static lists selectImagesList and uploadImages hold
 * the attachment paths. The broadcast receiver, onActivityResult and the grid callbacks fill them,
 * and onCreate clears them. On submit each queued path goes to a background HandlerThread that
 * shrinks JPG/PNG files and reports COMPRESS_RESULT to the main handler. When the reply count
 * reaches the queued count, the form fields and files are sent as one multipart POST on an
 * AsyncTask. A successful response sends message 3, which closes the screen.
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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
import com.Tortavex.iKuihua.adapter.ZonePublishPicGridViewAdapter.ImgDeleteListenter;
import com.Tortavex.iKuihua.choosefile.FileChooseViewPage;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.entry.VoiceVo;
import com.Tortavex.iKuihua.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.iKuihua.message.ChooseContactPersonActivity;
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

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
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

/**
 * Implements OnClickListener as the shared handler for the submit, attach, voice, emoji-toggle and
 * picker buttons, and OnTouchListener for the two EditTexts, which onTouch tells apart by view id.
 */
@SuppressLint("ClickableViewAccessibility")
public class AddOutActivity extends UMBaseActivity implements OnClickListener,OnTouchListener{

	private TextView cancel,confirm;
	/**
	 * Paths shown in the attachment grid, and the list handed to the image viewer. It is static,
	 * so it outlives a single instance, which is why onCreate clears it. After request 1 returns,
	 * its contents become the upload set.
	 */
	public static ArrayList<String> selectImagesList = new ArrayList<String>();
	/**
	 * Paths to submit, kept parallel to selectImagesList. The compression thread overwrites
	 * entries at the same index with the compressed file path, and buildFiles later reads the
	 * final entries.
	 */
	public static ArrayList<String> uploadImages = new ArrayList<String>();

	private ImageView add_image,add_voice;
	private MyGridView gridView,voiceGridView;
	private FaceViewPage faceViewPage;
	private Dialog builder = null;
	private File file;
	private TextView tv_title,tv_right,out_time;
	AQuery aq;
	private EditText editText;
	private Intent intent;
	private Button done_btn;
	private RelativeLayout Tipsay_RL,publishRL;
	private TextView Tipsay_Tv;
	private VoiceRecording voiceRecording;
	/**
	 * Seconds elapsed in the current recording, advanced by runnable and stored on the VoiceVo
	 * when recording ends.
	 */
	private int time;
	private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();
	VoiceGridViewAdapter voiceGridViewAdapter;
	private MediaPlayer mediaPlayer;

	private WheelMain wheelMain;
	private TextView voice_text;
	float width;
	private List<Object> objects =new ArrayList<Object>();
	private TextView avatar_tip;
	private TextView avatar_confirm;
	private TextView avatar_cancel;
	private LinearLayout homework_file_ll;
	private RelativeLayout out_time_RL;
	private View birthday_dialog,avatar_dialog;
	/**
	 * Charset declared in every multipart part header that postThread writes.
	 */
	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * 30 000 ms, used for both the connect timeout and the read timeout of the upload connection.
	 */
	private static final int TIME_OUT = 30 * 1000; // 超时时间
	/**
	 * Message code sent once per queued attachment when its compression step ends, whatever the
	 * outcome, and once directly when there is nothing to compress.
	 */
	public static final int COMPRESS_RESULT = 0x5;
	private EditText supply_teacher_publish_edit;
	private LinearLayout faceRL;
	private ToggleButton push_open_off;
	private ViewPager mFaceViewPager;
	private WindowManager.LayoutParams mWindowNanagerParams;
	private InputMethodManager mInputMethodManager;
	private ImageButton mFaceSwitchBtn;
	private LinearLayout mFaceRoot;
	 List<String> mFaceMapKeys;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	private int mCurrentPage = 0;
	private boolean mIsFaceShow = false;
	/**
	 * Passed to PicUtil on every compression. Nothing in this class reassigns it, so it stays
	 * false.
	 */
	private boolean isOriginal = false;//是否批量压缩
	private boolean mIsInputShow = false;
	/**
	 * Request code whose result carries a content Uri; onActivityResult resolves it to a file and
	 * adds it to both lists.
	 */
	private static final int SELECT_FILE_SD = 2;// 选择文件路径
	private boolean mIsHasMedios = false;
	private final int CHOOSE_FILE = 0x01;
	private final int REPAIR_STATUS = 0;

	    /**
	     * True only between pressing the record button and stopping. Focus loss and dialog
	     * dismissal check it to abort a recording still in progress, and they reset it first so
	     * cleanup runs once.
	     */
	    private boolean isRecoed = false;
	
	   /**
	    * Both names share one millisecond timestamp stem. The raw file is what VoiceRecording
	    * writes, and the mp3 name is what gets stored on the VoiceVo and uploaded.
	    */
	   String voiceFileNameRaw;
	   String voiceFileNameMp3;
	   /**
	    * Ticks once a second on timeHandle and updates the label. The tick after the label shows
	    * 120s clicks the done button, so a recording ends on its own after about two minutes; a
	    * tick at time 119 sets 120, and the next tick calls performClick.
	    */
	   private Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				if (time >= 120) {
					done_btn.performClick();
				}else {
					time++;
					voice_text.setText(time+"s");
					timeHandle.postDelayed(this, 1000);
				}
			}
		};
	/**
	 * Worker thread for image compression. It is started lazily on the first submit and quit in
	 * onDestroy.
	 */
	public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");
	/**
	 * Bound to handlerThread1's looper. It is created once, on the first submit, after the thread
	 * has been started.
	 */
	public MyHandler handlerpost1;
	/**
	 * Main-thread handler used only to post and remove the timer runnable; its handleMessage adds
	 * no behaviour.
	 */
	private Handler timeHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Runs on handlerThread1. A message with what 1 carries a file path in obj and is turned into
	 * a CompressImageRunnale on the same queue, so files are compressed one at a time in the order
	 * they were queued.
	 */
	class MyHandler extends Handler {  
	    public MyHandler(Looper looper) {          
	        super(looper);  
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
	
	/**
	 * Compresses one queued path and always ends by sending COMPRESS_RESULT to the main handler,
	 * so the upload counter advances even for skipped or failed files.
	 */
	class CompressImageRunnale implements Runnable {
		String filePath;
		public CompressImageRunnale(String filePath) {
			this.filePath = filePath;
			
		}
		@Override  
		public void run() {  
			try {
				// Only .jpg and .png extensions, in any case, are compressed; any other attachment
				// is passed through unchanged but still reported.
				String filetype = FujianUtil.getFileType(filePath);
				if(".jpg".equalsIgnoreCase(filetype)||".png".equalsIgnoreCase(filetype)){
					String oldPath = filePath;
					// Web URLs from collections and missing files fail this existence check, so
					// they keep their original path.
					if (new File(filePath).exists()) {
						filePath = PicUtil.getSmallImageFromFileAndRotaing(
								filePath, isOriginal);
					}
					// Swaps the compressed path into the same slot so that upload order matches
					// grid order. If the path is no longer in the list, nothing is replaced.
					int oldPostion = uploadImages.indexOf(oldPath);
					if (oldPostion != -1) {
						uploadImages.remove(oldPostion);
					 uploadImages.add(oldPostion, filePath);
					}
						// The main handler's COMPRESS_RESULT branch reads only what, so the
						// filePath in the Bundle does not affect the upload.
						Message message = new Message();  
					Bundle b = new Bundle();
					b.putString("filePath", filePath);
					message.setData(b);
		            message.what = COMPRESS_RESULT;  
		            handler.sendMessage(message);  
				}
				else{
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
	 * Endpoint for postThread, assigned in initView.
	 */
	private String url;
    /**
     * Rebuilt from the selected TeacherVO ids on every call to buildOutPublicParams.
     */
    private StringBuilder Substitute_Users =new StringBuilder();
	private List<ClassVO> classes = new ArrayList<ClassVO>();
	private List<DepartVO> departVOs = new ArrayList<DepartVO>();
	/**
	 * Tag passed to the image picker, the image viewer and the grid adapter.
	 */
	String fromType="AddOut";
	/**
	 * Collects paths that the image and voice adapters report as deleted.
	 */
	private ArrayList<String> deleteList = new ArrayList<String>();
	/**
	 * SMS and Rang are always switched together by push_open_off: both 1 when it is on and both 0
	 * when it is off. Both are sent as form fields.
	 */
	private int SMS = 0;
	private int Rang =0;

	// 接收选择的文件和收藏
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// Registered in onCreate for two actions. Each action appends to both attachment lists and
		// then rebuilds the grid so the new items appear.
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A single file path from the file chooser is queued like a picked image.
			if ("CHOOSE_FILE".equals(action)) {
				String filePath = intent.getStringExtra("filePath");
				uploadImages.add(filePath);
				selectImagesList.add(filePath);
				gridviewInit();
			}
			// Collection items are kept in collectionListVoALL so that their source ids can be
			// joined into FavorSource at submit time. Their URLs go into the lists so they show in
			// the grid, and the http filter in buildFiles keeps them out of the file parts.
			if ("CHOOSE_COLLECTION".equals(action)) {
				List<CollectionListVo> collectionListVos = (List<CollectionListVo>) intent.getSerializableExtra("collectionList");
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
	 * Undoes onCreate's receiver registration, stops the compression looper, and frees the
	 * MediaPlayer shared with the voice adapter.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		handlerThread1.quit();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	/**
	 * Order matters here: initView must run first, because initFaceView, gridviewInit and the
	 * final keyboard hide all use views and the InputMethodManager that it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_out);
		IntentFilter intentFilter = new IntentFilter("CHOOSE_FILE");
		intentFilter.addAction("CHOOSE_COLLECTION");
		// On API 33 and later the receiver is registered as not exported. Older versions require
		// senders to hold the app's CHOOSE_FILE permission instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter, Constant.CHOOSE_FILE_PERMISSION, null);
		}
		// Copies the emoji keys into a list so that a flat index p can pick a key. The click
		// handler picks the drawable with values().toArray()[p] from the same map, so key and
		// image line up because both follow the map's iteration order.
		Set<String> keySet = MyApplication.getInstance().getmFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		float density = displayMetrics.density;
		width = displayMetrics.widthPixels;
		aq = new AQuery(this);
		intent  = getIntent();
		// Clears the static lists so that selections from an earlier visit to this screen do not
		// reappear.
		selectImagesList.clear();
		uploadImages.clear();
		initView();
		initFaceView();
		gridviewInit();
		mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏软键盘
	}

	
	
	/**
	 * Looks up the views, wires their listeners, creates the MediaPlayer and the voice adapter,
	 * sets the default time and the endpoint.
	 */
	private void initView() {

		 push_open_off = (ToggleButton) getView(R.id.push_open_off);
		 // Either toggle position writes both flags, so SMS and Rang never differ.
		 push_open_off.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Rang = 1;
					SMS = 1;
				}
				else{
					Rang = 0;
					SMS = 0;
				}
				
			}
		});
		Tipsay_Tv = (TextView) getView(R.id.Tipsay_Tv);
		Tipsay_RL = (RelativeLayout) getView(R.id.Tipsay_RL);
		// Opens the contact chooser with request code 11 and passes the current class and
		// department selections. Its answer is recognised in onActivityResult by resultCode 111.
		Tipsay_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddOutActivity.this,ChooseContactPersonActivity.class);
				intent.putExtra("fromType", "6");
				intent.putExtra("isTipSay", true);
				intent.putExtra("classes", (Serializable)classes);
				intent.putExtra("departes", (Serializable)departVOs);
				startActivityForResult(intent, 11);
			}
		});
		
		supply_teacher_publish_edit = (EditText) getView(R.id.supply_teacher_publish_edit);
		supply_teacher_publish_edit.setOnTouchListener(this);
		tv_title = (TextView) getView(R.id.tv_title);

		// One player is shared with the voice adapter. It is stopped in onBackPressed and on focus
		// loss, and released in onDestroy.
		mediaPlayer = new MediaPlayer();
		voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos,AddOutActivity.this,mediaPlayer);
		voiceGridViewAdapter.setDeleteListener(new VoiceGridViewAdapter.DeleteListener() {
			@Override
			public void delete(String filepath) {
				deleteList.add(filepath);
			}
		});
		homework_file_ll = (LinearLayout) getView(R.id.homework_file_ll);
		out_time   = (TextView) getView(R.id.out_time);
		out_time_RL   =  (RelativeLayout) getView(R.id.out_time_RL);
		out_time_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTime();
			}
		});
		// Starts the time field at the current time in yyyy-MM-dd HH:mm. This text is sent as
		// AddDate unless the wheel picker changes it.
		SimpleDateFormat sdf1   =   new  SimpleDateFormat( "yyyy-MM-dd HH:mm" ); 
		String Time   =  sdf1.format(new  Date());
		out_time.setText(Time);
		add_image = (ImageView) getView(R.id.add_image);
		add_image.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		editText  = (EditText) findViewById(R.id.out_publish_edit);
		editText.setOnTouchListener(this);
		gridView = (MyGridView) findViewById(R.id.out_publish_pic_gridview);
		voiceGridView = (MyGridView) getView(R.id.out_voice_gridview);
		voiceRecording = new VoiceRecording();
		


		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();


		add_voice = (ImageView) getView(R.id.add_voice);
		add_voice.setOnClickListener(this);
		mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_show_btn);
		mFaceSwitchBtn.setOnClickListener(this);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager=(ViewPager) findViewById(R.id.face_pager);
		faceRL=(LinearLayout) findViewById(R.id.faceRL);
		publishRL=(RelativeLayout) findViewById(R.id.publishRL);
		// Treats a gap of more than 100 px between the root view height and publishRL as an open
		// keyboard and shows the emoji bar. For example, a 1920 px root with a 1100 px publishRL
		// gives 820 > 100. This listener only ever shows the bar; hiding it is left to the touch
		// and click handlers.
		publishRL.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						if(publishRL.getRootView().getHeight()-publishRL.getHeight()>100){
							faceRL.setVisibility(View.VISIBLE);
						}else{
							if(mIsFaceShow){
								faceRL.setVisibility(View.VISIBLE);
							}
						}
					}
				}
		);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		// Clears the panel flags and then goes through onBackPressed, so the toolbar back button
		// asks the same confirm-to-discard question as the system back key.
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
              onBackPressed();
			}
		});
		url = "http://api.example:8080/Api/AppOut/ApiOutAdd";
		initData();	
		

	}

	/**
	 * Does not call super, so leaving the screen happens only through the confirm button of
	 * tipSaveEdit, which calls finish. Any playing clip is stopped first.
	 */
	@Override
	public void onBackPressed() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		tipSaveEdit();
	}
	/**
	 * Shows a two-button dialog: the positive button finishes the activity, and the negative
	 * button only closes the dialog.
	 */
	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");

		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
	
	private void initData() {

	}

	/**
	 * 选择时间
	 */
	public void selectTime(){
		// Builds a date-time wheel set to the current moment and shows it in the shared bottom
		// dialog. Its confirm and cancel views are routed to this activity's onClick, where
		// R.id.confirm copies wheelMain.getTime() into out_time.
		birthday_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_selecttime, null);
		confirm = (TextView) birthday_dialog.findViewById(R.id.confirm);
		cancel = (TextView) birthday_dialog.findViewById(R.id.cancel);
		final ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(birthday_dialog,true,false);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance(); 
		int year = calendar.get(Calendar.YEAR); 
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(2,year,month,day,hour,min,0);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		showDialog(birthday_dialog);
	}

	/**
	 * One switch handles submit, attaching, recording, the emoji panel and the wheel dialog
	 * buttons, keyed by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Submit accepts the form only when there is text, an attachment or a voice clip, and only
		// when the text is at most 500 characters.
		case R.id.tv_right:
			String content = editText.getText().toString();
			String supplyTeacher = supply_teacher_publish_edit.getText().toString();
			if(StringUtil.empty(content)&&uploadImages.size()==0&&voiceVos.size()==0){
				LogUtil.showTost("描述一下吧");
				return;
			}
			if(content.length()>500){
				LogUtil.showTost("描述不能超过500字");
				return;
			}
			List<String> images = new ArrayList<String>();
			for (String i : uploadImages) {//将网络图片过滤掉
				if (!i.contains("http")) {
					images.add(i);
				}
			}
			// Counts every entry, including web URLs, because each entry gets its own compression
			// message and therefore its own COMPRESS_RESULT. With three attachments, the third
			// reply triggers the upload.
			uploadCount = uploadImages.size()  ;
			uploadedCount = 0;
		    CommonUtils.showProgressDialog(AddOutActivity.this,"");//上传按钮遮罩
			// With nothing queued, one message is sent directly. The handler sees uploadCount 0,
			// keeps uploadedCount at 0, and the 0 == 0 test posts the form at once.
			if(uploadCount==0){
				handler.sendEmptyMessage(COMPRESS_RESULT);
			}else{
					// A HandlerThread can be started only once, so it is started only if it is not
					// already alive. getLooper waits until the thread's looper exists before the
					// handler is created.
					if(!handlerThread1.isAlive()){
						handlerThread1.start();
					}
					if(handlerpost1 == null) {
						handlerpost1 = new MyHandler(handlerThread1.getLooper());
					}
					// Queues one what=1 message per path. The worker later rewrites uploadImages
					// entries in place but does not change the list's size.
					for (int i = 0; i < uploadImages.size(); i++) {  
						Message m = handlerpost1.obtainMessage(1, uploadImages.get(i));  
						m.sendToTarget();  
					}					
				}
			break;
		case R.id.add_image:
			startActivityForResult(new Intent(AddOutActivity.this,
					 PicBucketActivity.class).putExtra("FROM_TYPE",fromType), 1);
			break;
		// At most 8 voice clips; at 8 a toast is shown instead of opening the recorder.
		case R.id.add_voice:
			if (voiceVos.size()>=8) {
				LogUtil.showTost("最多发送8条语音！");
			}else {
				voiceDialog();
			}

			break;
		// Alternates between the emoji panel and the soft keyboard, swapping the button icon and
		// keeping mIsFaceShow and mIsInputShow opposite to each other.
		case R.id.face_show_btn:
			if (mIsFaceShow == false) {
				mFaceRoot.setVisibility(View.VISIBLE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mIsFaceShow = true;
				mIsInputShow = false;
				if(mInputMethodManager.isActive()){
					mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏软键盘
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);
				//弹出软键盘
				editText.requestFocus();
				mInputMethodManager.showSoftInput(editText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
				mIsInputShow = true;
			}
			break;
		// builder refers to the most recently shown dialog, which here is the time picker opened
		// by selectTime.
		case R.id.confirm: // 确定
			String time = wheelMain.getTime();
			out_time.setText(time);
			builder.cancel();
			break;
		case R.id.cancel: // 取消
			builder.cancel();
			break;
		}
	}

	/**
	 * When the window loses focus, any playing clip is stopped and the voice list is refreshed so
	 * its views redraw with the player stopped.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				voiceGridViewAdapter.notifyDataSetChanged();
			}
			// An unfinished recording is aborted. isRecoed is cleared first so that the dismiss
			// listener, fired by builder.dismiss, does not stop it a second time.
			if (isRecoed) {
				isRecoed = false;
				timeHandle.removeCallbacks(runnable);
				builder.dismiss();
				voiceRecording.stop(true, true);
			}
		}
	}

    
    /**
     * Builds a new adapter over selectImagesList on every call and sizes the grid to fit its cells
     * exactly. Each callback also clears the emoji panel state.
     */
    private void gridviewInit() {
    	int size ;
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this,
				AddOutActivity.selectImagesList,fromType);
		adapter.setImgDeleteListenter(new ImgDeleteListenter() {
			@Override
			public void delete(String filePath) {
				deleteList.add(filePath);
			}});

		adapter.setIsdel(false);
		adapter.setSelectedPosition(0);
		// Below 9 items an extra cell is counted for the add tile. For example, 3 images give 4
		// cells and a width of 4 × (dp_64 + 15) px.
		if (AddOutActivity.selectImagesList.size() < 9) {
			size = AddOutActivity.selectImagesList.size() + 1;
		} else {
			size = AddOutActivity.selectImagesList.size();
		}
		for (int i = 0; i < AddOutActivity.selectImagesList.size(); i++) {
			System.out.println( AddOutActivity.selectImagesList.get(i));
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		float dp_64 = getResources().getDimension(R.dimen.dp_64);
		int dp_15 = 15;
		// dp_64 is already in pixels from resources, while the 15 is added as raw pixels. Column
		// width and total width use the same figure, and NO_STRETCH keeps each column at that
		// width.
		int width = size * (int)(dp_64+dp_15);
		params.width = width;
		gridView.setLayoutParams(params);
		gridView.setColumnWidth((int)(dp_64+dp_15));
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// A position equal to the list size can only be the trailing add tile, which opens
				// the photo-or-file chooser. Other positions open the image viewer for image MIME
				// types and the attachment viewer for anything else.
				if (arg2 == AddOutActivity.selectImagesList.size()) {
					initDialog(1);
				} else {					    
					String filetype = FileUtils.getInstance().getMIMEType(
							AddOutActivity.selectImagesList.get(arg2));
					if (filetype.endsWith("jpg") || filetype.endsWith("jpeg")
							|| filetype.endsWith("png")||filetype.endsWith("gif")) {
						startActivity(new Intent(AddOutActivity.this,
								ImageViewPagerActivity.class).putStringArrayListExtra(
								"selectedImgs",
								AddOutActivity.selectImagesList).putExtra(
								"postion", arg2)
								.putExtra("FROM_TYPE",fromType).putExtra(
										"presetImgs", AddOutActivity.selectImagesList));
						overridePendingTransition(0, 0);
					} else {
						FujianUtil fujianUtil = new FujianUtil();
						fujianUtil.openAttachmentWebView(AddOutActivity.selectImagesList.get(arg2),"","",AddOutActivity.this);
					}
				}

			}
		});
		// A long press on any cell switches the whole adapter into delete mode and consumes the
		// event, so no item click follows.
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
										   int arg2, long arg3) {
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
     * Reuses one bottom-dialog layout for two menus. Mode 0 sets out_time to one of two status
     * labels and shows or hides the attachment area, and mode 1 chooses between the photo picker
     * (request 1) and the file chooser. Within this class it is called only with 1. Each button
     * closes the dialog through builder.
     */
    public void initDialog(final int i){
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		if (i==0) {
			avatar_confirm.setText("处理中");
			avatar_cancel.setText("取消");
			avatar_tip.setText("已完成");
		}else if (i==1) {
			avatar_confirm.setText("文件");
			avatar_cancel.setText("取消");
			avatar_tip.setText("照片");
		}
		// The tip view doubles as the first option: the status that shows the attachment area in
		// mode 0, or the photo picker in mode 1.
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (i==0) {
					out_time.setText("已完成");
					homework_file_ll.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
				}else if (i==1) {
					startActivityForResult(new Intent(AddOutActivity.this,PicBucketActivity.class).putExtra("FROM_TYPE", fromType), 1);
				}

				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (i==0) {
					out_time.setText("处理中");
					homework_file_ll.setVisibility(View.GONE);
					gridView.setVisibility(View.GONE);
				}else if (i==1) {
					Intent intent1 = new Intent(AddOutActivity.this, FileChooseViewPage.class);
					startActivity(intent1);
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
    
  //显示录音Dialog
   	private void voiceDialog() {
   		// Builds the recorder dialog. Pressing record starts VoiceRecording and the one-second
   		// timer. Pressing done, or the timer at 120 s, finalizes the clip on an AsyncTask and adds
   		// it to voiceVos.
   		View voice_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_voice, null);
   		final ImageButton ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
   		done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
   		voice_text = (TextView) voice_dialog.findViewById(R.id.voice_text);
   		ready_btn.setOnClickListener(new OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				// isRecoed is set first so that focus loss or dismissal from this point on aborts
   				// the recording.
   				isRecoed = true;
				ready_btn.setVisibility(View.GONE);
				done_btn.setVisibility(View.VISIBLE);
				long startVoiceT=System.currentTimeMillis(); 
				String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
				File voiceFile = AddOutActivity.this.getExternalFilesDir(null);
				String path = voiceFile.getAbsolutePath();
				Log.i("mag", "path : " + path);
				// The raw and mp3 names are built from the app's external files directory path, a
				// dot and the timestamp, so both share one stem.
				voiceFileNameRaw = path + "." + str + ".raw";
				voiceFileNameMp3 = path + "." + str + ".mp3";
				voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
				// The counter restarts at 0, and the first tick comes one second later, so a clip
				// stopped within that second still has time 0.
				time = 0;
				timeHandle.postDelayed(runnable, 1000);
			}
		});
   		// onPreExecute runs on the main thread: it shows progress and clears isRecoed before
   		// dismissing the dialog, so the dismiss listener does not abort the clip. doInBackground
   		// then stops VoiceRecording off the main thread, and onPostExecute stores the result.
   		done_btn.setOnClickListener(new OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
   					  @Override
   					protected void onPreExecute () {
   						super.onPreExecute();
   						CommonUtils.showProgressDialog(AddOutActivity.this, "");
				isRecoed = false;
				timeHandle.removeCallbacks(runnable);
				builder.dismiss();
			};				
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A clip with time 0, meaning done was pressed before the first tick, is dropped
				// with a toast.
				if (time <= 0) {
					LogUtil.showTost("录音时间太短，请重新录制！");
				}else {
					VoiceVo voiceVo = new VoiceVo();
				voiceVo.setTime(time+"");
				voiceVo.setFilePath(voiceFileNameMp3);
				voiceVos.add(voiceVo);
				
				ViewGroup.LayoutParams params1 = voiceGridView.getLayoutParams();
				float dp_64 = getResources().getDimension(R.dimen.dp_64);
				int dp_30 = 30;
				int dp_15 = 15;
				// Total width uses dp_64 + 30 per clip while columns are dp_64 + 15, so two clips
				// give 2 × (dp_64 + 30) px of width.
				int width1 = voiceVos.size() * (int)(dp_64+dp_30);
				params1.width = width1;
				voiceGridView.setLayoutParams(params1);
				voiceGridView.setColumnWidth((int)(dp_64+dp_15));
				voiceGridView.setStretchMode(GridView.NO_STRETCH);
				voiceGridView.setAdapter(voiceGridViewAdapter);
				voiceGridViewAdapter.notifyDataSetChanged();
				}
				CommonUtils.cancelProgressDialog();
				
			}


			@Override
			protected String doInBackground(String... params) {
				voiceRecording.stop(false, true);
				return null;
			}};
			asyncTask.execute(null,null,null);

				
			}
		});
   		showVoiceDialog(voice_dialog);
   	}
   	/**
	 * 显示dialog
	 */
	public void showDialog(View view) {
		// Creates a new Dialog on every call and stores it in builder, which the confirm, cancel
		// and menu handlers later close. The window sits at the bottom, has a transparent
		// background and full screen width, and a tap outside closes it.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);

		win.setBackgroundDrawableResource(android.R.color.transparent); // 去除边框

		WindowManager.LayoutParams wlp = win.getAttributes();

		wlp.alpha = 1.0f;

		win.setAttributes(wlp);

		builder.getWindow().setAttributes(wlp);
		// Any dismissal also runs the listener below, which aborts a recording if one is still
		// running.
		builder.setCanceledOnTouchOutside(true);
		builder.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true, true);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels*1, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
	/**
	 * 显示dialog
	 */
	public void showVoiceDialog(View view) {
		// Same bottom dialog as showDialog, but a tap outside does not close it, so a stray touch
		// cannot end a recording. Other dismissals still run the abort listener.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);

		win.setBackgroundDrawableResource(android.R.color.transparent); // 去除边框

		WindowManager.LayoutParams wlp = win.getAttributes();

		wlp.alpha = 1.0f;

		win.setAttributes(wlp);

		builder.getWindow().setAttributes(wlp);
		// Only this flag differs from showDialog.
		builder.setCanceledOnTouchOutside(false);
		builder.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (isRecoed) {
					isRecoed = false;
					timeHandle.removeCallbacks(runnable);
					builder.dismiss();
					voiceRecording.stop(true, true);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels*1, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}



	/**
	 * Handles three sources: the contact chooser, the content Uri picker, and the image picker
	 * (request 1).
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matched on resultCode 111 alone, whatever the request code. For example, teachers A and
		// B give "由A,B,", and the trailing comma is replaced to give "由A,B代课". With no teachers
		// the builder holds only "由" and is emptied. The count label shows every selected object,
		// not only teachers.
		if (resultCode==111) {
			classes = (List<ClassVO>) data.getSerializableExtra("class");
			departVOs = (List<DepartVO>) data.getSerializableExtra("depart");
			objects=(List<Object>)data.getSerializableExtra("obj");
			int size = objects.size();

			StringBuilder sb=new StringBuilder();
			sb.append("由");
			for (Object obj : objects) {
				if(obj instanceof TeacherVO){
					TeacherVO teacherVO = (TeacherVO) obj;
					sb.append(teacherVO.getTrueName()+",");
				}
			}
			// A length over 1 means at least one name was appended after the one-character prefix.
			if (sb.length() > 1) {
				sb.replace(sb.length() - 1, sb.length(), "代课");
			} else {
				sb.setLength(0);
			}
			Tipsay_Tv.setText(size + "人");	
			supply_teacher_publish_edit.setText(sb.toString());
		}

		// Requires data to be present, because a cancelled picker returns none. The resolved path
		// is queued in both lists like any other attachment.
		if (data!=null&&requestCode==SELECT_FILE_SD) {
			Uri uri = data.getData();
			file = FileUtils.getFile(uri);
			FujianUtil.parse(file.getPath());
			FujianUtil
					.getFileName(file.getPath());
			String path = file.getPath();
			AddOutActivity.uploadImages.add(path);
			AddOutActivity.selectImagesList.add(path);
			gridviewInit();
		}
		
		// Runs for request 1 whatever the result code. uploadImages is rebuilt from
		// selectImagesList, so both lists match after the picker returns, web URLs from
		// collections included.
		switch (requestCode) {
		case 1: // 选择图片库图片
			if (!AddOutActivity.selectImagesList.isEmpty()) {
				mIsHasMedios = true;
			} else {
				mIsHasMedios = false;
			}
			AddOutActivity.uploadImages.clear();
			uploadImages.addAll(selectImagesList);
			gridviewInit();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Builds one 7-column grid for each of the 6 emoji pages inside a ViewPager and tracks the
	 * visible page in mCurrentPage. The click handler needs that page number to turn a cell
	 * position into a flat emoji index.
	 */
	private void initFaceView() {
		List<View> lv=new ArrayList<View>();
		// 表情共6页
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
			FacePageAdeapter fpa=new FacePageAdeapter(lv);
			mFaceViewPager.setAdapter(fpa);
			mFaceViewPager.setCurrentItem(mCurrentPage);
			CirclePageIndicator indicator = (CirclePageIndicator) this
					.findViewById(R.id.indicator);
			indicator.setViewPager(mFaceViewPager);
			fpa.notifyDataSetChanged();
			mFaceRoot.setVisibility(View.GONE);
			// The listener is set on the indicator, which relays page changes from the pager it is
			// bound to.
			indicator.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					mCurrentPage = arg0;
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
	 * Creates one emoji page whose FaceAdapter is told its page number. A click on a cell either
	 * deletes backwards or inserts the emoji token.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	
		// Uses 7 columns on every page; the delete key's position depends on how many faces the
		// adapter lays out.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);

		FaceAdapter faceAdapter = new FaceAdapter(this, i);

		gv.setAdapter(faceAdapter);

		// Movement events are consumed, so the page grid itself cannot scroll.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// 最后一页的删除按钮位置不同
				if (mCurrentPage == 5 ) {
				    if(arg2==MyApplication.getInstance().FACE_NUM%20){	
				    	int selectionStart = editText.getSelectionStart();//获取光标的位置
						String body = editText.getText().toString();
						// Backspace is emoji-aware. If the character before the cursor is ']' and
						// the text from the last '[' up to the cursor is a known key, the whole
						// token is removed; for "hi[ab]" with the cursor at 6 that is the range 2
						// to 6. Otherwise a single character is removed. With the cursor at 0
						// nothing happens.
						if (selectionStart > 0) {
							String tempStr = body.substring(selectionStart - 1, selectionStart);
							int i = body.lastIndexOf("[", selectionStart - 1);// 获取光标前最后一个表情的位置
							if ("]".equals(tempStr) && i != -1 && MyApplication.getInstance().getmFaceMap().containsKey(body.substring(i, selectionStart))) {
								int j = selectionStart;
								editText.getText().delete(i, j);
							} else {
								editText.getText().delete(selectionStart - 1, selectionStart);
							}
						}
				    } 
				    else{
						float defaultSize = editText.getTextSize(); // 获取默认的尺寸
								// The flat index is page × NUM + cell, so with NUM at 20, page 2
								// cell 3 gives 43. The same index selects both the drawable and
								// the key string.
								int p = mCurrentPage * MyApplication.getInstance().NUM + arg2;
								Bitmap bitmap = BitmapFactory.decodeResource(
										getResources(),
										(Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[p]);

								if (bitmap != null) {
									int rawHeigh = bitmap.getHeight();
									int rawWidth = bitmap.getWidth();
									// The icon is scaled to the text size plus 10 px in both
									// directions, so a 40 px font gives a 50 × 50 bitmap whatever
									// the source size.
									int newHeigh = (int) (defaultSize + 10);
									int newWidth = (int) (defaultSize + 10);
									float heightScale = ((float) newHeigh) / rawHeigh;
									float widthScale = ((float) newWidth) / rawWidth;
									Matrix matrix = new Matrix();
									matrix.postScale(widthScale, heightScale);
									Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
									ImageSpan imageSpan = new ImageSpan(
											AddOutActivity.this, newBitmap);
									String emojiStr = mFaceMapKeys.get(p);
									SpannableString spannableString = new SpannableString(emojiStr);
									// The image span covers the token from '[' to ']' inclusive,
									// so the field shows a picture while its text remains the key,
									// and the key is what gets submitted. The span is appended at
									// the end of the text, not at the cursor.
									spannableString
											.setSpan(imageSpan, emojiStr.indexOf('['),
													emojiStr.indexOf(']') + 1,
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									editText.append(spannableString);
								} else {
									String ori = editText.getText().toString();
									int index = editText.getSelectionStart();
									StringBuilder stringBuilder = new StringBuilder(ori);
									stringBuilder.insert(index, mFaceMapKeys.get(p));
									editText.setText(stringBuilder.toString());
									editText.setSelection(index + mFaceMapKeys.get(p).length());
								} 
								 }
				} else {
					float defaultSize = editText.getTextSize(); // 获取默认的尺寸
					// On full pages the delete key is the cell right after the NUM faces.
					if(arg2==MyApplication.getInstance().NUM){	
				    	int selectionStart = editText.getSelectionStart();//获取光标的位置
						String body = editText.getText().toString();
						if (selectionStart > 0) {
							String tempStr = body.substring(selectionStart - 1, selectionStart);
							int i = body.lastIndexOf("[", selectionStart - 1);// 获取光标前最后一个表情的位置
							if ("]".equals(tempStr) && i != -1 && MyApplication.getInstance().getmFaceMap().containsKey(body.substring(i, selectionStart))) {
								int j = selectionStart;
								editText.getText().delete(i, j);
							} else {
								editText.getText().delete(selectionStart - 1, selectionStart);
							}
						}
				    }
					else{
						int p = mCurrentPage * MyApplication.getInstance().NUM + arg2;
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(),
								(Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[p]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeigh = (int) (defaultSize + 10);
							int newWidth = (int) (defaultSize + 10);
							float heightScale = ((float) newHeigh) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(
									AddOutActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(p);
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString
									.setSpan(imageSpan, emojiStr.indexOf('['),
											emojiStr.indexOf(']') + 1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							editText.append(spannableString);
						} else {
							String ori = editText.getText().toString();
							int index = editText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(p));
							editText.setText(stringBuilder.toString());
							editText.setSelection(index + mFaceMapKeys.get(p).length());
						}
					
					}
				}
			}
		});
		return gv;
	}

	/**
	 * 禁止GridView滑动
	 * 
	 * @return
	 */
	private OnTouchListener forbidenScroll() {
		// Returns true only for ACTION_MOVE, which swallows drags; taps still produce item clicks.
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
		
	}
	
	/**
	 * uploadCount is the number of COMPRESS_RESULT replies expected, and uploadedCount is how many
	 * have arrived.
	 */
	int uploadCount;
	int uploadedCount;  //已上传图片数
	/**
	 * Created with no looper argument, so it runs on the main thread. COMPRESS_RESULT counts
	 * replies and posts the form once all have arrived; message 3, sent after a successful post,
	 * closes the screen.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COMPRESS_RESULT:
				// The zero case is the direct message from onClick; with nothing queued the
				// counter stays at 0 so the equality below holds.
				if (uploadCount == 0) {
					uploadedCount = 0;
				}else {
					uploadedCount++; // 计数
				}
				// FavorSource becomes the comma-joined source ids with no trailing comma, so ids 7
				// and 9 give "7,9".
				if (uploadedCount == uploadCount) { // 全部上传
					int i=0;
					FavorSource.setLength(0);
					for (CollectionListVo collectionListVo : collectionListVoALL) {
						i+=1;
						if(collectionListVoALL.size()==i){
							FavorSource.append(collectionListVo.getFa_Source_ID());
						}
						else{
							FavorSource.append(collectionListVo.getFa_Source_ID()).append(",");
						}
	        		}
					// The main text is passed as the Title argument, and the substitute-teacher
					// text as SContent.
					String Title = editText.getText().toString();
					String SubmitConent = Title;
					String remark =  supply_teacher_publish_edit.getText().toString();
					Map<String, Object> params = buildOutPublicParams(SubmitConent,remark,out_time.getText().toString());
					Map<String, File> files = buildFiles();
					RepairPost(params ,files);
				}
				break;
			case 3:
				CommonUtils.cancelProgressDialog();
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	//集合上传的图片
	private LinkedHashMap<String, File> buildFiles() {
		// The map keeps insertion order, so parts are written images first, then voice clips. Only
		// files that exist are included, so web URLs from collections are sent only through
		// FavorSource. A path that appears twice becomes one entry.
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		for (String filepath : uploadImages) {
			File file = new File(filepath);
			if (file.exists()) {
				files.put(filepath, file);
			}
		}
		// Voice keys carry "|seconds" after the path; postThread splits them at '|' to put the
		// duration into the filename.
		if (voiceVos.size()>0) {
				for (VoiceVo i : voiceVos) {
					File file = new File(i.getFilePath());
					if (file.exists()) {
						files.put(i.getFilePath()+"|"+i.getTime(), file);
					}
				}
				return files;
			}else{
			
		return files;
		}
	}
	/**
	 * Reused between submits and emptied at the start of each join.
	 */
	private StringBuilder FavorSource =new StringBuilder();

	/**
	 * Accumulates every collection item received by the broadcast receiver; nothing in this class
	 * removes entries.
	 */
	private List<CollectionListVo> collectionListVoALL = new ArrayList<CollectionListVo>();
	/**
	 * Title is omitted when empty; every other key is always sent. SMS and Rang come from the
	 * toggle, and FavorSource is put as the builder itself, which the multipart writer converts to
	 * text.
	 */
	private HashMap<String, Object> buildOutPublicParams(String Title , String SContent ,String AddDate) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (Title!=null&&!"".equals(Title)) {
			params.put("Title", Title);
		}
		params.put("SContent", SContent);
		params.put("AddDate", AddDate);
        params.put("FavorSource",FavorSource);
		params.put("SMS", SMS);
		params.put("Rang", Rang);
		// User ids are joined with a trailing comma that is then cut off, so ids 12 and 34 give
		// "12,34". With no teachers the value is an empty string.
		Substitute_Users.setLength(0);
		for (Object obj : objects) {
			if(obj instanceof TeacherVO){
				TeacherVO teacherVO = (TeacherVO) obj;
				Substitute_Users.append(teacherVO.getUser_ID() + ",");
			}
		}
		if (Substitute_Users.length()>1) {
			params.put("Substitute_Users",
					Substitute_Users.substring(0, Substitute_Users.length() - 1));
		}else {
			params.put("Substitute_Users","");
		}
		return (HashMap<String, Object>) params;
	}
	/**
	 * Kept as a field, but each submit assigns a new task.
	 */
	AsyncTask<Void, Void, String> repairPost;
	/**
	 * Runs postThread in the background and reads the JSON reply on the main thread. HasError true
	 * shows the server message, and false shows it and sends message 3 to close the screen.
	 */
	private void RepairPost(final Map<String, Object> params,final Map<String, File> files) {
		repairPost = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params1) {
				return postThread(params, files, url);
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					// postThread returns an empty string when it fails, which makes this
					// constructor throw, so network errors end in the generic failure toast.
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					}else{
							LogUtil.showTost(jsonObject.getString("Message"));
							handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("提交失败，请重试");
				}
			}
		};
		repairPost.execute(null, null, null);
	}
	/**
	 * Writes a multipart/form-data POST: one text part per param, one binary part per file under
	 * the name SourceFile, then the closing boundary. It returns the response body, or an empty
	 * string on any IO failure.
	 */
	public String postThread(final Map<String, Object> params, final Map<String, File> files,String url_con){
		String res = "";
		// A random UUID is used as the boundary, which makes a clash with the payload bytes
		// unlikely.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";
		String url = url_con;
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setDoInput(true); // 允许输入
			conn.setDoOutput(true); // 允许输出
			conn.setUseCaches(false);
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);
			// Every upload carries the user token, phone, device, app version, OS release and
			// device key as custom sg* headers.
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND+" "+Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			// 首先组拼文本类型的参数
			StringBuilder sb = new StringBuilder();
			// Each text part is --boundary, a Content-Disposition with the field name, text/plain
			// and 8bit headers, a blank line, the value and CRLF.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"" + LINEND);
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}

			outStream = new DataOutputStream(conn.getOutputStream());
				// getBytes with no argument uses the platform default charset for the text parts.
				outStream.write(sb.toString().getBytes());
			// 发送文件数据
			if (files != null) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sbFile = new StringBuilder();
					sbFile.append(PREFIX);
					sbFile.append(BOUNDARY);
					sbFile.append(LINEND);
					String fileName = file.getValue().getName();
					// A voice entry, recognised by the .mp3 name and the '|' in its key, gets the
					// seconds appended after an 'x' plus a filetype attribute; key ".../a.mp3|12"
					// sends filename "a.mp3x12". Other files keep their plain name.
					if(fileName.endsWith(".mp3") && file.getKey().contains("|")){
						String time = file.getKey().substring(file.getKey().indexOf("|")+1, file.getKey().length());
						sbFile.append("Content-Disposition: form-data; name=\"" + "SourceFile" + "\"; filename=\""+ fileName+"x"+time+"\";filetype=\""+"mp3"+"\"" + LINEND);
					}else{
						sbFile.append("Content-Disposition: form-data; name=\"" + "SourceFile" + "\"; filename=\""
					        + fileName +"\"" + LINEND); 
					}
					sbFile.append("Content-Type: application/octet-stream; charset="+ CHARSET + LINEND);
					sbFile.append(LINEND);
					outStream.write(sbFile.toString().getBytes());
					InputStream is = new FileInputStream(file.getValue());
					try {
						// Streams the file in 1 KB chunks; the finally block closes the input even
						// if the write fails.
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
			}
			// 请求结束标志
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();  
			outStream.write(end_data); 
			outStream.flush();
			// 得到返回状态码
			conn.getResponseCode();
			res = StreamTool.convertStreamToString(conn.getInputStream());
			outStream.close();
			conn.disconnect();
			return res;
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
		// Reached only after an exception, with res still empty.
		return res;
	}
	
	/**
	 * On a press that reaches the activity itself, such as a touch outside its child views, the
	 * keyboard is hidden and the emoji bar and panel are collapsed, provided some view has focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//隐藏软件盘
		if(event.getAction()== MotionEvent.ACTION_DOWN){//如果按下
			  if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null) {  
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
	
	/**
	 * The first touch on the main text field opens the keyboard and the emoji bar. A touch on the
	 * substitute-teacher field hides both emoji views, since emoji are inserted only into
	 * editText.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.out_publish_edit:
			if (!mIsInputShow) {
				Log.v("action", "onTouch");
				mIsInputShow = true;
				mInputMethodManager.showSoftInput(editText, 0);//弹出软键盘
				faceRL.setVisibility(View.VISIBLE);
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		case R.id.supply_teacher_publish_edit:
			mIsInputShow = false;
			faceRL.setVisibility(View.GONE);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		}
		// Returning false lets the EditText still handle the touch itself, placing the cursor and
		// taking focus.
		return false;
	}

}
