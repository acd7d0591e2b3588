/*
 * Shows school notices in a pager, with an inbox page (0) that is always present and a sent page
 * (1) only for teachers allowed to publish. A popup under the "remove all red" button, shared with
 * both fragments, calls the mark-as-read endpoint. On success it sends a REMOVE_ALL_RED broadcast.
 * Any click or touch handled by the activity first dismisses an open popup. Tab taps and swipes
 * both end in setTab through the page-change listener.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.fragment.SchoolNoticeFragment;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 校务通知：收件箱（IsMine 0），能发布的教师另有已发送页（IsMine 1）
 */
public class SchoolNoticeActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager vpPages;
	private TextView department_tv, parent_tv;
	private View department_view, parent_view;
	/**
	 * The fragments receive this same popup in their constructors, so they share it with the
	 * activity's dismiss logic.
	 */
	private PopupWindow popupWindow;
	/**
	 * MainType comes from the "fromType" extra. It goes to each fragment and to the mark-as-read
	 * request.
	 */
	private String MainType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_notice_layout);
		MainType = getIntent().getStringExtra("fromType");
		// The caller must supply a NoticeVO under "noticeVO". A null group name falls back to the
		// default title.
		NoticeVO noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		((TextView) findViewById(R.id.tv_title)).setText(noticevo.getGroupName() == null ? "校务通知" : noticevo.getGroupName());
		findViewById(R.id.layout_back).setOnClickListener(this);
		findViewById(R.id.add_notification_image).setOnClickListener(this);
		findViewById(R.id.remove_all_red_btn).setOnClickListener(this);
		department_tv = (TextView) findViewById(R.id.department_tv);
		parent_tv = (TextView) findViewById(R.id.parent_tv);
		department_view = findViewById(R.id.department_view);
		parent_view = findViewById(R.id.parent_view);
		department_tv.setText("收件箱");
		parent_tv.setText("已发送");
		department_tv.setOnClickListener(this);
		parent_tv.setOnClickListener(this);

		View contentView = LayoutInflater.from(this).inflate(R.layout.remove_red_pop, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				apiMarkAsRead();
			}
		});
		// The constructor asks for a focusable popup, but setFocusable(false) just below overrides
		// that. The popup is closed by the activity's touch and click handlers.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(false);

		// 教师且校务通知开通、有发布权限时可以发布，也就有已发送页
		boolean canPublish = false;
		// Only user type "1" is checked. Any menu entry with ID 1007, MenuStatus 1 and LimitStatus
		// 1 grants publishing.
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			for (MenuVO menuVO : MyApplication.menuVOs) {
				if (menuVO.getMenuID() == 1007 && menuVO.getMenuStatus() == 1 && menuVO.getLimitStatus() == 1) {
					canPublish = true;
				}
			}
		}
		final List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new SchoolNoticeFragment(noticevo, MainType, popupWindow, 0));
		// Without publish rights there is a single page, and the tab strip and publish button are
		// hidden, so the sent tab cannot be reached.
		if (canPublish) {
			fragments.add(new SchoolNoticeFragment(noticevo, MainType, popupWindow, 1));
		} else {
			findViewById(R.id.tab_LL).setVisibility(View.GONE);
			findViewById(R.id.add_notification_image).setVisibility(View.GONE);
		}
		vpPages = (ViewPager) findViewById(R.id.vp_infodetial_pages);
		vpPages.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		vpPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setTab(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// The initial page is highlighted here because the page-change listener does not fire for
		// it.
		setTab(0);
	}

	private void setTab(int position) {
		Resources res = getResources();
		department_tv.setTextColor(res.getColorStateList(position == 0 ? R.color.zone_green_color : R.color.grey_black));
		parent_tv.setTextColor(res.getColorStateList(position == 1 ? R.color.zone_green_color : R.color.grey_black));
		department_view.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		parent_view.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close the popup, then fall through to normal handling.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 全部设为已读，成功后各页去掉红点
	 */
	private void apiMarkAsRead() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://school-api.example:8080/Api/ClassNotice/ApiMarkAsRead?MainType=" + MainType, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(SchoolNoticeActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// Only a success without HasError sends REMOVE_ALL_RED. Server errors are
						// toasted instead.
						sendBroadcast(new Intent("REMOVE_ALL_RED"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// While the popup is open, any click only closes it and does nothing else, even on back or
		// a tab.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			return;
		}
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.add_notification_image:
			// Publishing opens ZonePublishActivity with FROM_TYPE "6".
			startActivity(new Intent(this, ZonePublishActivity.class).putExtra("FROM_TYPE", "6"));
			break;
		case R.id.remove_all_red_btn:
			// The popup drops down 30 pixels below the button that opened it.
			popupWindow.showAsDropDown(v, 0, 30);
			break;
		case R.id.department_tv:
			vpPages.setCurrentItem(0);
			break;
		case R.id.parent_tv:
			vpPages.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
}
