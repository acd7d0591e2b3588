/*
 * Builds the full-screen office publish menu: fixed entry layouts wired to the caller's click
 * listener, plus a grid of publish actions taken from the application's menu list. setMenuList
 * runs before the adapter is created; it keeps only entries whose menu ID is one of six known
 * values and whose status is 1, then labels and sorts them by position. A grid tap starts the
 * activity for that entry's menu ID with the extras it expects and then dismisses the popup. A
 * touch released below the panel also dismisses it.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.WorkGridViewAdapter;
import com.Tortavex.iKuihua.classes.AddOutActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.RepairPublicActivity;
import com.Tortavex.iKuihua.classes.UseCarPubliceActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 学校办公发布菜单 **/
public class SchoolFilterPopupWindow extends PopupWindow {
	private View mMenuView;
	private LinearLayout first_LL,none_LL,class_notice_layout,leave_layout,class_repair_layout, school_notice_layout;
	private MyGridView pop_gridview;
	private WorkGridViewAdapter adapter;
	private List<MenuVO> all_menu_list, menu_list;
	private View line1,line2,line3,line4;

	public SchoolFilterPopupWindow(Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.message_popwindow, null);

		first_LL = (LinearLayout) mMenuView.findViewById(R.id.first_LL);
		school_notice_layout = (LinearLayout) mMenuView.findViewById(R.id.school_notice_layout);
		class_notice_layout = (LinearLayout) mMenuView.findViewById(R.id.class_notice_layout);
		class_repair_layout = (LinearLayout) mMenuView.findViewById(R.id.class_repair_layout);
		leave_layout = (LinearLayout) mMenuView.findViewById(R.id.leave_layout);

		line1 = mMenuView.findViewById(R.id.line1);
		line2 = mMenuView.findViewById(R.id.line2);
		line3 = mMenuView.findViewById(R.id.line3);
		line4 = mMenuView.findViewById(R.id.line4);

		// The first row is always hidden; the school notice entry is also hidden when the user has
		// no school ID, either null or the literal text "null".
		first_LL.setVisibility(View.GONE);
		if (MyApplication.USER_INFO.getSchool_ID() == null || "null".equals(MyApplication.USER_INFO.getSchool_ID())) {
			school_notice_layout.setVisibility(View.GONE);
		}
		school_notice_layout.setOnClickListener(itemsOnClick);
		class_notice_layout.setOnClickListener(itemsOnClick);
		class_repair_layout.setOnClickListener(itemsOnClick);
		leave_layout.setOnClickListener(itemsOnClick);

		pop_gridview = (MyGridView) mMenuView.findViewById(R.id.pop_gridview);
		pop_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Must run before the adapter is built, because the adapter takes menu_list at
		// construction.
		setMenuList();
		adapter = new WorkGridViewAdapter(menu_list, context);
		// 自适应
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Four fixed columns sized to the screen: on a 1080 px wide display each column is 270 px,
		// and NO_STRETCH keeps that width.
		pop_gridview.setColumnWidth(width / 4);
		pop_gridview.setStretchMode(GridView.NO_STRETCH);

		pop_gridview.setAdapter(adapter);

