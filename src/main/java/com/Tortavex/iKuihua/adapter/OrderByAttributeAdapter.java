/*
 * Binds a list of ContactVO entries to rows in one of two layouts, chosen by the type value given
 * at construction. With type 6, each row is a contact row whose call and message actions depend on
 * the logged-in user's type. Any other type gives a management row with an activation tag and a
 * masked phone number. Both layouts load avatars through the DbUtils from the constructor. Tapping
 * message calls newAddMsgGroup, which requests a group over HTTP, stores it in noticeVO and posts
 * message 0 so that mhandler opens ChatActivity.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class OrderByAttributeAdapter extends BaseAdapter {
	private Context mContext;
	private List<ContactVO> list = null;
	/**
	 * Fixed for the adapter's life: 6 picks the contact layout, 3 shows the phone field as a
	 * parent count, and any other value shows a masked number.
	 */
	private int type;

	private SharedPreferences preference;
	private DbUtils db;

	public OrderByAttributeAdapter(Context mContext, List<ContactVO> list, SharedPreferences preference, int type) {
		this.mContext = mContext;
		this.list = list;
		this.preference = preference;
		this.type = type;
		db = CommonUtils.getAvtarDb(mContext);
	}

	/**
	 * update view data
	 */
	public void updateListView(List<ContactVO> _list) {
		// Only the reference is swapped before the redraw, so the adapter reads the caller's list
		// from then on.
		this.list = _list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The list must be non-null here, whether it came from the constructor or from
		// updateListView.
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ContactVO contactvo = list.get(position);
		if (type == 6) {
			ViewHolderChild holderChild;
			// A recycled row's tag is cast to ViewHolderChild, which holds because type never
			// changes and so every recycled row came from this branch.
			if (view == null) {
				holderChild = new ViewHolderChild();
				view = LayoutInflater.from(mContext).inflate(R.layout.member_expandlist_child_tree_item, null);
				holderChild.checkBox = (ImageView) view.findViewById(R.id.item_child_checkbox);
				holderChild.tvLetter = (TextView) view.findViewById(R.id.catalog);
				holderChild.avatar = (ImageView) view.findViewById(R.id.item_child_avatar);
				holderChild.name = (TextView) view.findViewById(R.id.item_child_name);
				holderChild.content = (TextView) view.findViewById(R.id.item_child_tel);
				holderChild.msg = (TextView) view.findViewById(R.id.item_child_message);
				view.setTag(holderChild);
			} else {
				holderChild = (ViewHolderChild) view.getTag();
			}
			CommonUtils.changeAvatarByByUserId(db,contactvo.getUrl(), String.valueOf(contactvo.getUserID()), holderChild.avatar);

			// 显示字母提示
			holderChild.tvLetter.setVisibility(View.GONE);
			// The entry's type label is shown as a header only when getPosition() is 0; other rows
			// hide it because a recycled view may still show an old header.
			if (contactvo.getPosition() == 0) {
				holderChild.tvLetter.setVisibility(View.VISIBLE);
				holderChild.tvLetter.setText(contactvo.getType());
			} else {
				holderChild.tvLetter.setVisibility(View.GONE);
			}

			holderChild.name.setText(contactvo.getName());
			final String number = contactvo.getPhoneNumber();
			// An empty phone number hides both the call and message actions, whoever is logged in.
			if ("".equals(number)) {
				holderChild.content.setVisibility(View.GONE);
				holderChild.msg.setVisibility(View.GONE);
			} else {
				// The numeric user id becomes a string to compare with the logged-in id, so nobody
				// gets actions on their own row.
				if ((contactvo.getUserID() + "").equals(MyApplication.USER_INFO.getUser_ID())) {// 不能自己发消息
					holderChild.content.setVisibility(View.GONE);
					holderChild.msg.setVisibility(View.GONE);
				} else if ("1".equals(MyApplication.USER_INFO.getUserType())) {
					holderChild.msg.setVisibility(View.VISIBLE);
					holderChild.content.setVisibility(View.VISIBLE);
				} else if ("2".equals(MyApplication.USER_INFO.getUserType())) {
					if (contactvo.getUser_type()==1) {
						holderChild.content.setVisibility(View.GONE);
						holderChild.msg.setVisibility(View.VISIBLE);
					} else if(contactvo.getUser_type()==2) {
						holderChild.msg.setVisibility(View.VISIBLE);
						holderChild.content.setVisibility(View.VISIBLE);
					}
				} else {
					holderChild.content.setVisibility(View.GONE);
					holderChild.msg.setVisibility(View.GONE);
				}
			}
			// Reattached on every bind so the listener captures this row's number after the view
			// is recycled.
			holderChild.content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
					builder.setTitle("");
					builder.setMessage("是否拨打" + number + "？");
					builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent i = new Intent();
							// The dial action opens the dialer with the number filled in; it does
							// not place the call itself.
							i.setAction("android.intent.action.DIAL");
							i.setData(Uri.parse("tel:" + number));
							mContext.startActivity(i);
						}
					});
					builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});

			holderChild.msg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String type;
					// The type sent to the server is "1" when the contact's label equals this
					// fixed label and "2" otherwise; it is the same label shown as the header.
					if (contactvo.getType().equals("教师")) {
						type = "1";
					} else {
						type = "2";
					}

					newAddMsgGroup(Long.toString(contactvo.getUserID()), type, contactvo.getName());
				}
			});

		} else {
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_mange_teacher_item, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.name);
				viewHolder.phone = (TextView) view.findViewById(R.id.number);
				viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
				viewHolder.im1_manger_class = (ImageView) view.findViewById(R.id.im1_manger_class);
				viewHolder.is_active_tv = (ImageView) view.findViewById(R.id.is_active_tv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.is_active_tv.setBackgroundResource(R.drawable.icon_tag_activated);
			// IsInitialize "1" shows the inactive tag; any other value, including null, shows the
			// activated one.
			if ("1".equals(contactvo.getIsInitialize())) {
				viewHolder.is_active_tv.setBackgroundResource(R.drawable.icon_tag_inactive);
			} else {
				viewHolder.is_active_tv.setBackgroundResource(R.drawable.icon_tag_activated);
			}
			CommonUtils.changeAvatarByByUserId(db,contactvo.getUrl(), String.valueOf(contactvo.getUserID()), viewHolder.im1_manger_class);

			// 显示字母提示
			viewHolder.tvLetter.setVisibility(View.GONE);
			if (contactvo.getPosition() == 0) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(contactvo.getType());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}

			viewHolder.tvTitle.setText(contactvo.getName());
			final String number = contactvo.getPhoneNumber();
			// Here the phone field holds a count, so "12" is shown as "12位家长".
			if (type == 3) {
				viewHolder.phone.setText(number + "位家长");
			} else {
				// Keeps the first three and the eighth to eleventh characters with four stars
				// between, e.g. 13812345678 becomes 138****5678. Characters after the eleventh are
				// dropped, and shorter numbers show nothing.
				if (number.length() >= 11) {
					String first = number.substring(0, 3);
					String last = number.substring(7, 11);
					viewHolder.phone.setText(first + "****" + last);
				} else {
					viewHolder.phone.setText("");
				}
			}
		}

		return view;
	}

	/**
	 * ViewHolder
	 */
	static final class ViewHolder {
		TextView tvLetter;
		ImageView im1_manger_class;
		ImageView is_active_tv;
		TextView tvTitle;
		TextView phone;
	}

	/**
	 * 静态类
	 * 
	 */
	private static class ViewHolderChild {
		TextView tvLetter;
		ImageView checkBox;
		ImageView avatar;
		TextView name;
		TextView content;
		TextView msg;
	}

	/**
	 * Returns the upper-cased first non-blank character when it is A to Z, otherwise "#". For
	 * example, " zhang" gives "Z" and "3a" gives "#".
	 */
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	/**
	 * Set by the latest successful newAddMsgGroup and read by mhandler when starting the chat; a
	 * newer response overwrites it.
	 */
	NoticeVO noticeVO;

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticeVO);
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);
					break;
				}
		}
	};
	/**
	 * The progress dialog shown here is cancelled in both the failure and success callbacks.
	 */
	public void newAddMsgGroup(String UserID, String Type, final String Msgname) {
		CommonUtils.showProgressDialog(mContext, "");
		MyApplication.client.get("http://api.example:8080/Api/ClassNotice/ApiForumAddMsgGroup?UserID=" + UserID + "&UserType=" + Type, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					// The body must be JSON with a boolean HasError. When it is true, Message and
					// ErrorCode go to a toast; otherwise Data is the group id. A parse error is
					// only printed, so no chat opens.
					if (jsonObject.getBoolean("HasError")) {
						LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						String messageGroupID = jsonObject.getString("Data");
						noticeVO = new NoticeVO();
						noticeVO.setGroupID(messageGroupID);
						noticeVO.setGroupName(Msgname);
						// noticeVO is set before the message is posted, so the handler always
						// reads the group just built.
						mhandler.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
