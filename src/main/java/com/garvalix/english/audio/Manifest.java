/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package com.garvalix.english.audio;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.garvalix.english.audio.permission.C2D_MESSAGE";
    }
}
