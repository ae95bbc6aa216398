/*
 * Stand-in for the app's backend: answers the app's form POSTs to /jizhong/index.php/<path> and
 * /app/index.php/<path> with JSON (and a few HTML pages) computed from in-memory state, on the JDK's
 * HttpServer. reset() reseeds the state. The `sign` parameter is not checked.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

    private static final String[] LEVEL = {"初级", "中级", "高级"};
    private static final String[] COLUMN = {"电商运营", "设计师", "电商客服", "店长", "活动策划",
            "运营总监", "财务", "数据分析", "推广", "仓储物流"};
    private static final String SEED_TIME = "1714528800000";
    private static StubServer sRunning;

    private final int mPort;
    private final String mImg;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Gson mGson = new Gson();

    private Map<String, User> mUsers;
    private List<Lecturer> mLecturers;
    private List<Product> mProducts;
    private Map<String, Cls> mClasses;
    private List<Msg> mMessages;
    private List<Map<String, Object>> mPackages;
    private Map<String, String> mCodes;          // phone or email -> code sent
    private Set<String> mBought, mPraised, mRead; // "uid:product id" / "uid:message id"
    private Map<String, List<Object>> mRecords;   // "consume:uid", "pay:uid", "comment:uid", "learn:uid", "class:id"
    private Map<String, byte[]> mPhotos;
    private Set<String> mBusy;                    // paths (after index.php/) that answer a refusal with no data
    private Map<String, Integer> mHits;           // path (after index.php/) -> requests seen
    private int mNextUid, mNextPhoto;

    static class User {
        String uid, phone, nickname, sex, birthday, email, area, description, photo;
        int points;
        transient String pwd;
    }

    static class Lecturer {
        String id, name, nickname, job, intro, imgurl;
    }

    static class Product {
        String id, title, intro, lid, hot, flag;
        int ctype, sec, thr, praise;
        List<Cls> classes = new ArrayList<>();
    }

    static class Cls {
        String id, title, url;
        int price;
        Product product;
    }

    static class Msg {
        String id, ctype, title, content, timeline;
    }

    private StubServer(int port) throws IOException {
        mPort = port;
        mImg = "http://127.0.0.1:" + port + "/photo/seed.png";
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        reset();
        mServer.start();
    }

    public static synchronized StubServer start(int port) {
        try {
            if (sRunning == null || sRunning.mPort != port) {
                sRunning = new StubServer(port);
            }
            return sRunning;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        synchronized (StubServer.class) {
            if (sRunning == this) sRunning = null;
        }
    }

    /** The code last "sent" to a phone or email (null if none), for tests. */
    public synchronized String smsCode(String to) {
        return mCodes.get(to);
    }

    /** Makes a path (after index.php/) answer a refusal with no data until reset, as a busy server does. */
    public synchronized void busy(String path) {
        mBusy.add(path);
    }

    /** How many requests a path (after index.php/) has had since reset. */
    public synchronized int hits(String path) {
        return mHits.getOrDefault(path, 0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18105;
        start(port);
        System.out.println("http://127.0.0.1:" + port);
    }

    public synchronized void reset() {
        mUsers = new LinkedHashMap<>();
        mLecturers = new ArrayList<>();
        mProducts = new ArrayList<>();
        mClasses = new HashMap<>();
        mMessages = new ArrayList<>();
        mCodes = new HashMap<>();
        mBought = new HashSet<>();
        mPraised = new HashSet<>();
        mRead = new HashSet<>();
        mRecords = new HashMap<>();
        mPhotos = new HashMap<>();
        mBusy = new HashSet<>();
        mHits = new HashMap<>();
        mPhotos.put("seed.png", png());
        mNextUid = 1;
        mNextPhoto = 1;

        User u = newUser("13800000000", md5("123456"));
        u.nickname = "小明";
        u.points = 100;
        u.birthday = "1990-1-1";
        u.email = "student@example.com";
        u.area = "北京市 北京市 东城区";
        u.description = "每天进步一点点";

        String[][] lec = {{"王明", "老王", "运营总监"}, {"李华", "设计李", "资深设计师"}, {"张伟", "张店长", "金牌店长"}};
        for (int i = 0; i < lec.length; i++) {
            Lecturer l = new Lecturer();
            l.id = "" + (i + 1);
            l.name = lec[i][0];
            l.nickname = lec[i][1];
            l.job = lec[i][2];
            l.intro = l.name + "，" + l.job + "，十年电商从业经验。";
            l.imgurl = mImg;
            mLecturers.add(l);
        }

        // 3 ctypes x 5 ctype_sec x 2 columns x 6 courses; course n has classes n*10+1 (free) and
        // n*10+2 (free when n % 3 == 0, else 20 points for odd n, 500 for even n)
        int pid = 0;
        for (int ct = 1; ct <= 3; ct++)
            for (int sec = 16; sec <= 20; sec++)
                for (int k = 0; k < 2; k++)
                    for (int n = 0; n < 6; n++) {
                        Product p = new Product();
                        p.id = "" + (++pid);
                        p.ctype = ct;
                        p.sec = sec;
                        p.thr = thrId(ct, sec, k);
                        p.title = LEVEL[ct - 1] + COLUMN[(sec - 16) * 2 + k] + "课程" + (n + 1);
                        p.intro = "从入门到实战：" + p.title;
                        p.lid = "" + ((pid - 1) % 3 + 1);
                        p.hot = n == 0 ? "1" : "0";
                        p.flag = n == 1 ? "1" : "0";
                        p.praise = pid % 7 + 3;
                        for (int c = 1; c <= 2; c++) {
                            Cls x = new Cls();
                            x.id = "" + (pid * 10 + c);
                            x.title = p.title + " 第" + c + "课时";
                            x.url = "http://127.0.0.1/video/" + x.id + ".mp4";
                            x.price = c == 1 || pid % 3 == 0 ? 0 : pid % 2 == 1 ? 20 : 500;
                            x.product = p;
                            p.classes.add(x);
                            mClasses.put(x.id, x);
                        }
                        mProducts.add(p);
                    }

        // job posts 1-12 (ctype ""), articles 101-112 (ctype "1")
        for (int i = 1; i <= 24; i++) {
            Msg m = new Msg();
            boolean job = i <= 12;
            m.id = "" + (job ? i : 88 + i);
            m.ctype = job ? "" : "1";
            m.title = (job ? "招聘：" + COLUMN[i % 10] + "岗位 " + i : "文章：" + COLUMN[i % 10] + "心得 " + (i - 12));
            m.content = job ? "负责" + COLUMN[i % 10] + "相关工作，待遇面议。" : "分享" + COLUMN[i % 10] + "的经验与方法。";
            m.timeline = String.format("2024-05-%02d 09:00", i);
            mMessages.add(m);
        }
        mRead.add("1:1");

        mPackages = new ArrayList<>();
        String[][] pk = {{"1", "60", "6"}, {"2", "300", "30"}, {"3", "1280", "128"}};
        for (String[] k : pk) {
            mPackages.add(m("id", k[0], "title", k[1], "content", k[2], "remark", "充值" + k[1] + "积分"));
        }

        // user 1 has bought course 5, recharged once, commented once and watched course 5
        Product p5 = mProducts.get(4);
        mBought.add("1:5");
        rec("consume:1").add(consume(p5, 20, SEED_TIME));
        rec("pay:1").add(m("points", "60", "amount", "6.00", "timeline", SEED_TIME, "out_trade_no", "SEED0001"));
        addComment(u, p5.classes.get(0), "讲得很清楚，受益匪浅", SEED_TIME);
        rec("learn:1").add(p5);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = new HashMap<>();
            byte[] file = null;
            if (type.startsWith("multipart/")) {
                file = multipart(body, type, q);
            } else {
                for (String kv : new String(body, UTF_8).split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) q.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
                }
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            Object answer;
            synchronized (this) {
                answer = route(ex.getRequestURI().getPath(), base, q, file);
            }
            byte[] out;
            String ct;
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                ct = "image/" + (ex.getRequestURI().getPath().endsWith(".png") ? "png" : "jpeg");
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes(UTF_8);
                ct = "text/html; charset=utf-8";
            } else {
                out = mGson.toJson(answer == null ? fail("未知请求") : answer).getBytes(UTF_8);
                ct = "application/json; charset=utf-8";
            }
            ex.getResponseHeaders().set("Content-Type", ct);
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    private Object route(String path, String base, Map<String, String> q, byte[] file) {
        int i = path.indexOf("/index.php/");
        if (i < 0) {
            return path.startsWith("/photo/") ? mPhotos.get(path.substring(7)) : null;
        }
        String p = path.substring(i + 11);
        mHits.merge(p, 1, Integer::sum);
        if (mBusy.contains(p)) return fail("服务器繁忙");
        String[] a = p.split("/");
        String app = base + "/app/index.php/";

        // pages
        if (p.startsWith("teacher_center/")) {
            Lecturer l = find(mLecturers.stream().filter(x -> x.id.equals(a[1])));
            return l == null ? null : html(l.name + "（" + l.nickname + "）", "<p>" + esc(l.job) + "</p><p>" + esc(l.intro) + "</p>");
        }
        if (p.startsWith("course/") || p.startsWith("share/")) {
            Cls c = mClasses.get(a[1]);
            if (c == null) return null;
            Product pr = c.product;
            if (p.startsWith("share/")) {
                return html(c.title, "<p>" + esc(pr.intro) + "</p>");
            }
            String uid = a.length > 2 ? a[2] : "";
            boolean got = c.price == 0 || mBought.contains(uid + ":" + pr.id);
            StringBuilder b = new StringBuilder("<p>" + esc(pr.intro) + "</p><p>价格："
                    + (c.price == 0 ? "免费" : c.price + " 积分" + (got ? "（已购买）" : "")) + "</p>");
            if (!got) b.append(link(app + "buy/" + c.price, "购买本课时"));
            b.append(link(app + "recharge", "充值积分"));
            for (Cls o : pr.classes) {
                if (o != c) b.append(link(app + "course/" + o.id, o.title));
            }
            b.append(link(app + "comment/add", "写评论"));
            for (Object o : rec("class:" + c.id)) {
                Map<?, ?> cm = (Map<?, ?>) o;
                b.append("<p>").append(esc(cm.get("nickname"))).append("：").append(esc(cm.get("content"))).append("</p>");
            }
            return html(c.title, b.toString());
        }
        if (p.startsWith("recruit/detail/")) {
            Msg m = find(mMessages.stream().filter(x -> x.id.equals(a[2])));
            if (m == null) return null;
            if (a.length > 3 && mUsers.containsKey(a[3])) mRead.add(a[3] + ":" + m.id);
            return html(m.title, "<p>" + m.timeline + "</p><p>" + esc(m.content) + "</p>");
        }

        String uid = q.get("uid");
        User u = uid == null ? null : mUsers.get(uid);
        switch (p) {
            case "user/login": {
                User x = byPhone(q.get("phone"));
                if (x == null) return fail("该手机号未注册");
                if (!x.pwd.equals(q.get("pwd"))) return fail("密码错误");
                return ok("登录成功", m("uid", x.uid));
            }
            case "user/p_center":
                return u == null ? fail("用户不存在") : ok("操作成功", u);
            case "user/edit": {
                if (u == null) return fail("用户不存在");
                if (q.containsKey("nickname")) u.nickname = q.get("nickname");
                if (q.containsKey("sex")) u.sex = q.get("sex");
                if (q.containsKey("birthday")) u.birthday = q.get("birthday");
                if (q.containsKey("email")) u.email = q.get("email");
                if (q.containsKey("area")) u.area = q.get("area");
                if (q.containsKey("description")) u.description = q.get("description");
                if (file != null) {
                    String name = u.uid + "_" + mNextPhoto++ + ".jpg";
                    mPhotos.put(name, file);
                    u.photo = base + "/photo/" + name;
                }
                return ok("修改成功", u);
            }
            case "user/recharge":
                return ok("操作成功", m("total_count", mPackages.size(), "list", mPackages));
            case "user/recharge_info": {
                Map<String, Object> k = pack(q.get("id"));
                return k == null ? fail("充值套餐不存在") : ok("操作成功", k);
            }
            case "user/recharge_points": {
                Map<String, Object> k = pack(q.get("point_id"));
                if (u == null) return fail("用户不存在");
                if (k == null) return fail("充值套餐不存在");
                u.points += Integer.parseInt((String) k.get("title"));
                rec("pay:" + uid).add(0, m("points", k.get("title"), "amount", k.get("content") + ".00",
                        "timeline", now(), "out_trade_no", q.get("out_trade_no")));
                return ok("充值成功", m("points", u.points));
            }
            case "user/consumption_record":
                return page(rec("consume:" + uid), q, "list");
            case "user/recharge_record":
                return page(rec("pay:" + uid), q, "list");
            case "user/evalute_record":
                return page(rec("comment:" + uid), q, "list");
            case "user/learn_record":
                return page(items(rec("learn:" + uid).stream().map(o -> (Product) o)), q, "list");
            case "sms/reg_code_phone":
            case "sms/modify_phone_code":
                return byPhone(q.get("phone")) != null ? fail("该手机号已注册") : send(q.get("phone"));
            case "sms/fpwd_code_phone":
                return byPhone(q.get("phone")) == null ? fail("该手机号未注册") : send(q.get("phone"));
            case "sms/forget_pwd_email":
                return byEmail(q.get("email")) == null ? fail("该邮箱未绑定账号") : send(q.get("email"));
            case "user/register": {
                String phone = q.get("phone");
                if (phone == null || phone.isEmpty()) return fail("请输入手机号");
                if (byPhone(phone) != null) return fail("该手机号已注册");
                if (!code(phone, q.get("code"))) return fail("验证码错误");
                return ok("注册成功", m("uid", newUser(phone, q.get("pwd")).uid));
            }
            case "user/forget_pwd_phone":
            case "user/forget_pwd_email": {
                boolean phone = p.endsWith("phone");
                String to = q.get(phone ? "phone" : "email");
                User x = phone ? byPhone(to) : byEmail(to);
                if (x == null) return fail(phone ? "该手机号未注册" : "该邮箱未绑定账号");
                if (!Objects.equals(q.get("pwd"), q.get("rpwd"))) return fail("两次输入的密码不一致");
                if (!code(to, q.get("pcode"))) return fail("验证码错误");
                x.pwd = q.get("pwd");
                return ok("密码已重置", m());
            }
            case "user/modify_phone": {
                String phone = q.get("phone");
                if (u == null) return fail("用户不存在");
                if (byPhone(phone) != null) return fail("该手机号已注册");
                if (!code(phone, q.get("code"))) return fail("验证码错误");
                u.phone = phone;
                return ok("手机号修改成功", m());
            }
            case "user/modify_pwd":
                if (u == null) return fail("用户不存在");
                if (!u.pwd.equals(q.get("old_pwd"))) return fail("原密码错误");
                u.pwd = q.get("new_pwd");
                return ok("密码修改成功", m());
            case "recruit":
                return page(msgs(m -> m.ctype.isEmpty()), q, "list");
            case "recruit/article": {
                String ct = q.get("ctype");
                return page(msgs(m -> !m.ctype.isEmpty() && (ct == null || ct.isEmpty() || m.ctype.equals(ct))), q, "list");
            }
            case "recruit/read_state":
                return ok("操作成功", m("total_count", msgs(m -> !mRead.contains(uid + ":" + m.id)).size()));
            case "welcome": {
                int ct = num(q.get("ctype"), 1);
                List<Object> ban = new ArrayList<>();
                for (int k = 0; k < 3; k++) {
                    Product b = mProducts.get((ct - 1) * 60 + k * 12);
                    ban.add(m("imgurl", mImg, "title", b.title, "pro_id", b.id));
                }
                return ok("操作成功", m("ban_list", ban, "flag_list",
                        items(mProducts.stream().filter(x -> x.ctype == ct && (x.hot.equals("1") || x.flag.equals("1"))))));
            }
            case "welcome/get_coltype": {
                int ct = num(q.get("ctype"), 1), sec = num(q.get("ctype_sec"), 16);
                List<Object> cols = new ArrayList<>();
                for (int k = 0; k < 2 && sec >= 16 && sec <= 20; k++) {
                    cols.add(m("id", thrId(ct, sec, k), "title", COLUMN[(sec - 16) * 2 + k]));
                }
                return ok("操作成功", cols);
            }
            case "welcome/secclass": {
                int ct = num(q.get("ctype"), 1), sec = num(q.get("ctype_sec"), 16), thr = num(q.get("ctype_thr"), 0);
                return page(items(mProducts.stream().filter(x -> x.ctype == ct && x.sec == sec && (thr == 0 || x.thr == thr))), q, "list");
            }
            case "welcome/search": {
                String t = q.containsKey("title") ? q.get("title") : "";
                if ("0".equals(q.get("stype"))) {
                    return page(mLecturers.stream().filter(l -> l.name.contains(t) || l.nickname.contains(t))
                            .collect(Collectors.toList()), q, "lec_list");
                }
                return page(items(mProducts.stream().filter(x -> x.title.contains(t))), q, "list");
            }
            case "welcome/version":
                return ok("操作成功", m("android", "2", "url", "http://127.0.0.1/download/extremely-2.apk"));
            case "lecturer/lecturer_product":
                return page(items(mProducts.stream().filter(x -> x.lid.equals(q.get("lid")))), q, "list");
            case "product/evalute": {
                Cls c = mClasses.get(q.get("class_id"));
                String content = q.get("content");
                if (u == null) return fail("请先登录");
                if (content == null || content.trim().isEmpty()) return fail("评论内容不能为空");
                if (c == null) return fail("课时不存在");
                addComment(u, c, content, now());
                return ok("评论成功", m());
            }
            case "product": {
                Cls c = mClasses.get(q.get("classhour_id"));
                if (c == null) return fail("课时不存在");
                if (c.price > 0 && !mBought.contains(uid + ":" + c.product.id)) return fail("请先购买本课时");
                if (u != null) {
                    rec("learn:" + uid).remove(c.product);
                    rec("learn:" + uid).add(0, c.product);
                }
                return ok("操作成功", m("id", c.id, "title", c.title, "url", c.url));
            }
            case "product/default_class": {
                Product pr = product(q.get("product_id"));
                return pr == null ? fail("课程不存在") : ok("操作成功", m("class_id", pr.classes.get(0).id));
            }
            case "product/product_bottom": {
                Cls c = mClasses.get(q.get("class_id"));
                if (c == null) return fail("课时不存在");
                List<Cls> cs = c.product.classes;
                int idx = cs.indexOf(c);
                return ok("操作成功", m("praise", "" + c.product.praise,
                        "prev", idx > 0 ? cs.get(idx - 1).id : "0",
                        "next", idx < cs.size() - 1 ? cs.get(idx + 1).id : "0",
                        "praised_state", mPraised.contains(uid + ":" + c.product.id) ? 1 : 0));
            }
            case "product/product_praise": {
                Product pr = product(q.get("product_id"));
                if (u == null) return fail("请先登录");
                if (pr == null) return fail("课程不存在");
                if (!mPraised.add(uid + ":" + pr.id)) return fail("您已经赞过了");
                pr.praise++;
                return ok("点赞成功", m("praise", "" + pr.praise));
            }
            case "product/buy": {
                Product pr = product(q.get("product_id"));
                if (u == null) return fail("请先登录");
                if (pr == null) return fail("课程不存在");
                int cost = pr.classes.stream().mapToInt(c -> c.price).sum();
                if (cost == 0) return fail("该课程免费");
                if (mBought.contains(uid + ":" + pr.id)) return fail("您已购买该课程");
                if (u.points < cost) return fail("积分不足，请先充值");
                u.points -= cost;
                mBought.add(uid + ":" + pr.id);
                rec("consume:" + uid).add(0, consume(pr, cost, now()));
                return ok("购买成功", m("points", u.points));
            }
            default:
                return null;
        }
    }

    // ---- state helpers ----

    private User newUser(String phone, String pwd) {
        User u = new User();
        u.uid = "" + mNextUid++;
        u.phone = phone;
        u.pwd = pwd;
        u.nickname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.sex = "0";
        u.birthday = u.email = u.area = u.description = "";
        u.photo = mImg;
        mUsers.put(u.uid, u);
        return u;
    }

    private User byPhone(String phone) {
        return find(mUsers.values().stream().filter(u -> u.phone.equals(phone)));
    }

    private User byEmail(String email) {
        return email == null || email.isEmpty() ? null : find(mUsers.values().stream().filter(u -> email.equals(u.email)));
    }

    private Product product(String id) {
        return find(mProducts.stream().filter(p -> p.id.equals(id)));
    }

    private Map<String, Object> pack(String id) {
        return find(mPackages.stream().filter(k -> k.get("id").equals(id)));
    }

    private List<Msg> msgs(java.util.function.Predicate<Msg> filter) {
        return mMessages.stream().filter(filter).collect(Collectors.toList());
    }

    private List<Object> rec(String key) {
        return mRecords.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** Sends a code (fixed per phone or email) and keeps it. */
    private Map<String, Object> send(String to) {
        if (to == null || to.isEmpty()) return fail("请输入手机号或邮箱");
        mCodes.put(to, String.format("%06d", (to.hashCode() & 0x7fffffff) % 1000000));
        return ok("验证码已发送", m());
    }

    private boolean code(String to, String code) {
        boolean ok = code != null && to != null && code.equals(mCodes.get(to));
        if (ok) mCodes.remove(to);
        return ok;
    }

    private void addComment(User u, Cls c, String content, String time) {
        Map<String, Object> cm = m("content", content, "timeline", time, "title", c.title,
                "class_id", c.id, "nickname", u.nickname);
        rec("comment:" + u.uid).add(0, cm);
        rec("class:" + c.id).add(0, cm);
    }

    /** The consume record's timeline is shown as sent, so it is a date, not milliseconds. */
    private Map<String, Object> consume(Product p, int points, String time) {
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(time)));
        return m("points", "" + points, "product_id", p.id, "timeline", date, "title", p.title,
                "intro", p.intro, "imgurl", mImg);
    }

    private List<Object> items(Stream<Product> products) {
        return products.map(p -> (Object) m("pro_id", p.id, "title", p.title, "intro", p.intro,
                "click", "" + p.praise, "whenlong", (30 + Integer.parseInt(p.id) % 4 * 10) + "分钟",
                "free", p.classes.stream().allMatch(c -> c.price == 0) ? "1" : "0",
                "hot", p.hot, "flag", p.flag, "imgurl", mImg)).collect(Collectors.toList());
    }

    private static int thrId(int ctype, int sec, int k) {
        return ctype * 100 + (sec - 16) * 2 + k + 1;
    }

    // ---- answers ----

    private static Map<String, Object> page(List<?> all, Map<String, String> q, String key) {
        int limit = Math.max(1, num(q.get("limit"), 10)), page = Math.max(1, num(q.get("page"), 1));
        int from = Math.min(all.size(), (page - 1) * limit), to = Math.min(all.size(), from + limit);
        return ok("操作成功", m("total_count", all.size(), key, new ArrayList<>(all.subList(from, to))));
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return m("return_code", 0, "msg", msg, "data", data);
    }

    private static Map<String, Object> fail(String msg) {
        return m("return_code", 1, "msg", msg);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + href + "\">" + esc(text) + "</a></p>";
    }

    private static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- small utilities ----

    private static <T> T find(Stream<T> s) {
        return s.findFirst().orElse(null);
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Puts the text fields of a multipart/form-data body into q and returns the file's bytes. */
    private static byte[] multipart(byte[] body, String type, Map<String, String> q) {
        String s = new String(body, ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        byte[] file = null;
        for (String part : s.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = name.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            byte[] value = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) file = value;
            else q.put(n.group(1), new String(value, UTF_8));
        }
        return file;
    }

    /** A small grey PNG served for every seeded image URL. */
    private static byte[] png() {
        try {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, 0x999999);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
