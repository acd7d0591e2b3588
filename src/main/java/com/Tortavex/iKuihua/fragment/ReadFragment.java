/*
 * Shows a list of Read entries with an empty-state view. The list is held in reads, and show draws
 * it only once the adapter exists, so onCreateView draws whatever setReads stored earlier.
 * Subclasses choose the adapter by overriding createAdapter.
 */
package com.Tortavex.iKuihua.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ReadListAdapter;
import com.Tortavex.iKuihua.entry.Read;

import java.util.ArrayList;
import java.util.List;

/**
 * 已读（已投票、已完成）名单
 */
public class ReadFragment extends Fragment {

	protected ReadListAdapter adapter;
	protected List<Read> reads = new ArrayList<Read>();
	private View empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.read_fragment, container, false);
		ListView listView = (ListView) view.findViewById(R.id.read_listview);
		empty = view.findViewById(R.id.read_empty);
		// createAdapter is called here, after the activity is attached, because the overrides need
		// getActivity.
		adapter = createAdapter();
		listView.setAdapter(adapter);
		show();
		return view;
	}

	protected ReadListAdapter createAdapter() {
		return new ReadListAdapter(getActivity());
	}

	/**
	 * 名单可在界面建好之前或之后给出
	 */
	public void setReads(List<Read> reads) {
		// A null list becomes an empty one, so the isEmpty check in show cannot fail.
		this.reads = reads == null ? new ArrayList<Read>() : reads;
		show();
	}

	private void show() {
		// Before onCreateView there is no adapter or empty view yet. The list is only stored until
		// then.
		if (adapter == null) {
			return;
		}
		adapter.setReadList(reads);
		adapter.notifyDataSetChanged();
		empty.setVisibility(reads.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
