/*
 * Fills grid cells from a list of MenuVO entries. Each getView call inflates a work_grid_item
 * cell, finds its children through the utils ViewHolder helper, and sets the icon, red marker and
 * name from the entry at that position. setList swaps the list and calls notifyDataSetChanged so
 * the grid redraws.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.utils.ViewHolder;

import java.util.List;

/**
 * 工作管理的gridview适配器
 * 
 */
public class WorkGridViewAdapter extends BaseAdapter {
	private List<MenuVO> List;
	private LayoutInflater listContainer; // 视图容器
	Context context;

	public WorkGridViewAdapter(List<MenuVO> list, Context context) {
		this.List = list;
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	/**
	 * 刷新页面
	 * 
	 * @param iList
	 */
	public void setList(List<MenuVO> iList) {
		this.List = iList;
		notifyDataSetChanged();
	}

	public int getCount() {
		return List.size();

	}

	public Object getItem(int arg0) {
		return List.get(arg0);
	}
	public long getItemId(int arg0) {
		return arg0;
	}



	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh cell without a parent, and convertView is never read.
		View view = listContainer.inflate(R.layout.work_grid_item, null);
		TextView work_type_tv = ViewHolder.get(view, R.id.work_type_tv);
		ImageView work_grid_item_IM = ViewHolder.get(view, R.id.work_grid_item_IM1);
		work_grid_item_IM.setBackgroundResource(List.get(position)
				.getImageID());
		TextView work_item_red = ViewHolder.get(view, R.id.work_item_red);
		// The marker shows only for a status above zero. Zero or a negative status uses INVISIBLE,
		// which keeps the marker's space so cell sizes stay the same.
		if (List.get(position).getStatus() > 0) {
			work_item_red.setVisibility(View.VISIBLE);
		} else {
			work_item_red.setVisibility(View.INVISIBLE);
		}
		// An empty name hides the icon but keeps its space, leaving a blank cell. A null name does
		// not equal "", so its icon stays visible.
		if ("".equals(List.get(position).getMenuName())) {
			work_grid_item_IM.setVisibility(View.INVISIBLE);
		} else {
			work_grid_item_IM.setVisibility(View.VISIBLE);
		}
		work_type_tv.setText(List.get(position).getMenuName());
		return view;
	}

}
