/*
 * The document page of the favourites chooser. The base class keeps only documents, and
 * CollecetionDocAdapter lists them.
 */
package com.Tortavex.iKuihua.choosefile;

import android.widget.ListAdapter;

/**
 * 选择收藏里的文档
 */
public class CollectionDocFragment extends CollectionBaseFragment {

	private CollecetionDocAdapter adapter;

	public CollectionDocFragment() {
		super(DOC);
	}

	@Override
	ListAdapter createAdapter() {
		adapter = new CollecetionDocAdapter(getActivity());
		return adapter;
	}

	@Override
	void showItems() {
		adapter.setListItems(items);
	}
}
