/*
 * Adds a student to a class in one of two modes chosen by the "type" extra: "1" shows a form with
 * a name and two phone numbers, and any other value (or none) shows a name-only form under the
 * class name. onCreate reads the extras, initView picks the visible layout and binds the views,
 * and OnClick wires the back and confirm controls. A confirm tap validates the visible form, then
 * calls apiAddStudent or addClassStudent. Each sends a GET request and, on a response without
 * HasError, broadcasts and closes the screen.
 */
package com.Tortavex.iKuihua.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 班级--》添加家长（添加学生）
 */
public class AddStudentActivity extends UMBaseActivity implements View.OnClickListener {
    private String Class_Name;
    private String Class_ID;
    private RelativeLayout layout_back;
    private TextView tv_right;
    private EditText phone_num_1;
    private EditText phone_num_2;
    private TextView class_name;//班级名称
    private EditText student_name_tv;//学生名字


    //按手机号添加学生
    private LinearLayout add_student_L;
    //按姓名添加孩子
    private LinearLayout add_child_L;

    private EditText child_name;
    /**
     * Only the exact string "1" selects phone mode; null or any other value falls to name mode in
     * both initView and onClick.
     */
    private String fromType;//1.按手机号添加学生


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student);
        //班级ID
        Class_ID = getIntent().getStringExtra("Class_ID");
        // Null when the caller sets no "type" extra, which gives name mode.
        fromType = getIntent().getStringExtra("type");
        // initView must run before OnClick because OnClick uses layout_back and tv_right, which
        // are only assigned inside initView.
        initView();
        OnClick();

    }

    private void OnClick() {
        layout_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void initView() {
        add_student_L = (LinearLayout) findViewById(R.id.add_student_L);
        add_child_L = (LinearLayout) findViewById(R.id.add_child_L);


        // Calling equals on the literal keeps a null fromType from throwing.
        if ("1".equals(fromType)) {
            //1.按手机号添加学生
            add_student_L.setVisibility(View.VISIBLE);
            add_child_L.setVisibility(View.GONE);
        } else {
            // class_name is only bound in name mode, so the field stays null in phone mode.
            Class_Name = getIntent().getStringExtra("Class_Name");
            class_name = (TextView) findViewById(R.id.class_name);
            class_name.setText(Class_Name);
            add_student_L.setVisibility(View.GONE);
            add_child_L.setVisibility(View.VISIBLE);
        }
        // These fields are bound in both modes; onClick reads only the ones that belong to the
        // active mode.
        child_name = (EditText) findViewById(R.id.child_name);
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        tv_right = (TextView) getView(R.id.tv_right);
        student_name_tv = (EditText) getView(R.id.student_name_tv);
        phone_num_1 = (EditText) getView(R.id.phone_num_1);
        phone_num_2 = (EditText) getView(R.id.phone_num_2);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                this.onBackPressed();
                break;
            case R.id.tv_right:
                // Repeats the mode test from initView, so the inputs read here are the ones on the
                // visible layout.
                if ("1".equals(fromType)) {//1.按手机号添加学生
                    String number = phone_num_1.getText().toString();
                    String number2 = phone_num_2.getText().toString();
                    String name = student_name_tv.getText().toString();

                    // Checks run in order (name, first phone present, first phone format), so only
                    // the first failing rule shows a toast and no request is sent.
                    if (name == null || "".equals(name)) {
                        LogUtil.showTost("姓名不能为空！");
                        return;
                    }

                    if (number == null || "".equals(number)) {
                        LogUtil.showTost("手机号不能为空！");
                        return;
                    }
                    if (!LogUtil.isMobileNO(number)) {
                        LogUtil.showTost("手机格式不正确！");
                        return;
                    }
                    //第二个手机号可为空，填写时需校验格式
                    if (number2 != null && !"".equals(number2)) {
                        if (!LogUtil.isMobileNO(number2)) {
                            LogUtil.showTost("手机格式不正确！");
                            return;
                        }
                    }
                    //请求   手机号1   手机号2
                    apiAddStudent(Class_ID, number, number2, name);
                } else {
                    //按姓名创建
                    String name = child_name.getText().toString();
                    if (name == null || "".equals(name)) {
                        LogUtil.showTost("姓名不能为空！");
                        return;
                    }
                    addClassStudent(name);

                }


                break;

            default:
                break;
        }
    }

    /**
     * 用手机号创建 学生
     *
     * @param Class_ID
     * @param number1
     * @param number2
     * @param name
     */
    private void apiAddStudent(String Class_ID, String number1, String number2, final String name) {
        MyApplication.getInstance().addHearder();
        CommonUtils.showProgressDialog(this, "");
        // Starts as the raw name, so if encoding throws, the unencoded name is sent instead.
        String trueName = name;
        try {
            trueName = URLEncoder.encode(name, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only TrueName is URL-encoded; Class_ID and both numbers are joined into the query as
        // they are.
        MyApplication.client.get("http://school-service.example:8080/api/User/ApiAddStudentByName" + "?Class_ID=" + Class_ID + "&Mobile1=" + number1 + "&Mobile2=" + number2 + "&TrueName=" + trueName, new AsyncHttpResponseHandler() {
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
                    // The response JSON must carry a boolean HasError; when it is true, the
                    // server's Message and ErrorCode are shown and the screen stays open.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(AddStudentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        LogUtil.showTost("新增成功");
                        //广播: 学生已添加
                        Intent intent = new Intent();
                        intent.setAction("ADD_STUDENT");
                        // The ADD_STUDENT broadcast carries no extras; it only signals that a
                        // student was added.
                        sendBroadcast(intent);
                        finish();
                    }
                } catch (Exception e) {
                    // A malformed response or missing key is only logged, so the screen stays open
                    // without any message.
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }

    /**
     * 创建一个学生:通过姓名
     */

    public void addClassStudent(final String TrueName) {
        CommonUtils.showProgressDialog(this, "");
        // Starts empty, so if encoding throws, the request goes out with an empty TrueName value.
        String childName = "";
        try {
            childName = URLEncoder.encode(TrueName, "utf8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This request uses the Class_ID field and names its parameter ClassID, unlike
        // apiAddStudent, which takes the ID as an argument and sends Class_ID.
        String url = "http://school-service.example:8080/Api/Class/ApiAddClassStudent" + "?ClassID=" + Class_ID + "&TrueName=" + childName;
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
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(AddStudentActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        // The broadcast student is built from the name typed locally and the
                        // server's Data string as its SID; for example, Data "1024" gives SID
                        // "1024".
                        StudentVO studentVO = new StudentVO();
                        studentVO.setTrueName(TrueName);
                        String sid = jsonObject.getString("Data");
                        studentVO.setSID(sid);
                        //广播: 携带新建的学生
                        Intent intent = new Intent();
                        intent.putExtra("studentVO", studentVO);
                        intent.setAction("CREATE_MEMBER_SELECT_CHILD");
                        sendBroadcast(intent);
                        // The result is set before finish so that a caller that used
                        // startActivityForResult gets RESULT_OK along with the broadcast.
                        setResult(RESULT_OK);
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }

            }
        });
    }
}
