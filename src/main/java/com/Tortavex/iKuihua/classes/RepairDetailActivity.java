/*
 * Shows one repair request's details, fetched from the server each time the screen resumes, and
 * lets the user edit, delete, process or rate it depending on who they are and the request's
 * status. onCreate reads the screen width and the RepairVo extra and binds the views. onResume
 * calls apiGetRepairDetail, which parses the response into repairDetail and three attachment lists
 * and then calls completeView to fill the page. completeView gives each text block a long-press
 * copy popup and gives each attachment list voice rows and an image grid; a single MediaPlayer is
 * shared by every voice row. The top-right action opens a bottom-sheet dialog whose edit and
 * delete options follow the same ownership and permission checks used for button visibility.
 */
package com.Tortavex.iKuihua.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.VoiceAdapter;
import com.Tortavex.iKuihua.adapter.ZoneItemGridAdapter;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeSourceVO;
import com.Tortavex.iKuihua.entry.RepairDetailVo;
import com.Tortavex.iKuihua.entry.RepairVo;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 程序功能：报修详情
 */
public class RepairDetailActivity extends UMBaseActivity {

	private AQuery aq;

	private RelativeLayout layout_back;
	private TextView tv_right;

	private TextView dispose;
	private TextView evaluate;
	private LinearLayout option_LL;

	private LinearLayout evaluate_LL;
	private RelativeLayout option_rl;
	private TextView repair_department;

	private RatingBar star_bar;
	private MyListView evaluation_voice_list;
	private MyGridView evaluation_gridlist;
	private MyTextView evaluation_text;



	/**
	 * Stays null until the first successful detail load; completeView, the option dialog and the
	 * dispose/evaluate click handlers all read it.
	 */
	private RepairDetailVo repairDetail;
	private TextView status;
	private TextView repair_user;
	private TextView repair_date;
	private MyTextView audit_opinion_text;

	/**
	 * One player serves the voice rows of all three attachment lists, so starting one clip uses
	 * the same player as any other.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Each load replaces these lists with the parsed NSF, SSF and PSF arrays, so they always hold
	 * the latest server data, not appended copies.
	 */
	private List<NoticeSourceVO> contentSF = new ArrayList<NoticeSourceVO>();
	private List<NoticeSourceVO> checkSF = new ArrayList<NoticeSourceVO>();
	private List<NoticeSourceVO> assessSF = new ArrayList<NoticeSourceVO>();

	private MyListView content_voice_list;
	private MyGridView content_gridlist;
	private MyListView check_voice_list;
	private MyGridView check_gridlist;



	private VoiceAdapter contentVoiceAdapter;

	private RepairVo repairVo;
	private MyTextView content_text;

