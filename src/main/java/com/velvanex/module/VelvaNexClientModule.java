/*
 * Exposes a customer-service SDK to React Native JavaScript: UdeskInitKey keeps the domain, app
 * keys and user token, and UdeskSDKManager receives product data, customer fields and chat-entry
 * calls. User changes go through initUdeskUserToken, where null token and name stand for a guest.
 * Maps from JavaScript are checked for null and emptiness before any SDK call.
 */
package com.velvanex.module;

import android.text.TextUtils;

import cn.udesk.PreferenceHelper;
import cn.udesk.UdeskSDKManager;
import cn.udesk.model.UdeskCommodityItem;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.velvanex.udesk.UdeskConstants;
import com.velvanex.udesk.UdeskInitKey;

import java.util.HashMap;
import java.util.Map;

public class VelvaNexClientModule extends ReactContextBaseJavaModule {

    public VelvaNexClientModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "VelvaNexClientSingleModule";
    }


    /**
     * Udesk 初始化方法
     * <p>
     * 参数说明：
     *
     * @param urlStr：       udesk 域名。
     * @param appId：        Udesk后台提供。
     * @param appSecurity：  Udesk后台提供。
     */
    @ReactMethod
    public void initUdestNativeSdk(String urlStr, String appId, String appSecurity) {
        // The keys are stored first because initUdeskInitKey works from them; it is given the
        // application context rather than the React context.
        UdeskInitKey.getInstance().setInitKeys(urlStr, appId, appSecurity);
        UdeskInitKey.getInstance().initUdeskInitKey(getReactApplicationContext().getApplicationContext());
    }


    /**
     * 以访客身份初始化用户 token，参数未使用
     *
     * @param info
     * @param token
     * @param lang
     */
    @ReactMethod
    public void initUdestChat(String info, String token, String lang) {
        // All three arguments are ignored; this is the same null-token, null-name call that
        // logoutUdeskUserAndSwitchToGuest makes.
        UdeskInitKey.getInstance().initUdeskUserToken(getReactApplicationContext(), null, null);
    }


    /**
     * 设置商品信息，非必须；map 为空时清除商品信息
     */
    @ReactMethod
    public void setProductInfo(ReadableMap readableMap) {
        // A non-empty map replaces the commodity with an item holding only the keys present, so a
        // map with just title leaves image and url unset; a null or empty map passes null to clear
        // it.
        if (readableMap != null && readableMap.keySetIterator().hasNextKey()) {
            // 实例化 model
            UdeskCommodityItem item = new UdeskCommodityItem();
            if (readableMap.hasKey("title")) {
                item.setTitle(readableMap.getString("title"));
            }
            if (readableMap.hasKey("image")) {
                item.setImageUrl(readableMap.getString("image"));
            }
            if (readableMap.hasKey("url")) {
                item.setUrl(readableMap.getString("url"));
            }
            UdeskSDKManager.getInstance().setCommodity(item);
        } else {
            UdeskSDKManager.getInstance().setCommodity(null);
        }
    }


    /**
     * 获取消息数量
     */
    @ReactMethod
    public void getUnReadCount(Promise promise) {
        // Resolves with the SDK's unread count for the current connection; nothing happens when no
        // promise is given.
        if (promise != null) {
            promise.resolve(UdeskSDKManager.getInstance().getCurrentConnectUnReadMsgCount());
        }
    }


    /**
     * 设置用户信息。
     * 支持的字段：c_name、c_desc、c_email、c_phone、web_token，空值会被忽略。
     * web_token 同时用于更新 SDK 用户 token。
     */
    @ReactMethod
    public void setCustomerInfo(ReadableMap readableMap) {
        // JavaScript keys are renamed for the SDK: c_name to nick_name, c_desc to description,
        // c_phone to cellphone, c_email to email, web_token to sdk_token. Missing or empty values
        // are left out, yet the info map is still sent even if every field was empty; a null or
        // empty input sends nothing.
        if (readableMap != null && readableMap.keySetIterator().hasNextKey()) {
            Map<String, String> info = new HashMap<>();
            if (readableMap.hasKey("c_name")) {
                String nickName = readableMap.getString("c_name");
                if (!TextUtils.isEmpty(nickName)) {
                    info.put("nick_name", readableMap.getString("c_name"));
                }
            }
            if (readableMap.hasKey("c_desc")) {
                String description = readableMap.getString("c_desc");
                if (!TextUtils.isEmpty(description)) {
                    info.put("description", readableMap.getString("c_desc"));
                }
            }
            if (readableMap.hasKey("c_phone")) {
                String cellphone = readableMap.getString("c_phone");
                if (!TextUtils.isEmpty(cellphone)) {
                    info.put("cellphone", readableMap.getString("c_phone"));
                }
            }
            if (readableMap.hasKey("c_email")) {
                String email = readableMap.getString("c_email");
                if (!TextUtils.isEmpty(email)) {
                    info.put("email", readableMap.getString("c_email"));
                }
            }
            if (readableMap.hasKey("web_token")) {
                String token = readableMap.getString("web_token");
                if (!TextUtils.isEmpty(token)) {
                    PreferenceHelper.readString(getReactApplicationContext(), UdeskInitKey.INIT_BASE_NAME, UdeskInitKey.SDK_TOKEN_KEY);
                    info.put("sdk_token", readableMap.getString("web_token"));
                    // A non-empty web_token also re-inits the user token, passing c_name as the
                    // name and true as the last argument.
                    UdeskInitKey.getInstance().initUdeskUserToken(getReactApplicationContext(), readableMap.getString("web_token"), readableMap.getString("c_name"), true);
                }
            }
            UdeskSDKManager.getInstance().setUpdateUserinfo(info);
        }
    }


    /**
     * 直接进入聊天页面
     */
    @ReactMethod
    public void gotoChatPageDefault() {
        UdeskSDKManager.getInstance().entryChat(getReactApplicationContext());
    }

    /**
     * 指定客服组id，agentId入口聊天
     *
     * @param groupId      客服组id
     * @param agentId      指定客服id
     * @param isConfirmGroupId  true 是指定客服组入口，false 是自动分配入口
     */

    @ReactMethod
    public void gotoChatPageWithGroupId(String groupId, String agentId, boolean isConfirmGroupId) {
        // Only both being empty stops the call; either groupId or agentId alone may be empty and
        // is still passed on.
        if (TextUtils.isEmpty(groupId) && TextUtils.isEmpty(agentId)) {
            UdeskConstants.logcat("groupId and agentId should not empty");
            return;
        }
        if (isConfirmGroupId) {// 指定groupId
            UdeskSDKManager.getInstance().entryChatComfireGroupId(getReactApplicationContext(), groupId, agentId);
        } else {
            // 自动分配进入
            UdeskSDKManager.getInstance().autoLanuchChatById(getReactApplicationContext(), groupId, agentId);
        }
    }

    /**
     * 退出当前 Udesk 用户并切换为访客
     */
    @ReactMethod
    public void logoutUdeskUserAndSwitchToGuest() {
        // Ends the SDK session, clears the stored user, then re-inits with a null token and name,
        // as initUdestChat does.
        UdeskSDKManager.getInstance().logoutUdesk();
        UdeskInitKey.getInstance().clearUdeskUser(getReactApplicationContext());
        UdeskInitKey.getInstance().initUdeskUserToken(getReactApplicationContext(), null, null);
    }
}
