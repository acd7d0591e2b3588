/*
 * Lists the classes handed over in the intent, one row per SeasonVo with its name and an icon
 * chosen from its season name. onCreate reads the extras, splits the className string on "、" into
 * classesLists, and gives the SeasonVo list to the adapter, which renders it into the ListView.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.SeasonVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级
 */
public class VilibilityClassActivity extends UMBaseActivity implements View.OnClickListener {
	private RelativeLayout layout_back;//返回
	private ListView class_visibility_listview;//班级列表
	private String className;//班级名称
	private List<String> classesLists = new ArrayList<>();//班级数据
	/**
	 * Replaced in onCreate by the list from the "SeasonVo" extra, which is the list the adapter
	 * then shows.
	 */
	private List<SeasonVo> SeasonVo = new ArrayList<>();//班级数据
	private VisibilityClassAdapter adapter;//可见的班级列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_visibility);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		class_visibility_listview = (ListView) findViewById(R.id.class_visibility_listview);
		className = getIntent().getStringExtra("className");
		SeasonVo = (List<SeasonVo>) getIntent().getSerializableExtra("SeasonVo");

		// For example "一班、二班" becomes two entries; a string without "、" yields a single entry
		// holding the whole string.
		String[] classesListString = className.split("、");
		for (String string : classesListString) {
			classesLists.add(string);
		}
		adapter = new VisibilityClassAdapter(SeasonVo);
		class_visibility_listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			// Routes the back layout through onBackPressed so both ways out take the same path.
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 可见的年级
	 */
	class VisibilityClassAdapter extends BaseAdapter{
		private List<SeasonVo> SeasonVo ;

		public VisibilityClassAdapter(List<SeasonVo> SeasonVo) {
			this.SeasonVo = SeasonVo;
		}
		
		@Override
		public int getCount() {
			// Row count is the size of the list passed to the constructor, that is, the intent's
			// SeasonVo list.
			return SeasonVo.size();
		}

		@Override
		public Object getItem(int position) {
			return SeasonVo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused, so no state
			// carries over between rows.
			View view = LayoutInflater.from(VilibilityClassActivity.this).inflate(R.layout.class_visilibity_listview_item_view, null);
			TextView class_name_text = (TextView) view.findViewById(R.id.class_name_text);//班级说明
			ImageView class_name_img = (ImageView)view.findViewById(R.id.class_name_img);//班级图标

			String name = SeasonVo.get(position).getName();
			if("2".equals(MyApplication.USER_INFO.getUserType())){
				class_name_text.setText(name);
			}
			else{
				class_name_text.setText(name);
			}
			if(SeasonVo  != null){
				String season_Name = SeasonVo.get(position).getSeason_Name();
				// The icon is picked by CommonUtils.setClassImage from this row's season name.
				CommonUtils.setClassImage(class_name_img, season_Name);
			}
			return view;
		}
		
	}
}
