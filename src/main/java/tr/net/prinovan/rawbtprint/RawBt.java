package tr.net.prinovan.rawbtprint;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * RawBT entegrasyonu.
 *
 * <p>Akış: üretilen ESC/POS baytları uygulama önbelleğine yazılır,
 * {@link FileProvider} üzerinden {@code content://} URI alınır ve RawBT'ye
 * {@code ACTION_VIEW} + {@code application/octet-stream} tipiyle verilir.
 * RawBT dosya Intent'ini karşılamazsa base64 rawbt: URL yolu yedek olarak
 * kullanılır.</p>
 */
public final class RawBt {

    private RawBt() {}

    /** RawBT'nin Play Store paket adı. */
    public static final String PAKET = "ru.a402d.rawbtprinter";

    /** Base64 yolunda gönderilebilecek en büyük veri boyutu (bayt). */
    private static final int BASE64_SINIRI = 64 * 1024;

    public static boolean kurulu(Context ctx) {
        try {
            // Any installed version counts; no version is checked.
            ctx.getPackageManager().getPackageInfo(PAKET, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Baskı verisini RawBT'ye devreder: önce FileProvider üzerinden dosya
     * yolu, RawBT başlamazsa base64 rawbt: URL yoluna düşer.
     *
     * @throws IOException dosya hazırlanamadıysa veya veri base64 için çok
     *     büyükse
     */
    public static void gonder(Context ctx, byte[] escposVeri) throws IOException {
        File klasor = new File(ctx.getCacheDir(), "baski");
        if (!klasor.exists() && !klasor.mkdirs()) {
            throw new IOException("Baskı klasörü oluşturulamadı");
        }
        // The file name is fixed, so each print overwrites the previous file in the cache.
        File dosya = new File(klasor, "era-baski.prn");
        try (FileOutputStream os = new FileOutputStream(dosya)) {
            os.write(escposVeri);
        }
        // The authority must match the FileProvider declared for this app as
        // <package>.fileprovider, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(
                ctx, ctx.getPackageName() + ".fileprovider", dosya);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "application/octet-stream");
        // setPackage limits the Intent to RawBT. If RawBT does not handle it, startActivity throws
        // ActivityNotFoundException instead of showing a chooser.
        i.setPackage(PAKET);
        // NEW_TASK lets this work when ctx is not an Activity. READ_URI lets RawBT open the
        // content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Dosya Intent'i işlenmediyse base64 yoluna düşülür.
            base64IleGonder(ctx, escposVeri);
        }
    }

    /**
     * Veriyi {@code rawbt:base64,<veri>} biçiminde gömülü olarak gönderen
     * yedek yol. {@link #BASE64_SINIRI} üzerinde istisna fırlatılır. Base64
     * satır sarımı yapılmaz.
     */
    private static void base64IleGonder(Context ctx, byte[] escposVeri) throws IOException {
        // The limit is on raw bytes. 65,536 bytes become 87,384 Base64 characters inside the URI.
        if (escposVeri.length > BASE64_SINIRI) {
            throw new IOException(
                    "RawBT dosya ile baskıyı kabul etmedi ve veri base64 için çok büyük");
        }
        // NO_WRAP keeps line breaks out, which would otherwise land inside the URI.
        String b64 = Base64.encodeToString(escposVeri, Base64.NO_WRAP);
        String uri = "rawbt:base64," + b64;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        i.setPackage(PAKET);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This can still throw ActivityNotFoundException; callers catch it as a general Exception.
        ctx.startActivity(i);
    }

    /** RawBT yüklü değilse açılacak Play Store sayfası Intent'i. */
    public static Intent playStoreIntent() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + PAKET));
    }
}
