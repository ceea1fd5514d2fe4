// Stand-in for the app's backend servers, which cannot be had here: one JDK-only HTTP server that
// keeps all state in memory, for runs and tests on this machine. Nothing is persisted.
//
// Path map (the system property rinm.server=http://HOST:PORT points the app's URLs here, see ApiClient.url):
//   ApiClient base      https://api.example/api/v1        -> http://HOST:PORT/api/v1
//   SiteConfig.baseUrl  https://panel.example             -> http://HOST:PORT   (config app_url)
//   update check        https://updates.example/vpn/version.json -> /vpn/version.json (apk: /vpn/app.apk)
//   kernel download     https://vexa.example/download/libbox-*.so.gz -> /download/libbox-*.so.gz
//   location            https://ipwho.is/ -> /ipwho/ , https://ipapi.co/json/ -> /ipapi/json/
//   tunnel probe        https://www.gstatic.com/generate_204 -> /www/generate_204
//   avatar / logo       /avatar.png?email=..., /q/headimg_dl?dst_uin=..., /logo.png
//   subscription        /api/v1/client/subscribe?token=...   pay page: /pay/{trade_no}
//
// Envelope: success is HTTP 200 {"status":"success","message":"...","data":...}; a failed rule is
// HTTP 400 {"status":"fail","message":"..."}; a missing or unknown token is HTTP 403 with the same
// shape, which ApiClient reads as an expired session.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

public final class BackendServer {
    private static final long GB = 1L << 30;
    private static final int COMMISSION_RATE = 20;   // percent of a paid order credited to the inviter
    private static final int MAX_INVITE_CODES = 5;
    private static final long CODE_TTL = 600;        // seconds an email code stays valid
    private static final byte[] APK = "stand-in apk bytes\n".repeat(256).getBytes(StandardCharsets.UTF_8);

    /** Site switches, read by /guest/comm/config and enforced by register and forget. */
    public volatile boolean emailVerify = true, inviteForce = false;
    /** Source of "now" for expiry and check-in; tests may replace it. */
    public volatile Clock clock = Clock.systemDefaultZone();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final List<Map<String, Object>> plans = new ArrayList<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();      // email -> {code, expiresAt}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, User> inviteOwners = new HashMap<>();   // invite code -> owner
    private final List<Order> orders = new ArrayList<>();
    private final List<Ticket> tickets = new ArrayList<>();
    private int nextId = 1;

    private static final class User {
        int id, inviterId, streak;
        String email, password, uuid, subToken;
        long balance, commission, commissionTotal, expiredAt, transferEnable, u, d, createdAt, lastLoginAt;
        Integer planId;
        LocalDate lastCheckin;
        final List<Map<String, Object>> inviteCodes = new ArrayList<>();
    }

    private static final class Order {
        String tradeNo, period, coupon;
        int userId, planId, status;
        Integer methodId;
        long total, balanceAmount, discount, commission, createdAt, updatedAt, paidAt;
    }

    private static final class Ticket {
        int id, userId, level, status;
        String subject;
        long createdAt, updatedAt;
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** A broken rule; becomes the error envelope with this HTTP status. */
    private static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private record Reply(int status, String type, byte[] body, Map<String, String> headers) {}

