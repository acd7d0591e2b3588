/*
 * Fetches the leave types from the server and lists them for selection. fromParent picks the
 * query: student leave types when true, teacher types otherwise. The Data array in the response is
 * parsed with Gson and appended to leaveTypeVOs in the HTTP callback. Message 0 posted to handler
 * then passes that list to the adapter and refreshes it. TEMP_TYPE is static and cleared on each
 * onCreate; nothing shown here adds to it. The back and right buttons both just close the screen.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ChooseLeaveTypeAdapter;
import com.Tortavex.iKuihua.entry.LeaveTypeVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseLeaveTypeActivity extends UMBaseActivity implements View.OnClickListener {

    ChooseLeaveTypeAdapter chooseTypeAdapter;
    private TextView tv_title;
    boolean isSingle;
    boolean fromParent;//fromParent为false时显示老师的请假类型
    public static List<LeaveTypeVO> TEMP_TYPE = new ArrayList<LeaveTypeVO>();
    ListView listView;

    /**
     * One list shared three ways: the adapter gets it when built, the HTTP callback appends to it,
     * and handler passes it to the adapter again.
     */
    private List<LeaveTypeVO> leaveTypeVOs = new ArrayList<LeaveTypeVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_class);
        TEMP_TYPE.clear();
        initView();
    }

    private void initView() {
        tv_title = (TextView) getView(R.id.tv_title);
        tv_title.setText("选择请假类型");

        Intent intent = getIntent();
        isSingle = intent.getBooleanExtra("isSingle", false);
        // Both flags default to false, so a caller that passes neither gets teacher leave types
        // and multi-select.
        fromParent = intent.getBooleanExtra("fromParent", false);
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView rightView = (TextView) findViewById(R.id.tv_right);
        // Hidden on this screen whatever isSingle is.
        rightView.setVisibility(View.INVISIBLE);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        chooseTypeAdapter = new ChooseLeaveTypeAdapter(this, leaveTypeVOs);
        chooseTypeAdapter.setIsSingle(isSingle);
        listView.setAdapter(chooseTypeAdapter);
        getLeaveType();
    }


    private void getLeaveType() {
        // The dialog is closed on failure, on success before parsing, and again if parsing throws.
        CommonUtils.showProgressDialog(this, "");
        String url = "";
        if(fromParent){
            url = "http://school-app.example:8080/Api/AppLeave/ApiStudentLeaveType";
        }else{
            url = "http://school-app.example:8080/Api/AppLeave/ApiLeaveType";
        }
         MyApplication.client.get(url, new AsyncHttpResponseHandler() {
             @Override
             public void onFailure(Throwable error, String content) {
                 super.onFailure(error, content);
                 CommonUtils.cancelProgressDialog();
             }

             @Override
             public void onSuccess(int statusCode, String content) {
                 CommonUtils.cancelProgressDialog();
                 super.onSuccess(statusCode, content);
                 try {
                     JSONObject jsonObject = new JSONObject(content);
                     if (jsonObject.getBoolean("HasError")) {
                         LogUtil.showToast(ChooseLeaveTypeActivity.this,
                                 jsonObject.getString("Message"),
                                 jsonObject.getString("ErrorCode"));
                     } else {
                         Gson gson = new Gson();
                         List<LeaveTypeVO> temp_noticeList = new ArrayList<LeaveTypeVO>();
                         // With no Data key, nothing is added and no message is posted, so the
                         // list stays empty.
                         if (jsonObject.has("Data")) {
                             JSONArray ja = jsonObject.getJSONArray("Data");
                             // If Gson fails, temp_noticeList stays the empty list from above.
                             // Nothing is added, but the refresh is still posted.
                             try {
                                 temp_noticeList = gson.fromJson(
                                         ja.toString(),
                                         new TypeToken<List<LeaveTypeVO>>() {
                                         }.getType());
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }

                             // addAll appends, so entries are added after any already in the list
                             // rather than replacing them.
                             leaveTypeVOs.addAll(temp_noticeList);
                             // The update goes through handler, which was made with the activity
                             // on its thread, so the adapter refresh runs there and not in the
                             // HTTP callback.
                             handler.sendEmptyMessage(0);
                         }
                     }
                 } catch (Exception e) {
                     CommonUtils.cancelProgressDialog();
                     e.printStackTrace();
                 }
             }
         });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // setObjs gets the same list the adapter was built with, and notifyDataSetChanged
                // then redraws the rows.
                chooseTypeAdapter.setObjs(leaveTypeVOs);
                chooseTypeAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };
}
