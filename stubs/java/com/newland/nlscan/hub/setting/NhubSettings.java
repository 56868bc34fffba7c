/*
 * Stand-in for the scanner-equipped device's data-hub settings constants,
 * com.newland.nlscan.hub.setting.NhubSettings (device ROM API, served by no registry): the output
 * modes, with the values the app uses for them (AppState).
 */
package com.newland.nlscan.hub.setting;

public final class NhubSettings {
    private NhubSettings() {
    }

    public static final class OutputMode {
        private OutputMode() {
        }

        public static final int FILLING = 1;
        public static final int EMULATE_KEY = 2;
        public static final int BROADCAST = 3;
    }
}
