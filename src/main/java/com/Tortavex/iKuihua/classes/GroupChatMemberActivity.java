/*
 * Fetches the user's chat groups from the server and sorts them by group type into three lists.
 * Each list is shown as one page of a three-page ViewPager, with a tab label above it. onCreate
 * binds the views and then calls apiGetDataList. A successful response fills all_groupList and
 * posts message 0 to the handler, which runs setData. setData splits the groups, builds the
 * fragments and only then attaches the tab clicks and the page listener. Tabs and pages track each
 * other both ways: a tab click selects its page, and a swipe recolours the tabs through setDepart,
 * setParent or setVideo.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.GroupChatVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatMemberActivity extends FragmentActivity implements
		View.OnClickListener {
	private TextView department_tv, parent_tv, video_tv;
	private ImageView add_group_chat;
	private TextView tv_title;
	private View department_view, parent_view, video_view;
	/**
	 * Read from the "read" extra in setData; true makes the second page the first one shown.
	 */
	private boolean isRead = false;
	private int group_size = 0;
	private ViewPager vpPages;
	private ColorStateList zone_green_color, grey_black;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Holds the whole parsed server list; the three lists below are filled from it in setData by
	 * group type 0, 1 and 2.
	 */
	private List<GroupChatVo> all_groupList = new ArrayList<GroupChatVo>();
	private List<GroupChatVo> user_defined_groupList = new ArrayList<GroupChatVo>();
	private List<GroupChatVo> class_groupList = new ArrayList<GroupChatVo>();
	private List<GroupChatVo> depart_groupList = new ArrayList<GroupChatVo>();
	/**
	 * Comes from the "showAddGroup" extra, default true; it sets the add button's visibility and
	 * is passed to every page fragment.
	 */
	private boolean showAddGroup = true;
	private RelativeLayout top_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status flag and the tint are applied only from KitKat on; older devices
		// keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.top_bar_color);// 通知栏所需颜色
		}
		setContentView(R.layout.group_chat_layout);
		// Read before initView, because initView uses it to show or hide the add button.
		showAddGroup = getIntent().getBooleanExtra("showAddGroup", true);
		initView();
		// Started last so every view is bound before the response can reach setData.
		apiGetDataList();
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
		add_group_chat = (ImageView) this.findViewById(R.id.add_group_chat);
		if (showAddGroup)
			add_group_chat.setVisibility(View.VISIBLE);
		else
			add_group_chat.setVisibility(View.GONE);
		add_group_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupChatMemberActivity.this,
						ChooseChatTeacherActivity.class);
				startActivity(intent);
			}
		});
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		Resources resource = getBaseContext().getResources();
		// Fetched once here; setDepart, setParent and setVideo use green for the selected tab's
		// text and grey for the others.
		zone_green_color = resource
				.getColorStateList(R.color.zone_green_color);
		grey_black = resource
				.getColorStateList(R.color.grey_black);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		video_tv = (TextView) findViewById(R.id.video_tv);
		video_view = findViewById(R.id.video_view);
		department_tv = (TextView) findViewById(R.id.department_tv);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
	}

	/*
	 * 私聊班级、部门 ，群发
	 */
	private void setData() {
		// Tab listeners are attached only here, so the tabs do nothing until the group list has
		// loaded.
		video_tv.setOnClickListener(this);
		parent_tv.setOnClickListener(this);
		department_tv.setOnClickListener(this);
		// Each group gets an icon by type. A group whose type is not 0, 1 or 2 goes into no list
		// and appears on no page.
		for (GroupChatVo groupChatVo : all_groupList) {
			if (groupChatVo.getGroupType() == 0) {
				groupChatVo.setImageURL(R.drawable.icon_manger_chat);
				user_defined_groupList.add(groupChatVo);
			}
			if (groupChatVo.getGroupType() == 1) {
				groupChatVo.setImageURL(R.drawable.icon_manger_class);
				class_groupList.add(groupChatVo);
			}
			if (groupChatVo.getGroupType() == 2) {
				groupChatVo.setImageURL(R.drawable.icon_manger_section);
				depart_groupList.add(groupChatVo);
			}
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Page order: page 0 holds type-0 groups under department_tv, page 1 holds type-2 groups
		// under parent_tv, and page 2 holds type-1 groups under video_tv; the last argument passes
		// 1, 2 or 3 to the fragment.
		fragments.add(new GroupChatFragment(user_defined_groupList,
				showAddGroup, 1));
		fragments.add(new GroupChatFragment(depart_groupList, showAddGroup, 2));
		fragments.add(new GroupChatFragment(class_groupList, showAddGroup, 3));
		vpPages.setAdapter(new MyPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragments));
		// A limit of 2 keeps all three pages alive whichever one is shown.
		vpPages.setOffscreenPageLimit(2);
		isRead = getIntent().getBooleanExtra("read", false);
		// The page listener is not attached yet, so setCurrentItem here does not recolour the
		// tabs. performClick on parent_tv runs onClick, which calls setParent. With read false,
		// page 0 is shown and the tab colours stay as the layout sets them.
		if (isRead) {
			vpPages.setCurrentItem(1);
			parent_tv.performClick();
		} else {
			vpPages.setCurrentItem(0);
		}

		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@SuppressLint("ResourceAsColor")
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					setDepart();
				}
				if (position == 1) {
					setParent();
				}
				if (position == 2) {
					setVideo();
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
	}
	
	/**
	 * Highlights the first tab with green text and a visible green underline, and greys the other
	 * two and hides their underlines. Each of the three methods sets all six views, so any one of
	 * them leaves a consistent state.
	 */
	public void setDepart() {
		department_tv.setTextColor(zone_green_color);
		department_view.setBackgroundResource(R.color.zone_green_color);
		department_view.setVisibility(View.VISIBLE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
		video_tv.setTextColor(grey_black);
		video_view.setVisibility(View.GONE);
	}

	public void setParent() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(zone_green_color);
		parent_view.setBackgroundResource(R.color.zone_green_color);
		parent_view.setVisibility(View.VISIBLE);
		video_tv.setTextColor(grey_black);
		video_view.setVisibility(View.GONE);
	}

	public void setVideo() {
		department_tv.setTextColor(grey_black);
		department_view.setVisibility(View.GONE);
		parent_tv.setTextColor(grey_black);
		parent_view.setVisibility(View.GONE);
		video_tv.setTextColor(zone_green_color);
		video_view.setVisibility(View.VISIBLE);
		video_view.setBackgroundResource(R.color.zone_green_color);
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
		// Request code 101 finishes this screen only with RESULT_OK; any other result keeps it
		// open.
		if (requestCode == 101) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab sets its highlight and then selects its page. That selection fires
		// onPageSelected, which applies the same highlight again.
		switch (v.getId()) {
		case R.id.department_tv:
			setDepart();
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			setParent();
			vpPages.setCurrentItem(1);
			break;
		case R.id.video_tv:
			setVideo();
			vpPages.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Message 0 is sent from the success callback once all_groupList is filled; setData then runs
	 * on the looper this handler was created on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setData();
				break;
			}

		}
	};


	/**
	 * Serves fragments from the given list by index. The list reference is held, so the page count
	 * is its current size.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> listFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> framlist) {
			super(fm);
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
	
	public void apiGetDataList() {
		// The dialog opened here is closed in both callbacks; the success path closes it before
		// parsing.
		CommonUtils.showProgressDialog(this, "");
		String Url = "http://school-app.example:8080/Api/ClassNotice/ApiGetChatList";
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String responseString) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, responseString);
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// A missing HasError key throws JSONException, which the outer catch handles.
					// When HasError is true, a toast shows Message and ErrorCode and the group
					// list is left as it is.
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(GroupChatMemberActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<GroupChatVo> lisVos = new ArrayList<GroupChatVo>();
						// A response without a Data key changes nothing and builds no pages.
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								// Cleared before parsing; if Gson then throws, the list stays
								// empty and no message is sent.
								all_groupList.clear();
								List<GroupChatVo> temp_noticeList = gson
										.fromJson(ja.toString(),
												new TypeToken<List<GroupChatVo>>() {
												}.getType());
								all_groupList.addAll(temp_noticeList);
								// The local HTTP callback is also named handler, so the activity's
								// field is reached through the qualified name.
								GroupChatMemberActivity.this.handler.sendEmptyMessage(0);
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
		};
		MyApplication.client.get(Url, handler);
	}

}
