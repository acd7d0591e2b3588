/*
 * Shows one vote, fetched by the ID passed in the launching intent, and lets the user choose
 * options, copy or collect its content, and (for its creator) delete it. initView wires the views
 * and calls apiGetVoteDetail; the Gson-parsed result is kept in votingVoDetile, and handler
 * message 0 then runs completeView, which rebuilds either checkbox option rows or result rows.
 * Submitting goes through onClick, then apiChooseOptions, then handler message 1, which re-fetches
 * so completeView redraws from fresh data. Long clicks fill collectParamsVO before showing a popup
 * whose itemsOnClick reads it back. An AVATAR_UPDATE broadcast, registered in onCreate and
 * unregistered in onDestroy, reloads the creator's avatar.
 */
package com.Tortavex.iKuihua.message;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ZoneItemGridAdapter;
import com.Tortavex.iKuihua.classes.ReadFeedbackActivity;
import com.Tortavex.iKuihua.classes.VoterDetailActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.entry.VoteOptionVo;
import com.Tortavex.iKuihua.entry.VoteSourceVo;
import com.Tortavex.iKuihua.entry.VotingDetailVo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.InjectView;
import com.Tortavex.iKuihua.utils.Injector;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CollectionPopupWindow;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.MyTextView;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/*
 * 投票详情页
 */
