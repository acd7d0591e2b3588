/*
 * Holds the app's process-wide settings and shared state as static fields: storage paths built
 * from the external storage root, server endpoints, login and third-party account values, filter
 * strings, option lists and a long list of tag strings. Every field is set when the class is first
 * loaded. The non-final ones act as global variables that any code can read or overwrite, so a
 * value set on one screen is seen by all others for the life of the process.
 */
package com.Tortavex.iKuihua.comm;

import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.Tortavex.iKuihua.R;
import com.Tortavex.iKuihua.utils.MyApplication;

public class Constant {
	/**
	 * A process-wide flag that starts false and changes only when other code assigns it.
	 */
	public static boolean IS_RUNNING = false;
	public static final String BASE_URL = "http://app.example:8080";
	/**
	 * Resolved once, at class load, so a later change to where external storage is mounted is not
	 * picked up.
	 */
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Each path is built from SD_CARD at class load and ends with a slash, so a file name can be
	 * appended directly; for a root of /mnt/sd, SD_DOWNLOAD is /mnt/sd/ikuihua/download/. The
	 * fields are separate copies, so reassigning SD_CARD_IKUIHUA does not move SD_DOWNLOAD,
	 * SD_DATA or SD_DATA_PIC.
	 */
	public static String SD_CARD_IKUIHUA = SD_CARD + "/ikuihua/";
	/**
	 * Unlike its neighbours this is the storage root itself plus a slash, not a subfolder.
	 */
	public static String SD_CARD_PICTURES = SD_CARD + "/" ;
	public static String SD_DOWNLOAD = SD_CARD + "/ikuihua/download/";
	public static String SD_DATA = SD_CARD + "/ikuihua/data/";
	public static String SD_DATA_PIC = SD_CARD + "/ikuihua/data/pic/";
	
	public static boolean isLogin = false;
	public static String CURRENT_DATABASE_NAME= "";

	/**
	 * The leading slash means this is appended to a directory path rather than used alone.
	 */
	public static final String APP_CACAHE_DIRNAME = "/webcache"; // webView缓存目录
	public static final String PARENT_DATABASE_NAME = "PARENT_VS_DB";
	public static final String TEACHER_DATABASE_NAME = "TEACHER_VS_DB";
	
	/**
	 * Looked up through MyApplication when Constant is first loaded, so the application instance
	 * must exist before any code touches this class; an exception here fails class initialisation,
	 * and every later use of Constant then throws.
	 */
	public static String DEVICE_ID = Settings.Secure.getString(MyApplication.getInstance().getApplicationContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID); 
	
	/**
	 * Each starts as an empty string rather than null, so an unset value can be tested with
	 * isEmpty() without a null check.
	 */
	public static String J_PUSHUSER_ID = "";
	public static String WX_ACCESS_TOKEN = ""; 
	public static String WX_OPEN_ID = ""; 
	public static String QQ_ACCESS_TOKEN = ""; 
	public static String QQ_OPEN_ID = ""; 
	public static String WX_NICK_NAME = ""; 
	public static String QQ_NICK_NAME = "";
	public static String WX_AVATAR_SRC = ""; 
	public static String QQ_AVATAR_SRC = "";
	/**
	 * Unlike the tag constants further down, this one is not final, so its value can be reassigned
	 * at runtime.
	 */
	public static String CHANGE_PHONE = "CHANGE_PHONE";
	
	/**
	 * In each of the three search lists the first entry is the all-categories choice, so index 0
	 * is the option with no category.
	 */
	public static Object[] ROLES={"爸爸","妈妈","爷爷","奶奶","家长"};
	public static Object[] SEARCH_PART={"所有分类","班级动态","班级相册","班级资料","活动报名"};
	public static Object[] SCHOOL_SEARCH_PART={"所有分类","报修","请假","校务通知","外出登记","批办公文","用车申请"};
	public static Object[] TODO_SEARCH_PART={"所有分类","报修","教师请假","校务通知","全校公告","学生请假","批办公文","用车申请"};
	
	/**
	 * Both cache switches are on by default and, being non-final, can be turned off at runtime.
	 */
	public static String PREFS_NAME="ikuihua";
	public static String PREFS_NETWORK_ONLINE="network_online";
	public static boolean MEMCACHE=true;
	public static boolean FILECACHE=true;
	/**
	 * Plain drawable resource ids, so assigning another R.drawable id swaps the default picture
	 * everywhere these are read.
	 */
	public static int defPicId=R.drawable.teacher;
	public static int defStuPicId=R.drawable.student;
	
