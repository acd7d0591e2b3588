// Stand-in for the school server's school office paths (jobs J27-J32): the inbox and sent pages of
// school notices (tables "notices" {MainID, MainType, AddUser, SContent, IsReply, CreateTimelog} and
// "noticeUsers" {MainID, UserID, ReadStatus}, as ApiAddMsgToUsers keeps them), the school bulletin
// and weekly menu ("bulletins"), teacher leave ("leaves"), student leave ("studentLeaves") and going
// out ("outs"); rows of the last four keep SF (entry.NoticeSourceVO) and Reads (User_IDs).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

/**
 * register() binds each path to a handler that reads the request, checks rights through
 * OfficeApi.manages, NoticeApi.isParent or isTeacher and canSeeBulletin, then changes Store's
 * in-memory tables and sets a message, or throws SchoolServer.ApiError. New rows come from row(),
 * and page() lists them newest first, at most 20 at a time, taking only rows older than the
 * CreateTimelog cursor. Adding or approving an item sets badge dots for the users concerned
 * through Store.dot. Opening a detail page or calling markAll clears those dots and adds the
 * reader to the row's Reads. editLeave changes a deep copy of the leave and writes it back only
 * once fillLeave's checks pass.
 */
final class SchoolOfficeApi {

    private static final String[] LEAVE_TYPES = {"事假", "病假", "婚假", "产假", "丧假"};
    private static final String[] STUDENT_LEAVE_TYPES = {"事假", "病假"};
    static final String[] LEAVE_STATES = {"待审批", "已批准", "未批准"};
    /** Bulletin ranges (MainType): 10 teachers and parents, 11 teachers, 12 parents. */
    private static final String[][] RANGES = {{"10", "全校教师和家长"}, {"11", "全校教师"}, {"12", "全校家长"}};

    private SchoolOfficeApi() {
    }

