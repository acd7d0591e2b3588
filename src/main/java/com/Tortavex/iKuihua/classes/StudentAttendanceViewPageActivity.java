/*
 * Hosts a pager of attendance lists. The user type and the menu entry with ID 1005 decide whether
 * the tab strip shows, how many StudentAttendanceActivity pages are created and whether the add
 * button is visible. Tab clicks and page swipes both go through setDepart or setParent, so the
 * label colors and underline follow the current page. A popup reached from the remove button calls
 * apiMarkAsRead, whose success posts message 0 to the handler, which then broadcasts
 * REMOVE_ALL_RED. The launching intent supplies the fromType string used as MainType, an optional
 * NoticeVO, and a read flag that preselects page 1.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentAttendanceViewPageActivity extends FragmentActivity implements View.OnClickListener{

	private LinearLayout tab_LL;
	private ViewPager vpPages;
	private TextView department_tv;
	private View department_view;
	private TextView parent_tv;
	private View  parent_view;
	private TextView tv_title;
	/**
	 * Filled once in initView before the adapter is built. The adapter holds this same list, so
	 * insertion order fixes page indexes: index 0 is type 1, and index 1 is type 2 when present.
	 */
	private List<Fragment> fragments= new ArrayList<Fragment>();
	/**
	 * Copied from the "read" extra; when true the pager opens on page 1 instead of 0.
	 */
	private boolean isRead = false;
	private int group_size = 0;
	
	/**
	 * Loaded in initView; setDepart and setParent swap this and grey_black between the two tab
	 * labels to mark the selected page.
	 */
	private ColorStateList zone_green_color;
	private ColorStateList grey_black;
	private ImageView add_notification_image;
	private ImageView remove_all_red_btn;
	/**
	 * Shared by the remove button, the add button and onTouchEvent; each of them closes it first
	 * when it is showing, so a tap while it is open only closes it.
	 */
	private PopupWindow popupWindow;
	private NoticeVO noticevo;
	private RelativeLayout top_view;
    /**
     * Value of the fromType extra, passed unchanged as the MainType query parameter of
     * apiMarkAsRead; null when the extra is absent.
     */
    private String MainType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag and the tint are applied only from API 19 on, so older
		// devices keep the default status bar.
		if(Build.VERSION.SDK_INT >= 19){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.school_notice_layout);
		Intent intent = getIntent();
		MainType = intent.getStringExtra("fromType");
		noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");
		// Runs after MainType is read, because the popup click handler built in initView uses it.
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
	
	@SuppressLint({ "NewApi", "ResourceAsColor" })
	private void initView()
	{
		tab_LL = (LinearLayout)findViewById(R.id.tab_LL);
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		// Starts hidden; its click listener below toggles the popup.
		remove_all_red_btn.setVisibility(View.GONE);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View inflate = layoutInflater.inflate(R.layout.remove_red_pop, null);
		// Tapping anywhere in the popup content closes it, then requests mark-as-read for the
		// current MainType.
		inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            	apiMarkAsRead(MainType);
            }
		});

        // Created before either button listener can run, so their isShowing checks always have an
        // instance. The later setFocusable(false) replaces the focusable true given here.
        popupWindow = new PopupWindow(inflate,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);// 创建PopupWindow实例,
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Drops the popup 30 px below the button's bottom-left corner.
                    popupWindow.showAsDropDown(v, 0, 30);
                }
				
			}
		});
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap while the popup is open only closes it; otherwise the attendance publish
				// screen opens.
				if (popupWindow.isShowing()) {
	                popupWindow.dismiss();
	            }else{
					Intent studentAttendancePublic = new Intent();
					studentAttendancePublic.setClass(StudentAttendanceViewPageActivity.this, StudentAttendancePublicActivity.class);
					startActivity(studentAttendancePublic);
				}
			}
		});
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("班级考勤");
		Resources resource = getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setText("全校考勤");
		parent_tv.setOnClickListener(this);
		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setText("班级考勤");
		department_tv.setOnClickListener(this);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);

		// Looks for entry 1005: status 1 shows the add button and status 0 hides it. The loop
		// stops at the first such entry with either value. Any other status, or no match, leaves
		// the layout's own visibility.
		for(MenuVO i : MyApplication.menuVOs){
			if(i.getMenuID() == 1005){
				if(i.getMenuStatus() == 1){
					add_notification_image.setVisibility(View.VISIBLE);
					break;
				}else if(i.getMenuStatus() == 0){
					add_notification_image.setVisibility(View.GONE);
					break;
				}
			}
		}
		// User type "1" gets pages from the limit status of entry 1005. Status 1 adds type 1 and
		// type 2 pages with tabs shown. Status 0 adds only type 1 and hides the tabs. With neither
		// value, no page is added.
		if("1".equals(MyApplication.USER_INFO.getUserType())){
			tab_LL.setVisibility(View.VISIBLE);
			for(MenuVO i : MyApplication.menuVOs){
				if(i.getMenuID() == 1005){
					if(i.getLimitStatus() == 1){
						tab_LL.setVisibility(View.VISIBLE);
						fragments.add(new StudentAttendanceActivity(1));
						fragments.add(new StudentAttendanceActivity(2));
						break;
					}else if(i.getLimitStatus() == 0){
						tab_LL.setVisibility(View.GONE);
						fragments.add(new StudentAttendanceActivity(1));
						break;
					}
				}
			}
		}else{
			// Every other user type gets a single type 1 page, with no tabs and no add button.
			tab_LL.setVisibility(View.GONE);
			add_notification_image.setVisibility(View.GONE);
			fragments.add(new StudentAttendanceActivity(1));
		}

		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The cast holds because fragments is created as an ArrayList.
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
		isRead = getIntent().getBooleanExtra("read", false);
		if(isRead){
			this.vpPages.setCurrentItem(1);
			// performClick runs onClick for parent_tv, which recolors the tabs and selects page 1
			// again.
			parent_tv.performClick();
		}else{
			this.vpPages.setCurrentItem(0);
		}
		
		// Registered after the initial page is set, so the setCurrentItem calls above do not reach
		// it; later swipes and tab clicks recolor through here.
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int position) {
				if(position == 0){
					setDepart();
				}
				if(position == 1){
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
	}
	
	// 点击空白出隐藏
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity unconsumed close the popup, and the event still gets the
		// default handling.
		if(popupWindow!=null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);		
	}

	/**
	 * GETs the mark-as-read endpoint with MainType appended to the query as is. If HasError is
	 * true, Message and ErrorCode are shown in a toast; otherwise the handler gets message 0. Both
	 * outcomes cancel the shared progress dialog.
	 */
	public void apiMarkAsRead(String MainType) {
		MyApplication.client.get("http://app-server.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType="+MainType, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(StudentAttendanceViewPageActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					// Posting through the handler runs the broadcast on the thread the handler was
					// bound to when the activity was constructed.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Serves pages straight from the list given at construction, and the page count equals its
	 * size: zero, one or two here.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

        public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
            super(fm);
            listFragments = framlist;
        }

        @Override
        public Fragment getItem(int position) {
            return (listFragments.get(position));
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }
    }
	/**
	 * Only message 0 has an effect: it broadcasts the REMOVE_ALL_RED action to any registered
	 * receiver.
	 */
	private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
            	sendBroadcast(new Intent("REMOVE_ALL_RED"));
            	break;
            default:
            	break;
            }
        }
    };
    /**
     * Marks page 0 as selected, with a green label and a visible green underline for the class
     * tab, and a grey label with a hidden underline for the school tab.
     */
    public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
	}
	
    /**
     * Mirror of setDepart for page 1.
     */
    public void setParent() {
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

	/**
	 * 接收回传结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK for request 101 closes this screen; every other result is ignored.
		switch (requestCode){
			case 101:
				if(resultCode == RESULT_OK){
					StudentAttendanceViewPageActivity.this.finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tab clicks recolor first and then move the pager, and the page listener applies the same
		// colors again.
		switch (v.getId()) {
		case R.id.parent_tv:
			setParent();
			this.vpPages.setCurrentItem(1);
			break;

		case R.id.department_tv:
			setDepart();
			this.vpPages.setCurrentItem(0);
			break;
		default:
			break;
		}
	}
}
