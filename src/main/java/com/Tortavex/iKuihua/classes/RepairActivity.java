/*
 * Shows the repair request list with pull-to-refresh and page-by-page loading, plus a button that
 * opens RepairPublicActivity with the repairType extra. Each onResume, and each pull to refresh,
 * reloads from cursor "0" and replaces the list. Load more sends the CreateTimelog of the last row
 * received and appends the result. After each successful load, numberGroups renumbers every row by
 * day group before the adapter is notified. Tapping a row opens RepairDetailActivity with the
 * matching RepairVo.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.RepairAdapter;
import com.Tortavex.iKuihua.entry.RepairVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 报修：报修列表（分页按最后一条的CreateTimelog），右上角新建报修
 */
public class RepairActivity extends UMBaseActivity implements XListView.IXListViewListener {

	private XListView mSwipeListView;
	private List<RepairVo> repairList = new ArrayList<RepairVo>();
	private RepairAdapter repairAdapter;
	/**
	 * This is the paging cursor: the CreateTimelog of the last row received. onRefresh never uses
	 * it, because a refresh always sends "0".
	 */
	private String CreateTimelog = "0";
	/**
	 * This flag makes only the very first request show the progress dialog. Later refreshes rely
	 * on the list's own pull indicator.
	 */
	private boolean isInit = true;
	/**
	 * Defaults to 1 when the caller omits it, and is only forwarded to the create screen.
	 */
	private int repairType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_layout);
		repairType = getIntent().getIntExtra("repairType", 1);
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) getView(R.id.tv_title)).setText("报修");
		getView(R.id.add_notification_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepairActivity.this, RepairPublicActivity.class);
				intent.putExtra("repairType", repairType);
				startActivity(intent);
			}
		});
		repairAdapter = new RepairAdapter(repairList, this);
		mSwipeListView = (XListView) getView(R.id.recent_listview);
		// Load more stays off until a page of a full 20 rows arrives.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(repairAdapter);
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是列表头
				if (position < 1 || position > repairList.size()) {
					return;
				}
				Intent intent = new Intent(RepairActivity.this, RepairDetailActivity.class);
				intent.putExtra("repairVo", repairList.get(position - 1));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 新建、处理、删除后回到这里都重新加载
		onRefresh();
	}

	/**
	 * 获取报修列表
	 */
	public void apiGetRepairList(String Timelog, final boolean isRefre) {
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(this, "");
			isInit = false;
		}
		MyApplication.client.get("http://api.example:8080/Api/AppRepair/ApiGetRepairList?CreateTimelog=" + Timelog,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						// Both indicators are stopped on every outcome, since either a refresh or
						// a load more may have started the request.
						mSwipeListView.stopRefresh();
						mSwipeListView.stopLoadMore();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						mSwipeListView.stopRefresh();
						mSwipeListView.stopLoadMore();
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(RepairActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
								return;
							}
							List<RepairVo> temp = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
									new TypeToken<List<RepairVo>>() {
									}.getType());
							// An empty page leaves the cursor where it was.
							if (temp.size() > 0) {
								CreateTimelog = temp.get(temp.size() - 1).getCreateTimelog();
							}
							// 满20条才可能有下一页
							mSwipeListView.setPullLoadEnable(temp.size() != 0 && temp.size() % 20 == 0);
							// A refresh replaces the rows and load more appends them, so the
							// cursor order must follow the list's order.
							if (isRefre) {
								repairList.clear();
							}
							repairList.addAll(temp);
							// Numbering runs over the whole list after each append, so counts
							// continue across pages instead of restarting per page.
							numberGroups();
							repairAdapter.setNoticeList(repairList);
							repairAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 按今天、昨天、本周、以前分组，每组从1编号（RepairAdapter在编号1的行显示分组头）
	 */
	private void numberGroups() {
		// There is one counter per group index returned by DateUtil.dayGroup, so that index must
		// be 0 to 3. For rows in groups 0, 0, 1, 0 the times become 1, 2, 1, 3.
		int[] counts = new int[4];
		for (RepairVo repairVo : repairList) {
			try {
				int group = DateUtil.dayGroup(Long.parseLong(repairVo.getCreateTimelog()));
				repairVo.setTime(++counts[group]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		apiGetRepairList("0", true);
	}

	@Override
	public void onLoadMore() {
		apiGetRepairList(CreateTimelog, false);
	}
}
