/*
 * Builds the work home screen: two paged icon grids of school and class features made from a
 * server menu list, a to-do counter bar, and header controls. onCreateView registers a broadcast
 * receiver and wires the views; onResume, onHiddenChanged and a MENU_REFRESH broadcast each call
 * getMenuList, which fetches the menu, splits it by MenuType, assigns icons, rebuilds both pagers
 * and then runs setRed. setRed reads counters from static MainActivity fields, shows their total
 * in the to-do bar, writes them onto the menu items and refreshes the page adapters. Each pager
 * page holds eight items, and a click turns page and position back into a list index to pick the
 * activity by menu ID.
 */
package com.Tortavex.iKuihua.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.FacePageAdeapter;
import com.Tortavex.iKuihua.adapter.WorkGridViewAdapter;
import com.Tortavex.iKuihua.classes.AboutActivity;
import com.Tortavex.iKuihua.classes.ApprovalViewPageActivity;
import com.Tortavex.iKuihua.classes.AuthorityManagementActivity;
import com.Tortavex.iKuihua.classes.ClassNotificationViewPageActivity;
import com.Tortavex.iKuihua.classes.CookBookActivity;
import com.Tortavex.iKuihua.classes.HomeWorkActivity;
import com.Tortavex.iKuihua.classes.LeaveOneListActivity;
import com.Tortavex.iKuihua.classes.LeaveTwoListActivity;
import com.Tortavex.iKuihua.classes.ManageClassViewPageActivity;
import com.Tortavex.iKuihua.classes.ManageDepartmentListActivity;
import com.Tortavex.iKuihua.classes.NoClassPageActivity;
import com.Tortavex.iKuihua.classes.OABlogActivity;
import com.Tortavex.iKuihua.classes.OpenFunctionActivity;
import com.Tortavex.iKuihua.classes.OutViewPageActivity;
import com.Tortavex.iKuihua.classes.RepairActivity;
import com.Tortavex.iKuihua.classes.SchoolBulletinActivity;
import com.Tortavex.iKuihua.classes.SchoolNoticeActivity;
import com.Tortavex.iKuihua.classes.StatisticsActivity;
import com.Tortavex.iKuihua.classes.StudentAttendanceViewPageActivity;
import com.Tortavex.iKuihua.classes.ToDoListActivity;
import com.Tortavex.iKuihua.classes.UseCarListActivity;
import com.Tortavex.iKuihua.classes.VotingViewPageActivity;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.message.IkuihuaSystemDetailActivity;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.MessagePopupWindow;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.MyViewPager;
import com.Tortavex.iKuihua.view.pageIndicator.CirclePageIndicator;
import com.Tortavex.iKuihua.webview.TelephoneChargeActivity;
import com.Tortavex.iKuihua.webview.act.OAListActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Menu state lives in four lists: menu_list and menu_list_class hold the items shown in the grids,
 * and the two all* lists hold the full sets that the trailing "更多" item passes on. All four are
 * cleared and refilled together on each successful fetch.
 */
public class WorkFragment extends BaseFragment{
	private View view;

	private View topView;
	
	private TextView hb_dian;
	private ImageView img_hb;
	
	CirclePageIndicator indicator;
	
	private MyViewPager school_work_viewpager;
	
	private RelativeLayout backlog_rl;

	private TextView backlog_tv;
	
	private ImageButton open_school;
	
	private MyTextView school_tv;
	
	private MyTextView class_tv;
	
	private View backlog_line;
	
	RelativeLayout layout_back;
	
	MyGridView school_work_gridview;
	
	MyGridView class_work_gridview;
	
	/**
	 * Read once in onCreateView and used only by initView to choose the layout; getMenuList reads
	 * the school ID again on every call instead.
	 */
	private String school_ID;
	
	private LinearLayout ll;
	
	private ImageView banner_IM;
	
	/**
	 * One GridView per school pager page, rebuilt by setViewpagerData and handed to
	 * FacePageAdeapter.
	 */
	List<View> lv = new ArrayList<View>();
	
	/**
	 * Page adapters of the school pager, kept so that setRed can call notifyDataSetChanged on each
	 * after it changes item statuses.
	 */
	List<WorkGridViewAdapter> adapters = new ArrayList<WorkGridViewAdapter>();
	
	/**
	 * One GridView per class pager page, rebuilt by setViewpagerData2.
	 */
	List<View> lv2 = new ArrayList<View>();
	
	/**
	 * Page adapters of the class pager, notified by setRed like adapters.
	 */
	List<WorkGridViewAdapter> adapters2 = new ArrayList<WorkGridViewAdapter>();
	
	private PopupWindow popWindow;
	
	/**
	 * Reused buffer for getLocationOnScreen in onResume; index 1 holds the spacer's on-screen y
	 * coordinate.
	 */
	private int[] location = new int[2];
	
	private MyViewPager class_work_viewpager;
	
	private RelativeLayout tv_right_view;
	
