// Stand-in for the forum server (which cannot be had here): accounts.
package forumstub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

final class Accounts {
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

    private static final Random RANDOM = new SecureRandom();
    /** The digits 0 to 9 in a 3 by 5 grid, row by row ("1" a filled cell). */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    /**
     * check/verify?mobile: a new picture code for that phone (kept in "codes"), drawn as a BMP: the
     * JDK's URL.getContent, as Android's, hands a BMP over as a stream (PNG, JPEG and GIF it decodes).
     */
    static Object pictureCode(Call c) throws IOException {
        String mobile = c.param("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        c.store.table("codes").removeAll(c.store.where("codes", "mobile", mobile));
        c.store.table("codes").add(Store.row("mobile", mobile, "picverify", code, "mverify", null));
        BufferedImage image = new BufferedImage(4 * 16 + 4, 28, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int digit = (x - 4) / 16, col = (x - 4) % 16 / 4, row = (y - 4) / 4;
                boolean ink = x >= 4 && col < 3 && y >= 4 && row < 5
                        && DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + col) == '1';
                image.setRGB(x, y, ink ? 0x1E3A8A : 0xF2F2F2);
            }
        }
        ByteArrayOutputStream bmp = new ByteArrayOutputStream();
        ImageIO.write(image, "bmp", bmp);
        return new Call.File("image/bmp", bmp.toByteArray());
    }

    /**
     * check/mobile-code: code_from (resetpwd for a registered phone; infor, register for a new
     * one), mobile, picverify: sends an SMS code to the phone (here: keeps it in "codes" and logs it).
     */
    static Object smsCode(Call c) {
        Map<String, Object> codes = pictureChecked(c);
        if (codes == null) {
            return c.fail("图形验证码错误");
        }
        boolean registered = !c.store.where("users", "mobile", c.param("mobile")).isEmpty();
        if ("resetpwd".equals(c.param("code_from")) != registered) {
            return c.fail(registered ? "该手机号已注册" : "该手机号未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put("mverify", code);
        ForumServer.log("SMS to " + c.param("mobile") + ": " + code);
        return c.ok("验证码已发送", null);
    }

    /** Null when mobile, picverify and mverify match the codes sent (which are then used up), else why not. */
    static String useCodes(Call c) {
        Map<String, Object> codes = pictureChecked(c);
        if (codes == null) {
            return "图形验证码错误";
        }
        if (!Store.same(codes.get("mverify"), c.param("mverify"))) {
            return "短信验证码错误";
        }
        c.store.table("codes").remove(codes);
        return null;
    }

    /** The codes of the phone "mobile" when "picverify" is its picture code, else null. */
    private static Map<String, Object> pictureChecked(Call c) {
        List<Map<String, Object>> codes = c.store.where("codes", "mobile", c.param("mobile"));
        return codes.isEmpty() || !Store.same(codes.get(0).get("picverify"), c.param("picverify")) ? null : codes.get(0);
    }
}
