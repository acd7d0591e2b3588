/*
 * Shows a scrollable feed of class posts (CFVO) with pull-to-refresh, paged loading, local
 * filtering, an inline comment bar with an emoji panel, and a badge counting stored comments that
 * concern the user. Startup runs onCreateView, then initView, then initData, then
 * getUserClassList, whose success posts message 0 to handler; if the user has classes, that
 * message starts getAboutMe and getForumFreshList. The network callbacks fill the shared static
 * newCFs plus the pending delCFs and updateCFs lists, then post message 1 so setArapter merges
 * them, stores them when type is 1, sorts by publish date and rebinds the list. Broadcasts and the
 * flags isFromHand, isFromDetail, isFromPublish and isLoadMore decide whether the list is
 * re-attached or only notified. The static getDataTime and aboutMeDataTime hold the
 * incremental-fetch cursors across instances, and aboutMeDataTime is also kept in
 * SharedPreferences.
 */
package com.Tortavex.iKuihua.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.adapter.ZoneMainAdapter;
import com.Tortavex.iKuihua.classes.AboutMeActivity;
import com.Tortavex.iKuihua.classes.ApplyClassActivity;
import com.Tortavex.iKuihua.classes.CreateClassActivity;
import com.Tortavex.iKuihua.classes.CreateClassByParentActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.database.DatabaseHelper;
import com.Tortavex.iKuihua.entry.AboutMeVO;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.GoodVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.FaceViewPage;
import com.Tortavex.iKuihua.view.MyViewPager;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, touch and XListView refresh/load-more callbacks itself, so the same
 * instance is registered as listener on several views in initView.
 */
public class AllClassFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener,XListView.IXListViewListener {
	/** 存放我的班级列表 */
	List<ClassVO> UserClass = null;
	/** 存放 当前页面的所有班级 以前*/
	public List<CFVO> catchCFs = new ArrayList<CFVO>();
	/** 存放 当前页面的所有班级 */
	public static List<CFVO> newCFs = new ArrayList<CFVO>();
	/** 记住上次拉取的时间 */
	public static String getDataTime;
	/** 记住上次拉取与我相关的时间 */
	public static String aboutMeDataTime;
	
	/** 筛选后要显示的数据 */
	private List<CFVO> tempCFVOS;
	/** 存放删除的CFs */
	private List<CFVO> delCFs = new ArrayList<CFVO>();
	/** 存放更新的CFs */
	private List<CFVO> updateCFs = new ArrayList<CFVO>();
	/** 没有班级 */
	public static boolean noClass = false;
	/**
	 * Compared only with 1 and 2: it picks the forum endpoints, and only 1 writes posts to the
	 * local database and answers CLASS_FILTER_CF.
	 */
	private int type;
	/**
	 * Root inflated in onCreateView; initView finds every child view through it, so it must be set
	 * first.
	 */
	private View view;
	/**
	 * Obtained from the same system service as inputmanger; onClick and handler case 2 use this
	 * one, the other paths use inputmanger.
	 */
	private InputMethodManager mInputMethodManager;
	private WindowManager.LayoutParams mWindowNanagerParams;
	
	/** 创建班级，加入班级 */
	private Button btn_create_class, btn_add_class;
	/**
	 * Opened in onCreate; keeps aboutMeDataTime between sessions under the key "aboutMeDataTime".
	 */
	private SharedPreferences preference = null;
	
	/** 我的相关文字按钮 */
	private RelativeLayout about_me;
	/** 我的相关文字按钮个数 */
	private TextView about_me_num;
	/**
	 * Given handler and mBottomView, so it can post messages back to this fragment and work with
	 * the comment bar.
	 */
	private ZoneMainAdapter adapter;
	/**
	 * Swapped in whenever the list to show is empty; setArapter and filterLocalData choose between
	 * it and adapter.
	 */
	private NoDataAdapter noDataAdapter;
	/** 圈子列表 */
	private XListView zoneListView;
	/** 无班级 */
	private LinearLayout no_class_layout;
	/** 无班级后面加上 老师or家长 */
	private TextView no_class_name;
	/** 有班级 */
	RelativeLayout cf_layout;
	
	/** 底部评论 */
	LinearLayout mBottomView;
	/** 底部表情布局 */
	FaceViewPage faceViewPage;
	/** 输入编辑框 */
	EditText mEditText;
	/** 切换表情 */
	private Button mFaceSwitchBtn;
	/** 表情布局 */
	private LinearLayout mFaceRoot;
	/** 是否有表情 */
	private boolean mIsFaceShow = false;
	/** 输入法管理 */
	private InputMethodManager inputmanger;
	/** 评论发送按钮 */
	private Button mSendMsgBtn;
	View activityRootView;
	/**
	 * Only y is used: handler case 2 stores the screen Y from arg2, and viewHandler scrolls the
	 * list relative to it.
	 */
	private int scrolledX,scrolledY,y;
	/**
	 * Receives the comment bar, edit text and emoji page in initFacePage.
	 */
	private MyViewPager myViewPager;
	/** 当前评论所在的cfvo */
	private CFVO commentCFVO;
	/** 数据库 */
	private DbUtils dbUtils;
	/** 未读评论个数 */
	private List<AboutMeVO> aboutMeVOs = new ArrayList<AboutMeVO>();
	/** 是否需要拉取更多 */
	private boolean isLoadMore = false;
	/**
	 * Holds the commenter name from the add-comment response until the delayed runnable copies it
	 * into the new CommentVO, then is reset to "".
	 */
	String temp_name = "";
	/** 由发布跳入 */
	private boolean isFromPublish = false;
	/** 由详情跳入 */
	private boolean isFromDetail = false;
	/** 由手指刷新 */
	private boolean isFromHand = true;

