/*
 * Checks the size each picture helper returns for a 900 × 600 bitmap whose left 150 columns are
 * red, a save and reload through PictureSaver, and the digest Utils.md5 gives.
 */
package com.lanrerio.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanrerio.snapfan.SnapfanApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sizes the picture helpers give, as the camera, the gallery import and the filter screen
 * use them, and the digest that names cached pictures and upload items.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private static void assertSize(int width, int height, Bitmap b) {
		assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void picturesAreSquaredTurnedAndScaledToSize() {
		Bitmap wide = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		// 150 is what a centred 600-wide crop of a 900-wide picture drops on each side: (900 -
		// 600) / 2.
		for (int x = 0; x < 150; x++)
			for (int y = 0; y < 600; y++)
				wide.setPixel(x, y, Color.RED);
		Bitmap square = Utils.squareImage(wide);
		assertSize(600, 600, square);
		// The centre square: the red band on the left is cut off.
		assertEquals(Color.BLUE, square.getPixel(0, 0));
		assertSize(600, 600, Utils.squareImage2(wide));
		assertSize(600, 900, Utils.rotate(wide, 90));
		assertSize(900, 600, Utils.rotate(wide, 180));
		// The short side is scaled to 450, a factor of 0.75, giving 675 × 450; turned by 270 the
		// same picture gives 450 × 675.
		assertSize(675, 450, Utils.scaleToFill(wide, 450, 450, 0));
		assertSize(450, 675, Utils.scaleToFill(wide, 450, 450, 270));
		assertSize(612, 612, Utils.getResizedBitmap(wide, 612, 612));

		// A picture cached by the camera screen comes back as the filter screen shows it.
		Context context = SnapfanApplication.getAppContext();
		String name = PictureSaver.savePictureToCache(wide, context);
		assertSize(450, 450, PictureSaver.loadPictureFromCache(name, context));
	}

	@Test
	public void md5GivesTheHexDigest() {
		// The second byte is 0x01, so each byte must print as two hex digits to make the
		// 32-character digest.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc"));
	}
}
