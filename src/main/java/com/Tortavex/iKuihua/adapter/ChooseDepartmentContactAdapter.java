/*
 * Shows departments as expandable groups whose children are their members, and stores each check
 * mark in the DepartVO and TeacherVO objects themselves. Tapping a group checkbox copies its new
 * state to the department and all of its members. Toggling a member changes only that member, and
 * each group's check is worked out again from its members every time the group row is drawn. After
 * either kind of change the adapter redraws and calls the registered DepartCheckListener, which
 * must be set before any checkbox is used. Separately, apiAddMsgGroup asks the server to create a
 * message group, and the handler then opens the chat or publishing screen with the returned group
 * id.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.DepartVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择通讯录第二层级adapter
 * 
 */
public class ChooseDepartmentContactAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<DepartVO> departVOs;
	/**
	 * Holds the last state reported by any group checkbox's change listener; one value is shared
	 * by all groups, and the group click handler reads it right after the checkbox toggles.
	 */
	protected boolean isChecked;
	View topView;
	private DepartCheckListener checkListener;

	public ChooseDepartmentContactAdapter(Context context, View topView) {
		super();
		this.context = context;
		this.topView = topView;
	}

	public List<DepartVO> getClasses() {
		return departVOs;
	}

	/**
	 * Replaces the list without notifying, so callers must refresh the list view themselves.
	 */
	public void setClasses(List<DepartVO> classes) {
		this.departVOs = classes;
	}

	@Override
	public int getGroupCount() {
		// A null list gives zero groups, so the per-group methods below, which read departVOs
		// without a null check, are not reached until a list is set.
		return departVOs == null ? 0 : departVOs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return departVOs.get(groupPosition).getDepartUserInfo() == null ? 0 : departVOs
				.get(groupPosition).getDepartUserInfo().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return departVOs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_class_member_expandlist_group_tree_item, null);
			holder.group_checkbox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
			holder.class_name_imageview = (ImageView) convertView
					.findViewById(R.id.class_name_imageview);
			holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView) convertView.findViewById(R.id.item_class_value2);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
			holder.name = (TextView) convertView.findViewById(R.id.item_group_value1);
			holder.content = (TextView) convertView.findViewById(R.id.item_group_value2);
			holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A click toggles the CheckBox before this listener runs, so the change listener below has
		// already put the new state in isChecked; that state is then pushed to the department and
		// every member, e.g. checking a group of 5 marks all 5.
		holder.group_checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DepartVO departVO = departVOs.get(groupPosition);
				departVO.setCheck(isChecked);
				List<TeacherVO> teacherVOs = departVO.getDepartUserInfo() == null ? Collections
						.<TeacherVO> emptyList() : departVO.getDepartUserInfo();
				for (TeacherVO teacherVO : teacherVOs) {
					teacherVO.setCheck(isChecked);
				}
				notifyDataSetChanged();
				checkListener.isCheck();
				
			}
		});
		// Only records the state; the click listener above does the work.
		holder.group_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				isChecked = isCheck;
			}
		});

		// Every group row uses the item layout, and the top menu area is hidden.
		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);

		// 组item
		final DepartVO departVO = departVOs.get(groupPosition);
		// A missing member list counts as empty, as in getChildrenCount.
		holder.content.setText(" [" + getChildrenCount(groupPosition) + "]");
		List<TeacherVO> teacherVOs = departVO.getDepartUserInfo() == null ? Collections
				.<TeacherVO> emptyList() : departVO.getDepartUserInfo();
		// A group counts as checked only when it has members and all of them are checked: 3
		// members with 2 checked gives false, and 0 members also gives false.
		departVO.setCheck(true);
		if (teacherVOs.size() <= 0) {
			departVO.setCheck(false);
		}
		for (TeacherVO teacherVO : teacherVOs) {
			if (!teacherVO.isCheck()) {
				departVO.setCheck(false);
				break;
			}
		}

		// When the state differs, setChecked also fires the change listener above, so isChecked
		// ends up holding this group's derived state.
		holder.group_checkbox.setChecked(departVO.isCheck());
		holder.name.setText(departVO.getName());
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);

		// The arrow image follows the expansion state.
		if (isExpanded) {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild;
		final ViewHolderChild child;
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_class_member_expandlist_child_tree_item, null);
			holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
			holderChild.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
			convertView.setTag(holderChild);

		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		// The listener is set before setChecked below, so binding a recycled row whose checkbox
		// differs also runs it; it then writes the same value back to the member and redraws.
		holderChild.child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// There is no null check here because this row only exists when getChildrenCount
				// found a member list.
				Object obj = departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
				if (obj instanceof TeacherVO) {
					TeacherVO teachervo = (TeacherVO) obj;
					teachervo.setCheck(isChecked);
				}
				checkListener.isCheck();
				notifyDataSetChanged();
			}
		});
		child=holderChild;
		// Children are not selectable, so the whole row passes taps to the checkbox, which toggles
		// and reaches the listener above.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				child.child_checkbox.performClick();
			}
		});
		if (departVOs.get(groupPosition).getDepartUserInfo() != null) {
			Object obj = departVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
			if (obj instanceof TeacherVO) {
				TeacherVO teachervo = (TeacherVO) obj;
				// AQuery caches the photo in memory and on file, scales it to width 150 and shows
				// the default child photo if loading fails.
				MyApplication.AQUERY
						.id(holderChild.avatar)
						.image(teachervo.getURL(), true, true, 150, R.drawable.icon__childphoto_s);
				holderChild.name.setText(teachervo.getTrueName());
				holderChild.child_checkbox.setChecked(teachervo.isCheck());
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private static class ViewHolder {
		ImageView class_name_imageview;
		TextView item_class_value2;

		LinearLayout topView;
		ImageView topViewIcon;
		TextView topViewText;

		RelativeLayout itemView;
		ImageView checkBox;
		TextView name;
		TextView content;
		CheckBox group_checkbox;
	}

	private static class ViewHolderChild {
		ImageView checkBox;
		CheckBox child_checkbox;
		ImageView avatar;
		TextView name;
	}

	// 创建分组群设置参数
	NoticeVO noticeVO = new NoticeVO();

	/**
	 * Creates a message group on the server for ClassID and UserID. Type decides what happens
	 * next: "1" or "2" opens the chat, "3" opens the publishing screen, and any other value only
	 * stores the group id. The progress dialog is closed on both success and failure.
	 */
	public void apiAddMsgGroup(String ClassID, String UserID, final String Type) {
		CommonUtils.showProgressDialog(context, "");
		String url = "http://api.example:8080/Api/ClassNotice/ApiAddMsgGroup?" + "ClassID=" + ClassID
				+ "&UserID=" + UserID + "&Type=" + Type;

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
					// On HasError the server's Message and ErrorCode are shown and nothing is
					// stored; a malformed body throws into the catch, where it is only printed.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"),
								jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						// noticeVO is shared with the handler, which passes it to the next screen.
						noticeVO.setGroupID(GroupID);
						if ("1".equals(Type) || "2".equals(Type)) {
							handler.sendEmptyMessage(0);
						} else if ("3".equals(Type)) {
							handler.sendEmptyMessage(1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			v.getId();
		}
	};

	private PopupWindow popWindow;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 创建分组群成功，跳转到消息聊天界面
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
			default:
				break;
			}

		}

	};

	public DepartCheckListener getCheckListener() {
		return checkListener;
	}

	public void setCheckListener(DepartCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	/**
	 * Called after any group or member check changes; the group path calls it after
	 * notifyDataSetChanged and the member path calls it before.
	 */
	public interface DepartCheckListener {
		public void isCheck();
	}
}
