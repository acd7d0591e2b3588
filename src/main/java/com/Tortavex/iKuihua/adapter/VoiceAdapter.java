/*
 * Shows a list of voice clips, each row with a play icon, a spinner and a length label padded with
 * spaces, and plays the tapped clip through a MediaPlayer supplied by the caller. The caller also
 * owns isPlayMap and imageViews, which record which icon is playing and which icons to repaint.
 * Only one row counts as playing at a time: a click waits one second on the handler, clears every
 * flag, sets its own flag and starts its animation, then prepares the clip. When AddUser is not
 * zero, a long press opens a popup whose collect item shows a bottom dialog. That dialog previews
 * the clip on the same player and submits a collect request with a required remark.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.ViewHolder;
import com.Tortavex.iKuihua.view.CollectAudioPopupWindow;
import com.Tortavex.iKuihua.view.CollectionPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 作业语音适配器
 *
 */

@SuppressLint("HandlerLeak")
public class VoiceAdapter extends BaseAdapter {
	
	private Context context;// 运行上下文
	/**
	 * Rows of the list; each constructor replaces this empty default with the caller's list.
	 */
	private ArrayList<WorkSFVO> voiceList = new ArrayList<WorkSFVO>();
	private int screenLength = 0;
	/**
	 * Shared by every row and by the collect dialog's preview, so starting one clip resets
	 * whatever was playing before.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Caller-owned map from icon to its playing flag; getView puts false for each icon it binds,
	 * so notifyDataSetChanged clears every visible flag.
	 */
	private Map<ImageView, Boolean> isPlayMap;
	private ArrayList<ImageView> imageViews;
	private AnimationDrawable voiceAnimation;
	/**
	 * Tracks only the collect dialog's preview; it is cleared on completion, on a second tap and
	 * on dismiss.
	 */
	private boolean Playing = false;// 语音是否正在播放
	private CollectParamsVO collectParamsVO; // 收藏状态参数
	private String TrueName;
	/**
	 * Zero disables the long-press collect popup; nonzero values, with TrueName and userType, are
	 * copied into the collect request.
	 */
	private int AddUser;
	private int userType;
	/**
	 * The collect dialog most recently opened by this adapter.
	 */
	private Dialog builder = null; // 音频收藏
	/**
	 * Clip that was long-pressed last; the collect dialog reads its URL, length and id.
	 */
	private WorkSFVO workSFVO;
	/**
	 * Play button of the latest collect dialog; the completion listener resets its icon only when
	 * it is set.
	 */
	ImageView audio_play;
	private CollectionPopupWindow collectionPopupWindow;
	private CollectAudioPopupWindow collectAudioPopupWindow;
	
	/**
	 * Leaves AddUser at 0, so rows built by this adapter never open the collect popup.
	 */
	public VoiceAdapter(ArrayList<WorkSFVO> voiceList, Context context,
			MediaPlayer mediaPlayer, int screenLength,
			ArrayList<ImageView> imageViews, Map<ImageView, Boolean> isPlayMap) {
		super();
		this.voiceList = voiceList;
		this.context = context;
		this.mediaPlayer = mediaPlayer;
		this.screenLength = screenLength;
		this.imageViews = imageViews;
		this.isPlayMap = isPlayMap;
	}
	/**
	 * Same as the shorter constructor but also takes the values that enable collecting.
	 */
	public VoiceAdapter(ArrayList<WorkSFVO> voiceList, Context context,
			MediaPlayer mediaPlayer, int screenLength,
			ArrayList<ImageView> imageViews, Map<ImageView, Boolean> isPlayMap,int AddUser,String TrueName,int userType) {
		super();
		this.voiceList = voiceList;
		this.context = context;
		this.mediaPlayer = mediaPlayer;
		this.screenLength = screenLength;
		this.imageViews = imageViews;
		this.isPlayMap = isPlayMap;
		this.AddUser=AddUser;
		this.TrueName=TrueName;
		this.userType=userType;
	}

