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
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ToDoAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ApprovalVO;
import com.Tortavex.iKuihua.entry.LeaveVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.RepairVo;
import com.Tortavex.iKuihua.entry.SchoolWorkVo;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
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

public class ToDoListFragment extends Fragment implements com.Tortavex.iKuihua.view.xlistview.XListView.IXListViewListener {
	private XListView schoolNoticeListView;
	/**
	 * Every item fetched so far, in server order; it is cleared on a refresh and appended to on a
	 * load-more.
	 */
	private List<SchoolWorkVo> noticeList = new ArrayList<SchoolWorkVo>();
	/**
	 * The subset of noticeList that matches the current kind filter; filterData rebuilds it and
	 * gives it to the adapter.
	 */
	private List<SchoolWorkVo> filterSchoolWorkVos = new ArrayList<SchoolWorkVo>();
	private ToDoAdapter toDoAdapter;
	private PopupWindow popupWindow;
	private String MainType;
	private LinearLayout no_cookbook_manager_tip, no_cookbook_tip;
	private LinearLayout no_school_notification;
	/**
	 * Paging cursor: the CreateTimelog of the last item in the latest response, sent by
	 * onLoadMore. It starts as "0", the same value onRefresh sends for the newest entries.
	 */
	private String CreateTimelog;
	/**
	 * IsMine is 1 for the to-read list and 2 for the to-do list. Top is the page size sent with
	 * every request and also the divisor that decides whether load-more is offered.
	 */
	private int IsMine, Top = 20;
	private LinearLayout no_todo;
	private TextView todo_text;

	public ToDoListFragment() {
	}

	// 带参构造方法
	public ToDoListFragment(String MainType, PopupWindow popupWindow, int IsMine) {
		super();
		this.popupWindow = popupWindow;
		this.MainType = MainType;// 消息类别
		this.IsMine = IsMine;
		// The values also go into the arguments Bundle so that onCreate can read them back when
		// the fragment is rebuilt through the no-argument constructor.
		Bundle args = new Bundle();
		args.putString("MainType", MainType);
		args.putInt("IsMine", IsMine);
		setArguments(args);
	}

	
	
