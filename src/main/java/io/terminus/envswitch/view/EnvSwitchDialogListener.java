package io.terminus.envswitch.view;

/**
 * Told by EnvSwitchDialog which entry was picked.
 */
public interface EnvSwitchDialogListener {
    void onEnvSwitch(String item_id);
}
