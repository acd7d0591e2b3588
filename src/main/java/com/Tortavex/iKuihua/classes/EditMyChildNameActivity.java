/*
 * Renames the student passed in as the studentVO extra. Confirm posts the SID and the trimmed
 * name, and a failed request only dismisses the progress dialog. A server error is toasted with
 * its code and the screen stays open; on success it returns RESULT_OK with the new name under
 * "childName".
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改孩子姓名，返回childName
 */
public class EditMyChildNameActivity extends UMBaseActivity implements View.OnClickListener {

	private EditText child_name;
	private StudentVO studentVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_childname);
		studentVO = (StudentVO) getIntent().getSerializableExtra("studentVO");
		child_name = getView(R.id.child_name);
		child_name.setText(studentVO.getTrueName());
		getView(R.id.layout_back).setOnClickListener(this);
		getView(R.id.confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only back and confirm use this listener, so any view other than back is treated as
		// confirm.
		if (v.getId() == R.id.layout_back) {
			finish();
			return;
		}
		// Declared final so the success callback can return exactly the name that was sent.
		final String name = child_name.getText().toString().trim();
		if ("".equals(name)) {
			LogUtil.showTost("请输入孩子姓名");
			return;
		}
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("SID", studentVO.getSID());
		params.put("TrueName", name);
		MyApplication.getInstance().addHearder();
		MyApplication.client.post("http://api.example:8080/Api/Personal/ApiEditStudentName", params, new AsyncHttpResponseHandler() {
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
						LogUtil.showToast(EditMyChildNameActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						// The caller gets the name as the user typed it, not a value read from the
						// response.
						setResult(RESULT_OK, new Intent().putExtra("childName", name));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
