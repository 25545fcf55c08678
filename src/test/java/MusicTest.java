/*
 * Starts with sound, then checks that opening a page switches to a different MIDI track. It also
 * checks that pound brings back the menu track, resuming no earlier than the position it had been
 * moved to and still playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.sound.midi.Sequence;

import org.junit.Test;

public class MusicTest {

    /**
     * The length of the playing track; MicroEmulator's MIDI player reports no duration.
     */
    private static long duration() throws Exception {
        // Reflection reaches the private static player and then the emulator player's own sequence
        // field.
        final Field player = ImageLoader.class.getDeclaredField("player");
        player.setAccessible(true);
        final Object midi = player.get(null);
        final Field sequence = midi.getClass().getDeclaredField("sequence");
        sequence.setAccessible(true);
        return ((Sequence) sequence.get(midi)).getMicrosecondLength();
    }

    @Test
    public void playsThePageTrackThenTheMenuTrackFromWhereItStopped() throws Exception {
        Phone.begin(1);
        final long menuTrack = duration();
        // Positions are in microseconds, so this is 10 s into the menu track, which is later than
        // a restart from zero could reach at 912.
        ImageLoader.setMediaTime(10000000L);
        final long left = ImageLoader.getMediaTime();
        assertTrue(left >= 10000000L);
        Phone.action(Canvas.FIRE);
        assertTrue(duration() != menuTrack);
        final long start = ImageLoader.getMediaTime();
        // The page track must be running, with its position growing.
        Phone.waitFor(() -> ImageLoader.getMediaTime() > start);
        Phone.press(Canvas.KEY_POUND);
        assertEquals(menuTrack, duration());
        assertTrue(ImageLoader.getMediaTime() >= left);
        // 100000 microseconds is 0.1 s, so the restored track has to keep playing past the saved
        // point.
        Phone.waitFor(() -> ImageLoader.getMediaTime() > left + 100000L);
    }
}
