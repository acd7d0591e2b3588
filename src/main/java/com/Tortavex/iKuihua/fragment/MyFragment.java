/*
 * Shows the user's own profile screen: name, masked phone number, avatar, header background, point
 * balance and small badge dots, and routes each tapped row to another screen. onCreateView
 * inflates the layout and calls initView, which fills the views from the shared
 * MyApplication.USER_INFO, branches on uType, and starts a fetch of the point balance. A broadcast
 * receiver registered on the host activity refreshes the name, avatar, points or phone when other
 * screens send the matching action. Changing the avatar runs as a chain: initDialog, then gallery
 * or camera, then crop, then onActivityResult keeps the cropped bitmap, saveBitmap writes it as a
 * JPEG, and uploadAvatar posts it and stores the returned URLs in USER_INFO. The field time is
 * appended to avatar URLs as a query value, so changing it makes the image load from a new URL
 * instead of a cached one.
 */
package com.Tortavex.iKuihua.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.AboutActivity;
import com.Tortavex.iKuihua.classes.ChangePhoneActivity;
import com.Tortavex.iKuihua.classes.ChooseBackgroundActivity;
import com.Tortavex.iKuihua.classes.EditMyActivity;
import com.Tortavex.iKuihua.classes.EditPasswordActivity;
import com.Tortavex.iKuihua.classes.MyChildrenActivity;
import com.Tortavex.iKuihua.classes.MyClassesActivity;
import com.Tortavex.iKuihua.classes.MyCollectionActivity;
import com.Tortavex.iKuihua.classes.MyRelationsActivity;
import com.Tortavex.iKuihua.classes.MyZoneActivity;
import com.Tortavex.iKuihua.classes.SettingActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.BindVO;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DataCleanManager;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.DownloadIMGService;
import com.Tortavex.iKuihua.utils.FileUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.MyTextView;
import com.Tortavex.iKuihua.webview.act.OAListActivity;
import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 描述： 我的界面
 * 
 */
