package com.zero.xbzx.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zero.xbzx.common.utils.PasswordEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the backend's money service: the 学豆 ledger with its pay password, the star thank-you,
 * gift cards and card keys, select-teacher cards, vouchers, question cards, the first gift, the TW package
 * and real-money orders. Seeded from the data file's "money" section. Real-money orders stay unpaid: only a
 * test's own call to {@link #markPaid} pays one. Amounts are in hundredths; lists come 10 a page from 1.
 *
 * <pre>
 * GET  xueba/pay/account        vip                                      -> AccountCentral
 * GET  xueba/pay/configs                                                -> [PayConfig] (data file)
 * GET  xueba/pay/learnCards                                              -> [LearnCard]
 * POST xueba/user/payPassword   password                                 -> Boolean
 * POST payserver/stupay/starRequest groupId, subject, teacher, type, password -> Boolean (-1 wrong password, -2 balance)
 * GET  xueba/pay/records        page, type (1 question cards, 2 stars)  -> [PayOrder]
 * POST xueba/pay/order          type, amount, number, count, education, way -> order id (unpaid)
 * GET  xueba/pay/order          orderId                                  -> Boolean paid
 * POST xueba/giftcard/exchange  cdKey                                    -> {type, title}
 * GET  xueba/giftcard/records   page                                     -> [GiftCardRecord]
 * GET  xueba/supers/info        isGift                                   -> GoodsInfo (gift-card goods only when isGift)
 * GET  xueba/teacherCard/valid  page / GET xueba/teacherCard/lose page   -> [TeacherCardRecord]
 * GET  xueba/pay/teacherCard                                             -> String id of a usable select-teacher card, or null
 * GET  xueba/voucher/list       page / POST xueba/voucher/delete id      -> [VoucherInfo] / Boolean
 * POST xueba/group/presentCard  education, groupId                       -> Boolean (false once given)
 * GET  xueba/question/methods / GET xueba/pay/starCard                 -> [Method] / star month card (null when none)
 * POST xueba/question/pay       groupId, methodId, way, voucherId, cardId, teacherCardId, teacher, password -> Boolean
 * GET  payserver/twcode/config / GET payserver/twcode/info               -> TwConfig / TwCodeInfo (null when none)
 * </pre>
 */
public class MoneyArea implements StubServer.Area {
    private static final int PAGE = 10;
    private static MoneyArea current;

    static class Card {
        String id;
        long expireTime;
        boolean isEnable;
    }

    static class Voucher {
        String id;
        int amount;
    }

    static class LearnCard {
        String id;
        String title;
        String education;
        int count;
        int total;
        long expireTime;
    }

    static class GiftRecord {
        String cdKey;
        int style;
        int status;
        int price;
        int value;
        int present;
        long createTime;
        long usedTime;
        long expireTime;
    }

    static class UseRecord {
        String orderId;
        int type;
        int way;
        long amount;
        long createTime;
    }

    static class CardKey {
        String cdKey;
        int type;
        String title;
        int value;
        boolean used;
    }

    /** One student's money: coins, pay password and cards. */
    static class Wallet {
        int amount;
        transient String passwordHash;
        String password;
        String expireTime;
        long vipExpireTime;
        int vipDiscount;
        boolean firstGiftTaken;
        List<Card> teacherCards = new ArrayList<>();
        List<Voucher> vouchers = new ArrayList<>();
        List<LearnCard> learnCards = new ArrayList<>();
        List<GiftRecord> giftRecords = new ArrayList<>();
        List<UseRecord> cardRecords = new ArrayList<>();
        List<UseRecord> starRecords = new ArrayList<>();
        Map<String, Object> ticket;
        Map<String, Object> starCard;
    }

    static class Method {
        String id;
        int value;
        String name;
        int price;
    }

    /** A real-money order. */
    public static class Order {
        public final String id;
        public final String username;
        public final int type;
        public final int count;
        public final String amount;
        public final String education;
        public boolean paid;

        Order(String id, String username, int type, int count, String amount, String education) {
            this.id = id;
            this.username = username;
            this.type = type;
            this.count = count;
            this.amount = amount;
            this.education = education;
        }
    }

    private final Map<String, Wallet> wallets = new LinkedHashMap<>();
    private final Map<String, CardKey> cardKeys = new LinkedHashMap<>();
    private final Map<String, Integer> starPrices = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    private JsonElement giftGoods;
    private JsonElement payConfigs;
    private JsonElement twConfig;
    private final List<Method> methods = new ArrayList<>();
    /** The server's state, the lock every handler runs under. */
    private ServerState state;

