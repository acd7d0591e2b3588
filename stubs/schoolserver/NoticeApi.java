// Stand-in for the school server's homework paths that the app's code does not name (J23): the
// homework list, a parent's submission, its detail and the teacher's evaluation, done against the
// in-memory Store. Tables: "works" (one course's homework for one class: WorkID, WorkMain_ID,
// Class_ID, Course_ID, Course_Name, SRC, AddUser, PublicDate yyyy-MM-dd, PublishTimeLog ms,
// IsSubmit), "workReads" (WorkMain_ID, Class_ID, User_ID: who has opened it) and "workSubmits"
// (Submit_ID, WorkID, SID, Status "1" submitted / "2" evaluated, SubmitSRC, SubmitSource, AddTime,
// SubmitUser, EvaluateSRC, CommentUserID).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static schoolserver.SchoolServer.route;
import static schoolserver.Store.s;

final class NoticeApi {

    private NoticeApi() {
    }

    static void register() {
        route("/Api/AppCloudWork/ApiGetWorkList", r -> {
            List<String> classes = new ArrayList<String>();
            if ("2".equals(r.p("Type"))) {
                for (JsonElement e : Store.table("classes")) {
                    if (s(r.user, "School_ID").equals(s(e.getAsJsonObject(), "School_ID"))) {
                        classes.add(s(e.getAsJsonObject(), "Class_ID"));
                    }
                }
            } else {
                for (JsonObject m : Store.where("members", "User_ID", r.uid())) {
                    if (s(m, "UserType").equals(s(r.user, "UserType"))) {
                        classes.add(s(m, "Class_ID"));
                    }
                }
            }
            long before = parse(r.p("Timelog"));
            int top = (int) Math.max(1, parse(r.p("Top")) == 0 ? 20 : parse(r.p("Top")));
            // one row a WorkMain_ID and class, newest first
            Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
            for (JsonElement e : Store.table("works")) {
                JsonObject w = e.getAsJsonObject();
                long time = Store.l(w, "PublishTimeLog");
                if (!classes.contains(s(w, "Class_ID")) || (before > 0 && time >= before)) {
                    continue;
                }
                String key = s(w, "WorkMain_ID") + "/" + s(w, "Class_ID");
                JsonObject row = rows.get(key);
                if (row == null || Store.l(row, "PublishTimeLog") < time) {
                    row = new JsonObject();
                    row.addProperty("WorkMain_ID", s(w, "WorkMain_ID"));
                    row.addProperty("Class_ID", s(w, "Class_ID"));
                    row.addProperty("ClassName", s(Store.find("classes", "Class_ID", s(w, "Class_ID")), "Name"));
                    row.addProperty("PublicDate", s(w, "PublicDate"));
                    row.addProperty("PublishTimeLog", s(w, "PublishTimeLog"));
                    row.addProperty("IsSign", hasRead(r.uid(), s(w, "WorkMain_ID"), s(w, "Class_ID")) ? "1" : "0");
                    rows.put(key, row);
                }
            }
            List<JsonObject> list = new ArrayList<JsonObject>(rows.values());
            list.sort((a, b) -> Long.compare(Store.l(b, "PublishTimeLog"), Store.l(a, "PublishTimeLog")));
            JsonArray out = new JsonArray();
            for (int i = 0; i < list.size() && i < top; i++) {
                out.add(list.get(i));
            }
            return out;
        });
        route("/Api/CloudWork/ApiGetWebWorkDetailbySubmit", r -> {
            String mainId = r.need("WorkID");
            for (JsonObject w : Store.where("works", "WorkMain_ID", mainId)) {
                JsonArray d = SchoolServer.ask(r.user, "/Api/AppCloudWork/ApiGetWorkSubmitData",
                        "Class_ID", s(w, "Class_ID"), "WorkMain_ID", mainId);
                if (d.size() > 0) {
                    JsonObject data = d.get(0).getAsJsonObject();
                    JsonObject out = data.getAsJsonArray("WorkDetail").get(0).getAsJsonObject();
                    out.add("WorkYReader", data.get("WorkYReader"));
                    out.add("WorkNReader", data.get("WorkNReader"));
                    return out;
                }
            }
            throw new SchoolServer.ApiError("作业不存在或无权查看");
        });
        SchoolServer.picture("/Assets/img/student.png", 100, 100, new java.awt.Color(0x4A90D9));
        route("/Api/AppCloudWork/ApiGetWorkSubmitDetail", r -> {
            JsonObject work = work(r.need("WorkID"));
            JsonObject sub = submission(work, r.need("SID"));
            if (sub == null) {
                throw new SchoolServer.ApiError("还没有提交作业");
            }
            if (!isParent(r.uid(), s(sub, "SID")) && !isTeacher(r.uid(), s(work, "Class_ID"))) {
                throw new SchoolServer.ApiError("无权查看");
            }
            JsonObject d = new JsonObject();
            d.addProperty("Work_ID", s(sub, "WorkID"));
            d.addProperty("SID", s(sub, "SID"));
            d.addProperty("Submit_ID", s(sub, "Submit_ID"));
            d.addProperty("Status", s(sub, "Status"));
            d.addProperty("SubmitSRC", s(sub, "SubmitSRC"));
            d.addProperty("EvaluateSRC", s(sub, "EvaluateSRC"));
            d.addProperty("AddTime", s(sub, "AddTime"));
            try {
                d.addProperty("AddTimeCN", new SimpleDateFormat("M月d日，H:mm")
                        .format(new SimpleDateFormat("yyyyMMddHHmmss").parse(s(sub, "AddTime"))));
            } catch (java.text.ParseException e) {
                d.addProperty("AddTimeCN", s(sub, "AddTime"));
            }
            d.addProperty("CommentUserID", s(sub, "CommentUserID"));
            d.addProperty("TeaTrueName", s(Store.user(s(sub, "CommentUserID")), "TrueName"));
            d.addProperty("StuTrueName", s(Store.find("students", "SID", s(sub, "SID")), "TrueName"));
            d.add("WorkSubmitSource", sub.has("SubmitSource") ? sub.get("SubmitSource").deepCopy() : new JsonArray());
            d.add("WorkEvaluateSource", new JsonArray());
            return d;
        });
        route("/Api/AppCloudWork/ApiSubmitWork", r -> {
            JsonArray files = r.sources(1);
            JsonObject work = work(r.need("WorkID"));
            String sid = r.need("SID");
            JsonObject student = Store.find("students", "SID", sid);
            if (!isParent(r.uid(), sid) || !s(work, "Class_ID").equals(s(student, "Class_ID"))) {
                throw new SchoolServer.ApiError("只能提交自己孩子的作业");
            }
            if (!"1".equals(s(work, "IsSubmit"))) {
                throw new SchoolServer.ApiError("该作业不需要在线提交");
            }
            if (r.p("SubmitSRC").trim().isEmpty() && files.size() == 0) {
                throw new SchoolServer.ApiError("请填写作业内容或添加图片");
            }
            JsonObject sub = submission(work, sid);
            if (sub != null && "2".equals(s(sub, "Status"))) {
                throw new SchoolServer.ApiError("老师已点评，不能再提交");
            }
            if (sub == null) {
                sub = new JsonObject();
                sub.addProperty("Submit_ID", Store.newId("workSubmits", "Submit_ID"));
                sub.addProperty("WorkID", s(work, "WorkID"));
                sub.addProperty("SID", sid);
                Store.table("workSubmits").add(sub);
            }
            sub.addProperty("Status", "1");
            sub.addProperty("SubmitSRC", r.p("SubmitSRC").trim());
            sub.add("SubmitSource", files);
            sub.addProperty("SubmitUser", r.uid());
            sub.addProperty("AddTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            r.message = "提交成功";
            return null;
        });
        route("/Api/AppCloudWork/ApiEvaluateWork", r -> {
            JsonObject work = work(r.need("WorkID"));
            if (!isTeacher(r.uid(), s(work, "Class_ID"))) {
                throw new SchoolServer.ApiError("只有本班老师可以点评");
            }
            JsonObject sub = submission(work, r.need("SID"));
            if (sub == null) {
                throw new SchoolServer.ApiError("还没有提交作业");
            }
            sub.addProperty("EvaluateSRC", r.need("EvaluateSRC"));
            sub.addProperty("CommentUserID", r.uid());
            sub.addProperty("Status", "2");
            r.message = "点评成功";
            return null;
        });
    }

    static long parse(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject work(String id) throws SchoolServer.ApiError {
        JsonObject w = Store.find("works", "WorkID", id);
        if (w == null) {
            throw new SchoolServer.ApiError("作业不存在");
        }
        return w;
    }

    private static JsonObject submission(JsonObject work, String sid) {
        for (JsonObject sub : Store.where("workSubmits", "WorkID", s(work, "WorkID"))) {
            if (sid.equals(s(sub, "SID"))) {
                return sub;
            }
        }
        return null;
    }

    private static boolean hasRead(String uid, String mainId, String classId) {
        for (JsonObject read : Store.where("workReads", "User_ID", uid)) {
            if (mainId.equals(s(read, "WorkMain_ID")) && classId.equals(s(read, "Class_ID"))) {
                return true;
            }
        }
        return false;
    }

    static boolean isParent(String uid, String sid) {
        for (JsonObject p : Store.where("parents", "SID", sid)) {
            if (uid.equals(s(p, "User_ID"))) {
                return true;
            }
        }
        return false;
    }

    static boolean isTeacher(String uid, String classId) {
        for (JsonObject m : Store.where("members", "User_ID", uid)) {
            if (classId.equals(s(m, "Class_ID")) && "1".equals(s(m, "UserType"))) {
                return true;
            }
        }
        return false;
    }
}