    private BackendServer(int port) throws IOException {
        plans.add(plan(1, 1, "基础套餐", 100, 100, "- 全部节点\n- 2 台设备同时在线\n- 工单支持",
                "month_price", 1500, "quarter_price", 4200, "half_year_price", 7800, "year_price", 14400));
        plans.add(plan(2, 2, "高级套餐", 300, 300, "- 全部节点\n- 5 台设备同时在线\n- 流媒体解锁",
                "month_price", 3000, "quarter_price", 8500, "year_price", 30000, "two_year_price", 54000));
        plans.add(plan(3, 3, "旗舰套餐", 1000, 0, "- 全部节点\n- 不限设备\n- 专属客服",
                "month_price", 6000, "half_year_price", 33000, "year_price", 60000, "three_year_price", 150000));
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last email verification code issued for this email, or null. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(email.trim().toLowerCase());
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on http://127.0.0.1:" + s.port() + " (API: /api/v1)");
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = route(ex);
            }
        } catch (Fail f) {
            reply = json(f.status, map("status", "fail", "message", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, map("status", "fail", "message", "服务器内部错误"));
        }
        reply.headers().forEach(ex.getResponseHeaders()::set);
        if (reply.type() != null) ex.getResponseHeaders().set("Content-Type", reply.type());
        boolean empty = reply.body().length == 0;
        ex.sendResponseHeaders(reply.status(), empty ? -1 : reply.body().length);
        if (!empty) try (OutputStream out = ex.getResponseBody()) { out.write(reply.body()); }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        Map<String, Object> p = params(ex);
        String base = "http://" + (ex.getRequestHeaders().getFirst("Host") != null
                ? ex.getRequestHeaders().getFirst("Host") : "127.0.0.1:" + port());
        if (!path.startsWith("/api/v1/")) return other(ex, method, path, p, base);
        String api = path.substring("/api/v1".length());
        String key = method + " " + api;
        switch (key) {
            case "POST /passport/comm/sendEmailVerify": return ok(sendCode(p));
            case "POST /passport/auth/register": return ok(register(p));
            case "POST /passport/auth/login": return ok(login(p));
            case "POST /passport/auth/forget": return ok(forget(p));
            case "GET /guest/comm/config": return ok(map("tos_url", base + "/", "is_email_verify", emailVerify ? 1 : 0,
                    "is_invite_force", inviteForce ? 1 : 0, "email_whitelist_suffix", List.of(), "is_recaptcha", 0,
                    "app_description", "安全 · 高速 · 稳定的连接体验", "app_url", base, "logo", base + "/logo.png"));
            case "GET /guest/plan/fetch": return ok(plans);
            case "GET /client/subscribe": return subscription(str(p, "token"), base);
            default: break;
        }
        if (!api.startsWith("/user/")) throw new Fail(404, "接口不存在");
        User u = auth(ex);
        switch (key) {
            case "GET /user/info": return ok(info(u, base));
            case "GET /user/getSubscribe": return ok(subscribeInfo(u, base));
            case "GET /user/order/fetch": return ok(userOrders(u));
            case "GET /user/order/detail": return ok(orderJson(order(u, str(p, "trade_no"))));
            case "POST /user/order/save": return ok(saveOrder(u, p));
            case "POST /user/order/cancel": return ok(cancelOrder(u, str(p, "trade_no")));
            case "GET /user/order/getPaymentMethod": return ok(paymentMethods());
            case "POST /user/order/checkout": return checkout(u, p, base);
            case "GET /user/checkin": return ok(checkinStatus(u));
            case "POST /user/checkin": return ok(checkin(u));
            case "GET /user/invite/fetch": return ok(inviteInfo(u));
            case "GET /user/invite/save": return ok(newInvite(u));
            case "POST /user/transfer": return ok(transfer(u, num(p, "transfer_amount")));
            case "POST /user/changePassword": return ok(changePassword(u, p));
            case "POST /user/ticket/save": return ok(saveTicket(u, p));
            case "GET /user/ticket/fetch": return ok(p.containsKey("id") ? ticketJson(ticket(u, (int) num(p, "id")), true) : userTickets(u));
            default: throw new Fail(404, "接口不存在");
        }
    }

    private Reply other(HttpExchange ex, String method, String path, Map<String, Object> p, String base) {
        if (!method.equals("GET") && !method.equals("HEAD")) throw new Fail(405, "不支持的请求方法");
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        if (path.startsWith("/pay/")) return payPage(path.substring(5));
        if (path.startsWith("/download/libbox-") && path.endsWith(".so.gz"))
            return bytes(ex, "application/gzip", kernel(path.substring("/download/".length())));
        switch (path) {
            case "/www/generate_204": return new Reply(204, null, new byte[0], Map.of());
            case "/vpn/version.json": return json(200, map("versionCode", 2, "versionName", "1.1.1", "url", base + "/vpn/app.apk",
                    "notes", "修复已知问题，提升连接稳定性", "sha256", sha256(APK)));
            case "/vpn/app.apk": return bytes(ex, "application/vnd.android.package-archive", APK);
            // Always answers with the same Tokyo location and only these few fields, whatever the
            // caller's address; the public ipwho.is service looks that address up and returns more
            // fields.
            case "/ipwho/", "/ipwho": return json(200, map("ip", ip, "success", true, "type", "IPv4", "country", "Japan",
                    "country_code", "JP", "region", "Tokyo", "city", "Tokyo"));
            // Gives a fixed Tokyo answer to any caller, unlike ipapi.co, which reports the
            // location of the requesting address.
            case "/ipapi/json/", "/ipapi/json": return json(200, map("ip", ip, "city", "Tokyo", "region", "Tokyo",
                    "country_code", "JP", "country_name", "Japan"));
            case "/avatar.png": return png(str(p, "email"));
            case "/q/headimg_dl": return png(str(p, "dst_uin"));
            case "/logo.png": return png("logo");
            case "/": return html(200, "用户中心", "本机替身后台。" + (str(p, "code").isEmpty() ? "" : "邀请码：" + esc(str(p, "code"))));
            default: throw new Fail(404, "Not Found");
        }
    }

