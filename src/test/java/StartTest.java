import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1: Dict started by MicroEmulator shows its start screen and menu, with default settings stored. */
public class StartTest {
    @Test
    public void startScreenMenuFlagsAndDefaultSettings() throws Exception {
        DictDriver d = DictDriver.start();
        d.waitCurrent(DictionaryScreen.class);

        // no microedition.locale here: the UI language comes from the dictionary's languages (DE)
        assertEquals("Probeversion", Dict.uiTexts[0]);
        assertNotNull("logo", ((DisplayItem) d.canvas.items.elementAt(0)).image);
        assertEquals("EN-DE Normal (45 kB)|Probeversion|www.vendor.example", d.items());

        StringBuffer labels = new StringBuffer();
        Vector<?> commands = d.commands(d.canvas);
        for (int i = 0; i < commands.size(); i++)
            labels.append(((Command) commands.elementAt(i)).getLabel()).append(',');
        // Reverse, Exit, Settings, Register, Help, About
        assertEquals(Dict.uiTexts[2] + "," + Dict.uiTexts[3] + "," + Dict.uiTexts[4] + "," + Dict.uiTexts[5] + ","
                + Dict.uiTexts[31] + "," + Dict.uiTexts[6] + ",", labels.toString());

        // the flags at the bottom right (blank white pictures on the blue background)
        Image screen = Image.createImage(d.canvas.width, d.canvas.height);
        d.canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, d.canvas.width - 3, d.canvas.height - 3, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
        screen.getRGB(pixel, 0, 1, d.canvas.width - 3, d.canvas.height - 20, 1, 1);
        assertEquals(d.canvas.background, pixel[0] & 0xFFFFFF);

        RecordStore rs = RecordStore.openRecordStore("livedictrs", false);
        assertEquals(2, rs.getNumRecords());
        assertArrayEquals(new byte[] {1, 2, 2, 0, 0, 0}, rs.getRecord(1));
        assertEquals("x", new String(rs.getRecord(2)));
        rs.closeRecordStore();
    }
}
