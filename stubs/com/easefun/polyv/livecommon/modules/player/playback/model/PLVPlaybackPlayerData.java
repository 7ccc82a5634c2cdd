/*
 * Stand-in for the live-video SDK's playback player data (no registry serves the SDK): its states.
 */
package com.easefun.polyv.livecommon.modules.player.playback.model;

public class PLVPlaybackPlayerData {

    public enum PlayerState { Idle, Prepared, Playing, Paused, Completed, Error }
}