	private LinearLayout tv_right_view2;
	
	/**
	 * Every MenuType 1 item from the last fetch, whatever its MenuStatus, carrying the "more" icon
	 * set; sent to OpenFunctionActivity.
	 */
	private List<MenuVO> allSchool_menu_list=new ArrayList<MenuVO>();
	
	/**
	 * Every MenuType 2 item from the last fetch except IDs 1002 and 1018, carrying the "more" icon
	 * set.
	 */
	private List<MenuVO> allClass_menu_list=new ArrayList<MenuVO>();
	
	private MyTextView tv_title;
	
	private View tran_view_top;
	
	private WorkGridViewAdapter adapter,adapter2;
	
	/**
	 * School grid items: MenuType 1 entries with MenuStatus 1, plus the "更多" item at the end when
	 * UType is "2". Pages are subList views over this list, so click indexes refer to it directly.
	 */
	private List<MenuVO> menu_list = new ArrayList<MenuVO>();
	
	/**
	 * Class grid items: MenuType 2 entries with MenuStatus 1, plus the shared "更多" item when UType
	 * is "2".
	 */
	private List<MenuVO> menu_list_class = new ArrayList<MenuVO>();
	
	/**
	 * Registered in onCreateView and unregistered in onDestroy. The two actions are checked
	 * separately, so an intent matches at most one of them.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A full reload ends in setRed, so badge counts are refreshed on this path as well.
			if ("MENU_REFRESH".equals(action)) {
				getMenuList();
			}
			// Only updates counters on the items already loaded; it does not fetch the menu again.
			if ("WORK_UPDATE".equals(action)) {
				setRed();
			}
		}
	};
	
	/**
	 * Click listener handed to MessagePopupWindow by the tv_right_view2 handler; its onClick body
	 * is empty.
	 */
	View.OnClickListener itemsOnClick2 = new View.OnClickListener() {

		public void onClick(View v) {
		}
	};
	
