/*
 * Feeds an expandable list where each department is a group and its members are children, and
 * keeps the department check flags and the member check flags in step. A group checkbox click
 * copies the box's new state onto the department and all of its members. A child checkbox writes
 * its state back to its own member. Each path then calls notifyDataSetChanged and the registered
 * DepartCheckListener, so setCheckListener must run before any box is touched. Each time a group
 * view is bound, the department flag is recomputed from its members. apiAddMsgGroup requests a
 * group ID, stores it in the shared noticeVO and posts to the handler, which opens the next
 * screen.
 */
package com.Tortavex.iKuihua.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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

import java.util.List;

import org.json.JSONObject;

public class ChooseVotingDepartmentAdapter extends BaseExpandableListAdapter {
	private List<DepartVO> classVOs;
	/**
	 * One value shared by every group row. It is written by whichever group checkbox last fired
	 * onCheckedChanged, including the setChecked call made while binding a row.
	 */
	protected boolean isChecked;
	private Context context;
	private PopupWindow popWindow;
	/**
	 * Single instance reused across calls. apiAddMsgGroup puts the returned group ID into it, and
	 * the handler passes it on in the Intent.
	 */
	NoticeVO noticeVO = new NoticeVO();
	private DepartCheckListener checkListener;

	public ChooseVotingDepartmentAdapter(Context context) {
		this.context = context;
	}

	OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			}
		}
	};

	public List<DepartVO> getClasses() {
		return classVOs;
	}

	public void setClasses(List<DepartVO> classes) {
		this.classVOs = classes;
	}

	/**
	 * A null list gives no groups, but the other accessors assume setClasses has supplied a
	 * non-null list.
	 */
	public int getGroupCount() {
		return classVOs == null ? 0 : classVOs.size();
	}

	/**
	 * A department whose member list is null has no children.
	 */
	public int getChildrenCount(int groupPosition) {
		return classVOs.get(groupPosition).getDepartUserInfo() == null ? 0 : classVOs.get(groupPosition).getDepartUserInfo().size();
	}

	public Object getGroup(int groupPosition) {
		return classVOs.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return classVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Child ids are only unique within their group, which is acceptable because hasStableIds
	 * returns false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_group_tree_item, null);
			holder.group_checkbox = (CheckBox) convertView.findViewById(R.id.group_checkbox);
			holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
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
		// Listeners are set again on every bind so that a recycled view acts on the group at its
		// current groupPosition.
		holder.group_checkbox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
 				DepartVO departVO = classVOs.get(groupPosition);
				// A CheckBox toggles and fires onCheckedChanged before its OnClickListener runs,
				// so isChecked already holds the box's new state at this point.
				departVO.setCheck(isChecked);
				List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
				for (TeacherVO teacherVO : teacherVOs) {
					teacherVO.setCheck(isChecked);
				}
				// Redrawing makes the child rows show the member flags just copied in.
				notifyDataSetChanged();
				checkListener.isCheck();
			}
		});
		// This listener is attached before setChecked further down, so binding the row also
		// updates isChecked with this group's derived state.
		holder.group_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				isChecked = isCheck;
			}
		});

		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		final DepartVO departVO = classVOs.get(groupPosition);
		// A department with 3 members shows " [3]". The member list must not be null here.
		holder.content.setText(" [" + departVO.getDepartUserInfo().size() + "]");
		List<TeacherVO> teacherVOs = departVO.getDepartUserInfo();
		// The flag is true only when there is at least one member and every member is checked. Two
		// members with one unchecked gives false, and zero members gives false.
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
		holder.group_checkbox.setChecked(departVO.isCheck());
		holder.name.setText(departVO.getName());
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
 		// The arrow image, not the checkbox, reflects whether the group is expanded.
 		if (isExpanded) {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		} else {
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}

		return convertView;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final ViewHolderChild holderChild;
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_child_tree_item, null);
			holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
			holderChild.child_checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			holderChild.name = (TextView) convertView.findViewById(R.id.item_child_name);
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}

		// This listener is attached before setChecked below. If a recycled view's box state
		// differs, binding fires it, which writes the member's own value back and calls the
		// listener and notifyDataSetChanged.
		holderChild.child_checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		  		Object obj = classVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
		  		if (obj instanceof TeacherVO) {
					TeacherVO teachervo = (TeacherVO) obj;
					teachervo.setCheck(isChecked);
				}
			  	checkListener.isCheck();
				notifyDataSetChanged();
			}
		});
 
		final ViewHolderChild child = holderChild;
		// A tap anywhere on the row is forwarded to the checkbox, so it toggles and runs the
		// listener above. This matters because isChildSelectable returns false.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			 	child.child_checkbox.performClick();
			}
		});
		if (classVOs.get(groupPosition).getDepartUserInfo() != null) {
			Object obj = classVOs.get(groupPosition).getDepartUserInfo().get(childPosition);
			if (obj instanceof TeacherVO) {
				TeacherVO teachervo = (TeacherVO) obj;
				// Loads the member's picture from getURL, with the child-photo drawable as the
				// fallback.
				MyApplication.AQUERY.id(holderChild.avatar).image(teachervo.getURL(), true, true, 150, R.drawable.icon__childphoto_s);
				holderChild.name.setText(teachervo.getTrueName());
				holderChild.child_checkbox.setChecked(teachervo.isCheck());
			}
		}
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Created without a Looper, so it runs messages on the thread that built the adapter. what 0
	 * opens the chat screen, and what 1 opens the publish screen with FROM_TYPE "0". Both carry
	 * noticeVO.
	 */
	Handler handler = new Handler() {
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
			default:
				break;
			}
		}

	};

	/**
	 * Caches the row's view lookups in the inflated group view's tag so they are done once per
	 * view.
	 */
	private static class ViewHolder {
		CheckBox group_checkbox;
		ImageView checkBox;
		ImageView class_name_imageview;
		TextView name;
		TextView content;
		TextView item_class_value2;
		ImageView topViewIcon;
		TextView topViewText;
		LinearLayout topView;
		RelativeLayout itemView;
	}

	private static class ViewHolderChild {
		TextView name;
		ImageView avatar;
		ImageView checkBox;
		CheckBox child_checkbox;
	}

	/**
	 * Shows a progress dialog and sends a GET request with the three values joined into the query.
	 * On failure the only action is to dismiss the dialog.
	 */
	public void apiAddMsgGroup(String ClassID, String UserID, final String Type) {
		CommonUtils.showProgressDialog(context, "");
		String url = "http://app.example:8080/Api/ClassNotice/ApiAddMsgGroup?ClassID=" + ClassID + "&UserID=" + UserID + "&Type=" + Type;

		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg1);
					// When HasError is true, a toast shows Message and ErrorCode and nothing else
					// happens. Otherwise Data holds the new group ID.
					boolean hasError = jsonObject.getBoolean("HasError");
					if (hasError) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);

						// Type "1" or "2" leads to chat and "3" leads to publish. Any other Type
						// only stores the ID. JSON errors are printed and otherwise ignored.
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

	public DepartCheckListener getCheckListener() {
		return checkListener;
	}

	public void setCheckListener(DepartCheckListener checkListener) {
		this.checkListener = checkListener;
	}

	/**
	 * Called after any group or child check change so the host can react to the new selection.
	 */
	public interface DepartCheckListener {
		void isCheck();
	}
}
