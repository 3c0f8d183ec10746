package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Stand-in for the app server's reward points, kept per user in the store: "points_records"
 * (every earning and spending, {kugouId, taskConfId, taskName, integral, time, date}), "checkins"
 * ({kugouId, date}) and the seed's earning tasks ("points_tasks"). The check-in row is the week
 * around today: past days not checked in are missed (they can be made up for points), today can
 * be checked in once.
 */
public class PointsRoutes implements Routes {

    /** Points of the seven days of the check-in row, first to last. */
    static final int[] DAY_REWARDS = {5, 5, 10, 10, 15, 15, 20};
    /** Points a make-up check-in costs. */
    static final int MAKE_UP_COST = 20;
    /** The seed's task that a check-in fulfils. */
    static final int CHECK_IN_TASK = 1;

    @Override
    public void register(AppServer server) {
        // PointsListProtocol: {userIntegralModule, checkInModule, produceIntegralModule, consumeIntegralModule}.
        server.get("/mfx/api_points_list_url", req -> {
            long user = userId(req);
            if (user == 0) {
                req.fail(1100005, "请先登录");
                return;
            }
            JsonObject data = new JsonObject();
            JsonObject integral = new JsonObject();
            integral.addProperty("totalActiveIntegralCount", total(req.store(), user));
            data.add("userIntegralModule", integral);
            data.add("checkInModule", checkInModule(req.store(), user));
            JsonObject produce = new JsonObject();
            JsonArray common = new JsonArray();
            JsonArray others = new JsonArray();
            for (JsonObject task : req.store().list("points_tasks")) {
                JsonObject t = Store.copy(task);
                t.remove("common");
                // 1: to do ("赚 N"), 3: done and paid ("已领取"); the daily tasks count today only.
                boolean daily = "true".equals(Store.str(task, "common"));
                boolean done = false;
                for (JsonObject r : req.store().findAll("points_records", "kugouId", user)) {
                    done |= Store.str(r, "taskConfId").equals(Store.str(task, "taskConfId"))
                            && (!daily || Store.str(r, "date").equals(LocalDate.now().toString()));
                }
                t.addProperty("rewardsStatus", done ? 3 : 1);
                (daily ? common : others).add(t);
            }
            produce.add("commonTaskList", common);
            produce.add("elseTaskList", others);
            data.add("produceIntegralModule", produce);
            data.add("consumeIntegralModule", new JsonObject());
            req.ok(data);
        });
        // PointsSubmitProtocol: today's check-in, once a day -> {continuousDays, currentDayRank, checkInDate, kugouId}.
        server.post("/mfx/api_points_submit_url", req -> {
            long user = userId(req);
            LocalDate today = LocalDate.now();
            if (user == 0) {
                req.fail(1100005, "请先登录");
            } else if (checkedIn(req.store(), user, today)) {
                req.fail(1, "今天已经签到过了");
            } else {
                req.ok(checkIn(req.store(), user, today));
            }
        });
        // CheckInProtocol: a make-up check-in for a missed day of the row (checkInDate, ms), paid in points.
        server.post("/mfx/api_points_check_in_url", req -> {
            long user = userId(req);
            LocalDate day = java.time.Instant.ofEpochMilli(req.longParam("checkInDate", 0))
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate today = LocalDate.now();
            if (user == 0) {
                req.fail(1100005, "请先登录");
            } else if (!day.isBefore(today) || day.isBefore(today.minusDays(3)) || checkedIn(req.store(), user, day)) {
                req.fail(1, "这一天不能补签");
            } else if (total(req.store(), user) < MAKE_UP_COST) {
                req.fail(1, "积分不足，无法补签");
            } else {
                record(req.store(), user, 0, "补签", -MAKE_UP_COST);
                req.ok(checkIn(req.store(), user, day));
            }
        });
    }

    /** The user the request is for: the session's user (token or pid) whose kugouId it names. */
    private static long userId(Request req) {
        JsonObject user = req.user();
        return user == null ? 0 : SearchRoutes.num(user, "userid");
    }

    private static long total(Store store, long user) {
        long sum = 0;
        for (JsonObject r : store.findAll("points_records", "kugouId", user)) {
            sum += SearchRoutes.num(r, "integral");
        }
        return sum;
    }

    private static boolean checkedIn(Store store, long user, LocalDate day) {
        for (JsonObject c : store.findAll("checkins", "kugouId", user)) {
            if (Store.str(c, "date").equals(day.toString())) {
                return true;
            }
        }
        return false;
    }

    private static int reward(LocalDate day) {
        return DAY_REWARDS[(int) (day.toEpochDay() - LocalDate.now().minusDays(3).toEpochDay())];
    }

    private static long millis(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static JsonObject checkIn(Store store, long user, LocalDate day) {
        JsonObject c = new JsonObject();
        c.addProperty("kugouId", user);
        c.addProperty("date", day.toString());
        store.insert("checkins", c);
        record(store, user, CHECK_IN_TASK, "签到", reward(day));
        JsonObject result = new JsonObject();
        result.addProperty("continuousDays", streak(store, user));
        int rank = 0;
        for (JsonObject other : store.list("checkins")) {
            rank += Store.str(other, "date").equals(day.toString()) ? 1 : 0;
        }
        result.addProperty("currentDayRank", rank);
        result.addProperty("checkInDate", millis(day));
        result.addProperty("kugouId", user);
        return result;
    }

    private static void record(Store store, long user, int task, String name, int integral) {
        JsonObject r = new JsonObject();
        r.addProperty("kugouId", user);
        r.addProperty("taskConfId", task);
        r.addProperty("taskName", name);
        r.addProperty("integral", integral);
        r.addProperty("time", System.currentTimeMillis());
        r.addProperty("date", LocalDate.now().toString());
        store.insert("points_records", r, true);
    }

    /** Days checked in one after another up to today (or up to yesterday while today is open). */
    private static int streak(Store store, long user) {
        LocalDate day = LocalDate.now();
        if (!checkedIn(store, user, day)) {
            day = day.minusDays(1);
        }
        int n = 0;
        while (checkedIn(store, user, day)) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    /** {conf, continuousDays, checkInList}: the days from three before today to three after. */
    private static JsonObject checkInModule(Store store, long user) {
        LocalDate today = LocalDate.now();
        JsonArray days = new JsonArray();
        for (LocalDate day = today.minusDays(3); !day.isAfter(today.plusDays(3)); day = day.plusDays(1)) {
            JsonObject d = new JsonObject();
            d.addProperty("checkInDate", millis(day));
            d.addProperty("checkInStatus", checkedIn(store, user, day) ? 1 : day.isBefore(today) ? 2 : 0);
            d.addProperty("rewardsIntegral", reward(day));
            d.addProperty("isToday", day.equals(today) ? 1 : 0);
            days.add(d);
        }
        JsonObject conf = new JsonObject();
        conf.addProperty("checkInRemind", 0);
        conf.addProperty("makeUpCheckInCost", MAKE_UP_COST);
        JsonObject module = new JsonObject();
        module.add("conf", conf);
        module.addProperty("continuousDays", streak(store, user));
        module.add("checkInList", days);
        return module;
    }
}
