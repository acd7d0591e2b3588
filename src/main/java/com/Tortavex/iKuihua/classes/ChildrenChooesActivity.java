/*
 * Lists the current user's children for selection, from one GET of the student-class list made
 * after MyApplication.getInstance().addHearder(). initView reads fromType from the Intent.
 * initData then builds the CommTextAdapter with that value, attaches it to the list and starts the
 * request. The response's Data array is parsed with Gson into StudentVO objects and handed to the
 * adapter. A server error shows its Message and ErrorCode, and the list stays empty.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.CommTextAdapter;
import com.Tortavex.iKuihua.entry.StudentVO;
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

public class ChildrenChooesActivity extends UMBaseActivity{

    private ListView children_list;
    private CommTextAdapter commTextAdapter;
    private TextView tv_title;
    
    private String fromType;
    
    private List<StudentVO> childrenList = new ArrayList<StudentVO>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_role);
        initView();
    }

    private void initView() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("选择孩子");
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Must be read before initData, which builds the adapter with it. It is null when the
        // Intent has no fromType extra.
        fromType = getIntent().getStringExtra("fromType");
        children_list = (ListView) findViewById(R.id.role_list);
        initData();
    }
    
    @SuppressLint("NewApi")
    private void myChildrenList(){
        MyApplication.getInstance().addHearder();
        MyApplication.client.get("http://school-app.example:8080/Api/Personal/ApiAppStudentClassList", new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // The progress dialog is cancelled on both outcomes, so a failed request does not
                // leave one showing.
                CommonUtils.cancelProgressDialog();
            }
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                CommonUtils.cancelProgressDialog();
                List<Object> student;
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    if(jsonObject.getBoolean("HasError")){
                        LogUtil.showToast(ChildrenChooesActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    }else{
                        JSONArray ja = jsonObject.getJSONArray("Data");
                        Gson gson = new Gson();
                        // JSONArray.isNull(0) is true for an empty array as well as for a leading
                        // JSON null, so either case leaves the adapter untouched. A missing Data
                        // key throws and is caught below.
                        if (ja != null && !ja.isNull(0)) {
                            student = gson.fromJson(ja.toString(), new TypeToken<List<StudentVO>>(){}.getType());
                            commTextAdapter.setCommInfos(student);
                            commTextAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
        // The adapter is attached before the request starts, so the list is empty until a
        // successful response fills it.
        commTextAdapter = new CommTextAdapter(this, "", fromType);
        children_list.setAdapter(commTextAdapter);
        myChildrenList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
