/*
 * Re-encodes a bitmap as JPEG, lowering quality until the encoded bytes fit in 20 KB, and decodes
 * those bytes into a new Bitmap.
 */
package net.obdatix.obdatix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ThumbnailUtil {


    public static Bitmap compressImage(Bitmap bitmap){
        int quality = 20;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // After the first pass at quality 100, retries at 20, 10 and 0; quality then reaches -10
        // and the loop stops, so the result can still exceed 20 KB.
        while ( baos.toByteArray().length / 1024>20 && quality >= 0) {	//循环判断如果图片大于20kb,则压缩图片质量

            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap mCompressImg = BitmapFactory.decodeStream(isBm, null, null);
        return mCompressImg;
    }
}
