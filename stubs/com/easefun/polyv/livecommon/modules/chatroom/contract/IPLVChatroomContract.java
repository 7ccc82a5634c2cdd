/*
 * Stand-in for the live-video SDK's chat-room contract (no registry serves the SDK): the view that
 * hears the room, and the presenter that connects it.
 */
package com.easefun.polyv.livecommon.modules.chatroom.contract;

import com.easefun.polyv.cloudclass.chat.PolyvLocalMessage;
import com.easefun.polyv.cloudclass.chat.event.PolyvChatImgEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvCloseRoomEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvKickEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLikesEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLoginEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLoginRefuseEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvLogoutEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvReloginEvent;
import com.easefun.polyv.cloudclass.chat.event.PolyvSpeakEvent;
import com.easefun.polyv.cloudclass.chat.event.commodity.PolyvProductControlEvent;
import com.easefun.polyv.cloudclass.chat.event.commodity.PolyvProductMoveEvent;
import com.easefun.polyv.cloudclass.chat.event.commodity.PolyvProductRemoveEvent;
import com.easefun.polyv.cloudclass.chat.send.custom.PolyvCustomEvent;
import com.easefun.polyv.cloudclass.model.bulletin.PolyvBulletinVO;
import com.easefun.polyv.livecommon.modules.chatroom.PLVCustomGiftBean;
import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;

import java.util.List;

public interface IPLVChatroomContract {

    interface IChatroomView {
        void setPresenter(IChatroomPresenter presenter);
        void handleLoginIng(boolean relogin);
        void handleLoginSuccess(boolean relogin);
        void handleLoginFailed(Throwable throwable);
        void onSpeakEvent(PolyvSpeakEvent event);
        int onSpeakTextSize();
        void onImgEvent(PolyvChatImgEvent event);
        void onLikesEvent(PolyvLikesEvent event);
        void onLoginEvent(PolyvLoginEvent event);
        void onLogoutEvent(PolyvLogoutEvent event);
        void onBulletinEvent(PolyvBulletinVO event);
        void onRemoveBulletinEvent();
        void onProductControlEvent(PolyvProductControlEvent event);
        void onProductRemoveEvent(PolyvProductRemoveEvent event);
        void onProductMoveEvent(PolyvProductMoveEvent event);
        void onCloseRoomEvent(PolyvCloseRoomEvent event);
        void onKickEvent(PolyvKickEvent event, boolean isKickedOff);
        void onLoginRefuseEvent(PolyvLoginRefuseEvent event);
        void onReloginEvent(PolyvReloginEvent event);
        void onCustomGiftEvent(PolyvCustomEvent.UserBean user, PLVCustomGiftBean giftBean);
        void onLocalMessage(PolyvLocalMessage localMessage);
        void onChatMessageDataList(List<PLVBaseViewData> dataList);
    }

    interface IChatroomPresenter {
        void init();
        void setAllowChildRoom(boolean allow);
        void login();
    }
}
