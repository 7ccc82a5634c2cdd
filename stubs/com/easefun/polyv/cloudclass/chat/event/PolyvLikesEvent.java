/*
 * Stand-in for the live-video SDK's likes message (no registry serves the SDK): how many likes
 * arrived.
 */
package com.easefun.polyv.cloudclass.chat.event;

public class PolyvLikesEvent {

    private int count;

    public int getCount() {
        return count;
    }
}