    /** The area of the running server (for tests). */
    public static MoneyArea current() {
        return current;
    }

    /** Pays an order, as the payment provider would; a paid TW package (type 6) becomes the student's ticket. */
    public void markPaid(String orderId) {
        synchronized (state) {
            Order order = orders.get(orderId);
            if (order == null || order.paid) return;
            order.paid = true;
            if (order.type == 6) {
                long now = System.currentTimeMillis();
                Map<String, Object> ticket = new LinkedHashMap<>();
                ticket.put("id", order.id);
                ticket.put("code", "TW" + order.id.substring(0, 8).toUpperCase());
                ticket.put("price", Integer.parseInt(order.amount));
                ticket.put("count", order.count);
                ticket.put("grade", order.education);
                ticket.put("createTime", now);
                ticket.put("updateTime", now);
                ticket.put("expireTime", now + 365L * 24 * 3600 * 1000);
                ticket.put("enable", true);
                wallet(order.username).ticket = ticket;
            }
        }
    }

    /** The coins of a student (for tests). */
    public int balance(String username) {
        synchronized (state) {
            return wallet(username).amount;
        }
    }

    @Override
    public void register(StubServer server, ServerState state) {
        current = this;
        this.state = state;
        seed(state.seedSection("money"));

        server.route("GET", "xueba/pay/account", req -> {
            Wallet w = wallet(req.user().username);
            Map<String, Object> account = new LinkedHashMap<>();
            account.put("amount", w.amount);
            account.put("password", w.passwordHash == null ? "" : "******");
            account.put("expireTime", w.expireTime);
            Map<String, Object> central = new LinkedHashMap<>();
            central.put("account", account);
            if ("true".equals(req.param("vip"))) {
                Map<String, Object> vip = new LinkedHashMap<>();
                vip.put("expireTime", w.vipExpireTime);
                vip.put("discount", w.vipDiscount);
                central.put("vipUser", vip);
            }
            return central;
        });
        server.route("GET", "xueba/pay/configs", req -> payConfigs);
        server.route("GET", "xueba/pay/learnCards", req -> wallet(req.user().username).learnCards);
        server.route("POST", "xueba/user/payPassword", req -> {
            String password = req.require("password");
            wallet(req.user().username).passwordHash = ServerState.hash(password);
            return true;
        });
        server.route("POST", "payserver/stupay/starRequest", req -> {
            Wallet w = wallet(req.user().username);
            req.require("groupId");
            Integer price = starPrices.get(req.require("type"));
            if (price == null) throw ApiError.badRequest("答谢类型错误");
            if (w.passwordHash == null || !w.passwordHash.equals(ServerState.hash(req.require("password")))) {
                throw new ApiError(-1, "支付密码不正确");
            }
            if (w.amount < price) throw new ApiError(-2, "学豆余额不足");
            w.amount -= price;
            UseRecord record = new UseRecord();
            record.orderId = "S" + System.currentTimeMillis();
            record.type = Integer.parseInt(req.param("type"));
            record.way = record.type;
            record.amount = price;
            record.createTime = System.currentTimeMillis();
            w.starRecords.add(0, record);
            return true;
        });
        server.route("GET", "xueba/pay/records", req -> {
            Wallet w = wallet(req.user().username);
            return req.page("2".equals(req.param("type")) ? w.starRecords : w.cardRecords, PAGE);
        });
        server.route("POST", "xueba/pay/order", req -> {
            String username = req.user().username;
            String amount = req.require("amount");
            if (!amount.matches("\\d+") || Integer.parseInt(amount) <= 0) throw ApiError.badRequest("金额错误");
            String count = req.param("count");
            Order order = new Order(UUID.randomUUID().toString().replace("-", ""), username,
                    Integer.parseInt(req.require("type")), count == null || count.isEmpty() ? 1 : Integer.parseInt(count),
                    amount, req.param("education"));
            orders.put(order.id, order);
            return order.id;
        });
        server.route("GET", "xueba/pay/order", req -> {
            Order order = orders.get(req.require("orderId"));
            if (order == null || !order.username.equals(req.user().username)) throw ApiError.notFound("订单不存在");
            return order.paid;
        });
        server.route("POST", "xueba/giftcard/exchange", req -> {
            Wallet w = wallet(req.user().username);
            CardKey key = cardKeys.get(req.require("cdKey"));
            if (key == null) throw ApiError.badRequest("兑换码不存在");
            if (key.used) throw ApiError.badRequest("兑换码已被使用");
            key.used = true;
            long now = System.currentTimeMillis();
            if (key.type == 1) {
                addTeacherCard(req.user().username);
            } else if (key.type == 3) {
                addVoucher(req.user().username, key.value);
            } else if (key.type == 2) {
                addVipDays(req.user().username, 30);
            } else if (key.type == 4) {
                LearnCard card = new LearnCard();
                card.id = "LC" + now;
                card.title = key.title;
                card.count = key.value;
                card.total = key.value;
                card.expireTime = now + 365L * 24 * 3600 * 1000;
                w.learnCards.add(card);
            } else if (key.type != 8 && key.type != 10 && key.type != 11) {
                w.amount += key.value;
            }
            for (GiftRecord record : w.giftRecords) {
                if (key.cdKey.equals(record.cdKey)) {
                    record.status = 1;
                    record.usedTime = now;
                }
            }
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("type", String.valueOf(key.type));
            answer.put("title", key.title);
            return answer;
        });
        server.route("GET", "xueba/giftcard/records", req -> {
            Wallet w = wallet(req.user().username);
            long now = System.currentTimeMillis();
            for (GiftRecord record : w.giftRecords) {
                if (record.status == 0 && record.expireTime < now) record.status = 2;
            }
            return req.page(w.giftRecords, PAGE);
        });
        server.route("GET", "xueba/supers/info", req -> {
            req.user();
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("giftGoods", "true".equals(req.param("isGift")) ? giftGoods : new ArrayList<>());
            return info;
        });
        server.route("GET", "xueba/teacherCard/valid", req -> req.page(cards(req.user().username, true), PAGE));
        server.route("GET", "xueba/teacherCard/lose", req -> req.page(cards(req.user().username, false), PAGE));
        server.route("GET", "xueba/pay/teacherCard", req -> {
            List<Card> usable = cards(req.user().username, true);
            return usable.isEmpty() ? null : usable.get(0).id;
        });
        server.route("GET", "xueba/voucher/list", req -> req.page(wallet(req.user().username).vouchers, PAGE));
        server.route("POST", "xueba/voucher/delete", req -> {
            String id = req.require("id");
            if (!wallet(req.user().username).vouchers.removeIf(v -> v.id.equals(id))) throw ApiError.notFound("代金券不存在");
            return true;
        });
        server.route("POST", "xueba/group/presentCard", req -> {
            Wallet w = wallet(req.user().username);
            req.require("groupId");
            if (w.firstGiftTaken) return false;
            w.firstGiftTaken = true;
            LearnCard card = new LearnCard();
            card.id = "LC" + System.currentTimeMillis();
            card.title = "提问次卡";
            card.education = req.param("education");
            card.count = 1;
            card.total = 1;
            card.expireTime = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
            w.learnCards.add(card);
            return true;
        });
        server.route("GET", "xueba/question/methods", req -> methods);
        server.route("GET", "xueba/pay/starCard", req -> wallet(req.user().username).starCard);
        server.route("POST", "xueba/question/pay", req -> payQuestion(wallet(req.user().username), req));
        server.route("GET", "payserver/twcode/config", req -> twConfig);
        server.route("GET", "payserver/twcode/info", req -> wallet(req.user().username).ticket);
    }

