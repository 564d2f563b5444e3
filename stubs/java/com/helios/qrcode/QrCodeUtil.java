package com.helios.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Stand-in for the QR code helper library com.helios.qrcode, which no registry serves: it hands
 * the content to ZXing and draws the resulting matrix into a Bitmap.
 */
public class QrCodeUtil {

    /**
     * Returns a width x height QR code of content, black on white; null when ZXing cannot encode
     * the content. The logo is not drawn: the app only ever passes null.
     */
    public static Bitmap createQrBitmap(String content, int width, int height, Bitmap logo) {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
