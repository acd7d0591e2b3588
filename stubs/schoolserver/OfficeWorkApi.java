// Stand-in for the school server's office work paths of jobs J33-J38: repairs (table "repairs", as
// OfficeApi keeps it: Status 0 new, 1 in hand, 2 done, 3 rated; files NSF / SSF / PSF), car use
// ("cars": MainID, Title, SContent destination, AddDate "yyyy-MM-dd HH:mm", ApplyDays hours, num,
// Sys_Config_Value 1 one way / 2 return, Status 0 asked / 1 agreed / 2 refused, intro, NSF, SSF),
// official documents ("documents": ID, title, Content, AddUser, Host, Readers, Undertakers,
// Status 0 open / 6 closed, HostReply, HostFiles, Files, Replies {User_ID: {Content, Files}}),
// student attendance ("attendances", as OfficeApi adds them, with Students [{SID, AttType 1 late /
// 2 leave / 3 sick}]), and the school-office inbox and to-do lists built from those tables.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class OfficeWorkApi {

    private static final String[] CAR_STATES = {"待审核", "已同意", "未同意"};
    private static final String[] ROUTES = {"", "单程", "双程"};
    /** Id of the last kept file (SF_ID, unique over all tables). */
    private static long lastFile;

    private OfficeWorkApi() {
    }

    static void register() {
        route("/Api/AppRepair/ApiGetAcceptanceDepartment", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : Store.where("departments", "School_ID", school(r))) {
                JsonObject v = new JsonObject();
                v.addProperty("Name", text(d, "Name"));
                v.addProperty("ClassID", text(d, "Class_ID"));
                out.add(v);
            }
            return out;
        });
        route("/Api/AppRepair/ApiAddRepair", r -> {
            JsonObject d = Store.find("departments", "Class_ID", r.need("Class_ID"));
            if (d == null || !school(r).equals(text(d, "School_ID"))) {
                throw new SchoolServer.ApiError("请选择受理部门");
            }
            JsonObject rep = newItem(r, "repairs", "MainID", r.param("Title"));
            rep.addProperty("Class_ID", text(d, "Class_ID"));
            rep.addProperty("intro", "");
            rep.addProperty("SContent", "");
            rep.addProperty("Star", 0);
            dotManagers(rep, "1008", "208");
            r.message = "报修已提交";
            return null;
        });
        route("/Api/AppRepair/ApiApproveRepair", r -> {
            JsonObject rep = item("repairs", r.need("MainID"));
            if (!OfficeApi.manages(r.user, "1008", text(rep, "School_ID"))) {
                throw new SchoolServer.ApiError("只有报修管理员可以处理");
            }
            if (Store.number(rep, "Status") > 1) {
                throw new SchoolServer.ApiError("该报修已处理");
            }
            decide(r, rep, "1", "2");
            Store.dot(Arrays.asList(text(rep, "AddUser")), "208");
            return null;
        });
        route("/Api/AppRepair/ApiRepairEvaluate", r -> {
            JsonObject rep = item("repairs", r.need("MainID"));
            if (!r.uid().equals(text(rep, "AddUser")) || Store.number(rep, "Status") != 2) {
                throw new SchoolServer.ApiError("只能评价自己已处理的报修");
            }
            long star = num(r.param("Star"));
            if (star < 1 || star > 5) {
                throw new SchoolServer.ApiError("请评分");
            }
            rep.addProperty("Star", star);
            rep.addProperty("SContent", r.param("SContent"));
            rep.add("PSF", files(r, new JsonArray()));
            rep.addProperty("Status", 3);
            r.message = "评价成功";
            return null;
        });
        route("/Api/AppRepair/ApiEditRepair", r -> {
            JsonObject rep = item("repairs", r.need("MainID"));
            if (!r.uid().equals(text(rep, "AddUser")) || Store.number(rep, "Status") != 0) {
                throw new SchoolServer.ApiError("只能编辑自己未处理的报修");
            }
            rep.addProperty("Title", r.param("Title"));
            if (!r.param("Class_ID").isEmpty()) {
                rep.addProperty("Class_ID", r.param("Class_ID"));
            }
            for (JsonElement d : r.param("DelSF").isEmpty() ? new JsonArray() : JsonParser.parseString(r.param("DelSF")).getAsJsonArray()) {
                String id = text(d.getAsJsonObject(), "SF_ID");
                rep.getAsJsonArray("NSF").asList().removeIf(f -> id.equals(text(f.getAsJsonObject(), "SF_ID")));
            }
            files(r, rep.getAsJsonArray("NSF"));
            r.message = "修改成功";
            return null;
        });
        route("/Api/AppRepair/ApiDelRepair", r -> delete(r, "repairs", "1008"));

        route("/Api/AppCarApplication/ApiCarList", r -> {
            seen(r, r.param("CreateTimelog"), "215");
            JsonArray out = new JsonArray();
            for (JsonObject car : page("cars", "CreateTimelog", r.param("CreateTimelog"), 20, c -> canSee(r.user, c, "1016"))) {
                JsonObject v = head(car, CAR_STATES);
                v.addProperty("IsSign", 1);
                v.addProperty("ApplyDays", Store.number(car, "ApplyDays"));
                out.add(v);
            }
            return out;
        });
        route("/Api/AppCarApplication/ApiCarDetail", r -> {
            JsonObject car = item("cars", r.need("MainID"));
            if (!canSee(r.user, car, "1016")) {
                throw new SchoolServer.ApiError("该申请不存在或已删除");
            }
            JsonObject v = head(car, CAR_STATES);
            for (String k : new String[] {"SContent", "intro", "ApplyDays", "num", "Sys_Config_Value"}) {
                v.add(k, car.get(k));
            }
            v.addProperty("Sys_Config_Dec", ROUTES[(int) Store.number(car, "Sys_Config_Value")]);
            v.add("NSF", car.get("NSF"));
            v.add("SSF", car.get("SSF"));
            JsonArray out = new JsonArray();
            out.add(v);
            return out;
        });
        route("/Api/AppCarApplication/ApiCarDel", r -> delete(r, "cars", "1016"));
        route("/Api/AppCarApplication/ApiCarAdd", r -> {
            long seats = num(r.param("num"));
            long way = num(r.param("Sys_Config_Value"));
            long hours = num(r.param("ApplyDays"));
            if (r.param("SContent").trim().isEmpty() || seats < 1 || way < 1 || way > 2 || hours < 1) {
                throw new SchoolServer.ApiError("请填写目的地、人数、行程和时长");
            }
            millis(r.need("AddDate"));
            JsonObject car = newItem(r, "cars", "MainID", r.param("Title"));
            car.addProperty("SContent", r.param("SContent").trim());
            car.addProperty("AddDate", r.param("AddDate"));
            car.addProperty("num", seats);
            car.addProperty("Sys_Config_Value", way);
            car.addProperty("ApplyDays", hours);
            car.addProperty("intro", "");
            dotManagers(car, "1016", "215");
            r.message = "申请已提交";
            return null;
        });
        route("/Api/AppCarApplication/ApiApproveCar", r -> {
            JsonObject car = item("cars", r.need("MainID"));
            if (!OfficeApi.manages(r.user, "1016", text(car, "School_ID"))) {
                throw new SchoolServer.ApiError("只有用车管理员可以审核");
            }
            if (Store.number(car, "Status") != 0) {
                throw new SchoolServer.ApiError("该申请已审核");
            }
            decide(r, car, "1", "2");
            Store.dot(Arrays.asList(text(car, "AddUser")), "215");
            return null;
        });

        route("/Api/OAArchives/GetSGrtzChouseUser", r -> {
            String school = school(r);
            JsonArray depts = new JsonArray();
            Set<String> placed = new LinkedHashSet<String>();
            for (JsonObject d : Store.where("departments", "School_ID", school)) {
                List<String> ids = new ArrayList<String>();
                for (JsonObject m : Store.where("departMembers", "Class_ID", text(d, "Class_ID"))) {
                    ids.add(text(m, "User_ID"));
                }
                placed.addAll(ids);
                depts.add(piwenGroup(text(d, "Name"), ids));
            }
            List<String> rest = new ArrayList<String>();
            for (JsonObject u : Store.where("users", "School_ID", school)) {
                if ("1".equals(text(u, "UserType")) && !placed.contains(text(u, "User_ID"))) {
                    rest.add(text(u, "User_ID"));
                }
            }
            JsonArray self = new JsonArray();
            self.add(piwenGroup("未分配部门", rest));
            JsonObject data = new JsonObject();
            data.add("ByDept", toObj("Data", depts));
            data.add("BySelf", toObj("Data", self));
            return data;
        });
        route("/api/OAArchives/AddSPbwj", r -> {
            String title = r.need("title");
            if (title.length() > 20) {
                throw new SchoolServer.ApiError("批办公文主题不能超过20个字");
            }
            JsonObject host = teacher(r, r.need("ActPID"));
            JsonObject doc = newItem(r, "documents", "ID", title);
            doc.addProperty("Content", r.need("Content"));
            doc.addProperty("Host", text(host, "User_ID"));
            doc.add("Readers", ids(r, r.param("YueduID")));
            doc.add("Undertakers", new JsonArray());
            doc.addProperty("HostReply", "");
            doc.add("HostFiles", new JsonArray());
            doc.add("Replies", new JsonObject());
            List<String> to = strings(doc.getAsJsonArray("Readers"));
            to.add(text(host, "User_ID"));
            Store.dot(to, "216");
            r.message = "发布成功";
            return null;
        });
        route("/api/OAArchives/AddSZhuBanReply", r -> {
            JsonObject doc = openDoc(r);
            if (!r.uid().equals(text(doc, "Host"))) {
                throw new SchoolServer.ApiError("只有主办人可以回复");
            }
            JsonArray added = ids(r, r.param("Undertakers"));
            for (JsonElement id : added) {
                if (!doc.getAsJsonArray("Undertakers").contains(id)) {
                    doc.getAsJsonArray("Undertakers").add(id);
                }
            }
            doc.addProperty("HostReply", r.need("Content"));
            doc.addProperty("HostReplied", true);
            doc.add("HostFiles", files(r, doc.getAsJsonArray("HostFiles")));
            if ("1".equals(r.param("IsChecked"))) {
                doc.addProperty("Status", 6);
            }
            Store.dot(strings(added), "216");
            r.message = "回复成功";
            return null;
        });
        route("/api/OAArchives/AddSChengBanReply", r -> reply(r, "Undertakers", "承办人"));
        route("/api/OAArchives/AddSReaderReply", r -> reply(r, "Readers", "阅读人"));
        route("/Api/OAArchives/GetSPbwjlist", r -> {
            boolean school = "1".equals(r.param("Operation"));
            if (school && !OfficeApi.manages(r.user, "1014", school(r))) {
                throw new SchoolServer.ApiError("没有权限查看全校批文");
            }
            seen(r, r.param("pageNo").equals("1") ? "0" : "", "216");
            int size = (int) Math.max(1, num(r.param("pageSize")));
            int from = (int) Math.max(0, num(r.param("pageNo")) - 1) * size;
            List<JsonObject> docs = page("documents", "CreateTimelog", "0", Integer.MAX_VALUE,
                    d -> school ? text(r.user, "School_ID").equals(text(d, "School_ID")) : role(r.uid(), d) > 0);
            JsonArray list = new JsonArray();
            for (JsonObject d : docs.subList(Math.min(from, docs.size()), Math.min(from + size, docs.size()))) {
                JsonObject v = docVO(d, r.uid());
                v.addProperty("Pos", list.size() + from);
                list.add(v);
            }
            return toObj("dataList", list);
        });
        route("/Api/OAArchives/GetSPbwjinfo", r -> {
            JsonObject d = item("documents", r.need("ID"));
            if (role(r.uid(), d) == 0 && !OfficeApi.manages(r.user, "1014", text(d, "School_ID"))) {
                throw new SchoolServer.ApiError("该批文不存在或已删除");
            }
            JsonObject v = docVO(d, r.uid());
            v.addProperty("AddSuggestion", text(d, "Content"));
            v.addProperty("ActHanleSuggestion", text(d, "HostReply"));
            v.add("ListURL", attachments(d.getAsJsonArray("NSF")));
            v.add("ListZhubanURL", attachments(d.getAsJsonArray("HostFiles")));
            v.add("ListChengban", people(d, "Undertakers", true));
            v.add("ListYidu", people(d, "Readers", true));
            v.add("ListWeidu", people(d, "Readers", false));
            return toObj("dataInfo", v);
        });
        route("/Api/OAArchives/ApiDelSPbwj", r -> {
            JsonObject d = item("documents", r.need("ID"));
            if (!r.uid().equals(text(d, "AddUser")) && !OfficeApi.manages(r.user, "1014", text(d, "School_ID"))) {
                throw new SchoolServer.ApiError("只能删除自己发起的批文");
            }
            Store.table("documents").remove(d);
            r.message = "删除成功";
            return null;
        });

        route("/api/Attendance/ApiGetTAttendanceList", r -> {
            boolean school = "1".equals(r.param("Operation"));
            if (school && !OfficeApi.manages(r.user, "1005", school(r))) {
                throw new SchoolServer.ApiError("没有权限查看全校考勤");
            }
            int top = (int) Math.max(1, num(r.param("Top")));
            seen(r, r.param("Timelog"), "211");
            JsonArray out = new JsonArray();
            for (JsonObject a : page("attendances", "Att_TimeLog", r.param("Timelog"), top,
                    a -> school ? text(r.user, "School_ID").equals(text(a, "School_ID")) : teaches(r.uid(), text(a, "Class_ID")))) {
                out.add(attendanceVO(a));
            }
            return out;
        });
        route("/api/Attendance/ApiGetTeacherAttendanceInfo", r -> {
            JsonObject a = attendance(r, false);
            JsonObject v = attendanceVO(a);
            JsonArray stus = new JsonArray();
            for (JsonObject st : Store.where("students", "Class_ID", text(a, "Class_ID"))) {
                long type = Store.number(mark(a, text(st, "SID")), "AttType");
                JsonObject o = stuVO(st);
                o.addProperty("IsLate", type == 1 ? 1 : 0);
                o.addProperty("IsStuff", type == 2 ? 1 : 0);
                o.addProperty("IsSick", type == 3 ? 1 : 0);
                o.addProperty("IsAtt", type == 2 || type == 3 ? 0 : 1);
                stus.add(o);
            }
            v.add("AttStus", stus);
            return v;
        });
        route("/api/Attendance/ApiGetAttendanceStuList", r -> {
            JsonObject cls = Store.find("classes", "Class_ID", r.need("Class_ID"));
            if (!teaches(r.uid(), r.param("Class_ID")) && !OfficeApi.manages(r.user, "1005", text(cls, "School_ID"))) {
                throw new SchoolServer.ApiError("只有本班老师可以记录考勤");
            }
            JsonArray out = new JsonArray();
            for (JsonObject st : Store.where("students", "Class_ID", r.param("Class_ID"))) {
                out.add(stuVO(st));
            }
            return out;
        });
        route("/Api/Attendance/ApiAddStuAttendanceInfo", r -> {
            JsonObject a = attendance(r, true);
            String type = r.need("AttType");
            if (!type.matches("[123]")) {
                throw new SchoolServer.ApiError("考勤类型无效");
            }
            Set<String> parents = new LinkedHashSet<String>();
            for (String sid : r.need("SIDS").split(",")) {
                JsonObject st = Store.find("students", "SID", sid.trim());
                if (st == null || !text(st, "Class_ID").equals(text(a, "Class_ID"))) {
                    throw new SchoolServer.ApiError("请选择本班学生");
                }
                JsonObject m = mark(a, text(st, "SID"));
                if (m == null) {
                    m = toObj("SID", text(st, "SID"));
                    a.getAsJsonArray("Students").add(m);
                }
                m.addProperty("AttType", Long.parseLong(type));
                for (JsonObject p : Store.where("parents", "SID", text(st, "SID"))) {
                    parents.add(text(p, "User_ID"));
                }
            }
            Store.dot(parents, "211");
            r.message = "考勤已保存";
            return null;
        });
        route("/Api/Attendance/ApiDelAttendanceInfo", r -> {
            JsonObject a = attendance(r, true);
            JsonObject m = mark(a, r.need("SID"));
            if (m == null) {
                throw new SchoolServer.ApiError("该学生没有考勤记录");
            }
            a.getAsJsonArray("Students").remove(m);
            r.message = "删除成功";
            return null;
        });
        route("/Api/Attendance/ApiDelAttendance", r -> {
            Store.table("attendances").remove(attendance(r, true));
            r.message = "删除成功";
            return null;
        });
        route("/api/Attendance/ApiGetPAttendanceList", r -> {
            List<String> kids = new ArrayList<String>();
            for (JsonObject p : Store.where("parents", "User_ID", r.uid())) {
                kids.add(text(p, "SID"));
            }
            long before = num(r.param("Timelog"));
            seen(r, r.param("Timelog"), "211");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : Store.table("attendances")) {
                JsonObject a = e.getAsJsonObject();
                for (String sid : kids) {
                    JsonObject m = mark(a, sid);
                    if (m != null && (before <= 0 || Store.number(a, "Att_TimeLog") < before)) {
                        JsonObject v = new JsonObject();
                        v.addProperty("SID", Long.parseLong(sid));
                        v.addProperty("TrueName", text(Store.find("students", "SID", sid), "TrueName")
                                + " " + new String[] {"", "迟到", "事假", "病假"}[(int) Store.number(m, "AttType")]);
                        v.addProperty("Att_TimeLog", text(a, "Att_TimeLog"));
                        v.addProperty("Att_Date", text(a, "Att_Date"));
                        v.addProperty("Att_CardType", -1); // no card swipe: teacher's record
                        rows.add(v);
                    }
                }
            }
            rows.sort((x, y) -> Long.compare(Store.number(y, "Att_TimeLog"), Store.number(x, "Att_TimeLog")));
            JsonArray out = new JsonArray();
            rows.subList(0, Math.min(20, rows.size())).forEach(out::add);
            return out;
        });

        route("/Api/ClassNotice/ApiNewNoticeListOA", r -> work(r, null));
        route("/Api/ClassNotice/ApiGetToDoWorkList", r -> work(r, true));
        route("/Api/ClassNotice/ApiGetToReadWorkList", r -> work(r, false));
    }

    // ---- shared pieces ----

    private static JsonObject toObj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, value instanceof JsonElement ? (JsonElement) value : SchoolServer.gson.toJsonTree(value));
        return o;
    }

    /** A number parameter; 0 when absent or not a number. */
    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String school(SchoolServer.Req r) throws SchoolServer.ApiError {
        String school = text(r.user, "School_ID");
        if (school.isEmpty()) {
            throw new SchoolServer.ApiError("请先加入学校");
        }
        return school;
    }

    private static JsonObject item(String table, String id) throws SchoolServer.ApiError {
        JsonObject o = Store.find(table, "documents".equals(table) ? "ID" : "MainID", id);
        if (o == null) {
            throw new SchoolServer.ApiError("该记录不存在或已删除");
        }
        return o;
    }

    /** A new record of the caller's school, with its uploaded files as NSF. */
    private static JsonObject newItem(SchoolServer.Req r, String table, String key, String title) throws SchoolServer.ApiError {
        if (title.trim().isEmpty() && r.files.size() == 0) {
            throw new SchoolServer.ApiError("描述一下吧");
        }
        JsonObject o = new JsonObject();
        o.addProperty(key, Long.parseLong(Store.newId(table, key)));
        o.addProperty("Title", title.trim());
        o.addProperty("Status", 0);
        o.addProperty("AddUser", r.uid());
        o.addProperty("School_ID", school(r));
        o.addProperty("AddDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        o.addProperty("CreateTimelog", String.valueOf(System.currentTimeMillis()));
        o.add("NSF", files(r, new JsonArray()));
        o.add("SSF", new JsonArray());
        o.add("PSF", new JsonArray());
        Store.table(table).add(o);
        return o;
    }

    /** The request's uploads appended to a file list, as entry.NoticeSourceVO (Type 17: voice). */
    private static JsonArray files(SchoolServer.Req r, JsonArray into) {
        into.addAll(r.sources(lastFile + 1));
        lastFile += r.files.size();
        return into;
    }

    /** A manager's decision: Status (one of the allowed), opinion and files. */
    private static void decide(SchoolServer.Req r, JsonObject o, String... allowed) throws SchoolServer.ApiError {
        String status = r.need("Status");
        if (!Arrays.asList(allowed).contains(status)) {
            throw new SchoolServer.ApiError("参数无效");
        }
        o.addProperty("Status", Long.parseLong(status));
        o.addProperty("intro", r.param("intro"));
        o.add("SSF", files(r, o.getAsJsonArray("SSF")));
        r.message = "审核完成";
    }

    private static boolean canSee(JsonObject user, JsonObject o, String menu) {
        return text(user, "User_ID").equals(text(o, "AddUser")) || OfficeApi.manages(user, menu, text(o, "School_ID"));
    }

    /** Author while still new, or the menu's managers. */
    private static Object delete(SchoolServer.Req r, String table, String menu) throws SchoolServer.ApiError {
        JsonObject o = item(table, r.need("MainID"));
        boolean own = r.uid().equals(text(o, "AddUser")) && Store.number(o, "Status") == 0;
        if (!own && !OfficeApi.manages(r.user, menu, text(o, "School_ID"))) {
            throw new SchoolServer.ApiError("没有权限删除");
        }
        Store.table(table).remove(o);
        r.message = "删除成功";
        return null;
    }

    /** Managers of a menu in the record's school get an unread mark. */
    private static void dotManagers(JsonObject o, String menu, String key) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject u : Store.where("users", "School_ID", text(o, "School_ID"))) {
            if (OfficeApi.manages(u, menu, text(o, "School_ID")) && !text(u, "User_ID").equals(text(o, "AddUser"))) {
                ids.add(text(u, "User_ID"));
            }
        }
        Store.dot(ids, key);
    }

    /** The first page of a feature's list is what the user has seen: its unread marks go. */
    static void seen(SchoolServer.Req r, String cursor, String key) {
        if ("0".equals(cursor)) {
            Store.clearDots(r.uid(), key);
        }
    }

    /** Rows of a table the filter lets through, newest first by a time column, older than before. */
    private static List<JsonObject> page(String table, String time, String before, int top, Predicate<JsonObject> f) {
        long limit = num(before);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : Store.table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (f.test(o) && (limit <= 0 || Store.number(o, time) < limit)) {
                rows.add(o);
            }
        }
        rows.sort((a, b) -> Long.compare(Store.number(b, time), Store.number(a, time)));
        return rows.subList(0, Math.min(top, rows.size()));
    }

    /** The list fields of a repair or car (entry.RepairVo / OutVo / RepairDetailVo). */
    static JsonObject head(JsonObject o, String[] states) {
        JsonObject author = Store.user(text(o, "AddUser"));
        int status = (int) Store.number(o, "Status");
        JsonObject v = new JsonObject();
        v.addProperty("MainID", Store.number(o, "MainID"));
        v.addProperty("Status", status);
        v.addProperty("ZhuangTai", states[status]);
        v.addProperty("CreateTimelog", text(o, "CreateTimelog"));
        v.addProperty("AddDate", text(o, "AddDate"));
        v.addProperty("Title", text(o, "Title"));
        v.addProperty("AddUser", Store.number(o, "AddUser"));
        v.addProperty("TrueName", text(author, "TrueName"));
        v.addProperty("URL", text(author, "URL"));
        return v;
    }

    /** A "yyyy-MM-dd HH:mm" time in ms, 0 when it is none. */
    private static long at(String date) {
        try {
            return millis(date);
        } catch (SchoolServer.ApiError e) {
            return 0;
        }
    }

    private static long millis(String date) throws SchoolServer.ApiError {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime();
        } catch (ParseException e) {
            throw new SchoolServer.ApiError("时间格式应为yyyy-MM-dd HH:mm");
        }
    }

    // ---- documents ----

    private static JsonObject teacher(SchoolServer.Req r, String id) throws SchoolServer.ApiError {
        JsonObject u = Store.user(id);
        if (u == null || !"1".equals(text(u, "UserType")) || !school(r).equals(text(u, "School_ID"))) {
            throw new SchoolServer.ApiError("请选择本校教师");
        }
        return u;
    }

    /** Comma separated user ids, each a teacher of the caller's school. */
    private static JsonArray ids(SchoolServer.Req r, String list) throws SchoolServer.ApiError {
        JsonArray out = new JsonArray();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(text(teacher(r, id.trim()), "User_ID"));
            }
        }
        return out;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<String>();
        a.forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private static JsonObject piwenGroup(String name, List<String> ids) {
        JsonArray users = new JsonArray();
        for (String id : ids) {
            JsonObject u = new JsonObject();
            u.addProperty("Id", id);
            u.addProperty("Name", text(Store.user(id), "TrueName"));
            users.add(u);
        }
        JsonObject g = new JsonObject();
        g.addProperty("Name", name);
        g.add("Users", users);
        return g;
    }

    /** What the user may do with a document: 0 nothing, 1 host, 2 undertaker, 3 reader, 4 its author only. */
    private static int role(String uid, JsonObject d) {
        if (uid.equals(text(d, "Host"))) {
            return 1;
        }
        if (strings(d.getAsJsonArray("Undertakers")).contains(uid)) {
            return 2;
        }
        if (strings(d.getAsJsonArray("Readers")).contains(uid)) {
            return 3;
        }
        return uid.equals(text(d, "AddUser")) ? 4 : 0;
    }

    /** IsAbleReply as ApprovalDetailActivity adds 3 to it: 1 host, 4 host closing, 2 undertaker, 3 reader. */
    private static int ableReply(String uid, JsonObject d) {
        int role = role(uid, d);
        if (Store.number(d, "Status") != 0 || role == 4 || role == 0) {
            return 0;
        }
        if (role == 1) {
            return d.has("HostReplied") ? 4 : 1;
        }
        return d.getAsJsonObject("Replies").has(uid) ? 0 : role;
    }

    private static JsonObject openDoc(SchoolServer.Req r) throws SchoolServer.ApiError {
        JsonObject doc = item("documents", r.need("ID"));
        if (Store.number(doc, "Status") != 0) {
            throw new SchoolServer.ApiError("该批文已办结");
        }
        return doc;
    }

    private static Object reply(SchoolServer.Req r, String list, String who) throws SchoolServer.ApiError {
        JsonObject doc = openDoc(r);
        if (!strings(doc.getAsJsonArray(list)).contains(r.uid())) {
            throw new SchoolServer.ApiError("只有" + who + "可以回复");
        }
        JsonObject rep = toObj("Content", r.need("Content"));
        rep.addProperty("Done", r.param("IsChecked"));
        rep.add("Files", files(r, new JsonArray()));
        doc.getAsJsonObject("Replies").add(r.uid(), rep);
        r.message = "回复成功";
        return null;
    }

    private static JsonObject docVO(JsonObject d, String uid) {
        boolean open = Store.number(d, "Status") == 0;
        JsonObject v = new JsonObject();
        v.addProperty("ArchivesID", Store.number(d, "ID"));
        v.addProperty("ArchivesName", text(d, "Title"));
        v.addProperty("QianfaName", text(Store.user(text(d, "AddUser")), "TrueName"));
        v.addProperty("QianfaUrl", text(Store.user(text(d, "AddUser")), "URL"));
        v.addProperty("ZhubanName", text(Store.user(text(d, "Host")), "TrueName"));
        v.addProperty("ZhubanID", Store.number(d, "Host"));
        StringBuilder names = new StringBuilder();
        for (String id : strings(d.getAsJsonArray("Undertakers"))) {
            names.append(names.length() > 0 ? "," : "").append(text(Store.user(id), "TrueName"));
        }
        v.addProperty("ChengbanName", names.toString());
        v.addProperty("YueduNum", people(d, "Readers", true).size());
        v.addProperty("Shijian", text(d, "AddDate"));
        v.addProperty("TimeType", open ? 1 : 2);
        v.addProperty("ArchivesStatus", Store.number(d, "Status"));
        v.addProperty("UserRole", Math.min(role(uid, d), 2));
        v.addProperty("IsAbleDel", uid.equals(text(d, "AddUser")) ? 1 : 0);
        v.addProperty("IsAbleReply", ableReply(uid, d));
        return v;
    }

    /** Users of a list who have replied (or not) as entry.ApprovlaPeson. */
    private static JsonArray people(JsonObject d, String list, boolean replied) {
        JsonArray out = new JsonArray();
        for (String id : strings(d.getAsJsonArray(list))) {
            JsonObject rep = d.getAsJsonObject("Replies").getAsJsonObject(id);
            if ((rep != null) == replied || "Undertakers".equals(list)) {
                JsonObject p = toObj("TrueName", text(Store.user(id), "TrueName"));
                p.addProperty("HandleSuggestion", text(rep, "Content"));
                p.add("ListURL", attachments(rep == null ? new JsonArray() : rep.getAsJsonArray("Files")));
                out.add(p);
            }
        }
        return out;
    }

    private static JsonArray attachments(JsonArray files) {
        JsonArray out = new JsonArray();
        for (JsonElement e : files) {
            JsonObject f = e.getAsJsonObject();
            JsonObject a = new JsonObject();
            a.addProperty("FileName", text(f, "SF_FileName"));
            a.addProperty("SFID", Store.number(f, "SF_ID"));
            String name = text(f, "SF_FileName");
            a.addProperty("FileExtName", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
            a.addProperty("URL", text(f, "URL"));
            a.addProperty("Thumb_Url_100", text(f, "URL"));
            a.addProperty("IconURL", text(f, "URL"));
            out.add(a);
        }
        return out;
    }

    // ---- attendance ----

    private static boolean teaches(String uid, String classId) {
        for (JsonObject m : Store.where("members", "Class_ID", classId)) {
            if (uid.equals(text(m, "User_ID")) && "1".equals(text(m, "UserType")) && "1".equals(text(m, "Status"))) {
                return true;
            }
        }
        return false;
    }

    /** The record of Att_ID the caller may see (a teacher of its class or a 1005 manager), or change (also its author). */
    private static JsonObject attendance(SchoolServer.Req r, boolean change) throws SchoolServer.ApiError {
        JsonObject a = Store.find("attendances", "Att_ID", r.need("Att_ID"));
        if (a == null) {
            throw new SchoolServer.ApiError("该考勤记录不存在或已删除");
        }
        boolean manager = OfficeApi.manages(r.user, "1005", text(a, "School_ID"));
        if (!manager && !(change ? r.uid().equals(text(a, "Att_UserID")) : teaches(r.uid(), text(a, "Class_ID")))) {
            throw new SchoolServer.ApiError(change ? "只有记录人可以修改考勤" : "没有权限查看该考勤");
        }
        return a;
    }

    private static JsonObject mark(JsonObject a, String sid) {
        for (JsonElement e : a.getAsJsonArray("Students")) {
            if (sid.equals(text(e.getAsJsonObject(), "SID"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A record with its counts taken from its marks (classes.AttendanceVo). */
    private static JsonObject attendanceVO(JsonObject a) {
        int[] n = new int[4];
        for (JsonElement e : a.getAsJsonArray("Students")) {
            n[(int) Store.number(e.getAsJsonObject(), "AttType")]++;
        }
        JsonObject v = a.deepCopy();
        v.remove("Students");
        v.addProperty("TotalCount", Store.where("students", "Class_ID", text(a, "Class_ID")).size());
        v.addProperty("LateCount", n[1]);
        v.addProperty("StuffCount", n[2]);
        v.addProperty("SickCount", n[3]);
        v.addProperty("AttdanceCount", Store.number(v, "TotalCount") - n[2] - n[3]);
        v.addProperty("AttCount", 0);
        return v;
    }

    private static JsonObject stuVO(JsonObject st) {
        JsonObject o = new JsonObject();
        o.addProperty("Stu_ID", Store.number(st, "SID"));
        o.addProperty("SID", Store.number(st, "SID"));
        o.addProperty("Stu_Name", text(st, "TrueName"));
        o.addProperty("TrueName", text(st, "TrueName"));
        return o;
    }

    // ---- inbox and to-do ----

    /**
     * The school-office items the caller takes part in (todo null), must act on (true: repairs and
     * cars to handle, own repairs to rate, documents to answer as host or undertaker, leaves to
     * approve) or has yet to read (false: documents to answer as reader, school notices, outings,
     * bulletins), as entry.SchoolWorkVo, newest first.
     */
    private static Object work(SchoolServer.Req r, Boolean todo) throws SchoolServer.ApiError {
        String uid = r.uid();
        school(r);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : page("repairs", "CreateTimelog", "0", Integer.MAX_VALUE, o -> canSee(r.user, o, "1008"))) {
            long st = Store.number(o, "Status");
            boolean act = st < 2 && OfficeApi.manages(r.user, "1008", text(o, "School_ID")) || st == 2 && uid.equals(text(o, "AddUser"));
            if (todo == null || todo && act) {
                rows.add(workVO(o, 101, "报修", text(o, "Title"), OfficeApi.REPAIR_STATES[(int) st]));
            }
        }
        for (JsonObject o : page("cars", "CreateTimelog", "0", Integer.MAX_VALUE, o -> canSee(r.user, o, "1016"))) {
            boolean act = Store.number(o, "Status") == 0 && OfficeApi.manages(r.user, "1016", text(o, "School_ID"));
            if (todo == null || todo && act) {
                JsonObject v = workVO(o, 14, "用车申请", text(o, "Title"), CAR_STATES[(int) Store.number(o, "Status")]);
                v.addProperty("AddDate", String.valueOf(millis(text(o, "AddDate"))));
                v.addProperty("Days", Store.number(o, "ApplyDays") + ".0");
                rows.add(v);
            }
        }
        for (JsonObject o : page("documents", "CreateTimelog", "0", Integer.MAX_VALUE, o -> role(uid, o) > 0)) {
            int able = ableReply(uid, o);
            if (todo == null || (todo ? able == 1 || able == 2 || able == 4 : able == 3)) {
                rows.add(workVO(o, 15, "批办公文", text(o, "Title"), Store.number(o, "Status") == 0 ? "处理中" : "已办结"));
            }
        }
        // SchoolOfficeApi's kinds {table, MainType, name}; a row is in the inbox when seen, a to-do when to act on, to read when unread
        for (String[] k : new String[][] {{"notices", "6", "校务通知"}, {"leaves", "100", "请假"},
                {"studentLeaves", "200", "学生请假"}, {"outs", "13", "外出登记"}, {"bulletins", "20", "全校公告"}}) {
            for (JsonObject o : page(k[0], "CreateTimelog", "0", Integer.MAX_VALUE, o -> !"6".equals(k[1]) || "6".equals(text(o, "MainType")))) {
                boolean own = uid.equals(text(o, "AddUser")), leave = k[1].length() == 3, out = "13".equals(k[1]); // leave: 100, 200
                JsonObject me = "6".equals(k[1]) ? SchoolOfficeApi.recipient(o, uid) : null;
                boolean mgr = out && OfficeApi.manages(r.user, "1015", text(o, "School_ID"));
                boolean judge = leave && SchoolOfficeApi.canApprove(r.user, o, "200".equals(k[1]));
                boolean unread = me != null ? "0".equals(text(me, "ReadStatus")) : !own && !SchoolOfficeApi.has(o, "Reads", uid)
                        && (mgr || "20".equals(k[1]) && "100".equals(text(o, "GroupID")) && SchoolOfficeApi.canSeeBulletin(r.user, o));
                boolean seen = me != null || own && !"20".equals(k[1]) && !"200".equals(k[1]) || mgr || judge && "100".equals(k[1]);
                if (todo == null ? seen : todo ? judge && Store.number(o, "Status") == 0 && !own : unread && !leave) {
                    int st = (int) Store.number(o, "Status");
                    JsonObject v = workVO(o, Integer.parseInt(k[1]), k[2], text(o, leave || out ? "Title" : "SContent"),
                            leave ? SchoolOfficeApi.LEAVE_STATES[st] : out ? (st == 0 ? "外出中" : "已返校") : unread ? "未读" : "已读");
                    List<JsonObject> to = Store.where("noticeUsers", "MainID", "6".equals(k[1]) ? text(o, "MainID") : null);
                    int all = to.size();
                    to.removeIf(u -> "1".equals(text(u, "ReadStatus")));
                    v.addProperty("UnRead", to.size());
                    v.addProperty("Read", all - to.size());
                    v.addProperty("ApplyType", text(o, "Sys_Config_Dec"));
                    v.addProperty("Days", text(o, "ApplyDays"));
                    v.addProperty("AddDate", out ? String.valueOf(at(text(o, "AddDate"))) : text(o, "AddTime"));
                    v.addProperty("ApplyDate", String.valueOf(at(text(o, "BackDate"))));
                    rows.add(v);
                }
            }
        }
        long before = num(r.param("CreateTimelog"));
        rows.removeIf(v -> before > 0 && Store.number(v, "CreateTimelog") >= before);
        rows.sort((a, b) -> Long.compare(Store.number(b, "CreateTimelog"), Store.number(a, "CreateTimelog")));
        int top = (int) Math.max(1, num(r.param("Top")));
        JsonArray out = new JsonArray();
        rows.subList(0, Math.min(top, rows.size())).forEach(out::add);
        return out;
    }

    private static JsonObject workVO(JsonObject o, int type, String name, String content, String state) {
        JsonObject author = Store.user(text(o, "AddUser"));
        JsonObject v = new JsonObject();
        v.addProperty("MainID", Store.number(o, type == 15 ? "ID" : "MainID"));
        v.addProperty("MainType", type);
        v.addProperty("MainName", name);
        v.addProperty("SContent", content);
        v.addProperty("AddUser", Store.number(o, "AddUser"));
        v.addProperty("TrueName", text(author, "TrueName"));
        v.addProperty("URL", text(author, "URL"));
        v.addProperty("AddDate", text(o, "AddDate"));
        v.addProperty("Status", Store.number(o, "Status"));
        v.addProperty("StatusName", state);
        v.addProperty("CreateTimelog", text(o, "CreateTimelog"));
        return v;
    }
}
