/*
 * Stand-in for the live-video SDK's chat-room view base (no registry serves the SDK): every
 * callback does nothing until a screen overrides it.
 */
package com.easefun.polyv.livecommon.modules.chatroom.view;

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
import com.easefun.polyv.livecommon.modules.chatroom.contract.IPLVChatroomContract;
import com.easefun.polyv.livecommon.ui.widget.itemview.PLVBaseViewData;

import java.util.List;

public abstract class PLVAbsChatroomView implements IPLVChatroomContract.IChatroomView {
    @Override public void setPresenter(IPLVChatroomContract.IChatroomPresenter presenter) { }
    @Override public void handleLoginIng(boolean relogin) { }
    @Override public void handleLoginSuccess(boolean relogin) { }
    @Override public void handleLoginFailed(Throwable throwable) { }
    @Override public void onSpeakEvent(PolyvSpeakEvent event) { }
    @Override public int onSpeakTextSize() { return 0; }
    @Override public void onImgEvent(PolyvChatImgEvent event) { }
    @Override public void onLikesEvent(PolyvLikesEvent event) { }
    @Override public void onLoginEvent(PolyvLoginEvent event) { }
    @Override public void onLogoutEvent(PolyvLogoutEvent event) { }
    @Override public void onBulletinEvent(PolyvBulletinVO event) { }
    @Override public void onRemoveBulletinEvent() { }
    @Override public void onProductControlEvent(PolyvProductControlEvent event) { }
    @Override public void onProductRemoveEvent(PolyvProductRemoveEvent event) { }
    @Override public void onProductMoveEvent(PolyvProductMoveEvent event) { }
    @Override public void onCloseRoomEvent(PolyvCloseRoomEvent event) { }
    @Override public void onKickEvent(PolyvKickEvent event, boolean isKickedOff) { }
    @Override public void onLoginRefuseEvent(PolyvLoginRefuseEvent event) { }
    @Override public void onReloginEvent(PolyvReloginEvent event) { }
    @Override public void onCustomGiftEvent(PolyvCustomEvent.UserBean user, PLVCustomGiftBean giftBean) { }
    @Override public void onLocalMessage(PolyvLocalMessage localMessage) { }
    @Override public void onChatMessageDataList(List<PLVBaseViewData> dataList) { }
}
