package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassPopupAdapter;
import com.Tortavex.iKuihua.adapter.FaceAdapter;
import com.Tortavex.iKuihua.adapter.FacePageAdeapter;
import com.Tortavex.iKuihua.adapter.VoiceGridViewAdapter;
import com.Tortavex.iKuihua.adapter.ZonePublishPicGridViewAdapter;
import com.Tortavex.iKuihua.choosefile.FileChooseViewPage;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.CourseVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.KindVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.OptionsVo;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.RangeVo;
import com.Tortavex.iKuihua.entry.SendSmsRangeVo;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.entry.UserVO;
import com.Tortavex.iKuihua.entry.VoiceVo;
import com.Tortavex.iKuihua.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.iKuihua.message.ChooseContactPersonActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateTimePickDialogUtil;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.FileUtils;
import com.Tortavex.iKuihua.utils.FujianUtil;
import com.Tortavex.iKuihua.utils.HttpDownloader;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.PicUtil;
import com.Tortavex.iKuihua.utils.StreamTool;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.utils.UpdataBarListerner;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.FaceViewPage;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.iKuihua.view.time.ScreenInfo;
import com.Tortavex.iKuihua.view.time.WheelMain;
import com.Tortavex.iKuihua.yuyin.VoiceRecording;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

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
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发表动态与照片的界面
 */
public class ZonePublishActivity extends UMBaseActivity implements OnTouchListener, OnClickListener {
	/**
	 * Paths shown in the attachment grid; the grid draws one extra "add" cell after them, so a
	 * click at index size() means "add more". Because it is static it survives this instance,
	 * which is why onCreate clears it, and onActivityResult for request 1 copies it into
	 * uploadImages.
	 */
	public static ArrayList<String> selectImagesList	= new ArrayList<String>();
	/**
	 * Paths that will actually be sent. On publish every entry containing "http" is dropped, and
	 * each compressed jpg/png entry is replaced in place by the path PicUtil returns, under a lock
	 * on this list.
	 */
	public static ArrayList<String> uploadImages = new ArrayList<String>();// 用户需要上传的图片
	/**
	 * Classes chosen for the post; getClassIds and getClassNames join them with commas, and an
	 * empty list makes the class-based kinds stop with a "choose a class" toast.
	 */
	public static List<ClassVO> selectObjs = new ArrayList<ClassVO>();
	AQuery	aQuery;
	MyGridView gridView;
	EditText editText;
	TextView title;
	private TextView tv_right;
	/**
	 * Form sections that initView shows or hides according to fromType; only the section for the
	 * current kind is visible.
	 */
	private LinearLayout dyna_view, photo_view, profile_view, homework_view, choose_notification, homework_file_ll, datum_view, voting_LL,
			sms_LL, sms_LL1;
	private TextView photo_choose_class, profile_choose_class, homework_choose_class,
			datum_choose_class, whether_comment, class_whether_comment, homework_online, option_choose_text, dyna_choose_class,
			choose_person, photo_choose_kind;
	TextView voting_num;
	private EditText profile_start_time, profile_end_time, homework_time;
	private View homework_time_line;
	private RelativeLayout voting_end_time,choose_voting_person, voting_type_RL;
	TextView voting_end_time_tv;
	private LinearLayout layout_datum_course,option_LL, add_option_LL, lass_whether_comment_LL;
	private LinearLayout mFaceRoot;
	private LinearLayout faceRL;
	private RelativeLayout publishRL;
	private ViewPager mFaceViewPager;
	private FaceViewPage faceViewPage;
	private WheelMain wheelMain;
	private View birthday_dialog;
	private TextView confirm, cancel;
	private MediaPlayer mediaPlayer;
	/**
	 * True only between the start button and the end of recording; the dialog dismiss listeners
	 * and onWindowFocusChanged read it to stop and drop a recording that did not end through the
	 * done button.
	 */
	private boolean isRecoed = false;
	private Button done_btn;
	private TextView voice_text;
	private VoiceRecording voiceRecording;
	/**
	 * Whole seconds recorded so far, advanced once per second by runnable; a value of 0 at the
	 * done button means the clip is rejected as too short.
	 */
	private int time;
	private static final int TIME_OUT = 30 * 1000; // 超时
	private static final String CHARSET = "utf-8"; // 设置编码
	MyGridView voiceGridView;
	VoiceGridViewAdapter voiceGridViewAdapter;
	String voiceFileNameRaw;// 录制声音的临时文件路径（.raw 结尾的文件）
	String voiceFileNameMp3;// 转换格式成功后的mp3文件路径
	private TextView datum_course, homework_course;
	TextView sms_Tv;
	private ImageButton mFaceSwitchBtn;
	EditText option1, option2;
	private ToggleButton push_open_off;
	private TextView sms_range_TV;
	ProgressDialog progressDialog;// 声明我的进度条对话框
	/**
	 * Worker thread for attachment processing; it is started lazily on the first publish that has
	 * local attachments, and onDestroy quits its looper.
	 */
	public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");
	/**
	 * Bound to handlerThread1's looper, so every message and runnable posted to it runs one after
	 * another on that thread.
	 */
	public MyHandler handlerpost1;// 自定义的handler
	/**
	 * Course sent with homework; getCourseList defaults it to the first course, and the course
	 * popup replaces it with the picked item.
	 */
	private CourseVO selectCourse = null;
	private KindVO selectKind = null;
	private Dialog builder = null;
	private List<KindVO> kinds = new ArrayList<KindVO>();
	private List<CourseVO> courses = new ArrayList<CourseVO>();
	private List<Object> objects = new ArrayList<Object>();
	/**
	 * Sent as IsReply; 1 by default, flipped between 1 and 0 by the WHETHEE_COMMENT choice dialog.
	 */
	private int				isCanReplay			= 1;
	/**
	 * Sent as IsSubmit with homework; set to 1 or 0 by the ONLINE_SUBMIT choice dialog.
	 */
	private int isOnlineSubmit = 1;
	/**
	 * Codes passed to initDialog to pick which question the shared bottom dialog asks and what its
	 * two buttons do.
	 */
	private final int		ONLINE_SUBMIT		= 3;
	private final int		CHOOSE_FILE			= 1;
	private final int		WHETHEE_COMMENT		= 0;
	/**
	 * Passed to PicUtil for each jpg/png during compression; toggled by scale_checkbox.
	 */
	private boolean isOriginal = false;
	/**
	 * Count of option fields on screen: the two fixed fields plus one per addOption call, minus
	 * one per deletion. It drives the next hint number and hides the add button at 15.
	 */
	private int option_size = 2;
	/**
	 * Extra vote option fields in screen order; removing a row also removes its field here, so the
	 * hints can be renumbered from 3.
	 */
	private List<EditText> editText_option = new ArrayList<EditText>();
	private int votingType = 1;// 1单选，2多选
	/**
	 * Recorded clips in order; buildFiles turns each into a file entry keyed "path|seconds", and
	 * add_voice refuses a ninth.
	 */
	private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();
	/**
	 * Set once a range list has been loaded, so switching the SMS toggle on again does not refetch
	 * it.
	 */
	private boolean getRangeSucceed = false;
	/**
	 * SendSms is sent by homework only; SMS and Rang are sent by the notification builders. The
	 * push toggle writes SMS and Rang when fromType is "6" and SendSms for every other kind.
	 */
	private int SendSms = 0;// 0不发短信 / 1发短信
	private int SMS = 0;// 0不发短信 / 1发短信
	private int Rang = 0;
	private TelephonyManager	mTm;
	private String				fileLink;
	private File				file;
	private InputMethodManager mInputMethodManager;
	private InputMethodManager inputmanger;// 软键盘管理类
	private WindowManager.LayoutParams		mWindowNanagerParams;

	/**
	 * Message codes for mHandler; ERROR_DOWNLOAD_ATTACHMENT also arrives as the error code from
	 * the download listener and shows the network toast.
	 */
	private static final int	SELECT_FILE_SD		= 2;
	public static final int ERROR_DOWNLOAD_ATTACHMENT = 2;

	/**
	 * what value for the main handler; it must differ from the literal cases 0 to 3 that the same
	 * handler already uses.
	 */
	public static final int COMPRESS_RESULT = 5;

	private String	fromType;
	private NoticeVO noticeVO = null;
	private int							mCurrentPage		= 0;	// 目前的页面
	private boolean						mIsFaceShow			= false;// 是否显示表情
	/**
	 * True while the soft keyboard is taken to be open; together with mIsFaceShow it decides
	 * whether back closes the panel or leaves the screen.
	 */
	private boolean						mIsInputShow		= false;
	private boolean						mIsHasMedios		= false;

	/**
	 * COMPRESS_RESULT counts replies against uploadCount: with 3 attachments, the third reply
	 * makes uploadedCount 3 and the send starts.
	 */
	int uploadCount = 0;// 上传的总数
	int uploadedCount = 0;//已上传的个数

	/**
	 * These start-up values are overwritten in initView with tomorrow's date and time for the
	 * sign-up fields and today's date for homework.
	 */
	private String		initStartDateTime	= "2013-09-03 14:44"; // 初始化开始时间
	private String		initEndDateTime		= "2014-08-23 17:44"; // 初始化结束时间
	private String		initHomeworkTime	= "2014-08-23";			// 作业提交时间
	SimpleDateFormat	sdf					= new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// pop
	PopupWindow popupWindow;
	/**
	 * One adapter is reused by every list popup; initPopuptWindow swaps its items and selection
	 * before showing.
	 */
	private ClassPopupAdapter classPopupAdapter;
	/**
	 * Each publish kind keeps its running task here; the tasks deliver results back through
	 * handler or straight to the UI.
	 */
	AsyncTask<Void,Void,String> addForumInfoTask;
	AsyncTask<Void,Void,String> addMsgMainInfoTask;
	AsyncTask<Void,Void,String> addHomeworkTask;
	AsyncTask<Void,Void,String> addVotingTask;
	AsyncTask<Void,Void,String> addSchoolNotificationTask;
	/**
	 * Recipient selections returned by the chooser screens under result codes 11 and 111, and
	 * passed back to them when they are opened again so earlier picks are kept.
	 */
	private List<ClassVO> classes = new ArrayList<ClassVO>();
	private List<DepartVO> departVOs = new ArrayList<DepartVO>();

	/**
	 * what codes for mHandler, which the download thread and the attachment opener use to show and
	 * close the loading dialog.
	 */
	private final int	ATTACHMENT_DOWNLOAD_END	= 0;
	private final int	ADJUST_LAYOUT_FOR_ATTACHMENT	= 1;
	private final int	SHOW_MY_PROGRESS				= 3;
	private final int	CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT		= 4;
	private final int	SHOW_DIALOG_BEFORE_DOWNLOAD		= 5;	// "附件下载前显示正在下载对话框"
	private final int	SHOW_DIALOG_BEFORE_APKLOAD		= 6;	// "安装程序下载前显示正在下载对话框"

	/**
	 * Raw range list from the server; apiGetSmsData converts each entry into a RangeVo in ranges,
	 * which is what the range chooser receives.
	 */
	private List<SendSmsRangeVo> sendSmsRangeVos = new ArrayList<SendSmsRangeVo>();

	private List<RangeVo> ranges = new ArrayList<RangeVo>();

