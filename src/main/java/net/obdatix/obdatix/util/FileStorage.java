package net.obdatix.obdatix.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Files the app writes to shared storage (WRITE_EXTERNAL_STORAGE).
 */
public class FileStorage {

    private static final String DIR_NAME = "Obdatix";

    /**
     * A new empty file Obdatix/IMG_<millis>.png on external storage.
     */
    public File createPNGFile() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".png");
        file.createNewFile();
        return file;
    }
}
