package com.solsabex.framework;

public final class R {
    public static final class attr {
        public static final int layoutManager = 0x7f0101b0;
        public static final int reverseLayout = 0x7f0101b2;
        public static final int spanCount = 0x7f0101b1;
        public static final int stackFromEnd = 0x7f0101b3;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f080122;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f080123;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f080124;
    }
    public static final class id {
        public static final int fl_inner = 0x7f0d1482;
        public static final int item_touch_helper_previous_elevation = 0x7f0d0012;
        public static final int main_container = 0x7f0d0017;
        public static final int main_subpage_container = 0x7f0d0018;
        public static final int pull_to_refresh_image = 0x7f0d1483;
        public static final int pull_to_refresh_progress = 0x7f0d1484;
        public static final int pull_to_refresh_text = 0x7f0d1485;
        public static final int pull_to_refresh_sub_text = 0x7f0d1486;
        public static final int refresh_header = 0x7f0d001c;
        public static final int refresh_footer = 0x7f0d001b;

        public static final int common_title_bar = 0x7f0d000a;
        public static final int common_status_bar = 0x7f0d0009;
    }
    public static final class layout {
        public static final int activity_main = 0x7f040021;
        public static final int pull_to_refresh_header = 0x7f04049f;
    }
    public static final class string {
        /**  Name of the app
         */
        public static final int app_name = 0x7f0700c6;
    }
    public static final class styleable {
        public static final int[] RecyclerView = {
                0x010100c4, 0x010100f1, 0x7f0101b0, 0x7f0101b1,
                0x7f0101b2, 0x7f0101b3, 0x7f0101b4, 0x7f0101b5,
                0x7f0101b6, 0x7f0101b7, 0x7f0101b8
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
