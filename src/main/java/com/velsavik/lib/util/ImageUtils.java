/*
 * Static bitmap helpers. One decodes image bytes downsampled to a view's width. Others build new
 * ARGB_8888 bitmaps by drawing digit or repeated pieces side by side on a Canvas. The rest convert
 * between drawable resources, drawables and bitmaps, or write a bitmap to a PNG temp file.
 */
package com.velsavik.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * The integer ratio imageWidth / viewWidth is rounded down to one of 1, 2, 4, 6 or 8; for
     * example, view 300 and image 1000 give 3, which becomes 2. A zero width on either side, or an
     * image no wider than the view, gives 1.
     */
    public static int getScale (int viewWidth, int imageWidth) {
        int scale = 1;

        if (viewWidth == 0 || imageWidth == 0) return 1;
        if (imageWidth > viewWidth) {
            scale = imageWidth / viewWidth;
            if (scale >= 8) {
                scale = 8;
            } else if (scale >= 6) {
                scale = 6;
            } else if (scale >= 4) {
                scale = 4;
            } else if(scale >= 2) {
                scale = 2;
            } else {
                scale = 1;
            }

        }
        return scale;
    }

    // 이미지를 뷰 크기 맞춰 로딩
    public static Bitmap sampling(byte[] b_buff, View v) {
        // The first pass decodes only the bounds to learn the width, and the second pass decodes
        // the pixels with that sample size; a view that has not been laid out has width 0 and gets
        // full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(b_buff, 0, b_buff.length, options);
        int scale = getScale(v.getWidth(), options.outWidth);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        return BitmapFactory.decodeByteArray(b_buff, 0, b_buff.length, options);
    }

    // text로 표기된 리소스 아이디를 이미지아이디로 변환
    public static int convertStringToResourceId(Context context, String string) {
        String pkg = context.getPackageName();
        // Returns 0 when no drawable resource has that name.
        return context.getResources().getIdentifier(string, "drawable", pkg);
    }

    // 리소스 아이디의 드로어블을 비트맵으로 변환
    public static Bitmap convertDrawableToBitmap(Context context, int id) {
        Drawable draw =  context.getResources().getDrawable(id);
        // The cast needs a bitmap-backed drawable; any other drawable type throws
        // ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable)draw;
        return bitmapDrawable.getBitmap();
    }

    // 비트맵을 드로어블로 변환
    public static Drawable convertBitmapToDrawable(Context context, Bitmap bm) {
        return new BitmapDrawable(bm);
    }

    // 숫자형태의 string을 이미지를 기반으로하는 비트맵으로 변환
    public static Bitmap convertNumberStringToBitmap(Context context, String target, Bitmap[] numbers, Bitmap comma) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = 0;
        int height = 0;

        // numbers is indexed by digit value, so every character must be a comma or 0-9 and numbers
        // needs ten entries. The result is as wide as all pieces together and as tall as the
        // tallest; for example, "1,0" with 20px digits and a 10px comma is 50px wide.
        char[] strNumber = target.toCharArray();
        Bitmap[] bmpNumber = new Bitmap[strNumber.length];

        for(int i =0; i != strNumber.length; i++) {
            if(strNumber[i] == ',') {
                bmpNumber[i] = comma;
            } else {
                bmpNumber[i] = numbers[(strNumber[i] - '0')];
            }
            width += bmpNumber[i].getScaledWidth(metrics);
            if(height < bmpNumber[i].getScaledHeight(metrics)) {
                height = bmpNumber[i].getScaledHeight(metrics);
            }
        }

        // An empty target gives width 0, which createBitmap rejects.
        Bitmap bmpResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(bmpResult);

        int left = 0;
        for(int i=0; i != bmpNumber.length; i++) {
            // Pieces are drawn left to right with their tops at 0, each starting where the
            // previous one's scaled width ended.
            comboImage.drawBitmap(bmpNumber[i], left, 0, null);
            left = left + bmpNumber[i].getScaledWidth(metrics);
        }
        return bmpResult;
    }

    // 이미지를 반복함
    public static Bitmap repeatBitmapForCnt(Context context, Bitmap originalBitmap, int scale, int maxScale) {

        // A count of 0 returns null and counts above maxScale are clamped; for example, scale 7
        // with maxScale 5 draws five copies into a bitmap five widths wide.
        if(scale == 0) {
            return null;
        }

        if(scale > maxScale) {
            scale = maxScale;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap result = Bitmap.createBitmap(scale * originalBitmap.getScaledWidth(metrics)
                , originalBitmap.getScaledHeight(metrics)
                , Bitmap.Config.ARGB_8888);
        Canvas comboImage = new Canvas(result);

        int left = 0;
        for(int i=0; i<scale; i++) {
            comboImage.drawBitmap(originalBitmap, left, 0, null);
            left += originalBitmap.getScaledWidth(metrics);
        }
        return result;
    }

    public static File convertBitmapToFile(Bitmap bm) {
        File imageFile = null;
        if(bm == null) {
            return null;
        }

        try {
            // The temp directory under external storage is not created here; if it is missing,
            // createTempFile throws and the method returns null.
            imageFile = File.createTempFile("temp_", ".png"
                    , new File(Environment.getExternalStorageDirectory()
                            + File.separator+"temp"));

            if (null == imageFile) {
                return null;
            }

            FileOutputStream fos;
            fos = new FileOutputStream(imageFile);

            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);

                fos.flush();
            } finally {
                fos.close();
            }
            return imageFile;

        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException the result is null if creating the file failed, or the created and
        // possibly incomplete file if writing failed.
        return imageFile;
    }
}
