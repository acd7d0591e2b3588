/*
 * Shows a pull-to-refresh list of blog posts from a remote service and lets the user comment on a
 * post through a bottom input bar with an emoji panel. A fresh fetch or a load-more request parses
 * the response into new, deleted and updated posts. Deletions and updates are staged in delCFs and
 * updateCFs, then message 1 is posted to handler, whose setArapter applies them to the static
 * newCFs list and picks the adapter to show. Broadcasts from other screens and codes posted by the
 * adapters re-enter that path through onRefresh or setArapter. A comment is sent only after
 * message 2 has stored its target post in commentCFVO, and on success it is also appended locally
 * to that post.
 */
package com.Tortavex.iKuihua.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.BlogMainAdapter;
import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.BLOGVO;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.GoodVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.FaceViewPage;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that handles clicks on the input bar, touches on the list and the text box, and the
 * pull-to-refresh and load-more gestures of the XListView.
 */
public class OABlogFragmentAll extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        XListView.IXListViewListener {
    /**
     * Static, so it is shared by every instance. onCreateView sets it to "0" when it is empty, and
     * a CLASS_DELETE_REFRESH broadcast resets it to "0". A fresh response overwrites it only with
     * a non-empty GetDataTime, while a load-more response overwrites it whenever the key is
     * present.
     */
    public static String getDataTime;
    private Context mContext;
    private XListView zoneListView;
    private List<BLOGVO> tempCFVOS;
    private BlogMainAdapter adapter;
    private NoDataAdapter noDataAdapter;
    private View rootView;
    /**
     * Static list holding the posts on screen, so all instances of this fragment read and write
     * the same list and it outlives any one of them. Both fetch paths fill it, and setArapter
     * hands it to the adapter.
     */
    public static List<BLOGVO> newCFs = new ArrayList<BLOGVO>();
    /**
     * Posts to remove from newCFs on the next setArapter call. The fresh path fills it from CF_IDS
     * and the load-more path from full objects; setArapter empties it after use.
     */
    private List<BLOGVO> delCFs = new ArrayList<BLOGVO>();
    /**
     * Posts whose Goods and Comments replace those of the matching entry in newCFs on the next
     * setArapter call; emptied afterwards.
     */
    private List<BLOGVO> updateCFs = new ArrayList<BLOGVO>();
    RelativeLayout layout_back;
    private View topView;
    protected ImageView user_avatar_img;
    private LinearLayout right_view;
    public static boolean noClass = false;
    public static TextView tv_title;
    public static TextView warmView;
    RelativeLayout cf_layout;

    FaceViewPage faceViewPage;
    private Button mFaceSwitchBtn;
    private Button mSendMsgBtn;
    EditText mEditText;
    private LinearLayout mFaceRoot;
    private InputMethodManager inputmanger;

    private int scrolledX;
    private int scrolledY;
    private int y;
    LinearLayout mBottomView;
    private WindowManager.LayoutParams mWindowNanagerParams;
    private InputMethodManager mInputMethodManager;
    private View tran_view_top;
    /**
     * True while the emoji panel is shown instead of the keyboard. The back key, a list touch, a
     * text-box touch, the hide listener and a successful comment all reset it to false.
     */
    private boolean mIsFaceShow = false;
    /**
     * Set by onLoadMore and cleared by onRefresh; setArapter reads it to decide whether to rebind
     * the adapter or only notify it.
     */
    private boolean isLoadMore = false;
    /**
     * Carries the TrueName from a comment response to the delayed runnable that appends the
     * comment locally.
     */
    String temp_name = "";
    private boolean isFromPublish = false;
    /**
     * One-shot flag: when setArapter sees it, the current adapter stays attached instead of being
     * set again, and the flag is cleared there.
     */
    private boolean isFromDetail = false;
    private boolean isFromOther = false;
    /**
     * 0 or 1; chooses the fresh-list endpoint. It is also saved in the arguments so that it
     * survives recreation.
     */
    private int type;

    /**
     * No-argument constructor, used by the framework when it recreates the fragment; type then
     * comes from the saved arguments in onCreate.
     */
    public OABlogFragmentAll() {
    }

