/*
 * Shows the member tab: an expandable list of classes with their teachers, students and parents, a
 * two-page pager of department and parent members, banners for pending validations and for
 * inactive teachers and parents, and a contact search. On creation it fills `classes` from the
 * local xUtils SQLite cache and binds it at once. When the device is online it then asks the
 * server for the user's class list. mhandler message 0 then shows the no-class layout, or starts
 * the validation fetch plus one of two member-list fetches chosen by user type. The HTTP callbacks
 * fill the shared fields classes, departVOs and VVOList and post codes to handler, which rebuilds
 * the inactive-member lists, broadcasts results to the sibling pages and rebinds the adapter.
 */
package com.Tortavex.iKuihua.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ExpandMemberAdapter;
import com.Tortavex.iKuihua.classes.AboutActivity;
import com.Tortavex.iKuihua.classes.ApplyClassActivity;
import com.Tortavex.iKuihua.classes.ChangeDepartmentNameActivity;
import com.Tortavex.iKuihua.classes.CreateClassActivity;
import com.Tortavex.iKuihua.classes.CreateClassByParentActivity;
import com.Tortavex.iKuihua.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.iKuihua.classes.GroupChatMemberActivity;
import com.Tortavex.iKuihua.classes.InitializeParentActivity;
import com.Tortavex.iKuihua.classes.JoinClassOrDepartActivity;
import com.Tortavex.iKuihua.classes.SearchWholeActivity;
import com.Tortavex.iKuihua.classes.ShowClassTeacherActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.entry.ValidationVO;
import com.Tortavex.iKuihua.member.InviteMemberActivity;
import com.Tortavex.iKuihua.member.ValidationActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.MemberPopupWindow;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.xlistview.EXListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the fixed header and banner views through onClick, and as the
 * EXListView listener so that pull-to-refresh reaches onRefresh.
 */
public class MemberFragment extends Fragment implements View.OnClickListener,EXListView.IEXListViewListener{
	private Fragment departmentFragment, parentFragment;
	/**
	 * Data behind expandMemberAdapter. initview fills it from the cache. It is cleared and
	 * refilled by getUserClassList, or by apiGetUserMsgClass through getClassJson. handler case 0
	 * and getContactsData read it.
	 */
	private List<ClassVO> classes;
	private View view;
	private TextView memberdian;
	private LinearLayout top_view;
	/**
	 * Pending validation entries from GetClassUserCheckList; handler case 4 shows their count as
	 * the badge in top_view.
	 */
	List<ValidationVO> VVOList;
	/**
	 * Static, so it outlives this instance and can be reached without one; it shows the child-info
	 * tip handled in onResume and cancleChildTip.
	 */
	public static TextView warmView;
	/**
	 * Class list from getUserClassCountList; mhandler case 0 uses it to decide whether the user
	 * has any class at all.
	 */
	List<ClassVO> UserClass;
	private ExpandMemberAdapter expandMemberAdapter;
	private EXListView memberListView;
	private MyTextView parent_tv,department_tv;
	private View department_view,parent_view;
	
	
	private ViewPager vpPages;
	private View topView;
	private PopupWindow popWindow;
	private LinearLayout unactive_teacher_RL;
	private LinearLayout unactive_parent;
	private View tran_view_top;
	/**
	 * handler case 0 declares local ints with these same names, so it reaches these views through
	 * MemberFragment.this.
	 */
	private TextView teacher_num,parent_num;

	private ColorStateList zone_green_color;
	private ColorStateList grey_black;
	

	private Button btn_create_class;
	private Button btn_add_class;
	private ImageView contacts;
	private ImageView search_contacts;
	private LinearLayout teacher_member;
	private ImageView image;

	private LinearLayout no_class_layout;
	private TextView no_class_name;
	RelativeLayout layout_back;
	
	private LinearLayout tv_right_view;
	private MyTextView tv_title;
	private LinearLayout group_chat_RL;

	/**
	 * Departments parsed by getDepartmentJsonDate. Their teachers are merged into teacherVOs in
	 * handler case 0 and into the search list in getContactsData.
	 */
	private List<DepartVO> departVOs = new ArrayList<DepartVO>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * contactTeacher and contactParent hold only the inactive members found in handler case 0;
	 * onClick passes them to the two inactive-member screens.
	 */
	private List<TeacherVO> contactTeacher = new ArrayList<TeacherVO>();
	private List<ContactVO> contactParent = new ArrayList<ContactVO>();
	private List<ContactVO> contactVOs;
	/**
	 * Working lists that handler case 0 clears and rebuilds on every run.
	 */
	private List<TeacherVO> teacherVOs = new ArrayList<TeacherVO>();
	private List<ParentVO> parentVOs = new ArrayList<ParentVO>();
	
	/**
	 * Shared by getUserClassCountList, apiGetUserMsgClass and getUserClassList: only the first of
	 * them to run shows the progress dialog; later fetches and pull-to-refresh run without it.
	 */
	private boolean isInit = true;

	/**
	 * Receives the actions registered in onCreateView. Each action either reruns the whole fetch
	 * chain, only redraws the list, or hides the child tip.
	 */
	BroadcastReceiver memberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions that change membership go through onRefresh, which restarts the chain at
			// getUserClassCountList.
			if ("ADD_PARENT".equals(action)) {
				onRefresh();
			}
			// Redraw only, with no network call; expandMemberAdapter already exists because
			// initview runs before the receiver is registered.
			if ("AVATAR_UPDATE".equals(action)) {
				expandMemberAdapter.notifyDataSetChanged();
			}
			if ("CHANGE_PHONE_NUMBER".equals(action)) {
				onRefresh();
			}
			if ("INVITE_PARENT_SELECT_ROLE".equals(action)) {
				onRefresh();
			}
			if ("ADD_STUDENT".equals(action)) {
				onRefresh();
			}
			
