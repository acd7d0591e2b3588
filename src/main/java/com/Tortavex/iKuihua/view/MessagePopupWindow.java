/*
 * Shows a full-screen, semi-transparent popup holding a grid of publish shortcuts built from the
 * app-wide menu list, plus several fixed entry layouts whose clicks go to the caller's listener.
 * The constructor inflates the layout and hides the fixed sections that do not apply. It then
 * calls setMenuList to filter and sort the enabled menus, and only after that builds the adapter
 * from menu_list, so the order of these steps matters. Tapping a grid cell starts the activity
 * mapped to that cell's menu ID and closes the popup, and a touch released below the content area
 * also closes it.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.WorkGridViewAdapter;
import com.Tortavex.iKuihua.classes.AddOutActivity;
import com.Tortavex.iKuihua.classes.NoClassPageActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.RepairPublicActivity;
import com.Tortavex.iKuihua.classes.SchoolBulletinPublicActivity;
import com.Tortavex.iKuihua.classes.UseCarPubliceActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/***
 * 
 * 自定义ActionSheet的Menu类型
 * 
 */
public class MessagePopupWindow extends PopupWindow {
	/**
	 * Inflated root view; it becomes the content view and also receives the outside-touch
	 * handling.
	 */
	private View mMenuView;
	/**
	 * Enabled menus in display order; setMenuList fills it and the item click handler reads it by
	 * position, so it must line up with the adapter's data.
	 */
	private List<MenuVO> menu_list;
	/**
	 * Refers to the shared list held by MyApplication; setMenuList makes no copy of it.
	 */
	private List<MenuVO> all_menu_list;
	private WorkGridViewAdapter adapter;
	private MyGridView pop_gridview;
	private LinearLayout none_LL;
	private LinearLayout first_LL;
	private LinearLayout school_notice_layout;
	private LinearLayout class_notice_layout;
	private LinearLayout class_repair_layout;
	private LinearLayout leave_layout;
	private View line1;
	private View line2;
	private View line3;
	private View line4;

	public MessagePopupWindow(final Activity context,
			View.OnClickListener itemsOnClick, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.message_popwindow, null);

		first_LL = (LinearLayout) mMenuView.findViewById(R.id.first_LL);
		school_notice_layout = (LinearLayout) mMenuView
				.findViewById(R.id.school_notice_layout);
		class_notice_layout = (LinearLayout) mMenuView
				.findViewById(R.id.class_notice_layout);
		class_repair_layout = (LinearLayout) mMenuView
				.findViewById(R.id.class_repair_layout);
		leave_layout = (LinearLayout) mMenuView.findViewById(R.id.leave_layout);
		line1 = mMenuView.findViewById(R.id.line1);
		line2 = mMenuView.findViewById(R.id.line2);
		line3 = mMenuView.findViewById(R.id.line3);
		line4 = mMenuView.findViewById(R.id.line4);
		// first_LL is hidden here whatever the type argument is.
		first_LL.setVisibility(View.GONE);
		// A school ID that is null or the literal text "null" counts as no school, and the school
		// notice entry is hidden; its click listener is still attached below.
		if (MyApplication.USER_INFO.getSchool_ID() == null
				|| "null".equals(MyApplication.USER_INFO.getSchool_ID())) {// 无学校
			school_notice_layout.setVisibility(View.GONE);
		}
		school_notice_layout.setOnClickListener(itemsOnClick);
		class_notice_layout.setOnClickListener(itemsOnClick);
		class_repair_layout.setOnClickListener(itemsOnClick);
		leave_layout.setOnClickListener(itemsOnClick);
		pop_gridview = (MyGridView) mMenuView.findViewById(R.id.pop_gridview);
		pop_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Must run before the adapter is created, because menu_list stays null until this call
		// fills it.
		setMenuList();
		adapter = new WorkGridViewAdapter(menu_list, context);