    /**
     * Stores type in the argument bundle as well as in the field, because onCreate overwrites the
     * field from the bundle.
     */
    public OABlogFragmentAll(ViewPager myViewPager, int type) {
        this.myViewPager = myViewPager;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    private ViewPager myViewPager;

    /**
     * Reads type back from the arguments, so a recreated instance uses the same endpoint as the
     * one built with the two-argument constructor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");

        preference = getActivity().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);

        mContext = getActivity();
    }

    /**
     * Inflates the layout, registers the broadcast receiver and builds the views. The registration
     * made here is the one undone in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_class, container, false);

        inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Seeds the shared time marker with "0" the first time any instance builds its view.
        if (StringUtil.empty(getDataTime)) {
            getDataTime = "0";
        }
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Each action name must match the sender's action string exactly, or the broadcast never
        // reaches onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLASS_CF_REFRESH");
        intentFilter.addAction("CLASS_VIEW_REFRESH");
        intentFilter.addAction("CLASS_FILTER_CF");
        intentFilter.addAction("CLASS_CF_DELETE_REFRESH");
        intentFilter.addAction("OA_REFRESH_FRAM_PUBLISH");
        intentFilter.addAction("CLASS_CF_REFRESH_FRAM_DETAIL");
        intentFilter.addAction("CLASS_DELETE_REFRESH");
        intentFilter.addAction("BLOG_DELETE_REFRESH");
        intentFilter.addAction("AVATAR_REFRESH");
        getActivity().registerReceiver(receiver, intentFilter);
        initView();
        return rootView;
    }

    /**
     * Returns the system status bar height in pixels by looking up the platform dimension
     * resource. If the platform has no such resource, the identifier is 0 and the method returns
     * 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // The bottom comment bar starts hidden. Message 2 shows it, and every dismiss path hides
        // it again.
        mBottomView = (LinearLayout) rootView.findViewById(R.id.zone_bottom_rootview);
        mFaceSwitchBtn = (Button) rootView.findViewById(R.id.zone_input_face);
        mFaceRoot = (LinearLayout) rootView.findViewById(R.id.face_ll);
        mSendMsgBtn = (Button) rootView.findViewById(R.id.zone_input_send);
        mEditText = (EditText) rootView.findViewById(R.id.zone_input_text);

        mBottomView.setVisibility(View.GONE);

        mSendMsgBtn.setOnClickListener(this);
        mEditText.setOnTouchListener(this);
        mFaceSwitchBtn.setOnClickListener(this);

        cf_layout = (RelativeLayout) rootView.findViewById(R.id.circle_layout);
        zoneListView = (XListView) rootView.findViewById(R.id.zone_listview);
        // The list's touch listener is what collapses the comment bar when the user touches the
        // posts; see onTouch.
        zoneListView.setOnTouchListener(this);
        // Load-more stays off until a response carries a full page, see the page-size check in the
        // fetch methods.
        zoneListView.setPullLoadEnable(false);
        zoneListView.setPullRefreshEnable(true);
        zoneListView.setXListViewListener(this);
        initFacePage();
        // A back key press while the emoji panel is open closes only the panel and consumes the
        // event. Otherwise the listener returns false, so the back key keeps its normal effect.
        mEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // 点击返回按钮后，表情框消失
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mIsFaceShow) {
                        faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                        mIsFaceShow = false;
                        mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                        flag = true;
                    }
                }
                return flag;
            }
        });
        // Both adapters receive handler so they can post the message codes handled below, such as
        // 2 to open the comment bar or 100 to refresh.
        adapter = new BlogMainAdapter(mContext, zoneListView, handler, -1, mBottomView);
        noDataAdapter = new NoDataAdapter(mContext, "没有博文动态,下拉刷新", handler);
        // The adapter calls this to collapse the input bar. It resets the same state as a touch on
        // the list: keyboard hidden, emoji panel closed and back on its first page, bar hidden,
        // flag cleared.
        adapter.setHideSoftListener(new BlogMainAdapter.HideSoftListener() {
            @Override
            public void hide() {
                inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
                faceViewPage.mFaceViewPager.setCurrentItem(0);
                mIsFaceShow = false;
            }
        });
        zoneListView.setAdapter(adapter);
        // Starts the first fetch from time "0" with the progress dialog shown.
        initData();
    }

    /**
     * Maps broadcasts to list updates. Most actions refetch through onRefresh.
     * CLASS_CF_DELETE_REFRESH only re-applies staged changes without a request.
     * CLASS_DELETE_REFRESH resets the time marker and refetches with the progress dialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CLASS_CF_REFRESH".equals(action)) {
                isFromOther = true;
                onRefresh();
            } else if ("OA_REFRESH_FRAM_PUBLISH".equals(action)) {
                isFromPublish = true;
                onRefresh();
                isFromPublish = false;
            } else if ("CLASS_CF_DELETE_REFRESH".equals(action)) {
                // Keeps the attached adapter while setArapter applies whatever deletions and
                // updates are staged.
                isFromDetail = true;
                setArapter();
            } else if ("CLASS_DELETE_REFRESH".equals(action)) {
                getDataTime = "0";
                initData();
            } else if ("CLASS_CF_REFRESH_FRAM_DETAIL".equals(action)) {      //来自详情页的刷新
                // Marks the next setArapter call so that the refreshed list is notified in place
                // rather than rebinding the adapter.
                isFromDetail = true;
                onRefresh();
            } else if ("BLOG_DELETE_REFRESH".equals(action)) {
                onRefresh();
            }
        }
    };

    long time = System.currentTimeMillis();
    /**
     * Main-thread handler that the network callbacks and the adapters post to. Code 1 closes the
     * progress dialog and applies staged changes through setArapter, 100 starts a refresh, and 2
     * opens the comment bar for the post in msg.obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    CommonUtils.cancelProgressDialog();
                    setArapter();
                    break;
                case 100:
                    onRefresh();
                    break;
                case 2:
                    // Remembers the post being commented on; the send button and the delayed local
                    // append after a successful comment both read it.
                    commentCFVO = (BLOGVO) msg.obj;
                    mEditText.setHint("评论");
                    mBottomView.setVisibility(View.VISIBLE);
                    // Focus has to be on the text box before showSoftInput, since the keyboard is
                    // shown for the focused view.
                    mEditText.requestFocus();
                    mInputMethodManager.showSoftInput(mEditText, 0);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Scrolls the list by the bar's top on screen minus y minus a 22dp margin, negated. For
     * example, a bar top of 1500 px, y of 900 px and a margin of 66 px give smoothScrollBy(-534,
     * 1000), a 534 px scroll over one second.
     */
    Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 滚动列表，使评论输入框不遮挡内容
                int[] location = new int[2];
                mBottomView.getLocationOnScreen(location);
                int mBottomViewY = location[1];
                int dic = (int) getResources().getDimension(R.dimen.dp_22);
                zoneListView.smoothScrollBy(-(mBottomViewY - y - dic), 1000);
            }
        }
    };
    /**
     * Target of the comment bar; null until the first message 2 arrives.
     */
    private BLOGVO commentCFVO;

    /**
     * Applies staged changes to newCFs and refreshes the list. It returns early until onCreate and
     * initView have set the context and the list view.
     */
    private void setArapter() {
        if(mContext == null || zoneListView == null || handler == null){
            return;
        }
        //先删除
        try {
            if (delCFs != null && delCFs.size() > 0) {
                for (BLOGVO cfvo : delCFs) {
                    newCFs.remove(cfvo);
                }
            }
        } catch (Exception e1){
            e1.printStackTrace();
        }

        //后update
        try {
            // Only Goods and Comments are copied into the matching post; its other fields keep
            // their current values, and updates with no match are dropped.
            if (updateCFs != null && updateCFs.size() > 0) {
                for (BLOGVO cfvo : updateCFs) {
                    int index = newCFs.indexOf(cfvo);
                    if (index != -1) {
                        newCFs.get(index).setGoods(cfvo.getGoods());
                        newCFs.get(index).setComments(cfvo.getComments());
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // The staged lists are emptied even when a step above threw, so the same entries are not
        // applied again on the next call.
        delCFs.clear();
        updateCFs.clear();

        // An empty list shows the no-data adapter with its pull-to-refresh hint instead of the
        // blog adapter.
        if (newCFs.size() <= 0) {
            zoneListView.setAdapter(noDataAdapter);
        } else {
            // A refresh rebinds the blog adapter, replacing the no-data one if it was showing, and
            // hands it newCFs. A load-more keeps the attached adapter and only notifies it, so the
            // list is not reset to its top.
            if (!isLoadMore) {// 非加载更多，要重新建立adapter
                if (isFromDetail) {// 详情刷新不是重新建立，而是notifyDataSetChanged()
                    isFromDetail = false;
                } else {
                    zoneListView.setAdapter(adapter);
                }
                adapter.setmData(newCFs);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Built after rootView and mEditText exist, since FaceViewPage receives both.
     */
    private void initFacePage() {
        faceViewPage = new FaceViewPage(mEditText, rootView, null);
        faceViewPage.initFacePage();
    }

    /**
     * Full fetch from time "0" with the progress dialog, used on first show and after
     * CLASS_DELETE_REFRESH.
     */
    private void initData() {
        getForumFreshList("0", true);
    }

    private SharedPreferences preference = null;
    List<ClassVO> UserClass = null;
    public List<BLOGVO> catchCFs = new ArrayList<BLOGVO>();

    /**
     * Unregisters the receiver registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Pull-to-refresh callback. It leaves load-more mode and refetches from time "0" without a
     * dialog, so the whole list is rebuilt from the response.
     */
    @Override
    public void onRefresh() {
        isLoadMore = false;
        getForumFreshList("0", false);
    }

    /**
     * Uses the last post's create-time log as the cursor for the next page of 20. newCFs must hold
     * at least one post here, since the cursor comes from its last element.
     */
    @Override
    public void onLoadMore() {
        isLoadMore = true;
        zoneListView.setPullLoadEnable(true);
        getForumLoadMoreList(newCFs.get(newCFs.size() - 1).getCreateTimelog());
    }

    /**
     * 获取博文最新列表
     */
    public void getForumFreshList(String time, final boolean isShowLoading) {
        // Requests the newest posts for the current type and rebuilds newCFs from the response.
        // Without a network connection, only the pull indicator is stopped, after three seconds. A
        // type other than 0 or 1 leaves the url empty.
        if (CommonUtils.validateInternet(mContext)) {
            MyApplication.getInstance().addHearder();
            if (isShowLoading) {
                CommonUtils.showProgressDialog(mContext, "");
            }
            String url = "";
            if (type == 0) {
                url = "http://api.example:8080/Api/AppCloudBlog/ApiGetTBlogFreshList?Timelog=" + time;
            } else if (type == 1) {
                url = "http://api.example:8080/Api/AppCloudBlog/ApiGetPersonalBlogFreshList?Timelog=" + time;
            }
            MyApplication.client.get(url,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            Log.e("test", "" + content);
                            // A failure only clears the indicator and the dialog; newCFs keeps its
                            // previous contents.
                            zoneListView.stopRefresh();
                            CommonUtils.cancelProgressDialog();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            zoneListView.stopRefresh();
                            // newCFs is emptied before parsing, so the response fully replaces the
                            // list and posts missing from NewData disappear, even when the
                            // response reports an error.
                            newCFs.clear();
                            super.onSuccess(statusCode, content);
                            CommonUtils.cancelProgressDialog();
                            Log.i("test", "BLOG列表:" + content);
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                boolean hasError = jsonObject.getBoolean("HasError");
                                if (hasError) {
                                    LogUtil.showTost(jsonObject.getString("Message"));
                                    handler.sendEmptyMessage(1); // the list was emptied above: show it
                                } else {
                                    JSONObject jo = jsonObject.getJSONObject("Data");
                                    if (jo != null) {
                                        Gson gson = new Gson();
                                        // Parsing of NewData, DeleteData and UpdateData is all
                                        // nested under GetDataTime, so a Data object without that
                                        // key leaves the list empty. Each section below has its
                                        // own try block, so a malformed section does not stop the
                                        // others.
                                        if (jo.has("GetDataTime")) {
                                            if (StringUtil.notEmpty(jo
                                                    .getString("GetDataTime"))) {
                                                getDataTime = jo.getString("GetDataTime");
                                            }

                                            try {
                                                if (jo.has("NewData")) {
                                                    JSONArray newArr = jo.getJSONArray("NewData");
                                                    // newCFs was cleared at the start of onSuccess, so
                                                    // this page-size test runs on every fresh response.
                                                    // Load-more is enabled only for a non-empty multiple
                                                    // of 20: 20 or 40 posts enable it, while 0 or 13
                                                    // disable it.
                                                    if (newCFs == null || newCFs.size() == 0) {
                                                        if (newArr.length() == 0 || newArr.length() % 20 != 0) {
                                                            zoneListView.setPullLoadEnable(false);
                                                        } else {
                                                            zoneListView.setPullLoadEnable(true);
                                                        }
                                                    }

                                                    for (int i = 0; i < newArr.length(); i++) {
                                                        JSONObject jobj = newArr.getJSONObject(i);
                                                        BLOGVO cfvo = gson.fromJson(jobj.toString(),
                                                                BLOGVO.class);
                                                        // Each nested array is stored twice on the post,
                                                        // once as parsed objects and once as its raw JSON
                                                        // text through the *_str setters.
                                                        if (jobj.has("SourceFile")) {
                                                            JSONArray sourceArr = jobj
                                                                    .getJSONArray("SourceFile");
                                                            List<SourceVO> sources = gson
                                                                    .fromJson(
                                                                            sourceArr.toString(),
                                                                            new TypeToken<List<SourceVO>>() {
                                                                            }.getType());
                                                            cfvo.setSource_str(sourceArr.toString());
                                                            cfvo.setSources(sources);
                                                        }
                                                        if (jobj.has("Good")) {
                                                            JSONArray goodArr = jobj
                                                                    .getJSONArray("Good");
                                                            List<GoodVO> goods = gson.fromJson(
                                                                    goodArr.toString(),
                                                                    new TypeToken<List<GoodVO>>() {
                                                                    }.getType());
                                                            cfvo.setGood_str(goodArr.toString());
                                                            cfvo.setGoods(goods);
                                                        }
                                                        if (jobj.has("Comment")) {
                                                            JSONArray commentArr = jobj
                                                                    .getJSONArray("Comment");
                                                            List<CommentVO> comments = gson.fromJson(
                                                                    commentArr.toString(),
                                                                    new TypeToken<List<CommentVO>>() {
                                                                    }.getType());
                                                            cfvo.setComment_str(commentArr.toString());
                                                            cfvo.setComments(comments);
                                                        }
                                                        // Removing and re-adding moves a repeated post to
                                                        // the end with its latest data; for example, NewData
                                                        // A, B, A ends as B, A. This relies on BLOGVO's
                                                        // equals to detect the repeat.
                                                        if (newCFs.contains(cfvo)) {
                                                            newCFs.remove(cfvo);
                                                        }
                                                        newCFs.add(cfvo);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                // Here DeleteData is an object whose CF_IDS value is
                                                // read as one string. Its first and last characters
                                                // are dropped and the rest is split on commas, so
                                                // "[12,34]" yields the ids 12 and 34, each wrapped
                                                // in a BLOGVO holding only CF_ID.
                                                if (jo.has("DeleteData") && jo.getJSONObject("DeleteData") != null) {
                                                    JSONObject deleteData = jo.getJSONObject("DeleteData");
                                                    try {
                                                        String TEMPDeleteDataSTR = deleteData.getString("CF_IDS").toString();
                                                        String DeleteDataSTR = TEMPDeleteDataSTR.substring(1, TEMPDeleteDataSTR.length() - 1);
                                                        String[] dels = DeleteDataSTR.split(",");
                                                        for (int i = 0; i < dels.length; i++) {
                                                            BLOGVO cfvo = new BLOGVO();
                                                            cfvo.setCF_ID(dels[i]);
                                                            delCFs.add(cfvo);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            try {
                                                if (jo.has("UpdateData")) {
                                                    // Updates are inserted at the front, so updateCFs
                                                    // ends in reverse response order. If two updates
                                                    // match the same post, the one earlier in the
                                                    // response is applied last and wins.
                                                    JSONArray updateArr = jo.getJSONArray("UpdateData");
                                                    for (int i = 0; i < updateArr.length(); i++) {
                                                        JSONObject jobj = updateArr.getJSONObject(i);
                                                        BLOGVO cfvo = gson.fromJson(jobj.toString(),
                                                                BLOGVO.class);
                                                        if (jobj.has("SourceFile")) {
                                                            JSONArray sourceArr = jobj
                                                                    .getJSONArray("SourceFile");
                                                            List<SourceVO> sources = gson
                                                                    .fromJson(
                                                                            sourceArr.toString(),
                                                                            new TypeToken<List<SourceVO>>() {
                                                                            }.getType());
                                                            cfvo.setSource_str(sourceArr.toString());
                                                            cfvo.setSources(sources);
                                                        }
                                                        if (jobj.has("Good")) {
                                                            JSONArray goodArr = jobj
                                                                    .getJSONArray("Good");
                                                            List<GoodVO> goods = gson.fromJson(
                                                                    goodArr.toString(),
                                                                    new TypeToken<List<GoodVO>>() {
                                                                    }.getType());
                                                            cfvo.setGood_str(goodArr.toString());
                                                            cfvo.setGoods(goods);
                                                        }
                                                        if (jobj.has("Comment")) {
                                                            JSONArray commentArr = jobj
                                                                    .getJSONArray("Comment");
                                                            List<CommentVO> comments = gson.fromJson(
                                                                    commentArr.toString(),
                                                                    new TypeToken<List<CommentVO>>() {
                                                                    }.getType());
                                                            cfvo.setComment_str(commentArr.toString());
                                                            cfvo.setComments(comments);
                                                        }
                                                        updateCFs.add(0, cfvo);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // Reached whenever HasError is false, even if Data lacked
                                    // fields, so setArapter runs and the dialog closes on every
                                    // successful response.
                                    zoneListView.stopRefresh();
                                    handler.sendEmptyMessage(1);
                                }

                            } catch (Exception e) {
                                // A parse failure still posts message 1, so the dialog closes and
                                // the list shows whatever was parsed before the failure.
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
        } else {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    zoneListView.stopRefresh();
                }
            }, 3000);
        }
    }

    /**
     * 加载更多列表
     */
    public void getForumLoadMoreList(String timelog) {
        // Requests the page after timelog with Top=20 and appends the posts to newCFs. isLoadMore
        // is already true at this point, so setArapter only notifies the adapter.
        if (CommonUtils.validateInternet(mContext)) {
            MyApplication.getInstance().addHearder();

            String url = "";
            if (type == 0) {
                url = "http://api.example:8080/Api/AppCloudBlog/ApiGetTBlogLoadMoreList?Timelog="
                        + timelog + "&Top=20";
            } else if (type == 1) {
                url = "http://api.example:8080/Api/AppCloudBlog/ApiGetTBlogLoadMoreList?Timelog="
                        + timelog + "&Top=20";
            }

            MyApplication.client.get(url,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // A failure only stops the load-more indicator; newCFs and the staged
                            // lists stay as they were.
                            zoneListView.stopLoadMore();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            super.onSuccess(statusCode, content);
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                boolean hasError = jsonObject.getBoolean("HasError");
                                if (!hasError) {
                                    JSONObject jo = jsonObject.getJSONObject("Data");
                                    if (jo != null) {
                                        Gson gson = new Gson();
                                        // GetDataTime:APP向云服务器请求“最新数据”的时间值
                                        if (jo.has("GetDataTime")) {
                                            // Unlike the fresh path, the marker is overwritten
                                            // here even when the value is empty.
                                            getDataTime = jo.getString("GetDataTime");
                                            // new data
                                            try {
                                                if (jo.has("NewData")) {
                                                    JSONArray newArr = jo
                                                            .getJSONArray("NewData");
                                                    // Same page-size rule as the fresh fetch, applied to
                                                    // every load-more page: a short page, such as 7
                                                    // posts, turns load-more off.
                                                    if (newArr.length() == 0 || newArr.length() % 20 != 0) {
                                                        zoneListView.setPullLoadEnable(false);
                                                    } else {
                                                        zoneListView.setPullLoadEnable(true);
                                                    }
                                                    for (int i = 0; i < newArr.length(); i++) {
                                                        JSONObject jobj = newArr
                                                                .getJSONObject(i);
                                                        BLOGVO cfvo = gson.fromJson(
                                                                jobj.toString(), BLOGVO.class);
                                                        if (jobj.has("SourceFile")) {
                                                            JSONArray sourceArr = jobj
                                                                    .getJSONArray("SourceFile");
                                                            List<SourceVO> sources = gson
                                                                    .fromJson(
                                                                            sourceArr.toString(),
                                                                            new TypeToken<List<SourceVO>>() {
                                                                            }.getType());
                                                            cfvo.setSource_str(sourceArr
                                                                    .toString());
                                                            cfvo.setSources(sources);
                                                        }
                                                        if (jobj.has("Good")) {
                                                            JSONArray goodArr = jobj
                                                                    .getJSONArray("Good");
                                                            List<GoodVO> goods = gson.fromJson(
                                                                    goodArr.toString(),
                                                                    new TypeToken<List<GoodVO>>() {
                                                                    }.getType());
                                                            cfvo.setGood_str(goodArr.toString());
                                                            cfvo.setGoods(goods);
                                                        }
                                                        if (jobj.has("Comment")) {
                                                            JSONArray commentArr = jobj
                                                                    .getJSONArray("Comment");
                                                            List<CommentVO> comments = gson.fromJson(
                                                                    commentArr.toString(),
                                                                    new TypeToken<List<CommentVO>>() {
                                                                    }.getType());
                                                            cfvo.setComment_str(commentArr.toString());
                                                            cfvo.setComments(comments);
                                                        }
                                                        // A post already on screen is moved to the end with
                                                        // the newer data rather than listed twice.
                                                        if (newCFs.contains(cfvo)) {
                                                            newCFs.remove(cfvo);
                                                        }

                                                        newCFs.add(cfvo);
                                                    }

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // deleted data
                                            try {
                                                // Here DeleteData is read as an array of full post
                                                // objects, not as the CF_IDS string of the fresh
                                                // path. A value of another shape throws and is
                                                // caught, leaving no deletions staged. Only the
                                                // parsed lists are set on these entries, not the raw
                                                // strings.
                                                if (jo.has("DeleteData") && jo.get("DeleteData") != null) {
                                                    JSONArray deleteArr = jo
                                                            .getJSONArray("DeleteData");
                                                    for (int i = 0; i < deleteArr.length(); i++) {
                                                        JSONObject jobj = deleteArr
                                                                .getJSONObject(i);
                                                        BLOGVO cfvo = gson.fromJson(
                                                                jobj.toString(), BLOGVO.class);
                                                        if (jobj.has("SourceFile")) {
                                                            JSONArray sourceArr = jobj
                                                                    .getJSONArray("SourceFile");
                                                            List<SourceVO> sources = gson
                                                                    .fromJson(
                                                                            sourceArr.toString(),
                                                                            new TypeToken<List<SourceVO>>() {
                                                                            }.getType());
                                                            cfvo.setSources(sources);
                                                        }
                                                        if (jobj.has("Good")) {
                                                            JSONArray goodArr = jobj
                                                                    .getJSONArray("Good");
                                                            List<GoodVO> goods = gson.fromJson(
                                                                    goodArr.toString(),
                                                                    new TypeToken<List<GoodVO>>() {
                                                                    }.getType());
                                                            cfvo.setGoods(goods);
                                                        }
                                                        if (jobj.has("Comment")) {
                                                            JSONArray commentArr = jobj
                                                                    .getJSONArray("Comment");
                                                            List<CommentVO> comments = gson.fromJson(
                                                                    commentArr.toString(),
                                                                    new TypeToken<List<CommentVO>>() {
                                                                    }.getType());
                                                            cfvo.setComments(comments);
                                                        }

                                                        delCFs.add(cfvo);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // Updates are appended in response order, so when
                                                // two match the same post the later one wins.
                                                if (jo.has("UpdateData") && jo.get("UpdateData") != null) {
                                                    JSONArray updateArr = jo.getJSONArray("UpdateData");
                                                    for (int i = 0; i < updateArr.length(); i++) {
                                                        JSONObject jobj = updateArr.getJSONObject(i);
                                                        BLOGVO cfvo = gson.fromJson(jobj.toString(), BLOGVO.class);
                                                        if (jobj.has("SourceFile")) {
                                                            JSONArray sourceArr = jobj.getJSONArray("SourceFile");
                                                            List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {
                                                            }.getType());
                                                            cfvo.setSource_str(sourceArr.toString());
                                                            cfvo.setSources(sources);
                                                        }
                                                        if (jobj.has("Good")) {
                                                            JSONArray goodArr = jobj.getJSONArray("Good");
                                                            List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
                                                            }.getType());
                                                            cfvo.setGood_str(goodArr.toString());
                                                            cfvo.setGoods(goods);
                                                        }
                                                        if (jobj.has("Comment")) {
                                                            JSONArray commentArr = jobj.getJSONArray("Comment");
                                                            List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
                                                            }.getType());
                                                            cfvo.setComment_str(commentArr.toString());
                                                            cfvo.setComments(comments);
                                                        }

                                                        updateCFs.add(cfvo);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }
                                    // The indicator is stopped and the staged changes applied only
                                    // when HasError is false.
                                    zoneListView.stopLoadMore();
                                    handler.sendEmptyMessage(1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // No message 1 is posted here, so any changes staged before the
                                // failure wait until the next setArapter call.
                                CommonUtils.cancelProgressDialog();
                            }
                        }
                    });
        }
    }

    /**
     * Touching the list collapses the whole comment bar. Touching the text box switches from the
     * emoji panel to the keyboard but keeps the bar. The method returns false so that the list
     * still scrolls and the text box still receives its touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.zone_listview:
                inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                mBottomView.setVisibility(View.GONE);
                faceViewPage.mFaceViewPager.setCurrentItem(0);
                mIsFaceShow = false;
                break;
            case R.id.zone_input_text:
                inputmanger.showSoftInput(mEditText, 0);
                mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                mIsFaceShow = false;
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * The face button toggles between the emoji panel and the keyboard, swapping its icon. The
     * send button posts the trimmed text if it is non-empty and the tap is not a fast repeat.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zone_input_face:
                if (!mIsFaceShow) {
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
                    mFaceRoot.setVisibility(View.VISIBLE);
                    mIsFaceShow = true;
                    if (mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    }
                } else {
                    mFaceRoot.setVisibility(View.GONE);
                    mEditText.requestFocus();
                    mInputMethodManager.showSoftInput(mEditText, 0);
                    mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                    mIsFaceShow = false;
                }
                break;
            case R.id.zone_input_send:
                String content = mEditText.getText().toString().trim();
                if (!"".equals(content)) {
                    // Uses commentCFVO set by message 2, so a send works only after the bar was
                    // opened for a post. The school ID comes from the logged-in user in
                    // MyApplication.
                    if (!CommonUtils.isFastDoubleClick()) {
                        // 调用接口-评论
                        apiAddComment(commentCFVO.getCF_ID(),
                                content, MyApplication.USER_INFO.getSchool_ID());
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 添加评论
     *
     * @param CF_ID     动态ID
     * @param School_ID 学校ID
     * @param Comment   评论
     */
    public void apiAddComment(String CF_ID, final String Comment,
                              String School_ID) {
        // Sends the comment as query parameters after UTF-8 URL encoding; if the encoding throws,
        // the comment parameter stays empty. On success, the server's TrueName is kept in
        // temp_name for the delayed local update. Parameters arrive as CF_ID, Comment, School_ID.
        String comment = "";
        try {
            comment = URLEncoder.encode(Comment, "utf8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = "http://api.example:8080/Api/AppCloudBlog/ApiAddBlogComment?CF_ID="
                + CF_ID + "&Comment=" + comment + "&School_ID=" + School_ID;
        MyApplication.getInstance().addHearder();
        MyApplication.client.get(url,
                new AsyncHttpResponseHandler() {
                    // A failure is not reported to the user, and the text stays in the box.
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        try {

                            JSONObject jsonObject = new JSONObject(content);
                            boolean hasError = jsonObject.getBoolean("HasError");
                            if (hasError) {
                                LogUtil.showToast(mContext,
                                        jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
                                // Data must hold TrueName; if it does not, getString throws and
                                // the catch below skips the whole local update.
                                temp_name = jsonObject2.getString("TrueName");
                                mEditText.setText("");
                                inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                                mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
                                faceViewPage.getmFaceRoot().setVisibility(View.GONE);
                                mBottomView.setVisibility(View.GONE);
                                faceViewPage.mFaceViewPager.setCurrentItem(0);
                                mIsFaceShow = false;
                                // The local append waits 500 ms and then looks up the post again
                                // by equality, so it is skipped if a refresh in between removed
                                // the post. The new CommentVO carries only name, text, user ID and
                                // user type, and temp_name is cleared only when the post is found.
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        int index = newCFs.indexOf(commentCFVO);
                                        if (index >= 0) {
                                            BLOGVO cfvo = newCFs.get(index);
                                            CommentVO commentvo = new CommentVO();
                                            commentvo.setTrueName(temp_name);
                                            commentvo.setCommentContent(Comment);
                                            commentvo.setUser_ID(MyApplication.USER_INFO
                                                    .getUser_ID());
                                            commentvo.setUserType(MyApplication.USER_INFO
                                                    .getUserType());
                                            cfvo.getComments().add(commentvo);
                                            adapter.setmData(newCFs);
                                            adapter.notifyDataSetChanged();
                                            temp_name = "";
                                        }
                                    }
                                }, 500);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Orders posts newest first by comparing the right-hand post's publish date with the left-hand
     * one's, reversing the natural order of their compareTo.
     */
    class CFVOComparator implements java.util.Comparator<BLOGVO> {

        @Override
        public int compare(BLOGVO lhs, BLOGVO rhs) {
            return rhs.getPublishDate().compareTo(lhs.getPublishDate());
        }
    }

}
