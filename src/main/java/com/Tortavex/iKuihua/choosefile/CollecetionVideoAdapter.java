/*
 * Backs a list of collected items, one row per CollectionListVo showing its name, size in K, add
 * time and description next to a checkbox. Rows are recycled through a ViewHolder kept as the view
 * tag. Each checkbox keeps three things in step: its item's checked flag, the static selection
 * list in FileChooseViewPage, and that activity's confirm label. So FileChooseViewPage must have
 * set confirm_TV before any box is toggled.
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
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CollectionListVo;

import java.util.ArrayList;
import java.util.List;

public class CollecetionVideoAdapter extends BaseAdapter {
	private Context context;
	private final LayoutInflater mInflater;
	private List<CollectionListVo> collectionListVos = new ArrayList<CollectionListVo>();

	public CollecetionVideoAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public ArrayList<CollectionListVo> getListItems() {
		// Hands back the list object itself, not a copy. The cast holds only while the list last
		// given to setListItems is an ArrayList.
		return (ArrayList<CollectionListVo>) this.collectionListVos;
	}

	public void setListItems(List<CollectionListVo> files) {
		this.collectionListVos = files;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return collectionListVos.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionListVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		if (vi == null) {
			vi = mInflater.inflate(
					R.layout.collection_video_list_item,
					parent, false);
			holder = new ViewHolder(vi);
			// The holder rides on the row, so a recycled convertView reuses its looked-up children
			// instead of calling findViewById again.
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		final CollectionListVo collectionListVo = collectionListVos
				.get(position);
		holder.collection_doc_name.setText(collectionListVo.getSF_FileName());
		holder.collection_doc_size.setText(collectionListVo.getSF_Size() + " K");
		holder.collection_doc_time.setText(collectionListVo.getFa_AddTime());
		holder.remark.setText(collectionListVo.getFa_Desc());

		// a recycled row still carries the listener of its previous item
		holder.isselected.setOnCheckedChangeListener(null);
		// The box is set from the item's own flag while no listener is attached. Restoring a
		// reused row's state therefore cannot add anything to, or remove anything from, the shared
		// selection.
		holder.isselected.setChecked(false);
		if (collectionListVo.isChecked()) {
			holder.isselected.setChecked(true);
		} else {
			holder.isselected.setChecked(false);
		}
		holder.isselected
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// CompoundButton reports only a real change of state, so an item is added
						// once per check and removed once per uncheck. The label then shows the
						// new size; for example, two checked items give 确定(2).
						if (isChecked) {
							collectionListVo.setChecked(true);
							FileChooseViewPage.collectionListVos
									.add(collectionListVo);
						} else {
							collectionListVo.setChecked(false);
							FileChooseViewPage.collectionListVos
									.remove(collectionListVo);
						}
						FileChooseViewPage.confirm_TV
								.setText("确定("
										+ FileChooseViewPage.collectionListVos
												.size() + ")");
					}
				});
		return vi;
	}

	static class ViewHolder {
		TextView collection_doc_name;
		TextView collection_doc_size;
		TextView collection_doc_time;
		TextView remark;
		CheckBox isselected;

		ViewHolder(View view) {
			collection_doc_name = (TextView) view
					.findViewById(R.id.collection_doc_name);
			collection_doc_size = (TextView) view
					.findViewById(R.id.collection_doc_size);
			collection_doc_time = (TextView) view
					.findViewById(R.id.collection_doc_time);
			remark = (TextView) view.findViewById(R.id.remark);
			isselected = (CheckBox) view.findViewById(R.id.isselected);
		}
	}
}
