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
 * GET  xueba/evaluate/tags    method                          -> CommentTagsResult {goodPraise, badPraise: [{praise}]} (data file
 *                                                                "commentTags": "4" for method 4, "default" for the others)
 * POST xueba/evaluate/comment CommentRequestParams (JSON, login) -> Boolean; one rating per student and group, star 1-5,
 *                                                                isPraise 1 satisfied / 2 dissatisfied; it joins the teacher's reviews
 * GET  xueba/evaluate/result  groupId (login)                 -> the student's rating of the group, or null
 * </pre>
 */
class TeacherCommentArea implements StubServer.Area {
    static final int PAGE = 10;

    private final java.util.Map<String, JsonObject> ratings = new java.util.LinkedHashMap<>();
    private final java.util.Map<String, List<JsonElement>> added = new java.util.LinkedHashMap<>();

    @Override
    public void register(StubServer server, ServerState state) {
        server.route("GET", "xueba/evaluate/tags", req -> {
            JsonElement seed = state.seedSection("commentTags");
            String key = "4".equals(req.param("method")) ? "4" : "default";
            if (seed == null || !seed.getAsJsonObject().has(key)) return null;
            return seed.getAsJsonObject().get(key);
        });

        server.route("POST", "xueba/evaluate/comment", req -> {
            String user = req.user().username;
            JsonObject body = req.json() == null || !req.json().isJsonObject() ? null : req.json().getAsJsonObject();
            if (body == null || !body.has("groupId") || !body.has("toUser")) throw ApiError.badRequest("缺少课程组");
            int star = body.has("star") ? body.get("star").getAsInt() : 0;
            int praise = body.has("isPraise") ? body.get("isPraise").getAsInt() : 0;
            if (star < 1 || star > 5 || (praise != 1 && praise != 2)) throw ApiError.badRequest("评价内容有误");
            String key = user + "/" + body.get("groupId").getAsString();
            if (ratings.containsKey(key)) throw ApiError.badRequest("已经评价过了");
            body.addProperty("fromUser", user);
            ratings.put(key, body);
            JsonObject review = new JsonObject();
            review.addProperty("fromUser", user);
            review.add("nickname", body.get("nickname"));
            review.addProperty("star", star);
            review.add("evaluation", body.get("evaluation"));
            review.add("features", body.get("features"));
            review.add("anonymous", body.get("isAnonymous"));
            review.addProperty("createTime", System.currentTimeMillis());
            added.computeIfAbsent(body.get("toUser").getAsString(), k -> new ArrayList<>()).add(review);
            return true;
        });

        server.route("GET", "xueba/evaluate/result",
                req -> ratings.get(req.user().username + "/" + req.require("groupId")));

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
            list.addAll(added.getOrDefault(username, new ArrayList<>()));
            list.sort((a, b) -> Long.compare(time(b), time(a)));
            return req.page(list, PAGE);
        });
    }

    private static long time(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        return o.has("createTime") ? o.get("createTime").getAsLong() : 0L;
    }

}
