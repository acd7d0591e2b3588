/*
 * Shows another user's profile: the user ID and type come from the launching intent, and the
 * screen fills in after the server answers. onCreate calls initView, which wires the views and
 * calls initData and getOtherUser. The HTTP callback parses the JSON into userInfo and childList,
 * then sends message 0 to handler, which fills the avatar, name, theme background and class list.
 * The message button calls newAddMsgGroup; its reply stores a group ID in the shared noticeVO, and
 * mhandler then opens ChatActivity. An "AVATAR_UPDATE" receiver, registered in onCreate and
 * unregistered in onDestroy, redraws the avatar once userInfo is loaded.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.MyChildrenAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DownloadIMGService;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.SystemBarTintManager;
import com.Tortavex.iKuihua.utils.UMSecondBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看别人的个人信息页面
 */
@SuppressLint({ "ResourceAsColor", "NewApi" })
public class UserDetailActivity extends UMSecondBaseActivity implements View.OnClickListener {

	// userId and userType are compared with MyApplication.USER_INFO to tell whether the profile
	// shown is the current user's own.
	private String userId ;
	private String userType ;
	private String classId ;
	private TextView tv_title;
	private ImageView user_avatar;
	private TextView my_news;
	private ImageView message;
	private ImageView phone;
	RelativeLayout user_info;
	MyChildrenAdapter myAdapter;
	private ExpandableListView my_class;
	// childList and groupList are handed to the adapter empty in initView and filled in place
	// later, before notifyDataSetChanged is called.
	private List<List<ClassVO>> childList;
	private List<String> groupList;
	private DbUtils db;
	// userInfo stays null until getOtherUser succeeds, so the click handlers and the receiver
	// check it first.
	private UserInfo userInfo;
	private View tran_view_top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the normal status
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.trans_color);
		}
		setContentView(R.layout.activity_my);
		// db must be ready before handler or receiver passes it to changeAvatarByByUserId.
		db = CommonUtils.getAvtarDb(this);
		IntentFilter intentFilter = new IntentFilter("AVATAR_UPDATE");
		registerReceiver(receiver, intentFilter);
		initView();
	}
	@SuppressLint("InlinedApi")
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// With on true the translucent-status bit is OR-ed into the window flags; with on false it
		// is masked out.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	// Reads the system dimen "status_bar_height"; getIdentifier returns 0 when it is missing, and
	// the height then stays 0.
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	private void initView() {
		tran_view_top =  findViewById(R.id.tran_view_top);
		// Sizes the top spacer to the status bar height so the header content is not covered by
		// the translucent bar.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		tran_view_top.setLayoutParams(layoutParams);
		
		// noticeVO must exist before any group request callback writes a group ID into it.
		noticeVO  = new NoticeVO();
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		Intent intent = getIntent();
		userId=intent.getStringExtra("userId");
		userType =intent.getStringExtra("userType");
		classId = intent.getStringExtra("classId");
		user_avatar = (ImageView) findViewById(R.id.user_avatar);
		my_news = (TextView) findViewById(R.id.my_news);
		phone = (ImageView) this.findViewById(R.id.phone);
		tv_title = (TextView) findViewById(R.id.tv_title);
		message = (ImageView) findViewById(R.id.message);
		my_class =  (ExpandableListView) findViewById(R.id.my_class);
		user_info =  (RelativeLayout) findViewById(R.id.my_name_layout);
		// The profile header stays hidden until handler has filled it and makes it visible.
		user_info.setVisibility(View.INVISIBLE);
		my_news.setOnClickListener(this);
		message.setOnClickListener(this);
		phone.setOnClickListener(this);
		childList = new ArrayList<List<ClassVO>>();
		groupList = new ArrayList<String>();
		my_class = (ExpandableListView) findViewById(R.id.my_class);
		myAdapter = new MyChildrenAdapter(this,groupList,childList,userType);
		my_class.setAdapter(myAdapter);
		// The profile belongs to someone else if either the ID or the type differs. A current user
		// of type "1" keeps the phone clickable, while type "2" disables it and clears its icon.
		// Handler can re-enable it later when the viewed user is type "2". On your own profile
		// both phone and message are hidden.
		if(!userId.equals(MyApplication.USER_INFO.getUser_ID())||!userType.equals(MyApplication.USER_INFO.getUserType())){
			if("1".equals(MyApplication.USER_INFO.getUserType())){
				phone.setClickable(true);
			}else if("2".equals(MyApplication.USER_INFO.getUserType())){
				phone.setClickable(false);
				phone.setBackgroundResource(0);
			}
		}else{
			phone.setVisibility(View.GONE);
			message.setVisibility(View.GONE);
		}
		// The class list shows for type "1" profiles and hides for type "2"; any other value keeps
		// the layout's default visibility.
		if("1".equals(userType)){
			my_class.setVisibility(View.VISIBLE);
		}else if("2".equals(userType)){
			my_class.setVisibility(View.GONE);
		}
		initData();
	}
	private NoticeVO noticeVO;
	/**发新消息*/
	public void newAddMsgGroup(String UserID,String Type) {
		CommonUtils.showProgressDialog(UserDetailActivity.this, "");
		String url = "http://appserver.example:8080"
				+ "/Api/ClassNotice/ApiForumAddMsgGroup?UserID=" + Uri.encode(UserID)+"&UserType="+Uri.encode(Type);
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
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(UserDetailActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
						
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						// onClick calls this method only when userInfo is non-null, so the true
						// name is available here.
						noticeVO.setGroupName(userInfo.getTrueName());
						mhandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	// Message 0 starts ChatActivity with noticeVO as an extra; both group requests send it.
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(UserDetailActivity.this, ChatActivity.class);
				startActivity(intent);
				break;
			}
		}

	};
	// Works like newAddMsgGroup but scoped to a class and does not set the group name. The chat
	// opens only when Type is "1" or "2"; any other type only stores the group ID.
	public void apiAddMsgGroup(String ClassID,String UserID,String Type){
		CommonUtils.showProgressDialog(UserDetailActivity.this, "");
		String url = "http://appserver.example:8080"
				+ "/Api/ClassNotice/ApiAddMsgGroup?ClassID=" + Uri.encode(ClassID)
				+ "&UserID=" + Uri.encode(UserID) + "&Type=" + Uri.encode(Type);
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
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(UserDetailActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));

					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						if ("1".equals(Type)||"2".equals(Type)) {
							mhandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void initData() {
		getOtherUser(userId,userType);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// A positive y means the window content already starts below the screen top. The spacer
		// would then add a second gap, so it is hidden.
		tran_view_top.getLocationOnScreen(location);
		if(location[1]>0){
			tran_view_top.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
	
	/**
	 * 获取用户详细信息
	 *
	 * @param UserID
	 * @param UserType
	 */
	public void getOtherUser(String UserID, String UserType) {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(UserDetailActivity.this, "");
		String url = "http://appserver.example:8080" + "/api/User/ApiGetOtherUser?UserID="+Uri.encode(UserID)+"&UserType="+Uri.encode(UserType);
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					CommonUtils.cancelProgressDialog();
				}

				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);
					Log.i("UserDetail", "获取别人："+arg1);
					CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(arg1);
						if (jsonObject.getBoolean("HasError")) {
							LogUtil.showTost(jsonObject.getString("Message"));
						} else {
							JSONObject jo = jsonObject.getJSONObject("Data");
							// UserClass stays null when "UserClass" is absent or fails to parse.
							// That error is caught locally, so the rest of the profile still
							// loads.
							List<ClassVO> UserClass = null;
							if(jo!=null){
								Gson gson = new Gson();
								if (jo.has("UserClass")) {
									try {
										UserClass = gson.fromJson(jo
												.getJSONArray("UserClass")
												.toString(),
												new TypeToken<List<ClassVO>>() {
												}.getType());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								// The whole Data object becomes the UserInfo. The class list and
								// the intent's userType then overwrite those two fields.
								userInfo = gson.fromJson(jo.toString(),
										UserInfo.class);
								userInfo.setUserClass(UserClass);
								// This list becomes the children of group 0; its title is added in
								// handler.
								childList.add(UserClass);
								userInfo.setUserType(userType);
								handler.sendEmptyMessage(0);
							}
						}
					} catch (Exception e) {
						// Parse failures are printed, and the progress dialog is cancelled again
						// in case it reopened.
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
				}
			});
	}
	private int[] location = new int[2];
	// Message 0 draws the loaded profile. The avatar is taken from db or URL, then the title,
	// theme background and header visibility are set.
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				CommonUtils.changeAvatarByByUserId(db, userInfo.getURL(), userInfo.getUser_ID(), user_avatar);
				tv_title.setText(userInfo.getTrueName());
				String url1 = userInfo.getThemes_URL();
				DownloadIMGService.setLayoutBack(user_info,url1);
				user_info.setVisibility(View.VISIBLE);
				// Repeats the own-profile check from initView. For another user whose type is "2",
				// the phone is re-enabled and gets its icon.
				if(userId.equals(MyApplication.USER_INFO.getUser_ID())&&userType.equals(MyApplication.USER_INFO.getUserType())){
					phone.setVisibility(View.GONE);
					message.setVisibility(View.GONE);
				}else{
					if (userInfo.getUserType()!=null) {
						if("2".equalsIgnoreCase(userInfo.getUserType())){
							phone.setClickable(true);
							phone.setBackgroundResource(R.drawable.icon_i_phone);
						}
					}
				}
				// Each successful load adds one title, "所教班级", matching the one list added to
				// childList. For example, after one load both lists hold one entry and
				// expandGroup(0) opens it.
				groupList.add("所教班级");
				myAdapter.notifyDataSetChanged();
				my_class.expandGroup(0);
				tran_view_top.getLocationOnScreen(location);
				if(location[1]>0){
					tran_view_top.setVisibility(View.GONE);
				}
				break;
			}
		};
	};
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
	
	
		@Override

	public void onReceive(Context context, Intent intent) {

	String action=intent.getAction();

	// Broadcasts that arrive before the profile has loaded are ignored, because there is no URL or
	// ID to draw yet.
	if("AVATAR_UPDATE".equals(action)&&userInfo!=null){
		CommonUtils.changeAvatarByByUserId(db, userInfo.getURL(), userInfo.getUser_ID(), user_avatar);
	}}};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			// ACTION_DIAL opens the dialer with userName as the number but does not place the
			// call.
			if(userInfo==null){
				break;
			}
			Intent i = new Intent();
			i.setAction(Intent.ACTION_DIAL);
			i.setData(Uri.parse("tel:"
					+ userInfo.getUserName()));
			startActivity(i);
			break;
		case R.id.message:
			// The message button needs a loaded user with a non-empty ID and a non-empty userType.
			if(userType!=null&&userInfo!=null&&userInfo.getUser_ID()!=null&&!"".equals(userInfo.getUser_ID())&&!"".equals(userType)){
				newAddMsgGroup(userInfo.getUser_ID(),userType);
			}
			break;
		case R.id.my_news:
			// Opens the user's zone, passing the loaded userInfo and the shared noticeVO.
			if(user_info!=null){
				if(userInfo!=null){
					Intent intent=new Intent();
					intent.setClass(UserDetailActivity.this, UserZoneActivity.class);
					intent.putExtra("userInfo", userInfo);
					intent.putExtra("noticeVO", noticeVO);
					startActivity(intent);
				}
				
			}
			break;
		default:
			break;
		}
	}

}