	/**
	 * Shared by all three voice adapters so their play state lives in one place across the
	 * content, audit and evaluation sections.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	private VoiceAdapter checkVoiceAdapter;
	private VoiceAdapter evaluateVoiceAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_detail_layout);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		 // Stored in the float width field and later used by setGridView to size image grids in
		 // whole quarters of the screen.
		 width=dm.widthPixels;
		mediaPlayer = new MediaPlayer();

		aq = new AQuery(this);

		// The request must arrive as the "repairVo" extra; its MainID drives the detail fetch, the
		// child screens and the delete call.
		repairVo = (RepairVo) getIntent().getSerializableExtra("repairVo");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching in onResume rather than onCreate reloads the page after returning from a
		// RepairPublicActivity screen, so edits or ratings show up.
		apiGetRepairDetail(repairVo.getMainID());

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is stopped only if it is playing and is then always released.
		if(mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();

	}

	private void initView() {
			repair_department=(TextView) getView(R.id.repair_department);
			evaluate_LL=(LinearLayout) getView(R.id.evaluate_LL);
			option_LL=(LinearLayout) getView(R.id.option_LL);
			star_bar=(RatingBar) getView(R.id.star_bar);
			evaluation_gridlist=(MyGridView) getView(R.id.evaluation_gridlist);
			evaluation_voice_list = (MyListView) getView(R.id.evaluation_voice_list);
			option_rl = (RelativeLayout) getView(R.id.option_rl);
			evaluation_text = (MyTextView) getView(R.id.evaluation_text);
        tv_right = (TextView) getView(R.id.tv_right);

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Opens the bottom-sheet edit/delete dialog; it reads repairDetail, so it relies
				// on a completed load.
				initDialog(0);
            }
        });

			audit_opinion_text = (MyTextView) getView(R.id.audit_opinion_text);
			evaluate = (TextView) getView(R.id.evaluate);
			evaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Rating and processing both open RepairPublicActivity, with repairType 3 and
					// 2 respectively, plus the same MainID and department name.
					startActivity(new Intent(RepairDetailActivity.this, RepairPublicActivity.class).putExtra("repairType",3).putExtra("MainID",repairVo.getMainID()).putExtra("department",repairDetail.getShouLiName()));
				}
			});
			dispose = (TextView) getView(R.id.dispose);
			dispose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(RepairDetailActivity.this, RepairPublicActivity.class).putExtra("repairType",2).putExtra("MainID",repairVo.getMainID()).putExtra("department",repairDetail.getShouLiName()));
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
			repair_date = (TextView) getView(R.id.repair_date);
			content_text = (MyTextView) getView(R.id.content_text);

			content_voice_list = (MyListView) getView(R.id.content_voice_list);
			content_gridlist = (MyGridView) getView(R.id.content_gridlist);

			check_voice_list = (MyListView) getView(R.id.audit_opinion_voice_list);
			check_gridlist = (MyGridView) getView(R.id.audit_opinion_gridlist);



	}

	@Override
	public void onBackPressed() {
		// Any playing clip is stopped so audio does not keep running after the screen closes.
		super.onBackPressed();
		if(mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();
	}

	/**
	 * 填充页面数据
	 */
	public void completeView() {
	    // Stays 0 unless the menu list holds an entry with ID 1008; if several do, the last one's
	    // limit status wins.
	    int auth = 0;
	    for (final MenuVO menuVO : MyApplication.menuVOs) {
            if (menuVO.getMenuID() == 1008) {
                auth = menuVO.getLimitStatus();
            }
        }
        // The top-right action shows for the author of a status-0 request, for users whose menu
        // permission is 1, or for users of type "2".
        if ((repairDetail.getStatus() == 0
                        && String.valueOf(repairDetail.getAddUser()).equals(MyApplication.USER_INFO.getUser_ID())) || auth == 1
                        || "2".equals(MyApplication.USER_INFO.getUType())) {
            tv_right.setVisibility(View.VISIBLE);
        } else {
            tv_right.setVisibility(View.GONE);
        }



        // Processing needs both status 0 or 1 and the menu permission of 1.
        if ((repairDetail.getStatus() == 0 || repairDetail.getStatus() == 1) && auth == 1) {
            dispose.setVisibility(View.VISIBLE);
        } else {
            dispose.setVisibility(View.GONE);
        }

		if (repairDetail.getStatus() == 2 && String.valueOf(repairDetail.getAddUser()).equals(MyApplication.USER_INFO.getUser_ID())) {
			evaluate.setVisibility(View.VISIBLE);
		} else {
			evaluate.setVisibility(View.GONE);
		}

		// Only ever made visible here; for other statuses option_LL keeps whatever visibility it
		// already has.
		if (repairDetail.getStatus() == 1 || repairDetail.getStatus() == 2) {
			option_LL.setVisibility(View.VISIBLE);
		}


		status.setText(repairDetail.getZhuangTai());
		repair_user.setText(repairDetail.getTrueName());
		repair_date.setText(repairDetail.getAddDate());

		content_text.setSpanText(repairDetail.getTitle());
		// Stores the raw screen coordinates of the press so the long-press popup can appear near
		// the finger.
		content_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				// Returning false leaves the event unconsumed, so the view's long-click detection
				// still fires.
				return false;
			}
		});
		content_text.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyS = content_text.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(RepairDetailActivity.this, itemsOnClick, 3);
				// The popup sits 150 px up and left of the touch point; a press at (400, 900)
				// places it at (250, 750).
				collectionPopupWindow.showAtLocation(content_text, Gravity.NO_GRAVITY, X - 150, Y - 150);
				return false;
			}
		});


		audit_opinion_text.setSpanText(repairDetail.getIntro());
		audit_opinion_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				return false;
			}
		});
		audit_opinion_text.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyS = audit_opinion_text.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(RepairDetailActivity.this, itemsOnClick, 3);
				// With showAtLocation the anchor view only supplies the window, so anchoring on
				// content_text still places the popup at the recorded X/Y.
				collectionPopupWindow.showAtLocation(content_text, Gravity.NO_GRAVITY, X - 150, Y - 150);
				return false;
			}
		});



		evaluation_text.setSpanText(repairDetail.getSContent());
		evaluation_text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				return false;
			}
		});
		evaluation_text.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				copyS = evaluation_text.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(RepairDetailActivity.this, itemsOnClick, 3);
				collectionPopupWindow.showAtLocation(content_text, Gravity.NO_GRAVITY, X - 150, Y - 150);
				return false;
			}
		});



		repair_department.setText(repairDetail.getShouLiName());
		star_bar.setRating(repairDetail.getStar());

		if (StringUtil.notEmpty(repairDetail.getSContent())||assessSF.size()>0){
			evaluate.setVisibility(View.GONE);
			option_rl.setVisibility(View.GONE);
			evaluate_LL.setVisibility(View.VISIBLE);
		}
		// Each call builds a fresh adapter from the list just parsed, so reloading rebuilds all
		// three sections.
		setVoiceListView(assessSF,evaluateVoiceAdapter,evaluation_voice_list,evaluation_gridlist);		//评价声音&图片


		setVoiceListView(contentSF, contentVoiceAdapter, content_voice_list, content_gridlist);		//内容声音&图片
		setVoiceListView(checkSF, checkVoiceAdapter, check_voice_list, check_gridlist);		//审核意见声音&图片




	}

	/**
	 * Splits one attachment list into voice rows and image URLs, gives the voices to a new
	 * VoiceAdapter and sends the images to setGridView.
	 */
	public void setVoiceListView(List<NoticeSourceVO> all_list, VoiceAdapter voiceAdapter, MyListView voice_list, MyGridView gridlist) {
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> images100 = new ArrayList<String>();
		ArrayList<WorkSFVO> contentVoiceList = new ArrayList<WorkSFVO>();
		for (NoticeSourceVO noticeSourceVO:all_list) {
			// 类型17为声音，其余按图片处理
			if (17 == noticeSourceVO.getType()) {
				WorkSFVO workSFVO=new WorkSFVO();
				workSFVO.setContentLength(noticeSourceVO.getContentLength());
				workSFVO.setSourceType(String.valueOf(noticeSourceVO.getType()));
				workSFVO.setURL(noticeSourceVO.getURL());
				workSFVO.setSF_FileName(noticeSourceVO.getSF_FileName());
				workSFVO.setThumb_Url_100(noticeSourceVO.getThumb_Url_100());
				workSFVO.setThumb_Url_60(noticeSourceVO.getThumb_Url_60());
				contentVoiceList.add(workSFVO);
			} else {
				// Full and 100-size thumbnail URLs are added in step, so the same index in both
				// lists always refers to the same image.
				images.add(noticeSourceVO.getURL());
				images100.add(noticeSourceVO.getThumb_Url_100());
			}
		}
		//声音
		VoiceAdapter adapter = new VoiceAdapter(contentVoiceList, RepairDetailActivity.this, mediaPlayer, 0, imageViews, isPlayMap);
		voice_list.setAdapter(adapter);
		setGridView(gridlist, images, images100);
	}


	public void setGridView(MyGridView course_item_list, ArrayList<String> images,ArrayList<String> images100) {
		// An empty image list hides the grid entirely instead of leaving blank space.
		if (images.size() == 0) {
			course_item_list.setVisibility(View.GONE);
		} else {
			course_item_list.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren viewHeightBasedOnChildren = new ViewHeightBasedOnChildren(this);
			int gridWidth;
			// For a screen 1080 px wide, each cell is 270 px; four images give a 2×2 grid 540 px
			// plus one 3dp gap wide, and any other count gives three columns, 810 px plus two
			// gaps.
			if (images.size() == 4) {
				course_item_list.setNumColumns(2);
				gridWidth = ((int)(width / 4)) * 2 + viewHeightBasedOnChildren.dip2px(this, 3);
			} else {
				course_item_list.setNumColumns(3);
				gridWidth = ((int)(width / 4)) * 3 + viewHeightBasedOnChildren.dip2px(this, 3) * 2;
			}
			// A fixed width keeps the cells square-ish instead of stretching across the row; the
			// 5dp top margin separates the grid from the voice list.
			LinearLayout.LayoutParams paramlin = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramlin.setMargins(0, viewHeightBasedOnChildren.dip2px(this, 5), 0, 0);
			course_item_list.setLayoutParams(paramlin);
			// Thumbnails and full URLs are both passed, so the grid can show small images and open
			// the full-size ones.
			course_item_list.setAdapter(new ZoneItemGridAdapter(images100, images,this,aq,images100,images));
		}
	}



	/**
	 * 程序功能：获取报修详情
	 */
	public void apiGetRepairDetail(int MainID) {
		// Sends the request without a progress dialog of its own, but both callbacks dismiss any
		// shared progress dialog.
		MyApplication.client.get("http://app.example:8080/Api/AppRepair/ApiRepairDetail?MainID=" + MainID,  new AsyncHttpResponseHandler() {
			/**
			 * 失败
			 */
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A server-side error shows its message and error code as a toast and leaves
					// the page as it was.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(RepairDetailActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<RepairDetailVo> temp_noticeList = new ArrayList<RepairDetailVo>();
						if (jsonObject.has("Data")) { //获取报修详情
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson.fromJson(ja.toString(),
										new TypeToken<List<RepairDetailVo>>() {
										}.getType());
								// Only the first element of Data is used; an empty array throws
								// here and is caught below, so the page is not filled.
								repairDetail = temp_noticeList.get(0);
								// NSF, SSF and PSF hold the content, audit-opinion and evaluation
								// attachments; a missing key throws and skips completeView.
								JSONArray contentArray = ja.getJSONObject(0).getJSONArray("NSF");
								contentSF = gson.fromJson(contentArray.toString(),
										new TypeToken<List<NoticeSourceVO>>() {}.getType());

								JSONArray check = ja.getJSONObject(0).getJSONArray("SSF");
								checkSF = gson.fromJson(check.toString(),
										new TypeToken<List<NoticeSourceVO>>() {
										}.getType());

								JSONArray assess = ja.getJSONObject(0).getJSONArray("PSF");
								assessSF = gson.fromJson(assess.toString(),
										new TypeToken<List<NoticeSourceVO>>() {
										}.getType());

								// Called only after repairDetail and all three lists are set,
								// because completeView reads every one of them.
								completeView();

							} catch (Exception e) {
                                // Parse errors are only printed, so a malformed response leaves
                                // the previous data on screen.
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
	 * 程序功能：删除报修
	 */
	public void apiDeleteRepairDetail(int MainID) {
		// On success the screen simply finishes; the list it returns to is responsible for
		// refreshing.
		MyApplication.client.get("http://app.example:8080/Api/AppRepair/ApiDelRepair?MainID=" + MainID,  new AsyncHttpResponseHandler() {
			/**
			 * 失败
			 */
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(RepairDetailActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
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
	 * Asks a second, explicit yes/no question before deleting, so one tap in the bottom sheet
	 * cannot delete anything.
	 */
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The confirm dialog is closed before the delete request starts.
				apiDeleteRepairDetail(repairVo.getMainID());
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	private View avatar_dialog; // 编辑/删除操作的dialog
	private TextView avatar_tip;
	private TextView avatar_confirm;
	private TextView avatar_cancel;
	/**
	 * Holds the bottom-sheet dialog created by showDialog; the option listeners read it when
	 * clicked, so it must be assigned before any option is pressed.
	 */
	private Dialog builder = null;
	private View lineDialog;

	/**
	 * Re-inflates the sheet each time and sets each option's visibility from the current
	 * repairDetail and menu permission.
	 */
	public void initDialog(int index) {
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm.setText("删除");
		avatar_cancel.setText("取消");
		avatar_tip.setText("编辑");
		lineDialog.setVisibility(View.VISIBLE);
		// Edit only appears for the author of a status-0 request; when hidden, the divider goes
		// too.
		if(String.valueOf(repairDetail.getAddUser()).equals(MyApplication.USER_INFO.getUser_ID()) && repairDetail.getStatus()==0){
			avatar_tip.setVisibility(View.VISIBLE);
		}else {
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
        int auth = 0;
        for (final MenuVO menuVO : MyApplication.menuVOs) {
            if (menuVO.getMenuID() == 1008) {
                auth = menuVO.getLimitStatus();
            }
        }
		// Delete appears for the author of a status-0 request or for users with menu permission 1;
		// it uses the same permission scan as completeView.
		if((String.valueOf(repairDetail.getAddUser()).equals(MyApplication.USER_INFO.getUser_ID()) && repairDetail.getStatus()==0)||auth==1){
			avatar_confirm.setVisibility(View.VISIBLE);
		}else {
			avatar_confirm.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		avatar_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepairDetailActivity.this, RepairPublicActivity.class);
				intent.putExtra("repairType", 4);
				// The edit screen gets the full detail object and the current content attachments
				// as serializable extras, so it can prefill the form without fetching it again.
				intent.putExtra("repairDetail", repairDetail);
				intent.putExtra("department", repairDetail.getShouLiName());
				intent.putExtra("rangeID", repairDetail.getClass_ID());
				intent.putExtra("contentSF", (Serializable) contentSF);
				startActivity(intent);
				builder.cancel();
			}
		});
		avatar_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog opens first and then the sheet is cancelled, so the two never
				// stack.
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


		this.showDialog(avatar_dialog);
	}

	/**
	 * 显示dialog
	 *
	 * @param view
	 */
	public void showDialog(View view) {
		// Each call creates a new Dialog and replaces the builder field, which the option
		// listeners then cancel.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		Window win = builder.getWindow();
		// The sheet sits at the bottom of the screen on a transparent background, with full
		// opacity and closes on outside touches.
		win.setGravity(Gravity.BOTTOM);
		// 去掉Dialog的默认背景
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = win.getAttributes();
		// 背景透明度取值范围 0 ~ 1
		lp.alpha = 1f;
		win.setAttributes(lp);
		builder.getWindow().setAttributes(lp);// 可设置dialog的位置
		builder.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
		// 监听窗体移除事件
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});

		DisplayMetrics d = new DisplayMetrics();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(d);
		// The content width is set to the full screen width in pixels, so the sheet spans the
		// whole screen.
		builder.setContentView(view, new LinearLayout.LayoutParams(d.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * Static, so the last press position is shared across every instance of this screen; all three
	 * text blocks write to it.
	 */
	public static int X;
	public static int Y;

	private CollectionPopupWindow collectionPopupWindow;

	/**
	 * Holds the text of the block most recently long-pressed; the copy action reads it when
	 * clicked.
	 */
	private String copyS = "";
	/**
	 * Handles clicks from the long-press popup; only the copy_text item has an action, and other
	 * ids do nothing.
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text:
				//得到剪贴板管理器
				ClipboardManager cmb = (ClipboardManager) RepairDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
				// Puts the stored text on the system clipboard, confirms with a toast, then
				// dismisses the popup.
				cmb.setText(copyS);
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Screen width in pixels from onCreate; it is a float, so width / 4 keeps the fraction until
	 * setGridView casts it to int.
	 */
	private float width;
}
