/*
 * Full-screen popup with a grid of classes and a grid of kinds. Taps only change the pending
 * choice (change*). Confirm copies it to the confirmed choice (first*), writes the class ID and
 * kind into the static Constant query fields, broadcasts CLASS_FILTER_CF and dismisses. Cancel, or
 * a touch on the backdrop, dismisses and keeps the old confirmed choice. isShow must be called
 * before each opening to reload the user's classes and reset the pending choice to the confirmed
 * one.
 */
package com.Tortavex.iKuihua.view;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassPopAdapter;
import com.Tortavex.iKuihua.adapter.QueryPopAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.MyApplication;

/**
 * 班级圈筛选框：按班级和分类筛选。确定后写入Constant.CLASS_QUERY_STR（班级ID，""为所有班级）
 * 和KIND_QUERY_STR（分类名，""为所有分类），并发出CLASS_FILTER_CF广播
 */
public class FilterPopupClassWindow extends PopupWindow {
	private static final String ALL_KIND = "所有分类";
	private ClassPopAdapter classPopAdapter;
	private QueryPopAdapter queryPopAdapter;
	/**
	 * This list is shared with classPopAdapter, and isShow refills it in place, so the adapter
	 * sees the change after notifyDataSetChanged.
	 */
	private final List<ClassVO> classes = new ArrayList<ClassVO>();
	/**
	 * Stands for "all classes". Its empty class ID is what gets written to CLASS_QUERY_STR when it
	 * is confirmed.
	 */
	private final ClassVO allClass = new ClassVO();
	/** first*是已确认的选择，change*是表格中正在选的 */
	private ClassVO firstClass = allClass, changeClass = allClass;
	private String firstKind = ALL_KIND, changeKind = ALL_KIND;

	public FilterPopupClassWindow(final Activity context, View.OnClickListener itemsOnClick, int type) {
		super(context);
		View mMenuView = LayoutInflater.from(context).inflate(R.layout.filter_popclasswindow, null);
		((TextView) mMenuView.findViewById(R.id.filter_1)).setText("选择班级");
		((TextView) mMenuView.findViewById(R.id.filter_2)).setText("选择分类");
		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		// Translucent black backdrop at alpha 0x50, about 31% opacity.
		setBackgroundDrawable(new ColorDrawable(0x50000000));
		allClass.setName("所有班级");
		allClass.setClass_ID("");

		classPopAdapter = new ClassPopAdapter(classes, context);
		MyGridView classes_list = (MyGridView) mMenuView.findViewById(R.id.classes_list);
		classes_list.setAdapter(classPopAdapter);
		classes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				changeClass = classes.get(position);
				classPopAdapter.setDefaultClass(changeClass);
				classPopAdapter.notifyDataSetChanged();
			}
		});
		// type 0: Constant.SEARCH_PART
		queryPopAdapter = new QueryPopAdapter(context);
		MyGridView filter_list = (MyGridView) mMenuView.findViewById(R.id.filter_list);
		filter_list.setAdapter(queryPopAdapter);
		filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes Constant.SEARCH_PART directly, so the kind grid must
				// list its cells in that array's order.
				changeKind = (String) Constant.SEARCH_PART[position];
				queryPopAdapter.setDefaultStr(changeKind);
				queryPopAdapter.notifyDataSetChanged();
			}
		});

		mMenuView.findViewById(R.id.confirm_text).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				firstClass = changeClass;
				firstKind = changeKind;
				Constant.CLASS_QUERY_STR = firstClass.getClass_ID();
				// Choosing "all kinds" is written as an empty string, just as "all classes" has an
				// empty ID.
				Constant.KIND_QUERY_STR = ALL_KIND.equals(firstKind) ? "" : firstKind;
				context.sendBroadcast(new Intent("CLASS_FILTER_CF"));
				dismiss();
			}
		});
		mMenuView.findViewById(R.id.cancel_text).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 点面板外关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
		// Called once here so that both grids have data and a highlighted choice before the first
		// showing.
		isShow();
	}

	/** 打开前调用：重新取用户的班级，表格显示已确认的选择 */
	public boolean isShow() {
		classes.clear();
		classes.add(allClass);
		// "All classes" is always the first cell, followed by the user's classes.
		classes.addAll(MyApplication.USER_INFO.getUserClass());
		// Any pending taps from a popup that was dismissed without confirming are dropped here.
		changeClass = firstClass;
		changeKind = firstKind;
		classPopAdapter.setDefaultClass(firstClass);
		queryPopAdapter.setDefaultStr(firstKind);
		classPopAdapter.notifyDataSetChanged();
		queryPopAdapter.notifyDataSetChanged();
		return isShowing();
	}

	/** 下拉刷新清空了筛选条件后调用：回到所有班级、所有分类 */
	public void setFilterIsInit() {
		firstClass = allClass;
		firstKind = ALL_KIND;
		isShow();
	}
}
