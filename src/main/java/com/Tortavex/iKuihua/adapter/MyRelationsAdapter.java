/*
 * Lists relation entries (ParentVO records) as rows with name, masked phone and avatar. Tapping a
 * row opens AddOrEditRelationActivity in edit mode with that entry. The hosting
 * MyRelationsActivity receives the result under request code 101, and avatars load through
 * CommonUtils with a DbUtils handle fetched once at construction.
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
import com.Tortavex.iKuihua.classes.AddOrEditRelationActivity;
import com.Tortavex.iKuihua.classes.MyRelationsActivity;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关系人Adapter
 */
@SuppressLint({ "ResourceAsColor", "ViewHolder" })
public class MyRelationsAdapter extends BaseAdapter {
	private MyRelationsActivity context;
	private LayoutInflater inflater;
	// Reassigned on each getView call; it only refers to the row being bound at that moment.
	private ViewHolderChild holderChild;
	private List<ParentVO> childrenList;
	private DbUtils db;
	
	public MyRelationsAdapter(MyRelationsActivity context,List<ParentVO> childList) {
		this.inflater = LayoutInflater.from(context);
		this.childrenList = childList;
		this.context = context;
		db = CommonUtils.getAvtarDb(context);
	}

	
	public List<ParentVO> getChildrenList() {
		return childrenList;
	}



	public void setChildrenList(List<ParentVO> childrenList) {
		// Replaces the backing list with a copy, so later edits to the argument are not seen here;
		// passing null makes addAll throw.
		this.childrenList = new ArrayList<ParentVO>();
		this.childrenList.clear();
		this.childrenList.addAll(childrenList);
	}





	@Override
	public int getCount() {
		return childrenList == null ? 0 : childrenList.size();
	}

	@Override
	public Object getItem(int position) {
		return childrenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are reused only when tagged for this same position; otherwise the row layout is
		// inflated again and a new holder is stored.
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
			convertView = inflater.inflate(R.layout.my_relation_item, null);
			holderChild = new ViewHolderChild();
			holderChild.relation_name = (TextView) convertView.findViewById(R.id.relation_name);
			holderChild.relation_phone = (TextView) convertView.findViewById(R.id.relation_phone);
			holderChild.relation_avatar = (ImageView) convertView.findViewById(R.id.relation_avatar);
			convertView.setTag(2130838327 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		}
		final ParentVO relation = childrenList.get(position);
		//昵称
		holderChild.relation_name.setText(relation.getTrueName());
		//电话
		String mobile = relation.getPhone();
		// Masks indexes 3 to 6 with stars, so "12345678901" is shown as "123****8901". A phone
		// shorter than 7 characters, or null, makes this throw.
		String maskNumber = new StringBuilder(mobile.substring(0, 3)).append("****")
                .append(mobile.substring(7, mobile.length()))  
                .toString();  
		holderChild.relation_phone.setText("手机号：" + maskNumber);		
		//头像
        CommonUtils.changeAvatarByByUserUrl(db, relation.getURL(), holderChild.relation_avatar);
        
        RelativeLayout my_relation_item = (RelativeLayout) convertView.findViewById(R.id.my_relation_item);
        // The listener captures this position's entry on each bind; the "EDIT" type tells the
        // opened screen to edit rather than add.
        my_relation_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddOrEditRelationActivity.class);
				intent.putExtra("TYPE", "EDIT");
				intent.putExtra("Relation", relation);
				context.startActivityForResult(intent, 101);				
			}
		});
		return convertView;
	}

	class ViewHolderChild {
		ImageView relation_avatar;
		TextView relation_name;
		TextView relation_phone;
	}

}
