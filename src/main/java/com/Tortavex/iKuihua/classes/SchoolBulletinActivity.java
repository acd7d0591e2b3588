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
import android.util.Log;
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
import com.Tortavex.iKuihua.entry.Read;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全校公告
 * 
 */
public class SchoolBulletinActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager vpPages;
	// 用于更改文字颜色
	private ColorStateList zone_green_color, grey_black;

	// 用到的控件参数
	private TextView department_tv, parent_tv;
	private View department_view, parent_view;
	private List<Read> Read = new ArrayList<Read>();
	private List<Read> unRead = new ArrayList<Read>();
	private ImageView add_notification_image, remove_all_red_btn;
	private TextView tv_title;

	private RelativeLayout top_view;
	private LinearLayout tab_LL;

	/** 从 Intent 中传入的通知 **/
	private NoticeVO noticevo;
	private PopupWindow popupWindow;

	private boolean isRead = false;
	private int group_size = 0;
	private String MainID;
	private String MainType;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private boolean isVoting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS and status bar tinting need API 19 (KitKat).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);
			// 使用颜色资源
		}
		setContentView(R.layout.school_notice_layout);
		Intent intent = getIntent();
		// fromType is passed on to the fragments and reused as MainType when marking all as read.
		MainType = intent.getStringExtra("fromType");
		noticevo = (NoticeVO) intent.getSerializableExtra("noticeVO");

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
	private void initView() {
		tab_LL = (LinearLayout) findViewById(R.id.tab_LL);
		add_notification_image = (ImageView) findViewById(R.id.add_notification_image);
		/** 一键删除 **/
		remove_all_red_btn = (ImageView) findViewById(R.id.remove_all_red_btn);
		// The button stays hidden, so the popup is opened from the fragments that received it.
		remove_all_red_btn.setVisibility(View.GONE);
		View contentView = LayoutInflater.from(SchoolBulletinActivity.this).inflate(R.layout.remove_red_pop, null);
		// Tapping the popup closes it first, then asks the server to mark everything of this
		// MainType as read.
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				apiMarkAsRead(MainType);
			}
		});
		// Created focusable, then switched to non-focusable below, so touches outside still reach
		// the activity and onTouchEvent can dismiss it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置点击窗口隐藏，不设置的话需要再次点击图片才能隐藏掉popupWindow
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);
		remove_all_red_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// The offset is 30 pixels, not dp.
					popupWindow.showAsDropDown(v, 0, 30);
				}
			}
		});
		add_notification_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the popup is open, the first tap only closes it instead of opening the
				// publish screen.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					Intent intent = new Intent();
					intent.setClass(SchoolBulletinActivity.this, SchoolBulletinPublicActivity.class);
					startActivity(intent);
				}
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("全校公告");
		Resources resource = getBaseContext().getResources();
		zone_green_color = resource.getColorStateList(R.color.zone_green_color);
		grey_black = resource.getColorStateList(R.color.grey_black);

		parent_tv = (TextView) findViewById(R.id.parent_tv);
		parent_tv.setText("已发送");
		parent_tv.setOnClickListener(this);

		department_tv = (TextView) findViewById(R.id.department_tv);
		department_tv.setText("全部");
		department_tv.setOnClickListener(this);

		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);

		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			tab_LL.setVisibility(View.VISIBLE);
			// A type "1" user with no menu 1013 entry gets no pages at all, and each repeated 1013
			// entry appends its pages again.
			for (MenuVO i : MyApplication.menuVOs) {
				if (i.getMenuID() == 1013 && i.getLimitStatus() == 1) {
					add_notification_image.setVisibility(View.VISIBLE);
					tab_LL.setVisibility(View.VISIBLE);
					// Page order must match the tabs: index 0 ("全部", setDepart) gets type 2 and
					// index 1 ("已发送", setParent) gets type 1. The same popup instance is passed to
					// every fragment.
					fragments.add(new SchoolBullentinFragment(noticevo, MainType, popupWindow, 2));
					fragments.add(new SchoolBullentinFragment(noticevo, MainType, popupWindow, 1));
				}
				if (i.getMenuID() == 1013 && i.getLimitStatus() == 0) {
					add_notification_image.setVisibility(View.GONE);
					tab_LL.setVisibility(View.GONE);
					fragments.add(new SchoolBullentinFragment(noticevo, MainType, popupWindow, 2));
				}
			}
		} else {
			tab_LL.setVisibility(View.GONE);
			add_notification_image.setVisibility(View.GONE);
		}

		// Other user types get a single type 1 page and no tab bar.
		if (!"1".equals(MyApplication.USER_INFO.getUserType())) {
			fragments.add(new SchoolBullentinFragment(noticevo, MainType, popupWindow, 1));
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

		// This cast holds because the field is always created as an ArrayList.
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
		isRead = getIntent().getBooleanExtra("read", false);
		// performClick styles the tabs by going through onClick. The page-change listener is
		// attached only afterwards, so onPageSelected does not fire for this initial selection.
		if (isRead) {
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		} else {
			vpPages.setCurrentItem(0);
		}
		// Keeps the tab highlight in step with swipes. Positions above 1 change nothing.
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// The extra must be stored as a String or this cast throws. It is read only by
		// apiVotingInfo and apiNoticeReadInfo.
		MainID = (String) getIntent().getCharSequenceExtra("MainID");

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches not consumed by a child view reach here.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 全部设为已读
	 * 
	 * @param MainType
	 */
	public void apiMarkAsRead(String MainType) {
		MyApplication.client.get("http://school-api.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType=" + encodeQueryValue(MainType), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String data) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, data);
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(SchoolBulletinActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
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
	 * Holds the same list that was passed in, not a copy, so later changes to fragments show
	 * through getCount.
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

	/**
	 * Highlights tab 0 and hides the underline of tab 1.
	 */
	public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);

		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
	}

	/**
	 * Highlights tab 1 and hides the underline of tab 0.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request 101 with RESULT_OK closes this screen as well.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			finish();
		}
	}

	public void apiVotingInfo() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://school-api.example:8080/Api/Vote/ApiVoteChooseInfo?VoteID=" + encodeQueryValue(MainID), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int arg0, String data) {
				super.onSuccess(arg0, data);
				Log.i("msg", data);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (!jsonObject.getBoolean("HasError")) {
						getJsonDate(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}

			}
		});
	}

	public void apiNoticeReadInfo() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://school-api.example:8080/Api/ClassNotice/ApiNoticeReadInfo?MainID=" + encodeQueryValue(MainID), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int arg0, String data) {
				super.onSuccess(arg0, data);
				Log.i("msg", data);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(data);
					if (!jsonObject.getBoolean("HasError")) {
						getJsonDate(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}

			}

		});
	}

	/**
	 * A null value becomes the text "null" (for example, "a b&c" encodes to "a+b%26c"). UTF-8
	 * support is required on every Java platform, so the catch is not expected to run.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void getJsonDate(JSONObject jsonObject) throws JSONException {

		// Only the first element of Data is used. A missing Data, ReadList or UnReadList throws
		// JSONException, which the callers catch and print.
		JSONObject jsonObject2 = jsonObject.getJSONArray("Data").getJSONObject(0);
		JSONArray ReadList = jsonObject2.getJSONArray("ReadList");
		JSONArray unReadList = jsonObject2.getJSONArray("UnReadList");
		Gson gson = new Gson();

		if (ReadList != null) {
			Read = gson.fromJson(ReadList.toString(), new TypeToken<List<Read>>() {
			}.getType());

		}
		if (unReadList != null) {
			unRead = gson.fromJson(unReadList.toString(), new TypeToken<List<Read>>() {
			}.getType());
		}
		handler.sendEmptyMessage(1);

	}

	/**
	 * Message 0 follows a successful mark-all-read.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				// Lets any receiver registered for "REMOVE_ALL_RED" clear its unread markers.
				sendBroadcast(new Intent("REMOVE_ALL_RED"));
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {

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
