/*
 * Stand-in for the live-video SDK's chat-room presenter, a sign-in service (no registry serves the
 * SDK): it hands itself to its view, and a login after init signs the viewer in at once (there is
 * no chat server), telling the view and keeping the viewer as the chat user.
 */
package com.easefun.polyv.livecommon.modules.chatroom.presenter;

import com.easefun.polyv.cloudclass.chat.PolyvChatManager;
import com.easefun.polyv.livecommon.modules.chatroom.contract.IPLVChatroomContract;

public class PLVChatroomPresenter implements IPLVChatroomContract.IChatroomPresenter {

    public enum State { NEW, INITED, LOGGED_IN }

    private final IPLVChatroomContract.IChatroomView view;
    private final String viewerId;
    private boolean allowChildRoom;
    private State state = State.NEW;

    public PLVChatroomPresenter(IPLVChatroomContract.IChatroomView view, String viewerId) {
        this.view = view;
        this.viewerId = viewerId;
        view.setPresenter(this);
    }

    @Override
    public void init() {
        state = State.INITED;
    }

    @Override
    public void setAllowChildRoom(boolean allow) {
        allowChildRoom = allow;
    }

    @Override
    public void login() {
        if (state != State.INITED) {
            view.handleLoginFailed(new IllegalStateException("chat room not initialised"));
            return;
        }
        view.handleLoginIng(false);
        PolyvChatManager.getInstance().userId = viewerId;
        state = State.LOGGED_IN;
        view.handleLoginSuccess(false);
    }

    public State getState() {
        return state;
    }
}