	/**
	 * Handles three actions: a kind-filter change re-filters the items already loaded,
	 * REMOVE_ALL_RED reloads from the server, and DELETE_NOTIFI drops one item locally without a
	 * request.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if("SCHOOL_WORK_FILTER_CF".equals(intent.getAction())){
				filterData();
			}
			
			if ("REMOVE_ALL_RED".equals(intent.getAction())) {
				onRefresh();
			}
			
			if("DELETE_NOTIFI".equals(intent.getAction())){
				String MainID = intent.getStringExtra("MainID");
				// Removes only the first item whose id matches, and breaks right after removing,
				// so the loop never continues over the changed list. The full noticeList, not the
				// filtered subset, is then given to the adapter.
				for (SchoolWorkVo noticeVO : noticeList) {
					if (MainID.equals(noticeVO.getMainID())) {
						noticeList.remove(noticeVO);
						break;
					}
				}
				toDoAdapter.setNoticeList(noticeList);
			}
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MainType and IsMine are read from the arguments rather than from the constructor's
		// fields, so they are also set when the framework recreates the fragment.
		MainType = getArguments().getString("MainType");
		IsMine = getArguments().getInt("IsMine");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SCHOOL_WORK_FILTER_CF");
		intentFilter.addAction("REMOVE_ALL_RED");
		intentFilter.addAction("DELETE_NOTIFI");
		// Registered on the hosting activity here and unregistered in onDestroy; the two calls
		// must stay paired.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);  
		CreateTimelog = "0";
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_notice_fragment_layout, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		todo_text = (TextView) view.findViewById(R.id.todo_text);
		no_todo = (LinearLayout) view.findViewById(R.id.no_todo);
		no_school_notification = (LinearLayout) view.findViewById(R.id.no_school_notification);
		no_cookbook_manager_tip = (LinearLayout) view.findViewById(R.id.no_cookbook_manager_tip);
		no_cookbook_tip = (LinearLayout) view.findViewById(R.id.no_cookbook_tip);
		schoolNoticeListView = (XListView) view.findViewById(R.id.school_notice_listview);
		// The adapter starts on noticeList; filterData later switches it to filterSchoolWorkVos.
		toDoAdapter = new ToDoAdapter(noticeList, getActivity());
		// Load-more stays off until a response brings back a full page.
		schoolNoticeListView.setPullLoadEnable(false);// 设置底部不可见
		schoolNoticeListView.setPullRefreshEnable(true);// 设置顶部可见
		schoolNoticeListView.setXListViewListener(this);// 添加监听器
		schoolNoticeListView.setAdapter(toDoAdapter);
		schoolNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the popup is showing, a tap only closes it and opens no detail screen.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {

					// The list position is one ahead of the adapter index, so one is subtracted
					// before looking up the item.
					SchoolWorkVo schoolWorkVo = (SchoolWorkVo) toDoAdapter.getItem(position - 1);
					// The branches are independent ifs keyed on MainType. Kinds 6 and 20 send the
					// id as a String inside a NoticeVO. Kind 15 sends it as the archive id of an
					// ApprovalVO. Kinds 13 and 14 send it as a plain "MainID" extra. Any other
					// kind starts nothing.
					if (schoolWorkVo.getMainType() == 6) {
						NoticeVO noticeVO = new NoticeVO();
						noticeVO.setFromType("6");
						noticeVO.setMainID(schoolWorkVo.getMainID() + "");
						Intent intent = new Intent(getActivity(), ClassNotificationDetailActivity.class);
						intent.putExtra("noticeVO", noticeVO);
						startActivity(intent);

					}
					if (schoolWorkVo.getMainType() == 100) {
						// 跳转到请假/耽误详情页
						LeaveVO leaveVO = new LeaveVO();
						leaveVO.setMainID(schoolWorkVo.getMainID());
						Intent intent = new Intent(getActivity(), LeaveDetailActivity.class);
						intent.putExtra("leaveVO", leaveVO);
						startActivity(intent);
					}
					if (schoolWorkVo.getMainType() == 101) {// 报修
						// 跳转到报修详情页
						RepairVo repairVo = new RepairVo();
						repairVo.setMainID(schoolWorkVo.getMainID());
						Intent intent = new Intent(getActivity(), RepairDetailActivity.class);
						intent.putExtra("repairVo", repairVo);
						startActivity(intent);
					}
					if (schoolWorkVo.getMainType() == 13) {// 外出
						Intent intent = new Intent(getActivity(), OutDetailActivity.class);
						intent.putExtra("MainID", schoolWorkVo.getMainID());
						startActivity(intent);
					}
					if (schoolWorkVo.getMainType() == 14) {// 用车
						Intent intent = new Intent(getActivity(), UseCarDetailActivity.class);
						intent.putExtra("MainID", schoolWorkVo.getMainID());
						startActivity(intent);
					}
					if (schoolWorkVo.getMainType() == 15) {// 批办公文
						ApprovalVO approvalVo = new ApprovalVO();
						approvalVo.setArchivesID(schoolWorkVo.getMainID());
						Intent intent = new Intent(getActivity(), ApprovalDetailActivity.class);
						intent.putExtra("approvalVo", approvalVo);
						startActivity(intent);
					}
					if (schoolWorkVo.getMainType() == 20) {
						NoticeVO noticeVO = new NoticeVO();
						noticeVO.setMainID(schoolWorkVo.getMainID() + "");
						Intent intent = new Intent();
						intent.putExtra("noticeVO", noticeVO);
						intent.setClass(getActivity(), SchoolBullentinDetailActivity.class);
						startActivity(intent);
					}
					
					// Student leave also carries the item's status and a fromParent flag, which
					// tell the detail screen that the parent's list opened it.
					if (schoolWorkVo.getMainType() == 200) {
						// 跳转到请假/耽误详情页
						LeaveVO leaveVO = new LeaveVO();
						leaveVO.setMainID(schoolWorkVo.getMainID());
						leaveVO.setStatus(schoolWorkVo.getStatus());
						Intent intent = new Intent(getActivity(), LeaveDetailActivity.class);
						//判断从家长待办列表还是家长历史记录 跳转过来的
						intent.putExtra("fromParent", true);
						intent.putExtra("leaveVO", leaveVO);
						startActivity(intent);
					}
					
				}

			}
		});

	}

	/**
	 * 获取待阅读/待处理数据接口 Timelog 时间戳 0表示当前最新时间, IsMine 1 待阅读
	 * 2 待处理, Top 条数 每次传 20
	 */
	public void apiGetClassOrSystemNoticeList(final String MainType, String Timelog, final boolean isRefre) {
		// Request headers are added before every call, and the progress dialog shown here is
		// closed on failure, on success and on a parse error.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(getActivity(), "");
		String url = null;
		
		 // Only IsMine values 1 and 2 produce a URL. Top is always 20, so each request asks for at
		 // most 20 entries older than Timelog.
		 if (1 == IsMine) {// 待阅读
			url = "http://api-host.example:8080/Api/ClassNotice/ApiGetToReadWorkList?School_ID=" + MyApplication.USER_INFO.getSchool_ID() + "&CreateTimelog=" + Timelog + "&Top=" + Top;
		} else if(2 == IsMine){// 待处理
			url = "http://api-host.example:8080/Api/ClassNotice/ApiGetToDoWorkList?School_ID=" + MyApplication.USER_INFO.getSchool_ID() + "&CreateTimelog=" + Timelog + "&Top=" + Top;
		}
		
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// A server-side error is shown as a toast and leaves the loaded items
					// untouched.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<SchoolWorkVo> temp_noticeList = new ArrayList<SchoolWorkVo>();
						// Without a "Data" array nothing is merged and the handler is not
						// messaged.
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(),
										new TypeToken<List<SchoolWorkVo>>() {
										}.getType());
								
