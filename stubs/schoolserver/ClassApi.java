// Stand-in for the school server's class paths (jobs J39-J44): switching a school's functions on and
// off, seasons and grades, creating, finding and joining classes (join requests are "members" rows
// with Status "0" that OfficeApi lists and approves), and inviting teachers into departments and
// relatives to a child, done against the in-memory Store. A season is an intake year ("小学2025级").
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static schoolserver.OfficeApi.member;
import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class ClassApi {

    private static final String GRADES = "一二三四五六";

    private ClassApi() {
    }

    static void register() {
        route("/Api/AppMenu/ApiEditMenuSchool", r -> {
            JsonObject school = Store.find("schools", "School_ID", r.need("School_ID"));
            if (school == null || !"2".equals(text(r.user, "UType")) || !text(school, "School_ID").equals(text(r.user, "School_ID"))) {
                throw new SchoolServer.ApiError("只有学校管理员可以设置功能");
            }
            String menu = r.need("MenuID");
            if (Store.find("menus", "MenuID", menu) == null) {
                throw new SchoolServer.ApiError("功能不存在");
            }
            JsonArray off = new JsonArray();
            for (JsonElement e : school.has("MenuOff") ? school.getAsJsonArray("MenuOff") : new JsonArray()) {
                if (!menu.equals(e.getAsString())) {
                    off.add(e);
                }
            }
            if ("0".equals(r.need("Status"))) {
                off.add(menu);
            }
            school.add("MenuOff", off);
            r.message = "0".equals(r.param("Status")) ? "已关闭" : "已开启";
            return null;
        });
        route("/Api/Common/GetCloudSeasonList", r -> seasons(r.param("CityCode")));
        route("/API/Class/ApiGetSeasionYserList", r -> seasons(""));
        route("/API/Class/ApiGetGradeNameList", r -> {
            JsonArray out = new JsonArray();
            int g = grade(r.need("SeasonID"));
            if (g >= 1 && g <= GRADES.length()) {
                out.add(gradeVO(g));
            }
            return out;
        });
        route("/API/Class/ApiGetSeasionHasClassList", r -> {
            JsonArray out = new JsonArray();
            List<String> seen = new ArrayList<String>();
            for (JsonObject c : Store.where("classes", "School_ID", r.need("School_ID"))) {
                if (!seen.contains(text(c, "SeasonID"))) {
                    seen.add(text(c, "SeasonID"));
                    out.add(season(text(c, "SeasonID"), text(c, "Season_Name"), text(c, "CityCode")));
                }
            }
            return out;
        });
        route("/API/Class/ApiGetGradeHasClassList", r -> {
            JsonArray out = new JsonArray();
            if (!schoolClasses(r.need("School_ID"), r.need("SeasonID")).isEmpty()) {
                out.add(gradeVO(grade(r.param("SeasonID"))));
            }
            return out;
        });
        route("/API/Class/ApiGetClassHasClassList", r -> {
            JsonArray out = new JsonArray();
            if (String.valueOf(grade(r.need("SeasonID"))).equals(r.need("GradeName"))) {
                for (JsonObject c : schoolClasses(r.need("School_ID"), r.param("SeasonID"))) {
                    JsonObject v = AccountApi.classVO(c, null);
                    v.addProperty("ClassNameCN", text(c, "Name"));
                    out.add(v);
                }
            }
            return out;
        });
        route("/Api/Class/ApiAddClass", r -> {
            teacherOnly(r.user);
            JsonObject c = newClass(r.need("Name"), r.need("SeasonID"), r.need("CityCode"), "", r.uid());
            r.message = "创建成功";
            return AccountApi.classVO(c, join(c, r.uid(), "1", "1", "1"));
        });
        route("/API/Class/ApiTakeOverClass", r -> {
            teacherOnly(r.user);
            String school = r.need("School_ID");
            if (!school.equals(text(r.user, "School_ID"))) {
                throw new SchoolServer.ApiError("只能在本校创建班级");
            }
            String number = r.need("ClassName");
            JsonObject c = null;
            for (JsonObject o : schoolClasses(school, r.need("SeasonID"))) {
                c = number.equals(classNumber(o)) ? o : c;
            }
            if (c == null) {
                JsonObject sc = Store.find("schools", "School_ID", school);
                c = newClass(r.need("Name"), r.param("SeasonID"), text(sc, "CityCode"), school, r.uid());
                c.addProperty("ClassName", number);
                r.message = "创建成功";
            } else {
                for (JsonObject m : Store.where("members", "Class_ID", text(c, "Class_ID"))) {
                    if ("1".equals(text(m, "UserType")) && "1".equals(text(m, "Role"))) {
                        throw new SchoolServer.ApiError("该班级已有班主任");
                    }
                }
                r.message = "已接管该班级";
            }
            JsonObject m = member(r.uid(), text(c, "Class_ID"), "1");
            if (m == null) {
                m = join(c, r.uid(), "1", "1", "1");
            }
            m.addProperty("Role", "1");
            m.addProperty("Status", "1");
            return AccountApi.classVO(c, m);
        });
        route("/Api/Class/ApiParentAddClass", r -> {
            if (!"2".equals(text(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只有家长可以这样创建班级");
            }
            String child = r.need("StudentName");
            String rela = r.need("Rela");
            JsonObject c = newClass(r.need("Name"), r.need("SeasonID"), r.need("CityCode"), "", r.uid());
            linkParent(r.uid(), newStudent(child, text(c, "Class_ID")), rela, "1");
            r.message = "创建成功";
            return AccountApi.classVO(c, join(c, r.uid(), "2", "1", "1"));
        });
        route("/Api/Class/ApiGetClassUserInfo", r -> {
            JsonObject c = Store.find("classes", "Class_ID", r.need("ClassID"));
            JsonObject mine = c == null ? null : member(r.uid(), text(c, "Class_ID"), null);
            if (mine == null || !"1".equals(text(mine, "Status"))) {
                throw new SchoolServer.ApiError("您不是该班级成员");
            }
            JsonObject v = AccountApi.classVO(c, mine);
            v.add("ClassUser", teachers(c));
            v.add("ClassStudent", students(c));
            JsonArray out = new JsonArray();
            out.add(v);
            return out;
        });
        route("/Api/Class/ApiGetClassList", r -> {
            String text = r.need("Text");
            JsonObject owner = Store.find("users", "UserName", text);
            JsonArray out = new JsonArray();
            for (JsonElement e : Store.table("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (text.equals(text(c, "Class_NO")) || text(c, "Name").contains(text)
                        || owner != null && member(text(owner, "User_ID"), text(c, "Class_ID"), "1") != null) {
                    JsonObject m = member(r.uid(), text(c, "Class_ID"), text(r.user, "UserType"));
                    JsonObject v = AccountApi.classVO(c, null);
                    v.addProperty("IsJoin", m == null ? "0" : "1".equals(text(m, "Status")) ? "1" : "2");
                    out.add(v);
                }
            }
            return out;
        });
        route("/Api/Class/ApiAddClassUser", r -> {
            JsonObject c = Store.find("classes", "Class_ID", r.need("ClassID"));
            String type = text(r.user, "UserType");
            if (c == null) {
                throw new SchoolServer.ApiError("班级不存在");
            }
            if (member(r.uid(), text(c, "Class_ID"), type) != null) {
                throw new SchoolServer.ApiError("已加入或正在验证中");
            }
            JsonObject m = join(c, r.uid(), type, "0", "0");
            m.addProperty("Request", r.param("Request"));
            m.addProperty("InviteTime", String.valueOf(System.currentTimeMillis()));
            List<String> admins = new ArrayList<String>();
            for (JsonObject a : Store.where("members", "Class_ID", text(c, "Class_ID"))) {
                if ("1".equals(text(a, "Role")) && "1".equals(text(a, "Status"))) {
                    admins.add(text(a, "User_ID"));
                }
            }
            Store.dot(admins, "300");
            r.message = "申请已发送，等待验证";
            return null;
        });
        route("/Api/Class/ApiUpClassUser", r -> {
            JsonObject m = member(r.uid(), r.need("ClassID"), "2");
            if (m == null) {
                throw new SchoolServer.ApiError("您不在该班级中");
            }
            for (JsonObject st : AccountApi.linkedChildren(r.uid(), r.param("ClassID"))) {
                Store.table("parents").remove(link(r.uid(), text(st, "SID")));
            }
            Store.table("members").remove(m);
            r.message = "已拒绝加入该班级";
            return null;
        });
        route("/API/Class/ApiAddSchoolClassUser", r -> {
            teacherOnly(r.user);
            JsonObject c = Store.find("classes", "Class_ID", r.need("Class_ID"));
            if (c == null || text(c, "School_ID").isEmpty() || !text(c, "School_ID").equals(text(r.user, "School_ID"))) {
                throw new SchoolServer.ApiError("只能加入本校的班级");
            }
            JsonObject m = member(r.uid(), text(c, "Class_ID"), "1");
            if (m != null && "1".equals(text(m, "Status"))) {
                throw new SchoolServer.ApiError("您已在该班级中");
            }
            (m == null ? join(c, r.uid(), "1", "0", "1") : m).addProperty("Status", "1");
            r.message = "加入成功";
            return null;
        });
        route("/Api/Department/ApiAppInviteDepartment", r -> {
            JsonObject d = Store.find("departments", "Class_ID", r.need("Class_ID"));
            String school = text(r.user, "School_ID");
            if (d == null || !text(d, "School_ID").equals(school)) {
                throw new SchoolServer.ApiError("部门不存在");
            }
            JsonObject u = userFor(r.need("Mobile"), "1", school, r.need("TrueName"));
            if (!text(u, "School_ID").equals(school) || !"1".equals(text(u, "UserType"))) {
                throw new SchoolServer.ApiError("该用户不是本校教师");
            }
            for (JsonObject m : Store.where("departMembers", "Class_ID", text(d, "Class_ID"))) {
                if (text(u, "User_ID").equals(text(m, "User_ID"))) {
                    throw new SchoolServer.ApiError("该教师已在部门中");
                }
            }
            JsonObject m = new JsonObject();
            m.addProperty("Class_ID", text(d, "Class_ID"));
            m.addProperty("User_ID", text(u, "User_ID"));
            m.addProperty("Role", "0");
            Store.table("departMembers").add(m);
            r.message = "邀请成功";
            return null;
        });
        route("/Api/Class/ApiAddStudentParent", r -> {
            JsonObject st = Store.find("students", "SID", r.need("SID"));
            if (st == null || !text(st, "Class_ID").equals(r.need("Class_ID"))) {
                throw new SchoolServer.ApiError("学生不存在");
            }
            JsonObject mine = member(r.uid(), text(st, "Class_ID"), null);
            if (link(r.uid(), text(st, "SID")) == null && (mine == null || !"1".equals(text(mine, "Role")))) {
                throw new SchoolServer.ApiError("只有孩子的家长或班级管理员可以邀请家属");
            }
            String mobile = r.need("Mobile");
            if (!mobile.matches("^1[3-9]\\d{9}$")) {
                throw new SchoolServer.ApiError("请检查手机号是否输入正确");
            }
            JsonObject u = userFor(mobile, "2", "", "");
            if (link(text(u, "User_ID"), text(st, "SID")) != null) {
                throw new SchoolServer.ApiError("该家属已添加");
            }
            linkParent(text(u, "User_ID"), st, r.need("Rela"), "0");
            if (member(text(u, "User_ID"), text(st, "Class_ID"), "2") == null) {
                join(Store.find("classes", "Class_ID", text(st, "Class_ID")), text(u, "User_ID"), "2", "0", "1");
            }
            r.message = "邀请成功";
            return null;
        });
        route("/Api/class/ApiAddressInviteUser", r -> {
            String classId = r.need("Class_ID");
            JsonObject mine = member(r.uid(), classId, null);
            if (mine == null || !"1".equals(text(mine, "Role"))) {
                throw new SchoolServer.ApiError("只有班级管理员可以邀请");
            }
            JsonObject m = member(r.need("UserID"), classId, r.need("UserType"));
            JsonObject u = Store.user(text(m, "User_ID"));
            if (u == null) {
                throw new SchoolServer.ApiError("该用户不在班级中");
            }
            if (!"1".equals(text(u, "IsInitialize"))) {
                throw new SchoolServer.ApiError("该用户已激活");
            }
            m.addProperty("InviteUserID", r.uid());
            m.addProperty("InviteTime", String.valueOf(System.currentTimeMillis()));
            System.out.println("[school server] SMS invitation to " + text(u, "UserName") + " for class " + classId);
            r.message = "邀请短信已发送";
            return null;
        });
    }

    /** A class's teachers as entry.TeacherVO. */
    private static JsonArray teachers(JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonObject m : Store.where("members", "Class_ID", text(c, "Class_ID"))) {
            if ("1".equals(text(m, "UserType")) && "1".equals(text(m, "Status"))) {
                JsonObject u = Store.user(text(m, "User_ID"));
                JsonObject t = new JsonObject();
                for (String k : new String[] {"User_ID", "TrueName", "UserName", "URL", "IsInitialize", "UserType"}) {
                    t.addProperty(k, text(u, k));
                }
                t.addProperty("Role", text(m, "Role"));
                t.addProperty("classid", text(c, "Class_ID"));
                out.add(t);
            }
        }
        return out;
    }

    /** A class's students as entry.StudentVO, with their parents. */
    private static JsonArray students(JsonObject c) {
        JsonArray out = new JsonArray();
        for (JsonObject st : Store.where("students", "Class_ID", text(c, "Class_ID"))) {
            JsonObject v = st.deepCopy();
            JsonArray parents = AccountApi.parentVOs(text(st, "SID"));
            v.addProperty("SName", text(st, "TrueName"));
            String phone = parents.size() == 0 ? "" : text(parents.get(0).getAsJsonObject(), "UserName");
            v.addProperty("ParentPhone", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : "");
            v.add("Parent", parents);
            out.add(v);
        }
        return out;
    }

    private static void teacherOnly(JsonObject user) throws SchoolServer.ApiError {
        if (!"1".equals(text(user, "UserType"))) {
            throw new SchoolServer.ApiError("只有老师可以操作");
        }
    }

    /** School year now: from September on, the calendar year. */
    private static int schoolYear() {
        LocalDate d = LocalDate.now();
        return d.getMonthValue() >= 9 ? d.getYear() : d.getYear() - 1;
    }

    /** The grade a season (intake year) is in this school year; 0 when not a year. */
    private static int grade(String seasonId) {
        try {
            return schoolYear() - Integer.parseInt(seasonId) + 1;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject gradeVO(int g) {
        JsonObject v = new JsonObject();
        v.addProperty("GradeName", g);
        v.addProperty("GradeNameCN", g >= 1 && g <= GRADES.length() ? GRADES.charAt(g - 1) + "年级" : "");
        return v;
    }

    private static JsonObject season(String id, String name, String city) {
        JsonObject v = new JsonObject();
        v.addProperty("SeasonID", id);
        v.addProperty("Season_Name", name);
        v.addProperty("Season_Year", id);
        v.addProperty("Season_IsUsed", "1");
        v.addProperty("CityCode", city);
        return v;
    }

    /** The primary seasons in school now, newest first. */
    private static JsonArray seasons(String city) {
        JsonArray out = new JsonArray();
        for (int y = schoolYear(); y > schoolYear() - GRADES.length(); y--) {
            out.add(season(String.valueOf(y), "小学" + y + "级", city));
        }
        return out;
    }

    private static List<JsonObject> schoolClasses(String school, String seasonId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : Store.where("classes", "School_ID", school)) {
            if (seasonId.equals(text(c, "SeasonID"))) {
                out.add(c);
            }
        }
        return out;
    }

    /** A school class's number: ClassName, else the digits of its name ("一年级(1)班"). */
    private static String classNumber(JsonObject c) {
        String n = text(c, "ClassName");
        return n.isEmpty() ? text(c, "Name").replaceAll("\\D", "") : n;
    }

    private static JsonObject newClass(String name, String seasonId, String city, String school, String creator)
            throws SchoolServer.ApiError {
        if (name.length() < 3 || name.length() > 12) {
            throw new SchoolServer.ApiError("班级名字必须是3到12个字");
        }
        if (grade(seasonId) < 1 || grade(seasonId) > GRADES.length()) {
            throw new SchoolServer.ApiError("学段无效");
        }
        JsonObject c = new JsonObject();
        String id = Store.newId("classes", "Class_ID");
        JsonObject sc = Store.find("schools", "CityCode", city);
        c.addProperty("Class_ID", id);
        c.addProperty("Name", name);
        c.addProperty("Class_NickName", "");
        c.addProperty("Class_NO", String.valueOf(600000 + Integer.parseInt(id)));
        c.addProperty("SeasonID", seasonId);
        c.addProperty("Season_Name", "小学" + seasonId + "级");
        c.addProperty("School_ID", school);
        c.addProperty("CityCode", city);
        c.addProperty("CityName", text(sc, "CityName"));
        c.addProperty("Creator", creator);
        Store.table("classes").add(c);
        return c;
    }

    static JsonObject join(JsonObject c, String userId, String type, String role, String status) {
        JsonObject m = new JsonObject();
        m.addProperty("Class_ID", text(c, "Class_ID"));
        m.addProperty("User_ID", userId);
        m.addProperty("UserType", type);
        m.addProperty("Role", role);
        m.addProperty("Status", status);
        Store.table("members").add(m);
        return m;
    }

    private static JsonObject newStudent(String name, String classId) {
        JsonObject st = new JsonObject();
        st.addProperty("SID", Store.newId("students", "SID"));
        st.addProperty("TrueName", name);
        st.addProperty("Sex", "");
        st.addProperty("Class_ID", classId);
        Store.table("students").add(st);
        return st;
    }

    private static void linkParent(String userId, JsonObject st, String rela, String role) {
        JsonObject p = new JsonObject();
        p.addProperty("SID", text(st, "SID"));
        p.addProperty("User_ID", userId);
        p.addProperty("Rela", rela);
        p.addProperty("Role", role);
        Store.table("parents").add(p);
    }

    private static JsonObject link(String userId, String sid) {
        for (JsonObject p : Store.where("parents", "SID", sid)) {
            if (userId.equals(text(p, "User_ID"))) {
                return p;
            }
        }
        return null;
    }

    /** The user of a mobile number; an invited, not yet activated user when there is none. */
    static JsonObject userFor(String mobile, String type, String school, String name) {
        JsonObject u = Store.find("users", "UserName", mobile);
        if (u != null) {
            return u;
        }
        u = new JsonObject();
        u.addProperty("User_ID", Store.newId("users", "User_ID"));
        u.addProperty("UserName", mobile);
        u.addProperty("Password", "");
        u.addProperty("TrueName", name);
        u.addProperty("Sex", "");
        u.addProperty("UserType", type);
        u.addProperty("UType", "0");
        u.addProperty("School_ID", school);
        u.addProperty("IsChangePwd", "1");
        u.addProperty("IsInitialize", "1");
        for (String k : new String[] {"PushStatus", "PushSound", "PushShock"}) {
            u.addProperty(k, 1);
        }
        Store.table("users").add(u);
        return u;
    }
}
