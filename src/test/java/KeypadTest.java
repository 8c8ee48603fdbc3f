import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 3: multi-tap keypad input, its popup, its timeout, its layouts and the Y/Z switch. */
public class KeypadTest extends StartedDict {
    /** Pixels of the marked letter's colour on the painted screen. */
    private static int markedPixels() {
        Image screen = Image.createImage(d.canvas.width, d.canvas.height);
        d.canvas.paint(screen.getGraphics());
        int[] rgb = new int[d.canvas.width * d.canvas.height];
        screen.getRGB(rgb, 0, d.canvas.width, 0, 0, d.canvas.width, d.canvas.height);
        int marked = 0;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) == d.canvas.highlight)
                marked++;
        return marked;
    }

    @Test
    public void keyPressesCycleTheKeysLettersAndPopupMarksTheCurrentOne() {
        assertEquals(0, markedPixels());
        d.type("22");
        assertEquals("b", d.canvas.input.text);
        assertEquals(1, d.canvas.input.cycleIndex);
        assertTrue(markedPixels() > 0);
        d.waitItems("baby|das|Baby|bad|schlecht");

        d.type("22"); // past its last letter the key starts again: c, a
        assertEquals("a", d.canvas.input.text);
        d.type("3");  // another key starts a new letter at once
        assertEquals("ad", d.canvas.input.text);
        d.waitMessage(Dict.uiTexts[18]);
    }

    @Test
    public void aKeyCodeJustPastTheTwelveKeysStartsNoLetter() {
        d.dict.isNokiaE61 = true; // its left key sends the code that follows '#'
        try {
            d.type("c");
            d.key(-3);
        } finally {
            d.dict.isNokiaE61 = false;
        }
        assertEquals("c", d.canvas.input.text);
        assertEquals(-1, d.canvas.input.activeKey);
    }

    @Test
    public void pauseOf900MsFixesTheLetter() {
        long pressed = System.currentTimeMillis();
        d.type("2");
        d.waitForPopupToClose();
        assertTrue(System.currentTimeMillis() - pressed >= 850);
        assertEquals(0, markedPixels());
        d.type("2");
        assertEquals("aa", d.canvas.input.text);
    }

    @Test
    public void layoutFollowsTheSearchedLanguageAndYZCanBeSwitched() {
        d.type("2222");
        assertEquals("a", d.canvas.input.text);
        d.command(Dict.uiTexts[2]); // Reverse: German adds its umlauts
        d.waitForPopupToClose();
        d.type("2222");
        assertEquals("aä", d.canvas.input.text);
        d.command(Dict.uiTexts[2]);
        d.clear();

        d.type("y");
        assertEquals("y", d.canvas.input.text);
        d.settings(Dict.uiTexts[42], Dict.uiTexts[44]); // Keypad layout: Switch Y and Z
        d.clear();
        d.type("yz");
        assertEquals("zy", d.canvas.input.text);
        d.settings(Dict.uiTexts[42], Dict.uiTexts[43]);
    }
}
