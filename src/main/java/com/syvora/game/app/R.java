package com.syvora.game.app;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int splash_icon = 0x7f060026;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int icon = 0x7f0a0000;
        public static int icon_background = 0x7f0a0001;
        public static int icon_foreground = 0x7f0a0002;
        public static int icon_monochrome = 0x7f0a0003;
    }

    public static final class string {
        private string() {
        }

        public static int godot_project_name_string = 0x7f0c001c;
    }

    public static final class style {
        private style() {
        }

        public static int GodotAppMainTheme = 0x7f0d0007;
        public static int GodotAppSplashTheme = 0x7f0d0008;
    }
}