	/**
	 * Shared strings that start empty and hold whatever value other code last stored.
	 */
	public static String INVITE_LIST = "";
	public static String WORK_QUERY_STR = "";
	public static String CLASS_QUERY_STR = "";
	public static String KIND_QUERY_STR = "";
	public static String SCHOOL_WORK_KIND_QUERY_STR = "";
	public static String TODO_WORK_KIND_QUERY_STR = "";
	
	/**
	 * Starts at 1.0 and keeps whatever value was last assigned for the rest of the process.
	 */
	public static double TEXT_SIZE = 1;
	
	/**
	 * Both endpoint fields are mutable, so they can be changed at runtime.
	 */
	public static int SOKCET_PORT = 38521;
	public static String SOCKET_SERVER = "203.0.113.12";
	
	/**
	 * Shared view references that stay null until some code assigns them, so readers must check
	 * for null.
	 */
	public static TextView main_dian1,main_dian2,main_dian3,main_dian4,main_dian5,member_dian ;
	
	public static final String PUSHSOUND = "PushSound";
	public static final String PUSHSHOCK = "PushShock" ;
	public static final String PUSHSTATUS = "PushStatus" ;


	/**
	 * Most of these values repeat the constant name, which keeps them distinct from one another.
	 * Being compile-time constants, their text is copied into each place that uses them.
	 */
	public static final String EXIT_GROUP = "EXIT_GROUP";
	public static final String MENU_REFRESH = "MENU_REFRESH";
	public static final String SET_HANDLE = "SET_HANDLE";
	public static final String DELETE_NOTIFI = "DELETE_NOTIFI";
	public static final String DELETE_DB_NOTIFI = "DELETE_DB_NOTIFI";
	public static final String DELETE_MEMBER = "DELETE_MEMBER";
	public static final String GET_PARENT_LIST = "GET_PARENT_LIST";
	public static final String GET_DEPART_LIST = "GET_DEPART_LIST";
	public static final String WORK_UPDATE = "WORK_UPDATE";
	public static final String AVATAR_UPDATE = "AVATAR_UPDATE";
	public static final String MESSAGE_UPDATE= "MESSAGE_UPDATE";
	public static final String JOIN_DEPARTMENT = "JOIN_DEPARTMENT";//加入组织
	public static final String IMPROVE_JOIN_CLASS = "IMPROVE_JOIN_CLASS";
	public static final String CHANGE_PHONE_NUMBER = "CHANGE_PHONE_NUMBER";//修改手机号
	public static final String REMOVE_ALL_RED = "REMOVE_ALL_RED";//去除所有红点
	public static final String FINISH_GROUP = "FINISH_GROUP";

	public static final String ITEM_CLICK = "ITEM_CLICK";
	public static final String SCHOOL_WORK_FILTER_CF = "SCHOOL_WORK_FILTER_CF";//过滤条件发生改变
	public static final String CLASS_FILTER_CF = "CLASS_FILTER_CF";//过滤条件发生改变
	public static final String CHANGE_CLASS_NAME = "CHANGE_CLASS_NAME";//学校管理页面的班级名
	public static final String CHANGE_DEPARTMENT_NAME = "CHANGE_DEPARTMENT_NAME";//学校管理页面的部门名
	public static final String CLASS_SELECT_CITY="CLASS_SELECT_CITY";
	public static final String CLASS_SELECT_ROLE="CLASS_SELECT_ROLE";//加入班级说明选择角色
	public static final String CLASS_SELECT_GRADE="CLASS_SELECT_GRADE";//创建班级说明选择年级
	public static final String CLASS_SELECT_CLASS="CLASS_SELECT_CLASS";//创建班级说明选择班级
	public static final String CLASS_SELECT_SESSION="CLASS_SELECT_SESSION";//创建班级说明选择届
	public static final String COURSE_SELECT_SESSION="COURSE_SELECT_SESSION";//课节表选择届
	public static final String INVITE_PARENT_SELECT_ROLE="INVITE_PARENT_SELECT_ROLE";//邀请家长选择角色

	public static final String MEMBER_SELECT_ROLE="MEMBER_SELECT_ROLE";//添加师生
	public static final String MEMBER_SELECT_CHILD="MEMBER_SELECT_CHILD";//添加师生
	public static final String RELATION_SELECT_CHILD="RELATION_SELECT_CHILD";//管理家长
	
	public static final String CREATE_CLASS_SELECT_ROLE="CREATE_CLASS_SELECT_ROLE";//创建班级选择角色