		// 屏幕宽度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Four fixed columns split the screen width, e.g. a 1080 px display gives 270 px per
		// column; NO_STRETCH keeps that width instead of spreading leftover space across columns.
		pop_gridview.setColumnWidth(width / 4);
		pop_gridview.setStretchMode(GridView.NO_STRETCH);
		pop_gridview.setAdapter(adapter);
		pop_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each check reads the menu ID at the tapped position; an ID matched by none of
				// the checks starts nothing and only dismisses the popup.
				if (menu_list.get(position).getMenuID() == 1013) {// 校园公告
					Intent intent = new Intent();
					intent.setClass(context, SchoolBulletinPublicActivity.class);
					context.startActivity(intent);// 进发布页
				}
				if (menu_list.get(position).getMenuID() == 1007) {// 班级文化
					Intent intent = new Intent();
					intent.setClass(context, ZonePublishActivity.class);
					intent.putExtra("FROM_TYPE", "6");
					context.startActivity(intent);// 进发布页
				}
				if (menu_list.get(position).getMenuID() == 1008) {// 班级报修
					Intent intent = new Intent();
					intent.setClass(context, RepairPublicActivity.class);
					intent.putExtra("repairType", 1);
					context.startActivity(intent);// 进发布页
				}
				if (menu_list.get(position).getMenuID() == 1009) {// 请假
					Intent intent = new Intent();
					intent.setClass(context, OAPublishActivity.class);
					intent.putExtra("TYPE", "LEAVE");
					intent.putExtra("repairType", 1);
					intent.putExtra("fromParent", false);
					context.startActivity(intent);
				}
				// Class notice, homework and vote need at least one class; with none, the user is
				// sent to NoClassPageActivity and the early return skips dismiss(), so the popup
				// stays shown.
				if (menu_list.get(position).getMenuID() == 1000) {// 班级公告
					if (MyApplication.USER_INFO.getUserClass().size() <= 0) {
						context.startActivity(new Intent(context,
								NoClassPageActivity.class));// 无班级的页面
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, ZonePublishActivity.class);
					intent.putExtra("FROM_TYPE", "5");
					context.startActivity(intent);// 进发布页
				}
				if (menu_list.get(position).getMenuID() == 1001) {// 作业
					if (MyApplication.USER_INFO.getUserClass().size() <= 0) {
						context.startActivity(new Intent(context,
								NoClassPageActivity.class));// 无班级的页面
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, ZonePublishActivity.class);
					intent.putExtra("FROM_TYPE", "3");
					context.startActivity(intent);// 进发布页
				}
				if (menu_list.get(position).getMenuID() == 1004) {// 投票
					if (MyApplication.USER_INFO.getUserClass().size() <= 0) {
						context.startActivity(new Intent(context,
								NoClassPageActivity.class));// 无班级的页面
						return;
					}
					Intent votingIntent = new Intent();
					votingIntent.setClass(context,
							ZonePublishActivity.class);
					votingIntent.putExtra("FROM_TYPE", "11");
					context.startActivity(votingIntent);
				}
				if (menu_list.get(position).getMenuID() == 1015) {// 外出
					Intent outIntent = new Intent();
					outIntent.setClass(context, AddOutActivity.class);
					context.startActivity(outIntent);
				}
				if (menu_list.get(position).getMenuID() == 1016) {// 用车申请
					Intent carIntent = new Intent();
					carIntent.setClass(context, UseCarPubliceActivity.class);
					carIntent.putExtra("repairType", 1);
					context.startActivity(carIntent);
				}
				if (menu_list.get(position).getMenuID() == 1014) {// 公文
					context.startActivity(new Intent(context,
							OAPublishActivity.class).putExtra("TYPE",
							"DOCUMENT").putExtra("repairType", 1));
				}
				if (menu_list.get(position).getMenuID() == 1017) {// 菜谱
					Intent intent = new Intent();
					intent.setClass(context, SchoolBulletinPublicActivity.class);
					intent.putExtra("CookBook", true);
					context.startActivity(intent);
				}
				// Reached for every tap except the early returns taken by the three class-bound
				// IDs.
				dismiss();
			}
		});
		// Width and height fill the parent, so the translucent background covers the screen and
		// touches outside pop_layout still land on mMenuView.
		setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x50000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// Returning true consumes the touch. dismiss() runs only for a touch released below
		// pop_layout.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Compares the touch y, taken in mMenuView's coordinates, with the bottom edge
				// that getBottom reports for pop_layout relative to its parent; the view lookup
				// runs on every event.
				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();
				int y = (int) event.getY();
				// Only the release counts, so a drag that ends below the content closes the popup
				// even if it started inside.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	// 构建已开启的菜单列表
	public void setMenuList() {
		// Rebuilds menu_list from scratch on each call; image IDs and positions are written onto
		// the shared MenuVO objects themselves.
		all_menu_list = MyApplication.menuVOs;
		menu_list = new ArrayList<MenuVO>();
		for (MenuVO menuVO : all_menu_list) {
			// Each enabled ID gets an icon and a two-digit position key; 1013 and 1017 also need
			// getLimitStatus() == 1. The checks are independent, so a duplicate ID in the source
			// list is added twice.
			if (menuVO.getMenuID() == 1007
					&& menuVO.getMenuStatus() == 1) {// 班级文化
				menuVO.setImageID(R.drawable.btn_conadd_news);
				menuVO.setPosition("02");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1013
					&& menuVO.getLimitStatus() == 1
					&& menuVO.getMenuStatus() == 1) {// 校园公告
				menuVO.setImageID(R.drawable.btn_conadd_schnotice);
				menuVO.setPosition("01");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1008
					&& menuVO.getMenuStatus() == 1) {// 班级维修
				menuVO.setImageID(R.drawable.btn_conadd_repair);
				menuVO.setPosition("04");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1009
					&& menuVO.getMenuStatus() == 1) {// 请假
				menuVO.setImageID(R.drawable.btn_conadd_leave);
				menuVO.setPosition("05");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1000
					&& menuVO.getMenuStatus() == 1) {// 班级公告
				menuVO.setImageID(R.drawable.btn_conadd_notice);
				menuVO.setPosition("09");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1001
					&& menuVO.getMenuStatus() == 1) {// 作业
				menuVO.setImageID(R.drawable.btn_conadd_homework);
				menuVO.setPosition("10");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1004
					&& menuVO.getMenuStatus() == 1) {// 投票
				menuVO.setImageID(R.drawable.btn_conadd_vote);
				menuVO.setPosition("11");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1015
					&& menuVO.getMenuStatus() == 1) {// 外出
				menuVO.setImageID(R.drawable.btn_conadd_wc);
				menuVO.setPosition("07");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1016
					&& menuVO.getMenuStatus() == 1) {// 用车申请
				menuVO.setImageID(R.drawable.btn_conadd_yc);
				menuVO.setPosition("06");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1017
					&& menuVO.getLimitStatus() == 1
					&& menuVO.getMenuStatus() == 1) {// 菜谱
				menuVO.setImageID(R.drawable.btn_conadd_food);
				menuVO.setPosition("08");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1014
					&& menuVO.getMenuStatus() == 1) {// 公文
				menuVO.setImageID(R.drawable.btn_conadd_pbgw);
				menuVO.setPosition("03");
				menu_list.add(menuVO);
			}

		}
		// Positions are zero-padded strings, so string order matches numeric order: "02" sorts
		// before "10", where "2" would sort after "10".
		Collections.sort(menu_list, new VOComparator());// 根据position排序
	}

	/**
	 * Orders menus by the position strings set in setMenuList; getPosition() must be non-null for
	 * both, which holds for every entry setMenuList adds.
	 */
	class VOComparator implements Comparator<MenuVO> {

		@Override
		public int compare(MenuVO lhs, MenuVO rhs) {
			if (lhs == null || rhs == null)
				return -1;
			return lhs.getPosition().compareTo(rhs.getPosition());
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
