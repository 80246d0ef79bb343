package com.zero.xbzx.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's activity centre: the daily check-in (签到) with its 7-day reward grid,
 * the point tasks (17 phone bound, 18 profile complete), the points shop and its exchanges (points
 * are this server's own ledger); the vouchers, cards and super VIP an exchange gives go to MoneyArea.
 *
 * <pre>
 * GET  xueba/sign/info           (login)            -> SignInfo {signInfo{isSigned, points, persist}, pointsInfos[7]{goods, points, isSigned}, taskInfos[]{type, points, id}}
 * POST xueba/sign/go             education (login)  -> SignInfo + goods (0 points, 1 question card, 2 super VIP), points, result, each credited; refused when already signed today
 * POST xueba/sign/task           id (login)         -> SignInfoBean; refused unless the task is open (condition met, not received)
 * GET  xueba/integral/goods                         -> List&lt;ConvertIntegralBean{type, id, points, description, title, grade, goodsUrl}&gt; (data file "integralGoods")
 * POST xueba/integral/convert    id (login)         -> Boolean; refused "积分不足" when the points do not cover the price
 * </pre>
 * Starting points per user: data file "signPoints" {username: points}.
 */
class SignArea implements StubServer.Area {
    /** The reward grid: goods and points of check-in day 1..7 of a run. */
    private static final int[][] DAYS = {{0, 5}, {0, 5}, {2, 0}, {0, 10}, {0, 10}, {0, 10}, {1, 0}};
    private static final int TASK_POINTS = 20;

    static class Ledger {
        int points;
        int persist;
        LocalDate lastSign;
        final Set<Integer> tasksDone = new HashSet<>();
    }

    private final Map<String, Ledger> ledgers = new LinkedHashMap<>();
    private final Map<String, JsonObject> goods = new LinkedHashMap<>();

    @Override
    public void register(StubServer server, ServerState state) {
        JsonElement seedGoods = state.seedSection("integralGoods");
        if (seedGoods != null) {
            for (JsonElement item : seedGoods.getAsJsonArray()) {
                goods.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
            }
        }
        JsonElement seedPoints = state.seedSection("signPoints");
        new LottoArea(user -> ledger(user, seedPoints)).register(server, state);

        server.route("GET", "xueba/sign/info", req -> signInfo(ledger(req.user(), seedPoints), req.user()));

        server.route("POST", "xueba/sign/go", req -> {
            ServerState.User user = req.user();
            Ledger ledger = ledger(user, seedPoints);
            LocalDate today = LocalDate.now();
            if (today.equals(ledger.lastSign)) throw ApiError.badRequest("今日已签到");
            ledger.persist = today.minusDays(1).equals(ledger.lastSign) ? ledger.persist + 1 : 1;
            ledger.lastSign = today;
            int[] day = DAYS[(ledger.persist - 1) % DAYS.length];
            Map<String, Object> info = signInfo(ledger, user);
            info.put("goods", day[0]);
            info.put("points", day[1]);
            info.put("result", day[0] == 2 ? "3天超级VIP" : day[0] == 1 ? "提问次卡1张" : day[1] + "积分");
            ledger.points += day[1];
            if (day[0] == 2) MoneyArea.current().addVipDays(user.username, 3);
            else if (day[0] == 1) MoneyArea.current().addLearnCard(user.username, "提问次卡", req.param("education"), 1);
            info.put("signInfo", row(ledger));
            return info;
        });

        server.route("POST", "xueba/sign/task", req -> {
            ServerState.User user = req.user();
            Ledger ledger = ledger(user, seedPoints);
            String id = req.require("id");
            int type = id.equals("task17") ? 17 : id.equals("task18") ? 18 : 0;
            if (type == 0 || !taskOpen(ledger, user, type)) throw ApiError.badRequest("任务未完成或已领取");
            ledger.tasksDone.add(type);
            ledger.points += TASK_POINTS;
            return row(ledger);
        });

        server.route("GET", "xueba/integral/goods", req -> new ArrayList<>(goods.values()));

        server.route("POST", "xueba/integral/convert", req -> {
            Ledger ledger = ledger(req.user(), seedPoints);
            JsonObject item = goods.get(req.require("id"));
            if (item == null) throw ApiError.notFound("商品不存在");
            int price = item.get("points").getAsInt();
            if (ledger.points < price) throw ApiError.badRequest("积分不足");
            ledger.points -= price;
            deliver(req.user().username, item);
            return true;
        });
    }

    /**
     * Puts exchanged goods where the app reads them: a voucher (type 0/2, "value" hundredths) and a select-teacher
     * card (3) in the card bag, super VIP (1, "value" days) on the account, a question card (4, for its "grade").
     */
    private static void deliver(String username, JsonObject item) {
        MoneyArea money = MoneyArea.current();
        int type = item.get("type").getAsInt();
        int value = item.has("value") ? item.get("value").getAsInt() : 1;
        if (type == 0 || type == 2) money.addVoucher(username, value);
        else if (type == 1) money.addVipDays(username, value);
        else if (type == 3) money.addTeacherCard(username);
        else if (type == 4) money.addLearnCard(username, item.get("title").getAsString(), item.get("grade").getAsString(), value);
    }

    /** The user's ledger (points, streak): a test may read and set it. */
    Ledger ledger(ServerState.User user, JsonElement seedPoints) {
        return ledgers.computeIfAbsent(user.username, name -> {
            Ledger ledger = new Ledger();
            if (seedPoints != null && seedPoints.getAsJsonObject().has(name)) {
                ledger.points = seedPoints.getAsJsonObject().get(name).getAsInt();
            }
            return ledger;
        });
    }

    private static boolean taskOpen(Ledger ledger, ServerState.User user, int type) {
        if (ledger.tasksDone.contains(type)) return false;
        if (type == 17) return user.phone != null && !user.phone.isEmpty();
        return user.province != null && !user.province.isEmpty() && user.birthday > 0;
    }

    private static Map<String, Object> row(Ledger ledger) {
        LocalDate today = LocalDate.now();
        boolean signed = today.equals(ledger.lastSign);
        boolean running = signed || today.minusDays(1).equals(ledger.lastSign);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("isSigned", signed);
        row.put("points", ledger.points);
        row.put("persist", running ? ledger.persist : 0);
        return row;
    }

    private static Map<String, Object> signInfo(Ledger ledger, ServerState.User user) {
        Map<String, Object> row = row(ledger);
        int persist = (Integer) row.get("persist");
        boolean signed = (Boolean) row.get("isSigned");
        // days of the current run of 7 already signed
        int done = persist == 0 ? 0 : signed ? (persist - 1) % DAYS.length + 1 : persist % DAYS.length;
        List<Map<String, Object>> cells = new ArrayList<>();
        for (int i = 0; i < DAYS.length; i++) {
            Map<String, Object> cell = new LinkedHashMap<>();
            cell.put("goods", DAYS[i][0]);
            cell.put("points", DAYS[i][1]);
            cell.put("isSigned", i < done);
            cells.add(cell);
        }
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (int type : new int[]{17, 18}) {
            if (taskOpen(ledger, user, type)) {
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("type", type);
                task.put("points", TASK_POINTS);
                task.put("id", "task" + type);
                tasks.add(task);
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("signInfo", row);
        info.put("pointsInfos", cells);
        info.put("taskInfos", tasks);
        return info;
    }
}
