/*
 * Renders a URL in an off-screen WebView attached to the given container and captures the whole
 * page as one bitmap at printer width, together with an optional QR payload or QR rectangle. basla
 * loads the page, then each step is posted to the main-thread Handler after a fixed delay:
 * sayfayiHazirla injects a viewport and a hide-style and measures the page with JavaScript,
 * yuksekligeGoreBasla resizes the WebView to the scaled height, and sayfayiCiz draws it. The bitti
 * flag lets bitir report to the listener only once, and it makes every later posted step return
 * early.
 */
package tr.net.prinovan.rawbtprint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * URL'yi gizli bir WebView'da açar, içeriği render edip sayfanın tamamını
 * tek bir Bitmap olarak döndürür; sayfada bir QR varsa içeriğini ve
 * bitmap üzerindeki alanını da bildirir.
 *
 * WebView'ı "UseWideViewPort=true" ile sayfanın kendi geniş düzeninde
 * (sayfaGenislik) render ediyoruz, sonra başlangıç ölçeğiyle yazıcı
 * genişliğine (hedefGenislik) küçültüyoruz.
 */
public final class SayfaYakalayici {

    /**
     * Gets exactly one of the two callbacks per capture, both from bitir.
     */
    public interface Dinleyici {
        void tamamlandi(Sonuc sonuc);
        void basarisiz(String hata);
    }

    /**
     * Result of a successful capture. qrIcerik is empty when the page has no non-empty data-era-qr
     * value. qrAlan is null unless a BigQR box with a nonzero scaled size still overlaps the drawn
     * bitmap.
     */
    public static final class Sonuc {
        public final Bitmap sayfa;
        public final String qrIcerik;
        public final Rect qrAlan;

        Sonuc(Bitmap sayfa, String qrIcerik, Rect qrAlan) {
            this.sayfa = sayfa;
            this.qrIcerik = qrIcerik;
            this.qrAlan = qrAlan;
        }
    }

    /**
     * Caps the canvas height. At 384 px wide in ARGB_8888 this is about 30.7 MB (384 × 20000 × 4
     * bytes).
     */
    private static final int AZAMI_YUKSEKLIK = 20000; // güvenlik tavanı (px)
    /**
     * Delays give images and reflow time before the next measurement or draw: one after page
     * finish, and one after each layout change.
     */
    private static final long YUKLEME_BEKLEME_MS = 700;
    private static final long YERLESIM_BEKLEME_MS = 900;

    private final Handler anaThread = new Handler(Looper.getMainLooper());
    private final ViewGroup kok;
    private final int hedefGenislik;
    private final int sayfaGenislik;
    private final Dinleyici dinleyici;

    /**
     * Mutable state shared by the posted steps. yuksekligeGoreBasla sets toplamYukseklik and
     * sayfayiCiz reads it. The measurement fills the QR fields, which are then handed to Sonuc.
     */
    private WebView webView;
    private int toplamYukseklik;
    private boolean bitti;
    private String qrIcerik = "";
    private Rect qrAlan;

    public SayfaYakalayici(ViewGroup kok, int hedefGenislik, int sayfaGenislik, Dinleyici dinleyici) {
        this.kok = kok;
        this.hedefGenislik = hedefGenislik;
        // Floors the layout width at 120 so the scale ratios below never divide by zero or by a
        // tiny width.
        this.sayfaGenislik = Math.max(120, sayfaGenislik);
        this.dinleyici = dinleyici;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void basla(Context baglam, String url) {
        webView = new WebView(baglam);
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(false);  // sayfanın geniş düzenine müdahale etme
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        s.setLoadsImagesAutomatically(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(0xFFFFFFFF);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Scale-to-fit: tam sayfa genişliğindeki render'ı (sayfaGenislik piksel),
        // yazıcı genişliğine (hedefGenislik) oturtmak için küçültme yüzdesi.
        int olcekYuzde = Math.round(100f * hedefGenislik / sayfaGenislik);
        // With hedefGenislik 384 and sayfaGenislik 420 this is round(91.43) = 91.
        webView.setInitialScale(olcekYuzde);

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(hedefGenislik, ILK_YUKSEKLIK);
        webView.setLayoutParams(lp);
        // The WebView has to be attached to kok to be laid out and drawn. bitir removes it again.
        kok.addView(webView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView wv, String u) {
                // Metin/resimlere ek zaman ver, sonra yüksekliği ölç.
                anaThread.postDelayed(() -> sayfayiHazirla(), YUKLEME_BEKLEME_MS);
            }

            @Override
            public void onReceivedError(WebView w, int kod, String mesaj, String hataliUrl) {
                // This fails the whole capture. Any delayed steps already posted then return on
                // bitti.
                bitir(null, "Sayfa yüklenemedi: " + mesaj);
            }
        });

        webView.loadUrl(url);
    }

    private static final int ILK_YUKSEKLIK = 1400; // WebView için başlangıç (ölçüm sonrası güncellenir)

