// Part of the stand-in for the platform's account server (not rebuilt here): the accounts, tokens
// and phone codes it keeps in memory, and the JSON endpoints that work on them.
package standin;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Year;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Unlike a real account server, every account, token, phone code and uploaded role lives only in
 * these maps, so all of it is lost when the process ends and user IDs start again at 10001.
 */
final class Accounts {
    private static final String[] KEYS = {"AUTH_KEY_PLACEHOLDER", "PASSWORD_KEY_PLACEHOLDER", "YOUR_AUTH_KEY"};
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final String[] ROLE_FIELDS = {"serverId", "serverName", "roleId", "roleName", "roleLevel",
            "roleCTime", "balance", "roleVip", "partyName", "uploadType", "reincarnation", "fightingCapacity", "account"};
    private static final String LETTERS_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    static final class Account {
        final String name;
        final String userId;
        String password; // null for phone and third-party accounts
        String phone;
        String pggId;
        String realName;
        String identity;
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>();

        Account(String name, String userId, String password) {
            this.name = name;
            this.userId = userId;
            this.password = password;
        }
    }

    private final AccountServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private int nextUserId = 10001;

    Accounts(AccountServer server) {
        this.server = server;
    }

    /** The reply for an account endpoint, or null when path is none of them. */
    synchronized JSONObject handle(String path, Map<String, String> p) throws JSONException {
        switch (path) {
            case "/login": return login(p);
            case "/register/auto": return registerAuto();
            case "/register/user_name": return registerUserName(p);
            case "/register/get_phone": return registerGetPhone(p);
            case "/register/auth_phone": return registerAuthPhone(p);
            case "/register/phone": return registerThirdPhone(p);
            case "/user/bind_phone/get_code": return bindPhoneGetCode(p);
            case "/user/bind_phone/auth": return bindPhoneAuth(p);
            case "/user/bind_identify": return bindIdentify(p);
            case "/user/check/age_type": return checkAge(p);
            case "/game/role": return gameRole(p);
            case "/platform/login": return platformLogin(p);
            default: return null;
        }
    }

    synchronized Account find(String token) {
        return token == null ? null : byToken.get(token);
    }

    synchronized String codeFor(String phone) {
        return sentCodes.get(phone);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        Account a = byName.get(arg(p, "userName"));
        if (a == null) return fail("账号不存在");
        if (a.password == null || !a.password.equals(password(p))) return fail("密码错误");
        return loginReply(a, "登录成功", false);
    }

