/*
 * Shows the management screen for one class. It reads a ClassVO from the launching intent, counts
 * its teachers, its students and the parents attached to each student, and fills the count rows
 * and the manager names. getData builds two ContactVO lists from that data: one of members whose
 * isInitialize flag is "1" and one of members whose role is "1". A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, edits these lists when other screens report renames,
 * added parents, deletions or role changes, and some of those actions then redraw through
 * reLoadView. Row clicks hand the lists to detail screens, and the more dialog leads to a
 * confirmed request to quit the class.
 */
package com.Tortavex.iKuihua.classes;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.entry.ClassVO;
import com.Tortavex.iKuihua.entry.ContactVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.entry.ParentVO;
import com.Tortavex.iKuihua.entry.StudentVO;
import com.Tortavex.iKuihua.entry.TeacherVO;
import com.Tortavex.iKuihua.member.InvitePhoneNumberActivity;
import com.Tortavex.iKuihua.message.IkuihuaSystemDetailActivity;
import com.Tortavex.iKuihua.utils.CommonUtils;
import com.Tortavex.iKuihua.utils.LogUtil;
import com.Tortavex.iKuihua.utils.MyApplication;
import com.Tortavex.iKuihua.utils.UMBaseActivity;
import com.Tortavex.iKuihua.view.CustomDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener. onClick dispatches on the view id for the rows and buttons wired
 * in clickListener and for the more label wired in initView.
 */
public class MangeClassActivity extends UMBaseActivity implements View.OnClickListener {

    private RelativeLayout layout_back;
    private TextView tv_stu_top;
    private TextView tv_pearent_top;
    private TextView tv_teach_top;
    /**
     * Launching intent, kept so initView can read the className extra again after onCreate.
     */
    private Intent intent;
    private RelativeLayout manger_RL, tea_RL, parent_RL, stu_RL,unactive_RL;
    private Button add_teacher, add_student, call_parent;
    private TextView tv_title;
    private TextView tv_tea_num;
    private TextView tv_stu_num;
    private TextView tv_parent_num;
    private TextView class_num_tv;
    private TextView class_name_tv;
    //改部门名称及显示部门名称
    private TextView change_classname_tv;
    //管理者
    private TextView manger_tv;
    //未激活的人数
    private TextView tv_unactive_num;
    /**
     * Handle on the local xUtils database configured in onCreate, where the four entity tables are
     * created if absent.
     */
    private DbUtils db;
    /**
     * Students taken from classVO and never null after onCreate; DELETE_MEMBER removes entries,
     * and its size feeds both student counts.
     */
    private List<StudentVO> dbStudentList;
    /**
     * Flat list of every parent across all students, built in onCreate. ADD_PARENT_MANGER appends
     * to it, DELETE_MEMBER removes from it, and reLoadView uses its size as the parent count.
     */
    private List<ParentVO> dbParentVO;
    private List<TeacherVO> dbTeachList;
    private ClassVO classVO;
    private String class_id;
    private String className;
    /**
     * Members whose isInitialize flag is "1", with teachers (user_type 1) and parents (user_type
     * 2) mixed. After reLoadView its size is the not-activated count, and it is passed to the type
     * 4 list screen.
     */
    private List<ContactVO> contactVOs = new ArrayList<>();
    /**
     * Members whose role is "1". Their names feed manger_tv, and the list is passed to the type 5
     * list screen.
     */
    private List<ContactVO> contactManger = new ArrayList<>();
    //家长个数
    private int size = 0;
    /**
     * Space-separated manager names built by getData. initView shows it once; later redraws
     * rebuild the text from contactManger instead.
     */
    private StringBuilder manger = new StringBuilder();
    //未激活的人数
    private int initializeNumber = 0;

    private RelativeLayout invate_parent;
    private RelativeLayout invate_tea;

