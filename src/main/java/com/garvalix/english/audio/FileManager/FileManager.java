package com.garvalix.english.audio.FileManager;

import android.os.Environment;

import java.io.File;

public class FileManager {

    // The app's folder on external storage, where downloaded surahs are kept
    public static File getDownloadFolder() {
        return new File(Environment.getExternalStorageDirectory(), "EnglishAudioQuran");
    }

    public static boolean isFileDownloaded(String fileName) {
        return new File(getDownloadFolder(), fileName).exists();
    }
}
