// Stand-in for the forum server (which cannot be had here): the user's bank card, balance
// ("bonuses") and cash withdrawals.
package forumstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Money {
    /** The least a withdrawal may take. */
    static final int MINIMUM = 100;

    private Money() {
    }

    /** forum/per-bank-info → data.{name, bank_branch, bank_no}; status 0 when no card is bound. */
    static Object bankInfo(Call c) {
        Object bank = c.user().get("bank");
        return bank == null ? c.fail("未绑定银行卡") : c.ok(bank);
    }

    /** manager/forum/per-bank-info: uname, bname, bno; adds the card or changes it. */
    static Object saveBankInfo(Call c) {
        c.user().put("bank", Store.row("name", c.param("uname"), "bank_branch", c.param("bname"), "bank_no", c.param("bno")));
        return c.ok("保存成功", null);
    }

    /** manager/forum/cash-apply: withdraws the whole balance to the card, at least MINIMUM. */
    static Object apply(Call c) {
        Map<String, Object> user = c.user();
        int bonuses = Store.num(user.get("bonuses"));
        if (user.get("bank") == null) {
            return c.fail("请先绑定银行卡");
        } else if (bonuses < MINIMUM) {
            return c.fail("余额不足" + MINIMUM + "元, 不能提现");
        }
        c.store.insert("cash_log", Store.row("user_id", user.get("id"), "w_cash", bonuses + ".00", "created_at", Store.now()));
        user.put("bonuses", 0);
        return c.ok("提现申请已提交", null);
    }

    /** manager/forum/cash-log: page → data[].{w_cash, created_at}, the latest first. */
    static Object log(Call c) {
        List<Map<String, Object>> mine = new ArrayList<>(c.store.where("cash_log", "user_id", c.user().get("id")));
        Collections.reverse(mine);
        return c.ok(c.page(mine));
    }
}
