/*
 * Runs one screen that creates, reviews or edits three kinds of OA entries: blog posts, document
 * ("pi wen") replies and leave requests. The TYPE and repairType intent extras decide which
 * sections show, which checks run and which endpoint receives the post. Text with emoji spans,
 * picked images and files, and recorded voice clips are gathered into the static lists
 * selectImagesList and uploadImages and into voiceVos. On submit, tv_right validates the form and
 * queues each local file on handlerThread1, where jpg/png images are compressed and swapped in
 * place; each job then reports COMPRESS_RESULT to the main-thread handler. When the count
 * completes, that handler builds the params and file map and starts an AsyncTask that writes a
 * hand-built multipart POST; a success reply ends in message 0, which broadcasts a refresh and
 * finishes.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.DelSFVo;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.LeaveTypeVO;
import com.Tortavex.iKuihua.entry.LeaveVO;
import com.Tortavex.iKuihua.entry.NoticeSourceVO;
import com.Tortavex.iKuihua.entry.PiWenUserVo;
import com.Tortavex.iKuihua.entry.StudentVO;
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
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.iKuihua.yuyin.VoiceRecording;
import com.google.gson.Gson;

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
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/*博文、批文与请假的发布/审核/修改*/
public class OAPublishActivity extends UMBaseActivity implements OnTouchListener, OnClickListener {

    /**
     * Thirty seconds in milliseconds (30 × 1000 = 30000), used as both the connect and the read
     * timeout by all three upload methods.
     */
    private static final int TIME_OUT = 30 * 1000;
    private static final String CHARSET = "utf-8";
    private static final int SELECT_FILE_SD = 2;
    /**
     * Message code that every compression job sends to the main-thread handler, and that onClick
     * sends directly when no local file needs compressing; the handler counts these to know when
     * all files are ready.
     */
    public static final int COMPRESS_RESULT = 5;

