/*
 * Replaces config.cfg with the given bytes or deletes it, starts Dict, and waits for an Alert
 * instead of the dictionary screen. The original file is restored afterwards. Two starts are
 * checked: a changed word count must give an error alert containing csnok, and a missing file must
 * give one naming config.cfg.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import org.junit.Test;

/** Job 1's error path: a missing or broken config.cfg shows an error alert instead of the start screen. */
public class ConfigErrorTest {
    private static Alert startWith(byte[] config) throws Exception {
        Path path = Paths.get(Config.class.getResource("config.cfg").toURI());
        byte[] good = Files.readAllBytes(path);
        try {
            // A null argument deletes the file rather than writing an empty one.
            if (config == null)
                Files.delete(path);
            else
                Files.write(path, config);
            DictDriver d = DictDriver.start();
            return d.waitCurrent(Alert.class);
        } finally {
            // Restoring in finally keeps config.cfg whole even when the wait for the Alert times
            // out.
            Files.write(path, good);
        }
    }

    @Test
    public void brokenChecksumOrMissingFileShowsErrorAlert() throws Exception {
        Path path = Paths.get(Config.class.getResource("config.cfg").toURI());
        String good = new String(Files.readAllBytes(path), StandardCharsets.US_ASCII);
        // Only the words value changes, so the file keeps its form and just that count differs.
        Alert broken = startWith(good.replace("words=56", "words=57").getBytes(StandardCharsets.US_ASCII));
        assertEquals(AlertType.ERROR, broken.getType());
        assertTrue(broken.getString(), broken.getString().contains("csnok"));

        Alert missing = startWith(null);
        assertEquals(AlertType.ERROR, missing.getType());
        assertTrue(missing.getString(), missing.getString().contains("config.cfg"));
    }
}
