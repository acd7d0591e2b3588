/*
 * Shows the signed-in user's own list of CFVO entries under a profile header, with
 * pull-to-refresh, load-more paging and a bottom bar for commenting on an entry. initView builds
 * the views and the adapter, then initData, onRefresh or onLoadMore call apiGetPersonalForumList.
 * That method parses the JSON reply into CFVO objects in the static newCFs list and posts message
 * 1 to handler, which sorts the list and hands it to the adapter. The adapter posts message 2 with
 * a CFVO to open the input bar, and the send button calls apiAddComment, which on success appends
 * a local CommentVO to the matching entry. getDataTime is the shared paging cursor, and "0" marks
 * a fresh load that clears the list first.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.PullZoneMainAdapter;
import com.Tortavex.iKuihua.adapter.PullZoneMainAdapter.HideSoftListener;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.entry.GoodVO;
import com.Tortavex.iKuihua.entry.SourceVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DownloadIMGService;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.view.FaceViewPage;
import com.Tortavex.iKuihua.view.PullToRefreshLayout;
import com.Tortavex.iKuihua.view.PullToRefreshLayout.OnRefreshListener;
import com.Tortavex.iKuihua.view.PullableListView;
import com.Tortavex.iKuihua.view.ZoneLinearLayout;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and refresh listener. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
public class MyZoneActivity extends Activity implements OnClickListener,OnTouchListener, OnRefreshListener {
	
	private PullableListView zoneListView;
	private TextView user_avatar_identity;
	private TextView user_name;
	private TextView user_phone;
	private ImageView user_avatar_img;
	private UserInfo userInfo;
	private RelativeLayout list_head_zone;
	private PullZoneMainAdapter adapter;
	private PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Timelog cursor sent to the server. "0" means first page, and a successful reply with that
	 * value clears newCFs; it is replaced by the reply's GetDataTime when that is non-empty.
	 */
	private String getDataTime;
	private RelativeLayout sad_image;
	private ZoneLinearLayout circle_layout;
	private RelativeLayout myNameLayout;
	private RelativeLayout rlayout_scale;
	private RelativeLayout.LayoutParams rLayoutParams;

	/**
	 * True while the emoji panel is flagged as shown; the touch, back-key, send and hide paths all
	 * reset it to false.
	 */
	private boolean mIsFaceShow = false;
	private WindowManager.LayoutParams mWindowNanagerParams;
	/**
	 * Both input manager fields come from the same system service; this one is used to hide the
	 * keyboard, mInputMethodManager to show it or hide it on the emoji toggle.
	 */
	private InputMethodManager inputmanger;
	private InputMethodManager mInputMethodManager;
	private Button mSendMsgBtn;
	private Button mFaceSwitchBtn;
	FaceViewPage faceViewPage;
	private LinearLayout mFaceRoot;
	
	LinearLayout mBottomView;
	EditText mEditText;
	private RelativeLayout title_rl_bg;
	/**
	 * Entry being commented on, set by handler message 2. The send button reads it, and
	 * apiAddComment uses it to find the entry's index in newCFs.
	 */
	private CFVO commentCFVO;
	/**
	 * Window y of user_phone, measured 500 ms after setup. onScroll subtracts the current y from
	 * it to get how far the header has moved up.
	 */
	private int disY;
	private int firstY;
	/**
	 * Static list shared with other code through the class; recreated in each onCreate.
	 */
	public static List<CFVO> newCFs;
	/**
	 * From the "time" intent extra, defaulting to now. It is appended to the avatar URL and passed
	 * to the adapter.
	 */
	long time;
	View rootView;
	private View zone_view_tran;
	private int senY;
	private View tran_view_top;
	private int hight;
	private int[] Location = new int[2];
	private int[] Locationlist = new int[2];
	private boolean startChangeAlphe = true;
	/**
	 * Last alpha applied to the title bar background; onResume restores it.
	 */
	private int alpha = 0;
	
	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar lets content draw beneath it; tran_view_top is later sized to the
		// status bar height as a spacer.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_my_zone);
		rootView = getWindow().getDecorView().getRootView();
		
		// The list is reset before the receiver is registered and before initView starts the first
		// load.
		newCFs = new ArrayList<CFVO>();
		IntentFilter filter = new IntentFilter();
		filter.addAction("CLASS_CF_DELETE_REFRESH");
		registerReceiver(receiver, filter);
		initView();

		// Looked up after initView and used only when window focus changes.
		zone_view_tran = findViewById(R.id.zone_view_tran);
		
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplied every time focus returns, so the layout keeps the fullscreen and immersive
		// flags after other windows have had focus.
		if (hasFocus) {
			zone_view_tran.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
	}
	
	/**
	 * Looks up the platform dimen "status_bar_height"; returns 0 when the identifier is not found
	 * (id 0).
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Any "CLASS_CF_DELETE_REFRESH" broadcast triggers a full reload through onRefresh.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CLASS_CF_DELETE_REFRESH".equals(action)) {
				onRefresh(pullToRefreshLayout);
			}
		}
	};
	
	@SuppressLint({ "ClickableViewAccessibility", "NewApi" })
	private void initView() {
		sad_image = (RelativeLayout) findViewById(R.id.sad_image);
		tran_view_top = findViewById(R.id.tran_view_top);
		// Spacer as tall as the status bar, so header content starts below the translucent bar.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,getStatusBarHeight()); 
		tran_view_top.setLayoutParams(layoutParams);
		getDataTime = "0";
		Intent intent = getIntent();
		// Header is inflated with no parent and attached to the list as a header view further
		// down.
		list_head_zone = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_head_zone, null);
		userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
		time =  getIntent().getLongExtra("time", System.currentTimeMillis());
		user_avatar_img = (ImageView) list_head_zone.findViewById(R.id.user_avatar_img);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		user_avatar_identity = (TextView) list_head_zone.findViewById(R.id.user_avatar_identity);
		user_name = (TextView) list_head_zone.findViewById(R.id.user_name);
		user_phone = (TextView) list_head_zone.findViewById(R.id.user_phone);
		title_rl_bg = (RelativeLayout)findViewById(R.id.my_title_rl_bg);

		if(!"".equals(MyApplication.USER_INFO.getTrueName())){
			user_name.setText(MyApplication.USER_INFO.getTrueName());
		}
		// Keeps the first three characters, replaces the next four with stars and keeps everything
		// from index 7; "12345678901" becomes "123****8901". The value needs at least 7 characters
		// for these substring calls.
		if (MyApplication.USER_INFO.getUserName() != null) {
			String mobile = MyApplication.USER_INFO.getUserName();
			String maskNumber = new StringBuilder(String.valueOf(mobile
					.substring(0, 3))).append("****")
					.append(mobile.substring(7, mobile.length()))
					.toString();
			user_phone.setText("  手机号：" + maskNumber);
		}
		// A user type of "1" gets the teacher badge; any other value, or null, gets the parents
		// badge.
		if (MyApplication.USER_INFO.getUserType() != null && "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
			user_avatar_identity
					.setBackgroundResource(R.drawable.bg_id_teacher);
		} else {
			user_avatar_identity
					.setBackgroundResource(R.drawable.bg_id_parents);
		}
		// Stays empty when there is no thumbnail URL. The timelog query parameter is appended
		// either way, so the request URL changes with the time from the intent.
		String imgUrl = "";
		if(MyApplication.USER_INFO.getThumb_Url_100() != null && !"".equals(MyApplication.USER_INFO.getThumb_Url_100())){
			imgUrl = MyApplication.USER_INFO.getThumb_Url_100();
		}
		BitmapAjaxCallback callback = new BitmapAjaxCallback();
		callback.animation(-2);
		MyApplication.AQUERY
				.id(user_avatar_img)
				.image(imgUrl+"?timelog="+time, Constant.MEMCACHE,
						Constant.FILECACHE, 128, Constant.defPicId,
						callback);
		circle_layout = (ZoneLinearLayout) findViewById(R.id.circle_layout);
		myNameLayout = (RelativeLayout) list_head_zone.findViewById(R.id.my_name_layout);
		String url1 = MyApplication.USER_INFO.getThemes_URL();
		DownloadIMGService.setLayoutBack(myNameLayout, url1);
		// getHeight is only meaningful after the first layout pass, so the read is delayed by 300
		// ms.
		myNameLayout.postDelayed(new Runnable() {
			public void run() {
				hight = myNameLayout.getHeight();
			}
		}, 300);
		rlayout_scale = (RelativeLayout) list_head_zone.findViewById(R.id.rlayout_scale);

		mBottomView = (LinearLayout)findViewById(R.id.zone_bottom_rootview);
		mFaceRoot = (LinearLayout)findViewById(R.id.face_ll);
		mFaceSwitchBtn = (Button)findViewById(R.id.zone_input_face);
		mSendMsgBtn = (Button)findViewById(R.id.zone_input_send);
		mEditText = (EditText)findViewById(R.id.zone_input_text);

		//隐藏底部输入法整个框
		mBottomView.setVisibility(View.GONE);
		//发送按钮
		mSendMsgBtn.setOnClickListener(this);
		//点击输入框触摸事件
		mEditText.setOnTouchListener(this);
		//表情开关
		mFaceSwitchBtn.setOnClickListener(this);
		zoneListView = (PullableListView) findViewById(R.id.zone_listview);
		zoneListView.addHeaderView(list_head_zone);
		zoneListView.setOnTouchListener(this);

		// Title bar starts fully transparent; onScroll raises its alpha as the header scrolls
		// away.
		title_rl_bg.getBackground().setAlpha(0);
		zoneListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// While the header is the first visible item and the offset is under 255, alpha is
				// disY minus the current y. For example, disY 400 and a current y of 250 give 150.
				// Nothing changes while getView is still true, because disY is not measured yet.
				// Once the header scrolls off, the alpha is fixed at 255. Drawable.getAlpha exists
				// only from API 19, so NoSuchMethodError is caught and alpha keeps its old value
				// on older platforms.
				user_phone.getLocationInWindow(Location);
				Log.i("msg","======" + Location[1]);
				if(firstVisibleItem == 0 && (disY - Location[1]) < 255 ){
					if(!getView){
				        try {
							title_rl_bg.getBackground().setAlpha(disY - Location[1]);
							alpha = title_rl_bg.getBackground().getAlpha();
						} catch (NoSuchMethodError e){
							e.printStackTrace();
						}
					}
				}
				if (firstVisibleItem > 0) {
					try {
						title_rl_bg.getBackground().setAlpha(255);
						alpha = title_rl_bg.getBackground().getAlpha();
					} catch (NoSuchMethodError e) {
						e.printStackTrace();
					}
				}
			}
		});
		//获取输入法管理器，为隐藏输入法做准备
		inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initFacePage();

		// Back consumes the key event only when the emoji flag is set, resetting the flag and the
		// button icon; otherwise the system handles it.
		mEditText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode ==  KeyEvent.KEYCODE_BACK) {
					if (mIsFaceShow) {
						mIsFaceShow = false;
						mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
						return true;
					}else{
						return false;
					}
				}
				return false;
			}
		});
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// The adapter gets the handler, so it can post message 2, and the bottom bar view it shows
		// or hides.
		adapter = new PullZoneMainAdapter(this,zoneListView,handler, 0,mBottomView, time);
        // Called by the adapter to close all input: keyboard, emoji panel and bottom bar, and to
        // show MainActivity.rgs again.
        adapter.setHideSoftListener(new HideSoftListener() {
			
			@Override
			public void hide() {
				inputmanger.hideSoftInputFromWindow(
						mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				mBottomView.setVisibility(View.GONE);
				mIsFaceShow = false;
				MainActivity.rgs.setVisibility(View.VISIBLE);
			}
		});
		zoneListView.setAdapter(adapter);
		// getView starts true, so the disY measurement is deferred 500 ms until layout has
		// settled. Clearing getView then lets onScroll start changing the alpha.
		if(getView){
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					getView = false;
					user_phone.getLocationInWindow(Location);
					disY = Location[1];
					Log.i("msg","disY======" + disY);
				}
			}, 500);
		}
		initData();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish follows the default back handling.
		finish();
	}
	/**
	 * Makes no request when the "userInfo" extra is missing; otherwise asks for a page of 20
	 * starting at the current cursor.
	 */
	private void initData() {
		if (userInfo == null){
			Log.i("test", "userinfo == null");
		} else {
			apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", getDataTime);
		}

	}
	private void initFacePage(){
		faceViewPage = new FaceViewPage(mEditText,rootView,null);
		faceViewPage.initFacePage();
	}

	/**
	 * Orders entries by publish date, newest first, by comparing rhs against lhs.
	 */
	class CFVOComparator implements Comparator<CFVO> {
		
		@Override
		public int compare(CFVO lhs, CFVO rhs) {
			if(lhs == null || rhs == null) {
				return -1;
			}
			return rhs.getPublishDate().compareTo(lhs.getPublishDate());
		}
	}
	/**
	 * Shows the sad_image placeholder when newCFs is empty. Otherwise it sorts the list and pushes
	 * it to the adapter. When isLoadMore is false the adapter is reattached first, which resets
	 * the ListView scroll position.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setArapter(){


		if (MyZoneActivity.this != null && zoneListView != null && handler != null){
			if (newCFs.size() == 0) {
				sad_image.setVisibility(View.VISIBLE);
			} else {
				sad_image.setVisibility(View.GONE);
				if(!isLoadMore){
					zoneListView.setAdapter(adapter);
				}
				Collections.sort(newCFs, new CFVOComparator());
				adapter.setmData(newCFs);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the spacer sits below the top of the screen (y > 0), content is not drawn under the
		// status bar, so the spacer is hidden.
		tran_view_top.getLocationOnScreen(location);
		if(location[1] > 0){
			tran_view_top.setVisibility(View.GONE);
		}
		title_rl_bg.getBackground().setAlpha(alpha);
	}
	
	@Override
	protected void onDestroy() {
	    title_rl_bg.getBackground().setAlpha(255);
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
		
	}
	/**
	 * 访问网络-获取圈圈
	 */
	public void apiGetPersonalForumList(String User_ID,String User_Type,String Top,String Timelog){
		// Top is the page size ("20" from every caller here). Timelog is the cursor: "0" for a
		// first page, or the last entry's CreateTimelog when loading more.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(MyZoneActivity.this, "");
		
		String url = "http://school.example:8080/Api/APPCloudForum/ApiGetPersonalForumList?User_ID="+User_ID+"&User_Type="+User_Type+"&Top="+Top+"&Timelog="+Timelog;
		MyApplication.client.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// Both finish calls run, so whichever gesture is active stops its spinner. The
				// list is left untouched.
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				pullToRefreshLayout.loadmoreFinish(0);
				pullToRefreshLayout.refreshFinish(0);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				// Clearing happens only on success, so a failed refresh keeps the old entries on
				// screen.
				if ("0".equals(getDataTime)) {
					newCFs.clear();
				}
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				JSONObject jo;
				try {
					jsonObject = new JSONObject(arg1);
					// On a server-reported error, a toast shows Message and ErrorCode, and the
					// list is not updated or redrawn.
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(MyZoneActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						pullToRefreshLayout.loadmoreFinish(0);
						pullToRefreshLayout.refreshFinish(0);
					}else{
						jo = jsonObject.getJSONObject("Data");
						if (jo != null) {
							Gson gson = new Gson();
							if (jo.has("GetDataTime")) {
								if (StringUtil.notEmpty(jo.getString("GetDataTime"))) {
									getDataTime = jo.getString("GetDataTime");
								}
								try {
									if (jo.has("NewData")) {
										JSONArray newArr = jo.getJSONArray("NewData");
										if(newArr.length() != 0){
											if(newArr.length() % 20 == 0){
											}
										}
										// Each entry is parsed by Gson. The nested SourceFile,
										// Good and Comment arrays are parsed separately with
										// TypeTokens because they are generic lists. An entry
										// equal to one already held (by CFVO.equals) replaces it.
										// Inserting at the front reverses server order, but
										// setArapter sorts before display.
										for (int i = 0; i < newArr.length(); i++) {
											JSONObject jobj = newArr.getJSONObject(i);
											CFVO cfvo = gson.fromJson(jobj.toString(), CFVO.class);
											if(jobj.has("SourceFile")){
												JSONArray sourceArr = jobj.getJSONArray("SourceFile");
												List<SourceVO> sources = gson.fromJson(sourceArr.toString(), new TypeToken<List<SourceVO>>(){}.getType());
												cfvo.setSources(sources);
											}
											if(jobj.has("Good")){
												List<GoodVO> goods = gson.fromJson(jobj.getJSONArray("Good").toString(), new TypeToken<List<GoodVO>>(){}.getType());
												cfvo.setGoods(goods);
											}
											if (jobj.has("Comment")) {
												List<CommentVO> comments = gson.fromJson(jobj.getJSONArray("Comment").toString(), new TypeToken<List<CommentVO>>(){}.getType());
												cfvo.setComments(comments);
											}
											if (newCFs.contains(cfvo)) {
												newCFs.remove(cfvo);
											}
											newCFs.add(0, cfvo);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						pullToRefreshLayout.loadmoreFinish(0);
						pullToRefreshLayout.refreshFinish(0);
						// The adapter update goes through the handler, so setArapter runs on the
						// main thread's looper.
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
					pullToRefreshLayout.loadmoreFinish(0);
					pullToRefreshLayout.refreshFinish(0);
				}
			}
		});
	}
	/**
	 * Message 1 redraws the list. Message 2 comes from the adapter with a CFVO in obj; it opens
	 * the bottom bar, focuses the text box and shows the keyboard.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setArapter();
				break;
			case 2:
				commentCFVO = (CFVO)msg.obj;
				mEditText.setHint("评论");
				mBottomView.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0);
			default:
				break;
			}
		};
	};


	/**
	 * Used for both the text box and the list. It always hides the emoji panel and returns false,
	 * so normal touch handling still opens the keyboard or scrolls.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
		mFaceRoot.setVisibility(View.GONE);
		mIsFaceShow = false;
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between the emoji panel and the keyboard, swapping the button icon to match.
		case R.id.zone_input_face:
			if (!mIsFaceShow) {
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_keyboard_selector);
				mFaceRoot.setVisibility(View.VISIBLE);
				mIsFaceShow = true;
				if(mInputMethodManager.isActive()){
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
			}else{
				mFaceRoot.setVisibility(View.GONE);
				mEditText.requestFocus();
				mInputMethodManager.showSoftInput(mEditText, 0)	;
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mIsFaceShow = false;
			}
			break;
		case R.id.zone_input_send:
			String content = mEditText.getText().toString().trim();
			// Sends only non-blank trimmed text that is not from a rapid double tap; commentCFVO
			// must already have been set by message 2.
			if(!"".equals(content) && !CommonUtils.isFastDoubleClick()){
				apiAddComment(commentCFVO.getCF_ID(),content,commentCFVO.getClass_ID());
				mEditText.setText("");
				inputmanger.hideSoftInputFromWindow(
						mEditText.getWindowToken(), 0);
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mBottomView.setVisibility(View.GONE);
				mIsFaceShow = false;
				mFaceSwitchBtn.setBackgroundResource(R.drawable.chat_emotion_selector);
				mFaceRoot.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 访问网络-评论
	 */
	public void apiAddComment(String CF_ID,final String Comment,String Class_ID){
		MyApplication.getInstance().addHearder();
		// The comment text is passed through Uri.encode. On failure the text is put back into the
		// box, which the send path cleared.
		MyApplication.client.get("http://school.example:8080/api/Common/ApiAddComment?CF_ID="+CF_ID+"&Comment="+Uri.encode(Comment)+"&Class_ID="+Class_ID, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				mEditText.setText(Comment);
				LogUtil.showTost("评论失败");
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg1);
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showToast(MyZoneActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					}else{
						JSONObject jsonObject2 = jsonObject.getJSONObject("Data");
						// Finds the commented entry with CFVO.equals and appends a local CommentVO
						// with the server's AddTime and CanBeDel "1", instead of reloading the
						// list.
						int index = newCFs.indexOf(commentCFVO);
						if (index >= 0) {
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
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resetting the cursor makes a successful reply clear the list and reload the first page;
		// the delete broadcast also comes through here.
		getDataTime = "0";
		apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", getDataTime);
	}
	private boolean isLoadMore = false;
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The cursor is the CreateTimelog of the last entry in newCFs. With an empty list no
		// request is made and load-more finishes at once.
		isLoadMore = true;
		if(newCFs.size() > 0){
			apiGetPersonalForumList(userInfo.getUser_ID(), userInfo.getUserType(), "20", newCFs.get(newCFs.size()-1).getCreateTimelog());
		}else{
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
	
	/**
	 * Screen-position buffer used by onResume to check where the status bar spacer sits.
	 */
	private int[] location = new int[2];
	/**
	 * True until disY has been measured; while true, onScroll leaves the title alpha alone.
	 */
	private boolean getView = true;

}
