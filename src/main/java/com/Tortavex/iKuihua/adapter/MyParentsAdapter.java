/*
 * Lists the parents of a child as rows showing name, masked phone number and avatar, and opens
 * MyChildParentInfoActivity for the tapped parent. The adapter is tied to MyChildInfoActivity: it
 * reads that activity's class_id, passes it on as CLASS_ID, and starts the detail screen for a
 * result with request code 101. Avatars are loaded through CommonUtils using a DbUtils handle
 * obtained once in the constructor.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.MyChildInfoActivity;
import com.Tortavex.iKuihua.classes.MyChildParentInfoActivity;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的家长Adapter
 */
@SuppressLint({ "ResourceAsColor", "ViewHolder" })
public class MyParentsAdapter extends BaseAdapter {
	private MyChildInfoActivity context;
	private LayoutInflater inflater;
	// Reassigned on every getView call; it only refers to the row being bound at that moment.
	private ViewHolderChild holderChild;
	private List<ParentVO> parentsList;
	private DbUtils db;
	
	public MyParentsAdapter(MyChildInfoActivity context,List<ParentVO> parentsList) {
		this.inflater = LayoutInflater.from(context);
		this.parentsList = parentsList;
		this.context = context;
		db = CommonUtils.getAvtarDb(context);
	}

	
	public List<ParentVO> getParentsList() {
		return parentsList;
	}



	public void setParentsList(List<ParentVO> parentsList) {
		// Swaps in a copy of the given list so the caller's list and the adapter do not share
		// changes; a null argument makes addAll throw.
		this.parentsList = new ArrayList<ParentVO>();
		this.parentsList.clear();
		this.parentsList.addAll(parentsList);
	}



	@Override
	public int getCount() {
		return parentsList == null ? 0 : parentsList.size();
	}

	@Override
	public Object getItem(int position) {
		return parentsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuse is keyed by position: a recycled view built for another position gets no holder
		// under this key, so a new row is inflated.
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
			convertView = inflater.inflate(R.layout.my_parent_item, null);
			holderChild = new ViewHolderChild();
			holderChild.parents_name = (TextView) convertView.findViewById(R.id.parents_name);
			holderChild.parents_phone = (TextView) convertView.findViewById(R.id.parents_phone);
			holderChild.parents_avatar = (ImageView) convertView.findViewById(R.id.parents_avatar);
			convertView.setTag(2130838327 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		}
		final ParentVO parents = parentsList.get(position);
		//跳转到家长详情页
		RelativeLayout my_parent_item = (RelativeLayout) convertView.findViewById(R.id.my_parent_item);
		// The listener is attached on every bind and captures this position's parent, so a reused
		// row always opens the parent it currently shows.
		my_parent_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyChildParentInfoActivity.class);
				intent.putExtra("parentVO", parents);
				intent.putExtra("CLASS_ID", context.class_id);
				context.startActivityForResult(intent, 101);				
			}
		});
		//昵称
		holderChild.parents_name.setText(parents.getTrueName());
		//电话
		String mobile = parents.getPhone();
		// Keeps the first three characters and everything from index 7 on, and puts four stars in
		// place of indexes 3 to 6, so "12345678901" becomes "123****8901". The phone must have at
		// least 7 characters, or substring throws; a null phone throws too.
		String maskNumber = new StringBuilder(mobile.substring(0, 3)).append("****")
                .append(mobile.substring(7, mobile.length()))  
                .toString();  
		holderChild.parents_phone.setText("手机号：" + maskNumber);		
		//头像
        CommonUtils.changeAvatarByByUserUrl(db, parents.getURL(), holderChild.parents_avatar);
		return convertView;
	}

	class ViewHolderChild {
		ImageView parents_avatar;
		TextView parents_name;
		TextView parents_phone;
	}

}
