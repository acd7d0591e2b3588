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
import static schoolserver.Store.text;

final class NoticeApi {

    private NoticeApi() {
    }

    static void register() {
        route("/Api/AppCloudWork/ApiGetWorkList", r -> {
            List<String> classes = new ArrayList<String>();
            if ("2".equals(r.param("Type"))) {
                for (JsonElement e : Store.table("classes")) {
                    if (text(r.user, "School_ID").equals(text(e.getAsJsonObject(), "School_ID"))) {
                        classes.add(text(e.getAsJsonObject(), "Class_ID"));
                    }
                }
            } else {
                for (JsonObject m : Store.where("members", "User_ID", r.uid())) {
                    if (text(m, "UserType").equals(text(r.user, "UserType"))) {
                        classes.add(text(m, "Class_ID"));
                    }
                }
            }
            long before = parse(r.param("Timelog"));
            int top = (int) Math.max(1, parse(r.param("Top")) == 0 ? 20 : parse(r.param("Top")));
            // one row a WorkMain_ID and class, newest first
            Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
            for (JsonElement e : Store.table("works")) {
                JsonObject w = e.getAsJsonObject();
                long time = Store.number(w, "PublishTimeLog");
                if (!classes.contains(text(w, "Class_ID")) || (before > 0 && time >= before)) {
                    continue;
                }
                String key = text(w, "WorkMain_ID") + "/" + text(w, "Class_ID");
                JsonObject row = rows.get(key);
                if (row == null || Store.number(row, "PublishTimeLog") < time) {
                    row = new JsonObject();
                    row.addProperty("WorkMain_ID", text(w, "WorkMain_ID"));
                    row.addProperty("Class_ID", text(w, "Class_ID"));
                    row.addProperty("ClassName", text(Store.find("classes", "Class_ID", text(w, "Class_ID")), "Name"));
                    row.addProperty("PublicDate", text(w, "PublicDate"));
                    row.addProperty("PublishTimeLog", text(w, "PublishTimeLog"));
                    row.addProperty("IsSign", hasRead(r.uid(), text(w, "WorkMain_ID"), text(w, "Class_ID")) ? "1" : "0");
                    rows.put(key, row);
                }
            }
            List<JsonObject> list = new ArrayList<JsonObject>(rows.values());
            list.sort((a, b) -> Long.compare(Store.number(b, "PublishTimeLog"), Store.number(a, "PublishTimeLog")));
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
                        "Class_ID", text(w, "Class_ID"), "WorkMain_ID", mainId);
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
            if (!isParent(r.uid(), text(sub, "SID")) && !isTeacher(r.uid(), text(work, "Class_ID"))) {
                throw new SchoolServer.ApiError("无权查看");
            }
            JsonObject d = new JsonObject();
            d.addProperty("Work_ID", text(sub, "WorkID"));
            d.addProperty("SID", text(sub, "SID"));
            d.addProperty("Submit_ID", text(sub, "Submit_ID"));
            d.addProperty("Status", text(sub, "Status"));
            d.addProperty("SubmitSRC", text(sub, "SubmitSRC"));
            d.addProperty("EvaluateSRC", text(sub, "EvaluateSRC"));
            d.addProperty("AddTime", text(sub, "AddTime"));
            try {
                d.addProperty("AddTimeCN", new SimpleDateFormat("M月d日，H:mm")
                        .format(new SimpleDateFormat("yyyyMMddHHmmss").parse(text(sub, "AddTime"))));
            } catch (java.text.ParseException e) {
                d.addProperty("AddTimeCN", text(sub, "AddTime"));
            }
            d.addProperty("CommentUserID", text(sub, "CommentUserID"));
            d.addProperty("TeaTrueName", text(Store.user(text(sub, "CommentUserID")), "TrueName"));
            d.addProperty("StuTrueName", text(Store.find("students", "SID", text(sub, "SID")), "TrueName"));
            d.add("WorkSubmitSource", sub.has("SubmitSource") ? sub.get("SubmitSource").deepCopy() : new JsonArray());
            d.add("WorkEvaluateSource", new JsonArray());
            return d;
        });
        route("/Api/AppCloudWork/ApiSubmitWork", r -> {
            JsonArray files = r.sources(1);
            JsonObject work = work(r.need("WorkID"));
            String sid = r.need("SID");
            JsonObject student = Store.find("students", "SID", sid);
            if (!isParent(r.uid(), sid) || !text(work, "Class_ID").equals(text(student, "Class_ID"))) {
                throw new SchoolServer.ApiError("只能提交自己孩子的作业");
            }
            if (!"1".equals(text(work, "IsSubmit"))) {
                throw new SchoolServer.ApiError("该作业不需要在线提交");
            }
            if (r.param("SubmitSRC").trim().isEmpty() && files.size() == 0) {
                throw new SchoolServer.ApiError("请填写作业内容或添加图片");
            }
            JsonObject sub = submission(work, sid);
            if (sub != null && "2".equals(text(sub, "Status"))) {
                throw new SchoolServer.ApiError("老师已点评，不能再提交");
            }
            if (sub == null) {
                sub = new JsonObject();
                sub.addProperty("Submit_ID", Store.newId("workSubmits", "Submit_ID"));
                sub.addProperty("WorkID", text(work, "WorkID"));
                sub.addProperty("SID", sid);
                Store.table("workSubmits").add(sub);
            }
            sub.addProperty("Status", "1");
            sub.addProperty("SubmitSRC", r.param("SubmitSRC").trim());
            sub.add("SubmitSource", files);
            sub.addProperty("SubmitUser", r.uid());
            sub.addProperty("AddTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            r.message = "提交成功";
            return null;
        });
        route("/Api/AppCloudWork/ApiEvaluateWork", r -> {
            JsonObject work = work(r.need("WorkID"));
            if (!isTeacher(r.uid(), text(work, "Class_ID"))) {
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
        for (JsonObject sub : Store.where("workSubmits", "WorkID", text(work, "WorkID"))) {
            if (sid.equals(text(sub, "SID"))) {
                return sub;
            }
        }
        return null;
    }

    private static boolean hasRead(String uid, String mainId, String classId) {
        for (JsonObject read : Store.where("workReads", "User_ID", uid)) {
            if (mainId.equals(text(read, "WorkMain_ID")) && classId.equals(text(read, "Class_ID"))) {
                return true;
            }
        }
        return false;
    }

    static boolean isParent(String uid, String sid) {
        for (JsonObject p : Store.where("parents", "SID", sid)) {
            if (uid.equals(text(p, "User_ID"))) {
                return true;
            }
        }
        return false;
    }

    static boolean isTeacher(String uid, String classId) {
        for (JsonObject m : Store.where("members", "User_ID", uid)) {
            if (classId.equals(text(m, "Class_ID")) && "1".equals(text(m, "UserType"))) {
                return true;
            }
        }
        return false;
    }
}
