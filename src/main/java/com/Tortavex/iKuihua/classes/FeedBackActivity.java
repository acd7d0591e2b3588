/*
 * Lets the user type feedback text, caps it at a weighted length of 200 and sends it to the
 * server. A text watcher trims any input past the cap and refreshes the remaining-count label
 * after every edit, using the same half-weight rule as the counter. Tapping submit rejects empty
 * text; otherwise it URL-encodes the text into a GET query and shows a progress dialog until the
 * request finishes. The screen closes from the back row or after the server reports success, and
 * server errors or unreadable replies are shown as toasts.
 */
package com.Tortavex.iKuihua.classes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FeedBackActivity extends UMBaseActivity implements
		View.OnClickListener {

	/**
	 * Upper bound on the weighted length from calculateLength, not on raw characters: 400 ASCII
	 * letters or 200 CJK characters both reach it.
	 */
	private static final int MAX_NUM = 200;
	private RelativeLayout layout_back;
	private EditText et_feedback;
	private TextView tv_num;
	private TextView tv_sub;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
	}

	private void initView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_back.setOnClickListener(this);
		et_feedback = (EditText) findViewById(R.id.et_feedbak);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_sub = (TextView) findViewById(R.id.tv_sub);
		tv_sub.setOnClickListener(this);
		et_feedback.addTextChangedListener(mTextWatcher);
		// Fills the label before any typing, so it starts at the full 200.
		setLeftCount();
		// Captured once so the trimmed original hint can be put back when the field loses focus
		// after being cleared on focus.
		final String hint = et_feedback.getHint().toString().trim();
		et_feedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_feedback.setHint("");
				}else {
					et_feedback.setHint(hint);
				}
			}
		});
	}
	  private void setLeftCount() {
	        // Remaining count is MAX_NUM minus the rounded weighted length; for example, "ab中"
	        // weighs 2, so 198 is shown.
	        tv_num.setText("还能输入"+String.valueOf((MAX_NUM - getInputCount())) + "个字");
	    }

	    private long getInputCount() {
	        return calculateLength(et_feedback.getText().toString());
	    }

	    /**ASCII字符按半个字统计，其他字符按一个字统计 */
	    private long calculateLength(CharSequence c) {
	        // Characters with codes 1 to 126 add 0.5, and every other code (including 0, 127 and
	        // non-ASCII) adds 1. Math.round rounds .5 up, so "abc" gives 1.5 and then 2.
	        double len = 0;
	        for (int i = 0; i < c.length(); i++) {
	            int temp = (int) c.charAt(i);
	            if (temp > 0 && temp < 127) {
					len += 0.5;
				}else {
	                len++;
	            }
	        }
	        return Math.round(len);
	    }

	    public static int getWordCount(String s) {
	        int length = 0;
	        // Each character outside 0x00-0xFF is replaced by two asterisks before the length is
	        // taken, so "abc中" becomes "abc**" and returns 5.
	        s = s.replaceAll("[^\\x00-\\xff]", "**");
	        length = s.length();
	        return length;
	    }

	private TextWatcher mTextWatcher = new TextWatcher() {
	    private int edit_start;
	    private int edit_end;
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    public void beforeTextChanged(CharSequence s, int start,
	            int count, int after) {
	    }

	    public void afterTextChanged(Editable s) {
	        // Runs after each edit. The watcher detaches itself first because the delete and
	        // setText below would otherwise call back into this method.
	        edit_start = et_feedback.getSelectionStart();
	        edit_end = et_feedback.getSelectionEnd();
	        et_feedback.removeTextChangedListener(mTextWatcher);
	        // While over the cap, deletes from one character before the selection start to the
	        // selection end and moves both ends back, so the most recently typed characters go
	        // first. For example, 201 CJK characters with the cursor at the end lose the last one.
	        while (calculateLength(s.toString()) > MAX_NUM) {
	            s.delete(edit_start - 1, edit_end);
	            edit_start--;
	            edit_end--;
	        }
	        // Writes the trimmed text back, puts the cursor where deletion stopped, then
	        // reattaches the watcher and refreshes the counter.
	        et_feedback.setText(s);
	        et_feedback.setSelection(edit_start);
	        et_feedback.addTextChangedListener(mTextWatcher);
	        setLeftCount();
	    }
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_sub:
			checkPost();
			break;
		default:
			break;
		}
	}
	private void checkPost() {
		String et_value = et_feedback.getText().toString();
		if (et_value.equals("")||et_value == null) {
			LogUtil.showTost("反馈内容不能为空");
			return;
		}else {
			submitFeedBack(et_value);
		}
	}
	private void submitFeedBack(String content) {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		String comment = "";
		// If encoding throws, comment stays empty and the request is still sent with an empty
		// Content value.
		try {
			comment = URLEncoder.encode(content, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://api.example:8080/Api/Common/ApiFeedback?Content=" + comment;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String responseString) {
				super.onSuccess(statusCode, responseString);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// When HasError is true, shows the server Message with its ErrorCode and keeps
					// the screen open; when false, shows Message and closes the screen. Missing
					// keys or a non-JSON body fall into the catch and show a generic failure
					// toast.
					boolean login = jsonObject.getBoolean("HasError");
					if (login) {
						String message = jsonObject.getString("Message");
						String ErrorCode = jsonObject.getString("ErrorCode");
						LogUtil.showToast(FeedBackActivity.this, message, ErrorCode);
					} else {
						String message = jsonObject.getString("Message");
						LogUtil.showTost(message);
						FeedBackActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showTost("提交失败，请稍后重试");
				}
			}
		});
	}
}
