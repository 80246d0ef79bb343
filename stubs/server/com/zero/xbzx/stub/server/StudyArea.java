package com.zero.xbzx.stub.server;

import static com.zero.xbzx.stub.server.Rows.array;
import static com.zero.xbzx.stub.server.Rows.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's Study and Together services (the student's questions, liked teachers, study
 * groups, topics, homework corrections and course history), seeded from the data file's "study" section;
 * groups, teachers and courses are the "home" section's ones.
 *
 * <pre>
 * GET  xueba/question/underway                       -> List&lt;{content}&gt; questions being answered now
 * GET  xueba/group/studentList  page, type (login)   -> List&lt;AoGroup&gt; the student's questions, latest first, 20 a page
 *                                                       (type 0 all, 1 methods 1/2/4, 2 method 3)
 * GET  xueba/group/list         updateTime, size     -> List&lt;AoGroup&gt; older than updateTime (0 = newest), size (0 = 20)

 * POST xueba/group/delete       groupId (login)      -> Boolean; only a finished question (status >= 100) of the student
 * POST xueba/question/ask       imageUrls, education, subjectvalue, teacher (login) -> AskResult; a new unanswered question (status 0)
 * GET  xueba/teacher/favourList type (= page), subject, method (login) -> liked teachers, 8 a page
 * GET  xueba/teacher/recommendList page, subject, sort -> teachers by favorCount, 8 a page
 * GET  xueba/student/autoPush (login)                -> {auto}
 * POST xueba/student/autoPush   auto (login)         -> Boolean; switching on needs a liked teacher (false otherwise)
 * GET  xueba/study/groupList    education, type, page (login) -> groups of the stage with isJoin, 10 a page
 * GET  xueba/study/recommendGroupList education, type, page   -> the same, isJoin false
 * GET  xueba/study/search       keyword (login)      -> groups whose name or description holds keyword, with isJoin
 * POST xueba/study/join         studyId (login)      -> StudyGroup joined

 * GET  xueba/topic/recommend    education, page (login) / recommendOpen page -> List&lt;Topic&gt; of the stage / all
 * GET  xueba/remarks/home       page, type (login)   -> the student's homework corrections, 8 a page (type "0" running, else done)
 * GET  xueba/remarks/detail     groupId (login)      -> RemarksGroup
 * GET  xueba/course/playHistory page (login)         -> List&lt;Course&gt; played, playTime = when, latest first, 10 a page
 * GET  xueba/course/bought      page (login)         -> List&lt;Course&gt; bought
 * </pre>
 * Liked teachers are the home area's (xueba/teacher/like); so are the groups' members, which joins add to.
 */
class StudyArea implements StubServer.Area {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final List<JsonObject> questions = new ArrayList<>();
    private final List<JsonObject> topics = new ArrayList<>();
    private final List<JsonObject> remarks = new ArrayList<>();
    private final Map<String, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, String> teacherNames = new HashMap<>();
    private final Map<String, Boolean> autoPush = new HashMap<>();
    private JsonObject study = new JsonObject();
    private HomeArea home;

