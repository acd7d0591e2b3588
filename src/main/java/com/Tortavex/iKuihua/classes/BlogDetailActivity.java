/*
 * Shows one blog post in full and lets the user like, comment on, share, collect, report or delete
 * it. The activity reads a BLOGVO from the launching intent, asks the server for the full post in
 * getBlogInfo, and then has completeView draw the author, text, time, image grid, like line and
 * comment list. Each action sends an HTTP GET on the shared client. On success it either reloads
 * the post through getBlogInfo or edits the local like list and redraws, and it broadcasts a
 * refresh for list screens. The fields cfvo and likers hold the current post and are read by every
 * handler. initView must run before initFacePage, because it looks up the pager and the emoji
 * panel that initFacePage configures.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.Tortavex.iKuihua.entry.BLOGVO;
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
import com.Tortavex.iKuihua.fragment.ClassFragment;
import com.Tortavex.iKuihua.fragment.OABlogFragment;
import com.Tortavex.iKuihua.fragment.OABlogFragmentAll;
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
 * The activity is its own click listener for the send and emoji-switch buttons, and its own touch
 * listener for the scroll view, the wrapper layout and the input field; see onClick and onTouch
 * near the end of the class.
 */
public class BlogDetailActivity extends UMBaseActivity implements View.OnClickListener, View.OnTouchListener {

