// Stand-in for the SDK maker's account server, used by the SDK's tests and the example app.
// It keeps accounts, sessions and "sent" codes in memory and computes every answer from the request and that state.
package com.obmenia.server;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.security.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class AccountServer {
    private static final String LOGIN_SIGN_SALT = "<login-sign-salt>";
    private static final String DIGITS = "0123456789", HEX = DIGITS + "abcdef";
    private static final String ALNUM = DIGITS + "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final class Account {
        String uid, uname, pwd, phone, cancelMsg = "";
        boolean cancelling, yyb;
        String p() { return md5(uname + ":" + pwd); }
    }

    private record Session(String phone, String code) {}

    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by uname
    private final Map<String, Session> sessions = new HashMap<>();       // by phpsessid
    private final Map<String, String> lastCodes = new HashMap<>();       // phone -> last code sent
    private final Map<String, List<String>> devices = new HashMap<>();   // device -> unames in order of first use
    private int nextUid = 10001, showXy = 1, requests;
    private HttpServer server;

    public AccountServer() {}

    public synchronized void start() {
        if (server != null) throw new IllegalStateException("already started");
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized String url() {
        if (server == null) throw new IllegalStateException("not started");
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    // ---- test hooks ----

    public synchronized String addAccount(String uname, String pwd, String phone) {
        if (accounts.containsKey(uname)) throw new IllegalArgumentException("account exists: " + uname);
        return create(uname, pwd, phone).uid;
    }

    public synchronized void setCancelling(String uname, String msg) {
        Account a = existing(uname);
        a.cancelling = true;
        a.cancelMsg = msg == null ? "" : msg;
    }

    public synchronized void setYyb(String uname) { existing(uname).yyb = true; }

    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    public synchronized void setShowXy(int showXy) { this.showXy = showXy; }

    public synchronized int requestCount() { return requests; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean third = path.equals("/third_login");
            if (third || path.equals("/api")) {
                Map<String, String> q = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                send(ex, 200, "application/json", GSON.toJson(answer(third, q)));
            } else if (ex.getRequestMethod().equals("GET") && path.matches("/html/[\\w-]+\\.html")) {
                String name = path.substring(6, path.length() - 5);
                send(ex, 200, "text/html",
                        "<!DOCTYPE html><meta charset=\"utf-8\"><title>%s</title><h1>%s</h1>".formatted(name, name));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject answer(boolean third, Map<String, String> q) {
        requests++;
        return third ? thirdLogin(q) : api(q);
    }

    private JsonObject api(Map<String, String> q) {
        String device = q.getOrDefault("device", "");
        return switch (q.getOrDefault("do", "")) {
            case "init" -> {
                String sid = rand(HEX, 32);
                sessions.put(sid, new Session(null, null));
                yield ok("ok", "phpsessid", sid, "show_xy", showXy,
                        "ysxy_url", url() + "/html/ysxy.html", "argeement_url", url() + "/html/xieyi.html");
            }
            case "login" -> {
                Account a = accounts.get(q.getOrDefault("uname", ""));
                if (a == null) yield fail("账号不存在");
                String pwd = "2".equals(q.get("type")) ? a.p() : a.pwd;
                yield pwd.equals(q.get("pwd")) ? loginAnswer(a, "登录成功", device) : fail("密码错误");
            }
            case "reg" -> {
                String uname = q.getOrDefault("uname", ""), pwd = q.getOrDefault("pwd", "");
                if (uname.isBlank() || pwd.isBlank()) yield fail("账号或密码不能为空");
                if (accounts.containsKey(uname)) yield fail("账号已存在");
                yield loginAnswer(create(uname, pwd, null), "注册成功", device);
            }
            case "get_reg_user" -> {
                String uname;
                do uname = "bu" + rand(DIGITS, 6); while (accounts.containsKey(uname));
                yield ok("ok", "info", json("uname", uname, "pwd", randomPwd()));
            }
            case "get_login_phone_code" -> sendCode(q.getOrDefault("phone", ""), false);
            case "get_find_pwd_code" -> sendCode(q.getOrDefault("phone", ""), true);
            case "check_login_phone_code" -> {
                Session s = sessions.remove(codeSession(q));
                yield s == null ? fail("验证码错误") : loginAnswer(phoneAccount(s.phone()), "登录成功", device);
            }
            case "find_pwd" -> {
                String sid = codeSession(q), pwd = q.getOrDefault("pwd", "");
                if (sid == null) yield fail("验证码错误");
                if (pwd.isBlank()) yield fail("密码不能为空");
                Account a = byPhone(sessions.get(sid).phone());
                if (a == null) yield fail("该手机号未绑定账号");
                a.pwd = pwd;
                sessions.remove(sid);
                yield ok("密码修改成功");
            }
            case "getuuid" -> {
                JsonArray lists = new JsonArray();
                for (String uname : devices.getOrDefault(device, List.of())) {
                    Account a = accounts.get(uname);
                    lists.add(json("u", a.uname, "p", a.p(), "is_yyb", a.yyb ? 1 : 0));
                }
                yield ok("ok", "lists", lists);
            }
            case "checkAccount" -> {
                String uid = q.getOrDefault("uid", "");
                Account a = accounts.values().stream().filter(x -> x.uid.equals(uid)).findFirst().orElse(null);
                yield a == null ? fail("账号不存在") : ok("ok", "cancel_reset_login", a.cancelling ? 1 : 0,
                        "cancel_reset_msg", a.cancelling ? a.cancelMsg : "");
            }
            case "once_login" -> {
                String phone;
                try {
                    phone = new String(Base64.getDecoder().decode(q.getOrDefault("token", "")), UTF_8);
                } catch (IllegalArgumentException e) {
                    phone = "";
                }
                yield phone.isBlank() ? fail("一键登录失败") : loginAnswer(phoneAccount(phone), "登录成功", device);
            }
            default -> fail("未知操作");
        };
    }

    private JsonObject thirdLogin(Map<String, String> q) {
        String openId = q.getOrDefault("openId", ""), type = q.getOrDefault("loginType", "");
        if (!type.equals("wechat") && !type.equals("qq")) return fail("登录类型错误");
        String sign = md5(md5(openId + type) + LOGIN_SIGN_SALT);
        if (openId.isEmpty() || !sign.equals(q.get("loginSign"))) return fail("签名错误");
        Account a = accounts.get(type + "_" + openId);
        if (a == null) a = create(type + "_" + openId, randomPwd(), null);
        return loginAnswer(a, "登录成功", q.getOrDefault("device", ""));
    }

    // ---- state helpers (called with the lock held) ----

    private JsonObject sendCode(String phone, boolean mustExist) {
        if (phone.isBlank()) return fail("请输入手机号");
        if (mustExist && byPhone(phone) == null) return fail("该手机号未绑定账号");
        String code = rand(DIGITS, 6), sid = rand(HEX, 32);
        lastCodes.put(phone, code);
        sessions.put(sid, new Session(phone, code));
        return ok("验证码已发送", "phpsessid", sid);
    }

    /** The request's phpsessid when that session holds a code equal to the request's code, else null. */
    private String codeSession(Map<String, String> q) {
        String sid = q.get("phpsessid");
        Session s = sid == null ? null : sessions.get(sid);
        return s != null && s.code() != null && s.code().equals(q.get("code")) ? sid : null;
    }

    /** The account bound to the phone, or a new one named after it (with a suffix if that name is taken). */
    private Account phoneAccount(String phone) {
        Account a = byPhone(phone);
        if (a != null) return a;
        String uname = phone;
        for (int i = 2; accounts.containsKey(uname); i++) uname = phone + "_" + i;
        return create(uname, randomPwd(), phone);
    }

    private Account byPhone(String phone) {
        return accounts.values().stream().filter(a -> phone.equals(a.phone)).findFirst().orElse(null);
    }

    private Account existing(String uname) {
        return Optional.ofNullable(accounts.get(uname)).orElseThrow(() -> new IllegalArgumentException(uname));
    }

    private Account create(String uname, String pwd, String phone) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.uname = uname;
        a.pwd = pwd;
        a.phone = phone;
        accounts.put(uname, a);
        return a;
    }

    private JsonObject loginAnswer(Account a, String msg, String device) {
        List<String> used = devices.computeIfAbsent(device, k -> new ArrayList<>());
        if (!used.contains(a.uname)) used.add(a.uname);
        return ok(msg, "sessionId", rand(HEX, 32),
                "info", json("uid", a.uid, "uname", a.uname, "p", a.p(), "ys_wz_0001", json("login", 0)));
    }

    /** 8 letters and digits, at least one of each. */
    private String randomPwd() {
        String pwd;
        do pwd = rand(ALNUM, 8); while (pwd.matches("\\D*|\\d*"));
        return pwd;
    }

    private String rand(String chars, int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) b.append(chars.charAt(rnd.nextInt(chars.length())));
        return b.toString();
    }

    // ---- plumbing ----

    private static JsonObject ok(String msg, Object... more) {
        JsonObject r = json("ret", 1, "msg", msg);
        json(more).entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        return r;
    }

    private static JsonObject fail(String msg) { return json("ret", 0, "msg", msg); }

    /** A JSON object from key, value, key, value, ... */
    private static JsonObject json(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
}
