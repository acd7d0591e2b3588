/*
 * Supplies a fixed two-row list for picking a gender: row 0 shows 男 and row 1 shows 女. The check
 * image is visible only on the row whose text equals defaultGender, so the empty default marks
 * neither row. getItem and getItemId return null and 0, so callers must read the choice from the
 * row position.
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

@SuppressLint("ResourceAsColor")
public class GenderPopAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;

	private String defaultGender = "";

	private ViewHolderChild holderChild;

	public GenderPopAdapter(Context mContext) {
		
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);

	}

	public String getDefaultGender() {
		return defaultGender;
	}

	public void setDefaultGender(String defaultGender) {
		// Does not call notifyDataSetChanged, so a new value shows only when rows are next bound.
		this.defaultGender = defaultGender;
	}

	@Override
	public int getCount() {
		return 2;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// 标签键须为资源ID
		if (convertView != null && convertView.getTag(2130838327 + position) != null) {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		} else {
			convertView = inflater.inflate(R.layout.class_pop_item, null);
			holderChild = new ViewHolderChild();
			holderChild.class_name = (TextView) convertView.findViewById(R.id.class_name);
			holderChild.class_select = (ImageView) convertView.findViewById(R.id.class_select);
			convertView.setTag(2130838327 + position, holderChild);
		}

		// Every position other than 0 is treated as the 女 row.
		if(position==0){

			holderChild.class_name.setText("男");
			if ("男".equals(defaultGender)) {
				holderChild.class_select.setVisibility(View.VISIBLE);

			} else {
				holderChild.class_select.setVisibility(View.INVISIBLE);

			}
		}else{

			holderChild.class_name.setText("女");
			if ("女".equals(defaultGender)) {
				holderChild.class_select.setVisibility(View.VISIBLE);

			} else {
				holderChild.class_select.setVisibility(View.INVISIBLE);

			}
		}

		return convertView;
	}

	class ViewHolderChild {
		TextView class_name;
		ImageView class_select;
	}



}
