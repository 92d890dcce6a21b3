// Part of the stand-in for the platform's account server (not rebuilt here): its small HTML pages,
// whose buttons call the JavaScript interfaces that the app's web views add.
package standin;

final class Pages {
    private Pages() {
    }

    static String clause() {
        return page("用户协议", "<p>1. 注册或登录账号，即表示您同意本协议。</p>"
                + "<p>2. 请妥善保管账号和密码，因自身原因造成的损失由您自行承担。</p>"
                + "<p>3. 平台依法保护您的个人信息，不会向第三方提供。</p>"
                + "<p>4. 未成年人请在监护人的指导下使用本服务。</p>");
    }

    static String forgot() {
        return page("忘记密码", "<p>忘记密码请联系客服找回，客服QQ：10000。</p>");
    }

    static String identify() {
        return page("实名认证", "<p>根据国家规定，请完成实名认证：在登录窗口中填写真实姓名和身份证号码。</p>");
    }

    static String userCentre(Accounts.Account a, String orderNo) {
        if (a == null) return page("用户中心", "<p>用户未登录</p>");
        return page("用户中心", "<p>账号：" + esc(a.name) + "</p><p>用户ID：" + esc(a.userId) + "</p>"
                + "<p>手机：" + (a.phone == null ? "未绑定" : esc(a.phone)) + "</p>"
                + "<p>实名认证：" + (a.identity == null ? "未认证" : "已认证") + "</p>"
                + button("购买礼包（6元）", call("appAndroidJS.androidAliPay", "礼包", "6", orderNo))
                + button("切换账号", call("appAndroidJS.changeAccount"))
                + button("退出登录", call("appAndroidJS.userExit"))
                + "<p id=\"result\"></p><script>"
                + "function paySuccess(o){document.getElementById('result').textContent='支付成功：'+o}"
                + "function payFail(o){document.getElementById('result').textContent='支付未完成：'+o}"
                + "</script>");
    }

    /** The order's pay page: paying goes through the app's Alipay, which reports what it hears. */
    static String pay(String orderMoney, String product, String extInfo, String orderNo) {
        return page("支付", "<p>订单：" + esc(orderNo) + "</p><p>商品：" + esc(product) + "</p><p>金额：" + esc(orderMoney) + " 元</p>"
                + button("支付宝支付", call("appAndroidJS.androidAliPay", orderNo, product, extInfo))
                + button("取消", call("appAndroidJS.payCancel")));
    }

    static String badSign() {
        return page("签名错误", "<p>签名错误</p>");
    }

    static String shop() {
        return page("商城", button("登录", call("androidGame.scLogin")) + button("返回", call("androidGame.scBack")));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String button(String label, String script) {
        return "<p><button onclick=\"" + esc(script) + "\">" + label + "</button></p>";
    }

    /** A JavaScript call with string arguments, quoted and escaped. */
    private static String call(String function, String... args) {
        StringBuilder sb = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(',');
            sb.append('\'');
            String s = args[i] == null ? "" : args[i];
            for (char c : s.toCharArray()) {
                if (c == '\'' || c == '\\' || c < 0x20 || c == '<') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('\'');
        }
        return sb.append(')').toString();
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
