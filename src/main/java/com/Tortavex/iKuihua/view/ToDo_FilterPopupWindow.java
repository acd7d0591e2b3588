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

/**
 * 待办事项--分类过滤条件
 *
 */
public class ToDo_FilterPopupWindow extends PopupWindow{
	private View mMenuView;
	private MyGridView filter_list;
	private TextView confirm_text,cancel_text;

	private QueryPopAdapter queryPopAdapter;
	private String firstKind;
	private String kindFilter;
	private String changeKind;
	private String changeKindFilter;

	public ToDo_FilterPopupWindow(Activity context, int type) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.filter_school_work_window, null);

		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x50000000);
		setBackgroundDrawable(dw);
		filter_list = (MyGridView) mMenuView.findViewById(R.id.filter_list);
		confirm_text = (TextView) mMenuView.findViewById(R.id.confirm_text);
		cancel_text = (TextView) mMenuView.findViewById(R.id.cancel_text);
		queryPopAdapter = new QueryPopAdapter(context);
		queryPopAdapter.setType(type);
		queryPopAdapter.setDefaultStr("所有分类");
		firstKind = "所有分类";
		changeKind = "所有分类";
		kindFilter = "";
		changeKindFilter = "";
		filter_list.setAdapter(queryPopAdapter);
		filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				queryPopAdapter.setDefaultStr(""+ Constant.TODO_SEARCH_PART[position]);
				changeKind = (String) Constant.TODO_SEARCH_PART[position];
				queryPopAdapter.notifyDataSetChanged();

				// The all-categories entry maps to an empty filter, the same value the filter
				// starts with at construction.
				if("所有分类".equals(Constant.TODO_SEARCH_PART[position])){
					changeKindFilter = "";
				}else{
					changeKindFilter = (String) Constant.TODO_SEARCH_PART[position];
				}
			}
		});

		confirm_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kindFilter = changeKindFilter;
				// The shared static is written before the broadcast, so receivers that read it
				// already see the new filter.
				Constant.TODO_WORK_KIND_QUERY_STR = kindFilter;
				firstKind = changeKind;
				Intent intent = new Intent();
				intent.setAction("SCHOOL_WORK_FILTER_CF");
				context.sendBroadcast(intent);
				dismiss();
			}
		});

		cancel_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeKind = firstKind;
				changeKindFilter = kindFilter;
				queryPopAdapter.setDefaultStr(firstKind);
				dismiss();
			}
		});

		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismisses on a release left of the panel's left edge. Returning true consumes
				// every other touch on the backdrop.
				int width = mMenuView.findViewById(R.id.pop_layout).getLeft();
				int x1 = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP
						&& x1 < width) {
					dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * Resets only the adapter's shown selection. The four state fields keep their values.
	 */
	public void setFilterIsInit() {
		queryPopAdapter.setDefaultStr("所有分类");
	}

}
