/*
 * Keeps the last crash report in private shared preferences and shows it on a later launch. kur
 * installs a process-wide handler that records through kaydet. varsaGoster reads the stored text,
 * offers sharing, and deletes it once the user picks either button. Only one report is kept under
 * a single key, so a newer crash replaces an older one.
 */
package tr.net.prinovan.rawbtprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Beklenmedik çökmeleri yakalar: uygulama çökerse nedeni başlık ve
 * cihaz bilgisiyle tercihlere kaydeder, sonra küçük bir pencerede
 * gösterip isteğe bağlı olarak paylaşır.
 */
public final class CokmeKaydi {
    private static final String TERCIH = "cokme";
    private static final String ANAHTAR = "son";

    private CokmeKaydi() {}

    /**
     * Varsayılan işleyiciyi, çökme raporunu kaydedip sonra yine de
     * önceki varsayılan işleyiciye devreden biçimde kurar.
     */
    public static void kur(Context ctx) {
        // The application context is captured so the handler holds no activity.
        final Context uyg = ctx.getApplicationContext();
        final Thread.UncaughtExceptionHandler varsayilan = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            kaydet(uyg, "Çökme (" + t.getName() + ")", e);
            // Delegating after saving keeps whatever crash handling was installed before this one.
            if (varsayilan != null) varsayilan.uncaughtException(t, e);
        });
    }

    /** Hata metnini cihaz bilgisi ve yığın iziyle birlikte saklar. */
    public static void kaydet(Context ctx, String baslik, Throwable th) {
        StringWriter sw = new StringWriter();
        th.printStackTrace(new PrintWriter(sw));
        String metin = baslik + "\n"
                + "Cihaz: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + "\n\n" + sw;
        // commit yazar ve bekler: işleyici ardından süreci öldürebilir, kayıt diske ulaşmalı.
        tercih(ctx).edit().putString(ANAHTAR, metin).commit();
    }

    /** Kaydedilmiş çökme varsa küçük bir pencere gösterir. */
    public static void varsaGoster(Activity act) {
        String son = tercih(act).getString(ANAHTAR, null);
        // Dismissing with the back key triggers neither button, so the record stays and is shown
        // again on the next call.
        if (son == null) return;
        new AlertDialog.Builder(act).setTitle("Son hata kaydı").setMessage(son)
                .setPositiveButton("Paylaş", (d, w) -> {
                    Intent gonder = new Intent(Intent.ACTION_SEND);
                    gonder.setType("text/plain");
                    gonder.putExtra(Intent.EXTRA_SUBJECT, "Demo Terminal hata kaydı");
                    gonder.putExtra(Intent.EXTRA_TEXT, son);
                    act.startActivity(Intent.createChooser(gonder, "Hata kaydını gönder"));
                    // The record is removed as soon as the chooser is started, whether or not
                    // anything is actually sent.
                    sil(act);
                })
                .setNegativeButton("Kapat", (d, w) -> sil(act)).show();
    }

    private static void sil(Context ctx) {
        tercih(ctx).edit().remove(ANAHTAR).apply();
    }

    private static SharedPreferences tercih(Context ctx) {
        return ctx.getSharedPreferences(TERCIH, Context.MODE_PRIVATE);
    }
}
