// Stand-in for the school server's collection paths (J56: add, list, load more, delete a favourite)
// and the plain HTML pages the app's web screens load (J59 sun coins, gifts, activities, top-up; J60
// help and information pages), with the share text the page bridge asks for. Table "favorites": one
// record a collected item (the CollectParamsVO fields, Fa_ID, Fa_UserID, Fa_UserType, Fa_AddTime
// yyyy-MM-dd HH:mm, Fa_TimeLog ms, Fa_Status).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import static schoolserver.SchoolServer.open;
import static schoolserver.SchoolServer.route;
import static schoolserver.Store.text;

final class FavoriteWebApi {

    private static final int PAGE = 20;
    private static final String MEDIA = "http://media.example:8080";
    private static final String[] TEXTS = {"Fa_Content", "Fa_Desc", "Fa_MiniURL", "Fa_URL", "Fa_ContentLength",
            "Fa_SourceTrueName"};
    /** Whole numbers in the app's entries: 0 when not given. */
    private static final String[] NUMBERS = {"Fa_Type", "Fa_SingleSourceType", "Fa_Source_ID", "Fa_SourceUserID",
            "Fa_SourceType"};
    /** The item each Fa_Type above 0 collects by its Fa_Source_ID: table, key, MainType of a notice. */
    private static final String[][] SOURCES = {{"1", "forums", "CF_ID", ""}, {"2", "notices", "MainID", "5"},
            {"3", "notices", "MainID", "8"}, {"4", "blogs", "CF_ID", ""}, {"5", "votes", "VoteID", ""},
            {"6", "notices", "MainID", "6"}, {"7", "works", "WorkID", ""}};

    private FavoriteWebApi() {
    }

