/*
 * Reuses the submission detail screen with its own layout so a teacher can post an evaluation.
 * super.onCreate loads and shows the submission, and this class adds a submit action. That action
 * posts the text for the same SID and WorkID, then broadcasts CLASS_HOMEWORK_TEACHER_EVALUATE and
 * closes.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 老师点评一个学生提交的作业；点评后作业详情重新加载
 */
public class HomeworkTeacherEvaluateActivity extends HomeworkParentDetailActivity {

	private EditText evaluate_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, because that call sets the layout through layoutId.
		evaluate_edit = (EditText) getView(R.id.evaluate_edit);
		getView(R.id.title_right_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = evaluate_edit.getText().toString().trim();
				// The text is trimmed, so an evaluation made only of spaces is rejected.
				if (text.length() == 0) {
					LogUtil.showTost("请输入点评内容");
					return;
				}
				evaluate(text);
			}
		});
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_homework_teacher_evaluate;
	}

	private void evaluate(String text) {
		RequestParams params = new RequestParams();
		params.put("SID", workSubmitVo.getSID());
		params.put("WorkID", workSubmitVo.getWorkID());
		params.put("EvaluateSRC", text);
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.post("http://homework.example:8080/Api/AppCloudWork/ApiEvaluateWork", params, new AsyncHttpResponseHandler() {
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
						// On an error the message is toasted and the typed evaluation is kept.
						LogUtil.showToast(HomeworkTeacherEvaluateActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						return;
					}
					sendBroadcast(new Intent("CLASS_HOMEWORK_TEACHER_EVALUATE"));
					LogUtil.showTost("点评成功");
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
