/*
 * Builds a contact directory for the signed-in user as an expandable list, with each class as a
 * group whose children are that class's teachers followed by its students. apiGetUserMsgClass
 * fetches the data when the view is set up. Its response callback rebuilds classes from the "Data"
 * array with Gson and then sends handler message 0, which passes the list to ExpandContactAdapter
 * and refreshes it. Each teacher and parent is tagged with its class id, and parents also take
 * their student's URL. When exactly one class comes back, its group is opened automatically.
 */
package com.Tortavex.iKuihua.message;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ExpandContactAdapter;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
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

public class ParentContactActivity extends UMBaseActivity {

    private ExpandableListView memberListView;
    private ExpandContactAdapter expandContactAdapter;
    private RelativeLayout top_view, top_view_choose_RL;
    private TextView tv_right;

    /**
     * Rebuilt from scratch on each successful response and handed to the adapter by the handler.
     */
    private List<ClassVO> classes = new ArrayList<>(); // 通讯录组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_contact);
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        // top_TextView_right
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.GONE);
        top_view_choose_RL = (RelativeLayout) findViewById(R.id.top_view_choose_RL);
        // The class-choice bar is shown only for user type "1" with a school id that is neither
        // null nor the literal string "null"; all other users get it hidden.
        if ("1".equals(MyApplication.USER_INFO.getUserType()) && MyApplication.USER_INFO.getSchool_ID() != null
                && !"null".equals(MyApplication.USER_INFO.getSchool_ID())) {
            top_view_choose_RL.setVisibility(View.VISIBLE);
        } else
            top_view_choose_RL.setVisibility(View.GONE);
        if ("2".equals(MyApplication.USER_INFO.getUserType())) {
            top_view_choose_RL.setVisibility(View.GONE);
        }
        RelativeLayout layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        top_view = (RelativeLayout) findViewById(R.id.top_view);
        memberListView = (ExpandableListView) findViewById(R.id.member_list);
        memberListView.setDividerHeight(0);
        expandContactAdapter = new ExpandContactAdapter(this, top_view);
        memberListView.setAdapter(expandContactAdapter);
        // Handles group taps itself by toggling the group, with animated expansion, and returns
        // true so the list's default handling does not toggle it a second time.
        memberListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if(parent.isGroupExpanded(groupPosition)){
                    parent.collapseGroup(groupPosition);
                }else{
                    parent.expandGroup(groupPosition, true);
                }
                return true;
            }

        });
        apiGetUserMsgClass();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载班级家长
     */
    public void apiGetUserMsgClass() {
        MyApplication.getInstance().addHearder();
        // addHearder is called on the shared client before the request; the request itself has no
        // query parameters.
        MyApplication.client.get("http://app-server.example:8080/Api/ClassNotice/ApiGetUserMsgClass",
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        super.onFailure(arg0, arg1);
                        // Dismisses any progress dialog and shows a fixed failure toast; classes
                        // is left as it was.
                        CommonUtils.cancelProgressDialog();
                        LogUtil.showTost("加载失败");
                    }

                    @Override
                    public void onSuccess(int arg0, String arg1) {
                        super.onSuccess(arg0, arg1);
                        CommonUtils.cancelProgressDialog();
                        // Cleared before the body is checked, so classes is emptied even when the
                        // response reports an error; the handler is messaged only after a
                        // successful parse.
                        classes.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(arg1);
                            if (jsonObject.getBoolean("HasError")) {
                                LogUtil.showToast(ParentContactActivity.this, jsonObject.getString("Message"),
                                        jsonObject.getString("ErrorCode"));
                            } else {
                                JSONArray ja = jsonObject.getJSONArray("Data");
                                Gson gson = new Gson();
                                // getJSONArray throws rather than returning null when Data is
                                // missing, so that case ends in the outer catch and the adapter is
                                // not refreshed.
                                if (ja != null) {
                                    // Recorded before the loop so the handler can auto-expand when
                                    // the response holds exactly one class.
                                    group_size = ja.length();
                                    Log.i("msg","size:" + ja.length() );
                                    for (int i = 0; i < ja.length(); i++) {
                                        // objs becomes this group's child list: teachers first,
                                        // then students, in response order.
                                        List<Object> objs = new ArrayList<>();
                                        JSONObject obj = ja.getJSONObject(i);
                                        ClassVO classvo = gson.fromJson(obj.toString(), ClassVO.class);
                                        // Teachers and students are parsed in separate try blocks,
                                        // so a failure in one section is logged and the class is
                                        // still added with whatever objs holds at that point.
                                        try {
                                            if (obj.has("ClassUser")) {
                                                JSONArray teacherArr = obj.getJSONArray("ClassUser");
                                                List<TeacherVO> teachers = gson.fromJson(teacherArr.toString(),
                                                        new TypeToken<List<TeacherVO>>() {
                                                        }.getType());
                                                for (TeacherVO teacherVO : teachers) {
                                                    // Each teacher is stamped with the class id of the
                                                    // class parsed from the same JSON object.
                                                    teacherVO.setClassid(classvo.getClass_ID());
                                                }
                                                classvo.setClassUser(teachers);
                                            }
                                            objs.addAll(classvo.getClassUser());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (obj.has("ClassStudent")) {
                                                JSONArray studentArr = obj.getJSONArray("ClassStudent");
                                                List<StudentVO> students = new ArrayList<>();
                                                for (int j = 0; j < studentArr.length(); j++) {
                                                    JSONObject studentobj = studentArr.getJSONObject(j);
                                                    StudentVO student = gson.fromJson(studentobj.toString(), StudentVO.class);
                                                    // getJSONArray throws if any student lacks a
                                                    // "Parent" array, which aborts this section, so none
                                                    // of that class's students reach objs or
                                                    // setClassStudent.
                                                    List<ParentVO> parents = gson.fromJson(studentobj.getJSONArray("Parent").toString(),
                                                            new TypeToken<List<ParentVO>>() {
                                                            }.getType());
                                                    for (ParentVO parentVO : parents) {
                                                        // Parents copy their student's URL and the class id
                                                        // onto themselves.
                                                        parentVO.setURL(student.getURL());
                                                        parentVO.setClassid(classvo.getClass_ID());
                                                    }
                                                    student.setParent(parents);
                                                    students.add(student);
                                                }
                                                objs.addAll(students);
                                                classvo.setClassStudent(students);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The combined child list is stored on the class alongside
                                        // the typed teacher and student lists.
                                        classvo.setObjs(objs);
                                        classes.add(classvo);
                                    }
                                    // Sent once after every class is built, so the adapter
                                    // receives the complete list in a single update.
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.cancelProgressDialog();
                        }
                    }
                });
    }

    /**
     * Number of classes in the last response; read by the handler to decide on auto-expansion.
     */
    private int group_size = 0;
    /**
     * Bound to the looper of the thread that built the activity; it hands classes to the adapter
     * there and expands group 0 when there is only one class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    expandContactAdapter.setClasses(classes);
                    expandContactAdapter.notifyDataSetChanged();
                    if (group_size == 1) {
                        memberListView.expandGroup(0);
                    }
                    break;

            }
        }
    };

}
