/*
 * The pictures page of the favourites chooser. It groups the filtered favourites by add time
 * before handing the groups to CollecetionPicAdapter.
 */
package com.Tortavex.iKuihua.choosefile;

import android.widget.ListAdapter;

import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.entry.CollectionParentList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择收藏里的图片，按收藏时间分组
 */
public class CollectionPicFragment extends CollectionBaseFragment {

	private CollecetionPicAdapter adapter;

	public CollectionPicFragment() {
		super(PIC);
	}

	@Override
	ListAdapter createAdapter() {
		adapter = new CollecetionPicAdapter(getActivity());
		return adapter;
	}

	@Override
	void showItems() {
		List<CollectionParentList> groups = new ArrayList<CollectionParentList>();
		CollectionParentList group = null;
		for (CollectionListVo vo : items) {
			String time = vo.getFa_AddTime() == null ? "" : vo.getFa_AddTime();
			// Only neighbouring items are merged, so times A, A, B, A give three groups. A null
			// time is treated as an empty string.
			if (group == null || !time.equals(group.getTime())) {
				JsonObject json = new JsonObject();
				json.addProperty("Time", time);
				json.add("CollectionListVos", new JsonArray());
				// The group is built through Gson with an empty CollectionListVos array, so it has
				// a list to add to.
				group = new Gson().fromJson(json, CollectionParentList.class);
				groups.add(group);
			}
			group.getCollectionListVos().add(vo);
		}
		adapter.setListItems(groups);
	}
}
