/*
 * Billing stand-in for the payment SDK's payment screen (no registry serves the SDK): it takes no
 * payment and always finishes unpaid, with a ResultInfo whose code is not "0000".
 */
package com.chinapay.mobilepayment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.chinapay.mobilepayment.global.ResultInfo;

public class MainActivity extends Activity {

    public static final String UNPAID_CODE = "9999";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultInfo info = new ResultInfo(UNPAID_CODE, "not paid: order " + getIntent().getStringExtra("orderInfo"));
        setResult(RESULT_OK, new Intent().putExtra("resultInfo", info));
        finish();
    }
}
