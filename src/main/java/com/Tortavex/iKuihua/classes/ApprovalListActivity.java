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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ApprovalAdapter;
import com.Tortavex.iKuihua.entry.ApprovalVO;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApprovalListActivity extends Fragment implements XListView.IXListViewListener {


    private ApprovalAdapter approvalAdapter;

    private List<ApprovalVO> approvalList = new ArrayList<ApprovalVO>();

    private View view;

    /**
     * 无数据显示
     */
    private RelativeLayout nodata_RL;

    /**
     * 第一次进入
     */
    private boolean isInit = true;

    private int pageNo = 1;

    private int pageSize = 10;

    private XListView mSwipeListView; //在View中初始化

    private RelativeLayout title_rl;

    private ImageView IM;

    private ImageView IM2;

    private String user_type;//用户类型

    private int IsMine;

    public ApprovalListActivity() {
    }

    public ApprovalListActivity(int isMine) {
        IsMine = isMine;
        Bundle args = new Bundle();
        args.putInt("IsMine", isMine);
        setArguments(args);
    }

    /**
     * 首次创建
     *
     * @param savedInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IsMine = getArguments().getInt("IsMine");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REFRESH_DOC_FOR_PUB");
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 布局view初始化，并设置内容
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_approval_layout, container, false);
        initView();
        return view;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("REFRESH_DOC_FOR_PUB".equals(intent.getAction())) {
                onRefresh();
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initView() {

        nodata_RL = (RelativeLayout) view.findViewById(R.id.nodata_RL);

        IM = (ImageView) view.findViewById(R.id.IM);
        IM2 = (ImageView) view.findViewById(R.id.IM2);
        user_type = MyApplication.USER_INFO.getUserType();
        approvalAdapter = new ApprovalAdapter(approvalList, getActivity());
        mSwipeListView = (XListView) view.findViewById(R.id.recent_listview); //加载列表
        mSwipeListView.setPullLoadEnable(false);
        mSwipeListView.setPullRefreshEnable(true);
        mSwipeListView.setXListViewListener(this);
        mSwipeListView.setAdapter(approvalAdapter);

        for (MenuVO menuVO : MyApplication.menuVOs) {
            if (menuVO.getMenuID() == 1014 && menuVO.getMenuStatus() == 0) {
                IM2.setVisibility(View.INVISIBLE);
                IM.setVisibility(View.VISIBLE);
            }
            if (menuVO.getMenuID() == 1014 && menuVO.getMenuStatus() == 1) {
                IM2.setVisibility(View.VISIBLE);
                IM.setVisibility(View.INVISIBLE);
            }
        }
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApprovalVO approvalVo = approvalList.get(position - 1);
                Intent intent = new Intent(getActivity(), ApprovalDetailActivity.class);
                intent.putExtra("approvalVo", approvalVo);
                startActivity(intent);
            }
        });

        apiGetApprovalList(pageNo, pageSize, true);
    }


    /**
     * 获取审批列表
     */
    public void apiGetApprovalList(int _pageNo, int _pageSize, final boolean isRefre) {
        if (isInit) {
            CommonUtils.showProgressDialog(getActivity(), "");
            isInit = false;
        }
        String url = null;
        if (IsMine == 1) {
            url = "http://api.example:8080/Api/OAArchives/GetSPbwjlist" + "?pageNo=" + _pageNo + "&pageSize=" + _pageSize + "&Operation=" + 0;
        } else if (IsMine == 2) {
            url = "http://api.example:8080/Api/OAArchives/GetSPbwjlist" + "?pageNo=" + _pageNo + "&pageSize=" + _pageSize + "&Operation=" + 1;
        }
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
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
                        List<ApprovalVO> temp_noticeList = new ArrayList<ApprovalVO>();
                        if (jsonObject.has("Data")) {
                            try {
                                JSONArray ja = jsonObject.getJSONObject("Data").getJSONArray("dataList");
                                temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<ApprovalVO>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            pageNo += 1;
                            if (temp_noticeList.size() != 0) {
                                if (temp_noticeList.size() % 10 == 0) {
                                    mSwipeListView.setPullLoadEnable(true);
                                } else {
                                    mSwipeListView.setPullLoadEnable(false);
                                }
                            } else {
                                mSwipeListView.setPullLoadEnable(false);
                            }
                            if (isRefre) {
                                approvalList.clear();
                            }
                            approvalList.addAll(temp_noticeList);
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

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    mSwipeListView.stopRefresh();

                    Collections.sort(approvalList, new CFVOComparator()); //按类型和序号排序

                    int doingNum = 0;
                    int waitNum = 0;
                    for (ApprovalVO approvalVo : approvalList) {
                        try {
                            if (approvalVo.getTimeType() == 1) {
                                doingNum++;
                                approvalVo.setTime(doingNum);
                            } else {
                                waitNum++;
                                approvalVo.setTime(waitNum);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (approvalList.size() > 0) {
                        nodata_RL.setVisibility(View.GONE);
                    } else {
                        nodata_RL.setVisibility(View.VISIBLE);
                    }
                    approvalAdapter.setNoticeList(approvalList);
                    approvalAdapter.notifyDataSetChanged();
                    break;
            }
        }

        ;
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * 审批列表排序：类型为1的在前并按序号排列
     */
    class CFVOComparator implements Comparator<ApprovalVO> {
        @Override
        public int compare(ApprovalVO lhs, ApprovalVO rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.getTimeType() == 1 && rhs.getTimeType() == 1) {
                    return lhs.getPos() == rhs.getPos() ? 0 : lhs.getPos() < rhs.getPos() ? -1 : 1;
                } else {
                    if (lhs.getTimeType() == 1) {
                        return -1;
                    } else if (rhs.getTimeType() == 1) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } else {
                return -1;
            }
        }
    }


    @Override
    public void onRefresh() {
        pageNo = 1;
        apiGetApprovalList(pageNo, pageSize, true);
    }

    @Override
    public void onLoadMore() {
        apiGetApprovalList(pageNo, pageSize, false);
    }
}