	/**
	 * Saved items received through CHOOSE_COLLECTION broadcasts; only their source IDs are sent,
	 * joined into FavorSource when publishing.
	 */
	private List<CollectionListVo> collectionListVoALL = new ArrayList<CollectionListVo>();

	/**
	 * Rebuilt from scratch before every send and put into the form fields as an object, so the
	 * multipart writer appends its current text, for example "7,9" for two collection items.
	 */
	private StringBuilder FavorSource = new StringBuilder();

	/**
	 * Adds attachments picked on other screens; each action updates both static lists and rebuilds
	 * the grid so the new item appears at once.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,Intent intent) {
			String action = intent.getAction();
			if ("CHOOSE_FILE".equals(action)) {
				String path = intent.getStringExtra("filePath");
				ZonePublishActivity.uploadImages.add(path);
				ZonePublishActivity.selectImagesList.add(path);
				gridviewInit();
			}
			// Collection URLs are shown in the grid, but publishing drops uploadImages entries
			// containing "http", so such items reach the server through FavorSource rather than as
			// files.
			if ("CHOOSE_COLLECTION".equals(action)){
				List<CollectionListVo> collectionListVos = (List<CollectionListVo>) intent.getSerializableExtra("collectionList");
				collectionListVoALL.addAll(collectionListVos);
				for (CollectionListVo collectionListVo : collectionListVos){
					ZonePublishActivity.uploadImages.add(collectionListVo.getUrl());
					ZonePublishActivity.selectImagesList.add(collectionListVo.getUrl());
				}
				gridviewInit();
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sends the refresh broadcast so a list screen can reload, then closes this screen.
			case 0:
				CommonUtils.cancelProgressDialog();
				Intent intent = new Intent();
				intent.setAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
				ZonePublishActivity.this.sendBroadcast(intent);
				LogUtil.showTost("发布成功！");
				finish();
				break;
				// Selects the first album kind by default; an empty kinds list makes get(0) throw,
				// which is caught and leaves the label as it was.
				case 1:
					try {
					photo_choose_kind.setText(kinds.get(0).getKindName());
					selectKind = kinds.get(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// Shows the chosen course on both the homework and material labels; a null course
				// throws inside the try after the progress dialog is already closed.
				case 2:
					CommonUtils.cancelProgressDialog();
					try {
					homework_course.setText(selectCourse.getCourse_Name());
					datum_course.setText(selectCourse.getCourse_Name());
				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
				case 3:
					CommonUtils.cancelProgressDialog();
					Intent intent2 = new Intent();
					intent2.setAction("CLASS_HOMEWORK_REFRESH_NOTICE");
					ZonePublishActivity.this.sendBroadcast(intent2);
					LogUtil.showTost("新增作业成功");
					finish();
					break;

				// uploadCount 0 means onClick sent a single message without any compression, so
				// the counter is reset to 0 and matches at once; otherwise each reply adds one.
				case COMPRESS_RESULT:
					if (uploadCount == 0){
						uploadedCount = 0;
					}else {
						uploadedCount ++;
					}
					if (uploadedCount == uploadCount) {
						// Joins the collection IDs with commas and no trailing comma: IDs 7, 9 and
						// 4 give "7,9,4".
						FavorSource.setLength(0);
						int i = 0;
						for (CollectionListVo collectionListVo : collectionListVoALL){
							i++;
							// 最后一项后不加逗号
							if (collectionListVoALL.size() == i){
								FavorSource.append(collectionListVo.getFa_Source_ID());
							}else {
								FavorSource.append(collectionListVo.getFa_Source_ID()).append(",");
							}
						}

					String SRC = editText.getText().toString();

					// Homework: the date is checked, the class list is required, and the files
					// include voice clips.
					if ("3".equalsIgnoreCase(fromType)) {
						// 新增作业
						String Course_ID = "";
						if (selectCourse != null) {
							Course_ID = selectCourse.getCourse_ID();
						}
						String PubliceDate = homework_time.getText().toString();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String today = sdf.format(new Date());
						// Both sides are zero-padded "yyyy-MM-dd" strings, so string order equals
						// calendar order; today itself passes and only earlier days are rejected.
						if (PubliceDate.compareTo(today) < 0) {
							LogUtil.showTost("新增作业时间不能在当前时间之前");
							CommonUtils.cancelProgressDialog();
							break;
						}

						String ClassList = getClassIds();
						if (StringUtil.empty(ClassList)) {
							LogUtil.showTost("请选择班级");
							CommonUtils.cancelProgressDialog();
							break;
						}
						Map<String, Object> params = buildHomeWorkParams(SRC, Course_ID,
								PubliceDate, ClassList, isOnlineSubmit);
						Map<String, File> files = buildFiles();
						addHomeworkInfo(params, files);

					} else if ("0".equalsIgnoreCase(fromType) && noticeVO != null) {
						// 班级通知回复状态
						LinkedHashMap<String, File> files = buildFiles();
						if (StringUtil.notEmpty(SRC) || !files.isEmpty()) {
							HashMap<String, Object> comtentMap = buildNoticeParams(noticeVO.getClass_ID(), SRC, isCanReplay);
							addMsgMainInfo(comtentMap, files);
						} else {
							CommonUtils.cancelProgressDialog();
						}
					} else if("5".equalsIgnoreCase(fromType)){ //班级通知
						List<UserVO> userVOs = new ArrayList<>();
						for (Object object : objects){
							if (object instanceof StudentVO){
								StudentVO studentVO = (StudentVO) object;
								List<ParentVO> list = studentVO.getParent();
								for (ParentVO user : list){
									UserVO userVO = new UserVO();
									userVO.setClassID(studentVO.getClass_ID());
									userVO.setUserID(user.getUser_ID());
									userVO.setUserType(user.getType());
									userVO.setSID(studentVO.getSID());
									userVO.setIsInitialize(user.getIsInitialize());
									userVO.setUserName(user.getUserName());
									userVOs.add(userVO);
								}
							}
							if (object instanceof TeacherVO){
								TeacherVO teacherVO = (TeacherVO) object;
								UserVO userVO = new UserVO();
								userVO.setClassID(teacherVO.getClassid());
								userVO.setUserID(teacherVO.getUser_ID());
								userVO.setUserType(teacherVO.getType());
								userVO.setSID("0");
								userVO.setIsInitialize(teacherVO.getIsInitialize());
								userVO.setUserName(teacherVO.getUserName());
								userVOs.add(userVO);
							}
						}
						Gson gson = new Gson();
						String users = gson.toJson(userVOs);
						Map<String, Object> params = buildClassNotificationParams(SRC, 5,users,isCanReplay);
						Map<String, File> files = buildFiles();
						addSchoolNotification(params,files);
					}else if("6".equalsIgnoreCase(fromType)){  //校务通知
						List<UserVO> userVOs = new ArrayList<>();
						for (Object object : objects){
							UserVO userVO = new UserVO();
							if (object instanceof TeacherVO){
								TeacherVO teacherVO = (TeacherVO) object;
								userVO.setClassID(teacherVO.getClassid());
								userVO.setUserID(teacherVO.getUser_ID());
								userVO.setUserType(teacherVO.getUserType());
								userVO.setIsInitialize(teacherVO.getIsInitialize());
								userVO.setUserName(teacherVO.getUserName());
								userVO.setSID("0");
							}
							userVOs.add(userVO);
						}
						Gson gson = new Gson();
						String users = gson.toJson(userVOs);
						Map<String, Object> params = buildNotificationParams(SRC, 6,users,isCanReplay);
						Map<String, File> files = buildFiles();
						addSchoolNotification(params,files);
					}else if ("11".equalsIgnoreCase(fromType)){  //调查投票

						List<UserVO> userVOs = new ArrayList<>();
						for (Object object : objects){
							if (object instanceof StudentVO){
								StudentVO studentVO = (StudentVO) object;
								List<ParentVO> list = studentVO.getParent();
								for (ParentVO user : list){
									UserVO userVO = new UserVO();
									userVO.setClassID(studentVO.getClass_ID());
									userVO.setUserID(user.getUser_ID());
									userVO.setUserType(user.getType());
									userVO.setSID(studentVO.getSID());
									userVOs.add(userVO);
								}
							}
							if (object instanceof TeacherVO){
								TeacherVO teacherVO = (TeacherVO) object;
								UserVO userVO = new UserVO();
								userVO.setClassID(teacherVO.getClassid());
								userVO.setUserID(teacherVO.getUser_ID());
								userVO.setUserType("1");
								userVO.setSID("0");
								userVOs.add(userVO);
							}
						}


						// Options are collected from the two fixed fields, then the added fields,
						// skipping empty ones, and sent as a JSON array together with the end time
						// shown on the label.
						int optionSize = 0;
						List<OptionsVo> optionsVos = new ArrayList<>();
						OptionsVo optionsVo1 = new OptionsVo();
						optionsVo1.setContent(option1.getText().toString());
						if (!"".equals(option1.getText().toString()) && option1.getText().toString() != null){
							optionsVos.add(optionsVo1);
							optionSize ++;
						}
						OptionsVo optionsVo2 = new OptionsVo();
						optionsVo2.setContent(option2.getText().toString());
						if (!"".equals(option2.getText().toString()) && option2.getText().toString() != null){
							optionsVos.add(optionsVo2);
							optionSize ++;
						}
						for (EditText editText : editText_option){
							OptionsVo optionsVo = new OptionsVo();
							optionsVo.setContent(editText.getText().toString());
							if (!"".equals(editText.getText().toString()) && editText.getText().toString() != null){
								optionsVos.add(optionsVo);
								optionSize ++;
							}
						}

						Gson gson = new Gson();
						String users = gson.toJson(userVOs);
						String option = gson.toJson(optionsVos);
						String endTime = voting_end_time_tv.getText().toString();
						Map<String, Object> params = buildVotingParams(SRC, votingType,users,endTime,option);
						Map<String, File> files = buildFiles();
						addVoting(params,files);

					}
					else {
						String ClassKindID = "1";
						String EnterDate = "";
						String EnterEDate = "";
						String KindID = "";
						if ("0".equalsIgnoreCase(fromType)) {
							// 发表动态
							ClassKindID = "1";
						} else if ("1".equalsIgnoreCase(fromType)) {
							// 新增相册
							ClassKindID = "3";
							if (selectKind != null) {
								KindID = selectKind.getKindID();
							}
						} else if ("2".equalsIgnoreCase(fromType)) {
							// 活动报名
							ClassKindID = "5";
							EnterDate = profile_start_time.getText().toString();
							EnterEDate = profile_end_time.getText().toString();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							String today = sdf.format(new Date());
							// Rejects the sign-up unless both times are at or after the current
							// minute and EnterDate is not earlier than EnterEDate; the fixed
							// "yyyy-MM-dd HH:mm" width makes string comparison match time order.
							if (EnterDate.compareTo(today) < 0 || EnterEDate.compareTo(today) < 0 || EnterDate.compareTo(EnterEDate) < 0) {
								LogUtil.showTost("活动报名截止时间应大于当前时间且小于活动开始时间");
								CommonUtils.cancelProgressDialog();
								break;
							}
						} else if ("4".equalsIgnoreCase(fromType)) {
							// 添加资料
							ClassKindID = "2";
						}

						String ClassList = getClassIds();
						if (StringUtil.empty(ClassList)) {
							LogUtil.showTost("请选择班级");
							CommonUtils.cancelProgressDialog();
							break;
						}
						// School_Course_ID and PicTypeID are passed as empty strings, so
						// buildParams leaves them out of the request.
						Map<String, Object> params = buildParams(SRC, ClassKindID, "", EnterDate, EnterEDate, KindID, "", ClassList);
						LinkedHashMap<String, File> files = buildFiles();
						addForumInfo(params, files);
					}
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Prefixes every ID with a comma and then removes the first one: classes 12 and 15 give
	 * ",12,15" and then "12,15"; no classes gives "".
	 */
	String getClassIds() {
		String classIds = "";
		for (ClassVO classVO : selectObjs) {
			classIds += ("," + classVO.getClass_ID());
		}
		return classIds.replaceFirst(",", "");
	}

