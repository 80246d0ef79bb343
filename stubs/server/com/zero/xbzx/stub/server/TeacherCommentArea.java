package com.zero.xbzx.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;


/**
 * Stand-in for the backend's teacher profile statistics and reviews. The teachers (and whether the
 * student likes them) are the home area's: its "GET xueba/home/teachers" answer is looked up; the
 * reviews are the data file's "teacherComments" {teacher username: [EvaluateInfo]}.
 *
 * <pre>
 * GET xueba/evaluate/teacherSampleStatistical username, subject -> ReportTeacherEntity (404 when unknown)
 * GET xueba/evaluate/teacherComment/list      page, username    -> List&lt;EvaluateInfo&gt; newest first, 10 a page
 * </pre>
 */
class TeacherCommentArea implements StubServer.Area {
    static final int PAGE = 10;

    @Override
    public void register(StubServer server, ServerState state) {
        server.route("GET", "xueba/evaluate/teacherSampleStatistical", req -> {
            String username = req.require("username");
            // a guest gets the open list (isFavor false), a student the list with his likes
            StubServer.Handler teachers = server.handler("GET", req.token() == null ? "xueba/home/teachersOpen" : "xueba/home/teachers");
            if (teachers != null) {
                for (Object teacher : (List<?>) teachers.handle(req)) {
                    JsonObject json = new com.google.gson.Gson().toJsonTree(teacher).getAsJsonObject();
                    if (username.equals(json.get("username").getAsString())) return json;
                }
            }
            throw ApiError.notFound("老师不存在");
        });

        server.route("GET", "xueba/evaluate/teacherComment/list", req -> {
            String username = req.require("username");
            List<JsonElement> list = new ArrayList<>();
            JsonElement seed = state.seedSection("teacherComments");
            if (seed != null && seed.getAsJsonObject().has(username)) {
                for (JsonElement e : seed.getAsJsonObject().getAsJsonArray(username)) list.add(e);
            }
            list.sort((a, b) -> Long.compare(time(b), time(a)));
            int page;
            try {
                page = Math.max(1, Integer.parseInt(req.param("page")));
            } catch (NumberFormatException e) {
                page = 1;
            }
            int from = Math.min((page - 1) * PAGE, list.size());
            return new ArrayList<>(list.subList(from, Math.min(from + PAGE, list.size())));
        });
    }

    private static long time(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        return o.has("createTime") ? o.get("createTime").getAsLong() : 0L;
    }

}
