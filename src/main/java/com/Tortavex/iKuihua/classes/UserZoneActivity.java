/*
 * Shows one user's profile header and that user's posts, loaded 20 at a time from the server, with
 * a bottom bar for commenting on a post. initView reads the "userInfo" extra, builds the adapter
 * and calls initData, which calls apiGetPersonalForumList; its response is merged into the static
 * newCFs list, and handler message 1 then runs setArapter to sort and bind it. The adapter sends
 * handler message 2 with a post to open the comment bar, the send button calls apiAddComment, and
 * its success appends the new comment to that post in place. The message button calls
 * newAddMsgGroup, which fills noticeVO and posts to mhandler to open ChatActivity. Two broadcast
 * receivers registered in onCreate trigger a reload or an avatar redraw and are removed in
 * onDestroy.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.NoDataAdapter;
import com.Tortavex.iKuihua.adapter.ZoneMainAdapter;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.GoodVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DownloadIMGService;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.utils.UMSecondBaseActivity;
import com.Tortavex.iKuihua.view.FaceViewPage;
import com.Tortavex.iKuihua.view.xlistview.XListView;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, touch and list-refresh listener, so the phone, message, emoji and
 * send buttons, the input field, the list and pull-to-refresh all end up in onClick, onTouch,
 * onRefresh and onLoadMore below.
 */
