package tr.net.prinovan.rawbtprint;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR üretimi ve çözümü.
 *
 * <ul>
 *   <li>{@link #ciz}: içeriği kağıt genişliğine oturan boyutta, tam sayı
 *       büyütülmüş siyah-beyaz modüllerle bir grafik olarak üretir.</li>
 *   <li>{@link #coz}: sayfa görselinin içindeki QR alanını çözer; QR
 *       bulunamazsa null döner.</li>
 * </ul>
 */
public final class QrKod {

    private QrKod() {}

    /** QR grafiğinin kağıt genişliğine oranı. */
    private static final float KAGIT_ORANI = 0.92f;

    /**
     * Kağıt genişliğinin {@link #KAGIT_ORANI} kadarına sığacak en büyük tam
     * sayı ölçekli QR grafiğini döndürür; modül büyüklüğü 2 pikselden
     * küçük kalırsa null döner.
     *
     * @param icerik QR içeriği
     * @param kagit  kağıt genişliği (nokta)
     */
    public static Bitmap ciz(String icerik, int kagit) {
        // Empty or null content gives null, and the caller then prints the page without an added
        // QR.
        if (icerik == null || icerik.isEmpty()) return null;
        
        try {
            Map<EncodeHintType, Object> h = new EnumMap<>(EncodeHintType.class);
            h.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            h.put(EncodeHintType.MARGIN, 0);
            // UTF-8 baytları ISO-8859-1 olarak aktarılır (bayt kipi).
            String veri = new String(icerik.getBytes(StandardCharsets.UTF_8),
                    StandardCharsets.ISO_8859_1);
            // A width and height of 0 with MARGIN 0 return the matrix at its natural size of one
            // cell per module. A version 1 code is 21 cells.
            BitMatrix matris = new MultiFormatWriter().encode(
                    veri, BarcodeFormat.QR_CODE, 0, 0, h);

            int qrModul = matris.getWidth();

            // Modül boyutu hep tam sayı.
            int modulPx = (int) (kagit * KAGIT_ORANI) / qrModul;
            // For example, on 384 dots a 177-module code gives 353 / 177 = 1, so it is rejected.
            if (modulPx < 2) return null; // modül çok küçük → gösterme

            int boyut = qrModul * modulPx;
            Bitmap g = Bitmap.createBitmap(boyut, boyut, Bitmap.Config.ARGB_8888);
            // Tarama satırını önce yatayda, sonra dikeyde tekrarlayarak
            // modülleri tam konuma yapıştır (nearest-neighbor).
            int[] satir = new int[boyut];
            // satir is reused for every module row. qrModul * modulPx equals boyut, so each row
            // overwrites every entry and nothing stale is left.
            for (int y = 0; y < qrModul; y++) {
                for (int x = 0; x < qrModul; x++) {
                    int renk = matris.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                    for (int i = 0; i < modulPx; i++) {
                        satir[x * modulPx + i] = renk;
                    }
                }
                for (int i = 0; i < modulPx; i++) {
                    g.setPixels(satir, 0, boyut, 0, y * modulPx + i, boyut, 1);
                }
            }
            return g;
        } catch (Exception e) {
            return null; // içerik QR'a sığmadı vb.
        }
    }

    /**
     * Sayfa görselinde {@code alan} dikdörtgeninden QR'ı çözer.
     *
     * @return dekode metin; QR yok/okunamıyorsa null
     */
    public static String coz(Bitmap sayfa, Rect alan) {
        // A zero or negative area means no QR region was reported, so nothing is decoded.
        if (alan == null || alan.width() <= 0 || alan.height() <= 0) return null;
        try {
            int g = alan.width();
            int y = alan.height();
            int[] px = new int[g * y];
            // getPixels throws if the area runs outside the bitmap. The catch below turns that
            // into null.
            sayfa.getPixels(px, 0, g, alan.left, alan.top, g, y);

            Map<DecodeHintType, Object> h = new EnumMap<>(DecodeHintType.class);
            h.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // UTF-8 matches the byte-mode text written by ciz, so non-ASCII content decodes the
            // same way it was encoded.
            h.put(DecodeHintType.CHARACTER_SET, "UTF-8");

            BinaryBitmap bmp = new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(g, y, px)));
            Result sonuc = new QRCodeReader().decode(bmp, h);
            return sonuc.getText();
        } catch (Exception e) {
            return null; // QR bulunamadı
        }
    }
}