    private JSONObject registerAuto() throws JSONException {
        String name;
        do {
            name = String.format("yk%07d", random.nextInt(10_000_000));
        } while (byName.containsKey(name));
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++) pwd.append(LETTERS_DIGITS.charAt(random.nextInt(LETTERS_DIGITS.length())));
        Account a = create(name, pwd.toString());
        return loginReply(a, "注册成功", true)
                .put("gameToken", new MD5Encode().authEncode(a.password, "PASSWORD_KEY_PLACEHOLDER"));
    }

    private JSONObject registerUserName(Map<String, String> p) throws JSONException {
        String name = arg(p, "userName");
        if (name.length() < 6 || name.length() > 15) return fail("账号长度应为(6-15位)");
        if (byName.containsKey(name)) return fail("账号已存在");
        return loginReply(create(name, password(p)), "注册成功", true);
    }

    private JSONObject registerGetPhone(Map<String, String> p) throws JSONException {
        String phone = arg(p, "phone");
        if (!PHONE.matcher(phone).matches()) return fail("手机号格式错误");
        if (byName.containsKey(phone)) return fail("该手机号已注册");
        return sendCode(phone);
    }

    private JSONObject registerAuthPhone(Map<String, String> p) throws JSONException {
        String phone = arg(p, "phone");
        if (!codeMatches(phone, arg(p, "phoneCode"))) return fail("验证码错误");
        if (byName.containsKey(phone)) return fail("该手机号已注册");
        pendingCodes.remove(phone);
        Account a = create(phone, password(p));
        a.phone = phone;
        return loginReply(a, "注册成功", true);
    }

    private JSONObject registerThirdPhone(Map<String, String> p) throws JSONException {
        String phone = arg(p, "phone");
        if (phone.isEmpty()) return fail("账号信息错误");
        Account a = byName.get(phone);
        boolean created = a == null;
        if (created) {
            a = create(phone, null);
            a.phone = phone;
            a.pggId = arg(p, "pggId");
        } else if (a.pggId == null || !a.pggId.equals(arg(p, "pggId"))) {
            // an account that was made otherwise, or for another third-party user
            return fail("该手机号已被其他账号使用");
        }
        return loginReply(a, created ? "注册成功" : "登录成功", created);
    }

    private JSONObject bindPhoneGetCode(Map<String, String> p) throws JSONException {
        if (find(arg(p, "userToken")) == null) return fail("用户未登录");
        String phone = arg(p, "phone");
        if (!PHONE.matcher(phone).matches()) return fail("手机号格式错误");
        return sendCode(phone);
    }

    private JSONObject bindPhoneAuth(Map<String, String> p) throws JSONException {
        Account a = find(arg(p, "userToken"));
        if (a == null) return fail("用户未登录");
        String phone = arg(p, "phone");
        if (!codeMatches(phone, arg(p, "phoneCode"))) return fail("验证码错误");
        pendingCodes.remove(phone);
        a.phone = phone;
        return ok("绑定成功");
    }

    private JSONObject bindIdentify(Map<String, String> p) throws JSONException {
        Account a = find(arg(p, "userToken"));
        if (a == null) return fail("用户未登录");
        String realName = arg(p, "realName");
        String identity = arg(p, "identify");
        if (realName.isEmpty()) return fail("请输入真实姓名");
        if (identity.length() != 15 && identity.length() != 18) return fail("身份证号码格式错误");
        a.realName = realName;
        a.identity = identity;
        return ok("认证成功");
    }

    private JSONObject checkAge(Map<String, String> p) throws JSONException {
        Account a = find(arg(p, "userToken"));
        if (a == null) return fail("用户未登录");
        if (a.identity == null) return fail("未实名认证");
        String year = a.identity.length() == 18 ? a.identity.substring(6, 10) : "19" + a.identity.substring(6, 8);
        int age;
        try {
            age = Year.now().getValue() - Integer.parseInt(year);
        } catch (NumberFormatException e) {
            return fail("身份证号码格式错误");
        }
        int type = age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
        return ok("ok").put("age", age).put("ageType", type);
    }

    private JSONObject gameRole(Map<String, String> p) throws JSONException {
        Account a = find(arg(p, "userToken"));
        if (a == null) return fail("用户未登录");
        if (arg(p, "serverId").isEmpty() || arg(p, "roleId").isEmpty() || arg(p, "roleName").isEmpty()) {
            return fail("角色信息不完整");
        }
        Map<String, String> role = new LinkedHashMap<>();
        for (String field : ROLE_FIELDS) role.put(field, arg(p, field));
        a.roles.put(arg(p, "serverId") + "/" + arg(p, "roleId"), role);
        return ok("上传成功");
    }

    private JSONObject platformLogin(Map<String, String> p) throws JSONException {
        Account a = find(arg(p, "token"));
        if (a == null) return fail("token无效");
        return ok("ok").put("data", new JSONObject().put("user_id", a.userId));
    }

    private Account create(String name, String password) {
        Account a = new Account(name, String.valueOf(nextUserId++), password);
        byName.put(name, a);
        return a;
    }

    private JSONObject loginReply(Account a, String msg, boolean registered) throws JSONException {
        String token = hex();
        String userToken = hex();
        byToken.put(token, a);
        byToken.put(userToken, a);
        String base = server.baseUrl();
        JSONObject r = ok(msg).put("userId", a.userId).put("account", a.name)
                .put("token", token).put("userToken", userToken).put("gameName", server.gameName())
                .put("isBindPhone", a.phone != null).put("isRegister", registered ? 1 : 0)
                .put("payUrl", base + "/pay").put("userCenterUrl", base + "/user?token=" + userToken);
        if (a.identity == null) {
            r.put("identifyDialogTips", new JSONObject().put("linkUrl", base + "/identify")
                    .put("msg", "根据国家规定，请完成实名认证"));
        }
        return r;
    }

    /** Issues a fresh 4-digit code; the printed line is the stand-in's SMS channel. */
    private JSONObject sendCode(String phone) throws JSONException {
        String code = String.format("%04d", random.nextInt(10_000));
        pendingCodes.put(phone, code);
        sentCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(pendingCodes.get(phone));
    }

    /** The password in userTemp: the first key that decodes it to something. */
    private static String password(Map<String, String> p) {
        String temp = arg(p, "userTemp");
        for (String key : KEYS) {
            String plain = new MD5Decode().authcodeDecode(temp, key);
            if (!plain.isEmpty()) return plain;
        }
        return "";
    }

    private String hex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String arg(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", 1).put("msg", msg);
    }

    static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", msg);
    }
}
