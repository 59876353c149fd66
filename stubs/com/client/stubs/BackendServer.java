/*
 * Stand-in for the app's backend server (account, tariff packages, notices, feedback, call records
 * and the call-back conference service, which here rings no phone). Plain JDK HTTP server; the
 * state lives in memory and every reply is computed from the request and that state.
 * Wire: POST /<method> with a UTF-8 form; the reply is one JSON object with "code" ("0" is
 * success) and "desc".
 * Start: java -cp target/test-classes com.client.stubs.BackendServer [port] [versionNum]
 */
package com.client.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
    /** One account. */
    static class User {
        String phone, pwd, email, userId, shownum = "1", packageId = "1";
        double main, init;
        LocalDate lastSign;
        final List<Map<String, Object>> opinions = new ArrayList<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        /** member -> {member, status, forbid}; null while no conference is open. */
        Map<String, Map<String, Object>> conference;
        long conferenceStart;
        final List<Map<String, Object>> conferenceRecords = new ArrayList<>();
    }

    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, Map<String, Object>> packages = new LinkedHashMap<>();
    private int nextUserId = 10001, nextRecordId = 1;
    private final String versionNum;
    private final HttpServer server;

    private BackendServer(int port, String versionNum) throws Exception {
        this.versionNum = versionNum;
        addPackage("1", "基础套餐", "10元", "100分钟", "0.10元/分钟", "0.15元/分钟", "0.20元/分钟", "50元");
        addPackage("2", "商务套餐", "50元", "600分钟", "0.08元/分钟", "0.12元/分钟", "0.15元/分钟", "200元");
        addPackage("3", "畅聊套餐", "100元", "1500分钟", "0.05元/分钟", "0.10元/分钟", "0.10元/分钟", "300元");
        addNotice("欢迎使用", "多方电话会议客户端上线了。");
        addNotice("资费调整", "商务套餐的通话时长增加到600分钟。");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port, String versionNum) throws Exception {
        return new BackendServer(port, versionNum);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        start(port, args.length > 1 ? args[1] : "1.0.0");
        System.out.println("backend stand-in listening on 127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addNotice(String title, String content) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", notices.size() + 1);
        notice.put("creattime", now());
        notice.put("title", title);
        notice.put("content", content);
        notices.add(0, notice);
    }

    private void addPackage(String... f) {
        Map<String, Object> p = new LinkedHashMap<>();
        String[] names = {"packageid", "packagename", "eachfee", "timelen", "tcrate", "overrate", "roaming", "limitfee"};
        for (int i = 0; i < names.length; i++) {
            p.put(names[i], f[i]);
        }
        packages.put(f[0], p);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Numbers are kept bare: no separators, no +86 or 86 country prefix. */
    private static String bare(String phone) {
        String n = phone == null ? "" : phone.replaceAll("[\\s-]", "");
        if (n.startsWith("+86")) {
            n = n.substring(3);
        } else if (n.startsWith("86") && n.length() == 13) {
            n = n.substring(2);
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/download/")) {
            // The download reply is this short line of text, not an installable package, although
            // the content type names an Android package archive.
            body = ("update package " + path).getBytes("UTF-8");
            type = "application/vnd.android.package-archive";
        } else {
            Map<String, String> form = parseForm(exchange.getRequestBody());
            Map<String, Object> reply;
            synchronized (this) {
                reply = answer(path.substring(1), form, "http://127.0.0.1:" + exchange.getLocalAddress().getPort());
            }
            body = Json.write(reply).getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        Map<String, String> form = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static Map<String, Object> reply(String code, String desc) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("desc", desc);
        return r;
    }

    private Map<String, Object> answer(String method, Map<String, String> f, String base) {
        switch (method) {
            case "loginUser": {
                User u = usersByPhone.get(bare(f.get("phone")));
                if (u == null) {
                    return reply("2", "该号码尚未注册");
                }
                if (!u.pwd.equals(f.get("pwd"))) {
                    return reply("3", "密码错误");
                }
                Map<String, Object> r = reply("0", "登录成功");
                r.put("userId", u.userId);
                return r;
            }
            case "registerUser": {
                String phone = bare(f.get("phone"));
                if (phone.isEmpty() || f.get("pwd") == null || f.get("pwd").isEmpty()) {
                    return reply("4", "号码和密码不能为空");
                }
                if (usersByPhone.containsKey(phone)) {
                    return reply("4", "该号码已经注册");
                }
                User u = new User();
                u.phone = phone;
                u.pwd = f.get("pwd");
                u.email = f.get("email");
                u.userId = String.valueOf(nextUserId++);
                usersByPhone.put(phone, u);
                usersById.put(u.userId, u);
                Map<String, Object> r = reply("0", "注册成功");
                r.put("userId", u.userId);
                return r;
            }
            case "queryClientInitInfo":
            case "queryClientVersion": {
                Map<String, Object> r = reply("0", "");
                r.put("messageId", String.valueOf(notices.size()));
                r.put("versionNum", versionNum);
                r.put("downloadUrl", base + "/download/" + versionNum + ".apk");
                return r;
            }
            case "querySysMessage": {
                Map<String, Object> r = reply("0", "");
                r.put("messagelist", notices);
                return r;
            }
            default:
                break;
        }
        User u = usersById.get(f.get("userId"));
        if (u == null || !u.pwd.equals(f.get("password"))) {
            return reply("1", "您的登录信息有误，请重新登录");
        }
        return accountAnswer(method, u, f);
    }

    private Map<String, Object> accountAnswer(String method, User u, Map<String, String> f) {
        switch (method) {
            case "logoutUser":
                return reply("0", "已注销");
            case "queryUserInfo": {
                Map<String, Object> r = reply("0", "");
                r.put("main", String.format("%.2f", u.main));
                r.put("init", String.format("%.2f", u.init));
                return r;
            }
            case "modifyPwdUser": {
                String pwd = f.get("newPwd");
                if (pwd == null || pwd.isEmpty()) {
                    return reply("8", "新密码不能为空");
                }
                u.pwd = pwd;
                return reply("0", "密码修改成功");
            }
            case "updateUserPhone": {
                String phone = bare(f.get("newPhone"));
                if (!phone.matches("1\\d{10}")) {
                    return reply("8", "手机号码有误");
                }
                if (usersByPhone.containsKey(phone)) {
                    return reply("8", "该号码已被其他账号使用");
                }
                usersByPhone.remove(u.phone);
                u.phone = phone;
                usersByPhone.put(phone, u);
                return reply("0", "号码已更改为" + phone);
            }
            case "queryUserInfoShowNum": {
                Map<String, Object> r = reply("0", "");
                r.put("shownum", u.shownum);
                return r;
            }
            case "updateUserInfoShowNum":
                u.shownum = "1".equals(f.get("shownum")) ? "1" : "0";
                return reply("0", "设置成功");
            case "signUser": {
                LocalDate today = LocalDate.now();
                if (today.equals(u.lastSign)) {
                    return reply("5", "您今天已经签到过了");
                }
                u.lastSign = today;
                u.init += 1;
                return reply("0", "签到成功，获赠1.00元");
            }
            case "upOpinionUser": {
                String content = f.get("content");
                if (content == null || content.isEmpty()) {
                    return reply("8", "意见内容不能为空");
                }
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("up_time", System.currentTimeMillis());
                o.put("content", content);
                o.put("is_reply", 0);
                o.put("reply_content", "");
                u.opinions.add(o);
                return reply("0", "感谢您的反馈");
            }
            case "queryUserOpinion": {
                Map<String, Object> r = reply("0", "");
                r.put("userOpinionList", u.opinions);
                return r;
            }
            case "queryUserPackage": {
                Map<String, Object> r = reply("0", "");
                r.put("mypackage", packages.get(u.packageId));
                r.put("nextpaymentdate", LocalDate.now().withDayOfMonth(1).plusMonths(1).toString());
                List<Object> others = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> p : packages.entrySet()) {
                    if (!p.getKey().equals(u.packageId)) {
                        others.add(p.getValue());
                    }
                }
                r.put("packagelist", others);
                return r;
            }
            case "updateUserPackage": {
                Map<String, Object> p = packages.get(f.get("packageId"));
                if (p == null) {
                    return reply("8", "没有这个套餐");
                }
                u.packageId = f.get("packageId");
                return reply("0", "套餐已更改为" + p.get("packagename"));
            }
            case "queryUserCallRecords": {
                Map<String, Object> r = reply("0", "");
                r.put("recordslist", u.records);
                return r;
            }
            case "deleUserCallRecords":
                return u.records.removeIf(rec -> rec.get("id").equals(f.get("id"))) ? reply("0", "已删除") : reply("8", "没有这条记录");
            case "deleAllUserCallRecords":
                u.records.clear();
                return reply("0", "已清空");
            default:
                return conferenceAnswer(method, u, f);
        }
    }

    private Map<String, Object> conferenceAnswer(String method, User u, Map<String, String> f) {
        if (method.equals("confStart")) {
            String members = f.get("members");
            if (members == null || members.isEmpty()) {
                return reply("6", "会议成员不能为空");
            }
            closeConference(u);
            u.conference = new LinkedHashMap<>();
            u.conferenceStart = System.currentTimeMillis();
            // The host is the number the client logged in with, exactly as it sends it.
            joinMember(u, f.get("hostNumber"));
            for (String member : members.split("\\|")) {
                callMember(u, member);
            }
            return reply("0", "会议已发起，请注意接听");
        }
        if (!method.startsWith("conf") && !method.equals("queryConfInfo")) {
            return reply("9", "未知的请求: " + method);
        }
        if (u.conference == null) {
            return reply("7", "会议已结束");
        }
        if (method.equals("confStop")) {
            closeConference(u);
            return reply("0", "会议已结束");
        }
        if (method.equals("queryConfInfo")) {
            Map<String, Object> r = reply("0", "");
            r.put("confInfo", new ArrayList<>(u.conference.values()));
            return r;
        }
        Map<String, Object> member = u.conference.get(f.get("phone"));
        if (member == null && method.equals("confCallMember")) {
            // A member picked after the start: the call-back service rings it into the conference.
            callMember(u, f.get("phone"));
            return reply("0", "已呼叫");
        }
        if (member == null) {
            return reply("8", "会议中没有这个成员");
        }
        switch (method) {
            case "confCallMember": member.put("status", "0"); return reply("0", "已呼叫");
            case "confDeleMember": member.put("status", "2"); return reply("0", "已挂断");
            case "confMemberForbid": member.put("forbid", "1"); return reply("0", "已静音");
            case "confMemberUnForbid": member.put("forbid", "0"); return reply("0", "已取消静音");
            default: return reply("9", "未知的请求: " + method);
        }
    }

    /** Rings a member into the open conference and writes its call record. */
    private void callMember(User u, String member) {
        joinMember(u, member);
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", String.valueOf(nextRecordId++));
        rec.put("called", member);
        rec.put("starttime", now());
        rec.put("timelen", "0");
        u.records.add(0, rec);
        u.conferenceRecords.add(rec);
    }

    private static void joinMember(User u, String member) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("member", member);
        m.put("status", "0");
        m.put("forbid", "0");
        u.conference.put(member, m);
    }

    /** Closes the open conference, if any, and gives its records their length in whole minutes. */
    private static void closeConference(User u) {
        if (u.conference == null) {
            return;
        }
        // No real call length is measured here: every record of the conference, members called in
        // later included, gets the same length, counted from confStart and rounded up to whole
        // minutes, so 61 seconds gives (61000 + 59999) / 60000 = 2.
        long minutes = (System.currentTimeMillis() - u.conferenceStart + 59999) / 60000;
        for (Map<String, Object> rec : u.conferenceRecords) {
            rec.put("timelen", String.valueOf(minutes));
        }
        u.conferenceRecords.clear();
        u.conference = null;
    }

    /** Writes maps, lists, strings and numbers as JSON. */
    static final class Json {
        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value instanceof Map) {
                sb.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sep);
                    write(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                    sep = ",";
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                String sep = "";
                for (Object item : (List<?>) value) {
                    sb.append(sep);
                    write(sb, item);
                    sep = ",";
                }
                sb.append(']');
            } else if (value instanceof Number) {
                sb.append(value);
            } else {
                sb.append('"');
                for (char c : String.valueOf(value).toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            }
        }
    }
}