public class VotingDetailActivity extends UMBaseActivity implements
		OnClickListener {

	/**
	 * Query helper used to load the creator avatar; it is also handed to the image grid adapter.
	 */
	AQuery aq;
	/**
	 * Null until the first successful detail response, then replaced on every re-fetch; almost
	 * every handler below reads it.
	 */
	private VotingDetailVo votingVoDetile;
	@InjectView(R.id.home_work_unview)
	private TextView home_work_unview;
	TextView home_work_view;
	/**
	 * Raw screen coordinates of the last touch-down on the title; static, so shared by all
	 * instances of this activity. Popups are shown 150 px up and left of this point.
	 */
	public static int X, Y;
	public MyTextView comment;
	public TextView name;
	public ImageView avatar;
	public TextView time;
	private View topView;
	public MyGridView gridView;
	private Dialog builder = null;
	private TextView tv_title;
	/**
	 * Vote ID from the intent extra "VoteID", reused for the re-fetch after voting and for
	 * deletion.
	 */
	private String VoteID;
	private InputMethodManager inputmanger;
	private TextView voting_end_detail,voting_end_detail_Y,totle_vote, vote_type;
	public TextView voting_end_time;
	private Button voting_btn;
	private LinearLayout voting_option_section;

	private RelativeLayout reply;
	private TextView moreView;

	private DbUtils db;
	// 表情相关
	public ImageView zone_list_item_comment_img;
	List<String> mFaceMapKeys;
	private Button mFaceSwitchBtn;
	private Button mSendMsgBtn;
	private ViewPager mFaceViewPager;
	EditText mEditText;
	private LinearLayout mFaceRoot;
	LinearLayout mBottomView;
	ScrollView scroll_view;
	private boolean mIsFaceShow = false;// 是否显示了表情
	private int mCurrentPage = 0;// 表情的当前选中页
	/**
	 * Screen width in pixels, used later to size the attachment grid.
	 */
	float width;
	protected CollectionPopupWindow collectionPopupWindow;
	/**
	 * Filled by each long click or collect click just before a popup opens; itemsOnClick reads
	 * whichever value was built last.
	 */
	protected CollectParamsVO collectParamsVO;
	/**
	 * When true, the collect icon is hidden and the title popup opens in mode 3 instead of 2.
	 */
	private boolean fromMyCollection;
	private View avatar_dialog;
	private TextView avatar_tip;
	private View lineDialog;
	private TextView avatar_confirm;
	private TextView avatar_cancel;
	/**
	 * Checkboxes of the current rendering, in option order; cleared and refilled by completeView
	 * and read by the vote button and the single-choice listener.
	 */
	private List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	public String flag;
	/**
	 * Lets completeView load the avatar only on its first run; later avatar changes arrive through
	 * the broadcast receiver.
	 */
	private boolean isFirstIn = true;
	private PopupWindow popWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voting_detail);
		// Fills the @InjectView fields such as home_work_unview; this must run before initView,
		// which sets a listener on that field.
		Injector.get(this).inject();

		// 获取屏幕分辨率
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		// Database used to look up the avatar timelog that is appended to avatar URLs.
		db = CommonUtils.getAvtarDb(this);

		float density = displayMetrics.density;
		width = displayMetrics.widthPixels;
		aq = new AQuery(this);
		// Read before initView because initView uses it to decide whether the collect icon is
		// shown.
		fromMyCollection = getIntent().getBooleanExtra("fromMyCollection",
				false);
		initView();
		// 注册广播监听器
		IntentFilter intentFilter = new IntentFilter("AVATAR_UPDATE");
		// Registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
	}

	private void initView() {
		voting_end_detail_Y = (TextView) getView(R.id.voting_end_detail_Y);
		voting_end_detail = (TextView) getView(R.id.voting_end_detail);
		voting_btn = (Button) getView(R.id.voting_btn);
		voting_btn.setOnClickListener(this);
		voting_option_section = (LinearLayout) getView(R.id.voting_option_section);
		totle_vote = (TextView) getView(R.id.totle_vote);
		vote_type = (TextView) getView(R.id.vote_type);
		voting_end_time = (TextView) getView(R.id.voting_end_time);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);// 表情
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);// 表情

		zone_list_item_comment_img = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		zone_list_item_comment_img.setOnClickListener(this);
		// Content opened from the user's own collection hides the collect button.
		if (fromMyCollection) {
			zone_list_item_comment_img.setVisibility(View.GONE);
		} else {
			zone_list_item_comment_img.setVisibility(View.VISIBLE);
		}
		tv_title = (TextView) findViewById(R.id.tv_title);
		VoteID = getIntent().getStringExtra("VoteID");

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VotingDetailActivity.this.onBackPressed();
			}
		});

		home_work_unview.setOnClickListener(this);
		home_work_view = (TextView) findViewById(R.id.home_work_view);
		home_work_view.setOnClickListener(this);

		reply = (RelativeLayout) findViewById(R.id.reply);

		inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		// The text and emoji input bar starts hidden.
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mFaceSwitchBtn.setOnClickListener(this);

		topView = findViewById(R.id.top_view);
		avatar = (ImageView) findViewById(R.id.zone_list_item_avatar);
		name = (TextView) findViewById(R.id.zone_list_item_name);

		comment = (MyTextView) findViewById(R.id.zone_list_item_comment);
		// Returns false so the touch is not consumed and the long-click listener below still
		// fires, using the X and Y just stored.
		comment.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X = (int) event.getRawX();
					Y = (int) event.getRawY();
				}
				return false;
			}
		});
		// Builds collect parameters with source type 1, type 0 and the vote title as content.
		// Long.parseLong throws NumberFormatException if AddUser is not numeric. Returning false
		// leaves the long click unconsumed.
		comment.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				collectParamsVO = new CollectParamsVO();
				collectParamsVO.setFa_SourceUserID(Long
						.parseLong(votingVoDetile.getAddUser()));
				collectParamsVO.setFa_SourceType(1);
				collectParamsVO.setFa_SourceTrueName(votingVoDetile
						.getTrueName());
				collectParamsVO.setFa_Type(0);
				collectParamsVO.setFa_Content(votingVoDetile.getTitle());
				if (fromMyCollection) {
					collectionPopupWindow = new CollectionPopupWindow(
							VotingDetailActivity.this, itemsOnClick, 3);
				} else {
					collectionPopupWindow = new CollectionPopupWindow(
							VotingDetailActivity.this, itemsOnClick, 2);
				}
				collectionPopupWindow.showAtLocation(comment,
						Gravity.NO_GRAVITY, X - 150, Y - 150);
				return false;
			}
		});
		time = (TextView) findViewById(R.id.zone_list_item_time);
		gridView = (MyGridView) findViewById(R.id.zone_list_item_gridview);
		moreView = (TextView) findViewById(R.id.more_view);
		// User type "2" loses the more button; "1" shows the reply area and "2" hides it; other
		// types leave the reply area as laid out.
		if ("2".equals(MyApplication.USER_INFO.getUserType())) {
			moreView.setVisibility(View.GONE);
		}
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initDialog(0);
			}

		});

		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			reply.setVisibility(View.VISIBLE);
		} else if ("2".equals(MyApplication.USER_INFO
				.getUserType())) {
			reply.setVisibility(View.GONE);
		}
		// Fetch is started last, once every view it fills has been found and wired.
		apiGetVoteDetail(VoteID);
	}

	// 对话框
	public void initDialog(int type) {
		// Each call inflates a fresh bottom sheet. Its confirm entry is always hidden and the
		// divider is hidden in both branches, so type 0 shows delete plus cancel and any other
		// type shows only cancel.
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog
				.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("举报");
		avatar_confirm.setVisibility(View.GONE);
		avatar_cancel.setText("取消");
		avatar_tip.setText("删除");
		if (type == 0) {
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.GONE);
		} else {
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		// Closes the bottom sheet first, then asks for confirmation before deleting.
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
				tipDelete();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		avatar_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	/**
	 * 底部弹出的Dialog
	 */
	public void showDialog(View view) {
		// Overwrites the builder field; the listeners set in initDialog read the field when
		// clicked, so they cancel this newest dialog.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除边框
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);// 显示dialog的位置，这里是底部显示
		win.setBackgroundDrawableResource(android.R.color.transparent);// 背景设置成透明
		WindowManager.LayoutParams wlp = win.getAttributes();

		wlp.alpha = 1.0f;// 透明度
		win.setAttributes(wlp);// 设置生效
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);// 点击对话框外部时对话框消失
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Content width is the full screen width, so the sheet spans the bottom edge.
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}

	}

	private void tipDelete() {
		// This local builder shadows the Dialog field of the same name; it only builds the
		// confirmation dialog.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// Only the positive button reaches the server; cancel just closes the
						// dialog.
						apiDelVoting(VoteID);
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

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 详情尚未加载时没有可刷新的头像
			if ("AVATAR_UPDATE".equals(action) && votingVoDetile != null) {
				// Appending the timelog changes the image URL whenever the stored timelog changes,
				// so the loader does not reuse an image cached for the old URL.
				int picId = Constant.defPicId;
				String avatarUrl = votingVoDetile.getURL();
				String timelog = CommonUtils.getAvatarTimelogByUserId(db,
						votingVoDetile.getAddUser());
				aq.id(avatar)
						.image(avatarUrl + "?timelog=" + timelog, true, true,
								128, picId);
			}
		}

	};

	/**
	 * Does nothing before the detail has loaded.
	 */
	private void completeView() {
		if (votingVoDetile != null) {
			// 名字
			try {
				name.setText(votingVoDetile.getTrueName());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// Only user type "1" sees the voted and not-voted counters.
			if ("1".equals(MyApplication.USER_INFO
					.getUserType())) {
				home_work_unview.setVisibility(View.VISIBLE);
				home_work_view.setVisibility(View.VISIBLE);
			} else {
				home_work_unview.setVisibility(View.GONE);
				home_work_view.setVisibility(View.GONE);
			}

			// Type "1" is single choice; any other value, including null, is shown as multiple
			// choice.
			if ("1".equals(votingVoDetile.getType())) {
				vote_type.setText("单选");
			} else {
				vote_type.setText("多选");
			}

			// Only the creator sees the more button, and with it the delete entry; this overrides
			// the user-type hiding done in initView.
			if (MyApplication.USER_INFO.getUser_ID().equals(
					votingVoDetile.getAddUser())) {
				moreView.setVisibility(View.VISIBLE);
			} else {
				moreView.setVisibility(View.GONE);
			}

			List<VoteOptionVo> vOptionVos = votingVoDetile.getOptions();
			// Clearing both lists before rebuilding stops a re-fetch after voting from duplicating
			// rows or from submitting stale checkboxes.
			voting_option_section.removeAllViews();
			checkBoxs.clear();
			// 投票已结束
			if( 1 == votingVoDetile.getIsOver()	) 
					 {
				voting_end_detail_Y.setVisibility(View.VISIBLE);
				voting_end_detail.setVisibility(View.GONE);
				voting_btn.setVisibility(View.GONE);
				int option_number = 0;
				for (final VoteOptionVo vOptionVo : vOptionVos) {
					// 添加投票结果
					View voting_result_view = LayoutInflater.from(this)
							.inflate(R.layout.voting_result, null);
					TextView textView = (TextView) voting_result_view
							.findViewById(R.id.option_content);
					TextView option_num = (TextView) voting_result_view
							.findViewById(R.id.option_num);
					textView.setText(vOptionVo.getContent());
					option_num.setText(vOptionVo.getAgree());
					// Only the creator can tap a result row; it opens the voter list for that
					// option, passing OptionID, Content and VoteID parsed to long.
					voting_result_view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (votingVoDetile.getAddUser().equals(
									MyApplication.USER_INFO.getUser_ID())) {
								Intent intent = new Intent(
										VotingDetailActivity.this,
										VoterDetailActivity.class);
								intent.putExtra("Options",
										vOptionVo.getOptionID());
								intent.putExtra("Content",
										vOptionVo.getContent());
								intent.putExtra("VoteID", Long
										.parseLong(votingVoDetile.getVoteID()));
								startActivity(intent);
							}
						}
					});
					voting_option_section.addView(voting_result_view);
					// Agree counts are summed as ints; for example, agrees of "3" and "5" display
					// a total of 8 votes. A non-numeric count throws NumberFormatException, which
					// is not caught here.
					option_number += Integer.parseInt(vOptionVo.getAgree());
				}
				// The total is set only in result branches; while options are shown, the label
				// keeps its previous text.
				totle_vote.setText("共" + option_number + "票");
			} else {// 投票未结束
				voting_end_detail_Y.setVisibility(View.GONE);
				voting_end_detail.setVisibility(View.VISIBLE);
				// Remaining time is formatted by DateUtil from the end time string.
				String time = DateUtil.getEndTime(votingVoDetile.getEndTime());
				voting_end_detail.setText(" 剩余" + time);
				if ("0".equals(votingVoDetile.getStatus())
						|| "2".equals(votingVoDetile.getStatus())) { // 显示投票选项
					voting_btn.setVisibility(View.VISIBLE);
					for (final VoteOptionVo vOptionVo : vOptionVos) {// 添加投票选项
						View voting_option_view = LayoutInflater.from(this)
								.inflate(R.layout.voting_option, null);
						TextView textView = (TextView) voting_option_view
								.findViewById(R.id.option_content);
						final CheckBox group_checkbox = (CheckBox) voting_option_view
								.findViewById(R.id.group_checkbox);
						textView.setText(vOptionVo.getContent());
						// Tapping anywhere on the row toggles its checkbox through performClick,
						// which also fires the change listener below.
						voting_option_view
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										group_checkbox.performClick();
									}
								});
						voting_option_section.addView(voting_option_view);
						// The tag holds the OptionID that the vote button joins into the request.
						group_checkbox.setTag(vOptionVo.getOptionID());
						checkBoxs.add(group_checkbox);
						// For single choice, checking a box unchecks every box and re-checks this
						// one, so only the box just checked stays checked. In multiple choice,
						// boxes toggle independently.
						group_checkbox
								.setOnCheckedChangeListener(new OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										if ("1".equals(votingVoDetile.getType())
												&& isChecked) {
											for (CheckBox box : checkBoxs) {
												box.setChecked(false);
											}
											group_checkbox.setChecked(true);
										}
									}
								});
					}
				} else {// 显示投票结果
					voting_btn.setVisibility(View.GONE);
					int option_number = 0;
					for (final VoteOptionVo vOptionVo : vOptionVos) {
						// 添加投票结果
						View voting_result_view = LayoutInflater.from(this)
								.inflate(R.layout.voting_result, null);
						TextView textView = (TextView) voting_result_view
								.findViewById(R.id.option_content);
						TextView option_num = (TextView) voting_result_view
								.findViewById(R.id.option_num);
						textView.setText(vOptionVo.getContent());
						option_num.setText(vOptionVo.getAgree());
						voting_result_view
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (votingVoDetile.getAddUser().equals(
												MyApplication.USER_INFO
														.getUser_ID())) {
											Intent intent = new Intent(
													VotingDetailActivity.this,
													VoterDetailActivity.class);
											intent.putExtra("Options",
													vOptionVo.getOptionID());
											intent.putExtra("Content",
													vOptionVo.getContent());
											intent.putExtra("VoteID", Long
													.parseLong(votingVoDetile
															.getVoteID()));
											startActivity(intent);
										}
									}
								});
						voting_option_section.addView(voting_result_view);
						option_number += Integer
								.parseInt(vOptionVo.getAgree());
					}
					totle_vote.setText("共" + option_number + "票");
				}
			}
			// End time and counters are refreshed on every render, whatever the vote state.
			voting_end_time.setText("截止时间： " + votingVoDetile.getEndTime());
			home_work_unview.setText(" 未投票[" + votingVoDetile.getNone() + "]");
			home_work_view.setText(" 已投票[" + votingVoDetile.getDone() + "]");

			// 设置头像
			int picId = R.drawable.sunflower;

			String avatarUrl = votingVoDetile.getURL();

			/*
			 * 只在首次进入时加载头像
			 */
			if (isFirstIn) {
				isFirstIn = false;
				String timelog = CommonUtils.getAvatarTimelogByUserId(db,
						votingVoDetile.getAddUser());
				aq.id(avatar)
						.image(avatarUrl + "?timelog=" + timelog, true, true,
								128, picId);
			}

			// 设置投票标题
			if (StringUtil.notEmpty(votingVoDetile.getTitle())) {
				comment.setSpanText(votingVoDetile.getTitle());
			} else
				comment.setVisibility(View.GONE);

			// 日期
			try {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String today = sdf1.format(new Date());
				Long creatTime = simpleDateFormat.parse(
						votingVoDetile.getAddTime()).getTime();
				if (today.equals(DateUtil.timestampt2Date(creatTime)
						.toString().subSequence(0, 10))) {
					time.setText("今天 "
							+ DateUtil.timestampt2Date(creatTime).substring(11));
				} else {
					Calendar calendar = Calendar.getInstance();
					// Today at midnight is the reference that getWeekOfDay compares the creation
					// time against; its yesterday and day-before labels get a time-only suffix,
					// and anything else shows the full formatted timestamp.
					Date N = sdf1.parse(today);
					String weekDay = DateUtil.getWeekOfDay(N, creatTime);

					if ("昨天".equals(weekDay)) {
						time.setText("昨天 "
								+ DateUtil.timestampt2Date(creatTime)
										.substring(11));
					} else if ("前天".equals(weekDay)) {
						time.setText("前天 "
								+ DateUtil.timestampt2Date(creatTime)
										.substring(11));
					} else {
						time.setText(DateUtil.timestampt2Date(creatTime)
								.toString());
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// 设置图片
			gridView.setVisibility(8);

			List<VoteSourceVo> sources = votingVoDetile.getSourcefile();
			if (sources != null && sources.size() > 0) {
				ArrayList<String> images = new ArrayList<String>();
				ArrayList<String> images100 = new ArrayList<String>();
				for (VoteSourceVo sourceVO : sources) {
					images.add(sourceVO.getURL());
					images100.add(sourceVO.getThumb_Url_100());
				}
				gridView.setVisibility(View.VISIBLE);

				ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(
						this);
				int w = 0;
				// Two or four images use 2 columns at two-thirds of the width left after 30 dp,
				// plus 5 dp. For example, at 1080 px wide and density 3 this gives
				// (1080-90)/3*2+15 = 675 px. Other counts use 3 columns across the width minus 20
				// dp.
				if (sources.size() == 4 || sources.size() == 2) {
					gridView.setNumColumns(2);
					w = ((int) width
							- basedOnChildren.dip2px(this, 30))
							/ 3
							* 2
							+ basedOnChildren.dip2px(this, 5);
				} else {
					gridView.setNumColumns(3);
					w = (int) width - basedOnChildren.dip2px(this, 20);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						w, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
				gridView.setLayoutParams(params);
				// Each SourceVO carries only the attachment's SF_ID, paired by position with the
				// URL lists.
				List<SourceVO> sourceVOs = new ArrayList<SourceVO>();
				for (VoteSourceVo voteSource : votingVoDetile.getSourcefile()) {
					SourceVO sourceVO = new SourceVO();
					sourceVO.setSF_ID(voteSource.getSF_ID());
					sourceVOs.add(sourceVO);
				}
				gridView.setAdapter(new ZoneItemGridAdapter(images100, images,
						this, aq, images100, images, Long
								.valueOf(votingVoDetile.getAddUser()), 1,
						votingVoDetile.getTrueName(), sourceVOs));
				// A long press on an image collects that attachment. Its thumbnail URL has the
				// server prefix removed so only the path remains, and SF_ID is the source ID.
				// Returning true consumes the press.
				gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						collectParamsVO = new CollectParamsVO();
						collectParamsVO.setFa_SourceUserID(Long
								.valueOf(votingVoDetile.getAddUser()));
						collectParamsVO.setFa_SourceType(1);
						collectParamsVO.setFa_SourceTrueName(votingVoDetile
								.getTrueName());
						collectParamsVO.setFa_MiniURL(votingVoDetile
								.getSourcefile()
								.get(position)
								.getThumb_Url_100()
								.replace("http://app.example:8080", ""));
						collectParamsVO.setFa_Type(0);
						collectParamsVO.setFa_Source_ID(votingVoDetile
								.getSourcefile().get(position).getSF_ID());

						collectionPopupWindow = new CollectionPopupWindow(
								VotingDetailActivity.this, itemsOnClick, 1);
						collectionPopupWindow.showAtLocation(gridView,
								Gravity.NO_GRAVITY, X - 150, Y - 150);
						return true;
					}
				});

			}

		}
	}// completeView

	// 提交投票
	public void apiChooseOptions(String VoteID, String Options) {
		
		// Drops the trailing comma added by onClick; for example, "12,15," becomes "12,15". The
		// caller sends at least one option, so the string is never empty here.
		Options = Options.substring(0,Options.length() - 1 ) ;
		
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(VotingDetailActivity.this, "");
		// The IDs are concatenated into the query string as given, without encoding.
		String url = "http://app.example:8080/Api/Vote/ApiChooseOptions?VoteID="
				+ VoteID + "&Options="
				+ Options;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// HasError true shows the server's message and error code; otherwise the vote
					// was accepted.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(VotingDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost("投票成功");
						// Message 1 re-fetches the detail, so the view switches to whatever state
						// the server now reports.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	// 删除投票
	public void apiDelVoting(String VoteID) {
		CommonUtils.showProgressDialog(VotingDetailActivity.this, "");
		String url = "http://app.example:8080/Api/Vote/ApiDelVote?VoteID="
				+ VoteID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// The server message is shown for both outcomes; the screen closes only when
					// HasError is false.
					LogUtil.showTost(jsonObject.getString("Message"));
					if (!jsonObject.getBoolean("HasError")) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播监听器
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		Intent home_work_view_intent;
		StringBuilder Options;
		switch (v.getId()) {
		// Both counters open the same feedback list; the "read" extra picks not-voted (false) or
		// voted (true).
		case R.id.home_work_unview:
			Intent intent = new Intent(VotingDetailActivity.this,
					ReadFeedbackActivity.class);
			intent.putExtra("MainID", votingVoDetile.getVoteID());
			intent.putExtra("isVoting", true);
			intent.putExtra("read", false);
			startActivity(intent);
			break;
		case R.id.home_work_view:
			home_work_view_intent = new Intent(VotingDetailActivity.this,
					ReadFeedbackActivity.class);
			home_work_view_intent.putExtra("MainID", votingVoDetile.getVoteID());
			home_work_view_intent.putExtra("read", true);
			home_work_view_intent.putExtra("isVoting", true);
			startActivity(home_work_view_intent);
			break;
		case R.id.zone_list_item_comment_img:
			// Ignored until the detail has loaded, because the parameters come from it.
			if (votingVoDetile == null) {
				break;
			}
			collectParamsVO = new CollectParamsVO();
			collectParamsVO.setFa_SourceUserID(Long.parseLong(votingVoDetile
					.getAddUser()));
			collectParamsVO.setFa_SourceType(1);
			collectParamsVO
					.setFa_SourceTrueName(votingVoDetile.getTrueName());
			// Type 5 with the vote ID as source ID collects the whole vote rather than its title
			// or an image.
			collectParamsVO.setFa_Type(5);
			collectParamsVO.setFa_Source_ID(Long.parseLong(votingVoDetile
					.getVoteID()));

			CommonUtils.globalCollect(VotingDetailActivity.this, v,
					collectParamsVO);
			break;
		case R.id.voting_btn:
			Options = new StringBuilder();
			int i = 0;
			// Checked tags are joined as "id," pairs, and i counts them; with none checked, a
			// toast asks the user to choose at least one.
			for (CheckBox checkBox : checkBoxs) {
				if (checkBox.isChecked()) {
					i++;
					Options.append(checkBox.getTag().toString()).append(",");
				}
			}
			if (i > 0) {
				apiChooseOptions(votingVoDetile.getVoteID(), Options.toString());
			} else {
				LogUtil.showTost("请至少选择一个选项！");
			}
			break;
		default:
			break;
		}
	}

	// 获取投票详情
	public void apiGetVoteDetail(String VoteID) {
		MyApplication.getInstance().addHearder();
		String url = "http://app.example:8080/Api/Vote/ApiVoteDetail?VoteID="
				+ VoteID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				CommonUtils.cancelProgressDialog();
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					Gson gson = new Gson();
					boolean error = jsonObject.getBoolean("HasError");

					if (error) {
						LogUtil.showToast(VotingDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// Only the first element of the Data array is mapped into VotingDetailVo.
						JSONObject jobj = jsonObject.getJSONArray("Data")
								.getJSONObject(0);
						// deal with json data
						votingVoDetile = gson.fromJson(jobj.toString(),
								VotingDetailVo.class);
						// Rendering goes through the handler, so completeView runs on the thread
						// that created it, the main thread for this activity.
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Message 0 renders the freshly loaded detail; message 1 starts a re-fetch after a successful
	 * vote.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) { // handle message
			case 0:
				CommonUtils.cancelProgressDialog();
				completeView();
				break;
			case 1: // 投票成功 重新拉取数据
				apiGetVoteDetail(VoteID);
				break;
			default:
				break;
			}
		}
	};

	// 为弹出窗口实现监听类
	View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			switch (v.getId()) {
			// Collect uses whatever collectParamsVO the last long click built; the null view
			// argument differs from the icon click, which passes its view.
			case R.id.collect_text:
				CommonUtils.globalCollect(VotingDetailActivity.this, null,
						collectParamsVO);
				collectionPopupWindow.dismiss();
				break;
			case R.id.copy_text:
				// Uses the deprecated text ClipboardManager, hence the suppressed warning; the
				// vote title is what gets copied.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(votingVoDetile.getTitle().toString()); // 复制
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				break;
			case R.id.shanchu:

				// These three entries only close popWindow when it is set and clear the field.
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.jubao:
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.quxiao:
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			default:
				break;
			}
		}
	};

	/* 内部类排序 */
	class CommentComparator implements Comparator<CommentVO> {
		public int compare(CommentVO arg0, CommentVO arg1) {
			return arg0.getAddTime().compareTo(arg1.getAddTime());
		}
	}

}