	@Override
	public int getCount() {
		return voiceList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.voiceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, so its icon is added to the caller-owned imageViews once.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(
				R.layout.homework_voice_layout,null);
		final WorkSFVO voice = voiceList.get(position);
		TextView voice_length_tv = ViewHolder.get(view, R.id.voice_length_tv);
		final ImageView imageView = ViewHolder.get(view, R.id.play_voice_img);
		LinearLayout layout = ViewHolder.get(view, R.id.voice_LL);
		final ProgressBar progressBar = ViewHolder.get(view, R.id.progressBar);
		imageView.setBackgroundResource(R.drawable.icon_vioce_03);
		progressBar.setVisibility(View.GONE);
		if (!imageViews.contains(imageView)) {
			imageViews.add(imageView);// 把所有的控件添加到集合中
		}
		isPlayMap.put(imageView, false);
		// An empty or null length shows as 0; non-numeric text makes parseInt throw
		// NumberFormatException.
		String time = voice.getContentLength();
		int length = 0;
		if (time != null && !"".equals(time)) {
			length = Integer.parseInt(time);
		}
		StringBuilder stringBuilder = new StringBuilder();
		// Pads one space per second, capped at 61 spaces (i from 0 to 60): length 5 gives five
		// spaces then "5'", and length 100 gives 61 spaces then "100'".
		for (int i = 0; i < length; i++) {
			if (i <= 60) {

				stringBuilder.append(" ");
			} else {
				break;
			}
		}
		voice_length_tv.setText(stringBuilder.toString() + length + "'");
		// 获取长按对话框需要的位置
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Saves the raw screen point at touch-down for the long-press popup; returning
				// false lets long press and click still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = (int) event.getRawX();
					y = (int) event.getRawY();
				}
				return false;
			}
		});
		// 长按收藏
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The popup is placed 150 pixels up and left of the saved touch point.
				if(AddUser!=0){
					workSFVO = voice;
					collectionPopupWindow = new CollectionPopupWindow(
							(Activity)context, itemsOnClick,1);
					collectionPopupWindow.showAtLocation(parent,
							Gravity.NO_GRAVITY, x - 150, y - 150);
				}
				// The long press is consumed only when the popup opens, so lifting the finger then
				// does not run the click handler below.
				return AddUser != 0;
			}
		});
		// 点击音频item播放音频
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row already flagged as playing is stopped instead; notifyDataSetChanged
				// rebinds rows, which repaints icons static and sets all bound flags back to
				// false.
				if (isPlayMap.get(imageView)) {
					// A voice still preparing cannot be stopped, only reset.
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					} else {
						mediaPlayer.reset();
					}
					progressBar.setVisibility(View.GONE);
					notifyDataSetChanged();
				} else {
					// Shows the spinner now; the real start runs one second later on the handler.
					progressBar.setVisibility(View.VISIBLE);
					// 一秒后添加动画播放语音
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// Clears every flag before setting this icon's, so the map holds at
							// most one true entry.
							Set<Entry<ImageView, Boolean>> sets = isPlayMap
									.entrySet();
							Iterator<Entry<ImageView, Boolean>> iterator = sets
									.iterator();
							while (iterator.hasNext()) {
								Entry<ImageView, Boolean> entry = iterator
										.next();
								ImageView view = entry.getKey();
								isPlayMap.put(view, false);
							}
							isPlayMap.put(imageView, true);
							Iterator<ImageView> iterator2 = imageViews
									.iterator();
							while (iterator2.hasNext()) {
								ImageView imageView2 = iterator2.next();
								imageView2
										.setBackgroundResource(R.drawable.icon_vioce_03);
							}
							imageView
									.setBackgroundResource(R.drawable.animation_homework_voice_other);
							// Stopping a running animation first makes start play it again from
							// its first frame.
							voiceAnimation = (AnimationDrawable) imageView
									.getBackground();
							if (voiceAnimation.isRunning()) {
								voiceAnimation.stop();
							}
							voiceAnimation.start();
							// reset returns the player to idle so setDataSource is allowed; the
							// isPlaying check that follows then reads false.
							mediaPlayer.reset();
							try {
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
								}
								mediaPlayer.setDataSource(voice.getURL());
								mediaPlayer
										.setOnPreparedListener(new OnPreparedListener() {
											@Override
											public void onPrepared(MediaPlayer mp) {
												mp.start();
												progressBar
														.setVisibility(View.GONE);
											}
										});
								mediaPlayer
										.setOnErrorListener(new OnErrorListener() {
											@Override
											public boolean onError(
													MediaPlayer mp, int what,
													int extra) {
												// On a playback error the animation stops and rows
												// are rebound; returning false lets MediaPlayer also
												// call the completion listener.
												if (voiceAnimation.isRunning()) {
													voiceAnimation.stop();
												}
												mediaPlayer.reset();
												notifyDataSetChanged();
												return false;
											}
										});
								mediaPlayer.prepareAsync();
							} catch (Exception e) {
								// Covers setDataSource and prepareAsync failures by undoing the
								// spinner, animation and flag set above.
								e.printStackTrace();
								progressBar.setVisibility(View.GONE);
								voiceAnimation.stop();
								isPlayMap.put(imageView, false);
								mediaPlayer.reset();
								notifyDataSetChanged();
							}
						}
					};
					handler.postDelayed(runnable, 1000);
				}
			}
		});

		// Every getView call replaces the shared player's completion listener with one of the same
		// behaviour; it ends both list playback and the dialog preview.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (voiceAnimation != null) {
					if (voiceAnimation.isRunning()) {
						voiceAnimation.stop();
					}
				}
				if(audio_play!=null){
					audio_play.setBackgroundResource(R.drawable.icon_video);
					Playing = false;
				}
				mediaPlayer.reset();
				notifyDataSetChanged();
			}

		});
		return view;
	}
	/**
	 * Created without a looper argument, so it posts to the thread that built the adapter,
	 * normally the UI thread.
	 */
	private Handler handler = new Handler() {
	};

	public ArrayList<WorkSFVO> getVoiceList() {
		return voiceList;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must refresh the list after swapping it.
	 */
	public void setVoiceList(ArrayList<WorkSFVO> voiceList) {
		this.voiceList = voiceList;
	}

	/**
	 * Written by each row's touch listener and read by the long-press listener.
	 */
	protected int x; // 长按事件得到的x坐标
	protected int y; // 长按事件得到的y坐标

	/**
	 * Handles clicks inside the collect popup; only collect_text does anything.
	 */
	OnClickListener itemsOnClick = new OnClickListener() {
		@SuppressWarnings({ "deprecation", "unused" })
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.collect_text: // 收藏作业-语音
				collectionPopupWindow.dismiss();
				View collect_audio_pop_window = LayoutInflater.from(
						VoiceAdapter.this.context).inflate(
						R.layout.collect_audio_pop_window, null);
				final EditText audio_edit=(EditText)collect_audio_pop_window.findViewById(R.id.audio_edit);
				TextView audio_time=(TextView)collect_audio_pop_window.findViewById(R.id.audio_time);
				// Kept in a field so the shared completion listener can reset the preview icon.
				audio_play=(ImageView)collect_audio_pop_window.findViewById(R.id.audio_play);
				TextView confirm_text=(TextView)collect_audio_pop_window.findViewById(R.id.confirm_text);
				TextView cancel_text=(TextView)collect_audio_pop_window.findViewById(R.id.cancel_text);
				audio_time.setText(workSFVO.getContentLength()+"'");
				audio_play.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The preview uses blocking prepare on the calling thread; any caught
						// exception leaves Playing false and the icon unchanged.
						if (Playing) {// 暂停
							mediaPlayer.reset();
							Playing = false;
							audio_play.setBackgroundResource(R.drawable.icon_video);
						} else {// 播放
							try {
								mediaPlayer.reset();
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.stop();
								}
								mediaPlayer.setDataSource(workSFVO.getURL());
								mediaPlayer.prepare();
								mediaPlayer.start();
								Playing = true;
								audio_play
										.setBackgroundResource(R.drawable.icon_video_stop);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
				confirm_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String remark = audio_edit.getText().toString();
						// Nothing is sent while the remark is empty; a toast asks for one instead.
						if (StringUtil.notEmpty(remark)) {
							collectParamsVO = new CollectParamsVO();
							collectParamsVO.setFa_SourceUserID(AddUser);
							collectParamsVO.setFa_SourceType(userType);
							collectParamsVO.setFa_SourceTrueName(TrueName);
							collectParamsVO.setFa_Type(0);
							// Strips the fixed host prefix from the clip URL so that only the
							// remaining path is sent.
							collectParamsVO.setFa_URL(workSFVO.getURL().replace("http://media.example:8080", ""));
							collectParamsVO.setFa_SingleSourceType(17);
							collectParamsVO.setFa_ContentLength(workSFVO.getContentLength());
							collectParamsVO.setFa_Source_ID(workSFVO.getSF_ID());
							collectParamsVO.setFa_Desc(remark);
							CommonUtils.globalCollect(VoiceAdapter.this.context, null, collectParamsVO);
							// Dismissing runs the dialog's dismiss listener, which stops the
							// preview.
							builder.dismiss();
						} else {
							LogUtil.showTost("请填写备注");
						}
					}
				});
				cancel_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mediaPlayer.isPlaying()) {
							// The preview is reset only when playing; the dismiss listener then
							// clears Playing.
							mediaPlayer.reset();
						}
						builder.dismiss();
					}
				});
				showVoiceDialog(collect_audio_pop_window);
				break;
			default:
				break;
			}
		}

	};
	// 收藏音频对话框
	public void showVoiceDialog(View view) {
		// A new dialog is built on every call and replaces the previous reference.
		builder = new Dialog(context, R.style.Dialog);
		// Must come before setContentView, which is called further down.
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉对话框标题
		Window w = builder.getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wl = w.getAttributes();
		wl.alpha = 1.0f; // 设置透明度
		w.setAttributes(wl);
		builder.getWindow().setAttributes(wl);
		builder.setCanceledOnTouchOutside(true);// 点击外围消失
		// Whatever closes the dialog (confirm, cancel or an outside touch) stops the preview and
		// clears Playing.
		builder.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.reset();
				}
				Playing = false;
			}
		});
		// The content is sized to the full screen width read from the hosting Activity, so context
		// must be an Activity.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new LayoutParams(dm.widthPixels, LayoutParams.MATCH_PARENT));
		if (builder != null)
			builder.show();
	}
}
