/*
 * Binds a list of classes to a two-level expandable list, with each class as a group row and its
 * members from getObjs (teachers or students) as child rows. Group rows show the class name,
 * number, member count and a school-stage icon, plus a management button that opens the class
 * management screen when the class role is "1". Child rows show avatar and name, and show message
 * and call buttons depending on class flags, the member's type and the signed-in user's type;
 * students with several parents route these actions through a parent popup. A message click calls
 * apiAddMsgGroup, which asks the server for a message group, stores the returned ID in the shared
 * noticeVO and posts to handler, which then starts the chat or publish screen with that noticeVO.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.MangeClassActivity;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.Tortavex.iKuihua.view.MemberParentPopupWindow;
import com.Tortavex.iKuihua.view.MemberTeacherPopupWindow;
import com.Tortavex.iKuihua.view.MyTextView;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExpandMemberAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * Holds the popup created by the latest click; each teacher or parent action replaces it with
	 * a new instance.
	 */
	private PopupWindow popWindow;
	/**
	 * Anchor for every popup shown with showAsDropDown; only the parent-name popup checks it for
	 * null before showing.
	 */
	View topView;

	private List<ClassVO> classes;
	/**
	 * Avatar store passed to CommonUtils.changeAvatarByByUserId for every child row; it is
	 * obtained once in the constructor.
	 */
	private DbUtils db;
	/**
	 * One instance shared by all rows: click handlers set its group name, a successful
	 * apiAddMsgGroup fills in group ID and class ID, and handler passes it to the started
	 * activity, so it always carries the values of the latest click.
	 */
	NoticeVO noticeVO = new NoticeVO();

	/**
	 * Listener handed to every popup this adapter creates; its body only reads the clicked view's
	 * id.
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			v.getId();
		}
	};

	public ExpandMemberAdapter(Context context, View topView) {
		this.context = context;
		this.topView = topView;
		db = CommonUtils.getAvtarDb(context);
	}

	public List<ClassVO> getClasses() {
		return classes;
	}

	/**
	 * Copies the given elements into a fresh ArrayList, so adding or removing items in the
	 * caller's list later does not change the adapter's rows; a null argument makes addAll throw
	 * NullPointerException.
	 */
	public void setClasses(List<ClassVO> classes) {
		this.classes = new ArrayList<ClassVO>();
		this.classes.clear();
		this.classes.addAll(classes);
	}

	@Override
	public int getGroupCount() {
		// A null class list counts as zero groups, so the list can be shown before setClasses is
		// called.
		return classes == null ? 0 : classes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A class whose member list is null has no child rows.
		return classes.get(groupPosition).getObjs() == null ? 0 : classes.get(groupPosition).getObjs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return classes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return classes.get(groupPosition).getClassStudent().get(childPosition);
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
		// Group and child ids are just positions, which shift whenever the data changes, so they
		// are not reported as stable.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is reused only if it carries a holder under the key for this exact group
		// position; for example a view tagged for group 0 offered to group 2 returns null for
		// key+2, so a new layout is inflated and tagged for group 2.
		ViewHolder holder = null;
		// holder is stored under a resource-id based tag key offset by position
		if (convertView != null && convertView.getTag(2130838327 + groupPosition) != null) {
			holder = (ViewHolder) convertView.getTag(2130838327 + groupPosition);
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.member_expandlist_group_tree_item, null);
			holder.class_name_imageview = (ImageView) convertView.findViewById(R.id.class_name_imageview);
			holder.item_class_value2 = (MyTextView) convertView.findViewById(R.id.item_class_value2);
			holder.topView = (LinearLayout) convertView.findViewById(R.id.top_view);
			holder.itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.item_group_checkbox);
			holder.name = (MyTextView) convertView.findViewById(R.id.item_group_value1);
			holder.content = (MyTextView) convertView.findViewById(R.id.item_group_value2);
			holder.groupMsg = (MyTextView) convertView.findViewById(R.id.item_group_flagicon);

			holder.topViewIcon = (ImageView) convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView) convertView.findViewById(R.id.top_menu_text);
			holder.memberdian = (TextView) convertView.findViewById(R.id.member_dian);

			holder.item_class_value1 = (MyTextView) convertView.findViewById(R.id.item_class_value1);
			convertView.setTag(2130838327 + groupPosition, holder);
		}
		holder.groupMsg.setSize();
		
		// This user-type rule only lasts when the class entry is null; for a non-null class the
		// button is hidden below and then shown only for role "1".
		if("1".equals(MyApplication.USER_INFO.getUserType())){
			holder.groupMsg.setVisibility(View.VISIBLE);
		}else{
			holder.groupMsg.setVisibility(View.INVISIBLE);
		}
		
		// The top section of the group layout is hidden on every bind.
		holder.topView.setVisibility(View.GONE);
		final ClassVO classvo = classes.get(groupPosition);
		if (classvo != null) {
			holder.groupMsg.setVisibility(View.GONE);
			

			if ("1".equals(classvo.getRole())){
				holder.groupMsg.setVisibility(View.VISIBLE);
			}
			// Default class icon, set on every bind and replaced only when the season name is one
			// of the eight known stage names; a null, empty or unknown name keeps it.
			holder.class_name_imageview.setBackgroundResource(R.drawable.icon_i_class);
			if(classvo!=null){
				String season_Name = classvo.getSeason_Name();
				if(season_Name!=null&&(!"".equals(season_Name))&&"幼儿园".equals(season_Name))
				{
					holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_you);
				}else if(season_Name!=null&&(!"".equals(season_Name))&&"小学".equals(season_Name)){
					holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_xiao);
				}else if(season_Name!=null&&(!"".equals(season_Name))&&"初中".equals(season_Name)){
					holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_chu);
				}else if(season_Name!=null&&(!"".equals(season_Name))&&"高中".equals(season_Name)){
					holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_gao);
				}else if(season_Name!=null&&(!"".equals(season_Name))&&"职校".equals(season_Name)){
					holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_zhi);
				}else if(season_Name!=null&&(!"".equals(season_Name))&&"院校".equals(season_Name)){
					holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_yuan);
				}else if(season_Name!=null&&(!"".equals(season_Name))&&"培训机构".equals(season_Name)){
					holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_pei);
				}else if(season_Name!=null&&(!"".equals(season_Name))&&"其他".equals(season_Name)){
					holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_qi_);
				}
			}
			holder.item_class_value2.setTextAndSize(classvo.getClass_NO());
			holder.item_class_value1.setSize();

			holder.name.setTextAndSize(classvo.getName());
			// The member count appears in brackets, e.g. three members gives "[3]", and a null
			// member list gives "[0]".
			if (classvo.getObjs() != null) {
				holder.content.setTextAndSize("[" + classvo.getObjs().size() + "]");
			} else {
				holder.content.setTextAndSize("[0]");
			}

			// The arrow image follows the expanded state each time the row is bound.
			if (isExpanded) {
				holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
			} else {
				holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
			}

			// Opens the management screen with the class name, class ID and the whole ClassVO, and
			// also records the class name in the shared noticeVO.
			holder.groupMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					noticeVO.setGroupName(classvo.getName());
					Intent intent = new Intent(context, MangeClassActivity.class);
					intent.putExtra("className", classvo.getName());
					intent.putExtra("classId", classvo.getClass_ID());
					intent.putExtra("classVo", classvo);
					context.startActivity(intent);

				}
			});

		} else {
			// For a null class entry the item section is hidden and null is returned in place of a
			// view.
			holder.itemView.setVisibility(View.GONE);
			convertView = null;
		}

		return convertView;
	}// end of getGroupView

	/**
	 * Caches the row's looked-up views on the row itself, so binding a reused row skips
	 * findViewById.
	 */
	private static class ViewHolder {
		ImageView checkBox;
		MyTextView name;
		MyTextView item_class_value2;
		MyTextView item_class_value1;
		MyTextView content;
		MyTextView groupMsg;
		RelativeLayout itemView;
		LinearLayout topView;
		ImageView topViewIcon;
		TextView topViewText;
		TextView memberdian;

		ImageView class_name_imageview;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		ViewHolderChild holderChild;
		// Uses the same tag-key scheme as group rows, offset by child position, so a recycled
		// child view is reused only for the same child position.
		if (convertView != null && convertView.getTag(2130838327 + childPosition) != null) {
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + childPosition);
		} else {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.member_expandlist_child_tree_item, null);
			holderChild.checkBox = (ImageView) convertView.findViewById(R.id.item_child_checkbox);
			holderChild.avatar = (ImageView) convertView.findViewById(R.id.item_child_avatar);
			holderChild.name = (MyTextView) convertView.findViewById(R.id.item_child_name);
			holderChild.content = (TextView) convertView.findViewById(R.id.item_child_tel);
			holderChild.msg = (TextView) convertView.findViewById(R.id.item_child_message);
			convertView.setTag(2130838327 + childPosition, holderChild);
		}

		final ClassVO classobj = classes.get(groupPosition);
		holderChild.msg.setVisibility(View.VISIBLE);
		holderChild.content.setVisibility(View.VISIBLE);
		// Visibility is decided in layers, each overriding the one before: first the class's
		// send-message and call flags, then rules for the member's type, and finally the user-type
		// "2" rule at the end.
		if ("1".equals(classobj.getCanSendMsg()))
			holderChild.msg.setVisibility(View.VISIBLE);
		else
			holderChild.msg.setVisibility(View.GONE);
		if ("1".equals(classobj.getCanCall()))
			holderChild.content.setVisibility(View.VISIBLE);
		else
			holderChild.content.setVisibility(View.GONE);

		// With a null member list the row keeps only the class-flag visibility, and no name,
		// avatar or listeners are bound.
		if (classes.get(groupPosition).getObjs() != null) {
			final Object obj = classes.get(groupPosition).getObjs().get(childPosition);

			if (obj instanceof TeacherVO) {
				final TeacherVO teachervo = (TeacherVO) obj;
				// The signed-in user's own entry shows neither button; for other teachers, user
				// type "1" shows both regardless of class flags, and user type "2" hides the call
				// button.
				if (MyApplication.USER_INFO.getUser_ID().equals(teachervo.getUser_ID())) {
					holderChild.msg.setVisibility(View.GONE);
					holderChild.content.setVisibility(View.GONE);
				} else {
					if ("1".equals(MyApplication.USER_INFO.getUserType())) {
						holderChild.msg.setVisibility(View.VISIBLE);
						holderChild.content.setVisibility(View.VISIBLE);
					}
					if ("2".equals(MyApplication.USER_INFO.getUserType())) {
						holderChild.content.setVisibility(View.GONE);
					}
				}
				// Loads the teacher's avatar through the avatar store, then hooks the avatar to
				// CommonUtils.goToDetile with the teacher's user ID and "1", whereas single-parent
				// student rows below pass "2".
				CommonUtils.changeAvatarByByUserId(db, teachervo.getURL(), teachervo.getUser_ID(),
						holderChild.avatar);
				CommonUtils.goToDetile(context, holderChild.avatar,teachervo.getUser_ID(),"1","");
				holderChild.name.setTextAndSize(teachervo.getTrueName());
				// Names the shared noticeVO after the teacher, then requests a message group of
				// type "1"; on success handler opens the chat screen.
				holderChild.msg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						noticeVO.setGroupName(teachervo.getTrueName());
						apiAddMsgGroup(teachervo.getClassid(), teachervo.getUser_ID(), "1");
					}
				});
				holderChild.content.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						// Without a user name only a toast is shown; with a non-empty bound phone
						// a teacher popup opens at topView; otherwise a confirm dialog offers to
						// dial the user name as the number. The Activity casts need the adapter's
						// context to be an Activity.
						if (teachervo.getUserName() != null) {
							if(teachervo.getBundPhone() != null && !"".equals(teachervo.getBundPhone()))
							{
								popWindow = new MemberTeacherPopupWindow((Activity) context, itemsOnClick, teachervo);
								popWindow.showAsDropDown(topView);
							}
							else
							{
								CustomDialog.Builder builder = new CustomDialog.Builder(context);
								builder.setTitle("");
								builder.setMessage("是否拨打" + teachervo.getUserName() + "？");
								builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent i = new Intent();
										i.setAction(Intent.ACTION_DIAL);
										// ACTION_DIAL only opens the dialer with the number filled
										// in; the user still places the call.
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
							LogUtil.showTost("没有找到该用户号码");
						}
					}
				});

			} else if (obj instanceof StudentVO) {

				final StudentVO student = (StudentVO) obj;
				// A student with no parents gets neither button, and the avatar is made not
				// clickable.
				if (student.getParent() == null || student.getParent().size() == 0) {
					holderChild.content.setVisibility(View.GONE);
					holderChild.msg.setVisibility(View.GONE);
					holderChild.avatar.setClickable(false);
				} else {
					holderChild.content.setVisibility(View.VISIBLE);
					holderChild.msg.setVisibility(View.VISIBLE);
				}

				// If the signed-in user is one of the student's parents, matched by user name,
				// both buttons are hidden and the loop stops at the first match; a null parent
				// list is looped as an empty list.
				for (ParentVO parentVO : student.getParent() == null ? new ArrayList<ParentVO>() : student.getParent()) {
					if (MyApplication.USER_INFO.getUserName().equals(parentVO.getUserName())) {
						holderChild.msg.setVisibility(View.GONE);
						holderChild.content.setVisibility(View.GONE);
						break;
					}

				}

				CommonUtils.changeAvatarByByUserId(db, student.getURL(), student.getSID(), holderChild.avatar);

				// With several parents the name shows their count, e.g. name "A" with 3 parents
				// gives "A(3人)", and name and avatar clicks open a popup of a header string, each
				// parent, then a cancel string. The name popup's type comes from user type ("2"
				// gives 2, "1" gives 3, anything else 0), while the avatar popup always uses 3.
				if (student.getParent() != null && student.getParent().size() > 1) {
					holderChild.name.setTextAndSize(new StringBuilder(String.valueOf(student.getSName())).append("(")
							.append(student.getParent().size()).append("人)").toString());
					holderChild.name.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							List<Object> objs = new ArrayList<Object>();
							objs.add("联系人信息");
							objs.addAll(student.getParent());
							objs.add("取消");
							int type = 0;
							if ("2".equals(MyApplication.USER_INFO.getUserType())) {
								type = 2;
							} else if ("1".equals(MyApplication.USER_INFO.getUserType())) {
								type = 3;
							}
							popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, objs);
							if (topView != null) {
								popWindow.showAsDropDown(topView);
							} else {
								LogUtil.showTost("topview == null");
							}
						}
					});
					holderChild.avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							List<Object> objs = new ArrayList<Object>();
							objs.add("联系人信息");
							objs.addAll(student.getParent());
							objs.add("取消");
							int type = 3;
							popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, objs);
							popWindow.showAsDropDown(topView);
						}
					});
				} else if (student.getParent() != null && student.getParent().size() == 1) {
					// With exactly one parent, both avatar and name lead to that parent's details
					// through goToDetile with type "2".
					holderChild.name.setTextAndSize(String.valueOf(student.getSName()));
					CommonUtils.goToDetile(context, holderChild.avatar,student.getParent().get(0).getUser_ID(),"2","");
					CommonUtils.goToDetile(context, holderChild.name,student.getParent().get(0).getUser_ID(),"2","");
				} else {
					// Clears listeners so a reused row does not keep click actions set during an
					// earlier bind.
					holderChild.name.setTextAndSize(String.valueOf(student.getSName()));
					holderChild.name.setOnClickListener(null);
					holderChild.avatar.setOnClickListener(null);
				}

				// More than one parent opens the parent popup with type 2; exactly one names the
				// shared noticeVO after that parent's relation and requests a type "2" message
				// group; a null or empty parent list does nothing.
				holderChild.msg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(student.getParent()!=null){
							if (student.getParent().size() > 1) {
								List<Object> objs = new ArrayList<Object>();
								objs.add("联系人信息");
								objs.addAll(student.getParent());
								objs.add("取消");
								int type = 2;
								popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, objs);
								popWindow.showAsDropDown(topView);
							} else if (student.getParent().size() == 1) {
								noticeVO.setGroupName(student.getParent().get(0).getRela());
								apiAddMsgGroup(student.getParent().get(0).getClassid(), student.getParent().get(0)
										.getUser_ID(), "2");
							}
						}
						
						
					}
				});

				// More than one parent opens the parent popup with type 1; exactly one shows a
				// confirm dialog that dials that parent's user name; otherwise a toast reports no
				// number.
				holderChild.content.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (student.getParent() != null && student.getParent().size() > 1) {
							List<Object> objs = new ArrayList<Object>();
							objs.add("联系人信息");
							objs.addAll(student.getParent());
							objs.add("取消");
							int type = 1;
							popWindow = new MemberParentPopupWindow((Activity) context, itemsOnClick, type, objs);
							popWindow.showAsDropDown(topView);

						} else if (student.getParent() != null && student.getParent().size() == 1) {
							CustomDialog.Builder builder = new CustomDialog.Builder(context);
							builder.setTitle("");
							builder.setMessage("是否拨打" + student.getParent().get(0).getUserName() + "？");
							builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent i = new Intent();
									i.setAction(Intent.ACTION_DIAL);
									i.setData(Uri.parse("tel:" + student.getParent().get(0).getUserName()));
									context.startActivity(i);
								}
							});
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						} else {
							LogUtil.showTost("没有找到该用户号码");
						}
					}
				});

			}

			// Applied after every member rule, so user type "2" never sees the call button on any
			// child row that has a member list.
			if ("2".equals(MyApplication.USER_INFO.getUserType())) {
				holderChild.content.setVisibility(View.GONE);
			}
		}

		return convertView;
	}// end of getChildView

	private static class ViewHolderChild {
		ImageView checkBox;
		ImageView avatar;
		MyTextView name;
		TextView content;
		TextView msg;
	}// end of ViewHolderChild

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Built with no Looper argument, so it runs on the thread that created the adapter. What 0
	 * starts the chat screen and what 1 starts the publish screen with FROM_TYPE "0", both
	 * carrying the shared noticeVO.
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
				intent = new Intent();
				intent.setClass(context, ZonePublishActivity.class);
				intent.putExtra("FROM_TYPE", "0");
				intent.putExtra("noticeVO", noticeVO);
				context.startActivity(intent);
				break;
			default:
				break;
			}

		}
	};

	// 添加群组
	public void apiAddMsgGroup(final String ClassID, String UserID, final String Type) {
		// Shows a progress dialog, sends a GET with URL-encoded ClassID, UserID and Type through
		// the shared MyApplication.client, and on failure only dismisses the dialog. Callers here
		// pass "1" for teachers and "2" for parents.
		CommonUtils.showProgressDialog(context, "");
		String url = "http://school-api.example:8080/Api/ClassNotice/ApiAddMsgGroup?ClassID=" + encodeParam(ClassID)
				+ "&UserID=" + encodeParam(UserID) + "&Type=" + encodeParam(Type);
		Log.e("test", "url:" + url);
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg1, String arg2) {
				super.onFailure(arg1, arg2);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String content) {
				super.onSuccess(arg0, content);
				Log.e("test", "arg:"+content);

				// The dialog is dismissed before parsing, so it does not stay open when the
				// response is not valid JSON; such errors are only printed.
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);
					// HasError true shows a toast with Message and ErrorCode; otherwise Data is
					// the group ID, saved with ClassID into noticeVO. Type "1" or "2" posts what
					// 0, type "3" posts what 1, and any other type posts nothing.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						noticeVO.setClass_ID(ClassID);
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

	/**
	 * Encodes a query value as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c"; String.valueOf
	 * turns null into the text "null". UTF-8 is a charset every Java platform supports, so the
	 * fallback is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

}
