/*
 * Text-entry panel for a dictionary search screen: it holds the typed query, paints it with a
 * blinking cursor, and paints a popup of the letters on the multi-tap key being cycled. Input
 * arrives through keyPressed, where codes below 0xff00 are appended as they are and codes from
 * 0xff00 up select a key group whose letters cycle on repeated presses until a 900 ms timer calls
 * hideKeyPopup. After each change it either asks the searcher for a new request or, when
 * unlicensed and the query's first folded letter is 'f' or later, fills the result list with a
 * notice instead. applyLayout picks the key groups by dictionary direction, and the timer threads
 * reach the state through the synchronized methods.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class T9Input {

    private Dict dict;

    private DictionaryScreen canvas;

    public String text;

    public boolean cursorVisible = true;

    /**
     * -1 means no key is cycling and no popup is drawn; otherwise it indexes keyLabels.
     */
    public int activeKey = -1;

    /**
     * Wraps back to 0 when it reaches the length of keyLabels[activeKey].
     */
    public int cycleIndex; // 0 to keyLabel size

    /**
     * Key-cycling timeout; cancelled and replaced on every key-group press.
     */
    public Timer timer;

    /**
     * Static, so every instance shares the last layout chosen; each layout has 12 groups indexed
     * by key code minus 0xff00.
     */
    private static String[] keyLabels;

    private int margin = 1;

    private int padding = 3;

    public T9Input(Dict dict, DictionaryScreen canvas) {
        this.dict = dict;
        this.canvas = canvas;
        text = new String("");
        applyLayout();
        // Starts at once and toggles the cursor every 800 ms for the life of the timer.
        new Timer().schedule(new TimerTask() {
            public void run() {
                blinkCursor();
            }
        }, 0, 800);
    }

    private void drawText(Graphics g) {
        g.setFont(canvas.font);
        g.setColor(canvas.background);
        g.fillRect(margin, margin, canvas.width - 1 - 2*margin, g.getFont().getHeight() + padding*2);
        g.setColor(canvas.accent);
        g.drawRect(margin, margin, canvas.width - 1 - 2*margin, g.getFont().getHeight() + padding*2);

        g.setColor(canvas.foreground);
        String s = text;
        // Drops leading characters until the rest fits the inner width, so the end of the query
        // next to the cursor stays visible.
        if (canvas.font.stringWidth(text) > canvas.width - 2 * padding - 2 * margin) {
            StringBuffer sb = new StringBuffer( text ) ;
            while (canvas.font.stringWidth(sb.toString()) > canvas.width - 2 * padding - 2 * margin)
                sb.deleteCharAt(0);
            s = new String(sb.toString());
        }
        g.drawString(s, padding + margin, padding + margin, Graphics.TOP | Graphics.LEFT);
        if (cursorVisible) {
            // Cursor sits right after the visible text.
            int x = g.getFont().stringWidth(s) + padding + margin;
            g.drawLine(x, padding + margin, x, padding + margin + g.getFont().getHeight());
        }
    }

    public int getPanelHeight() {
        // Height of the framed box drawn in drawText plus the margin on both sides.
        return 2 * padding + 2 * margin + canvas.font.getHeight();
    }

    private void drawKeyPopup(Graphics g) {
        int k = activeKey, c = cycleIndex;
        g.setFont(canvas.font);
        if (k > -1) {
            g.setColor(canvas.background);

            g.setColor(canvas.white);
            int w = canvas.font.stringWidth(keyLabels[k]);
            // Popup starts halfway down the input panel and is right-aligned 5 px in from the
            // frame.
            int y0 = getPanelHeight() / 2;
            g.fillRect(canvas.width - w - 1 - padding * 2 - margin - 5, y0,
                    w + padding * 2, g.getFont().getHeight() + padding * 2);
            g.setColor(canvas.accent);
            g.drawRect(canvas.width - w -1 - padding * 2 - margin - 5, y0,
                    w + padding * 2, g.getFont().getHeight() + padding * 2);

            g.setColor(canvas.foreground);
            int x = canvas.width - w - padding - margin - 5;
            int y = y0 + padding;
            for (int i = 0; i < keyLabels[k].length(); i++) {
                char ch = keyLabels[k].charAt(i);
                // The letter that keyPressed appended is drawn bold in the highlight colour; x
                // always advances by the regular font's width.
                if (i == c) {
                    g.setColor(canvas.highlight);
                    g.setFont(canvas.boldFont);
                } else {
                    g.setColor(canvas.foreground);
                    g.setFont(canvas.font);
                }
                g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
                x += canvas.font.charWidth(ch);
            }
        }
    }

    /**
     * Paints the input field and the key popup.
     * @param g Graphics context
     */
    public void paint(Graphics g) {
        drawText(g);
        drawKeyPopup(g);
    }

    /**
     * Unknown language codes fall through to the plain groups without accented letters.
     */
    private static void selectKeyLabels(String lang2Name) {
        if (lang2Name.equals("CZ")
                || lang2Name.equals("SK")
                || lang2Name.equals("HR")
                || lang2Name.equals("GA")) { // Irish
            keyLabels = new String[] {" 0+", " 1.-", "abcáčćä", "defďéěđ", "ghií", "jklľ", "mnoňó", "pqrsřš", "tuvťúů", "wxyzýž", " *", " #"};
        } else if (lang2Name.equals("DE")) {
            keyLabels = new String[] {" 0+", " 1.-", "abcä", "def", "ghi", "jkl", "mnoö", "pqrsß", "tuvü", "wxyz", " *", " #"};
        } else if (lang2Name.equals("ES")
                || lang2Name.equals("PT")) {
            keyLabels = new String[] {" 0+", " 1.-", "abcáâãç", "deféêè", "ghií", "jkl", "mnoñóôõ", "pqrs", "tuvúü", "wxyz", " *", " #"};
        } else if (lang2Name.equals("FR")
                || lang2Name.equals("IT")
                || lang2Name.equals("NL")
                || lang2Name.equals("AF") // Afrikaans
                || lang2Name.equals("HU")) {
            keyLabels = new String[] {" 0+", " 1.-", "abcàâäçá", "defèëéê", "ghiîïìí", "jkl", "mnoôòóö", "pqrs", "tuvùûúü", "wxyz", " *", " #"};
        } else if (lang2Name.equals("SV") // Swedish
                || lang2Name.equals("NO")
                || lang2Name.equals("FI")
                || lang2Name.equals("DA")) { // Danish
            keyLabels = new String[] {" 0+", " 1.-", "abcàäåæ", "deféè", "ghi", "jkl", "mnoöôø", "pqrs", "tuvü", "wxyz", " *", " #"};
        } else if (lang2Name.equals("PL")) { // Polish
            keyLabels = new String[] {" 0+", " 1.-", "abcáąć", "defę", "ghií", "jklł", "mnońó", "pqrsśš", "tuv", "wxyzýźżž", " *", " #"};
        } else if (lang2Name.equals("TR")) { // Turkish
            keyLabels = new String[] {" 0+", " 1.-", "abcàâç", "def", "ghiğîı", "jkl", "mnoö", "pqrsş", "tuvûü", "wxyz", " *", " #"};
        } else {
            keyLabels = new String[] {" 0+", " 1.-", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz", " *", " #"};
        }
    }

    public void applyLayout() {
        // Direction 1 takes the first language's letters, any other value the second's.
        if (dict.direction == 1) {
            selectKeyLabels(dict.config.lang1Name);
        } else {
            selectKeyLabels(dict.config.lang2Name);
        }
    }

    public synchronized void keyPressed(char key) {
        if (key < 0xff00) { // written letter
            // With the setting on, typed 'y' and 'z' trade places.
            if (dict.settings.isYZSwitched()) {
                if (key == 'y') key = 'z';
                else if (key == 'z') key = 'y';
            }
            text += key;
            // a written letter ends the key's cycle, so the key's next press adds a letter
            activeKey = -1;
            // With the text non-empty, this fires only when unlicensed and the first folded letter
            // is 'f' or later, replacing results with uiTexts[19] and stopping the search.
            if (!DictionaryScreen.licensed && (text.length() <= 0 || Searcher.foldChar(text.charAt(0)) >= 'f') && text.length() != 0) {
                canvas.items.removeAllElements();
                canvas.scroll = 0;
                DisplayItem item = new DisplayItem(Dict.uiTexts[19], false);
                item.indent = 3;
                canvas.addItem(item);
                canvas.searching = false;
            } else {
                canvas.searching = true;
                dict.searcher.setRequest(1);
            }
        } else {
            // Keeps a pending timeout from an earlier press from clearing the cycle midway.
            if (timer != null)
                timer.cancel();
            // keys from 0xff00 up select a label group for multi-tap input
            if ((key - 0xff00) >= 0 && (key - 0xff00) < keyLabels.length) {
                // A new key starts at its first letter; the same key advances and swaps out the
                // letter the previous press appended, so on "abc" three presses give a, b, c and a
                // fourth wraps to a.
                if ((key - 0xff00) != activeKey) {
                    cycleIndex = 0;
                    activeKey = key - 0xff00;
                } else {
                    cycleIndex++;
                    if (cycleIndex >= keyLabels[activeKey].length())
                        cycleIndex = 0;
                    // Relies on the previous press having appended a letter; typing a letter or
                    // the timeout resets activeKey, so the next press of that key appends instead.
                    text = text.substring(0, text.length() - 1);
                }

                text += keyLabels[activeKey].charAt(cycleIndex);

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        hideKeyPopup();
                    }
                }, 900); // key cycling timeout
            } else {
                // Codes beyond the 12 groups, such as 0xff10 to 0xff12, end any cycle.
                activeKey = -1;
            }

            // delete last character
            if (key == '\uff11' && text.length() > 0)
                text = text.substring(0, text.length() - 1);
            // clear text
            if (key == '\uff12')
                text = "";

            // start search
            if (key == '\uff10'
                    && (DictionaryScreen.licensed || (text.length() > 0 && Searcher.foldChar(text.charAt(0)) < 'f') || (text.length() == 0)) ) {
                // Search starts only when licensed, the query is empty, or its first folded letter
                // is before 'f'.
                canvas.searching = true;
                dict.searcher.setRequest(1);
            }

            canvas.repaint();

            // Same restriction as for written letters, checked after the edit so delete and clear
            // are covered.
            if (!DictionaryScreen.licensed && (text.length() <= 0 || Searcher.foldChar(text.charAt(0)) >= 'f') && text.length() != 0) {
                canvas.items.removeAllElements();
                canvas.scroll = 0;
                DisplayItem item = new DisplayItem(Dict.uiTexts[19], false);
                item.indent = 3;
                canvas.addItem(item);
                canvas.searching = false;
            } else {
                // Without immediate search, the list shows the uiTexts[39] prompt unless a search
                // is already running.
                if (dict.settings.isImmediateSearch()) {
                    canvas.searching = true;
                    dict.searcher.setRequest(1);
                } else {
                    if (!canvas.searching) {
                        canvas.items.removeAllElements();
                        canvas.scroll = 0;
                        canvas.addItem(new DisplayItem(Dict.uiTexts[39]));
                    }
                }
            }
        }

    }

    public synchronized void hideKeyPopup() {
        // Repaints only when a popup was showing.
        if (activeKey != -1) {
            activeKey = -1;
            canvas.repaint();
        }
    }

    public synchronized void blinkCursor() {
        cursorVisible = !cursorVisible;
        canvas.repaint();
    }
}
