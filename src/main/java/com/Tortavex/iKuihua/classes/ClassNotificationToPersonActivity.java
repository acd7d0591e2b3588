/*
 * Shows a pull-to-refresh, paged list of notices fetched over HTTP, picking the class or school
 * notice endpoint by the type argument and reading MainType and a NoticeVO from the host
 * activity's intent. onResume, onRefresh and the CLASS_CF_REFRESH_FRAM_PUBLISH broadcast all
 * reload from timestamp "0" and clear the list, while onLoadMore continues from the last item's
 * CreateTimelog. Each successful response is parsed with Gson into noticeList, then handler
 * message 0 numbers the items by date group, refreshes the adapter and shows the empty-state panel
 * that matches MainType and user_type. Tapping a row opens a detail screen chosen by MainType.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassNotificationToPersonAdapter;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
import com.Tortavex.iKuihua.message.IkuihuaSystemDetailActivity;
import com.Tortavex.iKuihua.message.ScoreTableActivity;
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

public class ClassNotificationToPersonActivity extends Fragment implements XListView.IXListViewListener{
	private XListView mSwipeListView;
	private ClassNotificationToPersonAdapter classSystemAdapter;
	
	/**
	 * Shared by the adapter, the click listener, the handler and both HTTP callbacks, so it is
	 * changed in place and never replaced.
	 */
	private List<NoticeVO> noticeList = new ArrayList<NoticeVO>();
	private String MainType; // 大类型
	private String user_type;// 用户开班判断老师家长
	private NoticeVO noticevo;// 从详细传来的数据
	/**
	 * Starts as "0" in initView and after each non-empty page holds the CreateTimelog of that
	 * page's last item, which onLoadMore sends back as the paging cursor.
	 */
	private String CreateTimelog;// 分页用的最后一条时间
	private int type;// 1.班級通知 2.學校通知
	
	private LinearLayout no_class_notification_teacher;// 班級通知
	private LinearLayout no_class_notification_parent;
	private LinearLayout no_school_notification;// 學校通知
	private LinearLayout no_class_grade_teacher;// 班级成绩
	private LinearLayout no_class_grade_parent;
	private Button learn_send_homework;// 成绩发布
	
	private View view;
	/**
	 * Makes the progress dialog appear only for the first request in this fragment's lifetime, not
	 * on later refreshes or page loads.
	 */
	private boolean isInit = true;
	
	public ClassNotificationToPersonActivity() {
	}

	/**
	 * Stores type in the arguments Bundle as well as the field, because onCreate reads it back
	 * from there, including after the system recreates the fragment through the no-argument
	 * constructor.
	 */
	public ClassNotificationToPersonActivity(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		// Registered here and unregistered in onDestroy, so the receiver can trigger refreshes for
		// the whole fragment lifetime.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_class_noticetion_layout, container, false);
		initView();
		return view;
	}
	
	private void initView(){
		// 老师成绩
		no_class_grade_teacher = (LinearLayout) view.findViewById(R.id.no_class_grade_teacher);
		learn_send_homework = (Button) view.findViewById(R.id.learn_send_homework);
		// 家长成绩
		no_class_grade_parent = (LinearLayout) view.findViewById(R.id.no_class_grade_parent);
		// 班級通知
		no_class_notification_parent = (LinearLayout) view.findViewById(R.id.no_class_notification_parent);
		no_class_notification_teacher = (LinearLayout) view.findViewById(R.id.no_class_notification_teacher);
		// 學校通知
		no_school_notification = (LinearLayout) view.findViewById(R.id.no_school_notification);
		
		CreateTimelog = "0";
		Intent intent = getActivity().getIntent();
		MainType = intent.getStringExtra("fromType");//消息总分类
		user_type = MyApplication.USER_INFO.getUserType();//用户身份 判断老师和家长
		noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");//详细界面过来的数据
		classSystemAdapter = new ClassNotificationToPersonAdapter(noticeList, getActivity());
		mSwipeListView = (XListView) view.findViewById(R.id.recent_listview);
		// Paging stays off until a response returns a full page, see the size check in onSuccess.
		mSwipeListView.setPullLoadEnable(false);
		mSwipeListView.setPullRefreshEnable(true);
		mSwipeListView.setXListViewListener(this);
		mSwipeListView.setAdapter(classSystemAdapter);
		
		// 发布
		learn_send_homework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NoticeVO noticeVO;
				noticeVO = new NoticeVO();
				noticeVO.setMainID("");
				noticeVO.setTitle("如何发布成绩");
				noticeVO.setFromType(MainType);
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(getActivity(),IkuihuaSystemDetailActivity.class);
				startActivity(intent);
			}
		});
		
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View contentView, int position, long arg3) {
				NoticeVO noticeVO;// 每一条數據
				Intent intent;
				// Offset by one to skip the header row XListView puts before the data rows, so
				// position 1 maps to index 0.
				noticeVO = noticeList.get(position - 1);
				contentView.findViewById(R.id.recent_item_msgUnReadNum).setVisibility(View.GONE);
				// Copies the group's fromType and, below, its group name from the NoticeVO the
				// host intent delivered, so the detail screen gets context the list item does not
				// hold.
				noticeVO.setFromType(noticevo.getFromType());
				intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.putExtra("className", noticevo.getGroupName());
				// Types 5 and 6 open the same detail screen and 8 opens the score table; any other
				// MainType starts the intent with no target class set.
				if ("5".equals(MainType)) {
					intent.setClass(getActivity(),
							ClassNotificationDetailActivity.class);
				} else if ("6".equals(MainType)) {
					intent.setClass(getActivity(),
							ClassNotificationDetailActivity.class);
				} else if ("8".equals(MainType)) {
					intent.setClass(getActivity(), ScoreTableActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mSwipeListView.stopRefresh();
				// Separate running counters for notices from today (i), yesterday (j), the
				// isSameDate case (n) and the rest (m); each notice gets its position within its
				// own group, e.g. two today and one yesterday give times 1, 2 and 1.
				int i = 0;
				int j = 0;
				int m = 0;
				int n = 0;
				for (NoticeVO noticeVO : noticeList) {
					SimpleDateFormat sdf1 =new SimpleDateFormat("yyyy-MM-dd");
					String today =sdf1.format(new Date());
					try {
						// Compares the first ten characters of the converted timestamp with
						// today's "yyyy-MM-dd" string; a CreateTimelog that is not a number
						// throws, is caught, and leaves that notice's time unset.
						if (today.equals(DateUtil.timestampt2Date(
								Long.parseLong(noticeVO.getCreateTimelog())).toString()
								.subSequence(0, 10))) {
							i++;
							noticeVO.setTime(i);
						} else {
							Calendar.getInstance();
							Date now1 = sdf1.parse(today);
							// getWeekOfDay returns the label for the timestamp relative to
							// midnight today, and only the "昨天" label goes to the yesterday
							// counter.
							String week =DateUtil.getWeekOfDay(now1, Long.parseLong(noticeVO.getCreateTimelog()));
							if ("昨天".equals(week)) {
								j++;
								noticeVO.setTime(j);
							} else {
								if (DateUtil.isSameDate(today,DateUtil.timestampt2Date(Long.parseLong(noticeVO.getCreateTimelog())))) {
									n++;
									noticeVO.setTime(n);
								} else {
									m++;
									noticeVO.setTime(m);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs after every response and after apiMarkAsRead, so read states and date
				// grouping are both redrawn from noticeList.
				classSystemAdapter.setNoticeList(noticeList);
				classSystemAdapter.notifyDataSetChanged();
				
				// 學校通知
				if ("6".equals(MainType) && "1".equals(user_type)) {
					if (noticeList.size() <= 0) {
						no_school_notification.setVisibility(View.VISIBLE);
					} else {
						no_school_notification.setVisibility(View.GONE);
					}
				}
				
				// 班級通知
				if ("5".equals(MainType) && "1".equals(user_type)) {
					if (noticeList.size() <= 0) {
						no_class_notification_teacher.setVisibility(View.VISIBLE);
					} else {
						no_class_notification_teacher.setVisibility(View.GONE);
					}
				}
				if ("5".equals(MainType) && "2".equals(user_type)) {
					if (noticeList.size() <= 0) {
						no_class_notification_parent.setVisibility(View.VISIBLE);
					} else {
						no_class_notification_parent.setVisibility(View.GONE);
					}
				}
				
				// 家长班级成绩
				if ("8".equals(MainType) && "2".equals(user_type)) {
					if (noticeList.size() <= 0) {
						no_class_grade_parent.setVisibility(View.VISIBLE);
					} else {
						no_class_grade_parent.setVisibility(View.GONE);
					}
				}
				// 老师班级成绩
				if ("8".equals(MainType) && "1".equals(user_type)) {
					// Only this teacher grade case also shows the publish button, which opens the
					// help page built in the click listener above; it is not hidden again when the
					// list becomes non-empty.
					if (noticeList.size() <= 0) {
						no_class_grade_teacher.setVisibility(View.VISIBLE);
						learn_send_homework.setVisibility(View.VISIBLE);
					} else {
						no_class_grade_teacher.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};
	
	// 啟動廣播
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action sent to this receiver is ignored.
			if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(action)) {
				onRefresh();
			}
		}
	};
	
	// MainType 總分類 Timelog時間 isRefre 为 true 时先清空列表再加载
	public void apiGetClassOrSystemNoticeList(String MainType,String Timelog, final boolean isRefre) {
		// The dialog is closed in both callbacks, including the parse-error path.
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}

		String url = null;
		// 班级通知
		if (type == 1) {
			url = "http://notice.example:8080/Api/ClassNotice/ApiGetNoticeListInfo?MainType=" + MainType
					+ "&CreateTimelog=" + Timelog;
		}
		// 校通知
		if (type == 2) {
			url = "http://notice.example:8080/Api/ClassNotice/ApiGetSchoolNoticeListInfo?MainType="
					+ MainType + "&CreateTimelog=" + Timelog;
		}

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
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
					// A missing HasError key throws and lands in the outer catch, leaving the list
					// unchanged.
					boolean hasError = jsonObject.getBoolean("HasError");
					if (!hasError) {
						Gson gson = new Gson();
						List<NoticeVO> temp_noticeList = new ArrayList<NoticeVO>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(),new TypeToken<List<NoticeVO>>() {
										}.getType());
								// An empty Data array makes get(-1) throw, which is caught, so
								// CreateTimelog keeps its previous cursor and the empty list still
								// reaches the adapter.
								CreateTimelog = temp_noticeList.get(temp_noticeList.size() - 1).getCreateTimelog();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// 要拿到每页的总条数（这里写死为20条）
							if (temp_noticeList.size() != 0&& (temp_noticeList.size()) % 20 == 0) {
								mSwipeListView.setPullLoadEnable(true);
							} else {
								mSwipeListView.setPullLoadEnable(false);
							}
							// Refresh replaces the contents; load-more appends the new page after
							// the existing items.
							if (isRefre) {
								noticeList.clear();
							}
							noticeList.addAll(temp_noticeList);
							// The UI update is posted to the handler rather than done inline, so
							// grouping and empty-state logic live in one place for both request
							// paths.
							handler.sendEmptyMessage(0);
						}
					} else {
						mSwipeListView.stopRefresh();
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * On success marks every loaded notice read locally instead of reloading, then redraws through
	 * the handler.
	 */
	public void apiMarkAsRead(String MainType) {
		MyApplication.client.get("http://notice.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType=" + MainType,
				new AsyncHttpResponseHandler() {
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
							boolean hasError = jsonObject.getBoolean("HasError");
							if (!hasError) {
								for (NoticeVO vo :noticeList) {
									vo.setReadStatus("1");
								}
								handler.sendEmptyMessage(0);
							} else {
								LogUtil.showToast(getActivity(),jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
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
		// Reloads the first page each time the fragment returns to the foreground, so returning
		// from a detail screen shows current read states.
		apiGetClassOrSystemNoticeList(MainType, "0", true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the activity does not keep delivering
		// broadcasts to a destroyed fragment.
		getActivity().unregisterReceiver(broadcastReceiver);
	}
	
	@Override
	public void onRefresh() {
		apiGetClassOrSystemNoticeList(MainType, "0", true);
	}

	@Override
	public void onLoadMore() {
		// Passes the stored cursor and false so the next page is appended rather than replacing
		// the list.
		apiGetClassOrSystemNoticeList(MainType, CreateTimelog, false);
	}
}
