// Stand-in for the school server's office and membership paths: the repair list and
// detail (table "repairs"), a new student attendance record ("attendances"), granting a menu's
// management ("menuLimits"), join requests to approve ("members" with Status "0"), inviting into a
// class and the school's departments, done against the in-memory Store.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class OfficeApi {

    /** Repair Status 0..3 as shown to the user. */
    static final String[] REPAIR_STATES = {"待处理", "处理中", "已处理", "已评价"};

    private OfficeApi() {
    }

    static void register() {
        route("/Api/AppRepair/ApiGetRepairList", r -> {
            long before = Store.number(toObj("t", r.param("CreateTimelog")), "t"); // "0": first page
            OfficeWorkApi.seen(r, r.param("CreateTimelog"), "208");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : Store.table("repairs")) {
                JsonObject rep = e.getAsJsonObject();
                if (canSeeRepair(r.user, rep) && (before <= 0 || Store.number(rep, "CreateTimelog") < before)) {
                    rows.add(rep);
                }
            }
            rows.sort((a, b) -> Long.compare(Store.number(b, "CreateTimelog"), Store.number(a, "CreateTimelog")));
            JsonArray out = new JsonArray();
            for (JsonObject rep : rows.subList(0, Math.min(20, rows.size()))) {
                out.add(repairVO(rep));
            }
            return out;
        });
        route("/Api/AppRepair/ApiRepairDetail", r -> {
            JsonObject rep = Store.find("repairs", "MainID", r.need("MainID"));
            if (rep == null || !canSeeRepair(r.user, rep)) {
                throw new SchoolServer.ApiError("该报修不存在或已删除");
            }
            JsonObject d = repairVO(rep);
            d.addProperty("SContent", text(rep, "SContent"));
            d.addProperty("intro", text(rep, "intro"));
            d.addProperty("Star", Store.number(rep, "Star"));
            d.addProperty("Class_ID", text(rep, "Class_ID"));
            d.addProperty("ShouLiName", text(Store.find("departments", "Class_ID", text(rep, "Class_ID")), "Name"));
            for (String k : new String[] {"NSF", "SSF", "PSF"}) {
                d.add(k, rep.has(k) ? rep.get(k).deepCopy() : new JsonArray());
            }
            JsonArray out = new JsonArray();
            out.add(d);
            return out;
        });
        route("/Api/Attendance/ApiAddAttendance", r -> {
            JsonObject cls = Store.find("classes", "Class_ID", r.need("Class_ID"));
            if (cls == null) {
                throw new SchoolServer.ApiError("班级不存在");
            }
            if (member(r.uid(), text(cls, "Class_ID"), "1") == null && !manages(r.user, "1005", text(cls, "School_ID"))) {
                throw new SchoolServer.ApiError("只有本班老师可以记录考勤");
            }
            LocalDate day;
            try {
                day = LocalDate.parse(r.need("Att_Date"));
            } catch (DateTimeParseException e) {
                throw new SchoolServer.ApiError("日期格式应为yyyy-MM-dd");
            }
            for (JsonObject a : Store.where("attendances", "Class_ID", text(cls, "Class_ID"))) {
                if (day.toString().equals(text(a, "Att_Date"))) {
                    throw new SchoolServer.ApiError("该班级当天已有考勤记录");
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("Att_ID", Long.parseLong(Store.newId("attendances", "Att_ID")));
            a.addProperty("Class_ID", Long.parseLong(text(cls, "Class_ID")));
            a.addProperty("ClassName", text(cls, "Name"));
            a.addProperty("School_ID", text(cls, "School_ID"));
            a.addProperty("Att_Date", day.toString());
            // the chosen day at the current time of day: the list pages by it, newest first
            a.addProperty("Att_TimeLog", String.valueOf(day.atTime(LocalTime.now())
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
            a.addProperty("CreateTimelog", String.valueOf(System.currentTimeMillis()));
            a.addProperty("Att_UserID", Long.parseLong(r.uid()));
            a.addProperty("DutyTrueName", text(r.user, "TrueName"));
            a.addProperty("TotalCount", Store.where("students", "Class_ID", text(cls, "Class_ID")).size());
            for (String k : new String[] {"LateCount", "SickCount", "StuffCount", "AttCount", "AttdanceCount"}) {
                a.addProperty(k, 0);
            }
            a.add("Students", new JsonArray());
            Store.table("attendances").add(a);
            r.message = "考勤已创建";
            return a;
        });
        route("/Api/AppMenu/ApiGetMenuUserList", r -> {
            String school = checkAuthorityAdmin(r.user);
            String menuId = r.need("MenuID");
            JsonArray out = new JsonArray();
            for (JsonObject u : Store.where("users", "School_ID", school)) {
                if ("1".equals(text(u, "UserType")) && !isMenuUser(menuId, text(u, "User_ID"), school)) {
                    out.add(authUser(u));
                }
            }
            return out;
        });
        route("/Api/AppMenu/ApiAddMenuUser", r -> {
            String school = checkAuthorityAdmin(r.user);
            String menuId = r.need("MenuID");
            JsonObject u = Store.user(r.need("User_ID"));
            if (Store.find("menus", "MenuID", menuId) == null) {
                throw new SchoolServer.ApiError("功能不存在");
            }
            if (u == null || !school.equals(text(u, "School_ID"))) {
                throw new SchoolServer.ApiError("该用户不是本校教师");
            }
            if (isMenuUser(menuId, text(u, "User_ID"), school)) {
                throw new SchoolServer.ApiError("该用户已是管理员");
            }
            JsonObject l = new JsonObject();
            l.addProperty("MenuID", Long.parseLong(menuId));
            l.addProperty("User_ID", text(u, "User_ID"));
            l.addProperty("School_ID", school);
            Store.table("menuLimits").add(l);
            r.message = "添加成功";
            return authUser(u);
        });
        route("/Api/Class/ApiGetClassUserCheckList", r -> {
            Store.clearDots(r.uid(), "300"); // the requests to join (ClassApi) are seen
            JsonArray out = new JsonArray();
            for (JsonObject mine : Store.where("members", "User_ID", r.uid())) {
                if (!"1".equals(text(mine, "Role")) || !"1".equals(text(mine, "Status"))) {
                    continue;
                }
                JsonObject cls = Store.find("classes", "Class_ID", text(mine, "Class_ID"));
                for (JsonObject m : Store.where("members", "Class_ID", text(mine, "Class_ID"))) {
                    if ("0".equals(text(m, "Status"))) {
                        out.add(validationVO(m, cls));
                    }
                }
            }
            return out;
        });
        route("/Api/Class/ApiSetClassUser", r -> {
            JsonObject m = Store.find("members", "CUSRID", r.need("Cusrid"));
            if (m == null || !"0".equals(text(m, "Status"))) {
                throw new SchoolServer.ApiError("该申请已处理");
            }
            JsonObject mine = member(r.uid(), text(m, "Class_ID"), null);
            if (mine == null || !"1".equals(text(mine, "Role"))) {
                throw new SchoolServer.ApiError("只有班级管理员可以审核");
            }
            String status = r.need("Stauts");
            if ("1".equals(status)) {
                m.addProperty("Status", "1");
                r.message = "已同意";
            } else if ("3".equals(status)) {
                Store.table("members").remove(m);
                r.message = "已拒绝";
            } else {
                throw new SchoolServer.ApiError("参数无效");
            }
            return null;
        });
        route("/Api/Class/ApiAddInviteUser", r -> {
            JsonObject cls = Store.find("classes", "Class_ID", r.need("ClassID"));
            JsonObject mine = cls == null ? null : member(r.uid(), text(cls, "Class_ID"), null);
            if (mine == null || !"1".equals(text(mine, "Status"))) {
                throw new SchoolServer.ApiError("只能邀请他人加入自己的班级");
            }
            String type = r.need("UserType");
            String mobile = r.need("Mobile");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new SchoolServer.ApiError("身份无效");
            }
            if (!mobile.matches("^1[3-9]\\d{9}$")) {
                throw new SchoolServer.ApiError("请检查手机号是否输入正确");
            }
            JsonObject u = ClassApi.userFor(mobile, type, "1".equals(type) ? text(cls, "School_ID") : "", "");
            if (member(text(u, "User_ID"), text(cls, "Class_ID"), type) != null) {
                throw new SchoolServer.ApiError("该用户已在班级中");
            }
            JsonObject m = ClassApi.join(cls, text(u, "User_ID"), type, "0", "1");
            m.addProperty("InviteUserID", r.uid());
            m.addProperty("InviteTime", String.valueOf(System.currentTimeMillis()));
            r.message = "邀请成功";
            return null;
        });
        route("/Api/Department/ApiAppDepartmentInfo", r -> {
            JsonArray out = new JsonArray();
            String school = text(r.user, "School_ID");
            for (JsonObject d : school.isEmpty() ? new ArrayList<JsonObject>() : Store.where("departments", "School_ID", school)) {
                JsonObject c = d.deepCopy();
                c.addProperty("ClassID", text(d, "Class_ID"));
                out.add(c);
            }
            return out;
        });
    }

    private static JsonObject toObj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /** The user's member row of a class (of that UserType when type is given), or null. */
    static JsonObject member(String userId, String classId, String type) {
        for (JsonObject m : Store.where("members", "Class_ID", classId)) {
            if (userId.equals(text(m, "User_ID")) && (type == null || type.equals(text(m, "UserType")))) {
                return m;
            }
        }
        return null;
    }

    /** Whether the user manages a menu in a school: its admin (UType "2") or granted in menuLimits. */
    static boolean manages(JsonObject user, String menuId, String schoolId) {
        if (schoolId.isEmpty() || !schoolId.equals(text(user, "School_ID"))) {
            return false;
        }
        return "2".equals(text(user, "UType")) || isMenuUser(menuId, text(user, "User_ID"), schoolId);
    }

    private static boolean isMenuUser(String menuId, String userId, String schoolId) {
        for (JsonObject l : Store.where("menuLimits", "MenuID", menuId)) {
            if (userId.equals(text(l, "User_ID")) && schoolId.equals(text(l, "School_ID"))) {
                return true;
            }
        }
        return false;
    }

    /** The caller's school when the caller may manage authorities (menu 1011). */
    static String checkAuthorityAdmin(JsonObject user) throws SchoolServer.ApiError {
        String school = text(user, "School_ID");
        if (!manages(user, "1011", school)) {
            throw new SchoolServer.ApiError("没有权限管理功能管理员");
        }
        return school;
    }

    /** A repair is seen by its author and by the repair managers (menu 1008) of its school. */
    private static boolean canSeeRepair(JsonObject user, JsonObject rep) {
        return text(user, "User_ID").equals(text(rep, "AddUser")) || manages(user, "1008", text(rep, "School_ID"));
    }

    /** A repair as entry.RepairVo. */
    private static JsonObject repairVO(JsonObject rep) {
        JsonObject v = OfficeWorkApi.head(rep, REPAIR_STATES);
        v.addProperty("IsSign", 1);
        return v;
    }

    /** A possible manager as entry.AuthorityUserVO. */
    static JsonObject authUser(JsonObject u) {
        JsonObject v = new JsonObject();
        v.addProperty("User_ID", text(u, "User_ID"));
        v.addProperty("UserType", text(u, "UserType"));
        v.addProperty("TrueName", text(u, "TrueName").isEmpty() ? text(u, "UserName") : text(u, "TrueName"));
        v.addProperty("URL", text(u, "URL"));
        v.addProperty("UserName", text(u, "UserName"));
        v.addProperty("School_ID", text(u, "School_ID"));
        v.addProperty("Status", "1");
        return v;
    }

    /** A pending join request as entry.ValidationVO; the member row gets its CUSRID here. */
    private static JsonObject validationVO(JsonObject m, JsonObject cls) {
        if (text(m, "CUSRID").isEmpty()) {
            m.addProperty("CUSRID", Store.newId("members", "CUSRID"));
        }
        JsonObject u = Store.user(text(m, "User_ID"));
        JsonObject inviter = Store.user(text(m, "InviteUserID"));
        JsonObject v = new JsonObject();
        v.addProperty("CUSRID", text(m, "CUSRID"));
        v.addProperty("Class_ID", text(m, "Class_ID"));
        v.addProperty("ClassName", text(cls, "Name"));
        v.addProperty("User_ID", text(m, "User_ID"));
        v.addProperty("TrueName", text(u, "TrueName").isEmpty() ? text(u, "UserName") : text(u, "TrueName"));
        v.addProperty("InviteUserID", text(m, "InviteUserID"));
        v.addProperty("InviteUserName", text(inviter, "TrueName"));
        v.addProperty("InviteTime", text(m, "InviteTime"));
        v.addProperty("Request", text(m, "Request"));
        v.addProperty("URL", text(u, "URL"));
        return v;
    }
}
