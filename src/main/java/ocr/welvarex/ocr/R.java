package ocr.welvarex.ocr;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static int view_loading = 0x7f0b008b;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0f001e;
    }

    public static final class style {
        private style() {}

        public static int CommonDialogAnimation = 0x7f1000a7;
        public static int LoadingDialogStyle = 0x7f1000bd;
    }
}
