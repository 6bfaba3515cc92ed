package news.jaywei.com.pureverticalseekbar;

public final class R {
    private R() {}

    public static final class attr {

        public static final int circle_color = 0x7f040076;

        public static final int circle_radius = 0x7f040077;

        public static final int dragable = 0x7f0400b3;

        public static final int image_background = 0x7f040101;

        public static final int vertical_color = 0x7f0402b3;

        private attr() {}
    }

    public static final class string {

        public static final int app_name = 0x7f0f0081;

        private string() {}
    }

    public static final class styleable {

        public static final int[] VerticalSeekBar = { 0x7f040076, 0x7f040077, 0x7f0400b3, 0x7f040101, 0x7f0402b3 };

        public static final int VerticalSeekBar_circle_color = 0;

        public static final int VerticalSeekBar_circle_radius = 1;

        public static final int VerticalSeekBar_dragable = 2;

        public static final int VerticalSeekBar_image_background = 3;

        public static final int VerticalSeekBar_vertical_color = 4;

        private styleable() {}
    }
}
