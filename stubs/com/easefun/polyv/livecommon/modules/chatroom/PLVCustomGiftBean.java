/*
 * Stand-in for the live-video SDK's gift message (no registry serves the SDK).
 */
package com.easefun.polyv.livecommon.modules.chatroom;

public class PLVCustomGiftBean {
}
