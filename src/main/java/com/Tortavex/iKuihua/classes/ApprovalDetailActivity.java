/*
 * Shows one approval record in full: the summary object passed in the launching Intent supplies
 * only the record ID, and the detail is fetched from the server every time the screen resumes. A
 * successful response is parsed with Gson into approvalDetail, and completeView then fills the
 * text views, attaches the click handlers and builds the attachment grids. Handlers that read
 * approvalDetail are attached only inside completeView, so they cannot run before the first
 * successful fetch. The right-hand button opens a bottom dialog offering reply or delete. Reply
 * starts the publish screen, and delete asks for confirmation, posts the ID, and closes this
 * screen if the server reports no error.
 */
package com.Tortavex.iKuihua.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import com.Tortavex.iKuihua.entry.ApprovalAttachment;
import com.Tortavex.iKuihua.entry.ApprovalVO;
import com.Tortavex.iKuihua.entry.ApprovlaPeson;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.MenuVO;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ApprovalDetailActivity extends UMBaseActivity implements
		OnClickListener {
	private VoiceAdapter contentVoiceAdapter;
	private VoiceAdapter checkVoiceAdapter;
	/**
	 * Summary received from the caller under the extra "approvalVo"; only its archives ID is used,
	 * for fetching and for deleting.
	 */
	private ApprovalVO approvalVO;
	/**
	 * Full record parsed from the server response; stays null until the first successful fetch.
	 */
	private ApprovalVO approvalDetail;
	private TextView approvalStatus, repair_user, repair_date, repair_title,
			repair_hostUser, repair_chengban, repair_yuedu;
	private List<ApprovalAttachment> contentSF = new ArrayList<ApprovalAttachment>();
	private List<ApprovalAttachment> hostSF = new ArrayList<ApprovalAttachment>();
	private MyGridView host_gridlist, content_gridlist;
	private MyListView host_voice_list, content_voice_list;
	
	private LinearLayout host_read_LL;
	private MyTextView host_read_text, content_text;
	private RelativeLayout layout_back;
	private TextView tv_right;
	/**
	 * Screen width in pixels, measured once in onCreate and used to size the attachment grids.
	 */
	private float width;
	private MediaPlayer mediaPlayer;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private AQuery aq ;
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	
	private View avatar_dialog;
	private TextView avatar_confirm, avatar_cancel, avatar_tip;
	private View lineDialog;
	private Dialog builder = null;
	private CollectionPopupWindow collectionPopupWindow;	//收藏复制对话框
	/**
	 * Raw screen coordinates of the last finger-down on the content text, read later to place the
	 * copy popup; static, so every instance shares them.
	 */
	public static int X = 0, Y = 0;
	
	CollectParamsVO collectParamsVO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_detail_layout);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
		mediaPlayer = new MediaPlayer();
		aq = new AQuery(this);
		approvalVO = (ApprovalVO) getIntent().getSerializableExtra(
				"approvalVo");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate means the detail is reloaded when the user returns
		// from the reply or reader screens.
		apiGetRepairDetail(approvalVO.getArchivesID());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is stopped only if it is playing, and then released; after release it must
		// not be used again.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
	}

	private void initView() {
		host_voice_list = (MyListView) getView(R.id.host_read_voice_list);
		host_gridlist = (MyGridView) getView(R.id.host_read_gridlist);
		tv_right = (TextView) getView(R.id.tv_right);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		approvalStatus = (TextView) getView(R.id.status);
		repair_user = (TextView) getView(R.id.repair_user);
		repair_date = (TextView) getView(R.id.repair_date);
		repair_title = (TextView) getView(R.id.repair_title);
		repair_hostUser = (TextView) getView(R.id.repair_hostUser);

		host_read_LL = (LinearLayout) getView(R.id.host_read_LL);
		host_read_text = (MyTextView) getView(R.id.host_read_text);
		repair_chengban = (TextView) getView(R.id.repair_chengban);
		repair_yuedu = (TextView) getView(R.id.repair_yuedu);
		content_text = (MyTextView) getView(R.id.content_text);
		content_voice_list = (MyListView) getView(R.id.content_voice_list);
		content_gridlist = (MyGridView) getView(R.id.content_gridlist);
		
	}

	// 返回事件
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();
	}

	public void completeView() {
		for (MenuVO menu : MyApplication.menuVOs) {
			if (menu.getMenuID() == 1008) {
				menu.getLimitStatus();
			}
		}
		// Status 0 gets red text with one label; every other value gets the other label with the
		// default colour.
		if (approvalDetail.getArchivesStatus() == 0) {
			approvalStatus.setTextColor(Color.RED);
			approvalStatus.setText("处理中");
		} else {
			approvalStatus.setText("已办结");
		}
		repair_user.setText(approvalDetail.getQianfaName());
		repair_date.setText(approvalDetail.getShijian());
		repair_title.setText(approvalDetail.getArchivesName());
		repair_hostUser.setText(approvalDetail.getZhubanName());
		// The host section is hidden only when the suggestion text is empty and there are no host
		// attachments; both getters must return non-null here.
		if (approvalDetail.getActHanleSuggestion().equals("") &&  approvalDetail.getListZhubanURL().size() == 0){
			host_read_LL.setVisibility(View.GONE);
		}
		host_read_text.setText(approvalDetail.getActHanleSuggestion());
		
		// Names are joined with a leading comma and the first comma is then removed, e.g. "A" and
		// "B" give ",A,B" and then "A,B". The click handler that opens the list is attached only
		// when there is at least one name.
		if (approvalDetail.getListChengban() != null && approvalDetail.getListChengban().size() > 0) {
			String temp_str = "";
			for (ApprovlaPeson i : approvalDetail.getListChengban()) {
				temp_str = temp_str + "," + i.getTrueName();
			}
			temp_str = temp_str.replaceFirst(",", "");
			repair_chengban.setText(temp_str);
			repair_chengban.setOnClickListener(this);
		} else {
			repair_chengban.setText("未指定");
			repair_chengban.setTextColor(Color.GRAY);
			repair_chengban.setCompoundDrawables(null, null, null, null);
		}
		
		// The read counts and their click handler appear only when both lists are present, e.g. 2
		// unread and 5 read give "未读[2] 已读[5]".
		if (approvalDetail.getListYidu() != null && approvalDetail.getListWeidu() != null) {
			repair_yuedu.setText("未读[" + approvalDetail.getListWeidu().size()
					+ "] 已读[" + approvalDetail.getListYidu().size() + "]");
			repair_yuedu.setOnClickListener(this);
		}
		
		//复制功能
		content_text.setSpanText(approvalDetail.getAddSuggestion());
		content_text.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取对应当前点击坐标
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Only ACTION_DOWN updates the coordinates, so the long-press popup appears
					// near where the press began.
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				// Returning false leaves the event unconsumed, so the view's own long-click
				// detection still runs and fires the listener below.
				return false;
			}
		});
		
		content_text.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				collectionPopupWindow = new CollectionPopupWindow(
						ApprovalDetailActivity.this, itemsOnClick, 3);
				// The popup is placed 150 px left of and above the stored touch point, e.g. a
				// press at (400, 900) puts it at (250, 750).
				collectionPopupWindow.showAtLocation(content_text,
						Gravity.NO_GRAVITY, (X - 150),(Y - 150));
				return false;
			}
		});

		// The action button is shown only when the record can be deleted or replied to; this is
		// why initDialog never has both options hidden.
		if (approvalDetail.getIsAbleDel() == 0
				&& approvalDetail.getIsAbleReply() == 0) {
			tv_right.setVisibility(View.GONE);
		} else {
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					initDialog(0);
				}
			});
		}
		// Both attachment lists are rebuilt on every fetch, replacing whatever the previous fetch
		// produced.
		contentSF = approvalDetail.getListURL();
		hostSF = approvalDetail.getListZhubanURL();
		setVoiceListView(contentSF, contentVoiceAdapter, content_voice_list,
				content_gridlist);
		setVoiceListView(hostSF, checkVoiceAdapter, host_voice_list,
				host_gridlist);
	}

	/**
	 * Splits each attachment into its full URL and its 100-size thumbnail URL, hides the voice
	 * list, and passes both lists to setGridView. all_list must not be null, since it is iterated
	 * directly.
	 */
	public void setVoiceListView(List<ApprovalAttachment> all_list,
			VoiceAdapter VoiceAdapter, MyListView voice_list, MyGridView gridlist) {
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> images100 = new ArrayList<String>();
		for (ApprovalAttachment sourceVO : all_list) {
			images.add(sourceVO.getURL());
			images100.add(sourceVO.getThumb_Url_100());
		}
		voice_list.setVisibility(View.GONE);
		setGridView(gridlist, images,images100);

	}

	/**
	 * Hides the grid when there are no images; otherwise sizes it to the number of columns it will
	 * show and attaches an adapter built from the thumbnail and full-size URL lists.
	 */
	public void setGridView(MyGridView course_item_list,
			ArrayList<String> images, ArrayList<String> images200) {
		if (images.size() == 0) {
			course_item_list.setVisibility(View.GONE);
		} else {
			course_item_list.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(
					this);
			int width = 0;
			// Four images use two columns (a 2×2 block) and any other count uses three. Each
			// column is a quarter of the screen, truncated to an int, plus a 3 dp gap between
			// columns. On a 1080 px screen four images give 540 px + 3 dp, and five give 810 px +
			// 6 dp.
			if (images.size() == 4) {
				course_item_list.setNumColumns(2);
				width = (int)(this.width/4)*2 + basedOnChildren.dip2px(this, 3);
			} else {
				course_item_list.setNumColumns(3);
				width = (int)(this.width/4)*3 + basedOnChildren.dip2px(this, 3)*2;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
			course_item_list.setLayoutParams(params);
			course_item_list.setAdapter(new ZoneItemGridAdapter(images200, images, this, aq, images200,images));
		}
	}

	/**
	 * GETs the record by ID. If HasError is true, the server's Message and ErrorCode are shown in
	 * a toast. Otherwise Data.dataInfo is parsed into approvalDetail and the views are refilled. A
	 * response without Data changes nothing.
	 */
	public void apiGetRepairDetail(long ID) {
		String url = "http://oa-server.example:8080/Api/OAArchives/GetSPbwjinfo" + "?ID=" + ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				// The progress dialog is dismissed on failure, on success and on a parse error, so
				// no path leaves it showing.
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError") == true) {
						LogUtil.showToast(ApprovalDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						if (jsonObject.has("Data") == true) {
							JSONObject jo = jsonObject.getJSONObject("Data")
									.getJSONObject("dataInfo");
							try {
								approvalDetail = gson.fromJson(jo.toString(),
										ApprovalVO.class);
								// completeView runs only after approvalDetail has been assigned,
								// because it reads that object throughout.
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

	/**
	 * POSTs the ID as a string form parameter; on a response without error this screen is closed,
	 * and otherwise the server's message is shown as a toast.
	 */
	public void apiDeleteApprovalDetail(long ID) {
		String url = "http://oa-server.example:8080/Api/OAArchives/ApiDelSPbwj";
		RequestParams params = new RequestParams();
		params.put("ID", ID + "");
		MyApplication.client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError") == true) {
						LogUtil.showToast(ApprovalDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						finish();
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Confirmation step before deleting: the positive button dismisses the dialog and then sends
	 * the delete request, and the negative button only dismisses it.
	 */
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// The ID comes from the summary passed in the Intent, not from the fetched
						// detail.
						apiDeleteApprovalDetail(approvalVO.getArchivesID());
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
					}

				});
		builder.create().show();
	}

	/**
	 * Builds the bottom action sheet. The tip view acts as the reply option and the confirm view
	 * as delete, and the divider between them is shown only when both remain visible.
	 */
	public void initDialog(int i) {
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog
				.findViewById(R.id.delete_cancel);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm.setText("删除");
		avatar_cancel.setText("取消");
		avatar_tip.setText("回复");
		lineDialog.setVisibility(View.VISIBLE);
		// If deleting is not allowed, only reply remains; otherwise, if replying is not allowed,
		// only delete remains. The delete check runs first.
		if (approvalDetail.getIsAbleDel() == 0) {
			avatar_confirm.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		} else if (approvalDetail.getIsAbleReply() == 0) {
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		avatar_tip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ApprovalDetailActivity.this,
						OAPublishActivity.class);
				intent.putExtra("TYPE", "DOCUMENT");
				intent.putExtra("i_id", approvalDetail.getArchivesID() + "");
				// The reply flag is offset by 3 before it is passed on, e.g. an IsAbleReply of 1
				// sends repairType 4.
				intent.putExtra("repairType", approvalDetail.getIsAbleReply() + 3);
				startActivity(intent);
				// builder holds the dialog created by showDialog below, so each option closes the
				// sheet after its action.
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDelete();
				builder.cancel();
			}
		});

		avatar_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	/**
	 * Creates a new dialog each time and stores it in builder, anchors it to the bottom of the
	 * window with a transparent background, and lets a touch outside close it.
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
			}
		});

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The content is given the full screen width measured here, so the sheet spans the display
		// horizontally.
		builder.setContentView(view, new LinearLayout.LayoutParams(
				dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * Both tappable rows open the same reader screen. The isRead flag tells it which extras were
	 * sent: false carries the "chengban" list, and true carries the "Read" and "unRead" lists.
	 */
	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, ApprovalReadActivity.class);
		switch (v.getId()) {
		case R.id.repair_chengban:
			i.putExtra("isRead", false);
			// The lists are passed as Serializable extras, so their runtime list type must be
			// serializable.
			i.putExtra("chengban", (Serializable) approvalDetail
					.getListChengban());
			startActivity(i);
			break;
		case R.id.repair_yuedu:
			i.putExtra("isRead", true);
			i.putExtra("Read", (Serializable) approvalDetail.getListYidu());
			i.putExtra("unRead", (Serializable) approvalDetail.getListWeidu());
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Handler for the copy popup: the copy item puts the full AddSuggestion text on the clipboard,
	 * shows a toast and closes the popup; any other item is ignored.
	 */
	OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(approvalDetail.getAddSuggestion());
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};
}
