package tr.net.prinovan.rawbtprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AyarlarEkraniTest {

    /** Ayarlar ekranını ana ekranın Ayarlar sekmesinden açar. */
    private SettingsActivity ac() {
        MainActivity ana = Yardimci.baslat("https://ornek.example");
        ana.findViewById(R.id.sekmeAyarlar).performClick();
        Intent i = shadowOf(ana).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
    }

    private static void yaz(SettingsActivity a, int id, String metin) {
        ((EditText) a.findViewById(id)).setText(metin);
    }

    @Test
    public void ayarlarSekmesiKayitliDegerleriGosterirVeKaydeder() {
        new Ayarlar(Yardimci.uygulama()).kaydet("https://eski.example", 576, 120, true, false, 7, 600, true);
        SettingsActivity a = ac();

        assertEquals("https://eski.example", ((EditText) a.findViewById(R.id.etUrl)).getText().toString());
        assertEquals(1, ((Spinner) a.findViewById(R.id.spGenislik)).getSelectedItemPosition());
        assertEquals("120", ((EditText) a.findViewById(R.id.etEsik)).getText().toString());
        assertEquals("7", ((EditText) a.findViewById(R.id.etBesleme)).getText().toString());
        assertEquals("600", ((EditText) a.findViewById(R.id.etSayfaGenislik)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.cbDither)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.cbKes)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.cbNativeQr)).isChecked());
        assertFalse(((CheckBox) a.findViewById(R.id.cbBluetooth)).isChecked());

        yaz(a, R.id.etUrl, "https://yeni.example/fis");
        ((Spinner) a.findViewById(R.id.spGenislik)).setSelection(2);
        yaz(a, R.id.etEsik, "200");
        yaz(a, R.id.etBesleme, "3");
        yaz(a, R.id.etSayfaGenislik, "800");
        ((CheckBox) a.findViewById(R.id.cbDither)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cbKes)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.cbNativeQr)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cbBluetooth)).setChecked(true);
        a.findViewById(R.id.btnKaydet).performClick();

        Ayarlar y = new Ayarlar(Yardimci.uygulama());
        assertEquals("https://yeni.example/fis", y.url());
        assertEquals(832, y.genislik());
        assertEquals(200, y.esik());
        assertEquals(3, y.besleme());
        assertEquals(800, y.sayfaGenislik());
        assertFalse(y.dither());
        assertTrue(y.kes());
        assertFalse(y.nativeQr());
        assertEquals(1, y.hedef());
        assertTrue(a.isFinishing());
    }

    @Test
    public void bosUrlReddedilirSemaEklenirSayilarSinirlanir() {
        SettingsActivity a = ac();
        yaz(a, R.id.etUrl, "  ");
        a.findViewById(R.id.btnKaydet).performClick();
        assertEquals("URL boş olamaz", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", new Ayarlar(Yardimci.uygulama()).url());

        yaz(a, R.id.etUrl, "ornek.example/fis");
        yaz(a, R.id.etEsik, "300");
        yaz(a, R.id.etBesleme, "abc");
        yaz(a, R.id.etSayfaGenislik, "50");
        a.findViewById(R.id.btnKaydet).performClick();
        Ayarlar y = new Ayarlar(Yardimci.uygulama());
        assertEquals("https://ornek.example/fis", y.url());
        assertEquals(254, y.esik());
        assertEquals(4, y.besleme());
        assertEquals(120, y.sayfaGenislik());
        assertEquals(0, y.hedef());
    }
}
