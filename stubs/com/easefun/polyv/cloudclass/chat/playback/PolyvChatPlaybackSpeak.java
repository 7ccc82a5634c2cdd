/*
 * Stand-in for the live-video SDK's recorded speak message of a playback (no registry serves the
 * SDK).
 */
package com.easefun.polyv.cloudclass.chat.playback;

import com.easefun.polyv.cloudclass.chat.PolyvChatMessage;
import com.easefun.polyv.cloudclass.chat.PolyvChatUser;

public class PolyvChatPlaybackSpeak extends PolyvChatMessage<PolyvChatUser> {
}