			if ("JOIN_DEPARTMENT".equals(action)) {
				onRefresh();
			}			
			if ("ADD_TEACHER".equals(action)) {
				onRefresh();
			}			
			if ("CHANGE_DEPARTMENT_NAME".equals(action)) {
				onRefresh();
			}
			if ("CHANGE_CLASS_NAME".equals(action)) {
				onRefresh();
			}
			if ("DELETE_MEMBER".equals(action)) {
				onRefresh();
			}
			// These call getUserClassCountList directly, which is exactly what onRefresh does, so
			// both groups of actions end in the same fetch.
			if("CLASS_VIEW_REFRESH".equals(action)){
				getUserClassCountList();
			}
			if ("EDIT_CLASS".equals(action)) {
				getUserClassCountList();
			}
			if ("VALIDATION_REFRESH".equals(action)) {
				getUserClassCountList();
			}
			// Hides the child-info tip and drops the first pending entry; no refetch.
			if("CANCEL_CHILD_TIP".equals(action)){
				cancleChildTip();	
			}
			if ("CLASS_DELETE_REFRESH".equals(action)) {
				getUserClassCountList();
			}
			if ("FRAGMENT_REFRESH".equals(action)) {
				onRefresh();
			}
		}
	};
	
	/**
	 * Handles the result of getUserClassCountList. Its only case, 0, picks between the member view
	 * and the no-class layout.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// && binds tighter than ||, so the branch is taken when UserClass is non-empty, or
				// when School_ID is set and is not the text "null". For example, an empty class
				// list with School_ID "12" still takes this branch.
				if (UserClass != null && UserClass.size() != 0 || (MyApplication.USER_INFO.getSchool_ID() != null && !"null".equals(MyApplication.USER_INFO.getSchool_ID()))) {
					no_class_layout.setVisibility(View.GONE);
					// User type "1" with a school shows the teacher_member panel instead of the
					// list. handler case 3 and onResume repeat the same test.
					if(MyApplication.USER_INFO.getUserType() != null && "1".equals(MyApplication.USER_INFO.getUserType()) && (MyApplication.USER_INFO.getSchool_ID() != null && !"null".equals(MyApplication.USER_INFO.getSchool_ID()))){
						teacher_member.setVisibility(View.VISIBLE);
						memberListView.setVisibility(View.GONE);
					} else{
						memberListView.setVisibility(View.VISIBLE);
						teacher_member.setVisibility(View.GONE);
					}
					contacts.setVisibility(View.VISIBLE);
					// The validation badge is fetched for every user who has classes, alongside
					// the member list.
					GetClassUserCheckList();
					// 如果是家长,调用参数用类列表接口,如果是教师,调用教师用类列表API
					if (MyApplication.USER_INFO.getUserType() != null && "2".equals(MyApplication.USER_INFO.getUserType())) {
						// User type "2" takes the class-member endpoint, which also rewrites the
						// local cache.
						getUserClassList();
					} else if ("1".equals(MyApplication.USER_INFO.getUserType())) {
						// User type "1" takes apiGetUserMsgClass, which returns departments as
						// well as classes. Any other type value starts no member fetch.
						apiGetUserMsgClass();
					}
				} else {
					// No classes and no school: only the no-class prompt stays visible, and its
					// greeting depends on whether the type is "1".
					no_class_layout.setVisibility(View.VISIBLE);
					if(MyApplication.USER_INFO.getUserType() != null && "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())){
						no_class_name.setText("尊敬的老师");
					}else{
						no_class_name.setText("尊敬的家长");
					}
					teacher_member.setVisibility(View.GONE);
					memberListView.setVisibility(View.GONE);
					contacts.setVisibility(View.GONE);
					search_contacts.setVisibility(View.GONE);
					// Broadcast even when there are no classes. The null check covers a callback
					// that arrives after the fragment has left its activity.
					Intent intent = new Intent();
					intent.setAction("CIRLE_CLASS_VIEW_REFRESH");
					if (getActivity() != null) {
						getActivity().sendBroadcast(intent);
					}
				}
				break;
			default:
				break;
			}
		};
	};
	private int TIME = 2000;
	Handler handlerTime = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lists are allocated before initview, because initview's cache load writes into
		// classes and its handlers read VVOList.
		view = inflater.inflate(R.layout.fragment_member, container, false);
		classes = new ArrayList<ClassVO>();
		VVOList = new ArrayList<ValidationVO>();
		UserClass = new ArrayList<ClassVO>();

		// 初始化DB
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity());
		// Opens the cache database. The four tables written by getUserClassList are created here,
		// before initview queries them on first launch.
		config.setDbName("RedDB");
		config.setDbVersion(3);
		db = DbUtils.create(config);
		try {
			db.createTableIfNotExist(ClassVO.class);
			db.createTableIfNotExist(TeacherVO.class);
			db.createTableIfNotExist(StudentVO.class);
			db.createTableIfNotExist(ParentVO.class);
		} catch (DbException dbError) {
			dbError.printStackTrace();
		}
		
		// initview must follow the db assignment above, since it reads the cache immediately.
		initview();
	    // Every action tested in memberReceiver is listed here; an action missing from the filter
	    // is never delivered.
	    IntentFilter filter=new IntentFilter();
	    filter.addAction("CLASS_VIEW_REFRESH");
	    filter.addAction("CANCEL_CHILD_TIP");
	    filter.addAction("EDIT_CLASS");
	    filter.addAction("VALIDATION_REFRESH");
	    filter.addAction("CLASS_DELETE_REFRESH");
	    filter.addAction("FRAGMENT_REFRESH");
	    filter.addAction("DELETE_MEMBER");
	    filter.addAction("CHANGE_DEPARTMENT_NAME");
	    filter.addAction("CHANGE_CLASS_NAME");
	    filter.addAction("ADD_PARENT");
	    filter.addAction("ADD_TEACHER");
	    filter.addAction("ADD_STUDENT");
	    filter.addAction("CHANGE_PHONE_NUMBER");
	    filter.addAction("JOIN_DEPARTMENT");
	    filter.addAction("INVITE_PARENT_SELECT_ROLE");
	    filter.addAction("AVATAR_UPDATE");
	    // Registered on the activity; onDestroy unregisters it from the same activity.
	    getActivity().registerReceiver(memberReceiver, filter);
		return view;
	}
	
	/**
	 * Marks the department tab as current: green text and a visible underline. setParent does the
	 * reverse. Both are called from tab clicks and from page swipes so that the tabs follow the
	 * pager.
	 */
	public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
		
	}
	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name. When the identifier is not
	 * found, getIdentifier returns 0 and the method returns 0, which gives tran_view_top zero
	 * height.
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
	 * Binds every view and its listener, sets visibility by user type, loads cached classes and
	 * binds them, builds the pager, then starts the network chain or falls back to the cache.
	 */
	@SuppressLint("NewApi")
	private void initview() {
		// Group chat entry is shown only for user type "1".
		group_chat_RL = (LinearLayout) view.findViewById(R.id.group_chat_RL);
		group_chat_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GroupChatMemberActivity.class);
				getActivity().startActivity(intent);
			}
		});
		if("1".equals(MyApplication.USER_INFO.getUserType())){
			group_chat_RL.setVisibility(View.VISIBLE);
		}else{
			group_chat_RL.setVisibility(View.GONE);
		}

		teacher_num = (TextView)view.findViewById(R.id.teacher_num);
		parent_num = (TextView)view.findViewById(R.id.parent_num);
		
		unactive_teacher_RL = (LinearLayout)view.findViewById(R.id.unactive_teacher_RL);
		unactive_teacher_RL.setOnClickListener(this);
		
		unactive_parent = (LinearLayout)view.findViewById(R.id.unactive_parent);
		unactive_parent.setOnClickListener(this);
		
		tran_view_top = view.findViewById(R.id.tran_view_top);
		// The spacer is sized to the status bar height; setAdapter later hides it when it does not
		// sit at the top of the screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);

		// Tab colours kept as ColorStateLists so setDepart and setParent can swap them without
		// looking them up again.
		Resources resource = getActivity().getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);

		parent_tv = (MyTextView) view.findViewById(R.id.parent_tv);
		parent_tv.setOnClickListener(this);
		department_tv = (MyTextView) view.findViewById(R.id.department_tv);
		department_tv.setOnClickListener(this);
		department_view = view.findViewById(R.id.department_view);//绿色线
		parent_view = view.findViewById(R.id.parent_view);
		
		teacher_member = (LinearLayout) view.findViewById(R.id.teacher_member);
		// top_view is the validation banner. handler case 4 toggles it, and it is also handed to
		// both pager fragments.
		top_view = (LinearLayout) view.findViewById(R.id.top_viewLL);
		memberdian = (TextView) view.findViewById(R.id.member_dian);
		image = (ImageView) view.findViewById(R.id.top_menu_icon);
		top_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ValidationActivity.class);
				getActivity().startActivity(intent);
			}
		});
		topView = view.findViewById(R.id.top_view);
		warmView = (TextView) view.findViewById(R.id.warm_view);
		layout_back = (RelativeLayout) view.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		
		// 创建班级按钮
		btn_create_class = (Button) view.findViewById(R.id.btn_create_class);
		btn_create_class.setOnClickListener(this);
		// The create button stays visible for every user type except "2".
		if("2".equals(MyApplication.USER_INFO.getUserType())){
			btn_create_class.setVisibility(View.GONE);
		}
		// 申请班级按钮
		btn_add_class = (Button) view.findViewById(R.id.btn_add_class);
		btn_add_class.setOnClickListener(this);
		no_class_layout = (LinearLayout) view.findViewById(R.id.no_class_layout);
		no_class_name = (TextView)view.findViewById(R.id.no_class_name);
		contacts = (ImageView) view.findViewById(R.id.contacts);
		search_contacts = (ImageView) view.findViewById(R.id.search_contacts);
		search_contacts.setOnClickListener(this);
		tv_title = (MyTextView) view.findViewById(R.id.tv_title);
		tv_right_view = (LinearLayout) view.findViewById(R.id.tv_right_view);
		memberListView = (EXListView) view.findViewById(R.id.member_list);
		// Only pull-to-refresh is enabled; onLoadMore is empty.
		memberListView.setPullLoadEnable(false);
		memberListView.setPullRefreshEnable(true);
		memberListView.setXListViewListener(this); 
		// User type "1" goes to the join screen. Other types get a MemberPopupWindow anchored
		// under topView, whose items are handled by itemsOnClick1.
		tv_right_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(MyApplication.USER_INFO.getUserType())) {
					Intent intent = new Intent(getActivity(), JoinClassOrDepartActivity.class);
					startActivity(intent);
				} else {
					popWindow = new MemberPopupWindow(getActivity(), itemsOnClick1, 1);
					popWindow.showAsDropDown(topView);
				}
			}
		});

		// The adapter is created once; setAdapter only hands it the current classes and redraws.
		expandMemberAdapter = new ExpandMemberAdapter(getActivity(), topView);
		memberListView.setAdapter(expandMemberAdapter);
		
		try {
			// Cached classes are filtered by the current User_ID and UserType. getUserClassList
			// stores exactly these two values on every class row it saves.
			dbClass = db.findAll(Selector.from(ClassVO.class).where(WhereBuilder.b("User_ID", "=", MyApplication.USER_INFO.getUser_ID()).and("UserType", "=", MyApplication.USER_INFO.getUserType())));
			
			// Cached Class_IDs carry User_ID + UserType as a suffix. For example, user "57" with
			// type "2" gives the suffix "572", so length is 3.
			String subName = MyApplication.USER_INFO.getUser_ID() + MyApplication.USER_INFO.getUserType();
			int length = subName.length();
			if(dbClass.size() > 0){
				for (ClassVO classVO : dbClass) {
					// Fresh lists are created for each class, because each ClassVO keeps
					// references to the lists it is given.
					dbTeachList = new ArrayList<TeacherVO>();
					dbStudentList = new ArrayList<StudentVO>();
					dbObjs = new ArrayList<Object>();
					dbObjs.clear();
					dbStudentList.clear();
					dbTeachList.clear();
					// Strips the suffix: a stored "1205572" with length 3 gives "1205", the plain
					// class id under which teachers and students were cached.
					String class_id = classVO.getClass_ID().substring(0, classVO.getClass_ID().length()-length);
					// Teachers were cached with their classid field set to the plain class id, so
					// they match without any suffix handling.
					dbTeachList = db.findAll(Selector.from(TeacherVO.class).where(WhereBuilder.b("classid", "=", class_id)));
					classVO.setClassUser(dbTeachList);
					dbObjs.addAll(dbTeachList);
					dbStudentList = db.findAll(Selector.from(StudentVO.class).where(WhereBuilder.b("Class_ID", "=", class_id)));
					for (StudentVO studentVO : dbStudentList) {
						dbParentVO = new ArrayList<ParentVO>();
						dbParentVO.clear();
						// Cached SIDs are the student id plus the plain class id. "881205" with
						// class "1205" gives "88", which is the SID that parent rows were saved
						// with.
						String SID= studentVO.getSID().substring(0, studentVO.getSID().length()-class_id.length());
						dbParentVO = db.findAll(Selector.from(ParentVO.class).where(WhereBuilder.b("SID", "=", SID)));
						studentVO.setParent(dbParentVO);
					}
					// objs holds the class's teachers followed by its students, the same order the
					// network parsers build.
					classVO.setClassStudent(dbStudentList);
					dbObjs.addAll(dbStudentList);
					classVO.setObjs(dbObjs);
				}
				classes.clear();
				classes.addAll(dbClass);
			}
			
			// The pager and the list are bound even when the cache holds no classes. A query that
			// throws skips both, and the catch only logs it.
			initViewpage();
			setAdapter();
		} catch (DbException dbError) {
			dbError.printStackTrace();
		}
		// Toggles the group without animation (false). Returning true consumes the click, so the
		// list's own toggle does not run a second time.
		memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					parent.expandGroup(groupPosition, false);
				}
				return true;
			}
		});
		
		//发送请求到服务器,拉取班级cout 和 member信息
		if (CommonUtils.validateInternet(getActivity())){
			// Online: fetch from the server. Offline: handler case 0 rebuilds from the cached
			// classes alone, since departVOs is still empty.
			getUserClassCountList();
		}else{
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Reused buffer for getLocationOnScreen in setAdapter; index 1 is the on-screen Y.
	 */
	private int[] location = new int[2];
	
	/**
	 * Codes: 0 rebuilds the inactive lists, broadcasts and rebinds; 1 only stops the refresh
	 * spinner; 2 and 3 set the member view after departments are parsed; 4 updates the validation
	 * badge.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A new member list has arrived (or the cache is used offline). Everything derived
				// from it is recomputed from scratch.
				memberListView.stopRefresh();
				teacherVOs.clear();
				parentVOs.clear();
				contactParent.clear();
				int parent_num = 0;
				for (ClassVO classVO : classes) {
					// Only classes whose role is "1" contribute their teachers and inactive
					// parents.
					if("1".equals(classVO.getRole())){
						teacherVOs.addAll(classVO.getClassUser());
						List<StudentVO> studentVOs = classVO.getClassStudent();
						// i is the position within one class and restarts for each class, while
						// parent_num counts across all of them. Example: class A with two inactive
						// parents gives positions 0 and 1, class B with one gives 0, and
						// parent_num is 3.
						int i=0;
						String name = classVO.getName();
						for (StudentVO studentVO : studentVOs) {
							List<ParentVO>  parentVOs= studentVO.getParent();
							for (ParentVO parentVO : parentVOs) {
								// Only parents whose IsInitialize is "1" go to the inactive list.
								if("1".equals(parentVO.getIsInitialize())){
									ContactVO contractInfo = new ContactVO();
									contractInfo.setName(parentVO.getRela());
									contractInfo.setPhoneNumber(parentVO.getUserName());
									contractInfo.setPosition(i);
									contractInfo.setUrl(parentVO.getURL());
									contractInfo.setIsInitialize(parentVO.getIsInitialize());
									contractInfo.setType(name);
									// Classid, User_ID and SID must be numeric strings here;
									// parseLong and parseInt throw NumberFormatException
									// otherwise.
									contractInfo.setClass_ID(Long.parseLong(parentVO.getClassid()));
									contractInfo.setUserID(Long.parseLong(parentVO.getUser_ID()));
									contractInfo.setUser_type(2);
									contractInfo.setSID(Integer.parseInt(parentVO.getSID()));
									contactParent.add(contractInfo);
									i++;
									parent_num++;
								}
							}
						}
					}
				}
				// Department teachers are appended after the class teachers and go through the
				// same inactive test below.
				for (DepartVO departVO : departVOs) {
					teacherVOs.addAll(departVO.getDepartUserInfo());
				}
				contactTeacher.clear();
				int teacher_num = 0;
				for (TeacherVO teacherVO : teacherVOs) {
					if("1".equals(teacherVO.getIsInitialize())){//未初始化的老师
						contactTeacher.add(teacherVO);
						teacher_num++;
					}
				}
				// Each banner is shown only when its count is above zero, with the count followed
				// by the suffix "人".
				if(teacher_num > 0){
					unactive_teacher_RL.setVisibility(View.VISIBLE);
					MemberFragment.this.teacher_num.setText(teacher_num+"人");
				}else{
					unactive_teacher_RL.setVisibility(View.GONE);
				}
				if (parent_num > 0) {
					unactive_parent.setVisibility(View.VISIBLE);
					MemberFragment.this.parent_num.setText(parent_num+"人");
				} else {
					unactive_parent.setVisibility(View.GONE);
				}
				Intent intent = new Intent();
				intent.setAction("CIRLE_CLASS_VIEW_REFRESH");
				if(getActivity() != null){
					getActivity().sendBroadcast(intent);
				}
				//给Parent Fragment传参数
				Intent parentFragmentIntent = new Intent();
				// Sends the whole class list to the parent page; the Serializable cast depends on
				// classes being an ArrayList.
				parentFragmentIntent.setAction("GET_PARENT_LIST");
				parentFragmentIntent.putExtra("classes", (Serializable)classes);
				if(getActivity() != null){
					getActivity().sendBroadcast(parentFragmentIntent);
				}
				// Rebinding comes last, so the list, counts and broadcasts all reflect the same
				// data.
				setAdapter();
				break;
			// Failed fetch: the spinner stops and the list keeps its previous contents.
			case 1:
				memberListView.stopRefresh();
				break;
			// No departments came back: show the member list and hide the teacher panel.
			case 2:
				memberListView.setVisibility(View.VISIBLE);
				teacher_member.setVisibility(View.GONE);
				break;
			// Departments exist: apply the same type-and-school visibility rule as mhandler, then
			// send departVOs to the department page.
			case 3:
				if(MyApplication.USER_INFO.getUserType() != null && "1".equals(MyApplication.USER_INFO.getUserType()) && (MyApplication.USER_INFO.getSchool_ID() != null && !"null".equals(MyApplication.USER_INFO.getSchool_ID()))){
					teacher_member.setVisibility(View.VISIBLE);
					memberListView.setVisibility(View.GONE);
				} else{
					memberListView.setVisibility(View.VISIBLE);
					teacher_member.setVisibility(View.GONE);
				}
				Intent departmentFragmentIntent = new Intent();
				departmentFragmentIntent.setAction("GET_DEPART_LIST");
				departmentFragmentIntent.putExtra("classes", (Serializable)departVOs);
				if (getActivity() != null) {
					getActivity().sendBroadcast(departmentFragmentIntent);
				}
				break;
			case 4:
				// A null VVOList leaves the badge unchanged. An empty one hides the banner;
				// otherwise the banner shows the count, for example "3".
				if(VVOList !=null){
					if (VVOList.size() > 0) {
						top_view.setVisibility(View.VISIBLE);
						memberdian.setText(VVOList.size() + "");
					} else {
						top_view.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Scratch lists used only by the cache load in initview.
	 */
	private List<ClassVO> dbClass = new ArrayList<ClassVO>();
	private DbUtils db;
	private List<TeacherVO> dbTeachList;
	private List<StudentVO> dbStudentList;
	private List<ParentVO> dbParentVO;
	private List<Object> dbObjs;

	/**
	 * Creates both pages anew on every call: index 0 is the department page and index 1 the parent
	 * page. onClick calls it again when vpPages is still null.
	 */
	public void initViewpage() {
		departmentFragment = new DepartmentFragment(top_view, null,1);
		parentFragment = new ParentMemberFragment(top_view);
		fragments.clear();
		fragments.add(departmentFragment);
		fragments.add(parentFragment);
		vpPages = (ViewPager) view.findViewById(R.id.vp_infodetial_pages);
		FragmentManager fragmentManager = getFragmentManager();
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
		// Opens on the department page. The tabs are restyled only when a page is selected later.
		vpPages.setCurrentItem(0);
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the tab highlight in step with swipes; no other page index exists.
				if (arg0 == 0) {
					setDepart();
				}
				if (arg0 == 1) {
					setParent();
				}
				
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Serves the list given by initViewpage; positions index straight into it, and the count is
	 * its size.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
			this.listFragments = framlist;
		}

		@Override
		public Fragment getItem(int position) {
			return listFragments.get(position);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}
	}

	/**
	 * Handles the items of the popup opened from the right header button.
	 */
	View.OnClickListener itemsOnClick1 = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addmember_layout:
				// Inviting needs at least one class in USER_INFO's class list, which
				// getUserClassCountList sets; otherwise a toast asks the user to join or create
				// one first.
				if (MyApplication.USER_INFO.getUserClass().size() > 0) {
					Intent i = new Intent();
					i.setClass(getActivity(), InviteMemberActivity.class);
					getActivity().startActivity(i);
					// The popup is dismissed and dropped, so the next header tap builds a new one.
					if (popWindow != null) {
						if (popWindow.isShowing()) {
							popWindow.dismiss();
							popWindow = null;
						}
					}
				} else {
					LogUtil.showTost("请先加入班级或创建班级");
				}
				break;
			case R.id.addclass_layout:
				Intent intent = new Intent();
				intent.setClass(getActivity(), ApplyClassActivity.class); 
				getActivity().startActivity(intent);
				if (popWindow != null) {
					if (popWindow.isShowing()) {
						popWindow.dismiss();
						popWindow = null;
					}
				}
				break;
			case R.id.createclass_layout:
				Intent createIntent = new Intent();
				if (MyApplication.USER_INFO.getUserType() != null && "2".equals(MyApplication.USER_INFO.getUserType())) {
					createIntent.setClass(getActivity(), CreateClassByParentActivity.class);
				} else {
					createIntent.setClass(getActivity(), CreateClassActivity.class);
				}
				getActivity().startActivity(createIntent);
				if (popWindow != null) {
					if (popWindow.isShowing()) {
						popWindow.dismiss();
						popWindow = null;
					}
				}
				break;
			case R.id.create_depart:
				// A new department is created through the rename screen, with Class_ID "0" and a
				// DepartVO whose name is empty.
				Intent intent2 = new Intent(getActivity(), ChangeDepartmentNameActivity.class);
				intent2.putExtra("Class_ID", "0");
				DepartVO departVO = new DepartVO();
				departVO.setName("");
				intent2.putExtra("depart", departVO);
				startActivity(intent2);
				if (popWindow != null) {
					if (popWindow.isShowing()) {
						popWindow.dismiss();
						popWindow = null;
					}
				}
				break;
			}

		}
	};

	//获取该身份联系人列表
	public void getContactsData() {
		// Flattens teachers, parents and students from classes (and departments for type "1") into
		// one ContactVO list and opens the search screen with it. The work runs synchronously, so
		// the progress dialog is shown and cancelled within this single call.
		CommonUtils.showProgressDialog(getActivity(), "");
		contactVOs = new ArrayList<ContactVO>();
		List<TeacherVO> teacherVOs = new ArrayList<TeacherVO>();
		List<StudentVO> studentVOs = new ArrayList<StudentVO>();
		for(ClassVO classVO : classes){
			teacherVOs.addAll(classVO.getClassUser());
			studentVOs.addAll(classVO.getClassStudent());
		}
		// Department teachers are included only for user type "1" with at least one department.
		if(departVOs != null && departVOs.size() > 0 && "1".equals(MyApplication.USER_INFO.getUserType())){
			for (DepartVO departVO : departVOs) {
				 teacherVOs.addAll(departVO.getDepartUserInfo());
			}
		}
		// Each category numbers its own entries. A counter advances only when a contact is
		// actually added, so the positions added in each category are 0, 1, 2 and so on with no
		// gaps.
		int i=0;
		for (TeacherVO teacherVO : teacherVOs) {
			ContactVO contactVO = new ContactVO();
			contactVO.setName(teacherVO.getTrueName());
			contactVO.setPhoneNumber(teacherVO.getUserName());
			contactVO.setPosition(i);
			contactVO.setUrl(teacherVO.getURL());
			contactVO.setUser_type(1);
			contactVO.setIsInitialize(teacherVO.getIsInitialize());
			contactVO.setClass_ID(Long.parseLong(teacherVO.getClassid()));
			contactVO.setUserID(Long.parseLong(teacherVO.getUser_ID()));
			contactVO.setType("教师");
			// Duplicate detection uses ContactVO's equals. A teacher that appears in both a class
			// and a department is dropped here only if equals treats the two entries as the same.
			if(!contactVOs.contains(contactVO)){
				i +=1;
				contactVOs.add(contactVO);
			}
		}
		int k=0;
		for (StudentVO studentVO : studentVOs) {
			List<ParentVO> parentVOs = studentVO.getParent();
			for (ParentVO parentVO : parentVOs) {
				ContactVO contractInfo = new ContactVO();
				contractInfo.setName(parentVO.getRela());
				contractInfo.setPhoneNumber(parentVO.getUserName());
				contractInfo.setPosition(k);
				contractInfo.setUrl(parentVO.getURL());
				contractInfo.setIsInitialize(parentVO.getIsInitialize());
				contractInfo.setType("家长");
				contractInfo.setClass_ID(Long.parseLong(parentVO.getClassid()));
				contractInfo.setUserID(Long.parseLong(parentVO.getUser_ID()));
				contractInfo.setUser_type(2);
				if(!contactVOs.contains(contractInfo)){
					k +=1;
					contactVOs.add(contractInfo);
				}
			}
		}
		int j=0;
		for (StudentVO studentVO : studentVOs) {
			ContactVO contractStu = new ContactVO();
			String sName = studentVO.getSName();
			// Drops the last three characters of the student name, so "abcdefg" becomes "abcd"; a
			// name shorter than three characters makes substring throw.
			contractStu.setName(sName.substring(0, sName.length()-3));
			contractStu.setPhoneNumber("");
			contractStu.setPosition(j);
			contractStu.setUrl(studentVO.getURL());
			contractStu.setIsInitialize(studentVO.getIsInitialize());
			contractStu.setType("学生");
			contractStu.setClass_ID(Long.parseLong(studentVO.getClass_ID()));
			contractStu.setUserID(Long.parseLong(studentVO.getSID()));
			contractStu.setUser_type(3);
			if(!contactVOs.contains(contractStu)){
				j +=1;
				contactVOs.add(contractStu);
			}
		}
		
		CommonUtils.cancelProgressDialog();
		Intent intent_seach = new Intent(getActivity(), SearchWholeActivity.class);
		// The search screen receives the list, type 6 and the title shown to the user.
		intent_seach.putExtra("list", (Serializable)contactVOs);
		intent_seach.putExtra("type", 6);
		intent_seach.putExtra("className", "搜索");
		startActivity(intent_seach);
	}
	
	//获取用户班级列表,存在UserClass
	public void getUserClassCountList() {
		// First step of the chain: it loads the user's classes into UserClass and USER_INFO, then
		// mhandler case 0 decides what to fetch next.
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		MyApplication.client.get("http://app.example:8080/Api/Class/ApiGetUserClassList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure only the spinner stops; mhandler is not posted, so no member fetch
				// follows.
				handler.sendEmptyMessage(1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A server error is only toasted. mhandler is not posted, so the list is not
					// refreshed.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONArray ja = jsonObject.getJSONArray("Data");
						if (ja != null) {
							Gson gson = new Gson();
							try {
								// If parsing fails, UserClass keeps its previous value, and
								// mhandler case 0 still runs with it.
								UserClass = gson.fromJson(ja.toString(), new TypeToken<List<ClassVO>>() {
								}.getType());
								// USER_INFO's class list is what itemsOnClick1 checks before it
								// allows inviting members.
								MyApplication.USER_INFO.setUserClass(UserClass);
							} catch (Exception parseError) {
								parseError.printStackTrace();
							}
							mhandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception parseError) {
					// A malformed response still moves the chain on, using whatever UserClass
					// already holds.
					parseError.printStackTrace();
					mhandler.sendEmptyMessage(0);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreateView.
		if(memberReceiver != null){
			getActivity().unregisterReceiver(memberReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Ends the analytics page started in onResume, under the same page name.
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}

	@Override
	public void onResume() {
		department_tv.setSize();
		parent_tv.setSize();
		tv_title.setSize();
		// Redraws the list and reapplies the type-and-school visibility rule each time the
		// fragment resumes.
		expandMemberAdapter.notifyDataSetChanged();
		if(MyApplication.USER_INFO.getUserType() != null && "1".equals(MyApplication.USER_INFO.getUserType()) && (MyApplication.USER_INFO.getSchool_ID() != null && !"null".equals(MyApplication.USER_INFO.getSchool_ID()))){
			teacher_member.setVisibility(View.VISIBLE);
			memberListView.setVisibility(View.GONE);
		} else{
			memberListView.setVisibility(View.VISIBLE);
			teacher_member.setVisibility(View.GONE);
		}
		MobclickAgent.onPageStart("MainActivity");
		super.onResume();
		// Both header backgrounds are set to full opacity (alpha 255) on every resume.
		tran_view_top.getBackground().setAlpha(255);
		top_view.getBackground().setAlpha(255);
		try {
			if (CommonUtils.validateInternet(getActivity())) {
				// For user type "2" with pending entries in MainActivity.studentVOList, the first
				// entry drives the tip text and the screen its click opens; cancleChildTip removes
				// entries.
				if (MainActivity.studentVOList.size() > 0 && "2".equals(MyApplication.USER_INFO.getUserType())) {
					Drawable drawableright = getResources().getDrawable(R.drawable.btn_con_left);
					drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
					warmView.setCompoundDrawables(null, null, drawableright, null);
					warmView.setVisibility(View.VISIBLE);
					warmView.setText("您在" + MainActivity.studentVOList.get(0).getClass_Name() + "的孩子需要完善信息");
					warmView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), CreateClassParentBaseInfoStepActivity.class);
						intent.putExtra("studentVO", MainActivity.studentVOList.get(0));
						intent.putExtra("fromMy", true);
						getActivity().startActivity(intent);
					  }
					});
				} else {
					warmView.setVisibility(View.GONE);
				}
			} else {
				// Offline, the tip is shown again with whatever text and listener it last had.
				if (warmView != null) {
					warmView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	/**
	 * Hands the current classes to the adapter and redraws it. Called after the cache load and at
	 * the end of handler case 0.
	 */
	private void setAdapter() {
		expandMemberAdapter.setClasses(classes);
		// A single class is expanded automatically; with two or more, all groups keep their state.
		if (classes.size() == 1) {
			memberListView.expandGroup(0);
		}
		expandMemberAdapter.notifyDataSetChanged();
		// If the spacer's on-screen Y is above 0, the status bar area is already outside this
		// view, so the spacer is hidden.
		tran_view_top.getLocationOnScreen(location);
		if (location[1] > 0) {
			tran_view_top.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the pending validation entries and posts handler case 4 to show their count.
	 */
	private void GetClassUserCheckList() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://app.example:8080/Api/Class/ApiGetClassUserCheckList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						JSONArray jo = jsonObject.getJSONArray("Data");
						if (jo != null) {
							Gson gson = new Gson();
							try {
								// The old entries are cleared before the parsed list replaces
								// them. Case 4 is posted even if parsing failed.
								VVOList.clear();
								VVOList = gson.fromJson(jo.toString(), new TypeToken<List<ValidationVO>>() {
								}.getType());
							} catch (Exception parseError) {
								parseError.printStackTrace();
							}
							handler.sendEmptyMessage(4);
						}
					}
				} catch (Exception parseError) {
					parseError.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	//获取班级与部门列表信息
	public void apiGetUserMsgClass() {
		// Fetch used for user type "1": the response holds both departments and classes in
		// Data[0].
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		MyApplication.client.get("http://app.example:8080/Api/Class/ApiTeacherGetUserClassMemberList" , new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure, 1 stops the spinner and 3 resends the existing departVOs to the
				// department page.
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(3);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				CommonUtils.cancelProgressDialog();
				// Cleared before parsing, so a server error or a parse failure leads handler case
				// 0 to rebuild with no classes.
				classes.clear();
				try { 
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(0);
					} else {
						// Departments are parsed first, so departVOs is already filled when the
						// class messages reach handler case 0.
						getDepartmentJsonDate(jsonObject);
						getClassJson(jsonObject);
					}
				} catch (Exception parseError) {
					parseError.printStackTrace();
					CommonUtils.cancelProgressDialog();
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	/**
	 * Reads Data[0].Depart. An empty Data array makes getJSONObject throw, and the caller's catch
	 * then posts handler case 0.
	 */
	private void getDepartmentJsonDate(JSONObject jsonObject) throws JSONException{
		departVOs.clear();
		JSONArray jsonArray = jsonObject.getJSONArray("Data");
		JSONObject jsonObject2 = jsonArray.getJSONObject(0);
		JSONArray ja = jsonObject2.getJSONArray("Depart");
		Gson gson = new Gson();
		if (ja != null) {
			Log.i("msg", "size:"+ja.length());
			if (ja.length() != 0){
				for (int departIndex = 0; departIndex < ja.length(); departIndex++) {
					JSONObject obj = ja.getJSONObject(departIndex);
					DepartVO departVO = gson.fromJson(obj.toString(), DepartVO.class);
					try {
						if (obj.has("DepartUserInfo")) { 
							JSONArray teacherArr = obj.getJSONArray("DepartUserInfo");
							List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>() {
							}.getType());
							for (TeacherVO teacherVO : teachers) {
								// Each department teacher takes the department's Class_ID as its
								// classid.
								teacherVO.setClassid(departVO.getClass_ID());
								String name = teacherVO.getTrueName();
								// A missing or empty name is replaced with a masked username:
								// "12345678901" becomes "123****8901". The username needs at least
								// 11 characters, or substring throws and the catch skips the rest
								// of this department's teachers.
								if ("".equals(name) || name == null) {
									String number = teacherVO.getUserName();
									teacherVO.setTrueName(number.substring(0, 3)+"****"+number.substring(7,11));
								}
							}
							departVO.setDepartUserInfo(teachers);
						}
					} catch (Exception parseError) {
						parseError.printStackTrace();
					}
					departVOs.add(departVO);
				}
				// Case 3 is posted when departments were found, case 2 when the array was empty.
				handler.sendEmptyMessage(3);
			} else{
				handler.sendEmptyMessage(2);
			}
		}
	}

	//家长获取班级成员列表,并在后台写入数据库缓存
	public void getUserClassList() {
		// Fetch used for user type "2". It builds classes for the screen right away, then rewrites
		// the local cache in the background from the same JSON.
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
			isInit = false;
		}
		MyApplication.client.get("http://app.example:8080/Api/Class/ApiGetUserClassMemberList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				handler.sendEmptyMessage(1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						handler.sendEmptyMessage(1);
					} else {
						// classes is cleared only on an error-free response, so a server error
						// keeps the previous list.
						classes.clear();
						// Final so that the background task below can parse the same data again.
						final JSONArray ja = jsonObject.getJSONArray("Data");
						final Gson gson = new Gson();
						if (ja != null) {
							for (int i = 0; i < ja.length(); i++) {
								List<Object> objs = new ArrayList<Object>();
								JSONObject obj = ja.getJSONObject(i);
								ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
								try {
									if (obj.has("ClassUser")) {
										List<TeacherVO> teachers = gson.fromJson(obj.getJSONArray("ClassUser").toString(), new TypeToken<List<TeacherVO>>() {
										}.getType());
										for (TeacherVO teacherVO : teachers) {
											// The id is suffixed and then restored within this
											// loop, so the in-memory teacher keeps its server
											// User_ID; only the cached copies below keep the
											// suffix.
											String id = teacherVO.getUser_ID();
											teacherVO.setClassid(classvo.getClass_ID());
											teacherVO.setUser_ID(id + classvo.getClass_ID());
											String name = teacherVO.getTrueName();
											if ("".equals(name) || name == null) {
												String number = teacherVO.getUserName();
												teacherVO.setTrueName(number.substring(0, 3)+"****"+number.substring(7,11));
											}
											teacherVO.setUser_ID(id);
										}
										classvo.setClassUser(teachers);
									}
									// This sits outside the has-check, so a class without
									// ClassUser adds whatever getClassUser returns from Gson; the
									// catch absorbs a failure.
									objs.addAll(classvo.getClassUser());
								} catch (Exception parseError) {
									parseError.printStackTrace();
								}
								try {
									if (obj.has("ClassStudent")) {
										JSONArray studentArr = obj.getJSONArray("ClassStudent");
										List<StudentVO> students = new ArrayList<StudentVO>();
										for (int j = 0; j < studentArr.length(); j++) {
											JSONObject studentobj = studentArr.getJSONObject(j);
											StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
											// Every student must carry a Parent array; if one does
											// not, the exception skips the whole ClassStudent
											// block for that class.
											JSONArray parentarr = studentobj.getJSONArray("Parent");
											List<ParentVO> parents = gson.fromJson(parentarr.toString(), new TypeToken<List<ParentVO>>() {
											}.getType());
											for (ParentVO parentVO : parents) {
												// Parents take their student's SID, URL and class
												// id, so each parent entry points back to its
												// student.
												parentVO.setSID(student.getSID());
												parentVO.setURL(student.getURL());
												parentVO.setClassid(classvo.getClass_ID());
												String id = parentVO.getUser_ID();
												parentVO.setUser_ID(id + student.getSID());
												parentVO.setUser_ID(id);
											}
											student.setParent(parents);
											student.setClass_ID(classvo.getClass_ID());
											String id = student.getSID();
											student.setSID(id + student.getClass_ID());
											student.setSID(id);
											students.add(student);
										}
										objs.addAll(students);
										classvo.setClassStudent(students);
									}
								} catch (Exception parseError) {
									parseError.printStackTrace();
								}
								// objs lists the teachers first, then the students, matching what
								// the adapter receives.
								classvo.setObjs(objs);
								classvo.setUserType(MyApplication.USER_INFO.getUserType());
								classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
								classes.add(classvo);
								String tempClass_id = classvo.getClass_ID();
								// After these two calls the in-memory class keeps its plain id;
								// the suffixed form is used only when saving to the cache.
								classvo.setClass_ID(tempClass_id + MyApplication.USER_INFO.getUser_ID() + MyApplication.USER_INFO.getUserType());
								classvo.setClass_ID(tempClass_id);
							}
							// The screen is refreshed before the cache write starts, so the UI
							// never waits on the database.
							handler.sendEmptyMessage(0);
							// 后台清空并重新写入本地缓存,写入时ID加上所属班级/用户后缀以保证唯一
							new AsyncTask<Void, Void, Void>() {
								@Override
								protected Void doInBackground(Void... params) {
									// Rows of all four tables are deleted for every user, not only
									// the current one; the loop then writes back only this
									// response.
									try {
										db.deleteAll(TeacherVO.class);
										db.deleteAll(ClassVO.class);
										db.deleteAll(ParentVO.class);
										db.deleteAll(StudentVO.class);
									} catch (DbException dbError) {
										dbError.printStackTrace();
									}
									// The JSON is parsed again, so the suffixed ids set for saving
									// never reach the objects already in classes.
									for (int i = 0; i < ja.length(); i++) {
										List<Object> objs = new ArrayList<Object>();
										try {
											JSONObject obj = ja.getJSONObject(i);
											ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
											try {
												if (obj.has("ClassUser")) {
													JSONArray teacherArr = obj.getJSONArray("ClassUser");
													List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>() {
													}.getType());
													for (TeacherVO teacherVO : teachers) {
														String id = teacherVO.getUser_ID();
														teacherVO.setClassid(classvo.getClass_ID());
														// The saved teacher id is user id + class id, for
														// example "57" + "1205" = "571205", so one person in
														// two classes gets two rows.
														teacherVO.setUser_ID(id + classvo.getClass_ID());
														db.saveOrUpdate(teacherVO);
														teacherVO.setUser_ID(id);
													}
													classvo.setClassUser(teachers);
												}
												objs.addAll(classvo.getClassUser());
											} catch (Exception parseError) {
												parseError.printStackTrace();
											}
											try {
												if (obj.has("ClassStudent")) {
													JSONArray studentArr = obj.getJSONArray("ClassStudent");
													List<StudentVO> students = new ArrayList<StudentVO>();
													for (int j = 0; j < studentArr.length(); j++) {
														JSONObject studentobj = studentArr.getJSONObject(j);
														StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
														JSONArray parentarr = studentobj.getJSONArray("Parent");
														List<ParentVO> parents = gson.fromJson(parentarr.toString(), new TypeToken<List<ParentVO>>() {
														}.getType());
														for (ParentVO parentVO : parents) {
															parentVO.setSID(student.getSID());
															parentVO.setURL(student.getURL());
															parentVO.setClassid(classvo.getClass_ID());
															String id = parentVO.getUser_ID();
															// The saved parent id is user id + student SID, so a
															// parent of two children gets two rows.
															parentVO.setUser_ID(id + student.getSID());
															db.saveOrUpdate(parentVO);
															parentVO.setUser_ID(id);
														}
														student.setParent(parents);
														student.setClass_ID(classvo.getClass_ID());
														String id = student.getSID();
														// The saved SID is student id + class id; initview
														// strips the class id length to get back the id
														// stored on the parent rows.
														student.setSID(id + student.getClass_ID());
														db.saveOrUpdate(student);
														student.setSID(id);
														students.add(student);
													}
													objs.addAll(students);
													classvo.setClassStudent(students);
												}
											} catch (Exception parseError) {
												parseError.printStackTrace();
											}
											classvo.setObjs(objs);
											classvo.setUserType(MyApplication.USER_INFO.getUserType());
											classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
											String tempClass_id = classvo.getClass_ID();
											// User_ID and UserType were set just above, and the id
											// carries their suffix, so initview can both select
											// this row and strip the suffix again.
											classvo.setClass_ID(tempClass_id + MyApplication.USER_INFO.getUser_ID() + MyApplication.USER_INFO.getUserType());
											db.saveOrUpdate(classvo);
											classvo.setClass_ID(tempClass_id);
										} catch (Exception error) {
											error.printStackTrace();
										}
									}
									return null;
								}
							}.execute();
						}
					}
				} catch (Exception parseError) {
					parseError.printStackTrace();
					CommonUtils.cancelProgressDialog();
					handler.sendEmptyMessage(0);
				}
			}
		});
	}
	
	/**
	 * Reads Data[0].Class for the type "1" fetch and appends each parsed class to classes. The
	 * teacher, student and parent handling matches getUserClassList, but nothing is cached.
	 */
	public void getClassJson(JSONObject jsonObject) throws JSONException{
		JSONArray jsonArray = jsonObject.getJSONArray("Data");
		JSONObject jsonObject2 = jsonArray.getJSONObject(0);
		JSONArray ja = jsonObject2.getJSONArray("Class");
		Gson gson = new Gson();
		if (ja != null) {
			for (int i = 0; i < ja.length(); i++) {
				List<Object> objs = new ArrayList<Object>();	
				JSONObject obj = ja.getJSONObject(i);
				ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
				try {
					if (obj.has("ClassUser")) { 
						JSONArray teacherArr = obj.getJSONArray("ClassUser");
						List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(), new TypeToken<List<TeacherVO>>() {
						}.getType());
						for (TeacherVO teacherVO : teachers) {
							String id = teacherVO.getUser_ID();
							teacherVO.setClassid(classvo.getClass_ID());
							teacherVO.setUser_ID(id + classvo.getClass_ID());
							String name = teacherVO.getTrueName();
							if ("".equals(name) || name == null) {
								String number = teacherVO.getUserName();
								teacherVO.setTrueName(number.substring(0, 3)+"****"+number.substring(7,11));
							}
							teacherVO.setUser_ID(id);
						}
						classvo.setClassUser(teachers);
					}
					objs.addAll(classvo.getClassUser());	
				} catch (Exception parseError) {
					parseError.printStackTrace();
				}
				try {
					if (obj.has("ClassStudent")) {
						JSONArray studentArr = obj.getJSONArray("ClassStudent");
						List<StudentVO> students = new ArrayList<StudentVO>();
						for (int j = 0; j < studentArr.length(); j++) {
							JSONObject studentobj = studentArr.getJSONObject(j);
							StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
							JSONArray parentarr = studentobj.getJSONArray("Parent");
							List<ParentVO> parents = gson.fromJson(parentarr.toString(), new TypeToken<List<ParentVO>>() {
							}.getType());
							for (ParentVO parentVO : parents) {
								parentVO.setSID(student.getSID());
								parentVO.setURL(student.getURL());
								parentVO.setClassid(classvo.getClass_ID());
								String id = parentVO.getUser_ID(); 
								parentVO.setUser_ID(id + student.getSID());
								parentVO.setUser_ID(id);
							}
							student.setParent(parents);
							student.setClass_ID(classvo.getClass_ID());
							String id = student.getSID(); 
							student.setSID(id + student.getClass_ID());
							student.setSID(id);
							students.add(student);
						}
						objs.addAll(students);	
						classvo.setClassStudent(students);
					}
				} catch (Exception parseError) {
					parseError.printStackTrace();
				}
				classvo.setObjs(objs);
				classvo.setUserType(MyApplication.USER_INFO.getUserType());
				classvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
				classes.add(classvo);
				String tempClass_id = classvo.getClass_ID();
				classvo.setClass_ID(tempClass_id + MyApplication.USER_INFO.getUser_ID() + MyApplication.USER_INFO.getUserType());
				classvo.setClass_ID(tempClass_id);
				// Posted once per class, so N classes make handler case 0 rebuild N times; an
				// empty Class array posts no case 0 from here.
				handler.sendEmptyMessage(0);
			}
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			Intent intent_back = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent_back);
			break;
		case R.id.department_tv:
			// Tab clicks switch pages once the pager exists; before that, the click only builds
			// the pager.
			if (vpPages != null) {
				setDepart();
				vpPages.setCurrentItem(0);
			} else {
				initViewpage();
			}
			break;
		case R.id.parent_tv:
			if (vpPages != null) {
				setParent();
				vpPages.setCurrentItem(1);
			} else {
				initViewpage();
			}
			break;
		case R.id.btn_create_class:
			Intent i = new Intent();
			if (MyApplication.USER_INFO.getUserType() != null && "2".equals(MyApplication.USER_INFO.getUserType())) {
				i.setClass(getActivity(), CreateClassByParentActivity.class);
			} else {
				i.setClass(getActivity(), CreateClassActivity.class);
			}
			getActivity().startActivity(i);
			break;
		case R.id.btn_add_class:
			Intent applyIntent = new Intent();
			applyIntent.setClass(getActivity(), ApplyClassActivity.class);
			getActivity().startActivity(applyIntent);
			break;
		case R.id.search_contacts:
			getContactsData();
			break;
		// Both inactive screens receive the lists computed in the last handler case 0 run.
		case R.id.unactive_teacher_RL:
			Intent intent = new Intent(getActivity(), ShowClassTeacherActivity.class);
			intent.putExtra("list", (Serializable) contactTeacher);
			intent.putExtra("type", 1);
			intent.putExtra("className", "");
			intent.putExtra("title", "未激活教师");
			startActivity(intent);
			break;
		case R.id.unactive_parent:
			Intent intent_initialize = new Intent(getActivity(), InitializeParentActivity.class);
			intent_initialize.putExtra("list", (Serializable) contactParent);
			intent_initialize.putExtra("type", 4);
			intent_initialize.putExtra("className", "");
			intent_initialize.putExtra("title", "未激活家长");
			startActivity(intent_initialize);
			break;
		default:
			break;
		}
	}
	@Override
	public void onRefresh() {
		getUserClassCountList();
	}
	@Override
	public void onLoadMore() {
	}
	
	/**
	 * Hides the tip and removes the first pending child entry, but only while more than one entry
	 * remains; the last entry is kept, so the tip text comes from it on the next resume.
	 */
	protected void cancleChildTip() {
		Log.e("test", "MemberFragment - cancle child tip");
		try {
			if(warmView != null){
				warmView.setVisibility(View.GONE);
			}
			if (MainActivity.studentVOList.size() > 1) {
				MainActivity.studentVOList.remove(0);
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
