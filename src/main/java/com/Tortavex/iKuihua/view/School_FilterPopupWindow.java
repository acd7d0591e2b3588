/*
 * Lets the user pick one school work category from a grid and apply it on confirm. The pick is
 * held in changeKind and changeKindFilter until confirm copies them to firstKind and kindFilter,
 * stores the filter in Constant.SCHOOL_WORK_KIND_QUERY_STR and broadcasts the
 * SCHOOL_WORK_FILTER_CF action. Cancel copies the applied values back over the pending ones.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.content.Context;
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
import com.Tortavex.iKuihua.adapter.QueryPopAdapter;
import com.Tortavex.iKuihua.comm.Constant;

/** 学校工作过滤框 **/
public class School_FilterPopupWindow extends PopupWindow {

	private View mMenuView;
	private TextView confirm_text, cancel_text;
	private MyGridView filter_list;
	private QueryPopAdapter queryPopAdapter;
	/**
	 * firstKind and kindFilter are the applied label and query value, changeKind and
	 * changeKindFilter the pending ones; the all-categories label maps to an empty query value.
	 */
	private String firstKind, changeKind, kindFilter,changeKindFilter;

	public School_FilterPopupWindow(Activity context, int type) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mMenuView = inflater.inflate(R.layout.filter_school_work_window, null);

		this.setContentView(mMenuView);

		this.setWidth(LayoutParams.FILL_PARENT);

		this.setHeight(LayoutParams.FILL_PARENT);

		this.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0x50000000);

		this.setBackgroundDrawable(dw);

		filter_list = (MyGridView) mMenuView.findViewById(R.id.filter_list);

		confirm_text = (TextView) mMenuView.findViewById(R.id.confirm_text);

		cancel_text = (TextView) mMenuView.findViewById(R.id.cancel_text);
		queryPopAdapter = new QueryPopAdapter(context);
		queryPopAdapter.setType(1);

		queryPopAdapter.setDefaultStr("所有分类");
		firstKind = "所有分类";
		changeKind = "所有分类";
		kindFilter = "";
		changeKindFilter = "";
		filter_list.setAdapter(queryPopAdapter);

		filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 分类列表
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The grid position indexes Constant.SCHOOL_SEARCH_PART directly, so the
						// grid's items must be in the same order as that array.
						queryPopAdapter.setDefaultStr("" + Constant.SCHOOL_SEARCH_PART[position]);
						changeKind = (String) Constant.SCHOOL_SEARCH_PART[position];
						queryPopAdapter.notifyDataSetChanged();
						// Choosing the all-categories label clears the pending filter to an empty
						// string instead of storing the label.
						if("所有分类".equals(Constant.SCHOOL_SEARCH_PART[position])){
							changeKindFilter = "";
						}else{
							changeKindFilter = (String) Constant.SCHOOL_SEARCH_PART[position];
						}
					}
				});

		confirm_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				kindFilter = changeKindFilter;
				// The shared query string is written before the broadcast, so a receiver that
				// reads it on the broadcast sees the new value.
				Constant.SCHOOL_WORK_KIND_QUERY_STR = kindFilter;
				firstKind = changeKind;
				Intent intent = new Intent();
				intent.setAction("SCHOOL_WORK_FILTER_CF");
				context.sendBroadcast(intent);
				dismiss();
			}
		});
		cancel_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeKind = firstKind;
				changeKindFilter = kindFilter;
				// Puts the pending pick back to the last confirmed one, so reopening shows the
				// applied category.
				queryPopAdapter.setDefaultStr(firstKind);
				dismiss();
			}
		});

		// A touch released left of the panel dismisses the popup without reverting a pending
		// pick, so the grid keeps showing that pick until cancel or confirm.
		mMenuView.setOnTouchListener(new View.OnTouchListener() {// 点击关闭

					public boolean onTouch(View v, MotionEvent event) {

						int width = mMenuView.findViewById(R.id.pop_layout).getLeft();

						int x = (int) event.getX();

						if (event.getAction() == MotionEvent.ACTION_UP) {

							if (x < width) {

								dismiss();

							}

						}
						return true;
					}

				});

	}

	/**
	 * Resets only the adapter's shown label to all categories; the applied and pending fields and
	 * the shared query string keep their values.
	 */
	public void setFilterIsInit() {
		queryPopAdapter.setDefaultStr("所有分类");
	}

}
