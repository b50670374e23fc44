/*
 * Backs the surah list with three parallel arrays indexed by row position: English name, Arabic
 * name, and verse count as text. Position i in every array must describe the same surah. getView
 * fills one row layout from all three at that index and reuses a recycled row when one is offered.
 * The getters return the arrays themselves, so callers read exactly the data the list shows.
 */
package com.garvalix.english.audio.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvalix.english.audio.R;

public class SurahListAdapter extends BaseAdapter {
    /**
     * This is only used to get a LayoutInflater for new rows.
     */
    private Context context;
    /**
     * The array is in surah order, so row position plus one is the surah's number. For example,
     * position 1 holds Al-Baqarah, surah 2, and position 113 holds the last surah.
     */
    private String[] surahNamesEng = new String[]{"Al-Fatiha", "Al-Baqarah", "Aal-E-Imran", "An-Nisa", "Al-Ma'idah", "Al-An'am", "Al-A'raf", "Al-Anfal", "At-Tawbah", "Yunus", "Hud", "Yusuf", "Ar-Ra'd", "Ibrahim", "Al-Hijr", "An-Nahl", "Al-Isra", "Al-Kahf", "Maryam", "Ta-Ha", "Al-Anbiya", "Al-Hajj", "Al-Mu'minun", "An-Nur", "Al-Furqan", "Ash-Shu'ara", "An-Naml", "Al-Qasas", "Al-Ankabut", "Ar-Rum", "Luqman", "As-Sajdah", "Al-Ahzab", "Saba", "Fatir", "Ya-Sin", "As-Saffat", "Sad", "Az-Zumar", "Ghafir", "Fussilat", "Ash-Shura", "Az-Zukhruf", "Ad-Dukhan", "Al-Jathiyah", "Al-Ahqaf", "Muhammad", "Al-Fath", "Al-Hujurat", "Qaf", "Adh-Dhariyat", "At-Tur", "An-Najm", "Al-Qamar", "Ar-Rahman", "Al-Waqi'ah", "Al-Hadid", "Al-Mujadilah", "Al-Hashr", "Al-Mumtahanah", "As-Saff", "Al-Jumu'ah", "Al-Munafiqun", "At-Taghabun", "At-Talaq", "At-Tahrim", "Al-Mulk", "Al-Qalam", "Al-Haqqah", "Al-Ma'arij", "Nuh", "Al-Jinn", "Al-Muzzammil", "Al-Muddaththir", "Al-Qiyamah", "Al-Insan", "Al-Mursalat", "An-Naba", "An-Nazi'at", "Abasa", "At-Takwir", "Al-Infitar", "Al-Mutaffifin", "Al-Inshiqaq", "Al-Buruj", "At-Tariq", "Al-A'la", "Al-Ghashiyah", "Al-Fajr", "Al-Balad", "Ash-Shams", "Al-Layl", "Ad-Duha", "Ash-Sharh", "At-Tin", "Al-Alaq", "Al-Qadr", "Al-Bayyinah", "Az-Zalzalah", "Al-Adiyat", "Al-Qari'ah", "At-Takathur", "Al-Asr", "Al-Humazah", "Al-Fil", "Quraysh", "Al-Ma'un", "Al-Kawthar", "Al-Kafirun", "An-Nasr", "Al-Masad", "Al-Ikhlas", "Al-Falaq", "An-Nas"};
    /**
     * Same order as the English names. Each row shows the two side by side, and the tests expect
     * index 0 to be الفاتحة.
     */
    private String[] surahNamesArb = new String[]{"الفاتحة", "البقرة", "آل عمران", "النساء", "المائدة", "الأنعام", "الأعراف", "الأنفال", "التوبة", "يونس", "هود", "يوسف", "الرعد", "إبراهيم", "الحجر", "النحل", "الإسراء", "الكهف", "مريم", "طه", "الأنبياء", "الحج", "المؤمنون", "النور", "الفرقان", "الشعراء", "النمل", "القصص", "العنكبوت", "الروم", "لقمان", "السجدة", "الأحزاب", "سبأ", "فاطر", "يس", "الصافات", "ص", "الزمر", "غافر", "فصلت", "الشورى", "الزخرف", "الدخان", "الجاثية", "الأحقاف", "محمد", "الفتح", "الحجرات", "ق", "الذاريات", "الطور", "النجم", "القمر", "الرحمن", "الواقعة", "الحديد", "المجادلة", "الحشر", "الممتحنة", "الصف", "الجمعة", "المنافقون", "التغابن", "الطلاق", "التحريم", "الملك", "القلم", "الحاقة", "المعارج", "نوح", "الجن", "المزمل", "المدثر", "القيامة", "الإنسان", "المرسلات", "النبأ", "النازعات", "عبس", "التكوير", "الانفطار", "المطففين", "الانشقاق", "البروج", "الطارق", "الأعلى", "الغاشية", "الفجر", "البلد", "الشمس", "الليل", "الضحى", "الشرح", "التين", "العلق", "القدر", "البينة", "الزلزلة", "العاديات", "القارعة", "التكاثر", "العصر", "الهمزة", "الفيل", "قريش", "الماعون", "الكوثر", "الكافرون", "النصر", "المسد", "الإخلاص", "الفلق", "الناس"};
    /**
     * Verse counts are kept as strings so they go straight into a TextView and into intent extras.
     * For example, index 1 is 286 for Al-Baqarah, and index 113 is 6.
     */
    private String[] surahTotalVersus = new String[]{"7", "286", "200", "176", "120", "165", "206", "75", "129", "109", "123", "111", "43", "52", "99", "128", "111", "110", "98", "135", "112", "78", "118", "64", "77", "227", "93", "88", "69", "60", "34", "30", "73", "54", "45", "83", "182", "88", "75", "85", "54", "53", "89", "59", "37", "35", "38", "29", "18", "45", "60", "49", "62", "55", "78", "96", "29", "22", "24", "13", "14", "11", "11", "18", "12", "12", "30", "52", "52", "44", "28", "28", "20", "56", "40", "31", "50", "40", "46", "42", "29", "19", "36", "25", "22", "17", "19", "26", "30", "20", "15", "21", "11", "8", "8", "19", "5", "8", "8", "11", "11", "8", "3", "9", "5", "4", "7", "3", "6", "3", "5", "4", "5", "6"};

    public SurahListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the array itself rather than a copy, so any write by a caller changes what the list
     * shows on its next redraw.
     */
    public String[] getSurahNameEng() {
        return this.surahNamesEng;
    }

    public String[] getSurahNamesArb() {
        return this.surahNamesArb;
    }

    public String[] getSurahTotalVersus() {
        return this.surahTotalVersus;
    }

    @Override
    public int getCount() {
        // The row count comes from the English array alone. The Arabic and verse arrays must be at
        // least as long, or getView throws for the last rows.
        return this.surahNamesEng.length;
    }

    @Override
    public Object getItem(int position) {
        // Only the English name is the item. The Arabic name and count must be read by position
        // through the getters.
        return this.surahNamesEng[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id. It stays stable because nothing here reorders the
        // arrays.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled one. All three TextViews are
        // overwritten below, so no text from a recycled row's earlier position remains.
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself. Passing
            // parent still lets the row's layout parameters be resolved.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.row_surah, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.surah_name_eng)).setText(this.surahNamesEng[position]);
        ((TextView) convertView.findViewById(R.id.surah_name_arb)).setText(this.surahNamesArb[position]);
        ((TextView) convertView.findViewById(R.id.surah_versus)).setText(this.surahTotalVersus[position]);
        return convertView;
    }
}
