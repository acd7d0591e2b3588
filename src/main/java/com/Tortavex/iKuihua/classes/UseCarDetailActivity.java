/*
 * Shows the detail screen of one car-use application. onCreate records the display width, a shared
 * MediaPlayer and the MainID extra, and every onResume fetches the record. The success callback
 * stores the record and its two attachment lists, then completeView fills in the text, visibility
 * and lists. The top-right action opens a bottom menu whose delete item asks for confirmation,
 * calls the delete endpoint and closes the screen on success. Long-pressing any of three texts
 * opens a copy popup at the last touch-down point; the static X/Y and copyS fields carry that
 * point and text between the listeners.
 */
package com.Tortavex.iKuihua.classes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.VoiceAdapter;
import com.Tortavex.iKuihua.adapter.ZoneItemGridAdapter;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeSourceVO;
import com.Tortavex.iKuihua.entry.RepairDetailVo;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CollectionPopupWindow;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.MyListView;
import com.Tortavex.iKuihua.view.MyTextView;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UseCarDetailActivity extends UMBaseActivity {
	private RelativeLayout layout_back;
	private TextView tv_right, dispose, route, num, destination_tv;
	/**
	 * Stays null until the first successful detail response, and completeView dereferences it, so
	 * completeView must only run after a fetch has succeeded.
	 */
	private RepairDetailVo repairDetail;
	private TextView status, repair_user, repair_date;
	private MyTextView content_text, audit_opinion_text;
	private VoiceAdapter contentVoiceAdapter, checkVoiceAdapter, evaluateVoiceAdapter;
	private MyListView content_voice_list, check_voice_list;
	private MyGridView content_gridlist, check_gridlist;
	private LinearLayout option_LL;
	private RelativeLayout option_rl;
	/**
	 * Comes from the "MainID" intent extra and is 0 when the extra is absent. It is sent as the
	 * query parameter to both endpoints and passed on to the edit screen.
	 */
	private int MainID;
	/**
	 * Replaced by the parsed "NSF" array of each response, while checkSF is replaced by the "SSF"
	 * array; both start empty.
	 */
	private List<NoticeSourceVO> contentSF = new ArrayList<NoticeSourceVO>();
	private List<NoticeSourceVO> checkSF = new ArrayList<NoticeSourceVO>();
	/**
	 * Full display width in pixels, used by setGridView to size the image grids.
	 */
	private float width;
	private AQuery aq;
	/**
	 * Both collections are handed to every VoiceAdapter built in setVoiceListView, so the content
	 * and opinion voice lists share one set of icons and play states.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();// 记录全部语音图标
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();// 记录当前语音图标的Drawable播放状态
	private CollectionPopupWindow collectionPopupWindow;
	/**
	 * A single player is created in onCreate and shared with every voice adapter. It is stopped on
	 * back and released in onDestroy, so it must not be used after destruction.
	 */
	private MediaPlayer mediaPlayer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usecar_detail_layout);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
		mediaPlayer = new MediaPlayer();
		aq = new AQuery(this);
		MainID = getIntent().getIntExtra("MainID", 0);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the edit screen reloads the record and rebuilds
		// the views.
		apiGetRepairDetail(MainID);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped before release so audio does not keep running after the screen is
		// destroyed.
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		mediaPlayer.release();
	}
	
	private void initView() {
		route = getView(R.id.route);
		num = getView(R.id.num);
		destination_tv = getView(R.id.destination_tv);
		option_LL = getView(R.id.option_LL);
		option_rl = getView(R.id.option_rl);
		tv_right = getView(R.id.tv_right);
		// The argument passed to initDialog is not read there; the menu always offers only delete
		// and cancel.
		tv_right.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				initDialog(0);
			}
		});
		audit_opinion_text = getView(R.id.audit_opinion_text);
		dispose = getView(R.id.dispose);
		dispose.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				// Opens the application editor with repairType 2 and this record's MainID; the
				// data is refetched in onResume on return.
				startActivity(new Intent(UseCarDetailActivity.this,
						UseCarPubliceActivity.class).putExtra("repairType", 2).putExtra("MainID", MainID));
			}
		});
		layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				onBackPressed();
			}
		});
		status = getView(R.id.status);
		repair_user = getView(R.id.repair_user);
		repair_date = getView(R.id.repair_date);
		content_text = getView(R.id.content_text);
		content_voice_list = getView(R.id.content_voice_list);
		content_gridlist = getView(R.id.content_gridlist);
		check_voice_list = getView(R.id.audit_opinion_voice_list);
		check_gridlist = getView(R.id.audit_opinion_gridlist);

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Stops any voice clip still playing so it does not continue after the screen closes.
		if(mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		finish();
	}

	public void completeView() {
		// auth takes the limit status of the menu entry with that ID; if several entries match,
		// the last one wins, and if none match it stays 0.
		int auth = 0;
		for (MenuVO vo : MyApplication.menuVOs) {
			if (vo.getMenuID() == 1016) {
				auth = vo.getLimitStatus();
			}
		}
		// Action shown when the record is past status 0 and auth is positive, or when it is at
		// status 0 and its AddUser, turned into a string, equals the current user ID. Example:
		// status 0, AddUser 42 and user ID "42" shows it; status 0 by another user hides it.
		if(repairDetail.getStatus() != 0 && auth > 0){
			tv_right.setVisibility(View.VISIBLE);
		}else if(repairDetail.getStatus() == 0 && (repairDetail.getAddUser()+"").equals(MyApplication.USER_INFO.getUser_ID())){
			tv_right.setVisibility(View.VISIBLE);
		}else{
			tv_right.setVisibility(View.GONE);
		}
		// option_rl appears only for status-0 records when auth is positive, and option_LL only
		// when status is above 0, so a negative status hides both.
		if (auth > 0 && repairDetail.getStatus() == 0) {
			option_rl.setVisibility(View.VISIBLE);
		} else {
			option_rl.setVisibility(View.GONE);
		}
		if (repairDetail.getStatus() > 0) {
			option_LL.setVisibility(View.VISIBLE);
		} else {
			option_LL.setVisibility(View.GONE);
		}
		num.setText(repairDetail.getNum()+"人");
		route.setText(repairDetail.getSys_Config_Dec());
		status.setText(repairDetail.getZhuangTai());
		repair_user.setText(repairDetail.getAddDate());
		// ApplyDays 12 shows "半天" and 24 shows "一天"; any other value shows the number plus "小时",
		// e.g. 8 gives "8小时".
		if(repairDetail.getApplyDays() == 12){
			repair_date.setText("半天");
		}else if(repairDetail.getApplyDays() == 24){
			repair_date.setText("一天");
		}else{
			repair_date.setText(repairDetail.getApplyDays()+"小时");
		}
		destination_tv.setText(repairDetail.getSContent());
		// Records the raw screen point on ACTION_DOWN and returns false so the event still reaches
		// the long-click handling.
		destination_tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int)event.getRawX();
					Y = (int)event.getRawY();
				}
				return false;
			}
		});
		destination_tv.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyS = destination_tv.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(UseCarDetailActivity.this, itemsOnClick, 3);
				// The popup is offset 150 px up and left of the touch-down point; a touch at (400,
				// 900) places it at (250, 750).
				collectionPopupWindow.showAtLocation(destination_tv, Gravity.NO_GRAVITY, X-150, Y-150);
				return false;
			}
		});
		content_text.setSpanText(repairDetail.getTitle());
		content_text.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int)event.getRawX();
					Y = (int)event.getRawY();
				}
				return false;
			}
		});
		content_text.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyS = content_text.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(UseCarDetailActivity.this, itemsOnClick, 3);
				collectionPopupWindow.showAtLocation(content_text, Gravity.NO_GRAVITY, X-150, Y-150);
				return false;
			}
		});

		audit_opinion_text.setSpanText(repairDetail.getIntro());
		audit_opinion_text.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int)event.getRawX();
					Y = (int)event.getRawY();
				}
				return false;
			}
		});
		audit_opinion_text.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyS = audit_opinion_text.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(UseCarDetailActivity.this, itemsOnClick, 3);
				collectionPopupWindow.showAtLocation(audit_opinion_text, Gravity.NO_GRAVITY, X-150, Y-150);
				return false;
			}
		});
		// Each call builds its own adapter and grid from one attachment list: first the content
		// attachments, then the audit opinion ones.
		setVoiceListView(contentSF, contentVoiceAdapter, content_voice_list, content_gridlist);
		setVoiceListView(checkSF, checkVoiceAdapter, check_voice_list, check_gridlist);
	}
	
	public void setVoiceListView(List<NoticeSourceVO> all_list, VoiceAdapter voiceAdapter, MyListView voice_list, MyGridView gridlist) {
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> images100 = new ArrayList<String>();
		ArrayList<WorkSFVO> contentVoiceList = new ArrayList<WorkSFVO>();
		for (NoticeSourceVO vo : all_list) {
			// Type 17 entries are copied into WorkSFVO objects for the voice adapter. Every other
			// entry is treated as an image, and its full URL and 100 thumbnail are kept at the
			// same index in two parallel lists.
			if (17 == vo.getType()) {
				WorkSFVO workSFVO = new WorkSFVO();
				workSFVO.setContentLength(vo.getContentLength());
				workSFVO.setSourceType(String.valueOf(vo.getType()));
				workSFVO.setURL(vo.getURL());
				workSFVO.setSF_FileName(vo.getSF_FileName());
				workSFVO.setThumb_Url_100(vo.getThumb_Url_100());
				workSFVO.setThumb_Url_60(vo.getThumb_Url_60());
				contentVoiceList.add(workSFVO);
			} else {
				images.add(vo.getURL());
				images100.add(vo.getThumb_Url_100());
			}
		}
		voiceAdapter = new VoiceAdapter(contentVoiceList, this, mediaPlayer, 0, imageViews,isPlayMap);
		voice_list.setAdapter(voiceAdapter);
		setGridView(gridlist, images, images100);
		
	}
	
	public void setGridView(MyGridView course_item_list, ArrayList<String> images, ArrayList<String> images100) {

		// With no images the grid is hidden and no adapter is set.
		if (images.size() == 0) {
			course_item_list.setVisibility(View.GONE);
		} else {
			course_item_list.setVisibility(View.VISIBLE);
			int w;
			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(this);
			// Four images use a 2x2 layout, any other count uses three columns. The width is
			// columns times a quarter of the screen plus dip2px(3) per gap; on a 1080 px screen,
			// three columns give 810 px plus two gaps.
			if(images.size() == 4){
				course_item_list.setNumColumns(2);
				w = (int) (width/4)*2 + basedOnChildren.dip2px(this, 3)*1;
			}else{
				course_item_list.setNumColumns(3);
				w = (int) (width/4)*3 + basedOnChildren.dip2px(this, 3)*2;
			}
			// Fixes the grid width to w with height wrapping its content, and adds a 5 dp top
			// margin.
			android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(w, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
			course_item_list.setLayoutParams(params);
			// The thumbnail list and the full-URL list are passed to the adapter in matching
			// order.
			course_item_list.setAdapter(new ZoneItemGridAdapter(images100, images, this, aq, images100, images));
		}
	}

	public void apiGetRepairDetail(final int MainID) {
		String url = "http://api.example:8080/Api/AppCarApplication/ApiCarDetail?MainID=" + MainID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// On failure only the progress dialog is dismissed; the screen keeps whatever it
				// showed before.
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(content);
					// When HasError is true, a toast shows Message and ErrorCode and nothing on
					// screen is updated.
					if (jsonResult.getBoolean("HasError")) {
						LogUtil.showToast(UseCarDetailActivity.this, jsonResult.getString("Message"), jsonResult.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<RepairDetailVo> noticeList = new ArrayList<RepairDetailVo>();
						if (jsonResult.has("Data")) {
							JSONArray ja = jsonResult.getJSONArray("Data");
							try {
								// Only the first element of Data is used. An empty array makes
								// get(0) throw, and the inner catch then skips completeView.
								List<RepairDetailVo> temp_noticeList = gson.fromJson(ja.toString(),new TypeToken<List<RepairDetailVo>>() {}.getType());
								noticeList.addAll(temp_noticeList);
								repairDetail = noticeList.get(0);
								
								// Attachments are read from the raw JSON of the first element.
								// "NSF" feeds the content section and "SSF" the audit opinion
								// section; a missing key throws before completeView even though
								// repairDetail was already replaced.
								JSONArray content_ja = ja.getJSONObject(0).getJSONArray("NSF");
								List<NoticeSourceVO> temp_NSF = gson.fromJson(content_ja.toString(),new TypeToken<List<NoticeSourceVO>>() {}.getType());
								contentSF = temp_NSF;
								
								JSONArray check_ja = ja.getJSONObject(0).getJSONArray("SSF");
								List<NoticeSourceVO> temp_SSF = gson.fromJson(check_ja.toString(),new TypeToken<List<NoticeSourceVO>>() {}.getType());
								checkSF = temp_SSF;
								
								// Runs only after the record and both attachment lists have
								// parsed, so the views never mix old and new lists.
								completeView();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
	
	public void apiDeleteRepairDetail(final int MainID) {
		String url = "http://api.example:8080/Api/APPCarApplication/ApiCarDel?MainID=" + MainID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(content);
					if (jsonResult.getBoolean("HasError")) {
						LogUtil.showToast(UseCarDetailActivity.this, jsonResult.getString("Message"), jsonResult.getString("ErrorCode"));
					} else {
						// A successful delete closes the screen; an error response leaves it open
						// with a toast.
						finish();
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
	
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				paramDialogInterface.dismiss();
				// The confirmation dialog is dismissed first, then the delete request is sent for
				// this screen's MainID.
				apiDeleteRepairDetail(MainID);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				paramDialogInterface.dismiss();
			}
		});
		builder.create().show();
	}
	
	private Dialog builder = null;
	private TextView avatar_confirm, avatar_cancel, avatar_tip;
	private View avatar_dialog, lineDialog;

	// 底部弹出删除菜单
	public void initDialog(int type) {
		// The menu view is inflated anew on each call, so the listeners below always bind to the
		// views being shown.
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm); // 删除
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog); // 线

		avatar_confirm.setText("删除");
		avatar_cancel.setText("取消");
		avatar_tip.setText("编辑");
		
		lineDialog.setVisibility(View.VISIBLE);
		// The edit entry and its divider end up hidden, leaving only delete and cancel visible.
		avatar_tip.setVisibility(View.GONE);
		lineDialog.setVisibility(View.GONE);
		
		avatar_tip.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				// The builder field refers to the menu dialog, because showDialog assigns it
				// before any click can happen; the confirmation dialog opens, then the menu
				// closes.
				tipDelete();
				builder.cancel();
			}
		});
		avatar_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View paramView) {
				builder.cancel();
			}
		});

		showDialog(avatar_dialog);

	}

	public void showDialog(View view) {
		// Each call replaces the builder field with a new dialog, which the menu's click listeners
		// later cancel.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		// 设置对话框置底显示
		win.setGravity(Gravity.BOTTOM);
		// A transparent window background lets the inflated menu layout supply its own look.
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		// Tapping outside the menu cancels it, with the same effect as the cancel item.
		builder.setCanceledOnTouchOutside(true);

		builder.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface paramDialogInterface) {
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The menu content is given the full display width in pixels.
		builder.setContentView(view, new LinearLayout.LayoutParams(dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
	
	/**
	 * Shared by all three copy popups. Only the copy_text item acts: it puts copyS on the
	 * clipboard, shows a toast and dismisses the popup.
	 */
	OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text:
				ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clip.setText(copyS); // 复制
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Set by whichever text was long-pressed last; itemsOnClick copies this value.
	 */
	private String copyS = "";
	/**
	 * Static, so the touch point is shared across instances. It is written on touch-down and read
	 * by the following long click to place the popup.
	 */
	public static int X, Y;
}