	public NewTextView comment;
	public TextView name;
	public ImageView avatar,delImageView, commentImageView, likeImageView;
	public TextView  zoneSign, zoneListNumber;
	public TextView more;
	public TextView link;
	public ImageView pic;
	private ImageView imageView_good;
	private TextView  active_apply_person,zan_text;
	private LinearLayout zone_detial_time_apple;
	LinearLayout zan,pinlun,fenxiang;
	AQuery aq;
	public MyGridView gridView;
	/**
	 * The post being shown. It starts as the copy passed in the intent extra "cfvo" and is
	 * replaced by the server copy each time getBlogInfo parses successfully, so handlers always
	 * read whichever copy is current.
	 */
	private BLOGVO cfvo;
	private LayoutInflater mInflater;
	public TextView time;
	public String flag;
	/** 报名相关变量 */
	private TextView  active_apply_close_time,active_apply_start_time;
	public ClickedSpanTextView viewlikers;
	public LinearLayout commentLinear;
	public View likersLine;
	public TextView btnApply;
	/** 头像更改 */
	private DbUtils db;
	LinearLayout linear_layout;
	private TextView tv_title;
	private RelativeLayout top_RL;
	LinearLayout mBottomView,shoucang;
	EditText mEditText;
	List<String> mFaceMapKeys;
	private Button mFaceSwitchBtn,mSendMsgBtn;
	private InputMethodManager inputmanger;
	float width;
	/**
	 * Lets completeView load the author avatar through the avatar cache only on its first run with
	 * a non-empty URL. Later redraws after likes or comments keep the avatar already set.
	 */
	private boolean isFristIn=true;
	private View topView;
	ScrollView scroll_view;
	LinearLayout comment_view;
	private ImageView shoucang1,shoucang2;
	private TextView moreView;
	/**
	 * Popup opened by a long press on the post text or on an image. Its copy and collect items are
	 * handled in itemsOnClick.
	 */
	protected CollectionPopupWindow collectionPopupWindow;
	/**
	 * Built by each long press or star click just before the request or popup. The popup's collect
	 * item reads this field, so it must be filled before the popup opens.
	 */
	protected CollectParamsVO collectParamsVO;
	/**
	 * The like list of the current post, taken from cfvo in completeView. The like button handler
	 * and setGood change this same list object, and onBackPressed copies it to the list fragment's
	 * entry.
	 */
	List<GoodVO> likers = null;

	
	/**
	 * On AVATAR_UPDATE it redraws the author avatar from the avatar cache db and asks each
	 * CommentView to refresh its own avatar. It is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("AVATAR_UPDATE".equals(action)) {
				String avatarUrl = cfvo.getURL();
				CommonUtils.changeAvatarByByUserUrl(BlogDetailActivity.this.db, avatarUrl, avatar);
				// Every child is cast to CommentView; this relies on completeView adding only
				// CommentView children to comment_view.
				for (int i = 0; i < comment_view.getChildCount(); i++) {
					CommentView commentView = (CommentView)comment_view.getChildAt(i);
					commentView.updateAvatar();
				}
			}
		}
	};


	/**
	 * Index of the emoji page shown, updated by the indicator's page listener. The grid click
	 * handler uses it to find the emoji index and to recognise the last page, index 5.
	 */
	private int mCurrentPage = 0;
	/**
	 * Replaced with the server's Season array when a post response carries one.
	 */
	private List<SeasonVo> SeasonVo = new ArrayList<SeasonVo>();
	/**
	 * True when the launching intent set "fromMyCollection"; initView then hides the more button,
	 * so the report and delete dialog cannot be opened.
	 */
	private boolean fromMyCollection;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_detail);
		fromMyCollection = getIntent().getBooleanExtra("fromMyCollection", false);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		float density = dm.density;
		// Screen width in pixels, kept for completeView to size the image grid.
		width = dm.widthPixels;
		aq = new AQuery(this);
		mInflater = LayoutInflater.from(this);
		// Avatar cache database used by the broadcast receiver and completeView.
		db = CommonUtils.getAvtarDb(this);

		/** 注册广播接收者 */
		IntentFilter intentFilter = new IntentFilter("AVATAR_UPDATE");
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
		/** 加载表情字库 */
		initFaceData();
		// initView reads the post from the intent, wires all listeners and sends the first
		// getBlogInfo request. It also binds mFaceViewPager and mFaceRoot, which initFacePage
		// needs.
		initView();
		/** 加载表情视图 */
		initFacePage();
	}




	/**
	 * 加载表情字库
	 */
	private void initFaceData() {
		// Loads the emoji codes from the asset emoji.json. Any failure is printed and leaves
		// mFaceMapKeys with whatever was added before the error, possibly nothing.
		try {
			mFaceMapKeys = new ArrayList<String>();
			InputStream is = getAssets().open("emoji.json");
			byte[] buffer = new byte[1024];
			
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			// Copies the asset into memory in 1024-byte chunks until read returns -1 at end of
			// stream.
			while(-1!=(len = is.read(buffer))) {
				bos.write(buffer,0, len);
			}
			// The bytes are decoded with the platform default charset before parsing.
			JSONObject jsonObj = new JSONObject(new String(bos.toByteArray()));
			is.close();
			bos.close();	
			// Only the first inner array of "emoji" is used. Index i of mFaceMapKeys is paired
			// with the i-th value of the application's face map when an emoji is inserted, so both
			// must keep the same order.
			JSONArray jsonArray2 = jsonObj.getJSONArray("emoji").getJSONArray(0);
			
			for(int i = 0; i < jsonArray2.length();i++) {
				mFaceMapKeys.add(jsonArray2.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Binds views and listeners, reads cfvo from the intent and then fetches the post. The intent
	 * must carry "cfvo", because its CF_ID is read on the last line.
	 */
	private void initView() {
		shoucang2=(ImageView) getView(R.id.shoucang2);
		shoucang1=(ImageView) getView(R.id.shoucang1);
		// Collects the whole post: type 4, source type 1, and the post's CF_ID and author as
		// source. Both star icons turn active at once, without waiting for the result of
		// CommonUtils.globalCollect.
		shoucang1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collectParamsVO = new CollectParamsVO();
				collectParamsVO.setFa_SourceUserID(Long.parseLong(cfvo.getPublishUserID()));
				collectParamsVO.setFa_SourceType(1);
				collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
				collectParamsVO.setFa_Type(4);
				collectParamsVO.setFa_Source_ID(Long.parseLong(cfvo.getCF_ID()));
				CommonUtils.globalCollect(BlogDetailActivity.this, v, collectParamsVO);
				shoucang2.setBackgroundResource(R.drawable.btn_conmenu_star_active);
				shoucang1.setBackgroundResource(R.drawable.btn_conmenu_star_active);
			}
		});
		// Sends the same request as shoucang1, so either star does the same thing.
		shoucang2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collectParamsVO = new CollectParamsVO();
				collectParamsVO.setFa_SourceUserID(Long.parseLong(cfvo.getPublishUserID()));
				collectParamsVO.setFa_SourceType(1);
				collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
				collectParamsVO.setFa_Type(4);
				collectParamsVO.setFa_Source_ID(Long.parseLong(cfvo.getCF_ID()));
				CommonUtils.globalCollect(BlogDetailActivity.this, v, collectParamsVO);
				shoucang2.setBackgroundResource(R.drawable.btn_conmenu_star_active);
				shoucang1.setBackgroundResource(R.drawable.btn_conmenu_star_active);
			}
		});
		tv_title =  (TextView) getView(R.id.tv_title);
		tv_title.setText("博文详情");
		top_RL = (RelativeLayout) findViewById(R.id.top_RL);
		// Sets the title bar background fully opaque (alpha 255).
		top_RL.getBackground().setAlpha(255);
		RelativeLayout layout_back =   (RelativeLayout) findViewById(R.id.layout_back);
		cfvo = (BLOGVO) getIntent().getSerializableExtra("cfvo");
		TextView activityTitle  =  (TextView) findViewById(R.id.tv_title);
		scroll_view   = (ScrollView) findViewById(R.id.scroll_view);
		mBottomView   = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceRoot     = (LinearLayout) findViewById(R.id.face_ll);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		// Touches on the scroll view go to onTouch, which closes the keyboard, the emoji panel and
		// the input bar.
		scroll_view.setOnTouchListener(this);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn    = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		// The comment input bar stays hidden until the comment button's listener, set in
		// completeView, shows it.
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mEditText.setOnTouchListener(this);
		mFaceSwitchBtn.setOnClickListener(this);
		btnApply = (TextView) findViewById(R.id.btn_apply);

		topView = findViewById(R.id.top_view);

		/** 设置用户头像、姓名 */
		avatar = (ImageView) findViewById(R.id.zone_list_item_avatar);
		name = (TextView) findViewById(R.id.zone_list_item_name);
		/** 设置发布内容 */
		comment = (NewTextView) findViewById(R.id.zone_list_item_comment);
		// Stores the raw press position in the static X and Y for placing the collection popup.
		// Returning false lets the long press and other handlers still run.
		comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					X  = (int) event.getRawX(); 
					Y  = (int) event.getRawY(); 
				}
				return false;
			}
		});
		// Long press on the text prepares a collect request of type 0 that carries the title as
		// content, then opens the popup in mode 2. Returning false leaves the long press
		// unconsumed.
		comment.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {	
				collectParamsVO = new CollectParamsVO();
				collectParamsVO.setFa_SourceUserID(Long.parseLong(cfvo.getPublishUserID()));
				collectParamsVO.setFa_SourceType(1);
				collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
				collectParamsVO.setFa_Type(0);
				collectParamsVO.setFa_Content(cfvo.getTitle());
				collectionPopupWindow = new CollectionPopupWindow(BlogDetailActivity.this, itemsOnClick,2);
				// The popup is offset 150 px up and left of the press; a press at (400, 900) puts
				// it at (250, 750).
				collectionPopupWindow.showAtLocation(comment, Gravity.NO_GRAVITY, X-150, Y-150);
				return false;
			}

		});
		more = (TextView) findViewById(R.id.zone_list_item_comment_more);
		link = (TextView) findViewById(R.id.zone_list_item_link);
		time = (TextView) findViewById(R.id.zone_list_item_time);
		delImageView = (ImageView) findViewById(R.id.zone_list_item_del_img);
		likeImageView = (ImageView) findViewById(R.id.zone_list_item_like_img);
		commentImageView = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		gridView = (MyGridView) findViewById(R.id.zone_list_item_gridview);
		commentLinear = (LinearLayout) findViewById(R.id.zone_list_item_comment_linear);
		likersLine = findViewById(R.id.zone_list_item_likers_line);
		pic = (ImageView) findViewById(R.id.zone_list_item_pic);
		btnApply = (TextView) findViewById(R.id.btn_apply);
		moreView = (TextView)findViewById(R.id.more_view);
		comment_view = (LinearLayout)findViewById(R.id.comment_view);
		if(fromMyCollection) {
			moreView.setVisibility(View.GONE);
		}
		moreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				int type;
				// Posts the server marks as deletable ("yes") get dialog type 0, which also shows
				// the delete row; all others get only report and cancel.
				if("yes".equals(cfvo.getCanDel())) {
					type=0;
				}else {
					type=1;
				}
				initDialog(type);
			}
		});
		/** 设置空间、班级 */
		zoneListNumber = (TextView) findViewById(R.id.zone_list_number);

		/** 设置报名时间和截止时间等 */
		zone_detial_time_apple    =  (LinearLayout) findViewById(R.id.zone_detial_time_apple);
		active_apply_close_time   =  (TextView) findViewById(R.id.active_apply_close_time);
		active_apply_start_time   =  (TextView) findViewById(R.id.active_apply_start_time);
		active_apply_person       =  (TextView) findViewById(R.id.active_apply_person);
		linear_layout =  (LinearLayout) findViewById(R.id.linear_layout);
		linear_layout.setOnTouchListener(this);
		zan=(LinearLayout) findViewById(R.id.zan);
		imageView_good=(ImageView) findViewById(R.id.imageView_good);
		zan_text=(TextView) findViewById(R.id.zan_text);
		// Forwards to likeImageView, whose listener is set in completeView. Until the first
		// successful fetch, this tap has no effect.
		zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				likeImageView.performClick();
			}
		});
		pinlun=(LinearLayout) findViewById(R.id.pinlun);
		pinlun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Forwards to commentImageView so one listener, set in completeView, serves both
				// controls.
				commentImageView.performClick();
			}
		});
		fenxiang=(LinearLayout) findViewById(R.id.fenxiang);
		fenxiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fetches a share link for the post; the share panel opens only when that request
				// succeeds.
				getShareUrl(cfvo);
			}
		});
		/** 打开报名人员列表 */
		zoneListNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.putExtra("cfvo", cfvo);
				intent.setClass(BlogDetailActivity.this, EnterPersonActivity.class);
				startActivity(intent);
			}
		});

		// Replaces the intent's copy with the full server record and draws the screen once it
		// arrives.
		getBlogInfo(cfvo.getCF_ID());

	}

	
	/**
	 * Builds the bottom action dialog. The confirm text reports the post, cancel closes the
	 * dialog, and the tip row (delete) is visible only for type 0. Each action first cancels the
	 * dialog held in builder.
	 */
	public void initDialog(int type) {
		avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("举报");
		avatar_cancel.setText("取消");
		avatar_tip.setText("删除");
		if(type==0) {
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.VISIBLE);
		}else {
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		avatar_tip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The dialog is closed before the second, confirming dialog opens.
				builder.cancel();
				tipDelete();
				
			}
		});
		
		avatar_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				// Reports the post directly, without a confirmation step.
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
	 * The bottom dialog shown most recently. showDialog replaces it each time, so listeners made
	 * by initDialog always cancel the latest one.
	 */
	private Dialog builder = null;
	private TextView avatar_tip;
	private View lineDialog;
    private TextView avatar_confirm;
    private TextView avatar_cancel;
    private View avatar_dialog;
	/**
	 * 显示底部的 dialog
	 * 
	 * @param dialog
	 */
	public void showDialog(View dialog) {
		// Builds an untitled, bottom-aligned dialog with a transparent window background and full
		// alpha. Tapping outside it cancels it.
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		builder.setCanceledOnTouchOutside(true);

		/** 设置大小 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The content spans the full screen width in pixels and fills the height the dialog window
		// allows.
		builder.setContentView(dialog,
				new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.FILL_PARENT));

		if (builder != null) {
			builder.show();
		}
	}




	/**
	 * Builds six emoji grid pages, one FaceAdapter per page index, and puts them in the pager with
	 * a circle indicator. The emoji panel stays hidden until the switch button opens it.
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// 表情共 6 页
		for(int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		mFaceRoot.setVisibility(View.GONE);
		// The listener is given to the indicator, which is bound to the pager; it only records the
		// selected page in mCurrentPage.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {  
				mCurrentPage = arg0; 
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
	 * 获取表情固定每页显示的表情数 GridView
	 */
	private GridView getGridView(final int i) {
		// Builds one emoji page: a 7-column grid with a transparent selector and 20 px spacing. On
		// each page, one cell is the backspace key and every other cell inserts its emoji into
		// mEditText.
		final GridView gv = new GridView(this);
		gv.setScrollBarStyle(GridView.SCROLLBARS_INSIDE_OVERLAY);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Swallows move events so a drag does not scroll the grid; taps still reach the item
		// listener.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 最后一页
				if (mCurrentPage == 5) {
					// On the last page the backspace cell is at position FACE_NUM % 20. For
					// example, with FACE_NUM 105 that is position 5.
					if (arg2 == MyApplication.getInstance().FACE_NUM % 20){
						int selection = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						// At cursor 0 there is nothing to delete. Otherwise, if the character
						// before the cursor is ']' and the text from the last '[' up to the cursor
						// is a face-map key, the whole code is deleted; any other character is
						// deleted alone.
						if (selection > 0){
							String text2 = text.substring(selection - 1, selection);
							// Math.max keeps the substring start at 0 when no '[' precedes the
							// cursor (lastIndexOf gives -1). For "hi[smile]" with the cursor at 9,
							// the checked text is "[smile]", from index 2 to 9.
							if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))){
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								mEditText.getText().delete(start, end);
								return;
							} 
							mEditText.getText().delete(selection - 1, selection);
						}
					} else {
						// insert 
						float textsize = mEditText.getTextSize();

						// Global emoji index = page × NUM + cell position; for example, with NUM
						// 20, cell 3 on page 2 is index 43. It selects both the face-map value and
						// the code in mFaceMapKeys.
						int count = mCurrentPage * MyApplication.getInstance().NUM + arg2;
						// Takes the count-th drawable ID in the face map's iteration order, so
						// that order must match the order of emoji.json.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[ count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// The image is scaled to a square of the text size plus 10 px. With
							// text size 42, a 64×64 bitmap becomes 52×52, a scale of 0.8125.
							int newHeight = (int)(textsize+10);
							int newWidth = (int)(textsize+10);
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 压缩后图片的宽和高以及kB大小均会变化
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
									rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(BlogDetailActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							// The image span covers the code from its first '[' through its first
							// ']', so the code text is drawn as the picture.
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// This path appends at the end of the text, while the fallback below
							// inserts at the cursor.
							mEditText.append(spannableString);
						} else {
							// If the drawable cannot be decoded, the plain code text is inserted
							// at the cursor and the cursor is moved just after it.
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							mEditText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				}else {
					// On pages 0 to 4 the backspace cell sits at position NUM; the steps below
					// match the last-page branch.
					if (arg2 == MyApplication.getInstance().NUM){
						//如果点击了最后一个回退按钮,则调用删除键事件
						int selection = mEditText.getSelectionStart();
						String text = mEditText.getText().toString();
						if (selection > 0){
							String text2 = text.substring(selection - 1, selection);
							if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))){
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;
								mEditText.getText().delete(start, end);
								return;
							} 
							mEditText.getText().delete(selection - 1, selection);
						}
					} else {
						// insert 
						float textsize = mEditText.getTextSize();

						// Same index rule as the last page: page × NUM + cell position.
						int count = mCurrentPage * MyApplication.getInstance().NUM + arg2;
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance().getmFaceMap().values().toArray()[ count]);
						if (bitmap != null) {
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							int newHeight = (int)(textsize+10);
							int newWidth = (int)(textsize+10);
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 压缩后图片的宽和高以及kB大小均会变化
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth,
									rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(BlogDetailActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mEditText.append(spannableString);
						} else {
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							mEditText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				}

			}
		});
		return gv;
	}

	//防止乱pageview乱滚动
	private View.OnTouchListener forbidenScroll() {
		// Consumes only ACTION_MOVE; down and up events pass through, so taps still select grid
		// items.
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	/**
	 * Link returned by the last successful share-URL request.
	 */
	private String shareUrl;
	/**
	 * Asks the server for the post's share link, reads it from "Data" and opens the share panel. A
	 * failed request or a malformed body shows nothing.
	 */
	protected void getShareUrl(final BLOGVO cfvo) {
		// Called before every request in this class, on the shared client, before the GET is sent.
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Common/ApiGetBlogShareUrl?CF_ID=" + cfvo.getCF_ID(), new AsyncHttpResponseHandler() {


			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);

			}
			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				Log.i("test", "分享链接"+arg1);
				try {
					JSONObject jsonObject=new JSONObject(arg1);
					shareUrl=jsonObject.getString("Data");
					openShare(cfvo,shareUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}

	/**
	 * Uses the first attached image's URL as the share picture, or an empty string if there are no
	 * sources. It limits the panel to four platforms and then opens it.
	 */
	protected void openShare(BLOGVO cfvo, String url) {
		if (cfvo.getSources() != null && cfvo.getSources().size() > 0) {
			CommonUtils.initUMShare(this, cfvo.getSources().get(0).getURL(), cfvo.getTitle(), url);
		} else {
			CommonUtils.initUMShare(this, "", cfvo.getTitle(), url);
		}
		MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		MyApplication.mController.openShare(BlogDetailActivity.this, false);
	}

	/**
	 * Reads a UserInfo from the private file "data.s" written by onSaveInstanceState. It sets the
	 * static user only when that user is currently null; any read error is printed and ignored.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("test", "onRestoreInstanceState");
		FileInputStream stream = null;
		try {
			stream = openFileInput("data.s");
			ObjectInputStream ois = new ObjectInputStream(stream);
			if(MyApplication.USER_INFO == null) {
				MyApplication.USER_INFO = (UserInfo) ois.readObject();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("test", "onSaveInstanceState");
		FileOutputStream stream = null;
		try {
			// MODE_PRIVATE overwrites the file on every save.
			stream = openFileOutput("data.s", MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(stream);
			// When no user is set, only the stream header is written, and a later restore then
			// fails in readObject and is ignored.
			if(MyApplication.USER_INFO != null) {
				oos.writeObject(MyApplication.USER_INFO);
			}
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 提示是否删除
	 */
	private void tipDelete() {
		// Asks for confirmation; only the positive button deletes, passing the post ID and the
		// current user's school ID to apiDelCloudForum.
		CustomDialog.Builder builder = new CustomDialog.Builder(BlogDetailActivity.this);
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
				apiDelCloudForum( cfvo.getCF_ID(),MyApplication.USER_INFO.getSchool_ID());
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}



	/**
	 * 完成视图
	 */
	private void completeView() {
		// Redraws the whole screen from cfvo. It runs after each fetch, after handler message 1
		// and from setGood, so it clears and rebuilds the like line and the comment list each
		// time. A null post only shows a deleted-content toast.
		if(cfvo != null) {
			try {
				/** 设置姓名 */
				name.setText(cfvo.getPublishUser());
			} catch (Exception e) {
				e.printStackTrace();
			}
			CommonUtils.goToDetile(BlogDetailActivity.this,avatar, cfvo.getPublishUserID(), cfvo.getPublishUserType(), "0");
			// 设置头像
			String avatarUrl  =cfvo.getURL();
			// An empty avatar URL gets the default picture with 10 px rounded corners.
			if(StringUtil.notEmpty(avatarUrl)) {
				BitmapAjaxCallback callback = new BitmapAjaxCallback();
				callback.animation(AQuery.FADE_IN_NETWORK);
				if(isFristIn) {
					isFristIn=false;
					CommonUtils.changeAvatarByByUserUrl(db, avatarUrl, avatar);
				}
			}else {
				Bitmap bitmap = PicUtil.getRoundedCornerBitmap(this, Constant.defPicId, 10);
				avatar.setImageBitmap(bitmap);
			}

			/** 设置发布内容 */
			if(StringUtil.notEmpty(cfvo.getTitle())){
					comment.setTextString(cfvo.getTitle());
				
			}else{
				comment.setVisibility(View.GONE);
			}

			/** 设置评论按钮视图 */
			if(cfvo.getIfComment()==1) {
				commentImageView.setVisibility(View.VISIBLE);
				pinlun.setVisibility(View.VISIBLE);
			}else {
				commentImageView.setVisibility(View.GONE);
				pinlun.setVisibility(View.GONE);
			}
			likeImageView.setVisibility(View.VISIBLE);

			/** 设置报名活动相关视图 */
			
			active_apply_person.setText(cfvo.getPublishUser());
			// Picks the time label. Posts from today show today's label plus the time; yesterday's
			// and the day before's show their labels from DateUtil.getWeekOfDay; older posts show
			// the full date and time.
			Date d = DateUtil.str2Date(cfvo.getPublishDate());
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // In the "yyyy-MM-dd HH:mm" text, characters from index 11 on are the HH:mm part used
            // after the day labels.
            String str1 =  DateUtil.date2Str(d, "yyyy-MM-dd HH:mm");
           
            String today = sdf.format(new Date());
            if(today.equals(DateUtil.getDay(d.getTime()))){
            	//当天发布的活动
            	time.setText("今天 " + str1.substring(11)); 
            } else {
                String week;
                Date now = null;
				// A parse failure is printed and leaves the time view with its previous text.
				try {
					now = sdf.parse(today);
					week = DateUtil.getWeekOfDay(now, sdf.parse(cfvo.getPublishDate()).getTime());
					 if("昨天".equals(week)){
		                  	time.setText("昨天 " + str1.substring(11)); 
		                  }else if("前天".equals(week)){
		                	  time.setText("前天 " + str1.substring(11)); 
		                  }else {
		                  	  time.setText(str1.toString());
		                  }
				} catch (Exception e) {
					e.printStackTrace();
				}
                
            }

			/** 设置图片展示园等空间 */
			btnApply.setVisibility(View.GONE);


			/** 设置点赞显示 */
			zoneListNumber.setVisibility(View.GONE);
			zone_detial_time_apple.setVisibility(View.GONE);
			likers = cfvo.getGoods();
			// A new like-line view is inflated on each redraw. commentLinear is cleared and
			// hidden, and shown again only when the post has likes.
			viewlikers = (ClickedSpanTextView) mInflater.inflate(R.layout.zone_item_clickspan_text_view, null);
			commentLinear.setVisibility(View.GONE);
			commentLinear.removeAllViews();
			commentLinear.setGravity(Gravity.CENTER_VERTICAL);
					if (likers != null && !likers.isEmpty()) {
						commentLinear.setVisibility(View.VISIBLE);
						 viewlikers.setText(getClickableSpan(likers));
						 viewlikers.setMovementMethod(LinkMovementMethod.getInstance());
						GoodVO goodvo = new GoodVO();
						// Whether the current user has liked the post is found by contains on a
						// GoodVO holding only that user's ID and type, so the result depends on
						// GoodVO.equals.
						goodvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
						goodvo.setUserType(MyApplication.USER_INFO.getUserType() );
						if (likers.contains(goodvo)) {
							likeImageView.setImageResource(R.drawable.btn_con_great_active);
							imageView_good.setImageResource(R.drawable.btn_con_great_active);
							zan_text.setText("已赞");
						} else {
							likeImageView.setImageResource(R.drawable.btn_con_great_normal);
							imageView_good.setImageResource(R.drawable.btn_con_great_normal);
							zan_text.setText("赞");
						}
						commentLinear.addView(viewlikers);
					}
					
			comment_view.removeAllViews();
			
			
					/** 对评论进行排序 */
					List<CommentVO> coms = cfvo.getComments();
					// Sorts comments in place by AddTime with String.compareTo. The order is
					// lexical, so it follows time only while all timestamps share one fixed
					// format.
					Collections.sort(coms, new CommentComparator());
					if(coms.size()>0) {
						comment_view.setVisibility(View.VISIBLE);
					}else {
						comment_view.setVisibility(View.GONE);
					}
					for (CommentVO comment : coms) {
						// Each comment view gets the handler and the post ID so it can post
						// messages back; message 2 reloads the post from the server.
						CommentView commentView = new CommentView(this, comment,handler,cfvo.getCF_ID());
						comment_view.addView(commentView);
					}

				

			likeImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button is disabled until a response arrives, which blocks repeated
					// requests; every response path in apiAddGood re-enables it.
					v.setEnabled(false);
					GoodVO goodvo = new GoodVO();
					goodvo.setUser_ID(MyApplication.USER_INFO.getUser_ID());
					goodvo.setUserType(MyApplication.USER_INFO.getUserType() );
					String type;
					// Type "0" is sent when the user already likes the post and "1" when they do
					// not.
					if(likers.contains(goodvo)) {
						type="0";
					}else {
						type="1";
					}
					apiAddGood(cfvo.getCF_ID(),MyApplication.USER_INFO.getSchool_ID(),type,v,goodvo,likers);
				}
			});
			pic.setVisibility(View.GONE);
			/** 设置图片 */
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
                ViewHeightBasedOnChildren basedOnChildren = new  ViewHeightBasedOnChildren(this);
                int w;
				// Two or four images use 2 columns at about two-thirds width; other counts use 3
				// columns. On a 1080 px screen at density 3: (1080 − 90) / 3 × 2 + 15 = 675 px,
				// against 1080 − 60 = 1020 px for 3 columns.
				if(null!=sources && (sources.size()==4 || sources.size()==2)){
					gridView.setNumColumns(2);
					w = (((int) width - basedOnChildren.dip2px(this, 30))/3)*2 + basedOnChildren.dip2px(this, 5);
				}else {
					gridView.setNumColumns(3);
					w = (int) width - basedOnChildren.dip2px(this, 20);
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
				gridView.setLayoutParams(params);
				// The adapter receives the thumbnail and full-size URL lists plus the author's ID,
				// type and name; the ID and type must be numeric strings.
				gridView.setAdapter(new ZoneItemGridAdapter(images100, images, this, aq, images100, images,  Long.valueOf(cfvo.getPublishUserID()),Integer.parseInt(cfvo.getPublishUserType()),cfvo.getPublishUser(),cfvo.getSources()));
			}


			// Long press on an image prepares a collect request for that one image and opens the
			// popup in mode 1. X and Y are updated only by the post text's touch listener, so the
			// popup is placed at the last press recorded there.
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					collectParamsVO = new CollectParamsVO();
					collectParamsVO.setFa_SourceUserID(Long.valueOf(cfvo.getPublishUserID()));
					collectParamsVO.setFa_SourceType(Integer.valueOf(cfvo.getPublishUserType()));
					collectParamsVO.setFa_SourceTrueName(cfvo.getPublishUser());
					// The host prefix is removed from the thumbnail URL, so the stored value is a
					// server-relative path.
					collectParamsVO.setFa_MiniURL(cfvo.getSources().get(position).getThumb_Url_100().replace("http://api.example:8080", ""));
					collectParamsVO.setFa_Type(0);
					collectParamsVO.setFa_Source_ID(cfvo.getSources().get(position).getSF_ID());
					collectionPopupWindow = new CollectionPopupWindow(BlogDetailActivity.this, itemsOnClick,1);
					collectionPopupWindow.showAtLocation(gridView, Gravity.NO_GRAVITY, X-150, Y-150);
					return true;
				}
			});

			/** 隐藏多余视图 */
			link.setVisibility(View.GONE);
			/** 删除按钮 */
			delImageView.setVisibility(View.GONE);

			/** 更多按钮 */
			more.setVisibility(View.GONE);

			//点击 评论按钮 开启
			commentImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditText.setHint("评论");
					mBottomView.setVisibility(View.VISIBLE);
					mEditText.requestFocus();
					/** 弹出键盘 */
					inputmanger.showSoftInput(mEditText, 0);
				}
			});
		}else {
			LogUtil.showTost("该内容已被删除");
		}

	}

	/** 举报 */
	public void apiAddExpose(String CF_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://api.example:8080/api/Common/ApiAddExpose?CF_ID=" + CF_ID,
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

	/** 删除博文 */
	public void apiDelCloudForum(String CF_ID,String School_ID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://api.example:8080/Api/AppCloudBlog/ApiDelCloudBlog?CF_ID=" + CF_ID+"&School_ID="+School_ID,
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
								LogUtil.showToast(BlogDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								return;
							}
							// remove matches by equals, so the lists' entries must compare equal
							// to the current cfvo.
							OABlogFragment.newCFs.remove(cfvo);
							OABlogFragmentAll.newCFs.remove(cfvo);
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

	private EnterVO entervo;

	/** 获取报名人员信息 */
	public void apiGetEnterNamePerson(String CF_ID, String Class_ID) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get(
				"http://api.example:8080/api/AppCloudForum/ApiGetEnterNamePerson?CF_ID=" + CF_ID + "&Class_ID=" + Class_ID,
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
								LogUtil.showToast(BlogDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONArray jsonArrayData = jsonObject.getJSONArray("Data");
								// An empty Data array throws here and falls into the outer catch.
								JSONObject obj = jsonArrayData.getJSONObject(0);
								Gson gson = new Gson();
								if (obj != null) {
									entervo = gson.fromJson(obj.toString(), EnterVO.class);
									/** 设置enterTeacher */
									try {
										if (obj.has("EnterTeacher")) {
											JSONArray teacherArr = obj.getJSONArray("EnterTeacher");
											List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(),
													new TypeToken<List<TeacherVO>>() {
											}.getType());
											entervo.setEnterTeacher(teachers);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									/** 设置enterStudent */
									try {
										if (obj.has("EnterStudent")) {
											JSONArray studentArr = obj.getJSONArray("EnterStudent");
											List<StudentVO> enterStudent = gson.fromJson(studentArr.toString(),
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

	/** 添加报名记录 */
	public void apiAddEnterName(String CF_ID, String Type) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/api/Common/ApiAddEnterName?CF_ID=" + CF_ID + "&Type=" + Type,
				new AsyncHttpResponseHandler() {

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
								LogUtil.showToast(BlogDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								getBlogInfo(cfvo.getCF_ID());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}


	/** 点赞 */
	public void apiAddGood(final String CF_ID, String School_ID ,final String Type,final View v,final GoodVO goodvo,final List<GoodVO> likers) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/AppCloudBlog/ApiAddBlogGood?CF_ID="
				+ CF_ID + "&School_ID="+School_ID+"&Type=" + Type, new AsyncHttpResponseHandler() {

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
								LogUtil.showToast(BlogDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject jo = jsonObject.getJSONObject("Data");
								goodvo.setTrueName(jo.getString("TrueName"));
								setGood(goodvo,v,likers,Type);
							}
						} catch (Exception e) {
							v.setEnabled(true);
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Toggles goodvo in likers by checking whether it is already present, not by reading Type. It
	 * sets the icons and label to match, broadcasts a list refresh and redraws. likers is the same
	 * list object as cfvo's goods, so the redraw shows the change.
	 */
	public void setGood(GoodVO goodvo,View v,List<GoodVO> likers,String Type) {
		v.setEnabled(true);
		ImageView img = (ImageView) v;

		if (likers.contains(goodvo)) {
			img.setImageResource(R.drawable.btn_con_great_normal);
			goodvo.setStatus(Type);
			zan_text.setText("赞");
			imageView_good.setImageResource(R.drawable.btn_con_great_normal);
			likers.remove(goodvo);
		} else {
			img.setImageResource(R.drawable.btn_con_great_active);
			goodvo.setStatus(Type);
			zan_text.setText("已赞");
			imageView_good.setImageResource(R.drawable.btn_con_great_active);
			likers.add(goodvo);
		}
	
		
		refreshZone();
		completeView();
	}
	/** 获取点赞的文字 */
	private SpannableString getClickableSpan(List<GoodVO> goods) {
		// Builds "[] " followed by names joined with "、", then the count and a suffix. For names A
		// and Bo the text is "[] A、Bo2" followed by the suffix: the image span covers 0–2, A
		// covers 3–4 and Bo covers 5–7.
		String name = "[] ";
		ArrayList<String> userIds = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < goods.size(); i++) {
			names.add(goods.get(i).getTrueName());
			userIds.add(goods.get(i).getUser_ID());
			name += goods.get(i).getTrueName() + "、";
		}
		// Drops the trailing "、" left after the last name.
		name = name.substring(0, name.length()-1);
		if (name == null)  name = "";
		SpannableString spanableInfo = new SpannableString(name + names.size() + "人觉得很赞");
		spanableInfo.setSpan(new ImageSpan(this, R.drawable.btn_con_greated), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int start = 3;
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i) != null) {
				int end = start + names.get(i).length();
				spanableInfo.setSpan(new MyClickedSpanListener(names.get(i), userIds.get(i), this), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Skips one character past each name for its separator.
				start = end  + 1;
			} else {
				int end = start; 
				spanableInfo.setSpan(new MyClickedSpanListener("", userIds.get(i), this), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = end +  1;
			}
		}
		return spanableInfo;
	}


	/**
	 * Message 1 broadcasts a refresh and redraws from cfvo. Message 2 reloads the post from the
	 * server and then broadcasts. The handler is created with the activity, on the main thread, so
	 * both run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				refreshZone();
				completeView();
				break;
				case 2:
							getBlogInfo(cfvo.getCF_ID());
							refreshZone();
						break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would keep the finished
		// activity referenced.
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Builds "Name:  content" with a clickable span over the name. For name "Li" and content "ok",
	 * the text is "Li:  ok" and the span covers 0–2.
	 */
	private SpannableString getCommentSpan(CommentVO comment) {
		StringBuffer text = new StringBuffer();
		if (StringUtil.notEmpty(comment.getTrueName())) {
			text.append(comment.getTrueName());
		}
		text.append(":  " + comment.getCommentContent());
		SpannableString spanableInfo = new SpannableString(text);
		int start = 0;
		int end =  comment.getTrueName().length();
		spanableInfo.setSpan(new MyClickedSpanListener(comment.getTrueName(), "", this), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The face button toggles between the emoji panel and the keyboard, swapping its icon so
		// it shows the other mode.
		case R.id.zone_input_face:
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if (inputmanger.isActive()) {
					inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				inputmanger.showSoftInput(mEditText, 0);

				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);

				mIsFaceShow = false;
			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			// The empty-statement branches drop the tap when the trimmed text is blank or the tap
			// follows the previous one too quickly.
			if (content.equals("")); 
			else if(CommonUtils.isFastDoubleClick());
			else {
				// Sends the comment, then clears and closes the whole input area. The list is
				// reloaded by apiAddComment on success.
				apiAddComment(cfvo.getCF_ID(), content,MyApplication.USER_INFO.getSchool_ID());
				mEditText.setText("");
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
			}
			break;
		}

	}


	/** 获取博文详情 */
	public void getBlogInfo(String CF_ID) {
		MyApplication.getInstance().addHearder();
		String url = "http://api.example:8080/Api/AppCloudBlog/ApiGetTBlogInfo?"
				+ "CF_ID=" + CF_ID;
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
						LogUtil.showToast(BlogDetailActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONObject jobj = jsonObject.getJSONArray("Data").getJSONObject(0);
						BLOGVO cfvo1 = gson.fromJson(jobj.toString(), BLOGVO.class);

						/** 设置照片列表 */
						if (jobj.has("SourceFile")) {
							JSONArray sourceArr = jobj.getJSONArray("SourceFile");
							List<SourceVO> sources = gson.fromJson(sourceArr.toString(),
									new TypeToken<List<SourceVO>>() {
							}.getType());
							cfvo1.setSources(sources);
						}

						/** 获得点赞列表 */
						if (jobj.has("Good")) {
							JSONArray goodArr = jobj.getJSONArray("Good");
							List<GoodVO> goods = gson.fromJson(goodArr.toString(), new TypeToken<List<GoodVO>>() {
							}.getType());
							cfvo1.setGoods(goods);
						}

						/** 获得评论列表 */
						if (jobj.has("Comment")) {
							JSONArray commentArr = jobj.getJSONArray("Comment");
							List<CommentVO> comments = gson.fromJson(commentArr.toString(),
									new TypeToken<List<CommentVO>>() {
							}.getType());
							cfvo1.setComments(comments);
						}
						
						/** 获得学期集合 */
						if (jobj.has("Season")) {
							JSONArray seasonArr = jobj.getJSONArray("Season");
							SeasonVo = gson.fromJson(seasonArr.toString(),
									new TypeToken<List<SeasonVo>>() {
							}.getType());
						}
						// cfvo is replaced only after every part parsed, so a failure partway
						// keeps the previous post on screen.
						cfvo = cfvo1;

						CommonUtils.cancelProgressDialog();
						completeView();
					}
				} catch (Exception e) {
					LogUtil.showTost("获取数据异常");
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}});
	}

	/** 添加评论 */
	public void apiAddComment(final String CF_ID, String Comment, String school_id) {
		MyApplication.getInstance().addHearder();
		String comment = "";
		try {
			comment = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://api.example:8080/Api/AppCloudBlog/ApiAddBlogComment?"
				+ "CF_ID=" + CF_ID + "&Comment=" + comment+"&School_ID="+school_id;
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
						LogUtil.showToast(BlogDetailActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						refreshZone();
						getBlogInfo(cfvo.getCF_ID());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the steps below only tidy the input UI
		// and sync data.
		super.onBackPressed();
		try {
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mEditText.setText("");
			mIsFaceShow = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Finds this post among the class list's entries by equals and copies its comments, likes
		// and images there, so the list shows the changes without a reload. finish is called again
		// only when an entry is found.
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
	 * True while the emoji panel is open. The switch button toggles it; sending, going back and
	 * the handled touches reset it to false.
	 */
	private boolean mIsFaceShow = false;
	private LinearLayout mFaceRoot;
	private ViewPager mFaceViewPager;
	/** 按下位置，用于弹出收藏菜单 */
	public static int X,Y;

	/**
	 * A clickable name span that also keeps the user's ID. A click does nothing, and a long click
	 * uses the base behaviour.
	 */
	class MyClickedSpanListener extends ClickedSpanListener {
		String userId;

		public MyClickedSpanListener(String nameString, String userId, Context context) {
			super(nameString, context);
			this.userId = userId;

		}


		@Override
		public void onClick(View v) {
		}
		@Override
		public void onLongClick(View view) {
			super.onLongClick(view);
		}
	}


	//隐藏软键盘
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the scroll view closes the keyboard, emoji panel and input bar and clears the
		// draft. Touching the field shows the keyboard and hides the emoji panel. Returning false
		// lets scrolling and cursor placement still happen.
		switch (v.getId()) {
		case R.id.scroll_view:
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mEditText.setText("");
			mIsFaceShow = false;
			break;
		case R.id.zone_input_text:
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Shared by the collection popup and popWindow. Copy puts the title on the clipboard, and
	 * collect sends the prepared collectParamsVO. The delete, report and cancel items dismiss
	 * popWindow when it exists.
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				clip.setText(cfvo.getTitle().toString());
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				break;
			case R.id.collect_text:	
				CommonUtils.globalCollect(BlogDetailActivity.this, null, collectParamsVO);
				collectionPopupWindow.dismiss();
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
	
	/**
	 * Dismissed and set to null by the delete, report and cancel items in itemsOnClick.
	 */
	private PopupWindow popWindow;
	
	/**
	 * 更新园列表
	 */
	private void refreshZone() {
		/** 刷新列表的广播 */
		Intent intent = new Intent();  
		// Broadcast after likes and comments change so list screens can reload.
		intent.setAction("CLASS_CF_REFRESH_FRAM_DETAIL");  
		sendBroadcast(intent);
	}



	/** 按时间对评论排序 */
	class CommentComparator implements Comparator<CommentVO>{
		@Override
		public int compare(CommentVO lhs, CommentVO rhs) {

			// Ascending order by the AddTime strings, so the earliest comment comes first when the
			// formats match.
			return lhs.getAddTime().compareTo(rhs.getAddTime());
		}

	}


}
