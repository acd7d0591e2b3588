/*
 * Shows up to three contacts, each as a row with name and phone number, and narrows them by
 * phone-number prefix as the user types. Tapping a row sends a message with what 1 and the row's
 * contact to the handler given at construction. getCount and getView read contact_list, which the
 * filter replaces on every result. temp_list holds the full list, copied on the first filter pass,
 * so each later pass starts from all contacts and not from the previous match.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ContactVO;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter implements Filterable {

	private List<ContactVO> contact_list;
	/**
	 * Stays null until the first performFiltering call, then keeps the unfiltered contacts for the
	 * life of the adapter.
	 */
	private ArrayList<ContactVO> temp_list;
	private Handler handler;
	private MyFilter myFilter;
	private Context context = null;
	private final Object mLock = new Object();

	public PhoneNumberAdapter(Context context, List<ContactVO> list,
			Handler handler) {
		super();
		this.context = context;
		this.contact_list = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// Caps the visible rows at three: 10 matches give 3 rows, 2 matches give 2.
		if (contact_list.size() <= 3) {
			return contact_list.size();
		}
		return 3;
	}

	class CacheView {
		TextView nameTextView = null, numberTextView = null;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CacheView cacheView = null;
		// A new row caches its two TextViews in a CacheView tag, so a recycled row skips the
		// findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.phone_number_list_item, null);
			cacheView = new CacheView();
			cacheView.nameTextView = (TextView) convertView
					.findViewById(R.id.nameTextView);
			cacheView.numberTextView = (TextView) convertView
					.findViewById(R.id.numberTextView);
			convertView.setTag(cacheView);
		} else {
			cacheView = (CacheView) convertView.getTag();
		}
		cacheView.nameTextView.setText(contact_list.get(position).getName());
		cacheView.numberTextView.setText(contact_list.get(position)
				.getPhoneNumber());

		// The listener is replaced on every bind, so a recycled row reports the contact at its
		// current position and not at the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				handler.obtainMessage(1, contact_list.get(position)).sendToTarget();
			}

		});

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so every caller shares the same filter.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	class MyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			if (temp_list == null) {
				synchronized (mLock) {
					temp_list = new ArrayList<ContactVO>(contact_list);
				}
			}

			// A null or empty prefix returns a fresh copy of the full snapshot, which restores
			// every contact.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<ContactVO> list = new ArrayList<ContactVO>(
							temp_list);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// The prefix is lowercased and then matched with startsWith against the raw phone
				// number: prefix "138" keeps "13812345678" but not "+8613812345678".
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<ContactVO> values = temp_list;
				int count = values.size();

				ArrayList<ContactVO> newValues = new ArrayList<ContactVO>(count);

				for (int i = 0; i < count; i++) {
					ContactVO value = values.get(i);
					if (value.getPhoneNumber().startsWith(prefixString)) {
						newValues.add(value);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Filter calls this on the UI thread, after performFiltering has run on a worker
			// thread. When there are zero matches the list is set empty and the view is
			// invalidated instead of refreshed.
			contact_list = (List<ContactVO>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}
}
