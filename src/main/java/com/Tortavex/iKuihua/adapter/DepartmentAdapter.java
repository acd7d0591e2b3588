/*
 * Feeds an expandable list where each group row is a department from the list given to setClasses
 * and each child row is one entry of that department's user list. Group rows show the name, a
 * bracketed member count and an expand arrow. A management shortcut appears on a group row only
 * when the adapter type is 1 and the signed-in user's type is "2". Teacher child rows offer a
 * message action and a call action. The message action creates a message group; the response
 * stores the group id in the shared noticeVO and posts to the handler, which opens the chat screen
 * with that noticeVO.
 */
package com.Tortavex.iKuihua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.MangeDepartmentActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MemberTeacherPopupWindow;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * ListView适配器
 */
public class DepartmentAdapter extends BaseExpandableListAdapter{

	/**
	 * Set through setClasses; getGroupCount treats null as zero groups, but the per-group methods
	 * read it without a null check.
	 */
	private List<DepartVO> departVOs;

	private Context context;

	/**
	 * Only the value 1 can make the group-row management shortcut visible.
	 */
	private int type;
	/**
	 * One instance is shared by all rows. A message click writes the group name here, the
	 * group-creation response adds the group id, and the handler passes the object on as the
	 * "noticeVO" extra.
	 */
	NoticeVO noticeVO = new NoticeVO();

	/**
	 * Anchor under which the phone popup is dropped.
	 */
	View topView;
	
	/**
	 * Holds the most recently created phone popup; each phone click replaces it.
	 */
	private PopupWindow popWindow;
	
	/**
	 * Obtained once at construction and handed to the avatar loader for every teacher child row.
	 */
	private DbUtils db;

	/**
	 * Passed as the click listener to each phone popup.
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			v.getId();
		}
	};

	/**
	 * The phone popup path casts context to Activity, so context must be an Activity whenever that
	 * path can run.
	 */
	public DepartmentAdapter(Context context,View topView, int type) {
		super();
		this.context = context;
		this.topView = topView;
		this.type = type;
		db = CommonUtils.getAvtarDb(context);
	}

	public List<DepartVO> getClasses() {
		return departVOs;
	}

	public void setClasses(List<DepartVO> classes) {
		departVOs = classes;
	}

	@Override
	public int getGroupCount() {
		return departVOs == null ? 0 : departVOs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// A group whose user list is null reports zero children, so it expands to nothing.
		return departVOs.get(groupPosition).getDepartUserInfo() == null ? 0 : departVOs.get(groupPosition).getDepartUserInfo().size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return departVOs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Unlike getChildrenCount, this does not check for a null user list.
		return departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Ids are just positions; hasStableIds reports false accordingly.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	/**
	 * Caches one inflated group row's views so a recycled row skips findViewById; the QR-entry
	 * views are looked up, but every bind hides topView.
	 */
	private static class ViewHolder {
		ImageView class_name_imageview;
		MyTextView name;
		MyTextView content;
		TextView item_class_value2;
		MyTextView groupMsg;
		ImageView checkBox;

		RelativeLayout itemView;

		// 二维码使用
		LinearLayout topView;

		ImageView topViewIcon;// 二维码图标
		TextView topViewText;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.depart_member_expandlist_group_tree_item, null);
			holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
			// 二维码条目
			holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView) convertView.findViewById(R.id.item_class_value2);

			// 班级条目
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
			holder.name = (MyTextView) convertView.findViewById(R.id.item_group_value1);
			holder.content = (MyTextView) convertView.findViewById(R.id.item_group_value2);
			holder.groupMsg = (MyTextView) convertView.findViewById(R.id.item_group_flagicon);
			holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind resets these two visibilities, so a recycled row does not keep another row's
		// state.
		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		
		final DepartVO departVO = departVOs.get(groupPosition);
		holder.name.setTextAndSize(departVO.getName());
		
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
		// Example: a department with three users shows " [3]"; a null user list shows " [0]".
		holder.content.setTextAndSize(" [" + (departVO.getDepartUserInfo() == null ? 0 : departVO.getDepartUserInfo().size()) + "]");
		if (isExpanded) {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}

