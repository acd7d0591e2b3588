/*
 * Reuses the teacher chooser to add members to an existing chat group. The group id is read before
 * super.onCreate, so it is set before the parent's setup runs. Current members passed in as Users
 * are left out of the choices. On confirm, all chosen ids go to the server in one request. On
 * success, two broadcasts tell other screens to refresh, and this one closes.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.entry.UserVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * 给自己建的群添加成员：选的是还不在群里的教师，加好后发ADD_GROUP_USER
 */
public class AddGroupChatUserActivity extends ChooseChatTeacherActivity {

	private String GroupID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GroupID = getIntent().getStringExtra("GroupID");
		super.onCreate(savedInstanceState);
		((TextView) getView(R.id.tv_title)).setText("添加群成员");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<String> excludeIds() {
		// Starts from the parent's exclusions and adds each current member; a missing Users extra
		// adds nothing.
		List<String> ids = super.excludeIds();
		List<UserVO> users = (List<UserVO>) getIntent().getSerializableExtra("Users");
		if (users != null) {
			for (UserVO user : users) {
				ids.add(user.getUserID());
			}
		}
		return ids;
	}

	@Override
	protected void confirm(List<TeacherVO> chosen) {
		StringBuilder ids = new StringBuilder();
		for (TeacherVO teacherVO : chosen) {
			// Joined with commas and no leading comma, e.g. ids 7 and 9 give "7,9".
			ids.append(ids.length() > 0 ? "," : "").append(teacherVO.getUser_ID());
		}
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get("http://api.example:8080/Api/ClassNotice/ApiAddChatUser?GroupID=" + GroupID
				+ "&UserIDs=" + ids, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The progress dialog closes on both outcomes before the body is read.
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(AddGroupChatUserActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						return;
					}
					// Reached only when the server reports no error; on error the screen stays
					// open and shows a toast.
					sendBroadcast(new Intent("ADD_GROUP_USER").putExtra("GroupID", GroupID));
					sendBroadcast(new Intent("REFRESH_CHAT_GROUP"));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
