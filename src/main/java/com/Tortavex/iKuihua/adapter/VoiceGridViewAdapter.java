/*
 * Shows recorded voice clips in a grid, each cell with a play icon, a delete button and a length
 * label. Clips play one at a time through the MediaPlayer passed in. The icon-to-flag map and the
 * icon list are either created per adapter or shared with the caller, depending on the
 * constructor. A tap clears every flag, sets its own, animates its icon and prepares the file
 * synchronously; a tap on the playing cell stops it. Deleting tells the optional listener the file
 * path, then removes the item and rebinds.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.VoiceVo;
import com.Tortavex.iKuihua.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 语音显示适配器
 * 
 */

public class VoiceGridViewAdapter extends BaseAdapter {

	private Context context;// 运行上下文
	private List<VoiceVo> voiceVos;// 语音列表
	private MediaPlayer voiceMediaPlayer;

	private DeleteListener deleteListener;

	/**
	 * Maps each bound icon to whether its clip is playing; getView puts false for every icon it
	 * binds.
	 */
	private Map<ImageView, Boolean> isPlayMap;
	private List<ImageView> imageViews;

	private boolean isPlay = false;

	/**
	 * Creates a private map and list, so no other adapter sees this grid's playing state.
	 */
	public VoiceGridViewAdapter(List<VoiceVo> voiceVos, Context context,
			MediaPlayer mediaPlayer) {
		super();
		this.voiceVos = voiceVos;
		this.context = context;
		this.voiceMediaPlayer = mediaPlayer;
		isPlayMap = new HashMap<ImageView, Boolean>();
		imageViews = new ArrayList<ImageView>();
	}

	/**
	 * Uses the caller's map and list, letting several adapters share one playing state.
	 */
	public VoiceGridViewAdapter(List<VoiceVo> voiceVos, Context context,
			MediaPlayer mediaPlayer, Map<ImageView, Boolean> map,
			List<ImageView> imageViews) {
		super();
		this.voiceVos = voiceVos;
		this.context = context;
		this.voiceMediaPlayer = mediaPlayer;
		this.isPlayMap = map;
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return voiceVos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.voiceVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.voice_scroll_gridview_item, null);
		RelativeLayout paly_voice_rl = ViewHolder.get(view, R.id.paly_voice_rl);
		TextView text_time = ViewHolder.get(view, R.id.text_time);
		ImageView gridview_item_delImg = ViewHolder.get(view,
				R.id.gridview_item_delImg);
		final ImageView gridview_item_img = ViewHolder.get(view,
				R.id.gridview_item_img);
		gridview_item_img.setBackgroundResource(R.drawable.icon_vioce_03);
		// The contains check skips the same view object only. Recycled views are reused, so each
		// one is added once.
		if (!imageViews.contains(gridview_item_img)) {
			imageViews.add(gridview_item_img);
		}
		gridview_item_delImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets the file path before the item is removed; position is the one
				// captured when this cell was last bound.
				if (deleteListener != null) {
					// 删除监听
					deleteListener.delete(voiceVos.get(position).getFilePath());
				}
				voiceVos.remove(position);
				// Rebinding recaptures positions, so later clicks on shifted cells use their new
				// index.
				notifyDataSetChanged();
			}
		});
		isPlayMap.put(gridview_item_img, false);
		text_time.setText(voiceVos.get(position).getTime() + "'");
		paly_voice_rl.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears every flag and repaints every icon static before marking this one, so at
				// most one cell shows as playing.
				if (!isPlayMap.get(gridview_item_img)) {
					Set<Entry<ImageView, Boolean>> sets = isPlayMap.entrySet();
					Iterator<Entry<ImageView, Boolean>> iterator = sets
							.iterator();
					while (iterator.hasNext()) {
						Entry<ImageView, Boolean> entry = iterator
								.next();
						ImageView view = entry.getKey();
						isPlayMap.put(view, false);
					}
					isPlayMap.put(gridview_item_img, true);
					for (ImageView imageView : imageViews) {
						imageView
								.setBackgroundResource(R.drawable.icon_vioce_03);
					}
					gridview_item_img
							.setBackgroundResource(R.drawable.animation_homework_voice_other);
					final AnimationDrawable voiceAnimation = (AnimationDrawable) gridview_item_img
							.getBackground();
					if (voiceAnimation.isRunning()) {
						voiceAnimation.stop();
					}
					voiceAnimation.start();
					// reset moves the player to idle so a new source can be set; prepare blocks
					// until the file is ready.
					voiceMediaPlayer.reset();
					final String url = voiceVos.get(position).getFilePath();
					try {
						voiceMediaPlayer.setDataSource(url);
						voiceMediaPlayer.prepare();
					} catch (Exception e) {
						// On failure the animation stops and rows are rebound, which also sets
						// this cell's flag back to false.
						e.printStackTrace();
						voiceAnimation.stop();
						notifyDataSetChanged();
						return;
					}
					voiceMediaPlayer.start();
					// Set after start; completion resets the player, stops the animation and
					// rebinds so icons and flags return to idle.
					voiceMediaPlayer
							.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									voiceMediaPlayer.reset();
									if (voiceAnimation.isRunning()) {
										voiceAnimation.stop();
									}
									notifyDataSetChanged();
								}
							});
				} else {
					// Stops without reset; the next play click resets the player before setting a
					// source.
					voiceMediaPlayer.stop();
					notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	public List<VoiceVo> getVoiceVos() {
		return voiceVos;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must refresh after swapping the list.
	 */
	public void setVoiceVos(List<VoiceVo> voiceVos) {
		this.voiceVos = voiceVos;
	}

	public DeleteListener getDeleteListener() {
		return deleteListener;
	}

	public void setDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Called with the deleted clip's file path before it leaves the list.
	 */
	public interface DeleteListener {
		void delete(String url);
	}
}
