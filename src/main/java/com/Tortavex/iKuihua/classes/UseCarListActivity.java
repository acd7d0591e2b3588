/*
 * Shows a pull-to-refresh list of car-use applications fetched from a server. It offers a button
 * to publish a new application, and tapping an item opens its detail screen. All loading goes
 * through apiGetClassOrSystemNoticeList: onResume, pull-to-refresh and a refresh broadcast request
 * the first page with timelog "0", while load-more passes the CreateTimelog of the last item
 * received. Each successful response is merged into outVos, and a handler message then triggers
 * filterData, which sorts the list, tags each item with its position inside its day group and
 * redraws the adapter. The broadcast receiver registered in onCreate is unregistered in onDestroy.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.UseCarAdapter;
import com.Tortavex.iKuihua.entry.OutVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.School_FilterPopupWindow;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UseCarListActivity extends UMBaseActivity implements
        XListView.IXListViewListener {
    /**
     * Paging cursor for the next page. It starts at "0" and is replaced by the CreateTimelog of
     * the last item in each non-empty response.
     */
    private String CreateTimelog;
    private ImageView add_notification_image, remove_all_red_btn;
    private UseCarAdapter outAdapter;
    private XListView mSwipeListView;
    /**
     * Shared backing list. The adapter is built on it and filterData hands it back through
     * setNoticeList, so every change here is followed by notifyDataSetChanged.
     */
    private List<OutVo> outVos = new ArrayList<OutVo>();
    private RelativeLayout nodata_RL, parent_LL, title_rl;
    private School_FilterPopupWindow filterPopClassWindow;
    /**
     * Set to false after the first request, so the progress dialog appears only on the first load
     * and not on later refreshes or pages.
     */
    private boolean isInit = true;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_layout);
        // broadcastReceiver handles both actions: one reloads the first page, and the other only
        // re-sorts and redraws the data already held.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
        intentFilter.addAction("SCHOOL_WORK_FILTER_CF");
        registerReceiver(broadcastReceiver, intentFilter);

        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        nodata_RL = (RelativeLayout) getView(R.id.nodata_RL);
        parent_LL = (RelativeLayout) getView(R.id.parent_LL);
        title_rl = (RelativeLayout) getView(R.id.title_rl);
        title_rl.setVisibility(View.VISIBLE);
        add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
        remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
        remove_all_red_btn.setVisibility(View.GONE);
        // The popup is created on the first tap and reused afterwards. The button is hidden just
        // above, so this only runs if something makes it visible.
        remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPopClassWindow == null) {
                    filterPopClassWindow = new School_FilterPopupWindow(UseCarListActivity.this, 1);
                }
                filterPopClassWindow.showAsDropDown(title_rl);
            }
        });
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        CreateTimelog ="0";
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("用车申请");
        outAdapter = new UseCarAdapter(outVos, this);
        mSwipeListView = (XListView) findViewById(R.id.recent_listview);
        // Load-more starts disabled and is switched on only after a response whose item count is a
        // non-zero multiple of 20.
        mSwipeListView.setPullLoadEnable(false);
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(outAdapter);
        add_notification_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(UseCarListActivity.this, UseCarPubliceActivity.class);
                intent.putExtra("repairType",1);
                startActivity(intent);
            }
        });

        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is offset by the list header
                Intent intent = new Intent(UseCarListActivity.this, UseCarDetailActivity.class);
                intent.putExtra("MainID",outVos.get(position - 1).getMainID());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    /**
     * Fetches one page of applications. Timelog "0" asks for the first page; any other value is
     * the CreateTimelog of the last item already held. When isRefre is true the current list is
     * replaced, otherwise the page is appended.
     */
    public void apiGetClassOrSystemNoticeList(final String Timelog, final boolean isRefre) {
        if(isInit){
            CommonUtils.showProgressDialog(this,"");
            isInit = false;
        }
        MyApplication.client.get("http://carapp.example:8080/Api/AppCarApplication/ApiCarList?CreateTimelog="
                + Timelog, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // A failure only dismisses the dialog and stops the refresh animation; the list
                // keeps its previous contents.
                CommonUtils.cancelProgressDialog();
                mSwipeListView.stopRefresh();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A server-reported error is shown as a toast with its message and code, and
                    // outVos is left unchanged.
                    if(jsonObject.getBoolean("HasError")){
                        LogUtil.showToast(UseCarListActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
                    }else{
                        Gson gson = new Gson();
                        List<OutVo> temp_noticeList = new ArrayList<OutVo>();
                        // A response without Data changes nothing.
                        if(jsonObject.has("Data")){
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<OutVo>>() {
                                }.getType());
                                // On an empty array, get(-1) throws and the catch below keeps the
                                // previous cursor. The empty list still flows on to the paging
                                // check.
                                CreateTimelog = temp_noticeList.get(temp_noticeList.size()-1).getCreateTimelog();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Example: 20 or 40 items enable load-more, while 13 or 0 items
                            // disable it.
                            if (temp_noticeList.size() == 0 || temp_noticeList.size() % 20 != 0) {
                                mSwipeListView.setPullLoadEnable(false);
                            } else {
                                mSwipeListView.setPullLoadEnable(true);
                            }
                            if(isRefre){
                                // The list is cleared only after the new page has parsed, so a
                                // refresh that fails earlier keeps the old items.
                                outVos.clear();
                            }
                            outVos.addAll(temp_noticeList);
                            // The UI update goes through the handler, whose message 0 stops the
                            // refresh indicator and runs filterData.
                            handler.sendEmptyMessage(0);
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or parsing error ends the same way as a network failure.
                    CommonUtils.cancelProgressDialog();
                    mSwipeListView.stopRefresh();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so items published on the next
        // screen appear. The list is replaced, not appended.
        apiGetClassOrSystemNoticeList("0",true);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())) {
                onRefresh();
            }
            if ("SCHOOL_WORK_FILTER_CF".equals(intent.getAction())) {
                filterData();
            }
        }
    };

    /**
     * Created during construction on the main thread, so handleMessage runs on that thread's
     * looper.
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
     * Sorts outVos, then stamps each item through setTime with its 1-based index inside one of
     * four groups: today, yesterday, other items DateUtil.isSameDate matches with today, and the
     * rest. Example: three items from today get 1, 2 and 3, and the next item from yesterday gets
     * 1. The filter broadcast also calls this directly, without a network request.
     */
    public void filterData() {
        Collections.sort(outVos, new CFVOComparator());
        int todayCount = 0;
        int yesterdayCount = 0;
        int otherCount = 0;
        int sameDateCount = 0;
        for (OutVo outVo : outVos) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

            String today = sdf1.format(new Date());
            try {
                // Compares the first ten characters of the converted date's string form with
                // today's yyyy-MM-dd. CreateTimelog must parse as a long; otherwise the catch
                // skips the item and it keeps its previous time value.
                if (today.equals(DateUtil.timestampt2Date(Long.parseLong(outVo.getCreateTimelog())).toString().subSequence(0, 10))) {
                    todayCount++;
                    outVo.setTime(todayCount);
                } else {
                    Calendar cal = Calendar.getInstance();
                    Date now = sdf1.parse(today);
                    String week = DateUtil.getWeekOfDay(now, Long.parseLong(outVo.getCreateTimelog()));
                    // Matches the yesterday label returned by DateUtil.getWeekOfDay.
                    if ("昨天".equals(week)) {
                        yesterdayCount++;
                        outVo.setTime(yesterdayCount);
                    } else if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(outVo.getCreateTimelog())))) {
                        sameDateCount++;
                        outVo.setTime(sameDateCount);
                    } else {
                        otherCount++;
                        outVo.setTime(otherCount);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Toggles the empty-state layout after every load or filter, including a refresh that
        // returns nothing.
        if (outVos.size() > 0) {
            nodata_RL.setVisibility(View.GONE);
        } else {
            nodata_RL.setVisibility(View.VISIBLE);
        }
        outAdapter.setNoticeList(outVos);
        outAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * 排序comparator
     *
     */
    class CFVOComparator implements Comparator<OutVo> {

        @Override
        public int compare(OutVo lhs, OutVo rhs) {
            // A null on either side returns -1, whichever side it is on.
            if (lhs == null || rhs == null) {
                return -1;
            } else {
                // The arguments are reversed to sort in descending order of CreateTimelog. This is
                // a String comparison, so the digits are compared character by character.
                return rhs.getCreateTimelog().compareTo(lhs.getCreateTimelog());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Same request as onResume: first page, replacing the list.
        apiGetClassOrSystemNoticeList("0", true);
    }

    @Override
    public void onLoadMore() {
        // Continues from the cursor set by the last non-empty response and appends the new page.
        apiGetClassOrSystemNoticeList(CreateTimelog, false);
    }
}
