/*
 * Single callback fired when the player notification is closed.
 */
package com.velrezo.aliyun.video.music.interfaces;

public interface INotificitionClose {
    void onNotificitionClose();
}
