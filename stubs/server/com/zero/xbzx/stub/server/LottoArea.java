package com.zero.xbzx.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

/**
 * Stand-in for the backend's lottery (积分抽奖): one free draw a day, then 5 points a draw from the
 * check-in area's points ledger; a draw picks one of the 8 prizes at random, records it and credits it.
 *
 * <pre>
 * GET  xueba/lottery/info  (login) -> LotteryInfo {user{count, points}, goods[8]{type, title} (data file "lotteryGoods"), notices[] latest wins}
 * POST xueba/lottery/draw  (login) -> LotteryDraw {angle = index of the prize won, user{count, points}}; refused "积分不足"
 * </pre>
 * Registered by {@link SignArea}, whose ledger holds the points.
 */
class LottoArea implements StubServer.Area {
    static final int COST = 5;
    private static final int FREE_PER_DAY = 1;

    private final Function<ServerState.User, SignArea.Ledger> ledgers;
    private final Map<String, LocalDate> freeUsedOn = new LinkedHashMap<>();
    private final List<String> wins = new ArrayList<>();
    private final Random random = new Random();

    LottoArea(Function<ServerState.User, SignArea.Ledger> ledgers) {
        this.ledgers = ledgers;
    }

    @Override
    public void register(StubServer server, ServerState state) {
        JsonElement goods = state.seedSection("lotteryGoods");

        server.route("GET", "xueba/lottery/info", req -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("user", user(req.user()));
            info.put("goods", goods);
            info.put("notices", new ArrayList<>(wins.subList(Math.max(0, wins.size() - 10), wins.size())));
            return info;
        });

        server.route("POST", "xueba/lottery/draw", req -> {
            ServerState.User user = req.user();
            if (goods == null || goods.getAsJsonArray().size() == 0) throw ApiError.notFound("暂无奖品");
            if (chances(user) > 0) {
                freeUsedOn.put(user.username, LocalDate.now());
            } else {
                SignArea.Ledger ledger = ledgers.apply(user);
                if (ledger.points < COST) throw ApiError.badRequest("积分不足");
                ledger.points -= COST;
            }
            int angle = random.nextInt(goods.getAsJsonArray().size());
            JsonObject prize = goods.getAsJsonArray().get(angle).getAsJsonObject();
            String title = prize.get("title").getAsString();
            credit(user, prize);
            wins.add((user.nickname != null ? user.nickname : user.username) + "抽中了" + title);
            Map<String, Object> draw = new LinkedHashMap<>();
            draw.put("angle", angle);
            draw.put("user", user(user));
            return draw;
        });
    }

    /** Credits a prize: points (type 5) to the ledger; a voucher (1), super VIP days (2), a select-teacher card (3) or a question card (4) through MoneyArea; goods (6, 7) are sent by the staff. */
    private void credit(ServerState.User user, JsonObject prize) {
        int value = prize.has("value") ? prize.get("value").getAsInt() : 1;
        MoneyArea money = MoneyArea.current();
        switch (prize.get("type").getAsInt()) {
            case 1: money.addVoucher(user.username, value); break;
            case 2: money.addVipDays(user.username, value); break;
            case 3: money.addTeacherCard(user.username); break;
            case 4: money.addLearnCard(user.username, prize.get("title").getAsString(), user.education, value); break;
            case 5: ledgers.apply(user).points += value; break;
        }
    }

    private int chances(ServerState.User user) {
        return LocalDate.now().equals(freeUsedOn.get(user.username)) ? 0 : FREE_PER_DAY;
    }

    private Map<String, Object> user(ServerState.User user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("count", chances(user));
        row.put("points", ledgers.apply(user).points);
        return row;
    }
}
