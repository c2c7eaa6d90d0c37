package tr.net.prinovan.rawbtprint;

public final class BuildConfig {
    public static final String APPLICATION_ID = "tr.net.prinovan.rawbtprint";
    public static final String FLAVOR   = "pda";
    public static final String BUILD_TYPE = "release";
    public static final int    VERSION_CODE = 16;
    public static final String VERSION_NAME = "1.13";
    public static final String SURUM_ADRESI = "https://guncelleme.example/apk/surum.json";
    public static final boolean DEBUG = false;
}
