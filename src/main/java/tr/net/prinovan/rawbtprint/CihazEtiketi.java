/*
 * Draws a printable device label. ciz gathers identity rows from CihazBilgi, then paints a white
 * bitmap of the requested width with a model heading and, for each row, a title, a Code 128
 * barcode and the value text. The first row is the serial number when seriNoVar accepts it, and
 * the Android ID otherwise. ayir splits multi-entry IMEI and SIM texts into one row per entry.
 * barkod renders only strings it can encode as a compact barcode, and sigdir shortens the value
 * text to the printable width.
 */
package tr.net.prinovan.rawbtprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Cihazın seri no / Android ID, IMEI ve SIM bilgilerini barkodlu bir etiket görseline çizer. */
public final class CihazEtiketi {
    /**
     * KENAR is the margin on each side; barcodes and value text get the full width minus twice
     * this.
     */
    private static final int KENAR = 16, BARKOD_YUKSEKLIK = 90;

    private CihazEtiketi() {}

    public static Bitmap ciz(Context context, int cihazGenisligi) {
        List<String[]> satirlar = new ArrayList<>();
        satirlar.add(CihazBilgi.seriNoVar(context)
                ? new String[]{"Cihaz Seri No", CihazBilgi.seriNo(context)}
                : new String[]{"Android ID", CihazBilgi.androidId(context)});
        ayir(satirlar, "IMEI", CihazBilgi.imei(context));
        ayir(satirlar, "SIM Seri No", CihazBilgi.iccid(context));
        String[][] veri = satirlar.toArray(new String[0][]);

        Paint boyaBaslik = new Paint(Paint.ANTI_ALIAS_FLAG);
        boyaBaslik.setColor(Color.BLACK); boyaBaslik.setTextSize(26);
        boyaBaslik.setTypeface(Typeface.DEFAULT_BOLD); boyaBaslik.setTextAlign(Paint.Align.CENTER);
        Paint boyaDeger = new Paint(Paint.ANTI_ALIAS_FLAG);
        boyaDeger.setColor(Color.BLACK); boyaDeger.setTextSize(24);
        boyaDeger.setTypeface(Typeface.MONOSPACE); boyaDeger.setTextAlign(Paint.Align.CENTER);

        int satirSayisi = veri.length;
        // Each row takes 196 px below a 60 px header band. Three rows give 648 px, with titles at
        // y 76, 266 and 456 and the last value baseline at 592.
        int yukseklik = 60 + satirSayisi * 196;
        Bitmap gorsel = Bitmap.createBitmap(cihazGenisligi, yukseklik, Bitmap.Config.ARGB_8888);
        gorsel.eraseColor(Color.WHITE);
        Canvas tuval = new Canvas(gorsel);
        tuval.drawText(Build.MODEL + " cihaz bilgileri", cihazGenisligi / 2, 40, boyaBaslik);
        int y = 76;
        for (String[] satir : veri) {
            tuval.drawText(satir[0], cihazGenisligi / 2, y, boyaBaslik);
            y += 14;
            // barkod returns null for values it will not encode; only the title and text are drawn
            // then.
            Bitmap bar = barkod(satir[1], cihazGenisligi - 2 * KENAR, BARKOD_YUKSEKLIK);
            if (bar != null) {
                // Centered horizontally. The barcode's width is its module count times the scale
                // chosen in barkod, not the requested width.
                tuval.drawBitmap(bar, (cihazGenisligi - bar.getWidth()) / 2f, y, null);
                bar.recycle();
            }
            y += BARKOD_YUKSEKLIK + 32;
            tuval.drawText(sigdir(satir[1], boyaDeger, cihazGenisligi - 2 * KENAR),
                    cihazGenisligi / 2, y, boyaDeger);
            // bir sonraki satırın başlığı: satır başından 190 px aşağıda
            y += 54;
        }
        return gorsel;
    }

    private static void ayir(List<String[]> sonuc, String baslik, String deger) {
        // Values without a colon, including null, become a single row under the given title.
        if (deger == null || !deger.contains(":")) { sonuc.add(new String[]{baslik, deger}); return; }
        int adet = 0;
        for (String parca : deger.split(",")) {
            int ayrac = parca.indexOf(':');
            if (ayrac < 0) continue;
            String ad = parca.substring(0, ayrac).trim(), no = parca.substring(ayrac + 1).trim();
            // Entries with no value, or whose value is "unknown" or "null", are dropped.
            if (no.isEmpty() || no.equalsIgnoreCase("unknown") || no.equalsIgnoreCase("null")) continue;
            // SIM rows take the title plus the digits of the entry name, so an entry named "sim2"
            // gives "SIM Seri No 2"; IMEI rows use the entry name itself as their title.
            sonuc.add(new String[]{baslik.startsWith("SIM") ? baslik + " " + ad.replaceAll("[^0-9]", "") : ad, no});
            adet++;
        }
        // If every entry was dropped, the raw text is kept as one row so the value still appears
        // on the label.
        if (adet == 0) sonuc.add(new String[]{baslik, deger});
    }

    private static Bitmap barkod(String metin, int genislik, int yukseklik) {
        // Only 3 to 60 ASCII letters, digits and the characters ._:/- are encoded. Placeholder
        // texts containing spaces or Turkish letters therefore get no barcode.
        if (metin == null || metin.isEmpty() || !metin.matches("[A-Za-z0-9._:/-]{3,60}")) return null;
        try {
            Map<EncodeHintType, Object> ipucu = new EnumMap<>(EncodeHintType.class);
            ipucu.put(EncodeHintType.MARGIN, 0);
            // Requesting a 0x0 size with no margin yields the bare pattern, one matrix column per
            // module, which is then scaled by hand below.
            BitMatrix matris = new MultiFormatWriter().encode(metin, BarcodeFormat.CODE_128,
                    0, 0, ipucu);
            // The scale is an integer from 1 to 3. A 352 px slot and a 150-module code give 2, so
            // the barcode is 300 px wide; a code wider than the slot stays at scale 1.
            int n = matris.getWidth(), olcek = Math.max(1, genislik / n);
            if (olcek > 3) olcek = 3;
            int toplam = n * olcek;
            Bitmap gorsel = Bitmap.createBitmap(toplam, yukseklik, Bitmap.Config.ARGB_8888);
            gorsel.eraseColor(Color.WHITE);
            int[] hat = new int[toplam];
            for (int x = 0; x < n; x++) {
                int renk = matris.get(x, 0) ? Color.BLACK : Color.WHITE;
                for (int k = 0; k < olcek; k++) hat[x * olcek + k] = renk;
            }
            // The same single pixel row is copied into every line, because a Code 128 barcode is
            // identical at every height.
            for (int i = 0; i < yukseklik; i++) gorsel.setPixels(hat, 0, toplam, 0, i, toplam, 1);
            return gorsel;
        } catch (Exception hata) { return null; }
    }

    private static String sigdir(String metin, Paint boya, int genislik) {
        // Drops two characters at a time until the text fits or is four characters or fewer; no
        // ellipsis is added. A null value, which ayir keeps as a row, draws as empty text.
        if (metin == null) return "";
        while (metin.length() > 4 && boya.measureText(metin) > genislik)
            metin = metin.substring(0, metin.length() - 2);
        return metin;
    }
}
