/*
 * Rename screen for either a department or a class, chosen by which of the "depart" and "classVO"
 * extras is present. Submitting checks the name is 3 to 12 characters, then sends a GET that
 * renames the class or the department. The department request also carries IsJoin, set through a
 * bottom yes/no dialog. On a successful response it shows the server message, broadcasts
 * CHANGE_CLASS_NAME or CHANGE_DEPARTMENT_NAME with the new name, and finishes; on an error
 * response it only shows the message.
 */
package com.Tortavex.iKuihua.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDepartmentNameActivity extends UMBaseActivity implements
		View.OnClickListener {

	private Intent intent;
	private RelativeLayout layout_back;
	private RelativeLayout join_RL;
	private TextView join_depart;
	private TextView tv_sub;
	private TextView name;
	private EditText department_name;
	private String Name;
	private TextView tv_title;
	private DepartVO depart;
	private ClassVO classVo;
	private View gender_dialog;
	private Dialog builder= null;
	/**
	 * 1 means "yes" and 0 "no"; set by genderDialog and sent only with the department request.
	 */
	private int IsJoin = 1;
	private long Class_ID = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_depart_name);
		intent = getIntent();
		// Class_ID arrives as a String extra, e.g. "42" becomes 42L; a missing or non-numeric
		// value makes parseLong throw NumberFormatException.
		Class_ID =Long.parseLong(intent.getStringExtra("Class_ID"));
		depart = (DepartVO) intent.getSerializableExtra("depart");
		classVo = (ClassVO) intent.getSerializableExtra("classVO");
		initView();
	}

	private void initView() {
		join_RL = (RelativeLayout) getView(R.id.join_RL);
		tv_title = (TextView) getView(R.id.tv_title);
		name = (TextView) getView(R.id.name);
		layout_back = (RelativeLayout) getView(R.id.layout_back);
		tv_sub = (TextView) getView(R.id.tv_sub);
		department_name = (EditText) getView(R.id.department_name);
		if (depart != null) {
			department_name.setText(depart.getName());
			name.setText("部门名称");
		}
		// If both extras are given, this block runs second, so the class name and label win and
		// the join row is hidden.
		if (classVo != null) {
			department_name.setText(classVo.getName());
			name.setText("班级名称");
			tv_title.setText("班级信息");
			join_RL.setVisibility(View.GONE);
		}
		join_depart = (TextView) getView(R.id.join_depart);
		layout_back.setOnClickListener(this);
		join_depart.setOnClickListener(this);
		tv_sub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		case R.id.tv_sub:
			Name = department_name.getText().toString();
			// Bounds are inclusive and count UTF-16 chars, so a 3-character Chinese name passes
			// and a 2-character one is rejected with a toast.
			if (Name.length() < 3 || Name.length() > 12) {
				LogUtil.showTost("名称必须在3~12个字符之间！");
				break;
			}
			// The two checks are independent; with both extras present both requests are sent.
			if (classVo != null) {
				changeClassName();
			}
			if (depart != null) {
				changeDepartment();
			}
			break;
		case R.id.join_depart:
			genderDialog();
			break;
		default:
			break;
		}

	}

	// Encodes a value for use in a URL query string
	private static String encodeParam(String value) {
		// Spaces become '+', so "A B" is sent as "A+B"; UTF-8 is always supported on Java, so the
		// raw-value fallback is not expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	private void changeClassName() {
		MyApplication.client.get("http://app.example:8080/Api/Class/ApiUpClass?Name="+ encodeParam(Name)
						+ "&ClassID=" + Class_ID+ "&SeasonID=0&CityCode=", new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							// Both branches show the server message; only the success branch
							// broadcasts and closes the screen.
							if (jsonObject.getBoolean("HasError"))
								LogUtil.showToast(
										ChangeDepartmentNameActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							else {
								LogUtil.showToast(
										ChangeDepartmentNameActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								Intent intent = new Intent();
								intent.setAction("CHANGE_CLASS_NAME");
								// The broadcast name is read from the field when the response
								// arrives, not from Name captured at submit.
								intent.putExtra("name", department_name
										.getText().toString());
								sendBroadcast(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	private void changeDepartment() {
		MyApplication.client.get("http://app.example:8080/Api/Department/ApiAppDepartment?Name="+ encodeParam(Name)
						+ "&Class_ID=" + Class_ID	+ "&IsJoin=" + IsJoin, new AsyncHttpResponseHandler() {	
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
					}

					@Override
					public void onSuccess(int arg0, String arg1) {
						super.onSuccess(arg0, arg1);
						try {
							JSONObject jsonObject = new JSONObject(arg1);
							if (jsonObject.getBoolean("HasError"))

								LogUtil.showToast(
										ChangeDepartmentNameActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
							else {
								LogUtil.showToast(
										ChangeDepartmentNameActivity.this,
										jsonObject.getString("Message"),
										jsonObject.getString("ErrorCode"));
								Intent intent = new Intent();
								intent.setAction("CHANGE_DEPARTMENT_NAME");
								intent.putExtra("name", department_name
										.getText().toString());
								sendBroadcast(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	public void showDialog(View view) {
		// Each call builds a new dialog anchored to the bottom, with a transparent background,
		// full display width and cancel on outside touch.
		builder = new Dialog(this,R.style.Dialog);  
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
		builder.setContentView(view, new RelativeLayout.LayoutParams(dm.widthPixels,RelativeLayout.LayoutParams.MATCH_PARENT));
		if (builder != null)
			builder.show();
	}

	/**
	 * Reuses the dialog_add_avatar layout with its three buttons relabeled: delete_tip is "Yes"
	 * and sets IsJoin to 1, delete_confirm is "No" and sets 0, delete_cancel only closes. The
	 * choice is mirrored in join_depart.
	 */
	public void genderDialog() {
		gender_dialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_add_avatar, null);
		TextView gender_tip = (TextView) gender_dialog
				.findViewById(R.id.delete_tip);
		TextView gender_confirm = (TextView) gender_dialog
				.findViewById(R.id.delete_confirm);
		TextView gender_cancel = (TextView) gender_dialog
				.findViewById(R.id.delete_cancel);
		gender_confirm.setText("否");
		gender_cancel.setText("取消");
		gender_tip.setText("是");
		gender_tip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				builder.cancel();
				IsJoin = 1;
				join_depart.setText("是");
			}
		});
		gender_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
				IsJoin = 0;
				join_depart.setText("否");
			}
		});
		gender_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.cancel();
			}
		});
		showDialog(gender_dialog);
	}

	@Override
	public void onBackPressed() {
		// finish() after the default back handling closes the screen.
		super.onBackPressed();
		finish();
	}
}
