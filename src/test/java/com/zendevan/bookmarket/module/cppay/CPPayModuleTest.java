/*
 * Exercises the payment module through the registry: the installed-app check against the shadow
 * package manager, and the pay flow from the intent the module starts, through the payment
 * screen's answer delivered to MainActivity, to the promise the module settles. JUnit builds a new
 * instance per test, so each test gets a fresh ReactHost.
 */
package com.zendevan.bookmarket.module.cppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import com.chinapay.mobilepayment.global.ResultInfo;
import com.facebook.react.bridge.JavaOnlyMap;
import com.zendevan.bookmarket.MainActivity;
import com.zendevan.bookmarket.PromiseRecorder;
import com.zendevan.bookmarket.ReactHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CPPayModuleTest {
    private final ReactHost host = new ReactHost();
    private final CPPayModule module = host.module("CPPayModule");

    @Test
    public void installedAsksForThePaymentApp() {
        PromiseRecorder before = new PromiseRecorder();
        module.isUPPaymentAppInstalled(new JavaOnlyMap(), before);
        // With no such package installed, the promise resolves to false rather than rejecting.
        assertEquals(false, before.value);
        PackageInfo paymentApp = new PackageInfo();
        paymentApp.packageName = "com.unionpay";
        // Installing a package under the name the module checks turns the same call's answer to
        // true.
        shadowOf(host.app.getPackageManager()).installPackage(paymentApp);
        PromiseRecorder after = new PromiseRecorder();
        module.isUPPaymentAppInstalled(new JavaOnlyMap(), after);
        assertEquals(true, after.value);
    }

    @Test
    public void paymentResultComesBackThroughMainActivity() {
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Makes MainActivity the context's current activity before the module starts the
            // payment screen for a result.
            host.context.onHostResume(c.get());
            PromiseRecorder unpaid = new PromiseRecorder();
            module.payWithOrderInfo(JavaOnlyMap.of("mode", "00", "orderStr", "order-1"), unpaid);
            ShadowActivity.IntentForResult request = shadowOf(c.get()).getNextStartedActivityForResult();
            // Request code 100 and the two extras come straight from the order map: orderStr
            // becomes orderInfo, mode stays mode.
            assertEquals(100, request.requestCode);
            assertEquals("order-1", request.intent.getStringExtra("orderInfo"));
            assertEquals("00", request.intent.getStringExtra("mode"));

            // the payment screen runs and answers; its answer reaches MainActivity.onActivityResult
            Activity payment = Robolectric.buildActivity(com.chinapay.mobilepayment.activity.MainActivity.class, request.intent).setup().get();
            assertTrue(payment.isFinishing());
            // receiveResult hands the payment screen's own result code and intent to
            // MainActivity's onActivityResult; the promise settling shows the result was passed on
            // to the module.
            shadowOf(c.get()).receiveResult(request.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
            assertTrue(unpaid.settled);
            // This answer settles the promise as a rejection whose message names the order.
            assertTrue(unpaid.errorMessage.contains("order-1"));

            PromiseRecorder paid = new PromiseRecorder();
            module.payWithOrderInfo(JavaOnlyMap.of("mode", "00", "orderStr", "order-2"), paid);
            Intent answer = new Intent().putExtra("resultInfo", new ResultInfo("0000", "ok"));
            shadowOf(c.get()).receiveResult(shadowOf(c.get()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
            assertEquals(true, paid.value);
            // The second result leaves the first promise without a value, so it did not reach that
            // already settled promise.
            assertFalse(unpaid.value != null);
        }
    }
}
