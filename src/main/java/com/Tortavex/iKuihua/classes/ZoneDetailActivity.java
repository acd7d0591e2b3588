/*
 * Shows one class-forum post passed in the launching intent, reloads it from the server and lets
 * the user like it, comment with emoji, share, collect, report, delete it or sign up for an event.
 * initView wires the widgets and calls getForumInfo, whose callback replaces cfvo and then binds
 * the page: directly through completeView for ordinary posts, or, for event posts, after
 * apiGetEnterNamePerson fills entervo and posts message 1 to handler. Likes, comments and sign-ups
 * call back to the server, then re-fetch or rebind and broadcast a refresh so list screens update.
 * The post's state is shared with the static list ClassFragment.newCFs, which is patched on
 * sign-up toggles, on delete and on back.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.FaceAdapter;
import com.Tortavex.iKuihua.adapter.FacePageAdeapter;
import com.Tortavex.iKuihua.adapter.ZoneItemGridAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.EnterVO;
import com.Tortavex.iKuihua.entry.GoodVO;
import com.Tortavex.iKuihua.entry.SeasonVo;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.fragment.AllClassFragment;
import com.Tortavex.iKuihua.fragment.ClassFragment;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.PicUtil;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.ClickedSpanListener;
import com.Tortavex.iKuihua.view.ClickedSpanTextView;
import com.Tortavex.iKuihua.view.CollectionPopupWindow;
import com.Tortavex.iKuihua.view.CommentView;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.NewTextView;
import com.Tortavex.iKuihua.view.pageIndicator.CirclePageIndicator;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息详情页
 */
