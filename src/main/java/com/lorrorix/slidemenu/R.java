package com.lorrorix.slidemenu;

public final class R {
    public static final class color {
        public static final int aqua=0x7f070000;
        public static final int black=0x7f070001;
        public static final int black_overlay=0x7f070002;
        public static final int blue=0x7f070003;
        public static final int fuchsia=0x7f070016;
        public static final int gray=0x7f070017;
        public static final int green=0x7f070018;
        public static final int lime=0x7f070019;
        public static final int maroon=0x7f07001a;
        public static final int navy=0x7f07001b;
        public static final int olive=0x7f07001c;
        public static final int purple=0x7f07001d;
        public static final int red=0x7f07001e;
        public static final int silver=0x7f070023;
        public static final int teal=0x7f070025;
        public static final int white=0x7f070035;
        public static final int yellow=0x7f070036;
    }
    public static final class drawable {
        public static final int bg_sidebar=0x7f02001d;
        public static final int bg_sidebar_button=0x7f02001e;
        public static final int bg_sidebar_header=0x7f02001f;
    }
    public static final class id {
        public static final int menu_header=0x7f0d0157;
        public static final int menu_icon=0x7f0d015a;
        public static final int menu_label=0x7f0d015b;
        public static final int menu_listview=0x7f0d0158;
        public static final int overlay=0x7f0d0159;
    }
    public static final class layout {
        public static final int slidemenu=0x7f030057;
        public static final int slidemenu_headeritem=0x7f030058;
        public static final int slidemenu_listitem=0x7f030059;
    }
}
