/*
 * Backs a two-level expandable list of departments and their users, and keeps each department's
 * check state derived from its users. Data comes in through setClasses. getGroupView and
 * getChildView bind rows from that data, and the department state is recomputed on every bind. In
 * multi-select mode, toggling a department box copies the box's new state, kept in the shared
 * isChecked field, to the department and all its users. Toggling a user box updates only that
 * user. Both refresh the list. With isRadio set, the boxes are hidden, and tapping a user row
 * hands that user back to the calling Activity and closes it.
 */
package com.Tortavex.iKuihua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.PiWenDepartVo;
import com.Tortavex.iKuihua.entry.PiWenUserVo;

import java.util.Collections;
import java.util.List;

public class ChoosePiWenDepartmentAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Latest state reported by a department checkbox's checked-change listener. The click listener
	 * reads it, which works because a CompoundButton toggles itself, firing the checked-change
	 * listener, before it runs its click listener.
	 */
	protected boolean isChecked;
	
	NoticeVO noticeVO = new NoticeVO();
	
	/**
	 * Departments shown as groups; null gives zero groups.
	 */
	private List<PiWenDepartVo> departVOs;

	/**
	 * Used to inflate rows. In isRadio mode it must be an Activity, because a user tap casts it to
	 * set the result and finish.
	 */
	private Context context;
	
	private PopupWindow popWindow;
	

	private boolean isRadio;	//是否是一次性点击拿返回值
	
	/**
	 * 构造方法
	 */
	public ChoosePiWenDepartmentAdapter(Context context,boolean isRadio) {
		this.context = context;
		this.isRadio = isRadio;
	}

	public List<PiWenDepartVo> getClasses() {
		return departVOs;
	}

	/**
	 * Keeps the caller's list reference, so the checked flags written here are visible to the
	 * caller through the same objects.
	 */
	public void setClasses(List<PiWenDepartVo> classes) {
		this.departVOs = classes;
	}

	@Override
	public int getGroupCount() {
		return departVOs == null ? 0 : departVOs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null user list counts as zero children; the department itself must exist at
		// groupPosition.
		return departVOs.get(groupPosition).getUsers() == null ? 0 : departVOs.get(groupPosition).getUsers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return departVOs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return departVOs.get(groupPosition).getUsers().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are recycled: a new row caches its views in a ViewHolder tag, and a reused row
		// reads them back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_group_tree_item, null);
			holder.group_checkbox = (CheckBox)convertView.findViewById(R.id.group_checkbox);
			holder.class_name_imageview = (ImageView)convertView.findViewById(R.id.class_name_imageview);
			holder.topView =(LinearLayout)convertView.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView)convertView.findViewById(R.id.item_class_value2);
			holder.itemView =(RelativeLayout)convertView.findViewById(R.id.item_view);
			holder.checkBox =(ImageView)convertView.findViewById(R.id.item_group_checkbox);
			holder.name =(TextView)convertView.findViewById(R.id.item_group_value1);
			holder.content =(TextView)convertView.findViewById(R.id.item_group_value2);
			
			holder.topViewIcon = (ImageView)convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView)convertView.findViewById(R.id.top_menu_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		//是否是一次性点击拿返回值
		if(isRadio){
			// Only hides the box. This holds up under recycling because isRadio is fixed for the
			// adapter's life.
			holder.group_checkbox.setVisibility(View.GONE);
		}
		
		// Listeners are reattached on every bind so they capture this groupPosition, not the one
		// the recycled row last showed.
		holder.group_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the state captured by the checked-change listener to the department and
				// every user; a null user list is treated as empty.
				PiWenDepartVo departVO = departVOs.get(groupPosition);
				departVO.setChecked(isChecked);
				List<PiWenUserVo> teacherVOs = departVO.getUsers();
				if (teacherVOs == null)
					teacherVOs = Collections.emptyList();
				for (PiWenUserVo teacherVO : teacherVOs) {
					teacherVO.setChecked(isChecked);
				}
				notifyDataSetChanged();
			}
		});
		
		holder.group_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				isChecked = isCheck;
			}
			
		});
		
		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		
		// A department is checked only when it has users and all of them are checked. For example,
		// three users with one unchecked gives false, and zero users also gives false.
		PiWenDepartVo departVO = departVOs.get(groupPosition);
		List<PiWenUserVo> teacherVOs = departVO.getUsers();
		if (teacherVOs == null)
			teacherVOs = Collections.emptyList();
		// Shows the user count, for example " [3]".
		holder.content.setText(" [" + teacherVOs.size() + "]");
		departVO.setChecked(true);
		if(teacherVOs.size()<=0)
			departVO.setChecked(false);
		for (PiWenUserVo teacherVO : teacherVOs) {
			if(!teacherVO.isChecked()){
				departVO.setChecked(false); 
				break;
			}
		}
		
		// The checked-change listener is already attached, so when this changes a recycled box it
		// also rewrites isChecked.
		holder.group_checkbox.setChecked(departVO.isChecked());
		holder.name.setText(departVO.getName());
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
		
		if(isExpanded){
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		}else{
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}

		return convertView;
	}
	
	private static class ViewHolder {
		
		CheckBox group_checkbox;
		ImageView class_name_imageview;
		TextView item_class_value2;
		LinearLayout topView;
		
		TextView name;
		RelativeLayout itemView;
		ImageView checkBox;
		TextView content;
		
		ImageView topViewIcon;
		TextView topViewText;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild = null;
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_child_tree_item, null);
			holderChild.checkBox =(ImageView)convertView.findViewById(R.id.item_child_checkbox);
			holderChild.child_checkbox =(CheckBox)convertView.findViewById(R.id.child_checkbox);
			holderChild.avatar =(ImageView)convertView.findViewById(R.id.item_child_avatar);
			holderChild.name =(TextView)convertView.findViewById(R.id.item_child_name);
			convertView.setTag(holderChild);
		} else {
			holderChild =(ViewHolderChild)convertView.getTag();
		}
		
		// Avatars are never shown in this list.
		holderChild.avatar.setVisibility(View.GONE);
		
		//是否是一次性点击拿返回值
		if(isRadio)
			holderChild.child_checkbox.setVisibility(View.GONE);
		
		// Writes the box's new state straight into that user. The refresh then lets getGroupView
		// recompute the department box.
		holderChild.child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Object obj = departVOs.get(groupPosition).getUsers().get(childPosition);
				if(obj instanceof PiWenUserVo){
					PiWenUserVo teachervo = (PiWenUserVo)obj;
					
					teachervo.setChecked(isChecked);
				}
				notifyDataSetChanged();
			}
		});
		
		// A null user list leaves the row unbound; getChildrenCount already reports no children in
		// that case.
		if (null != departVOs.get(groupPosition).getUsers()) {
			Object obj = departVOs.get(groupPosition).getUsers().get(childPosition);
			
			if(obj instanceof PiWenUserVo){
				final PiWenUserVo teachervo = (PiWenUserVo)obj;
				holderChild.name.setText(teachervo.getName());
				holderChild.child_checkbox.setChecked(teachervo.isChecked());
				
				final ViewHolderChild child = holderChild;
				// In isRadio mode a tap returns this user under selectPerson with RESULT_OK and
				// finishes the Activity. Otherwise it clicks the box, so tapping anywhere on the
				// row toggles the user.
				convertView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
						if(isRadio){
							//返回数据 ，给调用它的页面
							Intent intent = new Intent();
							// The user travels as an intent extra, so PiWenUserVo must be
							// Serializable or Parcelable.
							intent.putExtra("selectPerson",teachervo);
							((Activity)context).setResult(Activity.RESULT_OK,intent);
							((Activity)context).finish();
						}else{
							child.child_checkbox.performClick();
						}
					}});
			}
		}
		return convertView;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// False, so child taps are left to each row's own click listener.
		return false;
	}
	
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	
	
	private static class ViewHolderChild {
		ImageView checkBox;
		CheckBox child_checkbox;
		ImageView avatar;
		TextView name;
	}
}
