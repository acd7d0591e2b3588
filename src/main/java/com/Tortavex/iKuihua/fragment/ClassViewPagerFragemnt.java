/*
 * Hosts a swipeable pager of class screens under a custom header. The first page is always
 * ClassFragment, and a second AllClassFragment page is added only for certain user types or menu
 * permissions. The two header tabs and the page-change listener both route through the tabs' click
 * handlers, so header state follows the page whichever way the user moves. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, lets other screens switch tabs, hide the
 * child-info banner or toggle swiping. onResume refreshes the warning banner and the status-bar
 * spacer, and several static fields hold views and popups that other classes can reach.
 */
package com.Tortavex.iKuihua.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.AboutActivity;
import com.Tortavex.iKuihua.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.FilterPopupClassWindow;
import com.Tortavex.iKuihua.view.FilterPopupWindow;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.MyViewPager;
import com.Tortavex.iKuihua.view.ParentCFPopupWindow;
import com.Tortavex.iKuihua.view.TeacherCFPopupWindow;

import java.util.ArrayList;

public class ClassViewPagerFragemnt extends BaseFragment {

	private MyViewPager mPager;// 页卡内容
	/**
	 * Cached across onCreateView calls, so inflation and initViews run once per fragment instance.
	 */
	private View mRootView;
	private ArrayList<Fragment> fragmentsList;
	private ImageView showPop;
	private InputMethodManager inputmanger;
	private PopupWindow popWindow;
	private ImageView filter;

	/**
	 * Static, so the popups are shared by every instance; onCreate resets both to null, and
	 * filterPopClassWindow is then built lazily by the filter button.
	 */
	public static FilterPopupWindow filterPopWindow;
	public static FilterPopupClassWindow filterPopClassWindow;
	private TextView tv_circle;
	private TextView tv_home_work;
	/**
	 * Static banner view, filled in onResume and hidden by cancleChildTip.
	 */
	public static TextView warmView;
	private ClassFragment classFragment;
	private View tran_view_top;
	RelativeLayout layout_back;
	RelativeLayout top_RL;
	private MyTextView zone_title;

	public static FrameLayout tv_center;
	public static LinearLayout tv_right_view;
	private View topView;

