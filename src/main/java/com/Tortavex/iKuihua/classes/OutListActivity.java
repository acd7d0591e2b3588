/*
 * Shows a pull-to-refresh list of outing records fetched from the server, in one of two modes
 * chosen by IsMine, and opens OutDetailActivity for a tapped row. Every request goes through
 * apiGetClassOrSystemNoticeList, whose response is parsed with Gson into OutVo items and merged
 * into outVos. A Handler message then runs filterData, which sorts the list newest first, numbers
 * items within their date group and refreshes the adapter. Paging uses a cursor: CreateTimelog
 * holds the CreateTimelog of the last item received and is sent back by onLoadMore, while refresh
 * and onResume restart from "0".
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.OutAdapter;
import com.Tortavex.iKuihua.entry.OutVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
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

public class OutListActivity extends Fragment implements XListView.IXListViewListener {
    private View view;
    private XListView mSwipeListView;
    /**
     * Handed to OutAdapter in initView and again through setNoticeList in filterData; refreshes
     * clear it and page loads append to it.
     */
    private List<OutVo> outVos = new ArrayList<>();
    private OutAdapter outAdapter;
    /**
     * Paging cursor: the CreateTimelog of the last item in the most recent page, reset to "0" in
     * initView.
     */
    private String CreateTimelog;
    private RelativeLayout nodata_RL;
    private School_FilterPopupWindow filterPopClassWindow;
    /**
     * Lets only the first request of this fragment instance show the progress dialog; later
     * refreshes and page loads rely on the list's own indicators.
     */
    private boolean isInit = true;
    /**
     * Selects the list mode: 1 and 2 each pick a different query string in
     * apiGetClassOrSystemNoticeList.
     */
    private int IsMine = 0;

    public OutListActivity() {
    }

    /**
     * Stores IsMine in the arguments bundle as well as the field, because onCreate reads it back
     * from getArguments(), and arguments survive the framework recreating the fragment through the
     * no-arg constructor.
     */
    public OutListActivity(int IsMine) {
        this.IsMine = IsMine;
        Bundle args = new Bundle();
        args.putInt("IsMine", IsMine);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsMine = getArguments().getInt("IsMine");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
        intentFilter.addAction("SCHOOL_WORK_FILTER_CF");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the fragment instance.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_out_layout, container, false);
        initView();
        return view;
    }

    private void initView() {
        nodata_RL = (RelativeLayout) view.findViewById(R.id.nodata_RL);
        CreateTimelog = "0";
        outAdapter = new OutAdapter(outVos, getActivity());

        mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
        // Load-more starts disabled and is turned on only after a response delivers a full page.
        mSwipeListView.setPullLoadEnable(false);
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(outAdapter);
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), OutDetailActivity.class);
                // The click position is one higher than the matching index in outVos, hence the
                // offset.
                intent.putExtra("MainID", outVos.get(position - 1).getMainID());
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches one page after the cursor Timelog ("0" for the first page). When isRefre is true,
     * the received page replaces outVos; otherwise it is appended. Both callbacks stop the refresh
     * indicator and cancel the progress dialog.
     */
    public void apiGetClassOrSystemNoticeList(final String Timelog, final boolean isRefre) {
        if (isInit) {
            CommonUtils.showProgressDialog(getActivity(), "");
            isInit = false;
        }
        String url = null;
        // IsMine 1 sends IsMine=1 to the server, and IsMine 2 sends IsMine=0.
        if (IsMine == 1) {
            url = "http://app.example:8080/Api/AppOut/ApiOutList?CreateTimelog=" + Timelog + "&IsMine=1";
        } else if (IsMine == 2) {
            url = "http://app.example:8080/Api/AppOut/ApiOutList?CreateTimelog=" + Timelog + "&IsMine=0";
        }
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                super.onFailure(throwable, content);
                CommonUtils.cancelProgressDialog();
                mSwipeListView.stopRefresh();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                CommonUtils.cancelProgressDialog();
                mSwipeListView.stopRefresh();
                super.onSuccess(statusCode, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        Gson gson = new Gson();
                        List<OutVo> temp_noticeList = new ArrayList<OutVo>();
                        if (jsonObject.has("Data")) {
                            JSONArray ja = jsonObject.getJSONArray("Data");
                            try {
                                temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<OutVo>>() {
                                }.getType());
                                // Advances the cursor to the last item of the page. With an empty
                                // page, get(-1) throws, the catch below swallows it, and the
                                // cursor keeps its previous value.
                                CreateTimelog = temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A full page of 20 items means more may be loaded
                            if (temp_noticeList.size() == 0 || (temp_noticeList.size() % 20 != 0)) {
                                // Reached for 0 or, for example, 15 items; 20 or 40 items take the
                                // else branch and enable load-more.
                                mSwipeListView.setPullLoadEnable(false);
                            } else {
                                mSwipeListView.setPullLoadEnable(true);
                            }
                            if (isRefre) {
                                outVos.clear();
                            }
                            outVos.addAll(temp_noticeList);
                            // Hands sorting and the adapter update to handler, which also stops
                            // the refresh indicator again before calling filterData.
                            handler.sendEmptyMessage(0);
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
     * Created when the fragment is constructed, so it is bound to that thread's looper; message 0
     * is the only one acted on.
     */
    Handler handler = new Handler() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads the first page and replaces the whole list.
        apiGetClassOrSystemNoticeList("0", true);
    }

    public void filterData() {
        // Sorting first makes the per-group counters below advance in newest-first order.
        Collections.sort(outVos, new CFVOComparator());
        // Running index of each item within its date group
        int todayCount = 0, yesterdayCount = 0, olderCount = 0, sameDateCount = 0;
        for (OutVo noticeVO : outVos) {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String today = sdf1.format(new Date());
            try {
                // Items whose converted timestamp, cut to its first ten characters, equals today's
                // yyyy-MM-dd string form the first group.
                if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))) {
                    // For a sorted list of two items from today and one whose getWeekOfDay result
                    // matches the string compared below, setTime receives 1 and 2 for the first
                    // two and 1 for the third.
                    noticeVO.setTime(++todayCount);
                } else {
                    Calendar calendar = Calendar.getInstance();
                    Date now = sdf1.parse(today);
                    String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()));
                    // The remaining groups are tested in this order, so an item matching both this
                    // label and isSameDate counts only in yesterdayCount.
                    if ("\u6628\u5929".equals(week)) {
                        noticeVO.setTime(++yesterdayCount);
                    } else if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()))) == true) {
                        noticeVO.setTime(++sameDateCount);
                    } else {
                        noticeVO.setTime(++olderCount);
                    }
                }
            } catch (Exception e) {
                // A non-numeric CreateTimelog fails Long.parseLong; that item keeps its previous
                // index and the loop continues.
                e.printStackTrace();
            }
        }
        // Shows the empty-state layout when no items remain, for example after a refresh that
        // returned an empty page.
        if (outVos.size() > 0) {
            nodata_RL.setVisibility(View.GONE);
        } else {
            nodata_RL.setVisibility(View.VISIBLE);
        }
        outAdapter.setNoticeList(outVos);
        outAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRefresh() {
        apiGetClassOrSystemNoticeList("0", true);
    }

    @Override
    public void onLoadMore() {
        // Requests the page that follows the last item already shown.
        apiGetClassOrSystemNoticeList(CreateTimelog, false);
    }

    /**
     * Orders newest first by comparing the CreateTimelog strings in reverse.
     */
    class CFVOComparator implements Comparator<OutVo> {
        @Override
        public int compare(OutVo lhs, OutVo rhs) {
            if (lhs == null || rhs == null) {
                return -1;
            } else {
                return rhs.getCreateTimelog().compareTo(lhs.getCreateTimelog());
            }
        }
    }

    /**
     * Two actions are handled: one triggers a fresh first-page load, and the other only reruns
     * filterData on the items already held.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("BACK_SCHOOL".equals(intent.getAction())) {
                onRefresh();
            }
            if ("SCHOOL_WORK_FILTER_CF".equals(intent.getAction())) {
                filterData();
            }
        }

    };

}
