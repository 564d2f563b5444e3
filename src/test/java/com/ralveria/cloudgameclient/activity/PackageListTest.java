/*
 * Robolectric tests for the game-package screen, which lists a package's games and buys the whole
 * package through the payment activity. pack() opens the screen for one package id and hooks each
 * activity start. Starts of the payment activity are recorded in pay, so the tests can read the
 * product id and price sent out. Whether the payment reports success is set from the test's flag
 * and the catalogue server's markPaid answer.
 */
package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dangbei.dangbeipaysdknew.DangBeiPayActivity;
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
public class PackageListTest {
    /**
     * A new instance is made for each test, so this list starts empty in every test and only holds
     * that test's payment starts.
     */
    final List<Intent> pay = new ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    /**
     * Launches PackageListActivity for the package id and installs the start hook before the 2 s
     * wait, so payment starts made later by the script are caught.
     */
    TvRunner pack(String pid, boolean paid) throws Exception {
        TvRunner tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), PackageListActivity.class)
                .putExtra("packageid", pid));
        tv.onStart = i -> {
            if (i.getComponent().getClassName().equals(DangBeiPayActivity.class.getName())) {
                pay.add(i);
                // Because of the short-circuit, an unpaid run never calls markPaid, and the
                // server's order stays unpaid.
                DangBeiPayActivity.paidForTest = paid && TvRunner.catalogue.markPaid(i.getStringExtra("order"));
            }
        };
        return tv.play("wait 2");
    }

    @Test
    public void packageShowsItsGamesAndIsBought() throws Exception {
        TvRunner tv = pack("k1", false);
        assertTrue(tv.shown().startsWith("经典合集\n"));
        assertTrue(tv.shown().contains("19.90元\n购买游戏包\n星际战场\n极速赛车\n王者对决"));
        tv.play("ok", "wait 2");
        assertEquals("k1", pay.get(0).getStringExtra("PID"));
        assertEquals("19.90", pay.get(0).getStringExtra("Pprice"));
        assertEquals("支付失败，请重试！", ShadowToast.getTextOfLatestToast());
        tv.play("down", "ok", "wait 1");
        assertTrue(tv.activity() instanceof GameDetailsActivity);
        assertEquals(3, tv.activity().getIntent().getIntExtra("gameid", -1));
    }

    @Test
    public void paidPackageIsReloadedAsOrdered() throws Exception {
        TvRunner tv = pack("k2", true);
        try {
            tv.play("ok", "wait 2");
        } finally {
            // The flag is static, so it is reset here even if the script throws; otherwise later
            // tests would see a paid answer.
            DangBeiPayActivity.paidForTest = false;
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(tv.shown().contains("15.00元\n已购买"));
        tv.play("ok", "wait 2");
        // Still 1 after a second OK on the bought package: once reloaded as ordered, it no longer
        // starts a payment.
        assertEquals(1, pay.size());
    }
}
