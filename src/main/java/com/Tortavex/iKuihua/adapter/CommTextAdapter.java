/*
 * Shows a one-line picker list whose items may be sessions, grades, classes, students or plain
 * role strings, with each row displaying the item's name. A tap hands the chosen item back, mostly
 * as a broadcast whose action depends on the item type and fromType, then finishes the hosting
 * activity, so the context passed in must be an Activity. In the InviteParent flow with
 * fromMangerClass set, the tap first sends the chosen role, UserID and SID to the server through
 * changeRela, and the broadcast and finish happen only after a success response.
 * setFromMangerClass, setUserID and setSID are therefore called before such a tap.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.GradeVo;
import com.Tortavex.iKuihua.entry.SessionVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class CommTextAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * One holder field shared by every getView call; it only carries views from the lookup to the
	 * binding within a single call.
	 */
	private ViewHolderChild holderChild;	
	private LayoutInflater inflater;
	private List<Object> commInfos;
	private String title;
	private boolean fromMangerClass=false;
	private long UserID;
	private int SID;
	
	public List<Object> getCommInfos() {
		return commInfos;
	}
	/**
	 * Does not notify the list view; callers call notifyDataSetChanged after replacing the list.
	 */
	public void setCommInfos(List<Object> commInfos) {
		this.commInfos = commInfos;
	}
	public CommTextAdapter(Context context,String title,String fromType) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.title=title;
		// fromType selects the click outcome for students and role strings, and is compared
		// against "OAPub", "Create", "Invitation" and "InviteParent".
		this.fromType=fromType;
	}
	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so no row is built before setCommInfos supplies
		// data.
		if(commInfos!= null && commInfos.size()!=0)
		{
			return commInfos.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	String fromType;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// 以资源id加位置作为tag的key
		if (convertView != null && convertView.getTag(2130838327 + position) != null) {

			// The holder is stored under a tag key made of a fixed constant plus the position, so
			// a recycled view is reused only when it was inflated for this same position;
			// otherwise a new row is inflated.
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		} else {
			convertView = inflater.inflate(R.layout.comm_list_item, null);

			holderChild = new ViewHolderChild();			
			// 姓名
			holderChild.textView = (TextView) convertView.findViewById(R.id.textView);
		    convertView.setTag(2130838327 + position, holderChild);
		}
		final Object obj=commInfos.get(position);
		// The type checks are independent; an item of none of these types leaves the text view
		// unchanged.
		if(obj instanceof SessionVO){
			SessionVO sessionVO=(SessionVO)obj;
			holderChild.textView.setText(sessionVO.getSeason_Name());
		}
		if(obj instanceof GradeVo){
			GradeVo gradeVo=(GradeVo)obj;
			holderChild.textView.setText(gradeVo.getGradeNameCN());
		}
		if(obj instanceof ClassVO){
			ClassVO classVO=(ClassVO)obj;
			holderChild.textView.setText(classVO.getClassNameCN());
		}
		if(obj instanceof StudentVO){
			StudentVO studentVO=(StudentVO)obj;
			holderChild.textView.setText(studentVO.getTrueName());
		}
		if(obj instanceof String){
			holderChild.textView.setText(obj.toString());
		}
		// A new listener is installed on every bind and captures the current item, so a tap always
		// acts on the row's present content.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(obj instanceof SessionVO){
					Intent intent=new Intent();
					intent.putExtra("sessionvo", (SessionVO)obj);
					intent.setAction("CLASS_SELECT_SESSION");
					mContext.sendBroadcast(intent);
					((Activity)mContext).finish();
				}
				else if(obj instanceof GradeVo){
					Intent intent=new Intent();
					intent.putExtra("GradeVo", (GradeVo)obj);
					intent.setAction("CLASS_SELECT_GRADE");
					mContext.sendBroadcast(intent);
					((Activity)mContext).finish();
				}
				else if(obj instanceof ClassVO){
					Intent intent=new Intent();
					intent.putExtra("ClassVO", (ClassVO)obj);
					intent.setAction("CLASS_SELECT_CLASS");
					mContext.sendBroadcast(intent);
					((Activity)mContext).finish();
				}
				else if(obj instanceof StudentVO){
					// fromType must be non-null here because equals is called on it; "OAPub"
					// returns the student to the calling activity through setResult, and any other
					// value broadcasts it.
					if(fromType.equals("OAPub")){
						Intent intent=new Intent();
						intent.putExtra("studentvo", (StudentVO)obj);
						((Activity)mContext).setResult(Activity.RESULT_OK,intent);
					} else{
						Intent intent = new Intent();
						intent.putExtra("studentvo", (StudentVO)obj);
						intent.setAction("RELATION_SELECT_CHILD");
						mContext.sendBroadcast(intent);
					}
					((Activity)mContext).finish();
				}
				else if(obj instanceof String){
					// "Create" and "Invitation" send the same action and extra; for a fromType
					// other than these and "InviteParent", a tap on a string does nothing.
					if ("Create".equals(fromType)) {
						Intent intent = new Intent();
						intent.putExtra("rolestr", obj.toString());
						intent.setAction("CREATE_CLASS_SELECT_ROLE");
						mContext.sendBroadcast(intent);
						((Activity)mContext).finish();
					}
					if ("Invitation".equals(fromType)) {
						Intent intent = new Intent();
						intent.putExtra("rolestr", obj.toString());
						intent.setAction("CREATE_CLASS_SELECT_ROLE");
						mContext.sendBroadcast(intent);
						((Activity)mContext).finish();
					}
					if ("InviteParent".equals(fromType)) {
						// In the class-management case the activity stays open until changeRela
						// gets a success response; UserID and SID become strings and are 0 if
						// never set.
						if(fromMangerClass){
							changeRela(UserID+"",SID+"",obj.toString());
						}else{
						Intent intent = new Intent();
						intent.putExtra("rolestr", obj.toString());
						intent.setAction("INVITE_PARENT_SELECT_ROLE");
						mContext.sendBroadcast(intent);
						((Activity)mContext).finish();
						}
					}
				}
			}
		});

		return convertView;
	}
	
	class ViewHolderChild {
		TextView textView;
	}
	

	private void changeRela(final String User_ID, final String s_id,final String Rela ) {
		MyApplication.getInstance().addHearder();
		// Only the role text is URI-encoded; the ID and SID are digit strings built from numbers.
		final String url = "http://api.school.example:8080/Api/User/ApiEditStuParent?User_ID=" + User_ID + "&SID=" + s_id
				+ "&Rela=" + android.net.Uri.encode(Rela);
		MyApplication.client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable arg0, String arg1) {
				// On failure only the progress dialog is dismissed, and the picker stays open.
				super.onFailure(arg0, arg1);
				CommonUtils.cancelProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				CommonUtils.cancelProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(content);	
					// The response body is read as JSON with HasError and Message; Message is
					// shown as a toast either way, and only a false HasError leads to the
					// broadcast carrying the role, User_ID and SID, followed by the finish.
					if(jsonObject.getBoolean("HasError")){
						LogUtil.showTost(jsonObject.getString("Message"));
					}else{
						LogUtil.showTost(jsonObject.getString("Message"));
						Intent intent=new Intent();
						intent.putExtra("rolestr", Rela);
						intent.putExtra("User_ID", User_ID);
						intent.putExtra("SID", s_id);
						intent.setAction("INVITE_PARENT_SELECT_ROLE");
						mContext.sendBroadcast(intent);
						((Activity)mContext).finish();
					}
				} catch (Exception e) {
					// A malformed body is printed, and the picker stays open.
					e.printStackTrace();
				}
			}
		});
	}
	

	public boolean isFromMangerClass() {
		return fromMangerClass;
	}
	public void setFromMangerClass(boolean fromMangerClass) {
		this.fromMangerClass = fromMangerClass;
	}
	public long getUserID() {
		return UserID;
	}
	public void setUserID(long userID) {
		UserID = userID;
	}
	public int getSID() {
		return SID;
	}
	public void setSID(int sID) {
		SID = sID;
	}
}
