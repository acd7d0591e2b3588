// Stand-in for the school server's profile paths that the app's code does not name (J41, J51, J53,
// J2 binding): the city list, profile save, background themes, a child's name, QQ/WeChat binding,
// done against the in-memory Store.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static schoolserver.SchoolServer.open;
import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

/**
 * Registers the profile handlers with SchoolServer; register() has to run before any of these
 * paths answer. Most handlers work on the caller's user row (r.user), change it in place and
 * answer with AccountApi.userData of that row, or throw SchoolServer.ApiError with a message. The
 * city list merges the schools' cities with the fixed list and keeps each code once. The bind path
 * can also work without a logged-in user: it then checks the mobile number and code, takes that
 * user and issues a new token.
 */
final class ProfileApi {

    /** Cities offered besides those of the schools: code, name. */
    private static final String[][] CITIES = {
        {"110100", "北京市"}, {"310100", "上海市"}, {"330100", "杭州市"}, {"320100", "南京市"},
        {"440100", "广州市"}, {"440300", "深圳市"}, {"510100", "成都市"}, {"420100", "武汉市"},
    };
    /** Background themes of the "my" page: id, name. */
    private static final String[][] THEMES = {
        {"1", "向日葵"}, {"2", "蓝天"}, {"3", "草地"}, {"4", "星空"},
    };

    private ProfileApi() {
    }

    static void register() {
        open("/Api/Common/ApiGetCityList", r -> {
            JsonArray out = new JsonArray();
            java.util.Set<String> seen = new java.util.HashSet<String>();
            for (JsonElement e : Store.table("schools")) {
                addCity(out, seen, text(e.getAsJsonObject(), "CityCode"), text(e.getAsJsonObject(), "CityName"));
            }
            for (String[] c : CITIES) {
                addCity(out, seen, c[0], c[1]);
            }
            return out;
        });
        route("/Api/Personal/ApiUpdateUserInfo", r -> {
            r.user.addProperty("TrueName", r.need("TrueName"));
            for (String k : new String[] {"Sex", "Course", "CourseName", "BirthDay", "Email"}) {
                r.user.addProperty(k, r.param(k).trim());
            }
            r.message = "保存成功";
            return AccountApi.userData(r.user, r.token);
        });
        for (String[] t : THEMES) {
            java.awt.Color c = java.awt.Color.getHSBColor(Integer.parseInt(t[0]) / 5f, 0.5f, 0.9f);
            SchoolServer.picture("/sourcefile/themes/theme" + t[0] + ".png", 640, 360, c);
            SchoolServer.picture("/sourcefile/themes/theme" + t[0] + "_s.png", 160, 90, c);
        }
        route("/Api/Personal/ApiGetThemesList", r -> {
            JsonArray out = new JsonArray();
            for (String[] t : THEMES) {
                out.add(theme(t));
            }
            return out;
        });
        route("/Api/Personal/ApiSetUserThemes", r -> {
            String id = r.need("ThemesID");
            for (String[] t : THEMES) {
                if (t[0].equals(id)) {
                    r.user.addProperty("Themes_URL", text(theme(t), "ThemesURL"));
                    r.message = "背景已更换";
                    return AccountApi.userData(r.user, r.token);
                }
            }
            throw new SchoolServer.ApiError("背景不存在");
        });
        route("/Api/Personal/ApiEditStudentName", r -> {
            String sid = r.need("SID");
            boolean mine = false;
            for (JsonObject p : Store.where("parents", "SID", sid)) {
                mine |= r.uid().equals(text(p, "User_ID"));
            }
            JsonObject student = Store.find("students", "SID", sid);
            if (student == null || !mine) {
                throw new SchoolServer.ApiError("只能修改自己孩子的姓名");
            }
            student.addProperty("TrueName", r.need("TrueName"));
            r.message = "修改成功";
            return null;
        });
        open("/Api/User/ApiUserBind", r -> {
            String type = r.need("BindType");
            String openId = r.need("OpenID");
            JsonObject u = r.user;
            String token = r.token;
            if (u == null || !r.param("Mobile").isEmpty()) {
                String mobile = r.need("Mobile");
                u = Store.find("users", "UserName", mobile);
                if (u == null) {
                    throw new SchoolServer.ApiError("该手机号未注册");
                }
                if (!r.need("Code").equals(Store.codes.get(mobile))) {
                    throw new SchoolServer.ApiError("验证码错误");
                }
                Store.codes.remove(mobile);
                token = Store.issueToken(u);
            }
            JsonArray binds = u.has("UserBind") ? u.getAsJsonArray("UserBind") : new JsonArray();
            for (int i = binds.size() - 1; i >= 0; i--) {
                if (type.equals(text(binds.get(i).getAsJsonObject(), "BindType"))) {
                    binds.remove(i);
                }
            }
            JsonObject b = new JsonObject();
            b.addProperty("BindType", type);
            b.addProperty("OpenID", openId);
            b.addProperty("NickName", r.param("NickName"));
            binds.add(b);
            u.add("UserBind", binds);
            r.message = "绑定成功";
            return AccountApi.userData(u, token);
        });
    }

    private static void addCity(JsonArray out, java.util.Set<String> seen, String code, String name) {
        if (!code.isEmpty() && seen.add(code)) {
            JsonObject c = new JsonObject();
            c.addProperty("CityCode", code);
            c.addProperty("CityName", name);
            out.add(c);
        }
    }

    private static JsonObject theme(String[] t) {
        JsonObject o = new JsonObject();
        o.addProperty("ThemesID", t[0]);
        o.addProperty("ThemesName", t[1]);
        o.addProperty("ThemesURL", "http://api.example:8080/sourcefile/themes/theme" + t[0] + ".png");
        o.addProperty("ThemesThumbURL", "http://api.example:8080/sourcefile/themes/theme" + t[0] + "_s.png");
        o.addProperty("ThemesIsNew", "0");
        o.addProperty("ThemesIsMember", "0");
        o.addProperty("ThemesStatus", "1");
        return o;
    }
}
