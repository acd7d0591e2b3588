/*
 * Lets the current user pick teachers from department and class groups, creates a chat group with
 * them and opens that group's chat screen. apiGetTeachers loads the contacts, turns each class
 * into a DepartVO group, removes the users from excludeIds and hands the groups to the adapter.
 * The adapter's check listener refreshes the confirm count from chosen(). The confirm button sends
 * the deduplicated selection to confirm, which requests a new group, broadcasts REFRESH_CHAT_GROUP
 * and starts GroupChatActivity. A FINISH_GROUP broadcast closes the screen; excludeIds and confirm
 * are protected so a subclass can override them.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChooseVotingDepartmentAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.message.ContactActivity;
import com.Tortavex.iKuihua.message.GroupChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发起群聊：从部门和班级里选教师建一个自定义群（GroupType 0），建好后进群聊。
 * showChooseGroup时顶上可以改选已有的群
 */
public class ChooseChatTeacherActivity extends UMBaseActivity {

	/**
	 * Confirm button; each check change rewrites its label to show how many distinct teachers are
	 * chosen.
	 */
	protected TextView tv_right;
	private ExpandableListView listView;
	private ChooseVotingDepartmentAdapter adapter;
	/**
	 * Groups handed to the adapter; replaced when contacts load and set on the adapter right
	 * after, so chosen() reads the same list the adapter shows.
	 */
	private List<DepartVO> groups = new ArrayList<DepartVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_teacher_chat);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(receiver, new IntentFilter("FINISH_GROUP"));
		getView(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View chooseGroup = getView(R.id.choose_group_member);
		// The shortcut to existing groups is shown only when the caller passes showChooseGroup as
		// true; without the extra it is hidden.
		chooseGroup.setVisibility(getIntent().getBooleanExtra("showChooseGroup", false) ? View.VISIBLE : View.GONE);
		chooseGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the existing-group list with its add-group option turned off; this screen
				// stays underneath it.
				startActivity(new Intent(ChooseChatTeacherActivity.this, GroupChatMemberActivity.class)
						.putExtra("showAddGroup", false));
			}
		});
		tv_right = getView(R.id.tv_right);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection only shows a toast, so confirm is never reached from here
				// with an empty list.
				List<TeacherVO> chosen = chosen();
				if (chosen.isEmpty()) {
					LogUtil.showTost("请选择教师");
				} else {
					confirm(chosen);
				}
			}
		});
		listView = getView(R.id.expandableListView);
		adapter = new ChooseVotingDepartmentAdapter(this);
		adapter.setCheckListener(new ChooseVotingDepartmentAdapter.DepartCheckListener() {
			@Override
			public void isCheck() {
				// The count is taken from scratch on each change, so a teacher checked in several
				// groups counts once.
				tv_right.setText("确定(" + chosen().size() + ")");
			}
		});
		listView.setAdapter(adapter);
		apiGetTeachers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();// 已进入选中的群
		}
	};

	/** 不能选的人的User_ID */
	protected List<String> excludeIds() {
		// Starts with the current user, so the creator never appears as a choice; confirm puts the
		// creator's name into the group name separately.
		List<String> ids = new ArrayList<String>();
		ids.add(MyApplication.USER_INFO.getUser_ID());
		return ids;
	}

	/** 选好了：建群 */
	protected void confirm(List<TeacherVO> chosen) {
		StringBuilder ids = new StringBuilder();
		// The name starts with the creator's own name and each chosen teacher follows after 、;
		// e.g. creator A with teachers B and C gives A、B、C, and the IDs become idB,idC without the
		// creator.
		StringBuilder names = new StringBuilder(MyApplication.USER_INFO.getTrueName());
		for (TeacherVO teacherVO : chosen) {
			// The comma goes before every ID except the first, so 12, 34 and 56 give 12,34,56 with
			// no trailing separator.
			ids.append(ids.length() > 0 ? "," : "").append(teacherVO.getUser_ID());
			names.append("、").append(teacherVO.getTrueName());
		}
		// A name longer than 16 characters is cut to its first 16 and gets …; a 20-character name
		// becomes 16 characters plus …, and one of exactly 16 is kept whole.
		final String groupName = names.length() > 16 ? names.substring(0, 16) + "…" : names.toString();
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		// The group name is URI-encoded because it holds Chinese text and separators; the
		// comma-joined IDs are appended as they are.
		MyApplication.client.get("http://api.example:8080/Api/ClassNotice/ApiAddUserChatGroup?UserIDs=" + ids
				+ "&GroupName=" + Uri.encode(groupName), new AsyncHttpResponseHandler() {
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
						LogUtil.showToast(ChooseChatTeacherActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						return;
					}
					JSONObject data = jsonObject.getJSONObject("Data");
					// Listeners of REFRESH_CHAT_GROUP are told about the new group before the chat
					// screen opens and this screen finishes.
					sendBroadcast(new Intent("REFRESH_CHAT_GROUP"));
					// GroupType 0 marks the new custom group; the server's GroupID and Timelog are
					// passed on together with the locally built name.
					startActivity(new Intent(ChooseChatTeacherActivity.this, GroupChatActivity.class)
							.putExtra("GroupID", data.getString("GroupID"))
							.putExtra("tv_title", groupName)
							.putExtra("GroupType", 0)
							.putExtra("Timelog", data.getString("Timelog")));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 选中的教师，按用户去重 */
	private List<TeacherVO> chosen() {
		// The list of seen IDs makes a teacher checked in several groups appear once, in the order
		// first met.
		List<TeacherVO> chosen = new ArrayList<TeacherVO>();
		List<String> ids = new ArrayList<String>();
		for (DepartVO group : groups) {
			for (TeacherVO teacherVO : group.getDepartUserInfo()) {
				if (teacherVO.isCheck() && !ids.contains(teacherVO.getUser_ID())) {
					ids.add(teacherVO.getUser_ID());
					chosen.add(teacherVO);
				}
			}
		}
		return chosen;
	}

	/** 部门和班级（只取教师）作为分组 */
	private void apiGetTeachers() {
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(this, "");
		MyApplication.client.get(ContactActivity.CONTACT_URL, new AsyncHttpResponseHandler() {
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
						LogUtil.showToast(ChooseChatTeacherActivity.this, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
						return;
					}
					// Departments come first, then one DepartVO per class built from its ClassUser
					// list, so the adapter handles both kinds of group the same way.
					groups = ContactActivity.parseDeparts(jsonObject);
					for (ClassVO classVO : ContactActivity.parseClasses(jsonObject)) {
						DepartVO group = new DepartVO();
						group.setClass_ID(classVO.getClass_ID());
						group.setName(classVO.getName());
						group.setDepartUserInfo(classVO.getClassUser());
						groups.add(group);
					}
					// Excluded users are removed from every group after the merge, so the current
					// user is hidden even when listed under several groups.
					List<String> exclude = excludeIds();
					for (DepartVO group : groups) {
						List<TeacherVO> teachers = new ArrayList<TeacherVO>();
						for (TeacherVO teacherVO : group.getDepartUserInfo()) {
							if (!exclude.contains(teacherVO.getUser_ID())) {
								teachers.add(teacherVO);
							}
						}
						// Each group gets a new filtered list in place of the one it was parsed
						// with.
						group.setDepartUserInfo(teachers);
					}
					adapter.setClasses(groups);
					adapter.notifyDataSetChanged();
					// When there is only one group it is expanded at once.
					if (groups.size() == 1) {
						listView.expandGroup(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
