/*
 * Holds one channel's name, capability flags and sub-channel names. They are filled through
 * setters and sent to JS as a React Native map under the same keys. TerminusSocialManager also
 * matches lookups against the name and the sub-channel list.
 */
package com.dorsario.social.base.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/** What a channel can do on this device, as SocialShareModule.getChannelInfo reports it. */
public class TerminusSocialChannelInfo implements ITerminusSocialModel {

    private String channelName;
    /**
     * The flags default to false and the name to null until set, and formatForRCT sends them as
     * they stand.
     */
    private boolean channelAppInstall;
    private boolean channelSupport;
    private boolean supportLogin;
    private boolean supportShare;
    /**
     * Starts empty, not null, so lookups and formatForRCT can iterate it without a check.
     * setSubChannel keeps whatever it is given, so a null there makes both throw
     * NullPointerException.
     */
    private List<String> subChannel = new ArrayList<>();

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setChannelAppInstall(boolean channelAppInstall) {
        this.channelAppInstall = channelAppInstall;
    }

    public void setChannelSupport(boolean channelSupport) {
        this.channelSupport = channelSupport;
    }

    public void setSupportLogin(boolean supportLogin) {
        this.supportLogin = supportLogin;
    }

    public void setSupportShare(boolean supportShare) {
        this.supportShare = supportShare;
    }

    public List<String> getSubChannel() {
        return subChannel;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up here.
     */
    public void setSubChannel(List<String> subChannel) {
        this.subChannel = subChannel;
    }

    @Override
    public WritableMap formatForRCT() {
        WritableMap map = Arguments.createMap();
        map.putString("channelName", channelName);
        map.putBoolean("channelAppInstall", channelAppInstall);
        map.putBoolean("channelSupport", channelSupport);
        map.putBoolean("supportLogin", supportLogin);
        map.putBoolean("supportShare", supportShare);
        // The names are copied into a new WritableArray because the bridge map takes a
        // ReadableArray and not a Java list. An empty list yields an empty array.
        WritableArray subs = Arguments.createArray();
        for (String sub : subChannel) {
            subs.pushString(sub);
        }
        map.putArray("subChannel", subs);
        return map;
    }
}
