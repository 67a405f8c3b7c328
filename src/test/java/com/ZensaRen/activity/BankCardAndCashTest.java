/*
 * Drives the bank card and withdrawal screens reached from the 我 tab through Robolectric, logging
 * in through StandIn at the start of each test after the reset that runs before it. Each test
 * opens the tab with StandIn.mineTab, clicks a row or button, and turns the intent the main
 * activity recorded into a running activity through started. Card screens are judged by the hints
 * they show once the saved card has loaded. Withdrawals are judged by the toast, by whether the
 * screen finishes, and by the balance the main activity shows after it is handed the result.
 */
package com.ZensaRen.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ZensaRen.R;
import com.ZensaRen.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.ZensaRen.StandIn.text;
import static com.ZensaRen.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 银行卡与提现: 从"我"的页面进入, 经 stand-in 服务器. */
@RunWith(RobolectricTestRunner.class)
public class BankCardAndCashTest {

    @Before
    public void seed() {
        // Runs before each test, so a card added or a balance cleared by one test is not seen by
        // the next, and any earlier login is gone until the test logs in again.
        StandIn.reset();
    }

    private static <T extends Activity> T started(Intent intent, Class<T> screen) {
        // The component is checked before anything is built, so a click that opens the wrong
        // screen fails with both class names instead of running the wrong activity; setup() then
        // takes the new activity through create, start and resume.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the bank card row's screen and waits until the saved card shows as hints. */
    private static AddBankCardActivity cardShown(MainActivity main, String name, String bank, String number) {
        main.findViewById(R.id.rl_my_bank_card).performClick();
        AddBankCardActivity card = started(shadowOf(main).getNextStartedActivity(), AddBankCardActivity.class);
        EditText no = card.findViewById(R.id.et_bno_add_bank_card);
        // The hints fill in only after the card's answer arrives, so the wait is on the number
        // alone; the name and bank are asserted once it shows.
        StandIn.waitFor(() -> number.equals(String.valueOf(no.getHint())));
        assertEquals(number, String.valueOf(no.getHint()));
        assertEquals(name, String.valueOf(((EditText) card.findViewById(R.id.et_uname_add_bank_card)).getHint()));
        assertEquals(bank, String.valueOf(((EditText) card.findViewById(R.id.et_bname_add_bank_card)).getHint()));
        // With a card saved, the header reads 修改银行卡; the first open in the test at 69 expects
        // 添加银行卡 instead.
        assertEquals("修改银行卡", text(card, R.id.tv_title_header));
        return card;
    }

    private static void submitCard(AddBankCardActivity card, String name, String bank, String number, String toast) {
        ((EditText) card.findViewById(R.id.et_uname_add_bank_card)).setText(name);
        ((EditText) card.findViewById(R.id.et_bname_add_bank_card)).setText(bank);
        ((EditText) card.findViewById(R.id.et_bno_add_bank_card)).setText(number);
        card.findViewById(R.id.btn_submit_add_bank_card).performClick();
        toast(toast);
    }

    @Test
    public void aCardAddedShowsWhenTheScreenOpensAgainAndCanBeChanged() throws Exception {
        StandIn.logIn("13800000002", "abc123");
        // This user's tab shows a balance of 20, and the same MainActivity is reused for every
        // open of the card screen below.
        MainActivity main = StandIn.mineTab(R.id.tv_count_cash, "20");
        main.findViewById(R.id.rl_my_bank_card).performClick();
        AddBankCardActivity card = started(shadowOf(main).getNextStartedActivity(), AddBankCardActivity.class);
        assertEquals("添加银行卡", text(card, R.id.tv_title_header));
        submitCard(card, "李四", "建设银行上海分行", "6227000000000002", "银行卡添加成功");

        // The second open must show the card just added as hints under the 修改 header; submitting
        // new values then expects 银行卡修改成功, and a third open must show the new bank and number.
        card = cardShown(main, "李四", "建设银行上海分行", "6227000000000002");
        submitCard(card, "李四", "招商银行上海分行", "6225000000000003", "银行卡修改成功");
        cardShown(main, "李四", "招商银行上海分行", "6225000000000003");
    }

    /** Taps 申请提现 on the 我 tab and confirms on the withdraw screen it opens. */
    private static WithdrawCashActivity withdraw(MainActivity main, String shown) {
        main.findViewById(R.id.tv_apply_cash).performClick();
        // Peeking leaves the request queued, so a caller can still take it with
        // getNextStartedActivityForResult to hand the result back.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        WithdrawCashActivity screen = started(request, WithdrawCashActivity.class);
        assertEquals(shown, text(screen, R.id.tv_rmb_withdraw_cash));
        // Returns right after the confirm click without waiting, so each caller checks for itself
        // whether the screen finished or refused.
        screen.findViewById(R.id.tv_comfirm_withdraw_cash).performClick();
        return screen;
    }

    @Test
    public void aWithdrawalTakesTheBalanceOffTheMineTabAndShowsInTheLog() throws Exception {
        StandIn.logIn("13800000001", "123456");
        MainActivity main = StandIn.mineTab(R.id.tv_count_cash, "150");
        WithdrawCashActivity screen = withdraw(main, "￥150");
        // The withdrawal is answered asynchronously, so the test waits for the screen to finish
        // before reading the toast.
        StandIn.waitFor(screen::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // Robolectric does not return results on its own; the withdraw screen's result code is
        // handed to main here, and only after that does tv_count_cash read 0.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), null);
        assertEquals("0", text(main, R.id.tv_count_cash));

        StandIn.mineTab(R.id.tv_count_cash, "0"); // 服务器上的余额也已清零: 新打开的主界面显示 0

        // 提现记录: 从提现页的右上角进入, 最新的一条在最前
        main.findViewById(R.id.tv_apply_cash).performClick();
        // The balance is now 0, so the withdraw screen shows ￥0; its right header opens the
        // withdrawal log.
        screen = started(shadowOf(main).getNextStartedActivityForResult().intent, WithdrawCashActivity.class);
        assertEquals("￥0", text(screen, R.id.tv_rmb_withdraw_cash));
        screen.findViewById(R.id.tv_right_header).performClick();
        ListView log = started(shadowOf(screen).getNextStartedActivity(), WithdrawCashLogActivity.class)
                .findViewById(R.id.lv_withdraw_cash_log);
        StandIn.waitFor(() -> log.getAdapter() != null);
        // The log holds two entries; row 0 is this withdrawal's 150, shown with two decimals.
        assertEquals(2, log.getAdapter().getCount());
        TextView row = log.getAdapter().getView(0, null, log).findViewById(R.id.tv_rmb_withdraw_cash);
        assertEquals("150.00", row.getText().toString());
    }

    @Test
    public void theWithdrawalLogStopsRefreshingAndLoadingMoreWhenTheServerRefuses() throws Exception {
        StandIn.logIn("13800000001", "123456");
        // Built directly with no intent, so started's component check does not apply here.
        Activity log = Robolectric.buildActivity(WithdrawCashLogActivity.class).setup().get();
        ListView list = log.findViewById(R.id.lv_withdraw_cash_log);
        // The first load must finish before the session is dropped, so only the later refresh and
        // load-more calls meet the refusal.
        StandIn.waitFor(() -> list.getAdapter() != null);
        StandIn.reset(); // the server forgot the session: 请先登录
        // Both stops calls must return true once the server refuses.
        assertEquals(Arrays.asList(true, true), Arrays.asList(StandIn.stops(log, R.id.lv_withdraw_cash_log, 50, 400),
                StandIn.stops(log, R.id.lv_withdraw_cash_log, 400, 300)));
    }

    @Test
    public void aWithdrawalUnderTheMinimumOrWithNoCardIsRefused() throws Exception {
        // 余额 20: 提现页自己拒绝, 不发请求
        StandIn.logIn("13800000002", "abc123");
        // A balance of 20 is below the 100 the screen demands, so the screen refuses without
        // finishing.
        WithdrawCashActivity screen = withdraw(StandIn.mineTab(R.id.tv_count_cash, "20"), "￥20");
        assertEquals("100元及以上才可以提现哦", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // 余额 120 但没有银行卡: 服务器拒绝, 提现页显示它的消息
        StandIn.logIn("13800000004", "123456");
        // Logging in as another user changes the session; 120 passes the minimum, so this refusal
        // is the server's message shown as a toast.
        screen = withdraw(StandIn.mineTab(R.id.tv_count_cash, "120"), "￥120");
        toast("请先绑定银行卡");
        assertFalse(screen.isFinishing());
    }
}
