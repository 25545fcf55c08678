import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Pictures from the jar and the one music player. A music failure is caught here, so a phone
 * without sound still reads the book.
 */
public final class ImageLoader {

    /**
     * Null when no track is loaded or loading failed; the methods below catch the resulting
     * exception, and getMediaTime checks for null.
     */
    private static Player player;

    public static Image loadImage(final String path) throws IOException {
        return Image.createImage(path);
    }

    /**
     * Returns a copy whose every pixel keeps its colour and has its alpha scaled by level/255.
     */
    public static Image setAlpha(final Image image, final int level) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; ++i) {
            // Multiply before dividing: alpha 0xFF at level 128 gives 255*128/255 = 128 (0x80),
            // and 0x80 gives 64 (0x40). Level 255 keeps alpha and 0 clears it.
            final int alpha = (pixels[i] >>> 24) * level / 255;
            // The low 24 bits are the colour and stay as they were.
            pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Returns a copy of the given size, each pixel taken from the nearest source pixel.
     */
    public static Image resize(final Image image, final int width, final int height) {
        final int sourceWidth = image.getWidth();
        final int sourceHeight = image.getHeight();
        final int[] source = new int[sourceWidth * sourceHeight];
        image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; ++y) {
            // Offset of the nearest source row. For height 2 from a source 1 high, y 1 gives 1*1/2
            // = 0, so the row repeats.
            final int row = y * sourceHeight / height * sourceWidth;
            for (int x = 0; x < width; ++x) {
                // Widening 2 pixels to 4 maps x 0..3 to source columns 0, 0, 1, 1.
                pixels[y * width + x] = source[row + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    /**
     * Makes a player for /mus/name that loops until stopped.
     */
    public static void loadMusic(final String name) {
        try {
            player = Manager.createPlayer(ImageLoader.class.getResourceAsStream("/mus/" + name), "audio/midi");
            player.realize();
            // A loop count of -1 repeats until stop() or close().
            player.setLoopCount(-1);
        }
        catch (Exception ex) {
            // With no player, play, stop and setMediaTime fail quietly and getMediaTime returns
            // -1.
            player = null;
        }
    }

    public static void playMusic() {
        try {
            player.start();
        }
        catch (Exception ex) {}
    }

    public static void stopMusic() {
        try {
            player.stop();
        }
        catch (Exception ex) {}
    }

    public static void closeMusic() {
        try {
            player.close();
        }
        catch (Exception ex) {}
        // Cleared even when close() threw.
        player = null;
    }

    /**
     * Returns the player's position in microseconds, or -1 when there is no player.
     */
    public static long getMediaTime() {
        if (player == null) {
            return -1L;
        }
        return player.getMediaTime();
    }

    public static void setMediaTime(final long time) {
        try {
            player.setMediaTime(time);
        }
        catch (Exception ex) {}
    }
}
