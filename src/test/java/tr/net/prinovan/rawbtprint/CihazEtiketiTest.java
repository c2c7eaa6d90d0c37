package tr.net.prinovan.rawbtprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CihazEtiketiTest {

    @Test
    public void etiketSatirlariVeBarkoduCizer() {
        Context c = Yardimci.uygulama();
        Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");
        Bitmap e = CihazEtiketi.ciz(c, 384);
        assertEquals(384, e.getWidth());
        assertEquals(60 + 3 * 196, e.getHeight());
        assertEquals(Color.WHITE, e.getPixel(2, 2));
        int siyah = 0;
        for (int x = 0; x < 384; x++) if (e.getPixel(x, 120) == Color.BLACK) siyah++;
        assertTrue(siyah > 20);
    }

    @Test
    public void simYoksaYerTutucuDoner() {
        Context c = Yardimci.uygulama();
        shadowOf(c.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("SIM yok", CihazBilgi.iccid(c));
        assertEquals("SIM yok", CihazBilgi.operator(c));
        assertEquals("SIM yok", CihazBilgi.hatNo(c));
    }

    @Test
    public void simSeriNoKimlikSinifindanIccidOlarakOkunur() {
        CentermKimlik.imsi = "286011234567890";
        CentermKimlik.iccid = "8990011234567890123";
        try {
            assertEquals("8990011234567890123", CihazBilgi.iccid(Yardimci.uygulama()));
        } finally {
            CentermKimlik.imsi = CentermKimlik.iccid = null;
        }
    }
}
