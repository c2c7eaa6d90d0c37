/*
 * Describes the built-in receipt printer to its callers: a fixed 384 px print width, an empty name
 * and a preparation step that does nothing. var() reports that no built-in printer exists, while
 * the animation flag stays on.
 */
package tr.net.prinovan.rawbtprint;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Cihaz içi yerleşik fiş yazıcı. Bu derlemede yerleşik yazıcı yoktur:
 * var() false döner, yazdir() istisna fırlatır.
 */
public final class CihazYazici {
    // Baskı genişliği (px).
    private static final int GENISLIK = 384;

    private CihazYazici() {}

    public static int genislik() { return GENISLIK; }

    public static String ad() { return ""; }

    public static void hazirla(Context ctx) {}

    /** Cihazda yerleşik yazıcı var mı. */
    public static boolean var() { return false; }

    /** Baskı sırasında animasyon gösterilsin mi. */
    public static boolean animasyon() { return true; }

    /**
     * Always throws, so callers must check var() first.
     */
    public static void yazdir(Context ctx, Bitmap gorsel, int sayi) throws Exception {
        throw new UnsupportedOperationException("Cihaz yazıcısı yok");
    }
}
