/*
 * Walks through a fixed list of customers, asking about each one in a dialog that cannot be
 * cancelled. Accepted customers are written into the settings' address slots in order, then the
 * list is saved and the callback runs.
 */
package tr.net.prinovan.rawbtprint;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

/** İlk açılışta hangi müşterilerle çalışıldığını sorup adres kayıtlarını doldurur. */
public final class MusteriSecimi {
    private static final String[][] MUSTERILER = {
            {"Örnek Market", "https://musteri1.example/V2"},
            {"Deneme Fırını", "https://musteri2.example/V2"}
    };

    private MusteriSecimi() {}

    public static void sor(Activity act, Ayarlar ayar, Runnable bittiginde) {
        sor(act, ayar, ayar.kayitlar(), 0, 0, bittiginde);
    }

    private static void sor(Activity act, Ayarlar ayar, List<Ayarlar.Kayit> kayitlar, int sira,
                            int secilenSayi, Runnable bittiginde) {
        // After the last question the list is saved and the question is marked as asked. If the
        // activity finishes midway, neither happens, so the questions are asked again.
        if (sira >= MUSTERILER.length) {
            ayar.kayitlariKaydet(kayitlar);
            ayar.musteriSorulduKaydet();
            if (bittiginde != null) bittiginde.run();
            return;
        }
        if (act.isFinishing()) return;
        String ad = MUSTERILER[sira][0], adres = MUSTERILER[sira][1];
        new AlertDialog.Builder(act).setTitle("Hoş geldiniz")
                .setMessage(ad + " ile çalışıyor musunuz?").setCancelable(false)
                .setPositiveButton("Evet", (d, w) -> {
                    int sonraki = secilenSayi;
                    // Accepted customers fill slots from index 0 onward, capped by the list size.
                    // Answering No then Yes puts the second customer in slot 0 and leaves later
                    // slots unchanged.
                    if (sonraki < kayitlar.size()) {
                        kayitlar.set(sonraki, new Ayarlar.Kayit(ad, adres));
                        sonraki++;
                    }
                    sor(act, ayar, kayitlar, sira + 1, sonraki, bittiginde);
                })
                .setNegativeButton("Hayır", (d, w) -> sor(act, ayar, kayitlar, sira + 1, secilenSayi, bittiginde))
                .show();
    }
}
