import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 7: without a valid code only words beginning with a to e are searched, on every input path. */
public class TrialTest extends StartedDict {
    @BeforeClass
    public static void trialMode() {
        assertFalse(DictionaryScreen.licensed);
    }

    @Test
    public void typedWordsFromFOnShowTheTrialMessage() {
        d.type("e");
        d.waitItems("ear|das|Ohr|eat");
        d.clear();
        d.type("f");
        d.waitMessage(Dict.uiTexts[19]);
        d.type("i");
        d.waitMessage(Dict.uiTexts[19]);
    }

    @Test
    public void keypadLettersFromFOnShowTheTrialMessage() {
        d.type("4"); // g
        d.waitMessage(Dict.uiTexts[19]);
        d.key(d.canvas.fireKey); // fire does not search either
        d.waitMessage(Dict.uiTexts[19]);
    }

    @Test
    public void reverseWithAWordFromFOnShowsTheTrialMessage() {
        d.type("h");
        d.command(Dict.uiTexts[2]);
        d.waitMessage(Dict.uiTexts[19]);
        d.command(Dict.uiTexts[2]);
        d.waitMessage(Dict.uiTexts[19]);
    }
}