    static void register() {
        // ---- J27 school notices (inbox IsMine 0, sent IsMine 1) ----
        route("/Api/ClassNotice/ApiGetNoticeListBoxInfo", r -> {
            boolean mine = "1".equals(r.param("IsMine"));
            JsonArray out = new JsonArray();
            for (JsonObject n : page(r, "notices", n -> r.param("MainType").equals(text(n, "MainType"))
                    && (mine ? r.uid().equals(text(n, "AddUser")) : recipient(n, r.uid()) != null))) {
                JsonObject v = authored(n);
                for (String k : new String[] {"MainID", "MainType", "SContent", "IsReply"}) {
                    v.addProperty(k, text(n, k));
                }
                int read = 0, all = 0;
                for (JsonObject u : Store.where("noticeUsers", "MainID", text(n, "MainID"))) {
                    all++;
                    read += "1".equals(text(u, "ReadStatus")) ? 1 : 0;
                }
                v.addProperty("Read", String.valueOf(read));
                v.addProperty("UnRead", String.valueOf(all - read));
                String status = mine ? "1" : text(recipient(n, r.uid()), "ReadStatus");
                v.addProperty("ReadStatus", status);
                v.addProperty("IsSign", status);
                out.add(v);
            }
            return out;
        });

        // ---- J28/J29 school bulletin (GroupID 100) and weekly menu (GroupID 101) ----
        route("/Api/AppSchoolNotice/ApiAddSchoolNotice", r -> {
            String school = text(r.user, "School_ID");
            String group = r.need("GroupID");
            if (!"1".equals(text(r.user, "UserType")) || !OfficeApi.manages(r.user, kind(group)[0], school)) {
                throw new SchoolServer.ApiError("没有发布权限");
            }
            String type = "101".equals(group) ? "10" : r.need("MainType");
            if (rangeName(type) == null || (!"100".equals(group) && !"101".equals(group))) {
                throw new SchoolServer.ApiError("参数无效");
            }
            if (r.param("SContent").trim().isEmpty() && r.files.size() == 0) {
                throw new SchoolServer.ApiError("描述一下吧");
            }
            if (r.param("SContent").length() > 500) {
                throw new SchoolServer.ApiError("描述不能超过500字");
            }
            JsonObject b = row("bulletins", r);
            Store.table("bulletins").add(b);
            b.addProperty("GroupID", group);
            b.addProperty("MainType", type);
            b.addProperty("School_ID", school);
            b.addProperty("SContent", r.param("SContent").trim());
            b.addProperty("SMS", r.param("SMS"));
            Set<String> to = new HashSet<String>();
            for (JsonElement e : Store.table("users")) {
                if (canSeeBulletin(e.getAsJsonObject(), b) && !r.uid().equals(text(e.getAsJsonObject(), "User_ID"))) {
                    to.add(text(e.getAsJsonObject(), "User_ID"));
                }
            }
            Store.dot(to, kind(group)[1]);
            r.message = "发布成功";
            return null;
        });
        SchoolServer.Api bulletins = r -> {
            boolean mine = "1".equals(r.param("IsMine"));
            JsonArray out = new JsonArray();
            for (JsonObject b : page(r, "bulletins", b -> r.param("GroupID").equals(text(b, "GroupID"))
                    && (mine ? r.uid().equals(text(b, "AddUser")) : canSeeBulletin(r.user, b)))) {
                out.add(bulletinVO(b, r.user));
            }
            return out;
        };
        route("/Api/AppSchoolNotice/ApiTeacherSchoolNoticeList", bulletins);
        route("/Api/AppSchoolNotice/ApiParentSchoolNoticeList", bulletins);
        route("/Api/AppSchoolNotice/ApiSchoolNoticeDetail", r -> {
            JsonObject b = Store.find("bulletins", "MainID", r.need("MainID"));
            if (b == null || !(canSeeBulletin(r.user, b) || r.uid().equals(text(b, "AddUser")))) {
                throw new SchoolServer.ApiError("该公告不存在或已删除");
            }
            mark(b, r.uid());
            Store.clearDots(r.uid(), kind(text(b, "GroupID"))[1]);
            JsonObject v = bulletinVO(b, r.user);
            v.add("SF", b.get("SF").deepCopy());
            v.add("Comment", new JsonArray());
            return AccountApi.single(v);
        });
        route("/Api/SystemMessage/ApiDelSystemMessage", r -> {
            JsonObject b = Store.find("bulletins", "MainID", r.need("MainID"));
            if (b == null) {
                throw new SchoolServer.ApiError("该公告不存在或已删除");
            }
            if (!r.uid().equals(text(b, "AddUser"))
                    && !OfficeApi.manages(r.user, kind(text(b, "GroupID"))[0], text(b, "School_ID"))) {
                throw new SchoolServer.ApiError("只能删除自己发布的公告");
            }
            Store.table("bulletins").remove(b);
            r.message = "删除成功";
            return null;
        });

        // ---- J30 teacher leave ----
        route("/Api/AppLeave/ApiLeaveType", r -> types(LEAVE_TYPES));
        route("/Api/AppLeave/ApiStudentLeaveType", r -> types(STUDENT_LEAVE_TYPES));
        route("/Api/AppLeave/ApiGetLeaveList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject l : page(r, "leaves", l -> r.uid().equals(text(l, "AddUser"))
                    || OfficeApi.manages(r.user, "1009", text(l, "School_ID")))) {
                out.add(leaveVO(l, r.user, false));
            }
            return out;
        });
        route("/Api/AppLeave/ApiLeaveDetail", r -> {
            JsonObject l = leave(r, false);
            Store.clearDots(r.uid(), "209");
            return AccountApi.single(leaveVO(l, r.user, true));
        });
        route("/Api/AppLeave/ApiAddLeave", r -> {
            if (text(r.user, "School_ID").isEmpty() || !"1".equals(text(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只有学校的教师可以请假");
            }
            JsonObject l = row("leaves", r);
            l.addProperty("School_ID", text(r.user, "School_ID"));
            fillLeave(l, r, LEAVE_TYPES);
            Store.table("leaves").add(l);
            Store.dot(managers(text(l, "School_ID"), "1009", r.uid()), "209");
            r.message = "发布成功";
            return null;
        });
        route("/Api/AppLeave/ApiEditLeave", r -> editLeave(r, false));
        route("/Api/AppLeave/ApiApproveLeave", r -> approve(r, false));
        route("/Api/AppLeave/ApiDelLeave", r -> delLeave(r, false));

        // ---- J31 student leave ----
        route("/Api/AppLeave/ApiGetStudentLeaveList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject l : page(r, "studentLeaves", l -> NoticeApi.isParent(r.uid(), text(l, "SID"))
                    || NoticeApi.isTeacher(r.uid(), text(l, "Class_ID")))) {
                out.add(leaveVO(l, r.user, false));
            }
            return out;
        });
        route("/Api/AppLeave/ApiGetSchoolStudentLeaveList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject l : page(r, "studentLeaves", l -> OfficeApi.manages(r.user, "1006", text(l, "School_ID")))) {
                out.add(leaveVO(l, r.user, false));
            }
            return out;
        });
        route("/Api/AppLeave/ApiStudentLeaveDetail", r -> {
            JsonObject l = leave(r, true);
            Store.clearDots(r.uid(), "210");
            return AccountApi.single(leaveVO(l, r.user, true));
        });
        route("/Api/AppLeave/ApiAddStudentLeave", r -> {
            JsonObject st = Store.find("students", "SID", r.need("SID"));
            if (st == null || !NoticeApi.isParent(r.uid(), text(st, "SID")) || !text(st, "Class_ID").equals(r.need("Class_ID"))) {
                throw new SchoolServer.ApiError("只能为自己的孩子请假");
            }
            JsonObject l = row("studentLeaves", r);
            l.addProperty("SID", text(st, "SID"));
            l.addProperty("Class_ID", text(st, "Class_ID"));
            l.addProperty("School_ID", text(Store.find("classes", "Class_ID", text(st, "Class_ID")), "School_ID"));
            fillLeave(l, r, STUDENT_LEAVE_TYPES);
            Store.table("studentLeaves").add(l);
            Set<String> teachers = new HashSet<String>();
            for (JsonObject m : Store.where("members", "Class_ID", text(st, "Class_ID"))) {
                if ("1".equals(text(m, "UserType"))) {
                    teachers.add(text(m, "User_ID"));
                }
            }
            Store.dot(teachers, "210");
            r.message = "发布成功";
            return null;
        });
        route("/Api/AppLeave/ApiEditStudentLeave", r -> editLeave(r, true));
        route("/Api/AppLeave/ApiApproveStudentLeave", r -> approve(r, true));
        route("/Api/AppLeave/ApiDelStudentLeave", r -> delLeave(r, true));

        // ---- J32 going out ----
        route("/Api/AppOut/ApiOutList", r -> {
            boolean mine = !"0".equals(r.param("IsMine"));
            if (!mine && !OfficeApi.manages(r.user, "1015", text(r.user, "School_ID"))) {
                throw new SchoolServer.ApiError("没有权限查看全校外出");
            }
            JsonArray out = new JsonArray();
            for (JsonObject o : page(r, "outs", o -> mine ? r.uid().equals(text(o, "AddUser"))
                    : text(r.user, "School_ID").equals(text(o, "School_ID")))) {
                out.add(outVO(o, r.user));
            }
            return out;
        });
        route("/Api/AppOut/ApiOutDetail", r -> {
            JsonObject o = out(r);
            mark(o, r.uid());
            Store.clearDots(r.uid(), "214");
            JsonObject v = outVO(o, r.user);
            v.addProperty("SContent", text(o, "SContent"));
            v.add("SF", o.get("SF").deepCopy());
            return AccountApi.single(v);
        });
        route("/Api/AppOut/ApiOutAdd", r -> {
            if (text(r.user, "School_ID").isEmpty() || !"1".equals(text(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只有学校的教师可以登记外出");
            }
            if (r.param("Title").trim().isEmpty() && r.files.size() == 0) {
                throw new SchoolServer.ApiError("描述一下吧");
            }
            JsonObject o = row("outs", r);
            Store.table("outs").add(o);
            o.addProperty("School_ID", text(r.user, "School_ID"));
            for (String k : new String[] {"Title", "SContent", "AddDate", "Substitute_Users"}) {
                o.addProperty(k, r.param(k).trim());
            }
            o.addProperty("Status", 0);
            Store.dot(managers(text(o, "School_ID"), "1015", r.uid()), "214");
            r.message = "登记成功";
            return null;
        });
        route("/Api/AppOut/ApiOutBackSchool", r -> {
            JsonObject o = out(r);
            if (!r.uid().equals(text(o, "AddUser"))) {
                throw new SchoolServer.ApiError("只能为自己的外出登记返校");
            }
            if (Store.number(o, "Status") != 0) {
                throw new SchoolServer.ApiError("已登记返校");
            }
            o.addProperty("Status", 1);
            o.addProperty("BackDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            r.message = "已返校";
            return null;
        });
        route("/Api/AppOut/ApiOutDel", r -> {
            JsonObject o = out(r);
            if (!canDelOut(r.user, o)) {
                throw new SchoolServer.ApiError("没有权限删除");
            }
            Store.table("outs").remove(o);
            r.message = "删除成功";
            return null;
        });
    }

    /**
     * ApiMarkAsRead of the kinds whose screens send it besides the class notices: {MainType, badge key} of
     * bulletins (20) and outings (13), which also mark their rows read, documents (15) and attendance (201).
     */
    private static final String[][] READ_KINDS = {{"20", "212"}, {"13", "214"}, {"15", "216"}, {"201", "211"}};

    static void markAll(JsonObject user, String type) {
        boolean out = "13".equals(type);
        for (JsonElement e : out || "20".equals(type) ? Store.table(out ? "outs" : "bulletins") : new JsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (out ? OfficeApi.manages(user, "1015", text(o, "School_ID")) : "100".equals(text(o, "GroupID")) && canSeeBulletin(user, o)) {
                mark(o, text(user, "User_ID"));
            }
        }
        for (String[] k : READ_KINDS) {
            if (k[0].equals(type)) {
                Store.clearDots(text(user, "User_ID"), k[1]);
            }
        }
    }

    // ---- shared helpers ----

    /** The rows of a table that pass the filter, newest first, older than CreateTimelog (when not 0), 20 at most. */
    private static List<JsonObject> page(SchoolServer.Req r, String table, Predicate<JsonObject> filter) {
        long before = NoticeApi.parse(r.param("CreateTimelog"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : Store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if ((before <= 0 || Store.number(o, "CreateTimelog") < before) && filter.test(o)) {
                rows.add(o);
            }
        }
        rows.sort((a, b) -> Long.compare(Store.number(b, "CreateTimelog"), Store.number(a, "CreateTimelog")));
        return rows.subList(0, Math.min(20, rows.size()));
    }

    /** A new row of a table by the caller, with the uploaded files under SF; the caller stores it. */
    private static JsonObject row(String table, SchoolServer.Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("MainID", Long.parseLong(Store.newId(table, "MainID")));
        o.addProperty("AddUser", r.uid());
        o.addProperty("CreateTimelog", String.valueOf(System.currentTimeMillis()));
        o.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        o.add("SF", r.sources(1));
        o.add("Reads", new JsonArray());
        return o;
    }

    /** Author fields of a row: AddUser, TrueName, URL, Thumb_Url_60, CreateTimelog. */
    private static JsonObject authored(JsonObject row) {
        JsonObject u = Store.user(text(row, "AddUser"));
        JsonObject v = new JsonObject();
        v.addProperty("AddUser", text(row, "AddUser"));
        v.addProperty("TrueName", text(u, "TrueName"));
        v.addProperty("URL", text(u, "URL"));
        v.addProperty("Thumb_Url_60", text(u, "URL"));
        v.addProperty("CreateTimelog", text(row, "CreateTimelog"));
        return v;
    }

    static boolean has(JsonObject row, String key, String id) {
        if (row.has(key)) {
            for (JsonElement e : row.getAsJsonArray(key)) {
                if (id.equals(e.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's noticeUsers row of a notice, or null. */
    static JsonObject recipient(JsonObject notice, String uid) {
        for (JsonObject u : Store.where("noticeUsers", "MainID", text(notice, "MainID"))) {
            if (uid.equals(text(u, "UserID"))) {
                return u;
            }
        }
        return null;
    }

    private static void mark(JsonObject row, String uid) {
        if (!has(row, "Reads", uid)) {
            row.getAsJsonArray("Reads").add(uid);
        }
    }

    /** The school's managers of a menu (its admins and the users granted it), but not the caller. */
    private static Set<String> managers(String school, String menuId, String except) {
        Set<String> ids = new HashSet<String>();
        for (JsonObject u : Store.where("users", "School_ID", school)) {
            if (OfficeApi.manages(u, menuId, school) && !except.equals(text(u, "User_ID"))) {
                ids.add(text(u, "User_ID"));
            }
        }
        return ids;
    }

    // ---- bulletins ----

    private static String rangeName(String type) {
        for (String[] range : RANGES) {
            if (range[0].equals(type)) {
                return range[1];
            }
        }
        return null;
    }

    /** The managing menu and badge key of a bulletin group: 101 the weekly menu, else the bulletin. */
    private static String[] kind(String group) {
        return "101".equals(group) ? new String[] {"1017", "217"} : new String[] {"1013", "212"};
    }

    /** Teachers of the school see ranges 10 and 11; parents of its classes' pupils ranges 10 and 12. */
    static boolean canSeeBulletin(JsonObject user, JsonObject b) {
        String school = text(b, "School_ID");
        if ("1".equals(text(user, "UserType"))) {
            return school.equals(text(user, "School_ID")) && !"12".equals(text(b, "MainType"));
        }
        if ("11".equals(text(b, "MainType"))) {
            return false;
        }
        for (JsonObject m : Store.where("members", "User_ID", text(user, "User_ID"))) {
            if ("2".equals(text(m, "UserType")) && school.equals(text(Store.find("classes", "Class_ID", text(m, "Class_ID")), "School_ID"))) {
                return true;
            }
        }
        return false;
    }

    /** A bulletin as entry.NoticeVO. */
    private static JsonObject bulletinVO(JsonObject b, JsonObject user) {
        JsonObject v = authored(b);
        for (String k : new String[] {"MainID", "MainType", "GroupID", "SContent"}) {
            v.addProperty(k, text(b, k));
        }
        v.addProperty("AddDate", text(b, "AddTime"));
        v.addProperty("MainTypeCN", rangeName(text(b, "MainType")));
        v.addProperty("IsSign", has(b, "Reads", text(user, "User_ID")) || text(user, "User_ID").equals(text(b, "AddUser")) ? "1" : "0");
        return v;
    }

    // ---- leave (teacher when student is false) ----

    private static JsonArray types(String[] names) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("Sys_Config_Value", i + 1);
            t.addProperty("Sys_Config_Dec", names[i]);
            out.add(t);
        }
        return out;
    }

    /** Type, days, date and reason of a leave, checked; the fields an edit may change too. */
    private static void fillLeave(JsonObject l, SchoolServer.Req r, String[] types) throws SchoolServer.ApiError {
        int type = (int) NoticeApi.parse(r.param("Sys_Config_Value"));
        if (type < 1 || type > types.length) {
            throw new SchoolServer.ApiError("请先选择请假类型");
        }
        double days;
        try {
            days = Double.parseDouble(r.need("ApplyDays"));
        } catch (NumberFormatException e) {
            days = 0;
        }
        if (days <= 0) {
            throw new SchoolServer.ApiError("请先选择请假天数");
        }
        if (r.param("Title").trim().isEmpty() && l.getAsJsonArray("SF").size() == 0) {
            throw new SchoolServer.ApiError("请填写事由");
        }
        l.addProperty("Sys_Config_Value", type);
        l.addProperty("Sys_Config_Dec", types[type - 1]);
        l.addProperty("ApplyDays", r.need("ApplyDays"));
        l.addProperty("ApplyDate", r.need("ApplyDate"));
        l.addProperty("Title", r.param("Title").trim());
        l.addProperty("SContent", r.param("SContent").trim());
        l.addProperty("Substitute_Users", r.param("Substitute_Users"));
        l.addProperty("Status", 0);
    }

    private static JsonObject leave(SchoolServer.Req r, boolean student) throws SchoolServer.ApiError {
        JsonObject l = Store.find(student ? "studentLeaves" : "leaves", "MainID", r.need("MainID"));
        if (l == null || !canSeeLeave(r.user, l, student)) {
            throw new SchoolServer.ApiError("该请假不存在或已删除");
        }
        return l;
    }

    /** Whoever applied; for a pupil its parents and class teachers, else the school's leave managers. */
    static boolean canApprove(JsonObject user, JsonObject l, boolean student) {
        return student ? NoticeApi.isTeacher(text(user, "User_ID"), text(l, "Class_ID")) || OfficeApi.manages(user, "1006", text(l, "School_ID"))
                : OfficeApi.manages(user, "1009", text(l, "School_ID"));
    }

    private static boolean canSeeLeave(JsonObject user, JsonObject l, boolean student) {
        return text(user, "User_ID").equals(text(l, "AddUser")) || canApprove(user, l, student)
                || (student && NoticeApi.isParent(text(user, "User_ID"), text(l, "SID")));
    }

    /** A leave as entry.LeaveVO; the detail adds files and opinion. */
    private static JsonObject leaveVO(JsonObject l, JsonObject user, boolean detail) {
        boolean student = l.has("SID");
        int status = (int) Store.number(l, "Status");
        JsonObject v = authored(l);
        v.addProperty("MainID", Store.number(l, "MainID"));
        v.addProperty("AddUser", Store.number(l, "AddUser"));
        for (String k : new String[] {"Title", "SContent", "ApplyDays", "ApplyDate", "Sys_Config_Dec", "intro", "SID", "Class_ID",
                "Substitute_Users"}) {
            v.addProperty(k, text(l, k));
        }
        v.addProperty("Applydate", text(l, "ApplyDate"));
        v.addProperty("ApplyTime", text(l, "ApplyDate").replace('-', '/'));
        v.addProperty("Sys_Config_Value", Store.number(l, "Sys_Config_Value"));
        v.addProperty("Status", status);
        v.addProperty("ZhuangTai", LEAVE_STATES[status]);
        v.addProperty("IsSign", status == 0 && canApprove(user, l, student) ? "0" : "1");
        v.addProperty("IsApprove", status == 0 && canApprove(user, l, student) ? 1 : 0);
        v.addProperty("IsDel", text(user, "User_ID").equals(text(l, "AddUser")) || canApprove(user, l, student) ? 1 : 0);
        v.addProperty("OneName", text(Store.user(text(l, "Approver")), "TrueName"));
        if (student) {
            v.addProperty("ParentName", text(Store.user(text(l, "AddUser")), "TrueName"));
            v.addProperty("TrueName", text(Store.find("students", "SID", text(l, "SID")), "TrueName"));
            v.addProperty("Name", text(Store.find("classes", "Class_ID", text(l, "Class_ID")), "Name"));
        }
        if (detail) {
            v.add("NSF", l.get("SF").deepCopy());
            v.add("SSF", l.has("SSF") ? l.get("SSF").deepCopy() : new JsonArray());
            v.add("TSF", new JsonArray());
        }
        return v;
    }

    private static Object editLeave(SchoolServer.Req r, boolean student) throws SchoolServer.ApiError {
        JsonObject l = leave(r, student);
        if (!r.uid().equals(text(l, "AddUser"))) {
            throw new SchoolServer.ApiError("只能修改自己的请假");
        }
        if (Store.number(l, "Status") != 0) {
            throw new SchoolServer.ApiError("已审批的请假不能修改");
        }
        JsonObject edited = l.deepCopy(); // stored only once it passes the checks
        JsonArray sf = edited.getAsJsonArray("SF");
        long next = 1;
        for (JsonElement f : sf) {
            next = Math.max(next, Store.number(f.getAsJsonObject(), "SF_ID") + 1);
        }
        String dels = r.param("DelSF");
        for (int i = sf.size() - 1; i >= 0; i--) {
            if (dels.matches(".*\"SF_ID\"\\s*:\\s*" + text(sf.get(i).getAsJsonObject(), "SF_ID") + "\\b.*")) {
                sf.remove(i);
            }
        }
        sf.addAll(r.sources(next));
        fillLeave(edited, r, student ? STUDENT_LEAVE_TYPES : LEAVE_TYPES);
        for (String k : edited.keySet()) {
            l.add(k, edited.get(k));
        }
        r.message = "修改成功";
        return null;
    }

    private static Object approve(SchoolServer.Req r, boolean student) throws SchoolServer.ApiError {
        JsonObject l = leave(r, student);
        if (!canApprove(r.user, l, student)) {
            throw new SchoolServer.ApiError("没有审批权限");
        }
        if (Store.number(l, "Status") != 0) {
            throw new SchoolServer.ApiError("该请假已审批");
        }
        String status = r.need("Status");
        if (!"1".equals(status) && !"2".equals(status)) {
            throw new SchoolServer.ApiError("参数无效");
        }
        l.addProperty("Status", Integer.parseInt(status));
        l.addProperty("intro", r.param("intro").trim());
        l.addProperty("Approver", r.uid());
        l.add("SSF", r.sources(1));
        Set<String> to = new HashSet<String>();
        to.add(text(l, "AddUser"));
        Store.dot(to, student ? "210" : "209");
        r.message = "审核完成";
        return null;
    }

    private static Object delLeave(SchoolServer.Req r, boolean student) throws SchoolServer.ApiError {
        JsonObject l = leave(r, student);
        if (!r.uid().equals(text(l, "AddUser")) && !canApprove(r.user, l, student)) {
            throw new SchoolServer.ApiError("没有权限删除");
        }
        Store.table(student ? "studentLeaves" : "leaves").remove(l);
        r.message = "删除成功";
        return null;
    }

    // ---- going out ----

    private static JsonObject out(SchoolServer.Req r) throws SchoolServer.ApiError {
        JsonObject o = Store.find("outs", "MainID", r.need("MainID"));
        if (o == null || !(r.uid().equals(text(o, "AddUser")) || OfficeApi.manages(r.user, "1015", text(o, "School_ID")))) {
            throw new SchoolServer.ApiError("该外出登记不存在或已删除");
        }
        return o;
    }

    private static boolean canDelOut(JsonObject user, JsonObject o) {
        return text(user, "User_ID").equals(text(o, "AddUser")) || OfficeApi.manages(user, "1015", text(o, "School_ID"));
    }

    /** An outing as entry.OutVo / OutDetailVo: ApplyDate is the time back at school. */
    private static JsonObject outVO(JsonObject o, JsonObject user) {
        int status = (int) Store.number(o, "Status");
        boolean mine = text(user, "User_ID").equals(text(o, "AddUser"));
        JsonObject v = authored(o);
        v.addProperty("MainID", Store.number(o, "MainID"));
        v.addProperty("AddUser", Store.number(o, "AddUser"));
        v.addProperty("Title", text(o, "Title"));
        v.addProperty("AddDate", text(o, "AddDate"));
        v.addProperty("ApplyDate", status == 0 ? "未返校" : text(o, "BackDate"));
        v.addProperty("Status", status);
        v.addProperty("ZhuangTai", status == 0 ? "外出中" : "已返校");
        v.addProperty("IsSign", mine || has(o, "Reads", text(user, "User_ID")) ? 1 : 0);
        v.addProperty("CanBack", mine && status == 0 ? 1 : 0);
        v.addProperty("CanDel", canDelOut(user, o) ? 1 : 0);
        return v;
    }
}
