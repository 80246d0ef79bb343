package com.zero.xbzx.stub.server;

import static com.zero.xbzx.stub.server.Rows.array;
import static com.zero.xbzx.stub.server.Rows.day;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's study-group tasks: the welcome challenge ("N天学霸养成计划") with its talent
 * hall, the group's topic tasks, the homework-zeroing (作业清零) tasks with their uploads and reminders,
 * and the group's homework corrections. Seeded from the data file's "groupTask" section.
 *
 * <pre>
 * GET  xueba/challenge/info                 (login) -> ChallengeVo {config, userInfo (null before the start)}
 * POST xueba/challenge/start     avatar, nickname   -> ChallengeUser status 1; refused while one runs
 * POST xueba/challenge/restart   avatar, nickname   -> ChallengeUser status 1 from day 0; only after a failed one (status 0)
 * POST xueba/challenge/receiveAward education       -> ChallengeUser; claims the highest phase reached and not claimed
 *                                                      (awardTopDay; no question cards are handed out), status 2 after the last phase
 * GET  xueba/challenge/smallTalent                  -> the 10 latest finishers; talentUsers page -> finishers, 20 a page
 * GET  xueba/topic/tasks         page, studyId      -> List&lt;TopicGroup&gt; newest first, 10 a page
 * GET  xueba/workSign/tasks      page, studyId      -> List&lt;SignTask&gt; newest first, 10 a page; latestTask studyId -> newest running or null
 * GET  xueba/workSign/month      month (yyyyMMdd), studyId -> List&lt;String&gt; days of that month with uploads
 * GET  xueba/workSign/day        day, page, studyId -> List&lt;SignGroup&gt; uploads of that day, 10 a page
 * POST xueba/workSign/send       JSON {avatar, nickname, studyId, content (≤ 20)} -> StudyGroupChatMessage (contentType 3) kept in the group
 * GET  xueba/workSign/records    page, taskId       -> List&lt;UploadGroupJob&gt;; detail taskId -> {isEnd, isUpload}
 * GET  xueba/remarks/haveRemarks page, studyId      -> the group's homework waiting for correction (status &lt; 5); achievement -> all, 10 a page
 * GET  xueba/remarks/groupDetail id                -> one homework of a group
 * </pre>
 */
class GroupTaskArea implements StubServer.Area {
    private static final int PAGE = 10;

    private JsonObject config = new JsonObject();
    private final Map<String, JsonObject> challengers = new LinkedHashMap<>();
    private final List<JsonObject> topics = new ArrayList<>();
    private final List<JsonObject> signTasks = new ArrayList<>();
    private final List<JsonObject> signGroups = new ArrayList<>();
    private final List<JsonObject> remarks = new ArrayList<>();
    private HomeArea home;

