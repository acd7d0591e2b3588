// Stand-in for the school server's settings and "my" page paths (J9, J51-J53, J55): app version
// check, user info and points, avatar, phone number, children and relatives, share text, feedback,
// done against the in-memory Store. Push options (J8) are AccountApi's SetPushOptions.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.open;
import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class SettingsApi {

    static final String MEDIA = "http://media.example:8080";

    private SettingsApi() {
    }

    static void register() {
        open("/Api/AppVersion/ApiGetAndroidVersion", r -> {
            JsonObject v = newer(r.param("sgVersionNO"));
            JsonObject d = new JsonObject();
            d.addProperty("IsNeed", v == null ? "0" : "1");
            d.addProperty("VersionNo", v == null ? r.param("sgVersionNO") : text(v, "VersionNo"));
            d.addProperty("VersionUrl", text(v, "VersionUrl"));
            d.addProperty("IsEnforce", v == null ? "0" : text(v, "IsEnforce"));
            return d;
        });
        route("/Api/Personal/ApiGetUserInfo", r -> AccountApi.userData(r.user, r.token));
        route("/Api/Activity/GetUserPoint", r -> Store.number(r.user, "Point"));
        route("/Api/Personal/ApiChangeUserPhoto", r -> {
            if (r.files.size() == 0) {
                throw new SchoolServer.ApiError("请选择头像");
            }
            String url = text(r.files.get(0).getAsJsonObject(), "URL");
            String base = "/Upload/Avatar/" + r.uid() + "/" + r.uid();
            byte[] img = SchoolServer.uploads.get(url.substring(MEDIA.length()));
            SchoolServer.uploads.put(base + "_60", img);
            SchoolServer.uploads.put(base + "_100", img);
            JsonObject d = new JsonObject();
            d.addProperty("URL", url);
            d.addProperty("Thumb_Url_60", MEDIA + base + "_60");
            d.addProperty("Thumb_Url_100", MEDIA + base + "_100");
            for (String k : new String[] {"URL", "Thumb_Url_60", "Thumb_Url_100"}) {
                r.user.addProperty(k, text(d, k));
            }
            r.user.addProperty("AvatarTime", System.currentTimeMillis());
            r.message = "头像已更换";
            return d;
        });
        route("/Api/User/ApiSetPhone", r -> {
            String mobile = r.need("UserName");
            if (Store.find("users", "UserName", mobile) != null) {
                throw new SchoolServer.ApiError("该手机号已被注册");
            }
            if (!r.need("CheckCode").equals(Store.codes.get(mobile))) {
                throw new SchoolServer.ApiError("验证码错误");
            }
            Store.codes.remove(mobile);
            r.user.addProperty("UserName", mobile);
            r.message = "手机号修改成功";
            return null;
        });
        route("/Api/Personal/ApiAppStudentClassList", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : AccountApi.children(r.user)) {
                JsonObject c = e.getAsJsonObject();
                if (!"0".equals(text(c, "SID"))) {
                    c.add("parents", c.remove("Parent"));
                    c.addProperty("Class_Name", text(c, "Name")); // ChildrenChooesActivity (student leave)
                    out.add(c);
                }
            }
            return out;
        });
        route("/Api/Personal/ApiGetOtherParentsInfo", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject mine : Store.where("parents", "User_ID", r.uid())) {
                JsonObject st = Store.find("students", "SID", text(mine, "SID"));
                for (JsonElement e : AccountApi.parentVOs(text(mine, "SID"))) {
                    JsonObject p = e.getAsJsonObject();
                    if (!r.uid().equals(text(p, "User_ID"))) {
                        p.addProperty("TrueName", text(st, "TrueName") + "的" + text(p, "Rela"));
                        p.addProperty("classid", text(st, "Class_ID"));
                        out.add(p);
                    }
                }
            }
            return out;
        });
        route("/Api/User/ApiEditStuParent", r -> {
            JsonObject p = link(r.need("User_ID"), text(myChild(r), "SID"));
            if (p == null) {
                throw new SchoolServer.ApiError("该家属不存在");
            }
            p.addProperty("Rela", r.need("Rela"));
            r.message = "修改成功";
            return null;
        });
        route("/Api/Common/ApiFeedback", r -> {
            JsonObject f = new JsonObject();
            f.addProperty("User_ID", r.uid());
            f.addProperty("Content", r.need("Content"));
            f.addProperty("Time", System.currentTimeMillis());
            Store.table("feedbacks").add(f);
            r.message = "感谢您的反馈";
            return null;
        });
    }

    /** The newest release in the store's appVersions that is newer than version, or null. */
    static JsonObject newer(String version) {
        JsonObject best = null;
        for (JsonElement e : Store.table("appVersions")) {
            JsonObject v = e.getAsJsonObject();
            if (compare(text(v, "VersionNo"), best == null ? version : text(best, "VersionNo")) > 0) {
                best = v;
            }
        }
        return best;
    }

    /** Compares dotted version numbers part by part ("1.10" is newer than "1.9"). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long part(String[] p, int i) {
        try {
            return i < p.length ? Long.parseLong(p[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The student of parameter SID, when the caller is one of the student's parents. */
    private static JsonObject myChild(SchoolServer.Req r) throws SchoolServer.ApiError {
        JsonObject st = Store.find("students", "SID", r.param("SID"));
        if (st == null || link(r.uid(), text(st, "SID")) == null) {
            throw new SchoolServer.ApiError("只能管理自己孩子的家属");
        }
        return st;
    }

    private static JsonObject link(String userId, String sid) {
        for (JsonObject p : Store.where("parents", "SID", sid)) {
            if (userId.equals(text(p, "User_ID"))) {
                return p;
            }
        }
        return null;
    }
}
