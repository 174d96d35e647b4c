package com.renvanix.libwnihttp;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020091;
    }
    public static final class string {
        public static final int app_name=0x7f0a000d;
    }
    public static final class style {
        /** Base application theme. */
        public static final int AppBaseTheme=0x7f0b0083;
        /** Application theme. */
        public static final int AppTheme=0x7f0b0084;
    }
}
