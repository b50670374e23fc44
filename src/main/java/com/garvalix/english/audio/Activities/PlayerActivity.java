/*
 * Shows the surah being played and turns the player screen's four buttons into commands for
 * MediaPlayerService. On creation it stores the verse count in the service's static field, shows
 * the name and count from the launching intent, and asks the service to play. The local receiver
 * for action_play refreshes the labels and the stored name and URL for each surah the service
 * starts. As a result, play/pause and download act on the surah last announced. The receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.garvalix.english.audio.Activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.garvalix.english.audio.FileManager.FileManager;
import com.garvalix.english.audio.R;
import com.garvalix.english.audio.Services.MediaPlayerService;

import java.io.File;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private String surahName;
    private String surahUrl;
    // The service hands on each surah it starts, so after next or previous this shows the new one
    private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerActivity.this.showSurah(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // This pairs with the unregister in onDestroy. Without it, the manager would keep holding
        // this activity and would update a screen that is gone.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.playReceiver, new IntentFilter("action_play"));
        // This is set before showSurah because showSurah reads the count back from this static
        // field. The service also copies it into its notification.
        MediaPlayerService.totalVersus = getIntent().getStringExtra("surah_versus");
        showSurah(getIntent());
        // If that URL is already the one loaded, the service leaves playback as it is.
        MediaPlayerService.startAction(this, "action_play", this.surahName, this.surahUrl);
        findViewById(R.id.play_pause).setOnClickListener(this);
        findViewById(R.id.previous).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
    }

    /**
     * This reads from either the launching intent or a broadcast, since both use the extra keys
     * that MediaPlayerService.startAction fills. The verse count label is always taken from the
     * static field, not from the intent.
     */
    private void showSurah(Intent intent) {
        this.surahName = intent.getStringExtra("surah_name");
        this.surahUrl = intent.getStringExtra("surah_url");
        ((TextView) findViewById(R.id.surah_name)).setText(this.surahName);
        ((TextView) findViewById(R.id.surah_versus)).setText(MediaPlayerService.totalVersus);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.play_pause) {
            // One action toggles: the service pauses if playing and resumes otherwise. The name
            // and URL are sent but not read for this action.
            MediaPlayerService.startAction(this, "action_pause", this.surahName, this.surahUrl);
        } else if (view.getId() == R.id.previous) {
            // The service itself only rebroadcasts this action. The surah that follows comes back
            // later through playReceiver as an action_play.
            MediaPlayerService.startAction(this, "action_previous", null, null);
        } else if (view.getId() == R.id.next) {
            MediaPlayerService.startAction(this, "action_next", null, null);
        } else if (view.getId() == R.id.download) {
            // Any exception while building or queueing the request is printed and swallowed, so a
            // failed tap shows nothing to the user.
            try {
                // Saved as "English(Arabic).mp3", the name MainActivity.generateLinks looks up
                FileManager.getDownloadFolder().mkdirs();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.surahUrl));
                request.setTitle(this.surahName);
                // For example, the first row is saved as Al-Fatiha(الفاتحة).mp3 inside the app's
                // folder on external storage, as the download test checks.
                request.setDestinationUri(Uri.fromFile(new File(FileManager.getDownloadFolder(), this.surahName + ".mp3")));
                ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.playReceiver);
    }
}
