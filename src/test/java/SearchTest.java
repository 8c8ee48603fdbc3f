/*
 * Runs on the Dict shared through StartedDict, whose clearInput empties the input before each
 * test. The tests type keys and wait for the '|'-joined items. They hold the canvas items or the
 * searcher's lock to pin the search thread at chosen points. They also read a ChunkedInput
 * directly through a stream that returns one byte per read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

/** Jobs 2, 4 and 5: typed text is looked up, edited and its results scrolled. */
public class SearchTest extends StartedDict {
    @Test
    public void typedWordsAreLookedUp() {
        d.type("br");
        d.waitItems("bread|das|Brot|bridge|die|Brücke|brother|der|Bruder|buddy|der|Kumpel|coll.|der|Freund|car");
        d.clear();
        d.type("dog");
        d.waitItems("dog|der|Hund|der|Köter|coll.|door|die|Tür|drink|trinken|das|Getränk");
        d.type("x");
        d.waitMessage(Dict.uiTexts[18]);
    }

    @Test
    public void aWordTypedAsTheSearcherGoesBackToWaitingIsStillLookedUp() {
        Searcher searcher = d.dict.searcher;
        do {
            d.clear();
            // While the test holds this monitor, the searcher blocks on it inside its search
            // method.
            synchronized (d.canvas.items) { // holds the searcher inside the search for "b"
                d.type("b");
                DictDriver.waitUntil("the search", () -> blockedIn(searcher, "search"));
            }
            synchronized (searcher.lock) { // lets it finish, then holds it before it waits
                // Releasing items lets that search end, and holding lock then catches the searcher
                // either blocked in run or already waiting. "r" is typed only in the first case,
                // so the loop repeats until that timing is hit.
                DictDriver.waitUntil("the searcher at its lock", () -> blockedIn(searcher, "run") || d.idle());
                if (blockedIn(searcher, "run"))
                    d.type("r"); // its request comes before the searcher waits
            }
        } while (!d.canvas.input.text.equals("br"));
        d.waitItems("bread|das|Brot");
    }

    private static boolean blockedIn(Thread thread, String method) {
        StackTraceElement[] stack = thread.getStackTrace();
        // A BLOCKED thread's top frame is the method trying to enter the monitor, which tells the
        // two holding points apart.
        return thread.getState() == Thread.State.BLOCKED && stack.length > 0 && stack[0].getMethodName().equals(method);
    }

    @Test
    public void clearKeyDeletesTheLastLetterAndHoldingItClearsAll() {
        d.type("cax");
        d.waitMessage(Dict.uiTexts[18]);
        d.key(d.canvas.leftKey);
        assertEquals("ca", d.canvas.input.text);
        d.waitItems("car|das|Auto|der|Wagen|cat");
        // Key code 8 must delete just as leftKey does.
        d.key(8); // the clear key
        assertEquals("c", d.canvas.input.text);
        d.waitItems("car|das|Auto");

        d.canvas.keyRepeated(d.canvas.leftKey);
        assertEquals("", d.canvas.input.text);
        DictDriver.waitUntil("an empty screen", () -> d.items().isEmpty());
        d.key(d.canvas.leftKey); // nothing left to delete
        assertEquals("", d.canvas.input.text);
    }

    @Test
    public void scrollingDownReadsOnToTheEndOfTheDictionary() {
        d.type("a");
        d.waitItems("apple|der|Apfel|arm|der|Arm|baby");
        assertTrue(d.items(), !d.items().contains("zoo"));
        // The loop is capped at 300 down presses, each waiting for the reader to go idle. A list
        // that never reaches zoo then fails the assertion below instead of looping forever.
        for (int i = 0; i < 300 && !d.items().endsWith("year|das|Jahr|zoo|der|Zoo"); i++) {
            d.key(d.canvas.downKey);
            DictDriver.waitUntil("the reader", d::idle);
        }
        assertTrue(d.items(), d.items().endsWith("water|das|Wasser|white|weiß|year|das|Jahr|zoo|der|Zoo"));
        int bottom = d.canvas.scroll;
        assertTrue(bottom > 20);
        d.key(d.canvas.upKey);
        d.key(d.canvas.upKey);
        assertEquals(bottom - 2, d.canvas.scroll);
    }

    @Test
    public void seekingWithinAFileLandsOnItsByteWhenTheStreamReadsShort() {
        ChunkedInput in = new ChunkedInput(d.dict);
        in.seek(0);
        in.stream = new FilterInputStream(in.stream) { // one byte a read, as a stream may give
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        in.seek(11); // the second headword
        assertEquals("arm", "" + (char) in.read() + (char) in.read() + (char) in.read());
    }
}
