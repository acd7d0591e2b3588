/*
 * Builds a class-management screen with one or two MangeClassFragment pages, a shared popup and a
 * filter dropdown, and loads stage and grade data from the server. onCreate tints the status bar,
 * then calls initView to wire the views, pages and listeners, then calls apiGetData to start the
 * request. The page count depends on whether the user has a school ID, and the "read" intent extra
 * picks the starting page. The filter button appears only while page 1 is selected. seasonEs is a
 * single list that the network callback clears and refills in place, and the filter window is
 * given that same list when it is first opened.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.GradeVo;
import com.Tortavex.iKuihua.entry.SeasonEntity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.view.FilterManageClassWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageClassViewPageActivity extends FragmentActivity implements View.OnClickListener{
	private ViewPager vpPages;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * One popup instance is created in initView and handed to every fragment; taps on its own
	 * content, on the add image, or on the activity's touch events dismiss it.
	 */
	private PopupWindow popupWindow;
	private TextView school_TV,class_TV;
	
	private RelativeLayout top_view;
	private FrameLayout tv_center; 
	private TextView tv_title; 
	private ImageView remove_all_red_btn,add_notification_image;
	
	private FilterManageClassWindow filterPopClassWindow;
	/**
	 * Filled by apiGetData with a leading "all" stage, and each stage gets a leading "all" grade;
	 * it stays empty until a successful response arrives.
	 */
	private List<SeasonEntity> seasonEs = new ArrayList<SeasonEntity>();
	/**
	 * Copied from the "read" extra; when true, the screen opens on page 1.
	 */
	private boolean isRead = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
        	setTranslucentStatus(true);
        	SystemBarTintManager tintManager = new SystemBarTintManager(this);
        	tintManager.setStatusBarTintEnabled(true);
        	tintManager.setStatusBarTintResource(R.color.top_bar_color);
    	}
		setContentView(R.layout.manage_class_viewpage_layout);
		initView();
		apiGetData();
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
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("班级管理");
		top_view = (RelativeLayout) findViewById(R.id.top_view);
		tv_center = (FrameLayout) findViewById(R.id.tv_center);
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		add_notification_image.setVisibility(View.GONE);
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
 		// Inflated with a null parent, so the popup's size comes from WRAP_CONTENT in the
 		// constructor below.
 		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// Focusable is set to false here, overriding the true passed to the constructor on the
		// line above.
		popupWindow.setFocusable(false);
		
		remove_all_red_btn.setVisibility(View.GONE);
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The filter window is created on the first tap and then reused, so every later
				// tap shows the same instance, built with seasonEs as it was then.
				if(null == filterPopClassWindow){
					filterPopClassWindow = new FilterManageClassWindow(ManageClassViewPageActivity.this,itemsOnClick2, 1,seasonEs);
				}
				filterPopClassWindow.showAsDropDown(top_view);
			}
		});
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		school_TV = (TextView) findViewById(R.id.school_TV);
		class_TV = (TextView) findViewById(R.id.class_TV);
		// With a school ID, two pages are built (types 0 and 1) and the tab header replaces the
		// title; without one, only page 0 exists and the plain title is shown.
		if(StringUtil.notEmpty(MyApplication.USER_INFO.getSchool_ID())){
			tv_title.setVisibility(View.GONE);
			tv_center.setVisibility(View.VISIBLE);
			fragments.add(new MangeClassFragment(popupWindow,0));
			fragments.add(new MangeClassFragment(popupWindow,1));
		}else{
			tv_title.setVisibility(View.VISIBLE);
			tv_center.setVisibility(View.GONE);
			fragments.add(new MangeClassFragment(popupWindow,0));
		}
		
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments)); 
		// Absent extra means false. When true, page 1 is selected, and the header background and
		// filter button are set directly here, because onPageSelected is not registered until
		// later in this method.
		isRead = getIntent().getBooleanExtra("read", false);
		if(isRead){
			vpPages.setCurrentItem(1);//设置当前显示标签页为第二页  
			MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title_c);
			remove_all_red_btn.setVisibility(View.VISIBLE);
		}else{
			vpPages.setCurrentItem(0);//设置当前显示标签页为第一页  
		}
		// Tab 0 selects page 0, restores the plain header background and hides the filter button.
		class_TV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title);
				vpPages.setCurrentItem(0);//设置当前显示标签页为第一页  
				remove_all_red_btn.setVisibility(View.GONE);
			}
		});
		// Tab 1 selects page 1, sets the alternate header background and shows the filter button.
		school_TV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title_c);
				vpPages.setCurrentItem(1);//设置当前显示标签页为第二页 
				remove_all_red_btn.setVisibility(View.VISIBLE);
			}
		});
		// A swipe is forwarded to the matching tab's click handler, so the header background and
		// filter button visibility follow the page whether the user swipes or taps.
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int arg0) {
				if (0 == arg0) {
					class_TV.performClick();
				}
				if (1 == arg0) {
					school_TV.performClick();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close the popup before the default handling runs.
		if (popupWindow != null&& popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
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
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 101 with RESULT_OK closes this screen as well; any other code
		// or result is passed to the default handling only.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			this.finish();
		}
	}
	public class MyPagerAdapter extends FragmentPagerAdapter {  
        ArrayList<Fragment> listFragments = new ArrayList<Fragment>();  
          
        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {  
            super(fm);  
            this.listFragments = framlist;  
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
	public void onClick(View v) {
		
	}
	/**
	 * Passed to FilterManageClassWindow as its click callback; its body is empty, so taps routed
	 * to it do nothing in this activity.
	 */
	View.OnClickListener itemsOnClick2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    
    /**
     * 学段和年级信息
     */
	public void apiGetData() {
		// The progress dialog is cancelled on every path: on failure, at the start of onSuccess,
		// and again in the outer catch.
		CommonUtils.showProgressDialog(ManageClassViewPageActivity.this, "");
		// Called before each request is issued on the shared client.
		MyApplication.getInstance().addHearder(); 
 		String url = "http://school-api.example:8080/Api/Class/ApiSeasonAndGrade";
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
					// The list is cleared before parsing, so an error response, a missing Data
					// field or unparsable JSON leaves it empty rather than keeping old entries.
					seasonEs.clear();
					JSONObject jsonObject = new JSONObject(arg1);
					// A missing HasError key makes getBoolean throw, which ends in the outer catch
					// with no toast.
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(ManageClassViewPageActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<SeasonEntity> noticeList = new ArrayList<SeasonEntity>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								// Gson maps the Data array into SeasonEntity objects, which are
								// then appended to seasonEs after the clear above.
								List<SeasonEntity> temp_noticeList = gson.fromJson(ja.toString(),new TypeToken<List<SeasonEntity>>() {}.getType());
								noticeList.addAll(temp_noticeList);
								seasonEs.addAll(noticeList);
								SeasonEntity seasonEntity = new SeasonEntity();
								seasonEntity.setSeasonID(0);
								seasonEntity.setSeasonName("所有学段");
								List<GradeVo> grade = new ArrayList<GradeVo>();
								seasonEntity.setGrade(grade);
								// Inserted at index 0 with ID 0 and an empty grade list, so it
								// comes first and ends up with only the "all grades" entry added
								// below.
								seasonEs.add(0, seasonEntity);
								// Each stage, including the one just inserted, gets a grade with
								// name 0 at index 0. Example: two server stages with three grades
								// each give three stages, holding 1, 4 and 4 grades.
								for(SeasonEntity seasonEntity2 : seasonEs){
									GradeVo gradeVo = new GradeVo();
									gradeVo.setGradeDes("所有年级");
									gradeVo.setGradeName(0);
									seasonEntity2.getGrade().add(0, gradeVo);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
}