		pop_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Each tap compares the tapped entry's menu ID with all six values; at most one
			// matches, and the popup is dismissed even when none does.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// 校务通知
				if (menu_list.get(position).getMenuID() == 1007) {
					Intent home_intent = new Intent();
					home_intent.setClass(context, ZonePublishActivity.class);
					home_intent.putExtra("FROM_TYPE", "6");
					context.startActivity(home_intent);
				}
				// 报修
				if (menu_list.get(position).getMenuID() == 1008) {
					Intent class_repair_intent = new Intent();
					class_repair_intent.setClass(context, RepairPublicActivity.class);
					class_repair_intent.putExtra("repairType", 1);
					context.startActivity(class_repair_intent);
				}
				// 教师请假
				if (menu_list.get(position).getMenuID() == 1009) {
					Intent class_leave_intent = new Intent();
					class_leave_intent.setClass(context, OAPublishActivity.class);
					class_leave_intent.putExtra("TYPE", "LEAVE");
					class_leave_intent.putExtra("repairType", 1);
					class_leave_intent.putExtra("fromParent", false);
					context.startActivity(class_leave_intent);
				}
				// 批办公文
				if (menu_list.get(position).getMenuID() == 1014) {
					context.startActivity(new Intent(context, OAPublishActivity.class).putExtra("TYPE", "DOCUMENT").putExtra("repairType", 1));
				}
				// 外出
				if (menu_list.get(position).getMenuID() == 1015) {
					Intent outIntent = new Intent();
					outIntent.setClass(context, AddOutActivity.class);
					context.startActivity(outIntent);
				}
				// 用车
				if (menu_list.get(position).getMenuID() == 1016) {
					Intent carIntent = new Intent();
					carIntent.setClass(context, UseCarPubliceActivity.class);
					carIntent.putExtra("repairType", 1);
					context.startActivity(carIntent);
				}
				dismiss();
			}
		});

		this.setContentView(mMenuView);

		this.setWidth(LayoutParams.FILL_PARENT);

		this.setHeight(LayoutParams.FILL_PARENT);

		// Focusable so the popup takes key input, which lets the back key close it.
		this.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0x50000000);

		this.setBackgroundDrawable(dw);

		// Any touch event reaching the content view is consumed; one released below pop_layout
		// dismisses the popup.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout).getBottom();

				int y = (int) event.getY();

				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (y > height) {

						dismiss();

					}

				}
				return true;
			}

		});
	}

	public void setMenuList() {
		all_menu_list = MyApplication.menuVOs;
		menu_list = new ArrayList<MenuVO>();
		// These MenuVO objects are the ones held in MyApplication.menuVOs, so the image, name,
		// status and position set below are written onto those shared objects.
		for (MenuVO menuVO : all_menu_list) {
			if (menuVO.getMenuID() == 1007 && menuVO.getMenuStatus() == 1) {
				menuVO.setImageID(R.drawable.btn_conadd_news);
				menuVO.setMenuName("校务通知");
				menuVO.setStatus(0);
				// Positions are two-digit strings compared as text, so "01" sorts before "03" and
				// "09"; a one-digit value such as "9" would sort after "10".
				menuVO.setPosition("01");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1008 && menuVO.getMenuStatus() == 1) {
				menuVO.setImageID(R.drawable.btn_conadd_repair);
				menuVO.setMenuName("报修");
				menuVO.setStatus(0);
				menuVO.setPosition("03");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1009 && menuVO.getMenuStatus() == 1) {
				menuVO.setImageID(R.drawable.btn_conadd_leave);
				menuVO.setMenuName("教师请假");
				menuVO.setStatus(0);
				menuVO.setPosition("04");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1014 && menuVO.getMenuStatus() == 1) {
				menuVO.setImageID(R.drawable.btn_conadd_notice);
				menuVO.setMenuName("批办公文");
				menuVO.setStatus(0);
				menuVO.setPosition("05");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1015 && menuVO.getMenuStatus() == 1) {
				menuVO.setImageID(R.drawable.btn_conadd_wc);
				menuVO.setMenuName("外出");
				menuVO.setStatus(0);
				menuVO.setPosition("08");
				menu_list.add(menuVO);
			}
			if (menuVO.getMenuID() == 1016 && menuVO.getMenuStatus() == 1) {
				menuVO.setImageID(R.drawable.btn_conadd_yc);
				menuVO.setMenuName("用车");
				menuVO.setStatus(0);
				menuVO.setPosition("09");
				menu_list.add(menuVO);
			}
		}
		// Sorting by position puts the grid in the order of menu IDs 1007, 1008, 1009, 1014, 1015,
		// 1016, whatever their order in the source list.
		Collections.sort(menu_list, new VOComparator());
	}

	class VOComparator implements Comparator<MenuVO> {

		public int compare(MenuVO arg1, MenuVO arg2) {
			// Elements here are never null, because setMenuList reads each one's menu ID before
			// adding it, so only the position comparison applies.
			if (arg1 != null && arg2 != null) {
				return arg1.getPosition().compareTo(arg2.getPosition());
			}
			return -1;

		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