    private void sayfayiHazirla() {
        // This guard is needed because an earlier error may already have destroyed the WebView and
        // set it to null before this delayed call runs.
        if (bitti) return;
        // Sayfayı baskıya hazırla (viewport, gizlenecek öğeler) ve yüksekliği,
        // QR içeriğini {q} ile sayfa üzerindeki QR alanını {a} JSON olarak döndür.
        String js =
                "(function(){" +
                "var m=document.querySelector('meta[name=viewport]');" +
                "if(!m){m=document.createElement('meta');m.name='viewport';document.head.appendChild(m);}" +
                "m.setAttribute('content','width=" + sayfaGenislik + ",initial-scale=1');" +
                "var s=document.getElementById('era-baski-stil');" +
                "if(!s){s=document.createElement('style');s.id='era-baski-stil';document.head.appendChild(s);}" +
                "s.textContent='.no-print,.baski-gizle,[data-baski=\\'gizle\\'],button,input[type=button],input[type=submit],input[type=reset],a.geri,.geri,.btn,[role=button]{display:none !important}" +
                "html,body{margin:0 !important;padding:0 !important;background:#fff !important}';" +
                "var q=document.querySelector('[data-era-qr]');" +
                "var icerik=q?(q.getAttribute('data-era-qr')||''):'';" +
                "var alan=null;" +
                "if(icerik){q.style.display='none';}" +
                "else{var g=document.getElementById('BigQR');if(g){var r=g.getBoundingClientRect();alan=[r.left+window.scrollX,r.top+window.scrollY,r.width,r.height];}}" +
                "var d=document;" +
                "return JSON.stringify({h:Math.max(d.body?d.body.scrollHeight:0,d.documentElement?d.documentElement.scrollHeight:0),q:icerik,a:alan});" +
                "})()";
        // The script returns a JSON string with three fields. h is the larger of the body and
        // document scrollHeight in layout px. q is the data-era-qr value, and that element is
        // hidden so it is not drawn. a is the BigQR box in page coordinates, looked up only when q
        // is empty.
        webView.evaluateJavascript(js, deger -> anaThread.postDelayed(
                () -> yuksekligeGoreBasla(deger), YERLESIM_BEKLEME_MS));
    }

    private void yuksekligeGoreBasla(String olcumJson) {
        if (bitti) return;
        // Same ratio as the initial scale. It maps page-layout px to bitmap px, e.g. 384/420 ≈
        // 0.914.
        final float genislikOrani = hedefGenislik / (float) sayfaGenislik;
        int sayfaYuksekligi;
        try {
            Object ham = new JSONTokener(olcumJson).nextValue(); // evaluateJavascript sonucu JSON dizgisi olarak döner
            // A non-string result, such as a literal null, becomes the text "null". JSONObject
            // rejects that text, so it ends in the catch below.
            JSONObject js = new JSONObject(ham instanceof String ? (String) ham : String.valueOf(ham));
            sayfaYuksekligi = (int) Math.ceil(js.getDouble("h"));
            qrIcerik = js.optString("q", "");
            if (!js.isNull("a")) {
                // QR alanını sayfa koordinatlarından hedef-genişlik tuvaline ölçeklendir.
                JSONArray alan = js.getJSONArray("a");
                // E.g. a BigQR box [100, 200, 150, 150] at ratio 0.914 gives x 91, y 183, w 137, h
                // 137, so the result is Rect(91, 183, 228, 320).
                int x = Math.round((float) alan.getDouble(0) * genislikOrani);
                int y = Math.round((float) alan.getDouble(1) * genislikOrani);
                int w = Math.round((float) alan.getDouble(2) * genislikOrani);
                int h = Math.round((float) alan.getDouble(3) * genislikOrani);
                // A zero-size box leaves qrAlan null.
                if (w > 0 && h > 0) {
                    qrAlan = new Rect(x, y, x + w, y + h);
                }
            }
        } catch (RuntimeException | JSONException e) {
            bitir(null, "Sayfa ölçülemedi");
            return;
        }
        // A zero height means there is nothing measurable to print.
        if (sayfaYuksekligi <= 0) {
            bitir(null, "Sayfa boş görünüyor");
            return;
        }
        // Sayfanın ölçülen (SAYFA-genişlik düzeninde) yüksekliği → hedef-genişlik tuvali yüksekliğine ölçeklendir.
        toplamYukseklik = Math.min(AZAMI_YUKSEKLIK, Math.round(sayfaYuksekligi * genislikOrani));

        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(hedefGenislik, toplamYukseklik);
        webView.setLayoutParams(lp);
        // Only the height changes and the width stays hedefGenislik, so the scaled page is laid
        // out at full length before drawing.
        webView.requestLayout();

        // Yeniden yerleşim/yeniden boyama için tekrar bekle, ardından temiz çiz.
        anaThread.postDelayed(this::sayfayiCiz, YERLESIM_BEKLEME_MS);
    }

    private void sayfayiCiz() {
        if (bitti) return;
        Bitmap bmp;
        try {
            // Allocating a tall ARGB_8888 bitmap can fail. OutOfMemoryError is reported through
            // the listener instead of escaping.
            bmp = Bitmap.createBitmap(hedefGenislik, toplamYukseklik, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitir(null, "Sayfa baskı için çok uzun");
            return;
        }
        Canvas c = new Canvas(bmp);
        // White fill first, so areas the page leaves transparent come out white.
        c.drawColor(0xFFFFFFFF);
        webView.draw(c);
        if (qrAlan != null) {
            // This clips the area to the drawn bitmap. A page taller than the cap can put the QR
            // below the cut; then no area is reported.
            if (!qrAlan.intersect(0, 0, bmp.getWidth(), bmp.getHeight())) qrAlan = null;
        }
        bitir(bmp, null);
    }

    /**
     * Single exit point. The first call sets bitti, removes and destroys the WebView, then calls
     * the listener. Later calls do nothing.
     */
    private void bitir(Bitmap bmp, String hata) {
        if (bitti) return;
        bitti = true;
        if (webView != null) {
            kok.removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (hata != null) dinleyici.basarisiz(hata);
        else dinleyici.tamamlandi(new Sonuc(bmp, qrIcerik, qrAlan));
    }
}
