package cn.uc.gamesdk.core.init;

import cn.uc.gamesdk.lib.config.SettingsStore;

/**
 * (Re)loads the SDK's configs at init.
 */
public class ConfigLoader {

    /** Reads the saved system.config reply, which the settings come from. */
    public static void load() {
        // This must run before the settings are read, since they come from this saved reply.
        SettingsStore.loadConfig();
    }
}