    //修改班级名称RL
    private RelativeLayout change_className_RL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_mange);
        intent = this.getIntent();
        // The classVo extra is a precondition: it is dereferenced below without a null check, and
        // the try only catches DbException.
        class_id = intent.getStringExtra("classId");
        className = intent.getStringExtra("className");
        classVO = (ClassVO) intent.getSerializableExtra("classVo");
        // Configures the database name and version 3 before DbUtils.create opens the handle.
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(this);
        config.setDbName("RedDB");
        config.setDbVersion(3);
        dbParentVO = new ArrayList<>();
        db = DbUtils.create(config);
        try {
            db.createTableIfNotExist(ClassVO.class);
            db.createTableIfNotExist(TeacherVO.class);
            db.createTableIfNotExist(StudentVO.class);
            db.createTableIfNotExist(ParentVO.class);
            // Empty lists replace null ones so the counts and loops below can rely on a list.
            dbTeachList = classVO.getClassUser();
            dbStudentList = classVO.getClassStudent();
            if (dbStudentList == null)
                dbStudentList = new ArrayList<>();
            if (dbTeachList == null)
                dbTeachList = new ArrayList<>();
            /**
             * 家长的个数
             */
            for (StudentVO studentVO : dbStudentList) {
                // getParent must return a list here because size() is called on it. Example:
                // students with 2 and 1 parents give size 3, and dbParentVO receives those same
                // three objects.
                List<ParentVO> ParentVO = studentVO.getParent();
                size = size + ParentVO.size();
                dbParentVO.addAll(ParentVO);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Listens for the five actions handled by broadcastReceiver. On Android 13 and later the
        // receiver is registered as not exported, so other apps cannot deliver to it.
        IntentFilter intentFilter = new IntentFilter("DELETE_MEMBER");
        intentFilter.addAction("CHANGE_CLASS_NAME");
        intentFilter.addAction("ADD_PARENT_MANGER");
        intentFilter.addAction("CHANGE_PHONE_NUMBER");
        intentFilter.addAction("INVITE_PARENT_SELECT_ROLE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        // Order matters. getData fills contactVOs, contactManger, manger and initializeNumber,
        // which initView reads, and initView looks up the views that clickListener attaches to.
        getData();
        initView();
        clickListener();
    }

    /**
     * Reads teachers and students from classVO again. For each person it may add a ContactVO to
     * contactVOs (isInitialize "1") and, independently, one to contactManger (role "1"), so one
     * person can appear in both lists.
     */
    public void getData() {
        List<TeacherVO> teacherVOs = classVO.getClassUser();
        List<StudentVO> studentVOs = classVO.getClassStudent();

        if (teacherVOs == null)
            teacherVOs = new ArrayList<>();
        if (studentVOs == null)
            studentVOs = new ArrayList<>();
        // i and mangerP number teacher entries from 0, while parents use their own counters j and
        // mangerPar, so positions restart per user type. Example: two flagged teachers, then three
        // flagged parents, get positions 0,1 and then 0,1,2.
        int i = 0;
        int mangerP = 0;
        for (TeacherVO ParentVO : teacherVOs) {
            if("1".equals(ParentVO.getIsInitialize())){
                initializeNumber++;
                ContactVO contractInfo = new ContactVO();
                contractInfo.setName(ParentVO.getTrueName());
                contractInfo.setPhoneNumber(ParentVO.getUserName());
                contractInfo.setPosition(i);
                contractInfo.setUrl(ParentVO.getURL());
                contractInfo.setUser_type(1);
                contractInfo.setIsInitialize(ParentVO.getIsInitialize());
                contractInfo.setType("教师");
                // The class and user ids must be numeric strings, since Long.parseLong throws on
                // anything else.
                contractInfo.setClass_ID(Long.parseLong(ParentVO.getClassid()));
                contractInfo.setUserID(Long.parseLong(ParentVO.getUser_ID()));
                i++;
                contactVOs.add(contractInfo);
            }
            if ("1".equals(ParentVO.getRole())) {
                // Each manager name is followed by a space, so the shown text ends with one.
                manger.append(ParentVO.getTrueName() + " ");
                ContactVO contractInfo = new ContactVO();
                contractInfo.setName(ParentVO.getTrueName());
                contractInfo.setPhoneNumber(ParentVO.getUserName());
                contractInfo.setPosition(mangerP);
                contractInfo.setUrl(ParentVO.getURL());
                contractInfo.setUser_type(1);
                contractInfo.setIsInitialize(ParentVO.getIsInitialize());
                contractInfo.setType("教师");
                contractInfo.setClass_ID(Long.parseLong(ParentVO.getClassid()));
                contractInfo.setUserID(Long.parseLong(ParentVO.getUser_ID()));
                mangerP++;
                contactManger.add(contractInfo);
            }
        }

        int j = 0;
        int mangerPar = 0;
        for (StudentVO studentVO : studentVOs) {
            if("1".equals(studentVO.getIsInitialize())){
                //未激活
            }
            // Parents are reached through their student, so a parent listed under two students is
            // processed once per student.
            List<ParentVO> parentVOs = studentVO.getParent();
            for(ParentVO parentVO:parentVOs){
                if("1".equals(parentVO.getIsInitialize())){
                    initializeNumber++;
                    ContactVO contractInfo = new ContactVO();
                    // Parents are shown by their rela value rather than a true name. They carry
                    // the student id as SID, which INVITE_PARENT_SELECT_ROLE later matches
                    // together with the user id.
                    contractInfo.setName(parentVO.getRela());
                    contractInfo.setPhoneNumber(parentVO.getUserName());
                    contractInfo.setPosition(j);
                    contractInfo.setUrl(parentVO.getURL());
                    // getSID must hold an int-sized numeric string for Integer.parseInt.
                    contractInfo.setSID(Integer.parseInt(parentVO.getSID()));
                    contractInfo.setIsInitialize(parentVO.getIsInitialize());
                    contractInfo.setType("家长");
                    contractInfo.setClass_ID(Long.parseLong(parentVO.getClassid()));
                    contractInfo.setUserID(Long.parseLong(parentVO.getUser_ID()));
                    contractInfo.setUser_type(2);
                    j++;
                    contactVOs.add(contractInfo);
                }
                if("1".equals(parentVO.getRole())){
                    manger.append(parentVO.getRela() + " ");
                    ContactVO contractInfo = new ContactVO();
                    contractInfo.setName(parentVO.getRela());
                    contractInfo.setPhoneNumber(parentVO.getUserName());
                    contractInfo.setSID(Integer.parseInt(parentVO.getSID()));
                    contractInfo.setPosition(mangerPar);
                    contractInfo.setUrl(parentVO.getURL());
                    contractInfo.setIsInitialize(parentVO.getIsInitialize());
                    contractInfo.setType("家长");
                    contractInfo.setUser_type(2);
                    contractInfo.setClass_ID(Long.parseLong(parentVO.getClassid()));
                    contractInfo.setUserID(Long.parseLong(parentVO.getUser_ID()));
                    mangerPar++;
                    contactManger.add(contractInfo);
                }

            }
        }

    }


    /**
     * Binds the views and writes the initial counts: students from dbStudentList, parents from
     * size, teachers from dbTeachList and not-activated members from initializeNumber.
     */
    public void initView() {
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        change_className_RL = (RelativeLayout)getView(R.id.change_className_RL);
        class_num_tv = (TextView) getView(R.id.class_num_tv);
        change_classname_tv = (TextView) getView(R.id.change_classname_tv);
        manger_tv = (TextView) getView(R.id.manger_tv);
        tv_unactive_num = (TextView) getView(R.id.tv_unactive_num);
        class_name_tv = (TextView) getView(R.id.class_name_tv);
        tv_stu_top = (TextView) getView(R.id.tv_stu_top);
        tv_pearent_top = (TextView) getView(R.id.tv_pearent_top);
        tv_teach_top = (TextView) getView(R.id.tv_teach_top);
        layout_back = (RelativeLayout) getView(R.id.layout_back);
        tv_title = (TextView) getView(R.id.tv_title);
        tv_tea_num = (TextView) getView(R.id.tv_tea_num);
        tv_stu_num = (TextView) getView(R.id.tv_stu_num);
        tv_parent_num = (TextView) getView(R.id.tv_parent_num);
        manger_RL = (RelativeLayout) getView(R.id.manger_RL);
        tea_RL = (RelativeLayout) getView(R.id.tea_RL);
        parent_RL = (RelativeLayout) getView(R.id.parent_RL);
        stu_RL = (RelativeLayout) getView(R.id.stu_RL);
        unactive_RL = (RelativeLayout) getView(R.id.unactive_RL);
        add_teacher = (Button) getView(R.id.add_teacher);
        add_student = (Button) getView(R.id.add_student);
        call_parent = (Button) getView(R.id.call_parent);
        // The top badges show bare numbers, while the row counts below append a unit suffix.
        tv_stu_top.setText(dbStudentList.size() + "");
        tv_pearent_top.setText(size+"");
        tv_teach_top.setText(dbTeachList.size() + "");
        tv_parent_num.setText(size + "人");
        tv_stu_num.setText(dbStudentList.size() + "人");
        tv_tea_num.setText(dbTeachList.size() + "人");
        // The class name comes from the className extra; CHANGE_CLASS_NAME later overwrites these
        // three views.
        tv_title.setText(intent.getCharSequenceExtra("className"));
        class_name_tv.setText(intent.getCharSequenceExtra("className"));
        change_classname_tv.setText(intent.getCharSequenceExtra("className"));
        tv_unactive_num.setText(initializeNumber + "人");
        // The not-activated row is hidden when nobody was counted. reLoadView decides this again
        // from whether contactVOs is empty.
        if(initializeNumber <=0)
            unactive_RL.setVisibility(View.GONE);
        manger_tv.setText(manger.toString());
        class_num_tv.setText(classVO.getClass_NO()+"");
    }


    /**
     * Redraws after a broadcast changed the lists. It first renumbers positions in both contact
     * lists so each user type again counts from 0 without gaps. Example: teacher, parent, teacher,
     * parent are numbered 0, 0, 1, 1.
     */
    public void reLoadView() {
        int j = 0;
        int k = 0;
        for (ContactVO name1 : contactVOs) {
            if (1 == name1.getUser_type()) {
                name1.setPosition(k);
                k++;
            }
            if (2 == name1.getUser_type()) {
                name1.setPosition(j);
                j++;
            }
        }

        int m = 0;
        int n = 0;
        for (ContactVO name1 : contactManger) {
            if (1 == name1.getUser_type()) {
                name1.setPosition(m);
                m++;
            }
            if (2 == name1.getUser_type()) {
                name1.setPosition(n);
                n++;
            }
        }
        // Counts now come from the live lists. The parent count uses dbParentVO rather than the
        // size field, and the not-activated count uses contactVOs rather than initializeNumber.
        tv_stu_top.setText(dbStudentList.size() + "");
        tv_pearent_top.setText(dbParentVO.size() + "");
        tv_teach_top.setText(dbTeachList.size() + "");
        tv_parent_num.setText(dbParentVO.size() + "人");
        tv_stu_num.setText(dbStudentList.size() + "人");
        tv_tea_num.setText(dbTeachList.size() + "人");
        tv_unactive_num.setText(contactVOs.size() + "人");
        unactive_RL.setVisibility(contactVOs.isEmpty() ? View.GONE : View.VISIBLE);
        // Manager text is rebuilt from contactManger so that deletions and renames appear.
        StringBuilder names = new StringBuilder();
        for (ContactVO ContactVO : contactManger) {
            names.append(ContactVO.getName() + " ");
        }
        manger_tv.setText(names.toString());
    }

    public void clickListener() {
        layout_back.setOnClickListener(this);
        manger_RL.setOnClickListener(this);
        tea_RL.setOnClickListener(this);
        parent_RL.setOnClickListener(this);
        stu_RL.setOnClickListener(this);
        unactive_RL.setOnClickListener(this);
        call_parent.setOnClickListener(this);
        add_teacher.setOnClickListener(this);
        add_student.setOnClickListener(this);
        change_className_RL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each list row forwards a list as a Serializable extra, plus a type code telling the
        // target what it holds. ShowClassTeacherActivity gets 1 for teachers, 2 for parents and 3
        // for students; InitializeParentActivity gets 4 for not-activated members and 5 for
        // managers.
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.tv_more:
                initMoreDialog();
                break;
            case R.id.change_className_RL:
                Intent intent = new Intent(this,ChangeDepartmentNameActivity.class);
                intent.putExtra("Class_ID",classVO.getClass_ID());
                intent.putExtra("classVO",classVO);
                startActivity(intent);
                break;
            case R.id.unactive_RL:
                Intent intent_initialize = new Intent(this, InitializeParentActivity.class);
                intent_initialize.putExtra("list", (Serializable) contactVOs);
                intent_initialize.putExtra("type", 4);
                intent_initialize.putExtra("className", className);
                startActivity(intent_initialize);
                break;
            case R.id.tea_RL:
                Intent intent_teacher = new Intent(this, ShowClassTeacherActivity.class);
                intent_teacher.putExtra("list", (Serializable) dbTeachList);
                intent_teacher.putExtra("type", 1);
                intent_teacher.putExtra("className", className);
                startActivity(intent_teacher);
                break;
            case R.id.stu_RL:
                Intent intent_stu = new Intent(this, ShowClassTeacherActivity.class);
                intent_stu.putExtra("list", (Serializable) dbStudentList);
                intent_stu.putExtra("type", 3);
                intent_stu.putExtra("className", className);
                startActivity(intent_stu);
                break;
            case R.id.parent_RL:
                Intent intent_parent = new Intent(this, ShowClassTeacherActivity.class);
                intent_parent.putExtra("list", (Serializable) dbParentVO);
                intent_parent.putExtra("type", 2);
                intent_parent.putExtra("className", className);
                startActivity(intent_parent);
                break;
            case R.id.manger_RL:
                Intent intent_manger = new Intent(this, InitializeParentActivity.class);
                intent_manger.putExtra("list", (Serializable) contactManger);
                intent_manger.putExtra("type", 5);
                intent_manger.putExtra("className", className);
                startActivity(intent_manger);
                break;
            case R.id.add_teacher:
                Intent i1 = new Intent();
                i1.setClass(this, InvitePhoneNumberActivity.class);
                i1.putExtra("class_vo", classVO);
                // role_str carries the same label that getData stores as the teacher type in
                // ContactVO entries.
                i1.putExtra("role_str", "教师");
                startActivity(i1);
                break;
            case R.id.add_student:
                Intent intent_student = new Intent(this, AddStudentActivity.class);
                intent_student.putExtra("Class_ID", classVO.getClass_ID());
                intent_student.putExtra("type", "1");
                startActivity(intent_student);
                break;
            case R.id.call_parent:
                // Opens the system detail screen with a NoticeVO keyed to this class, a fromType
                // of 100 and a title set here.
                NoticeVO noticeVO1 = new NoticeVO();
                noticeVO1.setMainID(classVO.getClass_ID());
                noticeVO1.setFromType("100");
                noticeVO1.setTitle("告家长书");
                Intent intent1 = new Intent();
                intent1.putExtra("noticeVO", noticeVO1);
                intent1.setClass(this, IkuihuaSystemDetailActivity.class);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // to a destroyed activity.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Keeps the in-memory lists in step with changes made on other screens. Each block tests one
     * action, and only ADD_PARENT_MANGER and DELETE_MEMBER call reLoadView.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CHANGE_PHONE_NUMBER".equals(action)) {
                // UserID defaults to 0 when absent. type 1 means the name extra is a new display
                // name, and type 2 means it is a new phone number, stored through setUserName.
                // UserType selects teachers (1), parents (2) or students (3).
                long UserID = intent.getLongExtra("UserID", 0);
                String name = intent.getStringExtra("name");
                int type = intent.getIntExtra("type", 0);
                int user_type = intent.getIntExtra("UserType", 0);
                if (user_type == 1) {
                    for (TeacherVO teacherVO : dbTeachList) {
                        // Entity ids are strings, so the long is compared as text. The loop does
                        // not stop at the first match.
                        if ((UserID + "").equals(teacherVO.getUser_ID())) {
                            if (type == 1) {
                                teacherVO.setTrueName(name);
                            }
                            if (type == 2) {
                                teacherVO.setUserName(name);
                            }
                        }
                    }
                }
                // Students only react to type 1, and the new value gets a fixed suffix appended
                // before it becomes the student name.
                if(user_type == 3){
                    for (StudentVO studentVO : dbStudentList) {
                        if ((UserID + "").equals(studentVO.getSID())) {
                            if (type == 1) {
                                studentVO.setSName(name+"的家长");
                            }
                        }
                    }
                }
                if (user_type == 2) {
                    for (ParentVO parentVO : dbParentVO) {
                        if ((UserID + "").equals(parentVO.getUser_ID())) {
                            if (type == 1) {
                                parentVO.setTrueName(name);
                            }
                            if (type == 2) {
                                parentVO.setUserName(name);
                            }
                        }
                    }
                }
                // Both contact lists are updated for any UserType, matched by numeric user id. The
                // views are not redrawn here, so the new values show at the next reLoadView.
                for (ContactVO contactVO : contactVOs) {
                    if (UserID == contactVO.getUserID()) {
                        if (type == 1) {
                            contactVO.setName(name);
                        }
                        if (type == 2) {
                            contactVO.setPhoneNumber(name);
                        }
                    }
                }
                for (ContactVO contactVO : contactManger) {
                    if (UserID == contactVO.getUserID()) {
                        if (type == 1) {
                            contactVO.setName(name);
                        }
                        if (type == 2) {
                            contactVO.setPhoneNumber(name);
                        }
                    }
                }
            }
            if ("ADD_PARENT_MANGER".equals(action)) {
                // The phone extra carries a whole ParentVO, which is given this activity's class
                // id before use.
                ParentVO parentVO = (ParentVO) intent.getSerializableExtra("phone");
                parentVO.setClassid(class_id);
                //1未初始化，2已激活，激活的不加入列表
                if("1".equals(parentVO.getIsInitialize())){
                    ContactVO contractInfo = new ContactVO();
                    contractInfo.setName(parentVO.getRela());
                    contractInfo.setPhoneNumber(parentVO.getUserName());
                    contractInfo.setSID(Integer.parseInt(parentVO.getSID()));
                    // The new entry's position continues from the last contact's position, so a
                    // last position of 4 gives 5. reLoadView renumbers every position straight
                    // afterwards anyway.
                    contractInfo.setPosition(contactVOs.isEmpty() ? 0 : contactVOs.get(contactVOs.size()-1).getPosition()+1);
                    contractInfo.setUrl(parentVO.getURL());
                    contractInfo.setIsInitialize(parentVO.getIsInitialize());
                    contractInfo.setType("家长");
                    // The class id comes from the classId extra and must parse as a long.
                    contractInfo.setClass_ID(Long.parseLong(class_id));
                    contractInfo.setUserID(Long.parseLong(parentVO.getUser_ID()));
                    contractInfo.setUser_type(2);
                    contactVOs.add(contractInfo);
                }
                // The parent joins dbParentVO whether activated or not, so the parent count grows
                // by one either way.
                dbParentVO.add(parentVO);
                reLoadView();
            }
            if ("CHANGE_CLASS_NAME".equals(action)) {
                String name = intent.getStringExtra("name");
                tv_title.setText(name);
                change_classname_tv.setText(name);
                class_name_tv.setText(name);
            }
            if ("DELETE_MEMBER".equals(action)) {
                // The id is matched as a string against teacher user ids, student SIDs and parent
                // user ids, and as a long against contacts. Each list drops at most its first
                // match.
                long id = intent.getLongExtra("id", 0);
                String ID = id + "";
                int i = 0;
                for (TeacherVO teacherVO : dbTeachList) {
                    if (ID.equals(teacherVO.getUser_ID())) {
                        // Removing inside the for-each is followed at once by break, so the
                        // iterator is never advanced after the list has changed.
                        dbTeachList.remove(i);
                        break;
                    }
                    i++;
                }
                int j = 0;
                for (StudentVO studentVO : dbStudentList) {
                    if (ID.equals(studentVO.getSID())) {
                        dbStudentList.remove(j);
                        break;
                    }
                    j++;
                }
                int m = 0;
                for (ParentVO parentVO : dbParentVO) {
                    if (ID.equals(parentVO.getUser_ID())) {
                        dbParentVO.remove(m);
                        break;
                    }
                    m++;
                }
                int n = 0;
                for (ContactVO contactVO : contactVOs) {
                    if (id == contactVO.getUserID()) {
                        contactVOs.remove(n);
                        break;
                    }
                    n++;
                }
                int k = 0;
                for (ContactVO contactVO : contactManger) {
                    if (id == contactVO.getUserID()) {
                        contactManger.remove(k);
                        break;
                    }
                    k++;
                }
                // reLoadView renumbers and recounts, and hides the not-activated row if contactVOs
                // became empty.
                reLoadView();
            }
            // Replaces the last two characters of a parent's relation label with rolestr, so a
            // four-character label keeps its first two. Matching uses both user id and student
            // SID, because one parent can appear once per student.
            if ("INVITE_PARENT_SELECT_ROLE".equals(action)) {
                String User_ID = intent.getStringExtra("User_ID");
                String SID = intent.getStringExtra("SID");
                String rolestr = intent.getStringExtra("rolestr");
                // User_ID must be a numeric string; it is parsed once for comparison with contact
                // ids.
                int id = Integer.parseInt(User_ID);
                for (ParentVO parentVO : dbParentVO) {
                    if (User_ID.equals(parentVO.getUser_ID()) && SID.equals(parentVO.getSID())) {
                        // The label must be at least two characters long for this substring to
                        // succeed.
                        String name = parentVO.getRela().substring(0, parentVO.getRela().length() - 2);
                        parentVO.setRela(name + rolestr);
                        break;
                    }
                }
                for (ContactVO contactVO : contactVOs) {
                    // Contact SIDs are ints, so they are turned into strings to compare with the
                    // SID extra. The user_type 2 test keeps teacher entries out.
                    if (id == contactVO.getUserID() && SID.equals(contactVO.getSID()+"") && 2 == contactVO.getUser_type()) {
                        String name = contactVO.getName().substring(0, contactVO.getName().length() - 2);
                        contactVO.setName(name + rolestr);
                        break;
                    }
                }
                for (ContactVO contactVO : contactManger) {
                    if (id == contactVO.getUserID() && 2 == contactVO.getUser_type()&& SID.equals(contactVO.getSID()+"")) {
                        String name = contactVO.getName().substring(0, contactVO.getName().length() - 2);
                        contactVO.setName(name + rolestr);
                        break;
                    }
                }
            }
        }
    };


    /**
     * Holds the bottom dialog created by showDialog, so the buttons set up in initMoreDialog can
     * cancel it.
     */
    Dialog builder = null;
    private TextView tv_more;

    /**
     * Builds the more menu from a layout whose confirm text is replaced with the quit-class label.
     * Confirm closes the menu and then asks again through tipDelete; cancel only closes it.
     */
    public void initMoreDialog() {

        View more_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_parent_more, null);
        TextView delete_confirm = (TextView) more_dialog.findViewById(R.id.delete_confirm);
        TextView delete_cancel = (TextView) more_dialog.findViewById(R.id.delete_cancel);

        delete_confirm.setText("退出班级");

        delete_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
                tipDelete();
            }
        });
        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.cancel();
            }
        });

        showDialog(more_dialog);
    }

    /**
     * Shows v in a dialog anchored to the bottom of the screen, with a transparent window
     * background, full opacity and the display's width. A touch outside cancels it.
     */
    public void showDialog(View v) {
        builder = new Dialog(this, R.style.Dialog);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = builder.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = win.getAttributes();
        wlp.alpha = 1.0f;
        win.setAttributes(wlp);
        builder.getWindow().setAttributes(wlp);
        builder.setCanceledOnTouchOutside(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        builder.setContentView(v, new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder != null) {
            builder.show();
        }

    }

    /**
     * Second confirmation before quitting: only the positive button goes on to quitClassInfo with
     * this class's id. The local builder is a CustomDialog builder, separate from the field of the
     * same name.
     */
    private void tipDelete() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否确定退出班级？");
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                quitClassInfo(classVO.getClass_ID());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 退出班级
     */
    private void quitClassInfo(String class_id) {
        // Shows a progress dialog and adds the request headers before the GET. Both callbacks
        // dismiss the progress dialog.
        CommonUtils.showProgressDialog(this, "");
        MyApplication.getInstance().addHearder();
        String url = "http://school.example:8080/Api/Class/ApiQuitClass?ClassID=" + class_id;
        MyApplication.client.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable arg0, String arg1) {
                // A network failure only closes the progress dialog, and no message is shown.
                super.onFailure(arg0, arg1);
                CommonUtils.cancelProgressDialog();
            }

            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                CommonUtils.cancelProgressDialog();
                //刷新班级列表界面
                try {
                    JSONObject jsonObject = new JSONObject(arg1);
                    // The body is JSON with a HasError flag. On error, Message and ErrorCode are
                    // shown. Otherwise the message is shown, CLASS_DELETE_REFRESH is broadcast for
                    // any listeners, and this activity finishes.
                    if (jsonObject.getBoolean("HasError")) {
                        LogUtil.showToast(MangeClassActivity.this, jsonObject.getString("Message"), jsonObject.getString("ErrorCode"));
                    } else {
                        LogUtil.showTost(jsonObject.getString("Message"));
                        Intent intent = new Intent();
                        intent.setAction("CLASS_DELETE_REFRESH");
                        sendBroadcast(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.showTost("退出班级失败");
                }
            }
        });
    }
}