	/**
	 * Same joining rule as getClassIds, used for the class labels.
	 */
	String getClassNames() {
		String classNames = "";
		for (ClassVO classVO : selectObjs) {
			classNames += ("," + classVO.getName());
		}
		return classNames.replaceFirst(",", "");
	}

	@SuppressLint("HandlerLeak")
	private Handler timeHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	// 录音计时，满120秒自动结束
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
	 * Overrides dispatchMessage rather than handleMessage, so every message, including posted
	 * ones, is routed through this switch on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// The link comes from the message, not the field, so the file that finished
			// downloading is the one opened.
			case ATTACHMENT_DOWNLOAD_END:
				progressDialog.dismiss();
				fileLink = (String) msg.obj;
				choseThirdPartySoftwareToOpenAttachment();
				break;
			case ERROR_DOWNLOAD_ATTACHMENT: // 网络异常提示
				Toast toast = Toast.makeText(ZonePublishActivity.this,
						"网络连接异常。", 2000);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			case CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT:
				progressDialog.dismiss();// 关闭对话框
				break;
			// The loading dialog is created here; since messages on one handler run in order, this
			// always precedes the close messages sent after it.
			case SHOW_DIALOG_BEFORE_DOWNLOAD:
				progressDialog = ProgressDialog.show(ZonePublishActivity.this, "",
						"正在加载附件...", true, true);
				break;
			case SHOW_DIALOG_BEFORE_APKLOAD:
				progressDialog = ProgressDialog.show(ZonePublishActivity.this, "",
						"正在下载安装程序...", true, true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs after returning from the class or range choosers: it reapplies the joined class names
	 * to the label for the current kind and the SMS range label from the static defSmsRangeVo.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		if ("0".equalsIgnoreCase(fromType) && noticeVO != null){
			dyna_choose_class.setText(getClassNames());
		} else if ("0".equalsIgnoreCase(fromType)){
			dyna_choose_class.setText(getClassNames());
		}else if ("1".equalsIgnoreCase(fromType)){
			photo_choose_class.setText(getClassNames());
		}else if ("2".equalsIgnoreCase(fromType)){
			profile_choose_class.setText(getClassNames());
		}else if ("3".equalsIgnoreCase(fromType)){
			homework_choose_class.setText(getClassNames());
		}else if ("4".equalsIgnoreCase(fromType)){
			datum_choose_class.setText(getClassNames());
		}
		if (defSmsRangeVo != null) {
			sms_range_TV.setText(defSmsRangeVo.getRangeName());
		}
		initData();
	}

    /**
     * Static default SMS range; it starts as an empty RangeVo whose ID buildHomeWorkParams turns
     * into "0", and apiGetSmsData replaces it with the server's default range.
     */
    public static RangeVo defSmsRangeVo = new RangeVo();

