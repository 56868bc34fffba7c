/*
 * Stand-in for the scanner-equipped device's platform settings keys, com.elmeno.android.scan.ScanSettings
 * (device ROM API, served by no registry). Holds the keys and values the app passes to and reads from
 * the ScanManager stand-in; only the members the app uses.
 */
package com.elmeno.android.scan;

public final class ScanSettings {
    private ScanSettings() {
    }

    public static final class Global {
        private Global() {
        }

        public static final String OUT_PUT_MODE = "out_put_mode";
        public static final int VALUE_OUT_PUT_MODE_FILLING = 1;
        public static final int VALUE_OUT_PUT_MODE_BROADCAST = 3;
        public static final String AUTO_NEW_LINE = "auto_new_line";
        public static final int VALUE_AUTO_NEW_LINE_ON = 1;
        public static final String OUT_PUT_RECOVERABLE = "out_put_recoverable";
        public static final int VALUE_OUT_PUT_RECOVERABLE_ON = 1;
        public static final int VALUE_OUT_PUT_RECOVERABLE_OFF = 0;
        public static final String EMULATE_OUTPUT_INTERVAL_TIME = "emulate_output_interval_time";
        public static final long DEFAULT_EMULATE_OUTPUT_INTERVAL_TIME = 0L;
        public static final long MAX_EMULATE_OUTPUT_INTERVAL_TIME = 1000L;
        public static final String OUTPUT_EDITOR_ACTION_ENABLE = "output_editor_action_enable";
        public static final int VALUE_OUTPUT_EDITOR_ACTION_ON = 1;
        public static final String OUTPUT_EDITOR_ACTION = "output_editor_action";
        public static final String SEND_SCAN_FAILED = "send_scan_failed";
        public static final String ASCII_1_31_AS_KEY_EVENT = "ascii_1_31_as_key_event";
        public static final String ASCII_32_126_AS_KEY_EVENT = "ascii_32_126_as_key_event";
        public static final String EMULATE_ENTER_KEY_UP_ENBALE = "emulate_enter_key_up_enable";
        public static final String OUTPUT_BROADCAST_ADDINTION = "output_broadcast_addition";
        public static final String JS_CODE = "js_code";
        public static final String JS_CODE_ENABLE = "js_code_enable";
        public static final String BROADCAST_OUTPUT_ACTION = "broadcast_output_action";
        public static final String BROADCAST_OUTPUT_EXTRA_KEY_RESULT_1 = "broadcast_output_extra_key_result_1";
        public static final String BROADCAST_OUTPUT_EXTRA_KEY_RESULT_2 = "broadcast_output_extra_key_result_2";
        public static final String BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE = "broadcast_output_extra_key_barcode_type";
        public static final String BROADCAST_OUTPUT_EXTRA__KEY_BARCODE_TYPE_NAME = "broadcast_output_extra_key_barcode_type_name";
        public static final int VALUE_PREFIX_ENABLE = 1;
        public static final int VALUE_SUFFIX_ENABLE = 1;
        public static final int VALUE_SCAN_PROMPT_SOUND_ON = 1;
        public static final int VALUE_SCAN_PROMPT_LED_ON = 1;
        public static final int VALUE_SCAN_PROMPT_VIBRATOR_OFF = 0;
    }
}
