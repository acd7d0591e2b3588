/*
 * Shows another parent of a child in a class, with actions to change their relation, call them, or
 * remove them from the class. The relation is chosen in RoleChooesActivity, and this screen
 * listens for Constant.INVITE_PARENT_SELECT_ROLE to update the shown relation. A relation change
 * or a successful removal sets RESULT_OK; only the removal closes the screen.
 */
package com.Tortavex.iKuihua.classes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.comm.Constant;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * 孩子的其他家长：查看、改关系、移出班级、打电话
 */
public class MyChildParentInfoActivity extends UMBaseActivity implements View.OnClickListener {

	private ParentVO parentVO;
	private String classId;
	private TextView parent_rela;

	/**
	 * Any INVITE_PARENT_SELECT_ROLE broadcast received while this screen exists replaces the
	 * relation with its rolestr extra and sets RESULT_OK without finishing.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			parentVO.setRela(intent.getStringExtra("rolestr"));
			parent_rela.setText(parentVO.getRela());
			MyChildParentInfoActivity.this.setResult(RESULT_OK);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_parent_info);
		parentVO = (ParentVO) getIntent().getSerializableExtra("parentVO");
		classId = getIntent().getStringExtra("CLASS_ID");
		((TextView) getView(R.id.tv_title)).setText("家长信息");
		((TextView) getView(R.id.parent_name)).setText(parentVO.getTrueName());
		((TextView) getView(R.id.parent_phone)).setText(parentVO.getUserName());
		parent_rela = getView(R.id.parent_rela);
		parent_rela.setText(parentVO.getRela());
		parent_rela.setOnClickListener(this);
		getView(R.id.layout_back).setOnClickListener(this);
		getView(R.id.call_parent).setOnClickListener(this);
		getView(R.id.remove_parent).setOnClickListener(this);
		// The remove action is hidden when the parent shown is the signed-in user. A null User_ID
		// keeps it visible.
		if (parentVO.getUser_ID() != null && parentVO.getUser_ID().equals(MyApplication.USER_INFO.getUser_ID())) {
			getView(R.id.remove_parent).setVisibility(View.GONE);
		}
		// This registration is paired with the unregister in onDestroy, so the receiver is active
		// for the whole life of the activity.
		registerReceiver(receiver, new IntentFilter(Constant.INVITE_PARENT_SELECT_ROLE));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.parent_rela:
			Intent intent = new Intent(this, RoleChooesActivity.class);
			intent.putExtra("fromType", "InviteParent");
			intent.putExtra("fromMangerClass", true);
			// User_ID is sent as a long and SID as an int. If parsing fails the error is printed
			// and the role screen still opens. Because User_ID is parsed first, a non-numeric
			// User_ID leaves out both extras.
			try {
				intent.putExtra("User_ID", Long.parseLong(parentVO.getUser_ID()));
				intent.putExtra("SID", Integer.parseInt(parentVO.getSID()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			startActivity(intent);
			break;
		case R.id.call_parent:
			// ACTION_DIAL only opens the dialer with the number filled in; it does not place the
			// call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + parentVO.getUserName())));
			break;
		case R.id.remove_parent:
			new AlertDialog.Builder(this).setMessage("确定将" + parentVO.getTrueName() + "移出班级？")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeParent();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}

	private void removeParent() {
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		MyApplication.client.get("http://api.example:8080/Api/Class/ApiRemoveUser?UserID=" + parentVO.getUser_ID()
				+ "&ClassID=" + classId + "&UserType=2", new AsyncHttpResponseHandler() {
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
					// On an error the message is toasted with its code and the screen stays open.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(MyChildParentInfoActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						// RESULT_OK lets the caller know this parent was removed.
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
