/*
 * Shows a pull-to-refresh list of class analysis records fetched page by page from a web API, with
 * two sort modes and an optional season/grade filter that arrives by broadcast. onRefresh resets
 * the page to 1 and calls apiGetClassOrSystemNoticeList, and onLoadMore calls it without the
 * reset. The response handler advances PageOffset, replaces or extends noticeList, and posts a
 * message to the Handler, which pushes the list into the adapter. The receiver is registered in
 * onCreate and unregistered in onDestroy, and onResume reloads the list each time the fragment
 * resumes.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.MangeClassAdapter;
import com.Tortavex.iKuihua.entry.MangeClassVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class MangeClassFragment extends Fragment implements XListView.IXListViewListener {

    private List<MangeClassVo> noticeList = new ArrayList<MangeClassVo>();
    private XListView schoolNoticeListView;
    private MangeClassAdapter schoolNoticeAdapter;
    private String MainType;
    // A 1-based page number sent as a query parameter. It is reset to 1 by onRefresh and
    // incremented after each successful response without an error, so the next onLoadMore asks for
    // the following page.
    private int PageOffset = 1;
    private int SeasonID = 0;
    private int GradeName = 0;
    private int Order = 0;
    private int class_school;

    private TextView order_by_all;
    private TextView order_by_active;
    private ImageView active_IM;

    // The sort direction used in active mode, toggling between 1 and 2. It is sent as Order only
    // while isActive_order is true.
    private int active_order = 1;
    private boolean isActive_order = false;
    // True at start and after tapping order_by_all, so the first tap on order_by_active only
    // switches mode and keeps the current direction.
    private boolean isFrom_All = true;

    private ColorStateList zone_green_color;
    private ColorStateList grey_black;
    private PopupWindow popupWindow;

    public MangeClassFragment() {
    }

    // class_school is also stored in the arguments so that onCreate can read it back. popupWindow
    // is kept only in the field, so it stays null when the no-argument constructor is used.
    public MangeClassFragment(PopupWindow popupWindow, int IsMine) {
	this.popupWindow = popupWindow;
	this.class_school = IsMine;
	Bundle args = new Bundle();
	args.putInt("class_school", IsMine);
	setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	class_school = getArguments().getInt("class_school");

	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction("FILTER_MANAGE_CLASS");

	// This registration is paired with unregisterReceiver in onDestroy.
	getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.manage_class_fragment_layout, container, false);
	initView(view);
	return view;
    }

    private void initView(View view) {
	Resources resource = getActivity().getBaseContext().getResources();
	zone_green_color = resource.getColorStateList(R.color.zone_green_color);
	grey_black = resource.getColorStateList(R.color.grey_black);

	active_IM = (ImageView) view.findViewById(R.id.active_IM);
	order_by_all = (TextView) view.findViewById(R.id.order_by_all);
	order_by_all.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		isActive_order = false;
		isFrom_All = true;
		Order = 0;
		order_by_active.setTextColor(grey_black);
		order_by_all.setTextColor(zone_green_color);
		onRefresh();
	    }
	});

	order_by_active = (TextView) view.findViewById(R.id.order_by_active);
	order_by_active.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		isActive_order = true;
		order_by_active.setTextColor(zone_green_color);
		order_by_all.setTextColor(grey_black);
		// Example: coming from "all", tap 1 keeps active_order at 1, tap 2 sets it to 2 with the
		// up arrow, and tap 3 sets it back to 1.
		if (isFrom_All) {
		    isFrom_All = false;
		} else {
		    if (active_order == 1) {
			active_order = 2;
			active_IM.setBackgroundResource(R.drawable.btn_arrowl_up);
		    } else if (active_order == 2) {
			active_order = 1;
			active_IM.setBackgroundResource(R.drawable.btn_arrowl_active);
		    }
		}

		onRefresh();
	    }
	});

	schoolNoticeListView = (XListView) view.findViewById(R.id.school_notice_listview);
	schoolNoticeAdapter = new MangeClassAdapter(noticeList, getActivity(), class_school);
	// Load-more stays off until a response returns a full page (see the page-size check below).
	schoolNoticeListView.setPullLoadEnable(false);
	schoolNoticeListView.setPullRefreshEnable(true);
	schoolNoticeListView.setXListViewListener(this);
	schoolNoticeListView.setAdapter(schoolNoticeAdapter);

	schoolNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// While the popup is showing, a tap only dismisses it and does not open the class screen.
		if (popupWindow != null && popupWindow.isShowing()) {
		    popupWindow.dismiss();
		} else {
		    // The code reads noticeList at position - 1, treating list position 0 as the XListView
		    // header row.
		    getActivity().startActivity(
			    new Intent(getActivity(), MangeClassActivity2.class).putExtra("classId",
				    noticeList.get(position - 1).getClass_ID()).putExtra("className",
				    noticeList.get(position - 1).getName()));

		}
	    }
	});

    }

    /**
     * 获取班级分析信息列表
     */

    public void apiGetClassOrSystemNoticeList(String MainType, String Timelog, final boolean isRefre) {
	MyApplication.getInstance().addHearder();
	CommonUtils.showProgressDialog(getActivity(), "");

	// Order is recomputed here from the current mode, so every request, including pull-to-refresh
	// and load-more, matches the selected sort.
	if (isActive_order) {
	    Order = active_order;
	} else {
	    Order = 0;
	}

	String url = "http://school-api.example:8080/Api/Class/ApiClassAnalysisInfo" + "?PageOffset=" + PageOffset + "&IsSchool="
		+ class_school + "&SeasonID=" + SeasonID + "&Order=" + Order + "&GradeName=" + GradeName;
	MyApplication.client.get(url, new AsyncHttpResponseHandler() {
	    @Override
	    public void onFailure(Throwable arg0, String arg1) {
		super.onFailure(arg0, arg1);
		CommonUtils.cancelProgressDialog();
		schoolNoticeListView.stopRefresh();
	    }

	    @Override
	    public void onSuccess(int statusCode, String content) {
		CommonUtils.cancelProgressDialog();
		schoolNoticeListView.stopRefresh();
		super.onSuccess(statusCode, content);
		try {
		    JSONObject jsonObject = new JSONObject(content);
		    if (jsonObject.getBoolean("HasError")) {
			LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
				jsonObject.getString("ErrorCode"));
		    } else {
			// The page advances on every response without an error, even when Data is absent.
			PageOffset++;
			Gson gson = new Gson();
			/* 封装bean对象 */
			List<MangeClassVo> temp_noticeList = new ArrayList<MangeClassVo>();
			if (jsonObject.has("Data")) {
			    JSONArray ja = jsonObject.getJSONArray("Data");
			    try {
				temp_noticeList = gson.fromJson(ja.toString(),
					new TypeToken<List<MangeClassVo>>() {
					}.getType());
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			    /* 是否启用上拉加载更多 */
			    if (temp_noticeList.size() == 0 || temp_noticeList.size() % 10 != 0) {
				// Load-more is enabled only when the page size is a nonzero multiple of 10. For
				// example, 10 or 20 items enable it, while 0 or 7 items disable it, since a short
				// page means no more rows.
				schoolNoticeListView.setPullLoadEnable(false);
			    } else {
				schoolNoticeListView.setPullLoadEnable(true);
			    }
			    // On refresh, the old rows are cleared so the first page replaces them; on
			    // load-more, the new page is appended.
			    if (isRefre) {
				noticeList.clear();
			    }
			    noticeList.addAll(temp_noticeList);
			    // The adapter update goes through the Handler in handleMessage case 0.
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

    @Override
    public void onResume() {
	super.onResume();
	onRefresh();
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handler:跟新UI
     */
    Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    super.handleMessage(msg);
	    switch (msg.what) {
	    case 0:
		// The adapter gets the same noticeList instance, then notifyDataSetChanged redraws the
		// rows.
		schoolNoticeListView.stopRefresh();
		schoolNoticeAdapter.setNoticeList(noticeList);
		schoolNoticeAdapter.notifyDataSetChanged();

		break;

	    default:
		break;
	    }
	}
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if ("FILTER_MANAGE_CLASS".equals(action)) {
		// The filter applies only when class_school is 1. Otherwise the broadcast is ignored, and
		// SeasonID and GradeName stay 0.
		if (class_school == 1) {
		    SeasonID = intent.getIntExtra("SeasonID", 0);
		    GradeName = intent.getIntExtra("GradeName", 0);
		    onRefresh();
		}
	    }
	}
    };

    @Override
    public void onRefresh() {
	// The page is reset before the request so the refresh fetches page 1, and isRefre true makes
	// the result replace the list.
	PageOffset = 1;
	apiGetClassOrSystemNoticeList(MainType, "0", true);
    }

    @Override
    public void onLoadMore() {
	// This reuses PageOffset as already advanced by the previous success, and isRefre false
	// appends the rows.
	apiGetClassOrSystemNoticeList(MainType, "0", false);
    }

}