	/**
	 * Inflates the layout, records the school ID, registers the receiver and wires every view. The
	 * menu itself is loaded later, in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_work, container, false);
		
		// Read before initView, which decides on it whether the school section or the open_school
		// button is shown.
		school_ID = MyApplication.USER_INFO.getSchool_ID();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MENU_REFRESH");
		intentFilter.addAction("WORK_UPDATE");

		// Registered on the host activity, so the receiver keeps getting broadcasts until
		// onDestroy removes it.
		getActivity().registerReceiver(receiver, intentFilter);
		
		initView();
		return view;
	}
	
	/**
	 * Unregisters the receiver that onCreateView registered; getActivity() must still be attached
	 * at this point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Finds and wires each view, shows or hides the school section by school_ID, sizes the
	 * status-bar spacer, and ends with gridviewInit. It runs once per onCreateView.
	 */
	private void initView() {
		banner_IM = (ImageView) view.findViewById(R.id.banner_IM);
		banner_IM.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), TelephoneChargeActivity.class));
			}
		});
		
		indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		
		tv_right_view2 = (LinearLayout) view.findViewById(R.id.tv_right_view2);
		tv_right_view2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Creates a new popup each time and anchors it below topView, so topView must be
				// found before the first click; it is assigned further down in this method.
				popWindow = new MessagePopupWindow(getActivity(), itemsOnClick2, 1);
				popWindow.showAsDropDown(topView);
			}
		});
		
		backlog_line=view.findViewById(R.id.backlog_line);
		
		backlog_tv=(TextView) view.findViewById(R.id.backlog_tv);
		
		backlog_rl=(RelativeLayout) view.findViewById(R.id.backlog_rl);
		backlog_rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ToDoListActivity.class));
			}
		});

		class_work_viewpager = (MyViewPager) view.findViewById(R.id.class_work_viewpager);
		school_work_viewpager = (MyViewPager) view.findViewById(R.id.school_work_viewpager);
		
		tv_right_view= (RelativeLayout) view.findViewById(R.id.tv_right_view);
		// The right-hand header view stays hidden; the popup is opened from tv_right_view2
		// instead.
		tv_right_view.setVisibility(View.GONE);
		
		img_hb=(ImageView) view.findViewById(R.id.img_hb);
		img_hb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OAListActivity.class);
				intent.putExtra("TYPE", "HB");
				getActivity().startActivity(intent);
			}
		});
		
		hb_dian=(TextView) view.findViewById(R.id.hb_dian);
		
		layout_back=(RelativeLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), AboutActivity.class));
				startAnimation();
			}
		});
		
		class_tv=(MyTextView) view.findViewById(R.id.class_tv);
		class_tv.setVisibility(View.GONE);

		open_school=(ImageButton) view.findViewById(R.id.open_school);
		school_tv=(MyTextView) view.findViewById(R.id.school_tv);
		
		class_work_gridview=(MyGridView) view.findViewById(R.id.class_work_gridview);
		school_work_gridview=(MyGridView) view.findViewById(R.id.school_work_gridview);

		// "", the literal string "null" and a real null all count as having no school: the button
		// for opening school work is shown and the school title, pager and indicator are hidden.
		// Because the equals calls come first on the literals, a null school_ID reaches the null
		// check without throwing.
		if("".equals(school_ID)||"null".equals(school_ID)||school_ID==null){
			open_school.setVisibility(View.VISIBLE);
			school_tv.setVisibility(View.GONE);
			school_work_viewpager.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
		}else{
			open_school.setVisibility(View.GONE);
			school_tv.setVisibility(View.VISIBLE);
			school_work_viewpager.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
		}
		open_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system detail screen with a NoticeVO whose MainID is empty and whose
				// fromType is "101", with the title "开通学校办公".
				NoticeVO noticeVO1 = new NoticeVO();
				noticeVO1.setMainID("");
				noticeVO1.setTitle("开通学校办公");
				noticeVO1.setFromType("101");				
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO1);
				intent.setClass(getActivity(), IkuihuaSystemDetailActivity.class);
				startActivity(intent);
			}
		});
		
		ll=(LinearLayout) view.findViewById(R.id.ll);
		ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		tv_title=(MyTextView) view.findViewById(R.id.tv_title);
		tv_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// The title is replaced only when the school name is not empty, not null and not the
		// string "null"; otherwise the layout's own text stays.
		if(!"".equals(MyApplication.USER_INFO.getSchool_Name())&&MyApplication.USER_INFO.getSchool_Name()!=null&&!"null".equals(MyApplication.USER_INFO.getSchool_Name())){
			tv_title.setText(MyApplication.USER_INFO.getSchool_Name());
		}

		topView= view.findViewById(R.id.top_view);

		tran_view_top=view.findViewById(R.id.tran_view_top_message);

		// Example: if the system reports a status bar 72 px tall, the spacer becomes full width
		// and 72 px high; when the resource is missing its height is 0.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()); //高度为状态栏高度
		tran_view_top.setLayoutParams(layoutParams);
		
		gridviewInit();

	}
	
	/**
	 * Sets up the two layout-declared grids with transparent selectors, quarter-screen columns and
	 * no stretching, bound to menu_list and menu_list_class. Their item click handlers are empty;
	 * the clicks that open screens come from the per-page grids of the two pagers.
	 */
	private void gridviewInit(){
		
		
		school_work_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new WorkGridViewAdapter(menu_list, getActivity());
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Example: a display 1080 px wide gives a column width of 270 px, so four columns fill one
		// row.
		int width = wm.getDefaultDisplay().getWidth();
		school_work_gridview.setColumnWidth(width / 4); // 设置列表项宽
		school_work_gridview.setStretchMode(GridView.NO_STRETCH);

		school_work_gridview.setAdapter(adapter);
		school_work_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		
		class_work_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter2 = new WorkGridViewAdapter(menu_list_class, getActivity());
		class_work_gridview.setColumnWidth(width / 4); // 设置列表项宽
		class_work_gridview.setStretchMode(GridView.NO_STRETCH);

		class_work_gridview.setAdapter(adapter2);
		class_work_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	
	/**
	 * Restores full opacity on the top bar and the spacer, resizes the three MyTextViews, decides
	 * whether the spacer is shown, then reloads the menu so the grids come back up to date after
	 * every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Alpha 255 is fully opaque; this resets any transparency set on these shared backgrounds
		// elsewhere.
		topView.getBackground().setAlpha(255);
		tran_view_top.getBackground().setAlpha(255);
		tran_view_top.getLocationOnScreen(location);
		
		tv_title.setSize();
		
		school_tv.setSize();
		class_tv.setSize();
		
		// If the spacer's top already sits below the top of the screen (y > 0) it is hidden; at y
		// 0 or above it stays visible, keeping its status-bar height.
		if(location[1]>0){
			tran_view_top.setVisibility(View.GONE);
		}else{
			tran_view_top.setVisibility(View.VISIBLE);
		}
		
		getMenuList();
	}

	/**
	 * Looks up the system dimension "status_bar_height" by name. getIdentifier returns 0 when the
	 * resource is missing, so the method then returns 0 rather than throwing.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 全部功能
	 */
	public void getMenuList() {
		// Fetches the app menu for the current school and rebuilds both grids. A failure response
		// is not handled here; a HasError reply shows a toast with Message and ErrorCode; a reply
		// without Data changes nothing. Any exception while parsing is caught and printed, leaving
		// the previous lists in place unless the clearing step was already reached.
		MyApplication.getInstance().addHearder();
		String School_ID=MyApplication.USER_INFO.getSchool_ID();
		// A blank, "null" or null school ID is sent as "0", so users without a school still get a
		// menu request.
		if ("".equals(School_ID)||"null".equals(School_ID)||School_ID==null) {
			School_ID="0";
		}
		String url = "http://school-portal.example:8080/Api/AppMenu/ApiGetMenuList?School_ID="+School_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// getBoolean throws when HasError is missing; the outer catch then drops the
					// whole response.
					if (jsonObject.getBoolean("HasError")) {
							LogUtil.showToast(getActivity(),jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					}
					else {
						List<MenuVO> temp_menuList = new ArrayList<MenuVO>();
						List<MenuVO> temp_menuList2 = new ArrayList<MenuVO>();
						Gson gson = new Gson();
						if (jsonObject.has("Data")) {
							try {
								// Data is parsed twice on purpose: Gson builds separate MenuVO
								// objects each time, so the "work" icons set on the first list and
								// the "more" icons set on the second do not overwrite each other.
								temp_menuList = gson.fromJson(jsonObject.getJSONArray("Data").toString(), new TypeToken<List<MenuVO>>() {
								}.getType());
								temp_menuList2 = gson.fromJson(jsonObject.getJSONArray("Data").toString(), new TypeToken<List<MenuVO>>() {
								}.getType());
								// All four lists are cleared only after both parses succeed, so a
								// malformed Data array leaves the old menu on screen.
								menu_list.clear();
								menu_list_class.clear();
								allSchool_menu_list.clear();
								allClass_menu_list.clear();
								for(MenuVO menuVO :temp_menuList){
									// MenuType 1 items go to the school grid. Each known menu ID
									// gets its work icon, and an item is added only when its
									// MenuStatus is 1.
									if(menuVO.getMenuType()==1){
										if(menuVO.getMenuID()==1013){
											menuVO.setImageID(R.drawable.icon_worknotice);
										}
										if(menuVO.getMenuID()==1007){
											menuVO.setImageID(R.drawable.icon_workbells);
										}
										if(menuVO.getMenuID()==1014){
											menuVO.setImageID(R.drawable.icon_workpbgw);
										}
										if(menuVO.getMenuID()==1008){
											menuVO.setImageID(R.drawable.icon_workrepairs);
										}
										if(menuVO.getMenuID()==1016){
											menuVO.setImageID(R.drawable.icon_workyc);
										}
										if(menuVO.getMenuID()==1009){
											menuVO.setImageID(R.drawable.icon_workleave);
										}
										if(menuVO.getMenuID()==1015){
											menuVO.setImageID(R.drawable.icon_workwc);
										}
										if(menuVO.getMenuID()==1010){
											menuVO.setImageID(R.drawable.icon_workblolg);
										}
										if(menuVO.getMenuID()==1017){
											menuVO.setImageID(R.drawable.icon_workmzsp);
										}
										if(menuVO.getMenuID()==1019){
											menuVO.setImageID(R.drawable.icon_workbm);
											// For 1019, and for 1011 below, an entry in
											// MyApplication.menuVOMaps with LimitStatus 1 takes
											// this branch; either way the item is added only when
											// MenuStatus is 1.
											if(MyApplication.menuVOMaps.size()>0&&MyApplication.menuVOMaps.containsKey(1019)&&MyApplication.menuVOMaps.get(1019).getLimitStatus()==1){
												
												if(menuVO.getMenuStatus()==1){
													menu_list.add(menuVO);
												}
												continue;
											}
										}
										if(menuVO.getMenuID()==1011){
											menuVO.setImageID(R.drawable.icon_worklimits);
											if(MyApplication.menuVOMaps.size()>0&&MyApplication.menuVOMaps.containsKey(1011)&&MyApplication.menuVOMaps.get(1011).getLimitStatus()==1){
												if(menuVO.getMenuStatus()==1){
													menu_list.add(menuVO);
												}
												continue;
											}
										}
										if(menuVO.getMenuID()==1012){
											menuVO.setImageID(R.drawable.icon_workstatistics);
										}
										if(menuVO.getMenuStatus()==1){
											menu_list.add(menuVO);
										}
									}
									// MenuType 2 items go to the class grid and follow the same
									// icon and MenuStatus rules as the school items.
									if(menuVO.getMenuType()==2){
										if(menuVO.getMenuID()==1000){
											menuVO.setImageID(R.drawable.icon_workclass);
										}
										if(menuVO.getMenuID()==1001){
											menuVO.setImageID(R.drawable.icon_workhw);
										}
										// 1002 gets its icon and, when MenuStatus is 1, is added
										// here; continue skips the rest of the checks for this
										// item.
										if(menuVO.getMenuID()==1002){
											menuVO.setImageID(R.drawable.icon_workcircle);
											if(menuVO.getMenuStatus()==1){
												menu_list_class.add(menuVO);
											}
											continue;
										}
										if(menuVO.getMenuID()==1003){
											menuVO.setImageID(R.drawable.icon_workscore);
										}
										if(menuVO.getMenuID()==1004){
											menuVO.setImageID(R.drawable.icon_workvote);
										}
										if(menuVO.getMenuID()==1005){
											menuVO.setImageID(R.drawable.icon_workcheck);
										}
										if(menuVO.getMenuID()==1006){
											menuVO.setImageID(R.drawable.icon_workchw);
										}
										if(menuVO.getMenuID()==1018){
											menuVO.setImageID(R.drawable.icon_workbj);
										}
										if(menuVO.getMenuStatus()==1){
											menu_list_class.add(menuVO);
										}
										
									}
								}
								// Builds the full lists from the second parse with the "more"
								// icons. Unlike the grid lists, MenuStatus is not checked here, so
								// disabled features are included.
								for(MenuVO menuVO :temp_menuList2){
									if(menuVO.getMenuType()==1){
										if(menuVO.getMenuID()==1007){
											menuVO.setImageID(R.drawable.icon_morebells);
										}
										if(menuVO.getMenuID()==1008){
											menuVO.setImageID(R.drawable.icon_morerepairs);
										}
										if(menuVO.getMenuID()==1009){
											menuVO.setImageID(R.drawable.icon_moreleave);
										}
										if(menuVO.getMenuID()==1010){
											menuVO.setImageID(R.drawable.icon_moreblolg);
										}
										if(menuVO.getMenuID()==1011){
											menuVO.setImageID(R.drawable.icon_morelimits);
										}
										if(menuVO.getMenuID()==1012){
											menuVO.setImageID(R.drawable.icon_morestatistics);
										}
										if(menuVO.getMenuID()==1013){
											menuVO.setImageID(R.drawable.icon_morenotice);
										}
										if(menuVO.getMenuID()==1014){
											menuVO.setImageID(R.drawable.icon_morepbgw);
										}
										if(menuVO.getMenuID()==1015){
											menuVO.setImageID(R.drawable.icon_morewc);
										}
										if(menuVO.getMenuID()==1016){
											menuVO.setImageID(R.drawable.icon_moreyc);
										}
										if(menuVO.getMenuID()==1017){
											menuVO.setImageID(R.drawable.icon_moremzsp);
										}
										if(menuVO.getMenuID()==1019){
											menuVO.setImageID(R.drawable.icon_morebmgl);
										}
										allSchool_menu_list.add(menuVO);
									}
									if(menuVO.getMenuType()==2){
										if(menuVO.getMenuID()==1000){
											menuVO.setImageID(R.drawable.icon_moreclassnot);
										}
										if(menuVO.getMenuID()==1001){
											menuVO.setImageID(R.drawable.icon_morehw);
										}
										// 1002 is dropped from the full class list: continue skips
										// the add at the end of the block.
										if(menuVO.getMenuID()==1002){
											menuVO.setImageID(R.drawable.icon_morecircle);
											continue;
										}
										if(menuVO.getMenuID()==1003){
											menuVO.setImageID(R.drawable.icon_morescore);
										}
										if(menuVO.getMenuID()==1004){
											menuVO.setImageID(R.drawable.icon_morevote);
										}
										if(menuVO.getMenuID()==1005){
											menuVO.setImageID(R.drawable.icon_morecheck);
										}
										if(menuVO.getMenuID()==1006){
											menuVO.setImageID(R.drawable.icon_moreleaved);
										}
										// 1018 is likewise left out of the full class list.
										if(menuVO.getMenuID()==1018){
											menuVO.setImageID(R.drawable.icon_morebjgl);
											continue;
										}
										
										allClass_menu_list.add(menuVO);
									}
								}
								// For UType "2" one shared "更多" item is appended to both grid
								// lists. It is always the last element, which the click handlers
								// rely on when they compare the index with size() - 1.
								if("2".equals(MyApplication.USER_INFO.getUType())){
									MenuVO menuVO=new MenuVO();
									menuVO.setMenuName("更多");
									menuVO.setImageID(R.drawable.icon_mores);
									menu_list.add(menuVO);
									menu_list_class.add(menuVO);
								}
								// The pagers are rebuilt first so that setRed then notifies the
								// new page adapters.
								setViewpagerData();
								setViewpagerData2();
								setRed();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Splits menu_list into pages of eight, each page a four-column GridView over a subList of
	 * menu_list, then sets them on the school pager and links the indicator. mCurrentPage is
	 * reapplied so a reload keeps the page the user was on.
	 */
	public void setViewpagerData() {
		int school_list_size=menu_list.size();
		// Java integer division rounds toward zero, so this is a ceiling divide that yields at
		// least one page. Examples: 0 items gives (−1)/8 = 0, plus 1 = 1 empty page; 8 items gives
		// 7/8 = 0, so 1 page; 9 items gives 8/8 = 1, so 2 pages.
		int school_viewpager_size=(school_list_size-1)/8;// 每页8项，整除后再加上第0页
		school_viewpager_size=school_viewpager_size+1;
		lv.clear();
		adapters.clear();
		// 给list赋值
		for (int i = 0; i < school_viewpager_size; i++) {
			GridView gv = new GridView(getActivity());
			gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			gv.setNumColumns(4);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setBackgroundColor(Color.TRANSPARENT);// 色值
			gv.setCacheColorHint(0);
			gv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			gv.setGravity(Gravity.CENTER);
			// Full pages take exactly eight items; the last page takes whatever remains. Example
			// with 9 items: page 0 is subList(0, 8) and page 1 is subList(8, 9).
			if(i<school_viewpager_size-1){
				WorkGridViewAdapter workGridViewAdapter = new WorkGridViewAdapter(menu_list.subList(i*8, (i + 1) * 8), getActivity());
				gv.setAdapter(workGridViewAdapter);
				adapters.add(workGridViewAdapter);
			}else if(i==school_viewpager_size-1){
				WorkGridViewAdapter workGridViewAdapter = new WorkGridViewAdapter(menu_list.subList(i*8, menu_list.size()), getActivity());
				gv.setAdapter(workGridViewAdapter);
				adapters.add(workGridViewAdapter);
			}
			gv.setOnTouchListener(forbidenScroll()); // 由于是铺满式的，所以屏蔽中间的滑动

			// The page number is captured so a click at position p on page m maps to list index m
			// * 8 + p; for example position 0 on page 1 is index 8.
			final int m = i;
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
                 int position, long id) {
					// Each menu ID is tested separately against the item at the computed index;
					// unknown IDs, including the "更多" item, match none of the tests.
					if (menu_list.get(m * 8 + position).getMenuID()==1007) {
						NoticeVO noticeVO=new NoticeVO();
						noticeVO.setFromType("6");
						noticeVO.setGroupName("校务通知");
						Intent intent = new Intent();
						intent.putExtra("noticeVO", noticeVO);
						intent.setClass(getActivity(), SchoolNoticeActivity.class);
						intent.putExtra("fromType", noticeVO.getFromType());
						getActivity().startActivity(intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1008) {
						Intent repair_intent =new Intent(getActivity(), RepairActivity.class);
						repair_intent.putExtra("repairType", 1);
						getActivity().startActivity(repair_intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1013) {						
						Intent repair_intent =new Intent(getActivity(), SchoolBulletinActivity.class);
						repair_intent.putExtra("fromType", "20");
						getActivity().startActivity(repair_intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1009) {
						Intent leave_intent =new Intent(getActivity(), LeaveOneListActivity.class);
						getActivity().startActivity(leave_intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1010) {
						Intent intent=new Intent(getActivity(), OABlogActivity.class);
						getActivity().startActivity(intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1011) {
						Intent intent=new Intent(getActivity(), AuthorityManagementActivity.class);
						getActivity().startActivity(intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1012) {
						Intent statistics_intent =new Intent(getActivity(), StatisticsActivity.class);
						getActivity().startActivity(statistics_intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1014) {
						Intent web_intent =new Intent(getActivity(), ApprovalViewPageActivity.class);
						web_intent.putExtra("TYPE", "PBGW");
						web_intent.putExtra("fromType", "15");
						getActivity().startActivity(web_intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1015) {						
						getActivity().startActivity(new Intent(getActivity(), OutViewPageActivity.class).putExtra("fromType", "13"));
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1016) {						
						getActivity().startActivity(new Intent(getActivity(), UseCarListActivity.class));
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1017) {
						Intent _intent =new Intent(getActivity(), CookBookActivity.class);
						getActivity().startActivity(_intent);
					}
					if (menu_list.get(m * 8 + position).getMenuID()==1019) {
						getActivity().startActivity(new Intent(getActivity(), ManageDepartmentListActivity.class));
					}
					
					// The last index is the "更多" item only when it was appended, which is why
					// UType is checked again; the intent carries the full school list.
					if (menu_list.size()-1  ==  m * 8 + position) {
						if("2".equals(MyApplication.USER_INFO.getUType())) {
							Intent intent = new Intent(getActivity(), OpenFunctionActivity.class);
							intent.putExtra("allSchool_menu_list", (Serializable)allSchool_menu_list);
							getActivity().startActivity(intent);
						}
					}
				}
			});
			
			lv.add(gv);
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		school_work_viewpager.setAdapter(adapter);
		// Set before the indicator is attached. If mCurrentPage is larger than the new page count,
		// ViewPager clamps it to the last page.
		school_work_viewpager.setCurrentItem(mCurrentPage);
		adapter.notifyDataSetChanged();

		indicator.setViewPager(school_work_viewpager);
		adapter.notifyDataSetChanged();
		// The listener is set on the indicator rather than on the pager, and it records the
		// selected page so the next rebuild can restore it.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Same paging as setViewpagerData but over menu_list_class, the class pager and indicator2.
	 * Clicks first check for the "更多" item, then send users with no classes to NoClassPageActivity
	 * whatever item they tap.
	 */
	public void setViewpagerData2() {
		int school_list_size=menu_list_class.size();
		int school_viewpager_size=(school_list_size-1)/8;// 每页8项，整除后再加上第0页
		school_viewpager_size=school_viewpager_size+1;
		lv2.clear();
		adapters2.clear();
		// 给list赋值
		for (int i = 0; i < school_viewpager_size; i++) {
			GridView gv = new GridView(getActivity());
			gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			gv.setNumColumns(4);
			gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gv.setBackgroundColor(Color.TRANSPARENT);// 色值
			gv.setCacheColorHint(0);
			gv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			gv.setGravity(Gravity.CENTER);
			if(i<school_viewpager_size-1){
				WorkGridViewAdapter workGridViewAdapter = new WorkGridViewAdapter(menu_list_class.subList(i*8, (i + 1) * 8), getActivity());
				gv.setAdapter(workGridViewAdapter);
				adapters2.add(workGridViewAdapter);
			}else if(i==school_viewpager_size-1){
				WorkGridViewAdapter workGridViewAdapter = new WorkGridViewAdapter(menu_list_class.subList(i*8, menu_list_class.size()), getActivity());
				gv.setAdapter(workGridViewAdapter);
				adapters2.add(workGridViewAdapter);
			}
			gv.setOnTouchListener(forbidenScroll()); // 由于是铺满式的，所以屏蔽中间的滑动

			final int m = i;
			gv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
                 int position, long id) {
					// Handled before the class check and ended with return, so UType "2" users can
					// open the full list even without a class. The full class list is put under
					// the key "allSchool_menu_list", the same key the school grid uses.
					if (menu_list_class.size()-1  ==  m * 8 + position) {
						if("2".equals(MyApplication.USER_INFO.getUType())) {
							Intent intent = new Intent(getActivity(), OpenFunctionActivity.class);
							intent.putExtra("allSchool_menu_list", (Serializable)allClass_menu_list);
							getActivity().startActivity(intent);
							return;
						}
					}
					// An empty getUserClass() list means every class item opens
					// NoClassPageActivity instead of its own screen.
					if (MyApplication.USER_INFO.getUserClass().size() <= 0) {
						startActivity(new Intent(getActivity(), NoClassPageActivity.class));
					} else {
						if (menu_list_class.get(m * 8 + position).getMenuID()==1000) {
							NoticeVO noticeVO=new NoticeVO();
							noticeVO.setFromType("5");
							noticeVO.setGroupName("班级通知");
							Intent intent = new Intent();
							intent.putExtra("noticeVO", noticeVO);
							intent.setClass(getActivity(), ClassNotificationViewPageActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);							
						}
						if (menu_list_class.get(m * 8 + position).getMenuID()==1001) {
							
							NoticeVO noticeVO=new NoticeVO();
							noticeVO.setFromType("7");
							noticeVO.setGroupName("班级作业");
							Intent intent = new Intent();
							intent.putExtra("noticeVO", noticeVO);
							intent.setClass(getActivity(), HomeWorkActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
						}
						// This item opens no activity; it performs a click on child 1 of
						// MainActivity.rgs, which must already be set up.
						if (menu_list_class.get(m * 8 + position).getMenuID()==1002) {
							MainActivity.rgs.getChildAt(1).performClick();
						}
						if (menu_list_class.get(m * 8 + position).getMenuID()==1003) {
							
							NoticeVO noticeVO=new NoticeVO();
							noticeVO.setFromType("8");
							noticeVO.setGroupName("班级成绩");
							Intent intent = new Intent();
							intent.putExtra("noticeVO", noticeVO);
							intent.setClass(getActivity(), ClassNotificationViewPageActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
						}
						if (menu_list_class.get(m * 8 + position).getMenuID()==1004) {
							
							NoticeVO noticeVO=new NoticeVO();
							noticeVO.setFromType("9");
							noticeVO.setGroupName("投票调查");
							Intent intent = new Intent();
							intent.putExtra("noticeVO", noticeVO);
							intent.setClass(getActivity(), VotingViewPageActivity.class);
							intent.putExtra("fromType", noticeVO.getFromType());
							getActivity().startActivity(intent);
						}
						if (menu_list_class.get(m * 8 + position).getMenuID()==1005) {
							Intent StudentAttendance = new Intent(getActivity(), StudentAttendanceViewPageActivity.class);
							StudentAttendance.putExtra("fromType", "201");
							getActivity().startActivity(StudentAttendance);
						}
						if (menu_list_class.get(m * 8 + position).getMenuID() == 1006) {
							Intent leave_intent =new Intent(getActivity(), LeaveTwoListActivity.class);
							leave_intent.putExtra("fromParent", true);
							getActivity().startActivity(leave_intent);
						}
						if (menu_list_class.get(m * 8 + position).getMenuID() == 1018) {
							getActivity().startActivity(new Intent(getActivity(), ManageClassViewPageActivity.class));
						}
					}
				}
			});

			lv2.add(gv);
		}
		
		// With a single page the saved page is reset to 0 so setCurrentItem does not aim at a page
		// that no longer exists.
		if(lv2.size()<2){
			mCurrentPage2=0;
		}
		
		FacePageAdeapter adapter = new FacePageAdeapter(lv2);
		class_work_viewpager.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		class_work_viewpager.setCurrentItem(mCurrentPage2);
		adapter.notifyDataSetChanged();
		// The class indicator is looked up on each rebuild and is not kept in a field.
		CirclePageIndicator indicator = (CirclePageIndicator)view.findViewById(R.id.indicator2);
		
		indicator.setViewPager(class_work_viewpager);
		adapter.notifyDataSetChanged();
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPage2 = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns a listener that consumes ACTION_MOVE so a page's grid cannot scroll, while down and
	 * up events still pass through and item clicks keep working.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * Selected page of the class pager, written by its indicator listener and reapplied by
	 * setViewpagerData2.
	 */
	private int mCurrentPage2 = 0;// 当前页
	
	/**
	 * Selected page of the school pager, written by its indicator listener and reapplied by
	 * setViewpagerData.
	 */
	private int mCurrentPage = 0;// 当前页
	
	/**
	 * Shows the to-do bar with the sum of seven MainActivity counters, hides it when all seven are
	 * zero or less, copies each feature's counter onto its MenuVO status and notifies every page
	 * adapter. Counters only reach the pages through the adapters kept in adapters and adapters2.
	 */
	public void setRed() {
		if(MainActivity.school_notice<=0&&MainActivity.repair<=0&&MainActivity.student_leave<=0&&MainActivity.leave<=0&&MainActivity.school_bullentin<=0&&MainActivity.school_piwen<=0&&MainActivity.school_usecar<=0){
			backlog_rl.setVisibility(View.GONE);
			backlog_line.setVisibility(View.GONE);
		}
		else {
			int num=MainActivity.school_notice+MainActivity.repair+MainActivity.student_leave+MainActivity.leave+MainActivity.school_bullentin+MainActivity.school_piwen+MainActivity.school_usecar;
			// Example: counters of 60, 30 and 15 add up to 105, which is shown as "99+"; a sum of
			// 99 is shown as "99".
			if(num>99){
				backlog_tv.setText("99+");
			}else{
				backlog_tv.setText(num+"");
			}
			
			backlog_rl.setVisibility(View.VISIBLE);
			backlog_line.setVisibility(View.VISIBLE);
		}
		
		// Badge counters are copied for nine school IDs. blog, school_out and school_food are used
		// here but are not part of the to-do total above.
		for(MenuVO menuVO :menu_list){
			if(menuVO.getMenuID()==1007){
				menuVO.setStatus(MainActivity.school_notice);
			}
			if(menuVO.getMenuID()==1008){
				menuVO.setStatus(MainActivity.repair);
			}
			if(menuVO.getMenuID()==1009){
				menuVO.setStatus(MainActivity.leave);
			}
			if(menuVO.getMenuID()==1010){
				menuVO.setStatus(MainActivity.blog);
			}
			if(menuVO.getMenuID()==1013){
				menuVO.setStatus(MainActivity.school_bullentin);
			}
			if(menuVO.getMenuID()==1014){
				menuVO.setStatus(MainActivity.school_piwen);
			}
			if(menuVO.getMenuID()==1016){
				menuVO.setStatus(MainActivity.school_usecar);
			}
			if(menuVO.getMenuID()==1015){
				menuVO.setStatus(MainActivity.school_out);
			}
			if(menuVO.getMenuID()==1017){
				menuVO.setStatus(MainActivity.school_food);
			}
		}
		
		for(MenuVO menuVO :menu_list_class){
			if(menuVO.getMenuID()==1005){
				menuVO.setStatus(MainActivity.student_attendance);
			}
			if(menuVO.getMenuID()==1006){
				menuVO.setStatus(MainActivity.student_leave);
			}
			if(menuVO.getMenuID()==1000){
				menuVO.setStatus(MainActivity.class_notice);
			}
			if(menuVO.getMenuID()==1001){
				menuVO.setStatus(MainActivity.class_work);
			}
			if(menuVO.getMenuID()==1003){
				menuVO.setStatus(MainActivity.class_score);
			}
			if(menuVO.getMenuID()==1004){
				menuVO.setStatus(MainActivity.class_vote);
			}
		}
		
		// The notifies redraw the badges; statuses are set on the same MenuVO objects that the
		// subLists hold.
		for(WorkGridViewAdapter lv : adapters){
			lv.notifyDataSetChanged();
		}
		for(WorkGridViewAdapter lv : adapters2){
			lv.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Reloads the menu each time the fragment becomes visible again, since hide and show do not
	 * trigger onResume.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			getMenuList();
		}
		super.onHiddenChanged(hidden); 
	}

	/**
	 * Orders MenuVO by getPosition(). If either item is null it returns −1, so null items do not
	 * give a consistent ordering.
	 */
	class VOComparator implements Comparator<MenuVO> {
		public int compare(MenuVO clas, MenuVO clas2) {
			return clas != null && clas2 != null ? clas.getPosition().compareTo(clas2.getPosition()) : -1;
		}
	}
}
