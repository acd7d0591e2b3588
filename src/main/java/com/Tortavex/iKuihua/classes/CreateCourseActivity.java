/*
 * Creates a teacher course from a typed name and a chosen season. On start it fetches the season
 * list and preselects the first entry. SessionCreateCourseActivity can replace that choice by
 * broadcasting COURSE_SELECT_SESSION with a SessionVO. Confirming checks both inputs and sends
 * them in one GET request. On success the new CourseVO is returned as the result and the screen
 * finishes.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.CourseVO;
import com.Tortavex.iKuihua.entry.SessionVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新建课程
 */
public class CreateCourseActivity extends UMBaseActivity implements View.OnClickListener
{
    private TextView tv_right,choose_session;
    private EditText course_name;
    /**
     * Set by the first fetched season or by the broadcast; submit refuses to send while it is
     * null.
     */
    private SessionVO selectSessionVO;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_course);
        // Registered here and unregistered in onDestroy, so the season picker's broadcast is
        // received only while this screen exists.
        IntentFilter filter=new IntentFilter();
        filter.addAction("COURSE_SELECT_SESSION");
        registerReceiver(receiver, filter);
        initView();
    }
    
    private void initView()
    {
    	course_name=(EditText)findViewById(R.id.course_name);
    	choose_session=(TextView)findViewById(R.id.choose_session);
        choose_session.setOnClickListener(this);
        tv_right=(TextView)findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        RelativeLayout layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CreateCourseActivity.this.onBackPressed();
			}
		});
        // Loads seasons right away, so a default season is shown without user action.
        initDate();
        
    }

    private void initDate(){
    	getSessionList();
    }
    
    @Override
    protected void onDestroy()
    {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    Handler handler = new Handler()
    {
        @SuppressWarnings("unused")
		public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            switch (msg.what)
            {
                
            }
        }
    };
    
    /**
     * Sends SeasonID and the URL-encoded name to ApiAddTeacherCourse. For example, "Art & Music"
     * is encoded as "Art+%26+Music" so the ampersand does not break the query.
     */
    public void getClassList(String SeasonID,String Course_Name){
    	CommonUtils.showProgressDialog(this, "");
        MyApplication.getInstance().addHearder();
        String url= "http://school-api.example:8080/Api/AppCloudWork/ApiAddTeacherCourse?";
        String courseName="";
        try {
			// If encoding fails, courseName stays "" and the request is sent with an empty name.
			courseName=URLEncoder.encode(Course_Name,"utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        url=url+"SeasonID="+SeasonID+"&Course_Name="+courseName;
        
        MyApplication.client.get(url, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable arg0, String arg1)
            {
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
            }
            @Override
            public void onSuccess(int arg0, String arg1)
            {
                super.onSuccess(arg0, arg1);
                CommonUtils.cancelProgressDialog();
                try
                {
                    JSONObject jsonObject=new JSONObject(arg1);
                    boolean hasError=jsonObject.getBoolean("HasError");
                    if (hasError)
                    {
                        LogUtil.showToast(CreateCourseActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    }
                    else
                    {
                    	// Builds the result locally from the submitted values rather than from the
                    	// response, and returns it with result code 1 under the key "crousevo".
                    	Intent intent=new Intent();
                    	CourseVO courseVO=new CourseVO();
                    	courseVO.setCourse_Name(Course_Name);
                    	courseVO.setSeasonID(SeasonID);
                    	intent.putExtra("crousevo", courseVO);
                    	setResult(1, intent);
                    	finish();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }
    
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_right:
				// Trimming means a whitespace-only name is rejected as empty.
				String Course_Name=course_name.getText().toString().trim();
				if(Course_Name==""||"".equals(Course_Name))
					LogUtil.showTost("学科不能为空");
				else if(selectSessionVO==null)
					LogUtil.showTost("请选择学期");
				else
					getClassList(selectSessionVO.getSeasonID(), Course_Name);
				break;
	        case R.id.choose_session:
	            Intent i2=new Intent();
	            i2.putExtra("citycode", "");
	            i2.setClass(this, SessionCreateCourseActivity.class);
	            startActivity(i2);
				break;
		}
	}
	
	/**
	 * Replaced entirely by each successful parse; only its first element is used here.
	 */
	List<SessionVO> sessiones=new ArrayList<SessionVO>();
	public void getSessionList(){
		CommonUtils.showProgressDialog(this, "");
		MyApplication.getInstance().addHearder();
		String url="http://school-api.example:8080/Api/AppCloudWork/ApiGetSeasonList";
		MyApplication.client.get(url, new AsyncHttpResponseHandler(){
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
					JSONObject jsonObject=new JSONObject(arg1);
					boolean hasError=jsonObject.getBoolean("HasError");
					if(hasError)
						LogUtil.showToast(CreateCourseActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
					else{
						JSONArray joArray=jsonObject.getJSONArray("Data");
						Gson gson=new Gson();
						if(joArray!=null){
							// Gson maps the Data array straight into SessionVO objects using the
							// TypeToken's generic list type.
							sessiones = gson.fromJson(joArray.toString(), new TypeToken<List<SessionVO>>() {}.getType());
							// An empty list makes get(0) throw; the exception is caught,
							// selectSessionVO stays null and submitting asks the user to pick a
							// season.
							try{
								selectSessionVO=sessiones.get(0);
								choose_session.setText(selectSessionVO.getSeason_Name());
							}catch(Exception e){
								e.printStackTrace();
							}
							CommonUtils.cancelProgressDialog();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.cancelProgressDialog();
				}
			}
			
		});
	}
	
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action=intent.getAction();
			if("COURSE_SELECT_SESSION".equals(action)){
				selectSessionVO=(SessionVO)intent.getSerializableExtra("sessionvo");
				// Concatenating "" turns a null season name into the text "null" rather than
				// throwing.
				choose_session.setText(selectSessionVO.getSeason_Name()+"");
			}
		}
	};
}
