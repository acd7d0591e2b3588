/*
 * Shows one school notice, fetched by the MainID of the NoticeVO passed in the intent, together
 * with its avatar, text, time, images and voice clips, and lets the user comment on it with an
 * emoji panel. onCreate loads the emoji keys from assets, wires the views, builds the emoji pages
 * and registers an avatar-update receiver; initView ends by calling apiGetClassMessage. That
 * request parses the reply into noticeDetail and posts message 0 to the handler, which runs
 * completeView to fill the views. Sending a comment calls apiAddNoticeComment, which fetches the
 * whole notice again on success. The delete path goes from the more view through initDialog and
 * tipDelete to apiDelClassMessage, which broadcasts DELETE_NOTIFI and finishes the activity.
 */
package com.Tortavex.iKuihua.classes;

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
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.Tortavex.iKuihua.adapter.VoiceAdapter;
import com.Tortavex.iKuihua.adapter.ZoneItemGridAdapter;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.NoticeSourceVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.WorkSFVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.InjectView;
import com.Tortavex.iKuihua.utils.Injector;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CollectionPopupWindow;
import com.Tortavex.iKuihua.view.CommentView;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.MyListView;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.view.pageIndicator.CirclePageIndicator;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that is also the shared click and touch listener for several of its own views; onClick
 * and onTouch dispatch on the view id.
 */
