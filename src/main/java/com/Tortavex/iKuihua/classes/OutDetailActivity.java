/*
 * Detail screen for one absence record, identified by the MainID intent extra. onResume fetches
 * the record with apiGetRepairDetail, which parses the first Data entry and its SF attachments
 * into repairDetail and contentSF and then calls completeView to fill the text, buttons, voice
 * list and image grid. Confirming the return (dispose, tipBack, apiBack) reloads the detail on
 * success. Deleting (tv_right, initDialog, showDialog, tipDelete, apiDeleteRepairDetail) finishes
 * the activity. Long-pressing either text view opens a copy popup at the last touch point kept in
 * the static X and Y.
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
import com.Tortavex.iKuihua.entry.NoticeSourceVO;
import com.Tortavex.iKuihua.entry.OutDetailVo;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小休详情页
 */
public class OutDetailActivity extends UMBaseActivity {
	private RelativeLayout layout_back;

	private RelativeLayout option_rl;
	private MediaPlayer mediaPlayer;
	
	private TextView tv_right, dispose;
	private TextView status;
	private TextView repair_user;
	/**
	 * Set only by a successful detail response; completeView reads it and must not run before the
	 * first load.
	 */
	private OutDetailVo repairDetail;
	private MyTextView content_text, substitute; // 备注
	private MyListView content_voice_list;
	private MyGridView content_gridlist;
	private AQuery aq;
	/**
	 * Attachments of the loaded record; each reload replaces the list, and setVoiceListView splits
	 * it into voice items and images.
	 */
	private List<NoticeSourceVO> contentSF = new ArrayList<NoticeSourceVO>();
	private VoiceAdapter contentVoiceAdapter;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Record id taken from the intent, 0 when the extra is absent; reused for the reload, return
	 * and delete requests.
	 */
	private int MainID;
	/**
	 * Holds the bottom sheet that showDialog created most recently.
	 */
	private Dialog builder = null;
	private View avatar_dialog;
	private TextView avatar_tip, avatar_cancel, avatar_confirm;
	private View lineDialog;
	/**
	 * Screen width in pixels, measured once in onCreate; setGridView divides it into quarter-width
	 * columns.
	 */
	private float width;
	private CollectionPopupWindow collectionPopupWindow;
	/**
	 * Play state passed to every VoiceAdapter built here, together with imageViews; the same
	 * instances carry across reloads.
	 */
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_detail_layout);

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		aq = new AQuery(this);
		// The single player is shared with the voice adapters and released in onDestroy, so no
		// adapter may use it after the activity is destroyed.
		mediaPlayer = new MediaPlayer();
		width = displayMetrics.widthPixels;

		Intent intent = getIntent();
		MainID = intent.getIntExtra("MainID", 0);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the detail is refreshed each time the screen
		// is shown again.
		apiGetRepairDetail(MainID);
	}

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}

	private void initView() {
		option_rl = (RelativeLayout) getView(R.id.option_rl);
		substitute = (MyTextView) getView(R.id.substitute);
		tv_right = (TextView) getView(R.id.tv_right);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog(0);
			}
		});
		dispose = (TextView) getView(R.id.dispose);
		dispose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipBack(MainID);
			}
		});
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		status = (TextView) getView(R.id.status);
		repair_user = (TextView) getView(R.id.repair_user);
		content_text = (MyTextView) getView(R.id.content_text);
		content_voice_list = (MyListView) getView(R.id.content_voice_list);
		content_gridlist = (MyGridView) getView(R.id.content_gridlist);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private void tipBack(final int MainID) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确认已返校？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						apiBack(MainID);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void completeView() {
		// The status view shows the add date and repair_user shows the apply date; a status of 0
		// colours repair_user differently from every other status.
		status.setText(repairDetail.getAddDate());
		repair_user.setText(repairDetail.getApplyDate());
		if (repairDetail.getStatus() == 0) {
			repair_user.setTextColor(Color.parseColor("#df463c"));
		} else {
			repair_user.setTextColor(Color.parseColor("#444444"));
		}
		// The return action is shown only when CanBack is exactly 1, and the delete entry only
		// when CanDel is 1; any other value hides them.
		if (repairDetail.getCanBack() == 1) {
			option_rl.setVisibility(View.VISIBLE);
		} else {
			option_rl.setVisibility(View.GONE);
		}
		if (repairDetail.getCanDel() == 1) {
			tv_right.setVisibility(View.VISIBLE);
		} else {
			tv_right.setVisibility(View.GONE);
		}
        content_text.setSpanText(repairDetail.getTitle());
        content_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Records only the press position in the shared X and Y; returning false lets the
				// event continue so the long-click can fire.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				return false;
			}
		});
		content_text.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Keeps the pressed text in copyS so the popup's copy handler can read it later.
				copyS = content_text.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(OutDetailActivity.this, itemsOnClick,3);
				// The popup opens 150 pixels up and left of the raw touch point. For example, a
				// press at (400, 900) places it at (250, 750).
				collectionPopupWindow.showAtLocation(content_text, Gravity.NO_GRAVITY,X-150 ,Y-150);
				return false;
			}
		});
		substitute.setText(repairDetail.getSContent());
		substitute.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				return false;
			}
		});
		substitute.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				copyS = substitute.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(OutDetailActivity.this, itemsOnClick,3);
				collectionPopupWindow.showAtLocation(substitute, Gravity.NO_GRAVITY,X-150 ,Y-150);
				return false;
			}
		});
		setVoiceListView(contentSF, contentVoiceAdapter, content_voice_list,
				content_gridlist);
	}

	/**
	 * Splits attachments by type: voice items become WorkSFVO entries for a new VoiceAdapter, and
	 * every other type adds its full URL and its 100 thumbnail to two parallel lists for the grid.
	 * An empty list gives an empty voice list and a hidden grid.
	 */
	public void setVoiceListView(List<NoticeSourceVO> all_list,VoiceAdapter voiceAdapter,MyListView voice_list,MyGridView gridlist) {
		ArrayList<String> image = new ArrayList<String>();
		ArrayList<String> image100 = new ArrayList<String>();
		ArrayList<WorkSFVO> contentVoiceList = new ArrayList<WorkSFVO>();
		for (NoticeSourceVO sourceVO : all_list) {
			// 类型 17 为语音
			if (17 == sourceVO.getType()) {
				WorkSFVO workSFVO = new WorkSFVO();
				workSFVO.setContentLength(sourceVO.getContentLength());
				workSFVO.setSourceType(sourceVO.getType() + "");
				workSFVO.setURL(sourceVO.getURL());
				workSFVO.setSF_FileName(sourceVO.getSF_FileName());
				workSFVO.setThumb_Url_100(sourceVO.getThumb_Url_100());
				workSFVO.setThumb_Url_60(sourceVO.getThumb_Url_60());
				contentVoiceList.add(workSFVO);
			} else {
				image.add(sourceVO.getURL());
				image100.add(sourceVO.getThumb_Url_100());
			}
		}
		VoiceAdapter voiceAdapter1 = new VoiceAdapter(contentVoiceList, this, mediaPlayer, 0,imageViews,isPlayMap);
		voice_list.setAdapter(voiceAdapter1);
		setGridView(gridlist, image, image100);
	}

	/**
	 * Sizes the grid from the image count. Exactly four images use 2 columns; every other count
	 * uses 3.
	 */
	public void setGridView(MyGridView course_item_list,
			ArrayList<String> image, ArrayList<String> image100) {
		if (image.size() == 0) {
			course_item_list.setVisibility(View.GONE);
		} else {
			course_item_list.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(
					OutDetailActivity.this);
			LinearLayout.LayoutParams params = null;
			// Each column is a quarter of the screen width, plus dip2px(this, 3) for each gap
			// between columns. On a 1080-pixel screen, part is 270, so four images get 540 plus
			// one gap and other counts get 810 plus two gaps.
			if (image.size() == 4) {
				course_item_list.setNumColumns(2);
				int part = (int) (width / 4);
				int w = part * 2 + basedOnChildren.dip2px(this, 3);
				params = new LinearLayout.LayoutParams(w,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				course_item_list.setNumColumns(3);
				int part = (int) (width / 4);
				int w = part * 3 + basedOnChildren.dip2px(this, 3) * 2;
				params = new LinearLayout.LayoutParams(w,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
			course_item_list.setLayoutParams(params);
			ZoneItemGridAdapter zoneGridAdapter = new ZoneItemGridAdapter(
					image100, image, this, aq, image100, image);
			course_item_list.setAdapter(zoneGridAdapter);
		}
	}

	/* 获取详情 */
	public void apiGetRepairDetail(int MainID) {
		// Success and failure both dismiss the shared progress dialog; success also parses the
		// body.
		MyApplication.client.get("http://api.example:8080/Api/AppOut/ApiOutDetail"
				+ "?MainID=" + MainID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A response that sets HasError shows its Message and ErrorCode as a toast,
					// and the view is left unchanged.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(OutDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<OutDetailVo> noticeList = new ArrayList<OutDetailVo>();
						// 数据
						if (jsonObject.has("Data")) {
							try {
								JSONArray ja = jsonObject
										.getJSONArray("Data");
								Type type = new TypeToken<List<OutDetailVo>>() {
								}.getType();
								noticeList = gson.fromJson(ja.toString(), type);
								// Only the first Data entry is used. An empty array throws here,
								// and the inner catch swallows it before completeView runs, so the
								// screen keeps its previous content.
								repairDetail = noticeList.get(0);
								// The attachment array is read from the raw JSON of that same
								// entry. If SF is missing, repairDetail is already set but
								// completeView is skipped.
								JSONArray contentArray = ja.getJSONObject(0)
										.getJSONArray("SF");
								contentSF = gson
										.fromJson(
												contentArray.toString(),
												new TypeToken<List<NoticeSourceVO>>() {
												}.getType());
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

	/* 删除 */
	public void apiDeleteRepairDetail(int MainID) {
		MyApplication.client.get("http://api.example:8080/Api/AppOut/ApiOutDel"
				+ "?MainID=" + MainID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(OutDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// A successful delete closes the detail screen.
						finish();
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

	/* 已返校 */
	public void apiBack(int mainID) {
		// Shows the progress dialog that both callbacks below dismiss.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://api.example:8080/Api/AppOut/ApiOutBackSchool"
				+ "?MainID=" + mainID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(OutDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// Reloads the record so completeView shows the server's updated state,
						// including whether the return action is still offered.
						apiGetRepairDetail(MainID);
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
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						apiDeleteRepairDetail(MainID);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void initDialog(int i) {
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);

		// Reuses the avatar dialog layout as a delete sheet; the tip text and divider are hidden,
		// leaving only the delete and cancel actions.
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog
				.findViewById(R.id.delete_cancel);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm.setText("删除");
		avatar_cancel.setText("取消");
		avatar_tip.setText("编辑");
		lineDialog.setVisibility(View.GONE);
		avatar_tip.setVisibility(View.GONE);
		avatar_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the confirmation dialog first and then cancels the sheet through the
				// builder field, which showDialog sets when it shows this sheet.
				tipDelete();
				builder.cancel();
			}
		});

		avatar_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	public void showDialog(View view) {
		// Each call creates a new full-width dialog, bottom-aligned on a transparent background,
		// and replaces the stored reference. Tapping outside cancels it.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		// Full opacity for the sheet window.
		wlp.alpha = 1; // 生效的参数
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
            }
        });
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The content is sized to the full screen width in pixels, so with bottom gravity the
		// sheet spans the bottom edge.
		builder.setContentView(view, new LinearLayout.LayoutParams(
				dm.widthPixels, LinearLayout.LayoutParams.FILL_PARENT));
		if (builder != null) {
			builder.show();
		}
	}
	/**
	 * Static, so every instance of this activity shares one last-touch position, written by the
	 * touch listeners of both text views.
	 */
	public static int X,Y;
	/**
	 * Text from the most recent long-press; empty until one happens.
	 */
	private String copyS = "";
	
	View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		@SuppressWarnings("deprecation")
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.copy_text:
				// Uses the legacy android.text clipboard API, which the deprecation suppression
				// above allows.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); //获取剪贴板管理服务
				clip.setText(copyS); // 复制
				LogUtil.showTost("文字已复制到剪切板");
				// Dismisses the popup created by the most recent long-press, which this field
				// refers to.
				collectionPopupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

}