		// groupMsg starts hidden on every bind; only type 1 combined with user type "2" shows it.
		holder.groupMsg.setVisibility(View.GONE);
		holder.groupMsg.setSize();
		if (1 == type) {
			if ("2".equals(MyApplication.USER_INFO.getUType())) {
				holder.groupMsg.setVisibility(View.VISIBLE);
			} else {
				holder.groupMsg.setVisibility(View.GONE);
			}
		} else {
			holder.groupMsg.setVisibility(View.GONE);
		}
		// The listener is attached again on each bind so a click uses this position's departVO and
		// passes its class id as "classId".
		holder.groupMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MangeDepartmentActivity.class);
				intent.putExtra("classId", departVO.getClass_ID());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches one child row's views, stored as the row's tag.
	 */
	private static class ViewHolderChild {
		ImageView avatar;
		TextView name;
		TextView content;
		ImageView checkBox;
		TextView msg;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild;

		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.member_expandlist_child_tree_item, null);
			holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
			holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
			holderChild.content = (TextView) convertView.findViewById(R.id.item_child_tel);
			holderChild.msg = (TextView) convertView.findViewById(R.id.item_child_message);
			convertView.setTag(holderChild);

		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		// Both actions are made visible again before binding because a recycled row may have
		// hidden them for the signed-in user.
		holderChild.msg.setVisibility(View.VISIBLE);
		holderChild.content.setVisibility(View.VISIBLE);
		if (departVOs.get(groupPosition).getDepartUserInfo() != null) {
			Object obj = departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);

			// Only TeacherVO entries get an avatar, a name and listeners bound.
			if (obj instanceof TeacherVO) {
				final TeacherVO teachervo = (TeacherVO) obj;
				CommonUtils.changeAvatarByByUserId(db, teachervo.getURL(), teachervo.getUser_ID(), holderChild.avatar);
				// The row for the signed-in user hides its own message and call actions.
				if (MyApplication.USER_INFO.getUser_ID().equals(teachervo.getUser_ID())) {
					holderChild.msg.setVisibility(View.GONE);
					holderChild.content.setVisibility(View.GONE);
				}
				holderChild.name.setText(teachervo.getTrueName());
				holderChild.msg.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The name is stored before the request so it is already in noticeVO when
						// the asynchronous response posts to the handler; type "1" leads to
						// handler message 0.
						noticeVO.setGroupName(teachervo.getTrueName());
						apiAddMsgGroup(teachervo.getClassid(), teachervo.getUser_ID(), "1");
					}
				});
				holderChild.content.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (teachervo.getUserName() != null) {
							// 电话 电话为空弹出框，电话不为空展示popupWindow
							if (teachervo.getBundPhone() != null && !"".equals(teachervo.getBundPhone())) {
								// A non-empty bound phone uses the popup. Without one, the dialog
								// below dials the user name itself as the number.
								popWindow = new MemberTeacherPopupWindow((Activity) context, itemsOnClick, teachervo);
								popWindow.showAsDropDown(topView);
							} else {
								CustomDialog.Builder builder = new CustomDialog.Builder(context);
								builder.setTitle("");
								builder.setMessage("是否拨打" + teachervo.getUserName() + "？");
								builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent i = new Intent();
										i.setAction(Intent.ACTION_DIAL);
										i.setData(Uri.parse("tel:" + teachervo.getUserName()));
										context.startActivity(i);
									}
								});
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						} else {
							// A null user name only produces a toast, with no popup or dialog.
							LogUtil.showTost("没有找到该用户号码");
						}
					}
				});
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return false;
	}

	/**
	 * Message 0 opens ChatActivity, and message 1 opens ZonePublishActivity with FROM_TYPE "0".
	 * Both carry the shared noticeVO.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("noticeVO", noticeVO);
				intent.setClass(context, ChatActivity.class);
				context.startActivity(intent);
				break;
			case 1:
				Intent intent2 = new Intent();
				intent2.setClass(context, ZonePublishActivity.class);
				intent2.putExtra("FROM_TYPE", "0");
				intent2.putExtra("noticeVO", noticeVO);
				context.startActivity(intent2);
				break;
			}
		}
	};

	// 创建群组
	public void apiAddMsgGroup(String ClassID, String UserID, final String Type) {
		// Sends a GET request that creates a message group. Parameters are appended to the query
		// string exactly as given. The progress dialog is cancelled on both failure and success.
		// Type "1" or "2" leads to the chat screen and "3" to the publish screen. Any other type
		// stores the group id but navigates nowhere.
		CommonUtils.showProgressDialog(context, "");
		String url = "http://api.example:8080/Api/ClassNotice/ApiAddMsgGroup" + "?ClassID=" + ClassID + "&UserID=" + UserID + "&Type=" + Type;
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {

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
					// When HasError is true, the server's Message and ErrorCode are shown.
					// Otherwise Data holds the new group id.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						if ("1".equals(Type) || "2".equals(Type)) {
							handler.sendEmptyMessage(0);
						} else if ("3".equals(Type)) {
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// A non-JSON body or a missing key ends here with a creation-failed toast; the
					// dialog was already cancelled above.
					e.printStackTrace();
					LogUtil.showTost("创建群组失败");
				}
			}
		});
	}
}