    private void seed(JsonElement section) {
        if (section == null) return;
        Gson gson = new Gson();
        JsonObject money = section.getAsJsonObject();
        if (money.has("wallets")) {
            for (Map.Entry<String, JsonElement> entry : money.getAsJsonObject("wallets").entrySet()) {
                Wallet w = gson.fromJson(entry.getValue(), Wallet.class);
                // the data file holds the pay password plain; the app sends it as PasswordEncoder's digest
                if (w.password != null && !w.password.isEmpty()) w.passwordHash = ServerState.hash(PasswordEncoder.encode(w.password));
                w.password = null;
                wallets.put(entry.getKey(), w);
            }
        }
        if (money.has("cardKeys")) {
            for (JsonElement element : money.getAsJsonArray("cardKeys")) {
                CardKey key = gson.fromJson(element, CardKey.class);
                cardKeys.put(key.cdKey, key);
            }
        }
        if (money.has("starPrices")) {
            for (Map.Entry<String, JsonElement> entry : money.getAsJsonObject("starPrices").entrySet()) {
                starPrices.put(entry.getKey(), entry.getValue().getAsInt());
            }
        }
        giftGoods = money.get("giftGoods");
        payConfigs = money.get("payConfigs");
        twConfig = money.get("twConfig");
        if (money.has("questionMethods")) {
            for (JsonElement element : money.getAsJsonArray("questionMethods")) methods.add(gson.fromJson(element, Method.class));
        }
    }

