/*
 * Tries to load Glide's main class once, at class initialization, and keeps in a static flag
 * whether that succeeded.
 */
package com.rensavex.fm;

public class GlideAvailability {
    public static boolean glideAvailable;

    static {
        try {
            Class.forName("com.bumptech.glide.Glide");
            glideAvailable = true;
        } catch (ClassNotFoundException e) {
            glideAvailable = false;
        }
    }
}
