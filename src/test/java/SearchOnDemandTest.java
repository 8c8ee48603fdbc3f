import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 8: with "Immediate search: No" typing asks for the fire key, which runs the search. */
public class SearchOnDemandTest {
    @Test
    public void fireKeyRunsTheSearch() {
        DictDriver d = DictDriver.start();
        d.settings(Dict.uiTexts[33], Dict.uiTexts[35]);
        d.type("222");
        d.waitMessage(Dict.uiTexts[39]);
        d.key(d.canvas.fireKey);
        d.waitItems("car|das|Auto|der|Wagen|cat");
        // the results of a search stay until the next one
        d.canvas.keyRepeated(d.canvas.leftKey);
        d.type("3");
        assertEquals("d", d.canvas.input.text);
        assertTrue(d.items().startsWith("car|das|Auto"));
        d.key(d.canvas.fireKey);
        d.waitItems("day|der|Tag|dog");
    }
}
