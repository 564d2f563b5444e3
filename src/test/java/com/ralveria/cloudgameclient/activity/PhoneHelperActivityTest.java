/*
 * Checks that the phone-helper screen shows a QR code holding this box's local IP and port 8881,
 * by reading the ImageView's bitmap pixels and decoding them with ZXing.
 */
package com.ralveria.cloudgameclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralveria.cloudgameclient.net.NetworkUtil;
import com.ralveria.cloudgameclientAs.R;
import com.ralveria.stub.TvRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneHelperActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        TvRunner.startServers();
    }

    @Test
    public void showsTheQrCodeOfTheBoxAddressAndPort() throws Exception {
        TvRunner tv = new TvRunner().launch(new Intent(RuntimeEnvironment.getApplication(), PhoneHelperActivity.class));
        // The QR code is read back from the drawable actually set on the view, not from the
        // generating code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) tv.activity().findViewById(R.id.phonehelp_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the ARGB pixels into black and white before QRCodeReader decodes
        // them. It throws if no code is found, which fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // Guards the next check: with an empty IP, the expected text would be just "&8881".
        assertFalse(NetworkUtil.getLocalIp().isEmpty());
        assertEquals(NetworkUtil.getLocalIp() + "&8881", text);
    }
}
