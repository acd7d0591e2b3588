/*
 * Shows three fixed bulletin send ranges, preselects the one whose ID matches the static
 * SchoolBulletinPublicActivity.rangeVo, and on confirm writes the selected option back into that
 * static field before finishing. No Intent result is set, so the caller reads the static field.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.RangeAdapter;
import com.Tortavex.iKuihua.entry.RangeVo;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择范围
 * 
 */
public class ChooseSchoolBulletinRangeActivity extends UMBaseActivity {
	private ListView listview;
	private List<RangeVo> ranges = new ArrayList<RangeVo>();
	private RangeAdapter rangeAdapter;
	private RelativeLayout layout_back;
	private TextView tv_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_range);
		listview = (ListView) getView(R.id.listview);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		tv_right = (TextView) getView(R.id.tv_right);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If several options are flagged, the last one wins; if none is flagged, the
				// static field is left unchanged.
				for (RangeVo rangeVo : ranges) {
					if (rangeVo.isRangeSelect()) {
						SchoolBulletinPublicActivity.rangeVo = rangeVo;
					}
				}
				finish();
			}
		});
		
		ranges.add(new RangeVo("10", "全校教师和家长", false));
		ranges.add(new RangeVo("11", "全校教师", false));
		ranges.add(new RangeVo("12", "全校家长", false));
		
		//选中
		for (RangeVo rangeVo : ranges) {
			// The comparison is by ID string, and SchoolBulletinPublicActivity.rangeVo must
			// already be non-null when this activity starts.
			if(rangeVo.getRangeID().equals(SchoolBulletinPublicActivity.rangeVo.getRangeID()))
				rangeVo.setRangeSelect(true);
		}
		rangeAdapter = new RangeAdapter(ranges, this);
		listview.setAdapter(rangeAdapter);
		rangeAdapter.notifyDataSetChanged();
	}
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	        finish();
	    }
}
