/*
 * Stand-in for the live-video SDK's private chat screen (no registry serves the SDK): only its
 * welcome tip, the teacher's greeting row.
 */
package com.easefun.polyv.cloudclassdemo.watch.chat;

public class PolyvChatPrivateFragment {

    public static class PolyvQuestionTipsEvent {
    }
}
