/*
 * Runs a repair-request form in one of four modes picked by the "repairType" extra: 1 files a new
 * report, 2 records a handling result, 3 rates a finished job, 4 edits an existing report, each
 * posting to its own endpoint. The user writes text with inline face images and attaches images,
 * files, favourites and recorded voice clips, held in the static lists selectImagesList and
 * uploadImages plus voiceVos. On submit, each local image path is handed to a background
 * HandlerThread for compression, and each finished file sends COMPRESS_RESULT to the main-thread
 * handler. When all of them are counted, that handler builds the mode's form fields and file map,
 * and RepairPost sends them as one multipart POST through postThread. A success reply closes the
 * screen.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.DelSFVo;
import com.Tortavex.iKuihua.entry.DepartmentVo;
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
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.pageIndicator.CirclePageIndicator;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *报修
 */
public class RepairPublicActivity extends UMBaseActivity implements OnClickListener, OnTouchListener{

    // 表情集合
    List<String> mFaceMapKeys;
    // 窗口布局参数
    private WindowManager.LayoutParams mWindowNanagerParams;

    private ImageView add_image,add_voice;
    private EditText editText;
    private Button done_btn;
    /**
     * Seconds recorded in the current voice clip; runnable adds one per second and presses done at
     * 120.
     */
    private int time;
    private TextView voice_text,avatar_tip, avatar_confirm, avatar_cancel, tv_title, repair_status_tv, repair_department_tv,tv_right;
    /**
     * Request code that onActivityResult treats as a system file pick, turning the returned Uri
     * into a file path.
     */
    private static final int SELECT_FILE_SD = 2;
    /**
     * Static, so it outlives this Activity instance; onCreate clears both lists. selectImagesList
     * is what the attachment grid shows. uploadImages starts as a copy, but on submit it is cut
     * down to local paths, and compressed paths are swapped in at the same index.
     */
    public static ArrayList<String> selectImagesList = new ArrayList<String>();
    public static ArrayList<String> uploadImages = new ArrayList<String>();
    private MediaPlayer mediaPlayer;
    private File file;
    private View avatar_dialog;
    private MyGridView gridView,voiceGridView;
    private RelativeLayout repair_department_RL,repair_evaluate,repair_status;
    private RatingBar star_bar;
    private LinearLayout homework_file_ll,faceRL;
    private RelativeLayout sms_ll,publishRL;
    private int repairType, MainID;
    private Intent intent;
    /**
     * Static default department; onCreate seeds it from the intent extras, and in mode 1
     * apiDepartList replaces it with the first fetched range. Its ID is sent as Class_ID.
     */
    public static RangeVo defRange = new RangeVo();
    /**
     * Voice clips, recorded here or loaded from contentSF in mode 4; buildFiles adds each one
     * under the key "path|time".
     */
    private List<VoiceVo> voiceVos = new ArrayList<VoiceVo>();
    VoiceGridViewAdapter voiceGridViewAdapter;
    /**
     * Endpoint chosen by repairType in initView; RepairPost always posts to it.
     */
    private String url;
    // 压缩完成后提交，提交成功后关闭页面
    Handler handler = new Handler() {

        // Runs on the main thread. What 3 is sent by RepairPost after a successful reply and
        // finishes the screen. COMPRESS_RESULT arrives once per submitted local attachment, or
        // once when there are none, and only the message that brings the count up to uploadCount
        // builds and sends the request.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    CommonUtils.cancelProgressDialog();
                    finish();
                    break;
                case COMPRESS_RESULT:
                    // Example: with 3 local images uploadCount is 3 and onClick resets
                    // uploadedCount to 0, so the third message lifts it to 3 and triggers the
                    // post. With none, the single message keeps uploadedCount at 0, which equals
                    // uploadCount at once.
                    if (uploadCount == 0)
                        uploadedCount = 0;
                    else
                        uploadedCount++;
                    if (uploadedCount == uploadCount) {
                        // Rebuilt from scratch on each pass, so a second submit does not repeat
                        // IDs. Favourite IDs 7 and 9 give "7,9"; with no favourites it stays
                        // empty.
                        FavorSource.setLength(0);
                        int i = 0;
                        for (CollectionListVo collectionListVo : collectionListVoALL) {
                            i++;
                            // The comma goes only between items: the last element, where i reaches
                            // the size, is appended bare.
                            if (collectionListVoALL.size() == i)
                                FavorSource.append(collectionListVo.getFa_Source_ID());
                            else
                                FavorSource.append(collectionListVo.getFa_Source_ID()).append(",");
                        }
                        // Mode 1, new report; MainType is always 101 here.
                        if (repairType == 1) {
                            String SubmitConent = editText.getText().toString();
                            Map<String, Object> params = buildRepairPublicParams(SubmitConent, 101);
                            Map<String, File> files = buildFiles();
                            RepairPost(params, files);
                        }
                        if (repairType == 2) {
                            String SubmitConent = editText.getText().toString();
                            Map<String, Object> params = buildRepairDisposeParams(SubmitConent, MainID);
                            // Status "1" (in progress) hides the attachment section in initDialog,
                            // so all attachments and clips are dropped before buildFiles and none
                            // are sent.
                            if ("1".equals(repair_statu)) {
                                uploadImages.clear();
                                selectImagesList.clear();
                                voiceVos.clear();
                            }
                            Map<String, File> files = buildFiles();
                            RepairPost(params, files);
                        }
                        if (repairType == 3) {
                            String SubmitConent = editText.getText().toString();
                            // The rating is cut to a whole number, so 3.5 stars sends 3.
                            int star = (int) star_bar.getRating();
                            Map<String, Object> params = buildRepairEvaluateParams(SubmitConent, MainID, star);
                            Map<String, File> files = buildFiles();
                            RepairPost(params, files);
                        }
                        if (repairType == 4) {
                            String SubmitConent = editText.getText().toString();
                            // 找出被删除的原有附件
                            List<DelSFVo> delSFVos = new ArrayList<DelSFVo>();
                            // Every path removed through a grid's delete listener is compared with
                            // the URLs of the report's original attachments. Matches become SF_ID
                            // entries serialized as a JSON array in DelSF; local paths match
                            // nothing and are skipped.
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
                            Map<String, Object> params = buildEditRepairParams(SubmitConent, repairDetail.getMainID(), repairDetail.getAddUser(), DelSF);
                            Map<String, File> files = buildFiles();
                            RepairPost(params, files);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Screen width in pixels, set in onCreate.
     */
    float width;
    /**
     * The what code shared by CompressImageRunnale, onClick and handler.
     */
    public static final int COMPRESS_RESULT = 5;
    /**
     * repairDetail and contentSF are only filled in mode 4, from intent extras; the mode-4
     * branches rely on them being non-null.
     */
    private RepairDetailVo repairDetail;
    private List<NoticeSourceVO> contentSF;
    /**
     * One toggle drives both the SMS and Rang flags together.
     */
    private ToggleButton push_open_off;
    /**
     * In milliseconds, applied to both connect and read timeouts in postThread.
     */
    private static final int TIME_OUT = 30000; // 超时时间
    private static final String CHARSET = "utf-8"; // 设置编码
    /**
     * Whichever bottom dialog was shown last; showDialog and showVoiceDialog both overwrite it, so
     * every dismiss or cancel call acts on the latest dialog.
     */
    private Dialog builder = null;
    /**
     * Request code for PicBucketActivity; handled in onActivityResult.
     */
    private final int CHOOSE_FILE = 1;
    /**
     * Passed to PicUtil when compressing; it stays false in this class.
     */
    private boolean isOriginal = false;
    AQuery aq;
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();

    // 表情 - mFaceViewPager表示表情图片, mFaceRoot是表情图集的父容器
    private ViewPager mFaceViewPager;
    private LinearLayout mFaceRoot;
    // viewpager当前页
    private int mCurrentPage = 0;

    // 录音 - voiceRecording录音控件
    private VoiceRecording voiceRecording;
    /**
     * mIsFaceShow and mIsInputShow track whether the face panel or the keyboard is up; the face
     * button, edit touches, outside taps, grid taps and the back row all reset them.
     */
    private boolean mIsFaceShow = false;
    /** 是否显示输入法 */
    private boolean mIsInputShow = false;
    private boolean mIsHasMedios = false;
    // 表情按钮
    private ImageButton mFaceSwitchBtn;
    // 输入法管理器
    private InputMethodManager mInputMethodManager;

    /**
     * initDialog argument that selects the status chooser; 1 selects the photo-or-file chooser.
     */
    private final int REPAIR_STATUS = 0;

    /**
     * Background looper for image compression, started lazily on the first submit that has local
     * images, and quit in onDestroy.
     */
    public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");
    public MyHandler handlerpost1;
    /**
     * uploadCount is the number of local attachments sent for compression; uploadedCount counts
     * the COMPRESS_RESULT replies.
     */
    int uploadCount = 0, uploadedCount = 0;
    /**
     * Both names share one millisecond timestamp; only the mp3 path is stored in the VoiceVo.
     */
    String voiceFileNameMp3, voiceFileNameRaw;
    AsyncTask<Void, Void, String> repairPost;
    /**
     * Passed as FROM_TYPE to the picker, the grid adapter and the image viewer.
     */
    String fromType = "111";
    String department = "";
    String rangeID = "";
    /**
     * "2" means completed and is the default; "1" means in progress. Sent as Status in mode 2.
     */
    private String repair_statu = "2";
    /**
     * Paths removed from the image grid or the voice grid; only mode 4 reads it, to build DelSF.
     */
    private ArrayList<String> deleteList = new ArrayList<>();
    /**
     * Favourites gathered from CHOOSE_COLLECTION broadcasts; their IDs become FavorSource.
     */
    private List<CollectionListVo> collectionListVoALL = new ArrayList<>();
    private StringBuilder FavorSource = new StringBuilder();
    private List<RangeVo> rangeVos = new ArrayList<>();

    /**
     * 0/1 flags set together by push_open_off and sent in modes 1, 2 and 4.
     */
    private int SMS = 0, Rang = 0;
    // 消息接收
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // CHOOSE_FILE adds one path to both attachment lists. CHOOSE_COLLECTION adds each
        // favourite's URL and keeps the favourites for FavorSource. The grid is rebuilt after
        // either.
        @Override
        public void onReceive(Context arg0, Intent arg1) {

            String action = arg1.getAction();
            if ("CHOOSE_FILE".equals(action)){
                String path = arg1.getStringExtra("filePath");
                uploadImages.add(path);
                selectImagesList.add(path);

                gridviewInit();
            }
           if ("CHOOSE_COLLECTION".equals(action)){
               // The extra must hold a List of CollectionListVo; the cast is unchecked.
               List<CollectionListVo> collectionListVos = (List<CollectionListVo>) arg1.getSerializableExtra("collectionList");
               collectionListVoALL.addAll(collectionListVos);
               for (CollectionListVo collectionListVo : collectionListVos){
                   uploadImages.add(collectionListVo.getUrl());
                   selectImagesList.add(collectionListVo.getUrl());
               }
               gridviewInit();
           }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_public);
        IntentFilter intentFilter = new IntentFilter("CHOOSE_FILE");
        intentFilter.addAction("CHOOSE_COLLECTION");
        // Registered with Constant.CHOOSE_FILE_PERMISSION, so only senders that hold that
        // permission reach the receiver; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, intentFilter, Constant.CHOOSE_FILE_PERMISSION, null);

        // getGridView uses one index into both this key list and the map's values().toArray(). The
        // bitmap and the inserted text match only because keySet and values of the same unmodified
        // map iterate in the same order.
        Set<String> keySet = MyApplication.getInstance().getmFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        width = metrics.widthPixels;

        aq = new AQuery(this);
        intent = this.getIntent();
        repairType = intent.getIntExtra("repairType", 0);
        department = intent.getStringExtra("department");
        rangeID = intent.getStringExtra("rangeID");
        // Seeds the static default from this launch's extras, replacing any value left by an
        // earlier instance.
        defRange.setRangeName(department);
        defRange.setRangeID(rangeID);
        // Cleared before initView, because mode 4 refills both lists from contentSF there.
        selectImagesList.clear();
        uploadImages.clear();

        initView();
        initFaceView();

        gridviewInit();
        // 强制隐藏android输入法窗口
        mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Quitting handlerThread1 ends its looper, so any
        // queued compressions are not run.
        unregisterReceiver(broadcastReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handlerThread1.quit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the static defRange on every return to the screen, so a change made to it while
        // another screen was on top is shown.
        if (repairType == 1 || repairType == 4)
            repair_department_tv.setText(defRange.getRangeName());
    }

    private void initView() {
        push_open_off = getView(R.id.push_open_off);
        push_open_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // A checked toggle sets SMS and Rang to 1; unchecked sets both to 0.
                if (arg1) {
                    SMS = 1;
                    Rang = 1;
                } else {
                    SMS = 0;
                    Rang = 0;
                }
            }
        });
        sms_ll = getView(R.id.sms_ll);
        repair_department_tv = getView(R.id.repair_department_tv);
        repair_department_RL =  getView(R.id.repair_department_RL);
        repair_department_RL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The department chooser opens only in modes 1 and 4, and gets the list that
                // apiDepartList fetched.
                if (repairType == 1 || repairType == 4) {
                    startActivity(new Intent(RepairPublicActivity.this, ChooseUseCarTimeActivity.class)
                    .putExtra("Type", 4).putExtra("RangeList", (Serializable) rangeVos));
                }
            }
        });

        tv_title = getView(R.id.tv_title);
        star_bar =getView(R.id.star_bar);
        // One MediaPlayer, shared with the voice adapter for playback; onBackPressed,
        // onWindowFocusChanged and onDestroy stop or release it.
        mediaPlayer = new MediaPlayer();
        voiceGridViewAdapter =  new VoiceGridViewAdapter(voiceVos, this, mediaPlayer);
        voiceGridViewAdapter.setDeleteListener(new VoiceGridViewAdapter.DeleteListener() {
            @Override
            public void delete(String path) {
                // Voice deletions are recorded alongside image deletions for DelSF in mode 4.
                deleteList.add(path);
            }
        });
        homework_file_ll = getView(R.id.homework_file_ll);
        repair_evaluate =  getView(R.id.repair_evaluate);
        repair_status_tv =  getView(R.id.repair_status_tv);
        repair_status =  getView(R.id.repair_status);
        repair_status.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                initDialog(REPAIR_STATUS);
            }

        });
        add_image =  getView(R.id.add_image);
        add_image.setOnClickListener(this);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.zone_publish_edit);
        editText.setOnTouchListener(this);
        gridView = (MyGridView) findViewById(R.id.zone_publish_pic_gridview);
        voiceGridView = getView(R.id.homework_voice_gridview);
        voiceRecording = new VoiceRecording();

        // 获取输入法管理器
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mWindowNanagerParams = getWindow().getAttributes();

        add_voice = getView(R.id.add_voice);
        add_voice.setOnClickListener(this);

        // 表情显示
        mFaceSwitchBtn = (ImageButton) findViewById(R.id.face_show_btn);
        mFaceSwitchBtn.setOnClickListener(this);
        // 表情外容器
        mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
        // 表情ViewPager
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);

        faceRL = (LinearLayout) findViewById(R.id.faceRL);
        publishRL = (RelativeLayout) findViewById(R.id.publishRL);
        publishRL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            /**
             * 监控键盘
             */
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // If the root view is more than 100 px taller than publishRL, the keyboard is
                // taken to be open and the face toolbar is shown. This listener only ever shows
                // faceRL; touch and back handlers hide it.
                int screenHeight = publishRL.getRootView().getHeight();
                int heightDifference = screenHeight - publishRL.getHeight();
                if (heightDifference > 100) {
                    faceRL.setVisibility(View.VISIBLE);
                } else {
                    if (mIsFaceShow) {
                        faceRL.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Panel state is reset before onBackPressed, which asks for confirmation instead
                // of leaving at once.
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                onBackPressed();
            }
        });

        // Mode 1 fetches the departments, and on success the first one becomes defRange.
        if (repairType == 1) {
            url = "http://repair.example:8080/Api/AppRepair/ApiAddRepair";
            repair_department_RL.setVisibility(View.VISIBLE);
            apiDepartList();
        }
        if (repairType == 2) {
            url = "http://repair.example:8080/Api/AppRepair/ApiApproveRepair";
            // MainID falls back to 0 when the extra is missing.
            MainID = intent.getIntExtra("MainID", 0);
            repair_status.setVisibility(View.VISIBLE);
            homework_file_ll.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.VISIBLE);
            editText.setHint("审核意见");
            repair_department_RL.setVisibility(View.VISIBLE);
            // In mode 2 the department is only displayed: the row's arrow drawable is removed, and
            // its click listener ignores this mode.
            repair_department_tv.setText(department + "   ");
            repair_department_tv.setCompoundDrawables(null, null, null, null);
        }
        if (repairType == 3) {
            url = "http://repair.example:8080/Api/AppRepair/ApiRepairEvaluate";
            MainID = intent.getIntExtra("MainID", 0);
            repair_evaluate.setVisibility(View.VISIBLE);
            // Mode 3 hides the SMS row, and buildRepairEvaluateParams sends neither SMS nor Rang.
            sms_ll.setVisibility(View.GONE);
            editText.setHint("评价内容");
        }
        if (repairType == 4) {
            apiDepartList();
            tv_title.setText("编辑报修");
            repair_department_RL.setVisibility(View.VISIBLE);
            url = "http://repair.example:8080/Api/AppRepair/ApiEditRepair";
            repairDetail = (RepairDetailVo)intent.getSerializableExtra("repairDetail");
            contentSF = (List<NoticeSourceVO>)intent.getSerializableExtra("contentSF");
            repair_department_tv.setText(department);
            // Pre-fills the text with the report title; repairDetail must be present for this
            // mode.
            editText.setText(repairDetail.getTitle());
            for (NoticeSourceVO noticeSourceVO : contentSF){
                // Attachments of type 17 become voice clips using their stored length; every other
                // type goes into both image lists.
                if (noticeSourceVO.getType() == 17) {
                    VoiceVo voiceVo = new VoiceVo();
                    voiceVo.setFilePath(noticeSourceVO.getURL());
                    voiceVo.setTime(noticeSourceVO.getContentLength());
                    voiceVos.add(voiceVo);
                } else {
                    uploadImages.add(noticeSourceVO.getURL());
                    selectImagesList.add(noticeSourceVO.getURL());
                }
            }
            // Each clip gets dp_64 plus 30 px of grid width. If dp_64 resolves to 128 px, 3 clips
            // give 3 × 158 = 474 px, with 143 px columns.
            ViewGroup.LayoutParams params1 = voiceGridView.getLayoutParams();
            float dimension = getResources().getDimension(R.dimen.dp_64);
            int widthView1 = (int) (dimension + 30f);
            int width1 = voiceVos.size() * widthView1;
            params1.width = width1;
            voiceGridView.setLayoutParams(params1);
            voiceGridView.setColumnWidth((int) (dimension + 15f));
            voiceGridView.setStretchMode(GridView.NO_STRETCH);
            voiceGridView.setAdapter(voiceGridViewAdapter);
            voiceGridViewAdapter.notifyDataSetChanged();
        }

        initData();
    }

    @Override
    public void onBackPressed(){
        // Does not call super, so back only leaves through the confirmation dialog's positive
        // button.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        tipSaveEdit();
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                String text = editText.getText().toString();
                // Blocks a submit that has no text, no attachment and no voice clip; the text is
                // also capped at 500 characters.
                if (StringUtil.empty(text) && uploadImages.size() == 0 && voiceVos.size() == 0){
                    LogUtil.showTost("描述一下吧");
                    break;
                }
                if (text.length() > 500) {
                    LogUtil.showTost("描述不能超过500字");
                    break;
                }
                // Entries containing "http" are already on the server, so they are dropped from
                // uploadImages and only local paths are compressed and uploaded. selectImagesList
                // keeps them for display.
                List<String> images = new ArrayList<String>();
                for(String i : uploadImages){
                    if(! i.contains("http"))
                    images.add(i);

                }
                uploadImages.clear();
                uploadImages.addAll(images);
                uploadCount = uploadImages.size();
                uploadedCount = 0;
                CommonUtils.showProgressDialog(this, "");
                // With no local images the handler is told directly, so the count completes at
                // once. Otherwise the thread is started only if not alive, because starting a
                // Thread twice throws, and MyHandler is created once. Each image gets one message.
                if (uploadCount == 0)
                    handler.sendEmptyMessage(COMPRESS_RESULT);
                else {
                    if (!handlerThread1.isAlive()) {
                        handlerThread1.start();
                    }
                    if (handlerpost1 == null)
                        handlerpost1 = new MyHandler(handlerThread1.getLooper());
                    int i = 0;
                    for (; i < images.size(); i++) {
                        handlerpost1.obtainMessage(1, images.get(i)).sendToTarget();
                    }
                }

                break;
            case R.id.add_image:

                // Opens the picture picker; onActivityResult handles CHOOSE_FILE.
                startActivityForResult(new Intent(this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
                break;
            case R.id.add_voice:
                // At most 8 clips; the ninth attempt shows a toast instead of the recorder.
                if (voiceVos.size() >= 8) {
                    LogUtil.showTost("最多发送8条语音！");
                    break;
                }
                voiceDialog();
                break;
            // Toggles between the face panel and the keyboard, swapping the button background to
            // match.
            case R.id.face_show_btn:
                // --隐藏的时候显示
                if (!mIsFaceShow) {
                    mFaceRoot.setVisibility(View.VISIBLE);//显示表情
                    // --切换背景
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
                    mIsFaceShow = true;
                    mIsInputShow = false;
                    if (mInputMethodManager.isActive())
                        mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else { // 显示的时候隐藏
                    mFaceRoot.setVisibility(View.GONE);
                    editText.requestFocus();
                    mInputMethodManager.showSoftInput(editText, 0);
                    // 切换背景
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                    mIsFaceShow = false;
                    mIsInputShow = true;
                }
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // When the window loses focus, playback stops and the adapter redraws. A running recording
        // is ended the same way a dialog dismissal ends it, after the timer is cleared.
        if (!hasFocus){
            if (mediaPlayer != null){
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    voiceGridViewAdapter.notifyDataSetChanged();
                }
            }
            if (isRecoed) {
                isRecoed = false;
                timeHandle.removeCallbacks(runnable);
                builder.dismiss();
                voiceRecording.stop(true,true);
            }
        }
    }

    //时间处理
    private Handler timeHandle = new Handler() {

        // timeHandle only serves as the timer that runnable reposts itself on.
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
        }

    };


    /**
     * True from pressing ready until done or dismissal; every stop path clears it first, so
     * recording is stopped only once.
     */
    private boolean isRecoed = false;
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Adds one second per tick; once time reaches 120 it presses done itself, which caps a
            // clip at about two minutes.
            if (time >=120)
                done_btn.performClick();
            else {
            time += 1;
            voice_text.setText(time + "s");
            timeHandle.postDelayed(this, 1000);
            }
        }
    };

    //录音对话框
    private void voiceDialog(){
        // Builds the recording dialog. Ready starts recording into raw and mp3 files named from
        // the external files directory path plus a 17-digit millisecond timestamp, then starts the
        // one-second ticker. Done finishes and stores the clip.
        View voice_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_voice, null);
        final ImageButton ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
        done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
        voice_text = (TextView) voice_dialog.findViewById(R.id.voice_text);

        ready_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isRecoed = true;
                ready_btn.setVisibility(View.GONE);
                done_btn.setVisibility(View.VISIBLE);
                long startVoiceT = System.currentTimeMillis();
                String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
                File voiceFile = getExternalFilesDir(null);
                String path = voiceFile.getAbsolutePath();
                Log.i("mag", "path : " + path);
                voiceFileNameRaw = path + "." + str + ".raw";
                voiceFileNameMp3 = path + "." + str + ".mp3";
                voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
                time = 0;
                timeHandle.postDelayed(runnable, 1000);
            }
        });

        done_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

              AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>(){

                  @Override
                  protected void onPreExecute() {
                      super.onPreExecute();
                      CommonUtils.showProgressDialog(RepairPublicActivity.this, "");
                      // Cleared before dismiss, so the dismiss listener does not stop the recorder
                      // a second time; the background task stops it instead.
                      isRecoed = false;
                      timeHandle.removeCallbacks(runnable);
                      builder.dismiss();
                  }

                  @Override
                  protected void onPostExecute(String result) {
                      super.onPostExecute(result);
                      // time is still 0 if done is pressed within the first second, so no clip is
                      // added.
                      if (time <= 0) {
                          LogUtil.showTost("录音时间太短，请重新录制！");
                      } else {
                          VoiceVo voiceVo = new VoiceVo();
                          voiceVo.setTime(time + "");
                          voiceVo.setFilePath(voiceFileNameMp3);
                          voiceVos.add(voiceVo);
                          // Same width rule as initView: dp_64 + 30 px per clip, and the adapter
                          // is reset to redraw.
                          ViewGroup.LayoutParams params1 = voiceGridView.getLayoutParams();
                          float dimension = getResources().getDimension(R.dimen.dp_64);
                          int widthView1 = (int) (dimension + 30f);
                          int width1 = voiceVos.size() * widthView1;
                          params1.width = width1;
                          voiceGridView.setLayoutParams(params1);
                          voiceGridView.setColumnWidth((int) (dimension + 15f));
                          voiceGridView.setStretchMode(GridView.NO_STRETCH);
                          voiceGridView.setAdapter(voiceGridViewAdapter);
                          voiceGridViewAdapter.notifyDataSetChanged();
                      }
                      CommonUtils.cancelProgressDialog();

                  }

                  @Override
                  protected String doInBackground(String... params) {
                      // Stopping the recorder runs off the main thread; onPostExecute then updates
                      // the UI.
                      voiceRecording.stop(false,true);
                      return null;
                  }
              };

                asyncTask.execute(null, null, null);
            }
        });

        showVoiceDialog(voice_dialog);
    }

    //显示底部选择对话框
    public void showDialog(View view) {
        // A bottom-aligned, full-width dialog that closes on an outside tap. Its dismiss listener
        // also ends a recording if one is somehow active.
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
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isRecoed) {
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

    //显示录音的对话框
    public void showVoiceDialog(View view) {
        // Like showDialog but not cancelable by an outside tap, so a stray touch cannot end a
        // recording. Back still dismisses it, and the listener then stops the recorder.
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
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(isRecoed) {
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


    // 选择系统文件
    @Override
    protected void onActivityResult(final int arg0, final int arg1, final Intent data) {
        // Handles a system file pick: the Uri is turned into a path and added to both lists. The
        // request code is checked, but not the result code.
        if (data!=null && arg0==SELECT_FILE_SD) {
            Uri uri = data.getData();
            file = FileUtils.getFile(uri);
             FujianUtil.parse(file.getPath());
             FujianUtil.getFileName(file.getPath());
             String filePath = file.getPath();
             uploadImages.add(filePath);
             selectImagesList.add(filePath);
            gridviewInit();
        }

        switch (arg0) {
            // After the picture picker returns, for any result code, uploadImages is rebuilt from
            // the static selectImagesList, so whatever that list now holds becomes the upload set.
            case CHOOSE_FILE://选择照片后的处理

                if (selectImagesList.isEmpty()  ) {
                    mIsHasMedios = false;
                } else {
                    mIsHasMedios = true;
                }
                uploadImages.clear();
                uploadImages.addAll(selectImagesList);
                gridviewInit();
                break;
        }
        super.onActivityResult(arg0, arg1, data);
    }

    /**
     * Rebuilds the attachment grid with a fresh adapter each time. Below 9 items an extra cell is
     * counted, the one the click handler treats as the add button. With 4 items and dp_64 at 128
     * px, that is 5 × 143 = 715 px.
     */
    private void gridviewInit() {
        gridView.setSelector(new ColorDrawable(0));
        final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
        adapter.setImgDeleteListenter(new ZonePublishPicGridViewAdapter.ImgDeleteListenter() {
            @Override
            public void delete(String path) {
                // Image deletions feed DelSF in mode 4.
                deleteList.add(path);
            }
        });
        // The grid starts in normal mode; a long press switches the adapter into delete mode.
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
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        float dimension = getResources().getDimension(R.dimen.dp_64);
        int widthView = (int) (dimension + 15f);
        int width = size * widthView;
        params.width = width;
        gridView.setLayoutParams(params);
        gridView.setColumnWidth(widthView);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 从GridView选择图片，应退出表情面板
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;

                // A position equal to the list size is the trailing add cell, which opens the
                // photo-or-file chooser.
                if(position==selectImagesList.size()) {//点击了添加按钮
                    initDialog(1);
                }else{
                    // The MIME type suffix decides: jpg, jpeg, png and gif open in the image
                    // pager, and anything else opens in the attachment web view.
                    String type = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
                    if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") || type.endsWith("gif")) {
                        startActivity(new Intent(RepairPublicActivity.this, ImageViewPagerActivity.class)
                                .putStringArrayListExtra("selectedImgs",selectImagesList)
                                .putExtra("postion", position)
                                .putExtra("FROM_TYPE", fromType));
                        overridePendingTransition(0, 0);
                    } else {
                        FujianUtil fujianUtil = new FujianUtil();
                        fujianUtil.openAttachmentWebView(selectImagesList.get(position), "", "", RepairPublicActivity.this);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // 从GridView选择图片，应退出表情面板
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
     * Reuses one three-button layout for two choices. With REPAIR_STATUS the tip button means
     * completed ("2", attachments shown) and confirm means in progress ("1", attachments hidden).
     * With 1 the tip button opens the picture picker and confirm the file chooser.
     */
    public void initDialog(final int i) {

        avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
        avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
        avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
        avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);

        if (i == REPAIR_STATUS) {
            avatar_confirm.setText("处理中");
            avatar_cancel.setText("取消");
            avatar_tip.setText("已完成");
        } else if (i == 1){
            avatar_confirm.setText("文件");
            avatar_cancel.setText("取消");
            avatar_tip.setText("照片");
        }

        avatar_tip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            if (i == REPAIR_STATUS) {
                repair_status_tv.setText("已完成");
                repair_statu = "2";
                homework_file_ll.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.VISIBLE);
            }  else if (i == 1){
                startActivityForResult(new Intent(RepairPublicActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE",fromType),CHOOSE_FILE);
            }
            builder.cancel();
            }

        });

        avatar_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            if (i == REPAIR_STATUS) {
                repair_status_tv.setText("处理中");
                repair_statu = "1";
                homework_file_ll.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
            } else if (i == 1){
                Intent intent = new Intent(RepairPublicActivity.this,FileChooseViewPage.class);
                // Started without a request code, so onActivityResult never sees its result.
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
     * 初始化表情面板
     */
    private void initFaceView() {
        // Six face pages, each a GridView from getGridView; the page listener keeps mCurrentPage
        // current, and face clicks use it.
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 6; i++) {
            lv.add(getGridView(i));
        }
        FacePageAdeapter adapter = new FacePageAdeapter(lv);
        mFaceViewPager.setAdapter(adapter);
        //设置viewpager当前项
        mFaceViewPager.setCurrentItem(mCurrentPage);

        //页标
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();

        // 默认隐藏表情布局
        mFaceRoot.setVisibility(View.GONE);

        // 记录当前页
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int arg0) {
                mCurrentPage = arg0;
            }
        });

    }

    /**
     * 获取表情的gridview
     * @param i 表情页码
     * @return
     */
    private GridView getGridView(final int i){

        // Seven columns of faces. On pages 0–4 the delete key sits at position NUM; on the last
        // page, index 5, it sits at FACE_NUM % 20. Any other position inserts face number
        // mCurrentPage × NUM + position, so with NUM 20, page 2 position 3 inserts face 43.
        GridView gv = new GridView(this);
        gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GridView点击时的背景图片为透明色
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(0);
        gv.setHorizontalSpacing(20); // 设置GridView的横向间距
        gv.setVerticalSpacing(20);   // 设置GridView的纵向间距
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //表情居中
        gv.setGravity(Gravity.CENTER);
        //表情适配
        gv.setAdapter(new FaceAdapter(RepairPublicActivity.this, i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                //删除文字或表情
                if(mCurrentPage == (6 - 1)) { // 最后一页
                    // On the last page, the delete key's position depends on how many faces are
                    // left over.
                    if (arg2 == MyApplication.getInstance().FACE_NUM % 20) {

                        int selection = editText.getSelectionStart();
                        String text = editText.getText().toString();
                        if (selection > 0) {
                            String text2 = text.substring(selection - 1, selection); // 取出光标前的字符，后面用于判断是否在表情里
                            // If the character before the cursor is "]" and the text from the last
                            // "[" up to the cursor is a known face key, the whole token is
                            // removed; otherwise one character is. Math.max turns a missing "["
                            // (-1) into 0.
                            if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {
                                int start = text.lastIndexOf("[", selection - 1); // 反向查找字符第一次在当前字符串出现的位置
                                int end = selection;
                                editText.getText().delete(start, end);
                                return;
                            }
                            editText.getText().delete(selection - 1, selection);
                        }
                    }  else { // 添加表情
                        float textsize = editText.getTextSize();
                        int count = (mCurrentPage * MyApplication.getInstance().NUM) + arg2;
                        // The drawable ID is looked up at the same index as the key in
                        // mFaceMapKeys.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);

                        if(bitmap != null) { // 有对应图片
                            int rawHeigh = bitmap.getHeight();
                            int rawWidth = bitmap.getWidth();
                            // Faces are scaled to a square 10 px larger than the text size. With a
                            // 42 px text size and a 104 px source, the target is 52 px, a scale of
                            // 0.5.
                            int newHeight = (int)textsize + 10;
                            int newWidth  =(int)textsize + 10;
                            // 缩放图片动作
                            float heightScale = ((float) newHeight) / rawHeigh;
                            float widthScale = ((float) newWidth) / rawWidth;
                            Matrix matrix = new Matrix();
                            matrix.postScale(widthScale, heightScale);
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(RepairPublicActivity.this, newBitmap);
                            String emojiStr = mFaceMapKeys.get(count);
                            SpannableString spannableString = new SpannableString(emojiStr);
                            // The image replaces the text from "[" through "]"; append always adds
                            // at the end, not at the cursor.
                            spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            editText.append(spannableString);
                        } else {
                            // Without a bitmap, the key text goes in at the cursor, and the cursor
                            // moves past it.
                            String ori = editText.getText().toString();
                            int index = editText.getSelectionStart();
                            StringBuilder stringBuilder = new StringBuilder(ori);
                            stringBuilder.insert(index, mFaceMapKeys.get(count));
                            editText.setText(stringBuilder.toString());
                            editText.setSelection(index + mFaceMapKeys.get(count).length());
                        }
                    }
                } else {
                    // 删除文字或者表情
                    if(arg2 == MyApplication.getInstance().NUM) {
                        // Same token-aware delete as on the last page.
                        int selection = editText.getSelectionStart();
                        String text = editText.getText().toString();
                        if (selection > 0) {
                            String text2 = text.substring(selection - 1, selection);
                            if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {
                                int start = text.lastIndexOf("[", selection - 1);
                                int end = selection;
                                editText.getText().delete(start, end);
                                return;
                            }
                            editText.getText().delete(selection - 1, selection);
                        }
                    } else { // 添加表情
                        float textsize = editText.getTextSize();
                        // Same face-index rule as on the last page.
                        int count = (mCurrentPage * MyApplication.getInstance().NUM) + arg2;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);

                        if(bitmap != null) {
                            int rawHeigh = bitmap.getHeight();
                            int rawWidth = bitmap.getWidth();
                            int newHeight = (int)textsize + 10;
                            int newWidth  =(int)textsize + 10;
                            // 计算缩放因子
                            float heightScale = ((float) newHeight) / rawHeigh;
                            float widthScale = ((float) newWidth) / rawWidth;
                            // 新建缩放动作
                            Matrix matrix = new Matrix();
                            matrix.postScale(widthScale, heightScale);
                            // 新建缩放后图片bitmap
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                            // 新建ImageSpan
                            ImageSpan imageSpan = new ImageSpan(RepairPublicActivity.this, newBitmap);
                            // 表情对应的字符串
                            String emojiStr = mFaceMapKeys.get(count);
                            // 组合imageSpan和string新建SpannableString
                            SpannableString spannableString = new SpannableString(emojiStr);
                            // 用ImageSpan对象替换表情文字
                            spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
     * gridview中item的内容为一个ImageView,这里设置ImageView禁止拖动事件
     * @return 拦截拖动的触摸监听
     */
    private View.OnTouchListener forbidenScroll(){
        // Consumes ACTION_MOVE so the face grid does not scroll; all other events pass through to
        // the item click.
        return new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent. ACTION_MOVE) {
                    return true ;
                }
                return false ;
            }
        };
    }

    /**
     * Images are keyed by their path, and voice files by "path|time", which postThread splits to
     * name the upload. Entries whose file does not exist on disk, such as remote URLs, are
     * skipped. The LinkedHashMap keeps images before voice, and a repeated path collapses to one
     * entry.
     */
    private LinkedHashMap<String,File> buildFiles(){
        LinkedHashMap<String, File> files = new LinkedHashMap<>();

        for (String filepath : uploadImages) {
            File file = new File(filepath);
            if(file.exists())
            files.put(filepath, file);
        }
        if (voiceVos.size() > 0) {
            for (VoiceVo i : voiceVos) {
                File file = new File(i.getFilePath());
                if(file.exists())
                files.put(i.getFilePath() + "|" + i.getTime(), file);
            }
            return files;
        } else
            return files;
    }



    /**
     * 报修
     */
    private HashMap<String, Object> buildRepairPublicParams(String Title, int MainType) {
        // Title is left out when empty. FavorSource is passed as the StringBuilder itself, and
        // postThread writes its text.
        Map<String, Object> params = new HashMap<>();
        if (Title != null && !"".equals(Title))
            params.put("Title", Title);
        params.put("MainType", MainType);
        params.put("Class_ID", defRange.getRangeID());
        params.put("FavorSource", FavorSource);
        params.put("SMS", SMS);
        params.put("Rang", Rang);
        return (HashMap<String, Object>) params;
    }

    /**
     * 编辑报修
     */
    private HashMap<String, Object> buildEditRepairParams(String Title, int MainID, int AddUser, String DelSF) {
        // DelSF carries the JSON array of removed original attachments; MainID and AddUser come
        // from repairDetail.
        Map<String, Object> params = new HashMap<>();
        if (Title != null && !"".equals(Title))
            params.put("Title", Title);
        params.put("MainID", MainID);
        params.put("AddUser", AddUser);
        params.put("DelSF", DelSF);
        params.put("Class_ID", defRange.getRangeID());
        params.put("SMS", SMS);
        params.put("Rang", Rang);
        params.put("FavorSource", FavorSource);
        return (HashMap<String, Object>) params;
    }

    /**
     * 办理
     */
    private HashMap<String, Object> buildRepairDisposeParams(String intro, int MainID) {
        // Status carries repair_statu, where "1" is in progress and "2" is completed.
        Map<String, Object> params = new HashMap<>();
        if (intro != null && !"".equals(intro))
            params.put("intro", intro);
        params.put("MainID", MainID);
        params.put("Status", repair_statu);
        params.put("FavorSource", FavorSource);
        params.put("SMS", SMS);
        params.put("Rang", Rang);
        return (HashMap<String, Object>) params;
    }

    /**
     * 评价
     */
    private HashMap<String, Object> buildRepairEvaluateParams(String SContent, int MainID, int Star) {
        // Star is the whole-number rating; no SMS or Rang flags go with an evaluation.
        Map<String, Object> params = new HashMap<>();
        if (SContent != null && !"".equals(SContent))
            params.put("SContent", SContent);
        params.put("MainID", MainID);
        params.put("Star", Star);
        params.put("FavorSource", FavorSource);
        return (HashMap<String, Object>) params;
    }

    /**
     * Runs postThread in the background. postThread returns "" on a network failure, which
     * JSONObject cannot parse, so that case lands in the catch and shows the retry toast. On
     * HasError false, handler message 3 closes the screen.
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
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        CommonUtils.cancelProgressDialog();
                    } else {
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
     * 上传
     * @param params
     * @param files
     * @param url_con
     * @return
     */
    public String postThread(Map<String, Object> params, Map<String, File> files, String url_con) {
        // Writes a multipart/form-data body by hand, with a random UUID boundary: one text part
        // per param, then one SourceFile part per file, then the closing boundary. It returns the
        // response body, or "" if an IOException occurs.
        String result = "";
        String BOUNDARY = UUID.randomUUID().toString(); // 内容分隔线
        String PREFIX, LINEND;
        PREFIX = "--";
        LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        String url = url_con;
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        try {
            URL uri = new URL(url);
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
            // Each upload carries the user token, phone, device, app version and OS version as
            // custom headers.
            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
            conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
            conn.addRequestProperty("sgDeviceType", "3");
            conn.addRequestProperty("sgDevice", Build.BRAND + " " + Build.MODEL);
            conn.addRequestProperty("sgVersion", MyApplication.getVersion());
            conn.addRequestProperty("sgSystem", android.os.Build.VERSION.RELEASE);
            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
            conn.addRequestProperty("sgDesc", "");

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {//构建表单字段内容
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINEND);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINEND);
                sb.append("Content-Type: text/plain; charset=" + CHARSET + LINEND);
                sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
                sb.append(LINEND);
                // The value is written through StringBuilder.append(Object), so the FavorSource
                // builder and the Integer flags are sent as their text.
                sb.append(entry.getValue());
                sb.append(LINEND);
            }

            outStream = new DataOutputStream(conn.getOutputStream());
            // getBytes() with no argument uses the platform default charset, which is UTF-8 on
            // Android.
            outStream.write(sb.toString().getBytes());

            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {// 发送文件数据
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append(PREFIX);
                    sbFile.append(BOUNDARY);
                    sbFile.append(LINEND);
                    String filename = file.getValue().getName();
                    if (filename.endsWith(".mp3") && file.getKey().contains("|")) {
                        // The clip length is the text after the first "|". A file "a.mp3" keyed
                        // "…/a.mp3|12" is sent as filename "a.mp3x12" with filetype "mp3".
                        String time = file.getKey().substring(file.getKey().indexOf("|") + 1, file.getKey().length());

                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename + "x" + time + "\";filetype=\"" + "mp3" + "\"" + LINEND);

                    } else
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename + "\"" + LINEND);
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
            }

            // 请求结束标志
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
            // The closing boundary is "--" + BOUNDARY + "--" followed by CRLF.
            outStream.write(end_data);
            outStream.flush();

            // 得到响应码
            conn.getResponseCode();
            // getResponseCode runs the request first; for HTTP error codes getInputStream throws
            // IOException, and the method returns "".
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
                    e.printStackTrace();
                }
            }
            if (conn != null)
                conn.disconnect();
        }
        return result;

    }

    /**
     * A tap on the Activity outside child views hides the keyboard, the toolbar and the face
     * panel, and resets both flags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (RepairPublicActivity.this.getCurrentFocus() != null
                    && RepairPublicActivity.this.getCurrentFocus().getWindowToken() != null) {
                // 隐藏输入法键盘
                mInputMethodManager.hideSoftInputFromWindow(RepairPublicActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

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
     * The first touch on the text box opens the keyboard and toolbar and closes the face panel. It
     * returns false, so the EditText still handles the touch.
     */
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

    /**
     * 提示离开编辑
     */
    private void tipSaveEdit() {
        // Only the positive button finishes the Activity; the negative one just closes the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃编辑？");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Fetches the departments and adds each as a RangeVo (name, ClassID) to rangeVos for the
     * department chooser. In mode 1 the first becomes the selected defRange. Error replies show a
     * toast with the server's message and code.
     */
    public void apiDepartList() {
        MyApplication.client.get( "http://repair.example:8080/Api/AppRepair/ApiGetAcceptanceDepartment", new AsyncHttpResponseHandler() {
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
                        LogUtil.showToast(RepairPublicActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        List<DepartmentVo> temp_noticeList = new ArrayList<DepartmentVo>();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                // A parse failure leaves temp_noticeList empty, so no ranges are
                                // added.
                                temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<DepartmentVo>>() {}.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            for (DepartmentVo departmentVo : temp_noticeList){
                                RangeVo rangeVo = new RangeVo();
                                rangeVo.setRangeName(departmentVo.getName());
                                rangeVo.setRangeID(departmentVo.getClassID());
                                rangeVos.add(rangeVo);
                            }
                            if (repairType == 1) {
                                defRange = rangeVos.get(0);
                                defRange.setRangeSelect(true);
                                repair_department_tv.setText(defRange.getRangeName());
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
     * Runs on handlerThread1. Each what-1 message carries a path and posts a CompressImageRunnale
     * to the same looper, so compressions run one after another in the order they were sent.
     */
    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String filePath = (String) msg.obj;
                    handlerpost1.post(new CompressImageRunnale(filePath));
                    break;
            }
        }
    }

    /**
     * Compresses one attachment. Only .jpg and .png files that exist locally are shrunk, and the
     * new path replaces the old one at the same index of uploadImages for buildFiles to read. Each
     * branch, including the catch, sends one COMPRESS_RESULT, which the main handler counts toward
     * uploadCount.
     */
    class CompressImageRunnale implements Runnable {
        String filePath = "";

        public CompressImageRunnale(String filePath) {
            this.filePath = filePath;
        }

        public void run() {
            try {
                String type = FujianUtil.getFileType(filePath);
                if (".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    // 本地存在的图片才压缩
                    String path;
                    if (new File(filePath).exists())
                        path = PicUtil.getSmallImageFromFileAndRotaing(filePath,isOriginal);
                    else
                        path = filePath;
                    // A path missing from uploadImages (index -1) is left alone; the message is
                    // still sent.
                    int index = uploadImages.indexOf(filePath);
                    if (index != -1)
                    {
                        uploadImages.remove(index);
                        uploadImages.add(index,path);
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

}
