/*
 * Binds chat messages to rows in two layouts and picks each row's content by the message's own
 * fields. Voice playback runs on the MediaPlayer passed in by the screen. playVoice and setPlaying
 * keep the playing field, redraw every row and report through isPlayListener. Deletion flags the
 * stored copy in db, removes the message from the list object shared with the screen, and then
 * sends message 1 to the screen's Handler. Resending is left to ReloadListener, which gets the
 * row's progress bar and position.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.MessageVO;
import com.Tortavex.iKuihua.imagesbucket.ImageViewPagerActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.FujianUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyTextView;
import com.androidquery.AQuery;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat, mine on the right and the others' on the left: text with faces, voice
 * (ContentType 3, played with the screen's MediaPlayer), pictures and files (GroupURL, a picture
 * when its type is an image). A message whose sending failed (isSend 1) shows a warning; tapping
 * it sends again through the ReloadListener. A long press deletes a message from this device.
 * The screens keep their own group id, so groupId is not needed here.
 */
public class ChatAdapter extends BaseAdapter {

	private Context context;
	private List<MessageVO> messages;
	/**
	 * Handler of the owning screen; confirmDelete sends it message 1 after taking a message off
	 * the list.
	 */
	private Handler mhandler;
	/**
	 * Shared with the screen; each play resets it and replaces its completion and prepared
	 * listeners.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Message store, used here only by confirmDelete to flag a message deleted.
	 */
	private DbUtils db;
	private DbUtils avatarDb;
	/**
	 * Directory that playVoice checks for a local copy before it falls back to the URL.
	 */
	private String voiceDirPath;
	private LayoutInflater inflater;
	private AQuery aq;
	private isPlayListener playListener;
	private ReloadListener reloadListener;
	/** The voice message being played, or null. */
	private MessageVO playing;

	public ChatAdapter(Context context, List<MessageVO> messages, Handler mhandler, MediaPlayer mediaPlayer, DbUtils db,
			String groupId, String voiceDirPath) {
		this.context = context;
		this.messages = messages;
		this.mhandler = mhandler;
		this.mediaPlayer = mediaPlayer;
		this.db = db;
		this.voiceDirPath = voiceDirPath;
		this.inflater = LayoutInflater.from(context);
		this.aq = new AQuery(context);
		this.avatarDb = CommonUtils.getAvtarDb(context);
	}

	/**
	 * Swaps the list reference only, so the caller must call notifyDataSetChanged to redraw; later
	 * deletions remove from this new list.
	 */
	public void setDatas(List<MessageVO> messages) {
		this.messages = messages;
	}

	public void setPlayListener(isPlayListener playListener) {
		this.playListener = playListener;
	}

