/*
 * Shows group chat members as grid cells with a name and an avatar. An entry whose user ID is the
 * empty string is drawn as a single separate image instead of a member. setList replaces the
 * entries and refreshes the grid. Avatars are loaded through CommonUtils.changeAvatarByByUserId
 * with the database handle taken once in the constructor.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.UserVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.ViewHolder;
import com.lidroid.xutils.DbUtils;

import java.util.List;

public class GroupChatGridViewAdapter extends BaseAdapter{
	
	/**
	 *成员头像
	 */
	private List<UserVO> List;
	
	Context context;
	private LayoutInflater listContainer;
	/**
	 * Avatar database handle from CommonUtils.getAvtarDb, obtained once per adapter and reused for
	 * every cell.
	 */
	private DbUtils db;
	
	
	public GroupChatGridViewAdapter(List<UserVO> list,Context context){
		List=list;
		this.context=context;
		
		listContainer=LayoutInflater.from(context);
		db=CommonUtils.getAvtarDb(context);
	}
	
	public void setList(List<UserVO> list){
		this.List=list;
		notifyDataSetChanged(); 
	}
	
	
	@Override
	public int getCount() {
		return List.size();
	}

	@Override
	public Object getItem(int position) {
		return List.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on each call and convertView is ignored, so the visibility set
		// below never carries over from another cell.
		View view=listContainer.inflate(R.layout.group_chat_grid_item, null);
		
		TextView  work_type_tv =ViewHolder.get(view, R.id.work_type_tv);
		ImageView work_grid_item_IM=ViewHolder.get(view, R.id.work_grid_item_IM);
		ImageView  gridview_item_img=ViewHolder.get(view, R.id.gridview_item_img);
		
		UserVO groupMemberVo=List.get(position);
		
		// Only an exact empty string selects the placeholder image. A null user ID fails this
		// equals check and is drawn as a member.
		if("".equals(groupMemberVo.getUserID())){
			
			gridview_item_img.setVisibility(View.VISIBLE);
			work_grid_item_IM.setVisibility(View.GONE);
			work_type_tv.setVisibility(View.GONE);
			
		}else{
			
			work_type_tv.setText(groupMemberVo.getTrueName());
			
			// The avatar is set from the member's URL and user ID through the shared database
			// handle, and name and avatar are made visible while the placeholder is hidden.
			CommonUtils.changeAvatarByByUserId(db, groupMemberVo.getURL(), groupMemberVo.getUserID(), work_grid_item_IM);
			
			gridview_item_img.setVisibility(View.GONE);
			work_grid_item_IM.setVisibility(View.VISIBLE);
			work_type_tv.setVisibility(View.VISIBLE);
		}
		
		return view;
	}

}
