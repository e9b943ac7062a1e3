/*
 * Copies an OkHttp response body to a file path in 4 KB chunks and reports success as a boolean.
 */
package net.obdatix.obdatix.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class SDCardUtil {

    /**
     * Streams a download body into filePath (replacing the file). False when reading or writing
     * fails.
     */
    public static boolean writeFileToSDCard(ResponseBody body, String filePath) {
        // Try-with-resources closes both streams whether the copy ends or throws. An existing file
        // at filePath is truncated before writing.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(filePath)) {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at end of stream, and only the bytes it reports are written, so
            // a short last chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
