package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int coordinatorLayoutStyle = 0x7f03006a;

        public static int keylines = 0x7f0300a5;
        public static int layout_anchor = 0x7f0300a9;
        public static int layout_anchorGravity = 0x7f0300aa;
        public static int layout_behavior = 0x7f0300ab;
        public static int layout_dodgeInsetEdges = 0x7f0300ac;
        public static int layout_insetEdge = 0x7f0300ad;
        public static int layout_keyline = 0x7f0300ae;

        public static int statusBarBackground = 0x7f0300f5;
    }

    public static final class id {
        private id() {}

        public static int bottom = 0x7f080044;

        public static int end = 0x7f080066;

        public static int left = 0x7f08007b;

        public static int none = 0x7f080085;

        public static int right = 0x7f080095;

        public static int start = 0x7f0800b5;

        public static int top = 0x7f0800d0;
    }

    public static final class style {
        private style() {}

        public static int Widget_Support_CoordinatorLayout = 0x7f0f0170;
    }

    public static final class styleable {
        private styleable() {}

        public static int CoordinatorLayout_Layout_android_layout_gravity;

        public static int CoordinatorLayout_Layout_layout_anchor = 1;

        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

        public static int CoordinatorLayout_Layout_layout_behavior = 3;

        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

        public static int CoordinatorLayout_Layout_layout_keyline = 6;

        public static int CoordinatorLayout_keylines;

        public static int CoordinatorLayout_statusBarBackground = 1;


        /**
         * Attributes that can be used with a CoordinatorLayout.
         */
        public static int[] CoordinatorLayout = {
                0x7f0300a5, 0x7f0300f5
        };


        public static int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f0300a9, 0x7f0300aa, 0x7f0300ab,
                0x7f0300ac, 0x7f0300ad, 0x7f0300ae
        };
    }
}