    // ---- passport ----

    private Object sendCode(Map<String, Object> p) {
        String email = email(p);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(email, new String[]{code, String.valueOf(now() + CODE_TTL)});
        lastCodes.put(email, code);
        System.out.println("[backend] email code for " + email + ": " + code);
        return true;
    }

    private void useCode(String email, String given) {
        String[] c = codes.get(email);
        if (c == null || !c[0].equals(given) || Long.parseLong(c[1]) < now()) throw new Fail(400, "邮箱验证码有误");
        codes.remove(email);
    }

    private Object register(Map<String, Object> p) {
        String email = email(p), password = str(p, "password"), invite = str(p, "invite_code");
        if (usersByEmail.containsKey(email)) throw new Fail(400, "邮箱已在本站注册");
        checkPassword(password);
        if (inviteForce && invite.isEmpty()) throw new Fail(400, "必须使用邀请码才可以注册");
        User inviter = invite.isEmpty() ? null : inviteOwners.get(invite);
        if (!invite.isEmpty() && inviter == null) throw new Fail(400, "邀请码无效");
        if (emailVerify) useCode(email, str(p, "email_code"));
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.password = password;  // plain text: in-memory stand-in only
        u.uuid = java.util.UUID.randomUUID().toString();
        u.subToken = hex(16);
        u.createdAt = now();
        u.inviterId = inviter == null ? 0 : inviter.id;
        usersByEmail.put(email, u);
        return session(u);
    }

    private Object login(Map<String, Object> p) {
        User u = usersByEmail.get(str(p, "email").toLowerCase());
        if (u == null || !u.password.equals(str(p, "password"))) throw new Fail(400, "邮箱或密码错误");
        return session(u);
    }

    private Object session(User u) {
        String token = hex(20);
        sessions.put(token, u);
        u.lastLoginAt = now();
        return map("token", token, "auth_data", token, "is_admin", 0);
    }

    private Object forget(Map<String, Object> p) {
        String email = email(p);
        User u = usersByEmail.get(email);
        if (u == null) throw new Fail(400, "该邮箱不存在");
        checkPassword(str(p, "password"));
        if (emailVerify) useCode(email, str(p, "email_code"));
        u.password = str(p, "password");
        return true;
    }

