/*
 * The audio page of the favourites chooser. The base class keeps only audio favourites, and this
 * class hands them to CollecetionAudioAdapter.
 */
package com.Tortavex.iKuihua.choosefile;

import android.widget.ListAdapter;

/**
 * 选择收藏里的音频
 */
public class CollectionAudioFragment extends CollectionBaseFragment {

	private CollecetionAudioAdapter adapter;

	public CollectionAudioFragment() {
		super(AUDIO);
	}

	@Override
	ListAdapter createAdapter() {
		adapter = new CollecetionAudioAdapter(getActivity());
		return adapter;
	}

	@Override
	void showItems() {
		adapter.setListItems(items);
	}
}