    static void register() {
        route("/Api/AppCloudFavorite/ApiAddFavorite", r -> {
            boolean single = r.param("Fa_Type").trim().matches("0?");
            if (single && r.param("Fa_Content").trim().isEmpty() && r.param("Fa_URL").trim().isEmpty()) {
                throw new SchoolServer.ApiError("没有可收藏的内容");
            }
            if (!single && source(r.param("Fa_Type").trim(), r.param("Fa_Source_ID").trim()) == null) {
                throw new SchoolServer.ApiError("收藏的内容不存在");
            }
            JsonObject fa = new JsonObject();
            for (String f : TEXTS) {
                fa.addProperty(f, r.param(f));
            }
            for (String f : NUMBERS) {
                try {
                    fa.addProperty(f, r.param(f).trim().isEmpty() ? 0 : Long.parseLong(r.param(f).trim()));
                } catch (NumberFormatException e) {
                    throw new SchoolServer.ApiError("参数错误 " + f);
                }
            }
            for (JsonObject old : Store.where("favorites", "Fa_UserID", r.uid())) {
                if (same(old, fa)) {
                    throw new SchoolServer.ApiError("已经收藏过了");
                }
            }
            fa.addProperty("Fa_ID", Long.parseLong(Store.newId("favorites", "Fa_ID")));
            fa.addProperty("Fa_UserID", Long.parseLong(r.uid()));
            fa.addProperty("Fa_UserType", Store.number(r.user, "UserType"));
            fa.addProperty("Fa_SourceHeadUrl", "");
            fa.addProperty("Fa_AddTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            long time = System.currentTimeMillis();
            for (JsonObject old : Store.where("favorites", "Fa_UserID", r.uid())) {
                time = Math.max(time, Store.number(old, "Fa_TimeLog") + 1); // pages are cut by time: no two alike
            }
            fa.addProperty("Fa_TimeLog", String.valueOf(time));
            fa.addProperty("Fa_Status", 1);
            Store.table("favorites").add(fa);
            r.message = "收藏成功";
            return null;
        });
        route("/Api/AppCloudFavorite/ApiGetFavoriteList", r -> favorites(r, 0));
        route("/Api/AppCloudFavorite/ApiGetFavoriteLoadMoreList", r -> {
            try {
                return favorites(r, Long.parseLong(r.param("Timelog").trim()));
            } catch (NumberFormatException e) {
                throw new SchoolServer.ApiError("参数错误 Timelog");
            }
        });
        route("/Api/AppCloudFavorite/ApiDelCloudFavourite", r -> {
            JsonObject fa = Store.find("favorites", "Fa_ID", r.need("Fa_ID"));
            if (fa == null || !r.uid().equals(text(fa, "Fa_UserID"))) {
                throw new SchoolServer.ApiError("收藏不存在");
            }
            Store.table("favorites").remove(fa);
            r.message = "删除成功";
            return null;
        });
        route("/Api/AppCommon/ApiGetShare", r -> {
            JsonObject d = new JsonObject();
            String code = r.param("ActiveCode");
            d.addProperty("Msg", text(r.user, "TrueName") + "邀请您使用向日葵校园" + (code.isEmpty() ? "" : "，一起参加活动"));
            d.addProperty("Url", "http://app.example:8080/www/Activity/ActivityList.html"
                    + (code.isEmpty() ? "" : "?ActiveCode=" + code));
            return d;
        });
        pages();
        gifts();
    }

    /**
     * The sun-coin gifts (table "gifts": Gift_ID, Name, Price, Intro), their exchange for the user's Point,
     * and the point records ("pointRecords": User_ID, Point, earned above 0 or spent below, Reason, AddDate).
     */
    private static void gifts() {
        route("/Api/Activity/ApiGetGiftDetail", r -> {
            JsonObject d = gift(r).deepCopy();
            d.addProperty("Point", Store.number(r.user, "Point"));
            return d;
        });
        route("/Api/Activity/ApiExchangeGift", r -> {
            JsonObject g = gift(r);
            long point = Store.number(r.user, "Point") - Store.number(g, "Price");
            if (point < 0) {
                throw new SchoolServer.ApiError("阳光币不足，还差" + -point + "个");
            }
            r.user.addProperty("Point", point);
            JsonObject rec = new JsonObject();
            rec.addProperty("User_ID", r.uid());
            rec.addProperty("Point", -Store.number(g, "Price"));
            rec.addProperty("Reason", "兑换" + text(g, "Name"));
            rec.addProperty("AddDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            Store.table("pointRecords").add(rec);
            r.message = "兑换成功";
            return point;
        });
        route("/Api/Activity/ApiGetPointRecord", r -> {
            JsonArray out = new JsonArray();
            Store.where("pointRecords", "User_ID", r.need("User_ID")).forEach(out::add);
            return out;
        });
    }

    private static JsonObject gift(SchoolServer.Req r) throws SchoolServer.ApiError {
        JsonObject g = Store.find("gifts", "Gift_ID", r.need("Gift_ID"));
        if (g == null) {
            throw new SchoolServer.ApiError("礼品不存在");
        }
        return g;
    }

    /** The caller's favourites, newest first, a page of them older than the time log (0: the newest). */
    private static JsonArray favorites(SchoolServer.Req r, long before) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject fa : Store.where("favorites", "Fa_UserID", r.uid())) {
            if (before <= 0 || Store.number(fa, "Fa_TimeLog") < before) {
                list.add(fa);
            }
        }
        list.sort((a, b) -> Long.compare(Store.number(b, "Fa_TimeLog"), Store.number(a, "Fa_TimeLog")));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < PAGE; i++) {
            JsonObject row = list.get(i).deepCopy();
            row.addProperty("Url", absolute(text(row, "Fa_URL")));
            row.addProperty("Fa_MiniURL", absolute(text(row, "Fa_MiniURL")));
            JsonObject forum = new JsonObject();
            if ("1".equals(text(row, "Fa_Type"))) {
                forum.addProperty("CF_ID", text(row, "Fa_Source_ID"));
            }
            row.add("Forum", forum);
            out.add(row);
        }
        return out;
    }

    /** The live item of a Fa_Type above 0 and its source id; null when there is none. */
    private static JsonObject source(String type, String id) {
        for (String[] k : SOURCES) {
            JsonObject o = k[0].equals(type) ? Store.find(k[1], k[2], id) : null;
            if (o != null && !o.has("Deleted") && (k[3].isEmpty() || k[3].equals(text(o, "MainType")))) {
                return o;
            }
        }
        return null;
    }

    /** AmIIsFavor of an item (its table, id and, for a notice, MainType) for a user: 1 when collected. */
    static int favored(String uid, String table, String id, String mainType) {
        for (String[] k : SOURCES) {
            if (k[1].equals(table) && k[3].equals(mainType)) {
                for (JsonObject fa : Store.where("favorites", "Fa_UserID", uid)) {
                    if (k[0].equals(text(fa, "Fa_Type")) && id.equals(text(fa, "Fa_Source_ID"))) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    /** The user's collected picture, file or text (with a URL or content) of a source id; null when none. */
    static JsonObject favorite(String uid, String sourceId) {
        for (JsonObject fa : Store.where("favorites", "Fa_UserID", uid)) {
            if (sourceId.equals(text(fa, "Fa_Source_ID")) && !(text(fa, "Fa_URL") + text(fa, "Fa_Content")).isEmpty()) {
                return fa;
            }
        }
        return null;
    }

    private static boolean same(JsonObject a, JsonObject b) {
        for (String f : new String[] {"Fa_Type", "Fa_Source_ID", "Fa_URL", "Fa_Content"}) {
            if (!text(a, f).equals(text(b, f))) {
                return false;
            }
        }
        return true;
    }

    static String absolute(String url) {
        return url.startsWith("/") ? MEDIA + url : url;
    }

    // ---- web pages ----

    private static void page(String path, String title, String body) {
        open(path, r -> new SchoolServer.Page(html(title, body)));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title><script>function user(){"
                + "try{return JSON.parse(window.Android.api_getLoginInfo());}catch(e){return null;}}</script></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /**
     * Script of the pages built in the browser: api() calls a school server path with the login's token
     * (an ended login goes to the login screen), arg() reads the address's #/?name=value, rows() lists
     * point records {AddDate, Reason, Point}.
     */
    private static final String SCRIPT = "<script>function esc(t){var d=document.createElement('div');d.innerText=t;"
            + "return d.innerHTML;}function show(id,h){document.getElementById(id).innerHTML=h;}"
            + "function arg(k){var m=new RegExp('[?&]'+k+'=([^&]*)').exec(location.hash);return m?decodeURIComponent(m[1]):'';}"
            + "function api(m,path,f){var u=user();if(!u){window.Android.api_AuthFailed();return;}var x=new XMLHttpRequest();"
            + "x.open(m,path);x.setRequestHeader('sgToken',u.UserToken);x.onload=function(){var d=JSON.parse(x.responseText);"
            + "if(d.ErrorCode=='" + SchoolServer.AUTH_FAILED + "'){window.Android.api_AuthFailed();}else{f(d);}};x.send();}"
            + "function rows(l,f){var h='';(l||[]).forEach(function(p){if(!f||f(p)){h+='<p>'+esc(p.AddDate)+' '+esc(p.Reason)"
            + "+' '+(p.Point>0?'+':'')+p.Point+'</p>';}});return h||'<p>暂无记录</p>';}</script>";

    private static String link(String call, String text) {
        return "<p><a href=\"javascript:window.Android." + call + "\">" + text + "</a></p>";
    }

    private static void pages() {
        SchoolServer.picture("/sourcefile/qrcode/qr.jpg", 240, 240, java.awt.Color.BLACK);
        open("/www/Activity/GiftList.html", r -> {
            StringBuilder gifts = new StringBuilder();
            for (JsonElement e : Store.table("gifts")) {
                JsonObject g = e.getAsJsonObject();
                gifts.append(link("api_gotoExchangeDetail(" + text(g, "Gift_ID") + ")", text(g, "Name") + "，" + text(g, "Price") + "阳光币"));
            }
            return new SchoolServer.Page(html("阳光币兑换", "<p id=\"who\"></p>" + link("api_gotoPointDetail()", "阳光币明细")
                    + gifts + SCRIPT + "<script>function api_refreshList(){api('GET','/Api/Activity/GetUserPoint',function(d){"
                    + "show('who',esc(user().TrueName)+'，我的阳光币：'+d.Data);});}api_refreshList();</script>"));
        });
        page("/www/Activity/ActivityList.html", "活动",
                link("api_gotoCourtesyMonth()", "感恩月活动") + link("api_gotoCreateClass()", "建班有礼")
                        + link("api_share(1)", "分享活动"));
        page("/www/Bill/Activity.html", "话费充值",
                "<p>用阳光币为手机充值话费。</p>" + link("api_share(2)", "分享给好友")
                        + "<script>if(!user()){window.Android.api_AuthFailed();}</script>");
        page("/www/Activity/ExchangeDetail.html", "兑换详情", "<div id=\"gift\"></div><p><a href=\"javascript:exchange()\">兑换</a></p>"
                + SCRIPT + "<script>var point=0;api('GET','/Api/Activity/ApiGetGiftDetail?Gift_ID='+arg('Gift_ID'),function(d){"
                + "if(d.HasError){show('gift',esc(d.Message));return;}point=d.Data.Point;show('gift','<h4>'+esc(d.Data.Name)+'</h4><p>'"
                + "+esc(d.Data.Intro)+'</p><p>'+d.Data.Price+'阳光币（我有'+point+'）</p>');});"
                + "function exchange(){api('POST','/Api/Activity/ApiExchangeGift?Gift_ID='+arg('Gift_ID'),function(d){"
                + "if(d.HasError){alert(d.Message);}window.Android.api_IsExchangeSuccess(!d.HasError,d.HasError?point:d.Data);});}</script>");
        page("/www/Activity/PointDetail.html", "阳光币明细", "<p id=\"point\"></p><div id=\"list\"></div>"
                + link("api_gotoGetPointDetail(Number(user().User_ID))", "获得阳光币的记录") + SCRIPT
                + "<script>api('GET','/Api/Activity/GetUserPoint',function(d){show('point','我的阳光币：'+d.Data);});"
                + "api('GET','/Api/Activity/ApiGetPointRecord?User_ID='+user().User_ID,function(d){show('list',rows(d.Data));});</script>");
        page("/www/Activity/GetPointDetail.html", "获得阳光币记录", "<div id=\"list\"></div>" + SCRIPT
                + "<script>api('GET','/Api/Activity/ApiGetPointRecord?User_ID='+arg('User_ID'),function(d){"
                + "show('list',rows(d.Data,function(p){return p.Point>0;}));});</script>");
        page("/www/Activity/CourtesyMonth.html", "感恩月活动", link("api_share(1)", "分享活动"));
        page("/www/Activity/CreateClass.html", "建班有礼", "<p>创建班级并邀请家长加入，即可获得阳光币。</p>");
        page("/www/Activity/CreateClassManual.html", "建班活动须知",
                "<p>老师创建班级后，邀请十位以上家长加入班级即可参加活动，奖励以阳光币发放。</p>");
        page("/www/Activity/CourtesyMonthManual.html", "感恩月活动须知",
                "<p>活动期间家长在班级圈发布感恩留言即可获得阳光币，每人每天一次。</p>");
        page("/ParentsBook/HowScrore", "如何查看成绩",
                "<p>老师发布成绩后，家长在消息里打开成绩单即可查看孩子的成绩和成绩分析。</p>");
        page("/www/archives/Approvalindex.html", "批文", link("api_gotoApprovalDetail(0,true)", "查看批文"));
        page("/www/Archives/ApprovalDetail.html", "批文详情", "<div id=\"doc\"></div>" + SCRIPT
                + "<script>function api_reloadDetail(){api('GET','/Api/OAArchives/GetSPbwjinfo?ID='+arg('id'),function(d){"
                + "if(d.HasError){show('doc',esc(d.Message));return;}var v=d.Data.dataInfo,h='<h4>'+esc(v.ArchivesName)+'</h4><p>'"
                + "+esc(v.QianfaName)+' '+esc(v.Shijian)+'</p><p>'+esc(v.AddSuggestion)+'</p><p>主办 '+esc(v.ZhubanName)+'：'"
                + "+esc(v.ActHanleSuggestion)+'</p>';[['承办',v.ListChengban],['阅读',v.ListYidu]].forEach(function(l){"
                + "l[1].forEach(function(p){h+='<p>'+l[0]+' '+esc(p.TrueName)+'：'+esc(p.HandleSuggestion)+'</p>';});});"
                + "if(v.IsAbleReply>0){h+='<p><a href=\"javascript:window.Android.api_gotoApprovalReply('+v.ArchivesID+','"
                + "+v.IsAbleReply+')\">回复</a></p>';}show('doc',h);});}api_reloadDetail();</script>");
        page("/www/Archives/choseUser.html", "选择人员", link("api_SetSelectedUsers('[]')", "确定"));
        page("/www/Archives/choseSingleUser.html", "选择人员", link("api_CancelSelectedSingleUser()", "取消"));
        open("/ParentsBook/ParentBook", r -> {
            String id = new String(Base64.getMimeDecoder().decode(r.need("_Cn")), StandardCharsets.UTF_8).trim();
            JsonObject c = Store.find("classes", "Class_ID", id);
            if (c == null) {
                return new SchoolServer.Page(html("告家长书", "<p>班级不存在</p>"));
            }
            return new SchoolServer.Page(html("告家长书", "<p>各位家长：</p><p>" + text(c, "Season_Name") + text(c, "Name")
                    + "已开通向日葵校园，请下载应用，搜索班级号 " + text(c, "Class_NO") + " 加入班级，及时接收老师的通知和作业。</p>"));
        });
        open("/www/message/joinSchool.html", r -> {
            JsonObject u = Store.userByToken(r.param("token"));
            JsonObject school = u == null ? null : Store.find("schools", "School_ID", text(u, "School_ID"));
            String body = u == null ? "<p>登录已失效，请重新登录</p><script>window.Android.api_AuthFailed();</script>"
                    : school != null ? "<p>您已加入" + text(school, "School_Name") + "</p>"
                    : "<p>" + text(u, "TrueName") + "，您还没有加入学校。请联系学校管理员开通校务，开通后即可使用校务功能。</p>";
            return new SchoolServer.Page(html("开通校务", body));
        });
    }
}
