package pl.droidsonroids.gif;

public final class R {
    public static final class styleable {
        public static final int[] GifTextureView={
        2130772147, 
        2130772148
        };
        public static final int[] GifView={
        2130772149
        };

        /**
         * The index constants are positions in the arrays above; reordering an array shifts them.
         */
        public static final int GifTextureView_gifSource=0;
        public static final int GifTextureView_isOpaque=1;

        public static final int GifView_freezesAnimation=0;
    }}
