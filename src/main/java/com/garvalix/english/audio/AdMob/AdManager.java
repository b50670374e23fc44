/*
 * Loads an ad into the given banner view with a default request. The stored context is not read by
 * any method here.
 */
package com.garvalix.english.audio.AdMob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdManager {
    Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    public void showAdmobBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }
}
