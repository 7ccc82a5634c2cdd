package com.dorsario.social.base;

import android.content.Intent;

import com.dorsario.social.base.model.TerminusSocialChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The social channels the app registered at start, found by their name or a sub-channel name.
 */
public class TerminusSocialManager {

    private static final TerminusSocialManager INSTANCE = new TerminusSocialManager();

    private final List<ITerminusSocialChannel> channels = new ArrayList<>();

    public static TerminusSocialManager getInstance() {
        return INSTANCE;
    }

    /** Adds an initialised channel; it replaces one registered before under the same name. */
    public synchronized void registerChannel(ITerminusSocialChannel channel) {
        channels.remove(getChannelByName(channel.getChannelInfo().getChannelName()));
        channels.add(channel);
    }

    /** The channel named so, or having a sub-channel named so; null when none has it. */
    public synchronized ITerminusSocialChannel getChannelByName(String name) {
        if (name == null) {
            return null;
        }
        for (ITerminusSocialChannel channel : channels) {
            TerminusSocialChannelInfo info = channel.getChannelInfo();
            if (name.equals(info.getChannelName()) || info.getSubChannel().contains(name)) {
                return channel;
            }
        }
        return null;
    }

    public synchronized List<TerminusSocialChannelInfo> getChannelInfo() {
        List<TerminusSocialChannelInfo> infos = new ArrayList<>();
        for (ITerminusSocialChannel channel : channels) {
            infos.add(channel.getChannelInfo());
        }
        return infos;
    }

    /** Hands a result to the channels until one takes it. */
    public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ITerminusSocialChannel channel : channels) {
            if (channel.handleActivityResult(requestCode, resultCode, intent)) {
                return true;
            }
        }
        return false;
    }
}
