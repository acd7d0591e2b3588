/*
 * Flat list adapter for a mixed list of EnterVO, StudentVO and TeacherVO objects set through
 * setObjs. EnterVO rows show an avatar, a name and the role label. Student and teacher rows show a
 * cancel action only when entervo's initiator flag is "1". Pressing cancel sends a removal request
 * for cfvo's CF_ID, with user type "2" for students and "1" for teachers. A response without error
 * then sends empty message 1 to the caller's handler. The list, entervo, cfvo and handler must
 * therefore all be set before such rows are shown or clicked.
 */
package com.Tortavex.iKuihua.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tortavex.iKuihua.MainActivity;
import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.EnterVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class EnterAdapter extends BaseAdapter {
	
	/**
	 * Supplied by the caller; it receives empty message 1 after a removal succeeds.
	 */
	private Handler handler;
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Supplies the CF_ID for every removal request.
	 */
	private CFVO cfvo;

	public CFVO getCfvo() {
		return cfvo;
	}

	public void setCfvo(CFVO cfvo) {
		this.cfvo = cfvo;
	}

	/**
	 * Its initiator flag decides the cancel visibility of student and teacher rows, so it must be
	 * non-null whenever such rows are bound.
	 */
	private EnterVO entervo;

	public EnterVO getEntervo() {
		return entervo;
	}

	public void setEntervo(EnterVO entervo) {
		this.entervo = entervo;
	}

	private List<Object> objs;

	public List<Object> getObjs() {
		return objs;
	}

	public void setObjs(List<Object> objs) {
		this.objs = objs;
	}

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call to the holder of the row being bound.
	 */
	private ViewHolderChild holderChild;
	public EnterAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		
		return objs == null || objs.size() == 0 ? 0 : objs.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder is stored per position under a resource-id based tag key
		if (convertView == null || convertView.getTag(2130838327 + position) == null) {
			convertView = inflater.inflate(R.layout.enter_item, null);
			holderChild = new ViewHolderChild();
			holderChild.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holderChild.name = (TextView) convertView.findViewById(R.id.name);
			holderChild.role = (TextView) convertView.findViewById(R.id.role);
			holderChild.cancel_enter = (TextView) convertView.findViewById(R.id.cancel_enter);
			convertView.setTag(2130838327 + position, holderChild);
		}else{
			holderChild = (ViewHolderChild) convertView.getTag(2130838327 + position);
		}
		final TextView cancel_enter = holderChild.cancel_enter;
		final Object obj = objs.get(position);
		// The role label is hidden by default and shown again only for EnterVO rows.
		holderChild.role.setVisibility(View.GONE);
		if (obj instanceof EnterVO) {
			EnterVO e = (EnterVO) obj;
			// avatarTimelog is appended as a query parameter, so the image URL changes whenever
			// that value changes.
			MyApplication.AQUERY.id(holderChild.avator).image(e.getURL()+"?timelog="+MainActivity.avatarTimelog, true, true,150, R.drawable.sunflower);
			holderChild.name.setText(e.getTrueName());
			holderChild.role.setVisibility(View.VISIBLE);
			holderChild.cancel_enter.setVisibility(View.GONE);
		}else if (obj instanceof StudentVO) {
			final StudentVO s = (StudentVO) obj;
			if("1".equals(entervo.getIsInitiator())){
				holderChild.cancel_enter.setVisibility(View.VISIBLE);
			} else {
				holderChild.cancel_enter.setVisibility(View.GONE);
			}
			// Example: "Li" with two entered parents shows as "Li(2人)"; with a count of zero, only
			// the name is shown.
			if(s.getEnterParentCount()>0){
				holderChild.name.setText(s.getTrueName()+"("+s.getEnterParentCount()+"人)");
			}else{
				holderChild.name.setText(s.getTrueName());
			}
			MyApplication.AQUERY.id(holderChild.avator).image(s.getURL(), true, true, 150, R.drawable.sunflower);
		} else if (obj instanceof TeacherVO) {
			final TeacherVO t = (TeacherVO) obj;
			MyApplication.AQUERY.id(holderChild.avator).image(t.getURL(), true, true, 150, R.drawable.sunflower);
			holderChild.name.setText(t.getTrueName());
			if("1".equals(entervo.getIsInitiator())){
				holderChild.cancel_enter.setVisibility(View.VISIBLE);
			} else {
				holderChild.cancel_enter.setVisibility(View.GONE);
			}
			
		}
		
		// The listener is attached to every row, including EnterVO rows whose button is hidden. A
		// click acts only for students, passing the SID, and for teachers, passing the User_ID.
		holderChild.cancel_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (obj instanceof StudentVO) {
					final StudentVO s = (StudentVO) obj;
					apiRemoveEnterName(cfvo.getCF_ID(), "2", s.getSID());
				}else if (obj instanceof TeacherVO) {
					final TeacherVO t = (TeacherVO) obj;
					apiRemoveEnterName(cfvo.getCF_ID(), "1", t.getUser_ID());
				}
			}
		});
		
		return convertView;
	}

	class ViewHolderChild {
		ImageView avator;
		TextView name;
		TextView role;
		TextView cancel_enter;
	}
	
	/**
	 * Adds request headers, shows a progress dialog, then sends CF_ID, ID and UserType as a GET
	 * query. A failed request or a response with HasError true only dismisses the dialog; only an
	 * error-free response notifies the handler.
	 */
	public void apiRemoveEnterName(String CF_ID,String UserType,String ID){
		MyApplication.getInstance().addHearder();
		CommonUtils.showProgressDialog(mContext, "");
		String url = "http://api.example:8080/api/AppCloudForum/ApiRemoveEnterName"+'?'+"CF_ID="+CF_ID+"&ID="+ID+"&UserType="+UserType;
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
					if (!jsonObject.getBoolean("HasError")) {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					// A body that is not JSON or lacks HasError ends here, and the dialog is
					// cancelled again.
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
		});
	}
}
