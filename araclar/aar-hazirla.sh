#!/usr/bin/env bash
# Maven'ın sınıf yoluna koymadığı AAR'ları açar: classes.jar (ve libs/*.jar) target/classes'a,
# kaynakları uygulamanınkilerle birlikte Debian'ın aapt'ıyla derler. Çıktı: kütüphane R sınıfları
# (target/generated-sources/aapt) ve Robolectric'in yüklediği target/resources.ap_.
# Kullanım: aar-hazirla.sh <proje klasörü> <target klasörü>
set -euo pipefail
proje=$1; hedef=$2
acik=$hedef/aar-acik; uret=$hedef/generated-sources/aapt
rm -rf "$acik" "$uret"; mkdir -p "$acik" "$uret" "$hedef/classes"
kaynaklar=(); paketler=()
for aar in "$hedef"/aar/*.aar; do
  ad=$(basename "$aar" .aar); k=$acik/$ad
  unzip -qo "$aar" -d "$k"
  for jar in "$k"/classes.jar "$k"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$hedef/classes" -x 'META-INF/*' > /dev/null
  done
  if [ -d "$k/res" ] && [ -n "$(ls -A "$k/res")" ]; then
    # aapt v1, values içindeki <id name="x"/> biçimini kabul etmez.
    find "$k/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    kaynaklar+=(-S "$k/res")
    paketler+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$k/AndroidManifest.xml" | head -n 1)")
  fi
done
ekler=$(IFS=:; echo "${paketler[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$proje/src/main/AndroidManifest.xml" -S "$proje/src/main/res" "${kaynaklar[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$ekler" \
  -J "$uret" -F "$hedef/resources.ap_"
# Uygulamanın R sınıfı depodaki R.java'dır; aapt'ın ürettiği silinir.
rm -f "$uret/tr/net/prinovan/rawbtprint/R.java"
