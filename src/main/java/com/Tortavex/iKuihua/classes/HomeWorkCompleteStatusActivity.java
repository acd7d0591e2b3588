/*
 * Shows a homework item's submissions on two pager tabs, built from the two WorkSubmitVo lists and
 * the HomewokDetailVO passed in the launching intent. initView turns each list into Read entries
 * and puts UnReadFragment at page 0 and ReadFragment at page 1. Title clicks and page swipes both
 * go through setDepart and setParent to move the tab highlight. The Read lists reach the fragments
 * only when the handler message fires, 500 ms after setup. A result for request 101 with RESULT_OK
 * closes the screen.
 */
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.HomewokDetailVO;
import com.Tortavex.iKuihua.entry.Read;
import com.Tortavex.iKuihua.entry.WorkSubmitVo;
import com.Tortavex.iKuihua.fragment.ReadFragment;
import com.Tortavex.iKuihua.fragment.UnReadFragment;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业完成状态
 */
public class HomeWorkCompleteStatusActivity extends FragmentActivity implements View.OnClickListener {
    private TextView department_tv;
    private ViewPager vpPages; 
    private View department_view,parent_view;
    private TextView parent_tv; 
	/**
	 * Filled from the "unCompleteList" extra; the handler hands it to readFragment.
	 */
	private List<Read> Read=new ArrayList<Read>();
	/**
	 * Filled from the "completeList" extra; the handler hands it to unReadFragment.
	 */
	private List<Read> unRead=new ArrayList<Read>();
    private RelativeLayout top_view;
	/**
	 * Text colors for the selected tab and the other tab. They are loaded in initView before any
	 * highlight method can run.
	 */
	private ColorStateList zone_green_color,grey_black;
	private UnReadFragment unReadFragment;
	private ReadFragment readFragment;   
	private boolean isRead=false;
	private int group_size=0;
	/**
	 * Page order: index 0 is unReadFragment and index 1 is readFragment. onClick and
	 * onPageSelected rely on this order.
	 */
	private List<Fragment> fragments=new ArrayList<Fragment>(); 
	private List<WorkSubmitVo> unReadStudent=new ArrayList<WorkSubmitVo>();
	private List<WorkSubmitVo> readStudent=new ArrayList<WorkSubmitVo>();
	private HomewokDetailVO homewokDetailVO;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default
		// status bar. The tint manager paints the area behind the translucent bar with the top bar
		// color.
		if (Build.VERSION.SDK_INT >= 19) {// 4.4以上  
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		this.setContentView(R.layout.homework_complete_stute_layout);
		 
		// initView looks up views in this layout, so it must run after setContentView.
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
	
  
	/**
	 * 初始化数据
	 */
	@SuppressLint({"NewApi", "ResourceAsColor" })
	private void initView() { 
		// The colors are read first because performClick further down reaches setParent, which
		// uses them.
		Resources resource = getBaseContext().getResources();  
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);  
		grey_black=resource.getColorStateList(R.color.grey_black); 
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setOnClickListener(this);
		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setOnClickListener(this);
		
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view); 
		
		// Both list extras must be present, because the loops below iterate them directly. A
		// missing extra ends setup with a NullPointerException.
		unReadStudent=(List<WorkSubmitVo>)getIntent().getSerializableExtra("unCompleteList");
		readStudent=(List<WorkSubmitVo>)getIntent().getSerializableExtra("completeList");
		homewokDetailVO=(HomewokDetailVO)getIntent().getSerializableExtra("homewokDetailVO"); 
		 
		// The completed list and the detail object are given to this fragment when it is built.
		// Its Read entries arrive later through the handler.
		unReadFragment=new UnReadFragment(true,homewokDetailVO,readStudent);
		unReadFragment.setHomewokDetailVO(homewokDetailVO);
		readFragment=new ReadFragment();
		
		// Each completed submission becomes a Read with its name, student ID, work ID, status and
		// a fixed avatar address, and goes into unRead.
		for(WorkSubmitVo s:readStudent){
			Read read=new Read();
			read.setTrueName(s.getTrueName());
			read.setURL("http://homework.example:8080/Assets/img/student.png");
			read.setUserID(s.getSID());
			read.setWorkID(s.getWorkID());
			read.setStatus(s.getStatus());
			unRead.add(read);
		}
		
		// Each uncompleted submission is converted the same way and goes into Read.
		for(WorkSubmitVo s:unReadStudent){
			Read read=new Read();
			read.setTrueName(s.getTrueName());
			read.setURL("http://homework.example:8080/Assets/img/student.png");
			read.setUserID(s.getSID());
			read.setWorkID(s.getWorkID());
			read.setStatus(s.getStatus());
			Read.add(read);
		}
		fragments.add(unReadFragment);
		fragments.add(readFragment);
		 
		vpPages = (ViewPager)findViewById(R.id.vp_infodetial_pages); 
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}); 
		FragmentManager fragmentManager=getSupportFragmentManager();		 
		// The cast holds because fragments was created as an ArrayList.
		vpPages.setAdapter(new MyPagerAdapter (fragmentManager,(ArrayList<Fragment>)fragments));
		 
		// The "read" extra picks the starting page. The page listener is attached only afterwards,
		// so here performClick is what highlights the second tab. When the extra is false or
		// absent, page 0 shows and the tabs keep the colors set in the layout.
		isRead=getIntent().getBooleanExtra("read", false);
		if(isRead){
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		}else
			vpPages.setCurrentItem(0);
		
		// Keeps the tab highlight in step with swipes: position 0 highlights the first tab and
		// position 1 the second.
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {  
					setDepart();
				} 
				if (position == 1) {  
					setParent();
				} 
			}	
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		 
			}
			@Override
			public void onPageScrollStateChanged(int state) {		 
			}
		});
		
		// Sends both Read lists to the fragments 500 ms after setup rather than at once.
		handler.sendEmptyMessageDelayed(0, 500);
	}
	 
	/**
	 * dispatchMessage is overridden, so handleMessage is bypassed. Every message, whatever its
	 * what value, pushes both lists into the fragments again.
	 */
	Handler handler=new Handler(){

		@Override
		public void dispatchMessage(Message msg) { 
			 unReadFragment.setReads(unRead);
			 readFragment.setReads(Read);
		}
		
	};
	
	
	
	
	/**
	 * Highlights the first tab with green text and a visible green underline view, greys the
	 * second tab and hides its underline.
	 */
	public void setDepart(){
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
	}
	
	/**
	 * Mirrors setDepart for the second tab.
	 */
	public void setParent(){
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 101 with RESULT_OK closes this screen; any other result leaves it open.
		if(requestCode==101&&resultCode==RESULT_OK){
			finish();  
		} 
	}
	
	/**
	 * Serves fragments straight from the list passed in, so page positions match list indexes and
	 * the count is the list's size, here 2.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
	 	 ArrayList<Fragment> listFragments=new ArrayList<Fragment>();
		 public MyPagerAdapter (FragmentManager fm,ArrayList<Fragment> framlist) {
		 super(fm);
		 listFragments=framlist;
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
	public void onClick(View v) {
		// A title click both highlights its tab and moves the pager. If the page changes,
		// onPageSelected calls the same highlight method again, which repeats the same state.
		switch (v.getId()) {
		case R.id.department_tv:
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			setParent();
			vpPages.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

}
