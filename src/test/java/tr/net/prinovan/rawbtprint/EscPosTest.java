/*
 * Checks the raster bytes that EscPos.rasterKomutlari builds from a bitmap: thresholding,
 * dithering, the trailing feed and cut, padding of rows to whole bytes and scaling to the print
 * width. Most tests decode the output into rows of black flags with BaskiTest.raster.
 */
package tr.net.prinovan.rawbtprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EscPosTest {

    private static Bitmap dolu(int g, int y, int renk) {
        Bitmap b = Bitmap.createBitmap(g, y, Bitmap.Config.ARGB_8888);
        b.eraseColor(renk);
        return b;
    }

    @Test
    public void esigin_altindakiSiyahUstundekiVeSaydamBeyaz() {
        // Grey 150 is under the threshold 160 and prints black; 170 is above it, and transparent
        // pixel 2 must come out white as well.
        Bitmap b = dolu(3, 1, Color.rgb(150, 150, 150));
        b.setPixel(1, 0, Color.rgb(170, 170, 170));
        b.setPixel(2, 0, Color.TRANSPARENT);
        boolean[] satir = BaskiTest.raster(EscPos.rasterKomutlari(b, 3, 160, false, 0, false), 0)[0];
        assertTrue(satir[0]);
        assertFalse(satir[1] || satir[2]);
    }

    @Test
    public void ditherOrtaGridenIkiRenkDeUretir() {
        Bitmap b = dolu(16, 16, Color.rgb(128, 128, 128));
        int siyah = 0;
        for (boolean[] s : BaskiTest.raster(EscPos.rasterKomutlari(b, 16, 160, true, 0, false), 0))
            for (boolean p : s) if (p) siyah++;
        assertTrue(siyah > 0 && siyah < 256);
    }

    @Test
    public void beslemeVeKesmeYalnizIstenince() {
        Bitmap b = dolu(8, 2, Color.WHITE);
        byte[] yalin = EscPos.rasterKomutlari(b, 8, 160, false, 0, false);
        // For a white 8x2 image this is two leading bytes, an eight-byte raster header and one
        // byte for each row of eight dots.
        assertEquals(2 + 8 + 2, yalin.length);
        byte[] tam = EscPos.rasterKomutlari(b, 8, 160, false, 3, true);
        assertArrayEquals(yalin, Arrays.copyOf(tam, yalin.length));
        // A feed of 3 with cut on appends exactly ESC d 3 and GS V 1 after the unchanged image
        // bytes.
        assertArrayEquals(new byte[]{0x1B, 'd', 3, 0x1D, 'V', 1},
                Arrays.copyOfRange(tam, yalin.length, tam.length));
    }

    @Test
    public void sekizinKatiOlmayanGenislikVeGenisGorsel() {
        byte[] v = EscPos.rasterKomutlari(dolu(100, 1, Color.BLACK), 100, 160, false, 0, false);
        // 100 dots round up to 13 bytes per row, held at offset 6. Data starts at offset 10, and
        // its last byte has dots 96 to 99 black plus four white pad bits, giving 0xF0.
        assertEquals(13, v[6]);
        assertEquals((byte) 0xFF, v[10 + 11]);
        assertEquals((byte) 0xF0, v[10 + 12]);

        // A 768x20 image printed 384 dots wide is halved both ways, giving 384 columns and 10
        // rows.
        boolean[][] r = BaskiTest.raster(
                EscPos.rasterKomutlari(dolu(768, 20, Color.BLACK), 384, 160, false, 0, false), 0);
        assertEquals(384, r[0].length);
        assertEquals(10, r.length);
    }
}