public class UserZoneActivity extends UMSecondBaseActivity implements View.OnClickListener,
	View.OnTouchListener, XListView.IXListViewListener {

	/**
	 * Profile being shown, read from the "userInfo" intent extra in initView; when it is absent
	 * most of the header and input setup is skipped and nothing is fetched.
	 */
	private UserInfo userInfo;

	private ImageView user_avatar_img;
	private TextView user_avatar_identity;
	private TextView user_name, user_phone;

	private ImageView phone, message;

	private XListView zoneListView;
	private ZoneMainAdapter adapter;
	/**
	 * Static and public; recreated empty in each onCreate, filled by apiGetPersonalForumList and
	 * passed to the adapter in setArapter and apiAddComment.
	 */
	public static List<CFVO> newCFs;
	/**
	 * Paging cursor held as a string; "0" marks a fresh load, which makes the success handler
	 * clear newCFs before merging, and a non-empty GetDataTime from the server replaces it.
	 */
	private String getDataTime;

	/**
	 * Post the comment bar currently targets, set by handler message 2 and read by the send button
	 * and by apiAddComment's success callback.
	 */
	private CFVO commentCFVO;

	/**
	 * True while the emoji panel is shown instead of the keyboard; the touch handler, the back
	 * key, send and the adapter's hide callback all reset it.
	 */
	private boolean mIsFaceShow = false;
	private Button mFaceSwitchBtn;
	private Button mSendMsgBtn;
	private InputMethodManager mInputMethodManager;
	private WindowManager.LayoutParams mWindowNanagerParams;
	private LinearLayout mFaceRoot;
	LinearLayout mBottomView;
	EditText mEditText;
	private InputMethodManager inputmanger;

	FaceViewPage faceViewPage;
	View rootView;

	private RelativeLayout myNameLayout;
	private View tran_view_top;// 透明View
	private DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// FLAG_TRANSLUCENT_STATUS exists from API 19, so the status bar is made see-through and
		// tinted only on those versions.
		if (Build.VERSION.SDK_INT >= 19)
		{
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.trans_color);
		}
		setContentView(R.layout.activity_user_zone);

		// Avatar cache shared by the header setup in initView and the AVATAR_UPDATE receiver.
		db = CommonUtils.getAvtarDb(UserZoneActivity.this);
		rootView = getWindow().getDecorView().getRootView();
		// Reset here because the field is static, so each new instance of this screen starts with
		// an empty list.
		newCFs = new ArrayList<CFVO>();

		// 注册删除广播刷新
		IntentFilter filter = new IntentFilter();
		// A deletion broadcast makes the receiver call onRefresh, reloading from the first page.
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		registerReceiver(receiver, filter);

		noticeVO = new NoticeVO();

		noticeVO = (NoticeVO) getIntent().getSerializableExtra("noticeVO");

		IntentFilter intentFilter = new IntentFilter("AVATAR_UPDATE");
		// Both receivers registered here are unregistered in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);

		initView();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("AVATAR_UPDATE".equals(action))
			{
				// Redraws the header avatar from the cache and refreshes the list so avatars shown
				// in posts update too.
				CommonUtils.changeAvatarByByUserId(db, userInfo.getURL(), userInfo.getUser_ID(), user_avatar_img);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			winParams.flags |= bits;
		}
		else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Looks up the platform dimension "status_bar_height" by name; an id of 0 means not found, and
	 * the method then returns 0 so the spacer takes no height.
	 */
	public int getStatusBarHeight()
	{
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView()
	{

		tran_view_top = findViewById(R.id.tran_view_top);
		// Spacer as tall as the status bar, so the header is not drawn underneath the translucent
		// status bar.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);

		// Start from the first page.
		getDataTime = "0";

		userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

		user_avatar_img = (ImageView) findViewById(R.id.user_avatar_img);
		user_avatar_identity = (TextView) findViewById(R.id.user_avatar_identity);
		user_name = (TextView) findViewById(R.id.user_name);
		user_phone = (TextView) findViewById(R.id.user_phone);

		phone = (ImageView) findViewById(R.id.phone);
		phone.setOnClickListener(this);

		message = (ImageView) findViewById(R.id.message);
		message.setOnClickListener(this);

		mBottomView = (LinearLayout) findViewById(R.id.zone_bottom_rootview);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		zoneListView = (XListView) findViewById(R.id.zone_listview);

		if (userInfo != null)
		{
			// Viewing one's own profile, matched on both id and type, hides the call and message
			// buttons.
			if (userInfo.getUser_ID().equals(MyApplication.USER_INFO.getUser_ID())
					&& userInfo.getUserType().equals(MyApplication.USER_INFO.getUserType()))
			{

				phone.setVisibility(View.GONE);
				message.setVisibility(View.GONE);
			}
			else
			{
				// For other profiles a type "1" viewer keeps the call button; a type "2" viewer
				// keeps it only for another type "2" user, otherwise it is hidden.
				if ("1".equals(MyApplication.USER_INFO.getUserType()))
				{
					phone.setClickable(true);
				}
				else if ("2".equals(MyApplication.USER_INFO.getUserType()))
				{
					if ("2".equals(userInfo.getUserType()))
					{
						phone.setClickable(true);
					}
					else
					{
						phone.setClickable(false);
						phone.setVisibility(View.GONE);
					}
				}
			}

			// An empty name leaves the layout's default text in place.
			if (!"".equals(userInfo.getTrueName()))
			{
				user_name.setText(userInfo.getTrueName());
			}
			if (userInfo.getUserName() != null)
			{
				// Keeps the first three characters and everything from index 7 on, with four
				// asterisks between; for example 13812345678 becomes 138****5678.
				String mobile = userInfo.getUserName();
				mobile = new StringBuilder(String.valueOf(mobile.substring(0, 3))).append("****")
						.append(mobile.substring(7, mobile.length())).toString();
				user_phone.setText("  手机号：" + mobile);
			}
			// Type "1" is labelled 教师 (teacher); a null or any other type is labelled 家长 (parent).
			if ((userInfo.getUserType()) != null
					&& "1".equalsIgnoreCase(userInfo.getUserType()))
			{
				user_avatar_identity.setText("教师");
			}
			else
			{
				user_avatar_identity.setText("家长");
			}

			userInfo.getThumb_Url_100();

			BitmapAjaxCallback cb = new BitmapAjaxCallback();
			cb.animation(-2);

			CommonUtils.changeAvatarByByUserId(db, userInfo.getURL(), userInfo.getUser_ID(), user_avatar_img);

			myNameLayout = (RelativeLayout) findViewById(R.id.my_name_layout);
			String url = userInfo.getThemes_URL();
			// Header background is loaded from the profile's theme image URL.
			DownloadIMGService.setLayoutBack(myNameLayout, url);

			mFaceRoot = (LinearLayout) findViewById(R.id.face_ll);
			mFaceSwitchBtn = (Button) findViewById(R.id.zone_input_face);
			mSendMsgBtn = (Button) findViewById(R.id.zone_input_send);

			TextView textview = (TextView) findViewById(R.id.tv_title);
			textview.setText(userInfo.getTrueName());

			// The comment bar stays hidden until handler message 2 opens it for a post.
			mBottomView.setVisibility(View.GONE);
			mSendMsgBtn.setOnClickListener(this);
			mEditText.setOnTouchListener(this);
			mFaceSwitchBtn.setOnClickListener(this);

			zoneListView.setOnTouchListener(this);
			// Load-more starts disabled; each response enables it only when a full page came back.
			zoneListView.setPullLoadEnable(false);
			zoneListView.setPullRefreshEnable(true);
			zoneListView.setXListViewListener(this);

			inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		// Builds the emoji pager bound to the input field and the window's root view; the hide
		// callback below uses it.
		initFacePage();

		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back while the emoji panel flag is set only resets the flag and the button icon
				// and consumes the key; otherwise back proceeds as usual.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsFaceShow) {
					mIsFaceShow = false;
					mFaceSwitchBtn
							.setBackgroundResource(R.drawable.chat_emotion_selector);
					return true;
				} else {
					return false;
				}
			}
		});

		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UserZoneActivity.this.onBackPressed();
			}
		});

		// The adapter gets the handler so it can post message 2 with the tapped post, and the
		// bottom bar view it belongs to.
		adapter = new ZoneMainAdapter(UserZoneActivity.this, zoneListView, handler, 0, mBottomView);

		// Closes keyboard, emoji panel and comment bar in one step and makes MainActivity's static
		// rgs view visible again.
		adapter.setHideSoftListener(new ZoneMainAdapter.HideSoftListener()
		{

			@Override
			public void hide()
			{
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				mIsFaceShow = false;
				MainActivity.rgs.setVisibility(View.VISIBLE);

			}
		});
		zoneListView.setAdapter(adapter);

		// First fetch; its result reaches the list through handler message 1.
		initData();

	}

	private void initData()
	{
		if (userInfo == null)
		{
			Log.i("test", "userinfo == null");
		}
		else
		{
			// Asks for 20 posts starting from the cursor, which initView has just set to "0".
			apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", getDataTime);
		}
	}

	private void initFacePage()
	{
		faceViewPage = new FaceViewPage(mEditText, rootView, null);
		faceViewPage.initFacePage();
	}

	/**
	 * Runs on the main thread through handler message 1 after every response, including server
	 * errors and parse failures.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setArapter()
	{
		// 界面注销导致
		if (UserZoneActivity.this == null || zoneListView == null || handler == null)
		{
			return;
		}
		if (newCFs.size() == 0)
		{
			// An empty result replaces the list's adapter with a single no-data row naming the
			// user.
			NoDataAdapter noDataAdapter = new NoDataAdapter(UserZoneActivity.this, userInfo.getTrueName() + "没有发圈子");
			zoneListView.setAdapter(noDataAdapter);
		}
		else
		{
			// 第一次刷新
			if (!isLoadMore)
			{
				// Puts the real adapter back, since an earlier empty result may have left the
				// no-data adapter installed; once isLoadMore is true the current adapter is kept.
				zoneListView.setAdapter(adapter);
			}

			// The merge loop prepends items in response order, so the list is re-sorted newest
			// first before every bind.
			Collections.sort(newCFs, new CFVOComparator());

			adapter.setmData(newCFs);
			adapter.notifyDataSetChanged();
		}
		// When the spacer's top is already below the screen edge, the content does not start under
		// the status bar, for example when the translucent flag was not set below API 19, so the
		// spacer would only add a second gap and is hidden.
		tran_view_top.getLocationOnScreen(location);
		if (location[1] > 0)
		{
			tran_view_top.setVisibility(View.GONE);
		}
	}

	/**
	 * Orders posts by PublishDate descending by comparing rhs against lhs with the values' own
	 * compareTo.
	 */
	class CFVOComparator implements Comparator<CFVO>
	{

		@Override
		public int compare(CFVO lhs, CFVO rhs)
		{
			if (lhs == null || rhs == null)
			{
				return -1;
			}
			// 按发布时间降序
			return rhs.getPublishDate().compareTo(lhs.getPublishDate());
		}
	}

	/**
	 * Message 1 rebinds the list after a fetch; message 2 carries the CFVO to comment on, opens
	 * the comment bar with focus and shows the keyboard. Other codes are ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				setArapter();
				break;
			case 2:
				commentCFVO = (CFVO) msg.obj;
				mEditText.setHint("评论");
				mBottomView.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				break;
			}
		};
	};

	/**
	 * Set only by onLoadMore; once true, setArapter keeps whatever adapter the list already has.
	 */
	private boolean isLoadMore = false;

	private NoticeVO noticeVO;
	/**
	 * Buffer for getLocationOnScreen; index 1 holds the y coordinate.
	 */
	private int[] location = new int[2];

	/**
	 * 获取个人圈子列表
	 */
	public void apiGetPersonalForumList(String User_ID, String User_Type, String Top, String Timelog)
	{
		// Adds the shared request headers before the call, and shows a progress dialog that the
		// failure, success and parse-error paths each cancel.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(UserZoneActivity.this, "");
		String url = "http://school.example:8080/Api/APPCloudForum/ApiGetPersonalForumList?User_ID=" + User_ID
				+ "&User_Type=" + User_Type + "&Top=" + Top + "&Timelog=" + Timelog;
		MyApplication.client.get(url, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
				zoneListView.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				// Checks the field, not the Timelog argument: a "0" cursor means a refresh, so old
				// items are dropped before merging, while any other value keeps them.
				if ("0".equals(getDataTime))
				{
					newCFs.clear();
				}
				CommonUtils.cancelProgressDialog();
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					// A server-side error still stops the refresh spinner and rebinds the current
					// list before showing the server's message and error code.
					if (jsonObject.getBoolean("HasError"))
					{
						zoneListView.stopRefresh();
						handler.sendEmptyMessage(1);
						LogUtil.showToast(UserZoneActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					}
					else
					{
						JSONObject jo = jsonObject.getJSONObject("Data");
						if (jo != null)
						{
							Gson gson = new Gson();
							if (jo != null && jo.has("GetDataTime"))
							{
								// An empty GetDataTime leaves the previous cursor unchanged.
								if (StringUtil.notEmpty(jo.getString("GetDataTime")))
								{
									getDataTime = jo.getString("GetDataTime");
								}
								try
								{
									if (jo.has("NewData"))
									{
										JSONArray newArr = jo.getJSONArray("NewData");

										// Only a whole number of pages enables load-more: 20 or 40
										// items enable it, while 0 or 13 disable it.
										if (newArr.length() == 0 || (newArr.length() % 20) != 0)
										{
											zoneListView.setPullLoadEnable(false);
										}
										else
										{
											zoneListView.setPullLoadEnable(true);
										}

										for (int i = 0; i < newArr.length(); i++)
										{
											JSONObject jobj = newArr.getJSONObject(i);
											// Gson maps the flat fields; the nested SourceFile,
											// Good and Comment arrays are converted separately
											// through TypeTokens and attached.
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);

											if (jobj.has("SourceFile"))
											{
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<SourceVO> sources = gson.fromJson(sourceArr.toString(),
														new TypeToken<List<SourceVO>>()
														{
														}.getType());
												cfvo.setSources(sources);
											}
											if (jobj.has("Good"))
											{
												JSONArray goodArr = jobj.getJSONArray("Good");
												List<GoodVO> goods = gson.fromJson(goodArr.toString(),
														new TypeToken<List<GoodVO>>()
														{
														}.getType());
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment"))
											{
												JSONArray cfArr = jobj.getJSONArray("Comment");
												List<CommentVO> comments = gson.fromJson(cfArr.toString(),
														new TypeToken<List<CommentVO>>()
														{
														}.getType());
												cfvo.setComments(comments);
											}

											// contains and remove use CFVO.equals, so a post the
											// list already holds is replaced by the fresh copy
											// rather than duplicated; inserting at index 0
											// reverses response order until setArapter sorts.
											if (newCFs.contains(cfvo))
											{
												newCFs.remove(cfvo);
											}
											newCFs.add(0, cfvo);
										}
									}
								}
								catch (Exception e1)
								{
									e1.printStackTrace();
								}
							}
						}
						// Reached even if the inner parse threw partway, so items merged before a
						// bad entry are still shown.
						zoneListView.stopRefresh();
						handler.sendEmptyMessage(1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
					zoneListView.stopRefresh();
					handler.sendEmptyMessage(1);
					// Any exception in the outer block, such as a missing HasError key, rebinds
					// the existing list and shows a 加载失败 (load failed) toast.
					LogUtil.showTost("加载失败");
				}
			}
		});
	}

	// xlistView刷新事件回调
	@Override
	public void onRefresh()
	{
		// Resetting the cursor to "0" makes the success handler clear newCFs before merging; the
		// delete receiver also comes through here.
		getDataTime = "0";
		apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", getDataTime);
	}

	// xlistView加载更多事件回调
	@Override
	public void onLoadMore()
	{
		// Pages backwards from the CreateTimelog of the last item in newCFs, the oldest by
		// PublishDate after the sort; getDataTime is left as it is, so existing items are kept.
		zoneListView.setPullLoadEnable(true);
		isLoadMore = true;
		apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", newCFs.get(newCFs.size() - 1)
				.getCreateTimelog());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes both receivers registered in onCreate.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(receiver);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Any touch on the list or the input field closes the emoji panel; returning false lets
		// the touched view handle the event as well.
		mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
		mFaceRoot.setVisibility(View.GONE);
		mIsFaceShow = false;
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Opens the dialer with the user's full, unmasked number filled in; the call is not placed
		// automatically.
		case R.id.phone:// 电话
			Intent i = new Intent();
			i.setAction(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:" + userInfo.getUserName()));
			startActivity(i);
			break;
		case R.id.message:// 消息
			// A chat group is requested only when both id and type are non-null and non-empty.
			if (userInfo.getUserType() != null && userInfo.getUser_ID() != null && !"".equals(userInfo.getUser_ID())
					&& !"".equals(userInfo.getUserType()))
			{
				newAddMsgGroup(userInfo.getUser_ID(), userInfo.getUserType());
			}
			break;
		case R.id.zone_input_face:
			// Toggle: opening shows the emoji panel, switches the button to the keyboard icon and
			// hides the soft keyboard; closing reverses each step and brings the keyboard back.
			if (!mIsFaceShow)
			{
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if (mInputMethodManager.isActive())
				{
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			}
			else
			{
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			// Blank text and rapid repeat taps are ignored; the field is cleared at once, and
			// apiAddComment's failure callback restores the text.
			if (!"".equals(content) && !CommonUtils.isFastDoubleClick())
			{
				apiAddComment(commentCFVO.getCF_ID(), content, commentCFVO.getClass_ID());
				mEditText.setText("");
				inputmanger.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mIsFaceShow = false;

				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Message 0 opens ChatActivity with noticeVO, which newAddMsgGroup has just filled with the
	 * group id and the user's name.
	 */
	Handler mhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{

			case 0:
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(UserZoneActivity.this, ChatActivity.class);
				startActivity(intent);
				break;

			}
		}
	};

	/**
	 * Asks the server for a message group for the given user; in a successful reply the Data field
	 * is the group id.
	 */
	public void newAddMsgGroup(String UserID, String Type)
	{
		CommonUtils.showProgressDialog(UserZoneActivity.this, "");
		String url = "http://school.example:8080/Api/ClassNotice/ApiForumAddMsgGroup?UserID=" + UserID + "&UserType="
				+ Type;

		MyApplication.client.get(url, new AsyncHttpResponseHandler()
		{

			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError"))
					{
						LogUtil.showToast(UserZoneActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					}
					else
					{
						String GroupID = jsonObject.getString("Data");

						noticeVO.setGroupID(GroupID);

						noticeVO.setGroupName(userInfo.getTrueName());

						// Hands off to mhandler message 0 to open the chat.
						mhandler.sendEmptyMessage(0);

					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * The comment text is URL-encoded so spaces, ampersands and non-ASCII characters survive in
	 * the query string.
	 */
	public void apiAddComment(String CF_ID, final String Comment, String Class_ID)
	{
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://school.example:8080/api/Common/ApiAddComment?CF_ID=" + CF_ID + "&Comment="
				+ Uri.encode(Comment) + "&Class_ID=" + Class_ID, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(Throwable error, String content)
			{
				super.onFailure(error, content);
				mEditText.setText(Comment);
				LogUtil.showTost("评论失败");
			}

			@Override
			public void onSuccess(int statusCode, String content)
			{
				super.onSuccess(statusCode, content);
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError"))
					{
						LogUtil.showToast(UserZoneActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					}
					else
					{
						JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
						// Finds the commented post with indexOf (CFVO.equals) and appends a local
						// comment with the current user's name and the server's AddTime, so the
						// list updates without a reload; if the post is no longer in the list,
						// nothing changes.
						int index = newCFs.indexOf(commentCFVO);
						if (index >= 0)
						{
							CFVO cfvo = newCFs.get(index);

							CommentVO commentvo = new CommentVO();
							commentvo.setTrueName(MyApplication.USER_INFO.getTrueName());
							commentvo.setCommentContent(Comment);
							commentvo.setAddTime(jsonObject2.getString("AddTime"));
							commentvo.setCanBeDel("1");
							cfvo.getComments().add(commentvo);

							adapter.setmData(newCFs);
							adapter.notifyDataSetChanged();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// 注册删除广播接受器
	BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("CLASS_CF_DELETE_REFRESH".equals(action))
			{
				// onRefresh reads userInfo's id and type, so it depends on initView having found
				// the "userInfo" extra.
				onRefresh();
			}
		}
	};
}
