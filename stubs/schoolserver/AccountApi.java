// Stand-in for the school server's start and account paths (jobs J1-J6): login, auto-login, SMS
// code, register, passwords, role, basic info, the user's classes, menus and limits, children,
// logout and push options, done against the in-memory Store.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static schoolserver.SchoolServer.open;
import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class AccountApi {

    private AccountApi() {
    }

    static void register() {
        open("/api/User/ApiUserLogin", r -> {
            JsonObject u = Store.find("users", "UserName", r.need("Mobile"));
            if (u == null || !text(u, "Password").equals(r.param("Password"))) {
                throw new SchoolServer.ApiError("手机号或密码错误");
            }
            r.message = "登录成功";
            return userData(u, Store.issueToken(u));
        });
        route("/api/User/ApiUserAutoLogin", r -> userData(r.user, r.token));
        open("/Api/User/RegisterSendCode", r -> {
            String mobile = r.need("Mobile");
            String code = Store.newCode();
            Store.codes.put(mobile, code);
            System.out.println("[school server] SMS code for " + mobile + ": " + code);
            r.message = "验证码已发送";
            return null;
        });
        open("/api/User/ApiUserRegister", r -> {
            String mobile = r.need("Mobile");
            if (Store.find("users", "UserName", mobile) != null) {
                throw new SchoolServer.ApiError("该手机号已注册");
            }
            checkCode(mobile, r.need("Code"));
            String type = r.param("UserType");
            JsonObject u = new JsonObject();
            u.addProperty("User_ID", Store.newId("users", "User_ID"));
            u.addProperty("UserName", mobile);
            u.addProperty("Password", r.need("Password"));
            u.addProperty("TrueName", "");
            u.addProperty("Sex", "");
            u.addProperty("UserType", "1".equals(type) || "2".equals(type) ? type : "0");
            u.addProperty("UType", "0");
            u.addProperty("School_ID", "");
            u.addProperty("IsChangePwd", "0");
            u.addProperty("IsInitialize", "1");
            u.addProperty("PushStatus", 1);
            u.addProperty("PushSound", 1);
            u.addProperty("PushShock", 1);
            Store.table("users").add(u);
            r.message = "注册成功";
            return userData(u, Store.issueToken(u));
        });
        route("/api/User/ApiUpdatePassword", r -> {
            if (!text(r.user, "Password").equals(r.param("OldPassword"))) {
                throw new SchoolServer.ApiError("原密码错误");
            }
            r.user.addProperty("Password", r.need("NewPassword"));
            r.user.addProperty("IsChangePwd", "0");
            r.message = "密码修改成功";
            return userData(r.user, r.token);
        });
        open("/api/User/ApiForgetPassword", r -> {
            String mobile = r.need("Mobile");
            JsonObject u = Store.find("users", "UserName", mobile);
            if (u == null) {
                throw new SchoolServer.ApiError("该手机号未注册");
            }
            checkCode(mobile, r.need("Code"));
            u.addProperty("Password", r.need("NewPassword"));
            u.addProperty("IsChangePwd", "0");
            r.message = "密码已重置，请重新登录";
            return null;
        });
        route("/api/User/ApiChangeRole", r -> {
            String type = r.need("UserType");
            if (!"1".equals(type) && !"2".equals(type)) {
                throw new SchoolServer.ApiError("身份无效");
            }
            r.user.addProperty("UserType", type);
            r.message = "切换成功";
            return userData(r.user, r.token);
        });
        route("/Api/User/ApiUserIsInitialize", r -> {
            r.user.addProperty("TrueName", r.need("TrueName"));
            r.user.addProperty("Sex", r.param("Sex"));
            r.user.addProperty("IsInitialize", "0");
            return userData(r.user, r.token);
        });
        route("/Api/Class/ApiAddUserParent", r -> {
            JsonArray rows = r.json == null ? new JsonArray()
                    : r.json.isJsonArray() ? r.json.getAsJsonArray() : single(r.json);
            if (rows.size() == 0 && classList(r.user).size() > 0) {
                throw new SchoolServer.ApiError("请先完善孩子信息");
            }
            for (JsonElement e : rows) {
                JsonObject row = e.getAsJsonObject();
                JsonObject student = Store.find("students", "SID", text(row, "SID"));
                if (student == null || !text(student, "Class_ID").equals(text(row, "Class_ID"))) {
                    throw new SchoolServer.ApiError("请选择该班级的孩子");
                }
                JsonObject link = null;
                for (JsonObject p : Store.where("parents", "SID", text(row, "SID"))) {
                    if (r.uid().equals(text(p, "User_ID"))) {
                        link = p;
                    }
                }
                if (link == null) {
                    link = new JsonObject();
                    link.addProperty("SID", text(row, "SID"));
                    link.addProperty("User_ID", r.uid());
                    link.addProperty("Role", "0");
                    Store.table("parents").add(link);
                }
                link.addProperty("Rela", text(row, "Rela"));
            }
            r.user.addProperty("IsInitialize", "0");
            r.user.addProperty("ChildTime", System.currentTimeMillis());
            r.message = "保存成功";
            return null;
        });
        route("/Api/Class/ApiGetUserClassList", r -> classList(r.user));
        route("/Api/AppMenu/ApiGetMenuList", r -> menus(r.param("School_ID"), null));
        route("/Api/AppMenu/ApiGetUserLimitList", r -> {
            if ("1".equals(r.param("IsClear"))) {
                Store.clearDots(r.uid(), "500");
            }
            return menus(r.param("School_ID"), r.user);
        });
        route("/Api/Personal/ApiStudentClassList", r -> children(r.user));
        route("/Api/User/LoginOut", r -> {
            Store.tokens.remove(r.token);
            r.message = "已退出登录";
            return null;
        });
        route("/Api/User/SetPushOptions", r -> {
            JsonObject data = new JsonObject();
            for (String k : new String[] {"PushStatus", "PushSound", "PushShock"}) {
                if (!r.param(k).isEmpty()) {
                    r.user.addProperty(k, Integer.parseInt(r.param(k).trim()));
                }
                data.addProperty(k, r.user.has(k) ? r.user.get(k).getAsInt() : 1);
            }
            r.user.addProperty("PushChannelId", r.param("PushChannelId"));
            r.message = "设置成功";
            return data;
        });
    }

    static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static void checkCode(String mobile, String code) throws SchoolServer.ApiError {
        if (!code.equals(Store.codes.get(mobile))) {
            throw new SchoolServer.ApiError("验证码错误");
        }
        Store.codes.remove(mobile);
    }

    /** The Data of login / auto-login: the user's fields as entry.UserInfo reads them. */
    static JsonObject userData(JsonObject user, String token) {
        JsonObject d = user.deepCopy();
        d.remove("Password");
        JsonObject school = Store.find("schools", "School_ID", text(user, "School_ID"));
        d.addProperty("School_Name", text(school, "School_Name"));
        if (school != null && text(d, "CityCode").isEmpty()) {
            d.addProperty("CityCode", text(school, "CityCode"));
            d.addProperty("CityName", text(school, "CityName"));
        }
        d.addProperty("UserToken", token);
        d.add("UserClass", classList(user));
        d.add("UserBind", user.has("UserBind") ? user.get("UserBind").deepCopy() : new JsonArray());
        return d;
    }

    /** The classes the user belongs to in the current role (UserType), as entry.ClassVO. */
    static JsonArray classList(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject m : Store.where("members", "User_ID", text(user, "User_ID"))) {
            JsonObject cls = Store.find("classes", "Class_ID", text(m, "Class_ID"));
            if (cls != null && text(m, "UserType").equals(text(user, "UserType"))) {
                out.add(classVO(cls, m));
            }
        }
        return out;
    }

    /** A class as entry.ClassVO, with the member's Role/Status/UserType when member is given. */
    static JsonObject classVO(JsonObject cls, JsonObject member) {
        JsonObject c = cls.deepCopy();
        JsonObject creator = Store.user(text(cls, "Creator"));
        c.addProperty("ClassID", text(cls, "Class_ID"));
        c.addProperty("User_ID", text(cls, "Creator"));
        c.addProperty("TrueName", text(creator, "TrueName"));
        c.addProperty("IsJoin", "1");
        c.addProperty("CanSendMsg", "1");
        c.addProperty("CanCall", "1");
        c.addProperty("Type", "1");
        if (member != null) {
            c.addProperty("Role", text(member, "Role"));
            c.addProperty("Status", text(member, "Status"));
            c.addProperty("UserType", text(member, "UserType"));
            if ("2".equals(text(member, "UserType"))) {
                StringBuilder kids = new StringBuilder();
                for (JsonObject st : linkedChildren(text(member, "User_ID"), text(cls, "Class_ID"))) {
                    kids.append(kids.length() > 0 ? "、" : "").append(text(st, "TrueName"));
                }
                c.addProperty("Class_NickName", kids.toString());
            }
        }
        return c;
    }

    /** Students of a class linked to a parent. */
    static List<JsonObject> linkedChildren(String parentId, String classId) {
        List<JsonObject> out = new java.util.ArrayList<JsonObject>();
        for (JsonObject p : Store.where("parents", "User_ID", parentId)) {
            JsonObject st = Store.find("students", "SID", text(p, "SID"));
            if (st != null && classId.equals(text(st, "Class_ID"))) {
                out.add(st);
            }
        }
        return out;
    }

    /**
     * A parent's children per class (entry.StudentVO); a class where no child is linked yet gives
     * one row with SID "0" (the app asks the parent to complete the child's details).
     */
    static JsonArray children(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject m : Store.where("members", "User_ID", text(user, "User_ID"))) {
            JsonObject cls = Store.find("classes", "Class_ID", text(m, "Class_ID"));
            if (cls == null || !"2".equals(text(m, "UserType"))) {
                continue;
            }
            List<JsonObject> kids = linkedChildren(text(user, "User_ID"), text(cls, "Class_ID"));
            if (kids.isEmpty()) {
                JsonObject none = new JsonObject();
                none.addProperty("SID", "0");
                none.addProperty("TrueName", "");
                kids.add(none);
            }
            for (JsonObject st : kids) {
                JsonObject v = new JsonObject();
                v.addProperty("SID", text(st, "SID"));
                v.addProperty("TrueName", text(st, "TrueName"));
                v.addProperty("Class_ID", text(cls, "Class_ID"));
                v.addProperty("Name", text(cls, "Name"));
                v.addProperty("Class_NO", text(cls, "Class_NO"));
                v.addProperty("SeasonID", text(cls, "SeasonID"));
                v.addProperty("Season_Name", text(cls, "Season_Name"));
                v.addProperty("Status", text(m, "Status"));
                v.addProperty("URL", text(st, "URL"));
                v.addProperty("IsInitialize", "0");
                v.add("Parent", parentVOs(text(st, "SID")));
                out.add(v);
            }
        }
        return out;
    }

    /** The parents linked to a student, as entry.ParentVO. */
    static JsonArray parentVOs(String sid) {
        JsonArray out = new JsonArray();
        for (JsonObject p : Store.where("parents", "SID", sid)) {
            JsonObject u = Store.user(text(p, "User_ID"));
            JsonObject v = new JsonObject();
            v.addProperty("User_ID", text(p, "User_ID"));
            v.addProperty("SID", sid);
            v.addProperty("TrueName", text(u, "TrueName"));
            v.addProperty("UserName", text(u, "UserName"));
            v.addProperty("Phone", text(u, "UserName"));
            v.addProperty("Rela", text(p, "Rela"));
            v.addProperty("URL", text(u, "URL"));
            v.addProperty("IsInitialize", text(u, "IsInitialize"));
            v.addProperty("Role", text(p, "Role"));
            v.addProperty("Type", "2");
            out.add(v);
        }
        return out;
    }

    /**
     * All menus (entry.MenuVO) with the school's MenuStatus (a school switches menus off through
     * its MenuOff list; with no school each menu's MenuDefault); with a user, also LimitStatus 1
     * for the menus the user manages (school admin UType "2": all of its school's menus).
     */
    static JsonArray menus(String schoolId, JsonObject user) {
        JsonObject school = Store.find("schools", "School_ID", schoolId);
        boolean admin = user != null && school != null && "2".equals(text(user, "UType"))
                && schoolId.equals(text(user, "School_ID"));
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.table("menus")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            String id = text(m, "MenuID");
            boolean on = "1".equals(text(m, "MenuDefault"));
            if (school != null) {
                on = true;
                for (JsonElement off : school.has("MenuOff") ? school.getAsJsonArray("MenuOff") : new JsonArray()) {
                    on &= !id.equals(off.getAsString());
                }
            }
            m.addProperty("MenuStatus", on ? 1 : 0);
            if (user != null) {
                boolean grant = admin;
                for (JsonObject l : Store.where("menuLimits", "MenuID", id)) {
                    grant |= text(user, "User_ID").equals(text(l, "User_ID")) && schoolId.equals(text(l, "School_ID"));
                }
                m.addProperty("LimitStatus", grant ? 1 : 0);
            }
            out.add(m);
        }
        return out;
    }
}
