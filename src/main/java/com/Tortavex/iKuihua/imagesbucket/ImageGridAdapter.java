/*
 * A grid adapter for one album's images that toggles selection when an image is tapped. The
 * constructor picks a publishing activity's static selectImagesList by fromType and marks each
 * item whose path is already in it. Selections therefore carry over between albums and between
 * openings of the grid. A tap adds or removes the path in that shared list, is refused beyond
 * maxCount with message 0 to mHandler, and reports the new count through TextCallback.
 */
package com.Tortavex.iKuihua.imagesbucket;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.AddOutActivity;
import com.Tortavex.iKuihua.classes.HomeworkParentFeedBackActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.RepairPublicActivity;
import com.Tortavex.iKuihua.classes.SchoolBulletinPublicActivity;
import com.Tortavex.iKuihua.classes.UseCarPubliceActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的图片网格。点一张图选中/取消，选中的路径直接记在发布界面的selectImagesList里
 * （由FROM_TYPE决定是哪个界面），超过最多张数时给handler发what=0。
 */
public class ImageGridAdapter extends BaseAdapter {
	private Activity act;
	private List<ImageItem> dataList;
	private Handler mHandler;
	private int maxCount;
	/**
	 * This is the activity's own static list, not a copy, so every add or remove here changes the
	 * selection that screen will publish.
	 */
	private List<String> selectList;
	private TextCallback textcallback = null;
	private AQuery aq;

	public interface TextCallback {
		void onListen(int count);
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public ImageGridAdapter(Activity act, List<ImageItem> list, Handler mHandler, int maxCount, String fromType) {
		this.act = act;
		this.dataList = list == null ? new ArrayList<ImageItem>() : list;
		this.mHandler = mHandler;
		this.maxCount = maxCount;
		this.selectList = selectImagesList(fromType);
		this.aq = new AQuery(act);
		for (ImageItem item : dataList) {
			// Flags on items reused from an earlier grid are reset to match the shared list.
			item.isSelected = selectList.contains(item.imagePath);
		}
	}

	/** 和ZonePublishPicGridViewAdapter里一样按FROM_TYPE找发布界面的已选图片列表 */
	private static List<String> selectImagesList(String fromType) {
		// fromType is compared with equals on constant strings, so a null or unknown fromType
		// falls through to ZonePublishActivity's list. BLOG, LEAVE and DOCUMENT all share
		// OAPublishActivity's list.
		if ("13".equals(fromType)) {
			return HomeworkParentFeedBackActivity.selectImagesList;
		} else if ("111".equals(fromType)) {
			return RepairPublicActivity.selectImagesList;
		} else if ("1111".equals(fromType)) {
			return SchoolBulletinPublicActivity.selectImagesList;
		} else if ("AddOut".equals(fromType)) {
			return AddOutActivity.selectImagesList;
		} else if ("UseCar".equals(fromType)) {
			return UseCarPubliceActivity.selectImagesList;
		} else if ("BLOG".equals(fromType) || "LEAVE".equals(fromType) || "DOCUMENT".equals(fromType)) {
			return OAPublishActivity.selectImagesList;
		}
		return ZonePublishActivity.selectImagesList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
		}
		final ImageView image = (ImageView) convertView.findViewById(R.id.image_grid_img);
		final TextView check = (TextView) convertView.findViewById(R.id.image_grid_check);
		final ImageItem item = dataList.get(position);
		// recycle binds the load to the reused cell so a late load lands in the right view. 200 is
		// the target width for decoding.
		aq.recycle(convertView).id(image).image(new File(item.imagePath), 200);
		showSelected(check, item.isSelected);
		// The listener is set again on every bind so it captures this position's item and check
		// view, not those of an earlier row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected) {
					item.isSelected = false;
					selectList.remove(item.imagePath);
				} else if (selectList.size() >= maxCount) {
					mHandler.sendEmptyMessage(0);
					return;
				} else {
					item.isSelected = true;
					selectList.add(item.imagePath);
				}
				showSelected(check, item.isSelected);
				if (textcallback != null) {
					// The callback receives the size after the change, for example 3 after the
					// third selection.
					textcallback.onListen(selectList.size());
				}
			}
		});
		return convertView;
	}

	private void showSelected(TextView check, boolean selected) {
		check.setText(selected ? "已选" : "选择");
		check.setBackgroundResource(selected ? R.color.image_check_selected : R.color.image_check_unselected);
	}
}
