/*
 * Tests of RNUMengModule, looked up as "RNUMengManager", run against shadows of the analytics
 * SDK's two static entry points. Each shadowed method appends a list of its own name and the
 * arguments of interest to the shared calls list. That lets a test compare the SDK calls exactly
 * and in order. The list is static, so it is cleared before each test.
 */
package com.dorsario.umeng;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.facebook.react.bridge.JavaOnlyMap;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zendevan.bookmarket.ReactHost;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RNUMengModuleTest.ShadowUMConfigure.class, RNUMengModuleTest.ShadowMobclickAgent.class})
public class RNUMengModuleTest {
    /** What reached the analytics SDK, one list per call. */
    static final List<List<Object>> calls = new ArrayList<>();

    /** The SDK's static blocks load classes that the JVM's verifier rejects: they are skipped. */
    @Implements(UMConfigure.class)
    public static class ShadowUMConfigure {
        @Implementation protected static void __staticInitializer__() {}

        @Implementation
        protected static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
            // The push secret is not recorded, so assertions cover only the context, key, channel
            // and device type.
            calls.add(Arrays.asList("init", context, appKey, channel, deviceType));
        }
    }

    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        @Implementation protected static void __staticInitializer__() {}
        /**
         * Page mode, page start and page end each record one entry named for the call.
         */
        @Implementation protected static void setPageCollectionMode(MobclickAgent.PageMode mode) { calls.add(Arrays.asList("mode", mode)); }
        @Implementation protected static void onPageStart(String page) { calls.add(Arrays.asList("start", page)); }
        @Implementation protected static void onPageEnd(String page) { calls.add(Arrays.asList("end", page)); }
        /**
         * The three onEvent overloads are told apart by arity: id alone, id with a label, or id
         * with an argument map.
         */
        @Implementation protected static void onEvent(Context c, String id) { calls.add(Arrays.asList("event", id)); }
        @Implementation protected static void onEvent(Context c, String id, String label) { calls.add(Arrays.asList("event", id, label)); }
        @Implementation protected static void onEvent(Context c, String id, Map<String, String> args) { calls.add(Arrays.asList("event", id, args)); }
    }

    private final ReactHost host = new ReactHost();
    private final RNUMengModule module = host.module("RNUMengManager");

    @Before
    public void clear() {
        // Clearing keeps one test's calls out of the next test's expected list.
        calls.clear();
    }

    @Test
    public void practicalInitStartsTheSdkWithManifestKeyAndChannel() {
        module.practicalInit();
        // init receives the application object, the app key and channel from manifest data, and
        // the phone device type. Manual page collection is set only after init.
        assertEquals(Arrays.asList("init", host.app, "umeng-app-key", "official", UMConfigure.DEVICE_TYPE_PHONE), calls.get(0));
        assertEquals(Arrays.asList("mode", MobclickAgent.PageMode.MANUAL), calls.get(1));
    }

    @Test
    public void pagesAndEventsReachTheSdk() {
        module.onPageStart("Home");
        module.onPageEnd("Home");
        // A label is passed as the third argument. An args map keeps only its string values, so
        // {book: "b1", page: 3} reaches the SDK as {book: "b1"}.
        module.onEvent(JavaOnlyMap.of("eventId", "buy", "label", "book-1"));
        module.onEvent(JavaOnlyMap.of("eventId", "read", "args", JavaOnlyMap.of("book", "b1", "page", 3)));
        // With no string value left in args, the event is sent with the id alone. A map with no
        // eventId sends nothing at all.
        module.onEvent(JavaOnlyMap.of("eventId", "open", "args", JavaOnlyMap.of("page", 3)));
        module.onEvent(JavaOnlyMap.of("label", "no id"));
        assertEquals(Arrays.asList(
                Arrays.asList("start", "Home"),
                Arrays.asList("end", "Home"),
                Arrays.asList("event", "buy", "book-1"),
                Arrays.asList("event", "read", Map.of("book", "b1")),
                Arrays.asList("event", "open")), calls);
    }
}
