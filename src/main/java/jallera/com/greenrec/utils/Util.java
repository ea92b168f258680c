/*
 * Downsamples an image file to at least 500 by 500 pixels, re-encodes it as JPEG at quality 80 and
 * writes it to a cache folder under a timestamp name. getCompressed relies on decodeImageFromFiles
 * for the power-of-two sampling and turns an undecodable file into an IOException.
 */
package jallera.com.greenrec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    public static final SimpleDateFormat SDF =
            new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());


    public static File getCompressed(Context context, String srcImgPath) throws IOException {
        if (context == null) {
            throw new NullPointerException("Context must not be null.");
        }
        File tmpDir = context.getExternalCacheDir();
        // External cache is preferred; internal cache is the fallback when external storage is
        // unavailable.
        if (tmpDir == null) tmpDir = context.getCacheDir();
        File targetDir = new File(tmpDir.getAbsolutePath() + "/GREEN Image Compressor");
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        Bitmap bm = decodeImageFromFiles(srcImgPath, 500, 500);  // NOTE: change value upto your need
        if (bm == null) throw new IOException("Not a decodable image: " + srcImgPath);

        // Names have one-second resolution, so two images written in the same second share a name
        // and the later write replaces the earlier file.
        File itemImg = new File(targetDir, SDF.format(new Date()) + ".jpg");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

        try (FileOutputStream fos = new FileOutputStream(itemImg)) {
            fos.write(bos.toByteArray());
            fos.flush();
        }

        return itemImg;
    }

    public static Bitmap decodeImageFromFiles(String path, int width, int height) {
        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
        scaleOptions.inJustDecodeBounds = true;
        // This bounds-only pass reads dimensions without allocating pixels; an unreadable file
        // leaves them non-positive, so the loop stays at scale 1 and the final decode returns
        // null.
        BitmapFactory.decodeFile(path, scaleOptions);
        int scale = 1;
        // Doubles scale while one more halving still leaves both sides at or above the target:
        // 4000x3000 against 500x500 stops at scale 4 and decodes 1000x750.
        while (scaleOptions.outWidth / scale / 2 >= width
                && scaleOptions.outHeight / scale / 2 >= height) {
            scale *= 2;
        }

        BitmapFactory.Options outOptions = new BitmapFactory.Options();
        outOptions.inSampleSize = scale;

        return BitmapFactory.decodeFile(path, outOptions);
    }
}
