package com.torberio.requestmanagement;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b000d;
        public static final int activity_vertical_margin=0x7f0b000e;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200f9;
    }
    public static final class id {
        public static final int button=0x7f0e0020;
    }
    public static final class layout {
        public static final int activity_main=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f0d0000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0c0005;
        /** 
         Application theme.
    */
        public static final int AppTheme=0x7f0c0006;
    }
}
