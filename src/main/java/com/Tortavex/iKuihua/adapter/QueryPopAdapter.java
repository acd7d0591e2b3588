package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;

@SuppressLint("ResourceAsColor")
public class QueryPopAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The selected label. It is compared with equals against each array entry, so null highlights
	 * nothing.
	 */
	private String defaultStr;
	/**
	 * One shared holder field, overwritten on each getView call and then used only within that
	 * call.
	 */
	private ViewHolderChild holderChild;
	private LayoutInflater inflater;
	private int type = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDefaultStr() {
		return defaultStr;
	}

	public void setDefaultStr(String defaultStr) {
		this.defaultStr = defaultStr;
	}

	public QueryPopAdapter(Context mContext) {
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Example: type 1 gives SCHOOL_SEARCH_PART.length, and type 5 falls through to
		// SEARCH_PART.length.
		return type == 0 ? Constant.SEARCH_PART.length
				: (type == 1 ? Constant.SCHOOL_SEARCH_PART.length
						: (type == 2 ? Constant.TODO_SEARCH_PART.length
								: Constant.SEARCH_PART.length));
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
	public View getView(final int position, View view, ViewGroup paret) {
		// the holder is tagged under a resource-based key offset by the position
		if (view != null && view.getTag(2130838327 + position) != null) {
			holderChild = (ViewHolderChild) view.getTag(2130838327
					+ position);
		} else {

			view = inflater.inflate(R.layout.class_zone_grid_item, null);

			holderChild = new ViewHolderChild();

			holderChild.class_name = (TextView) view
					.findViewById(R.id.class_name);
			// The key depends on position, so a view is reused only for the position it was first
			// built for. A view recycled from another position has no holder under this key and a
			// new one is inflated.
			view.setTag(2130838327 + position, holderChild);

		}
		// Each type branch sets both the background and the text color, so when defaultStr changes
		// and the grid refreshes, the old highlight is cleared. Types other than 0, 1 and 2 leave
		// the label as inflated.
		if (type == 0) {
			holderChild.class_name.setText("" + Constant.SEARCH_PART[position]);
			if (Constant.SEARCH_PART[position].equals(defaultStr)) {
				holderChild.class_name
						.setBackgroundResource(R.drawable.text_bg_grid_item);
				holderChild.class_name.setTextColor(Color.parseColor("#3eb37a"));
			} else {
				holderChild.class_name
						.setBackgroundResource(R.drawable.text_bg__grid_item_none);
				// Grey is read from resources through the Context, whereas the highlight color is
				// parsed from a hex literal.
				holderChild.class_name.setTextColor(mContext.getResources().getColor(R.color.grey));
			}
		}
		if (type == 1) {
			holderChild.class_name.setText(""
					+ Constant.SCHOOL_SEARCH_PART[position]);
			if (Constant.SCHOOL_SEARCH_PART[position].equals(defaultStr)) {
				holderChild.class_name
						.setBackgroundResource(R.drawable.text_bg_grid_item);
				holderChild.class_name.setTextColor(Color.parseColor("#3eb37a"));
			} else {
				holderChild.class_name
						.setBackgroundResource(R.drawable.text_bg__grid_item_none);
				holderChild.class_name.setTextColor(mContext.getResources().getColor(R.color.grey));
			}
		}
		if (type == 2) {
			holderChild.class_name.setText(""
					+ Constant.TODO_SEARCH_PART[position]);
			if (Constant.TODO_SEARCH_PART[position].equals(defaultStr)) {
				holderChild.class_name
						.setBackgroundResource(R.drawable.text_bg_grid_item);
				holderChild.class_name.setTextColor(Color.parseColor("#3eb37a"));
			} else {
				holderChild.class_name
						.setBackgroundResource(R.drawable.text_bg__grid_item_none);
				holderChild.class_name.setTextColor(mContext.getResources().getColor(R.color.grey));
			}
		}
		return view;
	}

	class ViewHolderChild {
		TextView class_name;
	}

}
