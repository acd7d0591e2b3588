/*
 * Feeds a list of ClassVO records into list rows, one row per class, and groups consecutive
 * classes of the same season under a single season header. getView inflates or reuses a row, then
 * fills in the avatar, season name, class name and class number. It also uses the status to decide
 * whether tapping the row opens MyClassInfoActivity. The context must be a MyClassesActivity,
 * because the click handler casts to it to start the detail screen for a result with request code
 * 101. setClassInfos swaps in a copy of a new list, and getCount reports its size, or zero when
 * the list is null.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.MyClassInfoActivity;
import com.Tortavex.iKuihua.classes.MyClassesActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级Adapter
 */
@SuppressLint("ResourceAsColor")
public class MyClassAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Holder of the row currently being bound; it is reassigned on every getView call, so it only
	 * means something inside that call.
	 */
	private ViewHolderChild holderChild;
	private List<ClassVO> classInfos;
	
	public MyClassAdapter(Context mContext, List<ClassVO> classInfos) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.classInfos = classInfos;
	}

	
	/**
	 * @return the classInfos
	 */
	public List<ClassVO> getClassInfos() {
		return classInfos;
	}


	/**
	 * @param classInfos the classInfos to set
	 */
	public void setClassInfos(List<ClassVO> classInfos) {
		// Copies the given entries into a new list, so later changes to the caller's list do not
		// reach the adapter; a null argument makes addAll throw.
		this.classInfos = new ArrayList<ClassVO>();
		this.classInfos.clear();
		this.classInfos.addAll(classInfos);
	}


	@Override
	public int getCount() {
		return classInfos == null || classInfos.size() == 0 ? 0 : classInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// The holder is stored under a key that includes the position, so a recycled view is
		// reused only if it was built for this same position; any other view is dropped and a
		// fresh row is inflated.
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
			convertView = inflater.inflate(R.layout.my_class_item, null);
			holderChild = new ViewHolderChild();
			holderChild.linear_class_title = (LinearLayout) convertView.findViewById(R.id.linear_class_title);
			holderChild.class_avatar = (ImageView) convertView.findViewById(R.id.class_avatar);
			holderChild.class_title = (TextView) convertView.findViewById(R.id.class_title);
			holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
			holderChild.class_id = (TextView) convertView.findViewById(R.id.class_id);
			holderChild.class_tag = (TextView) convertView.findViewById(R.id.class_tag);
			holderChild.class_arrow = (ImageView) convertView.findViewById(R.id.class_arrow);
			convertView.setTag(2130838327 + position, holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		}
		final ClassVO classVO = classInfos.get(position);
		// Visibility is set back to VISIBLE first because a reused row keeps whatever state it was
		// last given.
		holderChild.linear_class_title.setVisibility(View.VISIBLE);
		// The season header shows only on the first row of a run with equal season IDs: for
		// seasons A, A, B the header appears at positions 0 and 2 and is hidden at position 1.
		if (classInfos.size() > 1) {
			if (position > 0) {
				ClassVO lastClassVO = classInfos.get(position - 1);
				if (classVO.getSeasonID().equals(lastClassVO.getSeasonID())) {
					holderChild.linear_class_title.setVisibility(View.GONE);
				}
			}
		}
		
		//先放置图片  
        holderChild.class_avatar.setBackgroundResource(R.drawable.icon_tag_qi_);
        CommonUtils.setClassImage(holderChild.class_avatar, classVO.getSeason_Name());
		
		holderChild.class_title.setText(classVO.getSeason_Name());
		holderChild.class_name.setText(classVO.getName());
		holderChild.class_id.setText(classVO.getClass_NO());

		String status = classVO.getStatus();	
		String status_str = "";
		// Registering the listener also makes the row clickable, so the status check below must
		// run after it to switch clicking off for pending rows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent((MyClassesActivity) mContext, MyClassInfoActivity.class);
				intent.putExtra("classVO", classVO);
				((MyClassesActivity) mContext).startActivityForResult(intent, 101);
			}
		});
		// Status "2" marks a class under review: the row shows the review tag, hides the arrow and
		// ignores taps. Any other status, including null, hides the tag and leaves the row
		// clickable.
		if ("2".equals(status)) {
			status_str = "审核中";
			convertView.setClickable(false);
			holderChild.class_arrow.setVisibility(View.GONE);
			holderChild.class_tag .setVisibility(View.VISIBLE);			
		}else {
			holderChild.class_tag .setVisibility(View.GONE);	
			holderChild.class_arrow.setVisibility(View.VISIBLE);			
		}
		// For rows that are not pending, the tag gets the empty string while it stays hidden.
		holderChild.class_tag.setText(status_str);
		
		return convertView;
	}

	class ViewHolderChild {
		 LinearLayout linear_class_title;
		 ImageView class_avatar;
		 TextView class_title;
		 TextView class_name;
		 TextView class_id;
		 TextView class_tag;
		 ImageView class_arrow;
	}
	
}
