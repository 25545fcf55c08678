/*
 * Checks setAlpha and resize on a one-row image of two pixels.
 */
import static org.junit.Assert.assertArrayEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageLoaderTest {

    private static int[] pixels(final Image image) {
        final int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    @Test
    public void scalesAlphaAndResizesToTheNearestPixel() {
        Phone.start();
        final Image image = Image.createRGBImage(new int[] {0xFFFF0000, 0x800000FF}, 2, 1, true);
        // 255*128/255 = 128 = 0x80 and 128*128/255 = 64 = 0x40; the colours stay as they were.
        assertArrayEquals(new int[] {0x80FF0000, 0x400000FF}, pixels(ImageLoader.setAlpha(image, 128)));
        // Each x of 0..3 takes source x*2/4, which gives 0, 0, 1, 1.
        assertArrayEquals(new int[] {0xFFFF0000, 0xFFFF0000, 0x800000FF, 0x800000FF}, pixels(ImageLoader.resize(image, 4, 1)));
        // y*1/2 is 0 for both rows, so each row repeats the single source row.
        assertArrayEquals(new int[] {0xFFFF0000, 0x800000FF, 0xFFFF0000, 0x800000FF}, pixels(ImageLoader.resize(image, 2, 2)));
    }
}
