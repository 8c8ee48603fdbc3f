import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14: Exit ends the MIDlet and MicroEmulator's launcher comes back. */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() {
        DictDriver d = DictDriver.start();
        d.waitCurrent(DictionaryScreen.class);
        d.command(Dict.uiTexts[3]);
        DictDriver.waitUntil("the launcher", () -> MIDletBridge.getCurrentMIDlet() != d.dict
                && MIDletBridge.getMIDletContext(d.dict) == null);
    }
}