    /** Pays a question: way 0 coins (less a voucher, pay password checked when sent), 1 voucher, 2 question or star card, 4 select-teacher card. */
    private Object payQuestion(Wallet w, Request req) throws ApiError {
        req.require("groupId");
        Method method = null;
        for (Method m : methods) if (m.id.equals(req.require("methodId"))) method = m;
        if (method == null) throw ApiError.badRequest("讲解方式不存在");
        Voucher voucher = null;
        for (Voucher v : w.vouchers) if (v.id.equals(req.param("voucherId"))) voucher = v;
        String way = req.require("way");
        if ("0".equals(way)) {
            String password = req.param("password");
            if (password != null && !password.isEmpty()
                    && (w.passwordHash == null || !w.passwordHash.equals(ServerState.hash(password)))) {
                throw new ApiError(-1, "支付密码不正确");
            }
            int pay = Math.max(0, method.price - (voucher == null ? 0 : voucher.amount));
            if (w.amount < pay) throw new ApiError(-2, "学豆余额不足");
            w.amount -= pay;
        } else if ("1".equals(way)) {
            if (voucher == null || voucher.amount < method.price) throw ApiError.badRequest("代金券不可用");
        } else if ("2".equals(way)) {
            String cardId = req.require("cardId");
            if (w.starCard != null && cardId.equals(w.starCard.get("id"))) {
                if (((Number) w.starCard.get("expireTime")).longValue() < System.currentTimeMillis()) throw ApiError.badRequest("星星月卡已过期");
            } else {
                LearnCard card = null;
                for (LearnCard c : w.learnCards) if (c.id.equals(cardId) && c.count > 0) card = c;
                if (card == null) throw ApiError.badRequest("提问次卡已用完");
                card.count--;
                UseRecord record = new UseRecord();
                record.orderId = "Q" + System.currentTimeMillis();
                record.type = 1;
                record.way = 6;
                record.amount = 1;
                record.createTime = System.currentTimeMillis();
                w.cardRecords.add(0, record);
            }
        } else if ("4".equals(way)) {
            Card card = null;
            for (Card c : w.teacherCards) if (c.id.equals(req.require("teacherCardId")) && usable(c)) card = c;
            if (card == null) throw ApiError.badRequest("选老师卡不可用");
            card.isEnable = false;
        } else {
            throw ApiError.badRequest("支付方式错误");
        }
        if (voucher != null && ("0".equals(way) || "1".equals(way))) w.vouchers.remove(voucher);
        return true;
    }

    private Wallet wallet(String username) {
        return wallets.computeIfAbsent(username, u -> {
            Wallet w = new Wallet();
            w.expireTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
            return w;
        });
    }

    /** Puts a new select-teacher card, usable for 30 days, first in the user's card bag (card keys, points exchanges). */
    void addTeacherCard(String username) {
        long now = System.currentTimeMillis();
        Card card = new Card();
        card.id = "TC" + now;
        card.expireTime = now + 30L * 24 * 3600 * 1000;
        card.isEnable = true;
        wallet(username).teacherCards.add(0, card);
    }

    /** Puts a voucher of [amount] hundredths first in the user's card bag (card keys, points exchanges, lottery prizes). */
    void addVoucher(String username, int amount) {
        Voucher voucher = new Voucher();
        voucher.id = "V" + System.nanoTime();
        voucher.amount = amount;
        wallet(username).vouchers.add(0, voucher);
    }

    /** Lengthens the user's super VIP by [days], from now or from a later expiry (card keys, points exchanges, lottery prizes). */
    void addVipDays(String username, int days) {
        Wallet w = wallet(username);
        w.vipExpireTime = Math.max(w.vipExpireTime, System.currentTimeMillis()) + days * 24L * 3600 * 1000;
    }

    /** Gives the user a question card of [count] questions for [education], usable for 30 days (points exchanges, lottery prizes). */
    void addLearnCard(String username, String title, String education, int count) {
        LearnCard card = new LearnCard();
        card.id = "LC" + System.nanoTime();
        card.title = title;
        card.education = education;
        card.count = count;
        card.total = count;
        card.expireTime = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        wallet(username).learnCards.add(card);
    }

    private static boolean usable(Card card) {
        return card.isEnable && card.expireTime > System.currentTimeMillis();
    }

    private List<Card> cards(String username, boolean valid) {
        List<Card> result = new ArrayList<>();
        for (Card card : wallet(username).teacherCards) {
            if (usable(card) == valid) result.add(card);
        }
        return result;
    }
}
