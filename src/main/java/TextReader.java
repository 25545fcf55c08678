import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text resource of the jar, UTF-8, one line at a time. One file is open at a time.
 */
public final class TextReader {

    /**
     * 1 once the line last returned was the file's last line, or the end was passed.
     */
    public static int eof;
    private static String text;
    private static int position;

    public static void open(final String path) throws IOException {
        final InputStream in = TextReader.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] chunk = new byte[1024];
        int count;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((count = in.read(chunk)) > 0) {
            bytes.write(chunk, 0, count);
        }
        in.close();
        // Decoded all at once, so a multi-byte UTF-8 character is never split between chunks.
        text = new String(bytes.toByteArray(), "UTF-8");
        position = 0;
        eof = 0;
    }

    /**
     * Returns the next line without its line end, or "" past the end of the file.
     */
    public static String readLine() {
        // open() must come first.
        if (position >= text.length()) {
            eof = 1;
            return "";
        }
        int end = text.indexOf('\n', position);
        if (end < 0) {
            end = text.length();
        }
        String line = text.substring(position, end);
        position = end + 1;
        // Drops a trailing '\r', so CRLF files read like LF files.
        if (line.endsWith("\r")) {
            line = line.substring(0, line.length() - 1);
        }
        // eof is set on the last line itself, so "a\n" and "a" both end after one line.
        if (position >= text.length()) {
            eof = 1;
        }
        return line;
    }

    public static void close() {
        text = "";
        position = 0;
    }
}
