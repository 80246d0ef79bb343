package com.zero.xbzx.stub.server;

import static com.zero.xbzx.stub.server.Rows.array;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the backend's home-page service (the student app's Online tab, its course tab, the
 * teacher likes and the study-group lookups), seeded from the data file's "home" section.
 *
 * <pre>
 * GET  xueba/home/studyGroups                          -> List&lt;Action&gt;  the top banner entries
 * GET  xueba/home/actions      education (login)       -> List&lt;Action&gt;  entries for the student's stage ("212"/"213"/"214" = first 3 chars)
 * GET  xueba/home/actionsOpen                          -> List&lt;Action&gt;  entries meant for every stage
 * GET  xueba/course/recommend  grade, page, sort (login) -> List&lt;Course&gt; courses of the stage [grade], 10 a page
 * GET  xueba/course/recommendOpen grade, page, sort     -> List&lt;Course&gt;
 * GET  xueba/course/detail     id                      -> Course (404 when unknown)
 * GET  xueba/home/teachers     (login)                 -> List&lt;ReportTeacherEntity&gt; with isFavor of this student
 * GET  xueba/home/teachersOpen                         -> List&lt;ReportTeacherEntity&gt; (isFavor false)
 * POST xueba/teacher/like      type, username (login)  -> Boolean  adds the teacher to the student's liked ones
 * POST xueba/teacher/unlike    type, username (login)  -> Boolean  removes it
 * GET  xueba/publicService/list                        -> List&lt;PublicServiceConfig&gt;
 * GET  xueba/study/slideshow   education (login)       -> List&lt;RecommendInfo&gt; running tasks of groups of that stage
 * GET  xueba/study/slideshowOpen education             -> List&lt;RecommendInfo&gt;
 * GET  xueba/study/more        studyId (login)         -> StudyGroupMore {isJoin, studyGroup}; studyId may be a task's id (its group)
 * GET  xueba/home/onlineReport (login)                 -> OnlineReportInfo {ranking (1 = most study minutes), duration (minutes)}
 * GET  xueba/notice/system     page (login)            -> List&lt;SystemNotice&gt; newest first, 20 a page (type 1: knowledge push)
 * POST xueba/im/send          AoMessage JSON (login)  -> Boolean  keeps a call-signal/chat message in its room (groupId),
 *                                                         sent by the signed-in user; the room's messages are what its members read
 * POST xueba/rtc/call         teacher, receiver       -> String roomId  a teacher's video call to a student (the teacher app's
 *                                                         route): a new room and an invitation for the receiver
 * GET  xueba/rtc/invitations  (login)                 -> List&lt;RoomUser&gt; {roomId, username, nickname, avatar} the calls to the
 *                                                         signed-in user not delivered yet; each is delivered once
 * GET  xueba/config/lexicon                           -> the sensitive-word list (text, one word a line; its version is
 *                                                         studentMisc's "lexicon")
 * </pre>
 * Like and unlike change the teacher's favorCount; type is the liker's kind (2 = student), the only one served.
 * The groups' members are the server's one membership table: the study area's joins and the timing area's
 * invitations (and the clock area's promise shares) use {@link #members} and {@link #join}.
 */
public class HomeArea implements StubServer.Area {
    private static final int COURSE_PAGE = 10;
    private static final int NOTICE_PAGE = 20;

    static class Action {
        int type;
        String title;
        String url;
        String thumbnail;
        String targetUrl;
        /** Stage code ("212"/"213"/"214") the entry is meant for (data file key "stage"); empty = every stage. */
        transient String stage;
    }

    static class Course {
        String id;
        String title;
        String label;
        String nickname;
        String thumb;
        long playCount;
        long favour;
        long playTime;
        String grade;
    }

    static class Teacher {
        String username;
        String nickname;
        String avatar;
        int status;
        String subjects;
        String labels;
        int praiseRatio;
        double average;
        long meetagain;
        long answer;
        int favorCount;
        boolean isFavor;
    }

    static class Group {
        String studyId;
        String groupName;
        String avatar;
        String description;
        int type;
        String stage;
        List<String> members = new ArrayList<>();
    }

    static class Task {
        String taskId;
        String studyId;
        int type;
        String content;
        int userCount;
    }

    static class Notice {
        String id;
        /** 1 = a knowledge push: remark is the point, remark2 the note, bizId the course it points to. */
        int type;
        String title;
        String content;
        String remark;
        String remark2;
        String bizId;
        long createTime;
    }

    private final Gson gson = new Gson();
    private final List<Action> banners = new ArrayList<>();
    private final List<Action> actions = new ArrayList<>();
    private final Map<String, Course> courses = new LinkedHashMap<>();
    private final Map<String, Teacher> teachers = new LinkedHashMap<>();
    private final List<JsonElement> publicServices = new ArrayList<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<String> lexicon = new ArrayList<>();
    /** username -> liked teacher usernames. */
    private final Map<String, Set<String>> likes = new LinkedHashMap<>();
    /** username -> online study minutes. */
    private final Map<String, Long> studyMinutes = new LinkedHashMap<>();
    /** roomId -> the messages sent to the room, oldest first. */
    private final Map<String, List<JsonObject>> rooms = new LinkedHashMap<>();
    /** username -> the video calls to that user not delivered yet (RoomUser rows). */
    private final Map<String, List<Map<String, Object>>> invitations = new LinkedHashMap<>();
    private ServerState state;

    /** The messages kept for a room (for tests). */
    public List<JsonObject> roomMessages(String roomId) {
        synchronized (state) {
            return new ArrayList<>(rooms.getOrDefault(roomId, Collections.emptyList()));
        }
    }

    @Override
    public void register(StubServer server, ServerState state) {
        this.state = state;
        load(state.seedSection("home"));

        server.route("GET", "xueba/home/studyGroups", req -> new ArrayList<>(banners));
        server.route("GET", "xueba/home/actions", req -> {
            req.user();
            return actionsFor(stageOf(req.param("education")));
        });
        server.route("GET", "xueba/home/actionsOpen", req -> actionsFor(""));

        server.route("GET", "xueba/course/recommend", req -> {
            req.user();
            return recommend(req);
        });
        server.route("GET", "xueba/course/recommendOpen", this::recommend);
        server.route("GET", "xueba/course/detail", req -> {
            Course course = courses.get(req.require("id"));
            if (course == null) throw ApiError.notFound("课程不存在");
            return course;
        });

        server.route("GET", "xueba/home/teachers", req -> teachersFor(req.user().username));
        server.route("GET", "xueba/home/teachersOpen", req -> teachersFor(null));
        server.route("POST", "xueba/teacher/like", req -> setLike(req, true));
        server.route("POST", "xueba/teacher/unlike", req -> setLike(req, false));

        server.route("GET", "xueba/publicService/list", req -> new ArrayList<>(publicServices));

        server.route("GET", "xueba/study/slideshow", req -> {
            req.user();
            return tasksFor(stageOf(req.param("education")));
        });
        server.route("GET", "xueba/study/slideshowOpen", req -> tasksFor(stageOf(req.param("education"))));
        server.route("GET", "xueba/study/more", req -> {
            ServerState.User user = req.user();
            // the home lists pass a running task's id here; a group id is taken as well
            String id = req.require("studyId");
            Group group = groups.get(id);
            for (Task task : tasks) {
                if (group == null && task.taskId.equals(id)) group = groups.get(task.studyId);
            }
            if (group == null) throw ApiError.notFound("小组不存在");
            boolean joined = group.members.contains(user.username);
            Map<String, Object> studyGroup = new LinkedHashMap<>();
            studyGroup.put("studyId", group.studyId);
            studyGroup.put("groupName", group.groupName);
            studyGroup.put("avatar", group.avatar);
            studyGroup.put("description", group.description);
            studyGroup.put("type", group.type);
            studyGroup.put("total", group.members.size());
            studyGroup.put("isJoin", joined);
            Map<String, Object> more = new LinkedHashMap<>();
            more.put("isJoin", joined);
            more.put("studyGroup", studyGroup);
            return more;
        });

        server.route("GET", "xueba/home/onlineReport", req -> {
            ServerState.User user = req.user();
            long mine = studyMinutes.getOrDefault(user.username, 0L);
            long ahead = 0;
            for (Long minutes : studyMinutes.values()) {
                if (minutes > mine) ahead++;
            }
            Map<String, Object> report = new LinkedHashMap<>();
            report.put("ranking", ahead + 1);
            report.put("duration", mine);
            return report;
        });

        server.route("POST", "xueba/im/send", req -> {
            ServerState.User user = req.user();
            JsonElement body = req.json();
            if (body == null || !body.isJsonObject()) throw ApiError.badRequest("消息格式错误");
            JsonObject message = body.getAsJsonObject();
            if (!message.has("groupId") || message.get("groupId").isJsonNull()) throw ApiError.badRequest("缺少参数: groupId");
            message.addProperty("sender", user.username);
            keep(message.get("groupId").getAsString(), message);
            return true;
        });
        server.route("POST", "xueba/rtc/call", req -> {
            Teacher teacher = teachers.get(req.require("teacher"));
            if (teacher == null) throw ApiError.notFound("老师不存在");
            String receiver = req.require("receiver");
            if (state.user(receiver) == null) throw ApiError.notFound("用户不存在");
            String roomId = "room-" + UUID.randomUUID();
            rooms.put(roomId, new ArrayList<>());
            Map<String, Object> invitation = new LinkedHashMap<>();
            invitation.put("roomId", roomId);
            invitation.put("username", teacher.username);
            invitation.put("nickname", teacher.nickname);
            invitation.put("avatar", teacher.avatar);
            invitations.computeIfAbsent(receiver, k -> new ArrayList<>()).add(invitation);
            return roomId;
        });
        server.route("GET", "xueba/rtc/invitations", req -> {
            List<Map<String, Object>> pending = invitations.remove(req.user().username);
            return pending == null ? new ArrayList<>() : pending;
        });

        server.route("GET", "xueba/config/lexicon", req ->
                new RawResponse("text/plain; charset=utf-8", String.join("\n", lexicon).getBytes(StandardCharsets.UTF_8)));

        server.route("GET", "xueba/notice/system", req -> {
            req.user();
            List<Notice> sorted = new ArrayList<>(notices);
            sorted.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            return req.page(sorted, NOTICE_PAGE);
        });
    }

    private void load(JsonElement section) {
        if (section == null || !section.isJsonObject()) return;
        JsonObject home = section.getAsJsonObject();
        for (JsonElement e : array(home, "banners")) banners.add(action(e));
        for (JsonElement e : array(home, "actions")) actions.add(action(e));
        for (JsonElement e : array(home, "courses")) {
            Course course = gson.fromJson(e, Course.class);
            courses.put(course.id, course);
        }
        for (JsonElement e : array(home, "teachers")) {
            Teacher teacher = gson.fromJson(e, Teacher.class);
            teachers.put(teacher.username, teacher);
        }
        for (JsonElement e : array(home, "publicServices")) publicServices.add(e);
        for (JsonElement e : array(home, "groups")) {
            Group group = gson.fromJson(e, Group.class);
            if (group.members == null) group.members = new ArrayList<>();
            groups.put(group.studyId, group);
        }
        for (JsonElement e : array(home, "tasks")) tasks.add(gson.fromJson(e, Task.class));
        for (JsonElement e : array(home, "notices")) notices.add(gson.fromJson(e, Notice.class));
        for (JsonElement e : array(home, "lexicon")) lexicon.add(e.getAsString());
        if (home.has("likes")) {
            for (Map.Entry<String, JsonElement> entry : home.getAsJsonObject("likes").entrySet()) {
                Set<String> liked = new HashSet<>();
                for (JsonElement name : entry.getValue().getAsJsonArray()) liked.add(name.getAsString());
                likes.put(entry.getKey(), liked);
            }
        }
        if (home.has("studyMinutes")) {
            for (Map.Entry<String, JsonElement> entry : home.getAsJsonObject("studyMinutes").entrySet()) {
                studyMinutes.put(entry.getKey(), entry.getValue().getAsLong());
            }
        }
    }

    private Action action(JsonElement element) {
        Action action = gson.fromJson(element, Action.class);
        JsonElement stage = element.getAsJsonObject().get("stage");
        action.stage = stage == null ? "" : stage.getAsString();
        return action;
    }

    /** The stage code of an education code ("2132" -> "213"), "" when there is none. */
    static String stageOf(String education) {
        return education == null || education.length() < 3 ? "" : education.substring(0, 3);
    }

    private List<Action> actionsFor(String stage) {
        List<Action> list = new ArrayList<>();
        for (Action action : actions) {
            if (action.stage.isEmpty() || action.stage.equals(stage)) list.add(action);
        }
        return list;
    }

    private List<Course> recommend(Request req) throws ApiError {
        String grade = req.require("grade");
        List<Course> list = new ArrayList<>();
        for (Course course : courses.values()) {
            if (grade.equals(course.grade)) list.add(course);
        }
        if ("0".equals(req.param("sort"))) {
            list.sort((a, b) -> Long.compare(b.favour, a.favour));
        } else {
            list.sort((a, b) -> Long.compare(b.playTime, a.playTime));
        }
        return req.page(list, COURSE_PAGE);
    }

    private List<Teacher> teachersFor(String student) {
        Set<String> liked = student == null ? Collections.emptySet()
                : likes.getOrDefault(student, Collections.emptySet());
        List<Teacher> list = new ArrayList<>();
        for (Teacher teacher : teachers.values()) {
            Teacher copy = gson.fromJson(gson.toJson(teacher), Teacher.class);
            copy.isFavor = liked.contains(teacher.username);
            list.add(copy);
        }
        return list;
    }

    private Boolean setLike(Request req, boolean like) throws ApiError {
        ServerState.User user = req.user();
        String type = req.require("type");
        if (!"2".equals(type)) throw ApiError.badRequest("不支持的类型");
        Teacher teacher = teachers.get(req.require("username"));
        if (teacher == null) throw ApiError.notFound("老师不存在");
        Set<String> liked = likes.computeIfAbsent(user.username, k -> new HashSet<>());
        boolean changed = like ? liked.add(teacher.username) : liked.remove(teacher.username);
        if (changed) teacher.favorCount += like ? 1 : -1;
        return true;
    }

    private List<Map<String, Object>> tasksFor(String stage) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Task task : tasks) {
            Group group = groups.get(task.studyId);
            if (group == null || !(stage.isEmpty() || group.stage == null || group.stage.equals(stage))) continue;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("taskId", task.taskId);
            info.put("studyId", task.studyId);
            info.put("type", task.type);
            info.put("groupName", group.groupName);
            info.put("groupAvatar", group.avatar);
            info.put("content", task.content);
            info.put("userCount", task.userCount);
            list.add(info);
        }
        return list;
    }

    /** The members (usernames) of a group, empty for an unknown one. */
    List<String> members(String studyId) {
        Group group = groups.get(studyId);
        return group == null ? Collections.emptyList() : Collections.unmodifiableList(group.members);
    }

    /** Keeps a message with the other messages of its room (a question, call or study group). */
    void keep(String roomId, JsonObject message) {
        rooms.computeIfAbsent(roomId, k -> new ArrayList<>()).add(message);
    }

    /** Makes the user a member of the group (once); an unknown group is left alone. */
    void join(String studyId, String username) {
        Group group = groups.get(studyId);
        if (group != null && !group.members.contains(username)) group.members.add(username);
    }
}
