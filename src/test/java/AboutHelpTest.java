/*
 * Starts one Dict shared by both tests and opens the forms titled uiTexts[6] and uiTexts[31]
 * through the commands with the same labels. It checks each form's text, then presses OK and
 * expects the very same DictionaryScreen canvas back. Because each test ends on that canvas, the
 * other test can issue its command in either order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 12 and 13: the About and Help forms, each with OK back to the dictionary. */
public class AboutHelpTest {
    private static DictDriver d;

    @BeforeClass
    public static void start() {
        d = DictDriver.start();
        d.waitCurrent(DictionaryScreen.class);
    }

    @Test
    public void aboutShowsTheDictionarysFacts() {
        d.command(Dict.uiTexts[6]);
        String text = d.formText(Dict.uiTexts[6]);
        // The first two rows are matched exactly. The second row is the count 56 followed by
        // uiTexts[9].
        assertTrue(text, text.startsWith("LIVE Dictionary 1.0r6 EN-DE Normal (45 kB)\n56 " + Dict.uiTexts[9] + "\n"));
        assertTrue(text, text.contains(Dict.uiTexts[10] + "Sample English-German data"));
        // The benchmark entry must be present and must differ from the literal -123.
        assertTrue(text, text.contains("benchmark: ") && !text.contains("benchmark: -123"));
        assertTrue(text, text.contains("platform: "));
        d.command("OK");
        assertEquals(d.canvas, d.waitCurrent(DictionaryScreen.class));
    }

    @Test
    public void helpShowsTheHelpText() {
        d.command(Dict.uiTexts[31]);
        assertEquals(Dict.uiTexts[32], d.formText(Dict.uiTexts[31]));
        d.command("OK");
        assertEquals(d.canvas, d.waitCurrent(DictionaryScreen.class));
    }
}
