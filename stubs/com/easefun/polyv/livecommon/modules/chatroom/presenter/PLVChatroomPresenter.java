/*
 * Stand-in for the live-video SDK's chat-room presenter, a sign-in service (no registry serves the
 * SDK): it hands itself to its view, and a login after init signs the viewer in at once (there is
 * no chat server), telling the view and keeping the viewer as the chat user. A message the viewer
 * sends comes back to the view as the viewer's speak event, as the chat server would send it.
 */
package com.easefun.polyv.livecommon.modules.chatroom.presenter;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.livecommon.modules.chatroom.contract.IPLVChatroomContract;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

public class PLVChatroomPresenter implements IPLVChatroomContract.IChatroomPresenter {

    private final IPLVChatroomContract.IChatroomView view;
    private final String viewerId;
    private final String viewerName;
    private boolean inited;

    public PLVChatroomPresenter(IPLVChatroomContract.IChatroomView view, String viewerId, String viewerName) {
        this.view = view;
        this.viewerId = viewerId;
        this.viewerName = viewerName;
        view.setPresenter(this);
    }

    @Override
    public void init() {
        inited = true;
    }

    @Override
    public void setAllowChildRoom(boolean allow) {
    }

    @Override
    public void login() {
        if (!inited) {
            view.handleLoginFailed(new IllegalStateException("chat room not initialised"));
            return;
        }
        view.handleLoginIng(false);
        PolyvChatManager.getInstance().userId = viewerId;
        view.handleLoginSuccess(false);
    }

    public void sendChatMessage(String content) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", viewerId);
        user.addProperty("nick", viewerName);
        user.addProperty("userType", "student");
        JsonObject speak = new JsonObject();
        speak.add("user", user);
        speak.addProperty("content", content);
        view.onSpeakEvent(new Gson().fromJson(speak, PolyvSpeakEvent.class));
    }
}
