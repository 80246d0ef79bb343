package com.zero.xbzx.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's database: the accounts, sessions, SMS codes and uploaded files, kept in
 * memory for one server run. It starts from the data file stub-data.json beside it (the system property
 * stub.server.data may name another file; a class-path /stub-data.json is used when present). Areas keep
 * their own tables and seed them from their own section of that file ({@link #seedSection}).
 */
public class ServerState {
    static final long ACCESS_TOKEN_MS = 7L * 24 * 3600 * 1000;
    static final long REFRESH_TOKEN_MS = 30L * 24 * 3600 * 1000;
    static final long SMS_CODE_MS = 5L * 60 * 1000;
    static final long SMS_RESEND_MS = 60L * 1000;

    /** One account, as stored; {@link #toUserInfo()} gives the app's UserInfo JSON. */
    public static class User {
        public String username;
        public String phone;
        /** Plain text only in the data file; replaced by {@link #passwordHash} on load. */
        public String password;
        public transient String passwordHash;
        public String nickname;
        public String avatar;
        public int gender;
        public String education;
        public String grade;
        public String province;
        public long birthday;
        public int newFlag;
        public String createTime;
        public transient String pushId;

        /** The user as the app's UserInfo reads it; "password" only tells whether one is set. */
        public Map<String, Object> toUserInfo() {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("username", username);
            info.put("phone", phone == null ? "" : phone);
            info.put("nickname", nickname == null ? "" : nickname);
            info.put("avatar", avatar == null ? "" : avatar);
            info.put("gender", gender);
            info.put("education", education == null ? "" : education);
            info.put("grade", grade == null ? "" : grade);
            info.put("province", province == null ? "" : province);
            info.put("birthday", birthday);
            info.put("newFlag", newFlag);
            info.put("createTime", createTime);
            info.put("password", passwordHash == null ? "" : "******");
            return info;
        }
    }

    static class Session {
        final String username;
        final long expiresAt;

        Session(String username, long expiresAt) {
            this.username = username;
            this.expiresAt = expiresAt;
        }
    }

    static class SmsCode {
        final String code;
        final String purpose;
        final long sentAt;

        SmsCode(String code, String purpose, long sentAt) {
            this.code = code;
            this.purpose = purpose;
            this.sentAt = sentAt;
        }
    }

    /** An uploaded file, served back at its URL. */
    public static class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final JsonObject seed;
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> accessTokens = new LinkedHashMap<>();
    final Map<String, Session> refreshTokens = new LinkedHashMap<>();
    final Map<String, SmsCode> smsCodes = new LinkedHashMap<>();
    final Map<String, String> educations = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** When the data file sets "smsCode", every code sent is that value (for manual runs). */
    final String fixedSmsCode;

    ServerState(JsonObject seed) {
        this.seed = seed;
        Gson gson = new Gson();
        JsonObject grades = seed.getAsJsonObject("educations");
        if (grades != null) {
            for (Map.Entry<String, JsonElement> entry : grades.entrySet()) {
                educations.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        if (seed.has("users")) {
            for (JsonElement element : seed.getAsJsonArray("users")) {
                User user = gson.fromJson(element, User.class);
                if (user.password != null && !user.password.isEmpty()) {
                    user.passwordHash = hash(user.password);
                }
                user.password = null;
                users.put(user.username, user);
            }
        }
        String code = seed.has("smsCode") ? seed.get("smsCode").getAsString() : "";
        fixedSmsCode = code.isEmpty() ? null : code;
    }

    /** Reads the data file (see the class comment). */
    public static ServerState load() {
        try {
            String override = System.getProperty("stub.server.data");
            if (override != null) {
                return fromFile(new File(override));
            }
            InputStream resource = ServerState.class.getResourceAsStream("/stub-data.json");
            if (resource != null) {
                try (Reader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
                    return new ServerState(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
            return fromFile(new File(System.getProperty("user.dir"), "stubs/server/stub-data.json"));
        } catch (IOException e) {
            throw new IllegalStateException("stub server data file: " + e.getMessage(), e);
        }
    }

    private static ServerState fromFile(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new ServerState(JsonParser.parseString(text).getAsJsonObject());
    }

    /** The data file's section for an area (an object or array), or null. */
    public JsonElement seedSection(String name) {
        return seed.get(name);
    }

    // ---- accounts -------------------------------------------------------------------------

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) return user;
        }
        return null;
    }

    public User user(String username) {
        return users.get(username);
    }

    User createUser(String phone) {
        User user = new User();
        do {
            user.username = "s" + (100000 + random.nextInt(900000));
        } while (users.containsKey(user.username));
        user.phone = phone;
        user.nickname = "同学" + phone.substring(phone.length() - 4);
        user.avatar = "";
        user.education = "";
        user.grade = "";
        user.gender = -1;
        user.newFlag = 0;
        user.createTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        users.put(user.username, user);
        return user;
    }

    boolean checkPassword(User user, String password) {
        return user.passwordHash != null && user.passwordHash.equals(hash(password));
    }

    void setPassword(User user, String password) {
        user.passwordHash = hash(password);
    }

    /** The grade name for an education code, or null when the code is unknown. */
    public String gradeName(String education) {
        return educations.get(education);
    }

    // ---- sessions -------------------------------------------------------------------------

    /** Opens a session: {accessToken, tokenType, refreshToken, expiresIn, userInfo}. */
    Map<String, Object> openSession(User user) {
        long now = System.currentTimeMillis();
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new Session(user.username, now + ACCESS_TOKEN_MS));
        refreshTokens.put(refresh, new Session(user.username, now + REFRESH_TOKEN_MS));
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("accessToken", access);
        login.put("tokenType", "bearer");
        login.put("refreshToken", refresh);
        login.put("expiresIn", ACCESS_TOKEN_MS / 1000);
        login.put("userInfo", user.toUserInfo());
        return login;
    }

    /** The user of a live access token, or null. */
    public User userForToken(String token) {
        if (token == null) return null;
        Session session = accessTokens.get(token);
        if (session == null) return null;
        if (session.expiresAt < System.currentTimeMillis()) {
            accessTokens.remove(token);
            return null;
        }
        return users.get(session.username);
    }

    User takeRefreshToken(String token) {
        Session session = refreshTokens.remove(token);
        if (session == null || session.expiresAt < System.currentTimeMillis()) return null;
        return users.get(session.username);
    }

    void closeSessions(String username) {
        accessTokens.values().removeIf(s -> s.username.equals(username));
        refreshTokens.values().removeIf(s -> s.username.equals(username));
    }

    // ---- SMS codes ------------------------------------------------------------------------

    /** Issues a code for phone + purpose; a second request within 60 s is refused. */
    String sendSmsCode(String phone, String purpose) throws ApiError {
        long now = System.currentTimeMillis();
        SmsCode last = smsCodes.get(phone);
        if (last != null && now - last.sentAt < SMS_RESEND_MS) {
            throw ApiError.badRequest("验证码发送过于频繁，请稍后再试");
        }
        String code = fixedSmsCode != null ? fixedSmsCode : String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new SmsCode(code, purpose, now));
        return code;
    }

    /** The code last sent to a phone (the stand-in's "SMS inbox", for tests and the start), or null. */
    public String smsCode(String phone) {
        SmsCode sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    /** Checks and uses up the code sent to phone for purpose. */
    void consumeSmsCode(String phone, String purpose, String code) throws ApiError {
        SmsCode sms = smsCodes.get(phone);
        if (sms == null || !sms.purpose.equals(purpose)) {
            throw ApiError.badRequest("请先获取验证码");
        }
        if (System.currentTimeMillis() - sms.sentAt > SMS_CODE_MS) {
            smsCodes.remove(phone);
            throw ApiError.badRequest("验证码已过期，请重新获取");
        }
        if (!sms.code.equals(code)) {
            throw ApiError.badRequest("验证码错误");
        }
        smsCodes.remove(phone);
    }

    // ---- files ----------------------------------------------------------------------------

    /** Stores bytes under folder/name and returns the path they are served at ("files/..."). */
    String storeFile(String folder, String name, String contentType, byte[] bytes) {
        String safeName = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = folder + "/" + UUID.randomUUID().toString().substring(0, 8) + "_" + safeName;
        files.put(key, new StoredFile(contentType == null ? "application/octet-stream" : contentType, bytes));
        return "files/" + key;
    }

    public StoredFile file(String key) {
        return files.get(key);
    }

    static String hash(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(("xbzx-stub:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
