/*
 * Settings screen that fills its form from Ayarlar. On the save button it checks the URL, clamps
 * the numeric fields and writes everything back before closing. The spinner position is mapped to
 * a dot width through GENISLIKLER, so its labels must stay in the same order as that list.
 */
package tr.net.prinovan.rawbtprint;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Printer widths in dots, index-aligned with the spinner labels in onCreate.
     */
    private static final List<Integer> GENISLIKLER = Arrays.asList(384, 576, 832);

    private Ayarlar ayarlar;
    private EditText etUrl, etEsik, etBesleme, etSayfaGenislik;
    private Spinner spGenislik;
    private CheckBox cbDither, cbKes, cbNativeQr, cbBluetooth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.ayarlar);
        ayarlar = new Ayarlar(this);

        etUrl = findViewById(R.id.etUrl);
        etEsik = findViewById(R.id.etEsik);
        etBesleme = findViewById(R.id.etBesleme);
        etSayfaGenislik = findViewById(R.id.etSayfaGenislik);
        spGenislik = findViewById(R.id.spGenislik);
        cbDither = findViewById(R.id.cbDither);
        cbKes = findViewById(R.id.cbKes);
        cbNativeQr = findViewById(R.id.cbNativeQr);
        cbBluetooth = findViewById(R.id.cbBluetooth);

        String[] secenekler = {
                "58 mm (384 nokta)",
                "80 mm (576 nokta)",
                "80 mm yüksek çözünürlük (832 nokta)",
        };
        spGenislik.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, secenekler));

        // Mevcut değerleri doldur
        etUrl.setText(ayarlar.url());
        etEsik.setText(String.valueOf(ayarlar.esik()));
        etBesleme.setText(String.valueOf(ayarlar.besleme()));
        etSayfaGenislik.setText(String.valueOf(ayarlar.sayfaGenislik()));
        cbDither.setChecked(ayarlar.dither());
        cbKes.setChecked(ayarlar.kes());
        cbNativeQr.setChecked(ayarlar.nativeQr());
        // The checkbox stands for target 1. Any other stored target shows unchecked and is saved
        // as 0.
        cbBluetooth.setChecked(ayarlar.hedef() == 1);
        // A stored width not in the list selects the first option, 384 dots, which is then saved
        // by kaydet.
        int idx = GENISLIKLER.indexOf(ayarlar.genislik());
        spGenislik.setSelection(idx < 0 ? 0 : idx);

        findViewById(R.id.btnKaydet).setOnClickListener(v -> kaydet());
    }

    private void kaydet() {
        String url = etUrl.getText().toString().trim();
        if (url.isEmpty()) {
            Toast.makeText(this, "URL boş olamaz", Toast.LENGTH_SHORT).show();
            return;
        }
        // Şema yoksa https ekle
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }
        int genislik = GENISLIKLER.get(spGenislik.getSelectedItemPosition());
        // Out-of-range numbers are clamped and non-numbers fall back to defaults. Threshold is
        // 1–254 (default 160), feed is 0–20 (default 4), and page width is 120–2000 (default 420).
        ayarlar.kaydet(
                url,
                genislik,
                sinirla(etEsik.getText().toString(), 160, 1, 254),
                cbDither.isChecked(),
                cbKes.isChecked(),
                sinirla(etBesleme.getText().toString(), 4, 0, 20),
                sinirla(etSayfaGenislik.getText().toString(), 420, 120, 2000),
                cbNativeQr.isChecked());
        // The target is stored separately from the other settings through hedefKaydet.
        ayarlar.hedefKaydet(cbBluetooth.isChecked() ? 1 : 0);
        Toast.makeText(this, "Kaydedildi", Toast.LENGTH_SHORT).show();
        // The screen closes only after a save. An empty URL returns early and keeps it open.
        finish();
    }

    /**
     * E.g. for the threshold, "300" gives 254 and "-5" gives 1, while "abc" or an empty field
     * gives varsayilan. Trimming lets surrounding spaces still parse.
     */
    private int sinirla(String v, int varsayilan, int min, int max) {
        try {
            int n = Integer.parseInt(v.trim());
            return Math.max(min, Math.min(max, n));
        } catch (NumberFormatException e) {
            return varsayilan;
        }
    }
}
