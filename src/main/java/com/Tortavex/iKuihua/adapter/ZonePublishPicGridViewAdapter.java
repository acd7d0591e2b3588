/*
 * Shows selected attachment paths as a grid, with an extra "add" tile after the last one. Images
 * appear as thumbnails and other files as an icon chosen by extension. getCount decides whether
 * the add tile exists, and getView draws either that tile or a file cell. Tapping a file cell's
 * delete marker edits the shared path list in place. It then copies the result into the static
 * selectImagesList and uploadImages of the screen chosen by from_type, and refreshes the grid.
 * setIsdel must be called before any file cell is drawn.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.AddOutActivity;
import com.Tortavex.iKuihua.classes.HomeworkParentFeedBackActivity;
import com.Tortavex.iKuihua.classes.OAPublishActivity;
import com.Tortavex.iKuihua.classes.RepairPublicActivity;
import com.Tortavex.iKuihua.classes.SchoolBulletinPublicActivity;
import com.Tortavex.iKuihua.classes.UseCarPubliceActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.utils.FujianUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZonePublishPicGridViewAdapter extends BaseAdapter {
	private int selectedPosition = -1;
	Context context;
	private LayoutInflater listContainer;
	/**
	 * Paths or URLs to show. The caller's list object is kept and edited in place on delete, so
	 * the caller sees removals without a callback.
	 */
	private List<String> selectImagesList;
	AQuery aQuery;
	private boolean shape;
	/**
	 * Optional; when null, deletes still update the lists but notify no one.
	 */
	private ImgDeleteListenter imgDeleteListenter;
	/**
	 * Chooses the position where the add tile is hidden ("1" uses 20, all others 9) and which
	 * screen's static lists receive deletions.
	 */
	String from_type;
	/**
	 * Boxed flag read by getView for every file cell; if it is still null there, unboxing throws.
	 */
	private Boolean isdel;

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the grid to redraw.
	 */
	public void setSelectImagesList(List<String> selectImagesList) {
		this.selectImagesList = selectImagesList;
	}

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public Boolean getIsdel() {
		return isdel;
	}

	public void setIsdel(Boolean isdel) {
		this.isdel = isdel;
	}

	/**
	 * Holds the thumbnail view and the delete-marker view of one cell; getView builds a fresh one
	 * on every call.
	 */
	public class ViewHolder {
		public ImageView image;
		public ImageView delImage;
	}

	public ZonePublishPicGridViewAdapter(Context context, List<String> selectImagesList, String from_type) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.selectImagesList = selectImagesList;
		aQuery = new AQuery(context);
		this.from_type = from_type;
	}

	/**
	 * Adds one cell for the add tile while there are fewer than 20 paths: 3 paths give 4 cells,
	 * with the add tile at position 3; 20 paths give 20 cells and no add tile.
	 */
	public int getCount() {
        return selectImagesList.size() < 20 ? selectImagesList.size() + 1 : selectImagesList.size();
    }

	/**
	 * Cells are not looked up by item; getView reads selectImagesList by position directly.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}


	/**
	 * Inflates a new cell on every call instead of reusing convertView, so no earlier cell's state
	 * or listener carries over.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = listContainer.inflate(
				R.layout.zone_scroll_gridview_item, null);
		holder.image = (ImageView) convertView
				.findViewById(R.id.gridview_item_img);
		holder.delImage = (ImageView) convertView
				.findViewById(R.id.gridview_item_delImg);
		convertView.setTag(holder);

		// Binds the shared AQuery to this cell so the image loads below target views inside it.
		AQuery aq = aQuery.recycle(convertView);
		// The position just past the last path is the add tile; it never gets a delete marker.
		if (position == selectImagesList.size()) {
			aq.id(holder.image).image(R.drawable.btn_con_addpic);
			holder.delImage.setVisibility(View.GONE);
			if("1".equals(from_type)){
				// When from_type is "1", the add tile is hidden at position 20; otherwise it is
				// hidden at position 9, leaving that cell present but empty once 9 paths are
				// listed.
				if (position == 20) {
					holder.image.setVisibility(View.GONE);
				}
			}else{
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			}
		} else {
			// The delete marker shows on every file cell or on none, following the adapter-wide
			// isdel flag.
			if (isdel) {
				holder.delImage.setVisibility(View.VISIBLE);
			} else {
				holder.delImage.setVisibility(View.GONE);
			}
			// Loads local thumbnails with a fade-in and rotates them according to the image's
			// orientation data.
			BitmapAjaxCallback callback = new BitmapAjaxCallback();
			callback.animation(AQuery.FADE_IN_NETWORK);
			callback.rotate(true);
			// The extension is compared with its leading dot and ignoring case, so "A.JPG" is
			// treated as a picture.
			String type = FujianUtil.getFileType(selectImagesList.get(position));
			if(".jpg".equalsIgnoreCase(type)||".png".equalsIgnoreCase(type)
					||".jpeg".equalsIgnoreCase(type)||".gif".equalsIgnoreCase(type)){
				// 显示图片
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				File file= new File(selectImagesList.get(position));
				// A path with a file on disk is decoded locally at a target width of 100; any
				// other string is passed to AQuery as a URL.
				if(file.exists())
					aq.id(holder.image).image(file,true,100, callback);
				else
					aq.id(holder.image).image(selectImagesList.get(position));
			}
			else{
				holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Non-image files get a fixed icon by extension. ".rm" matches the audio branch
				// before the video branch, so it shows the music icon. Unknown extensions fall
				// back to icon_none.
				if(".txt".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_txt);
				}
				else if(".doc".equalsIgnoreCase(type)||".docx".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_doc);
				}
				else if(".flv".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_flv);
				}
				else if(".mp3".equalsIgnoreCase(type)||".wav".equalsIgnoreCase(type)||
						".aif".equalsIgnoreCase(type)||".rm".equalsIgnoreCase(type)||".wmv".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_music);
				}
				else if(".pdf".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_pdf);
				}
				else if(".ppt".equalsIgnoreCase(type)||".pptx".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_ppt);
				}
				else if(".rar".equalsIgnoreCase(type)||".rar5".equalsIgnoreCase(type)||
						".zip".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_rar);
				}
				else if(".mp4".equalsIgnoreCase(type)||".avi".equalsIgnoreCase(type)||
						".rmvb".equalsIgnoreCase(type)||".rm".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_video);
				}
				else if(".xls".equalsIgnoreCase(type)||".xlsx".equalsIgnoreCase(type)){
					aq.id(holder.image).image(R.drawable.icon_xls);
				}
				else{
					aq.id(holder.image).image(R.drawable.icon_none);
				}
			}
			// position is captured per cell, so the click removes the index this cell was drawn
			// for.
			holder.delImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener receives the path before it is removed from the list.
					if (imgDeleteListenter != null)
						imgDeleteListenter.delete(selectImagesList
								.get(position));
					selectImagesList.remove(position);
					// The list is rebuilt from a copy so the same list object stays shared with
					// the caller while its contents change.
					ArrayList<String> tempImagesList = new ArrayList<String>();
					tempImagesList.addAll(selectImagesList);
					selectImagesList.clear();
					selectImagesList.addAll(tempImagesList);
					// Mirrors the new list into the static lists of the screen that owns this
					// grid. "BLOG" and "LEAVE" both go to OAPublishActivity. Any from_type not
					// listed, including "1", goes to ZonePublishActivity.
					if("13".equals(from_type)){
						HomeworkParentFeedBackActivity.selectImagesList.clear();
						HomeworkParentFeedBackActivity.selectImagesList.addAll(tempImagesList);
						HomeworkParentFeedBackActivity.uploadImages.clear();
						HomeworkParentFeedBackActivity.uploadImages.addAll(tempImagesList);
					}else if("111".equals(from_type)){
						RepairPublicActivity.selectImagesList.clear();
						RepairPublicActivity.selectImagesList.addAll(tempImagesList);
						RepairPublicActivity.uploadImages.clear();
						RepairPublicActivity.uploadImages.addAll(tempImagesList);
					}else if("1111".equals(from_type)){
						SchoolBulletinPublicActivity.selectImagesList.clear();
						SchoolBulletinPublicActivity.selectImagesList.addAll(tempImagesList);
						SchoolBulletinPublicActivity.uploadImages.clear();
						SchoolBulletinPublicActivity.uploadImages.addAll(tempImagesList);
					}
					else if ("AddOut".equals(from_type)) {
						AddOutActivity.selectImagesList.clear();
						AddOutActivity.selectImagesList.addAll(tempImagesList);
						AddOutActivity.uploadImages.clear();
						AddOutActivity.uploadImages.addAll(tempImagesList);
					}
					else if ("UseCar".equals(from_type)) {
						UseCarPubliceActivity.selectImagesList.clear();
						UseCarPubliceActivity.selectImagesList.addAll(tempImagesList);
						UseCarPubliceActivity.uploadImages.clear();
						UseCarPubliceActivity.uploadImages.addAll(tempImagesList);
					}
					else if ("BLOG".equals(from_type)||"LEAVE".equals(from_type)) {
						OAPublishActivity.selectImagesList.clear();
						OAPublishActivity.selectImagesList.addAll(tempImagesList);
						OAPublishActivity.uploadImages.clear();
						OAPublishActivity.uploadImages.addAll(tempImagesList);
					}
					else{
						ZonePublishActivity.selectImagesList.clear();
						ZonePublishActivity.selectImagesList.addAll(tempImagesList);
						ZonePublishActivity.uploadImages.clear();
						ZonePublishActivity.uploadImages.addAll(tempImagesList);
					}
					// Clears delete mode after a single removal, so the redraw hides every delete
					// marker.
					isdel = false;
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	public ImgDeleteListenter getImgDeleteListenter() {
		return imgDeleteListenter;
	}

	public void setImgDeleteListenter(ImgDeleteListenter imgDeleteListenter) {
		this.imgDeleteListenter = imgDeleteListenter;
	}

	/**
	 * Callback that lets the owning screen react to a removed path.
	 */
	public interface ImgDeleteListenter {
		void delete(String path);
	}
}
