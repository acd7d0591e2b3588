/*
 * A full-screen, dimmed popup with two grids: school stages (SeasonEntity), and the grades of
 * whichever stage is selected. The first stage and its first grade start selected. Picking a stage
 * replaces the grade list and resets the grade choice to that stage's first grade. Confirm
 * broadcasts the chosen stage id and grade name and closes the popup; cancel, or a release left of
 * the panel, just closes it.
 */
package com.Tortavex.iKuihua.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.GradePopAdapter;
import com.Tortavex.iKuihua.adapter.SeasonPopAdapter;
import com.Tortavex.iKuihua.entry.GradeVo;
import com.Tortavex.iKuihua.entry.SeasonEntity;

import java.util.List;

/**
 * 学段和年级筛选
 * 
 */

public class FilterManageClassWindow extends PopupWindow {
	private View mMenuView;
	private TextView filter_1, filter_2,confirm_text, cancel_text;
	private MyGridView classes_list,season_list;
	private LinearLayout choose_class;
	/**
	 * The caller's stage list; a position in season_list indexes straight into it.
	 */
	private List<SeasonEntity> classes;
	/**
	 * Grades of the currently selected stage, reassigned whenever a stage is picked so the grade
	 * click listener indexes the current list.
	 */
	private List<GradeVo> gradeVos;
	private SeasonPopAdapter seasonPopAdapter;
	private GradePopAdapter queryPopAdapter;
	/**
	 * The current grade and stage choices, read by the confirm button when it builds the
	 * broadcast.
	 */
	private GradeVo def_GradeVo; 
	private SeasonEntity def_SeasonEntity;
	public FilterManageClassWindow(Activity context, View.OnClickListener itemsOnClick, int type,List<SeasonEntity> classes) {
		super(context);
		this.classes=classes;
		// classes must be non-empty and its first stage must have at least one grade, otherwise
		// get(0) here or at queryPopAdapter setup throws.
		gradeVos=classes.get(0).getGrade();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.filter_popclasswindow, null);

		filter_1 = (TextView) mMenuView.findViewById(R.id.filter_1);
		filter_2 = (TextView) mMenuView.findViewById(R.id.filter_2);
		filter_1.setText("选择学段");
		filter_2.setText("选择年级");
		
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x50000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		classes_list = (MyGridView) mMenuView.findViewById(R.id.classes_list);
		season_list = (MyGridView) mMenuView.findViewById(R.id.filter_list);
		choose_class=(LinearLayout) mMenuView.findViewById(R.id.choose_class);
		confirm_text = (TextView) mMenuView.findViewById(R.id.confirm_text);
		cancel_text = (TextView) mMenuView.findViewById(R.id.cancel_text);
		
		seasonPopAdapter = new SeasonPopAdapter(classes, context);
		// The adapter marks its default item as selected, and def_SeasonEntity is read back from
		// it so both start on the first stage.
		seasonPopAdapter.setDefaultClass(classes.get(0));
		season_list.setAdapter(seasonPopAdapter);
		def_SeasonEntity= seasonPopAdapter.getDefaultClass();
		season_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a stage resets the grade choice to the new stage's first grade, so that
				// stage must have at least one grade.
				def_SeasonEntity = classes.get(position);
				seasonPopAdapter.setDefaultClass(classes.get(position));
				seasonPopAdapter.notifyDataSetChanged();
				gradeVos=classes.get(position).getGrade();
				def_GradeVo= gradeVos.get(0);
				// queryPopAdapter is assigned only further down, but this listener cannot fire
				// before the constructor has finished, so it is set by then.
				queryPopAdapter.setDefaultClass(gradeVos.get(0));
				queryPopAdapter.setGradeVos(gradeVos);
			}
		});
		// Built from the first stage's grades, with the first grade as the default.
		queryPopAdapter = new GradePopAdapter(gradeVos, context);
		queryPopAdapter.setDefaultClass(gradeVos.get(0));
		classes_list.setAdapter(queryPopAdapter);
		def_GradeVo= queryPopAdapter.getDefaultClass();
		classes_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes gradeVos, which the stage listener keeps in step with the
				// adapter's list.
				def_GradeVo = gradeVos.get(position);
				queryPopAdapter.setDefaultClass(gradeVos.get(position));
				queryPopAdapter.notifyDataSetChanged();
			}
		});
		confirm_text.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The action string 'FILTER_MANAGE_CLASS' carries the extras SeasonID and
				// GradeName, and any receiver registered for that action gets the current choices.
				Intent intent=new Intent("FILTER_MANAGE_CLASS");
				intent.putExtra("SeasonID", def_SeasonEntity.getSeasonID());
				intent.putExtra("GradeName", def_GradeVo.getGradeName());
				context.sendBroadcast(intent);
				dismiss();
			}
		});
		cancel_text.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
			}
		});
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Left edge of pop_layout in mMenuView coordinates; a release left of it lands on
				// the dimmed area. For example, with left=120, x=80 dismisses and x=300 does not.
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

	

}