    @Override
    public void register(StubServer server, ServerState state) {
        home = server.area(HomeArea.class);
        JsonElement seed = state.seedSection("groupTask");
        if (seed != null) {
            JsonObject s = seed.getAsJsonObject();
            config = s.getAsJsonObject("challenge");
            for (JsonElement e : s.getAsJsonArray("challengers")) {
                challengers.put(e.getAsJsonObject().get("username").getAsString(), e.getAsJsonObject());
            }
            fill(topics, s, "topics");
            fill(signTasks, s, "signTasks");
            fill(signGroups, s, "signGroups");
            fill(remarks, s, "remarks");
        }

        server.route("GET", "xueba/challenge/info", req -> {
            JsonObject user = challengers.get(req.user().username);
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("config", config);
            vo.put("userInfo", user == null ? null : userInfo(user));
            return vo;
        });
        server.route("POST", "xueba/challenge/start", req -> {
            ServerState.User u = req.user();
            JsonObject old = challengers.get(u.username);
            if (old != null && old.get("status").getAsInt() != 0) throw ApiError.badRequest("你已参加过挑战");
            return userInfo(begin(u.username, req.param("avatar"), req.param("nickname")));
        });
        server.route("POST", "xueba/challenge/restart", req -> {
            ServerState.User u = req.user();
            JsonObject old = challengers.get(u.username);
            if (old == null || old.get("status").getAsInt() != 0) throw ApiError.badRequest("当前不能重新挑战");
            return userInfo(begin(u.username, req.param("avatar"), req.param("nickname")));
        });
        server.route("POST", "xueba/challenge/receiveAward", req -> {
            ServerState.User u = req.user();
            req.require("education");
            JsonObject user = challengers.get(u.username);
            JsonObject phase = user == null ? null : claimable(user);
            if (phase == null) throw ApiError.badRequest("暂无可领取的奖励");
            int day = phase.get("day").getAsInt();
            user.addProperty("awardTopDay", day);
            if (day >= config.get("finish").getAsInt()) user.addProperty("status", 2);
            return userInfo(user);
        });
        server.route("GET", "xueba/challenge/smallTalent", req -> Request.slice(talents(), 1, 10));
        server.route("GET", "xueba/challenge/talentUsers", req -> req.page(talents(), 20));

        server.route("GET", "xueba/topic/tasks", req -> {
            req.user();
            return req.page(newest(topics, "studyId", req.require("studyId")), PAGE);
        });
        server.route("GET", "xueba/workSign/tasks", req -> {
            req.user();
            List<JsonObject> list = newest(signTasks, "studyId", req.require("studyId"));
            for (JsonObject t : list) t.addProperty("isEnd", t.get("expireTime").getAsLong() < System.currentTimeMillis());
            return req.page(list, PAGE);
        });
        server.route("GET", "xueba/workSign/latestTask", req -> {
            req.user();
            for (JsonObject t : newest(signTasks, "studyId", req.require("studyId"))) {
                if (t.get("expireTime").getAsLong() >= System.currentTimeMillis()) return t;
            }
            return null;
        });
        server.route("GET", "xueba/workSign/month", req -> {
            req.user();
            String month = req.require("month").substring(0, 6);
            LinkedHashSet<String> days = new LinkedHashSet<>();
            for (JsonObject g : groupUploads(req.require("studyId"))) {
                String day = day(g.get("createTime").getAsLong());
                if (day.startsWith(month)) days.add(day);
            }
            return new ArrayList<>(days);
        });
        server.route("GET", "xueba/workSign/day", req -> {
            req.user();
            String day = req.require("day");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : groupUploads(req.require("studyId"))) {
                if (day(g.get("createTime").getAsLong()).equals(day)) list.add(g);
            }
            return req.page(list, PAGE);
        });
        server.route("POST", "xueba/workSign/send", req -> {
            ServerState.User u = req.user();
            String content = req.param("content") == null ? "" : req.param("content");
            if (content.length() > 20) throw ApiError.badRequest("备注不能超过20个字");
            JsonObject message = new JsonObject();
            message.addProperty("id", UUID.randomUUID().toString());
            message.addProperty("studyId", req.require("studyId"));
            message.addProperty("username", u.username);
            message.addProperty("nickname", req.param("nickname"));
            message.addProperty("avatar", req.param("avatar"));
            message.addProperty("content", content);
            message.addProperty("contentType", 3);
            message.addProperty("createTime", System.currentTimeMillis());
            home.keep(req.require("studyId"), message);
            return message;
        });
        server.route("GET", "xueba/workSign/records", req -> {
            req.user();
            return req.page(newest(signGroups, "taskId", req.require("taskId")), PAGE);
        });
        server.route("GET", "xueba/workSign/detail", req -> {
            ServerState.User u = req.user();
            String taskId = req.require("taskId");
            Map<String, Object> detail = new LinkedHashMap<>();
            for (JsonObject t : signTasks) {
                if (taskId.equals(t.get("id").getAsString())) {
                    detail.put("isEnd", t.get("expireTime").getAsLong() < System.currentTimeMillis());
                }
            }
            if (detail.isEmpty()) throw ApiError.notFound("任务不存在");
            boolean uploaded = false;
            for (JsonObject g : newest(signGroups, "taskId", taskId)) uploaded |= u.username.equals(g.get("username").getAsString());
            detail.put("isUpload", uploaded);
            return detail;
        });
        server.route("GET", "xueba/remarks/haveRemarks", req -> {
            req.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : newest(remarks, "studyId", req.require("studyId"))) {
                if (r.get("status").getAsInt() < 5) list.add(r);
            }
            return req.page(list, PAGE);
        });
        server.route("GET", "xueba/remarks/groupDetail", req -> {
            req.user();
            String id = req.require("id");
            for (JsonObject r : remarks) {
                if (id.equals(r.get("id").getAsString())) return r;
            }
            throw ApiError.notFound("作业不存在");
        });
        server.route("GET", "xueba/remarks/achievement", req -> {
            req.user();
            return req.page(newest(remarks, "studyId", req.require("studyId")), PAGE);
        });
    }

    private JsonObject begin(String username, String avatar, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("username", username);
        user.addProperty("avatar", avatar);
        user.addProperty("nickname", nickname);
        user.addProperty("status", 1);
        user.addProperty("doneDays", 0);
        user.addProperty("awardTopDay", 0);
        user.addProperty("process", 0);
        user.add("taskStatus", new JsonObject());
        challengers.put(username, user);
        return user;
    }

    /** The highest phase whose day the user reached and did not claim, or null. */
    private JsonObject claimable(JsonObject user) {
        JsonObject best = null;
        for (JsonElement e : config.getAsJsonArray("phaseAwards")) {
            int day = e.getAsJsonObject().get("day").getAsInt();
            if (day <= user.get("doneDays").getAsInt() && day > user.get("awardTopDay").getAsInt()) best = e.getAsJsonObject();
        }
        return best;
    }

    private JsonObject userInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.addProperty("available", claimable(user) != null);
        info.addProperty("totalCount", challengers.size());
        return info;
    }

    private List<JsonObject> talents() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : challengers.values()) {
            if (c.get("status").getAsInt() == 2 && c.has("lastTaskDay")) list.add(c);
        }
        list.sort((a, b) -> b.get("lastTaskDay").getAsString().compareTo(a.get("lastTaskDay").getAsString()));
        return list;
    }

    private List<JsonObject> groupUploads(String studyId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : signTasks) {
            if (studyId.equals(t.get("studyId").getAsString())) list.addAll(newest(signGroups, "taskId", t.get("id").getAsString()));
        }
        return list;
    }

    /** The rows whose key is value, newest first. */
    private static List<JsonObject> newest(List<JsonObject> rows, String key, String value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : Rows.newest(rows)) {
            if (value.equals(r.get(key).getAsString())) list.add(r);
        }
        return list;
    }

    private static void fill(List<JsonObject> list, JsonObject seed, String name) {
        for (JsonElement e : array(seed, name)) list.add(e.getAsJsonObject());
    }
}
