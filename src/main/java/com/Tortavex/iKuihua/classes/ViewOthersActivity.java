/*
 * Displays a profile carried in the intent as a UserInfo, using the edit-profile layout. onCreate
 * reads the user type, then initView binds the views, starts a course list request unless the type
 * is "2", and posts message 0 so the handler fills the fields through showView. The course request
 * answers on its callback, stores the parsed list in courses and posts message 4. That message
 * sets selectCourse to the first course or to an empty CourseVO, replacing the one showView built
 * from the profile. Clicks reach onClick, where only the back layout has an action.
 */
package com.Tortavex.iKuihua.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.adapter.ClassPopupAdapter;
import com.Tortavex.iKuihua.entry.BindVO;
import com.Tortavex.iKuihua.entry.CourseVO;
import com.Tortavex.iKuihua.entry.UserInfo;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.time.WheelMain;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人资料
 */
@SuppressLint("ResourceAsColor")
public class ViewOthersActivity extends UMBaseActivity implements View.OnClickListener {

    ImageView user_avatar;// 头像
    TextView user_name;// 姓名
    TextView user_id;// 教师ID或家长ID
    private RelativeLayout layout_back;// 返回
    private TextView cancel;

    RelativeLayout layout_nickname, layout_gender, layout_subject, layout_birthday;// 昵称、性别、学科、生日
    RelativeLayout layout_mail;// 邮箱
    EditText et_mail, et_nickname;// 邮箱、昵称

    TextView tv_gender, tv_subject;// 性别、学科
    TextView tv_sub;// 教资认证
    TextView tv_birthday;// 生日
    View subject_line;


    TextView tv_qq, tv_wx;// QQ 微信号
    TextView tv_qq_bind, tv_wx_bind;// QQ 微信绑定
    /**
     * Handler case 1 resets this to false together with the QQ labels, and case 2 does the same
     * for hasWXbind and the WeChat labels.
     */
    boolean hasQQbind = false;// 默认等于false，等于true表示该QQ已经绑定,
    boolean hasWXbind = false;// 默认等于false，等于true表示该微信号已经绑定

    // 自定义的对话框
    private View birthday_dialog;
    private TextView confirm;
    private View gender_dialog;
    private Dialog builder = null;// 弹出框

    /**
     * 上传头像相关开始：
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private File tempFile;
    /**
     * 上传头像相关结束；
     **/


    private List<BindVO> BVOList = new ArrayList<>();
    BindVO BVOQQ;// QQ
    BindVO BVOWX;// 微信

    private ClassPopupAdapter classPopupAdapter;
    /**
     * Starts empty and is replaced as a whole by the parsed Data array when the course request
     * succeeds; handler case 4 reads it.
     */
    private List<CourseVO> courses = new ArrayList<>();// 课程对象

    UserInfo userInfo;//个人中情
    String currentTime;//当前时间

    /**
     * Built from the profile's course ID and name in showView, then overwritten by handler case 4
     * once the course list arrives.
     */
    private CourseVO selectCourse;
    private WheelMain wheelMain;

