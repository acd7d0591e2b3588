/*
 * Hosts a two-tab paged screen over a ViewPager, with a drop-down season and grade filter filled
 * from a network request. onCreate tints the status bar on KitKat and later, builds the views in
 * initView, then starts apiGetData. That request's success handler fills seasonEs with the parsed
 * seasons plus synthetic "all" entries. The tab labels and the page-change listener trigger each
 * other through performClick, so tapping a tab or swiping both change the page, the header
 * background and the filter button's visibility together. popupWindow is dismissed by its own
 * content, by the notification icon and by any touch the activity itself receives.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup.LayoutParams;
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
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.view.FilterManageClassWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageDepartmentListActivity extends FragmentActivity implements View.OnClickListener {
	private TextView tv_title; 
    private RelativeLayout top_view;
	private FrameLayout	tv_center;
	private ImageView remove_all_red_btn; 
	private ImageView add_notification_image; 
	private TextView school_TV;
	private TextView class_TV;
	private PopupWindow popupWindow;
	private ViewPager vpPages;
    /**
     * Set from the "read" intent extra; when true the screen is asked to open on page 1 with the
     * second tab selected.
     */
    private boolean isRead = false;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Season list for the filter window. The same list object is handed to FilterManageClassWindow
	 * on first use, and apiGetData clears and refills it in place.
	 */
	private List<SeasonEntity> seasonEs		= new ArrayList<SeasonEntity>();
	private FilterManageClassWindow filterPopClassWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the status-bar tint setup is
		// skipped on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
		}
		setContentView(R.layout.manage_class_viewpage_layout);
		initView();
		// The request runs asynchronously after the views exist, so seasonEs can still be empty if
		// the filter window is opened before the response arrives.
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
		tv_title.setVisibility(View.VISIBLE);
		top_view= (RelativeLayout) findViewById(R.id.top_view);
		tv_center = (FrameLayout) findViewById(R.id.tv_center);
		tv_center.setVisibility(View.GONE);
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		remove_all_red_btn=(ImageView)findViewById(R.id.remove_all_red_btn);
		// Inflated with a null parent, so the root's XML layout params are ignored and the popup
		// takes the WRAP_CONTENT sizes given below.
		View contentView = LayoutInflater.from(ManageDepartmentListActivity.this)
				.inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						if(popupWindow.isShowing()){
							popupWindow.dismiss();
						}

					}
				});
		// The final true makes the popup focusable at creation, but setFocusable(false) below
		// turns that off again.
		popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		remove_all_red_btn.setVisibility(View.GONE);
		remove_all_red_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					// The filter window is built on the first tap and reused afterwards, so it
					// stays bound to itemsOnClick2, the argument 1 and this seasonEs list object.
					if(filterPopClassWindow==null){
						filterPopClassWindow = new FilterManageClassWindow(ManageDepartmentListActivity.this,
								itemsOnClick2,1,seasonEs);
					}
					filterPopClassWindow.showAsDropDown(top_view);
			}
			
		});
		add_notification_image.setVisibility(View.GONE);
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		school_TV= (TextView)findViewById(R.id.school_TV);
		class_TV= (TextView)findViewById(R.id.class_TV);
		// Only this one fragment is added, so the adapter's getCount returns 1.
		fragments.add(new MangeDepartmentFragment(popupWindow,0));
		vpPages= (ViewPager)findViewById(R.id.vp_infodetial_pages);
		RelativeLayout layout_back 		= (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		//设置适配器
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
        // The extra decides the starting page: true requests page 1 and clicks the second tab,
        // false starts on page 0.
        isRead= getIntent().getBooleanExtra("read",false);
        if(isRead){
            vpPages.setCurrentItem(1);
            school_TV.performClick();
        }else{
            vpPages.setCurrentItem(0);
        }
		
		// First tab: restores the default header background, shows page 0 and hides the filter
		// button, which the second tab makes visible.
		class_TV.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title);
				vpPages.setCurrentItem(0);
				remove_all_red_btn.setVisibility(View.GONE);
				
			}
		});
		school_TV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				MyApplication.AQUERY.id(tv_center).background(R.drawable.topnav_title_c);
				vpPages.setCurrentItem(1);
				remove_all_red_btn.setVisibility(View.VISIBLE);
			}
		});	
		// Keeps the tabs in step with swipes by replaying the matching tab's click, so header and
		// filter button update exactly as on a tap; any other position changes nothing.
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					class_TV.performClick();
				}
				if(position==1){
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
        if(popupWindow != null && popupWindow.isShowing()){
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for request code 101 closes this screen too; any other result gets only the
		// default handling.
		if(requestCode == 101 && resultCode == RESULT_OK ){
			finish();
		}
	}
	/**
	 * Serves fragments directly from the list it is given. The activity passes its own fragments
	 * list, so both share one object and getCount follows its size.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
			this.listFragments = framlist;
		}
		@Override
		public Fragment getItem(int arg0) {
			// The ViewPager asks only for indexes from 0 to getCount() - 1.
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
	/*---------------------------------------------------------------------------筛选年级列表数据----------------------------------------------------------------------------------*/	
	// 为弹出窗口实现监听类---筛选班级
	View.OnClickListener itemsOnClick2 = new View.OnClickListener() {

		public void onClick(View v) {

			
		}
	};
	/**
	 * Loads the season and grade tree and reshapes it for the filter. A leading "all school
	 * stages" season is added, and every season, including that one, gets a leading "all grades"
	 * entry.
	 */
	public void apiGetData() {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		String url = "http://app.example:8080/Api/Class/ApiSeasonAndGrade";
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// The dialog is closed before parsing, so it does not stay up when the body is
				// malformed; the outer catch closes it again.
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					// Clearing first means a new response replaces the previous list instead of
					// appending to it, even when HasError is true or Data is absent.
					seasonEs.clear();
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						// On a server-reported error the message and error code go to
						// LogUtil.showToast and seasonEs stays empty.
						LogUtil.showToast(ManageDepartmentListActivity.this, jsonObject.getString("Message"),	jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<SeasonEntity> noticeList = new ArrayList<SeasonEntity>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								List<SeasonEntity> temp_noticeList = null;
								temp_noticeList = gson.fromJson(ja.toString(),
										new TypeToken<List<SeasonEntity>>() {
										}.getType());
								seasonEs.addAll(temp_noticeList);
								// Synthetic season with ID 0 and the label "all school stages".
								// Its grade list starts empty, so the loop below gives it exactly
								// one grade.
								SeasonEntity seasonEntity=new SeasonEntity();
								seasonEntity.setSeasonID(0);
								seasonEntity.setSeasonName("所有学段");
								List<GradeVo> grade=new ArrayList<GradeVo>();
								seasonEntity.setGrade(grade);
								seasonEs.add(0, seasonEntity);
								// Example: two seasons from the server with 3 grades each become
								// three seasons. The synthetic one holds 1 grade and the others 4,
								// and every list starts with grade 0 labelled "all grades".
								for(SeasonEntity seasonEntity1:seasonEs){
									GradeVo gradeVo=new GradeVo();
									gradeVo.setGradeDes("所有年级");
									gradeVo.setGradeName(0);
									seasonEntity1.getGrade().add(0, gradeVo);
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
