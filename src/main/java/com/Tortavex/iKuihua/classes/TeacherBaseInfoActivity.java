/*
 * Collects a teacher's name and gender and posts them to the user-initialize endpoint. The name
 * field is prefilled from the global user info. The gender field opens a full-screen list popup
 * that is built anew on each tap, and the chosen row writes the label. The next button turns the
 * label into "1" or "0" and calls upUser, which on success updates the global user info and opens
 * MainActivity. The FROMLOGIN extra makes back return to LoginActivity.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.GenderPopAdapter;
import com.Tortavex.iKuihua.login.LoginActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class TeacherBaseInfoActivity extends BaseInfoActivity implements View.OnClickListener{
	private Button nextStep;
	private EditText nickName;
	private TextView gender;
	
	/**
	 * Read once from the intent; onBackPressed uses it to choose between returning to login and
	 * normal back.
	 */
	private boolean FROMLOGIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_base_info);
		FROMLOGIN = getIntent().getBooleanExtra("FROMLOGIN", false);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView(){
		RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		nextStep = (Button) findViewById(R.id.next_step);
		nickName = (EditText) findViewById(R.id.nick_name);
		gender = (TextView) findViewById(R.id.gender);
		
		nextStep.setOnClickListener(this);
		gender.setOnClickListener(this);
		// Prefills only when a true name is known; otherwise the field keeps its layout default.
		if(MyApplication.USER_INFO.getTrueName() != null){
			nickName.setText(MyApplication.USER_INFO.getTrueName());
		}
	}
	
	/**
	 * Holds the last popup choice, starting at 男. The next button reads the gender label, not this
	 * field.
	 */
	String genderstr = "男";
	PopupWindow popupWindow;
    private void getPopupWindow() {
    	
	    // Only delegates, so each call replaces popupWindow with a new instance.
	    initPopuptWindow();
	} 
	GenderPopAdapter  genderPopAdapter;
	
	private void initPopuptWindow() {
	    View contactView = LayoutInflater.from(this).inflate(R.layout.class_pop_window, null);
	    // Hides the keyboard before the popup covers the screen. With no focused view,
	    // getCurrentFocus returns null, and the resulting exception is caught and logged.
	    try {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    ListView listView = (ListView)contactView.findViewById(R.id.listview);
	    View bgView = contactView.findViewById(R.id.pop_bg_view);
	    TextView title = (TextView)contactView.findViewById(R.id.title);
	    genderPopAdapter = new GenderPopAdapter(this);
	    title.setText("选择性别");
	    listView.setAdapter(genderPopAdapter); 
	    // A touch on the background closes the popup and clears the field; returning false lets
	    // the touch continue.
	    bgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(popupWindow != null){
            		popupWindow.dismiss();
                    popupWindow = null;
            	}
                return false;
            }
       });
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Row 0 sets male; any other row sets female.
				if(position==0){
					gender.setText("男");
					genderstr="男";
				}else{
					gender.setText("女");
					genderstr="女";
				}
				if(popupWindow != null){
            		popupWindow.dismiss();
                    popupWindow = null;
            	}
			}
		});
	    WindowManager windowManager = getWindowManager();
	    Display display = windowManager.getDefaultDisplay();
	    // Sized to the full display, so the background view covers the screen behind the list.
	    popupWindow = new PopupWindow(contactView,display.getWidth() ,display.getHeight());
	    popupWindow.setFocusable(true);
	    popupWindow.update();
	    popupWindow.setOutsideTouchable(true);
	    // A background drawable is set so that outside touches can dismiss the popup.
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step:
			String TrueName = nickName.getText().toString();
			String sexStr = gender.getText().toString();
			// An empty label means no gender was chosen, so a toast is shown and no request is
			// sent. Any text other than 男 maps to "0".
			if("".equals(sexStr)){
				LogUtil.showTost("请选择性别");
				break;
			}
			if("男".equals(sexStr)){
				upUser(TrueName, "1");
			}else{
				upUser(TrueName, "0");
			}
			break;
		case R.id.gender:
			getPopupWindow();
			// getPopupWindow has just built popupWindow, so it is non-null here; it is shown
			// anchored to the bottom of the window.
			popupWindow.showAtLocation (v, Gravity.BOTTOM,  -1, -1);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// When opened from login, back starts LoginActivity and finishes this screen instead of
		// popping the stack.
		if(FROMLOGIN){
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * 更改个人信息
	 * @param TrueName
	 * @param Sex
	 */
	public void upUser(String TrueName, final String Sex){
		// Adds the shared client headers, shows a progress dialog, then posts TrueName and Sex as
		// form params. If HasError is true, Message and ErrorCode are shown in a toast and the
		// method stops. The dialog is cancelled on every path.
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("TrueName", TrueName);
		params.put("Sex", Sex);
		MyApplication.client.post("http://app-server.example:8080/Api/User/ApiUserIsInitialize", params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(TeacherBaseInfoActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						CommonUtils.cancelProgressDialog();
						return;
					}
					// The global user info changes only after the server accepts the update, and
					// then takes the values that were sent.
					MyApplication.USER_INFO.setTrueName(TrueName);
					MyApplication.USER_INFO.setSex(Sex);
					Intent i = new Intent();
					i.setClass(TeacherBaseInfoActivity.this,MainActivity.class);
					// MainActivity is started without finishing this screen.
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
	
	
	
}