	/**
	 * Stores the hosting pager and the feed type; initFacePage and every type check rely on both
	 * being set before onCreateView.
	 */
	public AllClassFragment(MyViewPager myViewPager,int type) {
		this.myViewPager = myViewPager;
		this.type = type;
	}

	/**
	 * Opens the preferences and an xUtils database named "AboutMeDB" at version 1 that holds
	 * AboutMeVO rows; a failure to create the table is only printed, and handler case 11 and
	 * getAboutMe later read and write that table.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		preference = getActivity().getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(getActivity());
		config.setDbName("AboutMeDB");
		config.setDbVersion(1);
		dbUtils = DbUtils.create(config);
		try {
			dbUtils.createTableIfNotExist(AboutMeVO.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores aboutMeDataTime from preferences with a default of "0", registers the broadcast
	 * receiver for nine actions, then binds the views and starts loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_class, container, false);
		
		inputmanger =(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
		aboutMeDataTime =preference.getString("aboutMeDataTime", "0");
		// A getDataTime already set by another instance is kept; only an empty one becomes "0",
		// which makes getForumFreshList clear newCFs and load from the start.
		if (StringUtil.empty(getDataTime)) {
			getDataTime = "0";
		}
		mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		/** 注册Receiver */
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_CF_REFRESH");
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("CLASS_FILTER_CF");
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_PUBLISH");
		filter.addAction("CLASS_CF_REFRESH_FRAM_DETAIL");
		filter.addAction("CLASS_DELETE_REFRESH");
		filter.addAction("EDIT_CLASS");
		filter.addAction("AVATAR_UPDATE");
		// Paired with unregisterReceiver in onDestroy; CLASS_VIEW_REFRESH has no branch of its own
		// in the receiver and reaches the final else, which reloads the class list with isInit
		// true.
		getActivity().registerReceiver(receiver, filter);
		/** 初始化页面 */
		initView();
		
