/*
 * Shows collected items as a grid of thumbnails with checkboxes. Each image is loaded from the
 * item's URL through MyApplication.AQUERY, with R.drawable.avatardef as the fallback. Checking or
 * unchecking a cell updates the item's flag, FileChooseViewPage's static selection list and its
 * confirm label, the same way the list adapter does.
 */
package com.Tortavex.iKuihua.choosefile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.CollectionListVo;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.List;

public class CollectionGridAdapter extends BaseAdapter {
	private List<CollectionListVo> urls;
	private Context context;

	public CollectionGridAdapter(List<CollectionListVo> urList, Context context) {
		super();
		// The caller's list is kept by reference, so later edits to it appear after
		// notifyDataSetChanged.
		this.urls = urList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call and convertView is ignored, so each checkbox
		// starts out with no listener attached.
		View vi = LayoutInflater.from(context).inflate(
				R.layout.collection_item_image_grid, parent, false);
		final CollectionListVo collectionListVo = urls.get(position);
		ImageView iconView = (ImageView) vi.findViewById(R.id.image);
		MyApplication.AQUERY.id(iconView).image(
				urls.get(position).getUrl(), Constant.MEMCACHE,
				Constant.FILECACHE, 150, R.drawable.avatardef);
		CheckBox isselected = (CheckBox) vi.findViewById(R.id.isselected);
		// Because the box is new and has no listener yet, setting its state from the item here
		// cannot touch the shared selection. The listener is attached only afterwards.
		isselected.setChecked(false);
	
		if (collectionListVo.isChecked()) {
			isselected.setChecked(true);
		} else {
			isselected.setChecked(false);
		}
		isselected.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The label shows the selection size after each change; for example, the first
				// check gives 确定(1).
				if (isChecked) {
					collectionListVo.setChecked(true);
					FileChooseViewPage.collectionListVos.add(collectionListVo);
				} else {
					collectionListVo.setChecked(false);
					FileChooseViewPage.collectionListVos.remove(collectionListVo);
				}
				FileChooseViewPage.confirm_TV.setText("确定("
						+ FileChooseViewPage.collectionListVos.size() + ")");
			}});
		return vi;
	}

}
