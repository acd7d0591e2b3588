/*
 * Shows the notices of one message group, passed in as the noticeVO extra, with pull-to-refresh
 * and page-by-page loading. onRefresh asks for timelog 0 and replaces the list; onLoadMore
 * continues from the CreateTimelog of the last notice received. Both go through apiGetNoticeList,
 * which stops the list's indicators, adds the results, numbers them within their day sections and
 * refreshes the adapter. Tapping a row marks the notice as read locally, hides its unread badge
 * and opens the detail screen.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassNotificationAdapter;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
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
 * 一个消息组（noticeVO）里的通知列表，按今天、昨天、本周、以前分段
 */
public class ClassNotificationActivity extends UMBaseActivity implements XListView.IXListViewListener {

	private XListView mSwipeListView;
	private ClassNotificationAdapter adapter;
	private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
	/**
	 * Group passed in by the caller; it must be present, because its name and GroupID are used in
	 * onCreate and in every request.
	 */
	private NoticeVO noticevo;
	private String fromType;
	/**
	 * Paging cursor: the CreateTimelog of the last notice received, sent on load-more; 0 asks for
	 * the first page.
	 */
	private String CreateTimelog = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_notice);
		noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		fromType = getIntent().getStringExtra("fromType");
		((TextView) getView(R.id.tv_title)).setText(noticevo.getGroupName());
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		adapter = new ClassNotificationAdapter(noticeList, this);
		mSwipeListView = (XListView) getView(R.id.recent_listview);
		// Load-more starts off and is turned on only after a response whose size is a non-zero
		// multiple of 20.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(adapter);
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行是列表头
				if (position < 1 || position > noticeList.size()) {
					return;
				}
				// position - 1 maps a list row to noticeList because row 0 is the header; e.g. row
				// 3 opens noticeList index 2.
				NoticeVO noticeVO = noticeList.get(position - 1);
				// IsSign -1 marks the notice as read on the local object, and the badge is hidden
				// directly on the tapped view instead of through the adapter.
				noticeVO.setIsSign("-1");
				view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
				// The caller's fromType is copied onto the notice before it is passed to the
				// detail screen.
				noticeVO.setFromType(fromType);
				Intent intent = new Intent(ClassNotificationActivity.this, ClassNotificationDetailActivity.class);
				intent.putExtra("noticeVO", noticeVO);
				intent.putExtra("className", noticevo.getGroupName());
				startActivity(intent);
			}
		});
		// The dialog shown here is closed by the first response, whether it succeeds or fails.
		CommonUtils.showProgressDialog(this, "");
		onRefresh();
	}

	/**
	 * 取本组通知，按最后一条的CreateTimelog翻页
	 */
	private void apiGetNoticeList(String Timelog, final boolean isRefre) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://app-server.example:8080/Api/ClassNotice/ApiGetClassOrSystemNoticeList?GroupID="
				+ noticevo.getGroupID() + "&CreateTimelog=" + Timelog, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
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
						LogUtil.showToast(ClassNotificationActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					List<NoticeVO> temp = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
							new TypeToken<List<NoticeVO>>() {
							}.getType());
					if (temp.size() > 0) {
						// The cursor moves only when the page is non-empty, so an empty page keeps
						// the previous cursor.
						CreateTimelog = temp.get(temp.size() - 1).getCreateTimelog();
					}
					// 20 or 40 notices turn load-more on; 13 or 0 turn it off.
					mSwipeListView.setPullLoadEnable(temp.size() != 0 && temp.size() % 20 == 0);
					// A refresh clears the old notices only once its reply has arrived, so a
					// failed refresh leaves the list as it was.
					if (isRefre) {
						noticeList.clear();
					}
					noticeList.addAll(temp);
					// Numbering runs again over the whole list after each append, so the section
					// counts stay right across pages.
					numberGroups();
					adapter.setNoticeList(noticeList);
					adapter.notifyDataSetChanged();
					getView(R.id.nodata_tv).setVisibility(noticeList.isEmpty() ? View.VISIBLE : View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 每段从1编号，ClassNotificationAdapter在编号1的行显示分段头
	 */
	private void numberGroups() {
		// One counter for each of the four sections, indexed by what DateUtil.dayGroup returns; a
		// value outside 0 to 3 throws and is caught below.
		int[] counts = new int[4];
		for (NoticeVO noticeVO : noticeList) {
			try {
				int group = DateUtil.dayGroup(Long.parseLong(noticeVO.getCreateTimelog()));
				// Each notice gets its running position within its section, starting at 1; three
				// notices today and two yesterday are numbered 1,2,3 and 1,2. A timelog that fails
				// to parse leaves that notice's number unchanged.
				noticeVO.setTime(++counts[group]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from timelog 0 and replaces the list.
		apiGetNoticeList("0", true);
	}

	@Override
	public void onLoadMore() {
		apiGetNoticeList(CreateTimelog, false);
	}
}
