/*
 * Shows a print-in-progress effect over the current activity. kucult builds a downscaled copy of
 * the receipt bitmap sized to the content view. basla lays a dimming, touch-absorbing overlay on
 * android.R.id.content, in which that copy slides upward from below the screen in an endless
 * linear loop beneath a dark bar. The overlay and animator fields are the only shared state: bitir
 * cancels the loop and fades the overlay out, and baslaIc calls it first so at most one overlay
 * exists. Both kucult and basla read the content view's size, so they return null or do nothing
 * until that view has been laid out.
 */
package tr.net.prinovan.rawbtprint;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Baskı sırasında fişin küçültülmüş görselini ekranda kaydıran animasyon.
 *
 * Fiş, içerik görünümü üstüne eklenen yarı saydam bir örtünün içinde ekranın altından
 * başlayıp sabit hızla yukarı kayar; örtü dokunmaları yutar. Animasyon bitir()
 * çağrılana dek döngüyle sürer. Asıl baskı görseline dokunulmaz.
 */
final class BaskiAnimasyonu {
    // Bir kaydırma turunun süre sınırları (ms).
    private static final long EN_AZ_MS = 1500L;
    /**
     * The duration is yukseklik*1000/450 ms, so the clamp only applies below 675 px (raised to
     * 1500 ms) and above 9000 px (capped at 20000 ms).
     */
    private static final long EN_COK_MS = 20000L;
    // Kaydırma hızı (px/sn).
    private static final float NOKTA_SANIYE = 450f;
    // Animasyon görselinin en çok yüksekliği (px); daha uzun fişin yalnız üst kısmı gösterilir.
    private static final int EN_COK_SATIR = 2048;

    private final Activity aktivite;
    private FrameLayout ortu;          // içerik görünümü üstündeki yarı saydam örtü
    private ObjectAnimator kaydirma;   // görselin yukarı doğru kayışı

    BaskiAnimasyonu(Activity aktivite) {
        this.aktivite = aktivite;
    }

