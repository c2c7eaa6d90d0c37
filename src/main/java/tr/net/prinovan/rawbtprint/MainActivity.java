/*
 * Hosts a WebView page and prints it as ESC/POS raster data. The page loads from the URL intent
 * extra or the saved setting, and the print tab is shown only when the loaded page carries the
 * meta tag. A tap on print checks the target, then SayfaYakalayici captures the layout, and its
 * listener passes the result to rasterizeVeGonder. That method converts the page on a single
 * background thread and calls gonder, which sends the bytes over Bluetooth or to RawBT. Every
 * screen update from background work is posted through anaThread, and each path ends through a
 * success branch or hataGoster, which hides the progress bar and stops the animation.
 */
package tr.net.prinovan.rawbtprint;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Ana ekran üç sekmelidir: Ana Sayfa (ekranı kapatır), Ayarlar ve Yazdır.
 * Yazdır sekmesi yalnızca sayfa "yazdır etiketi"ni açıkça ilan ettiğinde
 * görünür olur (etiket yoksa gizli kalır). Yazdırma: sayfa görsel olarak
 * yakalanır, ESC/POS raster veriye çevrilir ve RawBT'ye ya da Bluetooth
 * yazıcıya gönderilir.
 */
public class MainActivity extends AppCompatActivity {

    /** Uygulamayı belli bir URL ile açmak için kullanılan Intent extra'sı:
     *  {@code startActivity(new Intent(ctx, MainActivity.class).putExtra(
     *  MainActivity.EK_URL, "https://...").addFlags(FLAG_ACTIVITY_NEW_TASK))}.
     *  Extra yoksa ayarlardaki URL açılır. */
    public static final String EK_URL = "url";
    /** QR kodun kağıt kenarlarından boşluğu (nokta). */
    private static final int QR_BOSLUK = 24;

    private Ayarlar ayarlar;
    private WebView webView;
    private ProgressBar progress;
    private View yazdirSekmesi;
    /**
     * With one worker thread, print jobs run one at a time in submission order; onDestroy calls
     * shutdownNow, so queued jobs are dropped and a running one is interrupted.
     */
    private final ExecutorService isParcacigi = Executors.newSingleThreadExecutor();
    /**
     * Background jobs post progress, Toast and animation changes through this handler, because
     * views may only be touched on the main thread.
     */
    private final Handler anaThread = new Handler(Looper.getMainLooper());
    private String yuklenenUrl;
    private BaskiAnimasyonu animasyon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CokmeKaydi.kur(this);
        setContentView(R.layout.activity_main);
        CokmeKaydi.varsaGoster(this);
        animasyon = new BaskiAnimasyonu(this);

        ayarlar = new Ayarlar(this);

        webView = findViewById(R.id.webView);
        progress = findViewById(R.id.progress);

        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setBuiltInZoomControls(true);
        s.setDisplayZoomControls(false);
        s.setSupportZoom(true);
        // Karışık içerik uyumluluk kipinde.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Yakalama için yazılım katmanı.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                // Runs after every finished load, so moving to a page without the tag hides the
                // tab again.
                yazdirSekmesiniGuncelle();
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        yazdirSekmesi = findViewById(R.id.sekmeYazdir);
        yazdirSekmesi.setOnClickListener(v -> yazdir());
        findViewById(R.id.sekmeAna).setOnClickListener(v -> finish());
        findViewById(R.id.sekmeAyarlar).setOnClickListener(v ->
                startActivity(new Intent(this, SettingsActivity.class)));

