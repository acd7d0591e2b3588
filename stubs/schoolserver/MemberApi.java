// Stand-in for the school server's member paths (jobs J45-J50): the member lists of classes and
// departments, one member's details and changes, managing a class, the school-wide class and
// department figures, joining and naming departments, and the menus' managers, done against the
// in-memory Store (tables classes, members, students, parents, departments, departMembers,
// menuLimits).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class MemberApi {

    private static final int PAGE = 10;

    private MemberApi() {
    }

    static void register() {
        route("/Api/Class/ApiTeacherGetUserClassMemberList", r -> {
            JsonObject d = new JsonObject();
            JsonArray departs = new JsonArray();
            for (JsonObject dep : Store.where("departments", "School_ID", text(r.user, "School_ID"))) {
                departs.add(departVO(dep));
            }
            d.add("Depart", departs);
            d.add("Class", myClasses(r.user));
            return one(d);
        });
        route("/Api/Class/ApiGetUserClassMemberList", r -> myClasses(r.user));
        route("/Api/Class/ApiGetClassStudentList", r -> {
            JsonObject cls = Store.find("classes", "Class_ID", r.need("ClassID"));
            if (cls == null) {
                throw new SchoolServer.ApiError("班级不存在");
            }
            JsonObject d = classMembers(cls, null);
            JsonArray students = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("ClassStudent")) {
                JsonObject st = e.getAsJsonObject();
                JsonArray parents = st.getAsJsonArray("Parent");
                st.addProperty("ParentPhone", parents.size() == 0 ? "" : mask(text(parents.get(0).getAsJsonObject(), "UserName")));
                st.remove("Parent");
                students.add(st);
            }
            JsonObject out = new JsonObject();
            out.add("Student", students);
            out.add("Teacher", d.get("ClassUser"));
            return out;
        });
        route("/Api/Class/ApiClassOrDepartUserInfo", r -> {
            String id = r.need("ClassID");
            JsonObject d = new JsonObject();
            if ("2".equals(r.param("IsClass"))) {
                d.add("Depart", one(departVO(unit(r, id, false))));
            } else {
                d.add("Class", one(classMembers(unit(r, id, false), OfficeApi.member(r.uid(), id, null))));
            }
            return one(d);
        });
        route("/Api/Class/ApiGetAddressUserInfoNew", r -> {
            String classId = r.need("Class_ID");
            unit(r, classId, false);
            String id = r.need("UserID");
            JsonObject v = new JsonObject();
            if ("3".equals(r.param("UserType"))) {
                JsonObject st = student(id, classId);
                for (String k : new String[] {"TrueName", "Sex", "BirthDay", "URL"}) {
                    v.addProperty(k, text(st, k));
                }
                v.addProperty("User_ID", id);
                v.add("Parent", parents(st));
                return one(v);
            }
            JsonObject u = target(id, classId, r.param("UserType"));
            for (String k : new String[] {"TrueName", "UserName", "Sex", "BirthDay", "URL", "User_ID", "IsInitialize"}) {
                v.addProperty(k, text(u, k));
            }
            v.addProperty("Course_Name", text(u, "CourseName"));
            if ("2".equals(r.param("UserType"))) {
                JsonArray kids = new JsonArray();
                JsonArray others = new JsonArray();
                for (JsonObject p : Store.where("parents", "User_ID", id)) {
                    JsonObject st = Store.find("students", "SID", text(p, "SID"));
                    if (st == null) {
                        continue;
                    }
                    if (text(p, "SID").equals(r.param("SID")) || v.get("Rela") == null) {
                        v.addProperty("Rela", text(p, "Rela"));
                    }
                    JsonObject kid = new JsonObject();
                    kid.addProperty("SID", text(st, "SID"));
                    kid.addProperty("TrueName", text(st, "TrueName"));
                    kid.addProperty("Class_ID", text(st, "Class_ID"));
                    kid.addProperty("Name", text(Store.find("classes", "Class_ID", text(st, "Class_ID")), "Name"));
                    kids.add(kid);
                    for (JsonElement o : classId.equals(text(st, "Class_ID")) ? parents(st) : new JsonArray()) {
                        if (!id.equals(text(o.getAsJsonObject(), "User_ID"))) {
                            others.add(o);
                        }
                    }
                }
                v.add("Kid", kids);
                v.add("OtherParent", others);
            }
            return one(v);
        });
        route("/Api/User/ApiAdressUpUser", r -> {
            String classId = r.need("ClassID");
            String id = r.need("UserID");
            boolean kid = "3".equals(r.param("UserType"));
            if (kid || !id.equals(r.uid())) {
                unit(r, classId, true);
            }
            JsonObject row = kid ? student(id, classId) : target(id, classId, r.param("UserType"));
            for (String k : new String[] {"TrueName", "Sex", "BirthDay"}) {
                if (!r.param(k).trim().isEmpty()) {
                    row.addProperty(k, r.param(k).trim());
                }
            }
            r.message = "修改成功！";
            return null;
        });
        route("/Api/User/ApiAdressUpUserMobile", r -> {
            String classId = r.need("ClassID");
            unit(r, classId, true);
            JsonObject u = target(r.need("UserID"), classId, r.param("UserType"));
            String mobile = r.need("Mobile");
            if (!"1".equals(text(u, "IsInitialize"))) {
                throw new SchoolServer.ApiError("该用户已激活，不能修改手机号");
            }
            if (!mobile.matches("^1[3-9]\\d{9}$")) {
                throw new SchoolServer.ApiError("请检查手机号是否输入正确");
            }
            if (Store.find("users", "UserName", mobile) != null) {
                throw new SchoolServer.ApiError("该手机号已注册");
            }
            u.addProperty("UserName", mobile);
            r.message = "修改成功";
            return null;
        });
        route("/Api/Class/ApiRemoveUser", r -> {
            String classId = r.need("ClassID");
            String id = r.need("UserID");
            boolean depart = Store.find("departments", "Class_ID", classId) != null;
            unit(r, classId, true);
            if (id.equals(r.uid())) {
                throw new SchoolServer.ApiError("不能删除自己");
            }
            String type = r.param("UserType");
            JsonObject row = depart ? departMember(id, classId) : OfficeApi.member(id, classId, type);
            if (row == null) {
                throw new SchoolServer.ApiError("该成员不在" + (depart ? "部门" : "班级") + "中");
            }
            Store.table(depart ? "departMembers" : "members").remove(row);
            if ("2".equals(type) && !depart) {
                for (JsonObject p : Store.where("parents", "User_ID", id)) {
                    if (student(text(p, "SID"), classId) != null) {
                        Store.table("parents").remove(p);
                    }
                }
            }
            Store.dot(List.of(id), "301");
            r.message = "删除成功";
            return null;
        });
        route("/Api/Class/ApiClearStudent", r -> {
            String classId = r.need("ClassID");
            unit(r, classId, true);
            JsonObject st = student(r.need("SID"), classId);
            if (!Store.where("parents", "SID", text(st, "SID")).isEmpty()) {
                throw new SchoolServer.ApiError("该学生已关联家长，不能删除");
            }
            Store.table("students").remove(st);
            r.message = "删除成功";
            return null;
        });
        route("/Api/Class/ApiUpClass", r -> {
            JsonObject cls = unit(r, r.need("ClassID"), true);
            cls.addProperty("Name", r.need("Name"));
            r.message = "修改成功";
            return null;
        });
        route("/api/User/ApiAddStudentByName", r -> {
            String classId = r.need("Class_ID");
            JsonObject cls = unit(r, classId, false);
            if (OfficeApi.member(r.uid(), classId, "1") == null && !OfficeApi.manages(r.user, "1018", text(cls, "School_ID"))) {
                throw new SchoolServer.ApiError("只有本班老师可以添加学生");
            }
            List<JsonObject> users = new ArrayList<JsonObject>();
            for (String k : new String[] {"Mobile1", "Mobile2"}) {
                String mobile = r.param(k).trim();
                if (!mobile.isEmpty() && !mobile.matches("^1[3-9]\\d{9}$")) {
                    throw new SchoolServer.ApiError("手机格式不正确！");
                }
                if (!mobile.isEmpty()) {
                    users.add(userFor(mobile));
                }
            }
            if (users.isEmpty()) {
                throw new SchoolServer.ApiError("手机号不能为空！");
            }
            JsonObject st = newStudent(classId, r.need("TrueName"));
            for (JsonObject u : users) {
                JsonObject link = new JsonObject();
                link.addProperty("SID", text(st, "SID"));
                link.addProperty("User_ID", text(u, "User_ID"));
                link.addProperty("Rela", "家长");
                link.addProperty("Role", "0");
                Store.table("parents").add(link);
                if (OfficeApi.member(text(u, "User_ID"), classId, "2") == null) {
                    JsonObject m = new JsonObject();
                    m.addProperty("Class_ID", classId);
                    m.addProperty("User_ID", text(u, "User_ID"));
                    m.addProperty("UserType", "2");
                    m.addProperty("Role", "0");
                    m.addProperty("Status", "1");
                    m.addProperty("InviteUserID", r.uid());
                    m.addProperty("InviteTime", String.valueOf(System.currentTimeMillis()));
                    Store.table("members").add(m);
                }
            }
            r.message = "新增成功";
            return text(st, "SID");
        });
        route("/Api/Class/ApiAddClassStudent", r -> {
            String classId = r.need("ClassID");
            if (Store.find("classes", "Class_ID", classId) == null || OfficeApi.member(r.uid(), classId, null) == null) {
                throw new SchoolServer.ApiError("请先加入该班级");
            }
            return text(newStudent(classId, r.need("TrueName")), "SID");
        });
        route("/Api/Class/ApiQuitClass", r -> {
            String classId = r.need("ClassID");
            JsonObject m = OfficeApi.member(r.uid(), classId, text(r.user, "UserType"));
            if (m == null) {
                throw new SchoolServer.ApiError("您不在该班级中");
            }
            Store.table("members").remove(m);
            List<String> others = new ArrayList<String>();
            for (JsonObject o : Store.where("members", "Class_ID", classId)) {
                others.add(text(o, "User_ID"));
            }
            Store.dot(others, "301");
            for (JsonObject kid : AccountApi.linkedChildren(r.uid(), classId)) {
                for (JsonObject p : Store.where("parents", "SID", text(kid, "SID"))) {
                    if (r.uid().equals(text(p, "User_ID"))) {
                        Store.table("parents").remove(p);
                    }
                }
            }
            r.message = "已退出班级";
            return null;
        });
        route("/Api/Class/ApiSeasonAndGrade", r -> {
            Map<Integer, JsonObject> seasons = new LinkedHashMap<Integer, JsonObject>();
            for (JsonObject cls : Store.where("classes", "School_ID", text(r.user, "School_ID"))) {
                int season = (int) Store.number(cls, "SeasonID");
                if (season > 0 && !seasons.containsKey(season)) {
                    JsonObject se = new JsonObject();
                    se.addProperty("SeasonID", season);
                    se.addProperty("SeasonName", text(cls, "Season_Name"));
                    JsonObject g = new JsonObject();
                    g.addProperty("GradeName", grade(cls));
                    g.addProperty("GradeDes", grade(cls) + "年级");
                    se.add("Grade", one(g));
                    seasons.put(season, se);
                }
            }
            JsonArray out = new JsonArray();
            seasons.values().forEach(out::add);
            return out;
        });
        route("/Api/Class/ApiClassAnalysisInfo", r -> {
            String school = text(r.user, "School_ID");
            boolean all = "1".equals(r.param("IsSchool"));
            if (all && !OfficeApi.manages(r.user, "1018", school)) {
                throw new SchoolServer.ApiError("没有权限管理全校班级");
            }
            long season = num(r.param("SeasonID"));
            long grade = num(r.param("GradeName"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : Store.table("classes")) {
                JsonObject cls = e.getAsJsonObject();
                boolean mine = OfficeApi.member(r.uid(), text(cls, "Class_ID"), "1") != null;
                if ((all ? school.equals(text(cls, "School_ID")) : mine) && (season == 0 || season == Store.number(cls, "SeasonID"))
                        && (grade == 0 || grade == grade(cls))) {
                    List<JsonObject> teachers = new ArrayList<JsonObject>(), parents = new ArrayList<JsonObject>();
                    for (JsonObject m : Store.where("members", "Class_ID", text(cls, "Class_ID"))) {
                        if ("1".equals(text(m, "Status"))) {
                            ("1".equals(text(m, "UserType")) ? teachers : parents).add(Store.user(text(m, "User_ID")));
                        }
                    }
                    rows.add(figures(cls, teachers, parents, Store.where("students", "Class_ID", text(cls, "Class_ID"))));
                }
            }
            return page(rows, r);
        });
        route("/Api/Class/ApiDepartAnalysisInfo", r -> {
            String school = text(r.user, "School_ID");
            if (!OfficeApi.manages(r.user, "1019", school)) {
                throw new SchoolServer.ApiError("没有权限管理部门");
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject dep : Store.where("departments", "School_ID", school)) {
                List<JsonObject> teachers = new ArrayList<JsonObject>();
                for (JsonObject m : Store.where("departMembers", "Class_ID", text(dep, "Class_ID"))) {
                    teachers.add(Store.user(text(m, "User_ID")));
                }
                rows.add(figures(dep, teachers, new ArrayList<JsonObject>(), new ArrayList<JsonObject>()));
            }
            return page(rows, r);
        });
        route("/Api/Department/ApiAppDepartment", r -> {
            String name = r.need("Name");
            String school = text(r.user, "School_ID");
            if (school.isEmpty() || !"1".equals(text(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("请先加入学校");
            }
            for (JsonObject d : Store.where("departments", "School_ID", school)) {
                if (name.equals(text(d, "Name")) && !text(d, "Class_ID").equals(r.param("Class_ID"))) {
                    throw new SchoolServer.ApiError("该部门名称已存在");
                }
            }
            if (!"0".equals(r.need("Class_ID"))) {
                if (Store.find("departments", "Class_ID", r.param("Class_ID")) == null) {
                    throw new SchoolServer.ApiError("部门不存在");
                }
                unit(r, r.param("Class_ID"), true).addProperty("Name", name);
                r.message = "修改成功";
                return null;
            }
            JsonObject d = new JsonObject();
            d.addProperty("Class_ID", Store.newId("departments", "Class_ID"));
            d.addProperty("Name", name);
            d.addProperty("School_ID", school);
            Store.table("departments").add(d);
            if (!"0".equals(r.param("IsJoin"))) {
                joinDepart(r.uid(), text(d, "Class_ID"), "1");
            }
            r.message = "创建成功";
            return text(d, "Class_ID");
        });
        route("/Api/Department/ApiAppDepartmentList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject dep : Store.where("departments", "School_ID", text(r.user, "School_ID"))) {
                JsonObject v = new JsonObject();
                v.addProperty("ClassID", text(dep, "Class_ID"));
                v.addProperty("Name", text(dep, "Name"));
                v.addProperty("ClassOrder", out.size() + 1);
                v.addProperty("Count", String.valueOf(Store.where("departMembers", "Class_ID", text(dep, "Class_ID")).size()));
                v.addProperty("Isjoin", departMember(r.uid(), text(dep, "Class_ID")) == null ? 0 : 1);
                out.add(v);
            }
            return out;
        });
        route("/Api/Department/ApiAppAddDepartment", r -> {
            JsonObject dep = Store.find("departments", "Class_ID", r.need("ClassID"));
            if (dep == null || !text(dep, "School_ID").equals(text(r.user, "School_ID")) || !"1".equals(text(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只能加入本校的部门");
            }
            if (departMember(r.uid(), text(dep, "Class_ID")) != null) {
                throw new SchoolServer.ApiError("您已在该部门中");
            }
            joinDepart(r.uid(), text(dep, "Class_ID"), "0");
            r.message = "加入成功";
            return null;
        });
        route("/Api/AppMenu/ApiGetMenuLimitList", r -> {
            String school = OfficeApi.checkAuthorityAdmin(r.user);
            JsonArray out = new JsonArray();
            for (JsonElement e : Store.table("menus")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject v = new JsonObject();
                v.addProperty("MenuID", Store.number(m, "MenuID"));
                v.addProperty("MenuName", text(m, "MenuName"));
                v.addProperty("MenuType", text(m, "MenuType"));
                JsonArray users = new JsonArray();
                for (JsonObject l : Store.where("menuLimits", "MenuID", text(m, "MenuID"))) {
                    JsonObject u = Store.user(text(l, "User_ID"));
                    if (u != null && school.equals(text(l, "School_ID"))) {
                        users.add(OfficeApi.authUser(u));
                    }
                }
                v.add("UserList", users);
                out.add(v);
            }
            return out;
        });
        route("/Api/AppMenu/ApiDelMenuUser", r -> {
            String school = OfficeApi.checkAuthorityAdmin(r.user);
            String id = r.need("User_ID");
            for (JsonObject l : Store.where("menuLimits", "MenuID", r.need("MenuID"))) {
                if (id.equals(text(l, "User_ID")) && school.equals(text(l, "School_ID"))) {
                    Store.table("menuLimits").remove(l);
                    Store.dot(List.of(id), "500");
                    r.message = "移除成功";
                    return null;
                }
            }
            throw new SchoolServer.ApiError("该用户不是管理员");
        });
    }

    private static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static long num(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** The school year a class is in: its SeasonID is the year it started, a year starts in September. */
    private static int grade(JsonObject cls) {
        LocalDate now = LocalDate.now();
        return (int) (now.getYear() - Store.number(cls, "SeasonID") + (now.getMonthValue() >= 9 ? 1 : 0));
    }

    /**
     * A class (or a department when the id names one) the caller may see: a member, or the
     * manager of class management (1018) / departments (1019) in its school; with admin, only
     * the unit's administrators (Role "1") and those managers.
     */
    private static JsonObject unit(SchoolServer.Req r, String id, boolean admin) throws SchoolServer.ApiError {
        JsonObject dep = Store.find("departments", "Class_ID", id);
        JsonObject u = dep != null ? dep : Store.find("classes", "Class_ID", id);
        if (u == null) {
            throw new SchoolServer.ApiError("班级不存在");
        }
        JsonObject m = dep != null ? departMember(r.uid(), id) : OfficeApi.member(r.uid(), id, null);
        boolean ok = m != null && (dep != null || "1".equals(text(m, "Status"))) && (!admin || "1".equals(text(m, "Role")));
        if (!ok && !OfficeApi.manages(r.user, dep != null ? "1019" : "1018", text(u, "School_ID"))) {
            throw new SchoolServer.ApiError(admin ? "只有管理员可以操作" : "您不在该班级中");
        }
        return u;
    }

    /** A teacher or parent of a class or department, as its users row. */
    private static JsonObject target(String id, String unitId, String type) throws SchoolServer.ApiError {
        boolean in = departMember(id, unitId) != null || OfficeApi.member(id, unitId, type) != null;
        if (!in) {
            throw new SchoolServer.ApiError("该成员不在班级中");
        }
        return Store.user(id);
    }

    private static JsonObject student(String sid, String classId) throws SchoolServer.ApiError {
        JsonObject st = Store.find("students", "SID", sid);
        if (st == null || !classId.equals(text(st, "Class_ID"))) {
            throw new SchoolServer.ApiError("该学生不在班级中");
        }
        return st;
    }

    private static JsonObject departMember(String userId, String departId) {
        for (JsonObject m : Store.where("departMembers", "Class_ID", departId)) {
            if (userId.equals(text(m, "User_ID"))) {
                return m;
            }
        }
        return null;
    }

    private static void joinDepart(String userId, String departId, String role) {
        JsonObject m = new JsonObject();
        m.addProperty("Class_ID", departId);
        m.addProperty("User_ID", userId);
        m.addProperty("Role", role);
        Store.table("departMembers").add(m);
    }

    private static JsonObject newStudent(String classId, String name) throws SchoolServer.ApiError {
        for (JsonObject st : Store.where("students", "Class_ID", classId)) {
            if (name.equals(text(st, "TrueName"))) {
                throw new SchoolServer.ApiError("该班级已有同名学生");
            }
        }
        JsonObject st = new JsonObject();
        st.addProperty("SID", Store.newId("students", "SID"));
        st.addProperty("TrueName", name);
        st.addProperty("Sex", "");
        st.addProperty("Class_ID", classId);
        Store.table("students").add(st);
        return st;
    }

    /** The user with this mobile, or a new parent account for it that is not activated yet. */
    private static JsonObject userFor(String mobile) {
        JsonObject u = Store.find("users", "UserName", mobile);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("User_ID", Store.newId("users", "User_ID"));
            u.addProperty("UserName", mobile);
            u.addProperty("Password", "");
            u.addProperty("TrueName", "");
            u.addProperty("UserType", "2");
            u.addProperty("UType", "0");
            u.addProperty("School_ID", "");
            u.addProperty("IsChangePwd", "1");
            u.addProperty("IsInitialize", "1");
            Store.table("users").add(u);
        }
        return u;
    }

    /** The classes of the user's role where the user is an approved member, with their members. */
    private static JsonArray myClasses(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject m : Store.where("members", "User_ID", text(user, "User_ID"))) {
            JsonObject cls = Store.find("classes", "Class_ID", text(m, "Class_ID"));
            if (cls != null && "1".equals(text(m, "Status")) && text(m, "UserType").equals(text(user, "UserType"))) {
                out.add(classMembers(cls, m));
            }
        }
        return out;
    }

    /** A class as entry.ClassVO with its teachers (ClassUser) and students with their parents (ClassStudent). */
    private static JsonObject classMembers(JsonObject cls, JsonObject member) {
        JsonObject c = AccountApi.classVO(cls, member);
        JsonArray teachers = new JsonArray();
        for (JsonObject m : Store.where("members", "Class_ID", text(cls, "Class_ID"))) {
            if ("1".equals(text(m, "UserType")) && "1".equals(text(m, "Status"))) {
                teachers.add(teacherVO(m));
            }
        }
        JsonArray students = new JsonArray();
        for (JsonObject st : Store.where("students", "Class_ID", text(cls, "Class_ID"))) {
            JsonObject v = new JsonObject();
            v.addProperty("SID", text(st, "SID"));
            v.addProperty("TrueName", text(st, "TrueName"));
            v.addProperty("SName", text(st, "TrueName") + "的家长");
            v.addProperty("Sex", text(st, "Sex"));
            v.addProperty("URL", text(st, "URL"));
            v.addProperty("Class_ID", text(cls, "Class_ID"));
            v.addProperty("IsInitialize", "0");
            v.add("Parent", parents(st));
            students.add(v);
        }
        c.add("ClassUser", teachers);
        c.add("ClassStudent", students);
        return c;
    }

    /** A student's parents as entry.ParentVO, named in the lists by the child: Rela "张小明爸爸". */
    private static JsonArray parents(JsonObject st) {
        JsonArray out = AccountApi.parentVOs(text(st, "SID"));
        for (JsonElement e : out) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("Rela", text(st, "TrueName") + (text(p, "Rela").isEmpty() ? "家长" : text(p, "Rela")));
            if (text(p, "TrueName").isEmpty()) {
                p.addProperty("TrueName", text(p, "Rela"));
            }
        }
        return out;
    }

    /** A department as entry.DepartVO with its teachers. */
    private static JsonObject departVO(JsonObject dep) {
        JsonObject d = new JsonObject();
        d.addProperty("Class_ID", text(dep, "Class_ID"));
        d.addProperty("Name", text(dep, "Name"));
        JsonArray teachers = new JsonArray();
        for (JsonObject m : Store.where("departMembers", "Class_ID", text(dep, "Class_ID"))) {
            teachers.add(teacherVO(m));
        }
        d.add("DepartUserInfo", teachers);
        return d;
    }

    /** A class or department member row's user as entry.TeacherVO. */
    private static JsonObject teacherVO(JsonObject m) {
        JsonObject u = Store.user(text(m, "User_ID"));
        JsonObject v = new JsonObject();
        for (String k : new String[] {"User_ID", "TrueName", "UserName", "URL", "IsInitialize"}) {
            v.addProperty(k, text(u, k));
        }
        v.addProperty("Role", text(m, "Role"));
        v.addProperty("Type", "1");
        v.addProperty("UserType", "1");
        return v;
    }

    /** A class's or department's member figures as entry.MangeClassVo; activated users have IsInitialize "0". */
    private static JsonObject figures(JsonObject unit, List<JsonObject> teachers, List<JsonObject> parents, List<JsonObject> students) {
        int t = 0, p = 0, st = 0;
        for (JsonObject u : teachers) {
            t += "1".equals(text(u, "IsInitialize")) ? 0 : 1;
        }
        for (JsonObject u : parents) {
            p += "1".equals(text(u, "IsInitialize")) ? 0 : 1;
        }
        for (JsonObject kid : students) {
            boolean active = false;
            for (JsonObject link : Store.where("parents", "SID", text(kid, "SID"))) {
                active |= "0".equals(text(Store.user(text(link, "User_ID")), "IsInitialize"));
            }
            st += active ? 1 : 0;
        }
        int all = teachers.size() + parents.size();
        JsonObject v = new JsonObject();
        v.addProperty("Class_ID", text(unit, "Class_ID"));
        v.addProperty("Class_NO", text(unit, "Class_NO"));
        v.addProperty("Name", text(unit, "Name"));
        v.addProperty("School_ID", text(unit, "School_ID"));
        v.addProperty("School_Name", text(Store.find("schools", "School_ID", text(unit, "School_ID")), "School_Name"));
        String[][] counts = {{"jszs", "jhjs", "wjhjs"}, {"jzzs", "jhjz", "wjhjz"}, {"xszs", "jhxs", "wjhxs"}};
        int[][] n = {{teachers.size(), t}, {parents.size(), p}, {students.size(), st}};
        for (int i = 0; i < 3; i++) {
            v.addProperty(counts[i][0], String.valueOf(n[i][0]));
            v.addProperty(counts[i][1], String.valueOf(n[i][1]));
            v.addProperty(counts[i][2], String.valueOf(n[i][0] - n[i][1]));
        }
        v.addProperty("jhl", (all == 0 ? 0 : (t + p) * 100 / all) + "%");
        return v;
    }

    /** One page (PageOffset from 1, ten rows) of figures; Order 1 by activation rate high to low, 2 low to high. */
    private static JsonArray page(List<JsonObject> rows, SchoolServer.Req r) {
        Comparator<JsonObject> rate = Comparator.comparingInt(v -> Integer.parseInt(text(v, "jhl").replace("%", "")));
        if ("1".equals(r.param("Order"))) {
            rows.sort(rate.reversed());
        } else if ("2".equals(r.param("Order"))) {
            rows.sort(rate);
        }
        int from = (int) Math.max(0, (num(r.param("PageOffset")) - 1) * PAGE);
        JsonArray out = new JsonArray();
        rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())).forEach(out::add);
        return out;
    }
}
