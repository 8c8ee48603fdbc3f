/*
 * Starts Dict once over an index1.bin that has one byte changed. It checks that the screen shows
 * the fixed message and that typed keys change neither the input nor the items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** Start's branch: index files that don't match config's indexcc give the anti-copy lines and dead keys. */
public class AntiCopyTest {
    @Test
    public void changedIndexShowsAntiCopyLinesAndIgnoresKeys() throws Exception {
        Path path = Paths.get(Config.class.getResource("index1.bin").toURI());
        byte[] good = Files.readAllBytes(path);
        byte[] changed = good.clone();
        // Incrementing a single byte is enough to make the file differ from the good bytes, even
        // when 127 wraps to -128.
        changed[3]++;
        DictDriver d;
        try {
            Files.write(path, changed);
            d = DictDriver.start();
        } finally {
            // The good bytes are written back in finally, before any assertion runs, so a failed
            // start still leaves the resource intact for later tests.
            Files.write(path, good);
        }
        d.waitCurrent(DictionaryScreen.class);
        assertTrue(d.shown(), d.shown().contains(DictDriver.unwrapped(
                "Development of this application took a lot of time. Please, don't steal it!"
                + "Only losers crack Java applications, it's too simple!")));

        String before = d.items();
        d.type("br2");
        Thread.sleep(300);
        assertEquals("", d.canvas.input.text);
        assertEquals(before, d.items());
    }
}