        // Uygulama [EK_URL] extra'sıyla açıldıysa o URL, değilse varsayılan.
        String ekUrl = getIntent().getStringExtra(EK_URL);
        yuklenenUrl = (ekUrl == null || ekUrl.isEmpty()) ? ayarlar.url() : ekUrl;
        progress.setVisibility(View.VISIBLE);
        webView.loadUrl(yuklenenUrl);
    }

    /** Sayfadaki {@code <meta name="era-yazdir">} etiketine göre Yazdır
     *  sekmesini gösterir/gizler. İçerik değeri "0"/boş ise gizli,
     *  diğer her şeyde görünür. */
    private void yazdirSekmesiniGuncelle() {
        // Returns '' when there is no tag, and '1' when the tag exists but its content is missing
        // or empty. Otherwise it returns the content as written, so content="0" gives '0'.
        String js = "(function(){var m=document.querySelector('meta[name=\"era-yazdir\"]');"
                + "return m?(m.getAttribute('content')||'1'):'';})()";
        webView.evaluateJavascript(js, value -> {
            // evaluateJavascript delivers a JSON-encoded result, so a returned 1 arrives as "1"
            // and the quotes are stripped. The "null" check covers a JS null result; for example
            // '' and '0' hide the tab, while '1' or 'yes' show it.
            String deger = value == null ? "" : value.replace("\"", "").trim();
            boolean goster = !deger.isEmpty() && !"null".equals(deger) && !"0".equals(deger);
            yazdirSekmesi.setVisibility(goster ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and only closes the screen when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        isParcacigi.shutdownNow();
        super.onDestroy();
    }

    // ---------------------------------------------------------------------
    // Yazdırma
    // ---------------------------------------------------------------------

    private void yazdir() {
        // Hedef: 1 = Bluetooth yazıcı, 0 = RawBT.
        if (ayarlar.hedef() == 1 && !ayarlar.yaziciVar()) {
            // Önce seçim menüsünü aç; kullanıcı iptal ederse bir şey olmaz.
            yaziciSecVeYazdir();
            return;
        }
        // Only target 0 checks for RawBT. Any other value except 1 goes on to capture and then
        // takes the RawBT branch in gonder, which tests only for 1.
        if (ayarlar.hedef() == 0 && !RawBt.kurulu(this)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.rawbt_yok)
                    .setPositiveButton("Play Store", (d, w) ->
                            startActivity(RawBt.playStoreIntent()))
                    .setNegativeButton("Kapat", null)
                    .show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        Toast.makeText(this, R.string.hazirlaniyor, Toast.LENGTH_SHORT).show();

        ViewGroup layoutRoot = findViewById(android.R.id.content);
        SayfaYakalayici yakalayici = new SayfaYakalayici(layoutRoot,
                ayarlar.genislik(), ayarlar.sayfaGenislik(),
                new SayfaYakalayici.Dinleyici() {
            @Override
            public void tamamlandi(SayfaYakalayici.Sonuc sonuc) {
                rasterizeVeGonder(sonuc);
            }
            @Override
            public void basarisiz(String mesaj) {
                hataGoster(mesaj);
            }
        });
        // Captures the page currently shown; the settings URL is used only while getUrl() is null,
        // for example before anything has loaded.
        yakalayici.basla(this, webView.getUrl() != null ? webView.getUrl() : ayarlar.url());
    }

    /** Eşleşmiş cihazları listeler; seçilen cihazı kağıt genişliğiyle kaydeder ve yazdırır. */
    private void yaziciSecVeYazdir() {
        List<BluetoothYazici.Cihaz> cihazlar =
                BluetoothYazici.eslesmisCihazlar(this);
        if (cihazlar.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.yazici_sec)
                    .setMessage(R.string.yazici_bulunamadi)
                    .setPositiveButton(R.string.kapat, null)
                    .show();
            return;
        }
        String[] adlar = new String[cihazlar.size()];
        // Names keep the list order, so the clicked position i maps straight back to
        // cihazlar.get(i).
        for (int i = 0; i < cihazlar.size(); i++) adlar[i] = cihazlar.get(i).ad;
        new AlertDialog.Builder(this)
                .setTitle(R.string.yazici_sec)
                .setItems(adlar, (d, i) -> {
                    BluetoothYazici.Cihaz secili = cihazlar.get(i);
                    // Kâğıt genişliği sorulur: 58 mm = 384 nokta, 80 mm = 576 nokta.
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.kagit_sor, secili.ad))
                            .setItems(new String[]{"58 mm", "80 mm"}, (d2, k) -> {
                                // Position 0 saves 384 dots and any other saves 576. yazdir is
                                // then entered again, so printing continues with the saved
                                // printer.
                                ayarlar.yaziciKaydet(secili.ad, secili.adres, k == 0 ? 384 : 576);
                                yazdir();
                            })
                            .setNegativeButton(R.string.iptal, null)
                            .show();
                })
                .setNegativeButton(R.string.iptal, null)
                .show();
    }

    private void rasterizeVeGonder(SayfaYakalayici.Sonuc sonuc) {
        // Settings are read here on the main thread, so the background job uses these values even
        // if they change while it runs.
        int genislik = ayarlar.genislik();
        int esik = ayarlar.esik();
        boolean dither = ayarlar.dither();
        boolean kes = ayarlar.kes();
        int besleme = ayarlar.besleme();
        boolean nativeQr = ayarlar.nativeQr();
        // Animasyon görseli, iş parçacığı yakalanan görseli geri dönüştürmeden önce üretilir.
        if (CihazYazici.animasyon()) animasyon.basla(animasyon.kucult(sonuc.sayfa));

        isParcacigi.execute(() -> {
            try {
                Bitmap sayfa = sonuc.sayfa;
                // QR içeriği yakalamadan gelmediyse piksellerden okunmayı dene.
                String qr = sonuc.qrIcerik;
                // Pixels are decoded only when the capture supplied no text but did supply a
                // region.
                if ((qr == null || qr.isEmpty()) && sonuc.qrAlan != null) {
                    qr = QrKod.coz(sayfa, sonuc.qrAlan);
                }
                boolean qrVar = qr != null && !qr.isEmpty();

                Bitmap basilacak = sayfa;
                byte[] qrKomutlari = new byte[0];
                if (qrVar) {
                    // Yakalanan görseldeki QR alanı beyaza boyanır; yoksa
                    // QR çift basılırdı.
                    if (sonuc.qrAlan != null) alaniBeyazla(sayfa, sonuc.qrAlan);
                    if (nativeQr) {
                        // QR'ı yazıcının kendi QR komutuyla bas.
                        int modul = genislik >= 576 ? 8 : 6;
                        qrKomutlari = EscPos.nativeQrKomutlari(qr, modul);
                    } else {
                        Bitmap qrBasili = QrKod.ciz(qr, genislik);
                        // ciz returns null when a module would be under 2 px or encoding fails. In
                        // that case the page, already whitened, is printed without any QR.
                        if (qrBasili != null) {
                            basilacak = EscPos.ustuneEkle(sayfa, qrBasili, genislik, QR_BOSLUK);
                            // Both sources are recycled only after ustuneEkle has built the merged
                            // bitmap, which is the only one used from here on.
                            qrBasili.recycle();
                            sayfa.recycle();
                        }
                    }
                }

                byte[] veri = EscPos.rasterKomutlari(basilacak, genislik, esik, dither, besleme, kes);
                // In the native-QR and no-QR paths basilacak is the captured page itself, so the
                // page is freed here.
                basilacak.recycle();
                // Yerel QR komutları sayfa verisinin önüne eklenir.
                if (qrKomutlari.length > 0) {
                    // The QR commands come first, so the printer outputs the QR before the raster
                    // page.
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    o.write(qrKomutlari);
                    o.write(veri);
                    veri = o.toByteArray();
                }
                gonder(veri);
            } catch (Exception e) {
                // The Toast must be shown on the main thread, so the error is posted there. Any
                // failure in the steps above, including decoding and rasterizing, ends here.
                anaThread.post(() -> hataGoster("Baskı hazırlanamadı: " + e.getMessage()));
            }
        });
    }

    private void gonder(byte[] veri) {
        // This runs on the worker thread, so the Bluetooth send blocks that thread rather than the
        // UI. Its result and any error are posted back to the main thread.
        if (ayarlar.hedef() == 1) {
            try {
                BluetoothYazici.gonder(this, ayarlar.btAdres(), veri);
                anaThread.post(() -> {
                    progress.setVisibility(View.GONE);
                    animasyon.bitir();
                    Toast.makeText(this, R.string.gonderildi, Toast.LENGTH_SHORT).show();
                });
            } catch (Exception e) {
                anaThread.post(() ->
                        hataGoster("Yazıcıya gönderilemedi: " + e.getMessage()));
            }
            return;
        }
        // The RawBT hand-off starts an activity, so it runs on the main thread. The progress bar
        // and animation are ended before the attempt, and hataGoster only shows the message if the
        // attempt fails.
        anaThread.post(() -> {
            progress.setVisibility(View.GONE);
            animasyon.bitir();
            try {
                RawBt.gonder(this, veri);
            } catch (Exception e) {
                hataGoster("Gönderilemedi: " + e.getMessage());
            }
        });
    }

    /** Yakalanan görselde QR alanını düz beyaza boyar. */
    private static void alaniBeyazla(Bitmap g, Rect r) {
        // Drawing goes straight into the captured bitmap, so the white area stays in the same
        // object that is rasterized later. Drawing this way requires the bitmap to be mutable.
        Canvas c = new Canvas(g);
        Paint p = new Paint();
        p.setColor(android.graphics.Color.WHITE);
        c.drawRect(r, p);
    }

    /**
     * This is the shared end of every failure. It resets the progress bar and animation and shows
     * a long Toast; the background callers in this class reach it through anaThread.
     */
    private void hataGoster(String mesaj) {
        progress.setVisibility(View.GONE);
        animasyon.bitir();
        Toast.makeText(this, mesaj, Toast.LENGTH_LONG).show();
    }
}