    /**
     * Read from the intent extra "uType"; the value "2" hides the subject row and its divider and
     * skips the course request.
     */
    String uType;// 人员类别

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my);
        uType = getIntent().getStringExtra("uType");// 接收上页人员类别
        classPopupAdapter = new ClassPopupAdapter(this);// 课程
        initView();
    }

    private void initView() {
        // 返回
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        user_avatar = (ImageView) findViewById(R.id.user_avatar);
        user_avatar.setOnClickListener(this);// 头像
        user_name = (TextView) findViewById(R.id.user_name);// 昵称
        user_id = (TextView) findViewById(R.id.user_account);// 教师ID或家长ID
        subject_line = findViewById(R.id.subject_line);
        layout_nickname = (RelativeLayout) findViewById(R.id.my_nickname);// 昵称
        layout_gender = (RelativeLayout) findViewById(R.id.my_gender);// 性别

        layout_subject = (RelativeLayout) findViewById(R.id.my_subject);// 课程
        // Calling equalsIgnoreCase on the literal keeps a null uType on the else branch, so the
        // course list is then requested.
        if ("2".equalsIgnoreCase(uType)) {
            layout_subject.setVisibility(View.GONE);
            subject_line.setVisibility(View.GONE);
        } else {
            getCourseList();// 查询课程列表
        }

        layout_birthday = (RelativeLayout) findViewById(R.id.my_birthday);// 生日
        layout_mail = (RelativeLayout) findViewById(R.id.my_mail);// 邮箱
        layout_mail.setOnClickListener(this);// 邮箱
        et_nickname = (EditText) findViewById(R.id.et_nickname);// 昵称内容
        tv_gender = (TextView) findViewById(R.id.tv_gender);// 性别
        tv_subject = (TextView) findViewById(R.id.tv_subject);// 课程
        tv_subject.setOnClickListener(this);// 选择课程

        tv_birthday = (TextView) findViewById(R.id.tv_birthday);// 生日
        et_mail = (EditText) findViewById(R.id.et_mail);// 邮箱
        tv_sub = (TextView) findViewById(R.id.tv_sub);// 教资认证
        tv_sub.setOnClickListener(this);// 教资认证

        tv_qq = (TextView) findViewById(R.id.my_qq);// QQ
        tv_qq_bind = (TextView) findViewById(R.id.my_qq_bind);// QQ 绑定
        tv_qq_bind.setOnClickListener(this);
        tv_wx = (TextView) findViewById(R.id.my_WX);// 微信号
        tv_wx_bind = (TextView) findViewById(R.id.my_WX_bind);// 微信号 绑定
        tv_wx_bind.setOnClickListener(this);

        // Posting to myhandler runs showView on a later turn of the main loop instead of inline;
        // myhandler is already assigned here because field initializers run before onCreate.
        myhandler.sendEmptyMessage(0);// 显示基本信息
    }

    // 基本信息的
    @SuppressLint("HandlerLeak")
    Handler myhandler = new Handler() {
        // Dispatches on msg.what: 0 fills the profile, 1 and 2 put the QQ or WeChat rows back to
        // their unbound text and clear the matching flag, 4 picks a course, 5 refreshes the name
        // and 12 shows a parse-error toast; other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 显示个人的基本信息
                    showView();
                    break;
                case 1:// 解绑QQ成功
                    tv_qq.setText("QQ绑定");// 绑定前为QQ绑定，绑定后为已绑定
                    tv_qq_bind.setText("绑定");// 绑定字样
                    tv_qq_bind.setTextColor(R.color.btn_green_color);
                    hasQQbind = false;
                    break;
                case 2:// 解绑微信成功
                    tv_wx.setText("微信绑定");// 绑定前为微信绑定，绑定后为已绑定
                    tv_wx_bind.setText("绑定");// 绑定字样
                    tv_wx_bind.setTextColor(R.color.btn_green_color);
                    hasWXbind = false;
                    break;
                case 4:// 课程
                    // With no courses, selectCourse becomes an empty CourseVO, so it is not null
                    // after this message.
                    if (courses.size() == 0) {
                        selectCourse = new CourseVO();
                    } else {
                        selectCourse = courses.get(0);
                    }
                    break;
                case 5:// 个人姓名
                    user_name.setText(userInfo.getTrueName());// 修改昵称
                    break;
                case 12:// 解析数据异常
                    LogUtil.showTost("解析数据异常");
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back layout has an action; the other views registered with this listener fall
        // to the default branch.
        switch (v.getId()) {
            case R.id.layout_back:// 返回
                finish();
                break;

            default:
                break;
        }
    }


    // 显示个人信息
    protected void showView() {
        MyApplication.AQUERY.id(user_avatar).image(userInfo.getURL(), true, true);// 头像
        user_name.setText(userInfo.getTrueName());// 昵称
        // User type "1" labels the ID as a teacher's; any other value, null included, labels it as
        // a parent's.
        if ("1".equalsIgnoreCase(userInfo.getUserType())) {// 教师ID
            user_id.setText("教师 ID " + userInfo.getUser_ID());
        } else {// 家长ID
            user_id.setText("家长 ID " + userInfo.getUser_ID());
        }
        et_nickname.setText(userInfo.getTrueName());// 昵称的内容
        // Puts the cursor after the last character, e.g. index 3 for a three-character name, so
        // typing appends to the text.
        et_nickname.setSelection(et_nickname.getText().length());// 光标的位置
        // Sex "1" shows 男; every other value, including null, shows 女.
        tv_gender.setText("1".equalsIgnoreCase(userInfo.getSex()) ? "男" : "女");// 性别
        selectCourse = new CourseVO();// 课程id和名字
        // The course row is filled only when both name and ID differ from the empty string;
        // otherwise selectCourse stays an empty CourseVO and tv_subject keeps its layout text.
        if (!"".equals(userInfo.getCourseName()) && !"".equals(userInfo.getCourse())) {
            selectCourse.setCourse_ID(userInfo.getCourse());// 课程ID
            selectCourse.setCourse_Name(userInfo.getCourseName());// 课程名称
            tv_subject.setText(userInfo.getCourseName());
        }
        tv_birthday.setText(userInfo.getBirthDay());// 生日
        // The birthday listener is attached here rather than in initView, so it is set only once
        // the profile has been shown.
        tv_birthday.setOnClickListener(this);// 生日
        et_mail.setText(userInfo.getEmail());// 邮箱
        et_mail.setSelection(et_mail.getText().length());// 光标的位置
    }


    // 查询课程列表
    public void getCourseList() {
        // Headers are added to the shared client before the request is sent.
        MyApplication.getInstance().addHearder();// 加入请求头
        MyApplication.client.get("http://school-api.example:8080/Api/Common/ApiGetCourseList", new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                Log.i("test", "学科信息" + content);
                try {
                    // 把返回的字符串转化为JSONObject对象
                    JSONObject jsonObject = new JSONObject(content);
                    // With HasError true, nothing is stored and no message is posted, so
                    // selectCourse keeps the value showView gave it.
                    if (!(jsonObject.getBoolean("HasError"))) {
                        Gson gson = new Gson();
                        if (jsonObject.has("Data")) {
                            try {
                                // If Gson fails here, courses keeps its earlier contents and
                                // message 4 is still posted, so case 4 works on that older list.
                                courses = gson.fromJson(jsonObject.getJSONArray("Data").toString(),
                                        new TypeToken<List<CourseVO>>() {
                                        }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            myhandler.sendEmptyMessage(4);
                        }
                    }
                } catch (Exception e) {
                    // A body that is not JSON or lacks HasError lands here; the progress dialog is
                    // dismissed and no course message is posted.
                    e.printStackTrace();
                    CommonUtils.cancelProgressDialog();
                }
            }
        });
    }

}
