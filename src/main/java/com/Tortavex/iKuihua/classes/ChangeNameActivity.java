/*
 * Edits a user's real name: it shows the current value from the "old_phone" extra, posts the new
 * text as TrueName together with the user, type and class IDs, and on the expected success message
 * broadcasts CHANGE_PHONE_NUMBER with the new name and type 1, then finishes.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNameActivity extends UMBaseActivity implements View.OnClickListener {
	
	private Intent intent;
	private RelativeLayout layout_back;
	private TextView tv_sub;
	private EditText new_phone_num;
	private String number;
	private int UserType = 0;
	private long Class_ID = 0;
	private long UserID = 0;
	private String old_phone;
	private TextView old_phone_num;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		intent =getIntent();
		// Each ID falls back to 0 when its extra is missing.
		Class_ID = intent.getLongExtra("Class_ID", 0);
		UserID = intent.getLongExtra("UserID", 0);
		UserType = intent.getIntExtra("UserType", 0);
		old_phone=intent.getStringExtra("old_phone");
		initView();
    }

	
	private void initView() {
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		tv_sub = (TextView) getView(R.id.tv_sub);
		new_phone_num=(EditText) getView(R.id.new_phone_num);
		old_phone_num=(TextView) getView(R.id.old_phone_num);
		old_phone_num.setText(old_phone);
		layout_back.setOnClickListener(this);
		tv_sub.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.tv_sub:
			number=new_phone_num.getText().toString();
			// Only an empty entry is rejected; a whitespace-only name passes.
			if(number.length()==0){
				LogUtil.showTost("请输入姓名！");
				break;
			}
			changeName();
			break;
		default:
			break;
		}
	}
	
	private void changeName() {
		// Numeric IDs are sent as decimal strings; BirthDay, Sex and Course go as empty strings.
		RequestParams params=new RequestParams();
		params.put("UserID", UserID+"");
		params.put("UserType", UserType+"");
		params.put("TrueName", number);
		params.put("BirthDay", "");
		params.put("Sex", "");
		params.put("Course","");
		params.put("ClassID",Class_ID+"");
		MyApplication.client.post("http://app.example:8080/Api/User/ApiAdressUpUser",params,new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						CommonUtils.cancelProgressDialog();
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							// The server message is shown whatever it says.
							LogUtil.showTost(jsonObject.getString("Message"));
							// Success is detected by exact text match with "修改成功！"; any other
							// message leaves the screen open and sends nothing.
							if("修改成功！".equals(jsonObject.getString("Message"))){
								Intent intent=new Intent("CHANGE_PHONE_NUMBER");
								intent.putExtra("UserID", UserID);
								intent.putExtra("name", number);
								intent.putExtra("UserType", UserType);
								intent.putExtra("type", 1);
								sendBroadcast(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
