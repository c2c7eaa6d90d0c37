package tr.net.prinovan.rawbtprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * ESC/POS komut üretimi: sayfa görselinden GS v 0 raster baskı verisi,
 * yazıcının kendi QR komutları ve QR'ın sayfanın üstüne eklenmesi.
 */
public final class EscPos {

    private EscPos() {}

    /** Bir GS v 0 bloğundaki en çok satır sayısı. */
    private static final int BLOK_SATIR = 256;

    /**
     * Görseli kağıt genişliğine oturtup raster komutlarına çevirir: ESC @,
     * GS v 0 blokları, {@code besleme} satır besleme (ESC d) ve istenirse kesme (GS V).
     * Parlaklığı {@code esik}'ten düşük nokta siyah basılır (saydam beyaz sayılır);
     * {@code dither} ile aynı eşik çevresinde Floyd–Steinberg hata dağıtımı yapılır.
     */
    public static byte[] rasterKomutlari(Bitmap gorsel, int genislik, int esik, boolean dither,
                                         int besleme, boolean kes) {
        Bitmap kaynak = gorsel;
        if (gorsel.getWidth() != genislik) {
            int yukseklik = Math.max(1, Math.round(
                    (float) gorsel.getHeight() * genislik / gorsel.getWidth()));
            kaynak = Bitmap.createScaledBitmap(gorsel, genislik, yukseklik, true);
        }
        int g = kaynak.getWidth(), y = kaynak.getHeight();
        int[] px = new int[g * y];
        kaynak.getPixels(px, 0, g, 0, 0, g, y);
        if (kaynak != gorsel) kaynak.recycle();

        int[] parlaklik = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i], a = Color.alpha(c);
            int l = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
            // Saydam kısım beyaz kağıt üzerinde düşünülür.
            parlaklik[i] = (l * a + 255 * (255 - a)) / 255;
        }
        boolean[] siyah = new boolean[px.length];
        for (int sy = 0; sy < y; sy++) {
            for (int sx = 0; sx < g; sx++) {
                int i = sy * g + sx;
                int v = parlaklik[i];
                siyah[i] = v < esik;
                if (!dither) continue;
                int hata = v - (siyah[i] ? 0 : 255);
                if (sx + 1 < g) parlaklik[i + 1] += hata * 7 / 16;
                if (sy + 1 < y) {
                    if (sx > 0) parlaklik[i + g - 1] += hata * 3 / 16;
                    parlaklik[i + g] += hata * 5 / 16;
                    if (sx + 1 < g) parlaklik[i + g + 1] += hata / 16;
                }
            }
        }

        int baytGenislik = (g + 7) / 8;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x1B); o.write('@');
        for (int bas = 0; bas < y; bas += BLOK_SATIR) {
            int satir = Math.min(BLOK_SATIR, y - bas);
            o.write(0x1D); o.write('v'); o.write('0'); o.write(0);
            o.write(baytGenislik & 0xFF); o.write(baytGenislik >> 8);
            o.write(satir & 0xFF); o.write(satir >> 8);
            for (int sy = bas; sy < bas + satir; sy++) {
                for (int b = 0; b < baytGenislik; b++) {
                    int bayt = 0;
                    for (int k = 0; k < 8; k++) {
                        int sx = b * 8 + k;
                        if (sx < g && siyah[sy * g + sx]) bayt |= 0x80 >> k;
                    }
                    o.write(bayt);
                }
            }
        }
        if (besleme > 0) { o.write(0x1B); o.write('d'); o.write(besleme); }
        if (kes) { o.write(0x1D); o.write('V'); o.write(1); }
        return o.toByteArray();
    }

    /**
     * Yazıcının kendi QR komutları (GS ( k): model 2, {@code modul} nokta modül,
     * M hata düzeltme, UTF-8 içerik, ortalanmış baskı.
     */
    public static byte[] nativeQrKomutlari(String icerik, int modul) {
        byte[] veri = icerik.getBytes(StandardCharsets.UTF_8);
        int uzunluk = veri.length + 3;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x1B); o.write('a'); o.write(1);                                   // ortala
        qr(o, new byte[]{'1', 'A', '2', 0});                                      // model 2
        qr(o, new byte[]{'1', 'C', (byte) modul});                                // modül boyutu
        qr(o, new byte[]{'1', 'E', '1'});                                         // hata düzeltme M
        o.write(0x1D); o.write('('); o.write('k');
        o.write(uzunluk & 0xFF); o.write(uzunluk >> 8);
        o.write('1'); o.write('P'); o.write('0');
        o.write(veri, 0, veri.length);                                            // içeriği sakla
        qr(o, new byte[]{'1', 'Q', '0'});                                         // bas
        o.write('\n');
        o.write(0x1B); o.write('a'); o.write(0);                                   // sola hizala
        return o.toByteArray();
    }

    private static void qr(ByteArrayOutputStream o, byte[] parametre) {
        o.write(0x1D); o.write('('); o.write('k');
        o.write(parametre.length); o.write(0);
        o.write(parametre, 0, parametre.length);
    }

    /**
     * {@code genislik} genişliğinde beyaz zeminli yeni bir görsel: üstte ortalanmış
     * {@code ust}, üstünde ve altında {@code bosluk} nokta boşlukla; altında sayfa.
     */
    public static Bitmap ustuneEkle(Bitmap sayfa, Bitmap ust, int genislik, int bosluk) {
        int ustAlan = ust.getHeight() + 2 * bosluk;
        Bitmap sonuc = Bitmap.createBitmap(genislik, ustAlan + sayfa.getHeight(),
                Bitmap.Config.ARGB_8888);
        sonuc.eraseColor(Color.WHITE);
        Canvas c = new Canvas(sonuc);
        c.drawBitmap(ust, (genislik - ust.getWidth()) / 2, bosluk, null);
        c.drawBitmap(sayfa, 0, ustAlan, null);
        return sonuc;
    }
}
