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
import static schoolserver.Store.s;

final class ClassNoticeApi {

    /** Badge keys (MainActivity.disposeJson) and school-page menus by MainType. */
    private static final String[][] KINDS = {{"5", "201", "1000"}, {"6", "203", "1007"}, {"8", "206", "1003"},
            {"9", "207", "1004"}};

    private ClassNoticeApi() {
    }

    static void register() {
        route("/Api/ClassNotice/ApiAddMsgToUsers", r -> {
            String type = r.need("MainType");
            if (!"5".equals(type) && !"6".equals(type) || !"1".equals(s(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只有教师可以发布通知");
            }
            if ("6".equals(type) && !OfficeApi.manages(r.user, "1007", s(r.user, "School_ID"))) {
                throw new SchoolServer.ApiError("没有发布校务通知的权限");
            }
            if (r.p("SContent").trim().isEmpty() && r.files.size() == 0) {
                throw new SchoolServer.ApiError("请填写通知内容");
            }
            List<JsonObject> to = recipients(r);
            if ("6".equals(type) && ids(to, "UserType").contains("2")) {
                throw new SchoolServer.ApiError("校务通知只能发给教师");
            }
            JsonObject n = newNotice(r, type, r.p("SContent").trim());
            n.addProperty("IsReply", "1".equals(r.p("IsReply")) ? "1" : "0");
            n.add("SourceFile", r.sources(1));
            List<String> users = new ArrayList<String>();
            for (JsonObject u : to) {
                addRecipient(s(n, "MainID"), s(u, "UserID"), s(u, "UserType"), s(u, "ClassID"), s(u, "SID"), users);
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
                if (!classId.equals(s(Store.find("students", "SID", s(e.getAsJsonObject(), "SID")), "Class_ID"))) {
                    throw new SchoolServer.ApiError("学生不在该班级");
                }
            }
            List<String> users = new ArrayList<String>();
            JsonObject n = newNotice(r, "8", r.need("Title"));
            n.addProperty("Title", r.need("Title"));
            n.addProperty("IsReply", "0");
            n.add("Scores", scores);
            for (JsonElement e : scores) {
                String sid = s(e.getAsJsonObject(), "SID");
                for (JsonObject p : Store.where("parents", "SID", sid)) {
                    addRecipient(s(n, "MainID"), s(p, "User_ID"), "2", classId, sid, users);
                }
            }
            for (JsonObject m : Store.where("members", "Class_ID", classId)) {
                if ("1".equals(s(m, "UserType")) && !r.uid().equals(s(m, "User_ID"))) {
                    addRecipient(s(n, "MainID"), s(m, "User_ID"), "1", classId, "0", users);
                }
            }
            Store.dot(users, "206");
            return s(n, "MainID");
        });
        route("/Api/ClassNotice/ApiGetNoticeListInfo", r -> noticeList(r, false));
        route("/Api/ClassNotice/ApiGetSchoolNoticeListInfo", r -> noticeList(r, true));
        route("/Api/ClassNotice/ApiMarkAsRead", r -> {
            String type = r.need("MainType");
            for (JsonObject u : Store.where("noticeUsers", "UserID", r.uid())) {
                if (type.equals(s(Store.find("notices", "MainID", s(u, "MainID")), "MainType"))) {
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
            for (JsonObject u : Store.where("noticeUsers", "MainID", s(n, "MainID"))) {
                if (r.uid().equals(s(u, "UserID"))) {
                    u.addProperty("ReadStatus", "1");
                }
            }
            JsonObject d = noticeRow(n, r.uid());
            d.add("SourceFile", n.get("SourceFile"));
            JsonArray comments = new JsonArray();
            for (JsonObject c : Store.where("noticeComments", "MainID", s(n, "MainID"))) {
                JsonObject u = Store.user(s(c, "AddUser"));
                JsonObject v = c.deepCopy();
                v.addProperty("User_ID", s(c, "AddUser"));
                v.addProperty("UserType", s(u, "UserType"));
                v.addProperty("TrueName", name(u));
                v.addProperty("URL", s(u, "URL"));
                v.addProperty("CanBeDel", r.uid().equals(s(n, "AddUser")) ? "1" : "0");
                comments.add(v);
            }
            d.add("Comment", comments);
            JsonArray scores = new JsonArray();
            for (JsonElement e : n.has("Scores") ? n.getAsJsonArray("Scores") : new JsonArray()) {
                JsonObject sc = e.getAsJsonObject().deepCopy();
                JsonObject st = Store.find("students", "SID", s(sc, "SID"));
                if ("1".equals(s(r.user, "UserType")) || NoticeApi.isParent(r.uid(), s(sc, "SID"))) {
                    sc.addProperty("TrueName", s(st, "TrueName"));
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
            if (!r.uid().equals(s(n, "AddUser")) && !"1".equals(s(n, "IsReply"))) {
                throw new SchoolServer.ApiError("该通知不允许回复");
            }
            JsonObject c = new JsonObject();
            c.addProperty("CommentID", Store.newId("noticeComments", "CommentID"));
            c.addProperty("MainID", s(n, "MainID"));
            c.addProperty("AddUser", r.uid());
            c.addProperty("CommentContent", r.need("Comment"));
            c.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            Store.table("noticeComments").add(c);
            r.message = "回复成功";
            return null;
        });
        route("/Api/ClassNotice/ApiDeleteNoticeComment", r -> {
            JsonObject c = Store.find("noticeComments", "CommentID", r.need("CommentID"));
            JsonObject n = c == null ? null : Store.find("notices", "MainID", s(c, "MainID"));
            if (n == null || !r.uid().equals(s(c, "AddUser")) && !r.uid().equals(s(n, "AddUser"))) {
                throw new SchoolServer.ApiError("不能删除该回复");
            }
            Store.table("noticeComments").remove(c);
            r.message = "删除成功";
            return null;
        });
        route("/api/ClassNotice/ApiDeleteMessage", r -> {
            JsonObject n = notice(r, r.need("MainID"));
            if (!r.uid().equals(s(n, "AddUser"))) {
                throw new SchoolServer.ApiError("只有发布人可以删除");
            }
            removeAll("notices", "MainID", s(n, "MainID"));
            removeAll("noticeUsers", "MainID", s(n, "MainID"));
            removeAll("noticeComments", "MainID", s(n, "MainID"));
            r.message = "删除成功";
            return null;
        });
        route("/API/Common/ApiGetClassNoticeShareUrl",
                r -> "http://app.example:8080/www/Share/ClassNotice.html?MainID=" + s(notice(r, r.need("MainID")), "MainID"));
        open("/www/Share/ClassNotice.html", r -> {
            JsonObject n = Store.find("notices", "MainID", r.p("MainID"));
            return ChatApi.page("6".equals(s(n, "MainType")) ? "校务通知" : "班级通知",
                    n == null ? "<p>通知已删除</p>" : "<p>" + s(n, "SContent") + "</p>");
        });
        route("/Api/ClassNotice/ApiNoticeReadInfo", r -> {
            JsonObject n = notice(r, r.need("MainID"));
            return readInfo(Store.where("noticeUsers", "MainID", s(n, "MainID")), "ReadStatus");
        });

        // ---- homework (J23, J24) ----
        route("/Api/Common/ApiGetCourseList", r -> courses(r.user));
        route("/Api/Common/ApiGetOtherCourseList", r -> {
            JsonArray out = new JsonArray();
            Set<String> seen = new LinkedHashSet<String>();
            for (JsonObject u : Store.where("users", "School_ID", s(r.user, "School_ID"))) {
                for (JsonElement c : courses(u)) {
                    if (!s(u, "School_ID").isEmpty() && seen.add(s(c.getAsJsonObject(), "Course_ID"))) {
                        out.add(c);
                    }
                }
            }
            return out;
        });
        // the SMS switch of the publish screen: the user's SMS count (table "smsCounts" {User_ID, Count}) and the
        // ranges (entry.SendSmsRangeVo)
        route("/Api/Common/ApiGetUserMSMCout", r -> Store.l(Store.find("smsCounts", "User_ID", r.uid()), "Count"));
        route("/Api/Common/ApiGetUserMSMRange", r -> {
            // whom an SMS reaches in the classes the caller teaches: everyone (Value 1) or the not yet activated (2)
            Set<String> all = new LinkedHashSet<String>(), inactive = new LinkedHashSet<String>();
            for (JsonObject m : Store.where("members", "User_ID", r.uid())) {
                for (JsonObject o : Store.where("members", "Class_ID", "1".equals(s(m, "UserType")) ? s(m, "Class_ID") : null)) {
                    if (!r.uid().equals(s(o, "User_ID"))) {
                        all.add(s(o, "User_ID"));
                        if ("1".equals(s(Store.user(s(o, "User_ID")), "IsInitialize"))) {
                            inactive.add(s(o, "User_ID"));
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
            if (w == null || OfficeApi.member(r.uid(), s(w, "Class_ID"), "1") == null
                    && AccountApi.linkedChildren(r.uid(), s(w, "Class_ID")).isEmpty()) {
                throw new SchoolServer.ApiError("作业不存在");
            }
            return "http://app.example:8080/www/Share/Work.html?Work_ID=" + s(w, "WorkID");
        });
        open("/www/Share/Work.html", r -> {
            JsonObject w = Store.find("works", "WorkID", r.p("Work_ID"));
            return ChatApi.page(s(w, "Course_Name") + "作业", w == null ? "<p>作业已删除</p>" : "<p>" + s(w, "SRC") + "</p>");
        });
        route("/Api/AppCloudWork/ApiGetSeasonList", r -> {
            JsonArray out = new JsonArray();
            Set<String> seen = new LinkedHashSet<String>();
            for (JsonObject m : Store.where("members", "User_ID", r.uid())) {
                JsonObject c = Store.find("classes", "Class_ID", s(m, "Class_ID"));
                if (c != null && "1".equals(s(m, "UserType")) && seen.add(s(c, "SeasonID"))) {
                    JsonObject v = new JsonObject();
                    v.addProperty("SeasonID", s(c, "SeasonID"));
                    v.addProperty("Season_Name", s(c, "Season_Name"));
                    v.addProperty("CityCode", s(c, "CityCode"));
                    out.add(v);
                }
            }
            return out;
        });
        route("/Api/AppCloudWork/ApiAddTeacherCourse", r -> {
            String season = r.need("SeasonID"), name = r.need("Course_Name");
            for (JsonElement e : courses(r.user)) {
                if (name.equals(s(e.getAsJsonObject(), "Course_Name")) && season.equals(s(e.getAsJsonObject(), "SeasonID"))) {
                    throw new SchoolServer.ApiError("该学科已存在");
                }
            }
            JsonObject c = new JsonObject();
            c.addProperty("Course_ID", String.valueOf(1001 + Store.table("courses").size()));
            c.addProperty("Course_Name", name);
            c.addProperty("SeasonID", season);
            c.addProperty("Season_Name", s(Store.find("classes", "SeasonID", season), "Season_Name"));
            c.addProperty("User_ID", r.uid());
            Store.table("courses").add(c);
            return c;
        });
        route("/Api/AppCloudWork/ApiNewAddCloudWorkSMS", r -> {
            JsonObject course = null;
            for (JsonElement e : courses(r.user)) {
                if (r.p("Course_ID").equals(s(e.getAsJsonObject(), "Course_ID"))) {
                    course = e.getAsJsonObject();
                }
            }
            if (course == null) {
                throw new SchoolServer.ApiError("请选择学科");
            }
            if (r.need("PublicDate").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
                throw new SchoolServer.ApiError("新增作业时间不能在当前时间之前");
            }
            if (r.p("SRC").trim().isEmpty() && r.files.size() == 0) {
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
                w.addProperty("Course_ID", s(course, "Course_ID"));
                w.addProperty("Course_Name", s(course, "Course_Name"));
                w.addProperty("SRC", r.p("SRC").trim());
                w.addProperty("AddUser", r.uid());
                w.addProperty("PublicDate", r.p("PublicDate"));
                w.addProperty("PublishTimeLog", String.valueOf(System.currentTimeMillis()));
                w.addProperty("IsSubmit", "1".equals(r.p("IsSubmit")) ? "1" : "0");
                w.add("WorkSF", r.sources(1));
                Store.table("works").add(w);
                for (JsonObject m : Store.where("members", "Class_ID", classId)) {
                    if (!r.uid().equals(s(m, "User_ID"))) {
                        users.add(s(m, "User_ID"));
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
                if (!classId.equals(s(w, "Class_ID"))) {
                    continue;
                }
                JsonObject d = new JsonObject();
                for (String k : new String[] {"WorkID", "Course_ID", "Course_Name", "SRC", "AddUser"}) {
                    d.add(k, w.get(k));
                }
                d.addProperty("WorkClassRID", s(w, "WorkID"));
                d.addProperty("IsSubmit", Store.l(w, "IsSubmit"));
                d.addProperty("TrueName", name(Store.user(s(w, "AddUser"))));
                d.addProperty("CanDel", r.uid().equals(s(w, "AddUser")) ? "1" : "0");
                d.addProperty("AmIIsFavor", FavoriteWebApi.favored(r.uid(), "works", s(w, "WorkID"), ""));
                d.add("WorkSF", w.has("WorkSF") ? w.get("WorkSF") : new JsonArray());
                JsonArray subs = new JsonArray();
                int done = 0, all = 0;
                for (JsonObject st : Store.where("students", "Class_ID", classId)) {
                    String status = "0";
                    for (JsonObject sub : Store.where("workSubmits", "WorkID", s(w, "WorkID"))) {
                        status = s(st, "SID").equals(s(sub, "SID")) ? s(sub, "Status") : status;
                    }
                    all++;
                    done += "0".equals(status) ? 0 : 1;
                    if (teacher || NoticeApi.isParent(r.uid(), s(st, "SID"))) {
                        JsonObject v = new JsonObject();
                        v.addProperty("SID", s(st, "SID"));
                        v.addProperty("TrueName", s(st, "TrueName"));
                        v.addProperty("Status", status);
                        v.addProperty("WorkID", s(w, "WorkID"));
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
                for (JsonObject p : Store.where("parents", "SID", s(st, "SID"))) {
                    for (JsonObject wr : Store.where("workReads", "User_ID", s(p, "User_ID"))) {
                        seen |= mainId.equals(s(wr, "WorkMain_ID")) && classId.equals(s(wr, "Class_ID"));
                    }
                }
                JsonObject v = new JsonObject();
                v.addProperty("SID", s(st, "SID"));
                v.addProperty("TrueName", s(st, "TrueName"));
                v.addProperty("URL", s(st, "URL"));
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
            if (w == null || !r.uid().equals(s(w, "AddUser"))) {
                throw new SchoolServer.ApiError("只有布置人可以删除");
            }
            Store.table("works").remove(w);
            removeAll("workSubmits", "WorkID", s(w, "WorkID"));
            r.message = "删除成功";
            return null;
        });
        route("/Api/AppCloudWork/ApiWorkAsRead", r -> {
            for (JsonObject m : Store.where("members", "User_ID", r.uid())) {
                for (JsonObject w : Store.where("works", "Class_ID", s(m, "Class_ID"))) {
                    markWorkRead(r.uid(), s(w, "WorkMain_ID"), s(w, "Class_ID"));
                }
            }
            Store.clearDots(r.uid(), "101");
            return null;
        });

        // ---- votes (J25, J26) ----
        route("/Api/Vote/ApiAddVote", r -> {
            if (!"1".equals(s(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只有教师可以发起投票");
            }
            String title = r.p("Title").trim();
            if (title.length() < 2 || title.length() > 80) {
                throw new SchoolServer.ApiError("请输入2-80个字！");
            }
            JsonArray options = new JsonArray();
            Set<String> texts = new LinkedHashSet<String>();
            for (JsonElement e : JsonParser.parseString(r.need("Options")).getAsJsonArray()) {
                String text = s(e.getAsJsonObject(), "Content").trim();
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
            v.addProperty("Type", "2".equals(r.p("Type")) ? "2" : "1");
            v.addProperty("EndTime", r.p("EndTime"));
            v.addProperty("AddUser", r.uid());
            v.addProperty("School_ID", s(r.user, "School_ID"));
            v.addProperty("AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            v.addProperty("CreateTimelog", String.valueOf(System.currentTimeMillis()));
            v.add("Options", options);
            v.add("Sourcefile", r.sources(1));
            List<String> users = new ArrayList<String>();
            for (JsonObject u : recipients(r)) {
                if (!users.contains(s(u, "UserID") + "/" + s(u, "SID"))) {
                    users.add(s(u, "UserID") + "/" + s(u, "SID"));
                    u.addProperty("VoteID", s(v, "VoteID"));
                    u.addProperty("Options", "");
                    Store.table("voteUsers").add(u);
                }
            }
            Store.table("votes").add(v);
            Store.dot(ids(Store.where("voteUsers", "VoteID", s(v, "VoteID"))), "207");
            r.message = "发布成功";
            return null;
        });
        route("/Api/Vote/ApiVoteListInfo", r -> voteList(r, false));
        route("/Api/Vote/ApiSchoolVoteListInfo", r -> voteList(r, true));
        route("/Api/Vote/ApiVoteDetail", r -> {
            JsonObject v = vote(r, r.need("VoteID"));
            List<JsonObject> mine = mine(v, r.uid());
            JsonObject d = voteRow(v, r.uid());
            d.addProperty("VoteID", s(v, "VoteID"));
            d.addProperty("Type", s(v, "Type"));
            d.addProperty("AddUser", s(v, "AddUser"));
            d.addProperty("IsOver", "1".equals(s(d, "IsEnd")) ? 1 : 0);
            d.addProperty("Status", mine.isEmpty() ? "3" : s(mine.get(0), "Options").isEmpty() ? "0" : "1");
            JsonArray options = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("Options")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("Agree", String.valueOf(voters(v, s(o, "OptionID")).size()));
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
            if (time(s(v, "EndTime")) <= System.currentTimeMillis()) {
                throw new SchoolServer.ApiError("投票已结束");
            }
            if (!s(mine.get(0), "Options").isEmpty()) {
                throw new SchoolServer.ApiError("您已经投过票了");
            }
            List<String> chosen = new ArrayList<String>(new LinkedHashSet<String>(Arrays.asList(r.need("Options").split(","))));
            if ("1".equals(s(v, "Type")) && chosen.size() != 1) {
                throw new SchoolServer.ApiError("单选投票只能选一项");
            }
            for (String id : chosen) {
                boolean known = false;
                for (JsonElement e : v.getAsJsonArray("Options")) {
                    known |= id.equals(s(e.getAsJsonObject(), "OptionID"));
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
            if (!r.uid().equals(s(v, "AddUser"))) {
                throw new SchoolServer.ApiError("只有发起人可以删除");
            }
            removeAll("votes", "VoteID", s(v, "VoteID"));
            removeAll("voteUsers", "VoteID", s(v, "VoteID"));
            r.message = "删除成功";
            return null;
        });
        route("/Api/Vote/ApiVoteOptionsInfo", r -> {
            JsonObject v = vote(r, r.need("VoteID"));
            if (!r.uid().equals(s(v, "AddUser"))) {
                throw new SchoolServer.ApiError("只有发起人可以查看");
            }
            JsonArray out = new JsonArray();
            for (JsonObject u : voters(v, r.need("Options"))) {
                JsonObject o = new JsonObject();
                o.addProperty("TrueName", recipientName(u));
                o.addProperty("URL", s(Store.user(s(u, "UserID")), "URL"));
                o.addProperty("VotekTime", s(u, "VoteTime"));
                out.add(o);
            }
            return out;
        });
        route("/Api/Vote/ApiVoteChooseInfo", r -> {
            JsonObject v = vote(r, r.need("VoteID"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject u : Store.where("voteUsers", "VoteID", s(v, "VoteID"))) {
                JsonObject c = u.deepCopy();
                c.addProperty("Voted", s(u, "Options").isEmpty() ? "0" : "1");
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
        n.addProperty("School_ID", s(r.user, "School_ID"));
        n.addProperty("CreateTimelog", String.valueOf(System.currentTimeMillis()));
        n.add("SourceFile", new JsonArray());
        Store.table("notices").add(n);
        return n;
    }

    private static void addRecipient(String mainId, String uid, String type, String classId, String sid, List<String> users) {
        for (JsonObject u : Store.where("noticeUsers", "MainID", mainId)) {
            if (uid.equals(s(u, "UserID")) && sid.equals(s(u, "SID"))) {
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
        for (JsonElement e : JsonParser.parseString(r.p("Users").isEmpty() ? "[]" : r.p("Users")).getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            String uid = s(u, "UserID"), classId = s(u, "ClassID"), sid = s(u, "SID");
            if (uid.equals(r.uid())) {
                continue;
            }
            boolean ok;
            if (sid.isEmpty() || "0".equals(sid)) {
                JsonObject t = Store.user(uid);
                ok = "6".equals(r.p("MainType")) ? "1".equals(s(t, "UserType")) && !s(t, "School_ID").isEmpty()
                        && s(t, "School_ID").equals(s(r.user, "School_ID"))
                        : OfficeApi.member(r.uid(), classId, null) != null && OfficeApi.member(uid, classId, "1") != null
                        || departMember(r.uid(), classId) && departMember(uid, classId);
                u.addProperty("SID", "0");
                u.addProperty("UserType", "1");
            } else {
                ok = OfficeApi.member(r.uid(), classId, "1") != null && NoticeApi.isParent(uid, sid)
                        && classId.equals(s(Store.find("students", "SID", sid), "Class_ID"));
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
        if (!r.uid().equals(s(n, "AddUser")) && ids(Store.where("noticeUsers", "MainID", mainId)).indexOf(r.uid()) < 0
                && !OfficeApi.manages(r.user, kind(s(n, "MainType"))[2], s(n, "School_ID"))) {
            throw new SchoolServer.ApiError("无权查看");
        }
        return n;
    }

    /** Mine (sent or received) or, for a manager, the whole school's notices of a MainType, newest first, 20 a page. */
    private static JsonArray noticeList(SchoolServer.Req r, boolean school) throws SchoolServer.ApiError {
        String type = r.need("MainType");
        if (school && !OfficeApi.manages(r.user, kind(type)[2], s(r.user, "School_ID"))) {
            throw new SchoolServer.ApiError("没有查看全校的权限");
        }
        List<String> received = ids(Store.where("noticeUsers", "UserID", r.uid()), "MainID");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject n : Store.where("notices", "MainType", type)) {
            if (school ? s(r.user, "School_ID").equals(s(n, "School_ID"))
                    : r.uid().equals(s(n, "AddUser")) || received.contains(s(n, "MainID"))) {
                rows.add(noticeRow(n, r.uid()));
            }
        }
        return page(rows, r.p("CreateTimelog"));
    }

    /** entry.NoticeVO of a notice as the caller sees it. */
    private static JsonObject noticeRow(JsonObject n, String uid) {
        JsonObject u = Store.user(s(n, "AddUser"));
        JsonObject v = new JsonObject();
        for (String k : new String[] {"MainID", "MainType", "SContent", "Title", "AddUser", "IsReply", "CreateTimelog"}) {
            v.addProperty(k, s(n, k));
        }
        v.addProperty("TrueName", name(u));
        v.addProperty("UserType", s(u, "UserType"));
        v.addProperty("URL", s(u, "URL"));
        v.addProperty("Thumb_Url_60", s(u, "URL"));
        v.addProperty("CanDel", uid.equals(s(n, "AddUser")) ? "1" : "0");
        v.addProperty("AmIIsFavor", FavoriteWebApi.favored(uid, "notices", s(n, "MainID"), s(n, "MainType")));
        int read = 0, all = 0;
        String mine = "1";
        for (JsonObject r : Store.where("noticeUsers", "MainID", s(n, "MainID"))) {
            all++;
            read += "1".equals(s(r, "ReadStatus")) ? 1 : 0;
            mine = uid.equals(s(r, "UserID")) && "0".equals(s(r, "ReadStatus")) ? "0" : mine;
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
            v.addProperty("UserID", s(u, "UserID"));
            v.addProperty("TrueName", recipientName(u));
            v.addProperty("URL", s(Store.user(s(u, "UserID")), "URL"));
            v.addProperty("Status", s(u, flag));
            ("1".equals(s(u, flag)) ? read : unread).add(v);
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
        if (!r.uid().equals(s(v, "AddUser")) && mine(v, r.uid()).isEmpty()
                && !OfficeApi.manages(r.user, "1004", s(v, "School_ID"))) {
            throw new SchoolServer.ApiError("无权查看");
        }
        return v;
    }

    private static List<JsonObject> mine(JsonObject v, String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : Store.where("voteUsers", "VoteID", s(v, "VoteID"))) {
            if (uid.equals(s(u, "UserID"))) {
                out.add(u);
            }
        }
        return out;
    }

    private static List<JsonObject> voters(JsonObject v, String optionId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : Store.where("voteUsers", "VoteID", s(v, "VoteID"))) {
            if (Arrays.asList(s(u, "Options").split(",")).contains(optionId)) {
                out.add(u);
            }
        }
        return out;
    }

    private static JsonArray voteList(SchoolServer.Req r, boolean school) throws SchoolServer.ApiError {
        if (school && !OfficeApi.manages(r.user, "1004", s(r.user, "School_ID"))) {
            throw new SchoolServer.ApiError("没有查看全校的权限");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : Store.table("votes")) {
            JsonObject v = e.getAsJsonObject();
            if (school ? s(r.user, "School_ID").equals(s(v, "School_ID"))
                    : r.uid().equals(s(v, "AddUser")) || !mine(v, r.uid()).isEmpty()) {
                rows.add(voteRow(v, r.uid()));
            }
        }
        return page(rows, r.p("CreateTimelog"));
    }

    /** entry.VotingVo of a vote as the caller sees it. */
    private static JsonObject voteRow(JsonObject v, String uid) {
        JsonObject u = Store.user(s(v, "AddUser"));
        JsonObject o = new JsonObject();
        for (String k : new String[] {"Title", "EndTime", "AddTime", "CreateTimelog"}) {
            o.addProperty(k, s(v, k));
        }
        o.addProperty("ID", s(v, "VoteID"));
        o.addProperty("TrueName", name(u));
        o.addProperty("URL", s(u, "URL"));
        int done = 0, all = 0;
        for (JsonObject vu : Store.where("voteUsers", "VoteID", s(v, "VoteID"))) {
            all++;
            done += s(vu, "Options").isEmpty() ? 0 : 1;
        }
        o.addProperty("Done", String.valueOf(done));
        o.addProperty("None", String.valueOf(all - done));
        o.addProperty("IsEnd", time(s(v, "EndTime")) <= System.currentTimeMillis() ? "1" : "0");
        List<JsonObject> mine = mine(v, uid);
        o.addProperty("IsSign", mine.isEmpty() || !s(mine.get(0), "Options").isEmpty() ? "1" : "0");
        return o;
    }

    // ---- homework ----

    /** The teacher's courses (entry.CourseVO): the subject of the profile, then the added ones. */
    private static JsonArray courses(JsonObject user) {
        JsonArray out = new JsonArray();
        if (!s(user, "Course").isEmpty()) {
            JsonObject c = new JsonObject();
            c.addProperty("Course_ID", s(user, "Course"));
            c.addProperty("Course_Name", s(user, "CourseName"));
            c.addProperty("SeasonID", "0");
            c.addProperty("Season_Name", "");
            out.add(c);
        }
        for (JsonObject c : Store.where("courses", "User_ID", s(user, "User_ID"))) {
            out.add(c);
        }
        return out;
    }

    private static void markWorkRead(String uid, String mainId, String classId) {
        for (JsonObject wr : Store.where("workReads", "User_ID", uid)) {
            if (mainId.equals(s(wr, "WorkMain_ID")) && classId.equals(s(wr, "Class_ID"))) {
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
        rows.sort((a, b) -> Long.compare(Store.l(b, "CreateTimelog"), Store.l(a, "CreateTimelog")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            if (out.size() < 20 && (before == 0 || Store.l(o, "CreateTimelog") < before)) {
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
            out.add(s(o, key));
        }
        return out;
    }

    private static void removeAll(String table, String key, String value) {
        for (JsonObject o : Store.where(table, key, value)) {
            Store.table(table).remove(o);
        }
    }

    private static String name(JsonObject u) {
        return s(u, "TrueName").isEmpty() ? s(u, "UserName") : s(u, "TrueName");
    }

    /** A recipient as a list shows it: a parent as the child's parent, a teacher by name. */
    private static String recipientName(JsonObject row) {
        JsonObject st = Store.find("students", "SID", s(row, "SID"));
        return st == null ? name(Store.user(s(row, "UserID"))) : s(st, "TrueName") + "的家长";
    }
}
