/*
 * Shows one leave request and lets the user copy its text, open it for editing or processing, or
 * delete it. The record arrives as the "leaveVO" intent extra, and the "fromParent" flag picks
 * between the parent/student and the staff variants of every endpoint and layout rule. Each
 * onResume refetches the detail. apiGetLeaveDetail replaces leaveVO and the three attachment
 * lists, then calls completeView, which fills the labels, visibilities and attachment grids from
 * that fresh data. Edit and delete go through a bottom dialog built by initDialog and showDialog,
 * and a confirmed delete finishes the activity.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.VoiceAdapter;
import com.Tortavex.iKuihua.adapter.ZoneItemGridAdapter;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.LeaveVO;
import com.Tortavex.iKuihua.entry.NoticeSourceVO;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CollectionPopupWindow;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.MyListView;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveDetailActivity extends UMBaseActivity {

	private TextView content_text, repair_user, repair_date, repair_days,
			repair_type, dispose, evaluate;
	private MyListView content_voice_list;
	private MyGridView content_gridlist;
	private LinearLayout daikeqingkuang;
	/**
	 * Screen width in pixels, read once in onCreate; setGridView sizes the image grids from it.
	 */
	private float width;
	private TextView sub_text;
	private LeaveVO leaveVO;
	/**
	 * Attachments for the request body, then for the first and second review opinions;
	 * apiGetLeaveDetail fills them from the fetched record before completeView reads them.
	 */
	private List<NoticeSourceVO> contentSF = new ArrayList<NoticeSourceVO>();
	private List<NoticeSourceVO> checkSF = new ArrayList<NoticeSourceVO>();
	private List<NoticeSourceVO> assessSF = new ArrayList<NoticeSourceVO>();
	/**
	 * One player shared by every VoiceAdapter created here; it is stopped on back and released in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private VoiceAdapter contentVoiceAdapter;
	private TextView status, tv_right;
	/**
	 * Passed to every VoiceAdapter, so all three voice lists share one set of play-state views and
	 * flags.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	/**
	 * True when opened from the parent side; it selects the student endpoints, the applicant name
	 * source and the visibility rules in completeView.
	 */
	private boolean fromParent;
	private CollectionPopupWindow collectionPopupWindow;
	private RelativeLayout layout_back;
	private LinearLayout child_leave_view, option_LL01, option_LL02;
	private RelativeLayout option_rl;
	TextView leave_child_name;
	TextView leave_child_class;

	private TextView audit_opinion_text, audit_opinion_text02, option_title01,
			option_title02;

	private AQuery aq;
	private VoiceAdapter evaluateVoiceAdapter01, evaluateVoiceAdapter02;
	private MyListView evaluation_voice_list01, evaluation_voice_list02;
	private MyGridView evaluation_gridlist01, evaluation_gridlist02;
	private TextView evaluation_text;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_detail_layout);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		width = dm.widthPixels;

		mediaPlayer = new MediaPlayer();
		aq = new AQuery(this);
		// Only the MainID of this extra is needed before the fetch; the rest is replaced once the
		// server answers.
		leaveVO = (LeaveVO) getIntent().getSerializableExtra("leaveVO");
		fromParent = getIntent().getBooleanExtra("fromParent", false);
		initView();

	}

	protected void onResume() {
		super.onResume();
		// Refetching on every resume refreshes the screen after returning from the edit or process
		// screen.
		apiGetLeaveDetail(leaveVO.getMainID());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop before release so a clip still playing does not outlive the activity.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		mediaPlayer.release();
	}

	private void initView() {
		child_leave_view = (LinearLayout) findViewById(R.id.child_leave_view);
		leave_child_name = getView(R.id.leave_child_name);
		leave_child_class = getView(R.id.leave_child_class);
		option_LL01 = getView(R.id.option_LL01);
		option_LL02 = getView(R.id.option_LL02);
		option_title01 = getView(R.id.option_title01);
		option_title02 = getView(R.id.option_title02);
		evaluation_gridlist01 = getView(R.id.audit_opinion_gridlist01);
		evaluation_gridlist02 = getView(R.id.audit_opinion_gridlist02);
		evaluation_voice_list01 = getView(R.id.audit_opinion_voice_list01);
		evaluation_voice_list02 = getView(R.id.audit_opinion_voice_list02);

		option_rl = getView(R.id.option_rl);
		tv_right = getView(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The creator ID is turned into a string so it can be compared with the current
				// user's ID; only the creator is offered edit as well as delete.
				if (("" + leaveVO.getAddUser()).equals(MyApplication.USER_INFO
						.getUser_ID())) {
					// 编辑、删除
					initDialog(0);
				} else {
					// 删除
					initDialog(1);
				}

			}
		});
		audit_opinion_text = getView(R.id.audit_opinion_text);
		audit_opinion_text02 = getView(R.id.audit_opinion_text02);
		evaluate = getView(R.id.evaluate);
		evaluate.setVisibility(View.GONE);
		dispose = getView(R.id.dispose);
		dispose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// repairType 2 opens the publish screen in the mode used for processing this
				// leave; only the MainID is passed, not the record.
				startActivity(new Intent(LeaveDetailActivity.this,
						OAPublishActivity.class).putExtra("TYPE", "LEAVE")
						.putExtra("repairType", 2)
						.putExtra("fromParent", fromParent)
						.putExtra("MainID", leaveVO.getMainID()));
			}
		});
		layout_back = getView(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		status = getView(R.id.status);
		repair_user = getView(R.id.repair_user);
		repair_date = getView(R.id.repair_date);
		repair_days = getView(R.id.repair_days);
		repair_type = getView(R.id.repair_type);
		content_text = getView(R.id.content_text);
		daikeqingkuang = getView(R.id.daikeqingkuang);
		// Parents see the child name/class block instead of the cover-arrangement section.
		if (fromParent) {
			daikeqingkuang.setVisibility(View.GONE);
			child_leave_view.setVisibility(View.VISIBLE);
		}
		sub_text = getView(R.id.sub_text);
		content_voice_list = getView(R.id.content_voice_list);
		content_gridlist = getView(R.id.content_gridlist);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed runs first, so the playback stop and finish happen while the
		// activity is already closing.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();
	}

	/**
	 * Raw screen coordinates of the last ACTION_DOWN on any copyable text; they are static, so
	 * every instance of this class shares them, and the long-click handlers place the copy popup
	 * from them.
	 */
	public static int X = 0, Y = 0;

	@SuppressLint("SimpleDateFormat")
	public void completeView() {
		// On the parent side the first opinion block is shown only for status 1 or 2, and the
		// second is never shown here. On the staff side each block appears when it has attachments
		// or text, and its title takes the reviewer name.
		if (fromParent) {
			if (leaveVO.getStatus() == 1 || leaveVO.getStatus() == 2) {
				option_LL01.setVisibility(View.VISIBLE);
			}
		} else {
			if (checkSF != null && checkSF.size() > 0) {
				option_LL01.setVisibility(View.VISIBLE);
			} else if (leaveVO.getIntro() != null
					&& !"".equals(leaveVO.getIntro())) {
				option_LL01.setVisibility(View.VISIBLE);
			} else {
				option_LL01.setVisibility(View.GONE);
			}
			if (leaveVO.getOneName() != null && !"".equals(leaveVO.getOneName())) {
				option_title01.setText("[" + leaveVO.getOneName() + "]审核意见");
			}

			if (assessSF != null && assessSF.size() > 0) {
				option_LL02.setVisibility(View.VISIBLE);
			} else if (leaveVO.getFlow_intro() != null
					&& !"".equals(leaveVO.getFlow_intro())) {
				option_LL02.setVisibility(View.VISIBLE);
			} else {
				option_LL02.setVisibility(View.GONE);
			}
			if (leaveVO.getTwoName() != null && !"".equals(leaveVO.getTwoName())) {
				option_title02.setText("[" + leaveVO.getTwoName() + "]审核意见");
			}
		}

		// The action row appears for parents of status-0 requests whose user type is "1", and for
		// staff when isApprove is 1. The menu button is set only on the staff side, from isDel.
		if (fromParent) {
			if (leaveVO.getStatus() == 0
					&& "1".equals(MyApplication.USER_INFO.getUserType())) {
				option_rl.setVisibility(View.VISIBLE);
			} else {
				option_rl.setVisibility(View.GONE);
			}
		} else {
			if (leaveVO.getIsApprove() == 1) {
				option_rl.setVisibility(View.VISIBLE);
			} else {
				option_rl.setVisibility(View.GONE);
			}
			if (leaveVO.getIsDel() == 1) {
				tv_right.setVisibility(View.VISIBLE);
			} else {
				tv_right.setVisibility(View.GONE);
			}
		}

		leave_child_name.setText(leaveVO.getTrueName());
		leave_child_class.setText(leaveVO.getName());
		status.setText(leaveVO.getZhuangTai());
		try {
			String applydate;
			if (fromParent) {
				repair_user.setText(leaveVO.getParentName());
				// Slashes become dashes so the date part can match the dash-separated today string
				// built below.
				applydate = leaveVO.getApplyTime().replace("/", "-");
			} else {
				repair_user.setText(leaveVO.getTrueName());
				applydate = leaveVO.getApplydate();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String todaydate = sdf.format(new Date());
			// The text must have a space between date and time; without one indexOf gives -1,
			// substring throws, and the catch shows the raw applydate instead.
			String date = applydate.substring(0, applydate.indexOf(" "));
			String time = applydate.substring(applydate.indexOf(" ") + 1);
			// The hour decides the half day: "09:30" starts with "0" and becomes morning; "11:45"
			// is morning; "12:00" and "14:05" become afternoon.
			if (time.startsWith("0") || time.startsWith("10")
					|| time.startsWith("11")) {
				time = "上午";
			} else {
				time = "下午";
			}
			// The stored applydate is overwritten with the half-day form, so later reads of the
			// record see that form.
			leaveVO.setApplydate(date + " " + time);
			// A trailing space is added so the match needs the whole date part to be the day
			// portion of the current time string.
			if (todaydate.startsWith(date + " ")) {
				date = "今天";
			}
			repair_date.setText(date + " " + time);
		} catch (Exception e) {
			// Falls back to whatever applydate holds, which may already be the half-day form if
			// the exception came after setApplydate.
			repair_date.setText(leaveVO.getApplydate());
			e.printStackTrace();
		}

		repair_days.setText(leaveVO.getApplyDays());
		repair_type.setText(leaveVO.getSys_Config_Dec());
		content_text.setText(leaveVO.getTitle());
		content_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Records the press point for the long-click popup; returning false lets the
					// long click still be detected.
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				return false;
			}
		});
		content_text.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				copyS = content_text.getText().toString();
				// Opens the copy popup 150 px up and left of the press point, after storing the
				// text to copy in copyS.
				collectionPopupWindow = new CollectionPopupWindow(
						LeaveDetailActivity.this, itemsOnClick, 3);
				// 显示窗口
				collectionPopupWindow.showAtLocation(content_text,
						Gravity.NO_GRAVITY, X - 150, Y - 150);

				return false;
			}
		});
		sub_text.setText(leaveVO.getSContent());
		if (leaveVO.getIntro() != null && !"".equals(leaveVO.getIntro())) {
			audit_opinion_text.setText(leaveVO.getIntro());
			audit_opinion_text.setVisibility(View.VISIBLE);
		} else {
			audit_opinion_text.setVisibility(View.GONE);
		}
		if (leaveVO.getFlow_intro() != null
				&& !"".equals(leaveVO.getFlow_intro())) {
			audit_opinion_text02.setText(leaveVO.getFlow_intro());
			audit_opinion_text02.setVisibility(View.VISIBLE);
		} else {
			audit_opinion_text02.setVisibility(View.GONE);
		}

		// Each list is rendered only when it has entries, so an empty list keeps whatever its
		// views already show.
		if (contentSF != null && contentSF.size() > 0) {
			setVoiceListView(contentSF, contentVoiceAdapter, content_voice_list,
					content_gridlist);
		}
		if (checkSF != null && checkSF.size() > 0) {
			setVoiceListView(checkSF, evaluateVoiceAdapter01,
					evaluation_voice_list01, evaluation_gridlist01);
		}
		if (assessSF != null && assessSF.size() > 0) {
			setVoiceListView(assessSF, evaluateVoiceAdapter02,
					evaluation_voice_list02, evaluation_gridlist02);
		}
		sub_text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				return false;
			}
		});

		sub_text.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				copyS = sub_text.getText().toString();
				collectionPopupWindow = new CollectionPopupWindow(
						LeaveDetailActivity.this, itemsOnClick, 3);
				// 显示窗口
				collectionPopupWindow.showAtLocation(sub_text,
						Gravity.NO_GRAVITY, X - 150, Y - 150);
				return false;
			}
		});

		// Sets the same intro text as the block above, including when it is empty and the view is
		// hidden.
		audit_opinion_text.setText(leaveVO.getIntro());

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
				collectionPopupWindow = new CollectionPopupWindow(
						LeaveDetailActivity.this, itemsOnClick, 3);
				// 显示窗口
				collectionPopupWindow.showAtLocation(audit_opinion_text,
						Gravity.NO_GRAVITY, X - 150, Y - 150);
				return false;
			}
		});

	}

	/**
	 * Text chosen by the last long press; itemsOnClick puts it on the clipboard.
	 */
	private String copyS = "";

	// 为弹出窗口实现监听类
	View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {

			// Only the copy item is handled; other ids in the popup do nothing here.
			switch (v.getId()) {
			case R.id.copy_text:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(copyS); // 复制
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				break;
			}

		}

	};

	public void setVoiceListView(List<NoticeSourceVO> all_list,
			VoiceAdapter voiceAdapter, MyListView voice_list, MyGridView gridlist) {
		// Splits attachments into voice clips and images, keeping the full-size URLs and the
		// 100-px thumbnails in the same order so index i in both lists is the same image.
		ArrayList<String> images = new ArrayList<String>();
		ArrayList<String> images100 = new ArrayList<String>();
		ArrayList<WorkSFVO> contentVoiceList = new ArrayList<WorkSFVO>();
		for (NoticeSourceVO sourceVO : all_list) {
			// 类型 17 作为语音处理，其余作为图片
			if (17 == sourceVO.getType()) {
				WorkSFVO workSFVO = new WorkSFVO();
				workSFVO.setContentLength(sourceVO.getContentLength());
				workSFVO.setSourceType(String.valueOf(sourceVO.getType()));
				workSFVO.setURL(sourceVO.getURL());
				workSFVO.setSF_FileName(sourceVO.getSF_FileName());
				workSFVO.setThumb_Url_100(sourceVO.getThumb_Url_100());
				workSFVO.setThumb_Url_60(sourceVO.getThumb_Url_60());
				contentVoiceList.add(workSFVO);
			} else {
				images.add(sourceVO.getURL());
				images100.add(sourceVO.getThumb_Url_100());
			}
		}

		// A new adapter is built on every call and attached to the given list view.
		VoiceAdapter voiceAdapter2 = new VoiceAdapter(contentVoiceList, this,
				mediaPlayer, 0, imageViews, isPlayMap);
		voice_list.setAdapter(voiceAdapter2);
		setGridView(gridlist, images, images100);
	}

	public void setGridView(MyGridView course_item_list,
			ArrayList<String> images, ArrayList<String> images100) {
		// No images hides the grid, so a list with only voice clips shows no empty grid.
		if (images.size() == 0) {
			course_item_list.setVisibility(View.GONE);
		} else {
			course_item_list.setVisibility(View.VISIBLE);
			ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(
					this);
			int w = 0;
			// Four images go in a 2x2 grid. Each cell is a quarter of the screen width plus 3dp
			// gaps: on a 1080-px screen that is 540 px plus one gap for four images, and 810 px
			// plus two gaps for three columns.
			if (images.size() == 4) {
				course_item_list.setNumColumns(2);
				w = (int) (width / 4f) * 2 + basedOnChildren.dip2px(this, 3);
			} else {
				course_item_list.setNumColumns(3);
				w = (int) (width / 4f) * 3 + basedOnChildren.dip2px(this, 3)
						* 2;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
			course_item_list.setLayoutParams(params);
			ZoneItemGridAdapter gadapter = new ZoneItemGridAdapter(images100,
					images, this, aq, images100, images);
			course_item_list.setAdapter(gadapter);
		}
	}

	/**
	 * 获取请假详情
	 */
	public void apiGetLeaveDetail(long MainID) {
		String url;
		if (fromParent) {
			// Parents and staff read from different detail endpoints, both keyed by MainID.
			url = "http://api.example:8080/Api/AppLeave/ApiStudentLeaveDetail?MainID=" + MainID;
		} else {
			url = "http://api.example:8080/Api/AppLeave/ApiLeaveDetail?MainID=" + MainID;
		}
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
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A server-reported error is shown as a toast and the screen keeps its current
					// contents.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(LeaveDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<LeaveVO> temp_noticeList = new ArrayList<LeaveVO>();
						// A missing Data key changes nothing; an empty array makes get(0) throw,
						// which the inner catch swallows, so completeView is not called.
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							try {
								temp_noticeList = gson
										.fromJson(
												ja.toString(),
												new TypeToken<List<LeaveVO>>() {
												}.getType());
								// Only the first record is used, and it replaces the intent copy,
								// so later edit, delete and dialog checks see server data.
								leaveVO = temp_noticeList.get(0);
								contentSF = leaveVO.getNSF();
								checkSF = leaveVO.getSSF();
								assessSF = leaveVO.getTSF();
								// completeView runs only after leaveVO and all three lists have
								// been assigned, because it reads them all.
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
	 * 删除请假
	 */
	public void apiDeleteLeaveDetail(long MainID) {
		String url;
		if (fromParent) {
			url = "http://api.example:8080/Api/AppLeave/ApiDelStudentLeave?MainID=" + MainID;
		} else {
			url = "http://api.example:8080/Api/AppLeave/ApiDelLeave?MainID=" + MainID;
		}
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
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(LeaveDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// A successful delete closes this screen; there is nothing left to show.
						LeaveDetailActivity.this.finish();
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}

			}
		});

	}

	private View avatar_dialog, lineDialog;
	/**
	 * The listeners set up in initDialog cancel whichever dialog showDialog created last.
	 */
	private Dialog builder = null;
	private TextView avatar_tip, avatar_confirm, avatar_cancel;

	/**
	 * Type 0 offers edit and delete, any other value delete only. Edit is offered only while
	 * status is 0; for other statuses a user of type "2" gets no dialog at all, because the method
	 * returns before showDialog.
	 */
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog
				.findViewById(R.id.delete_cancel);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_tip.setText("编辑");
		avatar_confirm.setText("删除");
		avatar_cancel.setText("取消");

		// Status 0 is the only case where the edit entry may remain visible.
		if (leaveVO.getStatus() == 0) {
			if (type == 0) {
				avatar_tip.setVisibility(View.VISIBLE);
			} else {
				avatar_tip.setVisibility(View.GONE);
				lineDialog.setVisibility(View.GONE);
			}
		} else {
			if ("2".equals(MyApplication.USER_INFO.getUserType())) {
				return;
			}
			// 只显示删除
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}

		avatar_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LeaveDetailActivity.this,
						OAPublishActivity.class);
				intent.putExtra("TYPE", "LEAVE");
				intent.putExtra("repairType", 3);
				intent.putExtra("fromParent", fromParent);
				// The whole record and its body attachments go with repairType 3, so the publish
				// screen can prefill an edit.
				intent.putExtra("leaveDetail", leaveVO);
				intent.putExtra("MainID", leaveVO.getMainID());
				intent.putExtra("contentSF", (Serializable) contentSF);
				startActivity(intent);
				// This refers to the Dialog field. In tipDelete, a local of the same name
				// shadows it.
				builder.cancel();
			}
		});

		avatar_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm dialog is built and shown before this bottom sheet is cancelled; the
				// delete itself waits for confirmation there.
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

	private void tipDelete() {
		// This local CustomDialog.Builder shadows the Dialog field within this method.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						apiDeleteLeaveDetail(leaveVO.getMainID());
					}

				});

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

	public void showDialog(View view) {
		// Each call creates a new Dialog and stores it in the field that the initDialog listeners
		// cancel.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		// Bottom-anchored sheet on a transparent window, so only the inflated layout's own
		// background shows.
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1f; // 设置透明度
		win.setAttributes(wlp);

		builder.getWindow().setAttributes(wlp);
		// Tapping outside the sheet closes it without any action.
		builder.setCanceledOnTouchOutside(true);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		final DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The sheet takes the full screen width in pixels, measured at show time.
		builder.setContentView(view, new LinearLayout.LayoutParams(
				dm.widthPixels, LinearLayout.LayoutParams.MATCH_PARENT));

		if (builder != null) {
			builder.show();
		}
	}

}
