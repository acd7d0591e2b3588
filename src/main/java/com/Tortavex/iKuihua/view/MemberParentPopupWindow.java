/*
 * Shows a full-screen list of a class's parent contacts mixed with plain text rows, from which the
 * user can dial a parent or open a one-to-one chat. The constructor builds a ParentsAdapter from
 * the caller's list and the numeric mode, so each row's buttons depend on that mode. Tapping
 * message first records the parent's relation in the shared noticeVO, then asks the server for a
 * message group. The reply fills in the group id, and a Handler message opens the chat screen as
 * the popup closes. Any touch that reaches the root view without being taken by a child dismisses
 * the popup.
 */
package com.Tortavex.iKuihua.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.ZonePublishActivity;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class MemberParentPopupWindow extends PopupWindow {
	private View mMenuView;
	private ListView parent_listview;
	
	/**
	 * Shared by every row and the Handler: it carries the group name set on a tap and the group id
	 * from the server reply into the started Activity.
	 */
	NoticeVO noticeVO = new NoticeVO();
	@SuppressLint("InflateParams")
	public MemberParentPopupWindow(final Activity context, OnClickListener itemsOnClick, int type,List<Object> commInfos) {
		super(context);		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.member_parent_popwindow, null);
		parent_listview = (ListView) mMenuView.findViewById(R.id.parents_listview);
		setContentView(mMenuView);
		setWidth(LayoutParams.FILL_PARENT);
		setHeight(LayoutParams.FILL_PARENT);
		setFocusable(true);
		// Translucent black (alpha 0xb0, about 69%) fills the full-screen window around the list.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		
		// The int mode becomes a string, e.g. 2 becomes "2", to match the string checks in
		// getView.
		ParentsAdapter parentsAdapter = new ParentsAdapter(context,""+type);
		parentsAdapter.setCommInfos(commInfos);
		parent_listview.setAdapter(parentsAdapter);
		// Only touches not consumed by a child reach this root listener; it dismisses on the first
		// event of any kind, e.g. ACTION_DOWN, and consumes it.
		mMenuView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return true;
			}
		});
	}
	/**
	 * Renders two kinds of rows from an untyped list: ParentVO entries with call and message
	 * buttons, and String entries shown as centered labels.
	 */
	class ParentsAdapter extends BaseAdapter{

		private List<Object> commInfos;
		private ViewHolderChild holderChild;
		private Context mContext;
		private LayoutInflater inflater;
		String fromType; //1电话 ， 2 短信

		public ParentsAdapter(Context mContext,String fromType){
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(mContext);
			this.fromType = fromType;
		}
		
		public List<Object> getCommInfos() {
			return commInfos;
		}

		public void setCommInfos(List<Object> commInfos) {
			this.commInfos = commInfos;
		}

		@Override
		public int getCount() {
			// A null or empty list yields 0 rows, so getView is not called before setCommInfos
			// supplies data.
			return commInfos!=null&&commInfos.size()!=0?commInfos.size():0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// tag key is a resource id offset by position
			if (convertView != null
					&& convertView.getTag(2130838327 + position) != null) {
				holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
			} else {
				convertView = inflater.inflate(R.layout.member_parent_list_item,
						null);
				holderChild = new ViewHolderChild();
				holderChild.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holderChild.item_call = (TextView) convertView
						.findViewById(R.id.item_call);
				holderChild.item_msg = (TextView) convertView
						.findViewById(R.id.item_msg);
				holderChild.item_bg = (LinearLayout) convertView
						.findViewById(R.id.item_bg);
				convertView.setTag(2130838327 + position, holderChild);
			}
			// An item that is neither ParentVO nor String matches neither branch and leaves the
			// row as inflated or as last bound.
			final Object obj=commInfos.get(position);
			if (obj instanceof ParentVO) {
				// Gravity and background are reset here because a String row may have centered the
				// text and greyed the background of this view.
				holderChild.item_name.setGravity(Gravity.CENTER_VERTICAL);
				holderChild.item_bg.setBackgroundColor(mContext.getResources().getColor(R.color.white));
				final ParentVO parentVO=(ParentVO)obj;
				holderChild.item_name.setText(parentVO.getRela());
				holderChild.item_name.setTextColor(mContext.getResources().getColor(R.color.grey));
				CommonUtils.goToDetile(mContext, holderChild.item_name, parentVO.getUser_ID(),"2","");
				// Mode "1" shows only the call button, "2" only message, "3" both; any other value
				// hides both, whether or not the parent is the logged-in user.
				if("1".equals(fromType)){
					holderChild.item_msg.setVisibility(View.GONE);
					holderChild.item_call.setVisibility(View.VISIBLE);
				}else if("2".equals(fromType)){
					holderChild.item_msg.setVisibility(View.VISIBLE);
					holderChild.item_call.setVisibility(View.GONE);
				}else if("3".equals(fromType)){
					holderChild.item_msg.setVisibility(View.VISIBLE);
					holderChild.item_call.setVisibility(View.VISIBLE);
				}else{
					//隐藏自己家长
					if(MyApplication.USER_INFO.getUserName().equals(parentVO.getUserName())){
						holderChild.item_msg.setVisibility(View.GONE);
						holderChild.item_call.setVisibility(View.GONE);
					}else{
						holderChild.item_msg.setVisibility(View.GONE);
						holderChild.item_call.setVisibility(View.GONE);
					}					
				}
				//电话
				holderChild.item_call.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setAction(Intent.ACTION_DIAL);
						// ACTION_DIAL opens the dialer prefilled with the parent's user name as
						// the number, without placing the call.
						i.setData(Uri.parse("tel:" + parentVO.getUserName()));
						mContext.startActivity(i);
						dismiss();
					}
				});
				//短信
				holderChild.item_msg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {						
						// The group name must be set before the request, since the success
						// callback only adds the group id and then opens the chat with this same
						// object. Type is always "2" here, so this path ends in the one-to-one
						// chat branch.
						noticeVO.setGroupName(parentVO.getRela());
						apiAddMsgGroup(parentVO.getClassid(), parentVO.getUser_ID(), "2");
					}
				});
				
			}
			// A String row hides both buttons and centers its text; only the exact label 取消
			// (cancel) closes the popup when tapped, and other labels ignore clicks.
			if(obj instanceof String){
				holderChild.item_bg.setBackgroundColor(mContext.getResources().getColor(R.color.bg_grey_color));
				holderChild.item_name.setText(obj.toString());
				holderChild.item_name.setTextColor(mContext.getResources().getColor(R.color.btn_green_color));
				holderChild.item_msg.setVisibility(View.GONE);
				holderChild.item_call.setVisibility(View.GONE);
				holderChild.item_name.setGravity(Gravity.CENTER);
				holderChild.item_name.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//取消
						if("取消".equals(obj.toString())){							
							dismiss();
						}
					}
				});				
			}
			return convertView;
		}	
		class ViewHolderChild {
			TextView item_name;
			TextView item_call;
			TextView item_msg;
			LinearLayout  item_bg;
		}
		/**
		 * Created with no Looper argument, so it posts to the thread that built the adapter; what
		 * 0 opens ChatActivity, and what 1 opens ZonePublishActivity with FROM_TYPE "0", both
		 * carrying noticeVO.
		 */
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Intent intent = new Intent();
					intent.putExtra("noticeVO", noticeVO);
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setClass(mContext, ZonePublishActivity.class);
					intent2.putExtra("FROM_TYPE", "0");
					intent2.putExtra("noticeVO", noticeVO);
					mContext.startActivity(intent2);
					break;
				default:
					break;
				}
			}
		};
		/**
		 *  Type -> 1、2 一对一, 3 群发
		 */
		public void apiAddMsgGroup(final String ClassID,final String UserID,final String Type){
			CommonUtils.showProgressDialog(mContext, "");
			MyApplication.client.get("http://api.example:8080/Api/ClassNotice/ApiAddMsgGroup?ClassID="+ClassID+"&UserID="+UserID+"&Type="+Type, new AsyncHttpResponseHandler(){
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					CommonUtils.cancelProgressDialog();
				}
				@Override
				public void onSuccess(int arg0, String result) {
					super.onSuccess(arg0, result);
					CommonUtils.cancelProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(result);
						// On success the Data field is the new group id; type "1" or "2" sends
						// what 0, "3" sends what 1, then the popup closes. When HasError is true,
						// the server's Message and ErrorCode go to a toast and the popup stays
						// open.
						if(!jsonObject.getBoolean("HasError")){
							String GroupID = jsonObject.getString("Data");
							noticeVO.setGroupID(GroupID);
							if("1".equals(Type)||"2".equals(Type)){//一对一
								handler.sendEmptyMessage(0);
							}else if("3".equals(Type)){//群发
								handler.sendEmptyMessage(1);
							}							
							dismiss();
						}else{
							LogUtil.showToast(mContext, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtils.cancelProgressDialog();
					}
				}
			});
		}
	}
	
}
