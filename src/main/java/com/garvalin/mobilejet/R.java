package com.garvalin.mobilejet;

public final class R {
    public static final class styleable {
        public static final int ActionBar_title = 0;
        public static final int FancyCoverFlow_actionDistance = 5;
        /**  The max rotation angle of views.
         */
        public static final int FancyCoverFlow_maxRotation = 3;
        /**  Defines where side views will be scaled down to.
         */
        public static final int FancyCoverFlow_scaleDownGravity = 4;
        /**  Unselected alpha of views.
         */
        public static final int FancyCoverFlow_unselectedAlpha = 0;
        /**  Unselected saturation of views.
         */
        public static final int FancyCoverFlow_unselectedSaturation = 1;
        /**  Unselected scale of views.
         */
        public static final int FancyCoverFlow_unselectedScale = 2;
        public static final int JazzyViewPager_fadeEnabled = 1;
        public static final int JazzyViewPager_outlineColor = 3;
        public static final int JazzyViewPager_outlineEnabled = 2;
        public static final int JazzyViewPager_style = 0;
        public static final int ProgressWheel_barColor = 3;
        public static final int ProgressWheel_barLength = 11;
        public static final int ProgressWheel_barWidth = 10;
        public static final int ProgressWheel_circleColor = 8;
        public static final int ProgressWheel_contourColor = 12;
        public static final int ProgressWheel_contourSize = 13;
        public static final int ProgressWheel_delayMillis = 7;
        public static final int ProgressWheel_radius = 9;
        public static final int ProgressWheel_rimColor = 4;
        public static final int ProgressWheel_rimWidth = 5;
        public static final int ProgressWheel_spinSpeed = 6;
        public static final int ProgressWheel_text = 0;
        public static final int ProgressWheel_textColor = 1;
        public static final int ProgressWheel_textSize = 2;
        public static final int advertWidgetAttr_advertDotMarginBottom = 7;
        public static final int advertWidgetAttr_advertDotSize = 5;
        public static final int advertWidgetAttr_advertDotsInterval = 6;
        public static final int advertWidgetAttr_advertFlipOver = 9;
        public static final int advertWidgetAttr_advertLinearLayoutHeight = 8;
        public static final int advertWidgetAttr_autoScrollIntervalTime = 3;
        public static final int advertWidgetAttr_canAutoScroll = 0;
        public static final int advertWidgetAttr_pauseToStartIntervalTime = 4;
        public static final int advertWidgetAttr_showAdvertDots = 1;
        public static final int advertWidgetAttr_showAdvertName = 2;
        public static final int[] ActionBar = {
            0x7f010000
        };
        public static final int[] FancyCoverFlow = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006
        };
        public static final int[] JazzyViewPager = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022
        };
        public static final int[] ProgressWheel = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e
        };
        public static final int[] advertWidgetAttr = {
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
            0x7f01000f, 0x7f010010
        };
    }
}
