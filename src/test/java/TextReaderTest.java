/*
 * Reads a short resource line by line, checking that line ends are dropped and eof turns 1 only
 * with the last line.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextReaderTest {

    @Test
    public void dropsLineEndsAndMarksTheLastLine() throws Exception {
        TextReader.open("/lines.txt");
        assertEquals("first", TextReader.readLine());
        assertEquals("", TextReader.readLine());
        assertEquals(0, TextReader.eof);
        assertEquals("last", TextReader.readLine());
        assertEquals(1, TextReader.eof);
        // Reading past the end gives an empty string.
        assertEquals("", TextReader.readLine());
        TextReader.close();
    }
}
