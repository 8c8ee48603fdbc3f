/*
 * Starts one Dict for all three tests. They change options through DictDriver.settings and check
 * record 1 of livedictrs, the font size or the items. Each test starts from whatever settings the
 * previous one left. The language test chooses Deutsch again at its end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 10: the settings form, saved in the record store and applied to the screen. */
public class SettingsTest {
    private static DictDriver d;

    @BeforeClass
    public static void start() {
        d = DictDriver.start();
    }

    private static byte[] storedSettings() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("livedictrs", false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void okSavesAndAppliesTheChoices() throws Exception {
        d.waitCurrent(DictionaryScreen.class);
        d.command(Dict.uiTexts[4]);
        Form form = d.waitCurrent(Form.class);
        assertEquals(Dict.uiTexts[21], form.getTitle());
        StringBuffer labels = new StringBuffer();
        // Collects every label in form order, so the set and order of groups, including the German
        // article group, are checked together.
        for (int i = 0; i < form.size(); i++)
            labels.append(form.get(i).getLabel()).append(',');
        // Font size, Language, Immediate search, German article (one language is DE), Input mode, Keypad layout
        assertEquals(Dict.uiTexts[23] + "," + Dict.uiTexts[22] + "," + Dict.uiTexts[33] + "," + Dict.uiTexts[27] + ","
                + Dict.uiTexts[36] + "," + Dict.uiTexts[42] + ",", labels.toString());
        d.command("OK");

        // Sets the font group to uiTexts[26] and the article group to uiTexts[29]. Record 1 then
        // reads 2,2,1,0,0,0, where StartTest's default is 1,2,2,0,0,0, so the first and third
        // bytes changed.
        d.settings(Dict.uiTexts[23], Dict.uiTexts[26], Dict.uiTexts[27], Dict.uiTexts[29]);
        d.waitCurrent(DictionaryScreen.class);
        assertArrayEquals(new byte[] {2, 2, 1, 0, 0, 0}, storedSettings());
        assertEquals(Font.SIZE_LARGE, d.canvas.font.getSize());
        d.clear();
        d.type("br");
        d.waitItems("bread|s|Brot|bridge|e|Brücke|brother|r|Bruder");
    }

    @Test
    public void germanArticleNoneShortOrFull() {
        // Each change is followed by clear, so the next typed word runs a fresh search that shows
        // the new article form.
        d.settings(Dict.uiTexts[27], Dict.uiTexts[28]);
        d.clear();
        d.type("buddy");
        d.waitItems("buddy|Kumpel|coll.|Freund|car|Auto|Wagen");
        d.settings(Dict.uiTexts[27], Dict.uiTexts[30]);
        d.clear();
        d.type("buddy");
        d.waitItems("buddy|der|Kumpel|coll.|der|Freund|car|das|Auto|der|Wagen");
    }

    @Test
    public void changedLanguageAsksForARestart() throws Exception {
        d.settings(Dict.uiTexts[22], "English");
        assertEquals("Please restart the dictionary to apply the changes.", d.formText("Info"));
        // After English is chosen, the second byte of record 1 reads 0, where the default holds 2.
        assertEquals(0, storedSettings()[1]);
        d.command("OK");
        d.waitCurrent(DictionaryScreen.class);
        d.waitItems("EN-DE Normal (45 kB)|Trial version|www.vendor.example");
        // uiTexts now holds other labels, so the group is found by its label from the start.
        d.settings(d.startTexts[22], "Deutsch");
    }
}
