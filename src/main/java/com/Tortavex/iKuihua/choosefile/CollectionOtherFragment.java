/*
 * The page for other files in the favourites chooser. The base class keeps what matches no other
 * kind, and CollecetionOtherAdapter lists it.
 */
package com.Tortavex.iKuihua.choosefile;

import android.widget.ListAdapter;

/**
 * 选择收藏里的其他文件
 */
public class CollectionOtherFragment extends CollectionBaseFragment {

	private CollecetionOtherAdapter adapter;

	public CollectionOtherFragment() {
		super(OTHER);
	}

	@Override
	ListAdapter createAdapter() {
		adapter = new CollecetionOtherAdapter(getActivity());
		return adapter;
	}

	@Override
	void showItems() {
		adapter.setListItems(items);
	}
}
