package com.zero.xbzx.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server: one incoming HTTP request as the handlers read it. {@link #param} finds a value in
 * the query string, a url-encoded form, a multipart text field or a top-level field of a JSON body,
 * so an API interface may send it as @Query, @Field, @Part or inside a @Body object.
 */
public class Request {
    public final String method;
    /** Path without the leading slash, e.g. "xueba/user/info". */
    public final String path;
    public final Headers headers;
    public final byte[] body;
    /** Base URL of the server, ending with "/". */
    public final String baseUrl;
    private final ServerState state;
    private final Map<String, String> query;
    private final Map<String, String> form = new LinkedHashMap<>();
    private final List<Part> parts = new ArrayList<>();
    private JsonElement json;

    /** One part of a multipart body. */
    public static class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    Request(String method, String path, String rawQuery, Headers headers, byte[] body, String baseUrl,
            ServerState state) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.baseUrl = baseUrl;
        this.state = state;
        this.query = parseUrlEncoded(rawQuery);
        String type = headers.getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (lower.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parseUrlEncoded(new String(body, StandardCharsets.UTF_8)));
        } else if (lower.startsWith("multipart/")) {
            parseMultipart(type);
        } else if (lower.contains("json") && body.length > 0) {
            json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The named value (query, form, multipart text field, JSON field), or null. */
    public String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        if (form.containsKey(name)) return form.get(name);
        for (Part part : parts) {
            if (part.name.equals(name) && part.filename == null) {
                return new String(part.bytes, StandardCharsets.UTF_8);
            }
        }
        if (json != null && json.isJsonObject()) {
            JsonElement value = ((JsonObject) json).get(name);
            if (value != null && !value.isJsonNull()) {
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
        }
        return null;
    }

    /** The named value, trimmed; a missing or blank value is refused with 400. */
    public String require(String name) throws ApiError {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw ApiError.badRequest("缺少参数: " + name);
        }
        return value.trim();
    }

    /** Page "page" of list, size items a page: see {@link #page(List, String, int)}. */
    public <T> List<T> page(List<T> list, int size) {
        return page(list, "page", size);
    }

    /** The page of list that the named value asks for (from 1; missing or not a number = 1), size items a page. */
    public <T> List<T> page(List<T> list, String name, int size) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(param(name)));
        } catch (NumberFormatException e) {
            page = 1;
        }
        return slice(list, page, size);
    }

    /** Page page (from 1) of list, size items a page, as a new list; empty past the end. */
    static <T> List<T> slice(List<T> list, int page, int size) {
        int from = Math.min(list.size(), (page - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The JSON body, or null when the request has none. */
    public JsonElement json() {
        return json;
    }

    /** The multipart parts carrying a file. */
    public List<Part> files() {
        List<Part> files = new ArrayList<>();
        for (Part part : parts) {
            if (part.filename != null) files.add(part);
        }
        return Collections.unmodifiableList(files);
    }

    /** The access token of the Authorization header ("bearer <token>"), or null for a guest. */
    public String token() {
        String auth = headers.getFirst("Authorization");
        if (auth == null) return null;
        String[] pieces = auth.trim().split("\\s+", 2);
        if (pieces.length == 2 && pieces[0].equalsIgnoreCase("bearer")) return pieces[1];
        return null;
    }

    /** The logged-in user the token belongs to; a guest or an expired token is refused with 401. */
    public ServerState.User user() throws ApiError {
        ServerState.User user = state.userForToken(token());
        if (user == null) throw ApiError.unauthorized();
        return user;
    }

    private static Map<String, String> parseUrlEncoded(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) break;
            String head = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            content.write(body, headerEnd + 4, Math.max(0, end - headerEnd - 4));
            String name = null;
            String filename = null;
            String type = null;
            for (String line : head.split("\r\n")) {
                String lowerLine = line.toLowerCase(Locale.ROOT);
                if (lowerLine.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lowerLine.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) parts.add(new Part(name, filename, type, content.toByteArray()));
            pos = next;
        }
    }

    private static String attribute(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
