/*
 * Fragment that lists leave records in a pull-to-refresh XListView. fromParent and type come from
 * the arguments bundle and select the server endpoint. apiGetleaveList fetches a page, with
 * CreateTimelog as the paging cursor. On success it replaces or appends to leaveList and sets
 * load-more and the no-data view. It then signals handler, which sorts the list and numbers each
 * entry within its day group before refreshing the adapter. The first page is reloaded on every
 * onResume, on pull-to-refresh and on an "OA_REFRESH_FRAM_PUBLISH" broadcast. Load-more requests
 * the next page using the last received CreateTimelog.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.LeaveListAdapter;
import com.Tortavex.iKuihua.entry.LeaveVO;
import com.Tortavex.iKuihua.entry.MenuVO;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveListActivity extends Fragment implements XListView.IXListViewListener {
	private XListView mSwipeListView;
	private View rootView;
	private String MainType;
	private RelativeLayout title_rl;
	private RelativeLayout nodata_RL;
	private ImageView IM,IM2;
	private TextView remind_TV;
	/**
	 * Paging cursor: set to the CreateTimelog of the last item of each parsed page and sent by
	 * onLoadMore. Refreshes always send 0 instead.
	 */
	private Long CreateTimelog;
	private TextView tv_title;
	private String user_type;

	private List<LeaveVO> leaveList = new ArrayList<LeaveVO>();
	private LeaveListAdapter leaveListAdapter;
	private boolean fromParent=false;
	/**
	 * Only the first request shows a progress dialog; later ones rely on the list's refresh
	 * indicator.
	 */
	private boolean isInit = true;
	private int type;  //type 0：自己的学生请假信息列表  1:其它班级的学生请假信息
	
	/**
	 * The framework uses the no-argument constructor when it re-creates a fragment, so onCreate
	 * reads the values back from the arguments, not from the fields.
	 */
	public LeaveListActivity(){
	}
	
	public LeaveListActivity(boolean fromParent,int type){
		this.fromParent = fromParent;
		this.type = type;
		// Storing the values in the arguments lets them survive re-creation; onCreate reads them
		// from there.
		Bundle args = new Bundle();
		args.putBoolean("fromParent", fromParent);
		args.putInt("type", type);
		setArguments(args);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromParent = getArguments().getBoolean("fromParent");
		type = getArguments().getInt("type");
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("OA_REFRESH_FRAM_PUBLISH");
		// Registered on the host activity, so onDestroy must unregister from that same activity.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.activity_leave_fragment, container, false);
		initView();
		return rootView;

	}
	//fromParent 区分 0：由教师端进入  1：由家长端进入 
	private void initView() {
		nodata_RL = (RelativeLayout) rootView.findViewById(R.id.nodata_RL);
		IM = (ImageView) rootView.findViewById(R.id.IM);
		IM2 = (ImageView) rootView.findViewById(R.id.IM2);
		remind_TV=(TextView) rootView.findViewById(R.id.remind_TV);
		// The paging cursor starts at 0 each time the view is built.
		CreateTimelog=(long) 0;
		user_type=MyApplication.USER_INFO.getUserType();
		leaveListAdapter = new LeaveListAdapter(leaveList,getActivity(),fromParent);	
		mSwipeListView = (XListView) rootView.findViewById(R.id.recent_listview);
		// Load-more stays off until a response returns a full page, as decided in onSuccess.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(leaveListAdapter);

		// Chooses the empty-state image and hint. On the parent side this depends on whether
		// user_type is "2". On the teacher side it depends on menu 1009 having status 0 or 1. If
		// the menu list holds several 1009 entries, the last one wins. Any other status leaves the
		// views as the layout set them.
		if(fromParent){
			if("2".equals(user_type)){
				IM2.setVisibility(View.VISIBLE);
				IM.setVisibility(View.INVISIBLE);
				remind_TV.setText("可以在这里提交学生请假的信息，点击右上角发布一个试试吧！");
			}else{
				IM2.setVisibility(View.INVISIBLE);
				IM.setVisibility(View.VISIBLE);
				remind_TV.setText("目前没有请假信息");
			}
		}else{
			for(MenuVO menuVO : MyApplication.menuVOs){
				if(menuVO.getMenuID() == 1009 && menuVO.getMenuStatus() == 0){
					IM2.setVisibility(View.INVISIBLE);
					IM.setVisibility(View.VISIBLE);
					remind_TV.setText("目前没有请假信息");
				}
				if(menuVO.getMenuID() == 1009 && menuVO.getMenuStatus() == 1){
					IM2.setVisibility(View.VISIBLE);
					IM.setVisibility(View.INVISIBLE);
					remind_TV.setText("可以在这里提交教师请假的信息，点击右上角发布一个试试吧！");
				}
			}
		}
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position is offset by one, so list position 1 maps to leaveList index 0.
				LeaveVO leaveVO = leaveList.get(position-1);
				Intent intent = new Intent(getActivity(),
						LeaveDetailActivity.class);
				intent.putExtra("fromParent",fromParent);
				intent.putExtra("leaveVO", leaveVO);
				startActivity(intent);
			}
		});
	}

	// 家长端：家长获取请假信息列表   type 0：自己的学生请假信息列表  1:其它班级的学生请假信息
	//教师端：还是自己的请假信息--接口都是通用的  
	public void apiGetleaveList(String MainType, Long Timelog,
			final boolean isRefresh) {
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		String url;
		// Parent side with type 0 uses ApiGetStudentLeaveList, and with any other type
		// ApiGetSchoolStudentLeaveList. The teacher side always uses ApiGetLeaveList, whatever the
		// type. Timelog 0 asks for the first page.
		if(fromParent){
			if(type==0){
				url ="http://app-server.example:8080/Api/AppLeave/ApiGetStudentLeaveList?CreateTimelog=" + Timelog ;		
			}else{
				url = "http://app-server.example:8080/Api/AppLeave/ApiGetSchoolStudentLeaveList?CreateTimelog=" + Timelog ;	
			}

		}else{
			url = "http://app-server.example:8080/Api/AppLeave/ApiGetLeaveList?CreateTimelog=" + Timelog ;			
		}	
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				// The refresh header is stopped on failure too, so it does not keep spinning.
				mSwipeListView.stopRefresh();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				mSwipeListView.stopRefresh();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{

						Gson gson=new Gson(); 

						List<LeaveVO> temp_noticeList = new ArrayList<LeaveVO>();
						// Without a Data key, nothing changes and handler is not signalled.
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data"); 
							// The result is assigned before the cursor is read. For an empty
							// array, get(-1) throws here and is caught: the page stays empty and
							// CreateTimelog keeps its previous value.
							try {
								temp_noticeList=gson.fromJson(ja.toString(), new  TypeToken<List<LeaveVO>>(){}.getType());
								CreateTimelog = temp_noticeList.get(temp_noticeList.size()-1).getCreateTimelog();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// A page whose size is a non-zero multiple of 20 suggests more may
							// follow. With 20 items load-more turns on; with 13 or 0 it turns off.
							if(temp_noticeList.size() != 0 && temp_noticeList.size() % 20 == 0){
								mSwipeListView.setPullLoadEnable(true);
							}else{
								mSwipeListView.setPullLoadEnable(false);
							}
							// A refresh replaces the list; load-more appends the new page to the
							// end.
							if(isRefresh){
								leaveList.clear();
							}
							leaveList.addAll(temp_noticeList);
							if(leaveList.size()>0){
								nodata_RL.setVisibility(View.GONE);
							}else{
								nodata_RL.setVisibility(View.VISIBLE);
							}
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
	//对新获取的数据排序
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:{
				mSwipeListView.stopRefresh();
				// Sorting happens before numbering, so the counters follow the sorted order.
				Collections.sort(leaveList, new CFVOComparator());
				int i=0;
				int j=0;
				int m =0;
				int n=0;
				// Uses four independent counters: i for today, j for the "昨天" group, n where
				// DateUtil.isSameDate holds, and m for the rest. Entries sorted as today, today,
				// yesterday, today get 1, 2, 1, 3.
				for(LeaveVO leaveVo : leaveList){
					SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
					String today = sdf1.format(new Date());
					try {
						// Today is detected by comparing the first ten characters of the converted
						// timestamp's string with today's yyyy-MM-dd text.
						if(today.equals(DateUtil.timestampt2Date(leaveVo.getCreateTimelog()).toString().subSequence(0, 10))){
							i+=1;
							leaveVo.setTime(i);
						}else{
							Calendar.getInstance();
							// Today's text is parsed back so that getWeekOfDay receives today's
							// date at midnight.
							Date now =  sdf1.parse(today);
							String week =DateUtil.getWeekOfDay(now,leaveVo.getCreateTimelog());

							if("昨天".equals(week)){
								j+=1;
								leaveVo.setTime(j);
							}else{
								if(DateUtil.isSameDate(today, (DateUtil.timestampt2Date(leaveVo.getCreateTimelog())))){
									n+=1;
									leaveVo.setTime(n);
								}else{
									m+=1;
									leaveVo.setTime(m);
								}
							}
						}
					} catch (Exception e) {
						// A date failure leaves that entry's counter unset, and the remaining
						// entries are still numbered.
						e.printStackTrace();
					}
				}
				// The adapter is given the same list object that the fetch callbacks modify.
				leaveListAdapter.setLeaveList(leaveList);
				leaveListAdapter.notifyDataSetChanged();
				break;
			}
			}
		}
	};

	/**
	 * Order: entries whose IsSign is "0" come before all others, then newest first by
	 * CreateTimelog within each group.
	 */
	class CFVOComparator implements Comparator<LeaveVO> {

		public int compare(LeaveVO lhs, LeaveVO rhs) {
			if (lhs != null && rhs != null) {
				// Example: A with IsSign "0" and timelog 100, B with "1" and 300 gives A first.
				// Two entries with "1" at 100 and 300 put the 300 entry first.
				if (lhs.getIsSign().equals("0") && !rhs.getIsSign().equals("0")) {
					return -1;
				} else if( !lhs.getIsSign().equals("0") && rhs.getIsSign().equals("0")){
					return 1;
				}else{
					return rhs.getCreateTimelog().compareTo(lhs.getCreateTimelog());
				}
			}
			return -1;
		}

	}
	//更新数据
	public void onResume() {
		// Reloads the first page on every resume, such as when returning from the detail or
		// publish screens.
		super.onResume();
		apiGetleaveList(MainType,(long)0,true);
	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 发表消息后刷新消息列表
			if ("OA_REFRESH_FRAM_PUBLISH".equals(action)) {
				// Takes the same path as pull-to-refresh: the first page replaces the list.
				onRefresh();
			}

		}
	};

	public void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver!=null) {
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	};

	@Override
	public void onRefresh() {
		apiGetleaveList(MainType,(long)0,true);
	}

	@Override
	public void onLoadMore() {
		// Continues from the cursor left by the previous page and appends the result.
		apiGetleaveList(MainType,CreateTimelog,false);
	}
}
