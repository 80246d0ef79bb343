package com.zero.xbzx.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's public-service subsidy (公益助教): the activities are the home section's
 * "publicServices" (PublicServiceConfig), the study time the home section's "studyMinutes", the
 * applications this area's own table (seeded from the data file's "assistantships").
 *
 * <pre>
 * GET  xueba/assistantship/info     sponsorId (login)   -> {sponsor, users (successful applications), assistantship (the student's own or null)}
 * GET  xueba/assistantship/duration (login)             -> Long  the student's study time in ms
 * POST xueba/assistantship/sureFlag assistantshipId (login) -> Boolean  the success dialog was seen (flag 1)
 * GET  xueba/assistantship/list     sponsorId, page     -> List&lt;Assistantship&gt;  successful applications, newest first, 10 a page
 * POST xueba/assistantship/apply    Assistantship (JSON body, login) -> Boolean  stored for review (status 1)
 * </pre>
 * An application is refused when the activity is not running (status 1) or full, when the study
 * time is short of the activity's duration (minutes), when name, school, target or certificates are
 * missing, or when the student already has one under review or accepted (a failed one is replaced).
 */
class AssistantshipArea implements StubServer.Area {
    static final int PAGE = 10;

    static class Application {
        String id;
        String sponsorId;
        String username;
        String nickname;
        String avatar;
        String target;
        int status;
        int flag;
        String fail;
        long gamount;
        long createTime;
        String education;
        String city;
        String address;
        String school;
        String reason;
        String imgUrls;
    }

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> sponsors = new LinkedHashMap<>();
    private final Map<String, Long> studyMinutes = new LinkedHashMap<>();
    final List<Application> applications = new ArrayList<>();
    private int seq;

    @Override
    public void register(StubServer server, ServerState state) {
        JsonElement home = state.seedSection("home");
        if (home != null && home.getAsJsonObject().has("publicServices")) {
            for (JsonElement e : home.getAsJsonObject().getAsJsonArray("publicServices")) {
                sponsors.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
        }
        if (home != null && home.getAsJsonObject().has("studyMinutes")) {
            for (Map.Entry<String, JsonElement> e : home.getAsJsonObject().getAsJsonObject("studyMinutes").entrySet()) {
                studyMinutes.put(e.getKey(), e.getValue().getAsLong());
            }
        }
        JsonElement seeded = state.seedSection("assistantships");
        if (seeded != null) {
            for (JsonElement e : seeded.getAsJsonArray()) {
                Application app = gson.fromJson(e, Application.class);
                app.id = "a" + (++seq);
                applications.add(app);
            }
        }

        server.route("GET", "xueba/assistantship/info", req -> {
            String user = req.user().username;
            JsonObject sponsor = sponsor(req.require("sponsorId"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("sponsor", sponsor);
            info.put("users", accepted(sponsor.get("id").getAsString()).size());
            info.put("assistantship", own(sponsor.get("id").getAsString(), user));
            return info;
        });

        server.route("GET", "xueba/assistantship/duration",
                req -> studyMinutes.getOrDefault(req.user().username, 0L) * 60_000L);

        server.route("POST", "xueba/assistantship/sureFlag", req -> {
            String user = req.user().username;
            String id = req.require("assistantshipId");
            for (Application app : applications) {
                if (app.id.equals(id) && app.username.equals(user)) {
                    app.flag = 1;
                    return true;
                }
            }
            throw ApiError.notFound("申请不存在");
        });

        server.route("GET", "xueba/assistantship/list", req -> {
            List<Application> list = accepted(req.require("sponsorId"));
            list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            return req.page(list, PAGE);
        });

        server.route("POST", "xueba/assistantship/apply", req -> {
            ServerState.User user = req.user();
            Application app = gson.fromJson(req.json(), Application.class);
            if (app == null || app.sponsorId == null) throw ApiError.badRequest("缺少活动");
            JsonObject sponsor = sponsor(app.sponsorId);
            if (sponsor.get("status").getAsInt() != 1) throw ApiError.badRequest("活动未在进行中");
            if (accepted(app.sponsorId).size() >= sponsor.get("places").getAsLong()) throw ApiError.badRequest("名额已满");
            if (studyMinutes.getOrDefault(user.username, 0L) < sponsor.get("duration").getAsLong()) {
                throw ApiError.badRequest("暂不符合申请条件");
            }
            if (blank(app.nickname) || blank(app.school) || blank(app.target) || blank(app.imgUrls)) {
                throw ApiError.badRequest("请完整填写申请资料");
            }
            Application old = own(app.sponsorId, user.username);
            if (old != null && old.status != 3) throw ApiError.badRequest("已提交过申请");
            if (old != null) applications.remove(old);
            app.id = "a" + (++seq);
            app.username = user.username;
            app.status = 1;
            app.flag = 0;
            app.fail = null;
            app.gamount = sponsor.get("bonus").getAsLong() / Math.max(1, sponsor.get("places").getAsLong());
            app.createTime = System.currentTimeMillis();
            applications.add(app);
            return true;
        });
    }

    private JsonObject sponsor(String id) throws ApiError {
        JsonObject sponsor = sponsors.get(id);
        if (sponsor == null) throw ApiError.notFound("活动不存在");
        return sponsor;
    }

    private List<Application> accepted(String sponsorId) {
        List<Application> list = new ArrayList<>();
        for (Application app : applications) {
            if (app.sponsorId.equals(sponsorId) && app.status == 2) list.add(app);
        }
        return list;
    }

    Application own(String sponsorId, String username) {
        for (Application app : applications) {
            if (app.sponsorId.equals(sponsorId) && app.username.equals(username)) return app;
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
