package com.dorsario.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import com.dorsario.social.wechat.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The WeChat app's part on the device: installed (with its signature), reads requests, answers. */
final class WeChatApp {
    static final String PACKAGE = "com.tencent.mm";

    static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature(signature())};
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The signing certificate the SDK checks the installed WeChat app against. */
    private static String signature() {
        try {
            return ReflectionHelpers.getStaticField(Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next request the app sent to WeChat, waiting for a background download first. */
    static Intent nextRequest(Context context) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity();
            if (started != null && started.getComponent() != null && PACKAGE.equals(started.getComponent().getPackageName())) return started;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing was sent to WeChat");
    }

    /** WeChat answers as it does: it starts the app's WXEntryActivity with the response. */
    static void answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = 1;
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, PACKAGE));
        Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
    }
}
