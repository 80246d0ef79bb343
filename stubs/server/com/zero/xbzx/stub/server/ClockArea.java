package com.zero.xbzx.stub.server;

import static com.zero.xbzx.stub.server.Rows.day;
import static com.zero.xbzx.stub.server.Rows.newest;
import static com.zero.xbzx.stub.server.Rows.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the backend's study-group check-ins (打卡): a group's check-in tasks, who checked in,
 * daily check-in posts (text + photo URLs) with likes and comments. Seeded from the data file's
 * "clockTiming" section (clockTasks, checkIns, records; times given as daysAgo).
 *
 * <pre>
 * GET  xueba/clock/achievement  page, studyId -> List&lt;ClockTask&gt; newest first, 10 a page (isEnd, isDone: checked in or posted
 *                                             today, userCount, doneCount)
 * GET  xueba/clock/latestTask   studyId       -> newest running task or null
 * GET  xueba/clock/result       page, taskId  -> List&lt;ClockGroup&gt; check-ins newest first (favour, isFavour)
 * POST xueba/clock/checkIn      JSON {taskId, nickname, avatar} -> TaskResultModel {group, task, isEnd}; once a day, not after the end
 * GET  xueba/clock/checkMyIn    taskId        -> TaskResultModel with today's check-in of the user (or null)
 * GET  xueba/clock/myResult     taskId        -> ClockTask with myResult {yyyyMMdd: true} of the days the user posted
 * GET  xueba/clock/record       page, taskId, day -> List&lt;UploadGroupJob&gt; posts of that day; recordDetail id -> one post
 * POST xueba/clock/overtakeClockIn | clockIn  JSON ClockRecord {taskId, description, imageUrls} -> ClockRecord; text or a photo,
 *                                             running task only, one post a day
 * POST xueba/clock/close        taskId        -> true; only the task's owner
 * GET  xueba/clock/taskRecords  page, studyId -> tasks the user owns or took part in
 * POST xueba/clock/overtakeShareSuccess studyId -> true the first time a member reports sharing the group's promise
 *                                             poster (kept), false after
 * POST xueba/favour             id, type, favour -> true; the user's like of a check-in (2) or post (5)
 * POST xueba/comment/add        JSON GroupComment {recordId, content, ...} -> the comment stored on the post
 * </pre>
 */
class ClockArea implements StubServer.Area {
    static final long DAY = 24L * 60 * 60 * 1000;
    private static final int PAGE = 10;
    private final List<JsonObject> tasks = new ArrayList<>();
    private final List<JsonObject> checkIns = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final Set<String> likes = new HashSet<>();
    private final Set<String> overtakeShares = new HashSet<>();
    private HomeArea home;