		return view;
	}
	
	/** 通过筛选获取本地数据 */
	private void filterLocalData(){
		// Resetting the cursor means the next getForumFreshList clears newCFs and reloads the
		// whole feed instead of fetching only changes.
		getDataTime = "0";
		DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
		tempCFVOS = new ArrayList<CFVO>();
		tempCFVOS.clear();
		// The four conditions cover every empty/non-empty combination of the two query strings, so
		// exactly one branch fills the list.
		if (Constant.CLASS_QUERY_STR.equals("")&&Constant.KIND_QUERY_STR.equals("")) {
			tempCFVOS.addAll(newCFs);
		}
		if (!Constant.CLASS_QUERY_STR.equals("")&&!Constant.KIND_QUERY_STR.equals("")) {
			for(CFVO cfvo : newCFs){
				if (Constant.CLASS_QUERY_STR.equals(cfvo.getClass_ID())&&Constant.KIND_QUERY_STR.equals(cfvo.getClassKindName())) {
					tempCFVOS.add(cfvo);
				}
			}
		}
		if (Constant.CLASS_QUERY_STR.equals("")&&!Constant.KIND_QUERY_STR.equals("")) {
			for(CFVO cfvo : newCFs){
				if (Constant.KIND_QUERY_STR.equals(cfvo.getClassKindName())) {
					tempCFVOS.add(cfvo);
				}
			}
		}
		if (!Constant.CLASS_QUERY_STR.equals("")&&Constant.KIND_QUERY_STR.equals("")) {
			for(CFVO cfvo : newCFs){
				if (Constant.CLASS_QUERY_STR.equals(cfvo.getClass_ID())) {
					tempCFVOS.add(cfvo);
				}
			}
		}
		// Paging is switched off while a filtered view is shown, because the load-more request
		// pages the unfiltered feed.
		zoneListView.setPullLoadEnable(false);
		if (tempCFVOS.size() == 0) {
			zoneListView.setAdapter(noDataAdapter);
			noDataAdapter.setTip("没有圈子动态");
			noDataAdapter.notifyDataSetChanged();
		}else{
			zoneListView.setAdapter(adapter);
			// Only the filtered copy is sorted here; newCFs keeps its own order until setArapter
			// sorts it.
			Collections.sort(tempCFVOS, new CFVOComparator());
			adapter.setmData(tempCFVOS);
			adapter.notifyDataSetChanged();
		}
	}

	/** 各个view注册 */
	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		about_me_num = (TextView) view.findViewById(R.id.about_me_num);
		about_me = (RelativeLayout) view.findViewById(R.id.about_me);
		about_me.setOnClickListener(this);
		btn_create_class = (Button) view.findViewById(R.id.btn_create_class);
		// For user type "2" the create button is hidden; onClick still routes that type to
		// CreateClassByParentActivity.
		if ("2".equals(MyApplication.USER_INFO.getUserType())) {
			btn_create_class.setVisibility(View.GONE);
		}
		btn_create_class.setOnClickListener(this);
		btn_add_class = (Button) view.findViewById(R.id.btn_add_class);
		btn_add_class.setOnClickListener(this);

		mBottomView = (LinearLayout) view.findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button)view.findViewById(R.id.zone_input_face);
		mFaceRoot = (LinearLayout)view.findViewById(R.id.face_ll);
		mSendMsgBtn = (Button)view.findViewById(R.id.zone_input_send);
		mEditText = (EditText)view.findViewById(R.id.zone_input_text);
		// The comment bar stays hidden until handler case 2 opens it for a chosen post.
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);


		no_class_layout = (LinearLayout) view.findViewById(R.id.no_class_layout);
		no_class_name = (TextView) view.findViewById(R.id.no_class_name);
		
		cf_layout = (RelativeLayout) view.findViewById(R.id.circle_layout);
		
		/** 朋友圈的主体 */
		zoneListView = (XListView) view.findViewById(R.id.zone_listview);
		zoneListView.setOnTouchListener(this);
		// Load-more starts off; the fetch callbacks turn it on only when a full page of 20 posts
		// arrives.
		zoneListView.setPullLoadEnable(false);
		zoneListView.setPullRefreshEnable(true);
		zoneListView.setXListViewListener(this);
		
		/** 创建表情面板(这里创建的是表情面板中“显示表情的 容器”)，。。 */
		initFacePage();

		// 表情面板显示时，返回键只隐藏表情面板
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes the back key only while the emoji panel is open, so the first back
				// press closes the panel and the next one behaves normally.
				if (keyCode == KeyEvent.KEYCODE_BACK && mIsFaceShow) {
					faceViewPage.getmFaceRoot().setVisibility(View.GONE);
					mIsFaceShow = false;
					mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
					return true;	
				}
				return false;
			}});
			
		adapter = new ZoneMainAdapter(getActivity(), zoneListView, handler,-1,mBottomView);
		
		noDataAdapter = new NoDataAdapter(getActivity(), "没有圈子动态,下拉刷新", handler);
		/**隐藏软件键盘*/
		adapter.setHideSoftListener(new ZoneMainAdapter.HideSoftListener() {
			
			@Override
			public void hide() {
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				faceViewPage.mFaceViewPager.setCurrentItem(0);
				mIsFaceShow = false;
				MainActivity.rgs.setVisibility(View.VISIBLE);
				
			}
		});
		
		// Attached while still empty; the data arrives through message 1 after initData's requests
		// finish.
		zoneListView.setAdapter(adapter);
		/** 获取我的班级列表 */
		initData();
	}
	
	/**
	 * Merges pending server changes into newCFs: removes every delCFs entry, copies goods,
	 * comments and EnterNameCount onto matching posts from updateCFs, rewrites the database when
	 * type is 1, clears the pending lists, then shows noDataAdapter or sorts newCFs and rebinds.
	 * Removal and lookup rely on CFVO.equals, since getForumFreshList's deletions carry only a
	 * CF_ID.
	 */
	private void setArapter(){
		// Network callbacks and broadcasts can arrive after the view is gone; this guard returns
		// before any view is touched.
		if (getActivity()==null||zoneListView==null||handler==null) {
			return;
		}
		
		try {
			if (delCFs!=null&&delCFs.size()>0) {
				for(CFVO cfvo:delCFs){
					newCFs.remove(cfvo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if (updateCFs!=null&&updateCFs.size()>0) {
				for(CFVO cfvo:updateCFs){
					// Only goods, comments and EnterNameCount are copied; other fields of the
					// server copy are not applied, and updates for posts not in newCFs are
					// dropped.
					int index = newCFs.indexOf(cfvo);
					if (index!=-1) {
						newCFs.get(index).setGoods(cfvo.getGoods());
						newCFs.get(index).setComments(cfvo.getComments());
						newCFs.get(index).setEnterNameCount(cfvo.getEnterNameCount());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only type 1 stores posts; for type 2 the feed lives in memory only.
		if(type==1){
    		SQLiteDatabase db = DatabaseHelper.open(getActivity(), Constant.CURRENT_DATABASE_NAME);
    		try {
    			db.beginTransaction();
    			
    			for (CFVO delcf : delCFs) {
    				DatabaseHelper.deleteCFVO(db, delcf);
				}

    			// Each post is deleted then inserted, which replaces any stored row; each step has
    			// its own try so one bad row does not stop the rest of the transaction.
    			for(CFVO newcf : newCFs){
					try {
						DatabaseHelper.deleteCFVO(db, newcf);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						DatabaseHelper.insertCFVO(db, newcf);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Marked successful only if the loops finish; endTransaction in finally then
				// commits, otherwise it rolls back.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
	        } finally {
	        	db.endTransaction();
			}
		}
		// Cleared whether or not anything matched, so the next fetch starts with empty pending
		// lists.
		delCFs.clear();
		updateCFs.clear();
		if(newCFs.size()<=0){
			//设置没有朋友圈 适配器
			zoneListView.setAdapter(noDataAdapter);
		}else{
			Collections.sort(newCFs, new CFVOComparator());
			// Load-more only notifies, so appended rows show without rebinding. Otherwise the data
			// is set and: after a detail or delete broadcast the flag is consumed and only notify
			// runs; for a hand-pulled refresh (isFromHand, true by default) the adapter is
			// re-attached; after a CLASS_CF_REFRESH broadcast isFromHand is restored to true and
			// only notify runs.
			if (!isLoadMore) {
				adapter.setmData(newCFs);
				if (isFromDetail) {
					isFromDetail = false;
				}else if (isFromHand) {
					zoneListView.setAdapter(adapter);
				}else {
					isFromHand = true;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/** 填充表情panel到窗体 */
	private void initFacePage() {
		/** 创建表情面板(这里创建的是表情面板中“表情标签”界面)，。。 */
		faceViewPage = new FaceViewPage(mEditText, view,myViewPager);
		myViewPager.setmBottomView(mBottomView);
		myViewPager.setmEditText(mEditText);
		myViewPager.setFaceViewPage(faceViewPage);
		/** 设置表情面板其他东西 */
		faceViewPage.initFacePage();
	}

	/** 各页面的按钮 监听器 */
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		/** 创建班级 */
		case R.id.btn_create_class:
			i = new Intent();
			if ("2".equals(MyApplication.USER_INFO.getUserType())) {
				i.setClass(getActivity(), CreateClassByParentActivity.class);
			} else {
				i.setClass(getActivity(), CreateClassActivity.class);
			}
			getActivity().startActivity(i);
			startAnimation();
			break;
		/** 加入班级 */
		case R.id.btn_add_class:
			i = new Intent();
			i.setClass(getActivity(), ApplyClassActivity.class);
			getActivity().startActivity(i);
			startAnimation();
			break;
		/** 我的通知 */
		case R.id.about_me:
			// The badge is hidden at once; it comes back only when handler case 11 finds stored
			// rows again.
			about_me.setVisibility(View.GONE);
			i = new Intent(getActivity(), AboutMeActivity.class);
			getActivity().startActivity(i);
			break;
			case R.id.zone_input_face:
			// Toggles: opening the emoji panel hides the keyboard, closing it refocuses the edit
			// text and shows the keyboard; the button drawable follows the state.
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if (mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			}else{
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
			case R.id.zone_input_send:
				String content = mEditText.getText().toString().trim();
				// Blank or whitespace-only input is ignored, and isFastDoubleClick stops repeated
				// taps; commentCFVO was set by handler case 2 when the bar opened.
				if (!"".equals(content)) {
					if (!CommonUtils.isFastDoubleClick()) {
						apiAddComment(commentCFVO.getCF_ID(), content, commentCFVO.getClass_ID());
					}
				}
				break;
		default:
			break;
		}

	}
	

	/**
	 * 根据  检测有无班级提示  并执行缺省代码 	只是提示 显示 并不 代表 数据没有获取，
	 * */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/** 检测有无班级提示  */
			case 0:
				// With no classes the feed and title views are hidden, a greeting is shown and
				// CANCEL_SLIDEING is broadcast; otherwise the feed is shown, START_SLIDEING is
				// broadcast and both fetches start with a page size of "20".
				if (UserClass == null || UserClass.size() == 0) {
					noClass = true;
					no_class_layout.setVisibility(View.VISIBLE);
					// The first greeting is used only when the user type equals "1" ignoring case;
					// a null type gets the second greeting.
					if (MyApplication.USER_INFO.getUserType() != null&& "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
						no_class_name.setText("尊敬的老师");
					}else{
						no_class_name.setText("尊敬的家长");
					}
					cf_layout.setVisibility(View.GONE);
					ClassViewPagerFragemnt.tv_center.setVisibility(View.GONE);
					ClassViewPagerFragemnt.tv_right_view.setVisibility(View.GONE);
					
					Intent intent =new Intent();
					intent.setAction("CANCEL_SLIDEING");
					getActivity().sendBroadcast(intent);
				}else{
					no_class_layout.setVisibility(View.GONE);
					noClass = false;
					cf_layout.setVisibility(View.VISIBLE);
					ClassViewPagerFragemnt.tv_right_view.setVisibility(View.VISIBLE);
					
					Intent intent =new Intent();
					intent.setAction("START_SLIDEING");
					getActivity().sendBroadcast(intent);
					
					// The related-comments fetch resumes from the persisted aboutMeDataTime, the
					// feed from the static getDataTime.
					getAboutMe("20",aboutMeDataTime);
					getForumFreshList("20", getDataTime);
				}
				break;
			/** 数据拉取成功后刷新列表 */
			case 1:
				// The flag set by the publish broadcast is consumed here, after onRefresh has
				// already read it.
				if (isFromPublish) {
					isFromPublish = !isFromPublish;
				}
				// Refresh spinner and progress dialog are stopped before setArapter, so they end
				// even when setArapter returns early for a detached fragment.
				zoneListView.stopRefresh();
				CommonUtils.cancelProgressDialog();
					setArapter();
				break;
			/** 朋友圈_评论 */
			case 2:
				// msg.obj must be a CFVO; when arg1 is 1, arg2 is taken as a screen Y and a scroll
				// is scheduled so that point ends up above the bar.
				commentCFVO = (CFVO)msg.obj;
				mEditText.setHint("评论");
				mBottomView.setVisibility(View.VISIBLE);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mEditText.requestFocus();
				MainActivity.rgs.setVisibility(View.GONE);
				mInputMethodManager.showSoftInput(mEditText, 0);
				if (msg.arg1 == 1) {
					y = msg.arg2;
					/** 为了在软键盘弹出时确定可视区域 */
					Message message = new Message();
					message.what = 1;
					// Delayed by 1000 ms so the keyboard has appeared and mBottomView's on-screen
					// position reflects it when viewHandler measures.
					viewHandler.sendMessageDelayed(message, 1000);
					
				}
				break;
			/** 读取本地与我相关的记录并显示个数 */
			case 11:
				try {
					// Rows are keyed by user id joined to user type, e.g. id "15" and type "1"
					// give "151", the same key getAboutMe writes.
					aboutMeVOs = dbUtils.findAll(Selector.from(AboutMeVO.class).
							where(WhereBuilder.b("User_ID_Type", "=", MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType())));
					// The badge shows the number of stored rows for this user and hides when there
					// are none.
					if (aboutMeVOs.size()>0) {
						about_me.setVisibility(View.VISIBLE);
						about_me_num.setText(aboutMeVOs.size()+"");
					}else{
						about_me.setVisibility(View.GONE);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				break;
			case 100:
				onRefresh();
				break;
			default:
				break;
			}
		}

	};

	/** 广播 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
				if("AVATAR_UPDATE".equals(action)){
					adapter.notifyDataSetChanged();
			}
			/** 重新获取最新的 朋友圈信息 */
			else if ("CLASS_CF_REFRESH".equals(action)) {
				// With isFromHand false, setArapter only notifies instead of re-attaching the
				// adapter, then sets the flag back to true.
				isFromHand = false;
				onRefresh();
			}else if ("CLASS_CF_REFRESH_FRAM_PUBLISH".equals(action)) {
				// isFromPublish keeps onRefresh from copying getDataTime into
				// MainActivity.avatarTimelog; handler case 1 clears it.
				isFromPublish = true;
				onRefresh();
			}else if("CLASS_FILTER_CF".equals(action)){
				if(type==1){
					filterLocalData();
				}
			}else if ("CLASS_CF_DELETE_REFRESH".equals(action)) {
				// Applies whatever delCFs already holds without a request; isFromDetail keeps the
				// adapter from being re-attached.
				isFromDetail = true;
				setArapter();
			}else if ("EDIT_CLASS".equals(action)) {
				getUserClassList(false);
			}else if ("CLASS_DELETE_REFRESH".equals(action)) {
				// With the cursor at "0", the fresh fetch started by message 0 clears newCFs and
				// reloads the whole feed.
				getDataTime ="0";
				initData();
			} else if ("CLASS_CF_REFRESH_FRAM_DETAIL".equals(action)) {
				isFromDetail = true;
				onRefresh();
			}else {
				// 表示 判断当前有无班级并 getForumFreshList 数据拉取
				getUserClassList(true);
			}
		}
	};

	/**
	 * 获取 我的班级列表
	 */
	public void getUserClassList(final boolean isInit) {
		MyApplication.getInstance().addHearder();
		if (isInit) {
			CommonUtils.showProgressDialog(getActivity(), "");
		}
		MyApplication.client.get("http://api.example:8080/Api/Class/ApiGetUserClassList", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(getActivity(), jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						JSONArray ja = jsonObject.getJSONArray("Data");
						if (ja != null) {
							Gson gson = new Gson();
							try {
								UserClass = gson.fromJson(ja.toString(),
										new TypeToken<List<ClassVO>>() {
										}.getType());
								MyApplication.USER_INFO.setUserClass(UserClass);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						/** 获取到班级列表后，无论有几个 都要显示。 */
						if (isInit) {
							handler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	/**
	 * 加载更多
	 * 
	 * GetDataTime记录上次拉取时间 0表示第一次拉取
	 */
	public void getForumLoadMoreList(final String Timelog) {
		if (CommonUtils.validateInternet(getActivity())) {
			MyApplication.getInstance().addHearder();
			String url = null;
			if(type==1){
				url="http://api.example:8080/Api/APPCloudForum/ApiGetForumLoadMoreList?Timelog="+Timelog;
			}
			if (type==2) {
				url="http://api.example:8080/Api/APPCloudForum/ApiGetSchoolTForumLoadMoreList?Timelog="+Timelog;
			}
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					zoneListView.stopLoadMore();
				}
				
				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(arg1);
						if (!jsonObject.getBoolean("HasError")) {
							JSONObject jo = jsonObject.getJSONObject("Data");
							if (jo != null) {
								Gson gson = new Gson();
								// All three sections sit inside this check, so a response without
								// GetDataTime still posts message 1 but adds nothing.
								if (jo.has("GetDataTime")) {
									getDataTime = jo.getString("GetDataTime");
								try {
									if (jo.has("NewData")) {
										JSONArray newArr = jo.getJSONArray("NewData");
										// Load-more stays on only when the page holds a positive
										// multiple of 20 posts: 20 or 40 keeps it on, 0 or 13
										// turns it off.
										if (newArr.length()==0||newArr.length() % 20 != 0) {
											zoneListView.setPullLoadEnable(false);
										}else{
											zoneListView.setPullLoadEnable(true);
										}
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {
												}.getType());
												cfvo.setSource_str(sourceArr + "");
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr + "");
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr + "");
												cfvo.setComments(comments);
											}
											// Removing an equal post before adding moves it to the
											// end with the fresh content instead of keeping two
											// copies.
											if (newCFs.contains(cfvo)) {
												newCFs.remove(cfvo);
											}
											newCFs.add(cfvo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									if (jo.has("DeleteData")) {
										JSONArray newArr = jo.getJSONArray("DeleteData");
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {
												}.getType());
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComments(comments);
											}
											// Unlike getForumFreshList, deletions arrive here as
											// full post objects.
											delCFs.add(cfvo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								try {
									if (jo.has("UpdateData")) {
										JSONArray newArr = jo.getJSONArray("UpdateData");
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {
												}.getType());
												cfvo.setSource_str(sourceArr + "");
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr + "");
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr + "");
												cfvo.setComments(comments);
											}
											updateCFs.add(cfvo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
							}
							// Message 1 runs setArapter while isLoadMore is true, so the list is
							// only notified, not re-attached.
							zoneListView.stopLoadMore();
							handler.sendEmptyMessage(1);
						} else {
							zoneListView.stopLoadMore();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
						zoneListView.stopLoadMore();
					}
				}
			});
		}
	}
	
	/** 说说列表 */
	public void getForumFreshList(final String Top, final String Timelog) {
		if (CommonUtils.validateInternet(getActivity())) {
			MyApplication.getInstance().addHearder();	
			// "0" is the first-load cursor set by onCreateView, filterLocalData and
			// CLASS_DELETE_REFRESH.
			if ("0".equals(Timelog)) {
				newCFs.clear();
			}
			String url = null;
			if(type==1){
				url ="http://api.example:8080/Api/APPCloudForum/ApiGetForumFreshList?Top=" + Top + "&Timelog=" + Timelog;
			}
			if (type==2) {
				url="http://api.example:8080/Api/APPCloudForum/ApiGetSchoolTForumFreshList?Top=20&Timelog=0";
			}
			MyApplication.client.get(url,new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Log.e("test", arg1 + "");
					zoneListView.stopRefresh();
				}
				
				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);			
					Log.i("test", "圈子列表:" + arg1);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(arg1);
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showTost(jsonObject.getString("Message"));
							zoneListView.stopRefresh();
						} else {
							JSONObject jo = jsonObject.getJSONObject("Data");
							if (jo != null) {
								Gson gson = new Gson();
								// getString throws if GetDataTime is absent, which jumps to the
								// outer catch: the spinner stops and no message 1 is posted.
								if (StringUtil.notEmpty(jo.getString("GetDataTime"))) {
									getDataTime = jo.getString("GetDataTime");
									Log.i("test", "获取getDataTime:" + getDataTime);
								}
								try {
									if (jo.has("NewData")) {
										JSONArray newArr = jo.getJSONArray("NewData");
										// Paging is decided only when newCFs is empty, i.e. after
										// a full reload; incremental refreshes leave load-more as
										// it was.
										if (newCFs == null || newCFs.size() == 0) {
											if (newArr.length()==0||newArr.length() % 20 != 0) {
												zoneListView.setPullLoadEnable(false);
											}else{
												zoneListView.setPullLoadEnable(true);
											}
										}
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {
												}.getType());
												cfvo.setSource_str(sourceArr + "");
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr + "");
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr + "");
												cfvo.setComments(comments);
											}
											if (newCFs.contains(cfvo)) {
												newCFs.remove(cfvo);
											}
											// Inserted at the front; setArapter sorts by publish
											// date afterwards, so the insertion order does not
											// decide what is shown.
											newCFs.add(0,cfvo);
										}
									}
									if (jo.has("DeleteData")) {
										// CF_IDS is a string whose first and last characters are
										// dropped before splitting on commas, e.g. "[7,9]" gives
										// ids "7" and "9".
										JSONObject newArr = jo.getJSONObject("DeleteData");
										String TEMPDeleteDataSTR = newArr.getString("CF_IDS").toString();
										String DeleteDataSTR = TEMPDeleteDataSTR.substring(1, TEMPDeleteDataSTR.length() - 1);
										String[] dels = DeleteDataSTR.split(",");
										for (int i = 0; i < dels.length; i++) {
											// Placeholder with only CF_ID set; setArapter and the
											// database delete match it against full posts.
											CFVO cfvo = new CFVO();
											cfvo.setCF_ID(dels[i]);
											delCFs.add(cfvo);
										}
									}
									if (jo.has("UpdateData")) {
										JSONArray newArr = jo.getJSONArray("UpdateData");
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {
												}.getType());
												cfvo.setSource_str(sourceArr + "");
												cfvo.setSources(sources);
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr + "");
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr + "");
												cfvo.setComments(comments);
											}
											updateCFs.add(0,cfvo);
										}
									}
								} catch (Exception e) {
									zoneListView.stopRefresh();
									e.printStackTrace();
								}
							}
							// Posted even when the inner try failed part way, so whatever was
							// parsed before the failure is still applied.
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						zoneListView.stopRefresh();
					}
				}
			});
		} else {
			// The delayed stop ends the pull-to-refresh animation that started this call.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					zoneListView.stopRefresh();
				}
			}, 3000);
		}
	}
	
	/** 与我有关的ApiGetForumFreshList */
	public void getAboutMe(String Top, String Timelog) {
		if (CommonUtils.validateInternet(getActivity())) {
			MyApplication.getInstance().addHearder();	
			
			String url = "http://api.example:8080/Api/APPCloudForum/ApiGetForumFreshList?Top=" + Top + "&TimeLog=" + Timelog;
			Log.i("test", "url:" + url);
			MyApplication.client.get(url,new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					Log.e("test", arg1 + "");
					zoneListView.stopRefresh();
				}
				
				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);			
					Log.i("test", "圈子列表:" + arg1);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(arg1);
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showTost(jsonObject.getString("Message"));
							zoneListView.stopRefresh();
						} else {
							JSONObject jo = jsonObject.getJSONObject("Data");
							if (jo != null) {
								Gson gson = new Gson();
								if (StringUtil.notEmpty(jo.getString("GetDataTime"))) {
									aboutMeDataTime= jo.getString("GetDataTime");
									SharedPreferences.Editor editor = preference.edit();
									editor.putString("aboutMeDataTime", aboutMeDataTime);
									// commit writes synchronously, so the cursor survives a
									// restart and the next launch fetches only newer changes.
									editor.commit();
									Log.i("test", "获取aboutMeDataTime:" + aboutMeDataTime);
								}
								try {
									if (jo.has("UpdateData")) {
										JSONArray newArr = jo.getJSONArray("UpdateData");
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											String CF_ID = jobj.getString("CF_ID");
											String Class_ID = jobj.getString("Class_ID");
											String Title = jobj.getString("Title");
											String User_ID_Type = MyApplication.USER_INFO.getUser_ID()+MyApplication.USER_INFO.getUserType();
											String Thumb_Url_100 = null;
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if (jobj.has("SourceFile")) {
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												// Only the first source file's thumbnail is stored;
												// posts without source files store null.
												if (sourceArr.length()>0) {
													JSONObject joObject = sourceArr.getJSONObject(0);
													Thumb_Url_100 = joObject.getString("Thumb_Url_100");
													List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>() {
													}.getType());
													cfvo.setSource_str(sourceArr + "");
													cfvo.setSources(sources);
												}
											}
											if (jobj.has("Comment")) {
												JSONArray commentArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(commentArr.toString(), new TypeToken<List<CommentVO>>() {
												}.getType());
												cfvo.setComment_str(commentArr + "");
												cfvo.setComments(comments);
												for(CommentVO commentVO : comments){
													//与我有关的评论存库
													if (commentVO.getRelationMe()==1) {
														AboutMeVO aboutMeVO = new AboutMeVO();
														String User_ID = commentVO.getUser_ID();
														String AddTime = commentVO.getAddTime();
														// Combines add time and commenter id, e.g. AddTime
														// "t" and User_ID "5" give "t5".
														String CreateTimelog = AddTime + User_ID;
														aboutMeVO.setCreateTimelog(CreateTimelog);
														aboutMeVO.setAddTime(AddTime);
														aboutMeVO.setUser_ID(User_ID);
														aboutMeVO.setTrueName(commentVO.getTrueName());
														aboutMeVO.setCommentContent(commentVO.getCommentContent());
														aboutMeVO.setURL(commentVO.getURL());
														aboutMeVO.setCF_ID(CF_ID);
														aboutMeVO.setClass_ID(Class_ID);
														aboutMeVO.setThumb_Url_100(Thumb_Url_100);
														aboutMeVO.setUser_ID_Type(User_ID_Type);
														aboutMeVO.setTitle(Title);
														dbUtils.saveOrUpdate(aboutMeVO);
													}
												}
											}
											if (jobj.has("Good")) {
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
												}.getType());
												cfvo.setGood_str(goodArr + "");
												cfvo.setGoods(goods);
											}
										}
										// Sent only when UpdateData is present and the loop
										// finished; a failing save jumps to the catch and skips
										// it.
										handler.sendEmptyMessage(11);
									}
								} catch (Exception e) {
									zoneListView.stopRefresh();
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					zoneListView.stopRefresh();
				}
			}, 3000);
		}
	}

	/**
	 * Releases the receiver registered in onCreateView.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver!=null) {			
			getActivity().unregisterReceiver(receiver);
		}
	}

	/** 初始化 列表 */
	private void initData() {
		getUserClassList(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.zone_listview:
			/**开启隐藏软键盘**/
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			faceViewPage.mFaceViewPager.setCurrentItem(0);
			mIsFaceShow = false;
			MainActivity.rgs.setVisibility(View.VISIBLE);

			break;
		case R.id.zone_input_text:
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			mIsFaceShow = false;
			MainActivity.rgs.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		isLoadMore = false;
		Constant.CLASS_QUERY_STR = "";
		Constant.KIND_QUERY_STR = "";
		if(ClassViewPagerFragemnt.filterPopClassWindow!=null){
			ClassViewPagerFragemnt.filterPopClassWindow.setFilterIsInit();
		}
		// Online and not after a publish, the current feed cursor is copied to
		// MainActivity.avatarTimelog before the fetch moves it on.
		if (!isFromPublish) {
			if (CommonUtils.validateInternet(getActivity())) {
				MainActivity.avatarTimelog = getDataTime;
			}
		}
		Log.i("test", "发送getDataTime:" + getDataTime);
		getAboutMe("20", aboutMeDataTime);
		getForumFreshList("20", getDataTime);
		Constant.main_dian1.setVisibility(View.GONE);
	}
	
	/** 按发布时间倒序比较两个CFVO */
	class CFVOComparator implements Comparator<CFVO>{

		@Override
		public int compare(CFVO lhs, CFVO rhs) {
			return rhs.getPublishDate().compareTo(lhs.getPublishDate());
		}
		
	}

	@Override
	public void onLoadMore() {
		isLoadMore = true;
		zoneListView.setPullLoadEnable(true);
		getForumLoadMoreList(newCFs.get(newCFs.size()-1).getCreateTimelog());
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Reports page end to the analytics SDK under the name "MainActivity"; onResume reports the
	 * matching start.
	 */
	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MainActivity");
		super.onResume();
		 // Redraws rows on return, so changes made elsewhere while paused appear.
		 adapter.notifyDataSetChanged();		
	}
	
	/**
	 * Scrolls so the tapped point y sits dp_22 above the comment bar: distance is -(barY - y -
	 * dic). With the bar at 1200, y at 1500 and dic 44, it scrolls by 344, moving that point to
	 * 1156.
	 */
	Handler viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int[] location = new int[2];
				mBottomView.getLocationOnScreen(location);
				int mBottomViewY = location[1];
				int dic = (int) getResources().getDimension(R.dimen.dp_22);
				zoneListView.smoothScrollBy(-(mBottomViewY-y-dic), 1000);
			}
		}
	};
	
	/**
	 * 发表评论
	 * 
	 * @param CF_ID
	 * @param Comment
	 * @param Class_ID
	 */
	public void apiAddComment(final String CF_ID, final String Comment,final String Class_ID) {
		String comment = "";
		try {
			comment = URLEncoder.encode(Comment,"utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://api.example:8080/api/Common/ApiAddComment?CF_ID=" + CF_ID + "&Comment=" + comment + "&Class_ID=" + Class_ID;
		MyApplication.getInstance().addHearder();	
		MyApplication.client.get(url,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}
					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg1);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(getActivity(),jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							} else {
								final JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
								temp_name = jsonObject2.getString("TrueName");
								mEditText.setText("");
								inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
								mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
								faceViewPage.getmFaceRoot().setVisibility(View.GONE);
								mBottomView.setVisibility(View.GONE);
								faceViewPage.mFaceViewPager.setCurrentItem(0);
								mIsFaceShow = false;
								MainActivity.rgs.setVisibility(View.VISIBLE);
								/** 延时把新评论加入到本地列表 */
								handler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// commentCFVO is read when the runnable runs, not when the
										// comment was sent; a post no longer in newCFs is skipped.
										int index = newCFs.indexOf(commentCFVO);
										if (index>=0) {
											CFVO cfvo;
											try {
												cfvo = newCFs.get(index);
												CommentVO commentvo = new CommentVO();
												commentvo.setTrueName(temp_name);
												commentvo.setCommentContent(Comment);
												commentvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
												commentvo.setUserType(MyApplication.USER_INFO.getUserType());
												commentvo.setAddTime(jsonObject2.getString("AddTime"));
												// The local copy is marked as deletable because it
												// belongs to the current user.
												commentvo.setCanBeDel("1");
												cfvo.getComments().add(commentvo);
												adapter.setmData(newCFs);
												filterLocalData();
												temp_name = "";
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}, 500);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