	/**
	 * dispatchMessage is overridden with an empty body, so messages sent here, such as the delayed
	 * one from onResume, are consumed without any handling.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void dispatchMessage(Message msg) {

		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Listens for five actions; this registration is paired with the unregister call in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_CF_REFRESH");
		filter.addAction("CLASS_HOMEWORK_REFRESH");
		filter.addAction("CANCEL_CHILD_TIP");
		filter.addAction("CANCEL_SLIDEING");
		filter.addAction("START_SLIDEING");
		getActivity().registerReceiver(receiver, filter);
		filterPopWindow = null;
		filterPopClassWindow = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView != null) {

			// 缓存的rootView需要判断是否已经被加过parent，
			// 如果有parent需要从parent删除，
			// 要不然会发生这个rootview已经有parent的错误。
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				parent.removeView(mRootView);
			}
		} else {

			// Inflated with no parent and attachToRoot false; the container attaches the returned
			// view, and later calls detach it first.
			mRootView = inflater.inflate(R.layout.contact_fragment_viewpager, null, false);
			inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			initViews();

		}

		return mRootView;
	}

	/**
	 * Looks up the platform "status_bar_height" dimension by name and returns 0 when the
	 * identifier is not found (resourceId 0).
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	protected void initViews() {
		zone_title = (MyTextView) mRootView.findViewById(R.id.zone_title);
		top_RL = (RelativeLayout) mRootView.findViewById(R.id.top_RL);
		warmView = (TextView) mRootView.findViewById(R.id.warm_view);
		tran_view_top = mRootView.findViewById(R.id.tran_view_top);

		// The spacer's height is set to the status bar height, and alpha 255 makes its background
		// fully opaque.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);
		tran_view_top.getBackground().setAlpha(255);

		layout_back = (RelativeLayout) mRootView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
		tv_circle = (TextView) mRootView.findViewById(R.id.tv_circle);
		tv_home_work = (TextView) mRootView.findViewById(R.id.tv_home_work);

		tv_center = (FrameLayout) mRootView.findViewById(R.id.tv_center);
		tv_right_view = (LinearLayout) mRootView.findViewById(R.id.tv_right_view);
		tv_right_view.setVisibility(View.GONE);

		topView = mRootView.findViewById(R.id.top_view);
		showPop = (ImageView) mRootView.findViewById(R.id.show_pop);
		filter = (ImageView) mRootView.findViewById(R.id.filter);
		mPager = (MyViewPager) mRootView.findViewById(R.id.contact_viewpager);
		fragmentsList = new ArrayList<Fragment>();

		// Page 0 is always ClassFragment, and the pager itself is passed into it.
		classFragment = new ClassFragment(mPager, 1);
		fragmentsList.add(classFragment);

		 // isShow becomes true if any menu entry has ID 1002 with limit status 1; the loop does
		 // not stop early, so duplicate entries make no difference.
		 boolean isShow = false;
		 for(MenuVO i: MyApplication.menuVOs){
		 if(i.getMenuID() == 1002 && i.getLimitStatus() == 1){
		 isShow = true;
		 }
		 }
		 
		 // A second page is added when UType is "2" and UserType is "1", or when isShow holds and
		 // UserType is "1". For example, UserType "1", UType "3" and an enabled 1002 menu give two
		 // pages with the center tabs shown, while UserType "2" always gets one page with the
		 // plain title.
		 if("2".equals(MyApplication.USER_INFO.getUType()) && "1".equals(MyApplication.USER_INFO.getUserType())){
		 fragmentsList.add(new AllClassFragment(mPager, 2));
		 tv_center.setVisibility(View.VISIBLE);
		 zone_title.setVisibility(View.GONE);
		 }else if(isShow && "1".equals(MyApplication.USER_INFO.getUserType())){
		 fragmentsList.add(new AllClassFragment(mPager, 2));
		 tv_center.setVisibility(View.VISIBLE);
		 zone_title.setVisibility(View.GONE);
		 }else{
		 tv_center.setVisibility(View.GONE);
		 zone_title.setVisibility(View.VISIBLE);
		 }

		// The adapter uses the activity's support FragmentManager rather than this fragment's
		// child manager.
		mPager.setAdapter(new MyPagerAdapter(getActivity().getSupportFragmentManager(), fragmentsList));

		mPager.setCurrentItem(0);
		// Swipes reach the same tab click handlers as taps, so both paths keep the header in sync.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		tv_circle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Marks the first tab as selected through the header background, re-enables
				// swiping, shows page 0 and shows the filter button.
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(0);
				filter.setVisibility(View.VISIBLE);
			}
		});

		tv_home_work.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The second tab uses the alternate header background and hides the filter button.
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title_c);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(1);
				filter.setVisibility(View.GONE);
			}
		});

		showPop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The popup type depends on UserType: "1" shows the teacher menu, "2" the parent
				// menu, and any other value shows nothing.
				if ("1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
					popWindow = new TeacherCFPopupWindow(getActivity(), itemsOnClick1, 1);
					popWindow.showAsDropDown(topView);

				} else if ("2".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
					popWindow = new ParentCFPopupWindow(getActivity(), itemsOnClick1, 1);
					popWindow.showAsDropDown(topView);
				}
			}
		});

		// 点击筛选条件
		filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Built once and reused, and because the field is static it is shared with other
				// instances until the next onCreate.
				if(filterPopClassWindow == null){
					filterPopClassWindow = new FilterPopupClassWindow(getActivity(), itemsOnClick2, 1);
				}
				filterPopClassWindow.isShow();
				 filterPopClassWindow.showAsDropDown(topView);
				
				// 隐藏输入法
				View view = getActivity().getWindow().peekDecorView();
				// peekDecorView can return null before the window decor exists, so the keyboard is
				// hidden only when a decor view is present.
				if (view != null) {
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

	}

	/**
	 * 为弹出窗口popwindow实现监听类
	 */
	View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each menu item opens ZonePublishActivity with its own FROM_TYPE ("0", "1", "2" or
			// "4"), then dismisses the popup and clears the reference.
			switch (v.getId()) {
			case R.id.dynamic_layout:// 动态
				// 定义intent
				Intent intent1 = new Intent();
				intent1.setClass(getActivity(), ZonePublishActivity.class);
				intent1.putExtra("FROM_TYPE", "0");
				startActivity(intent1);
				// 将popWindow关闭
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.photo_layout:// 照片
				// 定义intent
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), ZonePublishActivity.class);
				intent2.putExtra("FROM_TYPE", "1");
				startActivity(intent2);
				// 将popWindow关闭
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.profile_layout:// 形象
				// 定义intent
				Intent intent3 = new Intent();
				intent3.setClass(getActivity(), ZonePublishActivity.class);
				intent3.putExtra("FROM_TYPE", "2");
				startActivity(intent3);
				// 将popWindow关闭
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.datum_layout:// 资料
				// 定义intent
				Intent intent5 = new Intent();
				intent5.setClass(getActivity(), ZonePublishActivity.class);
				intent5.putExtra("FROM_TYPE", "4");
				startActivity(intent5);
				// 将popWindow关闭
				if (popWindow != null && popWindow.isShowing()) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			default:
				break;
			}
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Page 1 also hides the pager's bottom input view, resets its face pager to the first
			// page and hides the keyboard from its edit text before selecting the tab.
			if (arg0 == 0)
				tv_circle.performClick();
			if (arg0 == 1) {
				mPager.getmBottomView().setVisibility(View.GONE);
				mPager.getFaceViewPage().mFaceViewPager.setCurrentItem(0);
				inputmanger.hideSoftInputFromWindow(mPager.getmEditText().getWindowToken(), 0);
				tv_home_work.performClick();
			}

		}

	}

	/**
	 * Serves fragments straight from the shared list; FragmentPagerAdapter calls getItem only for
	 * positions whose fragment the manager does not already hold.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
			// Keeps the caller's list instance rather than the empty list created by the field
			// initializer.
			listFragments = framlist;
		}

		@Override
		public Fragment getItem(int arg0) {
			return listFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return listFragments.size();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		zone_title.setSize();
		handler.sendEmptyMessageDelayed(0, 500);
		
		// Resets the header background to fully opaque each time the fragment resumes.
		top_RL.getBackground().setAlpha(255);

		// When ClassFragment reports no class, a CLASS_VIEW_REFRESH broadcast is sent.
		if (ClassFragment.noClass) {// 没有班级的情况
			Intent intent = new Intent();
			intent.setAction("CLASS_VIEW_REFRESH");
			getActivity().sendBroadcast(intent);
		}
		// Online, a parent with pending students sees a clickable prompt for the first student,
		// and otherwise the banner is hidden. Offline, a non-clickable network warning is shown
		// instead. Any exception is printed and ignored.
		try {
			if (CommonUtils.validateInternet(getActivity())) {
				if (MainActivity.studentVOList != null && MainActivity.studentVOList.size() > 0 && "2".equals(MyApplication.USER_INFO.getUserType())) {
					if (warmView != null) {
						Drawable drawableright = getResources().getDrawable(R.drawable.btn_con_left);
						drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
						warmView.setCompoundDrawables(null, null, drawableright, null);

						warmView.setVisibility(View.VISIBLE);
						warmView.setText("您在" + MainActivity.studentVOList.get(0).getClass_Name() + "的孩子需要完善信息");
						warmView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getActivity(), CreateClassParentBaseInfoStepActivity.class);
								// The student is read when the banner is clicked, not when
								// onResume runs, so after cancleChildTip removes the first entry
								// the next student is used.
								intent.putExtra("studentVO", MainActivity.studentVOList.get(0));
								intent.putExtra("fromMain", true);
								getActivity().startActivity(intent);
							}
						});
					}
				} else {
					warmView.setVisibility(View.GONE);
				}
			} else {
				if (warmView != null) {
					warmView.setText("当前网络不可用，请检查网络设置");
					warmView.setClickable(false);
					warmView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// location receives screen coordinates. If the spacer's y is above 0 (for example 72 px),
		// the spacer is hidden.
		tran_view_top.getLocationOnScreen(location);
		if (location[1] > 0) {
			tran_view_top.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; receiver is assigned by its field initializer.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Maps each registered action onto a tab click, a banner hide or a swipe toggle on the pager.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_CF_REFRESH".equals(action)) {
				tv_circle.performClick();
			} else if ("CLASS_HOMEWORK_REFRESH".equals(action)) {
				tv_home_work.performClick();
			} else if ("CANCEL_CHILD_TIP".equals(action)) {
				cancleChildTip();
			} else if ("CANCEL_SLIDEING".equals(action)) {
				// Swiping stays off until START_SLIDEING arrives or either tab is clicked, since
				// both tabs call setScrollble(true).
				mPager.setScrollble(false);
			} else if ("START_SLIDEING".equals(action)) {
				mPager.setScrollble(true);
			}
		}
	};

	/**
	 * Hides the banner and drops the first pending student only while more than one remains: a
	 * list of 3 becomes 2, and a list of 1 is left as is. A null list throws inside the try and is
	 * only printed.
	 */
	protected void cancleChildTip() {
		Log.e("test", "ClassViewPagerFragment - cancle child tip");
		try {
			if (warmView != null) {
				warmView.setVisibility(View.GONE);
			}
			if (MainActivity.studentVOList.size() > 1) {
				MainActivity.studentVOList.remove(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reusable buffer that receives the spacer's screen coordinates in onResume.
	 */
	private int[] location = new int[2];

	/**
	 * Popwindow里面使用，筛选
	 */
	View.OnClickListener itemsOnClick2;

}
