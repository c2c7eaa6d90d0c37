/*
 * Shared helpers for the Robolectric tests: they start MainActivity, fake an installed RawBT
 * package and paired Bluetooth devices, and hand a pipe in as the printer socket's output. The
 * tests feed the WebView events and script answers themselves, then drive the paused main looper
 * with ilerle or bekle so the work those events queue can run.
 */
package tr.net.prinovan.rawbtprint;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Testlerin ortak adımları: ana ekranı açmak, WebView cevaplarını vermek, işi beklemek. */
final class Yardimci {
    private Yardimci() {}

    static Application uygulama() { return RuntimeEnvironment.getApplication(); }

    static MainActivity baslat(String url) {
        Intent i = new Intent(uygulama(), MainActivity.class);
        // A null URL starts the activity with no EK_URL extra.
        if (url != null) i.putExtra(MainActivity.EK_URL, url);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    /** RawBT'yi kurar. FileProvider yolları durağan önbellekte tutar; her testin veri klasörü yenidir. */
    static void rawBtKur() throws ReflectiveOperationException {
        java.lang.reflect.Field onbellek = FileProvider.class.getDeclaredField("sCache");
        onbellek.setAccessible(true);
        ((java.util.Map<?, ?>) onbellek.get(null)).clear();
        // Registers a package under RawBt.PAKET so that package-manager queries find it installed.
        PackageInfo p = new PackageInfo();
        p.packageName = RawBt.PAKET;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = RawBt.PAKET;
        shadowOf(uygulama().getPackageManager()).installPackage(p);
    }

    /** Ana WebView'da sayfa biter; era-yazdir betiğine {@code cevap} döner. */
    static void sayfaBitti(MainActivity a, String cevap) {
        WebView w = a.findViewById(R.id.webView);
        ShadowWebView s = shadowOf(w);
        // Raises page-finished with the last loaded URL. The answer below goes to the latest
        // evaluated-script callback, so it must come after this step.
        s.getWebViewClient().onPageFinished(w, s.getLastLoadedUrl());
        s.getLastEvaluatedJavascriptCallback().onReceiveValue(cevap);
    }

    /** Yakalama betiğinin döndürdüğü JSON, tarayıcının verdiği gibi dizgi olarak. */
    static String olcum(int h, String qr) {
        // The inner JSON, e.g. {"h":500,"q":"x","a":null} for olcum(500, "x"), is quoted once
        // more, because evaluateJavascript hands its result back as a JSON-encoded string.
        return JSONObject.quote("{\"h\":" + h + ",\"q\":" + JSONObject.quote(qr) + ",\"a\":null}");
    }

    static void yazdirVeYakala(MainActivity a, String cevap) {
        // Clicking the print tab is what must add the capture WebView that yakala looks for.
        a.findViewById(R.id.sekmeYazdir).performClick();
        yakala(a, cevap);
    }

    /** Gizli yakalama WebView'ına sayfanın bittiğini ve betik cevabını verir. */
    static void yakala(MainActivity a, String cevap) {
        ViewGroup kok = a.findViewById(android.R.id.content);
        WebView w = null;
        // Scans the children of the content root; if there are several WebViews, the last one
        // wins.
        for (int i = 0; i < kok.getChildCount(); i++) {
            if (kok.getChildAt(i) instanceof WebView) w = (WebView) kok.getChildAt(i);
        }
        if (w == null) fail("yakalama başlamadı");
        ShadowWebView s = shadowOf(w);
        s.getWebViewClient().onPageFinished(w, s.getLastLoadedUrl());
        // The paused main looper runs only tasks that are due. So the clock moves 700 ms before
        // the answer and 1800 ms after it, in two steps, so that delayed steps of the capture can
        // run.
        ilerle(700);
        s.getLastEvaluatedJavascriptCallback().onReceiveValue(cevap);
        ilerle(900);
        ilerle(900);
    }

    /** Bluetooth açık; istenen eşleşmiş cihazlar (ad, adres, ad, adres, ...). */
    static void bluetooth(String... cihazlar) {
        BluetoothAdapter a = uygulama().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(a).setEnabled(true);
        Set<BluetoothDevice> eslesmis = new LinkedHashSet<>();
        // Arguments come in name and address pairs, so ("P1", "AA:BB:CC:DD:EE:FF") gives one
        // device. An odd count fails on the last index, and devices with the same address count
        // once in the set.
        for (int i = 0; i < cihazlar.length; i += 2) {
            BluetoothDevice d = ShadowBluetoothDevice.newInstance(cihazlar[i + 1]);
            shadowOf(d).setName(cihazlar[i]);
            eslesmis.add(d);
        }
        shadowOf(a).setBondedDevices(eslesmis);
    }

    /** Uygulamanın açacağı (tüm cihazlarca paylaşılan) soket; yazılanlar {@code alici}'ya akar. */
    static BluetoothSocket soket(PipedInputStream alici) throws IOException {
        BluetoothAdapter a = uygulama().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothSocket s = a.getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Bytes the app writes to this socket arrive in alici, where oku can read them; alici must
        // not already be connected.
        shadowOf(s).setOutputStream(new PipedOutputStream(alici));
        return s;
    }

    static byte[] oku(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] tampon = new byte[8192];
        // Stops as soon as available() is zero, so it returns only what is already buffered and
        // never waits for more; an empty pipe gives an empty array.
        for (int n; in.available() > 0 && (n = in.read(tampon)) > 0; ) o.write(tampon, 0, n);
        return o.toByteArray();
    }

    static void ilerle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** İş parçacığının ana iş parçacığına bıraktığı işleri koşul sağlanana dek yürütür. */
    static void bekle(BooleanSupplier kosul) throws InterruptedException {
        // At most 1000 rounds of about 10 ms each. The looper is idled before each check so that
        // results the background thread posted to the main thread are applied first.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (kosul.getAsBoolean()) return;
            Thread.sleep(10);
        }
        // The latest toast is reported because it usually carries the app's error message.
        fail("beklenen olmadı; son bildirim: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
