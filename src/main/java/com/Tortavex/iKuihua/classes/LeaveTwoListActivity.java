/*
 * Builds a leave-request screen that pages between one or two LeaveListActivity fragments in a
 * MyViewPager, with a two-tab header above them. onCreate reads the fromParent extra, always
 * creates page 0, and adds page 1 and shows the tab header only if the user type is "2" or menu
 * 1006 is enabled; otherwise the header is hidden and a plain title is shown instead. Tab clicks
 * move the pager and swap the header background, and swiping calls performClick on the matching
 * tab so both paths end in the same header state.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.MyViewPager;

import java.util.ArrayList;

public class LeaveTwoListActivity extends FragmentActivity{
	private Boolean fromParent = true;
	private FrameLayout tv_center; 
	private TextView tv_myclass; 
	private TextView tv_allschool; 
	private ImageView add_notification_image ;
	/**
	 * Shows either one or two pages, depending on the menu check in onCreate.
	 */
	private MyViewPager mPager;//页卡内容  
	/**
	 * Filled in onCreate before the adapter is created; the adapter holds this same list object,
	 * so its size is the page count.
	 */
	private ArrayList<Fragment> fragmentsList;
	private RelativeLayout layout_back;
	private MyTextView zone_title;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // On KitKat and later the status bar is made translucent and tinted with the top bar
        // color; this runs before setContentView.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
        	setTranslucentStatus(true);
        	SystemBarTintManager tintManager = new SystemBarTintManager(this);
        	tintManager.setStatusBarTintEnabled(true);
        	tintManager.setStatusBarTintResource(R.color.top_bar_color);
    	}
        setContentView(R.layout.leave_two_layout);
        
        zone_title = (MyTextView) findViewById(R.id.zone_title);
        zone_title.setText("学生请假");
        
        // Defaults to true when the launching intent has no such extra; the same value is passed
        // to every page.
        fromParent = getIntent().getBooleanExtra("fromParent", true);
        tv_myclass = (TextView) findViewById(R.id.tv_myclass); 
		tv_allschool = (TextView) findViewById(R.id.tv_allschool);
		tv_center = (FrameLayout) findViewById(R.id.tv_center);
		
        mPager = (MyViewPager)findViewById(R.id.contact_viewpager);
		fragmentsList = new ArrayList<Fragment>();
        
        // Page 0 is always present, so setCurrentItem(0) below is valid with either page count.
        fragmentsList.add(new LeaveListActivity(fromParent,0));
        
        // Stays true if any menu entry with ID 1006 has limit status 1; duplicate entries cannot
        // turn it off again. Example: a single entry {1006, limit 0} leaves it false.
        boolean isShow = false;
        for(MenuVO i : MyApplication.menuVOs){
         	if(i.getMenuID() == 1006){
         		if(i.getLimitStatus() == 1){
         			isShow = true;
         		}
         	}
        }
        
        // The second page is added when the user type is "2" or the menu allows it; otherwise only
        // one page exists and the tab header is hidden, so its second tab cannot be tapped.
        if(!"2".equals(MyApplication.USER_INFO.getUType())&&!isShow){
         	tv_center.setVisibility(View.GONE);
         	zone_title.setVisibility(View.VISIBLE);
        }else{
        	fragmentsList.add(new LeaveListActivity(fromParent,1));
        	tv_center.setVisibility(View.VISIBLE);
        	zone_title.setVisibility(View.GONE);
        }
        
        // Tab 0 sets the plain header background, calls both MyViewPager scroll setters with true,
        // and selects page 0.
        tv_myclass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(0);
			}
		});
        
        // Tab 1 mirrors tab 0 with the alternate header background and page 1.
        tv_allschool.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title_c);
				mPager.setScrollble(true);
				mPager.setCanScroll(true);
				mPager.setCurrentItem(1);
			}
		});
        
        //给ViewPager设置适配器  
        FragmentManager fragmentManager = getSupportFragmentManager();
        mPager.setAdapter(new MyPagerAdapter(fragmentManager, fragmentsList)); 
        mPager.setCurrentItem(0);//设置当前显示标签页为第一页  
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());//页面变化时的监听器  
        
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
        // The add button in the shared top bar is never shown on this screen.
        add_notification_image.setVisibility(View.GONE);
        layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }
    /**
     * Reads the list passed to the constructor directly, replacing the list created by the field
     * initializer, so getItem(i) returns fragmentsList.get(i).
     */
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
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
 
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { 
        }
        @Override 
        public void onPageSelected(int arg0) { 
        	if (0 == arg0) {
        		tv_myclass.performClick();
        	}
        	if (1 == arg0) {
        		tv_allschool.performClick();
        	}
        }   
    }
	/**
	 * Sets or clears the FLAG_TRANSLUCENT_STATUS bit in the window attributes. The attributes must
	 * be written back with setAttributes for the change to take effect.
	 */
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
    
    @Override
    public void onBackPressed() {
    	// Calls finish after the default back handling, and the top bar's back area calls this
    	// same method.
    	super.onBackPressed();
    	this.finish();
    }
    
}
