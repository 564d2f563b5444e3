/*
 * Robolectric tests for buying play time from the game-details screen. details() opens the screen
 * for a game id and hooks activity starts, so each launch of the payment activity is kept in pay.
 * That hook also decides the payment result: it is paid only when the test sets paid and the
 * catalogue server marks the order paid. The tests cover four products: game 2 with one product
 * ordered directly, game 3 with a monthly-card poster, game 4 with a focus-picked product list,
 * and game 99, which has no data.
 */
package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PurchaseTest {
    /**
     * Payment intents seen in the current test; JUnit's fresh instance per test keeps it empty at
     * the start.
     */
    final List<Intent> pay = new ArrayList<>();
    /**
     * Read by the hook when a payment starts, so setting it to true only affects later payments.
     */
    boolean paid;

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    /**
     * The hook is set after launch but before the 2 s wait, so every payment started from the
     * screen is caught.
     */
    TvRunner details(int gameId) throws Exception {
        TvRunner tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class)
                .putExtra("gameid", gameId));
        tv.onStart = i -> {
            if (i.getComponent().getClassName().equals(DangBeiPayActivity.class.getName())) {
                pay.add(i);
                DangBeiPayActivity.paidForTest = paid && TvRunner.catalogue.markPaid(i.getStringExtra("order"));
            }
        };
        return tv.play("wait 2");
    }


    @Test
    public void oneProductOfCountOneIsOrderedAndUnpaidFails() throws Exception {
        // With a single product, OK on the details screen goes straight to payment for p201 with
        // an order number starting with MC.
        TvRunner tv = details(2).play("ok", "wait 2");
        assertEquals("p201", pay.get(0).getStringExtra("PID"));
        assertTrue(pay.get(0).getStringExtra("order").startsWith("MC"));
        assertTrue(tv.activity() instanceof GameDetailsActivity);
        assertEquals("支付失败，请重试！", ShadowToast.getTextOfLatestToast());
        // A failed payment adds no time, so the remaining time stays at 0 minutes.
        assertTrue(tv.shown().contains("剩余时间：0分钟"));
    }

    @Test
    public void monthlyCardShowsPosterOkOrEnterOrdersBackDoesNotThenPaid() throws Exception {
        // Game 3's product opens the monthly-card poster page first; leaving it with back starts
        // no payment.
        TvRunner tv = details(3).play("ok", "wait 2");
        assertTrue(tv.activity() instanceof BuyGameMonthActivity);
        assertTrue(((ImageView) tv.activity().findViewById(R.id.buy_game_monthly)).getDrawable() != null);
        tv.play("back", "wait 1");
        assertTrue(tv.activity() instanceof GameDetailsActivity);
        assertEquals(0, pay.size());
        // The first OK reopens the poster; the second, on the poster, starts the payment for p301.
        tv.play("ok", "wait 2", "ok", "wait 2");
        assertEquals("p301", pay.get(0).getStringExtra("PID"));
        tv.play("ok", "wait 2");
        // ENTER is sent as a raw key event to show it orders just as OK does; the count becomes 2.
        tv.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        tv.play("wait 2");
        assertEquals(2, pay.size());
        assertEquals("支付失败，请重试！", ShadowToast.getTextOfLatestToast());

        // a paid answer (set by the test only, with the order marked paid on the server)
        paid = true;
        try {
            tv.play("ok", "wait 2", "ok", "wait 2");
        } finally {
            DangBeiPayActivity.paidForTest = false;
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // the time left comes with the server's reply on its own thread: wait for it in short steps
        for (int i = 0; i < 100 && !tv.shown().contains("剩余时间：1800分钟"); i++) {
            tv.pass(50);
        }
        assertTrue(tv.shown(), tv.shown().contains("剩余时间：1800分钟"));
    }

    @Test
    public void severalProductsArePickedByFocus() throws Exception {
        TvRunner tv = details(4).play("ok", "wait 2");
        assertTrue(tv.activity() instanceof BuyGameActivity);
        // Products are laid out side by side; focus on the first shows its name, price and
        // description.
        assertTrue(tv.shown().contains("魔域传说 月卡\n30.00元\n魔域传说 1小时\n畅玩魔域传说1小时"));
        tv.play("right");
        assertTrue(tv.shown().contains("魔域传说 10小时\n畅玩魔域传说10小时"));
        tv.play("back", "wait 1");
        assertTrue(tv.activity() instanceof GameDetailsActivity);
        assertEquals(0, pay.size());
        // Moving right before OK picks the second product, so the payment carries p402.
        tv.play("ok", "wait 2", "right", "ok", "wait 2");
        assertEquals("p402", pay.get(0).getStringExtra("PID"));
    }

    @Test
    public void playerOutOfTimeOpensProductsAndFailedLoadShowsError() throws Exception {
        TvRunner tv = details(4);
        // Result code 7 delivered to the details screen makes it open the product page for the
        // same game id.
        shadowOf(tv.activity()).callOnActivityResult(1, 7, null);
        tv.play("wait 2");
        assertTrue(tv.activity() instanceof BuyGameActivity);
        assertEquals(4, tv.activity().getIntent().getIntExtra("gameid", -1));
        // Game 99 has no data, so loading its products fails: the toast joins the server's message
        // with the order failure, and the details screen stays.
        tv = details(99);
        shadowOf(tv.activity()).callOnActivityResult(1, 7, null);
        tv.play("wait 2");
        assertTrue(tv.activity() instanceof GameDetailsActivity);
        assertTrue(ShadowToast.showedToast("内容不存在:订购失败"));
    }

    @Test
    public void purchasePageClosedWithoutAResultReturnsToTheDetails() throws Exception {
        TvRunner tv = details(4).play("ok", "wait 2");
        assertTrue(tv.activity() instanceof BuyGameActivity);
        tv.play("network off", "wait 1", "ok", "wait 1"); // the network-lost dialog's OK closes the page
        assertTrue(tv.activity() instanceof GameDetailsActivity);
        assertEquals(0, pay.size());
        // Network is turned back on so the tests after this one start connected.
        tv.play("network on");
    }
}
