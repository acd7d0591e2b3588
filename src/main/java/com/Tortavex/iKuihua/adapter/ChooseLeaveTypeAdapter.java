/*
 * Lists leave types by their config description and handles taps on the rows itself. In single
 * mode a tap returns the tapped LeaveTypeVO to the calling activity as "leaveType" and closes it.
 * Otherwise a tap adds the type to the static ChooseLeaveTypeActivity.TEMP_TYPE, or removes it if
 * it is already there.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.ChooseLeaveTypeActivity;
import com.Tortavex.iKuihua.entry.LeaveTypeVO;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ChooseLeaveTypeAdapter extends BaseAdapter {
	private List<LeaveTypeVO> objs = new ArrayList<LeaveTypeVO>();
	private LayoutInflater inflater;
	private Activity mContext;
	private ViewHolderChild holderChild;
	private Boolean isSingle;

	public ChooseLeaveTypeAdapter(Activity mContext, List<LeaveTypeVO> leaveTypeVOs) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
		objs = leaveTypeVOs;
	}

	public Boolean getIsSingle() {
		return isSingle;
	}

	public void setIsSingle(Boolean isSingle) {
		this.isSingle = isSingle;
	}

	public List<LeaveTypeVO> getObjs() {
		return objs;
	}

	public void setObjs(List<LeaveTypeVO> objs) {
		// Does not redraw; call notifyDataSetChanged after replacing the list.
		this.objs = objs;
	}

	public int getCount() {
		return objs == null || objs.size() == 0 ? 0 : objs.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// the holder is kept under a tag key derived from a resource id plus the position
		if (convertView != null && convertView.getTag(2130838327 + position) != null) {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		} else {
			convertView = inflater.inflate(R.layout.class_pop_child_item, null);
			holderChild = new ViewHolderChild();
			holderChild.name = (TextView) convertView.findViewById(R.id.name);
			holderChild.icon = (ImageView) convertView.findViewById(R.id.icon);
			holderChild.classes = (ImageView) convertView.findViewById(R.id.classes);
			convertView.setTag(2130838327 + position, holderChild);
		}
		holderChild.classes.setBackgroundResource(R.drawable.icon_i_class);
		holderChild.icon.setVisibility(View.GONE);
		holderChild.classes.setVisibility(View.GONE);
		final LeaveTypeVO classvo = objs.get(position);
		holderChild.name.setText(classvo.getSys_Config_Dec());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isSingle is a Boolean that is unboxed here, so setIsSingle must be called before
				// any row is tapped.
				if (isSingle) {
					Intent intent = new Intent();
					intent.putExtra("leaveType", classvo);
					// -1 is Activity.RESULT_OK.
					mContext.setResult(-1, intent);
					mContext.finish();
				} else {
					// Toggles membership, so tapping a type twice leaves the selection as it was;
					// matching relies on the collection's equality check for LeaveTypeVO.
					if (ChooseLeaveTypeActivity.TEMP_TYPE.contains(classvo)) {
						ChooseLeaveTypeActivity.TEMP_TYPE.remove(classvo);
					} else
						ChooseLeaveTypeActivity.TEMP_TYPE.add(classvo);
				}
				// Redraws the rows after a selection change.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolderChild {
		ImageView icon;
		ImageView classes;
		TextView name;
	}
}