	/**
	 * These two values are lowercase, unlike the upper-case tags around them, so code matching
	 * them needs this exact spelling.
	 */
	public static final String AUTH_PERSON_ADD = "auth_person_add";
	public static final String AUTH_PERSON_REMOVE = "auth_person_remove";

	public static final String ADD_GROUP_USER = "ADD_GROUP_USER";
	public static final String ORIGINAL_USER = "ORIGINAL_USER";

	//刷新
	public static final String FRAGMENT_REFRESH = "FRAGMENT_REFRESH";
	public static final String CIRLE_CLASS_VIEW_REFRESH = "CIRLE_CLASS_VIEW_REFRESH";
	public static final String CLASS_HOMEWORK_REFRESH = "CLASS_HOMEWORK_REFRESH";
	public static final String CLASS_HOMEWORK_REFRESH_DETAIL = "CLASS_HOMEWORK_REFRESH_DETAIL";
	public static final String CLASS_HOMEWORK_REFRESH_NOTICE = "CLASS_HOMEWORK_REFRESH_NOTICE";

	public static final String CLASS_CF_REFRESH_FRAM_DETAIL = "CLASS_CF_REFRESH_FRAM_DETAIL";
	public static final String OA_REFRESH_FRAM_PUBLISH = "OA_REFRESH_FRAM_PUBLISH";
	public static final String CLASS_CF_REFRESH_FRAM_PUBLISH = "CLASS_CF_REFRESH_FRAM_PUBLISH";
	public static final String CLASS_CF_ADD_REFRESH = "CLASS_CF_ADD_REFRESH";

	public static final String BLOG_DELETE_REFRESH = "BLOG_DELETE_REFRESH";
	public static final String CLASS_CF_REFRESH = "CLASS_CF_REFRESH";
	public static final String CLASS_CF_DELETE_REFRESH = "CLASS_CF_DELETE_REFRESH";
	public static final String CLASS_VIEW_REFRESH = "CLASS_VIEW_REFRESH";
	public static final String CLASS_DELETE_REFRESH = "CLASS_DELETE_REFRESH";
	public static final String POINT_REFRESH = "POINT_REFRESH";
	public static final String EDIT_CLASS = "EDIT_CLASS";
	public static final String RELATION_REFRESH = "RELATION_REFRESH";
	public static final String CLASS_HOMEWORK_TEACHER_EVALUATE = "CLASS_HOMEWORK_TEACHER_EVALUATE";

	public static final String REFRESH_DOC_FOR_PUB = "REFRESH_DOC_FOR_PUB";
	public static final String REFRESH_DOC_FOR_REPLY = "REFRESH_DOC_FOR_REPLY";
	public static final String REFRESH_CHAT_GROUP = "REFRESH_CHAT_GROUP";//刷新群聊

	public static final String GET_PARENT_MESSAGE_LIST = "GET_PARENT_MESSAGE_LIST";
	public static final String ADD_TEACHER = "ADD_TEACHER";
	public static final String ADD_PARENT = "ADD_PARENT";
	public static final String ADD_STUDENT = "ADD_STUDENT";
	public static final String ADD_PARENT_MANGER = "ADD_PARENT_MANGER";
	public static final String CHOOSE_FILE = "CHOOSE_FILE";
	public static final String CHOOSE_COLLECTION = "CHOOSE_COLLECTION";
	/**
	 * Uses the dotted, package-prefixed form Android uses for custom permission names, not the
	 * plain tag form of its neighbours.
	 */
	public static final String CHOOSE_FILE_PERMISSION = "com.Tortavex.iKuihua.permission.CHOOSE_FILE";
	public static final String CANCEL_CHILD_TIP = "CANCEL_CHILD_TIP";

	//滑动
	public static final String CANCEL_PULL_DATA = "CANCEL_PULL_DATA";
	public static final String CANCEL_SLIDEING = "CANCEL_SLIDEING";
	public static final String START_SLIDEING = "START_SLIDEING";

	//家校互联
	public static final String BACK_SCHOOL = "BACK_SCHOOL";
	public static final String INVITE_LIST_STR = "INVITE_LIST_STR";
	public static final String VALIDATION_REFRESH = "VALIDATION_REFRESH";
	public static final String IN_HOME = "IN_HOME";

	public static final String IMAGE_POSTFIX = ".TEMPIMIMAGE";
	public static final String IMAGE_FILE_LOCATION = "file:///sdcard/";

	public static final String FILTER_MANAGE_CLASS = "FILTER_MANAGE_CLASS";

	public static final String AVATAR_REFRESH= "AVATAR_REFRESH";
}
