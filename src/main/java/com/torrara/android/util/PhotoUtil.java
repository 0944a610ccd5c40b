package com.torrara.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoUtil {

    /**
     * Longest side, in pixels, of an image prepared for upload.
     */
    private static final int MAX_SIZE = 1280;
    private static final int JPEG_QUALITY = 90;

    /**
     * Makes a camera or gallery image ready for upload: scaled down to at most MAX_SIZE on its
     * longest side, turned upright as its EXIF orientation says, and written as a JPEG into the
     * app's cache dir. Returns the new file's path, or filePath itself when the image can't be
     * read or written.
     */
    public static String processGalleryImage(Context context, String filePath) {
        try {
            // The first pass reads only the size, so a large photo is decoded already reduced.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int largestSide = Math.max(options.outWidth, options.outHeight);
            if (largestSide <= 0) {
                return filePath;
            }
            // The sample size stays a power of two and keeps the decoded image at least MAX_SIZE
            // on its longest side; the matrix below scales the rest of the way.
            int sampleSize = 1;
            while (largestSide / (sampleSize * 2) >= MAX_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return filePath;
            }

            float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(getRotation(filePath));
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            File outFile = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(outFile);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
            return outFile.getAbsolutePath();
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return filePath;
        }
    }

    /**
     * Degrees to turn the image clockwise to stand it upright; 0 without EXIF data.
     */
    private static int getRotation(String filePath) throws IOException {
        ExifInterface exif = new ExifInterface(filePath);
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