	public void setReloadListener(ReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView can be attached before any data arrives.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two row layouts, left and right; every value from getItemViewType must stay below this
		// count.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 1 for my own messages and 0 for others. The ListView recycles a row only into a position
		// of the same type, which is why getView picks the layout only when convertView is null.
		return messages.get(position).getIsMine() == 1 ? 1 : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageVO msg = messages.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(msg.getIsMine() == 1 ? R.layout.chat_item_right : R.layout.chat_item_left, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The time is shown above the first message of each minute.
		String date = msg.getAddDate();
		// Compared with the previous message's exact string. For example, two messages in a row
		// both dated "10:05" show the time only above the first. Position 0 has nothing to compare
		// with.
		boolean sameTime = position > 0 && date != null && date.equals(messages.get(position - 1).getAddDate());
		holder.datetime.setVisibility(sameTime || StringUtil.empty(date) ? View.GONE : View.VISIBLE);
		holder.datetime.setText(date);

		if (StringUtil.notEmpty(msg.getURL())) {
			// Without an avatar URL the default picture is set explicitly, so a recycled row does
			// not keep the previous sender's face.
			CommonUtils.changeAvatarByByUserId(avatarDb, msg.getURL(), msg.getAddUser(), holder.avatar);
		} else {
			holder.avatar.setImageResource(Constant.defPicId);
		}
		// findViewById returns null when the inflated layout lacks this view, so the name is set
		// only where the view exists.
		if (holder.userName != null) {
			holder.userName.setVisibility(StringUtil.notEmpty(msg.getTrueName()) ? View.VISIBLE : View.GONE);
			holder.userName.setText(msg.getTrueName());
		}

		// Rows are recycled, so all three content views are hidden and the text click is cleared
		// first. Each branch below then shows only its own view. A message that matches no branch
		// shows no content.
		holder.text.setVisibility(View.GONE);
		holder.picture.setVisibility(View.GONE);
		holder.voice.setVisibility(View.GONE);
		holder.text.setOnClickListener(null);
		final String url = msg.getGroupURL();
		if (msg.getContentType() == 3) {
			holder.voice.setVisibility(View.VISIBLE);
			// Selected marks the message now playing; setPlaying redraws the list, so the
			// previously playing row loses the mark.
			holder.voice.setSelected(msg == playing);
			// The length gets two apostrophes, e.g. "12" is shown as 12''.
			holder.voiceTimes.setText(StringUtil.notEmpty(msg.getContentLength()) ? msg.getContentLength() + "''" : "");
			holder.voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVoice(msg);
				}
			});
		} else if ("TEXT".equalsIgnoreCase(msg.getMType())) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setSpanText(msg.getSContent());
		} else if (isImage(url)) {
			holder.picture.setVisibility(View.VISIBLE);
			// When no 100px thumbnail is given, the full URL is used.
			final String thumb = StringUtil.notEmpty(msg.getGroupThumb_Url_100()) ? msg.getGroupThumb_Url_100() : url;
			// A path that exists on the device is loaded from disk at 300px. Otherwise the
			// thumbnail is fetched with memory and file caching.
			File file = new File(url);
			if (file.exists()) {
				aq.id(holder.picture).image(file, 300);
			} else {
				aq.id(holder.picture).image(thumb, true, true, 300, 0);
			}
			holder.picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets single-item lists: the path, and its thumbnail at the same
					// index.
					ArrayList<String> paths = new ArrayList<String>();
					paths.add(url);
					ArrayList<String> presets = new ArrayList<String>();
					presets.add(thumb);
					context.startActivity(new Intent(context, ImageViewPagerActivity.class)
							.putStringArrayListExtra("selectedImgs", paths).putStringArrayListExtra("presetImgs", presets));
				}
			});
		} else if (StringUtil.notEmpty(url)) {
			holder.text.setVisibility(View.VISIBLE);
			// Only the part after the last slash is shown, e.g. docs/plan.pdf shows plan.pdf. With
			// no slash, lastIndexOf gives -1, so the whole string is used.
			holder.text.setText("[文件] " + url.substring(url.lastIndexOf('/') + 1));
			holder.text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new FujianUtil().openAttachmentWebView(url, "", "", context);
				}
			});
		}

		// The progress bar is hidden on every bind, so a resend spinner disappears whenever the
		// list redraws.
		holder.progressBar.setVisibility(View.GONE);
		holder.warning.setVisibility(msg.getIsSend() == 1 ? View.VISIBLE : View.GONE);
		final ProgressBar progressBar = holder.progressBar;
		// The listener gets the position captured at bind time and this row's progress bar.
		holder.warning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				if (reloadListener != null) {
					reloadListener.reLoad(progressBar, position);
				}
			}
		});

		// Returning true consumes the long press, so no click follows it.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				confirmDelete(msg);
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Decides by extension alone, compared with its leading dot and ignoring case.
	 */
	private static boolean isImage(String path) {
		if (StringUtil.empty(path)) {
			return false;
		}
		String type = FujianUtil.getFileType(path);
		return ".jpg".equalsIgnoreCase(type) || ".jpeg".equalsIgnoreCase(type) || ".png".equalsIgnoreCase(type)
				|| ".gif".equalsIgnoreCase(type);
	}

	/**
	 * A voice message plays from the file the screen downloaded (voiceDirPath + "/." + the last 21
	 * characters of its URL), from the local recording for one of mine not yet fetched back, or
	 * from its URL. Tapping the playing one stops it.
	 */
	private void playVoice(final MessageVO msg) {
		// Without a player, a tap on a voice message does nothing.
		if (mediaPlayer == null) {
			return;
		}
		// Recorded before setPlaying(null) clears playing, so tapping the message that is playing
		// only stops it.
		boolean same = msg == playing;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		setPlaying(null);
		if (same) {
			return;
		}
		String url = msg.getGroupURL();
		if (StringUtil.empty(url)) {
			return;
		}
		String source = url;
		// For example, a 50-character URL uses characters 29 to 49 as the local name. A URL
		// shorter than 21 characters is always played from the URL.
		if (url.length() >= 21 && new File(voiceDirPath + "/." + url.substring(url.length() - 21)).exists()) {
			source = voiceDirPath + "/." + url.substring(url.length() - 21);
		}
		try {
			// reset returns the player to idle, which makes setDataSource legal after an earlier
			// play or stop.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(source);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					setPlaying(null);
				}
			});
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// playing is set only once preparation finishes, so the row turns selected
					// when the sound starts. An exception leaves playing null, as set above.
					mp.setOnPreparedListener(null);
					mp.start();
					setPlaying(msg);
				}
			});
			// Preparing asynchronously keeps a network source from blocking the UI thread.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every change redraws all rows and tells the listener whether anything is playing.
	 */
	private void setPlaying(MessageVO msg) {
		playing = msg;
		notifyDataSetChanged();
		if (playListener != null) {
			playListener.isPlay(msg != null);
		}
	}

	/**
	 * Marks the stored copy deleted (its id is CreateTimelog + user id + user type, as the screens
	 * store it), so the screens leave it out when they load and fetch again, and takes it off the list.
	 */
	private void confirmDelete(final MessageVO msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The key must be built exactly as the stored messages were keyed. If nothing
				// matches, only the on-screen list changes.
				String id = msg.getCreateTimelog() + MyApplication.USER_INFO.getUser_ID() + MyApplication.USER_INFO.getUserType();
				try {
					MessageVO stored = db.findById(MessageVO.class, id);
					if (stored != null) {
						stored.setDelete(true);
						db.saveOrUpdate(stored);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The message is stopped before it leaves the list, so playing never points at a
				// removed message.
				if (msg == playing && mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					setPlaying(null);
				}
				// Removed from the list shared with the screen; redrawing is left to the screen's
				// handler.
				messages.remove(msg);
				mhandler.sendEmptyMessage(1);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Holds one row's views, looked up once per inflated row and kept in its tag.
	 */
	static class ViewHolder {
		TextView datetime, userName, voiceTimes;
		ImageView avatar, picture, warning;
		MyTextView text;
		LinearLayout voice;
		ProgressBar progressBar;

		ViewHolder(View row) {
			datetime = (TextView) row.findViewById(R.id.chat_datetime);
			userName = (TextView) row.findViewById(R.id.chat_group_user_name);
			avatar = (ImageView) row.findViewById(R.id.chat_avatar);
			text = (MyTextView) row.findViewById(R.id.chat_textView);
			picture = (ImageView) row.findViewById(R.id.chat_picture);
			voice = (LinearLayout) row.findViewById(R.id.chat_voice);
			voiceTimes = (TextView) row.findViewById(R.id.chat_voice_times);
			progressBar = (ProgressBar) row.findViewById(R.id.chat_progressBar);
			warning = (ImageView) row.findViewById(R.id.chat_status_warning);
		}
	}

	public interface isPlayListener {
		void isPlay(boolean isPlay);
	}

	public interface ReloadListener {
		void reLoad(ProgressBar progressBar, int position);
	}
}
