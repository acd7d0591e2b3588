/*
 * Lets the signed-in user edit their own profile and link a QQ or WeChat account. onCreate fills
 * the form from MyApplication.USER_INFO and, unless the intent's uType is "2", loads the subject
 * list in the background. The pickers in onClick write into the sex, courseId and courseName
 * fields, and save posts those fields together with the edited name, birthday and email. A
 * successful save or a successful bind sets RESULT_OK so the caller can react, but only a
 * successful save also closes the screen.
 */
package com.Tortavex.iKuihua.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CourseVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.utils.BindUtil;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑个人资料：姓名、性别、学科(老师)、生日、邮箱，QQ/微信绑定
 */
public class EditMyActivity extends UMBaseActivity implements View.OnClickListener {

	private EditText et_nickname, et_mail;
	private TextView tv_gender, tv_subject, tv_birthday;
	/**
	 * These hold the pending values that save sends. sex is "1" or "2" from the gender dialog, and
	 * courseId and courseName start from the profile or come from the subject dialog; a null value
	 * is sent as an empty string.
	 */
	private String sex, courseId, courseName;
	/**
	 * Starts empty and is replaced only when the course request succeeds. Until then the subject
	 * dialog shows no rows, and for uType "2" it stays empty because no request is made.
	 */
	private List<CourseVO> courses = new ArrayList<CourseVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_my);
		UserInfo user = MyApplication.USER_INFO;
		String uType = getIntent().getStringExtra("uType");
		// The time extra, which defaults to now, is appended to the avatar URL. The URL therefore
		// differs for each time value, so an image cached under an older value is not reused.
		long time = getIntent().getLongExtra("time", System.currentTimeMillis());
		if (user.getURL() != null) {
			MyApplication.AQUERY.id((ImageView) getView(R.id.user_avatar)).image(user.getURL() + "?timelog=" + time, true, true);
		}
		((TextView) getView(R.id.user_name)).setText(user.getTrueName());
		((TextView) getView(R.id.user_account)).setText(("1".equals(user.getUserType()) ? "教师 ID " : "家长 ID ") + user.getUser_ID());
		et_nickname = getView(R.id.et_nickname);
		et_mail = getView(R.id.et_mail);
		tv_gender = getView(R.id.tv_gender);
		tv_subject = getView(R.id.tv_subject);
		tv_birthday = getView(R.id.tv_birthday);
		et_nickname.setText(user.getTrueName());
		et_mail.setText(user.getEmail());
		sex = user.getSex();
		// Any sex value other than "1" or "2", including null, shows a blank gender.
		tv_gender.setText("1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "");
		courseId = user.getCourse();
		courseName = user.getCourseName();
		tv_subject.setText(courseName);
		tv_birthday.setText(user.getBirthDay());
		// For uType "2" the subject row and its divider are hidden and the course request is
		// skipped.
		if ("2".equals(uType)) {
			getView(R.id.my_subject).setVisibility(View.GONE);
			getView(R.id.subject_line).setVisibility(View.GONE);
		} else {
			getCourseList();
		}
		// Each row layout and its value text view are both routed here, so tapping either one
		// opens the same picker.
		for (int id : new int[] { R.id.layout_back, R.id.tv_sub, R.id.my_gender, R.id.my_subject, R.id.tv_subject,
				R.id.my_birthday, R.id.tv_birthday, R.id.my_qq_bind, R.id.my_WX_bind }) {
			getView(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_sub:
			save();
			break;
		case R.id.my_gender:
			new AlertDialog.Builder(this).setItems(new String[] { "男", "女" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog's row index maps to the stored code: 0 (男) becomes "1" and 1 (女)
					// becomes "2", matching the codes read in onCreate.
					sex = String.valueOf(which + 1);
					tv_gender.setText(which == 0 ? "男" : "女");
				}
			}).show();
			break;
		case R.id.my_subject:
		case R.id.tv_subject:
			// The names are built in the same order as courses, so the index of the tapped row
			// picks the matching CourseVO.
			String[] names = new String[courses.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = courses.get(i).getCourse_Name();
			}
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					courseId = courses.get(which).getCourse_ID();
					courseName = courses.get(which).getCourse_Name();
					tv_subject.setText(courseName);
				}
			}).show();
			break;
		case R.id.my_birthday:
		case R.id.tv_birthday:
			// The current text is passed as the starting date and tv_birthday as the target. save
			// later reads the birthday back from this text view rather than from a field.
			CommonUtils.api_getLocalDateWidget(this, tv_birthday.getText().toString(), tv_birthday, 0);
			break;
		case R.id.my_qq_bind:
			new BindUtil(this);
			// Request codes 100 (QQ) and 101 (WeChat) are matched in onActivityResult to mark the
			// right row as bound.
			BindUtil.umengLogin(SHARE_MEDIA.QQ, 100, this);
			break;
		case R.id.my_WX_bind:
			new BindUtil(this);
			BindUtil.umengLogin(SHARE_MEDIA.WEIXIN, 101, this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for one of the two bind codes counts. RESULT_OK is set without
		// finishing, so the caller learns of the bind once the user leaves.
		if (resultCode == RESULT_OK && (requestCode == 100 || requestCode == 101)) {
			((TextView) getView(requestCode == 100 ? R.id.my_qq_bind : R.id.my_WX_bind)).setText("已绑定");
			setResult(RESULT_OK);
		}
	}

	private void getCourseList() {
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Common/ApiGetCourseList", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// On HasError or a parse failure the previous list is kept, and the exception
					// is only printed.
					if (!jsonObject.getBoolean("HasError")) {
						courses = new Gson().fromJson(jsonObject.getJSONArray("Data").toString(),
								new TypeToken<List<CourseVO>>() {
								}.getType());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void save() {
		String name = et_nickname.getText().toString().trim();
		// A name that is empty after trimming stops the save before any request is sent.
		if ("".equals(name)) {
			LogUtil.showTost("请输入姓名");
			return;
		}
		CommonUtils.showProgressDialog(this, "");
		RequestParams params = new RequestParams();
		params.put("TrueName", name);
		// Null values become empty strings, so every key is always present in the request.
		params.put("Sex", sex == null ? "" : sex);
		params.put("Course", courseId == null ? "" : courseId);
		params.put("CourseName", courseName == null ? "" : courseName);
		// The birthday is taken from the text view that the date widget writes into.
		params.put("BirthDay", tv_birthday.getText().toString());
		params.put("Email", et_mail.getText().toString().trim());
		MyApplication.getInstance().addHearder();
		MyApplication.client.post("http://api.example:8080/Api/Personal/ApiUpdateUserInfo", params, new AsyncHttpResponseHandler() {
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
					// The server message is toasted whatever the outcome. Only when there is no
					// error is Data passed to ChooseBackgroundActivity.refreshUserInfo, and then
					// the screen closes with RESULT_OK.
					LogUtil.showTost(jsonObject.getString("Message"));
					if (!jsonObject.getBoolean("HasError")) {
						ChooseBackgroundActivity.refreshUserInfo(jsonObject.getJSONObject("Data"));
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
