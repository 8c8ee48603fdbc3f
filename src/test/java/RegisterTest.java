/*
 * Runs the uiTexts[5] flow twice, once with an empty code and once with a thirteen-letter one.
 * Each run goes from the info form to the text box and its result form, then back to the
 * dictionary screen. Afterwards the licensed flag is still false, the second item still shows
 * uiTexts[0], and record 2 of livedictrs still holds "x".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 11: a wrong or empty registration code is refused and nothing is stored. */
public class RegisterTest {
    @Test
    public void wrongOrEmptyCodeIsNotRegistered() throws Exception {
        DictDriver d = DictDriver.start();
        d.waitCurrent(DictionaryScreen.class);
        String[] codes = {"", "abcdefghijklm"};
        for (int i = 0; i < codes.length; i++) {
            // The same label opens the form on the dictionary screen and, on that form, opens the
            // text box.
            d.command(Dict.uiTexts[5]);
            assertEquals(Dict.uiTexts[17], d.formText(Dict.uiTexts[16]));
            d.command(Dict.uiTexts[5]);
            TextBox box = d.waitCurrent(TextBox.class);
            assertEquals(Dict.uiTexts[11], box.getTitle());
            box.setString(codes[i]);
            d.command("OK");
            assertEquals(Dict.uiTexts[15], d.formText(Dict.uiTexts[14]));
            d.command("OK");
            d.waitCurrent(DictionaryScreen.class);
        }
        assertFalse(DictionaryScreen.licensed);
        assertEquals(Dict.uiTexts[0], d.items().split("\\|")[1]);
        RecordStore rs = RecordStore.openRecordStore("livedictrs", false);
        assertEquals("x", new String(rs.getRecord(2)));
        rs.closeRecordStore();
    }
}
