/*
 * Shows a pull-to-refresh list of notices fetched over HTTP and opens a detail screen when a row
 * is tapped. onResume and the refresh gesture call onRefresh, which calls
 * apiGetClassOrSystemNoticeList with cursor "0"; load-more passes the saved CreateTimelog instead.
 * The HTTP success callback fills noticeList, and handler message 0 then numbers the rows, picks
 * an empty-state tip and pushes the list to the adapter. Broadcasts either trigger a refresh or
 * remove one notice locally, and the receiver is registered in onCreate and unregistered in
 * onDestroy.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.SchoolBullentinAdapter;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolBullentinFragment extends Fragment implements XListView.IXListViewListener{

	private XListView schoolNoticeListView;
	private LinearLayout no_school_notification;
	/**
	 * Paging cursor: "0" asks for the first page, and after each non-empty batch it holds the last
	 * item's CreateTimelog for the next load-more.
	 */
	private String CreateTimelog;
	/**
	 * Shared with the adapter and changed by both the HTTP callback and the broadcast receiver.
	 */
	private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
	private SchoolBullentinAdapter schoolNoticeAdapter;
	private PopupWindow popupWindow;
	private NoticeVO noticevo;
	private String MainType;
	/**
	 * A value of 101 selects the GroupID=101 URLs, the CookBook extra and the cookbook empty tips;
	 * any other value is sent as the IsMine query parameter for user type "1".
	 */
	private int IsMine;
	private LinearLayout no_cookbook_manager_tip;
	private LinearLayout no_cookbook_tip;

	public SchoolBullentinFragment(){
	}

	/**
	 * Values go into both the fields and the arguments bundle, because onCreate reads them back
	 * from the arguments.
	 */
	public SchoolBullentinFragment(NoticeVO noticevo,String MainType,PopupWindow popupWindow ,int IsMine){
		this.popupWindow=popupWindow;
		this.noticevo=noticevo;
		this.MainType=MainType;
		this.IsMine=IsMine;
		Bundle args = new Bundle();
		args.putSerializable("noticevo", noticevo);
		args.putString("MainType", MainType);
		args.putInt("IsMine", IsMine);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading from the arguments lets a fragment that Android recreates through the no-arg
		// constructor get the same values back.
		noticevo = (NoticeVO) getArguments().getSerializable("noticevo");
		MainType = getArguments().getString("MainType");
		IsMine = getArguments().getInt("IsMine");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		intentFilter.addAction("REMOVE_ALL_RED");
		intentFilter.addAction("DELETE_NOTIFI");
		// This registration must stay paired with the unregisterReceiver call in onDestroy.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		CreateTimelog="0";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=null;
		view = inflater.inflate(R.layout.school_notice_fragment_layout, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		no_school_notification = (LinearLayout) view.findViewById(R.id.no_school_notification);
		no_cookbook_manager_tip = (LinearLayout)view.findViewById(R.id.no_cookbook_manager_tip);
		no_cookbook_tip = (LinearLayout)view.findViewById(R.id.no_cookbook_tip);
		schoolNoticeListView=(XListView) view.findViewById(R.id.school_notice_listview);
		schoolNoticeAdapter=new SchoolBullentinAdapter(noticeList, getActivity(),IsMine);
		// Load-more starts disabled; the success callback enables it only after a full page
		// arrives.
		schoolNoticeListView.setPullLoadEnable(false);
		schoolNoticeListView.setPullRefreshEnable(true);
		schoolNoticeListView.setXListViewListener(this);
		schoolNoticeListView.setAdapter(schoolNoticeAdapter);
		schoolNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// While the popup is showing, a tap only closes it and does not open a notice.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// Position 0 is not a notice, so positions shift by one: position 1 maps to
					// noticeList index 0.
					NoticeVO noticeVO=noticeList.get(position - 1);
					// The unread badge is hidden on the tapped row at once, before any refresh.
					view.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticeVO);
					intent.setClass(getActivity(), SchoolBullentinDetailActivity.class);
					if(IsMine == 101)
					{
						intent.putExtra("CookBook",true);
					}
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Only message 0 is handled, and it is sent after noticeList has been updated on a successful
	 * fetch.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				schoolNoticeListView.stopRefresh();
				int i = 0;
				int j = 0;
				int m = 0;
				int n = 0;
				// Each notice gets a running number within its date bucket (today, the marker
				// string, isSameDate, other); for example, two notices from today and then one
				// marked by the string get 1, 2 and 1.
				for(NoticeVO noticeVO:noticeList)
				{
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
					String today = sdf1.format(new Date());
					try {
						// Today's yyyy-MM-dd text is compared with the first ten characters of the
						// converted timestamp.
						if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))) {
							i = i + 1;
							noticeVO.setTime(i);
						} else {
							Date now = null;
							Calendar c = Calendar.getInstance();
							now = sdf1.parse(today);
							String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()));
							if("昨天".equals(week))
							{
								j = j + 1;
								noticeVO.setTime(j);
							}
							else if(DateUtil.isSameDate(today,DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog()))))
							{
								n = n + 1;
								noticeVO.setTime(n);
							} else 
							{
								m = m + 1;
								noticeVO.setTime(m);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (noticeList.size() > 0) {
					no_school_notification.setVisibility(View.GONE);
					no_cookbook_manager_tip.setVisibility(View.GONE);
					no_cookbook_tip.setVisibility(View.GONE);
				} else {
					if(IsMine == 101)
					{
						if("1".equals(MyApplication.USER_INFO.getUserType()))
						{
							// Each menu entry decides visibility in turn. Once an entry with ID
							// 1017 and both statuses equal to 1 shows the manager tip, later
							// entries leave it showing, because the else branch only changes the
							// other two views.
							for(MenuVO menuVO:MyApplication.menuVOs)
							{
								if(menuVO.getMenuID()==1017&&menuVO.getMenuStatus()==1&&menuVO.getLimitStatus()==1)
								{
									no_cookbook_manager_tip.setVisibility(View.VISIBLE);
									no_school_notification.setVisibility(View.GONE);
								}else
								{
									no_cookbook_tip.setVisibility(View.GONE);
									no_school_notification.setVisibility(View.GONE);
								}
							}
						}else
						{
							no_cookbook_tip.setVisibility(View.VISIBLE);
							no_school_notification.setVisibility(View.GONE);
						}
					}else
					{
						no_school_notification.setVisibility(View.VISIBLE);
						no_cookbook_tip.setVisibility(View.GONE);
					}
				}
				schoolNoticeAdapter.setNoticeList(noticeList);
				schoolNoticeAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Both refresh actions reload from the first page, and DELETE_NOTIFI removes a notice by
	 * MainID without a network call.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(intent.getAction())) {
				onRefresh();
			}
			if("REMOVE_ALL_RED".equals(intent.getAction()))
			{
				onRefresh();
			}
			if("DELETE_NOTIFI".equals(intent.getAction()))
			{
				String MainID = intent.getStringExtra("MainID");
				for(NoticeVO noticeVO:noticeList)
				{
					if(MainID.equals(noticeVO.getMainID()))
					{
						// The break is required, because continuing a for-each loop after remove
						// would throw ConcurrentModificationException.
						noticeList.remove(noticeVO);
						break;
					}
				}
				schoolNoticeAdapter.setNoticeList(noticeList);
			}
		}
	};

	/**
	 * The URL is chosen from IsMine and the user type. The MainType parameter is not read here,
	 * and Timelog is the paging cursor.
	 */
	public void apiGetClassOrSystemNoticeList(String MainType,final String Timelog,final boolean isRefre) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(getActivity(), "");
		String url = "";
		 // With IsMine 101, user type "2" gets the parent URL and every other type gets the
		 // teacher URL with IsMine=2. Otherwise, type "1" gets the teacher URL and every other
		 // type gets the parent URL.
		 if(IsMine == 101)
		{
			 if(MyApplication.USER_INFO.getUserType().equals("2"))
			{
					url="http://school-app.example:8080/Api/AppSchoolNotice/ApiParentSchoolNoticeList?GroupID=101&CreateTimelog=" + Timelog;
			}else {
					url="http://school-app.example:8080/Api/AppSchoolNotice/ApiTeacherSchoolNoticeList?GroupID=101&CreateTimelog=" + Timelog + "&IsMine=2";
			}
		}else {
			if ("1".equals(MyApplication.USER_INFO.getUserType())) {
				url = "http://school-app.example:8080/Api/AppSchoolNotice/ApiTeacherSchoolNoticeList?GroupID=100&CreateTimelog="
						+ Timelog+"&IsMine="+IsMine;
			} else {
				url = "http://school-app.example:8080/Api/AppSchoolNotice/ApiParentSchoolNoticeList?GroupID=100&CreateTimelog="
						+ Timelog;
			}
		}
		// Both callbacks stop the list's refresh and load-more spinners, so the gestures do not
		// hang after either outcome.
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
				schoolNoticeListView.stopRefresh();
				schoolNoticeListView.stopLoadMore();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				schoolNoticeListView.stopRefresh();
				schoolNoticeListView.stopLoadMore();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
						if(jsonObject.has("Data"))
						{
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(),new TypeToken<List<NoticeVO>>() {}.getType());
								// For an empty batch, get(-1) throws, the exception is caught, and
								// CreateTimelog keeps its previous value.
								CreateTimelog=temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog();
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
							// Pages hold 20 items: a batch of 15 or 0 disables load-more, while 20
							// or 40 enables it.
							if (temp_noticeList.size()==0||temp_noticeList.size() % 20 != 0) {
								schoolNoticeListView.setPullLoadEnable(false);
							} else {
								schoolNoticeListView.setPullLoadEnable(true);
							}
							// A refresh replaces the list, and load-more appends to it.
							if(isRefre)
							{
								noticeList.clear();
							}
							noticeList.addAll(temp_noticeList);
							// The list is updated before the message is sent, so the handler
							// always sees the new contents.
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
		// This releases the receiver registered in onCreate.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onRefresh() {
		// Always starts from cursor "0" and clears the list once the results arrive.
		apiGetClassOrSystemNoticeList(MainType,"0",true);
	}

	@Override
	public void onLoadMore() {
		// Continues from the last loaded CreateTimelog and appends the results.
		apiGetClassOrSystemNoticeList(MainType,CreateTimelog,false);
	}
	
}
