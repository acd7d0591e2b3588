/*
 * Keeps a local SQLite copy of conversation entries and class-circle posts and offers static
 * helpers to read and change them. Callers first get a database from open, which caches one helper
 * per database name, then pass that database to the static methods. Both tables are created from
 * the column lists in noticeColumns and cfColumns. The read and write helpers use the same lists,
 * so array positions line up with columns. Most notice queries are limited to the logged-in user
 * through userWhere, which appends its arguments to the caller's list.
 */
package com.Tortavex.iKuihua.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Tortavex.iKuihua.entry.CFVO;
import com.Tortavex.iKuihua.entry.NoticeVO;
import com.Tortavex.iKuihua.utils.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库（老师TEACHER_VS_DB、家长PARENT_VS_DB）：消息列表NoticeVO和班级圈CFVO两张表，
 * 列名就是两个实体类里*_STR常量的值。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number makes onUpgrade drop and recreate both tables, so every locally stored
	 * row is lost.
	 */
	private static final int VERSION = 1;
	private static final String NOTICE_TABLE = "NoticeVO";
	private static final String CF_TABLE = "CFVO";
	/**
	 * One helper per database name, shared by all callers of open and guarded by its class-level
	 * synchronized lock.
	 */
	private static Map<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();

	private final Context context;

	private DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
		this.context = context;
	}

	/**
	 * This order is a contract. getNoticeVOList reads cursor columns by index and
	 * insertOrUpdateNoticeVO pairs values by index, so adding or moving a column means updating
	 * both.
	 */
	private static String[] noticeColumns() {
		return new String[] { NoticeVO.User_ID_STR, NoticeVO.UserType_STR, NoticeVO.GroupID_STR, NoticeVO.IsSign_STR,
				NoticeVO.URL_STR, NoticeVO.GroupName_STR, NoticeVO.FromType_STR, NoticeVO.OrderNo_STR,
				NoticeVO.MainID_STR, NoticeVO.Name_STR, NoticeVO.SContent_STR, NoticeVO.CreateTimelog_STR,
				NoticeVO.IsTop_STR, NoticeVO.IsDelete_STR };
	}

	/**
	 * insertCFVO pairs its values array with this list by position, so both must keep the same
	 * order and length.
	 */
	private static String[] cfColumns() {
		return new String[] { CFVO.User_ID_STR, CFVO.CF_ID_STR, CFVO.Title_STR, CFVO.PublishDate_STR,
				CFVO.PublishUser_STR, CFVO.PublishUserID_STR, CFVO.CourseName_STR, CFVO.IsShowCourse_STR,
				CFVO.EnterNameCount_STR, CFVO.IsShowEnter_STR, CFVO.URL_STR, CFVO.Class_ID_STR, CFVO.ClassName_STR,
				CFVO.CreateTimelog_STR, CFVO.ClassKindID_STR, CFVO.ClassKindName_STR, CFVO.GOODS_STR,
				CFVO.COMMENT_STR, CFVO.SOURCE_STR };
	}

	private static String createSql(String table, String[] columns) {
		// Every data column is TEXT, so values such as IsTop or FromType are stored and compared
		// as strings; _id is the only integer column.
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : columns) {
			sb.append(", ").append(column).append(" TEXT");
		}
		return sb.append(")").toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql(NOTICE_TABLE, noticeColumns()));
		db.execSQL(createSql(CF_TABLE, cfColumns()));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + NOTICE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CF_TABLE);
		onCreate(db);
	}

	/**
	 * 打开（第一次时建表）某个数据库，同一应用里同一个名字总是同一个连接，调用者不关闭它
	 */
	public static synchronized SQLiteDatabase open(Context context, String dbName) {
		DatabaseHelper helper = helpers.get(dbName);
		// A helper cached under a different application context is replaced with a new one built
		// for the current context.
		if (helper == null || helper.context != context.getApplicationContext()) {
			helper = new DatabaseHelper(context.getApplicationContext(), dbName);
			helpers.put(dbName, helper);
		}
		// getWritableDatabase runs onCreate, creating both tables, the first time a new database
		// file is opened.
		return helper.getWritableDatabase();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	/** 当前登录用户的条件，没有登录信息时不限制 */
	private static String userWhere(List<String> args) {
		// Its two arguments are appended to the caller's list, so callers must add the arguments
		// for any earlier placeholders before calling this, as deleteClassNoticeVO does with
		// fromType.
		if (MyApplication.USER_INFO == null) {
			return "";
		}
		args.add(str(MyApplication.USER_INFO.getUser_ID()));
		args.add(str(MyApplication.USER_INFO.getUserType()));
		return " AND " + NoticeVO.User_ID_STR + "=? AND " + NoticeVO.UserType_STR + "=?";
	}

	// ---------------- 消息列表 ----------------

	/** 当前用户没有删除的会话 */
	public static List<NoticeVO> getNoticeVOList(SQLiteDatabase db) {
		List<NoticeVO> list = new ArrayList<NoticeVO>();
		List<String> args = new ArrayList<String>();
		// ifnull makes a NULL IsDelete count as not deleted; only the exact text 1 hides a row.
		String where = "ifnull(" + NoticeVO.IsDelete_STR + ",'')<>'1'" + userWhere(args);
		// No ordering is requested, so rows come back in whatever order SQLite returns them.
		Cursor c = db.query(NOTICE_TABLE, noticeColumns(), where, args.toArray(new String[0]), null, null, null);
		try {
			while (c.moveToNext()) {
				NoticeVO n = new NoticeVO();
				// Indexes 0 to 13 follow noticeColumns, which is also the projection of the query.
				n.setUser_ID(c.getString(0));
				n.setUserType(c.getString(1));
				n.setGroupID(c.getString(2));
				n.setIsSign(c.getString(3));
				n.setURL(c.getString(4));
				n.setGroupName(c.getString(5));
				n.setFromType(c.getString(6));
				n.setOrderNO(c.getString(7));
				n.setMainID(c.getString(8));
				n.setName(c.getString(9));
				n.setSContent(c.getString(10));
				n.setCreateTimelog(c.getString(11));
				n.setIsTop(c.getString(12));
				n.setIsDelete(c.getString(13));
				list.add(n);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 有GroupID的按会话（GroupID+用户）找，没有的按MainID+FromType+用户找。已有的行只更新服务器给了值的列，
	 * 所以本地的置顶保留；有了新消息（CreateTimelog变了）的已删除会话重新显示。
	 */
	public static void insertOrUpdateNoticeVO(SQLiteDatabase db, NoticeVO notice) {
		String[] values = { notice.getUser_ID(), notice.getUserType(), notice.getGroupID(), notice.getIsSign(),
				notice.getURL(), notice.getGroupName(), notice.getFromType(), notice.getOrderNO(), notice.getMainID(),
				notice.getName(), notice.getSContent(), notice.getCreateTimelog(), notice.getIsTop(),
				notice.getIsDelete() };
		String[] columns = noticeColumns();
		String where;
		String[] args;
		// A non-empty GroupID identifies the conversation by itself. Otherwise the MainID and
		// FromType pair does, and ifnull on the column side plus str on the argument side make
		// NULL and empty text equal.
		if (str(notice.getGroupID()).length() > 0) {
			where = NoticeVO.GroupID_STR + "=?";
			args = new String[] { notice.getGroupID(), str(notice.getUser_ID()), str(notice.getUserType()) };
		} else {
			where = "ifnull(" + NoticeVO.GroupID_STR + ",'')='' AND ifnull(" + NoticeVO.MainID_STR + ",'')=? AND ifnull("
					+ NoticeVO.FromType_STR + ",'')=?";
			args = new String[] { str(notice.getMainID()), str(notice.getFromType()), str(notice.getUser_ID()),
					str(notice.getUserType()) };
		}
		where += " AND ifnull(" + NoticeVO.User_ID_STR + ",'')=? AND ifnull(" + NoticeVO.UserType_STR + ",'')=?";

		// Only the stored CreateTimelog is needed, to decide whether a deleted conversation has
		// new content. If several rows match, only the first one's value is read, but the later
		// update changes all of them.
		Cursor c = db.query(NOTICE_TABLE, new String[] { NoticeVO.CreateTimelog_STR }, where, args, null, null, null);
		boolean exists;
		String oldTimelog = null;
		try {
			exists = c.moveToFirst();
			if (exists) {
				oldTimelog = c.getString(0);
			}
		} finally {
			c.close();
		}
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			// For an existing row, null fields are left out, so values the server did not send,
			// such as a local IsTop of 1, survive. A new row gets every column, nulls included.
			if (values[i] != null || !exists) {
				cv.put(columns[i], values[i]);
			}
		}
		if (exists) {
			// For example, a stored row with IsDelete 1 and CreateTimelog T1, followed by an
			// incoming notice with no IsDelete and CreateTimelog T2, ends with IsDelete 0, so
			// getNoticeVOList shows it again. If the incoming timelog is still T1, the row stays
			// hidden.
			if (notice.getIsDelete() == null && !str(oldTimelog).equals(str(notice.getCreateTimelog()))) {
				cv.put(NoticeVO.IsDelete_STR, "0");
			}
			db.update(NOTICE_TABLE, cv, where, args);
		} else {
			db.insert(NOTICE_TABLE, null, cv);
		}
	}

	/** 退出群聊后删除这个会话（只用GroupID） */
	public static void deleteNoticeVO(SQLiteDatabase db, NoticeVO notice) {
		// This matches on GroupID alone, so rows of every user with that group are removed. A null
		// GroupID becomes empty text and matches only rows stored with empty text, not NULL.
		db.delete(NOTICE_TABLE, NoticeVO.GroupID_STR + "=?", new String[] { str(notice.getGroupID()) });
	}

	/** 用户在列表里删除会话：只做标记，这样下次刷新时没有新消息的会话不会再出现 */
	public static void deleteNoticeVOById(SQLiteDatabase db, String groupId, String userId, String userType) {
		setColumnById(db, NoticeVO.IsDelete_STR, "1", groupId, userId, userType);
	}

	/** 置顶"1"/取消置顶"0" */
	public static void setIsTopNoticeVOById(SQLiteDatabase db, String groupId, String isTop, String userId,
			String userType) {
		setColumnById(db, NoticeVO.IsTop_STR, isTop, groupId, userId, userType);
	}

	/** 已读"-1" */
	public static void setIsSignNoticeVOById(SQLiteDatabase db, String groupId, String isSign, String userId,
			String userType) {
		setColumnById(db, NoticeVO.IsSign_STR, isSign, groupId, userId, userType);
	}

	private static void setColumnById(SQLiteDatabase db, String column, String value, String groupId, String userId,
			String userType) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		// Plain equality is used on all three columns, so these setters leave unchanged any row
		// holding NULL in GroupID, User_ID or UserType.
		db.update(NOTICE_TABLE, cv, NoticeVO.GroupID_STR + "=? AND " + NoticeVO.User_ID_STR + "=? AND "
				+ NoticeVO.UserType_STR + "=?", new String[] { str(groupId), str(userId), str(userType) });
	}

	/** 删除当前用户某一类型（FromType）的消息 */
	public static void deleteClassNoticeVO(SQLiteDatabase db, int fromType) {
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(fromType));
		// fromType is added first because its placeholder comes before the two from userWhere.
		// With no logged-in user, the delete covers that FromType for all users.
		String where = NoticeVO.FromType_STR + "=?" + userWhere(args);
		db.delete(NOTICE_TABLE, where, args.toArray(new String[0]));
	}

	/** 删除当前用户没有GroupID的消息 */
	public static void deleteNoticeVONoGroupId(SQLiteDatabase db) {
		List<String> args = new ArrayList<String>();
		// With no logged-in user this removes every row lacking a GroupID, whichever user it
		// belongs to.
		String where = "ifnull(" + NoticeVO.GroupID_STR + ",'')=''" + userWhere(args);
		db.delete(NOTICE_TABLE, where, args.toArray(new String[0]));
	}

	// ---------------- 班级圈 ----------------

	public static void insertCFVO(SQLiteDatabase db, CFVO cf) {
		String[] values = { cf.getUser_ID(), cf.getCF_ID(), cf.getTitle(), cf.getPublishDate(), cf.getPublishUser(),
				cf.getPublishUserID(), cf.getCourseName(), cf.getIsShowCourse(), cf.getEnterNameCount(),
				cf.getIsShowEnter(), cf.getURL(), cf.getClass_ID(), cf.getClassName(), cf.getCreateTimelog(),
				cf.getClassKindID(), cf.getClassKindName(), cf.getGood_str(), cf.getComment_str(), cf.getSource_str() };
		String[] columns = cfColumns();
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			// Unlike notices, every column is written, nulls included, and nothing checks for an
			// existing row, so inserting the same CF_ID twice leaves two rows.
			cv.put(columns[i], values[i]);
		}
		db.insert(CF_TABLE, null, cv);
	}

	public static void deleteCFVO(SQLiteDatabase db, CFVO cf) {
		// This deletes every row with this CF_ID across all users; a null CF_ID is turned into
		// empty text first.
		db.delete(CF_TABLE, CFVO.CF_ID_STR + "=?", new String[] { str(cf.getCF_ID()) });
	}
}
