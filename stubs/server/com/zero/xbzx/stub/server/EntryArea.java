package com.zero.xbzx.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the backend's calligraphy contest (书法大赛): one entry per student (CalligraphyInfo).
 *
 * <pre>
 * GET  xueba/entry/info (login)                      -> CalligraphyInfo of the student, or null
 * POST xueba/entry/add  CalligraphyInfo (JSON, login) -> CalligraphyInfo as stored
 * </pre>
 * The first add is the entrant form: realname, gender (1/2), grade, school, region and address are
 * required; it is stored with status 0 and its createTime. A later add is the works upload: the
 * title (artname), category, teacher and phone, parent and phone, the photo URLs (arts) and the
 * videoUrl are required and merged into the entry, which then counts as uploaded (status 1).
 */
class EntryArea implements StubServer.Area {
    private final Map<String, JsonObject> entries = new LinkedHashMap<>();

    @Override
    public void register(StubServer server, ServerState state) {
        server.route("GET", "xueba/entry/info", req -> entries.get(req.user().username));

        server.route("POST", "xueba/entry/add", req -> {
            String user = req.user().username;
            JsonElement json = req.json();
            if (json == null || !json.isJsonObject()) throw ApiError.badRequest("缺少报名信息");
            JsonObject body = json.getAsJsonObject();
            JsonObject entry = entries.get(user);
            if (entry == null) {
                for (String field : new String[]{"realname", "grade", "school", "region", "address"}) {
                    if (blank(body, field)) throw ApiError.badRequest("请完整填写报名信息");
                }
                int gender = body.has("gender") && !body.get("gender").isJsonNull() ? body.get("gender").getAsInt() : 0;
                if (gender != 1 && gender != 2) throw ApiError.badRequest("请选择性别");
                entry = body.deepCopy();
                entry.addProperty("status", 0);
                entry.addProperty("createTime", System.currentTimeMillis());
                entries.put(user, entry);
                return entry;
            }
            for (String field : new String[]{"artname", "category", "teacher", "teaPhone", "parent", "parentPhone", "videoUrl"}) {
                if (blank(body, field)) throw ApiError.badRequest("请完整填写作品信息");
            }
            if (!body.has("arts") || !body.get("arts").isJsonArray() || body.getAsJsonArray("arts").size() == 0) {
                throw ApiError.badRequest("请上传作品图片");
            }
            for (String field : new String[]{"artname", "category", "teacher", "teaPhone", "parent", "parentPhone", "videoUrl", "arts"}) {
                entry.add(field, body.get(field));
            }
            entry.addProperty("status", 1);
            return entry;
        });
    }

    private static boolean blank(JsonObject body, String field) {
        return !body.has(field) || body.get(field).isJsonNull() || body.get(field).getAsString().trim().isEmpty();
    }
}
