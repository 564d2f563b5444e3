package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the DangBei pay SDK's payment screen, which no registry serves. It reads the order
 * that PayPlugin puts in the intent and always answers unpaid: RESULT_OK with "back" = 2, a failed
 * payment (the callers read 1 as paid, 0 as no answer), and the order number as "Out_trade_no".
 * Only a test's own call may set paidForTest to make it answer paid ("back" = 1); nothing in the
 * app or the runner sets it.
 */
public class DangBeiPayActivity extends Activity {

    /** Set only by tests. */
    public static boolean paidForTest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String order = extras.getString("order");
        Log.d("DangBeiPayActivity", "pay PID=" + extras.get("PID") + " Pname=" + extras.get("Pname")
                + " Pprice=" + extras.get("Pprice") + " Pdesc=" + extras.get("Pdesc")
                + " Pchannel=" + extras.get("Pchannel") + " order=" + order);
        Intent result = new Intent();
        result.putExtra("back", paidForTest ? 1 : 2);
        result.putExtra("Out_trade_no", order);
        setResult(RESULT_OK, result);
        finish();
    }
}
