/*
 * Renders a list of saved items as rows that show the sender's avatar, name and a relative
 * timestamp, followed by one of four bodies: a category label for whole-item saves (Fa_Type above
 * zero), or, for single saves, text, a voice clip or a picture. getView binds each row through a
 * cached ViewHolder and wires voice rows to play(). play() drives a MediaPlayer supplied by the
 * caller and shared by every row, so only one clip sounds at a time. The play icons seen so far
 * are kept in imageViews so that play() can reset all of them before animating the tapped one. The
 * player listeners and the error paths call notifyDataSetChanged so that rows are rebound once
 * playback ends or fails.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.CollectionVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.lidroid.xutils.DbUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 收藏列表适配
 * 
 */
public class CollectionAdapter extends BaseAdapter {
	/**
	 * Backing list that getView reads directly by position; setCollectionVos replaces it as a
	 * whole.
	 */
	private List<CollectionVo> collectionVos;
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * Animation of the icon that play() most recently started; the completion, error and catch
	 * paths all stop this same instance.
	 */
	private AnimationDrawable voiceAnimation;
	/**
	 * Database handle obtained in the constructor and passed to the avatar lookup for every row.
	 */
	private DbUtils db;
	/**
	 * Player owned by the caller; play() stops and resets it before each clip, so starting a new
	 * clip cuts off the old one.
	 */
	private MediaPlayer voiceMediaPlayer;
	/**
	 * Distinct play icons from the row views bound so far; because rows are recycled, it grows
	 * only to the number of inflated row views, not to the item count.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	/**
	 * Swaps in a new list and notifies the list view so that every visible row is rebound.
	 */
	public void setCollectionVos(List<CollectionVo> collectionVos) {
		this.collectionVos = collectionVos;
		this.notifyDataSetChanged();
	}

	public CollectionAdapter(List<CollectionVo> collectionVos, Context context, MediaPlayer mediaPlayer) {
		this.collectionVos = collectionVos;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.db = CommonUtils.getAvtarDb(context);
		this.voiceMediaPlayer = mediaPlayer;

	}

	@Override
	public int getCount() {
		// A null list makes this throw NullPointerException, so callers pass an empty list instead
		// of null.
		return collectionVos.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionVos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across setCollectionVos.
		return position;
	}

