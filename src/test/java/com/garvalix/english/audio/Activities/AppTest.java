/*
 * Drives the app end to end under Robolectric. A real MainActivity is set up before each test, and
 * a service controller plays the system's part by running each startService request the activities
 * make. A tap goes from a list row to the player intent, then to a PlayerActivity built from it,
 * then to the service commands it triggers. The main looper is idled after each command so local
 * broadcasts reach the screens. Shadow MediaPlayers give every source a one-minute length and are
 * captured as they are created, so the tests can check which URL is loaded.
 */
package com.garvalix.english.audio.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalix.english.audio.AdMob.AdManager;
import com.garvalix.english.audio.FileManager.FileManager;
import com.garvalix.english.audio.R;
import com.garvalix.english.audio.Services.MediaPlayerService;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * This is the base of every surah URL. The file name is the surah number in three digits, so
     * row 1 plays 002.mp3.
     */
    private static final String LINK = "http://server8.mp3quran.net/afs/";
    private ActivityController<MainActivity> main;
    private ServiceController<MediaPlayerService> service;
    /**
     * This is the last PlayerActivity built by tap, and press and shown act on it.
     */
    private PlayerActivity player;
    /**
     * This is the most recently created player, so after next or previous it belongs to the new
     * surah.
     */
    private MediaPlayer mediaPlayer;

    @Before
    public void setUp() {
        // Each source gets a 60000 ms duration and no preparation delay, so prepareAsync completes
        // as soon as the looper is idled and playback starts.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> this.mediaPlayer = mediaPlayer);
        this.main = Robolectric.buildActivity(MainActivity.class).setup();
        // The service is only created, not started. runServices hands each start intent to this
        // one instance, as the system does with a running service.
        this.service = Robolectric.buildService(MediaPlayerService.class).create();
    }

    // The local broadcast manager outlives a test: a MainActivity left alive would step through the surahs too
    @After
    public void tearDown() {
        // This is skipped when a test has already destroyed the activity, as the banner test does.
        if (!this.main.get().isDestroyed()) {
            this.main.destroy();
        }
    }

    // Taps a row; the player opens with the intent that MainActivity starts, and the service is run
    private Intent tap(int position) {
        ((ListView) this.main.get().findViewById(R.id.surahs_list)).performItemClick(null, position, position);
        // The started intent is only read here. Building a PlayerActivity from it below does the
        // system's part.
        Intent intent = shadowOf(this.main.get()).getNextStartedActivity();
        this.player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // This is needed because PlayerActivity only queues startService, and nothing plays until
        // those intents are run.
        runServices();
        return intent;
    }

    // Runs each service start the app asked for, as Android would, then what that posted
    private void runServices() {
        Intent intent;
        // It loops because one command can lead to another. For example, after next the service's
        // rebroadcast is answered by a fresh play request, which must also be run.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            this.service.withIntent(intent).startCommand(0, 1);
            // This delivers the local broadcasts the service just sent and lets a pending
            // prepareAsync finish.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void press(int button) {
        this.player.findViewById(button).performClick();
        runServices();
    }

    private void assertPlaying(String number) {
        // This checks the captured player's source, which shows what is actually loaded rather
        // than what the screen claims.
        assertEquals(DataSource.toDataSource(LINK + number + ".mp3"), shadowOf(this.mediaPlayer).getDataSource());
    }

    private String shown(int id) {
        return ((TextView) this.player.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheListOfSurahsUnderAToolbarWithoutTitle() {
        ListView list = (ListView) this.main.get().findViewById(R.id.surahs_list);
        assertEquals(114, list.getCount());
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.surah_name_arb);
        assertEquals("الفاتحة", first.getText().toString());
        TextView last = (TextView) list.getAdapter().getView(113, null, list).findViewById(R.id.surah_versus);
        assertEquals("6", last.getText().toString());
        // Masking with DISPLAY_SHOW_TITLE gives 0 only when the title flag is off, whatever other
        // options are set.
        assertEquals(0, this.main.get().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertTrue(this.main.get().findViewById(R.id.admob_banner) instanceof AdView);
    }

    @Test
    public void tapOpensThePlayerOnceAfterTheInterstitialCloses() {
        Intent intent = tap(1);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The name extra joins both names as English(Arabic), which is also the name the download
        // is saved under.
        assertEquals("Al-Baqarah(البقرة)", intent.getStringExtra("surah_name"));
        assertEquals("286", intent.getStringExtra("surah_versus"));
        assertEquals(LINK + "002.mp3", intent.getStringExtra("surah_url"));
        // A second null shows the tap started the player once, not again when the interstitial
        // closed.
        assertNull(shadowOf(this.main.get()).getNextStartedActivity());
    }

    @Test
    public void playerPlaysTheSurahAndPausesAndResumes() {
        tap(0);
        assertEquals("Al-Fatiha(الفاتحة)", shown(R.id.surah_name));
        assertEquals("7", shown(R.id.surah_versus));
        assertPlaying("001");
        assertTrue(this.mediaPlayer.isPlaying());
        // The same button is pressed both times because the service toggles on isPlaying.
        press(R.id.play_pause);
        assertFalse(this.mediaPlayer.isPlaying());
        press(R.id.play_pause);
        assertTrue(this.mediaPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousPlayTheAdjacentSurah() {
        tap(0);
        press(R.id.next);
        assertPlaying("002");
        assertEquals("Al-Baqarah(البقرة)", shown(R.id.surah_name));
        assertEquals("286", shown(R.id.surah_versus));
        press(R.id.previous);
        assertPlaying("001");
        // The shared static count is back to 7, so previous updated it as well as the URL.
        assertEquals("7", MediaPlayerService.totalVersus);
    }

    @Test
    public void nextGoesOnToTheLastSurahAndStopsAtTheEnds() {
        // Row 42 is surah 43, so next should load 044.
        tap(42);
        press(R.id.next);
        assertPlaying("044");
        // Each tap builds a new PlayerActivity while the service keeps its one player across them.
        tap(113);
        press(R.id.next);
        assertEquals("This is the last Music", ShadowToast.getTextOfLatestToast());
        tap(0);
        press(R.id.previous);
        assertEquals("This is the first Surah", ShadowToast.getTextOfLatestToast());
        // Previous on the first surah keeps 001 loaded instead of wrapping round to the last.
        assertPlaying("001");
    }

    @Test
    public void notificationOpensThePlayerOnTheSurahPlaying() throws Exception {
        tap(2);
        Notification notification = shadowOf(this.service.get()).getLastForegroundNotification();
        assertEquals("Aal-E-Imran(آل عمران)", notification.extras.getString(Notification.EXTRA_TITLE));
        // actions[2] is Next, the third action the service adds.
        assertEquals("action_next", shadowOf(notification.actions[2].actionIntent).getSavedIntent().getAction());
        Intent content = shadowOf(notification.contentIntent).getSavedIntent();
        // The old activity is destroyed first so its receiver does not react as well. The rebuilt
        // one starts from the notification's saved intent, as the system would deliver it.
        this.main.destroy();
        this.main = Robolectric.buildActivity(MainActivity.class, content).setup();
        Intent intent = shadowOf(this.main.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Aal-E-Imran(آل عمران)", intent.getStringExtra("surah_name"));
        assertEquals("200", intent.getStringExtra("surah_versus"));
        assertEquals(LINK + "003.mp3", intent.getStringExtra("surah_url"));
    }

    @Test
    public void downloadedSurahIsPlayedFromItsFile() throws Exception {
        tap(0);
        press(R.id.download);
        DownloadManager downloads = (DownloadManager) this.player.getSystemService(DownloadManager.class);
        File file = new File(FileManager.getDownloadFolder(), "Al-Fatiha(الفاتحة).mp3");
        assertEquals(LINK + "001.mp3", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals(file.getPath(), shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath());
        // The download request is only recorded, so the file is made by hand. Its existence is
        // what a later tap looks for.
        assertTrue(file.createNewFile());
        // After this broadcast and an idle, tapping row 0 hands the player the file's absolute
        // path instead of the web URL.
        this.main.get().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.getAbsolutePath(), tap(0).getStringExtra("surah_url"));
    }

    @Test
    public void menuItemsSendTheirIntents() {
        MainActivity activity = this.main.get();
        shadowOf(activity).clickMenuItem(R.id.action_facebook);
        assertEquals("https://www.facebook.com/example-app-page/", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Share English Audio Quran", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.garvalix.english.audio", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_other_aps);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals("market://details?id=com.garvalix.english.audio", shadowOf(activity).getNextStartedActivity().getDataString());
        // With activity checking on, starting an intent that no installed app handles fails, so
        // the second rate-us tap takes the toast path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate_us);
        assertEquals("Google play not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannerReloadsEveryMinuteUntilTheActivityIsDestroyed() {
        // A one-element array lets the anonymous subclass count into a local.
        int[] loads = {0};
        // Replacing the field lets the test count banner reloads without requesting any ad.
        this.main.get().adManager = new AdManager(this.main.get()) {
            @Override
            public void showAdmobBanner(AdView adView) {
                loads[0]++;
            }
        };
        // Two minutes of looper time give two loads, one per minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(2, loads[0]);
        this.main.destroy();
        // After destroy, the same span adds no loads, so the repeating reload was cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(2, loads[0]);
    }
}