    /**
     * Leave endpoint picked in initView from repairType (1 add, 2 approve, 3 edit) and fromParent;
     * only addLeaveTaskThread reads it, while the blog and document uploads build their own local
     * url.
     */
    private String url = "";
    private MyTextView tv_title, tv_right;
    private LinearLayout leave_view;
    private LinearLayout child_leave_view;
    EditText editText;
    EditText oa_substitute_edit;
    private LinearLayout mFaceRoot;// 表情布局
    Context mContext;
    private ViewPager mFaceViewPager;//表情滑动ViewPager
    List<String> mFaceMapKeys;//表情名称
    private Dialog builder = null;
    private View avatar_dialog;
    private TextView avatar_confirm;
    private TextView avatar_tip;
    private TextView avatar_cancel;
    private MediaPlayer mediaPlayer;
    private VoiceRecording voiceRecording;
    /**
     * Static, so it outlives any one instance, which is why onCreate clears it. It holds every
     * entry shown in the picture grid (local paths, remote URLs of an edited leave, collection
     * URLs) and is the list handed to the grid adapter and the image viewer.
     */
    public static ArrayList<String> selectImagesList = new ArrayList<String>();
    MyGridView gridView;
    private LinearLayout faceRL;
    private FaceViewPage faceViewPage;
    /**
     * Handler on handlerThread1's looper, created on the first submit that has local files and
     * reused for later submits.
     */
    public MyHandler handlerpost1;
    private ImageView add_voice;
    private ImageView add_image;
    /**
     * Main-thread handler used only to schedule the one-second recording tick; it handles no
     * messages of its own.
     */
    private Handler timeHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private Button done_btn;
    MyGridView voiceGridView;
    /**
     * Raw and mp3 targets of the current recording; both names carry the same millisecond
     * timestamp, and only the mp3 path is stored in the resulting VoiceVo.
     */
    String voiceFileNameRaw;
    String voiceFileNameMp3;
    VoiceGridViewAdapter voiceGridViewAdapter;
    /**
     * Recorded clips plus, in leave edit mode, the existing remote clips; the add_voice check caps
     * it at 8 entries, and the voice adapter is built over this same list.
     */
    private List<VoiceVo> voiceVos = new ArrayList<>();
    /**
     * Seconds elapsed in the current recording, advanced by runnable; it becomes the clip length
     * stored in VoiceVo and later appended to the upload filename.
     */
    private int time;
    /**
     * True from the ready tap until done is tapped or the dialog is dismissed; the dismiss
     * listeners use it to tell an abandoned recording from one that done already stopped.
     */
    private boolean isRecoed = false;
    private TextView voice_text;
    /**
     * Passed to PicUtil.getSmallImageFromFileAndRotaing by every compression job; nothing in this
     * activity sets it to true.
     */
    private boolean isOriginal = false;
    private boolean fromParent = false;
    private String fromType;
    /**
     * Mode selector from the intent: 1 new, 2 approve and 3 edit for leave; 4 and 7 host reply, 5
     * undertaker reply and 6 reader reply for documents; 1 also means a new document. Defaults to
     * 0 when the extra is absent.
     */
    private int repairType;
    /**
     * Static list of what will actually be uploaded; on submit it is cut down to local paths, and
     * compression jobs replace each original path with its compressed path at the same index.
     */
    public static ArrayList<String> uploadImages = new ArrayList<String>();
    /**
     * Number of local files queued for compression on this submit; COMPRESS_RESULT messages raise
     * uploadedCount until the two match.
     */
    int uploadCount;
    int uploadedCount;
    /**
     * Request code passed to startActivityForResult for the picture bucket; onActivityResult
     * answers it by syncing uploadImages from selectImagesList.
     */
    private final int ONLINE_SUBMIT = 3;
    private final int CHOOSE_FILE = 1;
    AsyncTask<Void, Void, String> addBlogInfoTask;
    ToggleButton comment_switch;
    private final int WHETHEE_COMMENT = 0;
    TextView leave_time;
    TextView leave_length;
    TextView leave_type;
    private LinearLayout leave_approve;
    TextView leave_child_name;
    TextView leave_child_class;
    private LinearLayout leave_file_ll;
    private LinearLayout blog_comment;
    private File file;
    String leave_sub = "";
    public static List<LeaveTypeVO> selectObjs = new ArrayList<LeaveTypeVO>();
    /**
     * Sys_Config_Value of the chosen leave type; 0 means none has been chosen yet, and the leave
     * checks refuse to submit in that state.
     */
    int leave_type_str = 0;
    /**
     * Filled from the leave length and leave time views only when a new or edited leave is
     * submitted, then passed to buildLeaveParams.
     */
    String applyDays = "";
    String applyDate = "";
    /**
     * 1 or 0 from the blog comment switch; it starts at 1 to match the switch, which initView sets
     * checked.
     */
    private int ifComment = 1;
    /**
     * 1 when the approve switch is checked and 2 when it is not; sent as Status in approve mode.
     * It starts at 1 because the switch starts checked.
     */
    private int approve_status = 1;
    ToggleButton leave_approve_switch;
    StudentVO selctStudentVO;
    private LeaveVO leaveDetail;
    AsyncTask<Void, Void, String> addLeaveTask;
    /**
     * Id of the leave record being approved or edited, read from the MainID extra in modes 2 and
     * 3; 0 when the extra is missing.
     */
    private long MainID;
    private int mCurrentPage = 0;//当前页，表情使用
    private boolean mIsInputShow = false;//软键盘显示变量，表情使用
    private boolean mIsHasMedios = false;//消息内容是否有媒体文件，发表状态使用
    private boolean mIsFaceShow = false;//表情是否显示
    /**
     * Attachments of the leave being edited; initData treats type 17 as voice and every other type
     * as a picture or file, and the leave send path matches deleted paths against its URLs.
     */
    private List<NoticeSourceVO> contentSF;
    /**
     * Paths removed through either grid adapter's delete callback; in leave edit mode the ones
     * that match a contentSF URL are sent back as DelSF ids.
     */
    private ArrayList<String> deleteList = new ArrayList<String>();
    private ToggleButton push_open_off;
    private LinearLayout Tipsay_RL;
    private TextView Tipsay_Tv;
    /**
     * Comma-joined ids from the multi-person picker (request 103); sent as YueduID for a new
     * document and as Undertakers in modes 4 and 7.
     */
    String idSubString = "";
    ToggleButton reply_document_switch;
    MyTextView document_main_person;
    MyTextView document_undertake_persons;
    LinearLayout document_title_view;
    LinearLayout reply_document_ll;
    LinearLayout undertake_reply_document_ll;
    LinearLayout document_persons_view;
    EditText document_title_et;
    MyTextView document_undertake_person_title;
    MyTextView document_undertake_persons_text;
    /**
     * Host chosen through request 102; a new document cannot be submitted while this is null.
     */
    PiWenUserVo selectPersonVO;
    List<PiWenUserVo> selectPersonVOs;
    AsyncTask<Void, Void, String> addDocumentTask;
    /**
     * Id of the document being answered, from the i_id extra; sent as ID in reply modes 4 to 7.
     */
    private String doc_ID;
    ToggleButton undertake_reply_document_switch;
    private MyTextView undertake_reply_document_title;
    LinearLayout document_main_person_ll;
    /**
     * String flag "1"/"0" set from the reply switches; initView forces "0" in modes 4, 5 and 7 and
     * unchecks the matching switch so both agree.
     */
    private String IsChecked = "1";
    /**
     * SMS and Rang change together from push_open_off, so they are always both "1" or both "0".
     */
    private String SMS = "0";
    private String Rang = "0";
    /**
     * Collection items received through the CHOOSE_COLLECTION broadcast; their Fa_Source_IDs are
     * joined into FavorSource at send time.
     */
    private List<CollectionListVo> collectionListVoALL = new ArrayList<>();
    /**
     * Comma-joined collection ids; emptied and rebuilt each time the handler is about to send, so
     * a repeated submit does not duplicate ids.
     */
    private StringBuilder FavorSource = new StringBuilder();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_publish);
        // One receiver takes both chooser results. Passing Constant.CHOOSE_FILE_PERMISSION means
        // Android delivers only broadcasts from senders holding that permission; onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter("CHOOSE_FILE");
        intentFilter.addAction("CHOOSE_COLLECTION");
        registerReceiver(broadcastReceiver, intentFilter, Constant.CHOOSE_FILE_PERMISSION, null);
        mContext = this;
        // The emoji keys are copied into a list so a grid index can pick a key; the click handler
        // takes the drawable from values() of the same map at the same index, which keeps key and
        // image paired.
        Set<String> keySet = MyApplication.getInstance().getmFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);
        // Both lists are static and would still hold the last screen's files, so they are emptied
        // before anything adds to them.
        selectImagesList.clear();
        uploadImages.clear();
        voiceRecording = new VoiceRecording();
        mediaPlayer = new MediaPlayer();
        Intent i = getIntent();
        fromType = i.getStringExtra("TYPE");
        repairType = i.getIntExtra("repairType", 0);
        fromParent = i.getBooleanExtra("fromParent", false);
        doc_ID = i.getStringExtra("i_id");
        // Order matters: initView reads fromType and repairType and loads leaveDetail and
        // contentSF; gridviewInit creates voiceGridViewAdapter; initData then fills voiceVos and
        // attaches that adapter, so it must run last.
        initView();
        gridviewInit();
        initFaceView();
        if (repairType == 3) {
            initData();
        }
    }

    /**
     * Started only on the first submit with local files, so compression happens off the main
     * thread; onDestroy quits its looper, which drops any job still queued.
     */
    public HandlerThread handlerThread1 = new HandlerThread("handler_thread1");
    /**
     * Handles the file chooser and the collection picker. Each result is added to both lists, so
     * it is shown and uploaded, and then the grid is rebuilt to show it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CHOOSE_FILE".equals(action)) {
                String path = intent.getStringExtra("filePath");
                uploadImages.add(path);
                selectImagesList.add(path);
                gridviewInit();
            }
            if ("CHOOSE_COLLECTION".equals(action)) {
                List<CollectionListVo> collectionListVos = (List<CollectionListVo>)
                        intent.getSerializableExtra("collectionList");
                // The collection ids are kept for FavorSource. Their URLs enter the upload list,
                // but onClick later drops every entry containing "http", so these items reach the
                // server only as ids.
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
     * Runs on handlerThread1. Message 1 carries a file path in obj; it is handed to a
     * CompressImageRunnale on the same looper, so jobs run one at a time in the order they were
     * queued.
     */
    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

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
     * Always sends exactly one COMPRESS_RESULT to the main-thread handler: after compressing, for
     * a non-image file, or after an exception. That keeps uploadedCount able to reach uploadCount.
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
                // Only .jpg and .png extensions, in any case, are compressed; files such as gif or
                // documents are uploaded unchanged.
                if (".jpg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)) {
                    String path = PicUtil.getSmallImageFromFileAndRotaing(filePath, isOriginal);
                    // Swapping at the same index keeps upload order. If the original path is no
                    // longer in the list, indexOf gives -1 and the compressed path is not added.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the player is released and the compression
        // looper stopped when the screen goes away.
        unregisterReceiver(broadcastReceiver);
        mediaPlayer.release();
        handlerThread1.quit();
    }

    private void initView() {
        sms_LL = (LinearLayout) getView(R.id.sms_LL);
        push_open_off = (ToggleButton) getView(R.id.push_open_off);
        // Both flags follow the one switch; they are sent in leave add, approve and edit, and SMS
        // alone is sent in document modes 1, 4, 5 and 7.
        push_open_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SMS = "1";
                    Rang = "1";
                } else {
                    SMS = "0";
                    Rang = "0";
                }
            }
        });
        Tipsay_RL = (LinearLayout) getView(R.id.Tipsay_RL);
        // Opens the contact picker in substitute-teacher mode. The classes and departments from
        // the last result are passed back in, and the answer returns through onActivityResult with
        // resultCode 111.
        Tipsay_RL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //调用新的activity
                Intent intent = new Intent(OAPublishActivity.this, ChooseContactPersonActivity.class);
                intent.putExtra("fromType", "6");
                intent.putExtra("isTipSay",true);
                intent.putExtra("classes", (Serializable) classes);
                intent.putExtra("departes", (Serializable) departVOs);
                startActivityForResult(intent, 11);
            }
        });
        Tipsay_Tv = (TextView) getView(R.id.Tipsay_Tv);
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_title = (MyTextView) getView(R.id.tv_title);
        tv_right = (MyTextView) getView(R.id.tv_right);
        tv_right.setOnClickListener(this);
        leave_view = (LinearLayout) findViewById(R.id.leave_view);
        child_leave_view = (LinearLayout) findViewById(R.id.child_leave_view);
        leave_approve = (LinearLayout) findViewById(R.id.leave_approve);
        leave_file_ll = (LinearLayout) findViewById(R.id.leave_file_ll);
        blog_comment = (LinearLayout) findViewById(R.id.blog_comment);
        leave_approve_switch = (ToggleButton) findViewById(R.id.leave_approve_switch);
        // The approve and comment switches start checked to match the defaults approve_status = 1
        // and ifComment = 1.
        leave_approve_switch.setChecked(true);
        leave_approve_switch.setOnClickListener(this);
        comment_switch = (ToggleButton) findViewById(R.id.blog_comment_switch);
        comment_switch.setChecked(true);
        comment_switch.setOnClickListener(this);
        add_image = (ImageView) getView(R.id.add_image);
        add_image.setOnClickListener(this);
        add_voice = (ImageView) getView(R.id.add_voice);
        add_voice.setOnClickListener(this);
        voiceGridView = (MyGridView) getView(R.id.leave_voice_gridview);
        gridView = (MyGridView) findViewById(R.id.oa_publish_pic_gridview);
        faceRL = (LinearLayout) findViewById(R.id.faceRL);
        editText = (EditText) findViewById(R.id.oa_publish_edit);
        oa_substitute_edit = (EditText) findViewById(R.id.oa_substitute_edit);
        mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        leave_file_ll.setVisibility(View.VISIBLE);
        leave_time = (TextView) getView(R.id.leave_time);
        leave_length = (TextView) getView(R.id.leave_length);
        leave_type = (TextView) getView(R.id.leave_type);
        leave_type.setOnClickListener(this);
        leave_child_name = (TextView) getView(R.id.leave_child_name);
        leave_child_name.setOnClickListener(this);
        leave_child_class = (TextView) getView(R.id.leave_child_class);
        leave_child_class.setOnClickListener(this);
        // Default leave start is today plus the morning marker and the default length is 0.5 days;
        // on submit the marker becomes a clock time, so "yyyy-MM-dd 上午" is sent as "yyyy-MM-dd
        // 08:00:00".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date();
        String nowStr = sdf.format(nowDate);
        leave_time.setText(nowStr + " 上午");
        leave_time.setOnClickListener(this);
        leave_length.setText("0.5");
        leave_length.setOnClickListener(this);

        //pi_wen
        document_title_view = (LinearLayout)findViewById(R.id.document_title_view);
        reply_document_ll = (LinearLayout)findViewById(R.id.reply_document_ll);
        undertake_reply_document_ll = (LinearLayout)findViewById(R.id.undertake_reply_document_ll);
        document_main_person_ll = (LinearLayout)findViewById(R.id.document_main_person_ll);
        document_persons_view = (LinearLayout)findViewById(R.id.document_persons_view);
        document_title_et = (EditText)findViewById(R.id.document_title_et);
        document_undertake_persons_text = (MyTextView)findViewById(R.id.document_undertake_persons_text);
        document_undertake_person_title = (MyTextView)findViewById(R.id.document_undertake_person_title);
        document_undertake_persons = (MyTextView)findViewById(R.id.document_undertake_persons);
        document_undertake_persons.setOnClickListener(this);
        document_main_person = (MyTextView)findViewById(R.id.document_main_person);
        document_main_person.setOnClickListener(this);
        reply_document_switch = (ToggleButton)findViewById(R.id.reply_document_switch);
        undertake_reply_document_switch = (ToggleButton)findViewById(R.id.undertake_reply_document_switch);
        undertake_reply_document_title = (MyTextView)findViewById(R.id.undertake_reply_document_title);
        reply_document_switch.setChecked(true);
        reply_document_switch.setOnClickListener(this);
        undertake_reply_document_switch.setOnClickListener(this);


        // Each fromType reveals its own sections and sets the title and hint; any section not made
        // visible here keeps the visibility it has in the layout.
        if ("BLOG".equals(fromType)) {
            blog_comment.setVisibility(View.VISIBLE);
            tv_title.setText("添加博文");
            editText.setHint("写点什么...");
        } else if ("DOCUMENT".equals(fromType)) {
            sms_LL.setVisibility(View.VISIBLE);
            document_title_view.setVisibility(View.VISIBLE);
            document_persons_view.setVisibility(View.VISIBLE);
            tv_title.setText("新建批文");
            editText.setHint("写点什么...");
            // All reply modes hide the host picker and the title field, because a reply only adds
            // an opinion to an existing document identified by doc_ID.
            if (repairType==4||repairType==5||repairType==6||repairType==7){
                document_main_person_ll.setVisibility(View.GONE);
                document_title_view.setVisibility(View.GONE);
                editText.setHint("回复意见...");
            }
            // Host reply: the persons row picks undertakers (see the document_undertake_persons
            // click) and the reply switch starts unchecked with IsChecked "0".
            if (repairType==4){
                tv_title.setText("主办人回复");
                IsChecked="0";
                reply_document_switch.setChecked(false);
                document_undertake_person_title.setText("承办人");
                reply_document_ll.setVisibility(View.VISIBLE);
            }
            // Undertaker reply: the SMS row starts hidden and the undertake switch shows it again
            // only while that switch is checked.
            if (repairType == 5){
                tv_title.setText("承办人回复");
                IsChecked="0";
                sms_LL.setVisibility(View.GONE);
                undertake_reply_document_ll.setVisibility(View.VISIBLE);
                document_persons_view.setVisibility(View.GONE);
            }
            // Reader reply: only the text box remains, with no attachment row, grids or persons,
            // so the send has just ID and Content.
            if (repairType == 6){
                sms_LL.setVisibility(View.GONE);
                tv_title.setText("阅读人回复");
                leave_file_ll.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                voiceGridView.setVisibility(View.GONE);
                document_persons_view.setVisibility(View.GONE);
            }
            // Second host-reply form: the undertake switch is relabelled as whether to close this
            // document, its state drives IsChecked, and Undertakers is sent from idSubString as in
            // mode 4.
            if (repairType == 7){
                sms_LL.setVisibility(View.VISIBLE);
                tv_title.setText("主办人回复");
                IsChecked="0";
                undertake_reply_document_title.setText("是否办结本批文");
                undertake_reply_document_switch.setChecked(false);
                document_persons_view.setVisibility(View.GONE);
                undertake_reply_document_ll.setVisibility(View.VISIBLE);
            }
        } else if ("LEAVE".equals(fromType)) {
            // A parent requests leave for a child, so the child picker shows and the substitute
            // text and SMS row are hidden; a teacher gets the substitute text and SMS row.
            if (fromParent) {
                child_leave_view.setVisibility(View.VISIBLE);
                oa_substitute_edit.setVisibility(View.GONE);
                sms_LL.setVisibility(View.GONE);
            } else {
                sms_LL.setVisibility(View.VISIBLE);
                oa_substitute_edit.setVisibility(View.VISIBLE);
            }
            leave_view.setVisibility(View.VISIBLE);
            editText.setHint("事由");
            // The endpoint is fixed here for the later send: new leave, student or staff version
            // by fromParent; only the staff version offers the substitute picker.
            if (repairType == 1) {
                tv_title.setText("新增请假");
                if (fromParent) {
                    url = "http://oa-api.example:8080/Api/AppLeave/ApiAddStudentLeave";
                } else {
                    url = "http://oa-api.example:8080/Api/AppLeave/ApiAddLeave";
                    Tipsay_RL.setVisibility(View.VISIBLE);
                }
            } else if (repairType == 2) {
                // Approve mode hides the whole leave form and shows only the approve switch and
                // the text box, which now holds the review opinion sent as intro.
                tv_title.setText("请假审核");
                leave_view.setVisibility(View.GONE);
                oa_substitute_edit.setVisibility(View.GONE);
                child_leave_view.setVisibility(View.GONE);
                if (fromParent) {
                    url = "http://oa-api.example:8080/Api/AppLeave/ApiApproveStudentLeave";
                } else {
                    url = "http://oa-api.example:8080/Api/AppLeave/ApiApproveLeave";
                }
                MainID = getIntent().getLongExtra("MainID", 0);
                leave_approve.setVisibility(View.VISIBLE);
                editText.setHint("审核意见");
            } else if (repairType == 3) {
                tv_title.setText("修改请假");
                leave_approve.setVisibility(View.GONE);
                if (fromParent) {
                    url = "http://oa-api.example:8080/Api/AppLeave/ApiEditStudentLeave";
                } else {
                    url = "http://oa-api.example:8080/Api/AppLeave/ApiEditLeave";
                    Tipsay_RL.setVisibility(View.VISIBLE);
                }
                MainID = getIntent().getLongExtra("MainID", 0);
                leaveDetail = (LeaveVO) getIntent().getSerializableExtra("leaveDetail");
                contentSF = (List<NoticeSourceVO>) getIntent().getSerializableExtra("contentSF");
            }
        }
    }

    /**
     * Fills the edit form from leaveDetail and splits contentSF: type 17 entries become VoiceVo
     * items keyed by URL with their stored length, and every other entry goes into both picture
     * lists.
     */
    private void initData() {
        if (repairType == 3 && fromParent) {
            leave_child_name.setText(leaveDetail.getTrueName());
            leave_child_class.setText(leaveDetail.getName());
        }
        editText.setText(leaveDetail.getTitle());
        oa_substitute_edit.setText(leaveDetail.getSContent());
        leave_time.setText(leaveDetail.getApplydate());
        leave_length.setText(leaveDetail.getApplyDays());
        leave_type.setText(leaveDetail.getSys_Config_Dec());
        leave_type_str = leaveDetail.getSys_Config_Value();
        for (NoticeSourceVO noticeSourceVO : contentSF) {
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
        ViewGroup.LayoutParams params1 = voiceGridView.getLayoutParams();
        float w1 = getResources().getDimension(R.dimen.dp_64);
        // Width grows with the clip count, for example 3 clips × (64 + 30) = 282 px if dp_64
        // resolves to 64 px, while each column is 79 px wide and not stretched.
        int width1 = voiceVos.size() * (int) (w1 + 30.0F);
        params1.width = width1;
        voiceGridView.setLayoutParams(params1);
        voiceGridView.setColumnWidth((int) (w1 + 15.0F));
        voiceGridView.setStretchMode(GridView.NO_STRETCH);
        voiceGridView.setAdapter(voiceGridViewAdapter);
        voiceGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // Main text box; depending on the mode it holds the post text, the reply opinion
                // or the leave reason, and later becomes Title or Content.
                String text = editText.getText().toString();
                if ("BLOG".equals(fromType)) {
                    // A blog needs at least one of text, a picture or file, or a voice clip.
                    if ("".equals(text) && uploadImages.size() == 0 && voiceVos.size() == 0) {
                        LogUtil.showTost("描述一下吧");
                        break;
                    }
                }else if ("DOCUMENT".equalsIgnoreCase(fromType)) {
                    // Checks run in order: a title for a new document, at most 20 characters, some
                    // content or attachment, then a host for a new document; the first failure
                    // shows a toast and stops the submit.
                    String title = document_title_et.getText().toString();
                    if (repairType==1&&StringUtil.empty(title)){
                        LogUtil.showTost("请填写批办公文主题");
                        break;
                    }else if (repairType==1&&title.length()>20){
                        LogUtil.showTost("批办公文主题不能超过20个字");
                        break;
                    }else if (StringUtil.empty(text) && uploadImages.size() == 0 && voiceVos.size() == 0){
                        LogUtil.showTost("描述一下吧");
                        break;
                    }else if (repairType==1&&selectPersonVO==null){
                        LogUtil.showTost("请先选择主办人");
                        break;
                    }
                }else if ("LEAVE".equals(fromType)) {
                    // For add and edit the dates are read now, so edits made after a failed check
                    // are still picked up on the next tap; for example "yyyy-MM-dd 下午" becomes
                    // "yyyy-MM-dd 13:00:00".
                    if (repairType == 1 || repairType == 3) {//请假
                        applyDays = leave_length.getText().toString();
                        applyDate = leave_time.getText().toString();
                        applyDate = applyDate.replace("上午", "08:00:00");
                        applyDate = applyDate.replace("下午", "13:00:00");
                        if (leave_type_str == 0) {
                            LogUtil.showTost("请先选择请假类型");
                            break;
                        }
                        if ("".equals(applyDays)) {
                            LogUtil.showTost("请先选择请假天数");
                            break;
                        }
                        if (StringUtil.empty(text) && uploadImages.size() == 0 && voiceVos.size() == 0) {
                            LogUtil.showTost("请填写事由");
                            break;
                        }
                        // A child must be picked only for a new leave; an edited leave reuses the
                        // SID and Class_ID stored in leaveDetail.
                        if (fromParent) {//家长模式请假消息必传值
                            if (selctStudentVO == null&&repairType==1) {
                                LogUtil.showTost("请先选择孩子");
                                break;
                            }
                        } else {
                            // Teachers must fill the substitute text, which is sent as SContent.
                            // In parent mode leave_sub keeps its earlier value, empty on a fresh
                            // screen.
                            leave_sub = oa_substitute_edit.getText().toString();
                            if (StringUtil.empty(leave_sub) || "".equals(leave_sub)) {
                                LogUtil.showTost("请填写代课情况");
                                break;
                            }
                        }
                    } else if (repairType == 2) {//审核
                        if (StringUtil.empty(text) && uploadImages.size() == 0 && voiceVos.size() == 0) {
                            LogUtil.showTost("描述一下吧");
                            break;
                        }
                    }
                }
                // Drops every entry containing "http" (edited-leave attachments and collection
                // items) so that only local files are compressed and sent; remote ones stay in
                // selectImagesList for display.
                List<String> images = new ArrayList<>();
                for (String i : uploadImages) {
                    if (!i.contains("http")) {
                        images.add(i);
                    }
                }
                uploadImages.clear();
                uploadImages.addAll(images);
                // uploadCount is the number of local files. Three files, for example, mean three
                // jobs and three COMPRESS_RESULT messages before the send starts.
                uploadCount = uploadImages.size();
                uploadedCount = 0;
                CommonUtils.showProgressDialog(OAPublishActivity.this,"");
                // With nothing to compress, one message is enough: the handler sees uploadCount 0,
                // sets uploadedCount to 0, finds them equal and sends at once.
                if (uploadCount == 0){
                    handler.sendEmptyMessage(COMPRESS_RESULT);
                }else {
                    // The thread is started only once, since starting a running Thread again
                    // throws; the handler is created once and then reused.
                    if (!handlerThread1.isAlive())
                        handlerThread1.start();
                    if (handlerpost1 == null)
                        handlerpost1 = new MyHandler(handlerThread1.getLooper());
                    for (int i = 0; i < images.size(); i++) {
                        handlerpost1.obtainMessage(1, images.get(i)).sendToTarget();
                    }
                }
                break;
            // Same picker as the photo option of the add-cell dialog; the result is handled under
            // CHOOSE_FILE in onActivityResult.
            case R.id.add_image:
                startActivityForResult(new Intent(OAPublishActivity.this, PicBucketActivity.class).putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
                break;
            case R.id.add_voice:
                // Eight clips at most, matching the limit stated in the toast.
                if (voiceVos.size() >= 8) {
                    LogUtil.showTost("最多发送8条语音！");
                } else {
                    voiceDialog();
                }
                break;
            case R.id.leave_child_name:
                // The child can be changed only when creating a leave; taps in edit mode do
                // nothing.
                if(repairType == 1){
                    Intent i = new Intent();
                    i.setClass(this, ChildrenChooesActivity.class);
                    i.putExtra("fromType", "OAPub");
                    startActivityForResult(i, 101);
                }
                break;
            case R.id.leave_time:
                // The date and number widgets write their choice straight into the tapped
                // TextView, which onClick reads back on submit.
                CommonUtils.api_getLocalDateWidget(mContext,
                        leave_time.getText().toString(), leave_time, 1);
                break;
            case R.id.leave_length:
                CommonUtils.api_getLocalNumberWidget(mContext,
                        leave_length.getText().toString(), leave_length);
                break;
            case R.id.leave_type:
                // The emoji panel and its flags are reset before the leave type picker opens; the
                // type comes back under request code 100.
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                Intent intent = new Intent();
                intent.putExtra("isSingle", true);
                intent.putExtra("fromParent", fromParent);
                intent.setClass(OAPublishActivity.this, ChooseLeaveTypeActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.leave_approve_switch:
                if (leave_approve_switch.isChecked()) {
                    approve_status = 1;
                } else {
                    approve_status = 2;
                }
                break;
            case R.id.document_main_person://公文主办人
                Intent intent2 = new Intent(OAPublishActivity.this,ChoosePiWenPersonActivity.class);
                intent2.putExtra("selectType","host").putExtra("isRadio",true);
                startActivityForResult(intent2, 102);
                break;
            // Mode 4 picks undertakers and every other mode picks readers; both results return
            // under 103 and are joined into idSubString.
            case R.id.document_undertake_persons://公文承办人或者阅读人
                Intent intent3 = new Intent(OAPublishActivity.this,ChoosePiWenPersonActivity.class);
                if (repairType==4){
                    intent3.putExtra("selectType","undertaker");
                }else {
                    intent3.putExtra("selectType","readPerson");
                }
                intent3.putExtra("isRadio",false);
                startActivityForResult(intent3, 103);
                break;
            case R.id.reply_document_switch://公文回复控制
                if (reply_document_switch.isChecked()) {
                    IsChecked = "1";
                } else {
                    IsChecked = "0";
                }
                break;
            // In undertaker-reply mode the SMS row is shown only while the switch is on.
            case R.id.undertake_reply_document_switch://公文承办人回复控制
                if (undertake_reply_document_switch.isChecked()) {
                    IsChecked = "1";
                    if (repairType==5){sms_LL.setVisibility(View.VISIBLE);}
                } else {
                    IsChecked = "0";
                    if (repairType==5){sms_LL.setVisibility(View.GONE);}
                }
                break;
            case R.id.blog_comment_switch:
                if (comment_switch.isChecked()) {
                    ifComment = 1;
                } else {
                    ifComment = 0;
                }
                break;
        }
    }

    /**
     * Returns false, so the activity never consumes the touch and the view handles it as usual.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * 表情初始化
     */
    private void initFaceView() {
        // Six emoji pages are built up front. The page listener keeps mCurrentPage current, and
        // the click handler uses it to turn a cell position into a global emoji index.
        List<View> lv = new ArrayList<View>();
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
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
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
     * 表情页图片
     */
    private GridView getGridView(final int i) {
        GridView gv = new GridView(this);
        gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Seven columns per page; FaceAdapter is told which page it renders through i.
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(20);//设置横向间距
        gv.setVerticalSpacing(20);//设置纵向间距
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        // forbidenScroll consumes MOVE events, so the grid never scrolls on its own and a drag is
        // not taken as a cell scroll.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The last page has its delete key at position FACE_NUM % 20, while every other
                // page has it at position NUM, so the two branches differ only in that test.
                if (mCurrentPage == 5) {//最后一页表情
                    if (position == MyApplication.getInstance().FACE_NUM % 20) {//如果是删除键，回删表情文字
                        // Backspace removes a whole emoji token when possible. With "hi[xy]" and
                        // the cursor at 6, lastIndexOf("[", 5) is 2, and if "[xy]" is a key,
                        // characters 2 to 6 are deleted; otherwise one character goes.
                        int selection = editText.getSelectionStart();
                        String text = editText.getText().toString();
                        if (selection > 0) {
                            String text2 = text.substring(selection - 1, selection);
                            // Math.max clamps -1 to 0 when no "[" precedes the cursor, so
                            // substring cannot throw; the key lookup then fails unless the whole
                            // prefix is a key.
                            if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {
                                int start = text.lastIndexOf("[", selection - 1);
                                int end = selection;
                                editText.getText().delete(start, end);
                            } else {
                                editText.getText().delete(selection - 1, selection);
                            }
                        }
                    } else {//否则插入表情
                        float textsize = editText.getTextSize();
                        // Global emoji index; for example, with NUM at 20, page 2 position 3 gives
                        // 43, which picks both the key and the drawable.
                        int count = mCurrentPage * MyApplication.getInstance().NUM + position;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),  //把资源图片转为位图，方便做新的bitmap
                                (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
                        if (null != bitmap) {
                            int rawHeigh = bitmap.getHeight();
                            int rawWidth = bitmap.getWidth();
                            // Scales the emoji to the text size plus 10 on both axes; for example,
                            // a 42 px font and a 64×64 bitmap give 52/64 = 0.8125 on each axis.
                            int newHeight = (int) textsize + 10;
                            int newWidth = (int) textsize + 10;
                            // 计算缩放因子
                            float heightScale = ((float) newHeight) / rawHeigh;
                            float widthScale = ((float) newWidth) / rawWidth;
                            // 新建立矩阵
                            Matrix matrix = new Matrix();
                            matrix.postScale(widthScale, heightScale);
                            // 设置图片缩放比例
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(OAPublishActivity.this, newBitmap);
                            String emojiStr = mFaceMapKeys.get(count);
                            SpannableString spannableString = new SpannableString(emojiStr);
                            // The span covers the key from "[" to "]" inclusive, so the text still
                            // holds the key string, and that string is what gets submitted.
                            spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Editable editable = editText.getEditableText();
                            int index = editText.getSelectionStart();
                            editable.insert(index, spannableString);
                        } else {
                            // If the drawable fails to decode, the key is inserted as plain text
                            // and the cursor moves to just after it.
                            String ori = editText.getText().toString();
                            int index = editText.getSelectionStart();
                            StringBuilder stringBuilder = new StringBuilder(ori);
                            stringBuilder.insert(index, mFaceMapKeys.get(count));

                            editText.setText(stringBuilder.toString());
                            editText.setSelection(index
                                    + mFaceMapKeys.get(count).length());

                        }
                    }
                } else {
                    // Same delete-or-insert logic as the last page, with the delete key at
                    // position NUM.
                    if (position == MyApplication.getInstance().NUM) {//如果是删除键，回删表情文字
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
                    } else {//否则插入表情
                        float textsize = editText.getTextSize();
                        int count = mCurrentPage * MyApplication.getInstance().NUM + position;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),  //把资源图片转为位图，方便做新的bitmap
                                (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[count]);
                        if (null != bitmap) {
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
                            // 设置图片缩放比例
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                            ImageSpan imageSpan = new ImageSpan(OAPublishActivity.this, newBitmap);
                            String emojiStr = mFaceMapKeys.get(count);
                            SpannableString spannableString = new SpannableString(emojiStr);
                            spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            Editable editable = editText.getEditableText();
                            int index = editText.getSelectionStart();
                            editable.insert(index, spannableString);
                        } else {
                            String ori = editText.getText().toString();
                            int index = editText.getSelectionStart();
                            StringBuilder stringBuilder = new StringBuilder(ori);
                            stringBuilder.insert(index, mFaceMapKeys.get(count));

                            editText.setText(stringBuilder.toString());
                            editText.setSelection(index
                                    + mFaceMapKeys.get(count).length());

                        }
                    }
                }
            }

        });
        return gv;
    }

    private void gridviewInit() {
        // Both adapters are rebuilt on every call. The voice adapter shares voiceVos and
        // mediaPlayer, and both delete callbacks feed deleteList so edit mode can tell the server
        // which attachments were removed.
        voiceGridViewAdapter = new VoiceGridViewAdapter(voiceVos, this, mediaPlayer);
        voiceGridViewAdapter.setDeleteListener(new VoiceGridViewAdapter.DeleteListener() {
            @Override
            public void delete(String path) {
                deleteList.add(path);
            }
        });
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        final ZonePublishPicGridViewAdapter adapter = new ZonePublishPicGridViewAdapter(this, selectImagesList, fromType);
        adapter.setImgDeleteListenter(new ZonePublishPicGridViewAdapter.ImgDeleteListenter() {
            @Override
            public void delete(String path) {
                deleteList.add(path);
            }
        });
        adapter.setIsdel(false);
        adapter.setSelectedPosition(0);
        // One extra cell for the add button while fewer than 9 items exist; 4 items give 5 cells,
        // 9 items give 9 cells and no add cell.
        int size;
        if (selectImagesList.size() < 9)
            size = selectImagesList.size() + 1;
        else
            size = selectImagesList.size();
        for (int i = 0; i < selectImagesList.size(); i++) {
            System.out.println(selectImagesList.get(i));
        }
        // Width is cells × (dp_64 + 15); for example, 5 cells at 64 px give 395 px, with each
        // column the same 79 px.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        float w = getResources().getDimension(R.dimen.dp_64);
        int width = size * (int) (w + 15.0F);
        params.width = width;
        gridView.setLayoutParams(params);
        gridView.setColumnWidth((int) (w + 15.0F));
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                // The position one past the last item is the add cell, which opens the
                // photo-or-file dialog.
                if (position == selectImagesList.size()) {
                    initDialog(1);
                } else {
                    // Images open in the swipe viewer with the whole list and the start position;
                    // any other type opens through the attachment web view.
                    String type = FileUtils.getInstance().getMIMEType(selectImagesList.get(position));
                    if (type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") || type.endsWith("gif")) {
                        startActivity(new Intent(OAPublishActivity.this, ImageViewPagerActivity.class).putStringArrayListExtra("selectedImgs", selectImagesList)
                                .putExtra("postion", position).putExtra("FROM_TYPE", fromType));
                        overridePendingTransition(0, 0);
                    } else {
                        FujianUtil fujianUtil = new FujianUtil();
                        fujianUtil.openAttachmentWebView(selectImagesList.get(position), "", "", OAPublishActivity.this);
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                faceRL.setVisibility(View.GONE);
                mIsInputShow = false;
                mIsFaceShow = false;
                // A long press puts the adapter into delete mode and redraws the grid.
                adapter.setIsdel(true);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
    }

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
     * Flow: ready starts the recorder and a one-second tick; done stops it in an AsyncTask and
     * keeps the clip if at least one second passed. Closing the dialog mid-recording is handled by
     * the dismiss listener.
     */
    private void voiceDialog() {
        View voice_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_voice, null);
        ImageButton ready_btn = (ImageButton) voice_dialog.findViewById(R.id.ready_btn);
        done_btn = (Button) voice_dialog.findViewById(R.id.done_btn);
        voice_text = (TextView) voice_dialog.findViewById(R.id.voice_text);
        ready_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isRecoed = true;
                ready_btn.setVisibility(View.GONE);
                done_btn.setVisibility(View.VISIBLE);
                long startVoiceT = System.currentTimeMillis();
                String str = DateUtil.date2Str(new Date(startVoiceT), "yyyyMMddHHmmssSSS");
                File voiceFile = getExternalFilesDir(null);
                String path = voiceFile.getAbsolutePath();
                Log.i("mag", "path : " + path);
                // The names are made by appending "." plus the timestamp to the external files
                // path, so the raw and mp3 pair always share a stem.
                voiceFileNameRaw = new StringBuilder(path).append(".").append(str).append(".raw").toString();
                voiceFileNameMp3 = new StringBuilder(path).append(".").append(str).append(".mp3").toString();
                voiceRecording.start(voiceFileNameRaw, voiceFileNameMp3, true);
                // The counter restarts and the first tick comes one second later, so a clip
                // stopped within that second keeps time at 0.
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
                        CommonUtils.showProgressDialog(OAPublishActivity.this, "");
                        // isRecoed is cleared before dismissing so the dismiss listener skips its
                        // own stop; the recording is then stopped once, in doInBackground.
                        isRecoed = false;
                        timeHandle.removeCallbacks(runnable);
                        builder.dismiss();
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // A length of 0 means the first tick never ran, so the clip is rejected
                        // with a toast and not added.
                        if (time <= 0) {
                            LogUtil.showTost("录音时间太短，请重新录制！");
                        } else {
                            VoiceVo voiceVo = new VoiceVo();
                            voiceVo.setTime(new StringBuilder().append(time).toString());
                            voiceVo.setFilePath(voiceFileNameMp3);
                            voiceVos.add(voiceVo);
                            ViewGroup.LayoutParams params1 = voiceGridView.getLayoutParams();
                            float w1 = getResources().getDimension(R.dimen.dp_64);
                            int width1 = voiceVos.size() * (int) (w1 + 30.0F);
                            params1.width = width1;
                            voiceGridView.setLayoutParams(params1);
                            voiceGridView.setColumnWidth((int) (w1 + 15.0F));
                            voiceGridView.setStretchMode(GridView.NO_STRETCH);
                            voiceGridView.setAdapter(voiceGridViewAdapter);
                            voiceGridViewAdapter.notifyDataSetChanged();
                        }
                        CommonUtils.cancelProgressDialog();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        // Stops the recorder off the main thread; onPostExecute then adds the clip
                        // and resizes the grid on the main thread.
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
     * Bottom-aligned, full-width dialog that ignores outside taps, so a stray tap cannot drop a
     * recording. It is stored in the shared builder field, replacing any earlier dialog reference.
     */
    public void showVoiceDialog(View view) {
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1f;
        win.setAttributes(wlp);
        builder.getWindow().setAttributes(wlp);
        builder.setCanceledOnTouchOutside(false);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reached when the dialog closes while still recording, for example by the back
                // key: the tick stops and stop(true, true) runs instead of the done path.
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
        builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder != null) {
            builder.show();
        }
    }

    /**
     * Bottom sheet with three choices. Mode 1 offers photo, file and cancel; mode 0 only relabels
     * them, and its first two choices just close the sheet.
     */
    public void initDialog(final int i) {
        avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
        avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
        avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
        avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
        if (i == 0) {
            avatar_confirm.setText("否");
            avatar_cancel.setText("取消");
            avatar_tip.setText("是");
        } else if (i == 1) {
            avatar_confirm.setText("文件");
            avatar_cancel.setText("取消");
            avatar_tip.setText("照片");
        }
        avatar_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (i == 1) {
                    startActivityForResult(new Intent(OAPublishActivity.this, PicBucketActivity.class)
                            .putExtra("FROM_TYPE", fromType), CHOOSE_FILE);
                }
                builder.cancel();
            }
        });
        avatar_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file chooser is started without a result; its choice comes back through the
                // CHOOSE_FILE broadcast handled by broadcastReceiver.
                if (i == 1) {
                    Intent intent = new Intent(OAPublishActivity.this,FileChooseViewPage.class);
                    startActivity(intent);
                }
                builder.cancel();
            }
        });
        avatar_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });
        showDialog(avatar_dialog);
    }

    /**
     * Same layout as showVoiceDialog but closable by an outside tap; it keeps the recording check
     * in its dismiss listener as well.
     */
    public void showDialog(View view) {
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1f;
        win.setAttributes(wlp);
        builder.getWindow().setAttributes(wlp);
        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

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
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        builder.setContentView(view, new ViewGroup.LayoutParams(
                dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder != null) {
            builder.show();
        }
    }

    /**
     * Main-thread handler. It counts compression results, and once the count matches it builds
     * params and files for the current fromType and starts that type's upload; message 0 is the
     * shared success path.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COMPRESS_RESULT:
                    // Counting example: with uploadCount 2, the first message makes 1 and nothing
                    // happens, and the second makes 2 and the send starts.
                    if (uploadCount == 0) {
                        uploadedCount = 0;
                    } else {
                        uploadedCount++;
                    }
                    if (uploadedCount == uploadCount) {
                        // Joins collection ids without a trailing comma, so ids 7, 8 and 9 become
                        // "7,8,9"; the builder is emptied first so a repeated submit starts clean.
                        FavorSource.setLength(0);
                        int i = 0;
                        for (CollectionListVo collectionListVo : collectionListVoALL) {
                            i++;
                            if (collectionListVoALL.size()==i){
                                FavorSource.append(collectionListVo.getFa_Source_ID());
                            }else {
                                FavorSource.append(collectionListVo.getFa_Source_ID()).append(",");
                            }
                        }
                        String documentTitle = document_title_et.getText().toString();
                        String Title = editText.getText().toString();
                        if ("BLOG".equalsIgnoreCase(fromType)) {
                            Map<String, File> files = buildFiles();
                            HashMap<String, Object> comtentMap = buildBlogParams(Title, MyApplication.USER_INFO.getSchool_ID(), ifComment);
                            addMsgMainInfo(comtentMap, files);
                        } else {
                            // Documents need non-empty text at this point even when attachments
                            // exist; otherwise the progress dialog shown by onClick is closed and
                            // a toast is shown.
                            if ("DOCUMENT".equalsIgnoreCase(fromType)) {
                                Map<String, File> files = buildFiles();
                                if (StringUtil.notEmpty(Title)){
                                    HashMap<String, Object> comtentMap = buildDocumentParams(documentTitle, Title);
                                    addDocumentInfo(comtentMap, files);
                                } else {
                                    CommonUtils.cancelProgressDialog();
                                    LogUtil.showTost("描述一下吧");
                                }
                            } else if ("LEAVE".equalsIgnoreCase(fromType)) {
                                // Builds the DelSF list: each deleted path that equals a contentSF
                                // URL contributes that attachment's SF_ID. The loop exits at once
                                // when contentSF is null, as for a new leave, and Gson then writes
                                // an empty list.
                                List<DelSFVo> delSFVos = new ArrayList<DelSFVo>();
                                for (String deletePath : deleteList) {
                                    if (contentSF == null) break;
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
                                Map<String, Object> params = buildLeaveParams(Title, leave_sub, leave_type_str, applyDays, applyDate, DelSF);
                                Map<String, File> files = buildFiles();
                                addLeaveInfo(params, files);
                            }
                        }
                    }
                    break;
                // Success path for every type: closes progress, broadcasts a refresh (the document
                // action or the general OA one), shows a toast for modes 1 to 3 only and finishes.
                case 0:
                    CommonUtils.cancelProgressDialog();
                    Intent intent = new Intent();
                    if ("DOCUMENT".equalsIgnoreCase(fromType)){
                        intent.setAction("REFRESH_DOC_FOR_PUB");
                    }else {
                        intent.setAction("OA_REFRESH_FRAM_PUBLISH");
                    }
                    sendBroadcast(intent);
                    if (repairType == 1) {
                        LogUtil.showTost("发布成功！");
                    } else if (repairType == 2) {
                        LogUtil.showTost("审核完成！");
                    } else if (repairType == 3) {
                        LogUtil.showTost("修改完成！");
                    }
                    finish();
                    break;
            }
        }

    };

    /**
     * Substitute picker state from resultCode 111; objects may hold several kinds of entries, and
     * only the TeacherVO ones become substitutes.
     */
    private List<ClassVO> classes = new ArrayList<>();
    private List<DepartVO> departVOs = new ArrayList<>();
    private List<Object> objects = new ArrayList<>();
    private StringBuilder Substitute_Users = new StringBuilder();
    /**
     * Builds the leave form by mode: new sends the request fields, approve sends MainID, intro and
     * Status, and edit sends the full record plus DelSF. FavorSource is added in every case.
     */
    private HashMap<String, Object> buildLeaveParams(String Title, String desc, int type, String applyDays, String applyDate, String DelSF) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (repairType == 1) {
            params.put("Title", Title);
            if (!fromParent) {
                // MainType is 100 for a staff leave and 200 for a student leave requested by a
                // parent.
                params.put("MainType", 100);
                params.put("SContent", desc);
                // Joins teacher ids and strips the last comma, so ids 11 and 12 give "11,12," and
                // then "11,12". The builder itself is stored, and the multipart writer appends its
                // text.
                Substitute_Users.setLength(0);
                for (Object object : objects) {
                    if (object instanceof TeacherVO) {
                        TeacherVO teacherVO = (TeacherVO) object;
                        Substitute_Users.append(teacherVO.getUser_ID() + ",");
                    }
                }
                if (Substitute_Users.length() > 1) {
                    Substitute_Users.replace(Substitute_Users.length() - 1, Substitute_Users.length(), "");
                }
                params.put("Substitute_Users", Substitute_Users);
                params.put("SMS", SMS);
                params.put("Rang", Rang);
            } else {
                params.put("MainType", 200);
                // SID and Class_ID arrive as strings and are parsed to long before being put in
                // the form.
                params.put("SID", Long.parseLong(selctStudentVO.getSID()));
                params.put("Class_ID", Long.parseLong(selctStudentVO.getClass_ID()));
            }
            params.put("Sys_Config_Value", type);
            params.put("ApplyDays", applyDays);
            params.put("ApplyDate", applyDate);
        } else if (repairType == 2) {
            params.put("MainID", MainID);
            params.put("intro", Title);
            params.put("Status", approve_status);
            params.put("SMS", SMS);
            params.put("Rang", Rang);
        } else if (repairType == 3) {
            // Edit keeps the original owner: parents resend the stored SID and Class_ID, and staff
            // resend AddUser from leaveDetail.
            if (fromParent) {
                params.put("SID", Long.parseLong(leaveDetail.getSID()));
                params.put("Class_ID", Long.parseLong(leaveDetail.getClass_ID()));
            } else {
                params.put("AddUser", leaveDetail.getAddUser());
            }
            params.put("Title", Title);
            params.put("MainID", MainID);
            params.put("SContent", desc);
            params.put("DelSF", DelSF);
            params.put("Sys_Config_Value", type);
            params.put("SMS", SMS);
            params.put("Rang", Rang);
            params.put("ApplyDays", applyDays);
            params.put("ApplyDate", applyDate);
        }
        // An empty builder is replaced by an empty string so FavorSource is always present as a
        // field.
        if (FavorSource.length()<1){
            params.put("FavorSource","");
        }else {
            params.put("FavorSource",FavorSource);
        }
        return (HashMap<String, Object>) params;
    }

    /**
     * 表单数据
     */
    private HashMap<String, Object> buildBlogParams(String Title, String school_id, int _ifComment) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (school_id != null && !("").equals(school_id)) {

            params.put("SchoolList", school_id);
        }
        if (null != Title) {
            params.put("Title", Title);
        }
        params.put("ifComment", _ifComment);
        if (FavorSource.length()<1){
            params.put("FavorSource","");
        }else {
            params.put("FavorSource",FavorSource);
        }
        return (HashMap<String, Object>) params;
    }

    /**
     * 公文参数
     */
    private HashMap<String, Object> buildDocumentParams(String Title, String Content) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (repairType==1){
            params.put("title",Title);
            params.put("Content",Content);
            params.put("YueduID",idSubString);
            params.put("ActPID",selectPersonVO.getId());
            params.put("SMS",SMS);
        }else if (repairType==4 || repairType==7){
            params.put("ID",doc_ID);
            params.put("Content",Content);
            params.put("IsChecked",IsChecked);
            params.put("Undertakers",idSubString);
            params.put("SMS",SMS);
            params.put("DSF","");
        }else if (repairType==5){
            params.put("ID",doc_ID);
            params.put("Content",Content);
            params.put("IsChecked",IsChecked);
            params.put("SMS",SMS);
            params.put("DSF","");
        }else if (repairType==6){
            params.put("ID",doc_ID);
            params.put("Content",Content);
        }
        if (FavorSource.length()<1){
            params.put("FavorSource","");
        }else {
            params.put("FavorSource",FavorSource);
        }
        return (HashMap<String, Object>) params;
    }

    /**
     * Insertion order is kept, so files come first and voice clips follow. Keys are paths, so a
     * duplicate path collapses to one entry.
     */
    private LinkedHashMap<String, File> buildFiles() {
        LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
        for (String filepath : uploadImages) {
            files.put(filepath, new File(filepath));
        }
        if (voiceVos.size() > 0) {
            for (VoiceVo i : voiceVos) {
                // A voice key carries the length after "|", for example ".../x.mp3|12", so
                // addLeaveTaskThread can recover the seconds; voice files with the same path are
                // also collapsed here.
                files.put(i.getFilePath() + "|" + i.getTime(), new File(i.getFilePath()));
            }
            return files;
        }
        return files;
    }

    /**
     * No progress dialog is shown here because onClick already showed it. An error reply shows the
     * server message, and success goes to message 0, which finishes the screen.
     */
    private void addLeaveInfo(final Map<String, Object> params, final Map<String, File> files) {
        addLeaveTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... voids) {
                return addLeaveTaskThread(params, files);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                CommonUtils.cancelProgressDialog();
                try {
                    // An empty result from a failed request makes JSONObject throw; the catch only
                    // logs it, and the screen stays open with progress already closed.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(OAPublishActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        addLeaveTask.execute(null, null, null);
    }

    /**
     * Writes multipart/form-data by hand: one text part per param, one SourceFile part per file,
     * then the closing boundary. It returns the response body, or "" when the URL is malformed or
     * any IO step fails.
     */
    public String addLeaveTaskThread(Map<String, Object> params, Map<String, File> files) {
        String result = "";
        // A random UUID boundary is used, so it is very unlikely to appear inside a text value or
        // file body.
        final String BOUNDARY = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        try {
            String PREFIX = "--", LINEND = "\r\n";
            String MULTIPART_FROM_DATA = "multipart/form-data";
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
            // The sg* headers carry the user token, phone number, device, app version, OS release
            // and device id with each request; all three upload methods send the same set.
            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
            conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
            conn.addRequestProperty("sgDeviceType", "3");
            conn.addRequestProperty("sgDevice", new StringBuilder(Build.BRAND).append(" ").append(Build.MODEL).toString());
            conn.addRequestProperty("sgVersion", MyApplication.getVersion());
            conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
            conn.addRequestProperty("sgDesc", "");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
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
            // String.getBytes() uses the platform default charset for the text parts.
            outStream.write(sb.toString().getBytes());
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append(PREFIX);
                    sbFile.append(BOUNDARY);
                    sbFile.append(LINEND);
                    String filename = file.getValue().getName();
                    // Voice parts get "x" plus seconds after the name and a filetype of mp3, so
                    // "a.mp3" recorded for 12 s is sent as "a.mp3x12"; other files keep their
                    // plain name.
                    if (filename.endsWith(".mp3") && file.getKey().contains("|")) {
                        String time = file.getKey().substring(file.getKey().indexOf("|") + 1, file.getKey().length());
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename + "x" + time + "\";filetype=\"" + "mp3" + "\"" + LINEND);
                    } else {
                        sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + filename + "\"" + LINEND);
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
            // The closing delimiter is the boundary wrapped in "--" on both sides, which ends the
            // multipart body.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
                    .getBytes();
            outStream.write(end_data);
            outStream.flush();
            // Asking for the response code completes the request before the body is read.
            conn.getResponseCode();

            // For an HTTP error status, HttpURLConnection.getInputStream throws IOException, so
            // the catch logs it and "" is returned.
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

    /**
     * Shows progress again after the handler's check. On success, reply modes 4 to 7 also toast
     * the server message and broadcast REFRESH_DOC_FOR_REPLY before message 0 broadcasts its own
     * refresh.
     */
    private void addDocumentInfo(final Map<String, Object> params, final Map<String, File> files) {
        addDocumentTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(mContext,"");
            }

            @Override
            protected String doInBackground(Void... voids) {
                return apiAddDocumentThread(params, files);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        if (repairType==4||repairType==5||repairType==6||repairType==7){
                            LogUtil.showTost(jsonObject.getString("Message"));
                            Intent intent = new Intent();
                            intent.setAction("REFRESH_DOC_FOR_REPLY");
                            sendBroadcast(intent);
                        }
                        handler.sendEmptyMessage(0);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        addDocumentTask.execute(null, null, null);
    }

    /**
     * Blog upload wrapper; it parses the reply like the other two and on success goes to message 0
     * and finishes.
     */
    private void addMsgMainInfo(final Map<String, Object> params, final Map<String, File> files) {
        addBlogInfoTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CommonUtils.showProgressDialog(mContext,"");
            }

            @Override
            protected String doInBackground(Void... voids) {
                return apiAddBlogInfoThread(params, files);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                CommonUtils.cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        handler.sendEmptyMessage(0);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        addBlogInfoTask.execute(null, null, null);
    }

    /**
     * Same multipart writer as addLeaveTaskThread, but with the fixed blog endpoint and no
     * voice-length suffix in filenames.
     */
    public String apiAddBlogInfoThread(Map<String, Object> params, Map<String, File> files) {
        int res = 0;
        String result = "";
        final String BOUNDARY = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        DataOutputStream outStream = null;
        try {
            String PREFIX = "--", LINEND = "\r\n";
            String MULTIPART_FROM_DATA = "multipart/form-data";
            String url = "http://oa-api.example:8080/Api/AppCloudBlog/ApiAddBlogInfo";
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
            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
            conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
            conn.addRequestProperty("sgDeviceType", "3");
            conn.addRequestProperty("sgDevice", new StringBuilder(Build.BRAND).append(" ").append(Build.MODEL).toString());
            conn.addRequestProperty("sgVersion", MyApplication.getVersion());
            conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
            conn.addRequestProperty("sgDesc", "");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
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
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append(PREFIX);
                    sbFile.append(BOUNDARY);
                    sbFile.append(LINEND);
                    sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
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
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
                    .getBytes();
            outStream.write(end_data);
            outStream.flush();
            res = conn.getResponseCode();
            Log.i("test", "ResponseCode:" + res);

            InputStream in = conn.getInputStream();
            result = StreamTool.convertStreamToString(in);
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
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Same multipart writer with the endpoint chosen by repairType.
     */
    public String apiAddDocumentThread(Map<String, Object> params, Map<String, File> files) {
        int res = 0;
        String result = "";
        final String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--", LINEND = "\r\n";
        String MULTIPART_FROM_DATA = "multipart/form-data";
        // For any mode other than 1, 4, 5, 6 or 7 the url stays empty; new URL("") then throws
        // MalformedURLException and the method returns "".
        String url = "";
        if (repairType==1){
            url = "http://oa-api.example:8080/api/OAArchives/AddSPbwj";
        }else if (repairType==4 ||repairType==7){
            url = "http://oa-api.example:8080/api/OAArchives/AddSZhuBanReply";
        }else if (repairType==5){
            url = "http://oa-api.example:8080/api/OAArchives/AddSChengBanReply";
        }else if (repairType==6){
            url = "http://oa-api.example:8080/api/OAArchives/AddSReaderReply";
        }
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
            conn.addRequestProperty("sgToken", MyApplication.USER_INFO.getUserToken());
            conn.addRequestProperty("sgPhone", MyApplication.getPhoneNumber());
            conn.addRequestProperty("sgDeviceType", "3");
            conn.addRequestProperty("sgDevice", new StringBuilder(Build.BRAND).append(" ").append(Build.MODEL).toString());
            conn.addRequestProperty("sgVersion", MyApplication.getVersion());
            conn.addRequestProperty("sgSystem", Build.VERSION.RELEASE);
            conn.addRequestProperty("sgKey", Constant.DEVICE_ID);
            conn.addRequestProperty("sgDesc", "");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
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
            if (files != null) {
                for (Map.Entry<String, File> file : files.entrySet()) {
                    StringBuilder sbFile = new StringBuilder();
                    sbFile.append(PREFIX);
                    sbFile.append(BOUNDARY);
                    sbFile.append(LINEND);
                    sbFile.append("Content-Disposition: form-data; name=\"SourceFile\"; filename=\"" + file.getValue().getName() + "\"" + LINEND);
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
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
                    .getBytes();
            outStream.write(end_data);
            outStream.flush();
            res = conn.getResponseCode();
            Log.i("test", "ResponseCode:" + res);
            InputStream in = conn.getInputStream();
            result = StreamTool.convertStreamToString(in);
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
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Ticks once a second on timeHandle, updates the seconds label, and at 120 seconds clicks done
     * itself, so a clip never runs past 120 s.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (time >= 120) {
                done_btn.performClick();
            } else {
                time++;
                voice_text.setText(new StringBuilder().append(time).append("s").toString());
                timeHandle.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //选择代课人返回数据
        if (resultCode == 111){
            // resultCode 111 marks the substitute picker's answer whatever the request code; the
            // lists are stored so the next picker launch can get them back.
            classes = (List<ClassVO>) data.getSerializableExtra("class");
            departVOs = (List<DepartVO>) data.getSerializableExtra("depart");
            objects = (List<Object>) data.getSerializableExtra("obj");
            int size = objects.size();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("由");
            for (Object object : objects) {
                if (object instanceof TeacherVO) {
                    TeacherVO teacherVO = (TeacherVO) object;
                    stringBuilder.append(teacherVO.getTrueName()+",");
                }
            }
            // Turns the trailing comma into the suffix, so "由A,B," becomes "由A,B代课". The count
            // label shows the size of objects, not just the teachers.
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "代课");
            Tipsay_Tv.setText(size+"人");
            oa_substitute_edit.setText(stringBuilder.toString());
        }
        // Each picker answer is used only with RESULT_OK: 100 leave type, 101 child, 102 document
        // host, 103 undertakers or readers.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            LeaveTypeVO leaveTypeVO = (LeaveTypeVO) data.getSerializableExtra("leaveType");
            leave_type.setText(leaveTypeVO.getSys_Config_Dec());
            leave_type_str = leaveTypeVO.getSys_Config_Value();
        } else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            selctStudentVO = (StudentVO) data.getSerializableExtra("studentvo");
            leave_child_name.setText(selctStudentVO.getTrueName());
            leave_child_class.setText(selctStudentVO.getClass_Name());
        }else if (requestCode==102&&resultCode==Activity.RESULT_OK){
            selectPersonVO = (PiWenUserVo)data.getSerializableExtra("selectPerson");
            document_main_person.setText(selectPersonVO.getName());
        }else if (requestCode==103&&resultCode==Activity.RESULT_OK){
            selectPersonVOs = new ArrayList<PiWenUserVo>();
            selectPersonVOs = (List<PiWenUserVo>)data.getSerializableExtra("selectPersons");
            String nameSubString = "";
            idSubString = "";
            // Builds ",1,2", then replaceFirst removes the leading comma to give "1,2"; an empty
            // selection leaves idSubString as "".
            for (int i=0;i<selectPersonVOs.size();i++){
                idSubString = idSubString+","+selectPersonVOs.get(i).getId();
                nameSubString = nameSubString+","+selectPersonVOs.get(i).getName();
            }
            idSubString = idSubString.replaceFirst(",", "");
            nameSubString = nameSubString.replaceFirst(",", "");
            document_undertake_persons_text.setText(nameSubString);
        }

        //增加文件
        if (data != null && requestCode == SELECT_FILE_SD) {
            Uri uri = data.getData();
            file = FileUtils.getFile(uri);
            FujianUtil.parse(file.getPath());
            FujianUtil.getFileName(file.getPath());
            String path = file.getPath();
            uploadImages.add(path);
            selectImagesList.add(path);
            gridviewInit();
        }
        switch (requestCode) {
            // Runs for any result code: uploadImages becomes a copy of selectImagesList, so
            // whatever the picture picker left in that shared static list becomes the upload set.
            case CHOOSE_FILE:
                //增加图片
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

    private LinearLayout sms_LL;

    /**
     * Back never closes directly; it asks whether to discard the edit, and only the confirm button
     * finishes the screen.
     */
    @Override
    public void onBackPressed() {
        tipSaveEdit();
    }

    private void tipSaveEdit() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃编辑？");
        builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
