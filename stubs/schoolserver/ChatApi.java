// Stand-in for the school server's message paths (J10-J14): the recent-messages list, one-to-one
// chats, group chats (a teacher's own groups of MessageApi, class and department groups) and their
// management, the contact lists the chat screens pick from, and system messages with their web
// page, done against the in-memory Store. Tables: "msgGroups" (a one-to-one chat: GroupID from
// 100001 on, apart from the chatGroups ids; UserA/TypeA, UserB/TypeB, ClassID), "chatGroups" and
// "chatUsers" (see MessageApi; GroupType 1 class group and 2 department group, whose members are the
// class's teachers / the department's members), "chatMessages" (GroupID, AddUser, UserType,
// SContent, mType TEXT|PIC|VOICE|FILE, ContentType 0 text / 1 picture / 2 file / 3 voice,
// ContentLength, GroupURL, GroupThumb_Url_100, CreateTimelog ms, AddDate), "systemNotices" (MainID,
// Title, SContent, CreateTimelog, AddDate) and "systemReads" (MainID, User_ID). Unread chats are
// reddots 202 (one-to-one) and 213 (group) carrying their GroupID. The recent list also holds a row per
// kind of notice, homework, vote, bulletin, leave, attendance and school work the user receives (KINDS),
// and, once a class of the user's has published scores, the score analysis row (FromType 10000) whose
// WebURL is the page /www/Score/Analysis.html built from the "notices" of MainType 8 (ClassNoticeApi).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static schoolserver.SchoolServer.open;
import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class ChatApi {

    private static final int PAGE = 20;
    /** GroupID of the system messages' row in the recent list. */
    private static final String SYSTEM = "0";
    private static long lastTime;
    /**
     * The recent list's row of each kind the user receives, built from the path its screen lists it with:
     * FromType, name, time key, text keys (the first non-empty one), badge key, path, parameters.
     */
    private static final String[][] KINDS = {
            {"5", "班级通知", "CreateTimelog", "Title|SContent", "201", "/Api/ClassNotice/ApiGetNoticeListInfo", "MainType", "5"},
            {"8", "成绩", "CreateTimelog", "Title|SContent", "206", "/Api/ClassNotice/ApiGetNoticeListInfo", "MainType", "8"},
            {"6", "校务通知", "CreateTimelog", "SContent", "203", "/Api/ClassNotice/ApiGetNoticeListBoxInfo", "MainType", "6", "IsMine", "0"},
            {"7", "作业", "PublishTimeLog", "ClassName", "", "/Api/AppCloudWork/ApiGetWorkList", "Type", "1"},
            {"9", "投票调查", "CreateTimelog", "Title", "207", "/Api/Vote/ApiVoteListInfo"},
            {"20", "全校公告", "CreateTimelog", "SContent", "212", "/Api/AppSchoolNotice/ApiTeacherSchoolNoticeList", "GroupID", "100"},
            {"24", "营养食谱", "CreateTimelog", "SContent", "217", "/Api/AppSchoolNotice/ApiTeacherSchoolNoticeList", "GroupID", "101"},
            {"200", "学生请假", "CreateTimelog", "Title|Sys_Config_Dec", "210", "/Api/AppLeave/ApiGetStudentLeaveList"},
            {"201", "学生考勤", "Att_TimeLog", "TrueName|Att_Date", "211", "/api/Attendance/ApiGetTAttendanceList", "Top", "20"},
            {"201", "学生考勤", "Att_TimeLog", "TrueName|Att_Date", "211", "/api/Attendance/ApiGetPAttendanceList"},
            {"0", "校务", "CreateTimelog", "SContent", "", "/Api/ClassNotice/ApiNewNoticeListOA", "Top", "1"}};

    private ChatApi() {
    }

    static void register() {
        route("/Api/ClassNotice/ApiGetNoticeOAList", r -> {
            long since = num(r.param("CreateTimelog"));
            JsonArray list = new JsonArray();
            for (JsonObject g : conversations(r.user)) {
                List<JsonObject> msgs = Store.where("chatMessages", "GroupID", text(g, "GroupID"));
                JsonObject last = msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
                if (last != null && Store.number(last, "CreateTimelog") > since) {
                    boolean one = g.has("UserA");
                    String side = r.uid().equals(text(g, "UserA")) ? "B" : "A";
                    JsonObject other = Store.user(one ? text(g, "User" + side) : null);
                    String text = preview(last);
                    JsonObject n = row(text(g, "GroupID"), one ? text(other, "TrueName") : text(g, "GroupName"),
                            one ? text(g, "Type" + side) : String.valueOf(21 + Store.number(g, "GroupType")),
                            one ? text : text(Store.user(text(last, "AddUser")), "TrueName") + "：" + text, last,
                            unread(r.uid(), dotKey(g), text(g, "GroupID")));
                    n.addProperty("URL", text(other, "URL"));
                    list.add(n);
                }
            }
            List<JsonObject> notices = systemNotices(0);
            if (!notices.isEmpty() && Store.number(notices.get(0), "CreateTimelog") > since) {
                boolean unread = false;
                for (JsonObject n : notices) {
                    unread |= !read(n, r.uid());
                }
                list.add(row(SYSTEM, "系统消息", "4", text(notices.get(0), "Title"), notices.get(0), unread));
            }
            for (String[] k : KINDS) {
                kindRow(list, r.user, k);
            }
            List<JsonObject> tests = scoreTests(r.user);
            if (!tests.isEmpty()) { // sent on every refresh: the app takes the WebURL from the answer only
                JsonObject n = row("n10000", "成绩分析", "10000", text(tests.get(0), "Title"), tests.get(0), false);
                n.addProperty("WebURL", "http://app.example:8080/www/Score/Analysis.html?token=" + r.token);
                list.add(n);
            }
            JsonObject data = new JsonObject();
            data.addProperty("GetDataTime", String.valueOf(time()));
            data.add("NoticeList", list);
            return data;
        });

        // one-to-one chat (J11)
        route("/Api/ClassNotice/ApiGetUserMsgClass", r -> contacts(r.user));
        route("/Api/ClassNotice/ApiAddMsgGroup", r -> msgGroup(r, r.need("UserID"), r.need("Type"), r.param("ClassID")));
        route("/Api/ClassNotice/ApiForumAddMsgGroup", r -> msgGroup(r, r.need("UserID"), r.need("UserType"), ""));
        route("/Api/ClassNotice/ApiGetUserMessage", r -> messages(r, conversation(r, true), true));
        route("/Api/ClassNotice/ApiLoadMoreUserMessage", r -> messages(r, conversation(r, true), false));
        route("/Api/ClassNotice/ApiAddMsgMainInfo", r -> send(r, conversation(r, true)));

        // group chat (J12)
        route("/Api/ClassNotice/ApiGetChatList", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : conversations(r.user)) {
                if (!g.has("UserA") && Store.number(g, "GroupType") == 0) {
                    out.add(chatVO(g));
                }
            }
            if ("1".equals(text(r.user, "UserType"))) {
                for (JsonObject dm : Store.where("departMembers", "User_ID", r.uid())) {
                    out.add(chatVO(classGroup(text(dm, "Class_ID"), r.uid())));
                }
                for (JsonElement c : AccountApi.classList(r.user)) {
                    if ("1".equals(text(c.getAsJsonObject(), "Status"))) { // not while a join request waits
                        out.add(chatVO(classGroup(text(c.getAsJsonObject(), "Class_ID"), r.uid())));
                    }
                }
            }
            return out;
        });
        route("/Api/ClassNotice/ApiAddChatGroup", r -> {
            JsonObject g = classGroup(r.need("ClassID"), r.uid());
            if (!g.has("GroupID")) {
                g.addProperty("GroupID", Store.newId("chatGroups", "GroupID"));
                g.addProperty("Creator", r.uid());
                g.addProperty("Timelog", String.valueOf(time()));
                Store.table("chatGroups").add(g);
            }
            JsonObject data = new JsonObject();
            data.addProperty("GroupID", text(g, "GroupID"));
            data.addProperty("Timelog", text(g, "Timelog"));
            return data;
        });
        route("/Api/ClassNotice/ApiGetChatMessage", r -> messages(r, conversation(r, false), true));
        route("/Api/ClassNotice/ApiGetChatMessageLoadMore", r -> messages(r, conversation(r, false), false));
        route("/Api/ClassNotice/ApiAddChatMsg", r -> send(r, conversation(r, false)));

        // managing a group chat (J13)
        route("/Api/ClassNotice/ApiGetChatUsersList", r -> {
            JsonArray out = new JsonArray();
            for (String id : members(conversation(r, false))) {
                JsonObject u = Store.user(id);
                JsonObject v = new JsonObject();
                v.addProperty("UserID", id);
                v.addProperty("UserType", text(u, "UserType"));
                v.addProperty("TrueName", text(u, "TrueName"));
                v.addProperty("UserName", text(u, "UserName"));
                v.addProperty("URL", text(u, "URL"));
                out.add(v);
            }
            return out;
        });
        route("/api/ClassNotice/ApiUpdateChatGroup", r -> {
            JsonObject g = ownGroup(r);
            String name = r.need("GroupName");
            if (name.length() < 2 || name.length() > 10) {
                throw new SchoolServer.ApiError("群组名要在2~10个字之间！");
            }
            g.addProperty("GroupName", name);
            return null;
        });
        route("/api/ClassNotice/ApiRemoveChatUser", r -> {
            JsonObject g = ownGroup(r);
            String groupId = text(g, "GroupID");
            String target = r.need("UserID");
            boolean creator = r.uid().equals(text(g, "Creator"));
            if (target.equals(r.uid()) && creator) {
                r.message = "群聊已解散";
                removeWhere("chatGroups", x -> groupId.equals(text(x, "GroupID")));
                removeWhere("chatUsers", x -> groupId.equals(text(x, "GroupID")));
                removeWhere("chatMessages", x -> groupId.equals(text(x, "GroupID")));
                removeWhere("reddots", x -> groupId.equals(text(x, "GroupID")) && "213".equals(text(x, "Key")));
                return null;
            }
            if (!target.equals(r.uid()) && !creator) {
                throw new SchoolServer.ApiError("只有群主可以移除成员");
            }
            if (!members(g).contains(target)) {
                throw new SchoolServer.ApiError("该用户不在群里");
            }
            removeWhere("chatUsers", x -> groupId.equals(text(x, "GroupID")) && target.equals(text(x, "UserID")));
            removeWhere("reddots", x -> groupId.equals(text(x, "GroupID")) && target.equals(text(x, "User_ID")));
            r.message = target.equals(r.uid()) ? "已退出群聊" : "已移除";
            return null;
        });

        // system messages (J14)
        route("/Api/ClassNotice/ApiGetClassOrSystemNoticeList", r -> {
            if (!SYSTEM.equals(r.param("GroupID"))) {
                throw new SchoolServer.ApiError("没有这个消息分组");
            }
            JsonArray out = new JsonArray();
            for (JsonObject n : systemNotices(num(r.param("CreateTimelog")))) {
                if (out.size() == PAGE) {
                    break;
                }
                JsonObject v = n.deepCopy();
                v.addProperty("TrueName", "系统消息");
                v.addProperty("intro", "");
                v.addProperty("imgurl", "");
                v.addProperty("num", Store.where("systemReads", "MainID", text(n, "MainID")).size());
                v.addProperty("IsSign", read(n, r.uid()) ? "-1" : "0");
                out.add(v);
            }
            return out;
        });
        // the detail page IkuihuaSystemDetailActivity shows: M = the MainID in base64, T = the token
        open("/message/index/", r -> {
            JsonObject user = Store.userByToken(r.param("T"));
            JsonObject n = Store.find("systemNotices", "MainID",
                    new String(Base64.getMimeDecoder().decode(r.param("M")), StandardCharsets.UTF_8).trim());
            if (user == null || n == null) {
                return page(user == null ? "登录已失效" : "消息不存在", "");
            }
            if (!read(n, text(user, "User_ID"))) {
                JsonObject read = new JsonObject();
                read.addProperty("MainID", text(n, "MainID"));
                read.addProperty("User_ID", text(user, "User_ID"));
                Store.table("systemReads").add(read);
            }
            return page(text(n, "Title"), "<p>" + text(n, "AddDate") + "</p><p>" + text(n, "SContent") + "</p>");
        });
        // the score analysis CjcxActivity shows: each test's subjects (count, average, highest, lowest), for a
        // parent with the own children's scores beside them
        open("/www/Score/Analysis.html", r -> {
            JsonObject user = Store.userByToken(r.param("token"));
            if (user == null) {
                return page("登录已失效", "");
            }
            StringBuilder body = new StringBuilder();
            for (JsonObject n : scoreTests(user)) {
                String classId = scoreClass(n);
                List<JsonObject> kids = "2".equals(text(user, "UserType"))
                        ? AccountApi.linkedChildren(text(user, "User_ID"), classId) : new ArrayList<JsonObject>();
                body.append("<h4>").append(text(n, "Title")).append(' ').append(text(Store.find("classes", "Class_ID", classId), "Name"))
                        .append("</h4><table><tr><th>科目</th><th>人数</th><th>平均分</th><th>最高分</th><th>最低分</th>");
                for (JsonObject kid : kids) {
                    body.append("<th>").append(text(kid, "TrueName")).append("</th>");
                }
                body.append("</tr>");
                Map<String, List<JsonObject>> subjects = new LinkedHashMap<String, List<JsonObject>>();
                for (JsonElement e : n.getAsJsonArray("Scores")) {
                    subjects.computeIfAbsent(text(e.getAsJsonObject(), "CourseName"), c -> new ArrayList<JsonObject>()).add(e.getAsJsonObject());
                }
                for (Map.Entry<String, List<JsonObject>> subject : subjects.entrySet()) {
                    List<BigDecimal> marks = new ArrayList<BigDecimal>();
                    for (JsonObject sc : subject.getValue()) {
                        if (text(sc, "Score").trim().matches("\\d+(\\.\\d+)?")) {
                            marks.add(new BigDecimal(text(sc, "Score").trim()));
                        }
                    }
                    BigDecimal sum = marks.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
                    body.append("<tr><td>").append(subject.getKey()).append("</td><td>").append(marks.size()).append("</td><td>")
                            .append(marks.isEmpty() ? "-" : plain(sum.divide(BigDecimal.valueOf(marks.size()), 1, RoundingMode.HALF_UP)))
                            .append("</td><td>").append(marks.isEmpty() ? "-" : plain(marks.stream().max(BigDecimal::compareTo).get()))
                            .append("</td><td>").append(marks.isEmpty() ? "-" : plain(marks.stream().min(BigDecimal::compareTo).get()))
                            .append("</td>");
                    for (JsonObject kid : kids) {
                        String own = "-";
                        for (JsonObject sc : subject.getValue()) {
                            own = text(kid, "SID").equals(text(sc, "SID")) ? text(sc, "Score") : own;
                        }
                        body.append("<td>").append(own).append("</td>");
                    }
                    body.append("</tr>");
                }
                body.append("</table>");
            }
            return page("成绩分析", body.toString());
        });
    }

    private static String plain(BigDecimal d) {
        return d.stripTrailingZeros().toPlainString();
    }

    /** The published scores (notices of MainType 8) of the classes the user teaches or has children in, newest first. */
    private static List<JsonObject> scoreTests(JsonObject user) {
        List<String> classes = new ArrayList<String>();
        for (JsonElement c : AccountApi.classList(user)) {
            if ("1".equals(text(c.getAsJsonObject(), "Status"))) { // not while a join request waits
                classes.add(text(c.getAsJsonObject(), "Class_ID"));
            }
        }
        List<JsonObject> out = Store.where("notices", "MainType", "8");
        out.removeIf(n -> !classes.contains(scoreClass(n)));
        out.sort((a, b) -> Long.compare(Store.number(b, "CreateTimelog"), Store.number(a, "CreateTimelog")));
        return out;
    }

    /** The class a score list is for: its students' class. */
    private static String scoreClass(JsonObject n) {
        for (JsonElement e : n.getAsJsonArray("Scores")) {
            JsonObject st = Store.find("students", "SID", text(e.getAsJsonObject(), "SID"));
            if (st != null) {
                return text(st, "Class_ID");
            }
        }
        return "";
    }

    static SchoolServer.Page page(String title, String body) {
        return new SchoolServer.Page("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
    }

    /** A ms timelog, later than every one given before (messages are told apart by it). */
    private static long time() {
        return lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
    }

    private static long num(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> ids(List<JsonObject> rows, String key) {
        List<String> out = new ArrayList<String>();
        for (JsonObject o : rows) {
            out.add(text(o, key));
        }
        return out;
    }

    private static void removeWhere(String table, Predicate<JsonObject> which) {
        JsonArray t = Store.table(table);
        for (int i = t.size() - 1; i >= 0; i--) {
            if (which.test(t.get(i).getAsJsonObject())) {
                t.remove(i);
            }
        }
    }

    /** A row of the recent list (entry.NoticeVO). */
    private static JsonObject row(String groupId, String name, String fromType, String text, JsonObject last,
            boolean unread) {
        JsonObject n = new JsonObject();
        n.addProperty("GroupID", groupId);
        n.addProperty("GroupName", name);
        n.addProperty("FromType", fromType);
        n.addProperty("SContent", text);
        n.addProperty("CreateTimelog", text(last, "CreateTimelog"));
        n.addProperty("IsSign", unread ? "0" : "1");
        return n;
    }

    /**
     * A kind's row (GroupID "n" + FromType) with its newest item, unread while one is or a badge of it waits;
     * sent on every refresh, as the app drops its FromType 6 row before it merges the answer.
     */
    private static void kindRow(JsonArray list, JsonObject user, String[] k) {
        JsonObject last = null;
        boolean unread = Store.where("reddots", "User_ID", text(user, "User_ID")).stream().anyMatch(d -> k[4].equals(text(d, "Key")));
        for (JsonElement e : SchoolServer.ask(user, k[5], Arrays.copyOfRange(k, 6, k.length))) {
            JsonObject o = e.getAsJsonObject();
            unread |= "0".equals(text(o, "IsSign")) || "0".equals(text(o, "ReadStatus"));
            last = last == null || Store.number(o, k[2]) > Store.number(last, k[2]) ? o : last;
        }
        if (last != null) {
            String text = "";
            for (String key : k[3].split("\\|")) {
                text = text.isEmpty() ? text(last, key) : text;
            }
            JsonObject t = new JsonObject();
            t.addProperty("CreateTimelog", text(last, k[2]));
            JsonObject n = row("n" + k[0], k[1], k[0], text, t, unread);
            n.addProperty("Name", text(last, "MainName"));
            list.add(n);
        }
    }

    private static String preview(JsonObject m) {
        String type = text(m, "mType");
        return "PIC".equals(type) ? "[图片]" : "VOICE".equals(type) ? "[语音]" : "FILE".equals(type) ? "[文件]" : text(m, "SContent");
    }

    // ---- conversations ----

    /** The user's one-to-one chats (in the current role) and the groups the user belongs to. */
    private static List<JsonObject> conversations(JsonObject user) {
        String uid = text(user, "User_ID"), type = text(user, "UserType");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Store.table("msgGroups")) {
            JsonObject g = e.getAsJsonObject();
            if (is(g, "A", uid, type) || is(g, "B", uid, type)) {
                out.add(g);
            }
        }
        for (JsonElement e : Store.table("chatGroups")) {
            if (members(e.getAsJsonObject()).contains(uid)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Whether side A or B of a one-to-one chat is user uid in role type. */
    private static boolean is(JsonObject g, String side, String uid, String type) {
        return uid.equals(text(g, "User" + side)) && type.equals(text(g, "Type" + side));
    }

    /** User_IDs of a chat's members. */
    private static List<String> members(JsonObject g) {
        if (g.has("UserA")) {
            List<String> out = new ArrayList<String>();
            out.add(text(g, "UserA"));
            out.add(text(g, "UserB"));
            return out;
        }
        long type = Store.number(g, "GroupType");
        if (type == 0) {
            return ids(Store.where("chatUsers", "GroupID", text(g, "GroupID")), "UserID");
        }
        List<JsonObject> rows = Store.where(type == 1 ? "members" : "departMembers", "Class_ID", text(g, "ClassID"));
        rows.removeIf(m -> type == 1 && !("1".equals(text(m, "UserType")) && "1".equals(text(m, "Status"))));
        return ids(rows, "User_ID");
    }

    /** The chat named by GroupID (a one-to-one chat or a group) that the caller belongs to. */
    private static JsonObject conversation(SchoolServer.Req r, boolean oneToOne) throws SchoolServer.ApiError {
        JsonObject g = Store.find(oneToOne ? "msgGroups" : "chatGroups", "GroupID", r.need("GroupID"));
        if (g == null || !members(g).contains(r.uid())) {
            throw new SchoolServer.ApiError("您不是该会话的成员");
        }
        return g;
    }

    /** The caller's own group (GroupType 0) named by GroupID. */
    private static JsonObject ownGroup(SchoolServer.Req r) throws SchoolServer.ApiError {
        JsonObject g = conversation(r, false);
        if (Store.number(g, "GroupType") != 0) {
            throw new SchoolServer.ApiError("班级群和部门群不能修改");
        }
        return g;
    }

    /** The one-to-one chat of the caller (in the current role) and user id in role type, made when new. */
    private static String msgGroup(SchoolServer.Req r, String id, String type, String classId) throws SchoolServer.ApiError {
        JsonObject other = Store.user(id);
        if (other == null || id.equals(r.uid())) {
            throw new SchoolServer.ApiError("不能和该用户聊天");
        }
        String mine = text(r.user, "UserType");
        for (JsonElement e : Store.table("msgGroups")) {
            JsonObject g = e.getAsJsonObject();
            if (is(g, "A", r.uid(), mine) && is(g, "B", id, type) || is(g, "A", id, type) && is(g, "B", r.uid(), mine)) {
                return text(g, "GroupID");
            }
        }
        JsonObject g = new JsonObject();
        g.addProperty("GroupID", String.valueOf(Math.max(100001, num(Store.newId("msgGroups", "GroupID")))));
        g.addProperty("ClassID", classId);
        g.addProperty("UserA", r.uid());
        g.addProperty("TypeA", mine);
        g.addProperty("UserB", id);
        g.addProperty("TypeB", type);
        Store.table("msgGroups").add(g);
        return text(g, "GroupID");
    }

    /** The group of a class (GroupType 1) or department (2) the caller belongs to; one with no GroupID when not made yet. */
    private static JsonObject classGroup(String classId, String uid) throws SchoolServer.ApiError {
        JsonObject cls = Store.find("classes", "Class_ID", classId);
        int type = cls == null ? 2 : 1;
        cls = cls == null ? Store.find("departments", "Class_ID", classId) : cls;
        JsonObject g = null;
        for (JsonElement e : Store.table("chatGroups")) {
            if (classId.equals(text(e.getAsJsonObject(), "ClassID")) && Store.number(e.getAsJsonObject(), "GroupType") == type) {
                g = e.getAsJsonObject();
            }
        }
        if (g == null) {
            g = new JsonObject();
            g.addProperty("GroupName", text(cls, "Name"));
            g.addProperty("GroupType", type);
            g.addProperty("ClassID", classId);
        }
        if (cls == null || !members(g).contains(uid)) {
            throw new SchoolServer.ApiError("您不是该班级或部门的教师");
        }
        return g;
    }

    /** A group as entry.GroupChatVo; GroupID 0 for a class or department group not made yet. */
    private static JsonObject chatVO(JsonObject g) {
        JsonObject v = new JsonObject();
        v.addProperty("GroupID", g.has("GroupID") ? text(g, "GroupID") : "0");
        v.addProperty("GroupName", text(g, "GroupName"));
        v.addProperty("GroupType", Store.number(g, "GroupType"));
        v.addProperty("ClassID", text(g, "ClassID"));
        v.addProperty("UserCount", members(g).size());
        v.addProperty("Timelog", g.has("Timelog") ? text(g, "Timelog") : "0");
        return v;
    }

    // ---- messages ----

    /**
     * The latest PAGE messages after CreateTimelog (newer), or the PAGE before it (0: the latest), as
     * entry.MessageVO; fetching the new ones marks the chat read.
     */
    private static JsonArray messages(SchoolServer.Req r, JsonObject g, boolean newer) {
        long at = num(r.param("CreateTimelog"));
        List<JsonObject> msgs = Store.where("chatMessages", "GroupID", text(g, "GroupID"));
        msgs.removeIf(m -> newer ? Store.number(m, "CreateTimelog") <= at : at > 0 && Store.number(m, "CreateTimelog") >= at);
        JsonArray out = new JsonArray();
        for (JsonObject m : msgs.subList(Math.max(0, msgs.size() - PAGE), msgs.size())) {
            JsonObject v = m.deepCopy();
            JsonObject u = Store.user(text(m, "AddUser"));
            v.addProperty("TrueName", text(u, "TrueName"));
            v.addProperty("URL", text(u, "URL"));
            v.addProperty("IsMine", r.uid().equals(text(m, "AddUser")) ? 1 : 0);
            out.add(v);
        }
        if (newer) {
            removeWhere("reddots", d -> r.uid().equals(text(d, "User_ID")) && dotKey(g).equals(text(d, "Key"))
                    && text(g, "GroupID").equals(text(d, "GroupID")));
        }
        return out;
    }

    /**
     * Stores a message (text SContent, the uploaded file: a picture, ContentType 3 a voice, else a file; with
     * neither, the caller's collected item of source id FavorSource: its URL as a picture or file, or its text).
     */
    private static Object send(SchoolServer.Req r, JsonObject g) throws SchoolServer.ApiError {
        JsonObject file = r.files.size() > 0 ? r.files.get(0).getAsJsonObject() : null;
        String text = r.param("SContent");
        JsonObject fa = file == null && text.trim().isEmpty() ? FavoriteWebApi.favorite(r.uid(), r.param("FavorSource").trim()) : null;
        if (fa != null && !text(fa, "Fa_URL").isEmpty()) {
            file = new JsonObject();
            file.addProperty("FileName", text(fa, "Fa_URL").replaceAll(".*/", ""));
            file.addProperty("URL", FavoriteWebApi.absolute(text(fa, "Fa_URL")));
        } else if (fa != null) {
            text = text(fa, "Fa_Content");
        }
        if (file == null && text.trim().isEmpty()) {
            throw new SchoolServer.ApiError("消息内容不能为空");
        }
        long t = time();
        JsonObject m = new JsonObject();
        m.addProperty("GroupID", text(g, "GroupID"));
        m.addProperty("AddUser", r.uid());
        m.addProperty("UserType", text(r.user, "UserType"));
        m.addProperty("SContent", text);
        m.addProperty("CreateTimelog", String.valueOf(t));
        m.addProperty("AddDate", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(t)));
        if (file == null) {
            m.addProperty("mType", "TEXT");
            m.addProperty("ContentType", 0);
        } else {
            boolean voice = "3".equals(r.param("ContentType"));
            boolean pic = !voice && text(file, "FileName").toLowerCase().matches(".*\\.(jpe?g|png|gif)");
            m.addProperty("mType", voice ? "VOICE" : pic ? "PIC" : "FILE");
            m.addProperty("ContentType", voice ? 3 : pic ? 1 : 2);
            m.addProperty("ContentLength", r.param("ContentLength"));
            m.addProperty("GroupURL", text(file, "URL"));
            m.addProperty("GroupThumb_Url_100", pic ? text(file, "URL") : "");
        }
        Store.table("chatMessages").add(m);
        List<String> others = members(g);
        others.remove(r.uid());
        Store.dot(others, dotKey(g));
        JsonArray dots = Store.table("reddots");
        for (int i = dots.size() - others.size(); i < dots.size(); i++) {
            dots.get(i).getAsJsonObject().addProperty("GroupID", text(g, "GroupID"));
        }
        return null;
    }

    /** The RedDot key of a chat's unread messages: 202 one-to-one, 213 group. */
    private static String dotKey(JsonObject g) {
        return g.has("UserA") ? "202" : "213";
    }

    private static boolean unread(String uid, String key, String groupId) {
        for (JsonObject d : Store.where("reddots", "User_ID", uid)) {
            if (key.equals(text(d, "Key")) && groupId.equals(text(d, "GroupID"))) {
                return true;
            }
        }
        return false;
    }

    // ---- contacts ----

    /** The user's classes (entry.ClassVO) with their teachers (ClassUser) and, for a teacher, their students with parents. */
    private static JsonArray contacts(JsonObject user) {
        boolean teacher = "1".equals(text(user, "UserType"));
        JsonArray classes = AccountApi.classList(user);
        for (JsonElement e : classes) {
            JsonObject c = e.getAsJsonObject();
            JsonArray teachers = new JsonArray();
            for (JsonObject m : Store.where("members", "Class_ID", text(c, "Class_ID"))) {
                if ("1".equals(text(m, "UserType")) && "1".equals(text(m, "Status"))) {
                    teachers.add(teacherVO(Store.user(text(m, "User_ID"))));
                }
            }
            c.add("ClassUser", teachers);
            JsonArray students = new JsonArray();
            for (JsonObject st : teacher ? Store.where("students", "Class_ID", text(c, "Class_ID")) : new ArrayList<JsonObject>()) {
                JsonObject v = st.deepCopy();
                v.addProperty("SName", text(st, "TrueName"));
                v.add("Parent", AccountApi.parentVOs(text(st, "SID")));
                students.add(v);
            }
            c.add("ClassStudent", students);
        }
        return classes;
    }

    private static JsonObject teacherVO(JsonObject u) {
        JsonObject t = new JsonObject();
        for (String k : new String[] {"User_ID", "TrueName", "UserName", "URL", "IsInitialize"}) {
            t.addProperty(k, text(u, k));
        }
        t.addProperty("UserType", "1");
        t.addProperty("Type", "1");
        return t;
    }

    // ---- system messages ----

    /** System messages older than before (0: all), newest first. */
    private static List<JsonObject> systemNotices(long before) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Store.table("systemNotices")) {
            if (before <= 0 || Store.number(e.getAsJsonObject(), "CreateTimelog") < before) {
                out.add(e.getAsJsonObject());
            }
        }
        out.sort((a, b) -> Long.compare(Store.number(b, "CreateTimelog"), Store.number(a, "CreateTimelog")));
        return out;
    }

    private static boolean read(JsonObject notice, String uid) {
        return ids(Store.where("systemReads", "MainID", text(notice, "MainID")), "User_ID").contains(uid);
    }
}
