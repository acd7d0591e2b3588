/*
 * Shows each RangeVo with a mark when it is selected. The selection lives in the RangeVo objects
 * shared with the caller, not in the adapter. A tap rewrites the flag on every item and then
 * redraws the list.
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
import com.Tortavex.iKuihua.entry.RangeVo;

import java.util.List;

/**
 * A single-choice list of ranges. A tapped row becomes the only selected RangeVo; the screen reads
 * isRangeSelect() when the user confirms.
 */
public class RangeAdapter extends BaseAdapter {

	private List<RangeVo> ranges;
	private LayoutInflater inflater;

	public RangeAdapter(List<RangeVo> ranges, Context context) {
		this.ranges = ranges;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ranges.size();
	}

	@Override
	public Object getItem(int position) {
		return ranges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.range_item, parent, false);
		}
		final RangeVo rangeVo = ranges.get(position);
		((TextView) convertView.findViewById(R.id.range_name)).setText(rangeVo.getRangeName());
		ImageView select = (ImageView) convertView.findViewById(R.id.range_select);
		// INVISIBLE rather than GONE keeps the row width the same whether or not the row is
		// marked.
		select.setVisibility(rangeVo.isRangeSelect() ? View.VISIBLE : View.INVISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing by identity clears every other row, so exactly one stays selected
				// after a tap, even if several were selected before.
				for (RangeVo r : ranges) {
					r.setRangeSelect(r == rangeVo);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