	/**
	 * The order matters: initView must run before initData, initFaceView and gridviewInit, since
	 * those use the input manager, pager and grid that initView looks up.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zone_publish);
		IntentFilter filter = new IntentFilter("CHOOSE_FILE");
		filter.addAction("CHOOSE_COLLECTION");
		// Only senders holding Constant.CHOOSE_FILE_PERMISSION can deliver these actions to the
		// receiver.
		registerReceiver(broadcastReceiver, filter, Constant.CHOOSE_FILE_PERMISSION, null);
		// Clears selections left in the static lists by an earlier instance before any new picks
		// arrive.
		selectObjs.clear();
		selectImagesList.clear();
		uploadImages.clear();
		// Keys are copied in the map's iteration order; the face click handler indexes both this
		// list and the map's values with the same number, which works because keySet and values of
		// one unchanged map iterate in the same order.
		Set<String> keySet = MyApplication.getInstance().getmFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		Intent intent = getIntent();
		fromType = intent.getStringExtra("FROM_TYPE");
		noticeVO = (NoticeVO) intent.getSerializableExtra("noticeVO");
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		new ClassVO();
		// A notice reply preselects the class whose name equals the notice's group name; a new
		// post preselects the user's first class, if there is one.
		if (noticeVO != null){
			String className = noticeVO.getGroupName();
			List<ClassVO> classes = MyApplication.USER_INFO.getUserClass();
			for (ClassVO c : classes){
				if (className.equals(c.getName())){
					selectObjs.add(c);
					break;
				}
			}
		}else {
			List<ClassVO> classes = MyApplication.USER_INFO.getUserClass();
			if (classes != null) {
				if (classes.size() > 0) {
					selectObjs.add(classes.get(0));
				}
			}
		}
		aQuery = new AQuery(this);
		selectImagesList.clear();
		mTm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		classPopupAdapter = new ClassPopupAdapter(this);
		voiceRecording = new VoiceRecording();
		mediaPlayer = new MediaPlayer();
		initView();
		initData();

		// Courses are loaded for homework, and for material only when the user type is "1"; albums
		// load the photo kinds instead.
		if (("4".equalsIgnoreCase(fromType) && "1".equals(MyApplication.USER_INFO.getUserType()))
				|| "3".equalsIgnoreCase(fromType)) {
			getCourseList();
		}
		if ("1".equalsIgnoreCase(fromType)){
			getClassPhotoKind("3");
		}
		initFaceView();
		gridviewInit();
		mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(profile_start_time.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(profile_end_time.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(homework_time.getWindowToken(), 0);
	}

	/** 初始化所有的GridView界面 */
	private void initFaceView() {
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 6; i++)
			lv.add(getGridView(i));
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator tips = (CirclePageIndicator) findViewById(R.id.indicator);
		tips.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		tips.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/** 给某一页创建GridView */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// 设置全局监听
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last page holds fewer faces, so its backspace sits at FACE_NUM % 20 instead
				// of NUM.
				if (mCurrentPage == 5) {
					if (position == MyApplication.getInstance().FACE_NUM % 20) {
						// 如果点击了最后一个回退按钮,则调用删除键事件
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
						// The face index is page * NUM + position, which addresses both the map's
						// drawable values and mFaceMapKeys.
						float textsize = editText.getTextSize();
						int count = mCurrentPage * MyApplication.getInstance().NUM + position;
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values()
								.toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// Scales the face to a square of text size plus 10 px: a 60×60 bitmap
							// with 40 px text gets factor 50/60 on both axes.
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行缩放
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							// The span covers the bracketed token and the key text stays in the
							// editable, so the posted text still holds the plain key.
							ImageSpan imageSpan = new ImageSpan(ZonePublishActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							Editable editable = editText.getEditableText();
							int index = editText.getSelectionStart();// 获取光标所在位置
							editable.insert(index, spannableString);
						} else {
							String ori = editText.getText().toString();
							int index = editText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							editText.setText(stringBuilder.toString());
							editText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				} else {
					// Same backspace and insert logic as for the last page, with the backspace
					// cell at index NUM.
					if (position == MyApplication.getInstance().NUM) {// 如果点击了最后一个回退按钮,则调用删除键事件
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
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values()
								.toArray()[count]);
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
							// 对图片进行缩放
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(ZonePublishActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							Editable editable = editText.getEditableText();
							int index = editText.getSelectionStart();// 获取光标所在位置
							editable.insert(index, spannableString);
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
	 * Face keys in map order, filled in onCreate before any face page is built.
	 */
	List<String> mFaceMapKeys;

	/** 禁止Gridview进行滑动 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/**
	 * Fields for a reply to a class notice; Class_ID is sent as a number, empty content is left
	 * out, and IsReply and FavorSource are always included.
	 */
	private HashMap<String, Object> buildNoticeParams(String Class_ID, String SContent, int isCanReplay) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (Class_ID != null && !"".equals(Class_ID)) {
			params.put("Class_ID", Long.parseLong(Class_ID));
		}
		if (SContent != null && !"".equals(SContent)) {
			params.put("SContent", SContent);
		}
		params.put("IsReply", isCanReplay);
		params.put("FavorSource",FavorSource);
		return (HashMap<String, Object>) params;
	}

	/**
	 * Runs the upload off the main thread; an empty result from a failed connection makes the JSON
	 * parse throw, which shows the network toast.
	 */
	private void addMsgMainInfo(final Map<String, Object> params, final Map<String, File> files) {
		addMsgMainInfoTask = new AsyncTask<Void,Void,String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				CommonUtils.showProgressDialog(ZonePublishActivity.this, "");
			}
			@Override
			protected String doInBackground(Void... params1) {
				return apiAddMsgMainInfoThread(params,files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost("发布成功!");
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("网络连接异常。");
				}
			}
		};
		addMsgMainInfoTask.execute(null,null,null);
	}

	/**
	 * 发布班级通知回复
	 */
	public String apiAddMsgMainInfoThread(Map<String, Object> params, Map<String, File> files) {
		String result = "";
		// A random UUID is used as the boundary so it is very unlikely to occur inside any field
		// value or file.
		final String BOUNDARY = UUID.randomUUID().toString();
		try {
			final String PREFIX = "--";
			final String LINEND = "\r\n";
			final String MULTIPART_FROM_DATA = "multipart/form-data";
			String url = "http://school.example:8080/Api/ClassNotice/ApiAddClassMsg";
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			// Every upload sends the same identifying headers: user token, phone number, device
			// type "3", brand and model, app version, OS release and device key.
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
						+ LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				// Values are appended through their toString, so an int becomes its digits and the
				// FavorSource builder its current text.
				sb.append(entry.getValue());
				sb.append(LINEND);
			}

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			try {
				outStream.write(sb.toString().getBytes());
				if (files != null) {
					// Every file part uses the field name "SourceFile"; only the file name tells
					// the parts apart, and the map key is not sent.
					for (Map.Entry<String, File> file : files.entrySet()) {
						StringBuilder sbFile = new StringBuilder();
						sbFile.append(PREFIX);
						sbFile.append(BOUNDARY);
						sbFile.append(LINEND);
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
								+ file.getValue().getName() + "\"" + LINEND);
						sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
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
				}

				// 请求结束标志
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
				outStream.write(end_data);
				outStream.flush();
				// getResponseCode makes the request complete; getInputStream throws IOException on
				// an HTTP error status, which ends in the "" result.
				conn.getResponseCode();
				InputStream in = conn.getInputStream();
				result = StreamTool.convertStreamToString(in);
			} finally {
				outStream.close();
				conn.disconnect();
			}
			return result;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Starts two requests at once, one for the SMS count and one for the send ranges; each
	 * callback closes the shared progress dialog, so it closes at the first reply.
	 */
	public void apiGetSmsData() {
		CommonUtils.showProgressDialog(ZonePublishActivity.this, "");
		MyApplication.client.get("http://school.example:8080/Api/Common/ApiGetUserMSMCout", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				// Counts the ranges as loaded if an earlier fetch already filled the list.
				getRangeSucceed = !ranges.isEmpty();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						jsonObject.has("Data");
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});

		// Only the raw list is cleared before the fetch; converted ranges are appended to ranges.
		sendSmsRangeVos.clear();
		MyApplication.client.get("http://school.example:8080/Api/Common/ApiGetUserMSMRange", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<SendSmsRangeVo> temp_noticeList = new ArrayList<SendSmsRangeVo>();
						if (jsonObject.has("Data")) {
							JSONArray	ja	= jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<SendSmsRangeVo>>() {
								}.getType());
								sendSmsRangeVos.addAll(temp_noticeList);
								// Each server entry becomes a RangeVo: Value→ID, Dec→name,
								// Num→count; the entry flagged IsDefault 1 is preselected, becomes
								// defSmsRangeVo and is shown on the label.
								for (SendSmsRangeVo sendSmsRangeVo : sendSmsRangeVos) {
									RangeVo rangeVo = new RangeVo();
									rangeVo.setNum(sendSmsRangeVo.getNum());
									rangeVo.setRangeID(sendSmsRangeVo.getValue()+"");
									rangeVo.setRangeName(sendSmsRangeVo.getDec());
									if (sendSmsRangeVo.getIsDefault() == 1) {
										rangeVo.setRangeSelect(true);
										defSmsRangeVo = rangeVo;
										sms_range_TV.setText(sendSmsRangeVo.getDec());
									} else {
										rangeVo.setRangeSelect(false);
									}
									ranges.add(rangeVo);
								}
								getRangeSucceed = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Looks up every view, wires the listeners, and shows only the sections for fromType; it also
	 * seeds the default dates and vote end time.
	 */
	private void initView() {
		sms_range_TV = (TextView) getView(R.id.sms_range_TV);
		sms_LL = (LinearLayout) getView(R.id.sms_LL);
		sms_LL1 = (LinearLayout) getView(R.id.sms_LL1);
		// Opens the range chooser with the current ranges; the chosen range is shown again by
		// onResume from defSmsRangeVo.
		sms_LL1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ZonePublishActivity.this,ChooseUseCarTimeActivity.class);
				intent.putExtra("Type",3);
				intent.putExtra("RangeList",(Serializable) ranges);
				startActivity(intent);
			}
		});
		sms_Tv = (TextView) getView(R.id.sms_Tv);
		push_open_off = (ToggleButton) getView(R.id.push_open_off);
		// For school notifications ("6") the toggle only sets SMS and Rang to 1 or 0; for other
		// kinds it sets SendSms, shows the range row and fetches ranges the first time it is
		// switched on.
		push_open_off.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if ("6".equals(fromType)) {
					if (arg1) {
						SMS = 1;
						Rang = 1;
					} else {
						SMS = 0;
						Rang = 0;
					}
				} else {
					if (arg1) {
						SendSms = 1;
						sms_LL1.setVisibility(View.VISIBLE);
						sms_Tv.setVisibility(View.VISIBLE);
						if (!getRangeSucceed) {
							apiGetSmsData();
						}
					} else {
						SendSms = 0;
						sms_LL1.setVisibility(View.GONE);
						sms_Tv.setVisibility(View.GONE);
					}
				}
			}
		});
		option1 = (EditText) getView(R.id.option1);
		option2 = (EditText) getView(R.id.option2);
		// Focusing an option field hides the face panel and clears both panel flags, so back does
		// not try to close a hidden panel.
		option1.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
			}
		});
		option2.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
			}
		});
		add_image = (ImageView) getView(R.id.add_image);
		add_image.setOnClickListener(this);
		add_voice = (ImageView) getView(R.id.add_voice);
		add_voice.setOnClickListener(this);
		voiceGridView = (MyGridView) getView(R.id.homework_voice_gridview);
		homework_file_ll = (LinearLayout) getView(R.id.homework_file_ll);
		voting_num = (TextView) getView(R.id.voting_num);
		choose_voting_person = (RelativeLayout) getView(R.id.choose_voting_person);
		choose_voting_person.setOnClickListener(this);
		option_choose_text = (TextView) getView(R.id.option_choose_text);
		voting_type_RL = (RelativeLayout) getView(R.id.voting_type_RL);
		voting_type_RL.setOnClickListener(this);
		voting_end_time_tv = (TextView) getView(R.id.voting_end_time_tv);
		// Default vote end is now plus 30 days. The 30L makes the product a long: 30×24×60×60×1000
		// is 2,592,000,000, which is larger than the int maximum of 2,147,483,647.
		long now = System.currentTimeMillis();
		long nextM = 30L*24*60*60*1000;//30天
		now = now + nextM;
		voting_end_time_tv.setText(DateUtil.timestampt2Date(now));
		voting_end_time = (RelativeLayout) getView(R.id.voting_end_time);
		voting_end_time.setOnClickListener(this);
		option_LL = (LinearLayout) getView(R.id.option_LL);
		add_option_LL = (LinearLayout) getView(R.id.add_option_LL);
		add_option_LL.setOnClickListener(this);
		voting_LL = (LinearLayout) getView(R.id.voting_LL);
        scale_checkbox = (CheckBox) findViewById(R.id.scale_checkbox);
        scale_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isOriginal = isChecked;
			}
		});
        class_whether_comment  = (TextView) findViewById(R.id.class_whether_comment);
        lass_whether_comment_LL  = (LinearLayout) findViewById(R.id.lass_whether_comment_LL);
        lass_whether_comment_LL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initDialog(WHETHEE_COMMENT);
            }
        });
        whether_comment  = (TextView) findViewById(R.id.whether_comment);
        whether_comment.setOnClickListener(this);
		choose_person = (TextView) findViewById(R.id.choose_person);
		choose_person.setOnClickListener(this);
		faceRL = (LinearLayout) findViewById(R.id.faceRL);
		publishRL = (RelativeLayout) findViewById(R.id.publishRL);
		// A root height more than 100 px larger than publishRL means the keyboard has resized the
		// layout, so the face toolbar is shown; when it is not larger, the toolbar is only kept
		// while faces are shown and is never hidden here.
		publishRL.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				int heightDiff = publishRL.getRootView().getHeight() - publishRL.getHeight();

				if (heightDiff > 100) {
					faceRL.setVisibility(View.VISIBLE);
				} else {
					if (mIsFaceShow) {
						faceRL.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		choose_notification = (LinearLayout) findViewById(R.id.choose_notification);
		mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_show_btn);
		mFaceSwitchBtn.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.zone_publish_edit);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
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
		// 初始化title和gridview

		title = (TextView) findViewById(R.id.tv_title);
        // 这里是软键盘管理类
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mWindowNanagerParams = getWindow().getAttributes();
		gridView = (MyGridView) findViewById(R.id.zone_publish_pic_gridview);
		dyna_view = (LinearLayout) findViewById(R.id.dyna_view);
		photo_view = (LinearLayout) findViewById(R.id.photo_view);
		profile_view = (LinearLayout) findViewById(R.id.profile_view);
		homework_view = (LinearLayout) findViewById(R.id.homework_view);
		datum_view = (LinearLayout) findViewById(R.id.datum_view);
		layout_datum_course = (LinearLayout) findViewById(R.id.layout_datum_course);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		editText.setOnTouchListener(this);
		mIsInputShow = false;
		photo_choose_class = (TextView) findViewById(R.id.photo_choose_class);
		profile_choose_class = (TextView) findViewById(R.id.profile_choose_class);
		homework_choose_class = (TextView) findViewById(R.id.homework_choose_class);
		datum_choose_class = (TextView) findViewById(R.id.datum_choose_class);
		dyna_choose_class = (TextView) findViewById(R.id.dyna_choose_class);
		profile_start_time = (EditText) findViewById(R.id.profile_start_time);
		profile_end_time = (EditText) findViewById(R.id.profile_end_time);
		photo_choose_kind = (TextView) findViewById(R.id.photo_choose_kind);
		homework_time = (EditText) findViewById(R.id.homework_time);
		homework_time_line = findViewById(R.id.homework_time_line);
		homework_course = (TextView) findViewById(R.id.homework_course);
		homework_online = (TextView) findViewById(R.id.online_submit);
		datum_course = (TextView) findViewById(R.id.datum_course);
		if (MyApplication.USER_INFO.getUserClass() != null) {
			photo_choose_class.setText(getClassNames());
			profile_choose_class.setText(getClassNames());
			homework_choose_class.setText(getClassNames());
			datum_choose_class.setText(getClassNames());
			dyna_choose_class.setText(getClassNames());
		}
		// While the keyboard or face panel counts as open, back only closes the panel and is
		// consumed; otherwise it reaches onBackPressed.
		editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean look = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mIsInputShow || mIsFaceShow) {
						look = true;
						mIsInputShow = false;
						mIsFaceShow = false;
						faceRL.setVisibility(View.GONE);
					}
				}
				return look;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each kind shows its own section, hint and title; "0" with a notice additionally shows
		// the reply-permission row.
		if ("0".equalsIgnoreCase(fromType) && noticeVO != null){
			dyna_view.setVisibility(View.VISIBLE);
			lass_whether_comment_LL.setVisibility(View.VISIBLE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("通知点什么...");
			title.setText("班级通知");
		} else if ("0".equalsIgnoreCase(fromType)) {
			dyna_view.setVisibility(View.VISIBLE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("写点什么...");
			title.setText("发表动态");
		} else if ("1".equalsIgnoreCase(fromType)) {
			dyna_view.setVisibility(View.GONE);
			photo_view.setVisibility(View.VISIBLE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("描述下照片吧...");
			title.setText("新增相册");
		} else if ("2".equalsIgnoreCase(fromType)) {
			dyna_view.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.VISIBLE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("老师去哪里呀?");
			title.setText("活动报名");
		} else if ("3".equalsIgnoreCase(fromType)) {
			dyna_view.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.VISIBLE);
			homework_time.setVisibility(View.VISIBLE);
			homework_time_line.setVisibility(View.VISIBLE);
			homework_file_ll.setVisibility(View.VISIBLE);
			sms_LL.setVisibility(View.VISIBLE);
			editText.setHint("作业做点啥...");
			title.setText("新增作业");
		} else if ("4".equalsIgnoreCase(fromType)) {
			dyna_view.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.VISIBLE);
			if ("2".equals(MyApplication.USER_INFO.getUserType())) {
				layout_datum_course.setVisibility(View.GONE);
			}
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			editText.setHint("发点什么...");
			title.setText("添加资料");
		}else if ("5".equalsIgnoreCase(fromType)) {
			title.setText("新增班级通知");
			editText.setHint("通知点什么...");
			choose_notification.setVisibility(View.VISIBLE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			dyna_view.setVisibility(View.GONE);
			homework_file_ll.setVisibility(View.VISIBLE);
			sms_LL.setVisibility(View.VISIBLE);
		}else if ("6".equalsIgnoreCase(fromType)){
			title.setText("新增校务通知");
			editText.setHint("通知点什么...");
			choose_notification.setVisibility(View.VISIBLE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			dyna_view.setVisibility(View.GONE);
			sms_LL.setVisibility(View.VISIBLE);
			homework_file_ll.setVisibility(View.VISIBLE);
		}else if ("11".equalsIgnoreCase(fromType)){
			title.setText("投票调查");
			editText.setHint("输入投票主题，2-80字");
			choose_notification.setVisibility(View.GONE);
			homework_time.setVisibility(View.GONE);
			homework_time_line.setVisibility(View.GONE);
			photo_view.setVisibility(View.GONE);
			profile_view.setVisibility(View.GONE);
			homework_view.setVisibility(View.GONE);
			datum_view.setVisibility(View.GONE);
			dyna_view.setVisibility(View.GONE);
			voting_LL.setVisibility(View.VISIBLE);
		}
		// Both sign-up times default to the same value, the current time plus one day, so the
		// publish check EnterDate ≥ EnterEDate passes without edits.
		Date date = new Date();// 取时间
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(calendar.DATE, 1);// 把日期往后增加一天.整数往后推,负数往前移动
		date = calendar.getTime(); // 这个时间就是日期往后推一天的结果
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(date);
		initStartDateTime = dateString;
		profile_start_time.setText(initStartDateTime);
		initEndDateTime = dateString;
		profile_end_time.setText(initEndDateTime);

		profile_start_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ZonePublishActivity.this, initEndDateTime, true);
				dateTimePicKDialog.dateTimePicKDialog(profile_start_time);
			}
		});

		// Homework date defaults to today, which the publish check accepts.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		initHomeworkTime = sdf1.format(new Date());
		homework_time.setText(initHomeworkTime);
		homework_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ZonePublishActivity.this, initHomeworkTime, false);
				dateTimePicKDialog.dateTimePicKDialog(homework_time);
			}
		});

		profile_end_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(ZonePublishActivity.this, initEndDateTime, true);
				dateTimePicKDialog.dateTimePicKDialog(profile_end_time);
			}
		});

		// The course list gets an extra item named "添加学科..." at the end; picking it opens the
		// course creation screen instead of selecting a course.
		homework_course.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				List<Object> objs = new ArrayList<Object>();
				for (CourseVO course : courses) {
					objs.add(course);
				}
				CourseVO c = new CourseVO();
				c.setCourse_Name("添加学科...");
				objs.add(c);
				// getPopupWindow builds the popup only when none exists; dismissal sets it to
				// null, so every opening rebuilds it with the current list.
				getPopupWindow(objs, selectCourse);
				popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
			}
		});

		homework_online.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog(ONLINE_SUBMIT);
			}
		});

		datum_course.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				List<Object> objs = new ArrayList<Object>();
				for (CourseVO course : courses) {
					objs.add(course);
				}
				CourseVO c = new CourseVO();
				c.setCourse_Name("添加学科...");
				objs.add(c);
				getPopupWindow(objs, selectCourse);
				popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
			}
		});

		photo_choose_kind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				List<Object> objs = new ArrayList<Object>();
				for (KindVO kind : kinds) {
					objs.add(kind);
				}
				getPopupWindow(objs, selectKind);
				popupWindow.showAtLocation(v, Gravity.BOTTOM, -1, -1);
			}
		});

		// Album and sign-up always pick one class; homework, material and status posts do so only
		// when the user type is "2".
		photo_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.putExtra("isSingle",true);
				intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
				startActivity(intent);
			}
		});

		profile_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
				intent.putExtra("isSingle",true);
				startActivity(intent);
			}
		});

		homework_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
				if (MyApplication.USER_INFO.getUserType() != null && "2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
					intent.putExtra("isSingle",true);
				}
				startActivity(intent);
			}
		});

		// For a notice reply the class cannot be changed: the arrow drawable is replaced with a
		// transparent one and the click below opens nothing when noticeVO is set.
		if (noticeVO != null){
			Drawable drawable = getResources().getDrawable(R.color.trans_color);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			dyna_choose_class.setCompoundDrawables(drawable, null, null, null);
		}

		datum_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				Intent intent = new Intent();
				intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
				if (MyApplication.USER_INFO.getUserType() != null && "2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
					intent.putExtra("isSingle",true);
				}
				startActivity(intent);
			}
		});

		dyna_choose_class.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> objs = new ArrayList<Object>();
				List<ClassVO> classes = MyApplication.USER_INFO.getUserClass();
				for (ClassVO classVO : classes){
					objs.add(classVO);
				}
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				if (noticeVO == null){
					Intent intent = new Intent();
					intent.setClass(ZonePublishActivity.this, ChooseClassActivity.class);
					if (MyApplication.USER_INFO.getUserType() != null && "2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
						intent.putExtra("isSingle",true);
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Hides the keyboard for the text and date fields; it relies on mInputMethodManager and the
	 * views set in initView.
	 */
	private void initData(){
		mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(profile_start_time.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(profile_end_time.getWindowToken(), 0);
		mInputMethodManager.hideSoftInputFromWindow(homework_time.getWindowToken(), 0);
	}

	/**
	 * 新增作业
	 */
	private void addHomeworkInfo(final Map<String, Object> params, final Map<String, File> files) {
		addHomeworkTask = new AsyncTask<Void,Void,String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params1) {
				return addHomeworkInfoThread(params,files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showTost(jsonObject.getString("Message"));
						CommonUtils.cancelProgressDialog();
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("网络连接异常。");
				}
			}
		};
		addHomeworkTask.execute(null,null,null);
	}

	/**
	 * 投票调查内容发布
	 */
	private void addVoting(final Map<String, Object> params, final Map<String, File> files) {
		addVotingTask = new AsyncTask<Void,Void,String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params1) {
				return addVotingThread(params,files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("网络连接异常。");
				}
			}
		};
		addVotingTask.execute(null,null,null);
	}

	/**
	 * 班级、校务通知发布
	 */
	private void addSchoolNotification(final Map<String, Object> params, final Map<String, File> files) {
		addSchoolNotificationTask = new AsyncTask<Void,Void,String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params1) {
				return addSchoolNotificationThread(params,files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("网络连接异常。");
				}
			}
		};
		addSchoolNotificationTask.execute(null,null,null);
	}

	/**
	 * Used for status posts, albums, sign-ups and material; success goes through handler case 0.
	 */
	private void addForumInfo(final Map<String, Object> params, final LinkedHashMap<String, File> files) {
		addForumInfoTask = new AsyncTask<Void,Void,String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected String doInBackground(Void... params1) {
				return addForumInfoThread(params,files);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZonePublishActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("网络连接异常。");
				}
			}
		};
		addForumInfoTask.execute(null,null,null);
	}

	/**
	 * 发布空间（发表动态，新增相册，活动报名，添加资料）
	 */
	public String addForumInfoThread(Map<String, Object> params, LinkedHashMap<String, File> files) {
		String result = "";
		final String BOUNDARY = UUID.randomUUID().toString();
		try {
			final String PREFIX = "--";
			final String LINEND = "\r\n";
			final String MULTIPART_FROM_DATA = "multipart/form-data";
			String url = "http://school.example:8080/Api/AppCloudForum/ApiAddForumInfo";
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			StringBuilder sb = new StringBuilder();

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
						+ LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			try {
				Log.i("test","sb:" + sb);
				outStream.write(sb.toString().getBytes());
				if (files != null) {
					for (Map.Entry<String, File> file : files.entrySet()) {
						StringBuilder sbFile = new StringBuilder();
						sbFile.append(PREFIX);
						sbFile.append(BOUNDARY);
						sbFile.append(LINEND);
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
								+ file.getValue().getName() + "\"" + LINEND);
						Log.i("test","文件名" + file.getValue().getName());
						sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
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
				}

				// 请求结束标志
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
				outStream.write(end_data);
				outStream.flush();
				int res = conn.getResponseCode();
				Log.i("test","getResponseCode:" + res);
				InputStream in = conn.getInputStream();
				result = StreamTool.convertStreamToString(in);
			} finally {
				outStream.close();
				conn.disconnect();
			}
			return result;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 投票
	 */
	public String addVotingThread(Map<String, Object> params, Map<String, File> files) {
		String result = "";
		final String BOUNDARY = UUID.randomUUID().toString();
		try {
			final String PREFIX = "--";
			final String LINEND = "\r\n";
			final String MULTIPART_FROM_DATA = "multipart/form-data";
			String url = "http://school.example:8080/Api/Vote/ApiAddVote";
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			StringBuilder sb = new StringBuilder();

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
						+ LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			try {
				Log.i("test","sb:" + sb);
				outStream.write(sb.toString().getBytes());
				if (files != null) {
					for (Map.Entry<String, File> file : files.entrySet()) {
						StringBuilder sbFile = new StringBuilder();
						sbFile.append(PREFIX);
						sbFile.append(BOUNDARY);
						sbFile.append(LINEND);
						sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""
								+ file.getValue().getName() + "\"" + LINEND);
						Log.i("test","文件名" + file.getValue().getName());
						sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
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
				}

				// 请求结束标志
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
				outStream.write(end_data);
				outStream.flush();
				int res = conn.getResponseCode();
				Log.i("test","getResponseCode:" + res);
				InputStream in = conn.getInputStream();
				result = StreamTool.convertStreamToString(in);
			} finally {
				outStream.close();
				conn.disconnect();
			}
			return result;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 班级、校务通知
	 */
	public String addSchoolNotificationThread(Map<String, Object> params, Map<String, File> files) {
		String result = "";
		final String BOUNDARY = UUID.randomUUID().toString();
		try {
			final String PREFIX = "--";
			final String LINEND = "\r\n";
			final String MULTIPART_FROM_DATA = "multipart/form-data";
			String url = "http://school.example:8080/Api/ClassNotice/ApiAddMsgToUsers";
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			StringBuilder sb = new StringBuilder();

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
						+ LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			try {
				Log.i("test","sb:" + sb);
				outStream.write(sb.toString().getBytes());
				if (files != null) {
					for (Map.Entry<String, File> file : files.entrySet()) {
						StringBuilder sbFile = new StringBuilder();
						sbFile.append(PREFIX);
						sbFile.append(BOUNDARY);
						sbFile.append(LINEND);
						String filename = file.getValue().getName();
						if (filename.endsWith(".mp3") && file.getKey().contains("|")){
							String time = file.getKey().substring(file.getKey().indexOf("|") + 1, file.getKey().length());
							sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""+ filename+ "x" + time + "\";filetype=\"" + "mp3" + "\""+ LINEND);
						}else {
							sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""+ filename+ "\"" + LINEND);
						}
						sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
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
				}

				// 请求结束标志
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
				outStream.write(end_data);
				outStream.flush();
				int res = conn.getResponseCode();
				Log.i("test", "getResponseCode:" + res);
				result = StreamTool.convertStreamToString(conn.getInputStream());
			} finally {
				outStream.close();
				conn.disconnect();
			}
			return result;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 新增作业内容发布
	 */
	public String addHomeworkInfoThread(Map<String, Object> params, Map<String, File> files) {
		String result = "";
		final String BOUNDARY = UUID.randomUUID().toString();
		try {
			final String PREFIX = "--";
			final String LINEND = "\r\n";
			final String MULTIPART_FROM_DATA = "multipart/form-data";
			String url = "http://school.example:8080/Api/AppCloudWork/ApiNewAddCloudWorkSMS";
			URL uri = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
			conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
			conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
			conn.addRequestProperty("sgDeviceType", "3");
			conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
			conn.addRequestProperty("sgVersion", MyApplication.getVersion());
			conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
			conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
			conn.addRequestProperty("sgDesc", "");
			StringBuilder sb = new StringBuilder();

			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
						+ LINEND);
				sb.append("Content-Type: text/plain; charset=utf-8" + LINEND);
				sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}

			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			try {
				outStream.write(sb.toString().getBytes());
				if (files != null) {
					for (Map.Entry<String, File> file : files.entrySet()) {
						StringBuilder sbFile = new StringBuilder();
						sbFile.append(PREFIX);
						sbFile.append(BOUNDARY);
						sbFile.append(LINEND);
						String filename = file.getValue().getName();
						if (filename.endsWith(".mp3") && file.getKey().contains("|")){
							String time = file.getKey().substring(file.getKey().indexOf("|") + 1, file.getKey().length());
							sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""+ filename+ "x" + time + "\";filetype=\"" + "mp3" + "\""+ LINEND);
						}else {
							sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\""+ filename+ "\"" + LINEND);
						}
						sbFile.append("Content-Type: application/octet-stream; charset=utf-8" + LINEND);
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
				}

				// 请求结束标志
				byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
				outStream.write(end_data);
				outStream.flush();
				conn.getResponseCode();
				result = StreamTool.convertStreamToString(conn.getInputStream());
			} finally {
				outStream.close();
				conn.disconnect();
			}
			return result;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 初始化添加图片的gridview */
	private void gridviewInit() {
		voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this, mediaPlayer);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
		adapter.setIsdel(false);
		adapter.setSelectedPosition(0);
		int size;
		if(selectImagesList.size()<9){
			 size =  selectImagesList.size()+1;
		}else{
			size =  selectImagesList.size();
		}
		for(int i = 0 ; i< selectImagesList.size(); i++){
			System.out.println(selectImagesList.get(i));
		}
		LayoutParams params = gridView.getLayoutParams();
		float dp = getResources().getDimension(R.dimen.dp_64);
		int width = size * (int) (dp + 15);

		params.width = width;
		gridView.setLayoutParams(params);
		gridView.setColumnWidth((int) (dp + 15));
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				// The index equal to the list size is the "add" cell, which opens the
				// photo-or-file choice.
				if (position == selectImagesList.size()) {
					initDialog(CHOOSE_FILE);

				} else {
					String type = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
					// Images open in the pager viewer; other types go through the
					// download-and-open path.
					if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") || type.endsWith("gif")) {
						startActivity(new Intent(ZonePublishActivity.this, ImageViewPagerActivity.class).putStringArrayListExtra("selectedImgs",
								selectImagesList).putExtra("postion", position).putExtra("FROM_TYPE", fromType));
						ZonePublishActivity.this.overridePendingTransition(0, 0);
					} else {
						openAttachmentWebView(selectImagesList.get(position),"","");
					}

				}
			}
		});

		// A long press switches the adapter into delete mode for every cell and consumes the event
		// so no click follows.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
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

	/** 选择第三方软件打开附件 **/
	protected void choseThirdPartySoftwareToOpenAttachment() {
		File file = FileUtils.getInstance().getFileFromSDByFileLink(Constant.SD_DOWNLOAD, fileLink);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 新的屏幕，新的Activity,
														// Stack
		intent.setAction(android.content.Intent.ACTION_VIEW);
		try {
			String type = FileUtils.getInstance().getMIMEType(fileLink);
			intent.setDataAndType(Uri.fromFile(file), type);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 避免因为没有软件跳出异常
			Toast.makeText(this, "您好，请先下载该附件相关的办公软件。", 2000).show();
		}
	}

	/** 下载附件 */
	private void toDownloadAttachment(final String username, final String password) {
		Message message = mHandler.obtainMessage();
		message.what = SHOW_MY_PROGRESS;
		mHandler.sendMessage(message);
		final String link = fileLink;
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				// 下载附件
				int result = HttpDownloader.downFile(link, Constant.SD_DOWNLOAD, username, password, new UpdataBarListernerImpl());
				// 发送可以打开附件软件消息
				Message message = mHandler.obtainMessage();
				message.what = result == -1 ? CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT : ATTACHMENT_DOWNLOAD_END;
				message.obj = link;
				mHandler.sendMessage(message);
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 打开附件
	 * 
	 * @param link 附件地址
	 */

	public void openAttachmentWebView(String link,String user,String password) {
		Message message = mHandler.obtainMessage();
		if (link.indexOf(".apk") != -1) {
			message.what = SHOW_DIALOG_BEFORE_APKLOAD;
		} else {
			message.what = SHOW_DIALOG_BEFORE_DOWNLOAD;
		}
		mHandler.sendMessage(message);
		this.fileLink = link;
		if (FileUtils.getInstance().existSoftwareForTheFile(this, fileLink)) {
			// 判断用户SD卡是否已放好
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 关闭下载等待对话框
				Message message2 = mHandler.obtainMessage();
				message2.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
				mHandler.sendMessage(message2);
				Toast.makeText(this, "您好，没有找到SD卡,附件无法下载，请确认SD卡是否已插好", 2000).show();
			} else {
				// 判断网络是否可用再进行下载操作
				if (!HttpDownloader.isNetAvailable(this)) {// 当前网络不可用
					Message message2 = mHandler.obtainMessage();
					message2.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
					mHandler.sendMessage(message2);
					Toast.makeText(this, "当前网络不可用，请检查", 2000).show();
				} else {// 网络可用时开始下载
					toDownloadAttachment(user,password);
				}
			}
		} else {
			// 关闭下载等待对话框
			Message message2 = mHandler.obtainMessage();
			message2.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
			mHandler.sendMessage(message2);

			Toast.makeText(this, "您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等", 2000).show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.zone_publish_edit:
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

	// 点击空白处时隐藏输入法和表情面板
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach this method, so taps on empty space close the
		// keyboard and face panel.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				faceRL.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsInputShow = false;
				mIsFaceShow = false;
			}
		}
		}
		return super.onTouchEvent(event);

	}

	private ImageView	add_image, add_voice;
	private TextView avatar_confirm, avatar_cancel,avatar_tip;
	private View avatar_dialog;
	private CheckBox scale_checkbox;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_right:
			String text = editText.getText().toString();
			if("11".equals(fromType)){
				// A vote needs a 2 to 80 character title, at least two non-empty options, no
				// repeated option text and at least one chosen recipient.
				int size = text.length();
				if (size < 2 || size > 80){
					LogUtil.showTost("请输入2-80个字！");
					break;
				}

				int optionSize = 0;
				List<OptionsVo> optionsVos = new ArrayList<>();
				OptionsVo optionsVo1 = new OptionsVo();
				optionsVo1.setContent(option1.getText().toString());
				if (!"".equals(option1.getText().toString()) && option1.getText().toString() != null){
					optionsVos.add(optionsVo1);
					optionSize ++;
				}
				OptionsVo optionsVo2 = new OptionsVo();
				optionsVo2.setContent(option2.getText().toString());
				if (!"".equals(option2.getText().toString()) && option2.getText().toString() != null){
					optionsVos.add(optionsVo2);
					optionSize ++;
				}
				for (EditText editText : editText_option){
					OptionsVo optionsVo = new OptionsVo();
					optionsVo.setContent(editText.getText().toString());
					if (!"".equals(editText.getText().toString()) && editText.getText().toString() != null){
						optionsVos.add(optionsVo);
						optionSize ++;
					}
				}
				if (optionSize < 2){
					LogUtil.showTost("请至少填写两个选项！");
					CommonUtils.cancelProgressDialog();
					break;
				}
				int i = 0 ;
				for (OptionsVo optionsVoo1 : optionsVos){
					int j = 0 ;
					for (OptionsVo optionsVoo2 : optionsVos){
						// Compares every pair of options at different positions: options "A", "B",
						// "A" fail at i=0, j=2; return leaves the method at once.
						if (i!=j && optionsVoo1.getContent().equals(optionsVoo2.getContent())){
							LogUtil.showTost("请不要填写重复的选项！");
							CommonUtils.cancelProgressDialog();
							return;
						}
						j++;
					}
					i++;
				}

				if ( objects.size() <= 0){
					LogUtil.showTost("请选择投票对象！");
					CommonUtils.cancelProgressDialog();
					break;
				}
			}
			// Homework and school notifications accept voice-only posts; other kinds need text or
			// an image, and albums need at least one image. All kinds are limited to 500
			// characters.
			if ("3".equals(fromType)) {
				if (StringUtil.empty(text) && uploadImages.size() == 0 && voiceVos.size() == 0) {
					LogUtil.showTost("描述一下吧");
					break;
				}
			} else if ("6".equals(fromType)){
				if (StringUtil.empty(text) && uploadImages.size() == 0 && voiceVos.size() == 0) {
					LogUtil.showTost("描述一下吧");
					break;
				}
			} else  {
				if (StringUtil.empty(text) && uploadImages.size() == 0) {
					LogUtil.showTost("描述一下吧");
					break;
				}else if("1".equals(fromType)&&uploadImages.size()==0){
					LogUtil.showTost("班级相册必须上传图片");
					break;
				}
			}
			if(text.length() >500){
				LogUtil.showTost("描述不能超过500字");
				break;
			}
			// Entries containing "http" are remote items such as collections; only local paths are
			// kept for upload.
			List<String> images = new ArrayList<>();
			for (String i : uploadImages) {
				if (!i.contains("http"))
					images.add(i);
			}
			uploadImages.clear();
			uploadImages.addAll(images);

			/** 附件 */
			uploadCount = uploadImages.size();//图片总数量
			uploadedCount = 0;
			CommonUtils.showProgressDialog(this, "");
			// With no local attachments a single COMPRESS_RESULT is sent, and the handler proceeds
			// to the send step because the count is 0.
			if (uploadCount == 0) {
				handler.sendEmptyMessage(COMPRESS_RESULT);
			} else {
				// The worker thread is started once and reused for later publishes; its handler is
				// created the first time it is needed.
				if(!handlerThread1.isAlive()){
					handlerThread1.start();
				}
				if (handlerpost1 == null) {
					handlerpost1 = new MyHandler(handlerThread1.getLooper());
				}
				// Locks on the list because compression tasks replace entries from the worker
				// thread; each message carries the original path so the task can find its entry.
				synchronized (uploadImages) {
					for (int i = 0; i < uploadImages.size(); i++) {
						handlerpost1.obtainMessage(1,uploadImages.get(i)).sendToTarget();
					}
				}
			}
			break;

		case R.id.add_image:
			// Request 1 returns to onActivityResult, which copies selectImagesList into
			// uploadImages and rebuilds the grid.
			startActivityForResult(new Intent(this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), 1);
			break;

		case R.id.add_voice:
			// At most eight voice clips per post.
			if (voiceVos.size() >= 8) {
				LogUtil.showTost("最多发送8条语音！");
			} else {
				voiceDialog();
			}
			break;

		case R.id.face_show_btn:
			// Switches between the face grid and the keyboard and swaps the button icon to show
			// which one the next tap will bring up.
			if (!mIsFaceShow) {
				mFaceRoot.setVisibility(View.VISIBLE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mIsFaceShow = true;
				mIsInputShow = false;
				// 使输入框失去焦点，隐藏输入法
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				}
			} else {
				// 隐藏表情面板，弹出输入法，使表情按钮呈输入法样式
				mFaceRoot.setVisibility(View.GONE);
				editText.requestFocus();
				inputmanger.showSoftInput(editText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
				mIsInputShow = true;
			}
			break;
		case R.id.voting_end_time:
			faceRL.setVisibility(View.GONE);
			mIsInputShow = false;
			mIsFaceShow = false;
			selectTime();


			break;
			// Both recipient choosers use request 11; the results come back with result code 111
			// for notifications and 11 for votes.
			case R.id.choose_person:
				Intent intent = new Intent(this,ChooseContactPersonActivity.class);
				intent.putExtra("fromType",fromType);
				intent.putExtra("classes",(Serializable) classes);
				intent.putExtra("departes",(Serializable) departVOs);
				startActivityForResult(intent,11);
				break;
			case R.id.whether_comment:
				initDialog(WHETHEE_COMMENT);
				break;
			case R.id.add_option_LL:
				addOption();
				break;
			case R.id.voting_type_RL:
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
				optionDialog();
				break;
			case R.id.choose_voting_person:

				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;

				Intent chooseintent = new Intent(this, ChooseVotingPersonActivity.class);
				chooseintent.putExtra("classes",(Serializable) classes);
				chooseintent.putExtra("departes",(Serializable) departVOs);
				startActivityForResult(chooseintent,11);
				break;
			default:
				break;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus) {
			//焦点不在此页面时关闭语音
			if(mediaPlayer!=null && mediaPlayer.isPlaying()){
				mediaPlayer.stop();
				voiceGridViewAdapter.notifyDataSetChanged();
			}
			if (isRecoed) {
				isRecoed = false;
				timeHandle.removeCallbacks(runnable);
				builder.dismiss();
				voiceRecording.stop(true, true);
			}
		}
	}

	/**
	 * 录音对话框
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

				// 开始录音
				ready_btn.setVisibility(View.GONE);
				done_btn.setVisibility(View.VISIBLE);

				long startVoiceT = System.currentTimeMillis();
				String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
				File voiceFile = getExternalFilesDir(null);
				String path = voiceFile.getAbsolutePath();
				Log.i("mag","path : "+path);
				// The file names are the app's external files path plus "." and the timestamp, so
				// the files sit beside that directory rather than inside it.
				voiceFileNameRaw = path+"."+str+".raw";
				voiceFileNameMp3 = path+"."+str+".mp3";
				voiceRecording.start(voiceFileNameRaw,voiceFileNameMp3,true);
				time = 0;
				timeHandle.postDelayed(runnable, 1000);
			}
		});

		done_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncTask<String,String,String> asyncTask = new AsyncTask<String, String, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						CommonUtils.showProgressDialog(ZonePublishActivity.this,"");
						// isRecoed is cleared before builder.dismiss so the dismiss listener does
						// not also stop and drop the recording.
						isRecoed = false;
						timeHandle.removeCallbacks(runnable);
						builder.dismiss();
					}

					@Override
					protected void onPostExecute(String s) {
						super.onPostExecute(s);
							// Clips stopped before the first tick have time 0 and are rejected;
							// otherwise the clip is added and the voice grid resized to the new
							// count.
							if (time <= 0) {
								LogUtil.showTost("录音时间太短，请重新录制！");
							} else {
								VoiceVo voiceVo = new VoiceVo();
								voiceVo.setTime(time+"");
								voiceVo.setFilePath(voiceFileNameMp3);
								voiceVos.add(voiceVo);

								LayoutParams params = voiceGridView.getLayoutParams();
								float dp = getResources().getDimension(R.dimen.dp_64);
								// Each clip widens the voice grid by dp_64 plus 30 px while a
								// column is dp_64 plus 15 px wide.
								int width = voiceVos.size() * (int) (dp + 15f * 2);

								params.width = width;
								voiceGridView.setLayoutParams(params);
								voiceGridView.setColumnWidth((int) (dp + 15f));
								voiceGridView.setStretchMode(GridView.NO_STRETCH);
								voiceGridView.setAdapter(voiceGridViewAdapter);
								voiceGridViewAdapter.notifyDataSetChanged();
							}
						CommonUtils.cancelProgressDialog();
					}

					@Override
					protected String doInBackground(String... strings) {
						// 停止录音
						voiceRecording.stop(false, true);
						return null;
					}
				};
				asyncTask.execute(null,null,null);
			}
		});

		showVoiceDialog(voice_dialog);// 语音dialog
	}

	/**添加选项*/
	public void addOption() {
		final LinearLayout	new_option	= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.option_layout, null);
		final EditText editText = (EditText) new_option.findViewById(R.id.option_et);
		editText_option.add(editText);
		final ImageButton delete_option = (ImageButton) new_option.findViewById(R.id.delete_option);
		// 给每一个子项的删除按钮设置点击事件，当点击删除按钮的时候，从你LinearLayout中移除当前布局。
		delete_option.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				add_option_LL.setVisibility(View.VISIBLE);
				option_size--;
				option_LL.removeView(new_option);
				editText_option.remove(editText);
				if (editText_option.size() > 0){
					int i = 3;
					for (EditText editText : editText_option){
						editText.setHint("选项" + i);
						i++;
					}
				}
			}

		});
		// 设置editText的提示
		option_size++;
		editText.setHint("选项" + option_size);
		// 设置editText的焦点获取监听
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceRL.setVisibility(View.GONE);
				mIsInputShow = false;
				mIsFaceShow = false;
			}
		});
		// 把new_option加到LinearLayout中
		option_LL.addView(new_option);
		if (option_size >= 15){
			add_option_LL.setVisibility(View.GONE);
		}
	}

	/**
	 * 截止时间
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
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		if (month == 12){
			year = year+1;
		}

		wheelMain.initDateTimePicker(year, (month)+1, day, h, m);
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = wheelMain.getTime();
				voting_end_time_tv.setText(time);
				builder.cancel();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});

		showDialog(birthday_dialog);
	}

	/**
	 * 是否可评论、上传照片或文件、是否在线提交的选择dialog
	 */
	public void initDialog(final int i) {
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip= (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		if(i==WHETHEE_COMMENT){
			avatar_confirm.setText("否");
			avatar_cancel.setText("取消");
			avatar_tip.setText("是");
		}
		else if(i==CHOOSE_FILE){
			avatar_confirm.setText("文件");
			avatar_cancel.setText("取消");
			avatar_tip.setText("照片");
		}
		else if(i==ONLINE_SUBMIT){
			avatar_confirm.setText("否");
			avatar_cancel.setText("取消");
			avatar_tip.setText("是");
		}
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(i==WHETHEE_COMMENT){
					whether_comment.setText("是");
					class_whether_comment.setText("是");
					isCanReplay = 1;
				}
				else if(i==CHOOSE_FILE){
					startActivityForResult(new Intent(ZonePublishActivity.this, PicBucketActivity.class)
							.putExtra("FROM_TYPE", fromType), 1);
				}
				else if(i==ONLINE_SUBMIT){
					homework_online.setText("是");
					isOnlineSubmit = 1;
				}
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(i==WHETHEE_COMMENT){
					whether_comment.setText("否");
					class_whether_comment.setText("否");
					isCanReplay = 0;
				}
				else if(i==CHOOSE_FILE){
					Intent intent = new Intent(ZonePublishActivity.this, FileChooseViewPage.class);
					startActivity(intent);
				}
				else if(i==ONLINE_SUBMIT){
					homework_online.setText("否");
					isOnlineSubmit = 0;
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

	/** 选项*/
	public void optionDialog() {
		final View dialog_choose_option = LayoutInflater.from(this).inflate(R.layout.dialog_choose_option, null);
		final TextView cancel;
		TextView single_selection, more_selection;
		single_selection = (TextView) dialog_choose_option.findViewById(R.id.single_selection);
		more_selection = (TextView) dialog_choose_option.findViewById(R.id.more_selection);
		cancel = (TextView) dialog_choose_option.findViewById(R.id.delete_cancel);

		single_selection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				builder.cancel();
				option_choose_text.setText("单选");
				votingType = 1;
			}
		});

		more_selection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				option_choose_text.setText("多选（无限制）");
				votingType = 2;
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});

		showDialog(dialog_choose_option);
	}

	/**
	 * Replaces the shared builder with a new bottom dialog each time; tapping outside closes it,
	 * and the dismiss listener stops an active recording.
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
		builder.setOnDismissListener(new OnDismissListener() {
			@Override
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
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new LayoutParams(dm.widthPixels, LayoutParams.FILL_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
	/**
	 * Same as showDialog but outside taps do not close it, so the recording dialog only closes
	 * through its buttons or back; closing it while recording drops the clip.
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
					voiceRecording.stop(true, true);
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new LayoutParams(dm.widthPixels, LayoutParams.FILL_PARENT));
		if (builder != null) {
			builder.show();
		}
	}



	/**
	 * Images come first and voice clips after, in insertion order; keys are the paths, so a path
	 * listed twice is sent once, and voice keys add "|seconds" for the uploaders.
	 */
	private LinkedHashMap<String, File> buildFiles() {
		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
		for (String filepath : uploadImages) {
			files.put(filepath, new File(filepath));
		}
		if (voiceVos.size()>0){
			for (VoiceVo i : voiceVos) {
			       files.put(i.getFilePath()+"|"+i.getTime(),new File(i.getFilePath()));
			}
			return files;
		}
		return files;
	}

	/**
	 * Vote fields: empty title or recipients are left out; Type, EndTime, Options and FavorSource
	 * are always sent.
	 */
	private HashMap<String, Object> buildVotingParams(String SContent,int Type,String Users,String EndTime,String Options ) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (SContent != null && !"".equals(SContent)) {
			params.put("Title", SContent);
		}
		params.put("Type", Type);
		if (Users != null && !"".equals(Users)) {
			params.put("Users", Users);
		}
		params.put("EndTime", EndTime);
		params.put("Options", Options);
		params.put("FavorSource",FavorSource);
		return (HashMap<String, Object>) params;
	}

	/**
	 * Notification fields: content and recipients are left out when empty; MainType, IsReply, SMS,
	 * Rang and FavorSource are always sent.
	 */
	private HashMap<String, Object> buildClassNotificationParams(String SContent,int MainType,String Users,int IsReply) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (SContent != null && !"".equals(SContent)) {
			params.put("SContent", SContent);
		}
		params.put("MainType", MainType);
		if (Users != null && !"".equals(Users)) {
			params.put("Users", Users);
		}
		params.put("IsReply", IsReply);
		params.put("SMS",SMS);
		params.put("Rang",Rang);
		params.put("FavorSource",FavorSource);
		return (HashMap<String, Object>) params;
	}

	private HashMap<String, Object> buildNotificationParams(String SContent,int MainType,String Users,int IsReply) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (SContent != null && !"".equals(SContent)) {
			params.put("SContent", SContent);
		}
		params.put("MainType", MainType);
		if (Users != null && !"".equals(Users)) {
			params.put("Users", Users);
		}
		params.put("IsReply", IsReply);
		params.put("SMS",SMS);
		params.put("Rang",Rang);
		params.put("FavorSource",FavorSource);
		return (HashMap<String, Object>) params;
	}

	/**
	 * Forum fields: every empty string argument is left out of the map, and FavorSource is always
	 * included.
	 */
	private HashMap<String, Object> buildParams(String Title, String ClassKindID, String School_Course_ID, String EnterDate, String EnterEDate,
			String KindID, String PicTypeID, String ClassList) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (Title != null && !"".equals(Title)) {
			params.put("Title", Title);
		}
		if (ClassKindID != null && !"".equals(ClassKindID)) {
			params.put("ClassKindID", ClassKindID);
		}
		if (School_Course_ID != null && !"".equals(School_Course_ID)) {
			params.put("School_Course_ID", School_Course_ID);
		}
		if (EnterDate != null && !"".equals(EnterDate)) {
			params.put("EnterDate", EnterDate);
		}
		if (EnterEDate != null && !"".equals(EnterEDate)) {
			params.put("EnterEDate", EnterEDate);
		}
		if (KindID != null && !"".equals(KindID)) {
			params.put("KindID", KindID);
		}
		if (PicTypeID != null && !"".equals(PicTypeID)) {
			params.put("PicTypeID", PicTypeID);
		}
		if (ClassList != null && !"".equals(ClassList)) {
			params.put("ClassList", ClassList);
		}
		params.put("FavorSource",FavorSource);
		return (HashMap<String, Object>) params;
	}

	/**
	 * Homework fields: Rang is the default range's ID, or "0" when there is no range or it has no
	 * ID.
	 */
	private HashMap<String, Object> buildHomeWorkParams(String SRC, String Course_ID, String PublicDate, String ClassList, int IsSubmit) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (SRC != null && !"".equals(SRC)) {
			params.put("SRC", SRC);
		}
		if (Course_ID != null && !"".equals(Course_ID)) {
			params.put("Course_ID", Course_ID);
		}
		if (PublicDate != null && !"".equals(PublicDate)) {
			params.put("PublicDate", PublicDate);
		}
		if (ClassList != null && !"".equals(ClassList)) {
			params.put("ClassList", ClassList);
		}
		params.put("IsSubmit", IsSubmit);
		params.put("SMS",SendSms);
		if (defSmsRangeVo == null){
			params.put("Rang","0");
		}else if (defSmsRangeVo.getRangeID() == null){
			params.put("Rang","0");
		}else {
			params.put("Rang",defSmsRangeVo.getRangeID());
		}
		params.put("FavorSource",FavorSource);
		return (HashMap<String, Object>) params;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 11) {
			objects = (List<Object>) data.getSerializableExtra("obj");
			classes = (List<ClassVO>) data.getSerializableExtra("class");
			departVOs = (List<DepartVO>) data.getSerializableExtra("depart");
			int type = data.getIntExtra("type",0);

			int votingsize = objects.size();

			for (Object object : objects){
				if (object instanceof StudentVO){
					StudentVO studentVO = (StudentVO) object;
					List<ParentVO> list = studentVO.getParent();
					votingsize = votingsize + list.size() - 1 ;
				}
			}

			if (type == 0){
				voting_num.setText("教师"+votingsize+"人");
			}
			if (type == 1){
				voting_num.setText("家长"+votingsize+"人");
			}
		}

		if (resultCode == 111){
			classes = (List<ClassVO>) data.getSerializableExtra("class");
			departVOs = (List<DepartVO>) data.getSerializableExtra("depart");
			objects = (List<Object>) data.getSerializableExtra("obj");
			int size = objects.size();
			for (Object object : objects){
				if (object instanceof StudentVO){
					StudentVO studentVO = (StudentVO) object;
					List<ParentVO> list = studentVO.getParent();
					size = size + list.size() - 1 ;
				}
			}
			choose_person.setText(size +"人");
		}
		// After a course is created, the list is reloaded and the returned course is kept;
		// getCourseList then swaps it for the matching server entry.
		if (requestCode == 88 && resultCode == 1) {
			getCourseList();
			selectCourse = (CourseVO) data.getSerializableExtra("crousevo");
		} else {
			switch (requestCode) {
			case 1:
				// Returning from the picture picker copies its selection into the upload list,
				// replacing what was there.
				if (!selectImagesList.isEmpty()) {
					mIsHasMedios = true;
				} else {
					mIsHasMedios = false;
				}
				uploadImages.clear();
				uploadImages.addAll(selectImagesList);
				gridviewInit();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Forwards download progress and errors to mHandler; the error code itself is used as the
	 * message's what.
	 */
	public class UpdataBarListernerImpl implements UpdataBarListerner {
		@Override
		public void onUpdate(int percent, int allsize) {

			Message message = mHandler.obtainMessage();
			message.what = SHOW_MY_PROGRESS;
			message.arg1 = percent;

			mHandler.sendMessage(message);
		}

		@Override
		public void onError(int errorcode, int allsize) {
			Message message = mHandler.obtainMessage();
			message.what = errorcode;
			mHandler.sendMessage(message);
		}
	}


	@Override
	public void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		if (handlerpost1 != null)
			handlerpost1.getLooper().quit();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		System.gc();
		super.onDestroy();
	}

	private void getPopupWindow(List<Object> objs, Object obj) {
		if (null == popupWindow) {
			initPopuptWindow(objs, obj);
		}
	}

	/**
	 * The title follows the type of the current selection; items are handled per fromType. Only
	 * the homework course path uses request 88, so only it reloads courses on return.
	 */
	private void initPopuptWindow(final List<Object> objs, Object selectObj) {
		View contactView = LayoutInflater.from(this).inflate(R.layout.class_pop_window, null);
		
		try {  
	        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	        im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
	      } catch (Exception e) {  
	        e.printStackTrace();  
	      }  

		// Hides the keyboard before the full-screen popup appears; failures, such as no focused
		// view, are caught.
		ListView listView = (ListView) contactView.findViewById(R.id.listview);

		View bgView = contactView.findViewById(R.id.pop_bg_view);

		TextView title = (TextView) contactView.findViewById(R.id.title);

		classPopupAdapter.setObjs(objs);
		classPopupAdapter.setSelectObj(selectObj);
		if (selectObj instanceof ClassVO) {
			title.setText("选择班级");
		} else if (selectObj instanceof KindVO) {
			title.setText("选择相册");
		} else if (selectObj instanceof CourseVO) {
			title.setText("选择学科");
		}
		listView.setAdapter(classPopupAdapter);

		// Touching the dimmed background closes the popup and clears the reference, so the next
		// opening builds a fresh one.
		bgView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				return false;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object object = objs.get(position);
				if ("0".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						dyna_choose_class.setText(((ClassVO) object).getName());
					}
				} else if ("1".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						photo_choose_class.setText(((ClassVO) object).getName());
					} else if (object instanceof KindVO) {
						photo_choose_kind.setText(((KindVO) object).getKindName());
						selectKind = (KindVO) object;
					}
				} else if ("2".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						profile_choose_class.setText(((ClassVO) object).getName());
					}
				} else if ("3".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						homework_choose_class.setText(((ClassVO) object).getName());
					} else if (object instanceof CourseVO) {
						CourseVO cv = (CourseVO) object;
						if (cv.getCourse_Name().contains("添加学科...")) {
							Intent intent = new Intent();
							intent.setClass(ZonePublishActivity.this, CreateCourseActivity.class);
							startActivityForResult(intent, 88);
						} else {
							homework_course.setText(((CourseVO) object).getCourse_Name());
							selectCourse = (CourseVO) object;
						}
					}
				} else if ("4".equalsIgnoreCase(fromType)) {
					if (object instanceof ClassVO) {
						datum_choose_class.setText(((ClassVO) object).getName());
					} else if (object instanceof CourseVO) {
						CourseVO cv = (CourseVO) object;
						if (cv.getCourse_Name().contains("添加学科...")) {
							Intent intent = new Intent();
							intent.setClass(ZonePublishActivity.this, CreateCourseActivity.class);
							startActivity(intent);
						} else {
							datum_course.setText(((CourseVO) object).getCourse_Name());
							selectCourse = (CourseVO) object;
						}
					}
				}

				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

			}
		});
		// 获取屏幕的宽高
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		popupWindow = new PopupWindow(contactView, display.getWidth(), display.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Loads the course list; a previously chosen course is replaced by the entry with the same
	 * name and season, otherwise the first course is chosen. An empty list makes get(0) throw,
	 * which closes the dialog in the catch.
	 */
	public void getCourseList() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://school.example:8080/Api/Common/ApiGetCourseList", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				LogUtil.showTost("网络连接异常。");
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("test","学科list:" + arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (!jsonObject.getBoolean("HasError")) {
						Gson gson = new Gson();
						if (jsonObject.has("Data")) {
							try {
								courses = gson.fromJson(jsonObject.getJSONArray("Data").toString(), new TypeToken<List<CourseVO>>() {
								}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (selectCourse != null) {
								for (CourseVO c : courses) {
									if (c.getCourse_Name().equalsIgnoreCase(selectCourse.getCourse_Name())
											&& c.getSeasonID().equalsIgnoreCase(selectCourse.getSeasonID())) {
										selectCourse = c;
										break;
									}
								}
							} else {
								selectCourse = courses.get(0);
							}
						}
						// Case 2 of handler shows the course and closes the progress dialog.
						handler.sendEmptyMessage(2);
					} else {
						CommonUtils.cancelProgressDialog();
						LogUtil.showToast(ZonePublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	/**
	 * Loads album kinds for the given class kind; case 1 of handler then preselects the first one.
	 */
	public void getClassPhotoKind(String ClassKindID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://school.example:8080/Api/ClassPhoto/ApiGetClassPhotoKind?ClassKindID=" + ClassKindID,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						LogUtil.showTost("网络连接异常。");
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ZonePublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
							} else {
								if (jsonObject.has("Data")) {
									JSONArray jarr = jsonObject.getJSONArray("Data");
									Gson gson = new Gson();
									try {
										kinds = gson.fromJson(jarr.toString(), new TypeToken<List<KindVO>>() {
										}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}

					}
				});
	}

	@Override
	public void onBackPressed() {
		tipSaveEdit();
	}

	private void tipSaveEdit() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否放弃编辑？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Runs on handlerThread1; what 1 posts a compression task to the same handler, so tasks run
	 * one at a time in the order the paths were queued.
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

	//选中图片的压缩线程
	class CompressImageRunnale implements Runnable{
		String filePath;
		public CompressImageRunnale(String filePath){
			this.filePath = filePath;
		}
		@Override
		public void run() {
			try {
				String type = FujianUtil.getFileType(filePath);
				if (".jpg".equalsIgnoreCase(type)
						|| ".png".equalsIgnoreCase(type)) {
					String path = PicUtil.getSmallImageFromFileAndRotaing(filePath, isOriginal);
					synchronized (uploadImages) {
						// The entry is found by its original path; if it is no longer in the list,
						// nothing is replaced.
						int index = uploadImages.indexOf(filePath);
						if (index!= -1) {
							uploadImages.remove(index);
							uploadImages.add(index, path);
						}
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
}
