package com.zero.xbzx.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in for the start-up configuration: the commercial splash the start screen shows, seeded from
 * the data file's section "commerInfo" (imgUrl, targetUrl, duration in seconds); a splash without an
 * image is off.
 *
 * <pre>
 * GET xueba/config/commerInfo   -> CommerInfo, or null when none is on
 * </pre>
 */
public class LaunchArea implements StubServer.Area {
    private static JsonObject commerInfo;

    /** Sets the commercial splash of the running server (an empty imgUrl turns it off). */
    public static synchronized void setCommerInfo(String imgUrl, String targetUrl, int duration) {
        JsonObject info = new JsonObject();
        info.addProperty("imgUrl", imgUrl);
        info.addProperty("targetUrl", targetUrl);
        info.addProperty("duration", duration);
        commerInfo = info;
    }

    private static synchronized JsonObject current() {
        if (commerInfo == null) return null;
        JsonElement img = commerInfo.get("imgUrl");
        return img == null || img.isJsonNull() || img.getAsString().isEmpty() ? null : commerInfo.deepCopy();
    }

    @Override
    public void register(StubServer server, ServerState state) {
        JsonElement seed = state.seedSection("commerInfo");
        synchronized (LaunchArea.class) {
            commerInfo = seed != null && seed.isJsonObject() ? seed.getAsJsonObject().deepCopy() : null;
        }
        server.route("GET", "xueba/config/commerInfo", req -> current());
    }
}
