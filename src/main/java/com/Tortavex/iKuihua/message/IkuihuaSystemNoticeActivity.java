/*
 * Lists the notices of one class or system group, whose NoticeVO arrives under "noticeVO", and
 * loads them page by page from the server into an XListView. apiGetClassOrSystemNoticeList fetches
 * a page keyed by a CreateTimelog cursor. The first load and pull-to-refresh pass "0", while
 * onLoadMore passes the cursor taken from the last item received. The network callback merges
 * parsed results into noticeList, then handler message 0 hands the list to the adapter and stops
 * the refresh indicator. Tapping a row opens IkuihuaSystemDetailActivity with that notice, and the
 * publish button opens ZonePublishActivity.
 */
package com.Tortavex.iKuihua.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.IkuihuaSystemAdapter;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级或系统消息列表
 */
public class IkuihuaSystemNoticeActivity extends UMBaseActivity implements XListView.IXListViewListener {
	private XListView mSwipeListView; // 班级通知列表
	private LinearLayout tv_right_view;
	/**
	 * Shared with the adapter; cleared on refresh and appended to on load-more.
	 */
	private List<NoticeVO> noticeList = new ArrayList<NoticeVO>(); // 通知List 总
	private IkuihuaSystemAdapter ikuihuaSystemAdapter; // 适配器
	private TextView tv_title; // title
	private NoticeVO noticevo; // 父类对象
	/**
	 * True only until the first request starts, so the progress dialog appears only on the initial
	 * load.
	 */
	private boolean isInit = true;
	/**
	 * Paging cursor: the CreateTimelog of the last notice received, or "0" before any page has
	 * arrived.
	 */
	private String CreateTimelog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
		initView();
	}

	private void initView() {
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		CreateTimelog = "0";
		noticevo = (NoticeVO) this.getIntent().getSerializableExtra("noticeVO");
		tv_title = (TextView) findViewById(R.id.tv_title); // title
		// 注意！！！ 上一个页面传过来的 组名可以代表 班级名，和系统消息
		tv_title.setText(noticevo.getGroupName());
		ikuihuaSystemAdapter = new IkuihuaSystemAdapter(noticeList, this);

		mSwipeListView = (XListView) findViewById(R.id.recent_listview);

		// Load-more starts disabled and is switched on only after a full page arrives; see the
		// size check in the response handler.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);

		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(ikuihuaSystemAdapter);

		tv_right_view = (LinearLayout)findViewById(R.id.tv_right_view);
		// fromType "4" hides the publish button whatever the user type; otherwise user type "1"
		// shows it and "2" hides it, and any other type leaves the layout's default visibility.
		if("4".equals(noticevo.getFromType())){
			tv_right_view.setVisibility(View.INVISIBLE);	
		}else if("1".equals(MyApplication.USER_INFO.getUserType())){//老师发布
			tv_right_view.setVisibility(View.VISIBLE);
		}else if("2".equals(MyApplication.USER_INFO.getUserType())){//家长不发布
			tv_right_view.setVisibility(View.INVISIBLE);
		}
		tv_right_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IkuihuaSystemNoticeActivity.this, ZonePublishActivity.class);
				intent.putExtra("FROM_TYPE", "0");// 等于0的时候从班级通知页面进入
				intent.putExtra("noticeVO", noticevo);
				startActivity(intent);
			}
		});
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are shifted by one against noticeList, so position 1 is
				// noticeList index 0.
				NoticeVO noticeVO = noticeList.get(position - 1);
				//改变状态为已读
				view.findViewById(R.id.system_item_msgUnReadNum).setVisibility(View.GONE);
				//暂且把父结点的类型传进第三级
				noticeVO.setFromType(noticevo.getFromType());
				// IkuihuaSystemDetailActivity chooses its URL from fromType, so the child must
				// carry the group's type before it is passed on.
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.putExtra("className", noticevo.getGroupName());
				intent.setClass(IkuihuaSystemNoticeActivity.this, IkuihuaSystemDetailActivity.class);
				startActivity(intent);
			}
		});

		// 加载列表
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(),"0",true);
	}


	/**
	 * Bound to the looper of the thread that built the activity, so adapter updates run there
	 * rather than inside the HTTP callback.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				ikuihuaSystemAdapter.setNoticeList(noticeList);
				ikuihuaSystemAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 获取班级或系统消息列表
	 */
	public void apiGetClassOrSystemNoticeList(final String GroupID, final String Timelog, final boolean isRefre) {
		// Each call fetches one page; isRefre true replaces noticeList with it and false appends
		// it. The header is added to the shared client before every request.
		MyApplication.getInstance().addHearder();
		if (isInit)
		{
			CommonUtils.showProgressDialog(this, "");
			isInit = false;
		}
		// GroupID and Timelog are concatenated into the query string without encoding.
		MyApplication.client.get("http://app-server.example:8080/Api/ClassNotice/ApiGetClassOrSystemNoticeList?GroupID=" + GroupID + "&CreateTimelog=" + Timelog,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
						mSwipeListView.stopRefresh();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						CommonUtils.cancelProgressDialog();
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							// A server-side error stops the refresh indicator and shows the
							// server's message and error code; noticeList is left unchanged.
							if (jsonObject.getBoolean("HasError")) {
								mSwipeListView.stopRefresh();
								LogUtil.showToast(IkuihuaSystemNoticeActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								Gson gson = new Gson();
								List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
								if(jsonObject.has("Data")){
									JSONArray ja = jsonObject.getJSONArray("Data");
									try {
										temp_noticeList = gson.fromJson(ja.toString(), new TypeToken<List<NoticeVO>>() {
										}.getType());
										// When Data is empty the last-element lookup throws and
										// the catch logs it, so CreateTimelog keeps its previous
										// value while the empty page is still processed.
										CreateTimelog = temp_noticeList.get(temp_noticeList.size()-1).getCreateTimelog();
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Pages are taken to hold 20 items: load-more is enabled only
									// for a non-empty multiple of 20, so 20 or 40 items enable it
									// while 0 or 15 disable it.
									if (temp_noticeList.size() == 0 || temp_noticeList.size() % 20 != 0){
										mSwipeListView.setPullLoadEnable(false);
									} else {
										mSwipeListView.setPullLoadEnable(true);
									}
									// Refresh replaces the list; load-more appends the new page
									// after the existing items.
									if(isRefre){ 
										noticeList.clear();
									}
									noticeList.addAll(temp_noticeList);
									// The handler pushes the merged list to the adapter and stops
									// the refresh indicator.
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts from cursor "0" and replaces the list.
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(),"0",true);
	}

	@Override
	public void onLoadMore() {
		// Requests the page that follows the last notice received and appends it.
		apiGetClassOrSystemNoticeList(noticevo.getGroupID(),CreateTimelog,false);
	}

}
