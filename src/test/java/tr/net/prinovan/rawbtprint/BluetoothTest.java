package tr.net.prinovan.rawbtprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    private static MainActivity yazdir() {
        new Ayarlar(Yardimci.uygulama()).hedefKaydet(1);
        MainActivity a = Yardimci.baslat("https://ornek.example");
        Yardimci.sayfaBitti(a, "\"1\"");
        a.findViewById(R.id.sekmeYazdir).performClick();
        return a;
    }

    /** Son açılan listeli pencerede metni {@code secim} olan satıra basar. */
    private static void sec(String secim) {
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < l.getCount(); i++) {
            if (secim.equals(l.getItemAtPosition(i))) {
                l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
                Yardimci.ilerle(0);
                return;
            }
        }
        throw new AssertionError(secim + " listede yok");
    }

    @Test
    public void eslesmisYaziciSecilirKaydedilirVeBasilir() throws Exception {
        Yardimci.bluetooth("Mutfak", "00:11:22:33:44:55", "Kasa", "66:77:88:99:AA:BB");
        PipedInputStream alici = new PipedInputStream(1 << 20);
        Yardimci.soket(alici);
        MainActivity a = yazdir();
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        sec("Kasa");
        sec("80 mm");
        Yardimci.yakala(a, Yardimci.olcum(500, ""));
        Yardimci.bekle(() -> a.getString(R.string.gonderildi).equals(ShadowToast.getTextOfLatestToast()));

        Ayarlar y = new Ayarlar(Yardimci.uygulama());
        assertEquals(1, y.hedef());
        assertTrue(y.yaziciVar());
        assertEquals("66:77:88:99:AA:BB", y.btAdres());
        assertEquals(576, y.genislik());
        byte[] v = Yardimci.oku(alici);
        assertEquals(576, BaskiTest.raster(v, 0)[0].length);
        assertArrayEquals(new byte[]{0x1D, 'V', 1}, Arrays.copyOfRange(v, v.length - 3, v.length));
    }

    @Test
    public void eslesmisCihazYoksaUyarilir() {
        Yardimci.bluetooth();
        MainActivity a = yazdir();
        TextView mesaj = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.yazici_bulunamadi), mesaj.getText().toString());
    }

    @Test
    public void baglantiKurulamazsaHataBildirilir() throws Exception {
        Yardimci.bluetooth("Kasa", "66:77:88:99:AA:BB");
        BluetoothSocket s = Yardimci.soket(new PipedInputStream());
        shadowOf(s).setConnectException(new IOException("bağlantı reddedildi"));
        shadowOf(s).blockConnect();
        new Ayarlar(Yardimci.uygulama()).yaziciKaydet("Kasa", "66:77:88:99:AA:BB", 384);
        MainActivity a = yazdir();
        Yardimci.yakala(a, Yardimci.olcum(500, ""));
        s.close();   // bağlanırken kapanan soket bağlantı hatası verir
        Yardimci.bekle(() -> "Yazıcıya gönderilemedi: bağlantı reddedildi".equals(ShadowToast.getTextOfLatestToast()));
    }
}
