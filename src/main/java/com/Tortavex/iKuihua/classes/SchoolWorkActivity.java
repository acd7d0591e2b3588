/*
 * Shows a paged, pull-to-refresh list of school work items fetched from a web API. The list is
 * filtered by a kind string held in a shared constant, and each item is numbered within its
 * creation-day bucket. onResume and onRefresh fetch the first page with cursor "0" and replace the
 * list; onLoadMore fetches from the last item's CreateTimelog and appends. Each successful fetch
 * posts message 0 to the handler, which stops the refresh spinner and runs filterData; filterData
 * rebuilds the filtered list and hands it to the adapter. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, reruns the refresh or the filter when another screen
 * signals a change, and tapping a row opens a detail screen chosen by the item's MainType.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.SchoolWorkAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.LeaveVO;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.RepairVo;
import com.Tortavex.iKuihua.entry.SchoolWorkVo;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.SchoolFilterPopupWindow;
import com.Tortavex.iKuihua.view.School_FilterPopupWindow;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.Tortavex.iKuihua.webview.act.OADetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolWorkActivity extends UMBaseActivity implements XListView.IXListViewListener{
    private XListView mSwipeListView;
    private SchoolWorkAdapter schoolWorkAdapter;
    /**
     * Every item fetched so far across pages; a refresh clears it and a load-more appends to it.
     */
    private List<SchoolWorkVo> schoolWorkVos = new ArrayList<SchoolWorkVo>();
    /**
     * Subset of schoolWorkVos that matches the current kind filter; both the adapter and the row
     * click handler index into this list, not the full one.
     */
    private List<SchoolWorkVo> filterSchoolWorkVos = new ArrayList<SchoolWorkVo>();
    private TextView tv_title;
    private RelativeLayout nodata_RL;
    private RelativeLayout parent_LL;
    private RelativeLayout title_rl;
    private ImageView add_notification_image;
    private LinearLayout tv_right_view;
    private String MainType;
    /**
     * Cursor for paging: the CreateTimelog of the last item in the most recent page, sent with the
     * next load-more request.
     */
    private String CreateTimelog;
    private String user_type;
    private NoticeVO noticevo;
    /**
     * True until the first fetch starts, so the progress dialog appears only on the first load and
     * not on later refreshes.
     */
    private boolean isInit=true;
    /**
     * Built in initView; several tap handlers first check whether it is showing and, if so, only
     * dismiss it instead of acting.
     */
    private PopupWindow popupWindow;
    private PopupWindow popWindow;
    private ImageView remove_all_red_btn;
    /**
     * Created lazily on the first tap of the filter button and reused on later taps.
     */
    private School_FilterPopupWindow filterPopClassWindow;


    /**筛选数据的广播*/
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // A publish action reloads from the server; a filter action reruns filterData over the
        // data already fetched, without a network call.
        public void onReceive(Context context, Intent intent) {
            //通知发表后自己返回该页面刷新
            if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())){
                onRefresh();
            }
            if ("SCHOOL_WORK_FILTER_CF".equals(intent.getAction())){
                filterData();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_work_layout);
        //注册筛选分组广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
        intentFilter.addAction("SCHOOL_WORK_FILTER_CF");
        // Registered before initView runs and unregistered in onDestroy, so each creation pairs
        // with exactly one removal.
        registerReceiver(broadcastReceiver, intentFilter);
        initView();
    }
    @SuppressLint("UseValueOf") private void initView(){
        nodata_RL=(RelativeLayout)getView(R.id.nodata_RL);
        parent_LL=(RelativeLayout)getView(R.id.parent_LL);
        title_rl=(RelativeLayout)getView(R.id.title_rl);
        add_notification_image=(ImageView)findViewById(R.id.add_notification_image);
        //创建PopupWindow布局
        View view = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
        // Tapping anywhere on the popup's own content closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow=new PopupWindow(view,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        remove_all_red_btn=(ImageView)findViewById(R.id.remove_all_red_btn);
        remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterPopClassWindow == null){
                    filterPopClassWindow = new School_FilterPopupWindow(SchoolWorkActivity.this, 1);
                }
                filterPopClassWindow.showAsDropDown(title_rl);
            }
        });
        RelativeLayout layout_back=(RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Paging starts from "0", the same cursor the first-page request uses.
        this.CreateTimelog="0";
        Intent intent=getIntent();
        MainType=getIntent().getStringExtra("fromType");
        user_type= MyApplication.USER_INFO.getUserType();
        // The filter button is hidden only when the screen was opened with fromType "5" by a user
        // whose type is "1".
        if("5".equals(MainType) && "1".equals(MyApplication.USER_INFO.getUserType())){
            remove_all_red_btn.setVisibility(View.GONE);
        }
        //获取传递过来的实体
        noticevo= (NoticeVO) intent.getSerializableExtra("noticeVO");
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_title.setText(noticevo.getGroupName());
        schoolWorkAdapter = new SchoolWorkAdapter(schoolWorkVos,this);
        mSwipeListView = (XListView) findViewById(R.id.recent_listview);
        // Load-more starts disabled; the fetch enables it only when a page comes back full.
        mSwipeListView.setPullLoadEnable(false);//设置底部是否显示“加载更多”
        mSwipeListView.setPullRefreshEnable(true);//是否“下拉刷新”
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(schoolWorkAdapter);
        tv_right_view=(LinearLayout)findViewById(R.id.tv_right_view);
        //根据类型显示“＋”号

            if("4".equals(noticevo.getFromType())){
                tv_right_view.setVisibility(View.INVISIBLE);
            }else if("8".equals(noticevo.getFromType())){
                //显示右边区域，隐藏＋号
                tv_right_view.setVisibility(View.VISIBLE);
                add_notification_image.setVisibility(View.INVISIBLE);
            }else if("1".equals(MyApplication.USER_INFO.getUserType())){
                tv_right_view.setVisibility(View.VISIBLE);
            }else if("2".equals(MyApplication.USER_INFO.getUserType())){
                //不显示＋号
                tv_right_view.setVisibility(View.VISIBLE);
                add_notification_image.setVisibility(View.INVISIBLE);
            }


        //三个菜单都停用时隐藏＋号
        int disNum = 0;
        for(MenuVO vo : MyApplication.menuVOs){
            if(vo.getMenuID() == 1007 && vo.getMenuStatus() == 0)disNum++;
            if(vo.getMenuID() == 1008 && vo.getMenuStatus() == 0)disNum++;
            if(vo.getMenuID() == 1009 && vo.getMenuStatus() == 0)disNum++;
        }

        if(disNum == 3){
            // Runs after the fromType rules, so GONE overrides whatever visibility they set.
            add_notification_image.setVisibility(View.GONE);
        }
        add_notification_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While popupWindow shows, a tap only closes it; otherwise a new
                // SchoolFilterPopupWindow is built on each tap, with itemsOnClick1 handling its
                // rows.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                } else {
                    popWindow = new SchoolFilterPopupWindow(
                            SchoolWorkActivity.this, itemsOnClick1, 1);
                    // 显示窗口
                    popWindow.showAsDropDown(title_rl);
                }
            }
        });

        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Subtracting 1 offsets the list's header row at position 0, so the first
                    // visible item, at position 1, maps to index 0 of filterSchoolWorkVos.
                    SchoolWorkVo schoolWorkVo = filterSchoolWorkVos.get(position - 1);
                    // The MainType picks the target screen: types 6, 100, 101, 13, 14 and 15 each
                    // open one detail screen, and any other type opens nothing. The checks are
                    // independent, but a single value matches at most one of them.
                    if(schoolWorkVo.getMainType() == 6 ){
                        // Only the MainID and this screen's fromType are carried over into the new
                        // NoticeVO.
                        NoticeVO noticeVO = new NoticeVO();
                        noticeVO.setFromType(noticevo.getFromType());
                        noticeVO.setMainID(schoolWorkVo.getMainID()+"");
                        Intent intent = new Intent(SchoolWorkActivity.this, ClassNotificationDetailActivity.class);
                        intent.putExtra("noticeVO", noticeVO);
                        intent.putExtra("className", noticevo.getGroupName());
                        startActivity(intent);
                    }
                    if(schoolWorkVo.getMainType() == 100 ){
                        LeaveVO leaveVO = new LeaveVO();
                        leaveVO.setMainID(schoolWorkVo.getMainID());
                        Intent intent = new Intent(SchoolWorkActivity.this, LeaveDetailActivity.class);
                        intent.putExtra("leaveVO", leaveVO);
                        startActivity(intent);
                    }
                    if(schoolWorkVo.getMainType() == 101 ){
                        RepairVo repairVo = new RepairVo();
                        repairVo.setMainID(schoolWorkVo.getMainID());
                        Intent intent = new Intent(SchoolWorkActivity.this, RepairDetailActivity.class);
                        intent.putExtra("repairVo", repairVo);
                        startActivity(intent);
                    }
                    if(schoolWorkVo.getMainType() == 13 ){
                        Intent intent = new Intent(SchoolWorkActivity.this, OutDetailActivity.class);
                        intent.putExtra("MainID", schoolWorkVo.getMainID());
                        startActivity(intent);
                    }
                    if(schoolWorkVo.getMainType() == 14 ){
                        Intent intent = new Intent(SchoolWorkActivity.this, UseCarDetailActivity.class);
                        intent.putExtra("MainID", schoolWorkVo.getMainID());
                        startActivity(intent);
                    }

                    if(schoolWorkVo.getMainType() == 15 ){

                        Intent intent = new Intent(SchoolWorkActivity.this, OADetailActivity.class);
                        intent.putExtra("TYPE", "PBGW");
                        // Boxed as a Long so the extra is stored as a long value for the detail
                        // screen to read.
                        Long vo = new Long(schoolWorkVo.getMainID());
                        intent.putExtra("id", vo);
                        intent.putExtra("isShow",false);
                        startActivity(intent);

                    }
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared kind filter so the next visit starts unfiltered, because filterData
        // treats the empty string as "keep everything".
        Constant.SCHOOL_WORK_KIND_QUERY_STR="";
        finish();
    }
    //触摸时关闭弹出窗口
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself, rather than a child view, close the popup; the
        // event still continues to default handling.
        if(popupWindow != null){
            if(popupWindow.isShowing()){
                popupWindow.dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    public void apiGetClassOrSystemNoticeList(String MainType, String Timelog, final boolean isRefre){
        if(isInit){
            CommonUtils.showProgressDialog(this, "");
            isInit = false;
        }
        // Asks for at most 20 items (Top=20) starting from the Timelog cursor, scoped to the
        // current user's school.
        String url1= "http://school.example:8080/Api/ClassNotice/ApiNewNoticeListOA?Top=20&CreateTimelog="+Timelog+"&School_ID="+ MyApplication.USER_INFO.getSchool_ID();
        MyApplication.client.get(url1, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                CommonUtils.cancelProgressDialog();
                mSwipeListView.stopRefresh();
                mSwipeListView.stopLoadMore();
            }
            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A server-reported error shows its message and code; the lists are left
                    // untouched.
                    if (jsonObject.getBoolean("HasError")) {
                        mSwipeListView.stopRefresh();
                        mSwipeListView.stopLoadMore();
                        LogUtil.showToast(SchoolWorkActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        List<SchoolWorkVo> temp_noticeList = new ArrayList<SchoolWorkVo>();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                // The cursor update sits in the same try as the parse. For an
                                // empty array, get(-1) throws IndexOutOfBoundsException, which is
                                // caught here, so the cursor keeps its previous value while
                                // temp_noticeList holds the parsed empty list.
                                temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<SchoolWorkVo>>() {}.getType());
                                //上次刷新到的条目的时间戳
                                CreateTimelog=temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A full page suggests more items may exist. For example, 20 or 40
                            // items enable load-more, while 0 or 13 items disable it as the last
                            // page.
                            if(temp_noticeList.size() != 0 && temp_noticeList.size() % 20 == 0) {
                                //获取的数据是20的倍数
                                mSwipeListView.setPullLoadEnable(true);
                            } else {
                                mSwipeListView.setPullLoadEnable(false);
                            }
                            // A refresh replaces the contents; a load-more keeps the existing
                            // items and appends the new page after them.
                            if(isRefre){
                                schoolWorkVos.clear();
                            }
                            schoolWorkVos.addAll(temp_noticeList);
                            // Rendering goes through the handler, which stops the refresh
                            // animation and runs filterData on the combined list.
                            handler.sendEmptyMessage(0);
                        }
                    }

                } catch (Exception e) {
                    CommonUtils.cancelProgressDialog();
                    mSwipeListView.stopRefresh();
                    mSwipeListView.stopLoadMore();
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen, including the first after onCreate, reloads the first page
        // and replaces the list, so items created on other screens appear.
        apiGetClassOrSystemNoticeList(MainType, "0", true);
    }

    /**
     * Handles taps inside the add popup: the notice row opens ZonePublishActivity with FROM_TYPE
     * "6", and the repair row opens RepairPublicActivity with repairType 1.
     */
    View.OnClickListener itemsOnClick1 = new View.OnClickListener() {
        public void onClick(View v) {
            if (popWindow.isShowing()) {
                popWindow.dismiss();
            }
            switch (v.getId()) {
                case R.id.school_notice_layout:
                    Intent intent = new Intent();
                    intent.setClass(SchoolWorkActivity.this,ZonePublishActivity.class);
                    intent.putExtra("FROM_TYPE", "6");
                    startActivity(intent);
                    break;
                case R.id.class_repair_layout:
                    Intent class_repair_layout = new Intent();
                    class_repair_layout.setClass(SchoolWorkActivity.this,RepairPublicActivity.class);
                    class_repair_layout.putExtra("repairType", 1);
                    startActivity(class_repair_layout);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Created during activity construction with no explicit looper, so it binds to the main
     * thread's looper and handleMessage can touch views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mSwipeListView.stopRefresh();
                    filterData();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Rebuilds filterSchoolWorkVos from schoolWorkVos using Constant.SCHOOL_WORK_KIND_QUERY_STR.
     * The empty string keeps every item, each of the six labels keeps one MainType (for example 报修
     * keeps 101 and 请假 keeps 100), and any other label keeps nothing. Items are then numbered
     * within day buckets, and the list is pushed to the adapter.
     */
    public void filterData() {
        filterSchoolWorkVos.clear();
        for (SchoolWorkVo schoolWorkVo : schoolWorkVos) {
            if(Constant.SCHOOL_WORK_KIND_QUERY_STR.equals("")) {
                filterSchoolWorkVos.add(schoolWorkVo);
            }
            if(Constant.SCHOOL_WORK_KIND_QUERY_STR.equals("报修") && schoolWorkVo.getMainType() == 101) {
                filterSchoolWorkVos.add(schoolWorkVo);
            }
            if(Constant.SCHOOL_WORK_KIND_QUERY_STR.equals("请假") && schoolWorkVo.getMainType() == 100) {
                filterSchoolWorkVos.add(schoolWorkVo);
            }
            if(Constant.SCHOOL_WORK_KIND_QUERY_STR.equals("校务通知") && schoolWorkVo.getMainType() == 6) {
                filterSchoolWorkVos.add(schoolWorkVo);
            }

            if(Constant.SCHOOL_WORK_KIND_QUERY_STR.equals("批办公文") && schoolWorkVo.getMainType() == 15) {
                filterSchoolWorkVos.add(schoolWorkVo);
            }

            if(Constant.SCHOOL_WORK_KIND_QUERY_STR.equals("用车申请") && schoolWorkVo.getMainType() == 14) {
                filterSchoolWorkVos.add(schoolWorkVo);
            }
            if(Constant.SCHOOL_WORK_KIND_QUERY_STR.equals("外出登记") && schoolWorkVo.getMainType() == 13) {
                filterSchoolWorkVos.add(schoolWorkVo);
            }
        }
        // One running counter per bucket; each item gets its 1-based position within its bucket
        // via setTime. For example, three items from today followed by two from yesterday get 1,
        // 2, 3 and then 1, 2.
        int todayTime = 0;
        int yesterdayTime = 0;
        int moreTime = 0;
        int thisWeekTime = 0;
        for (SchoolWorkVo noticeVO : filterSchoolWorkVos) {
            // 得到现在的时间
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date as a yyyy-MM-dd string, used both for the direct comparison and, parsed
            // back, as the reference date for the weekday check.
            String today = sdf1.format(new Date());
            try {
                // An item counts as today only when the first 10 characters of its converted
                // timestamp's string equal today's yyyy-MM-dd text.
                if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString()
                        .subSequence(0, 10))) {
                    todayTime++;
                    noticeVO.setTime(todayTime);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date nowdate = sdf1.parse(today);
                    // getWeekOfDay returns a label, and only 昨天 selects the yesterday bucket.
                    String weekDay = DateUtil.getWeekOfDay(nowdate, Long.parseLong(noticeVO.getCreateTimelog()));
                    if ("昨天".equals(weekDay)) {
                        yesterdayTime++;
                        noticeVO.setTime(yesterdayTime);
                    } else {
                        // Items that are neither today nor yesterday go to the this-week bucket
                        // when isSameDate returns true, and otherwise to the older bucket.
                        if (DateUtil.isSameDate(today,
                                DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())))) {
                            thisWeekTime++;
                            noticeVO.setTime(thisWeekTime);
                        } else {
                            moreTime++;
                            noticeVO.setTime(moreTime);
                        }

                    }
                }
            } catch (Exception e) {
                // A timestamp that fails to parse skips numbering for that item only; its time
                // keeps whatever value it had, and the loop goes on.
                e.printStackTrace();
            }
        }
        // The empty-state view shows exactly when no item passes the filter.
        if(filterSchoolWorkVos.size() > 0){
            nodata_RL.setVisibility(View.GONE);
        } else {
            nodata_RL.setVisibility(View.VISIBLE);
        }
        // The adapter is handed the filtered list, matching the index used by the row click
        // handler.
        schoolWorkAdapter.setNoticeList(filterSchoolWorkVos);
        schoolWorkAdapter.notifyDataSetChanged();
    }
    /**
     * Orders items by CreateTimelog string in descending order, so timestamps of equal length sort
     * newest first; if either side is null it returns -1.
     */
    class CFVOComparator implements Comparator<SchoolWorkVo> {

        public int compare(SchoolWorkVo lhs, SchoolWorkVo rhs) {
            if(lhs == null || rhs == null)return -1;
            return rhs.getCreateTimelog().compareTo(lhs.getCreateTimelog());
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        this.unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRefresh() {
        apiGetClassOrSystemNoticeList(MainType, "0", true);
    }

    @Override
    public void onLoadMore() {
        apiGetClassOrSystemNoticeList(MainType, CreateTimelog, false);
    }
}
