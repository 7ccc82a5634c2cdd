/*
 * Robolectric tests of the JS share module, the WeChat channel and the Sina message builder.
 * WeChatApp plays WeChat's part on the device: install makes it visible with the expected
 * signature, nextRequest waits for the intent the SDK sends, and answer replays a response into
 * WXEntryActivity. That replayed response is what settles a pending promise or channel callback. A
 * MockWebServer serves generated PNGs so that image and webpage shares go through the download
 * path. Error outcomes are compared by the channel's numeric error codes.
 */
package com.dorsario.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import com.dorsario.social.base.ITerminusSocialCallback;
import com.dorsario.social.base.TerminusSocialManager;
import com.dorsario.social.base.model.ITerminusSocialModel;
import com.dorsario.social.base.model.TerminusSocialShareModel;
import com.dorsario.social.share.RCTShareModule;
import com.dorsario.social.wechat.TerminusSocialWechatChannel;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.zendevan.bookmarket.PromiseRecorder;
import com.zendevan.bookmarket.ReactHost;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SocialShareModuleTest {
    private final ReactHost host = new ReactHost();
    private final RCTShareModule module = host.module("SocialShareModule");
    /**
     * Each test instance gets its own server. It is started only by tests that serve images, and
     * it is shut down after every test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** A noisy 300x300 PNG, far over WeChat's 32 KB for a thumbnail. */
    private String serveImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Seed 1 makes the image bytes identical on every run. Per-pixel noise keeps PNG
        // compression from shrinking 300 by 300 pixels below 32 KB.
        Random random = new Random(1);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Exactly one response is queued per call, so every share that downloads an image needs
        // its own serveImage call.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        return server.url("/cover.png").toString();
    }

    private PromiseRecorder share(Object... keysAndValues) {
        PromiseRecorder promise = new PromiseRecorder();
        // JavaOnlyMap.of reads its arguments as alternating keys and values, so share("channel",
        // "wechat") becomes {channel: "wechat"}.
        module.share(JavaOnlyMap.of(keysAndValues), promise);
        return promise;
    }

    private static SendMessageToWX.Req sharedRequest(Intent intent) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The request is rebuilt from the intent's extras, the same way WeChat reads what the SDK
        // sent.
        req.fromBundle(intent.getExtras());
        return req;
    }

    /** Records what a channel call ends in. */
    static final class Outcome implements ITerminusSocialCallback {
        ReadableMap result;
        String errorCode;
        /**
         * formatForRCT turns the channel's result into the map that JS would receive.
         */
        @Override public void onComplete(ITerminusSocialModel r) { result = r.formatForRCT(); }
        @Override public void onError(String code, Exception e) { errorCode = code; }
    }

    @Test
    public void channelInfoListsWechatAndWhetherItIsInstalled() {
        PromiseRecorder before = new PromiseRecorder();
        module.getChannelInfo(before);
        // Before WeChat is installed, exactly one channel, "wechat", is listed, with
        // "wechat_circle" as its sub-channel and sharing unsupported.
        ReadableMap wechat = ((ReadableArray) before.value).getMap(0);
        assertEquals(1, ((ReadableArray) before.value).size());
        assertEquals("wechat", wechat.getString("channelName"));
        assertFalse(wechat.getBoolean("supportShare"));
        assertEquals("wechat_circle", wechat.getArray("subChannel").getString(0));

        WeChatApp.install(host.app);
        PromiseRecorder after = new PromiseRecorder();
        module.getChannelInfo(after);
        ReadableMap installed = ((ReadableArray) after.value).getMap(0);
        // After installing, the installed, support, login and share flags are all expected to be
        // true.
        assertTrue(installed.getBoolean("channelAppInstall") && installed.getBoolean("channelSupport")
                && installed.getBoolean("supportLogin") && installed.getBoolean("supportShare"));
    }

    @Test
    public void textShareIsSentAndSettlesWhenWeChatAnswers() throws Exception {
        WeChatApp.install(host.app);
        PromiseRecorder promise = share("channel", "wechat", "shareType", "text", "title", "T", "content", "Read this");
        SendMessageToWX.Req req = sharedRequest(WeChatApp.nextRequest(host.app));
        // Channel "wechat" maps to the chat-session scene, while "wechat_circle" maps to the
        // timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Read this", ((WXTextObject) req.message.mediaObject).text);
        // The promise stays pending until WeChat answers; sending the request alone does not
        // settle it.
        assertFalse(promise.settled);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // An ERR_OK answer resolves the promise with success set to true.
        WeChatApp.answer(resp);
        assertTrue(((ReadableMap) promise.value).getBoolean("success"));
    }

    @Test
    public void imageAndWebpageSharesDownloadTheImageFirst() throws Exception {
        WeChatApp.install(host.app);
        server.start();
        share("channel", "wechat_circle", "shareType", "webpage", "title", "T", "url", "https://book.example/1", "image", serveImage());
        SendMessageToWX.Req req = sharedRequest(WeChatApp.nextRequest(host.app));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://book.example/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The webpage thumbnail must be non-empty and at most 32,000 bytes, even though the served
        // PNG is larger. The image share below keeps full image data above that size.
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32_000);

        share("channel", "wechat", "shareType", "image", "image", serveImage());
        WXImageObject image = (WXImageObject) sharedRequest(WeChatApp.nextRequest(host.app)).message.mediaObject;
        assertTrue(image.imageData.length > 32_000);
    }

    @Test
    public void shareErrors() throws Exception {
        // An unknown channel rejects with a message naming the channel. "wechat" rejects with code
        // "10001" while WeChat is not yet installed.
        assertTrue(share("channel", "qq", "shareType", "text", "content", "x").errorMessage.contains("cannot found channel: qq"));
        assertEquals("10001", share("channel", "wechat", "shareType", "text", "content", "x").errorCode);

        Outcome uninitialised = new Outcome();
        // A new channel that never went through channelInit reports "10003" through the callback
        // rather than a promise.
        new TerminusSocialWechatChannel().share(new TerminusSocialShareModel(JavaOnlyMap.of("shareType", "text", "content", "x")), uninitialised);
        assertEquals("10003", uninitialised.errorCode);

        WeChatApp.install(host.app);
        // Both a text share with no content and the unsupported "video" type fail with "10007"
        // before anything is sent.
        assertEquals("10007", share("channel", "wechat", "shareType", "text", "title", "no content").errorCode);
        assertEquals("10007", share("channel", "wechat", "shareType", "video", "url", "u").errorCode);

        PromiseRecorder refused = share("channel", "wechat", "shareType", "text", "content", "x");
        WeChatApp.nextRequest(host.app);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.errStr = "cancelled";
        WeChatApp.answer(resp);
        // Any answer other than ERR_OK, here a user cancel, rejects the promise with "10000".
        assertEquals("10000", refused.errorCode);
    }

    @Test
    public void loginAnswersWithTheCodeAndLogoutIsUnsupported() throws Exception {
        WeChatApp.install(host.app);
        TerminusSocialWechatChannel wechat = (TerminusSocialWechatChannel) TerminusSocialManager.getInstance().getChannelByName("wechat");
        Outcome login = new Outcome();
        wechat.login(null, login);
        SendAuth.Req req = new SendAuth.Req();
        req.fromBundle(WeChatApp.nextRequest(host.app).getExtras());
        // Login sends an auth request with the "snsapi_userinfo" scope. The code from WeChat's
        // answer is returned under "code".
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        WeChatApp.answer(resp);
        assertEquals("auth-code-1", login.result.getString("code"));

        Outcome logout = new Outcome();
        wechat.logout(logout);
        // Logout is not supported and always reports "10002".
        assertEquals("10002", logout.errorCode);
    }

    @Test
    public void sinaMessagesForTextImageAndWebpage() throws Exception {
        server.start();
        // One-element arrays let the anonymous callback store results that the test reads
        // afterwards.
        WeiboMultiMessage[] built = new WeiboMultiMessage[1];
        String[] failed = new String[1];
        com.dorsario.social.sina.share.ShareTools.SinaShareMessageCreateCallback callback = new com.dorsario.social.sina.share.ShareTools.SinaShareMessageCreateCallback() {
            @Override public void onSuccess(WeiboMultiMessage message) { built[0] = message; }
            @Override public void onFailed(String code, String message, Exception e) { failed[0] = code; }
        };
        com.dorsario.social.sina.share.ShareTools.createSinaShareMessage(new TerminusSocialShareModel(JavaOnlyMap.of("shareType", "text", "title", "T", "content", "C")), callback);
        // A text message is built before createSinaShareMessage returns, so it can be checked
        // immediately.
        assertEquals("C", built[0].textObject.text);

        built[0] = null;
        com.dorsario.social.sina.share.ShareTools.createSinaShareMessage(new TerminusSocialShareModel(JavaOnlyMap.of("shareType", "webpage", "url", "https://book.example/2", "image", serveImage())), callback);
        // A webpage message waits for its image download. The loop idles the main looper up to 500
        // times, 10 ms apart (about five seconds), until the callback fires.
        for (int i = 0; i < 500 && built[0] == null; i++) { Shadows.shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
        assertEquals("https://book.example/2", ((WebpageObject) built[0].mediaObject).actionUrl);
        assertTrue(built[0].imageObject.imageData.length > 0);

        com.dorsario.social.sina.share.ShareTools.createSinaShareMessage(new TerminusSocialShareModel(JavaOnlyMap.of("shareType", "miniProgram", "userName", "gh_1")), callback);
        // The Sina builder rejects the mini-program type with "10007".
        assertEquals("10007", failed[0]);
    }
}