@SuppressLint({ "ShowToast", "NewApi" })
public class MyFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	// Its background is switched between the teacher and parent badge drawables in initView, based
	// on USER_INFO's user type.
	TextView user_avatar_identity;
	// Badge dots toggled by showMydian from stored counters; my_child_dian is also set by
	// myChildrenList from the server's child list.
	private ImageView my_child_dian, userinfo_dian, version_dian;
	private MyTextView tv_my_child, tv_my_relative, settings, all_Dynamic,
					   my_sun_coin_text, my_sun_coin_text_1, my_b, change_bg_text, me;
	private MyTextView user_name, user_phone;
	// The avatar chooser dialog, replaced by a new instance on each showDialog call; each of the
	// dialog's three buttons cancels it before doing anything else.
	private Dialog builder = null;
	private View view;
	ImageView user_avatar_img, change_bg;
	private LinearLayout change_touch_area;
	RelativeLayout tv_my_relatives, tv_my_childs, my_name_layout, my_sun_coin,
			rl_my_collection, tv_change_pwd,  tv_my_news, tv_change_phone, tv_setting;
	/* 修改密码 */
	private MyTextView change_password;

	/** 个人信息编辑后返回  **/
	private static final int EDIT_USER_INFO = 0x04;

	/** 拍照 **/
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/** 从相册中选择 **/
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 裁剪 **/
	private static final int PHOTO_REQUEST_CUT = 3;

	/** 编辑孩子后返回  **/
	private static final int EDIT_CHILD = 0x5;

	/** 修改背景 **/
	private static final int CHOOSE_BACKGROUND = 0x09;

	/** 拍照临时文件名 **/
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	// Set only when a camera result arrives, and deleted after a crop result, so it never refers
	// to a gallery picture.
	private File tempFile;

	// Role code: "1" is treated as teacher by onClick and initView, and only "2" lets showMydian
	// show the child badge; it is null until setuType is called.
	private String uType;
	private Bitmap bitmap;
	private View tran_view_top,avatar_dialog;
	private TextView avatar_tip,avatar_confirm,avatar_cancel;
	// Opened in onCreate, which runs before onCreateView and onResume, so showMydian can read it
	// without a null check.
	private SharedPreferences preference = null;

	/** 修改头像使用 **/
	String currentTime;
	// Cache-busting stamp for the avatar URL. It is also sent to EditMyActivity and
	// MyZoneActivity, and is replaced by an AVATAR_REFRESH broadcast or a successful upload.
	long time = System.currentTimeMillis();
	// Handles the actions registered in onCreateView; several independent if blocks are used, so
	// each action is checked on its own.
	BroadcastReceiver myreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refetch happens only when the stored true name is exactly the empty string; a null
			// name does not match this check.
			if("CLASS_VIEW_REFRESH".equals(action)){
				//刷新用户信息
				if("".equals(MyApplication.USER_INFO.getTrueName())){
					//主界面收到通知,获取用户信息
					getUserInfo();
				}
			}
			if ("AVATAR_REFRESH".equals(action)) {
				// With no "time" extra the current clock is used, so the avatar URL still changes
				// and the image is reloaded.
				time = intent.getLongExtra("time", System.currentTimeMillis());
				// 刷新头像
				showAvatar();
			}
			/**刷新SCoin*/
			if ("POINT_REFRESH".equals(action)) {
				mySCoin();
			}

			/**修改手机号*/
			if (Constant.CHANGE_PHONE.equals(action)) {
				// Keeps the first 3 and last digits and masks the middle, e.g. 12345678901 gives
				// 123****8901. The number must have at least 7 characters, because substring(7,
				// length) needs that.
				String mobile =	MyApplication.USER_INFO.getUserName();
				String Phone =	new StringBuilder().append(mobile.substring(0,3)).
					append("****").append(mobile.substring(7,mobile.length())).toString();
				user_phone.setText("  手机号："+Phone);// 手机号(不可编辑)
			}

		}
	};


	// Reused output buffer for getLocationOnScreen in onResume; index 1 holds the y coordinate.
	private int[] location = new int[2];
	// Has only a default branch, so every message it receives is ignored after the base handling.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mode 0 is private mode; the same preference file holds the badge counters read by
		// showMydian.
		preference = getActivity().getSharedPreferences(Constant.PREFS_NAME,0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_my, container, false);
		
		initView();//初始化界面
		
		//注册广播接收器
		IntentFilter filter = new IntentFilter();		//班级列表刷新
		filter.addAction("CLASS_VIEW_REFRESH");
		filter.addAction("CANCEL_CHILD_TIP");			//子女角标不再提示
		filter.addAction("AVATAR_REFRESH");				//头像更换刷新
		filter.addAction("POINT_REFRESH");				//积分刷新
		filter.addAction(Constant.CHANGE_PHONE);		//修改手机号广播
		// Registered on the host activity, so broadcasts reach this fragment even while it is
		// hidden; onDestroy unregisters it.
		getActivity().registerReceiver(myreceiver, filter);
		return view;
	}
	// Looks up the platform's status bar dimension by name. getIdentifier returns 0 when no such
	// resource exists, and the result then stays 0.
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 点击事件定义
	 * */
	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; only views given this fragment as their click
		// listener in initView reach here.
		switch (v.getId()) {
		case R.id.layout_back:	// 去关于界面
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.my_name_layout: // 去编辑个人信息界面
			// Started for a result with EDIT_USER_INFO, so onActivityResult rebuilds every view
			// through initView when the editor closes.
			startActivityForResult(new Intent(getActivity(), EditMyActivity.class)
											.putExtra("uType", uType).putExtra("time",	time),EDIT_USER_INFO);
			break;
		case R.id.my_news: { // 我的空间
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), MyZoneActivity.class);
			// Passes the whole shared USER_INFO object, so it must be serializable or parcelable
			// for the intent extra.
			intent1.putExtra("userInfo",MyApplication.USER_INFO).putExtra("time", time);
			startActivity(intent1);
			break;
		}
		case R.id.user_avatar_img: // 修改用户头像
			initDialog();
			break;
		case R.id.change_bg: // 修改背景
			// onActivityResult reloads the header background only when this screen returns
			// RESULT_OK.
			startActivityForResult(new Intent(getActivity(),ChooseBackgroundActivity.class),CHOOSE_BACKGROUND);
			break;
		case R.id.my_sun_coin: { // 去阳光币界面
			Intent intent = new Intent(getActivity(), OAListActivity.class);
			intent.putExtra("TYPE","JFDH");
			getActivity().startActivity(intent);
			break;
		}
		case R.id.tv_my_childs: // 去家长或教师角色界面
			// Same row, two targets: teachers ("1") open their taught classes, and any other or
			// null uType opens the children screen.
			if ("1".equals(uType)) { // 老师--已教班级
				Intent intent_1 = new Intent(getActivity(),MyClassesActivity.class);
				getActivity().startActivity(intent_1);
			} else { // 家长--我的孩子
				Intent intent_1 = new Intent(getActivity(),MyChildrenActivity.class);
				getActivity().startActivity(intent_1);
			}
			break;
		case R.id.rl_my_collection:
			startActivity(new Intent(getActivity(),MyCollectionActivity.class));
			break;
		case R.id.tv_my_relatives: { // 跳转至我的亲友
			Intent intent1 = new Intent(getActivity(),MyRelationsActivity.class);
			getActivity().startActivity(intent1);
			break;
		}
		case R.id.setting: // 去设置界面
			startActivity(new Intent(getActivity(),SettingActivity.class));
			break;
		case R.id.change_pwd: // 修改密码
			startActivity(new Intent(getActivity(),EditPasswordActivity.class));
			break;
		case R.id.change_phone:
			startActivity(new Intent(getActivity(),ChangePhoneActivity.class));
			break;
		}
	}

	/**
	 * 初始化界面
	 * */
	private void initView() {
		// Binds views by id from the inflated layout, so it must run after view is assigned in
		// onCreateView.
		rl_my_collection = (RelativeLayout) view.findViewById(R.id.rl_my_collection);
		rl_my_collection.setOnClickListener(this);
		change_password = (MyTextView) view.findViewById(R.id.change_password);
		tv_my_relative = (MyTextView) view.findViewById(R.id.tv_my_relative);
		settings = (MyTextView) view.findViewById(R.id.settings);
		all_Dynamic = (MyTextView) view.findViewById(R.id.all_Dynamic);
		my_sun_coin_text_1 = (MyTextView) view.findViewById(R.id.my_sun_coin_text_1);
		my_b = (MyTextView) view.findViewById(R.id.my_b);
		change_bg_text = (MyTextView) view.findViewById(R.id.change_bg_text);
		me = (MyTextView) view.findViewById(R.id.me);
		my_sun_coin = (RelativeLayout) view.findViewById(R.id.my_sun_coin);
		my_sun_coin.setOnClickListener(this);
		my_sun_coin_text = (MyTextView) view.findViewById(R.id.my_sun_coin_text);
		tran_view_top = view.findViewById(R.id.tran_view_top);
		// Sizes the top spacer to the status bar height, so content below it starts under the
		// status bar; 0 height if the dimension wasn't found.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, getStatusBarHeight()); 
		tran_view_top.setLayoutParams(layoutParams);
		user_avatar_identity = (TextView) view.findViewById(R.id.user_avatar_identity);
		userinfo_dian = (ImageView) view.findViewById(R.id.userinfo_dian);
		user_name = (MyTextView) view.findViewById(R.id.user_name);
		version_dian = (ImageView) view.findViewById(R.id.version_dian);
		my_child_dian = (ImageView) view.findViewById(R.id.my_child_dian);
		// Shows a token prompt but does not return; later USER_INFO reads are either behind a null
		// check or inside the try block below.
		if (MyApplication.USER_INFO == null) { // 校验userinfo
			LogUtil.showTokenTip(getActivity());
		}

		user_avatar_img = (ImageView) view.findViewById(R.id.user_avatar_img);
		user_avatar_img.setOnClickListener(this);// 修改用户头像
		change_bg = (ImageView) view.findViewById(R.id.change_bg);
		change_bg.setOnClickListener(this);// 修改背景

		user_phone = (MyTextView) view.findViewById(R.id.user_phone);// 手机号(不可编辑)
		
		tv_my_news = (RelativeLayout) view.findViewById(R.id.my_news); 
		tv_my_news.setOnClickListener(this);
		
		tv_my_childs = (RelativeLayout) view.findViewById(R.id.tv_my_childs);
		tv_my_relatives = (RelativeLayout) view.findViewById(R.id.tv_my_relatives);
		tv_my_relatives.setOnClickListener(this);
		change_touch_area = (LinearLayout) view.findViewById(R.id.change_touch_area);
		tv_my_child = (MyTextView) view.findViewById(R.id.tv_my_child);
		// Teacher layout relabels the row to taught classes and hides the relatives row; otherwise
		// the points row is hidden and the child icon and label are set.
		if ("1".equals(uType)) {
			tv_my_child.setTextAndSize("所教班级");
			tv_my_relatives.setVisibility(View.GONE);
		} else {
			my_sun_coin.setVisibility(View.GONE);
			// NoSuchMethodError is caught so a missing drawable or text method on the running
			// platform leaves the row without an icon instead of crashing.
			try {
				Drawable left_draw = getActivity().getResources().getDrawable(
						R.drawable.icon_i_child);
				// setCompoundDrawables draws nothing unless bounds are set, so bounds are set to
				// the drawable's minimum size first.
				left_draw.setBounds(0, 0, left_draw.getMinimumWidth(),
						left_draw.getMinimumHeight());
				tv_my_child.setCompoundDrawables(left_draw, null, null, null);
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
			tv_my_child.setTextAndSize("我的孩子");
			tv_my_relatives.setVisibility(View.VISIBLE);
		}
		tv_my_childs.setOnClickListener(this);

		tv_change_pwd = (RelativeLayout) view.findViewById(R.id.change_pwd); 
		tv_change_pwd.setOnClickListener(this);

		tv_change_phone = (RelativeLayout) view.findViewById(R.id.change_phone); 
		tv_change_phone.setOnClickListener(this);

		tv_setting = (RelativeLayout) view.findViewById(R.id.setting);
		tv_setting.setOnClickListener(this);

		my_name_layout = (RelativeLayout) view.findViewById(R.id.my_name_layout);//背景
		/**修改背景**/
		if (MyApplication.USER_INFO != null) {
			String url = MyApplication.USER_INFO.getThemes_URL();
			DownloadIMGService.setLayoutBack(my_name_layout, url);
		}
		
		my_name_layout.setOnClickListener(this); // 编辑个人信息
		try {
			// A missing or empty name starts getUserInfo, which fills user_name asynchronously
			// when the response arrives.
			String name = MyApplication.USER_INFO.getTrueName();
			if (name != null && !"".equals(name)) { //真实姓名
				user_name.setTextAndSize(MyApplication.USER_INFO.getTrueName());
			}else {
				getUserInfo();
			}

			// Type "1" (case-insensitive) shows the teacher badge; a null or any other type shows
			// the parent badge.
			if (MyApplication.USER_INFO.getUserType() != null&& "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
				user_avatar_identity.setBackgroundResource(R.drawable.bg_id_teacher);
			} else {
				user_avatar_identity.setBackgroundResource(R.drawable.bg_id_parents);
			}
			if (MyApplication.USER_INFO.getUserName() != null) {
				// Same masking as the CHANGE_PHONE broadcast; a number shorter than 7 characters
				// throws, and the catch below skips the rest of this block, including showAvatar.
				String mobile =	MyApplication.USER_INFO.getUserName();
				String Phone =	new StringBuilder().append(mobile.substring(0,3)).
						append("****").append(mobile.substring(7,mobile.length())).toString();
				user_phone.setTextAndSize("  手机号："+Phone);// 手机号(不可编辑)
			}
			showAvatar();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 延迟一秒播放动画
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs one second after initView on the main thread; CommonUtils.nope may return
				// null, in which case nothing animates.
				ObjectAnimator mAnim = CommonUtils.nope(change_touch_area);
				if (mAnim != null) {
					mAnim.setRepeatCount(ObjectAnimator.INFINITE);
					mAnim.setRepeatCount(1);
					mAnim.start();
				}
			}
		}, 1000);
		// The point balance is requested on every initView call, including the rebuild after
		// returning from the profile editor.
		mySCoin();
	}

	/**显示头像*/
	protected void showAvatar() {
		// With no 100-pixel thumbnail the URL becomes just the timelog query, so AQuery falls back
		// to Constant.defPicId.
		String imgUrl="";
		if(MyApplication.USER_INFO.getThumb_Url_100() != null && !"".equals(MyApplication.USER_INFO.getThumb_Url_100())){
			imgUrl=MyApplication.USER_INFO.getThumb_Url_100();
		}
		BitmapAjaxCallback cb = new BitmapAjaxCallback();
		cb.animation(-2);
		//注意 AQuery用的MyApplication的AQuery
		MyApplication.AQUERY.id(user_avatar_img).image(imgUrl+"?timelog="+time,	
			Constant.MEMCACHE,	Constant.FILECACHE, 128, Constant.defPicId, cb);
	}

	/**初始化用户列表*/
	private void initExpandableListView() {
		try {
			// Teacher type "1" requests the taught class list; any other or null type requests the
			// children list.
			if (MyApplication.USER_INFO.getUserType() != null&& "1".equalsIgnoreCase(MyApplication.USER_INFO.getUserType())) {
				myClassList(); // 老师请求所教班级
			} else {
				myChildrenList(); // 家长请求孩子列表
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**自身重写hide**/
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Badge counters may change while the fragment is hidden, so the dots are re-read on every
		// show and hide.
		super.onHiddenChanged(hidden);
		//我的界面角标显示
		showMydian();
	}

	/**
	 * 描述：获取教师所教列表
	 */
	private void myClassList() {
		// A progress dialog is shown here and cancelled in both the failure and success callbacks.
		CommonUtils.showProgressDialog(getActivity(),"");
		MyApplication.client.get("http://api.school.example:8080/Api/Class/ApiGetUserClassList", new AsyncHttpResponseHandler() {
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
					// Server responses share one shape: a HasError flag, with Message and
					// ErrorCode on error and Data on success.
					if (jsonObject.getBoolean("HasError")) { // 有错误提示
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONArray jo = jsonObject.getJSONArray("Data");
						List<ClassVO> UserClass = new ArrayList<ClassVO>();
						// isNull(0) is also true for an empty array, so an empty Data list skips
						// parsing and the list stays empty.
						if (jo != null&& !jo.isNull(0)) {
							Gson gson = new Gson();
							try {
								UserClass = gson.fromJson(jo.toString(),
										new TypeToken<List<ClassVO>>() {
										}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**我的阳光币*/
	private void mySCoin() {
		// 获取userInfo数据中的secret
		MyApplication.getInstance().addHearder();
		// No progress dialog here, so this refresh runs without blocking the screen.
		MyApplication.client.get("http://api.school.example:8080/Api/Activity/GetUserPoint", new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					if (jsonObject.getBoolean("HasError")) { // 有错误提示
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						// Data is read as a plain number; a non-numeric value throws and the catch
						// leaves the old balance shown.
						long point = jsonObject.getLong("Data");
						my_sun_coin_text.setTextAndSize(point + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 描述：获取家长孩子列表
	 */
	@SuppressLint("NewApi")
	private void myChildrenList() {
		CommonUtils.showProgressDialog(getActivity(), "");
		// 获取userInfo数据中的secret
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.school.example:8080/Api/Personal/ApiStudentClassList", new AsyncHttpResponseHandler() {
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
					if (jsonObject.getBoolean("HasError")) { // 有错误提示
						LogUtil.showToast(getActivity(),
								jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						JSONArray jo = jsonObject.getJSONArray("Data");
						List<StudentVO> UserChild = new ArrayList<StudentVO>();
						// An empty array skips the loop, so the child dot keeps whatever state
						// showMydian last gave it.
						if (jo != null&& !jo.isNull(0)) {
							Gson gson = new Gson();
							try {
								UserChild = gson
										.fromJson(
												jo.toString(),
												new TypeToken<List<StudentVO>>() {
												}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The dot is shown at the first student whose SID is "0" and the loop
							// stops; each earlier student with another SID hides it, so the last
							// decision wins.
							for (int i = 0; i < UserChild.size(); i++) {
								if("0".equals(UserChild.get(i).getSID())){//孩子班级关系待确认
									my_child_dian.setVisibility(View.VISIBLE);
									break;
								} else {
									my_child_dian.setVisibility(View.GONE);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 注销广播 操作
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销广播接收者
		if (myreceiver != null) {
			// Pairs with registration in onCreateView; getActivity must still return the host
			// here.
			getActivity().unregisterReceiver(myreceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any progress dialog still open when the view goes away, because a pending
		// request's callback may not have run yet.
		CommonUtils.cancelProgressDialog();
	}

	@Override
	public void onPause() {
		// Ends the analytics page that onResume started, using the same page name so the two calls
		// match.
		MobclickAgent.onPageEnd("MainActivity");
		super.onPause();
	}

	/**
	 * 界面响应操作
	 */
	@Override
	public void onResume() {
		// Starts analytics page timing before the base resume; onPause ends it.
		MobclickAgent.onPageStart("MainActivity");
		super.onResume();
		me.setSize();
		user_name.setSize();
		user_phone.setSize();
		change_bg_text.setSize();
		my_b.setSize();
		my_sun_coin_text.setSize();
		my_sun_coin_text_1.setSize();
		tv_my_child.setSize();
		all_Dynamic.setSize();
		settings.setSize();
		tv_my_relative.setSize();
		change_password.setSize();
		//我的界面角标显示
		showMydian();

		// A positive y means the spacer already starts below the screen top, so it is hidden; at y
		// 0 it stays to fill the status bar area.
		tran_view_top.getLocationOnScreen(location);
		if(location[1]>0){
			tran_view_top.setVisibility(View.GONE);
		}

	}

	/**
	 * 显示我的界面小圆点
	 */
	private void showMydian() {
		/** 个人信息界面是否有提示 **/
		int userinfodian = preference.getInt("userinfodian", 0);
		/** 版本更新界面是否有提示 **/
		int versiondian = preference.getInt("versiondian", 0);
		/** 个人界面我的子女处是否有提示 **/
		int childinfodian = preference.getInt("childinfodian", 0);
		// Each dot is shown when its stored counter is above 0; a missing key reads as 0, which
		// hides the dot.
		if (userinfodian > 0) {
			userinfo_dian.setVisibility(View.VISIBLE);
		} else {
			userinfo_dian.setVisibility(View.GONE);
		}
		// Only uType "2" can show the child dot, so teachers and an unset uType always have it
		// hidden here, even if myChildrenList showed it earlier.
		if (childinfodian > 0&&"2".equals(uType)) {
			my_child_dian.setVisibility(View.VISIBLE);
		} else {
			my_child_dian.setVisibility(View.GONE);
		}
		if (versiondian > 0) {
			version_dian.setVisibility(View.VISIBLE);
		} else {
			version_dian.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取 角色身份
	 * 
	 * @return
	 */
	public String getuType() {
		// Read by the hosting code; uType controls which rows initView shows and where the
		// children row leads.
		return uType;
	}
	/**
	 * 设置 角色身份
	 * 
	 * @param uType
	 */
	public void setuType(String uType) {
		// initView reads this only while building views, so a value set after onCreateView affects
		// the layout only on the next initView run.
		this.uType = uType;
	}

	/**
	 * 描述：获取UserInfo
	 */
	private void getUserInfo() {
		// Fetches the profile, writes TrueName and the bound-user list into the shared USER_INFO,
		// then updates the name label.
		CommonUtils.showProgressDialog(getActivity(),"");
		// 获取userInfo数据中的secret
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.school.example:8080/Api/Personal/ApiGetUserInfo",new AsyncHttpResponseHandler() {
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
					if (jsonObject.getBoolean("HasError")) { // 有错误提示
						// The error path here shows only the message text, unlike the other
						// requests, which also pass the error code.
						LogUtil.showTost(jsonObject.getString("Message"));
					} else {
						Gson gson = new Gson();
						JSONObject jo = jsonObject.getJSONObject("Data");// 得到用户信息
						// Stays null when the UserBind array is missing or fails to parse, and
						// that null is still stored in USER_INFO.
						List<BindVO> UserBind = null;
						if (jo != null) {
							try {
								// 主角色
								UserBind = gson.fromJson(jo.getJSONArray("UserBind").toString(),
										new TypeToken<List<BindVO>>() {	}.getType());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// getString throws if TrueName is absent, and the outer catch then
							// skips both USER_INFO updates.
							MyApplication.USER_INFO.setTrueName(jo.getString("TrueName")); // 真实姓名
							MyApplication.USER_INFO.setUserBind(UserBind);// 关联绑定用户
							String name = MyApplication.USER_INFO.getTrueName();
							// A non-empty name also hides the profile dot; an empty one shows a
							// prompt asking the user to complete the real name.
							if (name != null && !"".equals(name)) {// 真实姓名
								user_name.setTextAndSize(MyApplication.USER_INFO.getTrueName());
								userinfo_dian.setVisibility(View.GONE);
							}else { // 提示用户完善真实姓名
								user_name.setTextAndSize("请完善真实姓名");
							}
						}// jo不为null
					}// 没有错误
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 取消子女删除提示(暂时未用)
	 */
	protected void cancleChildTip() {
		Log.e("test", "MyFragment - cancle child tip");
		try {
			// Removes the first entry only when more than one exists, so the list keeps at least
			// one student; a null list is caught below.
			if(MainActivity.studentVOList.size()>1){
				MainActivity.studentVOList.remove(0);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 描述：添加头像(拍照或者选择)
	 */
	public void initDialog() {
		// Reuses a confirmation layout and relabels its three text views as gallery, camera and
		// cancel.
		avatar_dialog = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_avatar, null);
		avatar_tip = (TextView) avatar_dialog.findViewById(R.id.delete_tip);
		avatar_confirm = (TextView)avatar_dialog.findViewById(R.id.delete_confirm);
		avatar_cancel =  (TextView)avatar_dialog.findViewById(R.id.delete_cancel);
		avatar_confirm.setText("拍照");
		avatar_cancel.setText("取消");
		avatar_tip.setText("从相册中选择");
		// The dialog is cancelled before the picker starts, so it is not left open behind the next
		// activity.
		avatar_tip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
				gallery(arg0);
			}
		});
		avatar_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.cancel();
				camera(v);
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
		// Builds a titleless dialog pinned to the bottom with a transparent window background,
		// sized to the full screen width.
		builder = new Dialog(getActivity(), R.style.Dialog);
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
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		builder.setContentView(view, new RelativeLayout.LayoutParams(
				dm.widthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The check always passes because builder was just assigned above.
        if (builder != null) {builder.show();}
	}

	/** 从相册中选择 **/
	public void gallery(View view) {
		// ACTION_PICK with an image type lets the user choose any image; the chosen Uri returns
		// under PHOTO_REQUEST_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/** 拍照 **/
	public void camera(View view) {
		// When external storage is mounted, the camera writes a full-size image to a fixed file,
		// which onActivityResult reads back; otherwise no output file is given.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			new FileUtils();
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Constant.SD_DATA_PIC, PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/***
	 * 启动结果 选择图册，相机 裁剪后 返回主页面 并更新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The gallery path checks only for data, not resultCode; a cancelled pick returns null
		// data and nothing happens.
		if (requestCode == PHOTO_REQUEST_GALLERY) {// 判断请求码和返回是否成功
			if (data != null) {// 相册
				// 获得图片的uri
				Uri uri = data.getData();
				crop(uri); // 对图片进行裁剪处理
			}

		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {// 拍照
			// The camera path expects the file from camera(); if storage was unmounted meanwhile,
			// a toast is shown instead.
			if (hasSdcard()) {

				tempFile = new File(Constant.SD_DATA_PIC, PHOTO_FILE_NAME);
				if (tempFile.exists()) {
					crop(Uri.fromFile(tempFile)); // 对图片进行裁剪处理

				} else {
					Log.i("test","无法剪裁图片");
				}

			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", 0).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {// 裁剪
			// crop asked for return-data, so the cropped image comes back as a Bitmap in the
			// "data" extra rather than as a file.
			if (data != null) {
				try {

					Log.i("test","剪裁RESULT:"+ String.valueOf(data.getParcelableExtra("data")));
					bitmap = data.getParcelableExtra("data");

					user_avatar_img.setImageBitmap(bitmap); // 用ImageView显示出来更新UI

					// Removes the camera's temporary file once the crop has returned its bitmap.
					if (tempFile != null) {
						tempFile.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The upload runs from finally, so it starts whenever a bitmap is held, even
					// if an exception was thrown above.
					if (bitmap != null) {
						saveBitmap(); //点击拍照，相册后，向服务器更新图片
					}
				}

			}
		} else if (requestCode == EDIT_USER_INFO) {// 编辑个人信息界面返回
			// Rebuilds all views from USER_INFO, which picks up edits and re-requests the point
			// balance.
			initView();
		} else if (requestCode == CHOOSE_BACKGROUND) {// 背景更换后需要刷新
			if (resultCode == Activity.RESULT_OK) {
				// The background URL is read from USER_INFO, so ChooseBackgroundActivity must
				// update it before returning RESULT_OK.
				String url = MyApplication.USER_INFO.getThemes_URL();
				DownloadIMGService.setLayoutBack(my_name_layout, url);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 剪裁出头像
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// Asks a crop activity for a 1:1 square scaled to 250 by 250 pixels and returned inline;
		// the result comes back under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 宽高比
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);// 输出宽高
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 不进行人脸识别
		intent.putExtra("return-data", true);//return-data  为 false 时不返回 data
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 保存图片 上传头像 成功后 显示
	 */
	public void uploadAvatar(final String picName) {
		try {
			// The file name comes from saveBitmap and lives in Constant.SD_DATA_PIC.
			File file = new File(Constant.SD_DATA_PIC,	picName);
			MyApplication.getInstance().addHearder();//通过addHearder添加secret
			RequestParams params = new RequestParams();
			// Adding a File can throw FileNotFoundException, which the IOException catch below
			// handles, so no request is sent.
			params.put("SourceFile", file);
			MyApplication.client.post("http://api.school.example:8080/Api/Personal/ApiChangeUserPhoto",params,
					new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
				}
				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);
					CommonUtils.cancelProgressDialog(); // 终止dialog
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						if (jsonObject.getBoolean("HasError")) { // 有错误提示
							LogUtil.showToast(getActivity(),jsonObject.getString("Message"), jsonObject
									.getString("ErrorCode"));
						} else {
							String Thumb_Url_100 = null;
							// Shared static stamp that other screens can read to tell when the
							// avatar last changed.
							MainActivity.avatarTimelog = System.currentTimeMillis()+"";
							JSONObject jo = jsonObject.getJSONObject("Data");// 得到用户信息
							MyApplication.USER_INFO.setURL(jo.get("URL").toString()); // 头像
							MyApplication.USER_INFO.setThumb_Url_60(jo.get("Thumb_Url_60").toString()); //小图
							MyApplication.USER_INFO.setThumb_Url_100(jo.get("Thumb_Url_100").toString()); //大图
							//清除缓存 释放内存和本地文件
							DataCleanManager.cleanInternalCache(getActivity());
							DataCleanManager.cleanFiles(getActivity());

							Thumb_Url_100 = jo.get("Thumb_Url_100").toString(); //大图
							if (Thumb_Url_100 != null) {
								BitmapAjaxCallback cb = new BitmapAjaxCallback();
								cb.animation(-2);
								// A new stamp both reloads the image here and is reused by later
								// showAvatar calls and the screens this fragment opens.
								time = System.currentTimeMillis();
								MyApplication.AQUERY.id(user_avatar_img).image(Thumb_Url_100+"?timelog="+time,
										Constant.MEMCACHE, Constant.FILECACHE,128, Constant.defPicId, cb);
							}
						}
						// The local JPEG is deleted after any parsed response, error or not, but
						// not in onFailure or when parsing throws.
						deletePic(picName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void deletePic(String picName) {
		try {
			File f = new File(Constant.SD_DATA_PIC+picName);
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 判断sd是否可用* */
	private boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts as usable; read-only and other states return false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/** 保存方法* */
	private void saveBitmap() {
		// The file name comes from the current time, e.g. "avatar" + stamp + ".jpg", so each save
		// gets a new name.
		Long timeStamp = System.currentTimeMillis();
		currentTime = DateUtil.getMillon(timeStamp);
		Log.e("test", "保存图片" + currentTime);
		String fileName = "avatar" + currentTime+".jpg";
		new FileUtils();
		File f = new File(Constant.SD_DATA_PIC, fileName);
		// A file with the same name is deleted first so the stream writes a fresh file.
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// Writes the cropped bitmap as JPEG at quality 90 into Constant.SD_DATA_PIC.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out); //压缩到指定目录
			out.flush();
			out.close();
			Log.i("test", "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "头像保存失败！", 0).show();
			// On a write failure the method returns early with a toast, so no upload is attempted.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "头像保存失败！", 0).show();
			return;
		}
		//以文件方式上传头像
		uploadAvatar(fileName);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for every event, so touches that reach the root and are not taken by a
		// child are consumed here and do not fall through to views beneath this fragment.
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Attaches the consuming touch listener to the root view once the view exists.
		view.setOnTouchListener(this);
	}
}
