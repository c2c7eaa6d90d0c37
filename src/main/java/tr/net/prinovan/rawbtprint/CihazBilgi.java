/*
 * Collects device identity strings for display: serial number, Android ID, IMEI, SIM serial,
 * operator, line number and connection type. Each public getter returns readable text and never
 * throws. Failures become text starting with "alınamadı", and absence becomes texts such as "yok"
 * or "SIM yok". For serial number, IMEI and SIM serial, an optional identity class is first
 * queried by reflection through sdk, and gecerli decides whether a returned text is a usable value
 * or one of these placeholder texts.
 */
package tr.net.prinovan.rawbtprint;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Cihaz kimlik bilgileri (seri no, IMEI, ICCID, operatör, hat no, bağlantı).
 * CentermKimlik sınıfı varsa değerler önce ondan okunur; değer yoksa veya
 * geçersizse Android üzerinden okunur. Okuma istisna fırlatırsa metin
 * "alınamadı (sebep)" olur.
 */
public final class CihazBilgi {
    private CihazBilgi() {}

    /** CentermKimlik sınıfı varsa verilen yöntemi yansımayla çağırır; yoksa null döner. */
    private static String sdk(Context c, String yontem) {
        if (c == null) return null;
        // Any failure, whether the class or method is absent or the call throws, yields null,
        // which callers treat as no external value.
        try {
            Class<?> kimlik = Class.forName("tr.net.prinovan.rawbtprint.CentermKimlik");
            // The method is looked up as a static taking a single Context, hence the null receiver
            // passed to invoke.
            Object deger = kimlik.getMethod(yontem, Context.class).invoke(null, c);
            return deger == null ? null : deger.toString();
        } catch (Throwable ignore) {
            return null;
        }
    }

    /**
     * Rejects this class's own placeholder outputs, so results such as "alınamadı (...)" or "SIM
     * yok" count as absent.
     */
    private static boolean gecerli(String s) {
        return s != null && !s.isEmpty() && !s.startsWith("alınamadı")
                && !s.equals("yok") && !s.startsWith("SIM yok");
    }

    /** SDK değeri geçersizse yerel değere, o da geçersizse SDK değerine geri düşer. */
    private static String sdkYaDa(Context c, String yontem, String yerel) {
        // Choice order: with no external value, the local one is used; a usable external value
        // wins; otherwise a usable local value; otherwise the external text is kept, so its reason
        // is shown.
        String s = sdk(c, yontem);
        if (s == null) return yerel;
        return gecerli(s) ? s : (gecerli(yerel) ? yerel : s);
    }

    /**
     * The local serial is read eagerly even when the external value ends up being used.
     */
    public static String seriNo(Context c) { return sdkYaDa(c, "seriNo", seriNo()); }

    /** Geçerli bir seri numarası okunabiliyor mu. */
    public static boolean seriNoVar(Context c) { return gecerli(seriNo(c)); }

    public static String androidId(Context c) {
        try {
            String id = Settings.Secure.getString(
                    c.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Uppercased; a null or blank ID becomes "yok".
            if (id != null) id = id.toUpperCase();
            return bosDegilse(id, "yok");
        } catch (Throwable t) {
            return "alınamadı";
        }
    }

    public static String seriNo() {
        try {
            // From Android O on, the serial comes from Build.getSerial, which can throw when the
            // app lacks the required permission; older releases read the Build.SERIAL field.
            String s = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            // An empty or unknown serial is reported together with the Android release, so the
            // placeholder shows which platform could not supply it.
            if (s == null || s.isEmpty() || Build.UNKNOWN.equals(s))
                return "alınamadı (Android " + Build.VERSION.RELEASE + ")";
            return s;
        } catch (Throwable t) {
            return "alınamadı (Android " + Build.VERSION.RELEASE + ", " + t.getClass().getSimpleName() + ")";
        }
    }

    public static String imei(Context c) {
        String sdk = sdk(c, "imei");
        // A usable external IMEI returns early; otherwise the telephony service is queried.
        if (sdk != null && gecerli(sdk)) return sdk;
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return "yok";
            String s;
            // Uses getImei from O on and getDeviceId before that. A device without a modem gives
            // null or empty, which is reported as "yok (modem/SIM yok)".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) s = tm.getImei();
            else s = tm.getDeviceId();
            return (s == null || s.isEmpty()) ? "yok (modem/SIM yok)" : s;
        } catch (Throwable t) {
            return "alınamadı (Android " + Build.VERSION.RELEASE + ", " + t.getClass().getSimpleName() + ")";
        }
    }

    private static TelephonyManager tm(Context c) {
        return (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String bosDegilse(String s, String yoksa) {
        return (s == null || s.trim().isEmpty()) ? yoksa : s;
    }

    public static String operator(Context c) {
        try {
            TelephonyManager tm = tm(c);
            // SIM hazır değilse operatör sorulmaz.
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) return "SIM yok";
            // Joins name and numeric code with a space and trims, so either part may be missing:
            // an empty name with code 28601 gives "28601", and both empty gives "bilinmiyor".
            return bosDegilse(
                    (bosDegilse(tm.getSimOperatorName(), "") + " "
                     + bosDegilse(tm.getSimOperator(), "")).trim(),
                    "bilinmiyor");
        } catch (Throwable t) {
            return "alınamadı (" + t.getClass().getSimpleName() + ")";
        }
    }

    public static String hatNo(Context c) {
        try {
            TelephonyManager tm = tm(c);
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) return "SIM yok";
            String s = tm.getLine1Number();
            if ((s == null || s.isEmpty()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Hat numarası boşsa etkin aboneliklerden ilk dolu numara alınır.
                SubscriptionManager sm = (SubscriptionManager) c.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> simler= sm == null ? null : sm.getActiveSubscriptionInfoList();
                if (simler != null) for (SubscriptionInfo si : simler)
                    if (si.getNumber() != null && !si.getNumber().isEmpty()) { s = si.getNumber(); break; }
            }
            // Covers both an empty line number and the case where no active subscription has a
            // number.
            return bosDegilse(s, "SIM'de kayıtlı değil");
        } catch (Throwable t) {
            return "alınamadı (" + t.getClass().getSimpleName() + ")";
        }
    }

    public static String iccid(Context c) {
        String sdk = sdk(c, "iccid");
        if (sdk != null && gecerli(sdk)) return sdk;
        try {
            TelephonyManager tm = tm(c);
            // Uses the same SIM-ready gate as operator and hatNo, so a missing or locked SIM
            // reports "SIM yok" rather than an empty serial.
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) return "SIM yok";
            return bosDegilse(tm.getSimSerialNumber(), "yok");
        } catch (Throwable t) {
            return "alınamadı (" + t.getClass().getSimpleName() + ")";
        }
    }

    public static String baglanti(Context c) {
        try {
            ConnectivityManager cm= (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which is
            // reported the same as a disconnected one.
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected()) return "bağlı değil";
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) return "Wi-Fi";
            // Any non-Wi-Fi connection is labelled mobile with its subtype name, e.g. "Mobil veri
            // LTE"; an empty subtype leaves just "Mobil veri" after trimming.
            return ("Mobil veri " + bosDegilse(ni.getSubtypeName(), "")).trim();
        } catch (Throwable t) {
            return "alınamadı (" + t.getClass().getSimpleName() + ")";
        }
    }
}
