package tr.net.prinovan.rawbtprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BaskiTest {

    /** ESC @ ile başlayan raster verisini nokta matrisine açar ([satır][sütun] = siyah). */
    static boolean[][] raster(byte[] v, int bas) {
        assertEquals(0x1B, v[bas]);
        assertEquals('@', v[bas + 1]);
        java.util.List<boolean[]> satirlar = new java.util.ArrayList<>();
        int i = bas + 2;
        while (i + 8 <= v.length && v[i] == 0x1D && v[i + 1] == 'v' && v[i + 2] == '0') {
            int bg = (v[i + 4] & 0xFF) | (v[i + 5] & 0xFF) << 8;
            int h = (v[i + 6] & 0xFF) | (v[i + 7] & 0xFF) << 8;
            i += 8;
            for (int r = 0; r < h; r++, i += bg) {
                boolean[] s = new boolean[bg * 8];
                for (int k = 0; k < s.length; k++) s[k] = (v[i + k / 8] & (0x80 >> (k % 8))) != 0;
                satirlar.add(s);
            }
        }
        return satirlar.toArray(new boolean[0][]);
    }

    static String qrCoz(boolean[][] r) throws Exception {
        int g = r[0].length;
        int[] px = new int[g * r.length];
        for (int y = 0; y < r.length; y++)
            for (int x = 0; x < g; x++) px[y * g + x] = r[y][x] ? 0xFF000000 : 0xFFFFFFFF;
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(g, r.length, px)))).getText();
    }

    /** RawBT'li yazdırma; RawBT'ye verilen content:// dosyasındaki baytlar. */
    private static byte[] rawBtIleYazdir(String qr) throws Exception {
        Yardimci.rawBtKur();
        MainActivity a = Yardimci.baslat("https://ornek.example/fis");
        Yardimci.sayfaBitti(a, "\"1\"");
        Yardimci.yazdirVeYakala(a, Yardimci.olcum(500, qr));
        Intent[] i = new Intent[1];
        Yardimci.bekle(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, i[0].getAction());
        assertEquals(RawBt.PAKET, i[0].getPackage());
        assertEquals("content", i[0].getData().getScheme());
        try (InputStream in = a.getContentResolver().openInputStream(i[0].getData())) {
            return in.readAllBytes();
        }
    }

    @Test
    public void rawBtyeSayfaninRasterVerisiVerilir() throws Exception {
        byte[] v = rawBtIleYazdir("");
        boolean[][] r = raster(v, 0);
        assertEquals(384, r[0].length);
        assertEquals(457, r.length);   // 500 * 384 / 420
        assertArrayEquals(new byte[]{0x1B, 'd', 4, 0x1D, 'V', 1},
                Arrays.copyOfRange(v, v.length - 6, v.length));
    }

    @Test
    public void rawBtYoksaPlayStoreSunulur() {
        MainActivity a = Yardimci.baslat("https://ornek.example");
        Yardimci.sayfaBitti(a, "\"1\"");
        a.findViewById(R.id.sekmeYazdir).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.rawbt_yok),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Yardimci.ilerle(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + RawBt.PAKET,
                i.getDataString());
    }

    @Test
    public void sayfaQrMetniGorselOlarakUsteBasilir() throws Exception {
        boolean[][] r = raster(rawBtIleYazdir("ERA-QR-42"), 0);
        assertEquals(457 + 336 + 2 * 24, r.length);
        assertEquals("ERA-QR-42", qrCoz(r));
    }

    @Test
    public void yerelQrKomutlariSayfadanOnceGider() throws Exception {
        new Ayarlar(Yardimci.uygulama()).kaydet("https://ornek.example", 384, 160, false, true, 4, 420, true);
        byte[] v = rawBtIleYazdir("ERA-QR-42");
        String metin = new String(v, StandardCharsets.ISO_8859_1);
        int qr = metin.indexOf("\u001d(k\u000c\u00001P0ERA-QR-42");
        int sayfa = metin.indexOf("\u001b@\u001dv0");
        assertTrue(qr >= 0 && qr < sayfa);
        assertEquals(457, raster(v, sayfa).length);
    }

    @Test
    public void rawBtDosyaAlmazsaBase64IleSinirDahilindeGonderilir() throws Exception {
        Yardimci.rawBtKur();
        ComponentName rawBt = new ComponentName(RawBt.PAKET, RawBt.PAKET + ".Yazdir");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("rawbt");
        shadowOf(Yardimci.uygulama().getPackageManager()).addActivityIfNotPresent(rawBt);
        shadowOf(Yardimci.uygulama().getPackageManager()).addIntentFilterForActivity(rawBt, f);
        shadowOf(Yardimci.uygulama()).checkActivities(true);
        MainActivity a = Yardimci.baslat("https://ornek.example");

        RawBt.gonder(a, new byte[]{0x1B, '@', 'A'});
        assertEquals("rawbt:base64,G0BB", shadowOf(a).getNextStartedActivity().getDataString());
        try {
            RawBt.gonder(a, new byte[64 * 1024 + 1]);
            fail("64 KiB üstü base64 ile gönderilmemeli");
        } catch (IOException beklenen) {
            assertEquals(null, shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void yakalamaHatalariBildirilir() throws Exception {
        Yardimci.rawBtKur();
        MainActivity a = Yardimci.baslat("https://ornek.example");
        Yardimci.sayfaBitti(a, "\"1\"");
        Yardimci.yazdirVeYakala(a, Yardimci.olcum(0, ""));
        assertEquals("Sayfa boş görünüyor", ShadowToast.getTextOfLatestToast());
        Yardimci.yazdirVeYakala(a, "tanımsız");
        assertEquals("Sayfa ölçülemedi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void baskiSurerkenAnimasyonGorunurSonraKalkar() throws Exception {
        Ayarlar y = new Ayarlar(Yardimci.uygulama());
        y.hedefKaydet(1);
        y.yaziciKaydet("Kasa", "00:11:22:33:44:55", 384);
        Yardimci.bluetooth();
        ShadowBluetoothSocket s = shadowOf(Yardimci.soket(new PipedInputStream(1 << 20)));
        s.blockConnect();
        MainActivity a = Yardimci.baslat("https://ornek.example");
        Yardimci.sayfaBitti(a, "\"1\"");
        Yardimci.yazdirVeYakala(a, Yardimci.olcum(500, ""));
        ViewGroup icerik = a.findViewById(android.R.id.content);
        assertEquals(2, icerik.getChildCount());
        assertTrue(icerik.getChildAt(1) instanceof FrameLayout && icerik.getChildAt(1).isClickable());

        s.unblockConnect();
        Yardimci.bekle(() -> a.getString(R.string.gonderildi).equals(ShadowToast.getTextOfLatestToast()));
        Yardimci.ilerle(300);
        assertEquals(1, icerik.getChildCount());
    }
}
