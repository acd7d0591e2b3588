/*
 * A LinearLayout that inflates one comment row. It shows the author's avatar, name, a posting time
 * relative to today, and the content. When deletion is allowed it shows a delete icon. Tapping the
 * icon opens a confirmation dialog, and confirming sends an HTTP GET to a delete endpoint chosen
 * by the type of the hosting activity. On a successful reply it sends message 2 to the supplied
 * Handler.
 */
package com.Tortavex.iKuihua.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.classes.BlogDetailActivity;
import com.Tortavex.iKuihua.entry.CommentVO;
import com.Tortavex.iKuihua.message.ClassNotificationDetailActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.DateUtil;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.lidroid.xutils.DbUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CommentView extends LinearLayout {
	private ImageView avatar;
	private Context context;
	private View view;
	private LayoutInflater inflater;
	private CommentVO commentvo;
	private String cf_id;
	private Handler handler;
	private DbUtils db;
	/**
	 * Sets up only the context, the comment and the avatar store; cf_id and handler stay null.
	 */
	public CommentView(Context context ,CommentVO commentvo){
		super(context);
		this.context = context;
		this.commentvo = commentvo;
		inflater = LayoutInflater.from(context);
		db=CommonUtils.getAvtarDb(context);
		initView();
	}

	/**
	 * cf_id goes into the blog and forum delete URLs, and handler receives message 2 after a
	 * successful delete.
	 */
	public CommentView(Context context, CommentVO commentvo,Handler handler,String cf_id) {
		super(context); 
		this.context = context;
		this.commentvo = commentvo;
		this.cf_id = cf_id;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
		db=CommonUtils.getAvtarDb(context);
		initView();
	}

	private void initView() {
		view = inflater.inflate(R.layout.comment_item, null);
		TextView name = (TextView) view.findViewById(R.id.user_name);
		TextView time = (TextView) view.findViewById(R.id.user_time);
		// AddTime may use '/' as a date separator, so it is replaced with '-' before
		// DateUtil.str2Date parses it.
		Date date = DateUtil.str2Date(commentvo.getAddTime().replace("/", "-"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// timestr has the form 'yyyy-MM-dd HH:mm', so substring(11) below drops the 11-character
		// 'yyyy-MM-dd ' prefix and keeps only 'HH:mm'.
		String timestr=DateUtil.date2Str(date, "yyyy-MM-dd HH:mm");
		String today = sdf.format(new Date());
		// The comment day is compared with today's 'yyyy-MM-dd' string; a match shows '今天'
		// followed by the time of day.
		if(today.equals(DateUtil.getDay(date.getTime())))
		{
			time.setText("今天 "+timestr.substring(11));
		}
		else
		{
			Calendar now = Calendar.getInstance();
			try {
				Date d = sdf.parse(today);
				// sdf.parse reads only the leading date part of AddTime and ignores any trailing
				// time text. DateUtil.getWeekOfDay then labels that day against today's midnight.
				// '昨天' and '前天' get the time of day appended; any other label falls through to the
				// full timestamp.
				String getDate=DateUtil.getWeekOfDay(d, sdf.parse(commentvo.getAddTime().replace("/", "-")).getTime());
				if("昨天".equals(getDate))
				{
					time.setText("昨天 "+timestr.substring(11));
				}
				else if("前天".equals(getDate))
				{
					time.setText("前天 "+timestr.substring(11));
				}
				else
				{
					time.setText(timestr.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				time.setText(timestr.toString());
			}

		}

		MyTextView commentStr = (MyTextView) view.findViewById(R.id.comment_str);
		avatar=(ImageView) view.findViewById(R.id.user_avatar);
		// The avatar is resolved from the user's URL through the avatar DbUtils store;
		// updateAvatar repeats this same call to refresh the image later.
		CommonUtils.changeAvatarByByUserUrl(db,commentvo.getURL(),avatar);
		name.setText(commentvo.getTrueName());
		// Appending "" turns a null comment body into the text "null" instead of passing null to
		// setSpanText.
		commentStr.setSpanText(commentvo.getCommentContent()+"");
		ImageView comment_delete = (ImageView) view.findViewById(R.id.comment_delete);
		// Delete is offered when the server marks CanBeDel as "1" or when the comment's author is
		// the logged-in user.
		if ("1".equals(commentvo.getCanBeDel())||commentvo.getAddUser().equals(MyApplication.USER_INFO.getUser_ID())) {
			comment_delete.setVisibility(View.VISIBLE);
			comment_delete.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					tipDelete();
				}
			});
		}

		addView(view);
	}
	public void updateAvatar(){
		CommonUtils.changeAvatarByByUserUrl(db,commentvo.getURL(),avatar);
	}
	/**
	 * 删除评论
	 */
	protected void deleteComment(String addTime,String cfId) {
		MyApplication.getInstance().addHearder();
		try {
			// The time text is URL-encoded so characters such as spaces or slashes survive in the
			// query string; if encoding throws, the raw value is sent.
			addTime = URLEncoder.encode(addTime,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url;
		// The endpoint depends on the hosting activity. Blog detail and the default forum case
		// delete by CF_ID plus AddTime, while class notices delete by CommentID.
		if(context instanceof BlogDetailActivity){
			url = "http://server.example:8080/Api/AppCloudBlog/ApiDelCloudBlogComment?CF_ID=" + cf_id+"&AddTime="+addTime;
		}else if(context instanceof ClassNotificationDetailActivity){
			url = "http://server.example:8080/Api/ClassNotice/ApiDeleteNoticeComment?CommentID="+commentvo.getCommentID();
		}else{
			url = "http://server.example:8080/api/Common/ApiDelCloudForumComment?CF_ID=" + cf_id+"&AddTime="+addTime;
		}
		
		MyApplication.client.get(url,new AsyncHttpResponseHandler(){
			
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}
			
			// The reply is JSON with HasError. On an error, Message and ErrorCode are shown;
			// otherwise Message is shown and message 2 goes to the handler. A malformed body is
			// only printed.
			public void onSuccess(int statusCode, String arg0) {
				super.onSuccess(statusCode, arg0);
				try {
					JSONObject jsonObject = new JSONObject(arg0);
					boolean HasError = jsonObject.getBoolean("HasError");
					if (HasError) {
						LogUtil.showToast(context,jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					} else {
						LogUtil.showTost(jsonObject.getString("Message"));
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only the positive button starts the request; both buttons close the dialog first.
	 */
	private void tipDelete() {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否确定删除？");
		builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Passes the unencoded AddTime; deleteComment does the URL
								// encoding itself.
								deleteComment(commentvo.getAddTime(),cf_id);
							}
						});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
