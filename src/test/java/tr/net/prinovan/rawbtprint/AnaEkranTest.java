package tr.net.prinovan.rawbtprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnaEkranTest {

    @Test
    public void sayfaAcilirVeGeriGecmisteYurur() {
        MainActivity a = Yardimci.baslat("https://ornek.example/fis");
        WebView w = a.findViewById(R.id.webView);
        assertEquals("https://ornek.example/fis", shadowOf(w).getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress).getVisibility());
        Yardimci.sayfaBitti(a, "\"\"");
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());

        shadowOf(w).pushEntryToHistory("https://ornek.example/fis");
        shadowOf(w).pushEntryToHistory("https://ornek.example/ikinci");
        a.onBackPressed();
        assertEquals(1, shadowOf(w).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        new Ayarlar(Yardimci.uygulama()).kaydet("https://kayitli.example", 384, 160, false, true, 4, 420, false);
        WebView w2 = Yardimci.baslat(null).findViewById(R.id.webView);
        assertEquals("https://kayitli.example", shadowOf(w2).getLastLoadedUrl());
    }

    @Test
    public void yazdirSekmesiHerSayfadaEtiketeGoreGorunur() {
        MainActivity a = Yardimci.baslat("https://ornek.example");
        View yazdir = a.findViewById(R.id.sekmeYazdir);
        assertEquals(View.GONE, yazdir.getVisibility());
        Yardimci.sayfaBitti(a, "\"1\"");
        assertEquals(View.VISIBLE, yazdir.getVisibility());
        Yardimci.sayfaBitti(a, "\"0\"");
        assertEquals(View.GONE, yazdir.getVisibility());
        Yardimci.sayfaBitti(a, "\"1\"");
        Yardimci.sayfaBitti(a, "\"\"");
        assertEquals(View.GONE, yazdir.getVisibility());
    }

    @Test
    public void anaSayfaSekmesiEkraniKapatir() {
        MainActivity a = Yardimci.baslat("https://ornek.example");
        a.findViewById(R.id.sekmeAna).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cokmeKaydiSonrakiAcilistaGosterilirVeKapatSiler() {
        Thread.UncaughtExceptionHandler onceki = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            Yardimci.baslat("https://ornek.example");
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("deneme hatası"));

            Yardimci.baslat("https://ornek.example");
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            TextView baslik = d.findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals("Son hata kaydı", baslik.getText().toString());
            TextView mesaj = d.findViewById(android.R.id.message);
            assertTrue(mesaj.getText().toString().contains("deneme hatası"));
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            Yardimci.ilerle(0);

            Yardimci.baslat("https://ornek.example");
            assertSame(d, ShadowDialog.getLatestDialog());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(onceki);
        }
    }
}
