/*
 * Shows one class or school notice fetched from the server and lets the user comment on it,
 * collect it, share it, delete or report it, and open its read and unread lists. onCreate builds
 * the emoji pages and the views, then apiGetClassMessage loads the detail into noticeDetail and
 * posts message 0 to the handler, which calls completeView on the UI thread to fill every view.
 * Posting a comment reloads the whole detail, so completeView runs again and rebuilds the comment
 * list. Long presses open a CollectionPopupWindow whose buttons go to itemsOnClick, and the popup
 * position comes from the static X and Y touch coordinates.
 */
package com.Tortavex.iKuihua.message;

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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.Tortavex.iKuihua.adapter.VoiceAdapter;
import com.Tortavex.iKuihua.adapter.ZoneItemGridAdapter;
import com.Tortavex.iKuihua.classes.ReadFeedbackActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.comm.ViewHeightBasedOnChildren;
import com.Tortavex.iKuihua.entry.CollectParamsVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.NoticeSourceVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.SourceVO;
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
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassNotificationDetailActivity extends UMBaseActivity implements OnClickListener, OnTouchListener {
	private RelativeLayout reply;
	/**
	 * Summary passed in the "noticeVO" intent extra; its MainID and FromType drive every request
	 * and the choice of which views to show.
	 */
	private NoticeVO noticevo;
	/**
	 * Full detail parsed from the server response; it stays null until the first successful load,
	 * so handlers that read it can only act after completeView has run.
	 */
	private NoticeVO noticeDetail;
	private TextView tv_title;

	EditText mEditText;
	private Button mFaceSwitchBtn, mSendMsgBtn;
	private InputMethodManager inputmanger;
	LinearLayout mBottomView;
	private LinearLayout mFaceRoot;
	/**
	 * True while the emoji panel is open instead of the soft keyboard; the face button, the send
	 * button and the touch handler all reset it together with mFaceRoot's visibility.
	 */
	private boolean mIsFaceShow = false;
	/**
	 * Index of the emoji page the user is on, kept current by the page indicator listener and used
	 * to map a grid position to an emoji index.
	 */
	private int mCurrentPage = 0;
	/**
	 * Emoji codes in the order read from emoji.json; an emoji's index here must match the index of
	 * its drawable in the application's face map values.
	 */
	List<String> mFaceMapKeys;
	public String flag;
	AQuery aq;
	private ViewPager mFaceViewPager;
	public ImageView zone_list_item_share_img;
	public ImageView zone_list_item_collect_img, zone_list_item_comment_img, avatar;
	public MyTextView comment;
	public TextView name;
	public TextView time, zoneSign;
	public MyGridView gridView;
	private TextView  moreView;
	LinearLayout linear_layout;
	private MediaPlayer mediaPlayer;
	/**
	 * Both collections are handed to VoiceAdapter together with the shared MediaPlayer so the
	 * adapter can track which voice item's icon is playing.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Map<ImageView, Boolean> isPlayMap = new HashMap<ImageView, Boolean>();
	private MyListView homework_voice_list;
	private VoiceAdapter homeworkVoiceAdapter;
	@InjectView(R.id.home_work_unview) private TextView home_work_unview;
	TextView home_work_view;// 已读未读
	private TextView unreadview;
	private TextView readview;
	LinearLayout comment_view;
	private boolean fromMyCollection;
	/**
	 * Screen width in pixels, used by completeView to size the image grid.
	 */
	float width;
	ScrollView scroll_view;
	private CollectionPopupWindow collectionPopupWindow;
	CollectParamsVO collectParamsVO;
	private boolean fromSchoolInBox = false; // 判断是否从校务通知箱跳转过来
	/**
	 * Lets completeView load the author's avatar only on the first fill; later refreshes skip it,
	 * and avatar changes arrive through broadcastReceiver instead.
	 */
	private boolean isFirstIn = true;

	@Override
	protected void onCreate(Bundle paramsBundle) {
		super.onCreate(paramsBundle);
		setContentView(R.layout.activity_class_department_notice_detail);
		fromMyCollection = getIntent().getBooleanExtra("fromMyCollection", false);
		// Injection has to run before initView, which sets a click listener on the injected
		// home_work_unview.
		Injector.get(this).inject();
		DisplayMetrics dm;
		Display display = getWindowManager().getDefaultDisplay();
		dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The avatar database is opened here because both completeView and broadcastReceiver read
		// avatar timelogs from it.
		db = CommonUtils.getAvtarDb(this);

		float density = dm.density;
		width = dm.widthPixels;
		aq = new AQuery(this);
		mediaPlayer = new MediaPlayer();
		fromSchoolInBox = getIntent().getBooleanExtra("fromSchoolInBox", false);

		// initFaceData must fill mFaceMapKeys before any emoji is tapped, and initView must find
		// mFaceViewPager and mFaceRoot before initFacePage uses them.
		initFaceData();
		initView();
		initFacePage();

		// The receiver is unregistered in onDestroy; it reloads avatars when an "AVATAR_UPDATE"
		// broadcast arrives.
		IntentFilter filter = new IntentFilter("AVATAR_UPDATE");
		registerReceiver(broadcastReceiver, filter);

	}

	/**
	 * 获取emoji表情
	 */
	private void initFaceData() {
		try {
			mFaceMapKeys = new ArrayList<String>();
			// The whole asset is copied into a byte stream in 1024-byte chunks before parsing,
			// since JSONObject needs the complete text.
			InputStream is = getAssets().open("emoji.json");
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
			JSONObject jsonObj;

			int len;
			while (-1 != (len = is.read(buffer))) {
				bos.write(buffer, 0, len);
			}
			// The bytes are turned into a String with the platform default charset.
			jsonObj = new JSONObject(new String(bos.toByteArray()));
			is.close();
			bos.close();
			// Only the first inner array of "emoji" is read; any failure is caught and printed,
			// which can leave mFaceMapKeys empty or partly filled.
			JSONArray jsonArray = jsonObj.getJSONArray("emoji");
			JSONArray jsonArray2 = jsonArray.getJSONArray(0);
			for (int i = 0; i < jsonArray2.length(); i++) {
				mFaceMapKeys.add(jsonArray2.getString(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// 表情共 6 页
		for (int i = 0; i < 6; i++) {
			// Each page gets its own grid whose FaceAdapter is told the page index.
			lv.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(lv);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		// The panel starts hidden and is only shown by the face switch button.
		mFaceRoot.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Keeps mCurrentPage in step with the pager so a grid tap is mapped to the right
				// emoji.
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

	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Seven columns per row; the click handler assumes the adapter places the delete key at a
		// fixed position on each page.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(20);
		gv.setVerticalSpacing(20);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// The listener swallows move events so a swipe scrolls the ViewPager rather than the grid.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 最后一页
				if (mCurrentPage == 5) {

					// On the last page the delete key sits at FACE_NUM % 20, because that page
					// holds only the leftover emoji; every other page puts it at position NUM.
					if (arg2 == MyApplication.getInstance().FACE_NUM % 20) {
						// Backspace removes a whole emoji token when possible: for "hi[smile]"
						// with the cursor at 9, the char before is "]", the last "[" before it is
						// at 2, and if "[smile]" is a face-map key the range 2 to 9 is deleted;
						// otherwise only one char is removed. Nothing happens when the cursor is
						// at 0.
						int start = mEditText.getSelectionStart();
						String str = mEditText.getText().toString();
						if (start > 0) {
							String str2 = str.substring(start - 1, start);
							int end = str.lastIndexOf("[", start - 1);
							if ("]".equals(str2) && end != -1 && MyApplication.getInstance().getmFaceMap().containsKey(str.substring(end, start))) {
								mEditText.getText().delete(end, start);
							} else {
								mEditText.getText().delete(start - 1, start);
							}
						}

					} else {

						float textsize = mEditText.getTextSize();
						// Emoji index is page times NUM plus position; for instance, if NUM were
						// 20, position 3 on page 2 would give index 43.
						int count = mCurrentPage * MyApplication.getInstance().NUM + arg2;

						// The drawable is picked by position in the face map's values, so that
						// order must line up with mFaceMapKeys.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance()
								.getmFaceMap().values().toArray()[count]);
						if (bitmap != null) {
							// 调整表情
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();

							// The bitmap is scaled to the text size plus 10 pixels on each side;
							// with a 40 px text size and a 64 px image, both scale factors are
							// 50/64, about 0.78.
							int newHeight = (int) textsize + 10;
							int newWidth = (int) textsize + 10;

							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行压缩
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(ClassNotificationDetailActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							// The image span covers the code from "[" through "]", so the text
							// keeps the code while the picture is shown; the span is appended at
							// the end of the text.
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mEditText.append(spannableString);
						} else {
							// Without a bitmap the plain code is inserted at the cursor and the
							// cursor is moved just past it.
							String ori = mEditText.getText().toString();
							int index = mEditText.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, mFaceMapKeys.get(count));
							mEditText.setText(stringBuilder.toString());
							mEditText.setSelection(index + mFaceMapKeys.get(count).length());
						}
					}
				} else {
					// Delete key on pages 0 to 4; the same token-aware backspace as on the last
					// page.
					if (arg2 == MyApplication.getInstance().NUM) {
						int start = mEditText.getSelectionStart();
						String str = mEditText.getText().toString();
						if (start > 0) {
							String str2 = str.substring(start - 1, start);
							int end = str.lastIndexOf("[", start - 1);
							if ("]".equals(str2) && end != -1 && MyApplication.getInstance().getmFaceMap().containsKey(str.substring(end, start))) {
								mEditText.getText().delete(end, start);
							} else {
								mEditText.getText().delete(start - 1, start);
							}
						}

					} else {

						float textsize = mEditText.getTextSize();
						// Same index mapping as on the last page.
						int count = mCurrentPage * MyApplication.getInstance().NUM + arg2;

						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) MyApplication.getInstance()
								.getmFaceMap().values().toArray()[count]);
						if (bitmap != null) {
							// 调整表情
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
							// 对图片进行压缩
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
							ImageSpan imageSpan = new ImageSpan(ClassNotificationDetailActivity.this, newBitmap);
							String emojiStr = mFaceMapKeys.get(count);
							SpannableString spannableString = new SpannableString(emojiStr);
							spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							// This branch mirrors the last-page branch exactly, only the
							// delete-key position differs between them.
							mEditText.append(spannableString);
							// 显示在eidttext
						} else {
							// Fallback inserts the code as plain text at the cursor, as on the
							// last page.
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

	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only move events are consumed; taps still reach the grid and fire item clicks.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	private void initView() {
		top_view = getView(R.id.top_view);
		homework_voice_list = (MyListView) getView(R.id.homework_voice_list);
		comment_view = (LinearLayout) findViewById(R.id.comment_view);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		// Touches on the scroll area go to onTouch, which closes the input bar.
		scroll_view.setOnTouchListener(this);
		mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
		mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
		zone_list_item_comment_img = (ImageView) findViewById(R.id.zone_list_item_comment_img);
		zone_list_item_collect_img = (ImageView) findViewById(R.id.zone_list_item_collect_img);
		zone_list_item_collect_img.setOnClickListener(this);
		zone_list_item_share_img = (ImageView) getView(R.id.zone_list_item_share_img);
		zone_list_item_comment_img.setOnClickListener(this);
		zone_list_item_share_img.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// Must be read before the FromType checks below and before apiGetClassMessage, which both
		// dereference it.
		noticevo = (NoticeVO) getIntent().getSerializableExtra("noticeVO");
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClassNotificationDetailActivity.this.onBackPressed();
			}
		});
		home_work_unview.setOnClickListener(this);
		home_work_view = (TextView) findViewById(R.id.home_work_view);
		home_work_view.setOnClickListener(this);
		reply = (RelativeLayout) findViewById(R.id.reply);
		inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		mEditText.setOnTouchListener(this);
		mBottomView.setVisibility(View.GONE);
		mSendMsgBtn.setOnClickListener(this);
		mFaceSwitchBtn.setOnClickListener(this);
		avatar = (ImageView) findViewById(R.id.zone_list_item_avatar);
		name = (TextView) findViewById(R.id.zone_list_item_name);
		comment = (MyTextView) findViewById(R.id.zone_list_item_comment);
		time = (TextView) findViewById(R.id.zone_list_item_time);
		gridView = (MyGridView) findViewById(R.id.zone_list_item_gridview);
		readview = ((TextView) findViewById(R.id.readview));
		unreadview = ((TextView) findViewById(R.id.unreadview));
		moreView = ((TextView) findViewById(R.id.more_view));
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int flag = 1;
				// Flag 0 makes initDialog show the delete option; noticeDetail is read here, so
				// the button depends on the first load having finished.
				if ("1".equals(noticeDetail.getCanDel())) {
					flag = 0;
				}
				initDialog(flag);
			}
		});

		// User type "1" shows the reply area and type "2" hides it; later FromType checks can
		// override this.
		if ("1".equals(MyApplication.USER_INFO.getUserType())) {
			reply.setVisibility(View.VISIBLE);
		} else if ("2".equals(MyApplication.USER_INFO.getUserType())) {
			reply.setVisibility(View.GONE);
		}
		// -----------classnotice
		if ("4".equals(noticevo.getFromType())) {
			reply.setVisibility(View.GONE);
			moreView.setVisibility(View.INVISIBLE);
		}

		if ("5".equals(noticevo.getFromType())) {
			tv_title.setText("班级通知");
			reply.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);

			zone_list_item_share_img.setVisibility(View.VISIBLE);
		}

		if ("6".equals(noticevo.getFromType())) {
			tv_title.setText("校务通知");
			reply.setVisibility(View.VISIBLE);
			moreView.setVisibility(View.GONE);

		}

		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
		// Starts the load; the views are filled when the handler receives message 0.
		apiGetClassMessage(noticevo.getMainID());
	}

	/*
	 * ------------------------------------start dialog-----------------------------------
	 */
	private Dialog builder = null;

	private TextView avatar_tip, avatar_confirm, avatar_cancel;
	private View lineDialog;

	public void initDialog(int flag) {
		View avatar_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		lineDialog = avatar_dialog.findViewById(R.id.lineDialog);
		avatar_confirm = (TextView) avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel = (TextView) avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("举报");
		// The report button is always hidden, so the dialog offers only delete, when shown, and
		// cancel.
		avatar_confirm.setVisibility(View.GONE);
		avatar_cancel.setText("取消");
		avatar_tip.setText("删除");
		// Flag 0 shows delete; any other flag hides it, except that FromType "6" shows delete
		// regardless of the flag.
		if (flag == 0) {
			avatar_tip.setVisibility(View.VISIBLE);
			lineDialog.setVisibility(View.GONE);
		} else {
			avatar_tip.setVisibility(View.GONE);
			lineDialog.setVisibility(View.GONE);
		}
		if ("6".equals(noticevo.getFromType())) {
			avatar_tip.setVisibility(View.VISIBLE);
		}
		avatar_tip.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				// Delete goes through a second confirmation in tipDelete rather than acting
				// straight away.
				tipDelete();
			}
		});
		avatar_confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				apiAddExpose(noticevo.getMainID(), "2");
			}
		});

		avatar_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(avatar_dialog);
	}

	/**
	 * 底部弹窗
	 * 
	 * @param view
	 */
	public void showDialog(View view) {
		builder = new Dialog(this, R.style.Dialog);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = builder.getWindow();
		// The dialog sits at the bottom of the screen on a transparent background and spans the
		// full screen width.
		win.setGravity(Gravity.BOTTOM);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams wlp = win.getAttributes();
		wlp.alpha = 1.0f;
		win.setAttributes(wlp);
		builder.getWindow().setAttributes(wlp);
		// Tapping outside dismisses it without any action.
		builder.setCanceledOnTouchOutside(true);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
		if (builder != null) {
			builder.show();
		}

	}

	private void tipDelete() {

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Notices opened from the school inbox are deleted locally: a "DELETE_DB_NOTIFI"
				// broadcast carries the MainID and the screen closes with no server call; all
				// other notices go through apiDelClassMessage.
				if (fromSchoolInBox) {
					sendBroadcast(new Intent("DELETE_DB_NOTIFI").putExtra("MainID", noticeDetail.getMainID()));
					finish();
				} else {
					apiDelClassMessage(noticevo.getMainID());
				}

			}
		});

		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private DbUtils db;
	private View top_view;
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Ignored until the detail has loaded, since the author id and thumbnail URL come from
			// noticeDetail.
			if ("AVATAR_UPDATE".equals(action) && noticeDetail != null) {
				String avatarUrl = noticeDetail.getThumb_Url_60();
				String timelog = CommonUtils.getAvatarTimelogByUserId(db, noticeDetail.getAddUser());
				// The avatar timelog is appended as a query value so a changed timelog yields a
				// new URL and the new image is fetched.
				aq.id(avatar).image(avatarUrl + "?timelog=" + timelog, true, true, 128, Constant.defPicId);
				// Every child is cast to CommentView, which holds because completeView adds only
				// CommentView rows to comment_view.
				for (int i = 0; i < comment_view.getChildCount(); i++) {
					CommentView commentView = (CommentView) comment_view.getChildAt(i);
					commentView.updateAvatar();
				}
			}
		}
	};

	private void completeView() {
		if (noticeDetail != null){
			try {
				name.setText(noticeDetail.getTrueName());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// IsReply "1" shows the comment button and "0" hides it; any other value leaves it as
			// it was.
			if ("1".equals(noticeDetail.getIsReply())) {
				zone_list_item_comment_img.setVisibility(View.VISIBLE);
			}
			if ("0".equals(noticeDetail.getIsReply())) {
				zone_list_item_comment_img.setVisibility(View.GONE);
			}

			// AmIIsFavor 0 shows the empty star; any other value shows the filled star.
			if (noticeDetail.getAmIIsFavor() == 0) {
				zone_list_item_collect_img.setBackgroundResource(R.drawable.btn_conmenu_star_normal);
			} else {
				zone_list_item_collect_img.setBackgroundResource(R.drawable.btn_conmenu_star_active);
			}

			if ("1".equals(noticeDetail.getCanDel())) {
				moreView.setVisibility(View.VISIBLE);
			} else {
				moreView.setVisibility(View.GONE);
			}

			// -------------classnotice
			if ("6".equals(noticevo.getFromType())) {
				tv_title.setText("校务通知");
				moreView.setVisibility(View.VISIBLE);
			}
			if (fromMyCollection) {
				moreView.setVisibility(View.GONE);
				reply.setVisibility(View.GONE);
			}
			// Only user type "1" sees the read and unread counts.
			if ("1".equals(MyApplication.USER_INFO.getUserType())) {
				home_work_unview.setVisibility(View.VISIBLE);
				home_work_view.setVisibility(View.VISIBLE);
			} else {
				home_work_unview.setVisibility(View.GONE);
				home_work_view.setVisibility(View.GONE);
			}

			home_work_unview.setText(" 未读[" + noticeDetail.getUnReadCount() + "]");
			home_work_view.setText(" 已读[" + noticeDetail.getReadCount() + "]");

			String avatarUrl = noticeDetail.getThumb_Url_60();
			// The avatar is loaded once; later calls after posting a comment leave it alone.
			if(isFirstIn) {
				isFirstIn = false;
				String timelog = CommonUtils.getAvatarTimelogByUserId(db, noticeDetail.getAddUser());
				aq.id(avatar).image(avatarUrl + "?timelog=" + timelog, true, true, 128, Constant.defPicId);
			}
			if (StringUtil.notEmpty(noticeDetail.getSContent())) {
				comment.setSpanText(noticeDetail.getSContent());
				// Records where the finger went down in screen coordinates so the long-press popup
				// can open near it.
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
				comment.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						collectParamsVO = new CollectParamsVO();
						collectParamsVO.setFa_SourceUserID(Long.parseLong(noticeDetail.getAddUser()));
						collectParamsVO.setFa_SourceType(1);
						collectParamsVO.setFa_SourceTrueName(noticeDetail.getTrueName());
						collectParamsVO.setFa_Type(0);
						collectParamsVO.setFa_Content(noticeDetail.getSContent());
						collectionPopupWindow = new CollectionPopupWindow(ClassNotificationDetailActivity.this, itemsOnClick, 2);
						// The popup opens 150 pixels up and left of the touch point; returning
						// false leaves the long press open to normal handling.
						collectionPopupWindow.showAtLocation(comment, Gravity.NO_GRAVITY, X - 150, Y - 150);
						return false;
					}
				});
			} else {
				comment.setVisibility(View.GONE);
			}

			// Rows are cleared first because this method runs again after each posted comment and
			// would otherwise duplicate them.
			comment_view.removeAllViews();
			List<CommentVO> coms = noticeDetail.getComment();
			// Comments are sorted oldest first by AddTime before rows are built.
			Collections.sort(coms, new CommentComparator());
			if (coms.size() > 0) {

				comment_view.setVisibility(View.VISIBLE);
			} else {
				comment_view.setVisibility(View.GONE);
			}
			for (CommentVO comment : coms) {
				// Each row gets the handler so it can talk back to this screen.
				LinearLayout commentView = new CommentView(this, comment, handler, "");
				comment_view.addView(commentView);
			}

			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf1.format(new Date());
			try {
				// If the first 10 chars of the converted timestamp equal today's yyyy-MM-dd, only
				// the part from char 11 on is shown after the "today" label.
				if (today.equals(DateUtil.timestampt2Date(Long.parseLong(noticeDetail.getCreateTimelog())).toString()
						.subSequence(0, 10))) {
					time.setText("今天 " + DateUtil.timestampt2Date(Long.parseLong(noticeDetail.getCreateTimelog()))
							.substring(11));
				} else {
					Calendar calendar = Calendar.getInstance();

					Date now = sdf1.parse(today);
					// For older notices the helper's answer picks a "yesterday" or "day before"
					// label with the time; anything else shows the full converted date. Parse
					// errors are caught and leave the time text as it was.
					String week = DateUtil.getWeekOfDay(now, Long.parseLong(noticeDetail.getCreateTimelog()));
					if ("昨天".equals(week)) {
						time.setText("昨天 " + DateUtil.timestampt2Date(Long.parseLong(noticeDetail.getCreateTimelog()))
								.substring(11));
					} else if ("前天".equals(week)) {
						time.setText("前天 " + DateUtil.timestampt2Date(Long.parseLong(noticeDetail.getCreateTimelog()))
								.substring(11));
					} else {
						time.setText(DateUtil.timestampt2Date(Long.parseLong(noticeDetail.getCreateTimelog()))
								.toString());
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			gridView.setVisibility(View.GONE);
			List<NoticeSourceVO> sources = noticeDetail.getClassNoticeSF();

			ArrayList<WorkSFVO> voiceHomeworkList = new ArrayList<WorkSFVO>();
			if (sources != null && sources.size() > 0) {

				final ArrayList<String> images = new ArrayList<String>();
				final ArrayList<String> images100 = new ArrayList<String>();
				final ArrayList<NoticeSourceVO> imageSources = new ArrayList<NoticeSourceVO>();
				for (NoticeSourceVO sourceVO : sources) {
					// Type 17 sources are voice clips and go to the voice list; every other type
					// is treated as an image.
					if (sourceVO.getType() == 17) {

						WorkSFVO workSFVO = new WorkSFVO();
						workSFVO.setSF_ID(sourceVO.getSF_ID());
						workSFVO.setContentLength(sourceVO.getContentLength());
						workSFVO.setSourceType(String.valueOf(sourceVO.getType()));
						workSFVO.setURL(sourceVO.getURL());
						workSFVO.setSF_FileName(sourceVO.getSF_FileName());
						workSFVO.setThumb_Url_100(sourceVO.getThumb_Url_100());
						workSFVO.setThumb_Url_60(sourceVO.getThumb_Url_60());
						voiceHomeworkList.add(workSFVO);
					} else {

						images.add(sourceVO.getURL());
						images100.add(sourceVO.getThumb_Url_100());
						imageSources.add(sourceVO);
					}
				}

				// The adapter is given the shared MediaPlayer and the notice author's id and name.
				homeworkVoiceAdapter = new VoiceAdapter(voiceHomeworkList, this, mediaPlayer, 0, imageViews, isPlayMap,
						Integer.parseInt(noticeDetail.getAddUser()), noticeDetail.getTrueName(), 1);
				homework_voice_list.setAdapter(homeworkVoiceAdapter);

				gridView.setVisibility(View.VISIBLE);

				ViewHeightBasedOnChildren basedOnChildren = new ViewHeightBasedOnChildren(this);
				LinearLayout.LayoutParams params;
				int w;
				// Column count is decided from the size of all sources, voice clips included. With
				// 2 or 4, two columns take two thirds of the width less 30 dp plus 5 dp: on a 1080
				// px screen at density 3 that is 990 / 3 * 2 + 15 = 675 px. Otherwise three
				// columns use the width less 20 dp.
				if (sources.size() == 4 || sources.size() == 2) {
					gridView.setNumColumns(2);
					w = (int) width - basedOnChildren.dip2px(this, 30);
					w = ((w) / 3) * 2 + basedOnChildren.dip2px(this, 5);

				} else {
					gridView.setNumColumns(3);
					w = (int) width - basedOnChildren.dip2px(this, 20);
				}

				params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, basedOnChildren.dip2px(this, 5), 0, 0);
				gridView.setLayoutParams(params);
				List<SourceVO> sourceVOs = new ArrayList<SourceVO>();
				// Only the SF_ID of each image source is copied into the SourceVO list given to
				// the grid adapter.
				for (NoticeSourceVO noticeSource : imageSources) {
					SourceVO sourceVO = new SourceVO();
					sourceVO.setSF_ID(noticeSource.getSF_ID());
					sourceVOs.add(sourceVO);
				}
				gridView.setAdapter(new ZoneItemGridAdapter(images100, images, this, aq, images100, images, Long
						.valueOf(noticeDetail.getAddUser()), 1, noticeDetail.getTrueName(), sourceVOs));
				gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						collectParamsVO = new CollectParamsVO();
						collectParamsVO.setFa_SourceUserID(Long.parseLong(noticeDetail.getAddUser()));
						collectParamsVO.setFa_SourceType(1);
						collectParamsVO.setFa_SourceTrueName(noticeDetail.getTrueName());
						// The fixed server prefix is stripped from the thumbnail URL before it is
						// stored for collecting.
						collectParamsVO.setFa_MiniURL(imageSources.get(position).getThumb_Url_100().replace(
								"http://api.example:8080", ""));
						collectParamsVO.setFa_Type(0);
						// Position indexes imageSources, which is kept parallel to the images and
						// images100 lists built above.
						collectParamsVO.setFa_Source_ID(imageSources.get(position).getSF_ID());
						collectionPopupWindow = new CollectionPopupWindow(ClassNotificationDetailActivity.this, itemsOnClick, 1);
						// X and Y are set in this class only by the notice text's touch listener,
						// so the popup appears near the last touch on the text; returning true
						// consumes the long press.
						collectionPopupWindow.showAtLocation(gridView, Gravity.NO_GRAVITY, X - 150, Y - 150);
						return true;
					}
				});

			}
		}
	}

	class CommentComparator implements Comparator<CommentVO> {
		/**
		 * Ascending order by AddTime, so earlier comments come first.
		 */
		public int compare(CommentVO arg0, CommentVO arg1) {
			return arg0.getAddTime().compareTo(arg1.getAddTime());
		}
	}

	public void apiAddExpose(String CF_ID, String ExposeTypeID) {
		// The header set here is added to the shared client before the request.
		MyApplication.getInstance().addHearder();
		// The progress dialog is closed in both the failure and the success callback.
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://api.example:8080/api/Common/ApiAddExpose?CF_ID=" + CF_ID
				+ "&ExposeTypeID=" + ExposeTypeID, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String content) {
				super.onSuccess(arg0, content);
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
	 * On success the response's HasError flag is checked first; if it is set, the server message
	 * is shown and the screen stays open.
	 */
	public void apiDelClassMessage(final String MainID) {

		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://api.example:8080/api/ClassNotice/ApiDeleteMessage?MainID=" + MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CommonUtils.cancelProgressDialog();

					}

					@Override
					public void onSuccess(int arg0, String content) {
						super.onSuccess(arg0, content);
						CommonUtils.cancelProgressDialog();

						try {
							JSONObject jsonObject = new JSONObject(content);
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ClassNotificationDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								return;
							}
							// A "DELETE_NOTIFI" broadcast with the MainID is sent before the
							// screen closes.
							sendBroadcast(new Intent("DELETE_NOTIFI").putExtra("MainID", MainID));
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
		// The player is shared with VoiceAdapter and is released only here.
		mediaPlayer.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_work_unview:
			Intent intent = new Intent(this, ReadFeedbackActivity.class);
			intent.putExtra("MainID", noticevo.getMainID());
			// The same screen serves both lists; the "read" extra chooses unread (false) or read
			// (true).
			intent.putExtra("read", false);
			startActivity(intent);
			break;
		case R.id.home_work_view:
			Intent home_work_view_intent = new Intent(this, ReadFeedbackActivity.class);
			home_work_view_intent.putExtra("MainID", noticevo.getMainID());
			home_work_view_intent.putExtra("read", true);
			startActivity(home_work_view_intent);
			break;
		case R.id.zone_list_item_share_img:
			getShareUrl();
			break;
		case R.id.zone_list_item_collect_img:
			collectParamsVO = new CollectParamsVO();
			// Nothing is collected until the detail has loaded; FromType "5" uses type 2, "6" uses
			// type 6, and any other FromType leaves the type unset.
			if (noticeDetail != null) {
				collectParamsVO.setFa_SourceUserID(Long.parseLong(noticeDetail.getAddUser()));
				collectParamsVO.setFa_SourceType(1);
				collectParamsVO.setFa_SourceTrueName(noticeDetail.getTrueName());
				if ("5".equals(noticevo.getFromType())) {
					collectParamsVO.setFa_Type(2);
				} else if ("6".equals(noticevo.getFromType())) {
					collectParamsVO.setFa_Type(6);
				}
				collectParamsVO.setFa_Source_ID(Long.parseLong(noticeDetail.getMainID()));
				CommonUtils.globalCollect(this, v, collectParamsVO);
			}
			break;
		case R.id.zone_list_item_comment_img:
			// Opens the input bar with the keyboard and makes sure the emoji panel is closed.
			mBottomView.setVisibility(View.VISIBLE);
			mEditText.requestFocus();
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);// 隐藏表情框
			mIsFaceShow = false;
			break;
		case R.id.zone_input_face:
			// Toggles between the emoji panel and the keyboard, switching the button icon to match
			// the open state.
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);// 显示表情框
				mIsFaceShow = true;
				if (inputmanger.isActive()) {
					inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);// 隐藏软键盘
				}
			} else {
				mFaceRoot.setVisibility(View.GONE);// 隐藏表情框
				mEditText.requestFocus();
				inputmanger.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);// 将表情框图标变为表情可用图标
				mIsFaceShow = false;// 修改触发器
			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			// Blank or whitespace-only input is ignored; otherwise the draft is cleared, the input
			// bar is closed and the trimmed text is posted.
			if (!"".equals(content)) {
				mEditText.setText("");
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mFaceRoot.setVisibility(View.GONE);// 隐藏表情框
				mIsFaceShow = false;// 修改触发器
				apiAddNoticeComment(content);
			}

			break;

		}
	}

	protected void getShareUrl() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/API/Common/ApiGetClassNoticeShareUrl?MainID="
				+ noticevo.getMainID(), new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				// The share URL is taken from the response's "Data" field; a parse failure is only
				// printed and no share sheet opens.
				Log.i("test", "分享链接" + arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					String shareUrl = jsonObject.getString("Data");
					openShare(shareUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 分享
	 */
	protected void openShare(String url) {
		// The first source's URL is used as the share image when there is one, otherwise an empty
		// string; noticeDetail must already be loaded.
		if (noticeDetail.getClassNoticeSF() != null && noticeDetail.getClassNoticeSF().size() > 0) {
			CommonUtils
					.initUMShare(this, noticeDetail.getClassNoticeSF().get(0).getURL(), noticeDetail.getSContent(), url);
		} else {
			CommonUtils.initUMShare(this, "", noticeDetail.getSContent(), url);
		}
		// The share sheet offers only the four platforms listed here.
		MyApplication.mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE);
		MyApplication.mController.openShare(ClassNotificationDetailActivity.this, false);
	}

	public void apiAddNoticeComment(String Comment) {
		MyApplication.getInstance().addHearder();
		String comment = "";
		try {
			// The comment is URL-encoded as UTF-8 before being put in the query; if encoding
			// fails, an empty comment is sent.
			comment = URLEncoder.encode(Comment, "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String url = "http://api.example:8080/Api/ClassNotice/ApiAddNoticeComment?MainID=" + noticevo.getMainID()
				+ "&Comment=" + comment;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				// After a successful post the whole detail is fetched again, which rebuilds the
				// comment list through completeView.
				apiGetClassMessage(noticevo.getMainID());
			}
		});

	}

	public void apiGetClassMessage(final String MainID) {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/ClassNotice/ApiNewNoticeDetail?MainID=" + MainID,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						CommonUtils.cancelProgressDialog();
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int arg0, String content) {
						super.onSuccess(arg0, content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							Gson gson = new Gson();
							// A response with HasError set shows the server message and leaves
							// noticeDetail unchanged.
							if (jsonObject.getBoolean("HasError")) {
								LogUtil.showToast(ClassNotificationDetailActivity.this, jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								return;
							}
							// Only the first element of "Data" is used.
							JSONObject jobj = jsonObject.getJSONArray("Data").getJSONObject(0);
							noticeDetail = gson.fromJson(jobj.toString(), NoticeVO.class);
							// Attachments and comments are read from their own arrays and set on
							// the detail after the main object is parsed.
							if (jobj.has("SourceFile")) {
								JSONArray sourceArr = jobj.getJSONArray("SourceFile");
								List<NoticeSourceVO> sources = gson.fromJson(sourceArr.toString(),
										new TypeToken<List<NoticeSourceVO>>() {
										}.getType());
								noticeDetail.setClassNoticeSF(sources);
							}
							if (jobj.has("Comment")) {
								JSONArray ReadStudent = jobj.getJSONArray("Comment");
								List<CommentVO> comment = gson.fromJson(ReadStudent.toString(),
										new TypeToken<List<CommentVO>>() {
										}.getType());
								noticeDetail.setComment(comment);
							}

							// Filling the views is handed to the handler rather than done inside
							// the response callback.
							handler.sendEmptyMessage(0);

						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();

						}

					}
				});

	}

	Handler handler = new Handler() {
		// Message 0 fills the views from noticeDetail; message 2 reloads the detail from the
		// server.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.cancelProgressDialog();
				completeView();
				break;
			case 2:
				apiGetClassMessage(noticevo.getMainID());

				break;

			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Voice playback is stopped before the screen closes.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		finish();
	}

	/**
	 * Raw screen coordinates of the last touch-down on the notice text, used to place the
	 * collection popup.
	 */
	public static int X;

	public static int Y;
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 收藏
			case R.id.collect_text:
				// Collects whatever collectParamsVO the long press that opened this popup filled
				// in.
				CommonUtils.globalCollect(ClassNotificationDetailActivity.this, null, collectParamsVO);

				collectionPopupWindow.dismiss();
				break;
			case R.id.copy_text:
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the notice text, not the text of the item that was pressed.
				clip.setText(noticeDetail.getSContent().toString());
				LogUtil.showTost("文字已复制到剪切板");
				collectionPopupWindow.dismiss();
				break;
			case R.id.shanchu:// 删除
				apiDelClassMessage(noticeDetail.getMainID());
				if (popWindow != null) {
					popWindow.dismiss();
					popWindow = null;
				}
				break;
			case R.id.jubao:// 举报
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
	private PopupWindow popWindow;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the scroll area closes the keyboard, the emoji panel and the input bar and
		// throws away the draft; a touch on the input text brings the keyboard back and hides the
		// emoji panel.
		switch (v.getId()) {
		case R.id.scroll_view:

			inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);// 隐藏表情框
			mBottomView.setVisibility(View.GONE);
			mEditText.setText("");
			mIsFaceShow = false;
			break;
		case R.id.zone_input_text:
			inputmanger.showSoftInput(mEditText, 0);
			mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
			mFaceRoot.setVisibility(View.GONE);// 隐藏表情框
			mIsFaceShow = false;
			break;

		}

		// Returns false so the scroll view and the edit text still handle the touch normally.
		return false;
	}

}