	/***
	 * @category 某条收藏的item
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The first use of a row view inflates the layout and caches its child views in a
		// ViewHolder stored as the view's tag; recycled views skip these lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.collection_item, parent, false);
			holder.collection_type = (TextView) convertView.findViewById(R.id.collection_type);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.single_collection_text = (TextView) convertView.findViewById(R.id.single_collection_text);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.voice_length_tv = (TextView) convertView.findViewById(R.id.voice_length_tv);
			holder.avter_IM = (ImageView) convertView.findViewById(R.id.avter_IM);
			holder.single_im = (ImageView) convertView.findViewById(R.id.single_im);
			holder.all_collection = (LinearLayout) convertView.findViewById(R.id.all_collection);
			holder.voice_LL = (LinearLayout) convertView.findViewById(R.id.voice_LL);
			holder.single_collection = (LinearLayout) convertView.findViewById(R.id.single_collection);
			holder.play_voice_img = (ImageView) convertView.findViewById(R.id.play_voice_img);
			holder.voice_remark = (TextView) convertView.findViewById(R.id.voice_remark);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageView voice = holder.play_voice_img;

		// The contains check keeps each icon only once, since the same recycled icon comes back on
		// many binds.
		if (!imageViews.contains(voice)) {
			imageViews.add(voice);
		}
		// Each bind puts the animation drawable back without starting it, so a rebind after
		// playback leaves the icon still.
		voice.setBackgroundResource(R.drawable.animation_voice_other);

		// 设置头像
		CommonUtils.changeAvatarByByUserId(db, collectionVos.get(position).getFa_SourceHeadUrl(), collectionVos.get(position).getFa_SourceUserID()
				+ "", holder.avter_IM);

		// 设置姓名
		holder.name.setText(collectionVos.get(position).getFa_SourceTrueName());

		// 设置时间
		setTime(collectionVos.get(position), holder.time);
		// All three optional sections are hidden first because a recycled row may still show the
		// layout of its previous item; each branch below turns on only what it needs.
		holder.all_collection.setVisibility(View.GONE);
		holder.single_collection.setVisibility(View.GONE);
		holder.voice_remark.setVisibility(View.GONE);

		// For example, Fa_Type 3 shows the whole-item section labelled as a subject score, while
		// Fa_Type 0 falls through to the single-item branch.
		if (collectionVos.get(position).getFa_Type() > 0) {
			holder.all_collection.setVisibility(View.VISIBLE);
			holder.single_collection.setVisibility(View.GONE);
			// 全部收藏
			all_collection(collectionVos.get(position), holder.collection_type);
		} else {
			holder.all_collection.setVisibility(View.GONE);
			holder.single_collection.setVisibility(View.VISIBLE);

			// Non-empty content is checked first, so an item that has both text and voice source
			// type 17 shows as text.
			if (StringUtil.notEmpty(collectionVos.get(position).getFa_Content())) {
				// 文字或者表情
				holder.voice_LL.setVisibility(View.GONE);
				holder.single_im.setVisibility(View.GONE);
				holder.single_collection_text.setVisibility(View.VISIBLE);
				holder.single_collection_text.setText(collectionVos.get(position).getFa_Content());
			}

			else if (collectionVos.get(position).getFa_SingleSourceType() == 17) {
				// 语音
				holder.voice_remark.setVisibility(View.VISIBLE);
				// Source type 17 selects the voice layout: a remark line, the length followed by
				// an apostrophe, and a clickable bar whose width setvoice scales with the length.
				holder.voice_remark.setText("备注：" + collectionVos.get(position).getFa_Desc());
				holder.voice_length_tv.setText(collectionVos.get(position).getFa_ContentLength() + "'");
				holder.voice_LL.setVisibility(View.VISIBLE);
				// The listener is set again on every bind and captures this bind's position and
				// icon, so a recycled bar plays the item it now shows.
				holder.voice_LL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						play(position, voice);
					}
				});
				holder.single_im.setVisibility(View.GONE);
				holder.single_collection_text.setVisibility(View.GONE);
				setvoice(position, holder);

			} else {
				// 图片
				holder.voice_LL.setVisibility(View.GONE);
				holder.single_im.setVisibility(View.VISIBLE);
				holder.single_collection_text.setVisibility(View.GONE);
				// The thumbnail URL is tried first and the full URL only when the thumbnail URL is
				// empty; when both are empty, no image request is made.
				if (StringUtil.notEmpty(collectionVos.get(position).getFa_MiniURL())) {
					MyApplication.AQUERY.id(holder.single_im).image(collectionVos.get(position).getFa_MiniURL(),
							Constant.MEMCACHE, Constant.FILECACHE, 150, R.drawable.avatardef);
				} else if (StringUtil.notEmpty(collectionVos.get(position).getFa_URL())) {
					MyApplication.AQUERY.id(holder.single_im).image(collectionVos.get(position).getFa_URL(),
							Constant.MEMCACHE, Constant.FILECACHE, 150, R.drawable.avatardef);
				}
			}

		}
		return convertView;
	}

	// 播放语音
	public void play(int position, ImageView voice) {
		// Every known icon is switched to the static normal drawable first, so an icon still
		// animating from an earlier clip stops showing that animation.
		for (ImageView image : imageViews) {
			image.setBackgroundResource(R.drawable.icon_talkvoic_other_normal);
		}

		voice.setBackgroundResource(R.drawable.animation_voice_other);

		// The cast holds because the background was just set to the animation resource; stopping a
		// running animation first lets start() run it again.
		voiceAnimation = (AnimationDrawable) voice.getBackground();
		if (voiceAnimation.isRunning()) {
			voiceAnimation.stop();
		}
		voiceAnimation.start();

		// The player is stopped only while playing, then reset to its idle state, so setDataSource
		// is accepted whatever state the player was left in.
		if (voiceMediaPlayer.isPlaying()) {
			voiceMediaPlayer.stop();
		}
		voiceMediaPlayer.reset();
		try {
			// The clip streams from the item's full URL; prepareAsync returns at once, and
			// onPrepared starts playback once the data is ready.
			voiceMediaPlayer.setDataSource(collectionVos.get(position).getFa_URL());
			voiceMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			voiceMediaPlayer.prepareAsync();
			// On completion the player is stopped and reset, the animation is stopped, and
			// notifyDataSetChanged rebinds the rows.
			voiceMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					voiceMediaPlayer.stop();
					voiceMediaPlayer.reset();
					if (voiceAnimation.isRunning()) {
						voiceAnimation.stop();
					}
					notifyDataSetChanged();
				}
			});
			voiceMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					voiceMediaPlayer.reset();
					if (voiceAnimation.isRunning()) {
						voiceAnimation.stop();
					}
					notifyDataSetChanged();
					return false;
				}
			});
		} catch (IllegalStateException e) {
			// setDataSource can throw IOException for an unreadable source or
			// IllegalStateException for a wrong player state; both paths only stop the animation
			// and rebind the rows.
			e.printStackTrace();
			if (voiceAnimation.isRunning()) {
				voiceAnimation.stop();
			}
			notifyDataSetChanged();
		} catch (IOException e) {
			e.printStackTrace();
			if (voiceAnimation.isRunning()) {
				voiceAnimation.stop();
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Widens the voice bar with the clip length in seconds, starting from the pixel value of dp_50
	 * and adding raw pixel steps that shrink as the length grows: 20 per second up to 10 s, then
	 * 5, 4, 3, 2 and 1 per second for each further 10 s band up to 60 s. For example, 25 s gives
	 * base + 200 + 50 + 5 × 4 = base + 270. A length of zero, below zero or over 60 keeps the base
	 * width.
	 */
	public void setvoice(int position, ViewHolder holder) {
		// 最小宽度
		int dp = (int) context.getResources().getDimension(R.dimen.dp_50);
		// Fa_ContentLength must hold an integer string; anything else, including null, throws
		// NumberFormatException out of getView.
		int time = Integer.parseInt(collectionVos.get(position).getFa_ContentLength());
		if (time > 0 && time <= 10) {
			dp = dp + time * 20;
		} else if (time > 10 && time <= 20) {
			dp = dp + 200 + (time - 10) * 5;
		} else if (time > 20 && time <= 30) {
			dp = dp + 200 + 50 + (time - 20) * 4;
		} else if (time > 30 && time <= 40) {
			dp = dp + 200 + 50 + 40 + (time - 30) * 3;
		} else if (time > 40 && time <= 50) {
			dp = dp + 200 + 50 + 40 + 30 + (time - 40) * 2;
		} else if (time > 50 && time <= 60) {
			dp = dp + 200 + 50 + 40 + 30 + 20 + (time - 50) * 1;
		}

		// 最大宽度
		int maxdp = (int) context.getResources().getDimension(R.dimen.dp_200);

		// The width is capped at the pixel value of dp_200, so longer clips share one maximum
		// width.
		if (dp > maxdp) {
			dp = maxdp;
		}
		// New params replace any earlier width left on the recycled bar, and the height wraps its
		// content.
		LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(dp, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.voice_LL.setLayoutParams(paramsLinear);
	}

	/*
	 * 全部收藏
	 *
	 * 收藏类型(1:班级圈，2:班级通知，3:学科成绩，4: 博文, 5:投票调查 ,6:校务通知, 7:学科作业)
	 */
	public void all_collection(CollectionVo collectionVo, TextView collection_type) {
		// Types 1 to 7 map to fixed labels; any other value leaves the label's existing text
		// unchanged.
		switch (collectionVo.getFa_Type()) {
		case 1:
			collection_type.setText("收藏类型：班级圈");
			break;
		case 2:
			collection_type.setText("收藏类型：班级通知");
			break;
		case 3:
			collection_type.setText("收藏类型：学科成绩");
			break;
		case 4:
			collection_type.setText("收藏类型：博文");
			break;
		case 5:
			collection_type.setText("收藏类型：投票调查");
			break;
		case 6:
			collection_type.setText("收藏类型：校务通知");
			break;
		case 7:
			collection_type.setText("收藏类型：学科作业");
			break;

		default:
			break;
		}
	}

	/***
	 * @param collectionVo
	 * @param time_tv
	 * @category 根据时间戳设置时间
	 */
	@SuppressLint("SimpleDateFormat")
	public void setTime(CollectionVo collectionVo, TextView time_tv) {
		// 当前时间
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		// Today is formatted as yyyy-MM-dd and compared with the first 10 characters of the
		// converted timestamp, so the code relies on timestampt2Date returning a string that
		// starts with a date in that same format.
		String today = sdf1.format(new Date());
		try {
			if (today.equals(DateUtil.timestampt2Date(Long.parseLong(collectionVo.getFa_TimeLog())).toString().subSequence(0, 10))) {
				// substring(11) keeps what follows the date and one separator character, giving
				// "今天 " plus the time part.
				time_tv.setText("今天 " + DateUtil.timestampt2Date(Long.parseLong(collectionVo.getFa_TimeLog())).substring(11));
			} else {

				//拿到周几
				Calendar calen = Calendar.getInstance();
				// Parsing today back gives midnight of the current day, which serves as the
				// reference date for getWeekOfDay.
				Date d1 = sdf1.parse(today);
				String weekday = DateUtil.getWeekOfDay(d1, Long.parseLong(collectionVo.getFa_TimeLog()));
				// Only the "昨天" result gets a label; for any other result, both outcomes of
				// isSameDate show the full converted string.
				if (("昨天").equals(weekday)) {
					time_tv.setText("昨天 " + DateUtil.timestampt2Date(Long.parseLong(collectionVo.getFa_TimeLog())).substring(11));
				} else {
					if (DateUtil.isSameDate(today, DateUtil.timestampt2Date(Long.parseLong(collectionVo.getFa_TimeLog())))) {

						time_tv.setText(DateUtil.timestampt2Date(Long.parseLong(collectionVo.getFa_TimeLog())).toString());
					} else {
						time_tv.setText(DateUtil.timestampt2Date(Long.parseLong(collectionVo.getFa_TimeLog())).toString());
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as one from a non-numeric Fa_TimeLog, is printed and leaves the
			// time view with whatever text it already had.
			e.printStackTrace();
		}
	}

	/***
	 * @category 缓存实体
	 */
	public final class ViewHolder {
		// 全部收藏
		public LinearLayout all_collection;
		// 全部收藏-收藏类型
		public TextView collection_type;
		// 单个收藏
		public LinearLayout single_collection;
		// 发送方头像
		public ImageView avter_IM;
		// 发送方名称
		public TextView name;
		// 时间
		public TextView time;
		// 收藏的消息
		public TextView single_collection_text;
		// 语音时长
		public TextView voice_length_tv;
		// 未读数目
		public TextView msgUnReadNum;
		// 图片
		public ImageView single_im;
		public ImageView photo;
		/**
		 * Voice play icon; getView registers it in imageViews, and play() swaps its background.
		 */
		public ImageView play_voice_img;

		//语音备注
		public TextView voice_remark;
		// 语音
		public LinearLayout voice_LL;

	}
}
