/*
 * Lists the device's image albums, each row showing a cover thumbnail, the album name and the
 * image count. onCreate copies the helper's album map into two parallel lists that the private
 * adapter reads by position. Tapping a row sends a copy of that album's images and FROM_TYPE to
 * PicGridPickedActivity. When that screen returns result code 1, this screen passes result 1 on to
 * its own caller and closes.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.imagesbucket.AlbumHelper;
import com.Tortavex.iKuihua.imagesbucket.ImageItem;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.androidquery.AQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择图片第一步：相册列表。点相册进PicGridPickedActivity选图，选中的路径由ImageGridAdapter
 * 直接记进发布界面（FROM_TYPE）的selectImagesList；选完后回到发布界面
 */
public class PicBucketActivity extends UMBaseActivity {

	/**
	 * PICK_IMAGES is the request code for the picker. The result code that means "done" is the
	 * literal 1 checked in onActivityResult.
	 */
	private static final int PICK_IMAGES = 1;
	private String FROM_TYPE;
	/**
	 * bucketNames and buckets are parallel lists: entry i of bucketNames names album i in buckets.
	 * They are filled together in one loop so the indexes stay aligned.
	 */
	private List<String> bucketNames = new ArrayList<String>();
	private List<List<ImageItem>> buckets = new ArrayList<List<ImageItem>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		FROM_TYPE = getIntent().getStringExtra("FROM_TYPE");
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Rows appear in the map's iteration order.
		for (Map.Entry<String, List<ImageItem>> entry : helper.getImagesBucketList(true).entrySet()) {
			bucketNames.add(entry.getKey());
			buckets.add(entry.getValue());
		}
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The empty placeholder shows only when no album was found.
		getView(R.id.bucket_empty).setVisibility(buckets.isEmpty() ? View.VISIBLE : View.GONE);
		ListView listView = getView(R.id.bucket_listview);
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PicBucketActivity.this, PicGridPickedActivity.class);
				// A new ArrayList copy of the album is sent as the extra.
				intent.putExtra("imagelist", new ArrayList<ImageItem>(buckets.get(position)));
				intent.putExtra("FROM_TYPE", FROM_TYPE);
				startActivityForResult(intent, PICK_IMAGES);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 closes this screen. Backing out of the picker leaves the album list
		// open for another choice.
		if (requestCode == PICK_IMAGES && resultCode == 1) {// 选图完成
			setResult(1);
			finish();
		}
	}

	private class BucketAdapter extends BaseAdapter {
		private AQuery aq = new AQuery(PicBucketActivity.this);

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_bucket, parent, false);
			}
			List<ImageItem> images = buckets.get(position);
			// The first image is the album cover, so each album is expected to hold at least one
			// image. AQuery's recycle rebinds the reused row view, and 150 is the target width
			// used to downsample the cover.
			aq.recycle(convertView).id(R.id.bucket_image).image(new File(images.get(0).imagePath), 150);
			((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucketNames.get(position));
			((TextView) convertView.findViewById(R.id.bucket_count)).setText(images.size() + "张");
			return convertView;
		}
	}
}
