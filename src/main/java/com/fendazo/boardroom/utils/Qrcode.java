package com.fendazo.boardroom.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes with zxing.
 */
public class Qrcode {

    /**
     * @param content       the text to encode
     * @param width         bitmap width in pixels
     * @param height        bitmap height in pixels
     * @param characterSet  e.g. "UTF-8"; empty for zxing's default
     * @param errorCorrection "L", "M", "Q" or "H"; empty for zxing's default
     * @param margin        quiet zone in modules, e.g. "1"; empty for zxing's default
     * @param colorBlack    colour of the dark modules
     * @param colorWhite    colour of the light modules
     * @return the bitmap, or null for empty content, a size below 1 or a value zxing refuses
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height,
                                            String characterSet, String errorCorrection,
                                            String margin, int colorBlack, int colorWhite) {
        if (content == null || content.length() == 0 || width < 1 || height < 1) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            if (characterSet != null && characterSet.length() > 0) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (errorCorrection != null && errorCorrection.length() > 0) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (margin != null && margin.length() > 0) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? colorBlack : colorWhite;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            // WriterException, or IllegalArgumentException for a charset, level or margin zxing
            // refuses.
            return null;
        }
    }
}
