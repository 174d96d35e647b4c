/*
 * Keeps splash and ad images as PNG files in the app's private files/splash folder and turns
 * bitmaps into Base64 JPEG text. dir creates the folder on every use, so saving and listing work
 * before anything was stored.
 */
package com.weather.spt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.weather.spt.app.WeatherApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images the app keeps: the downloaded splash/ad backgrounds in files/splash, and photos as
 * Base64 text for upload.
 */
public class BitmapUtil {
    private static final String DIR = "splash";

    private static File dir(Context context) {
        File dir = new File(context.getFilesDir(), DIR);
        dir.mkdirs();
        return dir;
    }

    /** The saved splash images; empty when none (or before the application has started). */
    public static File[] getCachedSplashImages() {
        Context context = WeatherApplication.getAppContext();
        // listFiles can give null; the caller always gets an array.
        File[] files = context == null ? null : dir(context).listFiles();
        return files == null ? new File[0] : files;
    }

    public static void clearCache() {
        // Deletes only what listFiles returned; the folder itself stays.
        for (File f : getCachedSplashImages()) {
            f.delete();
        }
    }

    public static File saveBitmap(Context context, String fileName, Bitmap bitmap) {
        File file = new File(dir(context), fileName);
        // The File is returned whether or not writing succeeded, as a failure is only logged. A
        // file of the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error("BitmapUtil", "save " + fileName + ": " + e);
        }
        return file;
    }

    /** JPEG of the bitmap as Base64 text; null when it cannot be compressed. */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return null;
        }
        // NO_WRAP keeps the text on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encode(Bitmap bitmap) {
        return bitmapToString(bitmap);
    }
}