public class ZoneDetailActivity extends UMBaseActivity implements OnClickListener,
		OnTouchListener {
	/**
	 * Post widgets bound in initView and filled by completeView each time fresh data arrives.
	 */
	public ImageView avatar, delImageView, likeImageView, commentImageView;

	public NewTextView comment;
	public TextView name, time, more, zoneSign, zoneListNumber,
			class_can_see_number, link, btnApply;
	public MyGridView gridView;
	public LinearLayout commentLinear;
	public ImageView pic;
	public ClickedSpanTextView viewlikers;
	AQuery aq;
	public View likersLine;
	private TextView moreView;
	private View lineDialog;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN on the post text; both long-press handlers
	 * open the collection popup at X-150, Y-150, so a long press on an image uses the point of the
	 * last touch on the text.
	 */
	public static int X;
	public static int Y;
	/**
	 * Read from the intent extra; when true, the function bar, LL1 and the more button are hidden,
	 * which leaves only viewing.
	 */
	private boolean fromMyCollection;
	public String flag;

	/**
	 * Bottom dialog created anew by showDialog; every option in initDialog cancels it before
	 * acting.
	 */
	private Dialog builder = null;
 
	private RelativeLayout top_RL, function_RL;
	/**
	 * Screen width in pixels, used by completeView to size the image grid.
	 */
	float width;
	private LinearLayout mFaceRoot, zone_detial_time_apple;
	private ViewPager mFaceViewPager;
	private Button mFaceSwitchBtn, mSendMsgBtn;
	/**
	 * Index of the emoji page on show, kept up to date by the indicator's listener; getGridView
	 * multiplies it to find which emoji was tapped.
	 */
	private int mCurrentPage = 0;
	private TextView tv_title;
	private LinearLayout LL1;

	/**
	 * Replaced by getForumInfo whenever the response has a "Season" array, and passed as-is to
	 * VilibilityClassActivity.
	 */
	private List<SeasonVo> SeasonVo = new ArrayList<SeasonVo>();
	/**
	 * Sign-up details, set only by apiGetEnterNamePerson; read by the apply button and by
	 * completeView for event posts to tell whether the current user is the initiator.
	 */
	private EnterVO entervo;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: emoji keys are loaded before any emoji can be tapped, and
		// initFacePage runs after initView because it uses mFaceViewPager and mFaceRoot found
		// there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_detail);
		fromMyCollection = this.getIntent().getBooleanExtra(
				"fromMyCollection", false);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		float density = metrics.density;
		width = (float) metrics.widthPixels;

		aq = new AQuery(this);
		mInflater = LayoutInflater.from(this);

		// Avatar database used to redraw the publisher's avatar on first bind and when an avatar
		// update is broadcast.
		db = CommonUtils.getAvtarDb(this);
		IntentFilter intentFilter = new IntentFilter(
				"AVATAR_UPDATE");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
		initFaceData();
		initView();
		initFacePage();

	}

	/**
	 * Emoji key strings in asset order; position count in this list must match position count in
	 * the face map's values, because getGridView looks up both with the same index.
	 */
	List<String> mFaceMapKeys;

	@SuppressWarnings("unchecked")
	private void initFaceData() {
		try {
			mFaceMapKeys = new ArrayList<String>();
			InputStream is = getAssets().open("emoji.json");
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			// read returns -1 at end of stream, which ends the loop; any other length is appended
			// as-is.
			while (true) {
				int len = is.read(buffer);
				if (-1 == len)
					break;
				bos.write(buffer, 0, len);
			}
			JSONObject jsonObj = new JSONObject(new String(bos.toByteArray()));
			is.close();
			bos.close();

			JSONArray jsonArray = jsonObj.getJSONArray("emoji").getJSONArray(0);
			for (int i = 0; i < jsonArray.length(); i++) {
				mFaceMapKeys.add(jsonArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	LinearLayout shoucang;
	private ImageView shoucang1;
	private ImageView shoucang2;

	/**
	 * Binds every widget, installs click and touch handlers, takes cfvo from the intent and starts
	 * the first server fetch; the detailed binding waits for that fetch.
	 */
	private void initView() {
		LL1 = (LinearLayout) getView(R.id.LL1);
		function_RL = (RelativeLayout) getView(R.id.function_RL);
		if (fromMyCollection) {
			function_RL.setVisibility(View.GONE);
			LL1.setVisibility(View.GONE);
		}
		/* 收藏 */
		shoucang = (LinearLayout) getView(R.id.shoucang);
		// Collects the whole post (Fa_Type 1) using the publisher and post IDs; Long.valueOf and
		// Integer.valueOf throw on non-numeric IDs. Both star icons are set active right after the
		// call.
		shoucang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cfvo != null) {
					CollectParamsVO vo = new CollectParamsVO();
					vo.setFa_SourceUserID(Long.valueOf(cfvo.getPublishUserID()));
					vo.setFa_SourceType(Integer.valueOf(cfvo
							.getPublishUserType()));
					vo.setFa_SourceTrueName(cfvo.getPublishUser());
					vo.setFa_Source_ID(Long.valueOf(cfvo.getCF_ID()));
					vo.setFa_Type(1);
					CommonUtils.globalCollect(ZoneDetailActivity.this, null,
							vo);
					shoucang1
							.setBackgroundResource(R.drawable.btn_conmenu_star_active);
					shoucang2
							.setBackgroundResource(R.drawable.btn_conmenu_star_active);
				}
			}
		});
		shoucang1 = (ImageView) getView(R.id.shoucang1);
		shoucang2 = (ImageView) getView(R.id.shoucang2);
		// Does the same as the container's click so tapping either star gives one behaviour.
		shoucang2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cfvo != null) {
					CollectParamsVO vo = new CollectParamsVO();
					vo.setFa_SourceUserID(Long.valueOf(cfvo.getPublishUserID()));
					vo.setFa_SourceType(Integer.valueOf(cfvo
							.getPublishUserType()));
					vo.setFa_SourceTrueName(cfvo.getPublishUser());
					vo.setFa_Source_ID(Long.valueOf(cfvo.getCF_ID()));
					vo.setFa_Type(1);
					CommonUtils.globalCollect(ZoneDetailActivity.this, null,
							vo);
					shoucang1
							.setBackgroundResource(R.drawable.btn_conmenu_star_active);
					shoucang2
							.setBackgroundResource(R.drawable.btn_conmenu_star_active);
				}
			}
		});
		top_RL = (RelativeLayout) findViewById(R.id.top_RL);
		// Alpha 255 makes the title bar background fully opaque.
		top_RL.getBackground().setAlpha(255);
		// Initial copy of the post; getForumInfo later replaces this field with the server's
		// version, so later code sees the fetched object.
		cfvo = (CFVO) getIntent().getSerializableExtra("cfvo");
		tv_title = (TextView) this.findViewById(R.id.tv_title);

		scroll_view = (ScrollView) this.findViewById(R.id.scroll_view);
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		// Touching the scroll area goes to onTouch, which closes the keyboard, the emoji panel and
		// the input bar.
		scroll_view.setOnTouchListener(this);
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		// The input bar stays hidden until the comment icon is tapped.
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);

		topView = this.findViewById(R.id.top_view);
		avatar = (ImageView) findViewById(R.id.zone_list_item_avatar);
		name = (TextView) findViewById(R.id.zone_list_item_name);
		comment = (NewTextView) findViewById(R.id.zone_list_item_comment);
		// Only records where the finger went down; returning false lets the long-click listener
		// still fire.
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
		// Long press on the post text prepares collect parameters carrying the text itself
		// (Fa_Type 0) and opens popup mode 2, whose choices are handled by itemsOnClick.
		comment.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			@SuppressLint("NewApi")
			public boolean onLongClick(View v) {
				collectParamsVO = new CollectParamsVO();
				collectParamsVO
						.setFa_SourceUserID(Long.valueOf(cfvo.getPublishUserID()));
				collectParamsVO.setFa_SourceType(Integer.valueOf(cfvo
						.getPublishUserType()));
				collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
				collectParamsVO.setFa_Content(comment.getText().toString());
				collectParamsVO.setFa_Type(0);
				collectionPopupWindow = new CollectionPopupWindow(
						ZoneDetailActivity.this, itemsOnClick, 2);
				collectionPopupWindow.showAtLocation(comment, Gravity.NO_GRAVITY, X-150,
						Y-150);
				return true;
			}
		});
		more = (TextView) findViewById(R.id.zone_list_item_comment_more);
		link = (TextView) findViewById(R.id.zone_list_item_link);
		time = (TextView) findViewById(R.id.zone_list_item_time);
		class_can_see_number = (TextView) findViewById(R.id.class_can_see_number);
		delImageView = (ImageView) findViewById(R.id.zone_list_item_del_img);
		likeImageView = (ImageView) findViewById(R.id.zone_list_item_like_img);
		commentImageView = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		gridView = (MyGridView) findViewById(R.id.zone_list_item_gridview);
		commentLinear = (LinearLayout) findViewById(R.id.zone_list_item_comment_linear);
		likersLine = findViewById(R.id.zone_list_item_likers_line);
		pic = (ImageView) findViewById(R.id.zone_list_item_pic);
		btnApply = (TextView) findViewById(R.id.btn_apply);
		moreView = (TextView) findViewById(R.id.more_view);
		comment_view = (LinearLayout) this.findViewById(R.id.comment_view);
		if (fromMyCollection)
			moreView.setVisibility(View.GONE);
		// Posts whose getCanDel is "yes" get dialog type 0, which shows the delete entry; any
		// other value gets type 1, offering only report and cancel.
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int type = 0;
				if ("yes".equals(cfvo.getCanDel())) {
					type = 0;
				} else {
					type = 1;
				}
				initDialog(type);
			}
		});
		// Acts only when entervo says the user is not the initiator ("0"). CanJoin "1" means not
		// yet joined: the local flag flips to "0" and Type "1" is sent; otherwise the flag flips
		// back to "1" and Type "0" is sent. The matching entry in ClassFragment.newCFs, found by
		// CFVO equality, is patched the same way.
		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("0".equals(entervo.getIsInitiator())) {
					if ("1".equalsIgnoreCase(cfvo.getCanJoin())) {
						cfvo.setCanJoin("0");
						apiAddEnterName(cfvo.getCF_ID(), "1");
						int index = ClassFragment.newCFs.indexOf(cfvo);
						if (index >= 0) {
							ClassFragment.newCFs.get(index).setCanJoin("0");
						}
					} else {
						cfvo.setCanJoin("1");
						apiAddEnterName(cfvo.getCF_ID(), "0");
						int index = ClassFragment.newCFs.indexOf(cfvo);
						if (index >= 0) {
							ClassFragment.newCFs.get(index).setCanJoin("1");
						}
					}
				}

			}
		});

		zoneListNumber = (TextView) findViewById(R.id.zone_list_number);
		zone_detial_time_apple = (LinearLayout) findViewById(R.id.zone_detial_time_apple);

		active_apply_close_time = (TextView) findViewById(R.id.active_apply_close_time);
		active_apply_start_time = (TextView) findViewById(R.id.active_apply_start_time);
		active_apply_person = (TextView) findViewById(R.id.active_apply_person);
		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
		linear_layout.setOnTouchListener(this);

		LinearLayout zan = (LinearLayout) findViewById(R.id.zan);
		imageView_good = (ImageView) findViewById(R.id.imageView_good);
		zan_text = (TextView) findViewById(R.id.zan_text);
		// Forwards to the like icon, whose listener is installed only by completeView, so taps
		// before the first bind do nothing.
		zan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				likeImageView.performClick();
			}
		});

		// Forwards to the comment icon, which gets its listener in completeView.
		LinearLayout pinlun = (LinearLayout) findViewById(R.id.pinlun);
		pinlun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentImageView.performClick();
			}
		});

		LinearLayout fenxiang = (LinearLayout) findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getShareUrl(cfvo);
			}
		});

		// Opens the sign-up list screen with the current post.
		zoneListNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("cfvo", cfvo);
				intent.setClass(ZoneDetailActivity.this,
						EnterPersonActivity.class);
				startActivity(intent);
			}
		});

		// First fetch; its callback runs completeView or, for event posts, the sign-up fetch that
		// ends in completeView.
		getForumInfo(cfvo.getCF_ID(), cfvo.getClass_ID());
	}

	/**
	 * 删除dialog
	 * 
	 * @param type
	 *            0:删除。1.隐藏
	 */
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog
				.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog
				.findViewById(R.id.delete_cancel);

		avatar_confirm.setText("举报");
		avatar_cancel.setText("取消");
		avatar_tip.setText("删除");
		if (type == 0) {
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.VISIBLE);
		} else {
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		avatar_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				tipDelete();

			}
		});
		avatar_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				apiAddExpose(cfvo.getCF_ID());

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

	/**
	 * 设置dialog
	 * 
	 * @param view
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);
		// 设置宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	/**
	 * Creates six emoji pages (0 to 5), each a grid from getGridView, attaches them to the pager
	 * and indicator, and hides the panel until the emoji button is pressed.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		// Page changes are observed through the indicator; mCurrentPage must stay in step because
		// tap handling depends on which page is on show.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						mCurrentPage = position;

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	/**
	 * 表情
	 * 
	 * @param i
	 * @return
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// The grid swallows ACTION_MOVE so the grid itself never scrolls.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The last page (index 5) uses a different position for its delete cell from the
				// other pages.
				if ((mCurrentPage == 5)) {
					// Position FACE_NUM % 20 is the delete cell on the last page.
					if (arg2 == MyApplication.getInstance().FACE_NUM % 20) {
						int selection = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						// Deleting removes a whole emoji when the text just before the cursor is a
						// known key. With "ok[abc]" and the cursor at 7, the char before is ']',
						// lastIndexOf('[', 6) is 2, substring(2, 7) is "[abc]"; if that is a face
						// map key, chars 2 to 7 go and "ok" remains. Otherwise one char is
						// deleted. Math.max turns a missing '[' (-1) into 0. At cursor 0 nothing
						// happens.
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
							if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {

								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								mEditText.getText().delete(start, end);
								return;
							}
							mEditText.getText().delete(selection - 1, selection);
						}
					} else {

						// The emoji's global index: page times NUM plus the tapped position, used
						// both as an index into the face map's values array and into mFaceMapKeys.
						int count = mCurrentPage
								* MyApplication.getInstance().NUM + arg2;
						float textsize = mEditText.getTextSize();
						Bitmap bitmap = BitmapFactory.decodeResource(
								 getResources(), (Integer) MyApplication.getInstance().getmFaceMap()
										.values().toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// Scales the emoji to the text size plus 10 pixels square. With a text
							// size of 40 and a 100x80 bitmap, the target is 50x50, widthScale 0.5
							// and heightScale 0.625.
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行缩放
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0,
									0, rawWidth, rawHeigh, matrix, true);

							// The span covers the key from '[' through ']', so the edit text still
							// holds the key while drawing the image.
							ImageSpan imageSpan = new ImageSpan(
									ZoneDetailActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);

							SpannableString spannableString = new SpannableString(
									emojiStr);
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							// The image emoji is appended at the end of the text, whatever the
							// cursor position.
							mEditText.append(spannableString);
						} else {
							// Without a decodable bitmap the key text is inserted at the cursor
							// and the cursor is moved to just after it.
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							mEditText.setSelection(index
									+ mFaceMapKeys.get(count).length());
						}

					}
				} else {
					// On pages 0 to 4 the cell at position NUM is the delete cell; the rest
					// mirrors the last-page logic.
					if (arg2 == MyApplication.getInstance().NUM) {
						int selection = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);
							if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								mEditText.getText().delete(start, end);
								return;
							}
							mEditText.getText().delete(selection - 1, selection);
						}
					} else {
						// Same insert steps as on the last page: index from page and position,
						// image span when decodable, plain key at the cursor otherwise.
						float textsize = mEditText.getTextSize();
						int count = mCurrentPage
								* MyApplication.getInstance().NUM + arg2;
						Bitmap bitmap = BitmapFactory.decodeResource(
								 getResources(), (Integer) MyApplication.getInstance().getmFaceMap()
										.values().toArray()[count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行缩放
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0,
									0, rawWidth, rawHeigh, matrix, true);

							ImageSpan imageSpan = new ImageSpan(
									ZoneDetailActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);

							SpannableString spannableString = new SpannableString(
									emojiStr);
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							mEditText.append(spannableString);
						} else {
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							mEditText.setSelection(index
									+ mFaceMapKeys.get(count).length());
						}

					}
				}
			}
		});

		return gv;
	}

	/**
	 * Returns a listener that consumes move events and lets the rest through, so the grid reacts
	 * to taps but does not scroll.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	private String shareUrl;

	/**
	 * Fetches a share link for the post; on success the "Data" string is stored and the share
	 * panel opens. A failure, or JSON without "Data", leaves the panel closed, with the error only
	 * printed.
	 */
	protected void getShareUrl(final CFVO cfvo) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://app.example:8080/api/Common/ApiGetShareUrl?CF_ID=" + cfvo.getCF_ID(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						Log.i("test","分享链接"+arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							shareUrl = jsonObject.getString("Data");
							openShare(cfvo,shareUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

	}
	/**
	 * Uses the first attachment's URL as the share image when the post has attachments, otherwise
	 * an empty string, and limits the panel to four platforms.
	 */
	protected void openShare(CFVO cfvo, String shareUrl2) {
		if (cfvo.getSources() != null && cfvo.getSources().size() > 0) {
			CommonUtils.initUMShare(this, (cfvo.getSources().get(0)).getURL(), cfvo.getTitle(), shareUrl2);
		} else {
			CommonUtils.initUMShare(this, "", cfvo.getTitle(), shareUrl2);
		}
		MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		MyApplication.mController.openShare(this, false);
	}
	

	/**
	 * Reloads the global user info from the private file "data.s" only when it is null in memory;
	 * a missing file, corrupt stream or unknown class is printed and ignored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("test", "onRestoreInstanceState");
		FileInputStream fis = null;
		try {
			fis = openFileInput("data.s");
			ObjectInputStream ois = new ObjectInputStream(fis);
			if (MyApplication.USER_INFO == null)
				MyApplication.USER_INFO = (UserInfo) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Overwrites "data.s" with the current user info. When that info is null, only the stream
	 * header is written, and a later restore then fails with an IOException that is caught.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("test", "onSaveInstanceState");
		FileOutputStream fos = null;
		try {
			fos = openFileOutput("data.s", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			if (MyApplication.USER_INFO != null)
				oos.writeObject(MyApplication.USER_INFO);
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 删除弹窗
	private void tipDelete() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						apiDelCloudForum(cfvo.getCF_ID(), cfvo.getClass_ID());
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Shared handler for popup choices: copy and collect come from the collection popup, while
	 * delete, report and cancel close popWindow.
	 */
	OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text:
				//得到剪贴板管理器
				ClipboardManager clip=(ClipboardManager) getSystemService(ZoneDetailActivity.CLIPBOARD_SERVICE);
				clip.setText(comment.getText().toString()); 
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				LogUtil.showTost("已复制到粘贴板");
				if (collectionPopupWindow != null) {
					collectionPopupWindow.dismiss();
					collectionPopupWindow = null;
				}
				break;
			// Collects whatever collectParamsVO the last long press built, the post text or a
			// single image.
			case R.id.collect_text:
				CommonUtils.globalCollect(ZoneDetailActivity.this, null,
						collectParamsVO);
				if (collectionPopupWindow != null) {
					collectionPopupWindow.dismiss();
					collectionPopupWindow = null;
				}
				break;
			case R.id.shanchu:
				tipDelete();
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.jubao:
				apiAddExpose(cfvo.getCF_ID());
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

	private CollectParamsVO collectParamsVO;
	private CollectionPopupWindow collectionPopupWindow;
	private DbUtils db;
	private View topView;
	private LayoutInflater mInflater;
	private CFVO cfvo;
	private PopupWindow popWindow;
	private View avatar_dialog;
	private TextView avatar_confirm;

	private TextView avatar_cancel;
	private TextView avatar_tip;

	/**
	 * On AVATAR_UPDATE, redraws the publisher's avatar from the database and asks each comment row
	 * to refresh its own; the cast holds because completeView adds only CommentView rows to
	 * comment_view.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			if ("AVATAR_UPDATE".equals(action)) {
				String avatarUrl = cfvo.getURL();
				CommonUtils.changeAvatarByByUserUrl(db, avatarUrl, avatar);
				
				for (int i = 0; i < comment_view.getChildCount(); i++) {
					CommentView commentView = (CommentView) comment_view
							.getChildAt(i);
					commentView.updateAvatar();
				}
				return;
			}

		}
	};
	private TextView active_apply_person;
	private TextView active_apply_start_time;
	private TextView active_apply_close_time;
	LinearLayout linear_layout;
	private ImageView imageView_good;
	private TextView zan_text;
	LinearLayout comment_view;
	LinearLayout mBottomView;
	EditText mEditText;
	private InputMethodManager inputmanger;
	ScrollView scroll_view;
	/**
	 * True while the emoji panel is showing; the emoji button toggles it, and sending, touching
	 * the input, touching the scroll area and going back reset it.
	 */
	private boolean mIsFaceShow = false;
	/**
	 * Created on the main thread, so both branches touch views safely. Message 1 comes from
	 * apiGetEnterNamePerson and binds the page; message 2 comes through the handler given to each
	 * CommentView and re-fetches the post.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshZone();
				completeView();
				break;
			case 2:
				getForumInfo(cfvo.getCF_ID(), cfvo.getClass_ID());
				refreshZone();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Rebinds the whole page from cfvo after every fetch and every like; lists and grids are
	 * cleared and rebuilt, and listeners are installed again each time. A null cfvo only shows a
	 * toast.
	 */
	private void completeView() {

		if (cfvo != null) {
			try {
				name.setText(cfvo.getPublishUser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			tv_title.setText(cfvo.getClassKindName() + "详情");
			// 跳转到详情
			CommonUtils.goToDetile(this, avatar, cfvo.getPublishUserID(), cfvo.getPublishUserType(), cfvo.getClass_ID());
			String avatarUrl = cfvo.getURL();
			if (StringUtil.notEmpty(avatarUrl)) {
				BitmapAjaxCallback callback = new BitmapAjaxCallback();
				callback.animation(-2);
				// The avatar is loaded from the database only on the first bind; later changes
				// come through the broadcast receiver.
				if (isFristIn) {
					isFristIn = false;
					CommonUtils.changeAvatarByByUserUrl(db, avatarUrl, avatar);
				}
			} else {
				Bitmap bitmap = PicUtil.getRoundedCornerBitmap(this,
						Constant.defPicId, 10.0f);
				avatar.setImageBitmap(bitmap);
			}
			if (StringUtil.notEmpty(cfvo.getTitle())) {
				comment.setTextString(cfvo.getTitle());
			} else {
				comment.setVisibility(View.GONE);
			}
			class_can_see_number.setVisibility(View.VISIBLE);
			commentImageView.setVisibility(View.VISIBLE);
			likeImageView.setVisibility(View.VISIBLE);

			// 获取班级列表数量
			className = cfvo.getClassName();
			// The number of visible classes is the count of names split on the list separator:
			// "A、B、C" gives 3, and an empty name still gives 1 because split returns one empty
			// element.
			String[] cString = className.split("、");
			int size = cString.length;
			if (cfvo.getEnterEDate() != null && !"".equals(cfvo.getEnterEDate())) {
				active_apply_close_time.setText(cfvo.getEnterEDate());
			}
			if (cfvo.getEnterDate() != null && !"".equals(cfvo.getEnterDate())) {
				active_apply_start_time.setText(cfvo.getEnterDate());
			}
			active_apply_person.setText(cfvo.getPublishUser());
			class_can_see_number.setText(size + "个班级可见");
			class_can_see_number
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("className", className);
							intent.putExtra("SeasonVo",(Serializable) SeasonVo);
							intent.setClass(ZoneDetailActivity.this,
									VilibilityClassActivity.class);
							startActivity(intent);
						}
					});

			// 设置发布时间
			Date date = DateUtil.str2Date(cfvo.getPublishDate());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String timestr = DateUtil.date2Str(date, "yyyy-MM-dd HH:mm");
			String today = sdf.format(new Date());
			if (today.equals(DateUtil.getDay(date.getTime()))) {
				time.setText("今天" + " " + timestr.substring(11));
			} else {
				Calendar calendar = Calendar.getInstance();
				try {
					Date d1 = sdf.parse(today);
					// SimpleDateFormat.parse reads only the leading "yyyy-MM-dd" part, so a
					// publish date with a time after it still parses to that day at midnight.
					Date d2 = sdf.parse(cfvo.getPublishDate());
					String week = DateUtil.getWeekOfDay(d1, d2.getTime());
					if ("昨天".equals(week)) {
						time.setText("昨天" + " " + timestr.substring(11));
					} else if ("前天".equals(week)) {
						time.setText("前天" + " " + timestr.substring(11));
					} else {
						time.setText(timestr.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// IsShowEnter "1" shows the sign-up count and the start and close times; any other
			// value hides both.
			if ("1".equalsIgnoreCase(cfvo.getIsShowEnter())) {
				// 如果为活动报名是否点击
				zone_detial_time_apple.setVisibility(View.VISIBLE);
				zoneListNumber.setVisibility(View.VISIBLE);
				zoneListNumber.setText("报名人数(" + cfvo.getEnterNameCount() + ")");
			} else {
				zoneListNumber.setVisibility(View.GONE);
				zone_detial_time_apple.setVisibility(View.GONE);
			}

			// The apply button appears only for the event kind, and even then stays hidden when
			// entervo marks the user as initiator ("1").
			if ("活动报名".equals(cfvo.getClassKindName())) {
				if("1".equals(entervo.getIsInitiator())){
					btnApply.setVisibility(View.GONE);
				}else{
					btnApply.setVisibility(View.VISIBLE);
				}
			}else{
				btnApply.setVisibility(View.GONE);
			}

			// CanJoin "1" gives the red join style; any other value gives the grey cancel style,
			// matching the toggle in the apply button's listener.
			if ("1".equals(cfvo.getCanJoin())) {
				btnApply.setBackgroundResource(R.drawable.btn_bg_red);
				btnApply.setText("我要报名");
				btnApply.setTextColor(getResources().getColor(R.color.white));
			} else {
				btnApply.setBackgroundResource(R.drawable.btn_bg_circle_grey);
				btnApply.setText("取消报名");
				btnApply.setTextColor(getResources().getColor(R.color.grey));
			}

			if ("1".equalsIgnoreCase(cfvo.getIsShowEnter())) {
				// 如果为活动报名是否点击
				zoneListNumber.setVisibility(View.VISIBLE);
				zone_detial_time_apple.setVisibility(View.VISIBLE);
				zoneListNumber.setText("报名人数(" + cfvo.getEnterNameCount() + ")");
			} else {
				zoneListNumber.setVisibility(View.GONE);
				zone_detial_time_apple.setVisibility(View.GONE);
			}

			// 设置点赞
			likers = cfvo.getGoods();
			viewlikers = (ClickedSpanTextView) mInflater.inflate(
					R.layout.zone_item_clickspan_text_view, null);
			// Cleared first so repeated binds do not stack liker rows.
			commentLinear.setVisibility(View.GONE);
			commentLinear.removeAllViews();
			commentLinear.setGravity(Gravity.CENTER_VERTICAL);
			if (likers != null && !likers.isEmpty()) {
				commentLinear.setVisibility(View.VISIBLE);
				viewlikers.setText(getClickableSpan(likers));
				viewlikers.setMovementMethod(LinkMovementMethod.getInstance());
				// Membership is checked with a GoodVO carrying only the current user's ID and
				// type, so it depends on GoodVO equality over those fields.
				GoodVO goodvo = new GoodVO();
				goodvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
				goodvo.setUserType(MyApplication.USER_INFO.getUserType());
				if (likers.contains(goodvo)) {
					likeImageView
							.setImageResource(R.drawable.btn_con_great_active);
					imageView_good
							.setImageResource(R.drawable.btn_con_great_active);
					zan_text.setText("已赞");
				} else {
					likeImageView
							.setImageResource(R.drawable.btn_con_great_normal);
					imageView_good
							.setImageResource(R.drawable.btn_con_great_normal);
					zan_text.setText("赞");
				}
				commentLinear.addView(viewlikers);
			}

			comment_view.removeAllViews();
			List<CommentVO> coms = cfvo.getComments();
			// Sorts in place into ascending AddTime order before building the rows.
			Collections.sort(coms, new CommentComparator());
			if (coms.size() > 0) {
				comment_view.setVisibility(View.VISIBLE);
			} else {
				comment_view.setVisibility(View.GONE);
			}
			// Each row gets the handler so it can post message 2 and trigger a re-fetch.
			for (CommentVO comment : coms) {
				LinearLayout commentView = new CommentView(this, comment,
						handler, cfvo.getCF_ID());
				comment_view.addView(commentView);
			}

			// The view is disabled until the server answers so repeated taps cannot send
			// overlapping requests; Type "0" removes the user's like and "1" adds it.
			likeImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					GoodVO goodvo = new GoodVO();
					goodvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
					goodvo.setUserType(MyApplication.USER_INFO.getUserType());
					String type = "";
					if (likers.contains(goodvo)) {
						type = "0";
					} else {
						type = "1";
					}
					apiAddGood(cfvo.getCF_ID(), cfvo.getClass_ID(), type, v,
							goodvo, likers);

				}
			});

			// Already-collected posts show active stars that no longer respond to taps.
			if (cfvo.getAmIIsFavor() == 1) {
				shoucang1.setBackgroundResource(R.drawable.btn_conmenu_star_active);
				shoucang2.setBackgroundResource(R.drawable.btn_conmenu_star_active);
				shoucang1.setClickable(false);
				shoucang2.setClickable(false);
			}

			pic.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			List<SourceVO> sources = cfvo.getSources();
			if (sources != null && sources.size() > 0) {

				ArrayList<String> images = new ArrayList<String>();
				ArrayList<String> images100 = new ArrayList<String>();
				for (SourceVO sourceVO : sources) {
					images.add(sourceVO.getURL());
					images100.add(sourceVO.getThumb_Url_100());
				}
				gridView.setVisibility(View.VISIBLE);

				ViewHeightBasedOnChildren viewHeightBasedOnChildren = new ViewHeightBasedOnChildren(
						this);
				int w;
				// Two or four images use two columns over two thirds of the three-column width:
				// with a 1080-pixel screen where 30dp is 90px and 5dp is 15px, (1080 - 90) / 3 =
				// 330, times 2 is 660, plus 15 gives 675. Other counts use three columns at screen
				// width minus 20dp.
				if (sources.size() == 4 || sources.size() == 2) {
					gridView.setNumColumns(2);
					w = (((int) width - viewHeightBasedOnChildren
							.dip2px(this, 30)) / 3)
							* 2 + viewHeightBasedOnChildren.dip2px(this, 5);
				} else {
					gridView.setNumColumns(3);
					w = (int) width
							- viewHeightBasedOnChildren.dip2px(this, 20);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, viewHeightBasedOnChildren.dip2px(this, 5),
						0, 0);
				gridView.setLayoutParams(params);
				// The adapter receives thumbnail and full URLs plus the publisher's details and
				// sources.
				gridView.setAdapter(new ZoneItemGridAdapter(images100, images,
						this, aq, images100, images, Long.valueOf(
								cfvo.getPublishUserID()).longValue(), Integer
								.valueOf(cfvo.getPublishUserType()).intValue(),
						cfvo.getPublishUser(), cfvo.getSources()));
				// Long press on an image collects just that attachment (Fa_Type 0) with its SF_ID
				// and its thumbnail path without the server prefix, then opens popup mode 1 at the
				// last recorded touch point.
				gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						collectParamsVO = new CollectParamsVO();
						collectParamsVO.setFa_SourceUserID(Long.valueOf(cfvo
								.getPublishUserID()));
						collectParamsVO.setFa_SourceType(Integer.valueOf(cfvo
								.getPublishUserType()));
						collectParamsVO.setFa_SourceTrueName(cfvo
								.getPublishUser());
						collectParamsVO.setFa_MiniURL(cfvo.getSources()
								.get(position).getThumb_Url_100()
								.replace("http://app.example:8080", ""));
						collectParamsVO.setFa_Type(0);
						collectParamsVO.setFa_Source_ID(cfvo.getSources()
								.get(position).getSF_ID());
						collectionPopupWindow = new CollectionPopupWindow(
								ZoneDetailActivity.this, itemsOnClick, 1);
						collectionPopupWindow.showAtLocation(gridView,
								Gravity.NO_GRAVITY, X-150, Y-150);
						return true;
					}
				});
			}
			link.setVisibility(View.GONE);
			delImageView.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			// Opens the input bar, focuses the edit text and shows the keyboard.
			commentImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 评论
					mEditText.setHint("评论");
					mBottomView.setVisibility(View.VISIBLE);
					mEditText.requestFocus();
					inputmanger.showSoftInput(mEditText, 0);
				}
			});

		} else {
			LogUtil.showTost("该内容已被删除");
		}
	}

	List<GoodVO> likers = null;

	/**
	 * 举报
	 * 
	 * @param CF_ID
	 */
	public void apiAddExpose(String CF_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://app.example:8080/api/Common/ApiAddExpose?CF_ID=" + CF_ID,
				new AsyncHttpResponseHandler() {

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
							LogUtil.showTost("举报成功");
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}

					}

				});

	}

	/**
	 * 根据班级ID 和发布ID删除CF
	 * 
	 * @param CF_ID
	 * @param Class_ID
	 */
	public void apiDelCloudForum(String CF_ID, String Class_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://app.example:8080/api/Common/ApiDelCloudForum?CF_ID=" + CF_ID
				+ "&Class_ID=" + Class_ID, new AsyncHttpResponseHandler() {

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
					// Removal happens before finish so the list screens see the change when the
					// broadcast arrives.
					ClassFragment.newCFs.remove(cfvo);
					AllClassFragment.newCFs.remove(cfvo);
					Intent intent = new Intent();
					intent.setAction("CLASS_CF_DELETE_REFRESH");
					sendBroadcast(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}

	private String className;

	/**
	 * Loads sign-up details for an event post: Data[0] becomes entervo, and the teacher and
	 * student arrays are attached in separate try blocks so one failing does not stop the other.
	 * Message 1 then binds the page on the main thread.
	 */
	public void apiGetEnterNamePerson(String CF_ID, String Class_ID) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://app.example:8080/api/AppCloudForum/ApiGetEnterNamePerson?CF_ID="
				+ CF_ID + "&Class_ID=" + Class_ID,
				new AsyncHttpResponseHandler() {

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
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ZoneDetailActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject obj = jsonObject
										.getJSONArray("Data").getJSONObject(0);
								Gson gson = new Gson();
								if (obj != null) {

									entervo = gson.fromJson(obj.toString(),
											EnterVO.class);

									try {
										if (obj.has("EnterTeacher")) {
											JSONArray teacherArr = obj
													.getJSONArray("EnterTeacher");
											List<TeacherVO> teachers = gson
													.fromJson(
															teacherArr
																	.toString(),
															new TypeToken<List<TeacherVO>>() {
															}.getType());
											entervo.setEnterTeacher(teachers);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									try {
										if (obj.has("EnterStudent")) {
											JSONArray studentArr = obj
													.getJSONArray("EnterStudent");
											List<StudentVO> enterStudent = gson
													.fromJson(
															studentArr
																	.toString(),
															new TypeToken<List<StudentVO>>() {
															}.getType());
											entervo.setEnterStudent(enterStudent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									
									handler.sendEmptyMessage(1);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	/**
	 * Type "1" joins and "0" cancels, as chosen by the apply button; on success the post is
	 * re-fetched, which redraws the button from the server's CanJoin.
	 */
	public void apiAddEnterName(String CF_ID, String Type) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://app.example:8080/api/Common/ApiAddEnterName?CF_ID=" + CF_ID
				+ "&Type=" + Type, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZoneDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						getForumInfo(cfvo.getCF_ID(), cfvo.getClass_ID());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 点赞
	 */
	public void apiAddGood(String CF_ID, String Class_ID, final String Type,
			final View v, final GoodVO goodvo, final List<GoodVO> likers) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://app.example:8080/api/Common/ApiAddGood?CF_ID=" + CF_ID
				+ "&Class_ID=" + Class_ID + "&Type=" + Type,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						v.setEnabled(true);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							if (jsonObject.getBoolean("HasError")) {
								v.setEnabled(true);
								LogUtil.showToast(ZoneDetailActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject jo = jsonObject.getJSONObject("Data");
								goodvo.setTrueName(jo.getString("TrueName"));

								setGood(goodvo, v, likers, Type);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Toggles by current membership rather than by type: an existing like is removed and the icons
	 * set to normal, otherwise it is added and the icons set active. It then broadcasts a refresh
	 * and rebinds the page.
	 */
	public void setGood(GoodVO goodvo, View v, List<GoodVO> likers, String type) {
		v.setEnabled(true);
		ImageView img = (ImageView) v;
		if (likers.contains(goodvo)) {
			img.setImageResource(R.drawable.btn_con_great_normal);
			goodvo.setStatus(type);
			zan_text.setText("赞");
			imageView_good
					.setImageResource(R.drawable.btn_con_great_normal);
			likers.remove(goodvo);
		} else {
			img.setImageResource(R.drawable.btn_con_great_active);
			goodvo.setStatus(type);
			zan_text.setText("已赞");
			imageView_good
					.setImageResource(R.drawable.btn_con_great_active);
			likers.add(goodvo);
		}
		refreshZone();
		completeView();
	}

	/**
	 * 可点击的spanableString
	 * 
	 * @param goods
	 * @return
	 */
	private SpannableString getClickableSpan(List<GoodVO> goods) {

		String name = "[] ";
		ArrayList<String> userIds = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < goods.size(); i++) {
			names.add(goods.get(i).getTrueName());
			userIds.add(goods.get(i).getUser_ID());
			name += goods.get(i).getTrueName() + "、";
		}
		// Drops the trailing separator after the last name.
		name = name.substring(0, name.length() - 1);
		if (name == null)
			name = "";
		SpannableString spanableInfo = new SpannableString(name + names.size()
				+ "人觉得很赞");

		spanableInfo.setSpan(
				new ImageSpan(this,R.drawable.btn_con_greated), 0,
				2, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		int end = 0;

		// 赞
		int start = 3;
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) != null) {
				end = start + names.get(i).length();
				spanableInfo.setSpan(new MyClickedSpanListener(names.get(i),
						userIds.get(i), this), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end + 1;
			} else {
				// A null name gets an empty span, and the next start still advances by one.
				end = start + 0;
				spanableInfo.setSpan(new MyClickedSpanListener("", userIds
						.get(i), this), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end + 1;
			}
		}

		return spanableInfo;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Balances the registerReceiver done in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Formats a comment as the name, a colon and two spaces, then the content, with a click span
	 * over the name.
	 */
	private SpannableString getCommentSpan(CommentVO comment) {

		StringBuffer text = new StringBuffer();
		if (StringUtil.notEmpty(comment.getTrueName())) {
			text.append(comment.getTrueName());
		}
		text.append(":  " + comment.getCommentContent());
		SpannableString spanableInfo = new SpannableString(text);
		int start = 0;
		int end = comment.getTrueName().length();
		spanableInfo.setSpan(new MyClickedSpanListener(comment.getTrueName(), "",
				this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	private boolean isFristIn = true;

	/**
	 * Handles the emoji toggle and the send button; the toggle swaps between the emoji panel and
	 * the soft keyboard and changes the button image.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zone_input_face:// 表情
			if (!mIsFaceShow) {
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;

				if (inputmanger.isActive()) {
					inputmanger.hideSoftInputFromWindow(
							mEditText.getWindowToken(), 0);
				}

			} else {
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				inputmanger.showSoftInput(mEditText, 0);
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;

		case R.id.zone_input_send:// 发送
			String content = mEditText.getText().toString().trim();
			// Sends only non-blank, trimmed text and ignores rapid double taps; the input is
			// cleared and the bar closed right away, while the new comment appears after the
			// re-fetch in apiAddComment.
			if (!"".equals(content) && !CommonUtils.isFastDoubleClick()) {
				apiAddComment(cfvo.getCF_ID(), content, cfvo.getClass_ID());
				mEditText.setText("");
				inputmanger
						.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
			}
			break;
		}
	}

	/**
	 * 获取班群数据
	 * 
	 * @param CF_ID
	 * @param Class_ID
	 */
	public void getForumInfo(String CF_ID, String Class_ID) {
		MyApplication.getInstance().addHearder();
		String url = "http://app.example:8080/api/AppCloudForum/ApiGetForumInfo?CF_ID=" + CF_ID + "&Class_ID="
				+ Class_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					Gson gson = new Gson();
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZoneDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONObject jobj = jsonObject.getJSONArray("Data")
								.getJSONObject(0);
						CFVO cfvo1 = gson.fromJson(jobj.toString(), CFVO.class);
						if (jobj.has("SourceFile")) {
							JSONArray sourceArr = jobj
									.getJSONArray("SourceFile");
							List<SourceVO> sources = gson.fromJson(
									sourceArr.toString(),
									new TypeToken<List<SourceVO>>() {
									}.getType());
							cfvo1.setSources(sources);
						}

						if (jobj.has("Good")) {
							JSONArray goodArr = jobj.getJSONArray("Good");
							List<GoodVO> goods = gson.fromJson(
									goodArr.toString(),
									new TypeToken<List<GoodVO>>() {
									}.getType());
							cfvo1.setGoods(goods);
						}

						if (jobj.has("Comment")) {
							JSONArray commentArr = jobj.getJSONArray("Comment");
							List<CommentVO> comments = gson.fromJson(
									commentArr.toString(),
									new TypeToken<List<CommentVO>>() {

									}.getType());
							cfvo1.setComments(comments);
						}
						if (jobj.has("Season")) {
							JSONArray commentArr = jobj.getJSONArray("Season");
							SeasonVo = gson.fromJson(commentArr.toString(),
									new TypeToken<List<SeasonVo>>() {

									}.getType());
						}
						// cfvo is now a new object, so later lookups in the shared lists depend on
						// CFVO equality, not identity.
						cfvo = cfvo1;
						if ("活动报名".equals(cfvo.getClassKindName())) {
							apiGetEnterNamePerson(cfvo.getCF_ID(),
									cfvo.getClass_ID());
						} else {
							CommonUtils.cancelProgressDialog();
							completeView();
						}
					}
				} catch (Exception e) {
					LogUtil.showTost("该条内容已被删除");
					finish();
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}

			}
		});
	}

	/**
	 * 添加评论
	 * 
	 * @param CF_ID
	 * @param Comment
	 * @param Class_ID
	 */
	public void apiAddComment(String CF_ID, String Comment, String Class_ID) {
		MyApplication.getInstance().addHearder();

		String comment = "";
		try {
			comment = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://app.example:8080/api/Common/ApiAddComment?CF_ID=" + CF_ID + "&Comment="
				+ comment + "&Class_ID=" + Class_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {

					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ZoneDetailActivity.this,
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						refreshZone();
						getForumInfo(cfvo.getCF_ID(), cfvo.getClass_ID());

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Closes the keyboard, emoji panel and input bar, then copies the comments, likes and sources
	 * into the matching entry of ClassFragment.newCFs so the list reflects changes made here.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn
					.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mEditText.setText("");
			mIsFaceShow = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		int index = ClassFragment.newCFs.indexOf(cfvo);
		if(index >= 0) {
			CFVO cfvo1 = ClassFragment.newCFs.get(index);
			cfvo1.setComments(cfvo.getComments());
			cfvo1.setGoods(likers);
			cfvo1.setSources(cfvo.getSources());
			finish();
		}
	}

	/**
	 * Touching the input shows the keyboard and hides the emoji panel; touching the scroll area
	 * hides everything and clears the draft. Other views fall through, and false is always
	 * returned so normal touch handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.zone_input_text:// 输入框
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn
					.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);

			mIsFaceShow = false;
			break;
		case R.id.scroll_view:
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn
					.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mEditText.setText("");
			mIsFaceShow = false;
		}
		return false;
	}

	/**
	 * Broadcasts the refresh action that list screens listen for after a change here.
	 */
	private void refreshZone() {
		
		Intent intent = new Intent();
		intent.setAction("CLASS_CF_REFRESH_FRAM_DETAIL");
		sendBroadcast(intent);
	}

	/**
	 * Orders comments by comparing AddTime strings, which is chronological only while all
	 * timestamps share one zero-padded format.
	 */
	class CommentComparator implements Comparator<CommentVO> {
		@Override
		public int compare(CommentVO lhs, CommentVO rhs) {

			return lhs.getAddTime().compareTo(rhs.getAddTime());
		}
	}

	/**
	 * Click span for names that keeps the user ID; a tap does nothing and a long press uses the
	 * base class behaviour.
	 */
	class MyClickedSpanListener extends ClickedSpanListener {
		String userId = "";

		public MyClickedSpanListener(String nameString, String userId,
				Context context) {
			super(nameString, context);
			this.userId = userId;
		}

		@Override
		public void onLongClick(View view) {
			super.onLongClick(view);
		}

		@Override
		public void onClick(View v) {
		}

	}

}
