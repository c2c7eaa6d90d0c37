package tr.net.prinovan.rawbtprint;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Uygulama ayarları (özel SharedPreferences). Varsayılanlar ayarlar ekranının
 * geri düştüğü değerlerdir; URL kaydedilene dek boştur.
 */
public final class Ayarlar {
    private static final String TERCIH = "ayarlar";

    private final SharedPreferences tercih;

    public Ayarlar(Context ctx) {
        tercih = ctx.getSharedPreferences(TERCIH, Context.MODE_PRIVATE);
    }

    public String url() { return tercih.getString("url", ""); }

    /** Kağıt genişliği (nokta). */
    public int genislik() { return tercih.getInt("genislik", 384); }

    public int esik() { return tercih.getInt("esik", 160); }

    public boolean dither() { return tercih.getBoolean("dither", false); }

    public boolean kes() { return tercih.getBoolean("kes", true); }

    /** Baskı sonu besleme (satır). */
    public int besleme() { return tercih.getInt("besleme", 4); }

    /** Sayfanın render edildiği düzen genişliği (piksel). */
    public int sayfaGenislik() { return tercih.getInt("sayfaGenislik", 420); }

    public boolean nativeQr() { return tercih.getBoolean("nativeQr", false); }

    /** Baskı hedefi: 0 = RawBT, 1 = Bluetooth yazıcı. */
    public int hedef() { return tercih.getInt("hedef", 0); }

    /** Kayıtlı bir Bluetooth yazıcı var mı. */
    public boolean yaziciVar() { return !btAdres().isEmpty(); }

    public String btAdres() { return tercih.getString("btAdres", ""); }

    public void kaydet(String url, int genislik, int esik, boolean dither, boolean kes,
                       int besleme, int sayfaGenislik, boolean nativeQr) {
        tercih.edit()
                .putString("url", url)
                .putInt("genislik", genislik)
                .putInt("esik", esik)
                .putBoolean("dither", dither)
                .putBoolean("kes", kes)
                .putInt("besleme", besleme)
                .putInt("sayfaGenislik", sayfaGenislik)
                .putBoolean("nativeQr", nativeQr)
                .apply();
    }

    public void hedefKaydet(int hedef) {
        tercih.edit().putInt("hedef", hedef).apply();
    }

    /** Seçilen Bluetooth yazıcıyı, onunla seçilen kağıt genişliğiyle kaydeder. */
    public void yaziciKaydet(String ad, String adres, int genislik) {
        tercih.edit()
                .putString("btAd", ad)
                .putString("btAdres", adres)
                .putInt("genislik", genislik)
                .apply();
    }
}
