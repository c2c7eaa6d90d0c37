/*
 * Opens the app through its launcher intent, passing a URL when one is given, then prints the
 * activity title, the WebView's last loaded URL and the labels of the visible tabs.
 */
package tr.net.prinovan.rawbtprint;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Uygulamayı Robolectric'te Android'in başlattığı gibi açar (başlatıcı Intent'i,
 * {@code -Durl=...} verildiyse EK_URL ile) ve ekranın durumunu yazar. Bir iş testi
 * değildir; README'deki başlatma komutu çalıştırır.
 */
@RunWith(RobolectricTestRunner.class)
public class UygulamaBaslatici {

    @Test
    public void baslat() {
        Intent i = Yardimci.uygulama().getPackageManager()
                .getLaunchIntentForPackage(Yardimci.uygulama().getPackageName());
        // Set with -Durl=...; a missing or empty value leaves the intent without the extra.
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) i.putExtra(MainActivity.EK_URL, url);
        // setup() takes the activity through create, start and resume before the screen is read.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();

        StringBuilder sekmeler = new StringBuilder();
        for (int id : new int[]{R.id.sekmeAna, R.id.sekmeAyarlar, R.id.sekmeYazdir}) {
            TextView t = a.findViewById(id);
            // Only tabs shown as VISIBLE are listed, each appended as a space and the label in
            // brackets.
            if (t.getVisibility() == View.VISIBLE) sekmeler.append(" [").append(t.getText()).append(']');
        }
        System.out.println("Ekran: " + a.getTitle());
        System.out.println("WebView adresi: " + shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println("Görünen sekmeler:" + sekmeler);
    }
}
