/*
 * Lets the user invite a family member for a student by entering a phone number twice and choosing
 * a role. Tapping the role field opens RoleChooesActivity, which reports the chosen role back
 * through an "INVITE_PARENT_SELECT_ROLE" broadcast that fills rolestr. Submit checks both numbers
 * and the role, then sends a GET request with the student's class and SID. On success it
 * broadcasts "ADD_PARENT" with the phone and relation, sets RESULT_OK and finishes.
 */
package com.Tortavex.iKuihua.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

public class InviteMyParentActivity  extends UMBaseActivity implements View.OnClickListener {

    TextView tv_sub;
    TextView choose_role;
    EditText phone_nember;
    EditText phone_double;
    RelativeLayout layout_back;
    StudentVO stuentvo;
    /**
     * Stays empty until the role broadcast arrives, and submit refuses to send while it is empty.
     */
    String rolestr="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_my_parent);


        IntentFilter filter=new IntentFilter();
        filter.addAction("INVITE_PARENT_SELECT_ROLE");
        // Registered here and unregistered in onDestroy, so the role choice is only received while
        // this screen exists.
        registerReceiver(receiver, filter);

        initView();
    }

    private void initView() {
        // The student passed in supplies the Class_ID and SID sent with the invite.
        stuentvo = (StudentVO) getIntent().getSerializableExtra("studentVO");

        tv_sub = (TextView) findViewById(R.id.tv_sub);
        tv_sub.setOnClickListener(this);
        choose_role = (TextView) findViewById(R.id.choose_role);
        choose_role.setOnClickListener(this);
        
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);
        phone_nember = (EditText) findViewById(R.id.phone_nember);
        phone_double = (EditText) findViewById(R.id.phone_double);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.choose_role:
                Intent i1 = new Intent();
                i1.setClass(this, RoleChooesActivity.class);
                // The chosen role does not come back as an activity result but through the
                // broadcast handled by receiver.
                i1.putExtra("fromType","InviteParent");
                startActivity(i1);
                break;
            case R.id.tv_sub:
                String class_id = stuentvo.getClass_ID();
                String mobile = phone_nember.getText().toString().trim();
                String s_id = stuentvo.getSID();
                // Both numbers must match after trimming before the role is checked; two empty
                // fields also count as matching.
                if (mobile.equals(phone_double.getText().toString().trim())) {
                    if (!"".equals(rolestr)) {
                        inviteParent(class_id, mobile, s_id,rolestr);
                    } else {
                        LogUtil.showTost("请您选择家属身份");
                    }
                } else {
                    LogUtil.showTost("请确认您两次输入的手机号是否相同");
                }
               
                break;
        }
    }

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if("INVITE_PARENT_SELECT_ROLE".equalsIgnoreCase(action)){
                // Keeps the role for the request and shows it in the role field.
                rolestr=intent.getStringExtra("rolestr");
                choose_role.setText(rolestr);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiver!=null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //提示保存编辑
    private void tipSaveEdit(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃编辑？");
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void inviteParent(String class_id, final String mobile, String s_id, final String rela) {
        // The progress dialog is closed in both the failure and the success callback.
        CommonUtils.showProgressDialog(this, "");
        MyApplication.getInstance().addHearder();
        // Mobile and relation are URI-encoded because they are user text or role names; the class
        // and student ids are appended as they are.
        String url = "http://school.example:8080/Api/Class/ApiAddStudentParent?Class_ID=" + class_id + "&Mobile=" + android.net.Uri.encode(mobile) + "&SID=" + s_id + "&Rela=" + android.net.Uri.encode(rela);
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
                        // With HasError the server message and error code are shown and the screen
                        // stays open.
                        if(jsonObject.getBoolean("HasError")){
                            LogUtil.showToast(InviteMyParentActivity.this,jsonObject.getString("Message"),jsonObject.getString("ErrorCode"));
                        }else{
                            LogUtil.showTost(jsonObject.getString("Message"));
                            //成功添加一个家属返回数据给前一个页面
                            Intent intent = new Intent();
                            // Tells the earlier screen which phone and relation were added, so it
                            // can update without reloading.
                            intent.setAction("ADD_PARENT");
                            intent.putExtra("phone", mobile);
                            intent.putExtra("relation", rela);
                            sendBroadcast(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });
    }
}
