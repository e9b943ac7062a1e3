package net.obdatix.obdatix.util;

import net.obdatix.obdatix.R;

/**
 * Console mode key (as stored in Position.drawable) to its icon and back. KEYS and ICONS share
 * their order, and every icon is distinct so the mapping can be reversed.
 */
public class ImageResUtil {

    private static final String[] KEYS = {
            "switch", "color", "sun", "mic", "mylight", "music", "camera", "flow", "shake"
    };
    private static final int[] ICONS = {
            R.drawable.ic_power_settings_new_black_36dp,
            R.drawable.ic_looks_black_36dp,
            R.drawable.ic_wb_sunny_black_36dp,
            R.drawable.ic_mic_black_36dp,
            R.drawable.ic_donut_small_black_36dp,
            R.drawable.ic_music_note_black_36dp,
            R.drawable.ic_camera_alt_black_36dp,
            R.drawable.ic_timelapse_black_36dp,
            R.drawable.ic_chevron_right_black_36dp
    };

    /**
     * The icon of a key; 0 (no image) for an unknown key.
     */
    public static int getAppIconId(String key) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                return ICONS[i];
            }
        }
        return 0;
    }

    /**
     * The key of an icon; null for an unknown id.
     */
    public static String getAppStringId(Integer resId) {
        for (int i = 0; i < ICONS.length; i++) {
            if (ICONS[i] == resId) {
                return KEYS[i];
            }
        }
        return null;
    }
}