    @Override
    public void register(StubServer server, ServerState state) {
        home = server.area(HomeArea.class);
        JsonElement seed = state.seedSection("clockTiming");
        if (seed != null) {
            JsonObject s = seed.getAsJsonObject();
            load(tasks, s, "clockTasks");
            load(checkIns, s, "checkIns");
            load(records, s, "records");
            for (JsonObject t : tasks) t.addProperty("expireTime", t.get("createTime").getAsLong() + t.get("target").getAsInt() * DAY);
        }

        server.route("GET", "xueba/clock/achievement", req -> {
            String user = req.user().username;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : newest(tasks)) if (str(t, "studyId").equals(req.require("studyId"))) list.add(view(t, user));
            return req.page(list, PAGE);
        });
        server.route("GET", "xueba/clock/latestTask", req -> {
            String user = req.user().username;
            for (JsonObject t : newest(tasks)) {
                if (str(t, "studyId").equals(req.require("studyId")) && !ended(t)) return view(t, user);
            }
            return null;
        });
        server.route("GET", "xueba/clock/result", req -> {
            String user = req.user().username;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : newest(checkIns)) if (str(c, "taskId").equals(req.require("taskId"))) list.add(liked(c, user, 2));
            return req.page(list, PAGE);
        });
        server.route("POST", "xueba/clock/checkIn", req -> {
            ServerState.User u = req.user();
            JsonObject task = task(req.require("taskId"));
            if (ended(task)) throw ApiError.badRequest("签到已结束");
            if (todayCheckIn(task, u.username) != null) throw ApiError.badRequest("今天已签到");
            JsonObject c = new JsonObject();
            c.addProperty("id", UUID.randomUUID().toString());
            c.addProperty("taskId", str(task, "id"));
            c.addProperty("username", u.username);
            c.addProperty("nickname", or(req.param("nickname"), u.nickname));
            c.addProperty("avatar", or(req.param("avatar"), u.avatar));
            c.addProperty("createTime", System.currentTimeMillis());
            c.addProperty("favour", 0);
            checkIns.add(c);
            return result(task, u.username);
        });
        server.route("GET", "xueba/clock/checkMyIn", req -> result(task(req.require("taskId")), req.user().username));
        server.route("GET", "xueba/clock/myResult", req -> {
            String user = req.user().username;
            JsonObject task = view(task(req.require("taskId")), user);
            JsonObject mine = new JsonObject();
            for (JsonObject r : records) {
                if (str(r, "taskId").equals(str(task, "id")) && str(r, "username").equals(user)) mine.addProperty(day(r.get("createTime").getAsLong()), true);
            }
            task.add("myResult", mine);
            return task;
        });
        server.route("GET", "xueba/clock/record", req -> {
            String user = req.user().username;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : newest(records)) {
                if (str(r, "taskId").equals(req.require("taskId")) && day(r.get("createTime").getAsLong()).equals(req.require("day"))) list.add(liked(r, user, 5));
            }
            return req.page(list, PAGE);
        });
        server.route("GET", "xueba/clock/recordDetail", req -> liked(record(req.require("id")), req.user().username, 5));
        StubServer.Handler post = req -> {
            ServerState.User u = req.user();
            JsonObject task = task(req.require("taskId"));
            if (ended(task)) throw ApiError.badRequest("打卡任务已结束");
            JsonObject body = req.json().getAsJsonObject();
            JsonArray images = body.has("imageUrls") && body.get("imageUrls").isJsonArray() ? body.getAsJsonArray("imageUrls") : new JsonArray();
            String text = or(req.param("description"), "").trim();
            if (text.isEmpty() && images.size() == 0) throw ApiError.badRequest("没有打卡内容");
            if (text.length() > 120 || images.size() > 3) throw ApiError.badRequest("打卡内容过多");
            String today = day(System.currentTimeMillis());
            for (JsonObject r : records) {
                if (str(r, "taskId").equals(str(task, "id")) && str(r, "username").equals(u.username) && day(r.get("createTime").getAsLong()).equals(today)) {
                    throw ApiError.badRequest("今天已打卡");
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", UUID.randomUUID().toString());
            r.addProperty("taskId", str(task, "id"));
            r.addProperty("username", u.username);
            r.addProperty("nickname", or(req.param("nickname"), u.nickname));
            r.addProperty("avatar", or(req.param("avatar"), u.avatar));
            r.addProperty("description", text);
            r.add("imageUrls", images);
            r.addProperty("createTime", System.currentTimeMillis());
            r.addProperty("favour", 0);
            r.add("comments", new JsonArray());
            records.add(r);
            return r;
        };
        server.route("POST", "xueba/clock/overtakeClockIn", post);
        server.route("POST", "xueba/clock/clockIn", post);
        server.route("POST", "xueba/clock/close", req -> {
            JsonObject task = task(req.require("taskId"));
            if (!str(task, "username").equals(req.user().username)) throw ApiError.badRequest("只能结束自己的任务");
            task.addProperty("expireTime", System.currentTimeMillis() - 1);
            return true;
        });
        server.route("GET", "xueba/clock/taskRecords", req -> {
            String user = req.user().username;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : newest(tasks)) {
                if (!str(t, "studyId").equals(req.require("studyId"))) continue;
                boolean mine = str(t, "username").equals(user);
                for (JsonObject c : checkIns) mine |= str(c, "taskId").equals(str(t, "id")) && str(c, "username").equals(user);
                for (JsonObject r : records) mine |= str(r, "taskId").equals(str(t, "id")) && str(r, "username").equals(user);
                if (mine) list.add(view(t, user));
            }
            return req.page(list, PAGE);
        });
        server.route("POST", "xueba/clock/overtakeShareSuccess", req -> {
            String user = req.user().username;
            String studyId = req.require("studyId");
            if (!home.members(studyId).contains(user)) throw ApiError.badRequest("请先加入小组");
            return overtakeShares.add(user + "|" + studyId);
        });
        server.route("POST", "xueba/favour", req -> {
            String key = req.user().username + "|" + req.require("type") + "|" + req.require("id");
            JsonObject target = null;
            for (JsonObject o : "2".equals(req.param("type")) ? checkIns : records) if (str(o, "id").equals(req.param("id"))) target = o;
            if (target == null) throw ApiError.notFound("记录不存在");
            boolean favour = Boolean.parseBoolean(req.require("favour"));
            if (favour ? likes.add(key) : likes.remove(key)) target.addProperty("favour", target.get("favour").getAsInt() + (favour ? 1 : -1));
            return true;
        });
        server.route("POST", "xueba/comment/add", req -> {
            ServerState.User u = req.user();
            JsonObject record = record(req.require("recordId"));
            String content = req.require("content");
            JsonObject c = req.json().getAsJsonObject().deepCopy();
            c.addProperty("id", UUID.randomUUID().toString());
            c.addProperty("username", u.username);
            c.addProperty("nickname", or(req.param("nickname"), u.nickname));
            c.addProperty("content", content);
            c.addProperty("createTime", System.currentTimeMillis());
            record.getAsJsonArray("comments").add(c);
            return c;
        });
    }

    private JsonObject task(String id) throws ApiError {
        for (JsonObject t : tasks) if (str(t, "id").equals(id)) return t;
        throw ApiError.notFound("打卡任务不存在");
    }

    private JsonObject record(String id) throws ApiError {
        for (JsonObject r : records) if (str(r, "id").equals(id)) return r;
        throw ApiError.notFound("打卡记录不存在");
    }

    private static boolean ended(JsonObject task) {
        return task.get("expireTime").getAsLong() < System.currentTimeMillis();
    }

    private JsonObject todayCheckIn(JsonObject task, String user) {
        for (JsonObject c : checkIns) {
            if (str(c, "taskId").equals(str(task, "id")) && str(c, "username").equals(user)
                    && day(c.get("createTime").getAsLong()).equals(day(System.currentTimeMillis()))) return c;
        }
        return null;
    }

    /** The task as the user sees it. */
    private JsonObject view(JsonObject task, String user) {
        JsonObject t = task.deepCopy();
        Set<String> people = new HashSet<>();
        int today = 0;
        for (JsonObject c : checkIns) {
            if (!str(c, "taskId").equals(str(task, "id"))) continue;
            people.add(str(c, "username"));
            if (day(c.get("createTime").getAsLong()).equals(day(System.currentTimeMillis()))) today++;
        }
        boolean posted = false;
        for (JsonObject r : records) {
            if (!str(r, "taskId").equals(str(task, "id"))) continue;
            people.add(str(r, "username"));
            posted |= str(r, "username").equals(user) && day(r.get("createTime").getAsLong()).equals(day(System.currentTimeMillis()));
        }
        t.addProperty("isEnd", ended(task));
        t.addProperty("isDone", posted || todayCheckIn(task, user) != null);
        t.addProperty("userCount", people.size());
        t.addProperty("doneCount", today);
        return t;
    }

    private JsonObject result(JsonObject task, String user) {
        JsonObject model = new JsonObject();
        JsonObject mine = todayCheckIn(task, user);
        model.add("group", mine == null ? null : liked(mine, user, 2));
        model.add("task", view(task, user));
        model.addProperty("isEnd", ended(task));
        return model;
    }

    private JsonObject liked(JsonObject o, String user, int type) {
        JsonObject copy = o.deepCopy();
        copy.addProperty("isFavour", likes.contains(user + "|" + type + "|" + str(o, "id")));
        if (copy.has("createTime") && !copy.has("clockTime")) copy.addProperty("clockTime", copy.get("createTime").getAsLong());
        return copy;
    }

    private static void load(List<JsonObject> into, JsonObject seed, String name) {
        if (!seed.has(name)) return;
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("createTime", now - (long) (o.get("daysAgo").getAsDouble() * DAY));
            o.remove("daysAgo");
            into.add(o);
        }
    }

    static String or(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }
}