    /** Görsele dokunmadan, ekran genişliğinin %72'sine ölçeklenmiş bir kopyasını üretir (olmazsa null). */
    Bitmap kucult(Bitmap gorsel) {
        try {
            ViewGroup icerik = aktivite.findViewById(android.R.id.content);
            int g = icerik.getWidth();
            // A width of zero means the content view has not been measured yet; basla treats the
            // resulting null as nothing to show.
            if (g == 0 || gorsel == null || gorsel.isRecycled()) return null;

            int hedefG = Math.max(1, (int) (g * 0.72f));   // ekran genişliğinin %72'si
            // Keeps the aspect ratio, with the product computed in long so tall images cannot
            // overflow int. Example: a screen 1000 px wide gives hedefG 720, and a 384x6000 slip
            // gives hedefY 6000*720/384 = 11250.
            int hedefY = Math.max(1, (int) ((long) gorsel.getHeight() * hedefG / gorsel.getWidth()));
            Bitmap kaynak = gorsel;
            if (hedefY > EN_COK_SATIR) {
                // Keeps only the top rows that scale to exactly EN_COK_SATIR. Continuing the
                // example, 6000*2048/11250 = 1092 rows are cropped and scaled to 720x2048.
                int boy = (int) ((long) gorsel.getHeight() * EN_COK_SATIR / hedefY);
                kaynak = Bitmap.createBitmap(gorsel, 0, 0, gorsel.getWidth(), Math.max(1, boy));
                hedefY = EN_COK_SATIR;
            }
            Bitmap kucuk = Bitmap.createScaledBitmap(kaynak, hedefG, hedefY, true);
            // The cropped intermediate is recycled only when it is neither the caller's bitmap nor
            // the returned one.
            if (kaynak != gorsel && kaynak != kucuk) kaynak.recycle();
            // createScaledBitmap hands back its source when the size already matches, so a copy is
            // returned to keep the caller's bitmap out of the result.
            return kucuk == gorsel ? gorsel.copy(Bitmap.Config.RGB_565, false) : kucuk;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Küçültülmüş görseli ekranın altından yukarı kaydırmaya başlar. Hata olursa animasyon kapatılır. */
    void basla(Bitmap kucuk) {
        try {
            baslaIc(kucuk);
        } catch (Throwable t) {
            // Tears down whatever part of the overlay or animator was set up before the failure.
            bitir();
        }
    }

    private void baslaIc(Bitmap kucuk) {
        // Removes a running overlay first, so repeated calls never stack overlays.
        if (ortu != null) bitir();
        ViewGroup icerik = aktivite.findViewById(android.R.id.content);
        int icerikYuksekligi = icerik.getHeight();
        if (icerikYuksekligi == 0 || kucuk == null || kucuk.isRecycled()) return;
        int fisGenisligi = kucuk.getWidth();
        int yukseklik = kucuk.getHeight();

        // 1) Örtü: ekranı yarı saydam karartır ve tıklamaları yutar.
        ortu = new FrameLayout(aktivite);
        ortu.setBackgroundColor(0x99000000);
        // Being clickable makes the overlay consume touches, so the screen underneath cannot be
        // used while it is shown.
        ortu.setClickable(true);

        // 2) Fiş: beyaz zeminli görsel, ekranın hemen altından başlar.
        ImageView fis = new ImageView(aktivite);
        fis.setImageBitmap(kucuk);
        fis.setBackgroundColor(0xFFFFFFFF);
        fis.setElevation(12f);
        FrameLayout.LayoutParams yerlesim =
                new FrameLayout.LayoutParams(fisGenisligi, yukseklik);
        yerlesim.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // A top margin equal to the content height places the slip just past the bottom edge
        // before any translation.
        yerlesim.topMargin = icerikYuksekligi;            // tamamen ekranın altında
        ortu.addView(fis, yerlesim);

        // 3) Yazıcıyı temsil eden alt çubuk: fişin çıktığı ağız gibi görünür.
        View agiz = new View(aktivite);
        agiz.setBackgroundColor(0xFF2B2B2B);
        // A higher elevation than the slip, plus being added after it, keeps the bar drawn on top
        // so the slip appears to come out of it.
        agiz.setElevation(16f);
        FrameLayout.LayoutParams agizYerlesim =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(28));
        agizYerlesim.gravity = Gravity.BOTTOM;
        ortu.addView(agiz, agizYerlesim);

        icerik.addView(ortu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 4) Sabit hızla yukarı kaydırma (doğrusal). Döngü; bitir() çağrılana dek sürer.
        long sure = Math.max(EN_AZ_MS,
                Math.min(EN_COK_MS, (long) (yukseklik * 1000f / NOKTA_SANIYE)));
        // The duration depends on slip height alone: a 2048 px slip runs 4551 ms, and a 300 px
        // slip gives 666 ms, raised to 1500. The travel of yukseklik+icerikYuksekligi moves the
        // slip from below the bottom edge until its lower edge clears the top.
        kaydirma = ObjectAnimator.ofFloat(fis, View.TRANSLATION_Y,
                0f, -(float) (yukseklik + icerikYuksekligi));
        kaydirma.setDuration(sure);
        kaydirma.setInterpolator(new LinearInterpolator());
        // Each cycle restarts from below the screen; only bitir stops the loop.
        kaydirma.setRepeatCount(ObjectAnimator.INFINITE);
        kaydirma.start();
    }

    /** Animasyonu durdurup örtüyü ekrandan kaldırır (ana iş parçacığında çağrılmalı). */
    void bitir() {
        if (kaydirma != null) {
            kaydirma.cancel();
            kaydirma = null;
        }
        if (ortu != null) {
            ViewGroup k = ortu;
            // The field is cleared before the fade so a following basla can build a new overlay
            // while the old one still fades; a second bitir call then does nothing.
            ortu = null;
            k.animate().alpha(0f).setDuration(250)
                    .withEndAction(() -> {
                        // Removal waits for the 250 ms fade and checks the parent, because setup
                        // may have failed before the overlay was attached.
                        ViewGroup p = (ViewGroup) k.getParent();
                        if (p != null) p.removeView(k);
                    }).start();
        }
    }

    private int dp(int d) {
        // Rounds to nearest: 28 dp at density 1.5 gives 42.5, truncated to 42.
        return (int) (d * aktivite.getResources().getDisplayMetrics().density + 0.5f);
    }
}
