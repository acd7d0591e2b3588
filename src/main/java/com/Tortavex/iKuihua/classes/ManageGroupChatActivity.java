/*
 * Shows a chat group's members and lets the user rename the group or leave it, using GET requests
 * whose JSON replies carry HasError, Message, ErrorCode and Data. onCreate reads GroupType before
 * initView, because initView and gridviewInit use it to decide whether the exit button, the name
 * row and the trailing add-member cell appear. initView then reads GroupID and GroupName from the
 * intent and loads the members. Each successful load rebuilds the grid from groupMembers, and an
 * "ADD_GROUP_USER" broadcast triggers a reload. Renaming or leaving sends a "CHANGE_GROUP_NAME" or
 * "EXIT_GROUP" broadcast.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.GroupChatGridViewAdapter;
import com.Tortavex.iKuihua.entry.UserVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MyGridView;
import com.Tortavex.iKuihua.view.SetGroupChatNameWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManageGroupChatActivity  extends UMBaseActivity{
    private TextView group_number_TV;
	private RelativeLayout name_RL;
	private Button exit_group_btn;
	private TextView confirm;
	private MyGridView gridView;
	private TextView edit_group_ED;
	private RelativeLayout top_view;
	private RelativeLayout layout_back;
	private SetGroupChatNameWindow groupChatNameWindow;
	private String GroupID;
	private String GroupName;
	private int GroupType = 0;// 0.自己创建的 ；1. 不是自己创建的
	/**
	 * Members as last loaded from the server. When GroupType is 0, gridviewInit appends one
	 * placeholder with an empty UserID as the final entry.
	 */
	private List<UserVO>	groupMembers=new ArrayList<UserVO>();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_group_chat);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ADD_GROUP_USER");
		// Registered before initView starts the first load, so a reload request that arrives while
		// the screen is open is caught; onDestroy unregisters it.
		registerReceiver(broadcastReceiver, intentFilter);
		GroupType = getIntent().getIntExtra("GroupType", 0);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
 	private void initView(){
 		name_RL = (RelativeLayout) getView(R.id.name_RL);
 		top_view = (RelativeLayout) getView(R.id.top_view);
 		exit_group_btn = (Button) getView(R.id.exit_group_btn);
 		// Leaving goes through a confirmation dialog; tipDelete calls apiExitGroup only on the
 		// positive button.
 		exit_group_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDelete();
			}
		});
 		confirm = (TextView) getView(R.id.confirm);
 		confirm.setVisibility(View.GONE);
 		edit_group_ED = (TextView) getView(R.id.edit_group_ED);
 		edit_group_ED.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rename window is created once and keeps its confirm listener; later taps
				// only show it again below top_view.
				if(groupChatNameWindow == null){
					groupChatNameWindow = new SetGroupChatNameWindow(ManageGroupChatActivity.this);
					groupChatNameWindow.setConfirmListener(new SetGroupChatNameWindow.ConfirmListener() {
						@Override
						public void confirm(String name) {
							// length() counts UTF-16 chars, so a one-character name gets the toast
							// "group name must be at least two characters", while "AB" or two
							// Chinese characters are sent.
							if(name.length()<2){
								LogUtil.showTost("群名称至少两个字！");
							}else {
                                apiChangeGroupName(GroupID, name);
							}
						}
					});
				}
    			groupChatNameWindow.showAsDropDown(top_view);
			}
		});
 		group_number_TV = (TextView) getView(R.id.group_number_TV);
 		gridView = (MyGridView) findViewById(R.id.member_gridlist);
		layout_back 		= (RelativeLayout) getView(R.id.layout_back);

		layout_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if(GroupType == 0){// 0 自己创建的 1.非 自己创建的
			exit_group_btn.setVisibility(View.VISIBLE);
	 		name_RL.setVisibility(View.VISIBLE);
		}else{
			exit_group_btn.setVisibility(View.GONE);
	 		name_RL.setVisibility(View.GONE);
		}
 		// GroupID must be set before apiGetDataList, which puts it in the request; the rename,
 		// exit and reload calls also read this field later.
 		GroupID = getIntent().getStringExtra("GroupID");
 		GroupName = getIntent().getStringExtra("GroupName");
 		edit_group_ED.setText(GroupName);
 		apiGetDataList(GroupID);
	}
 	private void gridviewInit(){
 		// A transparent selector removes the default highlight on touched cells.
 		gridView.setSelector(new ColorDrawable(0));
        // 如果是自己创建的群组 就添加 添加群成员的 功能
        if(GroupType == 0){
            UserVO groupMemberVo=new UserVO();
            groupMemberVo.setUserID("");
            groupMembers.add(groupMemberVo);
        }
        GroupChatGridViewAdapter adapter2 = new GroupChatGridViewAdapter(groupMembers,ManageGroupChatActivity.this);
        // Width allows one column per entry plus one spare. For example, 3 members plus the
        // placeholder give size 4, length 5 and width 5 × dp_60 pixels; with NO_STRETCH each
        // column stays exactly dp_60 wide.
        int length = groupMembers.size()+1;
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        float dimensionPixelOffset = getResources().getDimension(R.dimen.dp_60);
        params.width = length * (int) dimensionPixelOffset;
		gridView.setLayoutParams(params);
		gridView.setColumnWidth((int) dimensionPixelOffset);

		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setAdapter(adapter2);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Only the owner's grid reacts, and only to the last cell, which is the
                // placeholder; the member list passed on still contains that placeholder.
                if(GroupType ==0){
                    if(position == groupMembers.size()-1){// 添加群成员
                        startActivity(new Intent(ManageGroupChatActivity.this,AddGroupChatUserActivity.class)
                                .putExtra("GroupID", GroupID)
                                .putExtra("Users", (Serializable)groupMembers));
                    }
                }
			}
		});
	}
	/**
	 * Each "ADD_GROUP_USER" broadcast reloads the members for the current GroupID, which rebuilds
	 * the grid and the count label.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("ADD_GROUP_USER".equals(action) ) {
	            apiGetDataList(GroupID);
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	/*--------------------------------------------------------------------API接口 ---------------------------------------------------------------------*/
	/*********************************获取群组对象**************************************************/
	public void apiGetDataList(String GroupID) {
		CommonUtils.showProgressDialog(this, "");
		String url = "http://app.example:8080/Api/ClassNotice/ApiGetChatUsersList?GroupID=" +GroupID ;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ManageGroupChatActivity.this, jsonObject.getString("Message"),	jsonObject.getString("ErrorCode"));
					} else {
						Gson gson = new Gson();
						List<UserVO> noticeList = new ArrayList<UserVO>();
						if (jsonObject.has("Data")) {
							JSONArray ja = jsonObject.getJSONArray("Data");
							// Cleared only once Data is present, so an error reply or a missing
							// Data key leaves the previous members and grid as they were.
							groupMembers.clear();
							try {
								List<UserVO> temp_noticeList = null;
								temp_noticeList = gson.fromJson(ja.toString(),
										new TypeToken<List<UserVO>>() {
										}.getType());
								groupMembers.addAll(temp_noticeList);
								// The count is written before gridviewInit adds the placeholder,
								// so it counts real members only, e.g. 3 for three members.
								group_number_TV.setText("全部群成员("+groupMembers.size()+")");
                                // A new adapter and a new item listener are set on each successful
                                // load.
                                gridviewInit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}

    /*********************************修改群名称**************************************************/
	public void apiChangeGroupName(String GroupID,final String GroupName) {
		CommonUtils.showProgressDialog(this, "");
		// Uri.encode keeps spaces and non-ASCII characters in the name intact in the query string;
		// GroupID is appended unchanged.
		String url = "http://app.example:8080/api/ClassNotice/ApiUpdateChatGroup?GroupID="+GroupID+"&GroupName="+Uri.encode(GroupName);
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ManageGroupChatActivity.this, jsonObject.getString("Message"),	jsonObject.getString("ErrorCode"));
					} else {
                        LogUtil.showTost("修改群名称成功！");
                        // Only this label is updated here; the new name is also broadcast so any
                        // registered receiver can pick it up.
                        edit_group_ED.setText(GroupName);
                        sendBroadcast(new Intent("CHANGE_GROUP_NAME").putExtra("GroupName",GroupName));
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
    /*********************************退群 ，解散**************************************************/
	public void apiExitGroup(final String GroupID) {
		CommonUtils.showProgressDialog(this, "");
        // The user ID and type come from MyApplication.USER_INFO, so the request removes that
        // stored user from the group.
        String UserID = MyApplication.USER_INFO.getUser_ID();
        String UserType= MyApplication.USER_INFO.getUserType();
		String url = "http://app.example:8080/api/ClassNotice/ApiRemoveChatUser?GroupID="+GroupID+"&UserID="+UserID+"&UserType="+UserType;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable t, String s) {
				super.onFailure(t, s);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				CommonUtils.cancelProgressDialog();
				super.onSuccess(statusCode, content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(ManageGroupChatActivity.this, jsonObject.getString("Message"),	jsonObject.getString("ErrorCode"));
					} else {
						// The broadcast names the group that was left and is sent before finish;
						// on an error reply or a failed request the screen stays open.
						sendBroadcast(new Intent("EXIT_GROUP").putExtra("GroupID",GroupID));
						finish();
					}
				} catch (Exception e) {
					CommonUtils.cancelProgressDialog();
					e.printStackTrace();
				}
			}
		});
	}
	/*------------------------------------------------------------弹出对话框-------------------------------------------------------*/
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否删除？");
		builder.setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						apiExitGroup(GroupID);
					}
				});
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
