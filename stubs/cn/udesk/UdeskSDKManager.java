/*
 * Stand-in for the customer-service chat SDK (no registry serves it): it keeps the keys, the
 * signed-in user, the product card and the user info it is given, and opens a stand-in chat
 * screen. With no chat server behind it no message arrives, so the unread count is only reset
 * (opening the chat, a new user, logout).
 */
package cn.udesk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import cn.udesk.activity.UdeskChatActivity;
import cn.udesk.model.UdeskCommodityItem;

public class UdeskSDKManager {

    private static final UdeskSDKManager INSTANCE = new UdeskSDKManager();

    private String domain;
    private String appKey;
    private String appId;
    private String userToken;
    private String nickName;
    private UdeskCommodityItem commodity;
    private final Map<String, String> userInfo = new HashMap<>();
    private int unreadMessages;

    public static UdeskSDKManager getInstance() {
        return INSTANCE;
    }

    public void initApiKey(Context context, String domain, String appKey, String appId) {
        this.domain = domain;
        this.appKey = appKey;
        this.appId = appId;
    }

    public void setUserToken(String token, String nickName) {
        if (!token.equals(userToken)) {
            unreadMessages = 0;
        }
        this.userToken = token;
        this.nickName = nickName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setCommodity(UdeskCommodityItem commodity) {
        this.commodity = commodity;
    }

    public UdeskCommodityItem getCommodity() {
        return commodity;
    }

    public void setUpdateUserinfo(Map<String, String> info) {
        userInfo.putAll(info);
    }

    public Map<String, String> getUserInfo() {
        return userInfo;
    }

    public int getCurrentConnectUnReadMsgCount() {
        return unreadMessages;
    }

    public void entryChat(Context context) {
        openChat(context, null, null);
    }

    public void entryChatComfireGroupId(Context context, String groupId, String agentId) {
        openChat(context, groupId, agentId);
    }

    public void autoLanuchChatById(Context context, String groupId, String agentId) {
        openChat(context, groupId, agentId);
    }

    public void logoutUdesk() {
        userToken = null;
        nickName = null;
        userInfo.clear();
        unreadMessages = 0;
    }

    private void openChat(Context context, String groupId, String agentId) {
        unreadMessages = 0;
        Intent intent = new Intent(context, UdeskChatActivity.class)
                .putExtra(UdeskChatActivity.GROUP_ID, groupId)
                .putExtra(UdeskChatActivity.AGENT_ID, agentId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
