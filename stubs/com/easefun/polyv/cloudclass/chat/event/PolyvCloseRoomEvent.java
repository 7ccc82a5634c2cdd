/*
 * Stand-in for the live-video SDK's chat-room event PolyvCloseRoomEvent (no registry serves the SDK).
 */
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvCloseRoomEvent {
}
