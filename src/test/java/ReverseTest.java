/*
 * Searches "br", then flips the direction with the uiTexts[2] command from 1 to 2 and back,
 * checking the items each way.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: Reverse searches the German headwords and back. */
public class ReverseTest {
    @Test
    public void reverseSearchesTheOtherLanguageAndBack() {
        DictDriver d = DictDriver.start();
        d.type("br");
        d.waitItems("bread|das|Brot|bridge");

        d.command(Dict.uiTexts[2]);
        assertEquals(2, d.dict.direction);
        d.waitItems("das|Brot|bread|die|Brücke|bridge|der|Bruder|brother|das|Buch|book|das|Ei|egg");
        d.type("u");
        d.waitItems("die|Brücke|bridge|der|Bruder|brother|das|Buch");
        // The left key deletes the typed u, so the input is "br" again and the final list matches
        // the first one.
        d.key(d.canvas.leftKey);

        d.command(Dict.uiTexts[2]);
        assertEquals(1, d.dict.direction);
        d.waitItems("bread|das|Brot|bridge");
    }
}
