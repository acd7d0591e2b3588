/*
 * Lets a user attach themselves to a class as a parent by choosing a role and a child, or turn the
 * class down when opened with fromMy or fromMain. RoleChooesActivity and ParentClassMemberActivity
 * report their choices by broadcast, and the receiver stores and shows them. Confirming posts the
 * parent relation to the server. In fromMy/fromMain mode that finishes the flow; otherwise
 * addClassUser then requests class membership. Each successful path, a refusal, or an
 * IMPROVE_JOIN_CLASS broadcast ends in handler message 0, which sends refresh broadcasts and
 * closes the screen.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：创建班级的指定角色，指定孩子<br>
 */
public class CreateClassParentBaseInfoStepActivity extends BaseInfoActivity implements View.OnClickListener
{
	private Context mContext;
	private TextView tv_right,tv_title;
	private TextView choose_role,child_name,class_name;
	private Button refuse_join;
	/**
	 * fromMy or fromMain selects the "Improve" mode, which builds the class from the student
	 * extra, shows the refuse button and skips addClassUser after the relation is saved.
	 */
	private boolean fromMy,isParent,fromMain;//从我的班级过来
	private ClassVO classvo;
	/**
	 * Filled only by the CREATE_MEMBER_SELECT_CHILD broadcast and null until a child is picked;
	 * its SID is what gets sent, not the label text.
	 */
	private StudentVO studentVO;
	private String rolestr;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_class_activity_parent_step_base_info);
		this.mContext=this;
		// The receiver stays registered for the whole life of the activity so selections made on
		// the screens started from here arrive back; onDestroy unregisters it.
		IntentFilter filter=new IntentFilter();
		filter.addAction("CREATE_CLASS_SELECT_ROLE");
		filter.addAction("CREATE_MEMBER_SELECT_CHILD");
		filter.addAction("IMPROVE_JOIN_CLASS");
		registerReceiver(receiver, filter);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 功能：初始化组件<br>
	 */
	private void initView()
	{
		fromMy=getIntent().getBooleanExtra("fromMy", false);
		isParent=getIntent().getBooleanExtra("isParent", false);
		fromMain=getIntent().getBooleanExtra("fromMain", false);
		// The classVO extra is read only for parents; in fromMy/fromMain mode it is then replaced
		// by a ClassVO built from the studentVO extra's class ID, number and name.
		if(isParent)
			this.classvo=(ClassVO)getIntent().getSerializableExtra("classVO");
		
		StudentVO studentvo=(StudentVO)getIntent().getSerializableExtra("studentVO");
		if(fromMy||fromMain){
			classvo=new ClassVO();
			classvo.setClass_ID(studentvo.getClass_ID());
			classvo.setClass_NO(studentvo.getClass_NO());
			classvo.setName(studentvo.getClass_Name());
			refuse_join=(Button)findViewById(R.id.refuse_join);
			refuse_join.setVisibility(View.VISIBLE);
			refuse_join.setOnClickListener(this);
		}
		
		//初始化控件
		class_name=(TextView)findViewById(R.id.class_name);
		// Shows name and number together, e.g. name "Class 3" and number "1024" display as "Class
		// 3(1024)".
		class_name.setText(classvo.getName()+"("+ classvo.getClass_NO()+")");
		choose_role=(TextView)findViewById(R.id.choose_role);
		child_name=(TextView)findViewById(R.id.child_name);
		tv_right=(TextView)findViewById(R.id.tv_right);
		tv_right.setOnClickListener(this);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(classvo.getName());
		choose_role.setOnClickListener(this);
		child_name.setOnClickListener(this);
		
		
		RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		Intent i0;
		switch(v.getId())
		{
		case R.id.tv_right:
			String role=choose_role.getText().toString().trim();
			String childName=child_name.getText().toString();
			// Checks run in order: role text, then child label, then the studentVO behind it, and
			// each failure only shows a toast.
			if(choose_role.getText()==null||"".equals(role))
				LogUtil.showTost("我的身份不能为空");
			else if(child_name.getText()==null||"".equals(childName))
				LogUtil.showTost("孩子姓名不能为空");
			else
			{
				// A filled child label without a delivered studentVO gives the same prompt and
				// sends no request.
				if(studentVO == null)
				{
					LogUtil.showTost("孩子姓名不能为空");
					break;
				}
				addUserParent(classvo.getClass_ID(), role, studentVO.getSID());
			}
			break;
		case R.id.choose_role:
			i0=new Intent();
	        i0.setClass(mContext, RoleChooesActivity.class);
	        i0.putExtra("fromType", "Create");
	        mContext.startActivity(i0);
			break;
		case R.id.child_name:
			Intent intent = new Intent();
			intent.setClass(mContext, ParentClassMemberActivity.class);
			intent.putExtra("classVO", classvo);
			// The member list is told which mode this screen is in, so it opens as "Improve" for
			// fromMy/fromMain and as "Create" otherwise.
			if(fromMy||fromMain)
				intent.putExtra("fromType", "Improve");
			else
				intent.putExtra("fromType", "Create");
			mContext.startActivity(intent);
			break;
		case R.id.refuse_join:
			tipDelete();
			break;
		}
	}
	
	/**
	 * Only the confirm button calls refuseToJoin; cancel just closes the dialog.
	 */
	private void tipDelete(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否确定拒绝加入此班级？");
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.dismiss();
				refuseToJoin(classvo.getClass_ID());
			}
		});

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,
					int arg1)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Sends the class ID as a GET query. On success it toasts the server message and posts message
	 * 0; on a network failure it only hides the progress dialog.
	 */
	private void refuseToJoin(String class_ID) {
		CommonUtils.showProgressDialog(this, "");
		String url= "http://school-api.example:8080/Api/Class/ApiUpClassUser?ClassID="+class_ID;
		MyApplication.client.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();;
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject=new JSONObject(arg1);
					// Responses carry HasError, Message and ErrorCode; errors are toasted with
					// their code and the screen stays open.
					boolean hasError=jsonObject.getBoolean("HasError");
					if(hasError)
						LogUtil.showToast(CreateClassParentBaseInfoStepActivity.this,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					else{
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("操作失败，请重试");
					CommonUtils.cancelProgressDialog();
				}
			}
			
		});
	}

	/**
	 * 功能：添加用户角色<br>
	 */
	public void addUserParent(String Class_ID, String Rela, String SID)
	{
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		// The body is a one-element JSON array, e.g.
		// [{"Class_ID":"12","Rela":"Father","SID":"34"}].
		JSONArray jsonArray=new JSONArray();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("Class_ID", Class_ID);
			jsonObject.put("Rela", Rela);
			jsonObject.put("SID", SID);
			jsonArray.put(jsonObject);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		// If encoding throws, he stays null and is still passed to post.
		StringEntity he=null;
		try {
			String postBody=jsonArray.toString();
			he = new StringEntity(postBody, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MyApplication.client.post(this,"http://school-api.example:8080/Api/Class/ApiAddUserParent",he,"application/json",new AsyncHttpResponseHandler(){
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
					JSONObject jsonObject=new JSONObject(arg1);
					boolean hasError=jsonObject.getBoolean("HasError");
					if(hasError)
						LogUtil.showToast(mContext,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					else{
						// Improve mode is complete once the relation is saved; create mode still
						// needs the membership request.
						if(fromMy||fromMain){
							handler.sendEmptyMessage(0);
						}else{
							addClassUser(classvo,"");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("操作失败，请重试");
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	/**
	 * Requests membership of classVO, passing remarks URL-encoded as the Request parameter; the
	 * call from addUserParent passes "", so the query ends with "&Request=".
	 */
	public void addClassUser(ClassVO classVO,String remarks){
		CommonUtils.showProgressDialog(mContext, "");
		MyApplication.getInstance().addHearder();
		String request="";
		try {
			// If encoding fails, request keeps its "" value.
			request=URLEncoder.encode(remarks,"utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MyApplication.client.get("http://school-api.example:8080/Api/Class/ApiAddClassUser?ClassID="+classVO.getClass_ID()+"&Request="+request,new AsyncHttpResponseHandler(){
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
					JSONObject jsonObject=new JSONObject(arg1);
					boolean hasError=jsonObject.getBoolean("HasError");
					if(hasError)
						LogUtil.showToast(mContext,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					else{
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
	 * Actions are matched case-insensitively. A role or child choice only updates fields and
	 * labels, while IMPROVE_JOIN_CLASS closes the screen the same way a successful request does.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action=intent.getAction();
			if("CREATE_CLASS_SELECT_ROLE".equalsIgnoreCase(action)){
				rolestr=intent.getStringExtra("rolestr");
				choose_role.setText(rolestr);
			}else if("CREATE_MEMBER_SELECT_CHILD".equalsIgnoreCase(action)){
				studentVO=(StudentVO)intent.getSerializableExtra("studentVO");
				child_name.setText(studentVO.getTrueName());
			}else if("IMPROVE_JOIN_CLASS".equalsIgnoreCase(action)){
				handler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Created on the main thread during construction, so message 0 is handled there and can update
	 * UI and finish the activity.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case 0:
				Intent intent=new Intent();
				// fromMain sends CANCEL_CHILD_TIP; fromMy and the default case both send
				// CLASS_VIEW_REFRESH. CLASS_DELETE_REFRESH is always sent afterwards, before
				// finish.
				if(fromMain)
					intent.setAction("CANCEL_CHILD_TIP");
					else if(fromMy)
						intent.setAction("CLASS_VIEW_REFRESH");
					else
						intent.setAction("CLASS_VIEW_REFRESH");
				sendBroadcast(intent);
				Intent intent3=new Intent();
				intent3.setAction("CLASS_DELETE_REFRESH");
				sendBroadcast(intent3);
				finish();

				break;
			
			
			}
		}
	};
	
	@Override
    public void onDestroy(){
    	super.onDestroy();
    	// The receiver is assigned when the object is built, so this check passes whenever
    	// onCreate registered it.
    	if(receiver!=null)
    		unregisterReceiver(receiver);
    }

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
