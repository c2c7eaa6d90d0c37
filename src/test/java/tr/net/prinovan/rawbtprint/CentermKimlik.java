package tr.net.prinovan.rawbtprint;

import android.content.Context;

/** Testler için: CihazBilgi'nin yansımayla aradığı isteğe bağlı kimlik sınıfının yerini tutar. */
public final class CentermKimlik {
    static String imsi, iccid;

    public static String imsi(Context c) { return imsi; }

    public static String iccid(Context c) { return iccid; }
}
