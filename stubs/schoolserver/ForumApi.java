// Stand-in for the school server's class circle and blog paths (J15-J19): feeds, posts, likes,
// comments, sign-ups, reports, another user's profile, done against the in-memory Store.
// Tables: "forums" (CF_ID, Title, PublishUserID, PublishUserType, Classes [Class_ID], ClassKindID,
// KindID, EnterDate, EnterEDate, Enter [{User_ID, UserType, SIDs}]) and "blogs" (CF_ID, Title,
// PublishUserID, PublishUserType, School_ID, IfComment), both with PublishDate, CreateTimelog and
// UpdateTime (ms), Deleted/DelTime, SourceFile [{SF_ID, URL, Thumb_Url_100}], Good [{User_ID,
// UserType, TrueName}] and Comment [{AddUser, User_ID, UserType, CommentContent, AddTime}];
// "exposes" (CF_ID, User_ID) holds reports.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static schoolserver.SchoolServer.open;
import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class ForumApi {

    /** ClassKindID to the kind name the app shows and filters on (Constant.SEARCH_PART). */
    private static final String[] KINDS = {"", "班级动态", "班级资料", "班级相册", "", "活动报名"};
    /** Album kinds of class photos (ClassKindID 3): KindID, KindName. */
    private static final String[][] ALBUMS = {{"31", "班级活动"}, {"32", "校园生活"}, {"33", "学生作品"}};
    private static long lastTime;

    private ForumApi() {
    }

    interface Posts {
        /** The viewer's posts of this feed, deleted ones included. */
        List<JsonObject> of(SchoolServer.Req r) throws SchoolServer.ApiError;
    }

    static void register() {
        Posts mine = r -> filter("forums", f -> !disjoint(classes(f), myClasses(r.user)));
        Posts wide = r -> {
            if (!schoolManager(r.user)) {
                throw new SchoolServer.ApiError("无权查看全校圈子");
            }
            return filter("forums", f -> "1".equals(text(f, "PublishUserType")) && inSchool(f, text(r.user, "School_ID")));
        };
        feed("/Api/APPCloudForum/ApiGetForumFreshList", "/Api/APPCloudForum/ApiGetForumLoadMoreList", mine, "100");
        feed("/Api/APPCloudForum/ApiGetSchoolTForumFreshList", "/Api/APPCloudForum/ApiGetSchoolTForumLoadMoreList",
                wide, null);
        route("/Api/APPCloudForum/ApiGetPersonalForumList", r -> {
            String uid = r.need("User_ID"), type = r.need("User_Type");
            boolean self = uid.equals(r.uid()) && type.equals(text(r.user, "UserType"));
            return page(r, filter("forums", f -> uid.equals(text(f, "PublishUserID")) && type.equals(text(f, "PublishUserType"))
                    && (self || !disjoint(classes(f), myClasses(r.user)))), 0);
        });
        route("/api/AppCloudForum/ApiGetForumInfo", r -> one(view(forum(r), r.user)));
        route("/Api/AppCloudForum/ApiAddForumInfo", r -> {
            Set<String> cls = new LinkedHashSet<String>(Arrays.asList(r.param("ClassList").split(",")));
            cls.remove("");
            if (cls.isEmpty() || !myClasses(r.user).containsAll(cls)) {
                throw new SchoolServer.ApiError("请选择您所在的班级");
            }
            String kind = r.param("ClassKindID").isEmpty() ? "1" : r.param("ClassKindID");
            if (!Arrays.asList("1", "2", "3", "5").contains(kind)) {
                throw new SchoolServer.ApiError("类别无效");
            }
            if ("3".equals(kind) && r.files.size() == 0) {
                throw new SchoolServer.ApiError("班级相册必须上传图片");
            }
            JsonObject f = post(r, "forums");
            JsonArray ca = new JsonArray();
            cls.forEach(ca::add);
            f.add("Classes", ca);
            f.addProperty("ClassKindID", kind);
            for (String k : new String[] {"KindID", "EnterDate", "EnterEDate", "FavorSource"}) {
                f.addProperty(k, r.param(k));
            }
            f.add("Enter", new JsonArray());
            List<String> others = new ArrayList<String>();
            for (String c : cls) {
                for (JsonObject m : Store.where("members", "Class_ID", c)) {
                    if (!r.uid().equals(text(m, "User_ID")) && !others.contains(text(m, "User_ID"))) {
                        others.add(text(m, "User_ID"));
                    }
                }
            }
            Store.dot(others, "100");
            r.message = "发布成功";
            return null;
        });
        route("/Api/ClassPhoto/ApiGetClassPhotoKind", r -> {
            JsonArray out = new JsonArray();
            for (String[] a : ALBUMS) {
                JsonObject k = new JsonObject();
                k.addProperty("KindID", a[0]);
                k.addProperty("KindName", a[1]);
                k.addProperty("ClassKindID", r.param("ClassKindID"));
                k.addProperty("KindStatus", "1");
                out.add(k);
            }
            return out;
        });
        route("/api/Common/ApiAddGood", r -> good(r, forum(r)));
        route("/api/Common/ApiAddComment", r -> comment(r, forum(r)));
        route("/api/Common/ApiDelCloudForumComment", r -> delComment(r, forum(r)));
        route("/api/Common/ApiDelCloudForum", r -> delete(r, forum(r)));
        route("/api/Common/ApiAddExpose", r -> {
            JsonObject e = new JsonObject();
            e.addProperty("CF_ID", r.need("CF_ID"));
            e.addProperty("User_ID", r.uid());
            Store.table("exposes").add(e);
            r.message = "举报成功";
            return null;
        });
        route("/api/Common/ApiGetShareUrl", r -> "http://app.example:8080/www/Share/Forum.html?CF_ID=" + text(forum(r), "CF_ID"));
        route("/Api/Common/ApiGetBlogShareUrl", r -> "http://app.example:8080/www/Share/Blog.html?CF_ID=" + text(blog(r), "CF_ID"));
        open("/www/Share/Forum.html", r -> shared("班级圈", Store.find("forums", "CF_ID", r.param("CF_ID"))));
        open("/www/Share/Blog.html", r -> shared("博文", Store.find("blogs", "CF_ID", r.param("CF_ID"))));
        route("/api/Common/ApiAddEnterName", r -> {
            JsonObject f = forum(r);
            if (!"5".equals(text(f, "ClassKindID"))) {
                throw new SchoolServer.ApiError("该内容不是活动报名");
            }
            JsonObject mineEntry = entry(f, r.user);
            if ("1".equals(r.param("Type")) && mineEntry == null) {
                if (new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()).compareTo(text(f, "EnterEDate")) > 0) {
                    throw new SchoolServer.ApiError("报名已截止");
                }
                JsonObject e = new JsonObject();
                e.addProperty("User_ID", r.uid());
                e.addProperty("UserType", text(r.user, "UserType"));
                JsonArray sids = new JsonArray();
                for (String c : classes(f)) {
                    for (JsonObject st : AccountApi.linkedChildren(r.uid(), c)) {
                        sids.add(text(st, "SID"));
                    }
                }
                e.add("SIDs", sids);
                f.getAsJsonArray("Enter").add(e);
            } else if ("0".equals(r.param("Type")) && mineEntry != null) {
                f.getAsJsonArray("Enter").remove(mineEntry);
            }
            touch(f);
            r.message = "1".equals(r.param("Type")) ? "报名成功" : "已取消报名";
            return null;
        });
        route("/api/AppCloudForum/ApiGetEnterNamePerson", r -> one(enterVO(forum(r), r.user)));
        route("/api/AppCloudForum/ApiRemoveEnterName", r -> {
            JsonObject f = forum(r);
            if (!isAuthor(f, r.user)) {
                throw new SchoolServer.ApiError("只有发起人可以取消报名");
            }
            String id = r.need("ID");
            JsonArray enter = f.getAsJsonArray("Enter");
            for (int i = enter.size() - 1; i >= 0; i--) {
                JsonObject e = enter.get(i).getAsJsonObject();
                if ("1".equals(r.param("UserType")) && "1".equals(text(e, "UserType")) && id.equals(text(e, "User_ID"))) {
                    enter.remove(i);
                } else if ("2".equals(r.param("UserType")) && "2".equals(text(e, "UserType"))) {
                    e.getAsJsonArray("SIDs").remove(new com.google.gson.JsonPrimitive(id));
                    if (e.getAsJsonArray("SIDs").size() == 0) {
                        enter.remove(i);
                    }
                }
            }
            touch(f);
            r.message = "已取消";
            return null;
        });
        route("/api/User/ApiGetOtherUser", r -> {
            JsonObject u = Store.user(r.need("UserID"));
            if (u == null) {
                throw new SchoolServer.ApiError("用户不存在");
            }
            JsonObject d = u.deepCopy();
            d.remove("Password");
            d.remove("UserBind");
            d.addProperty("UserType", r.param("UserType"));
            d.add("UserClass", AccountApi.classList(d));
            return d;
        });

        // ---- blog: teachers of the viewer's school ----
        Posts blogs = r -> {
            if (text(r.user, "School_ID").isEmpty()) {
                throw new SchoolServer.ApiError("您还没有加入学校");
            }
            return filter("blogs", b -> text(r.user, "School_ID").equals(text(b, "School_ID")));
        };
        feed("/Api/AppCloudBlog/ApiGetTBlogFreshList", "/Api/AppCloudBlog/ApiGetTBlogLoadMoreList", blogs, "102");
        feed("/Api/AppCloudBlog/ApiGetPersonalBlogFreshList", null,
                r -> filter("blogs", b -> isAuthor(b, r.user)), null);
        route("/Api/AppCloudBlog/ApiGetTBlogInfo", r -> one(view(blog(r), r.user)));
        route("/Api/AppCloudBlog/ApiAddBlogInfo", r -> {
            String school = text(r.user, "School_ID");
            if (school.isEmpty() || !"1".equals(text(r.user, "UserType")) || !school.equals(r.param("SchoolList"))) {
                throw new SchoolServer.ApiError("只有本校教师可以发表博文");
            }
            if (r.param("Title").trim().isEmpty() && r.files.size() == 0) {
                throw new SchoolServer.ApiError("描述一下吧");
            }
            JsonObject b = post(r, "blogs");
            b.addProperty("School_ID", school);
            b.addProperty("IfComment", "0".equals(r.param("ifComment")) ? 0 : 1);
            List<String> teachers = new ArrayList<String>();
            for (JsonObject u : Store.where("users", "School_ID", school)) {
                if (!r.uid().equals(text(u, "User_ID"))) {
                    teachers.add(text(u, "User_ID"));
                }
            }
            Store.dot(teachers, "102");
            r.message = "发布成功";
            return null;
        });
        route("/Api/AppCloudBlog/ApiAddBlogGood", r -> good(r, blog(r)));
        route("/Api/AppCloudBlog/ApiAddBlogComment", r -> {
            JsonObject b = blog(r);
            if (b.get("IfComment").getAsInt() != 1) {
                throw new SchoolServer.ApiError("该博文不允许评论");
            }
            return comment(r, b);
        });
        route("/Api/AppCloudBlog/ApiDelCloudBlogComment", r -> delComment(r, blog(r)));
        route("/Api/AppCloudBlog/ApiDelCloudBlog", r -> delete(r, blog(r)));
    }

    // ---- feeds ----

    /**
     * A fresh list (Timelog = the last GetDataTime, 0 = all: NewData newer, UpdateData changed,
     * DeleteData {CF_IDS "[..]"} deleted since) and a load-more list (NewData older than Timelog).
     * Reading the fresh list clears the viewer's dots of key dot.
     */
    private static void feed(String fresh, String more, Posts posts, String dot) {
        route(fresh, r -> {
            if (dot != null) {
                Store.clearDots(r.uid(), dot);
            }
            long since = time(r);
            List<JsonObject> all = posts.of(r);
            JsonObject d = page(r, all, since);
            JsonArray upd = new JsonArray();
            List<String> del = new ArrayList<String>();
            for (JsonObject p : all) {
                if (p.has("Deleted") && since > 0 && Store.number(p, "DelTime") >= since) {
                    del.add(text(p, "CF_ID"));
                } else if (!p.has("Deleted") && Store.number(p, "UpdateTime") >= since) {
                    upd.add(view(p, r.user));
                }
            }
            d.add("UpdateData", upd);
            if (!del.isEmpty()) {
                JsonObject ids = new JsonObject();
                ids.addProperty("CF_IDS", del.toString().replace(" ", ""));
                d.add("DeleteData", ids);
            }
            return d;
        });
        if (more != null) {
            route(more, r -> page(r, posts.of(r), -time(r)));
        }
    }

    /**
     * {GetDataTime, NewData}: the newest Top (20) live posts; since > 0 those created from then
     * on, since < 0 those created before -since, 0 (or a personal list's Timelog) as the Timelog
     * parameter says: all when 0, older than it otherwise.
     */
    private static JsonObject page(SchoolServer.Req r, List<JsonObject> posts, long since) {
        long t = since == 0 ? -time(r) : since;
        int top = r.param("Top").isEmpty() ? 20 : Integer.parseInt(r.param("Top").trim());
        List<JsonObject> live = new ArrayList<JsonObject>();
        for (JsonObject p : posts) {
            long c = Store.number(p, "CreateTimelog");
            if (!p.has("Deleted") && (t > 0 ? c >= t : t == 0 || c < -t)) {
                live.add(p);
            }
        }
        live.sort((a, b) -> Long.compare(Store.number(b, "CreateTimelog"), Store.number(a, "CreateTimelog")));
        JsonArray out = new JsonArray();
        for (int i = 0; i < live.size() && i < top; i++) {
            out.add(view(live.get(i), r.user));
        }
        JsonObject d = new JsonObject();
        d.addProperty("GetDataTime", String.valueOf(System.currentTimeMillis()));
        d.add("NewData", out);
        return d;
    }

    private static long time(SchoolServer.Req r) {
        String v = r.param("Timelog").isEmpty() ? r.param("TimeLog") : r.param("Timelog");
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- posts ----

    interface Where {
        boolean ok(JsonObject o);
    }

    private static List<JsonObject> filter(String table, Where t) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Store.table(table)) {
            if (t.ok(e.getAsJsonObject())) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject post(SchoolServer.Req r, String table) {
        long now = tick();
        JsonObject p = new JsonObject();
        p.addProperty("CF_ID", Store.newId(table, "CF_ID"));
        p.addProperty("Title", r.param("Title").trim());
        p.addProperty("PublishUserID", r.uid());
        p.addProperty("PublishUserType", text(r.user, "UserType"));
        p.addProperty("PublishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        p.addProperty("CreateTimelog", String.valueOf(now));
        p.addProperty("UpdateTime", now);
        p.add("SourceFile", r.sources(1));
        p.add("Good", new JsonArray());
        p.add("Comment", new JsonArray());
        Store.table(table).add(p);
        return p;
    }

    /** A live forum post the viewer may see (parameter CF_ID). */
    private static JsonObject forum(SchoolServer.Req r) throws SchoolServer.ApiError {
        JsonObject f = live("forums", r);
        if (!isAuthor(f, r.user) && disjoint(classes(f), myClasses(r.user)) && !(schoolManager(r.user)
                && "1".equals(text(f, "PublishUserType")) && inSchool(f, text(r.user, "School_ID")))) {
            throw new SchoolServer.ApiError("无权查看该内容");
        }
        return f;
    }

    private static JsonObject blog(SchoolServer.Req r) throws SchoolServer.ApiError {
        JsonObject b = live("blogs", r);
        if (!text(r.user, "School_ID").equals(text(b, "School_ID"))) {
            throw new SchoolServer.ApiError("无权查看该博文");
        }
        return b;
    }

    /** The page a share link opens: the post's text. */
    private static SchoolServer.Page shared(String kind, JsonObject p) {
        return ChatApi.page(kind, p == null || p.has("Deleted") ? "<p>该条内容已被删除</p>" : "<p>" + text(p, "Title") + "</p>");
    }

    private static JsonObject live(String table, SchoolServer.Req r) throws SchoolServer.ApiError {
        JsonObject p = Store.find(table, "CF_ID", r.need("CF_ID"));
        if (p == null || p.has("Deleted")) {
            throw new SchoolServer.ApiError("该条内容已被删除");
        }
        return p;
    }

    /** Now in ms, later than any time given before (posts' times order them and mark changes). */
    private static long tick() {
        return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
    }

    private static void touch(JsonObject p) {
        p.addProperty("UpdateTime", tick());
    }

    private static boolean isAuthor(JsonObject p, JsonObject viewer) {
        return text(viewer, "User_ID").equals(text(p, "PublishUserID")) && text(viewer, "UserType").equals(text(p, "PublishUserType"));
    }

    private static Object good(SchoolServer.Req r, JsonObject p) {
        JsonArray goods = p.getAsJsonArray("Good");
        for (int i = goods.size() - 1; i >= 0; i--) {
            if (same(goods.get(i).getAsJsonObject(), r.user)) {
                goods.remove(i);
            }
        }
        if ("1".equals(r.param("Type"))) {
            JsonObject g = new JsonObject();
            g.addProperty("User_ID", r.uid());
            g.addProperty("UserType", text(r.user, "UserType"));
            goods.add(g);
        }
        touch(p);
        return name(r.user);
    }

    private static Object comment(SchoolServer.Req r, JsonObject p) throws SchoolServer.ApiError {
        String text = r.need("Comment");
        JsonObject c = new JsonObject();
        c.addProperty("AddUser", r.uid());
        c.addProperty("User_ID", r.uid());
        c.addProperty("UserType", text(r.user, "UserType"));
        c.addProperty("CommentContent", text);
        c.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        p.getAsJsonArray("Comment").add(c);
        touch(p);
        if (!isAuthor(p, r.user)) {
            Store.dot(java.util.Collections.singletonList(text(p, "PublishUserID")), p.has("Classes") ? "100" : "102");
        }
        r.message = "评论成功";
        JsonObject d = name(r.user);
        d.addProperty("AddTime", text(c, "AddTime"));
        return d;
    }

    private static Object delComment(SchoolServer.Req r, JsonObject p) throws SchoolServer.ApiError {
        String at = r.need("AddTime");
        JsonArray cs = p.getAsJsonArray("Comment");
        for (int i = 0; i < cs.size(); i++) {
            JsonObject c = cs.get(i).getAsJsonObject();
            if (at.equals(text(c, "AddTime"))) {
                if (!same(c, r.user) && !isAuthor(p, r.user)) {
                    throw new SchoolServer.ApiError("只能删除自己的评论");
                }
                cs.remove(i);
                touch(p);
                r.message = "删除成功";
                return null;
            }
        }
        throw new SchoolServer.ApiError("评论不存在");
    }

    private static Object delete(SchoolServer.Req r, JsonObject p) throws SchoolServer.ApiError {
        if (!isAuthor(p, r.user)) {
            throw new SchoolServer.ApiError("只能删除自己发布的内容");
        }
        p.addProperty("Deleted", true);
        p.addProperty("DelTime", tick());
        r.message = "删除成功";
        return null;
    }

    // ---- views (entry.CFVO / BLOGVO / EnterVO as the viewer sees them) ----

    static JsonObject view(JsonObject p, JsonObject viewer) {
        JsonObject v = p.deepCopy();
        JsonObject author = Store.user(text(p, "PublishUserID"));
        v.addProperty("PublishUser", text(author, "TrueName"));
        v.addProperty("URL", text(author, "URL"));
        v.addProperty("CanDel", isAuthor(p, viewer) ? "yes" : "no");
        v.addProperty("AmIIsFavor", FavoriteWebApi.favored(text(viewer, "User_ID"), p.has("Classes") ? "forums" : "blogs", text(p, "CF_ID"), ""));
        for (JsonElement e : v.getAsJsonArray("Good")) {
            e.getAsJsonObject().addProperty("TrueName", text(Store.user(text(e.getAsJsonObject(), "User_ID")), "TrueName"));
        }
        for (JsonElement e : v.getAsJsonArray("Comment")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject u = Store.user(text(c, "User_ID"));
            c.addProperty("TrueName", text(u, "TrueName"));
            c.addProperty("URL", text(u, "URL"));
            c.addProperty("CanBeDel", same(c, viewer) || isAuthor(p, viewer) ? "1" : "0");
            c.addProperty("RelationMe", isAuthor(p, viewer) && !same(c, viewer) ? 1 : 0);
        }
        if (!p.has("Classes")) {
            v.addProperty("SchoolName", text(Store.find("schools", "School_ID", text(p, "School_ID")), "School_Name"));
            return v;
        }
        StringBuilder names = new StringBuilder();
        JsonArray seasons = new JsonArray();
        for (String c : classes(p)) {
            JsonObject cls = Store.find("classes", "Class_ID", c);
            names.append(names.length() > 0 ? "、" : "").append(text(cls, "Name"));
            JsonObject sv = new JsonObject();
            for (String k : new String[] {"Class_ID", "Name", "SeasonID", "Season_Name"}) {
                sv.addProperty(k, text(cls, k));
            }
            seasons.add(sv);
        }
        v.addProperty("Class_ID", String.join(",", classes(p)));
        v.addProperty("ClassName", names.toString());
        v.add("Season", seasons);
        String kind = text(p, "ClassKindID");
        v.addProperty("ClassKindName", KINDS[Integer.parseInt(kind)]);
        boolean enter = "5".equals(kind);
        v.addProperty("IsShowEnter", enter ? "1" : "0");
        v.addProperty("CanJoin", enter && entry(p, viewer) == null ? "1" : "0");
        JsonObject ev = enterVO(p, viewer);
        v.addProperty("EnterNameCount", String.valueOf(ev.get("TeaCount").getAsInt() + ev.get("StuCount").getAsInt()));
        v.addProperty("IsShowCourse", "0");
        return v;
    }

    private static JsonObject enterVO(JsonObject f, JsonObject viewer) {
        JsonObject author = Store.user(text(f, "PublishUserID"));
        JsonObject v = new JsonObject();
        v.addProperty("User_ID", text(f, "PublishUserID"));
        v.addProperty("TrueName", text(author, "TrueName"));
        v.addProperty("URL", text(author, "URL"));
        v.addProperty("PublishUserType", text(f, "PublishUserType"));
        v.addProperty("IsInitiator", isAuthor(f, viewer) ? "1" : "0");
        JsonArray teachers = new JsonArray(), students = new JsonArray();
        int parents = 0;
        for (JsonElement e : f.getAsJsonArray("Enter")) {
            JsonObject en = e.getAsJsonObject();
            JsonObject u = Store.user(text(en, "User_ID"));
            if ("1".equals(text(en, "UserType"))) {
                JsonObject t = new JsonObject();
                for (String k : new String[] {"User_ID", "TrueName", "URL"}) {
                    t.addProperty(k, text(u, k));
                }
                t.addProperty("UserType", "1");
                teachers.add(t);
                continue;
            }
            parents++;
            for (JsonElement sid : en.getAsJsonArray("SIDs")) {
                JsonObject st = null;
                for (JsonElement x : students) {
                    st = sid.getAsString().equals(text(x.getAsJsonObject(), "SID")) ? x.getAsJsonObject() : st;
                }
                if (st == null) {
                    JsonObject row = Store.find("students", "SID", sid.getAsString());
                    st = new JsonObject();
                    for (String k : new String[] {"SID", "TrueName", "Class_ID", "URL"}) {
                        st.addProperty(k, text(row, k));
                    }
                    st.addProperty("EnterParentCount", 0);
                    students.add(st);
                }
                st.addProperty("EnterParentCount", st.get("EnterParentCount").getAsInt() + 1);
            }
        }
        v.addProperty("TeaCount", teachers.size());
        v.addProperty("ParCount", parents);
        v.addProperty("StuCount", students.size());
        v.add("EnterTeacher", teachers);
        v.add("EnterStudent", students);
        return v;
    }

    // ---- helpers ----

    private static JsonObject entry(JsonObject f, JsonObject viewer) {
        for (JsonElement e : f.getAsJsonArray("Enter")) {
            if (same(e.getAsJsonObject(), viewer)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Same person in the same role (User_ID and UserType). */
    private static boolean same(JsonObject row, JsonObject user) {
        return text(user, "User_ID").equals(text(row, "User_ID")) && text(user, "UserType").equals(text(row, "UserType"));
    }

    private static JsonObject name(JsonObject user) {
        JsonObject d = new JsonObject();
        d.addProperty("TrueName", text(user, "TrueName"));
        return d;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static List<String> classes(JsonObject f) {
        List<String> out = new ArrayList<String>();
        for (JsonElement e : f.getAsJsonArray("Classes")) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** The classes the user belongs to in the current role. */
    private static Set<String> myClasses(JsonObject user) {
        Set<String> out = new LinkedHashSet<String>();
        for (JsonElement c : AccountApi.classList(user)) {
            out.add(text(c.getAsJsonObject(), "Class_ID"));
        }
        return out;
    }

    private static boolean disjoint(List<String> a, Set<String> b) {
        return java.util.Collections.disjoint(a, b);
    }

    private static boolean inSchool(JsonObject f, String school) {
        for (String c : classes(f)) {
            if (!school.isEmpty() && school.equals(text(Store.find("classes", "Class_ID", c), "School_ID"))) {
                return true;
            }
        }
        return false;
    }

    /** A teacher who is school admin or manages the class circle (menu 1002). */
    private static boolean schoolManager(JsonObject user) {
        if (!"1".equals(text(user, "UserType")) || text(user, "School_ID").isEmpty()) {
            return false;
        }
        boolean grant = "2".equals(text(user, "UType"));
        for (JsonObject l : Store.where("menuLimits", "MenuID", "1002")) {
            grant |= text(user, "User_ID").equals(text(l, "User_ID"));
        }
        return grant;
    }
}
