package tr.net.prinovan.rawbtprint;

public final class R {
    private R() {}

    public static final class drawable {
        public static int era_logo = 2131165271;
        public static int ic_ayar = 2131165272;
        public static int ic_bluetooth = 2131165273;
        public static int ic_duzenle = 2131165280;
        public static int ic_ekle = 2131165281;
        public static int ic_ev = 2131165282;
        public static int ic_launcher_arkaplan = 2131165283;
        public static int ic_launcher_foreground = 2131165284;
        public static int ic_sil = 2131165285;
        public static int ic_yazdir = 2131165286;
        public static int ic_yazici = 2131165287;

        private drawable() {}
    }

    public static final class id {
        public static int ad = 2131230778;
        public static int adres = 2131230780;
        public static int androidSurum = 2131230783;
        public static int btDurum = 2131230788;
        public static int btnKaydet = 2131230789;
        public static int cbBluetooth = 2131230929;
        public static int cbDither = 2131230791;
        public static int cbKes = 2131230792;
        public static int cbNativeQr = 2131230793;
        public static int duzenle = 2131230807;
        public static int ekle = 2131230810;
        public static int etBesleme = 2131230812;
        public static int etEsik = 2131230813;
        public static int etSayfaGenislik = 2131230814;
        public static int etUrl = 2131230815;
        public static int gelismis = 2131230820;
        public static int guncelle = 2131230822;
        public static int liste = 2131230836;
        public static int progress = 2131230849;
        public static int sekmeAna = 2131230869;
        public static int sekmeAyarlar = 2131230870;
        public static int sekmeYazdir = 2131230871;
        public static int sil = 2131230877;
        public static int spGenislik = 2131230878;
        public static int uygulamaSurum = 2131230915;
        public static int webView = 2131230921;
        public static int yaziciAd = 2131230924;
        public static int yaziciAlt = 2131230925;
        public static int yaziciDurum = 2131230926;
        public static int yaziciKart = 2131230927;
        public static int yaziciSimge = 2131230928;

        private id() {}
    }

    public static final class layout {
        public static int activity_ana = 2131427356;
        public static int activity_ayarlar = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_settings = 2131427359;
        public static int satir_kayit = 2131427369;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492865;

        private mipmap() {}
    }

    public static final class string {
        public static int ac = 2131558427;
        public static int ana_sayfa = 2131558428;
        public static int android_surum = 2131558429;
        public static int app_baslik = 2131558431;
        public static int app_name = 2131558432;
        public static int ayarlar = 2131558433;
        public static int besleme_etiket = 2131558434;
        public static int bluetooth = 2131558435;
        public static int bluetooth_ac_soru = 2131558436;
        public static int bos_adres = 2131558437;
        public static int bos_kayit = 2131558438;
        public static int buton_ad = 2131558439;
        public static int buton_duzenle = 2131558440;
        public static int buton_ekle = 2131558441;
        public static int buton_sil_soru = 2131558442;
        public static int cihaz_bilgileri = 2131558450;
        public static int dither_etiket = 2131558451;
        public static int duzenle = 2131558452;
        public static int ekle = 2131558453;
        public static int esik_etiket = 2131558454;
        public static int gelismis_baski = 2131558455;
        public static int gonderildi = 2131558456;
        public static int guncel_surum = 2131558457;
        public static int guncelle = 2131558458;
        public static int guncelleme_basligi = 2131558459;
        public static int guncelleme_denetle = 2131558460;
        public static int guncelleme_okunamadi = 2131558461;
        public static int guncelleme_var = 2131558462;
        public static int hazirlaniyor = 2131558463;
        public static int hedef_bluetooth = 2131558464;
        public static int hedef_rawbt = 2131558465;
        public static int hizli_erisim = 2131558466;
        public static int hizli_erisim_aciklama = 2131558467;
        public static int indiriliyor = 2131558468;
        public static int indirme_basarisiz = 2131558469;
        public static int iptal = 2131558470;
        public static int kagit_etiket = 2131558471;
        public static int kagit_sor = 2131558472;
        public static int kapat = 2131558473;
        public static int kaydet = 2131558474;
        public static int kayit_ad_ipucu = 2131558475;
        public static int kayit_adres_ipucu = 2131558476;
        public static int kayit_baslik = 2131558477;
        public static int kesme_etiket = 2131558478;
        public static int kurulum_izni = 2131558479;
        public static int native_qr_etiket = 2131558480;
        public static int qr_goster = 2131558481;
        public static int qr_yok = 2131558482;
        public static int rawbt_yok = 2131558483;
        public static int sayfa_genislik_etiket = 2131558484;
        public static int sil = 2131558486;
        public static int silindi = 2131558487;
        public static int sonra = 2131558488;
        public static int tarayici = 2131558490;
        public static int url_etiket = 2131558491;
        public static int uygulama_surumu = 2131558492;
        public static int vazgec = 2131558493;
        public static int yardim = 2131558494;
        public static int yardim_metin = 2131558495;
        public static int yazdir = 2131558496;
        public static int yazdir_baslik = 2131558497;
        public static int yazdiriliyor = 2131558498;
        public static int yazici = 2131558499;
        public static int yazici_bulunamadi = 2131558500;
        public static int yazici_durum = 2131558501;
        public static int yazici_durumu = 2131558502;
        public static int yazici_sec = 2131558503;
        public static int yazici_sec_aciklama = 2131558504;
        public static int yazici_yok = 2131558505;
        public static int yazici_yok_alt = 2131558506;
        public static int yenile = 2131558507;

        private string() {}
    }

    public static final class style {
        public static int Theme_EraRawBT = 2131624202;
        public static int Theme_EraRawBT_Baslikli = 2131624203;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131755008;

        private xml() {}
    }
}
