package com.example.matrix16driver.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders text into the 16x16 glyph that is shown on the matrix.
 */
public class MatrixUtil {
    private static final int SIZE = 16;
    /**
     * The last glyph, row by row: 1 where a pixel is dark, 0 elsewhere.
     */
    public static byte[] matrixData = new byte[SIZE * SIZE];

    /**
     * Draws text into a 16x16 bitmap, saves it as a PNG at path and fills matrixData from it. With
     * zh one Chinese character fills the square; otherwise the text is scaled so that all of it
     * fits, and a pixel counts as dark below a lighter gray, as smoothed strokes are paler.
     */
    public static void createTxtBitmap(String path, String text, Typeface typeface, boolean zh) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);
        paint.setTextSize(SIZE);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = SIZE;
        // Empty bounds, as for blank text, keep a 16-wide bitmap at size 16.
        if (!zh && !bounds.isEmpty()) {
            // Letters as tall as the square, drawn smooth at their natural width into a wider
            // bitmap, which is then scaled down to the square so that thin strokes stay.
            paint.setAntiAlias(true);
            // Makes the measured height 16. E.g. a height of 12 at size 16 gives a text size of
            // about 21.3.
            paint.setTextSize(SIZE * SIZE / (float) bounds.height());
            paint.getTextBounds(text, 0, text.length(), bounds);
            width = Math.max(SIZE, bounds.width());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Subtracting left and top moves the text box to the origin. top is negative above the
        // baseline.
        float x = (width - bounds.width()) / 2f - bounds.left;
        float y = (SIZE - bounds.height()) / 2f - bounds.top;
        canvas.drawText(text, x, y, paint);
        if (width > SIZE) {
            // Only wide text is squeezed; filtering keeps thin strokes as gray.
            bitmap = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // A failed write is only logged; matrixData is still filled.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                int pixel = bitmap.getPixel(col, row);
                int gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                // Row-major order: index row * 16 + col.
                matrixData[row * SIZE + col] = (byte) (gray < (zh ? 128 : 200) ? 1 : 0);
            }
        }
    }
}