    private User auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        String token = h == null ? "" : h.trim().replaceFirst("(?i)^bearer\\s+", "");
        User u = sessions.get(token);
        if (u == null) throw new Fail(403, "未登录或登陆已过期");
        return u;
    }

    // ---- user ----

    private Object info(User u, String base) {
        return map("email", u.email, "transfer_enable", u.transferEnable, "last_login_at", u.lastLoginAt,
                "created_at", u.createdAt, "banned", 0, "remind_expire", 1, "remind_traffic", 1,
                "expired_at", u.planId == null ? null : u.expiredAt, "balance", u.balance,
                "commission_balance", u.commission, "plan_id", u.planId, "discount", null, "commission_rate", null,
                "telegram_id", null, "uuid", u.uuid, "avatar_url", base + "/avatar.png?email=" + enc(u.email));
    }

    private Object subscribeInfo(User u, String base) {
        return map("plan_id", u.planId, "token", u.subToken, "expired_at", u.planId == null ? null : u.expiredAt,
                "u", u.u, "d", u.d, "transfer_enable", u.transferEnable, "email", u.email, "uuid", u.uuid,
                "plan", u.planId == null ? null : plan(u.planId), "subscribe_url",
                base + "/api/v1/client/subscribe?token=" + u.subToken, "reset_day", null, "global_mode", false);
    }

    private boolean active(User u) { return u.planId != null && u.expiredAt > now(); }

    private Reply subscription(String token, String base) {
        User u = usersByEmail.values().stream().filter(x -> x.subToken.equals(token)).findFirst().orElse(null);
        if (u == null) return text(404, "subscription not found");
        if (!active(u) || u.u + u.d >= u.transferEnable) return text(403, "subscription expired or traffic used up");
        String host = base.substring("http://".length()).replaceFirst(":\\d+$", "");
        String hp = host + ":" + port(), id = u.uuid;
        String vmess = json(map("v", "2", "ps", "美国 洛杉矶 01", "add", host, "port", String.valueOf(port()), "id", id,
                "aid", "0", "net", "ws", "path", "/vm", "host", host, "tls", ""));
        String lines = String.join("\n",
                "trojan://" + id + "@" + hp + "?security=tls&sni=" + host + "#" + enc("剩余流量：" + (u.transferEnable - u.u - u.d) / GB + " GB"),
                "trojan://" + id + "@" + hp + "?security=tls&sni=" + host + "#" + enc("套餐到期：" + LocalDate.ofInstant(Instant.ofEpochSecond(u.expiredAt), clock.getZone())),
                "vless://" + id + "@" + hp + "?type=ws&path=%2Fws&host=" + host + "#" + enc("日本 东京 01"),
                "ss://" + b64url("aes-256-gcm:" + id) + "@" + hp + "#" + enc("香港 01"),
                "trojan://" + id + "@" + hp + "?security=tls&sni=" + host + "#" + enc("新加坡 01"),
                "vmess://" + Base64.getEncoder().encodeToString(vmess.getBytes(StandardCharsets.UTF_8)));
        String info = "upload=" + u.u + "; download=" + u.d + "; total=" + u.transferEnable + "; expire=" + u.expiredAt;
        return new Reply(200, "text/plain; charset=utf-8",
                Base64.getEncoder().encode(lines.getBytes(StandardCharsets.UTF_8)), Map.of("Subscription-Userinfo", info));
    }

    private Object checkinStatus(User u) {
        LocalDate today = LocalDate.now(clock);
        boolean done = today.equals(u.lastCheckin);
        boolean alive = done || today.minusDays(1).equals(u.lastCheckin);
        return map("checked_today", done, "streak", alive ? u.streak : 0, "eligible", active(u),
                "reason", active(u) ? "" : "请先购买套餐后再签到",
                "last_checkin_date", u.lastCheckin == null ? "" : u.lastCheckin.toString());
    }

    private Object checkin(User u) {
        LocalDate today = LocalDate.now(clock);
        if (today.equals(u.lastCheckin)) throw new Fail(400, "今天已经签到过了");
        if (!active(u)) throw new Fail(400, "请先购买套餐后再签到");
        u.streak = today.minusDays(1).equals(u.lastCheckin) ? u.streak + 1 : 1;
        u.lastCheckin = today;
        long bonus = u.streak % 3 == 0 ? 2 * GB : 0;  // every third day in a row adds 2 GB more
        u.transferEnable += GB + bonus;
        return map("checked_today", true, "streak", u.streak, "bonus_bytes", bonus,
                "last_checkin_date", today.toString(), "transfer_enable", u.transferEnable);
    }

    private Object inviteInfo(User u) {
        long invited = usersByEmail.values().stream().filter(x -> x.inviterId == u.id).count();
        return map("codes", u.inviteCodes, "stat", List.of(invited, u.commissionTotal, 0, COMMISSION_RATE, u.commission));
    }

    private Object newInvite(User u) {
        if (u.inviteCodes.size() >= MAX_INVITE_CODES) throw new Fail(400, "已达到创建数量上限");
        String code = hex(4).toUpperCase();
        u.inviteCodes.add(map("id", nextId++, "user_id", u.id, "code", code, "status", 0, "pv", 0, "created_at", now()));
        inviteOwners.put(code, u);
        return true;
    }

    private Object transfer(User u, long cents) {
        if (cents <= 0) throw new Fail(400, "划转金额必须大于0");
        if (cents > u.commission) throw new Fail(400, "推广佣金余额不足");
        u.commission -= cents;
        u.balance += cents;
        return true;
    }

    private Object changePassword(User u, Map<String, Object> p) {
        if (!u.password.equals(str(p, "old_password"))) throw new Fail(400, "旧密码有误");
        checkPassword(str(p, "new_password"));
        u.password = str(p, "new_password");
        return true;
    }

    // ---- orders ----

    private Map<String, Object> plan(int id) {
        return plans.stream().filter(x -> ((Number) x.get("id")).intValue() == id).findFirst().orElse(null);
    }

    private static int months(String period) {
        return switch (period) {
            case "month_price" -> 1; case "quarter_price" -> 3; case "half_year_price" -> 6; case "year_price" -> 12;
            case "two_year_price" -> 24; case "three_year_price" -> 36;
            default -> throw new Fail(400, "该订阅周期无法进行购买");
        };
    }

    private Object saveOrder(User u, Map<String, Object> p) {
        Map<String, Object> plan = plan((int) num(p, "plan_id"));
        if (plan == null || !Boolean.TRUE.equals(plan.get("sell"))) throw new Fail(400, "该订阅已售罄，请更换其他订阅");
        String period = str(p, "period");
        months(period);
        if (!(plan.get(period) instanceof Number price)) throw new Fail(400, "该订阅周期无法进行购买");
        if (orders.stream().anyMatch(o -> o.userId == u.id && o.status == 0))
            throw new Fail(400, "您有未付款或开通中的订单，请稍后再试或将其取消");
        String coupon = str(p, "coupon_code").toUpperCase();
        if (!coupon.isEmpty() && !coupon.equals("WELCOME10")) throw new Fail(400, "优惠券无效");
        Order o = new Order();
        o.tradeNo = ZonedDateTime.now(clock).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + hex(4);
        o.userId = u.id;
        o.planId = (int) num(p, "plan_id");
        o.period = period;
        o.coupon = coupon.isEmpty() ? null : coupon;
        o.discount = coupon.isEmpty() ? 0 : price.longValue() / 10;
        o.balanceAmount = Math.min(u.balance, price.longValue() - o.discount);
        u.balance -= o.balanceAmount;
        o.total = price.longValue() - o.discount - o.balanceAmount;
        o.createdAt = o.updatedAt = now();
        orders.add(o);
        if (o.total == 0) complete(o);  // fully covered by balance or coupon: opened at once
        return o.tradeNo;
    }

    private Order order(User u, String tradeNo) {
        return orders.stream().filter(o -> o.userId == u.id && o.tradeNo.equals(tradeNo)).findFirst()
                .orElseThrow(() -> new Fail(400, "订单不存在"));
    }

    private Object cancelOrder(User u, String tradeNo) {
        Order o = order(u, tradeNo);
        if (o.status != 0) throw new Fail(400, "只可以取消待支付订单");
        o.status = 2;
        o.updatedAt = now();
        userById(u.id).balance += o.balanceAmount;
        return true;
    }

    private static List<Map<String, Object>> paymentMethods() {
        return List.of(map("id", 1, "name", "支付宝", "payment", "alipay", "icon", "", "handling_fee_fixed", 0, "handling_fee_percent", null),
                map("id", 2, "name", "微信支付", "payment", "wechat", "icon", "", "handling_fee_fixed", 0, "handling_fee_percent", null));
    }

    private Reply checkout(User u, Map<String, Object> p, String base) {
        Order o = order(u, str(p, "trade_no"));
        if (o.status != 0) throw new Fail(400, "订单已支付或已取消");
        if (o.total == 0) {
            complete(o);
            return json(200, map("status", "success", "message", "操作成功", "type", -1, "data", true));
        }
        long m = num(p, p.containsKey("method") ? "method" : "method_id");
        if (paymentMethods().stream().noneMatch(x -> ((Number) x.get("id")).longValue() == m)) throw new Fail(400, "支付方式不可用");
        o.methodId = (int) m;
        o.updatedAt = now();
        return json(200, map("status", "success", "message", "操作成功", "type", 1, "data", base + "/pay/" + o.tradeNo));
    }

    private Reply payPage(String tradeNo) {
        Order o = orders.stream().filter(x -> x.tradeNo.equals(tradeNo)).findFirst().orElse(null);
        if (o == null) return html(404, "支付", "订单不存在");
        if (o.status == 2) return html(409, "支付", "订单已取消");
        if (o.status == 0) complete(o);
        return html(200, "支付成功", "订单 " + esc(o.tradeNo) + " 已支付，金额 ¥" + String.format("%.2f", o.total / 100.0));
    }

    /** Marks the order paid and opens or extends the plan; credits the inviter's commission. */
    private void complete(Order o) {
        User u = userById(o.userId);
        Map<String, Object> plan = plan(o.planId);
        long base = now();
        if (u.planId != null && u.planId == o.planId && u.expiredAt > base) base = u.expiredAt;
        else { u.u = 0; u.d = 0; u.transferEnable = ((Number) plan.get("transfer_enable")).longValue() * GB; }
        u.planId = o.planId;
        u.expiredAt = ZonedDateTime.ofInstant(Instant.ofEpochSecond(base), clock.getZone()).plusMonths(months(o.period)).toEpochSecond();
        o.status = 3;
        o.paidAt = o.updatedAt = now();
        User inviter = u.inviterId == 0 ? null : userById(u.inviterId);
        if (inviter != null && o.total > 0) {
            o.commission = o.total * COMMISSION_RATE / 100;
            inviter.commission += o.commission;
            inviter.commissionTotal += o.commission;
        }
    }

    private Map<String, Object> orderJson(Order o) {
        return map("trade_no", o.tradeNo, "user_id", o.userId, "plan_id", o.planId, "plan", plan(o.planId),
                "period", o.period, "total_amount", o.total, "balance_amount", o.balanceAmount,
                "discount_amount", o.discount, "handling_amount", 0, "commission_balance", o.commission,
                "coupon_code", o.coupon, "payment_id", o.methodId, "status", o.status, "created_at", o.createdAt,
                "updated_at", o.updatedAt, "paid_at", o.paidAt == 0 ? null : o.paidAt);
    }

    private List<Object> userOrders(User u) {
        List<Object> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) if (orders.get(i).userId == u.id) out.add(orderJson(orders.get(i)));
        return out;
    }

    // ---- tickets ----

    private Object saveTicket(User u, Map<String, Object> p) {
        String subject = str(p, "subject"), message = str(p, "message");
        if (subject.isEmpty() || message.isEmpty()) throw new Fail(400, "请填写工单主题和内容");
        Ticket t = new Ticket();
        t.id = nextId++;
        t.userId = u.id;
        t.subject = subject;
        t.level = (int) Math.max(0, Math.min(2, num(p, "level")));
        t.createdAt = t.updatedAt = now();
        t.messages.add(map("id", nextId++, "user_id", u.id, "ticket_id", t.id, "message", message, "created_at", now()));
        tickets.add(t);
        return true;
    }

    private Ticket ticket(User u, int id) {
        return tickets.stream().filter(t -> t.userId == u.id && t.id == id).findFirst()
                .orElseThrow(() -> new Fail(400, "工单不存在"));
    }

    private Map<String, Object> ticketJson(Ticket t, boolean withMessages) {
        Map<String, Object> m = map("id", t.id, "user_id", t.userId, "subject", t.subject, "level", t.level,
                "status", t.status, "reply_status", 1, "created_at", t.createdAt, "updated_at", t.updatedAt);
        if (withMessages) m.put("message", t.messages);
        return m;
    }

    private List<Object> userTickets(User u) {
        List<Object> out = new ArrayList<>();
        for (int i = tickets.size() - 1; i >= 0; i--) if (tickets.get(i).userId == u.id) out.add(ticketJson(tickets.get(i), false));
        return out;
    }

    // ---- helpers ----

    private User userById(int id) {
        return usersByEmail.values().stream().filter(x -> x.id == id).findFirst().orElseThrow();
    }

    private long now() { return clock.millis() / 1000; }

    private static String email(Map<String, Object> p) {
        String e = str(p, "email").toLowerCase();
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "邮箱格式不正确");
        return e;
    }

    private static void checkPassword(String pw) {
        if (pw.length() < 6) throw new Fail(400, "密码至少 6 位");
    }

    private static Map<String, Object> plan(int id, int sort, String name, int gb, int mbps, String content, Object... prices) {
        Map<String, Object> m = map("id", id, "group_id", 1, "name", name, "show", true, "sell", true, "sort", sort,
                "transfer_enable", gb, "speed_limit", mbps == 0 ? null : mbps, "content", content);
        for (String k : List.of("month_price", "quarter_price", "half_year_price", "year_price", "two_year_price",
                "three_year_price", "onetime_price", "reset_price")) m.put(k, null);
        for (int i = 0; i < prices.length; i += 2) m.put((String) prices[i], prices[i + 1]);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v == null ? "" : (v instanceof Double d && d == Math.rint(d) ? String.valueOf(d.longValue()) : v.toString()).trim();
    }

    private static long num(Map<String, Object> p, String k) {
        Object v = p.get(k);
        if (v instanceof Number n) return Math.round(n.doubleValue());
        try { return Math.round(Double.parseDouble(str(p, k))); } catch (NumberFormatException e) { throw new Fail(400, "参数 " + k + " 有误"); }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> params(HttpExchange ex) throws IOException {
        Map<String, Object> p = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String pair : q.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            p.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (!body.isEmpty()) {
            Object parsed;
            try { parsed = new JsonReader(body).read(); } catch (RuntimeException e) { throw new Fail(400, "请求格式错误"); }
            if (!(parsed instanceof Map)) throw new Fail(400, "请求格式错误");
            p.putAll((Map<String, Object>) parsed);
        }
        return p;
    }

    private Reply ok(Object data) { return json(200, map("status", "success", "message", "操作成功", "data", data)); }

    private static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", json(value).getBytes(StandardCharsets.UTF_8), Map.of());
    }

    private static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + body + "</p></body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), Map.of());
    }

    /** Serves bytes, honouring a "Range: bytes=N-" request with 206 or 416. */
    private static Reply bytes(HttpExchange ex, String type, byte[] all) {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-\\d*")) return new Reply(200, type, all, Map.of("Accept-Ranges", "bytes"));
        String[] r = range.substring(6).split("-", -1);
        long from = Long.parseLong(r[0]), to = r[1].isEmpty() ? all.length - 1 : Math.min(Long.parseLong(r[1]), all.length - 1);
        if (from >= all.length || from > to) return new Reply(416, null, new byte[0], Map.of("Content-Range", "bytes */" + all.length));
        byte[] part = java.util.Arrays.copyOfRange(all, (int) from, (int) to + 1);
        return new Reply(206, type, part, Map.of("Content-Range", "bytes " + from + "-" + to + "/" + all.length));
    }

    /** Gzip of placeholder bytes; the app's digests will not match, so it rejects them as a bad download. */
    private static byte[] kernel(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(("stand-in kernel " + name + "\n").repeat(4096).getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 64x64 PNG in a colour taken from the seed, with a lighter centre square. */
    private static Reply png(String seed) {
        int h = seed.hashCode(), size = 64;
        int[] c = {(h >> 16) & 0xff, (h >> 8) & 0xff, h & 0xff};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                boolean inner = x >= 16 && x < 48 && y >= 16 && y < 48;
                for (int v : c) raw.write(inner ? (v + 255) / 2 : v);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return new Reply(200, "image/png", png.toByteArray(), Map.of());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        for (long v : new long[]{data.length}) for (int s = 24; s >= 0; s -= 8) out.write((int) (v >> s));
        out.writeBytes(t);
        out.writeBytes(data);
        for (int s = 24; s >= 0; s -= 8) out.write((int) (crc.getValue() >> s));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64url(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---- minimal JSON ----

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) b.append("null");
        else if (v instanceof Number || v instanceof Boolean) b.append(v);
        else if (v instanceof Map<?, ?> m) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof List<?> l) {
            b.append('[');
            for (int i = 0; i < l.size(); i++) { if (i > 0) b.append(','); write(b, l.get(i)); }
            b.append(']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** Reads objects, arrays, strings, numbers (as Long or Double), booleans and null. */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) { this.s = s; }

        Object read() {
            Object v = value();
            ws();
            if (i != s.length()) throw new IllegalArgumentException("trailing text");
            return v;
        }

        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

        private void expect(char c) {
            ws();
            if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("expected " + c);
            i++;
        }

        private Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { ws(); String k = string(); expect(':'); m.put(k, value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("expected }");
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(value()); ws(); } while (s.charAt(i++) == ',');
                if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("expected ]");
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[]{"true", "false", "null"}) if (s.startsWith(word, i)) {
                i += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad value");
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            if (s.charAt(i) != '"') throw new IllegalArgumentException("expected string");
            StringBuilder b = new StringBuilder();
            for (i++; s.charAt(i) != '"'; i++) {
                char c = s.charAt(i);
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(++i);
                switch (c) {
                    case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                    default -> b.append(c);
                }
            }
            i++;
            return b.toString();
        }
    }
}
