/*
 * Robolectric tests check the chat-support bridge module by calling its methods and then
 * inspecting the shared UdeskSDKManager instance, the stored preferences and the activities
 * started on the application. They cover SDK setup with a stable guest token, product card fields,
 * customer field renaming with sign-in, logout back to guest, and how group or agent ids are
 * passed into the chat screen's intent.
 */
package com.velvanex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import cn.udesk.PreferenceHelper;
import cn.udesk.UdeskSDKManager;
import cn.udesk.activity.UdeskChatActivity;
import cn.udesk.model.UdeskCommodityItem;
import com.facebook.react.bridge.JavaOnlyMap;
import com.zendevan.bookmarket.PromiseRecorder;
import com.zendevan.bookmarket.ReactHost;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VelvaNexClientModuleTest {
    private final ReactHost host = new ReactHost();
    private final VelvaNexClientModule module = host.module("VelvaNexClientSingleModule");
    private final UdeskSDKManager sdk = UdeskSDKManager.getInstance();
    private final ShadowApplication app = shadowOf(host.app);

    /**
     * Reads the signed-in token the SDK keeps under "sdktoken" in its "init_base_name"
     * preferences; null once logged out.
     */
    private String storedUserToken() {
        return PreferenceHelper.readString(host.app, "init_base_name", "sdktoken");
    }

    @Test
    public void guestChatOpensTheChatScreen() {
        module.initUdestNativeSdk("help.example.com", "app-1", "secret-1");
        assertEquals("app-1", ReflectionHelpers.getField(sdk, "appId"));
        assertEquals("secret-1", ReflectionHelpers.getField(sdk, "appKey"));
        // Null arguments start a guest session; the second call must reuse that guest token rather
        // than create a new one.
        module.initUdestChat(null, null, null);
        String guest = sdk.getUserToken();
        assertNotNull(guest);
        module.initUdestChat(null, null, null);
        assertEquals(guest, sdk.getUserToken());

        PromiseRecorder unread = new PromiseRecorder();
        module.getUnReadCount(unread);
        assertEquals(0, unread.value);

        module.gotoChatPageDefault();
        // Opening the default chat must start exactly UdeskChatActivity on the application.
        assertEquals(UdeskChatActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productInfoFillsEachFieldAndEmptyClears() {
        module.setProductInfo(JavaOnlyMap.of("title", "Book", "image", "http://img/1.png", "url", "http://shop/1"));
        UdeskCommodityItem item = sdk.getCommodity();
        assertEquals("Book", item.getTitle());
        assertEquals("http://img/1.png", item.getImageUrl());
        assertEquals("http://shop/1", item.getUrl());
        // An empty map clears the product; the title-only map followed by null must also leave no
        // product, so null clears too.
        module.setProductInfo(new JavaOnlyMap());
        assertNull(sdk.getCommodity());
        module.setProductInfo(JavaOnlyMap.of("title", "Book"));
        module.setProductInfo(null);
        assertNull(sdk.getCommodity());
    }

    @Test
    public void customerInfoRenamesKeysSkipsEmptyAndWebTokenSignsIn() {
        // Starts signed out so the following calls build user info from scratch.
        sdk.logoutUdesk();
        // c_desc is empty and must be dropped. The others are renamed (c_name to nick_name,
        // c_phone to cellphone, c_email to email, web_token to sdk_token), and web_token also
        // becomes the signed-in token.
        module.setCustomerInfo(JavaOnlyMap.of("c_name", "Ann", "c_desc", "", "c_phone", "123", "c_email", "a@b.c", "web_token", "tok-9"));
        Map<String, String> info = sdk.getUserInfo();
        assertEquals(Map.of("nick_name", "Ann", "cellphone", "123", "email", "a@b.c", "sdk_token", "tok-9"), info);
        assertEquals("tok-9", sdk.getUserToken());
        assertEquals("tok-9", storedUserToken());

        // Logout deletes the stored sdktoken, falls back to the stored guest token and empties the
        // user info.
        module.logoutUdeskUserAndSwitchToGuest();
        assertNull(storedUserToken());
        assertEquals(PreferenceHelper.readString(host.app, "init_base_name", "guesttoken"), sdk.getUserToken());
        assertEquals(Map.of(), sdk.getUserInfo());
    }

    @Test
    public void chatWithGroupNeedsOneIdAndPassesBoth() {
        module.initUdestNativeSdk("help.example.com", "app-1", "secret-1");
        // With both ids empty no activity may start. A group id is passed as GROUP_ID, and with a
        // group id empty an agent id is passed as AGENT_ID.
        module.gotoChatPageWithGroupId("", "", true);
        assertNull(app.getNextStartedActivity());
        module.gotoChatPageWithGroupId("g1", "", true);
        Intent confirmed = app.getNextStartedActivity();
        assertEquals("g1", confirmed.getStringExtra(UdeskChatActivity.GROUP_ID));
        module.gotoChatPageWithGroupId("", "a7", false);
        assertEquals("a7", app.getNextStartedActivity().getStringExtra(UdeskChatActivity.AGENT_ID));
    }
}