public class SchoolBullentinDetailActivity extends UMBaseActivity implements
		OnClickListener, OnTouchListener {
	LinearLayout comment_view;
	ScrollView scroll_view;
	private View topView;
	private View lineDialog;
	AQuery aq;
	private DbUtils db;
	public ImageView avatar;
	public TextView zoneSign;
	private TextView tv_title;
	public TextView name;
	public MyTextView comment;
	public TextView time;
	private boolean fromCookBook;
	public MyGridView gridView;
	// 分享
	private RelativeLayout reply;
	public ImageView zone_list_item_comment_img;
	/**
	 * Screen width in pixels, set in onCreate and used by completeView to size the image grid.
	 */
	float width;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN on the notice text; the long-click handler
	 * places the collection popup 150 px left of and above this point.
	 */
	public int X;
	public int Y;

	private TextView range_TV;
	/**
	 * Filled by Injector.get(this).inject() in onCreate, so it is null until inject runs; initView
	 * reads it, so inject must come first.
	 */
	@InjectView(R.id.home_work_unview)
	private TextView home_work_unview;
	TextView home_work_view;

	private TextView moreView;
	// 表情
	private InputMethodManager inputmanger;
	/**
	 * Emoji keys in asset order; the index computed in the grid click handler selects from this
	 * list and from the face map values at the same position, so both must be in the same order.
	 */
	List<String> mFaceMapKeys;
	LinearLayout linear_layout;
	// 控制键盘与表情
	LinearLayout mBottomView;
	// 输入框
	EditText mEditText;
	// 表情
	private LinearLayout mFaceRoot;
	// 是否显示
	private boolean mIsFaceShow = false;
	// 功能按钮
	private Button mFaceSwitchBtn;
	// 发送消息 按钮
	private Button mSendMsgBtn;

	/**
	 * Notice passed in the "noticeVO" intent extra; its MainID drives the detail, comment and
	 * delete requests.
	 */
	private NoticeVO noticevo;
	/**
	 * Server copy of the notice, null until the first detail request succeeds; the receiver and
	 * completeView both check it for null.
	 */
	private NoticeVO noticeDetail;
	// 收藏
	private CollectionPopupWindow collectionPopupWindow;
	CollectParamsVO collectParamsVO;

	// 表情
	private int mCurrentPage = 0;
	/**
	 * Pager of six emoji grids; the page it shows is tracked in mCurrentPage through the indicator
	 * listener.
	 */
	private ViewPager mFaceViewPager;

	// 语音
	private MediaPlayer mediaPlayer;
	private MyListView homework_voice_list;
	private VoiceAdapter homeworkVoiceAdapter;
	// 存取所有播放语音的imageView 点击上一个item 停止前一个音频
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	// 存取所有播放语音imageView最后的状态
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	/**
	 * Lets completeView load the avatar only on its first run; later refreshes after a comment
	 * skip it, and avatar changes come in through the receiver instead.
	 */
	private boolean isFirstIn = true;

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only reacts once the detail has loaded, because the avatar URL and user id come from
			// noticeDetail.
			if ("AVATAR_UPDATE".equals(action) && noticeDetail != null) {
				// 头像变化后调用
				String avatarUrl = noticeDetail.getThumb_Url_60();
				// The timelog from the avatar database is appended as a query parameter, so a new
				// timelog gives a new URL and the image is fetched again.
				String timelog = CommonUtils.getAvatarTimelogByUserId(db,
						noticeDetail.getAddUser());
				aq.id(avatar).image(avatarUrl + "?timelog=" + timelog, true,
						true, 128, Constant.defPicId);
				// Every child of comment_view is cast to CommentView, so that container must hold
				// only CommentView children.
				for (int i = 0; i < comment_view.getChildCount(); i++) {
					CommentView commentView = (CommentView) comment_view
							.getChildAt(i);
					commentView.updateAvatar();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_department_notice_detail);
		// Injection must run before initView, which calls setOnClickListener on the injected
		// home_work_unview.
		Injector.get(this).inject();

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dMetrics = new DisplayMetrics();
		display.getMetrics(dMetrics);
		db = CommonUtils.getAvtarDb(this);

		float density = dMetrics.density;
		width = dMetrics.widthPixels;

		aq = new AQuery(this);
		mediaPlayer = new MediaPlayer();
		// The call order matters: initView assigns mFaceViewPager and mFaceRoot, which
		// initFacePage needs, so initFacePage must come after it.
		initFaceData();
		initView();
		initFacePage();
		IntentFilter filter = new IntentFilter("AVATAR_UPDATE");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Reads the whole emoji.json asset into memory in 1024-byte chunks, then keeps the strings of
	 * the first inner array under the "emoji" key. For example, a 2500-byte file is read as 1024 +
	 * 1024 + 452 bytes before read returns -1. On any exception the stack trace is printed and the
	 * key list is left empty or partly filled.
	 */
	private void initFaceData() {
		// 获取assets中的json内容
		try {
			mFaceMapKeys = new ArrayList<String>();

			InputStream is = getAssets().open("emoji.json");
			byte[] tempbytes = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);

			while (true) {
				int len = is.read(tempbytes);
				if (-1 == len)
					break;
				bos.write(tempbytes, 0, len);
			}

			// json内容
			JSONObject jsonObj = new JSONObject(new String(bos.toByteArray()));
			is.close();
			bos.close();

			// 解析emoji关键字
			JSONArray jsonArray2 = jsonObj.getJSONArray("emoji").getJSONArray(0);

			for (int i = 0; i < jsonArray2.length(); i++) {
				mFaceMapKeys.add(jsonArray2.getString(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化表情
	private void initFacePage() {

		// Builds six grid pages, each given its page index so FaceAdapter can pick that page's
		// icons, puts them in the pager, links the indicator and hides the panel until the face
		// button opens it.
		ArrayList<View> lv = new ArrayList<View>();

		// 表情分页
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}

		// 表格适配器
		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);

		mFaceViewPager.setCurrentItem(mCurrentPage);// 初始位置

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);

		adapter.notifyDataSetChanged();

		mFaceRoot.setVisibility(View.GONE);

		// 监听分页
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageSelected(int arg0) {
						// The grid click handler reads this to turn a position on the current page
						// into an index across all emoji.
						mCurrentPage = arg0;
					}

				});
	}

	/**
	 * Builds one emoji page as a 7-column grid. The last cell of each page acts as a delete key,
	 * and every other cell inserts an emoji into mEditText. Its touch listener eats move events so
	 * that swipes go to the pager and not to the grid.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(0);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 选中的时候设置透明

		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);

		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);

		gv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		gv.setGravity(Gravity.CENTER);

		gv.setAdapter(new FaceAdapter(this, i));
		// 设置全局点击事件
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 最后一页
				if (mCurrentPage == 5) {

					if (position == MyApplication.getInstance().FACE_NUM % 20) {
						int selection = mEditText.getSelectionStart();// 坐标
						String text = mEditText.getText().toString();

						// Deleting removes a whole emoji token when the text just before the
						// cursor ends in ']' and the span from the last '[' up to the cursor is a
						// face map key. For example, with "ab[k]" and the cursor at 5,
						// lastIndexOf('[', 4) is 2 and substring(2, 5) is "[k]"; if that is a key,
						// 2..5 is deleted, leaving "ab". Otherwise only the single character
						// before the cursor is removed. A cursor at 0 deletes nothing.
						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);

							if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;

								mEditText.getText().delete(start, end);

							} else {
								mEditText.getText().delete(selection - 1,
										selection);
							}
						}

					} else {
						float textsize = mEditText.getTextSize();
						// Index across all pages: page times icons per page plus position. If NUM
						// were 20, position 3 on page 2 would give 43.
						int count = mCurrentPage
								* MyApplication.getInstance().NUM + position;

						// 生成ImageSpan
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(),
								(Integer) MyApplication.getInstance()
										.getmFaceMap().values().toArray()[count]);

						if (bitmap != null) {
							// 获取图片本事宽高
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();

							// Scales the icon to a square 10 px larger than the text size. For
							// example, a text size of 40 px and a 64x64 bitmap give 50x50, a scale
							// of 0.78125 on each axis.
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;

							// 计算缩放弄上
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;

							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 设置图片缩放比
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0,
									0, rawWidth, rawHeigh, matrix, true);

							ImageSpan imageSpan = new ImageSpan(
									SchoolBullentinDetailActivity.this,
									newBitmap);

							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(
									emojiStr);

							// The image covers the key from '[' through ']', so the text keeps the
							// key string while showing the picture.
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							// Appended at the end of the text, whatever the cursor position.
							mEditText.append(spannableString);

						} else {
							// Without a bitmap, the key text is inserted at the cursor instead,
							// and the cursor is moved past it.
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
					// Pages before the last are full, so their delete key is at position NUM; the
					// rest of this branch mirrors the last-page branch.
					if (position == MyApplication.getInstance().NUM) {// 如果是最后一个删除图标，则点击事件为删除事件
						int selection = mEditText.getSelectionStart();// 坐标
						String text = mEditText.getText().toString();// 内容

						if (selection > 0) {
							String text2 = text.substring(selection - 1, selection);

							if ("]".equals(text2) && MyApplication.getInstance().getmFaceMap().containsKey(text.substring(Math.max(text.lastIndexOf("[", selection - 1), 0), selection))) {
								int start = text.lastIndexOf("[", selection - 1);
								int end = selection;

								mEditText.getText().delete(start, end);

							} else {
								mEditText.getText().delete(selection - 1,
										selection);
							}
						}

					} else {
						float textsize = mEditText.getTextSize();
						int count = mCurrentPage
								* MyApplication.getInstance().NUM + position;

						// 生成ImageSpan
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(),
								(Integer) MyApplication.getInstance()
										.getmFaceMap().values().toArray()[count]);

						if (bitmap != null) {
							// 获取图片本事宽高
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();

							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;

							// 计算缩放弄上
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;

							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 设置图片缩放比
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0,
									0, rawWidth, rawHeigh, matrix, true);

							ImageSpan imageSpan = new ImageSpan(
									SchoolBullentinDetailActivity.this,
									newBitmap);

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
	 * Returns true only for ACTION_MOVE, which consumes drags; down and up events still pass
	 * through, so taps still produce item clicks.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return event.getAction() == MotionEvent.ACTION_MOVE;
			}
		};
	}

	private TextView unreadview;
	private TextView readview;

	/**
	 * Looks up the views, reads the "CookBook" and "noticeVO" extras, hides the input bar, reply
	 * area and more view until data arrives, and ends by starting the detail request. The
	 * "noticeVO" extra must be present, since its MainID is read on the last line.
	 */
	private void initView() {
		range_TV = (TextView) getView(R.id.range_TV);
		homework_voice_list = (MyListView) getView(R.id.homework_voice_list);
		comment_view = (LinearLayout) findViewById(R.id.comment_view);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		scroll_view.setOnTouchListener(this);
		// 表情
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);

		zone_list_item_comment_img = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		zone_list_item_comment_img.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		Intent intent1 = getIntent();
		fromCookBook = intent1.getBooleanExtra("CookBook", false);
		noticevo = (NoticeVO) intent1.getSerializableExtra("noticeVO");
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}

		});

		home_work_unview.setOnClickListener(this);
		home_work_view = (TextView) findViewById(R.id.home_work_view);
		home_work_view.setOnClickListener(this);
		reply = (RelativeLayout) findViewById(R.id.reply);
		inputmanger = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		// 输入框
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		mEditText.setOnTouchListener(this);
		mBottomView.setVisibility(View.GONE);
		// 表情按钮监听
		mSendMsgBtn.setOnClickListener(this);
		mFaceSwitchBtn.setOnClickListener(this);
		topView = findViewById(R.id.top_view);
		avatar = (ImageView) findViewById(R.id.zone_list_item_avatar);
		name = (TextView) findViewById(R.id.zone_list_item_name);
		comment = (MyTextView) findViewById(R.id.zone_list_item_comment);
		time = (TextView) findViewById(R.id.zone_list_item_time);
		gridView = (MyGridView) findViewById(R.id.zone_list_item_gridview);
		readview = (TextView) findViewById(R.id.readview);
		unreadview = (TextView) findViewById(R.id.unreadview);
		moreView = (TextView) findViewById(R.id.more_view);
		moreView.setVisibility(View.GONE);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initDialog(0);
			}
		});

		reply.setVisibility(View.GONE);
		// The "CookBook" flag picks which of the two titles is shown.
		if (fromCookBook) {
			tv_title.setText("每周食谱");
		} else {
			tv_title.setText("全校公告");
		}
		linear_layout = ((LinearLayout) this.findViewById(R.id.linear_layout));
		apiGetClassMessage(noticevo.getMainID());
	}

	private PopupWindow popWindow;

	/**
	 * Inflates a fresh bottom-sheet view on each call. Type 0 shows the delete entry and any other
	 * type hides it; the report entry is hidden in both cases. Each handler cancels the dialog
	 * held in builder, which showDialog assigns before any tap is possible.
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
		avatar_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes this sheet first, then asks for confirmation in a second dialog before
				// deleting.
				builder.cancel();
				tipDelete();
			}
		});
		avatar_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				apiAddExpose(noticevo.getMainID(), "2");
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

	private View avatar_dialog;
	private TextView avatar_tip;
	private TextView avatar_confirm;
	private TextView avatar_cancel;
	private Dialog builder = null;

	/**
	 * Shows the view in a title-less dialog pinned to the bottom of the screen, with a transparent
	 * background and the full screen width, that closes on a touch outside it. The new Dialog
	 * replaces whatever builder held before.
	 */
	public void showDialog(View view) {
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
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}
	}

	// 点删除出现的提示
	private void tipDelete() {

		// Confirmation step: only the positive button calls apiDelClassMessage, with the MainID
		// from the intent's notice.
		CustomDialog.Builder builder = new CustomDialog.Builder(
				SchoolBullentinDetailActivity.this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						apiDelClassMessage(noticevo.getMainID());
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

	/**
	 * Created as a field during activity construction, so it is bound to the main looper and
	 * completeView runs on the UI thread. Message 0 is posted only after a detail reply has been
	 * parsed without error.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				completeView();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Fills every view from noticeDetail and does nothing while it is null. It also clears
	 * comment_view and rebuilds the image grid and voice list each time the detail is fetched
	 * again.
	 */
	@SuppressWarnings("deprecation")
	private void completeView() {
		if (noticeDetail != null) {
			try {
				name.setText(noticeDetail.getTrueName());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			zone_list_item_comment_img.setVisibility(View.GONE);
			boolean auth = false;
			// Only entries with menu id 1013 matter; status 1 sets auth and status 0 clears it, so
			// the last such entry in the list decides, and any other status leaves the value
			// unchanged.
			for (MenuVO menuVO : MyApplication.menuVOs) {
				if (menuVO.getMenuID() == 1013
						&& menuVO.getLimitStatus() == 1) {
					auth = true;
				}
				if (menuVO.getMenuID() == 1013
						&& menuVO.getLimitStatus() == 0) {
					auth = false;
				}
			}
			// The more/delete entry is shown if the menu grants it, if the current user posted the
			// notice, or if the user type is "2".
			if (auth
					|| noticeDetail.getAddUser().equals(
							MyApplication.USER_INFO.getUser_ID())
					|| "2".equals(MyApplication.USER_INFO.getUType())) {
				moreView.setVisibility(View.VISIBLE);
			} else {
				moreView.setVisibility(View.GONE);
			}

			// The range label is shown only for main type "12", though its text is set in every
			// case.
			if ("12".equals(noticeDetail.getMainType())) {
				range_TV.setVisibility(View.VISIBLE);
			} else {
				range_TV.setVisibility(View.GONE);
			}
			range_TV.setText(noticeDetail.getMainTypeCN());
			home_work_unview.setVisibility(View.GONE);
			;
			home_work_view.setVisibility(View.GONE);
			;
			// 设置头像
			String avatarUrl = noticeDetail.getURL();
			if (isFirstIn) {// 第一次初始化头像从db中取得时间戳
				isFirstIn = false;
				String timelog = CommonUtils.getAvatarTimelogByUserId(db,
						noticeDetail.getAddUser());
				aq.id(avatar).image(avatarUrl + "?timelog=" + timelog, true,
						true, 128, Constant.defPicId);
			}
			// 设置说说
			if (StringUtil.notEmpty(noticeDetail.getSContent())) {
				comment.setSpanText(noticeDetail.getSContent());
				comment.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// 取得相对于屏幕的位置
							X = (int) event.getRawX();
							Y = (int) event.getRawY();
						}
						return false;
					}
				});
				comment.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						collectParamsVO = new CollectParamsVO();
						collectParamsVO.setFa_SourceUserID(Long
								.parseLong(noticeDetail.getAddUser()));
						collectParamsVO.setFa_SourceType(1);
						collectParamsVO.setFa_SourceTrueName(noticeDetail
								.getTrueName());
						collectParamsVO.setFa_Type(0);
						collectParamsVO.setFa_Content(noticeDetail
								.getSContent());
						collectionPopupWindow = new CollectionPopupWindow(
								SchoolBullentinDetailActivity.this,
								itemsOnClick, 3);
						collectionPopupWindow.showAtLocation(comment,
								Gravity.NO_GRAVITY, X - 150, Y - 150);
						return false;
					}
				});
			} else {
				comment.setVisibility(View.GONE);
			}
			// 设置time
			comment_view.removeAllViews();
			// The time display assumes timestampt2Date returns the date in yyyy-MM-dd form, a
			// space, then the time: the first 10 characters are compared with today, and
			// substring(11) keeps the time part. Same day gives the today label plus the time,
			// DateUtil's yesterday and day-before results give their labels plus the time, and any
			// other day shows the full string. On any parse error the time view keeps its old
			// text.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf1.format(new Date());
			try {
				if (today.equals(DateUtil
						.timestampt2Date(
								Long.parseLong(noticeDetail.getCreateTimelog()))
						.toString().subSequence(0, 10))) {
					time.setText("今天 "
							+ DateUtil
									.timestampt2Date(
											Long.parseLong(noticeDetail
													.getCreateTimelog()))
									.substring(11));
				} else {
					Calendar c = Calendar.getInstance();
					Date nowday = sdf1.parse(today);
					String week = DateUtil.getWeekOfDay(nowday,
							Long.parseLong(noticeDetail.getCreateTimelog()));
					if ("昨天".equals(week)) {
						time.setText("昨天 "
								+ DateUtil
										.timestampt2Date(
												Long.parseLong(noticeDetail
														.getCreateTimelog()))
										.substring(11));
					} else if ("前天".equals(week)) {
						time.setText("前天 "
								+ DateUtil
										.timestampt2Date(
												Long.parseLong(noticeDetail
														.getCreateTimelog()))
										.substring(11));
					} else {
						time.setText(DateUtil.timestampt2Date(
								Long.parseLong(noticeDetail.getCreateTimelog()))
								.toString());
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			gridView.setVisibility(View.GONE);
			// Sources of type 17 become voice items for VoiceAdapter, which shares mediaPlayer and
			// the imageViews/isPlayMap state so that starting one clip can stop another. All other
			// sources become image URLs, full size and 100-pixel thumbnails.
			List<NoticeSourceVO> sources = noticeDetail.getClassNoticeSF();
			ArrayList<WorkSFVO> voiceHomeworkList = new ArrayList<WorkSFVO>();
			if (sources != null && sources.size() > 0) {
				ArrayList<String> images = new ArrayList<String>();
				ArrayList<String> images100 = new ArrayList<String>();
				for (NoticeSourceVO sourceVO : sources) {
					if (sourceVO.getType() == 17) {
						WorkSFVO workSFVO = new WorkSFVO();
						workSFVO.setContentLength(sourceVO.getContentLength());
						workSFVO.setSourceType(sourceVO.getType() + "");
						workSFVO.setURL(sourceVO.getURL());
						workSFVO.setSF_FileName(sourceVO.getSF_FileName());
						workSFVO.setThumb_Url_100(sourceVO.getThumb_Url_100());
						workSFVO.setThumb_Url_60(sourceVO.getThumb_Url_60());
						voiceHomeworkList.add(workSFVO);
					} else {
						images.add(sourceVO.getURL());
						images100.add(sourceVO.getThumb_Url_100());
					}
				}
				homeworkVoiceAdapter = new VoiceAdapter(voiceHomeworkList,
						SchoolBullentinDetailActivity.this, mediaPlayer, 0,
						imageViews, isPlayMap);
                homework_voice_list.setAdapter(homeworkVoiceAdapter);
				// The grid is shown whenever there are any sources, even if all of them are voice
				// items.
				gridView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = null;
				ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(
						SchoolBullentinDetailActivity.this);
				// The column choice counts all sources, voice items included. With 2 or 4 it uses
				// 2 columns and width (W - 30dp) / 3 * 2 + 5dp; for example W = 1080 px at density
				// 3 gives (1080 - 90) / 3 * 2 + 15 = 675 px. Otherwise it uses 3 columns and W -
				// 20dp, which is 1020 px in the same example.
				if (sources.size() == 4 || sources.size() == 2) {
					gridView.setNumColumns(2);
					params = new LinearLayout.LayoutParams(((int) width
							- basedOnChildren.dip2px(
									SchoolBullentinDetailActivity.this, 30))
							/ 3 * 2
							+ basedOnChildren.dip2px(
									SchoolBullentinDetailActivity.this, 5),
							LinearLayout.LayoutParams.WRAP_CONTENT);
				} else {
					gridView.setNumColumns(3);
					params = new LinearLayout.LayoutParams((int) width
							- basedOnChildren.dip2px(
									SchoolBullentinDetailActivity.this, 20),
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				params.setMargins(
						0,
						basedOnChildren.dip2px(SchoolBullentinDetailActivity.this,
								5), 0, 0);
				gridView.setLayoutParams(params);
				gridView.setAdapter(new ZoneItemGridAdapter(images100, images,
						SchoolBullentinDetailActivity.this, aq, images100,
						images));
			}

		}
	}

	/**
	 * Sends a report for CF_ID with the given type id and shows a progress dialog until either
	 * callback runs. The parameters are concatenated into the query string without URL encoding.
	 */
	public void apiAddExpose(String CF_ID, String ExposeTypeID) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(SchoolBullentinDetailActivity.this, "");
		MyApplication.client.get("http://notice-host.example:8080/api/Common/ApiAddExpose?CF_ID="
				+ CF_ID + "&ExposeTypeID="
				+ ExposeTypeID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int errorCode, String content) {
				super.onSuccess(errorCode, content);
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
	 * Deletes the notice by MainID. On success it broadcasts DELETE_NOTIFI with that MainID so
	 * listeners can drop the notice, then closes this screen; on failure it only hides the
	 * progress dialog.
	 */
	public void apiDelClassMessage(final String MainID) {
		CommonUtils.showProgressDialog(SchoolBullentinDetailActivity.this, "");
		MyApplication.client.get("http://notice-host.example:8080/Api/SystemMessage/ApiDelSystemMessage?MainID="
				+ MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int errorCode, String content) {
						super.onSuccess(errorCode, content);
						CommonUtils.cancelProgressDialog();
						try {
							sendBroadcast(new Intent("DELETE_NOTIFI").putExtra(
									"MainID", MainID));
							finish();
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

	/**
	 * Undoes the receiver registration from onCreate and releases the player shared with
	 * VoiceAdapter; the player cannot be used after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		mediaPlayer.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The unread and read buttons open the same feedback screen and differ only in the "read"
		// flag.
		case R.id.home_work_unview:// 未读
			Intent intent = new Intent(SchoolBullentinDetailActivity.this,
					ReadFeedbackActivity.class);
			intent.putExtra("MainID", noticevo.getMainID());
			intent.putExtra("read", false);
			startActivity(intent);
			break;

		case R.id.home_work_view:// 已读
			Intent home_work_view_intent = new Intent(
					SchoolBullentinDetailActivity.this,
					ReadFeedbackActivity.class);
			home_work_view_intent.putExtra("MainID", noticevo.getMainID());
			home_work_view_intent.putExtra("read", true);
			startActivity(home_work_view_intent);
			break;

		// Opens the input bar with the keyboard, with the emoji panel closed.
		case R.id.zone_list_item_comment_img:
			mBottomView.setVisibility(View.VISIBLE);
			mEditText.requestFocus();
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;

		// Toggles between the emoji panel and the keyboard; mIsFaceShow records which one is
		// showing and the button icon switches to match.
		case R.id.zone_input_face:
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

		case R.id.zone_input_send:
			// Whitespace-only input is ignored. Otherwise the draft is cleared and the bar closed
			// before the request; apiAddNoticeComment puts the text back if the request fails.
			String content = mEditText.getText().toString().trim();
			if (!"".equals(content)) {
				mEditText.setText("");
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(),
						0);
				mFaceSwitchBtn
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);
				mIsFaceShow = false;
				apiAddNoticeComment(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * URL-encodes the comment as UTF-8 and posts it for the current notice. Success fetches the
	 * whole detail again so the view reflects the new state. Failure restores the original text,
	 * reopens the bar and shows a toast.
	 */
	public void apiAddNoticeComment(final String Comment) {
		MyApplication.getInstance().addHearder();
		String comment = "";
		try {
			comment = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "http://notice-host.example:8080/Api/ClassNotice/ApiAddNoticeComment?MainID="
				+ noticevo.getMainID()
				+ "&Comment=" + comment;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				mEditText.setText(Comment);
				mBottomView.setVisibility(View.VISIBLE);
				LogUtil.showTost("评论发送失败");
			}

			@Override
			public void onSuccess(int errorCode, String content) {
				super.onSuccess(errorCode, content);
				apiGetClassMessage(noticevo.getMainID());
			}
		});
	}

	/**
	 * Fetches the notice detail. HasError in the reply shows the server message and error code;
	 * otherwise the first element of Data is mapped to NoticeVO by Gson. The SF and Comment arrays
	 * are parsed into typed lists separately and set only when present. Any parse exception is
	 * caught and only hides the progress dialog, so completeView does not run.
	 */
	public void apiGetClassMessage(String MainID) {
		MyApplication.getInstance().addHearder();

		MyApplication.client.get("http://notice-host.example:8080/Api/AppSchoolNotice/ApiSchoolNoticeDetail?MainID="
				+ MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						CommonUtils.cancelProgressDialog();
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int errorCode, String content) {
						super.onSuccess(errorCode, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// 创建一个Gson实例
							Gson gson = new Gson();

							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(
										SchoolBullentinDetailActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							} else {
								JSONObject jobj = jsonObject.getJSONArray(
										"Data").getJSONObject(0);
								noticeDetail = gson.fromJson(jobj.toString(),
										NoticeVO.class);
								if (jobj.has("SF")) {
									JSONArray sourceArr = jobj
											.getJSONArray("SF");
									List<NoticeSourceVO> sources = gson
											.fromJson(
													sourceArr.toString(),
													new TypeToken<List<NoticeSourceVO>>() {
													}.getType());
									noticeDetail.setClassNoticeSF(sources);
								}
								if (jobj.has("Comment")) {
									JSONArray ReadStudent = jobj
											.getJSONArray("Comment");
									List<CommentVO> comment = gson
											.fromJson(
													ReadStudent.toString(),
													new TypeToken<List<CommentVO>>() {
													}.getType());
									noticeDetail.setComment(comment);
								}
								// Hands off to the handler, which hides the progress dialog and
								// runs completeView.
								handler.sendEmptyMessage(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
					}
				});
	}

	/**
	 * Stops any voice clip still playing before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		this.finish();
	}

	/**
	 * Orders comments by ascending AddTime using its compareTo; a comment with a null AddTime on
	 * the left side throws.
	 */
	class CommentComparator implements Comparator<CommentVO> {
		public int compare(CommentVO lhs, CommentVO rhs) {
			return lhs.getAddTime().compareTo(rhs.getAddTime());
		}
	}

	/**
	 * Shared touch listener. A touch on the scroll view closes the keyboard, emoji panel and input
	 * bar and also clears the draft. A touch on the input field brings the keyboard back and
	 * closes the panel. It always returns false, so the views still handle the event themselves.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.scroll_view:
			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn
					.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mBottomView.setVisibility(View.GONE);
			mEditText.setText("");
			mIsFaceShow = false;
			break;

		case R.id.zone_input_text:
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn
					.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		default:
			break;
		}
		return false;
	}

	// 收藏
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		// Click handler for the collection popup. Copy puts the notice text on the clipboard and
		// closes that popup. Delete and report call the same APIs as the dialog path, using
		// noticeDetail's MainID. Delete, report and cancel dismiss popWindow only when it is set.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.copy_text:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(noticeDetail.getSContent().toString());
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				break;
			case R.id.shanchu:
				apiDelClassMessage(noticeDetail.getMainID());
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.jubao:
				apiAddExpose(noticeDetail.getMainID(), "2");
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
}
