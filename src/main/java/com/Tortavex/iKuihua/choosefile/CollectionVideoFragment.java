/*
 * The video page of the favourites chooser. The base class keeps only videos, and
 * CollecetionVideoAdapter lists them.
 */
package com.Tortavex.iKuihua.choosefile;

import android.widget.ListAdapter;

/**
 * 选择收藏里的视频
 */
public class CollectionVideoFragment extends CollectionBaseFragment {

	private CollecetionVideoAdapter adapter;

	public CollectionVideoFragment() {
		super(VIDEO);
	}

	@Override
	ListAdapter createAdapter() {
		adapter = new CollecetionVideoAdapter(getActivity());
		return adapter;
	}

	@Override
	void showItems() {
		adapter.setListItems(items);
	}
}
