package com.zero.xbzx.stub.server;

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
 * Stand-in for the backend's timing rooms (计时学习): a member studies for a chosen duration while the
 * group sees the room, cheers and gets invited. A room runs (status 1) until its duration has passed
 * (then 2, completed) or its owner ends it early (3, studyDuration = time studied). Seeded from the
 * data file's "clockTiming" section (timingConfig, rooms with minutesAgo); a group's members are the home area's.
 *
 * <pre>
 * GET  xueba/timing/config                 -> TimingConfig {tags, durations (s)}
 * GET  xueba/timing/my                     -> the user's running room or null
 * POST xueba/timing/create  JSON {studyId, content, duration, bgIndex} -> TimingRoom; one running room a user
 * GET  xueba/timing/room    roomId, avatar -> TimingRoom
 * GET  xueba/timing/rooms   studyId, page  -> the group's running rooms, 12 a page
 * GET  xueba/timing/records studyId, page  -> the user's rooms in the group newest first, 10 a page
 * POST xueba/timing/like    avatar, roomId, type -> true; someone else's running room
 * POST xueba/timing/end     roomId         -> true; the owner's room, status 2 or 3
 * GET  xueba/timing/inviteList page, roomId, studyId -> InvitUserInfo {inviteUserList: members but me, isInvited}
 * POST xueba/timing/invite  roomId, username -> true; the owner invites a member once
 * POST xueba/timing/shareOvertakeSign id   -> true; a check-in post of the user was shared
 * </pre>
 */
class TimingArea implements StubServer.Area {
    private static final long MINUTE = 60L * 1000;
    private JsonObject config = new JsonObject();
    private HomeArea home;
    private final List<JsonObject> rooms = new ArrayList<>();
    private final Set<String> invited = new HashSet<>();
    private final Set<String> sharedPosts = new HashSet<>();

    @Override
    public void register(StubServer server, ServerState state) {
        home = server.area(HomeArea.class);
        JsonElement seed = state.seedSection("clockTiming");
        if (seed != null) {
            JsonObject s = seed.getAsJsonObject();
            config = s.getAsJsonObject("timingConfig");
            for (JsonElement e : s.getAsJsonArray("rooms")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                r.addProperty("createTime", System.currentTimeMillis() - r.get("minutesAgo").getAsLong() * MINUTE);
                r.remove("minutesAgo");
                rooms.add(r);
            }
        }

        server.route("GET", "xueba/timing/config", req -> config);
        server.route("GET", "xueba/timing/my", req -> running(req.user().username));
        server.route("POST", "xueba/timing/create", req -> {
            ServerState.User u = req.user();
            if (running(u.username) != null) throw ApiError.badRequest("你已有正在进行的计时");
            String content = req.require("content");
            int duration = Integer.parseInt(req.require("duration"));
            if (!config.getAsJsonArray("durations").contains(new com.google.gson.JsonPrimitive(duration))) throw ApiError.badRequest("计时时长不正确");
            JsonObject r = new JsonObject();
            r.addProperty("id", UUID.randomUUID().toString());
            r.addProperty("studyId", req.require("studyId"));
            r.addProperty("username", u.username);
            r.addProperty("nickname", u.nickname);
            r.addProperty("avatar", u.avatar);
            r.addProperty("content", content);
            r.addProperty("duration", duration);
            r.addProperty("bgIndex", Math.floorMod(Integer.parseInt(ClockArea.or(req.param("bgIndex"), "0")), 10));
            r.addProperty("createTime", System.currentTimeMillis());
            r.addProperty("status", 1);
            r.addProperty("client", 1);
            r.addProperty("likes", 0);
            rooms.add(r);
            return r;
        });
        server.route("GET", "xueba/timing/room", req -> {
            req.user();
            return room(req.require("roomId"));
        });
        server.route("GET", "xueba/timing/rooms", req -> {
            req.user();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : newest(rooms)) {
                if (str(r, "studyId").equals(req.require("studyId")) && status(r) == 1) list.add(r);
            }
            return req.page(list, 12);
        });
        server.route("GET", "xueba/timing/records", req -> {
            String user = req.user().username;
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : newest(rooms)) {
                if (str(r, "studyId").equals(req.require("studyId")) && str(r, "username").equals(user)) {
                    status(r);
                    list.add(r);
                }
            }
            return req.page(list, 10);
        });
        server.route("POST", "xueba/timing/like", req -> {
            String user = req.user().username;
            JsonObject r = room(req.require("roomId"));
            if (str(r, "username").equals(user)) throw ApiError.badRequest("不能给自己加油");
            if (status(r) != 1) throw ApiError.badRequest("计时已结束");
            r.addProperty("likes", r.get("likes").getAsInt() + 1);
            return true;
        });
        server.route("POST", "xueba/timing/end", req -> {
            JsonObject r = room(req.require("roomId"));
            if (!str(r, "username").equals(req.user().username)) throw ApiError.badRequest("只能结束自己的计时");
            if (status(r) == 1) {
                long studied = System.currentTimeMillis() - r.get("createTime").getAsLong();
                r.addProperty("status", 3);
                r.addProperty("studyDuration", studied);
            }
            return true;
        });
        server.route("GET", "xueba/timing/inviteList", req -> {
            String user = req.user().username;
            String roomId = req.require("roomId");
            JsonArray list = new JsonArray();
            for (String member : home.members(req.require("studyId"))) {
                ServerState.User m = state.user(member);
                if (m == null || m.username.equals(user)) continue;
                JsonObject item = new JsonObject();
                item.addProperty("username", m.username);
                item.addProperty("nickname", m.nickname);
                item.addProperty("avatar", m.avatar);
                item.addProperty("isInvited", invited.contains(roomId + "|" + m.username));
                list.add(item);
            }
            JsonObject info = new JsonObject();
            info.add("inviteUserList", new com.google.gson.Gson().toJsonTree(req.page(asList(list), 20)));
            return info;
        });
        server.route("POST", "xueba/timing/invite", req -> {
            JsonObject r = room(req.require("roomId"));
            if (!str(r, "username").equals(req.user().username)) throw ApiError.badRequest("只能邀请到自己的计时");
            String username = req.require("username");
            if (!home.members(str(r, "studyId")).contains(username)) {
                throw ApiError.badRequest("不是小组成员");
            }
            if (!invited.add(r.get("id").getAsString() + "|" + username)) throw ApiError.badRequest("已邀请过了");
            return true;
        });
        server.route("POST", "xueba/timing/shareOvertakeSign", req -> sharedPosts.add(req.user().username + "|" + req.require("id")));
    }

    private JsonObject room(String id) throws ApiError {
        for (JsonObject r : rooms) {
            if (str(r, "id").equals(id)) {
                status(r);
                return r;
            }
        }
        throw ApiError.notFound("计时不存在");
    }

    private JsonObject running(String user) {
        for (JsonObject r : rooms) if (str(r, "username").equals(user) && status(r) == 1) return r;
        return null;
    }

    /** The room's status, a running room whose duration has passed becoming completed (2). */
    private static int status(JsonObject r) {
        if (r.get("status").getAsInt() == 1 && System.currentTimeMillis() - r.get("createTime").getAsLong() >= r.get("duration").getAsLong() * 1000) {
            r.addProperty("status", 2);
            r.addProperty("studyDuration", r.get("duration").getAsLong() * 1000);
        }
        return r.get("status").getAsInt();
    }

    private static List<JsonElement> asList(JsonArray array) {
        List<JsonElement> list = new ArrayList<>();
        array.forEach(list::add);
        return list;
    }
}
