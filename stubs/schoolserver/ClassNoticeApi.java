// Stand-in for the school server's class notice, score, homework, course and vote paths (jobs
// J20-J26), done against the in-memory Store. Tables: "notices" {MainID, MainType (5 class
// notice, 6 school notice, 8 scores), SContent, Title, AddUser, School_ID, IsReply, CreateTimelog,
// SourceFile [entry.NoticeSourceVO], Scores [{SID, CourseName, Score}]}, "noticeUsers" {MainID,
// UserID, UserType, ClassID, SID, ReadStatus}, "noticeComments" {CommentID, MainID, AddUser,
// CommentContent, AddTime}, "courses" {Course_ID, Course_Name, SeasonID, Season_Name, User_ID},
// "votes" {VoteID, Title, Type 1 single / 2 multiple, EndTime, AddUser, School_ID, AddTime,
// CreateTimelog, Options [{OptionID, Content}], Sourcefile}, "voteUsers" {VoteID, UserID, UserType,
// ClassID, SID, Options (chosen ids, comma list), VoteTime}; homework in NoticeApi's "works",
// "workReads" and "workSubmits". Also the teacher's contact list the recipient choosers load.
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

import static schoolserver.SchoolServer.open;
import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class ClassNoticeApi {

    /** Badge keys (MainActivity.disposeJson) and school-page menus by MainType. */
    private static final String[][] KINDS = {{"5", "201", "1000"}, {"6", "203", "1007"}, {"8", "206", "1003"},
            {"9", "207", "1004"}};

    private ClassNoticeApi() {
    }

    static void register() {
        route("/Api/ClassNotice/ApiAddMsgToUsers", r -> {
            String type = r.need("MainType");
            if (!"5".equals(type) && !"6".equals(type) || !"1".equals(text(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只有教师可以发布通知");
            }
            if ("6".equals(type) && !OfficeApi.manages(r.user, "1007", text(r.user, "School_ID"))) {
                throw new SchoolServer.ApiError("没有发布校务通知的权限");
            }
            if (r.param("SContent").trim().isEmpty() && r.files.size() == 0) {
                throw new SchoolServer.ApiError("请填写通知内容");
            }
            List<JsonObject> to = recipients(r);
            if ("6".equals(type) && ids(to, "UserType").contains("2")) {
                throw new SchoolServer.ApiError("校务通知只能发给教师");
            }
            JsonObject n = newNotice(r, type, r.param("SContent").trim());
            n.addProperty("IsReply", "1".equals(r.param("IsReply")) ? "1" : "0");
            n.add("SourceFile", r.sources(1));
            List<String> users = new ArrayList<String>();
            for (JsonObject u : to) {
                addRecipient(text(n, "MainID"), text(u, "UserID"), text(u, "UserType"), text(u, "ClassID"), text(u, "SID"), users);
            }
            Store.dot(users, kind(type)[1]);
            r.message = "发布成功";
            return null;
        });
        // Scores reach the store here: no screen of the app publishes them.
        route("/Api/ClassNotice/ApiAddScoreNotice", r -> {
            String classId = r.need("Class_ID");
            if (OfficeApi.member(r.uid(), classId, "1") == null) {
                throw new SchoolServer.ApiError("只有本班老师可以发布成绩");
            }
            JsonArray scores = JsonParser.parseString(r.need("Scores")).getAsJsonArray();
            for (JsonElement e : scores) {
                if (!classId.equals(text(Store.find("students", "SID", text(e.getAsJsonObject(), "SID")), "Class_ID"))) {
                    throw new SchoolServer.ApiError("学生不在该班级");
                }
            }
            List<String> users = new ArrayList<String>();
            JsonObject n = newNotice(r, "8", r.need("Title"));
            n.addProperty("Title", r.need("Title"));
            n.addProperty("IsReply", "0");
            n.add("Scores", scores);
            for (JsonElement e : scores) {
                String sid = text(e.getAsJsonObject(), "SID");
                for (JsonObject p : Store.where("parents", "SID", sid)) {
                    addRecipient(text(n, "MainID"), text(p, "User_ID"), "2", classId, sid, users);
                }
            }
            for (JsonObject m : Store.where("members", "Class_ID", classId)) {
                if ("1".equals(text(m, "UserType")) && !r.uid().equals(text(m, "User_ID"))) {
                    addRecipient(text(n, "MainID"), text(m, "User_ID"), "1", classId, "0", users);
                }
            }
            Store.dot(users, "206");
            return text(n, "MainID");
        });
        route("/Api/ClassNotice/ApiGetNoticeListInfo", r -> noticeList(r, false));
        route("/Api/ClassNotice/ApiGetSchoolNoticeListInfo", r -> noticeList(r, true));
        route("/Api/ClassNotice/ApiMarkAsRead", r -> {
            String type = r.need("MainType");
            for (JsonObject u : Store.where("noticeUsers", "UserID", r.uid())) {
                if (type.equals(text(Store.find("notices", "MainID", text(u, "MainID")), "MainType"))) {
                    u.addProperty("ReadStatus", "1");
                }
            }
            for (String[] k : KINDS) {
                if (k[0].equals(type)) {
                    Store.clearDots(r.uid(), k[1]);
                }
            }
            SchoolOfficeApi.markAll(r.user, type);
            return null;
        });
        route("/Api/ClassNotice/ApiNewNoticeDetail", r -> {
            JsonObject n = notice(r, r.need("MainID"));
            for (JsonObject u : Store.where("noticeUsers", "MainID", text(n, "MainID"))) {
                if (r.uid().equals(text(u, "UserID"))) {
                    u.addProperty("ReadStatus", "1");
                }
            }
            JsonObject d = noticeRow(n, r.uid());
            d.add("SourceFile", n.get("SourceFile"));
            JsonArray comments = new JsonArray();
            for (JsonObject c : Store.where("noticeComments", "MainID", text(n, "MainID"))) {
                JsonObject u = Store.user(text(c, "AddUser"));
                JsonObject v = c.deepCopy();
                v.addProperty("User_ID", text(c, "AddUser"));
                v.addProperty("UserType", text(u, "UserType"));
                v.addProperty("TrueName", name(u));
                v.addProperty("URL", text(u, "URL"));
                v.addProperty("CanBeDel", r.uid().equals(text(n, "AddUser")) ? "1" : "0");
                comments.add(v);
            }
            d.add("Comment", comments);
            JsonArray scores = new JsonArray();
            for (JsonElement e : n.has("Scores") ? n.getAsJsonArray("Scores") : new JsonArray()) {
                JsonObject sc = e.getAsJsonObject().deepCopy();
                JsonObject st = Store.find("students", "SID", text(sc, "SID"));
                if ("1".equals(text(r.user, "UserType")) || NoticeApi.isParent(r.uid(), text(sc, "SID"))) {
                    sc.addProperty("TrueName", text(st, "TrueName"));
                    scores.add(sc);
                }
            }
            d.add("ScoreList", scores);
            JsonArray out = new JsonArray();
            out.add(d);
            return out;
        });
        route("/Api/ClassNotice/ApiAddNoticeComment", r -> {
            JsonObject n = notice(r, r.need("MainID"));
            if (!r.uid().equals(text(n, "AddUser")) && !"1".equals(text(n, "IsReply"))) {
                throw new SchoolServer.ApiError("该通知不允许回复");
            }
            JsonObject c = new JsonObject();
            c.addProperty("CommentID", Store.newId("noticeComments", "CommentID"));
            c.addProperty("MainID", text(n, "MainID"));
            c.addProperty("AddUser", r.uid());
            c.addProperty("CommentContent", r.need("Comment"));
            c.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            Store.table("noticeComments").add(c);
            r.message = "回复成功";
            return null;
        });
        route("/Api/ClassNotice/ApiDeleteNoticeComment", r -> {
            JsonObject c = Store.find("noticeComments", "CommentID", r.need("CommentID"));
            JsonObject n = c == null ? null : Store.find("notices", "MainID", text(c, "MainID"));
            if (n == null || !r.uid().equals(text(c, "AddUser")) && !r.uid().equals(text(n, "AddUser"))) {
                throw new SchoolServer.ApiError("不能删除该回复");
            }
            Store.table("noticeComments").remove(c);
            r.message = "删除成功";
            return null;
        });
        route("/api/ClassNotice/ApiDeleteMessage", r -> {
            JsonObject n = notice(r, r.need("MainID"));
            if (!r.uid().equals(text(n, "AddUser"))) {
                throw new SchoolServer.ApiError("只有发布人可以删除");
            }
            removeAll("notices", "MainID", text(n, "MainID"));
            removeAll("noticeUsers", "MainID", text(n, "MainID"));
            removeAll("noticeComments", "MainID", text(n, "MainID"));
            r.message = "删除成功";
            return null;
        });
        route("/API/Common/ApiGetClassNoticeShareUrl",
                r -> "http://app.example:8080/www/Share/ClassNotice.html?MainID=" + text(notice(r, r.need("MainID")), "MainID"));
        open("/www/Share/ClassNotice.html", r -> {
            JsonObject n = Store.find("notices", "MainID", r.param("MainID"));
            return ChatApi.page("6".equals(text(n, "MainType")) ? "校务通知" : "班级通知",
                    n == null ? "<p>通知已删除</p>" : "<p>" + text(n, "SContent") + "</p>");
        });
        route("/Api/ClassNotice/ApiNoticeReadInfo", r -> {
            JsonObject n = notice(r, r.need("MainID"));
            return readInfo(Store.where("noticeUsers", "MainID", text(n, "MainID")), "ReadStatus");
        });

        // ---- homework (J23, J24) ----
        route("/Api/Common/ApiGetCourseList", r -> courses(r.user));
        route("/Api/Common/ApiGetOtherCourseList", r -> {
            JsonArray out = new JsonArray();
            Set<String> seen = new LinkedHashSet<String>();
            for (JsonObject u : Store.where("users", "School_ID", text(r.user, "School_ID"))) {
                for (JsonElement c : courses(u)) {
                    if (!text(u, "School_ID").isEmpty() && seen.add(text(c.getAsJsonObject(), "Course_ID"))) {
                        out.add(c);
                    }
                }
            }
            return out;
        });
        // the SMS switch of the publish screen: the user's SMS count (table "smsCounts" {User_ID, Count}) and the
        // ranges (entry.SendSmsRangeVo)
        route("/Api/Common/ApiGetUserMSMCout", r -> Store.number(Store.find("smsCounts", "User_ID", r.uid()), "Count"));
        route("/Api/Common/ApiGetUserMSMRange", r -> {
            // whom an SMS reaches in the classes the caller teaches: everyone (Value 1) or the not yet activated (2)
            Set<String> all = new LinkedHashSet<String>(), inactive = new LinkedHashSet<String>();
            for (JsonObject m : Store.where("members", "User_ID", r.uid())) {
                for (JsonObject o : Store.where("members", "Class_ID", "1".equals(text(m, "UserType")) ? text(m, "Class_ID") : null)) {
                    if (!r.uid().equals(text(o, "User_ID"))) {
                        all.add(text(o, "User_ID"));
                        if ("1".equals(text(Store.user(text(o, "User_ID")), "IsInitialize"))) {
                            inactive.add(text(o, "User_ID"));
                        }
                    }
                }
            }
            JsonArray out = new JsonArray();
            for (Set<String> users : Arrays.asList(all, inactive)) {
                JsonObject v = new JsonObject();
                v.addProperty("Value", out.size() + 1);
                v.addProperty("Dec", out.size() == 0 ? "全部接收人" : "未激活的接收人");
                v.addProperty("IsDefault", out.size() == 0 ? 1 : 0);
                v.addProperty("Num", users.size());
                out.add(v);
            }
            return out;
        });
        route("/Api/Common/ApiGetWorkShareUrl", r -> {
            JsonObject w = Store.find("works", "WorkID", r.need("Work_ID"));
            if (w == null || OfficeApi.member(r.uid(), text(w, "Class_ID"), "1") == null
                    && AccountApi.linkedChildren(r.uid(), text(w, "Class_ID")).isEmpty()) {
                throw new SchoolServer.ApiError("作业不存在");
            }
            return "http://app.example:8080/www/Share/Work.html?Work_ID=" + text(w, "WorkID");
        });
        open("/www/Share/Work.html", r -> {
            JsonObject w = Store.find("works", "WorkID", r.param("Work_ID"));
            return ChatApi.page(text(w, "Course_Name") + "作业", w == null ? "<p>作业已删除</p>" : "<p>" + text(w, "SRC") + "</p>");
        });
        route("/Api/AppCloudWork/ApiGetSeasonList", r -> {
            JsonArray out = new JsonArray();
            Set<String> seen = new LinkedHashSet<String>();
            for (JsonObject m : Store.where("members", "User_ID", r.uid())) {
                JsonObject c = Store.find("classes", "Class_ID", text(m, "Class_ID"));
                if (c != null && "1".equals(text(m, "UserType")) && seen.add(text(c, "SeasonID"))) {
                    JsonObject v = new JsonObject();
                    v.addProperty("SeasonID", text(c, "SeasonID"));
                    v.addProperty("Season_Name", text(c, "Season_Name"));
                    v.addProperty("CityCode", text(c, "CityCode"));
                    out.add(v);
                }
            }
            return out;
        });
        route("/Api/AppCloudWork/ApiAddTeacherCourse", r -> {
            String season = r.need("SeasonID"), name = r.need("Course_Name");
            for (JsonElement e : courses(r.user)) {
                if (name.equals(text(e.getAsJsonObject(), "Course_Name")) && season.equals(text(e.getAsJsonObject(), "SeasonID"))) {
                    throw new SchoolServer.ApiError("该学科已存在");
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("Course_ID", String.valueOf(1001 + Store.table("courses").size()));
            c.addProperty("Course_Name", name);
            c.addProperty("SeasonID", season);
            c.addProperty("Season_Name", text(Store.find("classes", "SeasonID", season), "Season_Name"));
            c.addProperty("User_ID", r.uid());
            Store.table("courses").add(c);
            return c;
        });
        route("/Api/AppCloudWork/ApiNewAddCloudWorkSMS", r -> {
            JsonObject course = null;
            for (JsonElement e : courses(r.user)) {
                if (r.param("Course_ID").equals(text(e.getAsJsonObject(), "Course_ID"))) {
                    course = e.getAsJsonObject();
                }
            }
            if (course == null) {
                throw new SchoolServer.ApiError("请选择学科");
            }
            if (r.need("PublicDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
                throw new SchoolServer.ApiError("新增作业时间不能在当前时间之前");
            }
            if (r.param("SRC").trim().isEmpty() && r.files.size() == 0) {
                throw new SchoolServer.ApiError("描述一下吧");
            }
            String[] classIds = r.need("ClassList").split(",");
            for (String classId : classIds) {
                if (OfficeApi.member(r.uid(), classId, "1") == null) {
                    throw new SchoolServer.ApiError("只能给自己任教的班级布置作业");
                }
            }
            String mainId = Store.newId("works", "WorkMain_ID");
            List<String> users = new ArrayList<String>();
            for (String classId : classIds) {
                JsonObject w = new JsonObject();
                w.addProperty("WorkID", Store.newId("works", "WorkID"));
                w.addProperty("WorkMain_ID", mainId);
                w.addProperty("Class_ID", classId);
                w.addProperty("Course_ID", text(course, "Course_ID"));
                w.addProperty("Course_Name", text(course, "Course_Name"));
                w.addProperty("SRC", r.param("SRC").trim());
                w.addProperty("AddUser", r.uid());
                w.addProperty("PublicDate", r.param("PublicDate"));
                w.addProperty("PublishTimeLog", String.valueOf(System.currentTimeMillis()));
                w.addProperty("IsSubmit", "1".equals(r.param("IsSubmit")) ? "1" : "0");
                w.add("WorkSF", r.sources(1));
                Store.table("works").add(w);
                for (JsonObject m : Store.where("members", "Class_ID", classId)) {
                    if (!r.uid().equals(text(m, "User_ID"))) {
                        users.add(text(m, "User_ID"));
                    }
                }
            }
            Store.dot(users, "101");
            r.message = "新增作业成功";
            return mainId;
        });
        route("/Api/AppCloudWork/ApiGetWorkSubmitData", r -> {
            String classId = r.need("Class_ID"), mainId = r.need("WorkMain_ID");
            boolean teacher = OfficeApi.member(r.uid(), classId, "1") != null;
            if (!teacher && AccountApi.linkedChildren(r.uid(), classId).isEmpty()) {
                throw new SchoolServer.ApiError("无权查看");
            }
            markWorkRead(r.uid(), mainId, classId);
            JsonArray details = new JsonArray();
            for (JsonObject w : Store.where("works", "WorkMain_ID", mainId)) {
                if (!classId.equals(text(w, "Class_ID"))) {
                    continue;
                }
                JsonObject d = new JsonObject();
                for (String k : new String[] {"WorkID", "Course_ID", "Course_Name", "SRC", "AddUser"}) {
                    d.add(k, w.get(k));
                }
                d.addProperty("WorkClassRID", text(w, "WorkID"));
                d.addProperty("IsSubmit", Store.number(w, "IsSubmit"));
                d.addProperty("TrueName", name(Store.user(text(w, "AddUser"))));
                d.addProperty("CanDel", r.uid().equals(text(w, "AddUser")) ? "1" : "0");
                d.addProperty("AmIIsFavor", FavoriteWebApi.favored(r.uid(), "works", text(w, "WorkID"), ""));
                d.add("WorkSF", w.has("WorkSF") ? w.get("WorkSF") : new JsonArray());
                JsonArray subs = new JsonArray();
                int done = 0, all = 0;
                for (JsonObject st : Store.where("students", "Class_ID", classId)) {
                    String status = "0";
                    for (JsonObject sub : Store.where("workSubmits", "WorkID", text(w, "WorkID"))) {
                        status = text(st, "SID").equals(text(sub, "SID")) ? text(sub, "Status") : status;
                    }
                    all++;
                    done += "0".equals(status) ? 0 : 1;
                    if (teacher || NoticeApi.isParent(r.uid(), text(st, "SID"))) {
                        JsonObject v = new JsonObject();
                        v.addProperty("SID", text(st, "SID"));
                        v.addProperty("TrueName", text(st, "TrueName"));
                        v.addProperty("Status", status);
                        v.addProperty("WorkID", text(w, "WorkID"));
                        subs.add(v);
                    }
                }
                d.addProperty("WorkSubmitYCount", String.valueOf(done));
                d.addProperty("WorkSubmitNCount", String.valueOf(all - done));
                d.add("WorkSubmitList", subs);
                details.add(d);
            }
            if (details.size() == 0) {
                throw new SchoolServer.ApiError("作业不存在");
            }
            JsonArray read = new JsonArray(), unread = new JsonArray();
            for (JsonObject st : Store.where("students", "Class_ID", classId)) {
                boolean seen = false;
                for (JsonObject p : Store.where("parents", "SID", text(st, "SID"))) {
                    for (JsonObject wr : Store.where("workReads", "User_ID", text(p, "User_ID"))) {
                        seen |= mainId.equals(text(wr, "WorkMain_ID")) && classId.equals(text(wr, "Class_ID"));
                    }
                }
                JsonObject v = new JsonObject();
                v.addProperty("SID", text(st, "SID"));
                v.addProperty("TrueName", text(st, "TrueName"));
                v.addProperty("URL", text(st, "URL"));
                (seen ? read : unread).add(v);
            }
            JsonObject data = new JsonObject();
            data.add("WorkDetail", details);
            data.add("WorkYReader", read);
            data.add("WorkNReader", unread);
            JsonArray out = new JsonArray();
            out.add(data);
            return out;
        });
        route("/api/AppCloudWork/ApiDelClassWork", r -> {
            JsonObject w = Store.find("works", "WorkID", r.need("WorkClassRID"));
            if (w == null || !r.uid().equals(text(w, "AddUser"))) {
                throw new SchoolServer.ApiError("只有布置人可以删除");
            }
            Store.table("works").remove(w);
            removeAll("workSubmits", "WorkID", text(w, "WorkID"));
            r.message = "删除成功";
            return null;
        });
        route("/Api/AppCloudWork/ApiWorkAsRead", r -> {
            for (JsonObject m : Store.where("members", "User_ID", r.uid())) {
                for (JsonObject w : Store.where("works", "Class_ID", text(m, "Class_ID"))) {
                    markWorkRead(r.uid(), text(w, "WorkMain_ID"), text(w, "Class_ID"));
                }
            }
            Store.clearDots(r.uid(), "101");
            return null;
        });

        // ---- votes (J25, J26) ----
        route("/Api/Vote/ApiAddVote", r -> {
            if (!"1".equals(text(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只有教师可以发起投票");
            }
            String title = r.param("Title").trim();
            if (title.length() < 2 || title.length() > 80) {
                throw new SchoolServer.ApiError("请输入2-80个字！");
            }
            JsonArray options = new JsonArray();
            Set<String> texts = new LinkedHashSet<String>();
            for (JsonElement e : JsonParser.parseString(r.need("Options")).getAsJsonArray()) {
                String text = text(e.getAsJsonObject(), "Content").trim();
                if (!text.isEmpty() && texts.add(text)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("OptionID", String.valueOf(texts.size()));
                    o.addProperty("Content", text);
                    options.add(o);
                }
            }
            if (options.size() < 2) {
                throw new SchoolServer.ApiError("请至少填写两个不同的选项！");
            }
            if (time(r.need("EndTime")) <= System.currentTimeMillis()) {
                throw new SchoolServer.ApiError("截止时间应晚于当前时间");
            }
            JsonObject v = new JsonObject();
            v.addProperty("VoteID", Store.newId("votes", "VoteID"));
            v.addProperty("Title", title);
            v.addProperty("Type", "2".equals(r.param("Type")) ? "2" : "1");
            v.addProperty("EndTime", r.param("EndTime"));
            v.addProperty("AddUser", r.uid());
            v.addProperty("School_ID", text(r.user, "School_ID"));
            v.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            v.addProperty("CreateTimelog", String.valueOf(System.currentTimeMillis()));
            v.add("Options", options);
            v.add("Sourcefile", r.sources(1));
            List<String> users = new ArrayList<String>();
            for (JsonObject u : recipients(r)) {
                if (!users.contains(text(u, "UserID") + "/" + text(u, "SID"))) {
                    users.add(text(u, "UserID") + "/" + text(u, "SID"));
                    u.addProperty("VoteID", text(v, "VoteID"));
                    u.addProperty("Options", "");
                    Store.table("voteUsers").add(u);
                }
            }
            Store.table("votes").add(v);
            Store.dot(ids(Store.where("voteUsers", "VoteID", text(v, "VoteID"))), "207");
            r.message = "发布成功";
            return null;
        });
        route("/Api/Vote/ApiVoteListInfo", r -> voteList(r, false));
        route("/Api/Vote/ApiSchoolVoteListInfo", r -> voteList(r, true));
        route("/Api/Vote/ApiVoteDetail", r -> {
            JsonObject v = vote(r, r.need("VoteID"));
            List<JsonObject> mine = mine(v, r.uid());
            JsonObject d = voteRow(v, r.uid());
            d.addProperty("VoteID", text(v, "VoteID"));
            d.addProperty("Type", text(v, "Type"));
            d.addProperty("AddUser", text(v, "AddUser"));
            d.addProperty("IsOver", "1".equals(text(d, "IsEnd")) ? 1 : 0);
            d.addProperty("Status", mine.isEmpty() ? "3" : text(mine.get(0), "Options").isEmpty() ? "0" : "1");
            JsonArray options = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("Options")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("Agree", String.valueOf(voters(v, text(o, "OptionID")).size()));
                options.add(o);
            }
            d.add("Options", options);
            d.add("Sourcefile", v.get("Sourcefile"));
            JsonArray out = new JsonArray();
            out.add(d);
            return out;
        });
        route("/Api/Vote/ApiChooseOptions", r -> {
            JsonObject v = vote(r, r.need("VoteID"));
            List<JsonObject> mine = mine(v, r.uid());
            if (mine.isEmpty()) {
                throw new SchoolServer.ApiError("您不是投票对象");
            }
            if (time(text(v, "EndTime")) <= System.currentTimeMillis()) {
                throw new SchoolServer.ApiError("投票已结束");
            }
            if (!text(mine.get(0), "Options").isEmpty()) {
                throw new SchoolServer.ApiError("您已经投过票了");
            }
            List<String> chosen = new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList(r.need("Options").split(","))));
            if ("1".equals(text(v, "Type")) && chosen.size() != 1) {
                throw new SchoolServer.ApiError("单选投票只能选一项");
            }
            for (String id : chosen) {
                boolean known = false;
                for (JsonElement e : v.getAsJsonArray("Options")) {
                    known |= id.equals(text(e.getAsJsonObject(), "OptionID"));
                }
                if (!known) {
                    throw new SchoolServer.ApiError("选项不存在");
                }
            }
            for (JsonObject u : mine) {
                u.addProperty("Options", String.join(",", chosen));
                u.addProperty("VoteTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            }
            r.message = "投票成功";
            return null;
        });
        route("/Api/Vote/ApiDelVote", r -> {
            JsonObject v = vote(r, r.need("VoteID"));
            if (!r.uid().equals(text(v, "AddUser"))) {
                throw new SchoolServer.ApiError("只有发起人可以删除");
            }
            removeAll("votes", "VoteID", text(v, "VoteID"));
            removeAll("voteUsers", "VoteID", text(v, "VoteID"));
            r.message = "删除成功";
            return null;
        });
        route("/Api/Vote/ApiVoteOptionsInfo", r -> {
            JsonObject v = vote(r, r.need("VoteID"));
            if (!r.uid().equals(text(v, "AddUser"))) {
                throw new SchoolServer.ApiError("只有发起人可以查看");
            }
            JsonArray out = new JsonArray();
            for (JsonObject u : voters(v, r.need("Options"))) {
                JsonObject o = new JsonObject();
                o.addProperty("TrueName", recipientName(u));
                o.addProperty("URL", text(Store.user(text(u, "UserID")), "URL"));
                o.addProperty("VotekTime", text(u, "VoteTime"));
                out.add(o);
            }
            return out;
        });
        route("/Api/Vote/ApiVoteChooseInfo", r -> {
            JsonObject v = vote(r, r.need("VoteID"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject u : Store.where("voteUsers", "VoteID", text(v, "VoteID"))) {
                JsonObject c = u.deepCopy();
                c.addProperty("Voted", text(u, "Options").isEmpty() ? "0" : "1");
                rows.add(c);
            }
            return readInfo(rows, "Voted");
        });
    }

    // ---- notices ----

    private static JsonObject newNotice(SchoolServer.Req r, String type, String content) {
        JsonObject n = new JsonObject();
        n.addProperty("MainID", Store.newId("notices", "MainID"));
        n.addProperty("MainType", type);
        n.addProperty("SContent", content);
        n.addProperty("AddUser", r.uid());
        n.addProperty("School_ID", text(r.user, "School_ID"));
        n.addProperty("CreateTimelog", String.valueOf(System.currentTimeMillis()));
        n.add("SourceFile", new JsonArray());
        Store.table("notices").add(n);
        return n;
    }

    private static void addRecipient(String mainId, String uid, String type, String classId, String sid, List<String> users) {
        for (JsonObject u : Store.where("noticeUsers", "MainID", mainId)) {
            if (uid.equals(text(u, "UserID")) && sid.equals(text(u, "SID"))) {
                return;
            }
        }
        JsonObject u = new JsonObject();
        u.addProperty("MainID", mainId);
        u.addProperty("UserID", uid);
        u.addProperty("UserType", type);
        u.addProperty("ClassID", classId);
        u.addProperty("SID", sid);
        u.addProperty("ReadStatus", "0");
        Store.table("noticeUsers").add(u);
        if (!users.contains(uid)) {
            users.add(uid);
        }
    }

    /**
     * The Users JSON of a publish request (entry.UserVO), each checked: a teacher of a class or
     * department the caller belongs to (of a school notice, MainType 6: any teacher of the caller's
     * school), or a parent of a student of a class the caller teaches.
     */
    private static List<JsonObject> recipients(SchoolServer.Req r) throws SchoolServer.ApiError {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : JsonParser.parseString(r.param("Users").isEmpty() ? "[]" : r.param("Users")).getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            String uid = text(u, "UserID"), classId = text(u, "ClassID"), sid = text(u, "SID");
            if (uid.equals(r.uid())) {
                continue;
            }
            boolean ok;
            if (sid.isEmpty() || "0".equals(sid)) {
                JsonObject t = Store.user(uid);
                ok = "6".equals(r.param("MainType")) ? "1".equals(text(t, "UserType")) && !text(t, "School_ID").isEmpty()
                        && text(t, "School_ID").equals(text(r.user, "School_ID"))
                        : OfficeApi.member(r.uid(), classId, null) != null && OfficeApi.member(uid, classId, "1") != null
                        || departMember(r.uid(), classId) && departMember(uid, classId);
                u.addProperty("SID", "0");
                u.addProperty("UserType", "1");
            } else {
                ok = OfficeApi.member(r.uid(), classId, "1") != null && NoticeApi.isParent(uid, sid)
                        && classId.equals(text(Store.find("students", "SID", sid), "Class_ID"));
                u.addProperty("UserType", "2");
            }
            if (!ok) {
                throw new SchoolServer.ApiError("接收人不在您的班级或部门");
            }
            out.add(u);
        }
        if (out.isEmpty()) {
            throw new SchoolServer.ApiError("请选择接收人");
        }
        return out;
    }

    /** A notice the caller may see: sender, recipient, or manager of its kind in its school. */
    private static JsonObject notice(SchoolServer.Req r, String mainId) throws SchoolServer.ApiError {
        JsonObject n = Store.find("notices", "MainID", mainId);
        if (n == null) {
            throw new SchoolServer.ApiError("通知已删除");
        }
        if (!r.uid().equals(text(n, "AddUser")) && ids(Store.where("noticeUsers", "MainID", mainId)).indexOf(r.uid()) < 0
                && !OfficeApi.manages(r.user, kind(text(n, "MainType"))[2], text(n, "School_ID"))) {
            throw new SchoolServer.ApiError("无权查看");
        }
        return n;
    }

    /** Mine (sent or received) or, for a manager, the whole school's notices of a MainType, newest first, 20 a page. */
    private static JsonArray noticeList(SchoolServer.Req r, boolean school) throws SchoolServer.ApiError {
        String type = r.need("MainType");
        if (school && !OfficeApi.manages(r.user, kind(type)[2], text(r.user, "School_ID"))) {
            throw new SchoolServer.ApiError("没有查看全校的权限");
        }
        List<String> received = ids(Store.where("noticeUsers", "UserID", r.uid()), "MainID");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject n : Store.where("notices", "MainType", type)) {
            if (school ? text(r.user, "School_ID").equals(text(n, "School_ID"))
                    : r.uid().equals(text(n, "AddUser")) || received.contains(text(n, "MainID"))) {
                rows.add(noticeRow(n, r.uid()));
            }
        }
        return page(rows, r.param("CreateTimelog"));
    }

    /** entry.NoticeVO of a notice as the caller sees it. */
    private static JsonObject noticeRow(JsonObject n, String uid) {
        JsonObject u = Store.user(text(n, "AddUser"));
        JsonObject v = new JsonObject();
        for (String k : new String[] {"MainID", "MainType", "SContent", "Title", "AddUser", "IsReply", "CreateTimelog"}) {
            v.addProperty(k, text(n, k));
        }
        v.addProperty("TrueName", name(u));
        v.addProperty("UserType", text(u, "UserType"));
        v.addProperty("URL", text(u, "URL"));
        v.addProperty("Thumb_Url_60", text(u, "URL"));
        v.addProperty("CanDel", uid.equals(text(n, "AddUser")) ? "1" : "0");
        v.addProperty("AmIIsFavor", FavoriteWebApi.favored(uid, "notices", text(n, "MainID"), text(n, "MainType")));
        int read = 0, all = 0;
        String mine = "1";
        for (JsonObject r : Store.where("noticeUsers", "MainID", text(n, "MainID"))) {
            all++;
            read += "1".equals(text(r, "ReadStatus")) ? 1 : 0;
            mine = uid.equals(text(r, "UserID")) && "0".equals(text(r, "ReadStatus")) ? "0" : mine;
        }
        v.addProperty("ReadStatus", mine);
        v.addProperty("Read", String.valueOf(read));
        v.addProperty("UnRead", String.valueOf(all - read));
        v.addProperty("ReadCount", String.valueOf(read));
        v.addProperty("UnReadCount", String.valueOf(all - read));
        return v;
    }

    /** Data of ReadFeedbackActivity: [{ReadList, UnReadList}] of entry.Read, split on a "1" in the flag column. */
    private static JsonArray readInfo(List<JsonObject> rows, String flag) {
        JsonArray read = new JsonArray(), unread = new JsonArray();
        for (JsonObject u : rows) {
            JsonObject v = new JsonObject();
            v.addProperty("UserID", text(u, "UserID"));
            v.addProperty("TrueName", recipientName(u));
            v.addProperty("URL", text(Store.user(text(u, "UserID")), "URL"));
            v.addProperty("Status", text(u, flag));
            ("1".equals(text(u, flag)) ? read : unread).add(v);
        }
        JsonObject d = new JsonObject();
        d.add("ReadList", read);
        d.add("UnReadList", unread);
        JsonArray out = new JsonArray();
        out.add(d);
        return out;
    }

    // ---- votes ----

    private static JsonObject vote(SchoolServer.Req r, String id) throws SchoolServer.ApiError {
        JsonObject v = Store.find("votes", "VoteID", id);
        if (v == null) {
            throw new SchoolServer.ApiError("投票已删除");
        }
        if (!r.uid().equals(text(v, "AddUser")) && mine(v, r.uid()).isEmpty()
                && !OfficeApi.manages(r.user, "1004", text(v, "School_ID"))) {
            throw new SchoolServer.ApiError("无权查看");
        }
        return v;
    }

    private static List<JsonObject> mine(JsonObject v, String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : Store.where("voteUsers", "VoteID", text(v, "VoteID"))) {
            if (uid.equals(text(u, "UserID"))) {
                out.add(u);
            }
        }
        return out;
    }

    private static List<JsonObject> voters(JsonObject v, String optionId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : Store.where("voteUsers", "VoteID", text(v, "VoteID"))) {
            if (Arrays.asList(text(u, "Options").split(",")).contains(optionId)) {
                out.add(u);
            }
        }
        return out;
    }

    private static JsonArray voteList(SchoolServer.Req r, boolean school) throws SchoolServer.ApiError {
        if (school && !OfficeApi.manages(r.user, "1004", text(r.user, "School_ID"))) {
            throw new SchoolServer.ApiError("没有查看全校的权限");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : Store.table("votes")) {
            JsonObject v = e.getAsJsonObject();
            if (school ? text(r.user, "School_ID").equals(text(v, "School_ID"))
                    : r.uid().equals(text(v, "AddUser")) || !mine(v, r.uid()).isEmpty()) {
                rows.add(voteRow(v, r.uid()));
            }
        }
        return page(rows, r.param("CreateTimelog"));
    }

    /** entry.VotingVo of a vote as the caller sees it. */
    private static JsonObject voteRow(JsonObject v, String uid) {
        JsonObject u = Store.user(text(v, "AddUser"));
        JsonObject o = new JsonObject();
        for (String k : new String[] {"Title", "EndTime", "AddTime", "CreateTimelog"}) {
            o.addProperty(k, text(v, k));
        }
        o.addProperty("ID", text(v, "VoteID"));
        o.addProperty("TrueName", name(u));
        o.addProperty("URL", text(u, "URL"));
        int done = 0, all = 0;
        for (JsonObject vu : Store.where("voteUsers", "VoteID", text(v, "VoteID"))) {
            all++;
            done += text(vu, "Options").isEmpty() ? 0 : 1;
        }
        o.addProperty("Done", String.valueOf(done));
        o.addProperty("None", String.valueOf(all - done));
        o.addProperty("IsEnd", time(text(v, "EndTime")) <= System.currentTimeMillis() ? "1" : "0");
        List<JsonObject> mine = mine(v, uid);
        o.addProperty("IsSign", mine.isEmpty() || !text(mine.get(0), "Options").isEmpty() ? "1" : "0");
        return o;
    }

    // ---- homework ----

    /** The teacher's courses (entry.CourseVO): the subject of the profile, then the added ones. */
    private static JsonArray courses(JsonObject user) {
        JsonArray out = new JsonArray();
        if (!text(user, "Course").isEmpty()) {
            JsonObject c = new JsonObject();
            c.addProperty("Course_ID", text(user, "Course"));
            c.addProperty("Course_Name", text(user, "CourseName"));
            c.addProperty("SeasonID", "0");
            c.addProperty("Season_Name", "");
            out.add(c);
        }
        for (JsonObject c : Store.where("courses", "User_ID", text(user, "User_ID"))) {
            out.add(c);
        }
        return out;
    }

    private static void markWorkRead(String uid, String mainId, String classId) {
        for (JsonObject wr : Store.where("workReads", "User_ID", uid)) {
            if (mainId.equals(text(wr, "WorkMain_ID")) && classId.equals(text(wr, "Class_ID"))) {
                return;
            }
        }
        JsonObject wr = new JsonObject();
        wr.addProperty("WorkMain_ID", mainId);
        wr.addProperty("Class_ID", classId);
        wr.addProperty("User_ID", uid);
        Store.table("workReads").add(wr);
    }

    // ---- shared ----

    private static String[] kind(String mainType) throws SchoolServer.ApiError {
        for (String[] k : KINDS) {
            if (k[0].equals(mainType)) {
                return k;
            }
        }
        throw new SchoolServer.ApiError("类型无效");
    }

    /** Rows older than the CreateTimelog cursor ("0" or empty: from the newest), newest first, 20 of them. */
    private static JsonArray page(List<JsonObject> rows, String cursor) {
        long before = cursor.matches("\\d+") ? Long.parseLong(cursor) : 0;
        rows.sort((a, b) -> Long.compare(Store.number(b, "CreateTimelog"), Store.number(a, "CreateTimelog")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            if (out.size() < 20 && (before == 0 || Store.number(o, "CreateTimelog") < before)) {
                out.add(o);
            }
        }
        return out;
    }

    private static long time(String text) {
        for (String format : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format).parse(text.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    private static boolean departMember(String uid, String departId) {
        return ids(Store.where("departMembers", "Class_ID", departId), "User_ID").contains(uid);
    }

    private static List<String> ids(List<JsonObject> rows) {
        return ids(rows, "UserID");
    }

    private static List<String> ids(List<JsonObject> rows, String key) {
        List<String> out = new ArrayList<String>();
        for (JsonObject o : rows) {
            out.add(text(o, key));
        }
        return out;
    }

    private static void removeAll(String table, String key, String value) {
        for (JsonObject o : Store.where(table, key, value)) {
            Store.table(table).remove(o);
        }
    }

    private static String name(JsonObject u) {
        return text(u, "TrueName").isEmpty() ? text(u, "UserName") : text(u, "TrueName");
    }

    /** A recipient as a list shows it: a parent as the child's parent, a teacher by name. */
    private static String recipientName(JsonObject row) {
        JsonObject st = Store.find("students", "SID", text(row, "SID"));
        return st == null ? name(Store.user(text(row, "UserID"))) : text(st, "TrueName") + "的家长";
    }
}
