package rm.com.audiowave;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int animateExpansion = 0x7f040038;
        public static final int chunkHeight = 0x7f0400e5;
        public static final int chunkRadius = 0x7f0400e6;
        public static final int chunkSpacing = 0x7f0400e7;
        public static final int chunkWidth = 0x7f0400e8;
        public static final int minChunkHeight = 0x7f0402e4;
        public static final int progress = 0x7f04033a;
        public static final int waveColor = 0x7f040465;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] AudioWaveView = {
                0x7f040038, 0x7f0400e5, 0x7f0400e6, 0x7f0400e7,
                0x7f0400e8, 0x7f0402e4, 0x7f04033a, 0x7f040465
        };
        public static final int AudioWaveView_animateExpansion = 0;
        public static final int AudioWaveView_chunkHeight = 1;
        public static final int AudioWaveView_chunkRadius = 2;
        public static final int AudioWaveView_chunkSpacing = 3;
        public static final int AudioWaveView_chunkWidth = 4;
        public static final int AudioWaveView_minChunkHeight = 5;
        public static final int AudioWaveView_progress = 6;
        public static final int AudioWaveView_waveColor = 7;

        private styleable() {
        }
    }
}
