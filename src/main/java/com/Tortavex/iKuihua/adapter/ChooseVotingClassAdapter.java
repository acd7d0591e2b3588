/*
 * Backs a two-level expandable list of classes whose children are a mixed list of teachers and
 * students, and derives each class's check state from those children. Checkbox changes on either
 * level write into the data objects, call the registered CheckListener and refresh the list. Every
 * class state is then recomputed on bind. Because of this, setCheckListener must be called before
 * the user can toggle anything. Separately, apiAddMsgGroup asks the server for a message group ID
 * and stores it in the shared noticeVO. Depending on Type, it then posts to the handler, which
 * opens the chat screen or the zone publish screen with that noticeVO.
 */
package com.Tortavex.iKuihua.adapter;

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
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.message.ChatActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class ChooseVotingClassAdapter extends BaseExpandableListAdapter {
	
	/**
	 * Latest state from a class checkbox's checked-change listener. The click listener reads it,
	 * relying on the CompoundButton toggling, and so firing that listener, before its click
	 * listener runs.
	 */
	private boolean isChecked;
	
	/**
	 * Carries the group ID from apiAddMsgGroup to whichever screen the handler opens.
	 */
	NoticeVO noticeVO = new NoticeVO();
	
	/**
	 * Classes shown as groups; null gives zero groups.
	 */
	private List<ClassVO> classes;

	private Context context;
	
	private PopupWindow popWindow;
	
	/**
	 * 构造方法
	 */
	public ChooseVotingClassAdapter(Context context) {
		this.context = context;
	}

	public List<ClassVO> getClasses() {
		return classes;
	}

	public void setClasses(List<ClassVO> classes) {
		this.classes = classes;
	}

	@Override
	public int getGroupCount() {
		return classes == null ? 0 : classes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children come from getObjs; a null list counts as zero.
		return classes.get(groupPosition).getObjs() == null ? 0 : classes.get(groupPosition).getObjs().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return classes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return classes.get(groupPosition).getObjs().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions, hence hasStableIds is false.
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_group_tree_item, null);
			holder.group_checkbox = (CheckBox)convertView.findViewById(R.id.group_checkbox);
			holder.class_name_imageview = (ImageView)convertView.findViewById(R.id.class_name_imageview);
			holder.topView =(LinearLayout)convertView.findViewById(R.id.top_view);
			holder.item_class_value2 = (TextView)convertView.findViewById(R.id.item_class_value2);
			holder.itemView =(RelativeLayout)convertView.findViewById(R.id.item_view);
			holder.checkBox =(ImageView)convertView.findViewById(R.id.item_group_checkbox);
			holder.name =(TextView)convertView.findViewById(R.id.item_group_value1);
			holder.content =(TextView)convertView.findViewById(R.id.item_group_value2);
			
			holder.topViewIcon = (ImageView)convertView.findViewById(R.id.top_menu_icon);
			holder.topViewText = (TextView)convertView.findViewById(R.id.top_menu_text);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Reattached on each bind so it uses this groupPosition. It pushes isChecked to the class,
		// to every student from getClassStudent and, when present, to every teacher from
		// getClassUser. The refresh then rederives the class box from getObjs.
		holder.group_checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClassVO classvo = classes.get(groupPosition);
				classvo.setCheck(isChecked);
				List<StudentVO> studentVOs = classvo.getClassStudent();
				for (StudentVO studentVO : studentVOs) {
					studentVO.setCheck(isChecked);
				}
				List<TeacherVO> teacherVOs = classvo.getClassUser();
				if(null != teacherVOs){
					for (TeacherVO teacherVO : teacherVOs) {
						teacherVO.setCheck(isChecked);
					}
				}
				
				// Lets the host react to the changed selection. If no CheckListener was set, this
				// call throws NullPointerException.
				checkListener.isCheck();
				
				notifyDataSetChanged();
			}
		});
		
		holder.group_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				isChecked = isCheck;
			}
			
		});
		
		holder.topView.setVisibility(View.GONE);
		holder.itemView.setVisibility(View.VISIBLE);
		
		// A class is checked only when getObjs is non-empty and every teacher and student in it is
		// checked; entries of other types are ignored. For example, a checked teacher plus an
		// unchecked student gives false.
		ClassVO classvo = classes.get(groupPosition);
		List<Object> objs = classes.get(groupPosition).getObjs();
		classvo.setCheck(true);
		if(objs == null || objs.size()<=0)
			classvo.setCheck(false);
		else for (Object obj : objs) {
			if(obj instanceof TeacherVO){
				TeacherVO teachervo = (TeacherVO)obj;
				if(!teachervo.isCheck()){
					classvo.setCheck(false);
					break;
				}
			}else if(obj instanceof StudentVO){
				StudentVO student = (StudentVO)obj;
				if(!student.isCheck()){
					classvo.setCheck(false);
					break;
				}
			}
		}
		
		// The checked-change listener is already attached, so changing a recycled box here also
		// rewrites isChecked.
		holder.group_checkbox.setChecked(classvo.isCheck());
		holder.name.setText(classvo.getName());
		// Sets the default class icon first, then setClassImage picks one from the season name.
		holder.class_name_imageview.setBackgroundResource(R.drawable.icon_tag_qi_);
		if(null != classvo){
			classvo.getSeason_Name();
			CommonUtils.setClassImage(holder.class_name_imageview, classvo.getSeason_Name());
		}
		holder.item_class_value2.setText(classvo.getClass_NO());
		if (null != classvo.getObjs()) {
			// Counts recipients: each student adds its parent count and each teacher adds one. For
			// example, students with 1 and 2 parents plus one teacher show [4]. Each student's
			// getParent must be non-null.
			int size = 0;
			for (Object object : classvo.getObjs()) {
				if (object instanceof StudentVO) {
					StudentVO studentVO = (StudentVO) object;
					size += studentVO.getParent().size();
				} if (object instanceof TeacherVO) {
					size += 1;
				}
			}
			holder.content.setText("[" + size + "]");
		} else {
			holder.content.setText("[0]");
		}
		
		if(isExpanded){
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_active);
		}else{
			holder.checkBox.setImageResource(R.drawable.btn_arrowl_normal);
		}

		return convertView;
	}
	
	private static class ViewHolder {
		
		CheckBox group_checkbox;
		ImageView class_name_imageview;
		TextView item_class_value2;
		LinearLayout topView;
		
		TextView name;
		RelativeLayout itemView;
		ImageView checkBox;
		TextView content;
		
		ImageView topViewIcon;
		TextView topViewText;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderChild holderChild = null;
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_class_member_expandlist_child_tree_item, null);
			holderChild.checkBox =(ImageView)convertView.findViewById(R.id.item_child_checkbox);
			holderChild.child_checkbox =(CheckBox)convertView.findViewById(R.id.child_checkbox);
			holderChild.avatar =(ImageView)convertView.findViewById(R.id.item_child_avatar);
			holderChild.name =(TextView)convertView.findViewById(R.id.item_child_name);
			convertView.setTag(holderChild);
		} else {
			holderChild =(ViewHolderChild)convertView.getTag();
		}
		
		// Writes the box's new state into the teacher or student at this position, then notifies
		// the listener and refreshes so the class box is rederived.
		holderChild.child_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//判断是老师还是学生
				Object obj = classes.get(groupPosition).getObjs().get(childPosition);
				if(obj instanceof TeacherVO){
					TeacherVO teachervo = (TeacherVO)obj;
					if(null != teachervo)
						teachervo.setCheck(isChecked);
				}else if(obj instanceof StudentVO){
					StudentVO student = (StudentVO)obj;
					student.setCheck(isChecked);
				}
				
				checkListener.isCheck();
				
				notifyDataSetChanged();
			}
		});
		
		final ViewHolderChild child = holderChild;
		// Children are not selectable, so a tap anywhere on the row clicks the box.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				child.child_checkbox.performClick();
			}});
		
		// Avatars load through the shared AQuery instance, cached in memory and on file, at a
		// target width of 150 with a placeholder drawable.
		if (null != classes.get(groupPosition).getObjs()) {
			Object obj = classes.get(groupPosition).getObjs().get(childPosition);
			
			if(obj instanceof TeacherVO){
				TeacherVO teachervo = (TeacherVO)obj;
				MyApplication.AQUERY.id(holderChild.avatar).image(teachervo.getURL(), true, true, 150, R.drawable.icon__childphoto_s);
				holderChild.name.setText(teachervo.getTrueName());
				// With the listener attached, a recycled box that changes state here also notifies
				// the listener and refreshes again.
				holderChild.child_checkbox.setChecked(teachervo.isCheck());
			}else if(obj instanceof StudentVO){
				StudentVO student = (StudentVO)obj;
				
				MyApplication.AQUERY.id(holderChild.avatar).image(student.getURL(), true, true, 150, R.drawable.icon__childphoto_s);
				holderChild.child_checkbox.setChecked(student.isCheck());
				
				// Students with more than one parent show the count after the name; for example,
				// three parents give the name followed by (3人). Otherwise only the name is shown.
				if (student.getParent().size()>1) {
					holderChild.name.setText(student.getSName() + "(" + student.getParent().size() + "人)");
				} else {
					holderChild.name.setText(student.getSName() + "");
				}
				
			}
		}
				
		return convertView;
	}
	
	/**
	 * Callback with no arguments, fired after every group or child checkbox change, so the host
	 * can re-read the selection from the data.
	 */
	public static interface CheckListener{
		public void isCheck();
	}
	
	private CheckListener checkListener;
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// False, so child taps are left to each row's own click listener.
		return false;
	}
	
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};
	
	/****************************************
	 * 获取群组ID
	 ****************************************
	 */
	public void apiAddMsgGroup(String ClassID, String UserID, final String Type){
		//进入加载进度条
		CommonUtils.showProgressDialog(context, "");
		
		String urlString = "http://school-app.example:8080/Api/ClassNotice/ApiAddMsgGroup" + "?ClassID=" + ClassID + "&UserID=" + UserID + "&Type=" + Type;
		// The GET runs asynchronously, and both callbacks close the progress dialog opened above.
		MyApplication.client.get(urlString, new AsyncHttpResponseHandler(){
			
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
				//加载完毕关闭进度条
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int arg0, String arg1) {
				super.onSuccess(arg0, arg1);
				
				//加载完毕关闭进度条
				CommonUtils.cancelProgressDialog();
				
				try {
					// The reply is JSON carrying HasError. On error, its Message and ErrorCode are
					// shown in a toast; otherwise Data holds the group ID.
					JSONObject jsonObject = new JSONObject(arg1);
					Boolean HasError = jsonObject.getBoolean("HasError");
					
					if (HasError) {
						LogUtil.showToast(context, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
						
					} else {
						String GroupID = jsonObject.getString("Data");
						noticeVO.setGroupID(GroupID);
						
						// Type 1 or 2 opens the chat screen and Type 3 opens the zone publish
						// screen. Any other Type stores the ID but opens nothing.
						if ("1".equals(Type) || "2".equals(Type)) {
							handler.sendEmptyMessage(0);
						} else if ("3".equals(Type)) {
							handler.sendEmptyMessage(1);
						}
					}
				} catch (Exception e) {
					// A parse failure or missing key is only printed; the dialog is already closed
					// by then.
					e.printStackTrace();						
				}						
			}
		});
	}
	
	/**
	 * Created without a looper argument, so it is bound to the looper of the thread that builds
	 * the adapter, and the activities are started there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 opens the chat screen with noticeVO. Message 1 opens the publish screen
			// with FROM_TYPE "0" and noticeVO.
			switch(msg.what){
			case 0:
				Intent intest = new Intent();
    			intest.putExtra("noticeVO", noticeVO);
				intest.setClass(context, ChatActivity.class);
				context.startActivity(intest);
				break;
			case 1:
				Intent intent =new Intent();
	           	intent.setClass(context, ZonePublishActivity.class);
	           	intent.putExtra("FROM_TYPE", "0");
	           	intent.putExtra("noticeVO", noticeVO);
	           	context.startActivity(intent);
	           	break;
			}
			
		}
	};

	public CheckListener getCheckListener() {
		return checkListener;
	}

	public void setCheckListener(CheckListener checkListener) {
		this.checkListener = checkListener;
	}

	private static class ViewHolderChild {
		ImageView checkBox;
		CheckBox child_checkbox;
		ImageView avatar;
		TextView name;
	}

}