								// The cursor moves to the last returned item. When Data is empty,
								// get(-1) throws, the inner catch swallows it, and CreateTimelog
								// keeps its old value while temp_noticeList stays empty.
								CreateTimelog = temp_noticeList.get(temp_noticeList.size()-1).getCreateTimelog();
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							int size = temp_noticeList.size();
							// A full page suggests more may follow. For example, 20 items turn
							// load-more on, 15 turn it off, and 0 turns it off.
							if (size == 0 || size % Top != 0) {// 隐藏上拉加载
								schoolNoticeListView.setPullLoadEnable(false);
							} else {
								schoolNoticeListView.setPullLoadEnable(true);
							}
							// A refresh replaces the list, while load-more appends the next page
							// after the existing items.
							if (isRefre) {
								noticeList.clear();
							}
							noticeList.addAll(temp_noticeList);
							// The list's refresh state and the filtering go through the handler
							// rather than running here.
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
	
	//过滤待处理/待阅读数据
	public void filterData(){
		filterSchoolWorkVos.clear();
		for (SchoolWorkVo schoolWorkVo : noticeList) {
			// An empty query string means no filter, so every item is kept. Each other query
			// string keeps one MainType: 101, 100, 6, 15, 14, 20 or 200. Kind 13 has no query
			// string of its own and is kept only when the filter is empty.
			if(Constant.TODO_WORK_KIND_QUERY_STR.equals("")){//全部
				filterSchoolWorkVos.add(schoolWorkVo);
			}
			
			if(Constant.TODO_WORK_KIND_QUERY_STR.equals("报修")&&schoolWorkVo.getMainType() == 101){ //报修
				filterSchoolWorkVos.add(schoolWorkVo);
			}
			
			if(Constant.TODO_WORK_KIND_QUERY_STR.equals("教师请假")&&schoolWorkVo.getMainType() == 100){ //教师请假
				filterSchoolWorkVos.add(schoolWorkVo);
			}
			
			if(Constant.TODO_WORK_KIND_QUERY_STR.equals("校务通知")&&schoolWorkVo.getMainType() == 6){ //校务通知
				filterSchoolWorkVos.add(schoolWorkVo);
			}
			
			if(Constant.TODO_WORK_KIND_QUERY_STR.equals("批办公文")&&schoolWorkVo.getMainType() == 15){ //批办公文
				filterSchoolWorkVos.add(schoolWorkVo);
			}	
			
			if(Constant.TODO_WORK_KIND_QUERY_STR.equals("用车申请")&&schoolWorkVo.getMainType() == 14){ //用车申请
				filterSchoolWorkVos.add(schoolWorkVo);
			}
			
			if(Constant.TODO_WORK_KIND_QUERY_STR.equals("全校公告")&&schoolWorkVo.getMainType() == 20){ //全校公告
				filterSchoolWorkVos.add(schoolWorkVo);
			}
			
			if(Constant.TODO_WORK_KIND_QUERY_STR.equals("学生请假")&&schoolWorkVo.getMainType() == 200){ //学生请假,家长
				filterSchoolWorkVos.add(schoolWorkVo);
			}
		}
		 
		 //过滤重复时间
		 int i = 0, j = 0, m = 0, n = 0;
		 for (SchoolWorkVo noticeVO : filterSchoolWorkVos) {
			  //当前时间
		       SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				String today = sdf1.format(new Date()); 
				
				try{
					//服务器下载的时间
					if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())).toString().subSequence(0, 10))){
						++i;
						noticeVO.setTime(i);
						continue;
					}
					
					Calendar cd = Calendar.getInstance(); 
					Date now = sdf1.parse(today); 
					
					String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeVO.getCreateTimelog()));
					if("昨天".equals(week)){
						++j;
						noticeVO.setTime(j);
						continue;
					}
					if(DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())))){
						++n;
						noticeVO.setTime(n);
						continue;
					}
					
					++m;
					noticeVO.setTime(m);
					
				}catch(Exception e){
					e.printStackTrace();
					
				}
		 }
		 
		
		int size = filterSchoolWorkVos.size();
		// The same full-page rule is applied again, this time to the filtered count.
		if (size == 0 || size % Top != 0) {// 隐藏上拉加载
			schoolNoticeListView.setPullLoadEnable(false);
		} else {
			schoolNoticeListView.setPullLoadEnable(true);
		}
		
		
		if (filterSchoolWorkVos.size() > 0) {
			no_todo.setVisibility(View.GONE);
		} else {
			no_todo.setVisibility(View.VISIBLE);
			// The empty-state message depends on which list this fragment shows.
			if(IsMine ==1){
				todo_text.setText("您没有待阅读的事项啦~");
			}
			if(IsMine ==2){
				todo_text.setText("您没有待处理的事项啦~");
			}
			
		}
	
		toDoAdapter.setNoticeList(filterSchoolWorkVos);
		toDoAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Message 0 is sent after each successful merge: it ends the pull-to-refresh animation and
	 * then re-filters and redraws.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				schoolNoticeListView.stopRefresh();
				filterData();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Each return to the screen reloads the first page and replaces whatever was loaded
		// before.
		onRefresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(broadcastReceiver);
	}


	@Override
	public void onRefresh() {
		// Passing "0" as the timestamp asks for the newest entries, and true clears the old list
		// first.
		apiGetClassOrSystemNoticeList(MainType, "0", true);

	}

	@Override
	public void onLoadMore() {
		// Asks for the entries older than the last one received, and appends them.
		apiGetClassOrSystemNoticeList(MainType, CreateTimelog, false);

	}

}