    @Override
    public void register(StubServer server, ServerState state) {
        home = server.area(HomeArea.class);
        JsonElement homeSeed = state.seedSection("home");
        if (homeSeed != null && homeSeed.isJsonObject()) {
            for (JsonElement e : array(homeSeed.getAsJsonObject(), "groups")) {
                JsonObject group = e.getAsJsonObject();
                groups.put(group.get("studyId").getAsString(), group);
            }
            for (JsonElement e : array(homeSeed.getAsJsonObject(), "courses")) courses.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            for (JsonElement e : array(homeSeed.getAsJsonObject(), "teachers")) {
                teacherNames.put(e.getAsJsonObject().get("username").getAsString(), e.getAsJsonObject().get("nickname").getAsString());
            }
        }
        JsonElement seed = state.seedSection("study");
        if (seed != null && seed.isJsonObject()) study = seed.getAsJsonObject();
        for (JsonElement e : array(study, "questions")) questions.add(e.getAsJsonObject());
        for (JsonElement e : array(study, "topics")) topics.add(e.getAsJsonObject());
        for (JsonElement e : array(study, "remarks")) remarks.add(e.getAsJsonObject());

        server.route("GET", "xueba/question/underway", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject q : questions) {
                if (q.get("status").getAsInt() != 1) continue;
                ServerState.User student = state.user(q.get("username").getAsString());
                String teacher = teacherNames.getOrDefault(str(q, "recevier"), "老师");
                list.add(Collections.singletonMap("content",
                        teacher + "正在为" + (student == null ? "同学" : student.nickname) + "解答" + str(q, "groupName")));
            }
            return list;
        });
        server.route("GET", "xueba/group/studentList", req -> {
            String type = req.param("type");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : questionsOf(req.user().username)) {
                String method = str(q, "method");
                if ("1".equals(type) && "3".equals(method) || "2".equals(type) && !"3".equals(method)) continue;
                list.add(q);
            }
            return req.page(list, 20);
        });
        server.route("GET", "xueba/group/list", req -> {
            long before = longOf(req.param("updateTime"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject q : questionsOf(req.user().username)) {
                if (before <= 0 || q.get("updateTime").getAsLong() < before) list.add(q);
            }
            int size = (int) longOf(req.param("size"));
            return Request.slice(list, 1, size > 0 ? size : 20);
        });
        server.route("POST", "xueba/group/delete", req -> {
            String id = req.require("groupId");
            for (JsonObject q : questionsOf(req.user().username)) {
                if (!id.equals(str(q, "groupId"))) continue;
                if (q.get("status").getAsInt() < 100) throw ApiError.badRequest("只能删除已结束的问题");
                questions.remove(q);
                return true;
            }
            throw ApiError.notFound("问题不存在");
        });

        server.route("POST", "xueba/question/ask", req -> {
            String teacher = req.param("teacher");
            long now = System.currentTimeMillis();
            JsonObject q = new JsonObject();
            q.addProperty("groupId", "q" + now);
            q.addProperty("groupName", "拍照提问");
            q.addProperty("username", req.user().username);
            q.addProperty("recevier", teacher == null ? "" : teacher);
            q.addProperty("type", 0);
            q.addProperty("status", 0);
            q.addProperty("subjectvalue", req.param("subjectvalue"));
            q.addProperty("imageUrls", req.require("imageUrls"));
            q.addProperty("createTime", now);
            q.addProperty("updateTime", now);
            questions.add(q);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("groupId", str(q, "groupId"));
            result.put("subjectvalue", req.param("subjectvalue"));
            result.put("teacherUsername", teacher);
            result.put("teacherName", teacherNames.get(teacher));
            return result;
        });
        server.route("GET", "xueba/teacher/favourList", req -> {
            List<HomeArea.Teacher> list = new ArrayList<>();
            for (HomeArea.Teacher t : teachers(server, req)) {
                if (t.isFavor && hasSubject(t, req.param("subject"))) list.add(t);
            }
            return req.page(list, "type", 8);
        });
        server.route("GET", "xueba/teacher/recommendList", req -> {
            List<HomeArea.Teacher> list = new ArrayList<>();
            for (HomeArea.Teacher t : teachers(server, req)) {
                if (hasSubject(t, req.param("subject"))) list.add(t);
            }
            list.sort((a, b) -> Integer.compare(b.favorCount, a.favorCount));
            return req.page(list, 8);
        });
        server.route("GET", "xueba/student/autoPush", req ->
                Collections.singletonMap("auto", autoPush.getOrDefault(req.user().username, false)));
        server.route("POST", "xueba/student/autoPush", req -> {
            boolean auto = Boolean.parseBoolean(req.require("auto"));
            if (auto) {
                boolean anyLiked = false;
                for (HomeArea.Teacher t : teachers(server, req)) anyLiked |= t.isFavor;
                if (!anyLiked) return false;
            }
            autoPush.put(req.user().username, auto);
            return true;
        });

        server.route("GET", "xueba/study/groupList", req -> groupsOf(req, req.user().username));
        server.route("GET", "xueba/study/recommendGroupList", req -> groupsOf(req, null));
        server.route("GET", "xueba/study/search", req -> {
            String keyword = req.require("keyword");
            String user = req.user().username;
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject group : groups.values()) {
                if (str(group, "groupName").contains(keyword) || str(group, "description").contains(keyword)) {
                    list.add(studyGroup(group, user));
                }
            }
            return list;
        });
        server.route("POST", "xueba/study/join", req -> {
            JsonObject group = groups.get(req.require("studyId"));
            if (group == null) throw ApiError.notFound("小组不存在");
            String user = req.user().username;
            home.join(str(group, "studyId"), user);
            return studyGroup(group, user);
        });
        server.route("GET", "xueba/topic/recommend", req -> {
            req.user();
            return topicsOf(HomeArea.stageOf(req.param("education")), req);
        });
        server.route("GET", "xueba/topic/recommendOpen", req -> topicsOf("", req));

        server.route("GET", "xueba/remarks/home", req -> {
            boolean running = "0".equals(req.param("type"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject r : remarks) {
                if (req.user().username.equals(str(r, "username")) && (r.get("status").getAsInt() < 5) == running) list.add(r);
            }
            list.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
            return req.page(list, 8);
        });
        server.route("GET", "xueba/remarks/detail", req -> {
            String id = req.require("groupId");
            for (JsonObject r : remarks) {
                if (id.equals(str(r, "id")) && req.user().username.equals(str(r, "username"))) return r;
            }
            throw ApiError.notFound("作业不存在");
        });

        server.route("GET", "xueba/course/playHistory", req -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject history = study.has("playHistory") ? study.getAsJsonObject("playHistory") : new JsonObject();
            for (JsonElement e : array(history, req.user().username)) {
                JsonObject course = courses.get(str(e.getAsJsonObject(), "courseId"));
                if (course == null) continue;
                JsonObject played = course.deepCopy();
                played.addProperty("playTime", System.currentTimeMillis() - e.getAsJsonObject().get("daysAgo").getAsLong() * DAY);
                list.add(played);
            }
            list.sort((a, b) -> Long.compare(b.get("playTime").getAsLong(), a.get("playTime").getAsLong()));
            return req.page(list, 10);
        });
        server.route("GET", "xueba/course/bought", req -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject bought = study.has("boughtCourses") ? study.getAsJsonObject("boughtCourses") : new JsonObject();
            for (JsonElement id : array(bought, req.user().username)) {
                if (courses.containsKey(id.getAsString())) list.add(courses.get(id.getAsString()));
            }
            return req.page(list, 10);
        });
    }

    private List<JsonObject> questionsOf(String username) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : questions) {
            if (username.equals(str(q, "username"))) list.add(q);
        }
        list.sort((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()));
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<HomeArea.Teacher> teachers(StubServer server, Request req) throws ApiError {
        return (List<HomeArea.Teacher>) server.handler("GET", "xueba/home/teachers").handle(req);
    }

    private static boolean hasSubject(HomeArea.Teacher teacher, String subject) {
        return subject == null || subject.isEmpty() || teacher.subjects != null && teacher.subjects.contains(subject);
    }

    /** The groups of the stage as user sees them (null: as a guest, isJoin false). */
    private List<Map<String, Object>> groupsOf(Request req, String user) {
        String stage = HomeArea.stageOf(req.param("education"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject group : groups.values()) {
            if (stage.isEmpty() || stage.equals(str(group, "stage"))) list.add(studyGroup(group, user));
        }
        return req.page(list, 10);
    }

    /** A group with its member count and whether user (null: a guest) is one of them. */
    private Map<String, Object> studyGroup(JsonObject group, String user) {
        String id = str(group, "studyId");
        List<String> members = home.members(id);
        int total = members.size();
        boolean isJoin = user != null && members.contains(user);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("studyId", id);
        map.put("groupName", str(group, "groupName"));
        map.put("avatar", str(group, "avatar"));
        map.put("description", str(group, "description"));
        map.put("type", group.get("type").getAsInt());
        map.put("total", total);
        map.put("isJoin", isJoin);
        return map;
    }

    private List<JsonObject> topicsOf(String stage, Request req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject topic : topics) {
            if (stage.isEmpty() || stage.equals(str(topic, "stage"))) list.add(topic);
        }
        return req.page(list, 10);
    }

    private static long longOf(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
