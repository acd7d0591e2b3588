package com.Tortavex.iKuihua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tortavex.iKuihua.adapter.FragmentTabAdapter;
import com.Tortavex.iKuihua.classes.CreateClassParentBaseInfoStepActivity;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.MenuVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.UserAvatarUpdateVo;
import com.Tortavex.iKuihua.fragment.ClassFragment;
import com.Tortavex.iKuihua.fragment.ClassViewPagerFragemnt;
import com.Tortavex.iKuihua.fragment.MemberFragment;
import com.Tortavex.iKuihua.fragment.MessageFragment;
import com.Tortavex.iKuihua.fragment.MyFragment;
import com.Tortavex.iKuihua.fragment.WorkFragment;
import com.Tortavex.iKuihua.service.PullService;
import com.Tortavex.iKuihua.service.ReConnectService;
import com.Tortavex.iKuihua.socket.UdpClient;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.StringUtil;
import com.Tortavex.iKuihua.utils.UpdateVersion;
import com.Tortavex.iKuihua.view.SizeRadioButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	public static long dian1time;

	public static long dian2time;

	public static long dian3time;
	
	public static long dian4time;
	
	private static Context context;
	
	public static Activity activity;

	private static int message=0;
	
	public static long messagetime = 0;
	
	public static long temp_messagetime = 0;
	
	public static long invitetime = 0;
	
	public static long temp_invitetime = 0;
	
	public static long classtime = 0;
	
	public static long temp_classtime = 0;
	
	public static long studenttime = 0;
	
	public static long temp_studenttime = 0;
	
	public static long membertime = 0;
	
	public static long temp_membertime = 0;

	private SharedPreferences preference = null;

	public static List<StudentVO> studentVOList;

	int sysdian=0;

	int classdian=0;
	
	int o2odian=0;
	
	int groupchat=0;
	
	public static int authority;
	
	public static String getDataTime;

	//首次推送数据包时间戳
	public static String firstPackageTimelog;
	
	public static String avatarTimelog;
	
	private DbUtils db;
	
	private List<String> list = new ArrayList<String>();
	
	private View tran_view;
	
    public static boolean isForeground=false;
    
    private AudioManager audio;
    
    public static RadioGroup rgs;
    
    public List<Fragment> fragments;
    
    private RelativeLayout work_RL;
    private SizeRadioButton radioButton;
    private SizeRadioButton radioButton1;
    private SizeRadioButton radioButton2;
    private SizeRadioButton radioButton3;
    private SizeRadioButton radioButton4;
    // 与key值相匹配的值
    public static int forumdian, homeworkdian;
    public static int dian1,dian2,dian3,dian4;//各种提醒（原来的）
    //小红点提醒
    public static int blog,school_notice,repair,student_attendance,student_leave,leave,voting,school_bullentin,school_piwen,school_usecar,school_out,school_food;
    public static int class_notice,class_work,class_score,class_vote;
    
    public SaveMemberLinstenter saveMemberLinstenter;

    private String uType;
    private String uToken;
    private boolean receiverRegistered = false;
	    
    public SaveMemberLinstenter getSaveMemberLinstenter() {
		return saveMemberLinstenter;
	}

	public void setSaveMemberLinstenter(SaveMemberLinstenter saveMemberLinstenter) {
		this.saveMemberLinstenter = saveMemberLinstenter;
	}
	
	public interface SaveMemberLinstenter{
		//保存成员
		public boolean saveMember();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		super.onCreate(savedInstanceState);
		//设置状态栏背景透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		setContentView(R.layout.activity_main_tab);
		tran_view = findViewById(R.id.tran_view);
		work_RL=(RelativeLayout) findViewById(R.id.work_RL);
        TypedArray activityStyle1 = this.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowAnimationStyle });
		
		int windowAnimationStyleResId1 = activityStyle1.getResourceId(0, 0);
		activityStyle1.recycle();
	    activityStyle1 = this.getTheme().obtainStyledAttributes(windowAnimationStyleResId1,
                        new int[] { 
	    		 android.R.attr.activityOpenEnterAnimation, // 0
                android.R.attr.activityOpenExitAnimation, // 1
	    });
	    activityOpenEnterAnimation = activityStyle1.getResourceId(0, 0);
	    activityOpenExitAnimation = activityStyle1.getResourceId(1, 0);
	    
		activityStyle1.recycle();
        
	    //头像上次更新时间
	    avatarTimelog = String.valueOf(System.currentTimeMillis());
		MyApplication.getInstance().addActivity(this);//存储到堆栈空间
    
    	//获取用户权限和相关信息
    	apiGetAuthority(0);
	
		if(!Constant.IS_RUNNING)
		{
			//程序未运行重启
			MyApplication.getInstance().restartApp();
		}
		else
		{
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(getApplicationContext());
			config.setDbName("UserAvatarDB");
			config.setDbVersion(1);
			db = DbUtils.create(config);
			
			try {
				db.createTableIfNotExist(UserAvatarUpdateVo.class);
			} catch (DbException e) {
				e.printStackTrace();
			}

			//各跟新时间数据显示的标志
			Constant.main_dian1 = (TextView) findViewById(R.id.main_dian1);
			Constant.main_dian2 = (TextView) findViewById(R.id.main_dian2);
			Constant.main_dian3 = (TextView) findViewById(R.id.main_dian3);
			Constant.main_dian4 = (TextView) findViewById(R.id.main_dian4);
			Constant.main_dian5 = (TextView) findViewById(R.id.main_dian5);
			
			// 创建 SharedPreferences 对象
			preference = getSharedPreferences(Constant.PREFS_NAME, MODE_PRIVATE);
			
			//初始化获取更新数据时间，取最新的数据时间
			getDataTime = null;
			
			firstPackageTimelog = null;
			
			//清空班级圈更新接口时间
			try {
				ClassFragment.getDataTime = "0";
				MessageFragment.noticeList.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if("1".equals(MyApplication.USER_INFO.getUserType())){ //老师
				studentVOList = new ArrayList<StudentVO>();
				Constant.CURRENT_DATABASE_NAME="TEACHER_VS_DB";
				studentVOList.clear();
			}else{ //家长
				studentVOList = new ArrayList<StudentVO>();
				Constant.CURRENT_DATABASE_NAME="PARENT_VS_DB";
				myChildrenList();
	  		}
			
			//创建 editor对象并存储用户登录信息
			if(MyApplication.USER_INFO !=null){
				uToken = MyApplication.USER_INFO.getUserToken();
				uType = MyApplication.USER_INFO.getUserType();
			}
			if(uToken != null && !"".equals(uToken)){
			     SharedPreferences.Editor prefsEditor = preference.edit();
			     prefsEditor.putString("UserToken", uToken);
				 prefsEditor.putString("UserType", uType);
				 prefsEditor.commit();
			}
			
			// 调检查更新方法
			UpdateVersion uUpdateVersion = new UpdateVersion(this);
			uUpdateVersion.checkVersion("main");
			
			audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);   
			setVolumeControlStream(AudioManager.STREAM_RING);
			
			context = this;
        	activity =this;
		
			// 底部菜单栏栏目
			rgs = (RadioGroup) findViewById(R.id.main_radiogroup);
			
			// 放置Fragment对象的fragments容器
			// 注意：这里的实例化要按照RadioButton的顺序实例化，否则Fragment会串掉
			fragments  = new ArrayList<Fragment>();
			fragments.add(new MessageFragment());
			fragments.add(new ClassViewPagerFragemnt());
			fragments.add(new WorkFragment());
			fragments.add(new MemberFragment());
			MyFragment appFragment = new MyFragment();
			appFragment.setuType(uType);
			fragments.add(appFragment);
			// 实例化FragmentTabAdapter 
			Constant.isLogin=true;
			FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.main_frame, rgs);
			
			radioButton=(SizeRadioButton) rgs.getChildAt(0);
			radioButton1=(SizeRadioButton) rgs.getChildAt(1);
			radioButton2=(SizeRadioButton) rgs.getChildAt(2);
			radioButton3=(SizeRadioButton) rgs.getChildAt(3);
			radioButton4=(SizeRadioButton) rgs.getChildAt(4);
			//初次登陆默认选中的item
			if("2".equals(uType)){
				//家长隐藏作业那一菜单
				work_RL.setVisibility(View.GONE);
				radioButton2.setVisibility(View.GONE);
				radioButton.setChecked(true);
			}else if("1".equals(uType)){
				work_RL.setVisibility(View.VISIBLE);
				radioButton2.setVisibility(View.VISIBLE);
				radioButton2.setChecked(true);//老师默认选中作业菜单
			}	
			tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener()
			{
				@Override
				public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index)
				{
					System.out.println("Extra---- " + index + " checked!!! ");
				}
			});
			
			IntentFilter filter = new IntentFilter();
			filter.addAction("CANCEL_PULL_DATA");
			filter.addAction("CANCEL_CHILD_TIP");
			filter.addAction("SET_HANDLE");
			registerReceiver(receiver, filter);
			receiverRegistered = true;
			
			UdpClient.instance().setMyhandle(myHandler);
		
			String time="0";
			if(getDataTime == null || "".equals(getDataTime)){
				
			}else{
				time=getDataTime;
			}
			
			UdpClient.instance().setCONSTENT("RedPoint"+" "+MyApplication.USER_INFO.getUserToken()+" "+time+" "+"3"+" "+MyApplication.getVersion()+"\r\n");	
			
			UdpClient.instance().sendMessage();
		}
		}catch(Exception e){
			e.printStackTrace();
			// 初始化失败（如进程被回收后没有用户信息）：和未捕获的异常一样重启应用
			MyApplication.getInstance().restartApp2();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			try
			{
				tran_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
			} catch (NoSuchMethodError e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	* 返回通知栏高度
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
	
    /**处理传回来的数据*/
	public void getRedDotInfo(int mytype,String result){
    	switch (mytype){
    	case 1:	{
    		Intent intent = new Intent();
			intent.setAction("CLASS_CF_REFRESH");  
            context.sendBroadcast(intent); 
    		break;
    	}
    	case 2: {
    		Intent intent = new Intent();
			intent.setAction("CLASS_HOMEWORK_REFRESH_NOTICE");  
            context.sendBroadcast(intent); 
    		break;
    	}
    	case 3: {
    		Intent intent = new Intent();
    		Log.i("test", "3");
			intent.setAction("MESSAGE_UPDATE");  
            context.sendBroadcast(intent); 
    		break;
    	}
    	case 4: {
    		Intent intent = new Intent();
			intent.setAction("CLASS_VIEW_REFRESH");  
            context.sendBroadcast(intent); 
    		break;
    	}
    	default:
    		break;
    	}
    	
    	RedTesk redTesk = new RedTesk();
    	redTesk.execute(result);
    	
    }


    
    public	class RedTesk extends AsyncTask<String, String, String>{

    	@Override
    	protected String doInBackground(String... params) {
    		disposeJson(params[0]);
    		return null;
    	}
    	
    }
    
	//解析红点和用户信息数据并刷新界面
	public void disposeJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (!jsonObject.getBoolean("HasError")) {
				Gson gson = new Gson();
				JSONArray mainArr = jsonObject.getJSONObject("Data").getJSONArray("RedDot");
				JSONArray users = jsonObject.getJSONObject("Data").getJSONArray("Users");
				String path = jsonObject.getJSONObject("Data").getString("Path");
				String TimeLog = jsonObject.getJSONObject("Data").getString("TimeLog");
				
				if(getDataTime == null || "0".equals(getDataTime) || "".equals(getDataTime)){
					firstPackageTimelog = TimeLog;
				}
				if(mainArr.length()>0||users.length()>0){
					getDataTime = jsonObject.getJSONObject("Data").getString("TimeLog");
				}
				
				list.clear();
				list = gson.fromJson(users.toString(), new TypeToken<List<String>>() {}.getType());

				List<UserAvatarUpdateVo> userAvatarUpdateVos = new ArrayList<UserAvatarUpdateVo>();
				
				for(String id : list)
				{
					String url1 = path+id+"/"+id+"_60";
					String url2 = path+id+"/"+id+"_100";
					//存储头像信息
					UserAvatarUpdateVo updateVo = new UserAvatarUpdateVo();
					updateVo.setTime(TimeLog);
					updateVo.setURL(url1);
					updateVo.setURL2(url2);
					updateVo.setUserID(id);
					userAvatarUpdateVos.add(updateVo);
				}
				
				if(userAvatarUpdateVos.size()>0){
					db.saveOrUpdateAll(userAvatarUpdateVos);
				}
				
				//判断时间戳的变化
				if(!TimeLog.equals(firstPackageTimelog)&&list.size()>0){
					//进行头像数据更新
					Intent intent = new Intent();
					intent.setAction("AVATAR_UPDATE");
					context.sendBroadcast(intent); 
				}
				
				int childinfodian=0;
				SharedPreferences.Editor editor = preference.edit();
				message=0;
				int _sysdian=0;
				int _o2odian=0;
				int _groupchat=0;
				
				for (int i = 0; i < mainArr.length(); i++){
					
					// 系统
					JSONObject o = mainArr.getJSONObject(i);
					if ("200".equals(o.getString("Key"))) {
						sysdian=o.getInt("Value");
						Log.i("test", "sysdian:"+sysdian);
						_sysdian=o.getInt("Value");
						editor.putInt("sysdian", sysdian);
					} else if ("201".equals(o.getString("Key"))) {
						classdian=o.getInt("Value");
						o.getInt("Value");
						editor.putInt("classdian", classdian);
					} else if ("202".equals(o.getString("Key"))) {
						o2odian=o.getInt("Value");
						Log.i("test", "o2odian:"+o2odian);
						_o2odian=o.getInt("Value");
						editor.putInt("o2odian", o2odian);
					}
					//成员提醒相关
					if ("300".equals(o.getString("Key"))) {
						temp_invitetime=o.getLong("Time");
					}else if ("301".equals(o.getString("Key"))) {
						temp_classtime=o.getLong("Time");
					}

					// 用户信息变化
					if ("400".equals(o.getString("Key"))) {
						int userinfodian=o.getInt("Value");
						editor.putInt("userinfodian", userinfodian);
					} else if ("401".equals(o.getString("Key"))) {
						int versiondian=o.getInt("Value");
						editor.putInt("versiondian", versiondian);
					}else if ("402".equals(o.getString("Key"))) {
						childinfodian=o.getInt("Value");
						temp_studenttime=o.getLong("Time");
						editor.putInt("childinfodian", childinfodian);
					}
					
					//论坛
					if ("100".equals(o.getString("Key"))) {
						forumdian = o.getInt("Value");
					}
					// 作业
					else if ("101".equals(o.getString("Key"))) {
						homeworkdian = o.getInt("Value");
					}
					// 博文
					if ("102".equals(o.getString("Key"))) {
						blog = o.getInt("Value");
					} 
					// 学校通知
					if ("203".equals(o.getString("Key"))) {
						school_notice = o.getInt("Value");
					} 
					// 调查投票
					if ("207".equals(o.getString("Key"))) {
						voting = o.getInt("Value");
					} 
					// 学校报修
					if ("208".equals(o.getString("Key"))) {
						repair = o.getInt("Value");
					} 
					// 教师请假
					if ("209".equals(o.getString("Key"))) {
						leave = o.getInt("Value");
					} 
					// 学生请假
					if ("210".equals(o.getString("Key"))) {
						student_leave = o.getInt("Value");
					} 
					// 学生考勤
					if ("211".equals(o.getString("Key"))) {
						student_attendance = o.getInt("Value");
					} 
					// 学校简报
					if ("212".equals(o.getString("Key"))) {
						school_bullentin = o.getInt("Value");
					} 
					// 批文
					if ("216".equals(o.getString("Key"))) {
						school_piwen = o.getInt("Value");
					} 
					// 校车预约
					if ("215".equals(o.getString("Key"))) {
						school_usecar = o.getInt("Value");
					} 
					// 外出预约
					if ("214".equals(o.getString("Key"))) {
						school_out = o.getInt("Value");
					} 
					// 跟家长和老师私信
					if ("213".equals(o.getString("Key"))) {
						groupchat = o.getInt("Value");
						Log.i("test", "groupchat:"+groupchat);
						_groupchat=o.getInt("Value");
					}
					// 营养食谱
					if ("217".equals(o.getString("Key"))) {
						school_food = o.getInt("Value");
					} 
					// 班级公告
					if ("201".equals(o.getString("Key"))) {
						class_notice = o.getInt("Value");
					} 
					// 学生作品
					if ("205".equals(o.getString("Key"))) {
						class_work = o.getInt("Value");
					} 
					// 班级评分
					if ("206".equals(o.getString("Key"))) {
						class_score = o.getInt("Value");
					} 
					// 班级投票
					if ("207".equals(o.getString("Key"))) {
						class_vote = o.getInt("Value");
					} 
				
					if ("1".equals(o.getString("Key"))) {
						dian1 = o.getInt("Value");
					} else if ("2".equals(o.getString("Key"))&&"2".equals(MyApplication.USER_INFO.getUserType())) {
						dian2 = o.getInt("Value");
						message=dian2;
						Log.i("test", "messageParent:"+message);
					} 
					if("1".equals(MyApplication.USER_INFO.getUserType())){
						dian2 = sysdian + o2odian+groupchat;
						Log.i("test", "dian2:"+dian2);
						message=_sysdian + _o2odian+_groupchat;
						Log.i("test", "message:"+message);
					} 
					if ("3".equals(o.getString("Key"))) {
						dian3 = o.getInt("Value");
					} 
					if ("4".equals(o.getString("Key"))) {
						dian4 = o.getInt("Value");
					} 
					// 权限状态值
					if ("500".equals(o.getString("Key"))) {
						//获取状态值通知重新获取权限
						authority = o.getInt("Value");
						myhandle.sendEmptyMessage(11);
					}
					if(mainArr.length()>1){
						temp_messagetime=mainArr.getJSONObject(1).getInt("Time");
					}
					
				}
				final int childDian = childinfodian;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(childDian>0){
							//孩子提醒
							if(temp_studenttime != 0 && studenttime != 0 && temp_studenttime > studenttime && "2".equals(MyApplication.USER_INFO.getUserType())){
								//家长身份更新
								myChildrenList();
							}
							//更新赋值
							studenttime = temp_studenttime;
						}else{
							//取消提醒
							cancleChildTip();
						}
					}
				});

				/**每个系统显示或隐藏红点*/
				handler.sendEmptyMessage(0);
				editor.commit();// 提交修改
			}else{
				if("1000".equals(jsonObject.getString("ErrorCode"))||"2000".equals(jsonObject.getString("ErrorCode"))){
					//通知断开连接
					Intent intent = new Intent();
					intent.setAction("CANCEL_PULL_DATA");  
				    context.sendBroadcast(intent); 
				}
			}
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	
    //Udp数据异步请求
    Handler myHandler = new Handler() {
  	
  	public void handleMessage(android.os.Message msg) {
  		super.handleMessage(msg);
  		
  		String result = (String) msg.obj;
  		UdpClient.instance().messageList.add(result); 
  		String redMessage = UdpClient.instance().messageList.get(0);
  		
  		try {
			JSONObject redjosn = new JSONObject(redMessage);
			
			if(redjosn!=null){
				if(redjosn.has("Data")){
					
					int length = redjosn.getJSONObject("Data").getInt("Batch");
					
					if(UdpClient.instance().messageList.size() == length+1){
						
						List<String> wholeList = new ArrayList<String>();
						
						wholeList.addAll(UdpClient.instance().messageList);
						
						for (String str:wholeList) {
							getRedDotInfo(0,str);
						}
						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
  	};
    };
    
    public Handler getHandler(){
  	  
  	Handler Handler = new Handler() {
  	  	
  	  	public void handleMessage(android.os.Message msg) {
  	  		super.handleMessage(msg);
  	  		
  	  		String result = (String) msg.obj;
  	  		UdpClient.instance().messageList.add(result); 
  	  		String redMessage = UdpClient.instance().messageList.get(0);
  	  		
  	  		try {
  				JSONObject redjosn = new JSONObject(redMessage);
  				
  				if(redjosn!=null){
  					if(redjosn.has("Data")){
  						
  						int length = redjosn.getJSONObject("Data").getInt("Batch");
  						
  						if(UdpClient.instance().messageList.size() == length+1){
  							
  							List<String> wholeList = new ArrayList<String>();
  							
  							wholeList.addAll(UdpClient.instance().messageList);
  							
  							for (String str:wholeList) {
  								getRedDotInfo(0,str);
  							}
  							
  						}
  					}
  				}
  			} catch (JSONException e) {
  				e.printStackTrace();
  			}
  	  	};
  	  };
  	  
  	  return Handler;
    }

	private Handler myhandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			//重新获取登陆用户信息和权限
			switch (msg.what)
			{
			case 11:
				if(authority >0){
					apiGetAuthority(1);
					sendBroadcast(new Intent("MENU_REFRESH"));
				}
				break;
			}
			
		};
	};
	
  	@Override
  	protected void onNewIntent(Intent intent) {
  		super.onNewIntent(intent);
  	}
  	
 // 推入气泡
   	protected static void showTip(Context context) {
   		try {
   		if (CommonUtils.validateInternet(context) == true) {
   			if(studentVOList.size() >=1){
   					//筛选家长亲友是否有建主班
   					Drawable drawableright = context.getResources().getDrawable(
   							R.drawable.btn_con_left);
   					drawableright.setBounds(0, 0, drawableright.getMinimumWidth(), drawableright.getMinimumHeight());
   					if(ClassViewPagerFragemnt.warmView!=null){
	   					ClassViewPagerFragemnt.warmView.setCompoundDrawables(null, null, drawableright, null);
						ClassViewPagerFragemnt.warmView.setVisibility(View.VISIBLE);
						ClassViewPagerFragemnt.warmView.setText("您在"+studentVOList.get(0).getClass_Name()+"的孩子需要完善信息");
						ClassViewPagerFragemnt.warmView.setOnClickListener(new View.OnClickListener() {
	   					@Override
	   					public void onClick(View arg0) {
	   						//跳转到孩子建班界面
	   						Intent intent = new Intent(context, CreateClassParentBaseInfoStepActivity.class);
	   						intent.putExtra("studentVO", studentVOList.get(0));
	   						intent.putExtra("fromMain", true);
	   						context.startActivity(intent);
	   					}
	   				});
   					}
   					if(MessageFragment.warmView!=null){
	   					MessageFragment.warmView.setCompoundDrawables(null, null, drawableright, null);
	   					MessageFragment.warmView.setVisibility(View.VISIBLE);
	   					MessageFragment.warmView.setText("您在"+studentVOList.get(0).getClass_Name()+"的孩子需要完善信息");
	   					MessageFragment.warmView.setOnClickListener(new View.OnClickListener() {
		   					@Override
		   					public void onClick(View arg0) {
		   						//跳转到孩子建班界面
		   						Intent intent = new Intent(context, CreateClassParentBaseInfoStepActivity.class);
		   						intent.putExtra("studentVO", studentVOList.get(0));
		   						intent.putExtra("fromMain", true);
		   						context.startActivity(intent);
		   					}
		   				});;
   					}
					if(MemberFragment.warmView!=null){
						MemberFragment.warmView.setCompoundDrawables(null, null, drawableright, null);
						MemberFragment.warmView.setVisibility(View.VISIBLE);
						MemberFragment.warmView.setText("您在"+studentVOList.get(0).getClass_Name()+"的孩子需要完善信息");
						MemberFragment.warmView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
									//跳转到孩子建班界面
								Intent intent = new Intent(context, CreateClassParentBaseInfoStepActivity.class);
								intent.putExtra("studentVO", studentVOList.get(0));
								intent.putExtra("fromMain", true);
								context.startActivity(intent);
							}
						});
					}
   			}
   		} else {
   			if(ClassViewPagerFragemnt.warmView!=null){
   				ClassViewPagerFragemnt.warmView.setText("当前网络不可用，请检查网络设置");
   				ClassViewPagerFragemnt.warmView.setClickable(false);
				ClassViewPagerFragemnt.warmView.setVisibility(View.VISIBLE);
   			}
   		}
   		}catch(Exception e){
   			e.printStackTrace();
   		}
   	}
   	
   	public int activityOpenEnterAnimation;
	
	public int activityOpenExitAnimation;

	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try{
		if (radioButton != null && radioButton1 != null && radioButton2 != null && radioButton3 != null && radioButton4 != null) {
			radioButton.setSize();
			radioButton1.setSize();
			radioButton2.setSize();
			radioButton3.setSize();
			radioButton4.setSize();
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(context!=null){
			try {
              Intent intent1 = new Intent(context,
                      ReConnectService.class);
              context.stopService(intent1);
              context.startService(intent1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}	

	//设置两次点击回到桌面
	 boolean backFlag = false;
	    Handler backHandler = new Handler();
	    @Override
	    public void onBackPressed() {
	        if (!backFlag) {
	        	  Toast.makeText(MainActivity.this, "再按一次回到桌面", 1000).show();
	        }else{
	        Intent i = new Intent();
	        i.setAction(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_HOME);
	        startActivity(i);
	        }

	        backFlag = true;
	        backHandler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                backFlag = false;
	            }
	        }, 1500);
	    }

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		Intent intent = new Intent(context,
                ReConnectService.class);
        Intent intent1 = new Intent(context,
                PullService.class);
        context.stopService(intent);
        context.stopService(intent1);
        CommonUtils.cancelProgressDialog();
        if(receiver!=null&&receiverRegistered){
        	unregisterReceiver(receiver);
        	receiverRegistered=false;
        	}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("CANCEL_PULL_DATA".equals(action)){
				//收到取消推数据请求后
				Intent intent1 = new Intent(context,
		                ReConnectService.class);
		        Intent intent2 = new Intent(context,
		                PullService.class);
		        context.stopService(intent1);
		        context.stopService(intent2);
			}else if("CANCEL_CHILD_TIP".equals(action)){
				//收到该广播不再显示提醒亲友 建班
				MainActivity.cancleChildTip();
			}
			
			if("SET_HANDLE".equals(action)){
				//重新设置接收udp数据的handler
				if(myHandler==null){
					myHandler = getHandler();
				}
				UdpClient.instance().setMyhandle(myHandler);
			}
		}
	};

	@SuppressLint("NewApi")
	private static void myChildrenList() {
		
		MyApplication.getInstance().addHearder();
		
		MyApplication.client
				.get("http://app-server.example:8080/Api/Personal/ApiStudentClassList",
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable arg0, String arg1) {
								super.onFailure(arg0, arg1);
							}

							@Override
							public void onSuccess(int arg0, String arg1) {
								super.onSuccess(arg0, arg1);
								CommonUtils.cancelProgressDialog();
									//进行json解析
									try {
										JSONObject jsonObject = new JSONObject(arg1);
										if (!jsonObject.getBoolean("HasError")) {
											JSONArray jo = jsonObject.getJSONArray("Data");
											List<StudentVO> UserChild = new ArrayList<StudentVO>();
											if (jo != null && !jo.isNull(0)) {
												Gson gson = new Gson();
												try{
													UserChild = gson.fromJson(jo.toString(),
															new TypeToken<List<StudentVO>>() {
															}.getType());
												}catch(Exception e){
													e.printStackTrace();
												}
												if(studentVOList!=null){
													studentVOList.clear(); 	
													for(int i=0;i<UserChild.size();i++){
														if("0".equals(UserChild.get(i).getSID())){
															studentVOList.add(UserChild.get(i));
														}
													}
												}
												//弹出气泡提醒
												handler.sendEmptyMessage(1);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
						});
	}

	static Handler handler= new Handler(){

	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
			switch(msg.what){
			case 0:
	  			if(blog>0||school_notice>0||repair>0||student_attendance>0||student_leave>0||leave>0
	  					||voting>0||school_bullentin>0||school_piwen>0||school_usecar>0||school_out>0
	  					||school_food>0||class_notice>0||class_work>0||class_score>0||class_vote>0){
	  				Constant.main_dian5.setVisibility(View.VISIBLE);
					Intent intent = new Intent();
					intent.setAction("WORK_UPDATE");  
			        context.sendBroadcast(intent); 
	  			}else{
	  				Constant.main_dian5.setVisibility(View.GONE);
					Intent intent = new Intent();
					intent.setAction("WORK_UPDATE");  
			        context.sendBroadcast(intent); 
	  			}
	  			
				try {
		  			if (dian1 > 0) {
		  				Constant.main_dian1.setVisibility(View.VISIBLE);
		  			} else {
		  				Constant.main_dian1.setVisibility(View.GONE);
		  			}
				} catch (Exception e) {
					e.printStackTrace();
				}
	  			
	  			try {
	  					if (dian2 > 0) {
	  						Constant.main_dian2.setVisibility(View.VISIBLE);
	  						if(message>0){
	  							Intent intent = new Intent();
	  							intent.setAction("MESSAGE_UPDATE");  
			        			context.sendBroadcast(intent);
			        		}
	  					} else {
	  						Constant.main_dian2.setVisibility(View.GONE);
	  					}
	  					//重新赋值时间值
	  					messagetime = temp_messagetime;
		  			} catch (Exception e) {
		  				e.printStackTrace();
		  			}
		  			
	  			try {
	  					if (dian3 > 0) {
	  						Constant.main_dian3.setVisibility(View.VISIBLE);
	  						if(temp_invitetime != 0 && temp_invitetime > invitetime){
	  							//邀请提醒 时间值发生改变即发送广播刷新
	  							Intent intent = new Intent();
	  							intent.setAction("VALIDATION_REFRESH");  
			        			context.sendBroadcast(intent);
	  						}
	  					} else {
	  						Constant.main_dian3.setVisibility(View.GONE);
	  					}
	  					if(temp_classtime != 0 &&classtime != 0 && temp_classtime > classtime){
	  						//退班提醒 时间值发生改变即发送广播刷新
	  						Intent intent = new Intent();
	  						intent.setAction("CLASS_DELETE_REFRESH");  
		        			context.sendBroadcast(intent);
	  					}
	  					//赋值邀请提醒的时间记录
	  					invitetime = temp_invitetime;
	  					classtime = temp_classtime;
	  				} catch (Exception e) {
	  					e.printStackTrace();
	  				}
	  				try {
	  					if (dian4 > 0) {
	  						Constant.main_dian4.setVisibility(View.VISIBLE);
	  					} else {
	  						Constant.main_dian4.setVisibility(View.GONE);
	  					}
	  				} catch (Exception e) {
	  					e.printStackTrace();
	  				}
			break;
			case 1:
	  			//判断是否需要弹出提醒气泡
				if(studentVOList.size()>1){
					Log.i("test", "您在"+studentVOList.get(0).getClass_Name()+"的孩子需要完善信息");
				}
				showTip(context);
			break;
			}

		};
	};
	
	protected static void cancleChildTip() {
		//判断是否需要取消提醒气泡
        if(!"1".equals(MyApplication.USER_INFO.getUserType())){
      		//如果是家长身份
      	try {
      		 if(studentVOList!=null){
	             if(studentVOList.size()>1){
	         		studentVOList.remove(0);
	         		showTip(context);
	         }else if(studentVOList.size()==1){
	      		studentVOList.remove(0);
	      		if(ClassViewPagerFragemnt.warmView!=null){
	      			ClassViewPagerFragemnt.warmView.setVisibility(View.GONE);
	      		}
	      		if(MessageFragment.warmView!=null){
	      			if(!MessageFragment.noClass){
	      				MessageFragment.warmView.setVisibility(View.GONE);
	      			}
	      		}
	      		if(MemberFragment.warmView!=null){
	      			MemberFragment.warmView.setVisibility(View.GONE);
	      		}
	         }
	         if(studentVOList.size()<1){
	      		if(ClassViewPagerFragemnt.warmView!=null){
	      			ClassViewPagerFragemnt.warmView.setVisibility(View.GONE);
	      		}
	      		if(MessageFragment.warmView!=null){
	      			if(!MessageFragment.noClass){
	      				MessageFragment.warmView.setVisibility(View.GONE);
	      			}
	      		}
	      		if(MemberFragment.warmView!=null){
	      			MemberFragment.warmView.setVisibility(View.GONE);
	      		}
	         }
         }
		}catch(Exception e){
			e.printStackTrace();
		}
		
        }
	}
	
	/*
	 * 获取用户权限
	 * */
	//参数Type=0表示不清除缓存取数据  Type=1表示清空缓存数据重新取
	public void apiGetAuthority(int type) {
			MyApplication.getInstance().addHearder();
			CommonUtils.showProgressDialog(this, "");
			String School_ID = MyApplication.USER_INFO.getSchool_ID();
			if(StringUtil.empty(School_ID))
				School_ID="0";
			String url = "http://app-server.example:8080/Api/AppMenu/ApiGetUserLimitList?IsClear="+type+"&School_ID="+School_ID;
			MyApplication.client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					CommonUtils.cancelProgressDialog();
					super.onFailure(arg0, arg1);
				}

				@Override
				public void onSuccess(int arg0, String arg1) {
					super.onSuccess(arg0, arg1);
					CommonUtils.cancelProgressDialog();
				
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							Gson gson = new Gson();
							if (!jsonObject.getBoolean("HasError")) {
								JSONArray ja = jsonObject.getJSONArray("Data");
								MyApplication.menuVOs = gson.fromJson(ja.toString(), new TypeToken<List<MenuVO>>() {
                                }.getType());
								for(int i=0;i<MyApplication.menuVOs.size();i++){
									MyApplication.menuVOMaps.put(MyApplication.menuVOs.get(i).getMenuID(), MyApplication.menuVOs.get(i));
								}
								String School_ID = MyApplication.USER_INFO.getSchool_ID();
								if(!"".equals(School_ID)&&!"null".equals(School_ID)&&School_ID!=null){
									
								}else{
									for(int i=0;i<MyApplication.menuVOs.size();i++){
										MyApplication.menuVOMaps.put(MyApplication.menuVOs.get(i).getMenuID(), MyApplication.menuVOs.get(i));
										int menuid=MyApplication.menuVOs.get(i).getMenuID();
										//没有学校时以下菜单不显示
										if(menuid==1007||menuid==1008||menuid==1009){
											MyApplication.menuVOs.get(i).setMenuStatus(0);
										}
									}
								}
							}else{
								LogUtil.showToast(MainActivity.this, jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.cancelProgressDialog();
						}
				}
			});
	}
}
