// Stand-in for the forum server (which cannot be had here): accounts. It keeps a picture code and
// an SMS code per phone (table "codes"); the picture shows its code, the SMS is "sent" to the log.
package forumstub;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The seven segments of a digit, {x, y, width, height} each, in a 10 x 20 cell: a b c d e f g. */
    private static final int[][] SEGMENTS = {{2, 0, 6, 2}, {8, 2, 2, 8}, {8, 10, 2, 8}, {2, 18, 6, 2},
            {0, 10, 2, 8}, {0, 2, 2, 8}, {2, 9, 6, 2}};
    /** The lit segments of 0 to 9, bit 0 = a ... bit 6 = g. */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private Accounts() {
    }

    /** login: account (the phone), password → data.token. */
    static Object login(Call c) {
        String account = c.param("account");
        List<Map<String, Object>> users = c.store.where("users", "mobile", account);
        if (account == null || account.isEmpty() || users.isEmpty()) {
            return c.fail("账号不存在");
        }
        Map<String, Object> user = users.get(0);
        if (!Store.same(user.get("password"), c.param("password"))) {
            return c.fail("密码错误");
        }
        return c.ok("登录成功", Store.row("token", c.store.issueToken(user)));
    }

    /** check/verify?mobile=: a new picture code for the phone, drawn in a small PNG. */
    static Object verify(Call c) throws IOException {
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        codes(c.store, c.param("mobile")).put("picverify", code);
        BufferedImage image = new BufferedImage(64, 28, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0xEEF3FA));
        g.fillRect(0, 0, 64, 28);
        g.setColor(new Color(0x1F3A93));
        for (int i = 0; i < code.length(); i++) {
            for (int s = 0; s < 7; s++) {
                if ((DIGITS[code.charAt(i) - '0'] >> s & 1) == 1) {
                    int[] r = SEGMENTS[s];
                    g.fillRect(4 + 15 * i + r[0], 4 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        return Media.png(image);
    }

    /**
     * check/mobile-code: code_from, mobile, picverify → an SMS code, written to the log. The phone
     * must be free to register or bind it (register, infor), registered to reset its password (resetpwd).
     */
    static Object mobileCode(Call c) {
        String mobile = c.param("mobile");
        Map<String, Object> codes = codes(c.store, mobile);
        if (!Store.same(codes.get("picverify"), c.param("picverify"))) {
            return c.fail("图形验证码错误");
        }
        boolean registered = !c.store.where("users", "mobile", mobile).isEmpty();
        if (registered != "resetpwd".equals(c.param("code_from"))) {
            return c.fail(registered ? "该手机号已注册" : "该手机号未注册");
        }
        codes.put("mverify", String.format("%06d", RANDOM.nextInt(1000000)));
        ForumServer.log("SMS to " + mobile + ": 验证码 " + codes.get("mverify"));
        return c.ok("验证码已发送", null);
    }

    /** register: mobile, picverify, mverify, password, repassword → a new user and data.token. */
    static Object register(Call c) {
        String mobile = c.param("mobile");
        Map<String, Object> refused = wrongCode(c);
        if (refused != null) {
            return refused;
        } else if (!c.store.where("users", "mobile", mobile).isEmpty()) {
            return c.fail("该手机号已注册");
        } else if (!Store.same(c.param("password"), c.param("repassword"))) {
            return c.fail("两次输入的密码不一致");
        }
        Map<String, Object> user = c.store.insert("users", Store.row("mobile", mobile, "password", c.param("password"),
                "nickname", mobile, "bonuses", 0, "follows", new ArrayList<>(), "collects", new ArrayList<>(), "bank", null));
        user.put("avatar", "avatar/" + user.get("id") + ".png");
        return c.ok("注册成功", Store.row("token", c.store.issueToken(user)));
    }

    /** password/repass: mobile, picverify, mverify, password, password_confirmation. */
    static Object repass(Call c) {
        List<Map<String, Object>> users = c.store.where("users", "mobile", c.param("mobile"));
        Map<String, Object> refused = wrongCode(c);
        if (refused != null) {
            return refused;
        } else if (users.isEmpty()) {
            return c.fail("该手机号未注册");
        } else if (!Store.same(c.param("password"), c.param("password_confirmation"))) {
            return c.fail("两次输入的密码不一致");
        }
        users.get(0).put("password", c.param("password"));
        return c.ok("密码修改成功", null);
    }

    /** The refusal of a form whose picture or SMS code is not the one kept for its phone, else null. */
    static Map<String, Object> wrongCode(Call c) {
        Map<String, Object> codes = codes(c.store, c.param("mobile"));
        if (!Store.same(codes.get("picverify"), c.param("picverify"))) {
            return c.fail("图形验证码错误");
        } else if (!Store.same(codes.get("mverify"), c.param("mverify"))) {
            return c.fail("短信验证码错误");
        }
        return null;
    }

    /** The codes kept for a phone ("picverify", "mverify"), made on first use. */
    static Map<String, Object> codes(Store store, String mobile) {
        List<Map<String, Object>> rows = store.where("codes", "mobile", mobile);
        if (!rows.isEmpty()) {
            return rows.get(0);
        }
        Map<String, Object> row = Store.row("mobile", mobile);
        store.table("codes").add(row);
        return row;
    }
}
