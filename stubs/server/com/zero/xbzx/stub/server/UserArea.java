package com.zero.xbzx.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the backend's account service: SMS codes, password / code login (a code login
 * registers an unknown phone), token refresh, logout, phone binding, login password, push
 * registration, and the user's profile (UserInfo).
 *
 * <pre>
 * POST xueba/auth/sms/send      phone, type (login | bind | password)       -> Boolean (the code is printed to the log)
 * POST xueba/auth/login         phone, password                             -> Login
 * POST xueba/auth/login/code    phone, code                                 -> Login
 * POST xueba/auth/token/refresh refreshToken                                -> Login
 * POST xueba/auth/logout        (login)                                     -> Boolean
 * POST xueba/auth/bindPhone     phone, code (login)                         -> UserInfo
 * POST xueba/auth/password      password, oldPassword or code (login)       -> Boolean
 * POST xueba/user/pushInfo      registrationId, alias, deviceType, model, version (login) -> Boolean
 * GET  xueba/user/jpushId       (login)                                     -> String
 * GET  xueba/user/info          (login)                                     -> UserInfo
 * GET  xueba/user/studentMisc   (login)                                     -> FreeQuestion (data file "studentMisc")
 * POST xueba/user/info          nickname, avatar, gender, education, province, birthday (login; form or JSON) -> UserInfo
 * Login = {accessToken, tokenType "bearer", refreshToken, expiresIn (s), userInfo}
 * UserInfo = {username, phone, nickname, avatar, gender (-1 unset, 1, 2), education, grade, province, birthday,
 *             newFlag, createTime, password ("******" when one is set, else "")}
 * </pre>
 */
class UserArea implements StubServer.Area {

    @Override
    public void register(StubServer server, ServerState state) {
        server.route("POST", "xueba/auth/sms/send", req -> {
            String phone = phone(req);
            String type = req.param("type");
            if (type == null || type.isEmpty()) type = "login";
            if (!type.equals("login") && !type.equals("bind") && !type.equals("password")) {
                throw ApiError.badRequest("验证码类型错误");
            }
            if (type.equals("bind") && state.userByPhone(phone) != null) {
                throw ApiError.badRequest("该手机号已被绑定");
            }
            String code = state.sendSmsCode(phone, type);
            // the stand-in's SMS gateway: the code it "sent" goes to the server's log
            System.out.println("[stub-server] SMS code " + code + " to " + phone + " (" + type + ")");
            return true;
        });

        server.route("POST", "xueba/auth/login", req -> {
            String phone = phone(req);
            String password = req.require("password");
            ServerState.User user = state.userByPhone(phone);
            if (user == null) throw ApiError.badRequest("该手机号未注册");
            if (user.passwordHash == null) throw ApiError.badRequest("该账号未设置密码，请使用验证码登录");
            if (!state.checkPassword(user, password)) throw ApiError.badRequest("密码错误");
            return state.openSession(user);
        });

        server.route("POST", "xueba/auth/login/code", req -> {
            String phone = phone(req);
            state.consumeSmsCode(phone, "login", req.require("code"));
            ServerState.User user = state.userByPhone(phone);
            if (user == null) user = state.createUser(phone);
            return state.openSession(user);
        });

        server.route("POST", "xueba/auth/token/refresh", req -> {
            ServerState.User user = state.takeRefreshToken(req.require("refreshToken"));
            if (user == null) throw ApiError.unauthorized();
            return state.openSession(user);
        });

        server.route("POST", "xueba/auth/logout", req -> {
            ServerState.User user = req.user();
            state.closeSessions(user.username);
            user.pushId = null;
            return true;
        });

        server.route("POST", "xueba/auth/bindPhone", req -> {
            ServerState.User user = req.user();
            String phone = phone(req);
            ServerState.User owner = state.userByPhone(phone);
            if (owner != null && owner != user) throw ApiError.badRequest("该手机号已被绑定");
            state.consumeSmsCode(phone, "bind", req.require("code"));
            user.phone = phone;
            return user.toUserInfo();
        });

        server.route("POST", "xueba/auth/password", req -> {
            ServerState.User user = req.user();
            String password = req.require("password");
            if (!password.matches("(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}")) {
                throw ApiError.badRequest("密码需为6-16位字母和数字组合");
            }
            if (user.passwordHash != null) {
                String oldPassword = req.param("oldPassword");
                String code = req.param("code");
                if (oldPassword != null && !oldPassword.isEmpty()) {
                    if (!state.checkPassword(user, oldPassword)) throw ApiError.badRequest("原密码错误");
                } else if (code != null && !code.isEmpty()) {
                    state.consumeSmsCode(user.phone, "password", code);
                } else {
                    throw ApiError.badRequest("请输入原密码或验证码");
                }
            }
            state.setPassword(user, password);
            return true;
        });

        server.route("POST", "xueba/user/pushInfo", req -> {
            ServerState.User user = req.user();
            user.pushId = req.require("registrationId");
            return true;
        });

        server.route("GET", "xueba/user/jpushId", req -> req.user().pushId);

        server.route("GET", "xueba/user/info", req -> req.user().toUserInfo());

        // the student's settings (answer methods, feature switches, word-list version), from the data file
        server.route("GET", "xueba/user/studentMisc", req -> {
            req.user();
            return state.seedSection("studentMisc");
        });

        server.route("POST", "xueba/user/info", req -> {
            ServerState.User user = req.user();
            String nickname = req.param("nickname");
            if (nickname != null) {
                nickname = nickname.trim();
                if (nickname.isEmpty() || nickname.length() > 12) {
                    throw ApiError.badRequest("昵称需为1-12个字");
                }
            }
            String gender = req.param("gender");
            int genderValue = user.gender;
            if (gender != null && !gender.isEmpty()) {
                int given;
                try {
                    given = (int) Double.parseDouble(gender);
                } catch (NumberFormatException e) {
                    given = 99;
                }
                // -1 or 0: not given (UserInfo's default); 1 男, 2 女
                if (given == 1 || given == 2) genderValue = given;
                else if (given != -1 && given != 0) throw ApiError.badRequest("性别错误");
            }
            String education = req.param("education");
            String grade = null;
            if (education != null && !education.isEmpty()) {
                grade = state.gradeName(education);
                if (grade == null) throw ApiError.badRequest("年级错误");
            }
            String province = req.param("province");
            if (province != null && province.length() > 20) throw ApiError.badRequest("地区错误");
            String birthday = req.param("birthday");
            long birthdayValue = user.birthday;
            if (birthday != null && !birthday.isEmpty()) {
                try {
                    birthdayValue = (long) Double.parseDouble(birthday);
                } catch (NumberFormatException e) {
                    birthdayValue = -1;
                }
                if (birthdayValue < 0 || birthdayValue > System.currentTimeMillis()) {
                    throw ApiError.badRequest("生日错误");
                }
            }
            // all checked: apply
            if (nickname != null) user.nickname = nickname;
            user.gender = genderValue;
            String avatar = req.param("avatar");
            if (avatar != null) user.avatar = avatar;
            if (grade != null) {
                user.education = education;
                user.grade = grade;
            }
            if (province != null) user.province = province;
            user.birthday = birthdayValue;
            return user.toUserInfo();
        });
    }

    private static String phone(Request req) throws ApiError {
        String phone = req.require("phone");
        if (!phone.matches("1\\d{10}")) throw ApiError.badRequest("手机号格式错误");
        return phone;
    }
}
