package com.melsalia.slidepageindicator;

public final class R {
    public static final class attr {
        public static final int indicator_spacing = 2130772011;
        public static final int indicator_type = 2130772012;
    }
    public static final class drawable {
        public static final int circle_indicator_solid = 2130837576;
        public static final int circle_indicator_stroke = 2130837577;
    }
    public static final class id {
        public static final int circle = 2131623962;
        public static final int fraction = 2131623963;
    }
    public static final class string {
        public static final int app_name = 2131230843;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator = { 16842948, 16842964, 2130771968, 2130771973, 2130772011,
                2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017 };
        public static final int CirclePageIndicator_indicator_spacing = 4;
        public static final int CirclePageIndicator_indicator_type = 5;
    }

}
