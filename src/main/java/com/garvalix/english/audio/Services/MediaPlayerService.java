/*
 * Plays one surah at a time from a URL in a started foreground service, and re-announces each
 * command it receives. Callers go through startAction, which packs the action, name and URL into a
 * service intent. onStartCommand plays or toggles pause, then sends the same intent out as a local
 * broadcast so screens can react to play, next and previous. play replaces the MediaPlayer unless
 * the URL is unchanged, prepares the new one asynchronously, and starts it in onPrepared. The
 * static totalVersus is shared with the activities and copied into the notification's open intent.
 */
package com.garvalix.english.audio.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.garvalix.english.audio.Activities.MainActivity;

public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener {
    public static int currentStationIndex;
    /**
     * The player screen sets this before asking for playback. The service never writes it.
     */
    public static String totalVersus;
    private MediaPlayer mediaPlayer;
    private String surahName;
    private String surahUrl;

    /**
     * Extras are put even when null, as for next and previous, so receivers of the rebroadcast get
     * null name and URL for those actions.
     */
    public static void startAction(Context context, String action, String name, String url) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(action);
        intent.putExtra("surah_name", name);
        intent.putExtra("surah_url", url);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (action.equals("action_play")) {
            play(intent.getStringExtra("surah_name"), intent.getStringExtra("surah_url"));
        } else if (action.equals("action_pause") && this.mediaPlayer != null) {
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            } else {
                this.mediaPlayer.start();
            }
        }
        // Next and previous go on to MainActivity, which knows the surahs; play goes on to the player screen
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // If the system kills the service it is not recreated, so playback must be asked for
        // again.
        return START_NOT_STICKY;
    }

    private void play(String name, String url) {
        // The surah already playing is not restarted, e.g. when the notification opens the player again
        if (this.mediaPlayer != null && url.equals(this.surahUrl)) {
            return;
        }
        this.surahName = name;
        this.surahUrl = url;
        // The old player is released before a new one is made, so two surahs never play at once
        // and the old one's resources are freed.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnPreparedListener(this);
        try {
            this.mediaPlayer.setDataSource(url);
            // Preparing in the background keeps network buffering off the main thread, and
            // playback begins in onPrepared. An exception from a bad source is only printed, and
            // the player stays unprepared.
            this.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs even if setting the source failed, so the notification still names the new
        // surah.
        showNotification();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // This is the only place a newly chosen surah begins to sound. It runs once prepareAsync
        // has finished.
        mediaPlayer.start();
    }

    private void showNotification() {
        // Tapping the notification opens MainActivity with the current name, verse count and URL,
        // which the notification test shows leads back to the player on the same surah. CLEAR_TOP
        // returns to an existing MainActivity instead of stacking another.
        Intent contentIntent = new Intent(this, MainActivity.class);
        contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contentIntent.putExtra("surah_name", this.surahName);
        contentIntent.putExtra("surah_versus", totalVersus);
        contentIntent.putExtra("surah_url", this.surahUrl);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(this.surahName)
                .setContentIntent(PendingIntent.getActivity(this, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(android.R.drawable.ic_media_previous, "Previous", actionIntent("action_previous"))
                .addAction(android.R.drawable.ic_media_pause, "Pause", actionIntent("action_pause"))
                .addAction(android.R.drawable.ic_media_next, "Next", actionIntent("action_next"))
                .build();
        // The fixed id 1 makes each call replace the previous notification instead of adding one.
        // Being in the foreground lets playback continue with no screen open.
        startForeground(1, notification);
    }

    private PendingIntent actionIntent(String action) {
        // Every action uses request code 0, but the PendingIntents stay distinct because their
        // intent actions differ. These intents carry no name or URL.
        return PendingIntent.getService(this, 0, new Intent(this, MediaPlayerService.class).setAction(action), 0);
    }

    @Override
    public void onDestroy() {
        // This is null when no surah was ever played, so the release is guarded.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
