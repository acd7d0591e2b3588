/*
 * Shows one of five option lists chosen by the "Type" extra, each tied to a static RangeVo field
 * on another activity. The option whose ID equals that field is preselected, and the confirm
 * button copies the selected option back into the same field. Types 1 and 2 build fixed lists,
 * while types 3 to 5 take the list from the "RangeList" extra. Results pass only through these
 * static fields, never through an Intent result.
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
public class ChooseUseCarTimeActivity extends UMBaseActivity {
	private ListView listview;
	private List<RangeVo> ranges = new ArrayList<RangeVo>();
	private RangeAdapter rangeAdapter;
	private RelativeLayout layout_back;
	private TextView tv_right;
	//1 ：用车时长，2：用车行程，3：通知 、通告发送范围 4:报修发送范围 5:校园公告范围
	private int Type = 1;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_range);
		tv_title = (TextView)getView(R.id.tv_title);
		// A missing extra yields 0, which matches no branch, so the list stays empty and confirm
		// writes nothing.
		Type = getIntent().getIntExtra("Type", 0);
		if(Type == 1){	
			tv_title.setText("时长");
			ranges.add(new RangeVo("1", "1小时", false));
			ranges.add(new RangeVo("2", "2小时", false));
			ranges.add(new RangeVo("3", "3小时", false));
			ranges.add(new RangeVo("12", "半天", false));
			ranges.add(new RangeVo("24", "一天", false));
			//选中
			for (RangeVo rangeVo : ranges) {
				if(rangeVo.getRangeID().equals(UseCarPubliceActivity.rangeVo.getRangeID()))
					rangeVo.setRangeSelect(true);
			}
		}
		else if (Type == 2) {
			tv_title.setText("行程");
			ranges.add(new RangeVo("1", "单程", false));
			ranges.add(new RangeVo("2", "双程", false));
			//选中
			for (RangeVo rangeVo : ranges) {
				if(rangeVo.getRangeID().equals(UseCarPubliceActivity.rangeVo2.getRangeID()))
					rangeVo.setRangeSelect(true);
			}
		}else if(Type==3){//通知 、通告发送范围
			// The unchecked cast assumes the caller put a List of RangeVo under "RangeList". Each
			// flag is set explicitly so that selections carried over in the passed list are reset
			// to match the static default.
			ranges = (List<RangeVo>) getIntent().getSerializableExtra(
					"RangeList");
			tv_title.setText("发送范围");
			for (RangeVo rangeVo : ranges) {
				if(rangeVo.getRangeID().equals(ZonePublishActivity.defSmsRangeVo.getRangeID())){
					rangeVo.setRangeSelect(true);
				}else{
					rangeVo.setRangeSelect(false);
				}
			}
		}else if(Type==4){//报修发送范围
			ranges = (List<RangeVo>) getIntent().getSerializableExtra(
					"RangeList");
			tv_title.setText("发送范围");
			for (RangeVo rangeVo : ranges) {
				if(rangeVo.getRangeID().equals(RepairPublicActivity.defRange.getRangeID())){
					rangeVo.setRangeSelect(true);
				}else{
					rangeVo.setRangeSelect(false);
				}
			}
		}else if(Type==5){//校园公告范围
			ranges = (List<RangeVo>) getIntent().getSerializableExtra(
					"RangeList");
			tv_title.setText("发送范围");
			for (RangeVo rangeVo : ranges) {
				if(rangeVo.getRangeID().equals(SchoolBulletinPublicActivity.defRange.getRangeID())){
					rangeVo.setRangeSelect(true);
				}else{
					rangeVo.setRangeSelect(false);
				}
			}
		}
		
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
				// In every branch the last flagged option wins, and no flagged option leaves the
				// static field as it was.
				if(Type==1){//用车时长
					for (RangeVo rangeVo : ranges) {
						if (rangeVo.isRangeSelect()) {
							UseCarPubliceActivity.rangeVo = rangeVo;
						}
					}
				}else if(Type==2){//用车行程
					for (RangeVo rangeVo : ranges) {
						if (rangeVo.isRangeSelect()) {
							UseCarPubliceActivity.rangeVo2 = rangeVo;
						}
					}
				}
				else if(Type==3){//通知 、通告发送范围
					for (RangeVo rangeVo : ranges) {
						if (rangeVo.isRangeSelect()) {
							ZonePublishActivity.defSmsRangeVo = rangeVo;
						}
					}
				}else if(Type==4){//报修发送范围
					for (RangeVo rangeVo : ranges) {
						if (rangeVo.isRangeSelect()) {
							RepairPublicActivity.defRange = rangeVo;
						}
					}
				}else if(Type==5){//校园公告发送范围
					for (RangeVo rangeVo : ranges) {
						if (rangeVo.isRangeSelect()) {
							SchoolBulletinPublicActivity.defRange = rangeVo;
						}
					}
				}
				finish();
			}
		});
	
		// The adapter is created after the branches so it sees the list that types 3 to 5 swap in.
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
