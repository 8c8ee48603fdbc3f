import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Job 9: with "Input mode: Text box" a key opens the text box, whose Search looks up its text. */
public class TextBoxTest {
    @Test
    public void textBoxSearchesItsLowerCasedText() {
        DictDriver d = DictDriver.start();
        d.settings(Dict.uiTexts[36], Dict.uiTexts[38]);
        d.type("b");
        TextBox box = d.waitCurrent(TextBox.class);
        assertEquals(Dict.uiTexts[41], box.getTitle());
        assertEquals("", box.getString());
        box.setString("BRidge");
        d.command(Dict.uiTexts[40]);
        d.waitCurrent(DictionaryScreen.class);
        assertEquals("bridge", d.canvas.input.text);
        d.waitItems("bridge|die|Brücke|brother");

        d.type("2");
        box = d.waitCurrent(TextBox.class);
        assertEquals("bridge", box.getString());
        box.setString("House"); // past the trial range
        d.command(Dict.uiTexts[40]);
        d.waitMessage(Dict.uiTexts[19]);
    }
}
