package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.view.ToDo_FilterPopupWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ToDoListActivity extends FragmentActivity implements OnClickListener {

	private ViewPager vpPages;
	private TextView tv_title;
	private ColorStateList zone_green_color;
	private ColorStateList grey_black;
	private ImageView add_notification_image;
	private ImageView remove_all_red_btn;
	private PopupWindow popupWindow;
	private ToDo_FilterPopupWindow filterPopClassWindow;
	private TextView parent_tv, department_tv;
	private View parent_view, department_view;
	private RelativeLayout top_view;

	private boolean isRead = false;

	private String MainType;
	
	/**
	 * Serves fragments straight from the supplied list, so page position N is list index N and the
	 * page count follows the list size.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
			listFragments = framlist;
			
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tinting the status bar needs the translucent flag, which only exists from API 19, so
		// older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= 19) {
			// Translucent status bar
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			// 状态栏颜色
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.todo_list_layout);
		
		// Read before initView, which passes it to both fragments and to the mark-as-read call.
		MainType = getIntent().getStringExtra("fromType");
		
		initView();
	}

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	private LinearLayout tab_LL;
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		top_view = (RelativeLayout) findViewById(R.id.top_view);
		
		tab_LL = (LinearLayout) findViewById(R.id.tab_LL);
		
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);

		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);

		remove_all_red_btn.setVisibility(View.GONE);

		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		// Dismisses the menu before the request so it does not stay open while the server call
		// runs.
		contentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				apiMarkAsRead(MainType);
			}
		});

		// The constructor makes it focusable, but the next calls switch focus off while still
		// letting outside taps reach it.
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setOutsideTouchable(true);

		popupWindow.setFocusable(false);

		remove_all_red_btn.setOnClickListener(new OnClickListener() {// 全部标记为已读

					@Override
					public void onClick(View arg0) {

						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							popupWindow.showAsDropDown(arg0, 0, 30);
						}
					}
		});
		// While the mark-read popup is open, a tap only closes it; the filter popup opens on the
		// next tap. It is created once and reused, so its state persists between openings.
		add_notification_image.setOnClickListener(new OnClickListener() {// 筛选

					@Override
					public void onClick(View arg0) {

						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							if(filterPopClassWindow == null)filterPopClassWindow = new ToDo_FilterPopupWindow(ToDoListActivity.this,2);
							
							filterPopClassWindow.showAsDropDown(top_view);
						}
					}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);

		Resources resource = getBaseContext()
				.getResources();
		zone_green_color = resource
				.getColorStateList(R.color.zone_green_color);
		grey_black = resource
				.getColorStateList(R.color.grey_black);

		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setOnClickListener(this);

		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setOnClickListener(this);

		department_view = findViewById(R.id.department_view);

		parent_view = findViewById(R.id.parent_view);

		// List order sets page order: index 0 gets kind 1 and backs the department tab, index 1
		// gets kind 2 and backs the parent tab.
		fragments.add(new ToDoListFragment(MainType,popupWindow,1));
		fragments.add(new ToDoListFragment(MainType,popupWindow,2));
		

		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);

		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		FragmentManager fragmentManager = getSupportFragmentManager();

		vpPages.setAdapter(new MyPagerAdapter(fragmentManager,
				(ArrayList<Fragment>) fragments));
		isRead = getIntent().getBooleanExtra("read", false);

		// The page listener is attached only below, so this initial selection fires no callback;
		// performClick runs onClick to apply the parent tab styling. In the unread case the tabs
		// keep whatever styling the layout gives them.
		if (isRead) {
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		} else {
			vpPages.setCurrentItem(0);
		}

		// Keeps tab styling in step with swipes; tab taps also select a page, so both routes end
		// in setDepart or setParent.
		vpPages.setOnPageChangeListener(new OnPageChangeListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					setDepart();
				}
				if (arg0 == 1){
					setParent();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		MainID = (String) getIntent().getCharSequenceExtra("MainID");
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	private boolean isVoting = false;
	/**
	 * 标记为已读
	 */
	public void apiMarkAsRead(String MainType) {

		MyApplication.client.get(
						"http://school-api.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType="
								+ MainType, new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(
									Throwable error, String content) {
								super.onFailure(error, content);
								CommonUtils.cancelProgressDialog();
							}
							@Override
							public void onSuccess(int statusCode, String content) {
								CommonUtils.cancelProgressDialog();
								super.onSuccess(statusCode, content);
								try {
									JSONObject jsonObject = new JSONObject(content);
									if(jsonObject.getBoolean("HasError")){
										LogUtil.showToast(ToDoListActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
									}else{
										handler.sendEmptyMessage(0);
									}
								} catch (Exception e) {
									CommonUtils.cancelProgressDialog();
									e.printStackTrace();
								}
							}
				});
	}
	
	
	/**
	 * Created with the activity, so the broadcast is sent from that thread's looper rather than
	 * from the HTTP callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("REMOVE_ALL_RED");
				sendBroadcast(intent);
				break;
			}
		};
	};
	

	private int group_size = 0;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	/**
	 * Highlights the department tab and hides the parent underline, so exactly one underline
	 * shows; setParent is its mirror.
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
	
	private String MainID;
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The query string is a static shared value, so it is cleared here to keep it from
		// carrying into a later instance.
		Constant.TODO_WORK_KIND_QUERY_STR = "";
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child opened with request code 101 that returns RESULT_OK closes this screen as well;
		// other results are ignored.
		if(requestCode == 101 && resultCode == RESULT_OK){
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.department_tv:// 部别
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:// 家长
			setParent();
			vpPages.setCurrentItem(1);
			break;
		}
	}
}
