// Stand-in for the school server's paths that the message and class screens call but that no
// first-commit file names: a teacher's own group chat (ChooseChatTeacherActivity) and adding
// members to it (AddGroupChatUserActivity), done against the in-memory Store.
// Tables: chatGroups {GroupID, GroupName, GroupType (0 = own group), ClassID, Creator, Timelog},
// chatUsers {GroupID, UserID, UserType} (the fields of entry.GroupChatVo and entry.UserVO).
package schoolserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class MessageApi {

    private MessageApi() {
    }

    static void register() {
        // A new own group (GroupType 0) of the caller and the teachers UserIDs (comma list).
        route("/Api/ClassNotice/ApiAddUserChatGroup", r -> {
            if (!"1".equals(text(r.user, "UserType"))) {
                throw new SchoolServer.ApiError("只有教师可以发起群聊");
            }
            List<JsonObject> teachers = teachers(r.need("UserIDs"), r.uid());
            if (teachers.isEmpty()) {
                throw new SchoolServer.ApiError("请选择教师");
            }
            JsonObject g = new JsonObject();
            g.addProperty("GroupID", Store.newId("chatGroups", "GroupID"));
            g.addProperty("GroupName", r.need("GroupName"));
            g.addProperty("GroupType", 0);
            g.addProperty("ClassID", 0);
            g.addProperty("Creator", r.uid());
            g.addProperty("Timelog", String.valueOf(System.currentTimeMillis()));
            Store.table("chatGroups").add(g);
            addUser(text(g, "GroupID"), r.user);
            for (JsonObject t : teachers) {
                addUser(text(g, "GroupID"), t);
            }
            r.message = "群聊已创建";
            JsonObject data = new JsonObject();
            data.addProperty("GroupID", text(g, "GroupID"));
            data.addProperty("GroupName", text(g, "GroupName"));
            data.addProperty("Timelog", text(g, "Timelog"));
            return data;
        });
        // Adds teachers (UserIDs, comma list) to an own group the caller belongs to.
        route("/Api/ClassNotice/ApiAddChatUser", r -> {
            String groupId = r.need("GroupID");
            JsonObject g = Store.find("chatGroups", "GroupID", groupId);
            if (g == null || !"0".equals(text(g, "GroupType")) || !isMember(groupId, r.uid())) {
                throw new SchoolServer.ApiError("不能给该群添加成员");
            }
            int added = 0;
            for (JsonObject t : teachers(r.need("UserIDs"), r.uid())) {
                if (!isMember(groupId, text(t, "User_ID"))) {
                    addUser(groupId, t);
                    added++;
                }
            }
            r.message = "已添加" + added + "人";
            return added;
        });
    }

    /** The teacher users among the ids, the caller left out; an unknown id or a non-teacher is refused. */
    private static List<JsonObject> teachers(String ids, String self) throws SchoolServer.ApiError {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String id : ids.split(",")) {
            id = id.trim();
            if (id.isEmpty() || id.equals(self)) {
                continue;
            }
            JsonObject u = Store.user(id);
            if (u == null || !"1".equals(text(u, "UserType"))) {
                throw new SchoolServer.ApiError("只能选择教师");
            }
            if (!out.contains(u)) {
                out.add(u);
            }
        }
        return out;
    }

    private static boolean isMember(String groupId, String userId) {
        for (JsonObject m : Store.where("chatUsers", "GroupID", groupId)) {
            if (userId.equals(text(m, "UserID"))) {
                return true;
            }
        }
        return false;
    }

    private static void addUser(String groupId, JsonObject user) {
        JsonObject m = new JsonObject();
        m.addProperty("GroupID", groupId);
        m.addProperty("UserID", text(user, "User_ID"));
        m.addProperty("UserType", "1");
        Store.table("chatUsers").add(m);
    }
}
