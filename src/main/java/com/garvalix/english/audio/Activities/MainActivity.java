/*
 * Shows the list of 114 surahs, opens the player screen when one is tapped, and steers playback
 * when next or previous broadcasts arrive. onCreate builds the adapter and name arrays, then the
 * streaming links, then the per-surah source list, in that order, because each step reads what the
 * step before it filled. The source list, the adapter arrays and the static index in
 * MediaPlayerService share one position scheme, so index n means the same surah everywhere. A
 * single receiver handles both in-app track changes and the system download-complete event, which
 * rebuilds the source list so that saved files are played from disk. Interstitial and banner ads
 * load alongside, and when an interstitial is ready, a tap opens the player only after that ad
 * closes.
 */
package com.garvalix.english.audio.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.garvalix.english.audio.AdMob.AdManager;
import com.garvalix.english.audio.Adapters.SurahListAdapter;
import com.garvalix.english.audio.FileManager.FileManager;
import com.garvalix.english.audio.R;
import com.garvalix.english.audio.Services.MediaPlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    AdView adBanner;
    Handler adHandler;
    AdManager adManager;
    SurahListAdapter adapter;
    /**
     * Set true in onCreate and false in onDestroy. The ad runnable stops re-posting itself once it
     * reads false.
     */
    boolean appRunning;
    LocalBroadcastManager broadcastManager;
    InterstitialAd mInterstitialAd;
    /**
     * One intent is reused for every launch of the player. Its extras are overwritten before each
     * start, and onAdClosed starts it with whichever extras were put last.
     */
    private Intent playerIntent;
    /**
     * Used only as the loop index in generateLinks. The click listener's parameter of the same
     * name shadows it.
     */
    int position;
    private String[] surahLinks;
    private String[] surahNamesArb;
    private String[] surahNamesEng;
    private String[] surahTotalVersus;
    /**
     * Playback source for each surah index, either an absolute local path or a streaming link.
     * generateLinks replaces the whole list rather than editing it.
     */
    private List<String> surahUrlsList;
    // Refreshes the banner ad every minute while the activity is alive
    Runnable adRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The check comes first, so a callback already queued when onDestroy runs exits
                // without touching the banner or scheduling another run.
                if (MainActivity.this.appRunning) {
                    MainActivity.this.adManager.showAdmobBanner(MainActivity.this.adBanner);
                    MainActivity.this.adHandler.postDelayed(this, 60000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Next and previous move the static index in MediaPlayerService and ask the service to play
     * the surah at the new index. Download completion rebuilds the source list and refreshes the
     * adapter.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equalsIgnoreCase("action_next")) {
                try {
                    // 113 is the last valid index of the 114 entries. From 112 the index steps to
                    // 113 and the final surah plays; at 113 only a toast appears.
                    if (MediaPlayerService.currentStationIndex < 113) {
                        MediaPlayerService.currentStationIndex++;
                        // The title passed to the service uses the same English(Arabic) form that
                        // the tap handler puts into the player intent.
                        MediaPlayerService.startAction(MainActivity.this, "action_play", MainActivity.this.surahNamesEng[MediaPlayerService.currentStationIndex] + "(" + MainActivity.this.surahNamesArb[MediaPlayerService.currentStationIndex] + ")", MainActivity.this.surahUrlsList.get(MediaPlayerService.currentStationIndex));
                        MediaPlayerService.totalVersus = MainActivity.this.surahTotalVersus[MediaPlayerService.currentStationIndex];
                    } else {
                        MainActivity.this.print("This is the last Music");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.this.print("Unable to process request");
                }
            } else if (intentAction.equalsIgnoreCase("action_previous")) {
                try {
                    // Mirrors the next branch with 0 as the lower bound. From 1 the index steps to
                    // 0; at 0 only a toast appears.
                    if (MediaPlayerService.currentStationIndex > 0) {
                        MediaPlayerService.currentStationIndex--;
                        MediaPlayerService.startAction(MainActivity.this, "action_play", MainActivity.this.surahNamesEng[MediaPlayerService.currentStationIndex] + "(" + MainActivity.this.surahNamesArb[MediaPlayerService.currentStationIndex] + ")", MainActivity.this.surahUrlsList.get(MediaPlayerService.currentStationIndex));
                        MediaPlayerService.totalVersus = MainActivity.this.surahTotalVersus[MediaPlayerService.currentStationIndex];
                    } else {
                        MainActivity.this.print("This is the first Surah");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.this.print("Unable to process request");
                }
            } else if (intentAction.equals("android.intent.action.DOWNLOAD_COMPLETE")) {
                try {
                    // Rebuilding swaps in a new source list, so a freshly saved file is chosen
                    // over its link on the next tap or the next next/previous step.
                    MainActivity.this.generateLinks();
                    if (MainActivity.this.adapter != null) {
                        MainActivity.this.adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_eng);
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.my_insterstial_ad_id));
        requestNewInterstitial();
        // After a tap that showed the ad, closing it is what opens the player. A new load is then
        // requested so a later tap can show another one.
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                MainActivity.this.startActivity(MainActivity.this.playerIntent);
                MainActivity.this.requestNewInterstitial();
            }
        });
        // Set before the refresh is scheduled, because the runnable checks it on each run.
        this.appRunning = true;
        this.adBanner = (AdView) findViewById(R.id.admob_banner);
        this.adManager = new AdManager(this);
        this.adManager.showAdmobBanner(this.adBanner);
        // The first refresh runs 60 seconds later, since the banner is loaded just above.
        startAdRefreshThread();
        // The order matters: initView fills the name arrays and creates playerIntent,
        // initLinksArray fills the links, and generateLinks reads both. Swapping them leads to
        // access on a null array.
        initView();
        initLinksArray();
        generateLinks();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_previous");
        filter.addAction("action_next");
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        // Next and previous are registered with the local broadcast manager, so only broadcasts
        // sent inside this app reach it. DownloadManager's completion is system-wide, so the
        // receiver is registered for it with the activity as well.
        this.broadcastManager.registerReceiver(this.mBroadcastReceiver, filter);
        registerReceiver(this.mBroadcastReceiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
        try {
            // Reopens the player when this activity is started with a non-empty surah_name extra,
            // copying name, verse count and source into playerIntent. If the extra is absent,
            // getStringExtra gives null, the comparison throws, and the catch absorbs it, so only
            // the list shows.
            Intent notificationIntent = getIntent();
            if (!getIntent().getStringExtra("surah_name").equals("")) {
                this.playerIntent.putExtra("surah_name", notificationIntent.getStringExtra("surah_name"));
                this.playerIntent.putExtra("surah_versus", notificationIntent.getStringExtra("surah_versus"));
                this.playerIntent.putExtra("surah_url", notificationIntent.getStringExtra("surah_url"));
                startActivity(this.playerIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the list to a new adapter and takes the English names, Arabic names and verse counts
     * from it. All three arrays are indexed by list position.
     */
    private void initView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ListView listView = (ListView) findViewById(R.id.surahs_list);
        this.adapter = new SurahListAdapter(this);
        listView.setAdapter(this.adapter);
        this.surahNamesEng = this.adapter.getSurahNameEng();
        this.surahNamesArb = this.adapter.getSurahNamesArb();
        this.surahTotalVersus = this.adapter.getSurahTotalVersus();
        this.playerIntent = new Intent(this, PlayerActivity.class);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The static index is set before launch, so later next/previous broadcasts step
                // from the tapped surah.
                MediaPlayerService.currentStationIndex = position;
                MainActivity.this.playerIntent.putExtra("surah_name", MainActivity.this.surahNamesEng[position] + "(" + MainActivity.this.surahNamesArb[position] + ")");
                MainActivity.this.playerIntent.putExtra("surah_versus", MainActivity.this.surahTotalVersus[position]);
                MainActivity.this.playerIntent.putExtra("surah_url", MainActivity.this.surahUrlsList.get(position));
                // When an ad is ready it is shown and the player waits for onAdClosed. Otherwise
                // the player opens at once.
                if (MainActivity.this.mInterstitialAd.isLoaded()) {
                    MainActivity.this.mInterstitialAd.show();
                    MainActivity.this.requestNewInterstitial();
                    return;
                }
                MainActivity.this.startActivity(MainActivity.this.playerIntent);
            }
        });
    }

    /**
     * Entry n is the streaming source used for list index n whenever no local file exists for that
     * surah.
     */
    private void initLinksArray() {
        this.surahLinks = new String[]{"http://server8.mp3quran.net/afs/001.mp3", "http://server8.mp3quran.net/afs/002.mp3", "http://server8.mp3quran.net/afs/003.mp3", "http://server8.mp3quran.net/afs/004.mp3", "http://server8.mp3quran.net/afs/005.mp3", "http://server8.mp3quran.net/afs/006.mp3", "http://server8.mp3quran.net/afs/007.mp3", "http://server8.mp3quran.net/afs/008.mp3", "http://server8.mp3quran.net/afs/009.mp3", "http://server8.mp3quran.net/afs/010.mp3", "http://server8.mp3quran.net/afs/011.mp3", "http://server8.mp3quran.net/afs/012.mp3", "http://server8.mp3quran.net/afs/013.mp3", "http://server8.mp3quran.net/afs/014.mp3", "http://server8.mp3quran.net/afs/015.mp3", "http://server8.mp3quran.net/afs/016.mp3", "http://server8.mp3quran.net/afs/017.mp3", "http://server8.mp3quran.net/afs/018.mp3", "http://server8.mp3quran.net/afs/019.mp3", "http://server8.mp3quran.net/afs/020.mp3", "http://server8.mp3quran.net/afs/021.mp3", "http://server8.mp3quran.net/afs/022.mp3", "http://server8.mp3quran.net/afs/023.mp3", "http://server8.mp3quran.net/afs/024.mp3", "http://server8.mp3quran.net/afs/025.mp3", "http://server8.mp3quran.net/afs/026.mp3", "http://server8.mp3quran.net/afs/027.mp3", "http://server8.mp3quran.net/afs/028.mp3", "http://server8.mp3quran.net/afs/029.mp3", "http://server8.mp3quran.net/afs/030.mp3", "http://server8.mp3quran.net/afs/031.mp3", "http://server8.mp3quran.net/afs/032.mp3", "http://server8.mp3quran.net/afs/033.mp3", "http://server8.mp3quran.net/afs/034.mp3", "http://server8.mp3quran.net/afs/035.mp3", "http://server8.mp3quran.net/afs/036.mp3", "http://server8.mp3quran.net/afs/037.mp3", "http://server8.mp3quran.net/afs/038.mp3", "http://server8.mp3quran.net/afs/039.mp3", "http://server8.mp3quran.net/afs/040.mp3", "http://server8.mp3quran.net/afs/041.mp3", "http://server8.mp3quran.net/afs/042.mp3", "http://server8.mp3quran.net/afs/043.mp3", "http://server8.mp3quran.net/afs/044.mp3", "http://server8.mp3quran.net/afs/045.mp3", "http://server8.mp3quran.net/afs/046.mp3", "http://server8.mp3quran.net/afs/047.mp3", "http://server8.mp3quran.net/afs/048.mp3", "http://server8.mp3quran.net/afs/049.mp3", "http://server8.mp3quran.net/afs/050.mp3", "http://server8.mp3quran.net/afs/051.mp3", "http://server8.mp3quran.net/afs/052.mp3", "http://server8.mp3quran.net/afs/053.mp3", "http://server8.mp3quran.net/afs/054.mp3", "http://server8.mp3quran.net/afs/055.mp3", "http://server8.mp3quran.net/afs/056.mp3", "http://server8.mp3quran.net/afs/057.mp3", "http://server8.mp3quran.net/afs/058.mp3", "http://server8.mp3quran.net/afs/059.mp3", "http://server8.mp3quran.net/afs/060.mp3", "http://server8.mp3quran.net/afs/061.mp3", "http://server8.mp3quran.net/afs/062.mp3", "http://server8.mp3quran.net/afs/063.mp3", "http://server8.mp3quran.net/afs/064.mp3", "http://server8.mp3quran.net/afs/065.mp3", "http://server8.mp3quran.net/afs/066.mp3", "http://server8.mp3quran.net/afs/067.mp3", "http://server8.mp3quran.net/afs/068.mp3", "http://server8.mp3quran.net/afs/069.mp3", "http://server8.mp3quran.net/afs/070.mp3", "http://server8.mp3quran.net/afs/071.mp3", "http://server8.mp3quran.net/afs/072.mp3", "http://server8.mp3quran.net/afs/073.mp3", "http://server8.mp3quran.net/afs/074.mp3", "http://server8.mp3quran.net/afs/075.mp3", "http://server8.mp3quran.net/afs/076.mp3", "http://server8.mp3quran.net/afs/077.mp3", "http://server8.mp3quran.net/afs/078.mp3", "http://server8.mp3quran.net/afs/079.mp3", "http://server8.mp3quran.net/afs/080.mp3", "http://server8.mp3quran.net/afs/081.mp3", "http://server8.mp3quran.net/afs/082.mp3", "http://server8.mp3quran.net/afs/083.mp3", "http://server8.mp3quran.net/afs/084.mp3", "http://server8.mp3quran.net/afs/085.mp3", "http://server8.mp3quran.net/afs/086.mp3", "http://server8.mp3quran.net/afs/087.mp3", "http://server8.mp3quran.net/afs/088.mp3", "http://server8.mp3quran.net/afs/089.mp3", "http://server8.mp3quran.net/afs/090.mp3", "http://server8.mp3quran.net/afs/091.mp3", "http://server8.mp3quran.net/afs/092.mp3", "http://server8.mp3quran.net/afs/093.mp3", "http://server8.mp3quran.net/afs/094.mp3", "http://server8.mp3quran.net/afs/095.mp3", "http://server8.mp3quran.net/afs/096.mp3", "http://server8.mp3quran.net/afs/097.mp3", "http://server8.mp3quran.net/afs/098.mp3", "http://server8.mp3quran.net/afs/099.mp3", "http://server8.mp3quran.net/afs/100.mp3", "http://server8.mp3quran.net/afs/101.mp3", "http://server8.mp3quran.net/afs/102.mp3", "http://server8.mp3quran.net/afs/103.mp3", "http://server8.mp3quran.net/afs/104.mp3", "http://server8.mp3quran.net/afs/105.mp3", "http://server8.mp3quran.net/afs/106.mp3", "http://server8.mp3quran.net/afs/107.mp3", "http://server8.mp3quran.net/afs/108.mp3", "http://server8.mp3quran.net/afs/109.mp3", "http://server8.mp3quran.net/afs/110.mp3", "http://server8.mp3quran.net/afs/111.mp3", "http://server8.mp3quran.net/afs/112.mp3", "http://server8.mp3quran.net/afs/113.mp3", "http://server8.mp3quran.net/afs/114.mp3"};
    }

    // Uses the local file when a surah has been downloaded, otherwise the streaming link
    private void generateLinks() {
        // Each call builds a new list instead of clearing the old one. Any earlier reference to
        // the old list keeps its previous entries.
        this.surahUrlsList = new ArrayList<>();
        this.position = 0;
        int i = 1;

        // i runs from 1 to 114 and i-1 is used as the index. For example, i = 1 checks index 0
        // and, if no file is found, adds surahLinks[0]. The loop needs at least 114 names from the
        // adapter.
        while (i <= 114) {
            this.position =i-1;
            // The file name checked is the English name, then the Arabic name in parentheses, then
            // .mp3. A saved file is found only under exactly that name.
            if (FileManager.isFileDownloaded(this.surahNamesEng[this.position] + "(" + this.surahNamesArb[this.position] + ").mp3")) {
                // The absolute path is stored, so the same string can be passed to the player as
                // its source, just like a link.
                this.surahUrlsList.add(new File(FileManager.getDownloadFolder(), this.surahNamesEng[this.position] + "(" + this.surahNamesArb[this.position] + ").mp3").getAbsolutePath());
            } else {
                this.surahUrlsList.add(this.surahLinks[i-1]);
            }
            i++;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the superclass call, so that result is what the menu
        // handler returns.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_facebook) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/example-app-page/")));
        } else if (item.getItemId() == R.id.action_rate_us) {
            // Only the store link is wrapped. If no app can open a market URI, startActivity
            // throws and a toast is shown instead.
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
            } catch (Exception e) {
                Toast.makeText(this, "Google play not installed", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_share) {
            shareIt();
        } else if (item.getItemId() == R.id.action_other_aps) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/developer?id=example%20developer&hl=fr")));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shares this package's store page as plain text through the system chooser, with the app name
     * in the subject.
     */
    private void shareIt() {
        Intent sharingIntent = new Intent("android.intent.action.SEND");
        sharingIntent.setType("text/plain");
        // The chosen share target is dropped from the task when it is reset.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra("android.intent.extra.SUBJECT", "Share " + getResources().getString(R.string.app_name));
        String posterLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.putExtra("android.intent.extra.TEXT", posterLink);
        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }

    /**
     * Short toast helper that the receiver uses for boundary and error messages.
     */
    private void print(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations are undone under one null check, because onCreate sets
        // broadcastManager just before registering either one.
        if (this.broadcastManager != null) {
            this.broadcastManager.unregisterReceiver(this.mBroadcastReceiver);
            unregisterReceiver(this.mBroadcastReceiver);
        }
        // Clearing this stops the ad loop at its next run. The callback already posted is not
        // removed from the handler.
        this.appRunning = false;
    }

    private void startAdRefreshThread() {
        try {
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // runnable and banner refresh run on the UI thread.
            this.adHandler = new Handler();
            this.adHandler.postDelayed(this.adRunnable, 60000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestNewInterstitial() {
        // Builds a fresh request on each call. It is called at startup, after an ad is shown and
        // after one is closed.
        this.mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_DEVICE_HASH").build());
    }
}
