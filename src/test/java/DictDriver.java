import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Dict in headless MicroEmulator, as a phone does, and drives it the way a user does. */
final class DictDriver {
    final Dict dict;
    final DictionaryScreen canvas;
    /** The UI texts at the start: the menu keeps these labels when the language is changed. */
    final String[] startTexts;

    private DictDriver(Dict dict) {
        this.dict = dict;
        this.canvas = dict.canvas;
        this.startTexts = Dict.uiTexts == null ? null : Dict.uiTexts.clone();
    }

    static DictDriver start() {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Dict"});
        DictDriver d = new DictDriver((Dict) MIDletBridge.getCurrentMIDlet());
        waitUntil("a screen", () -> d.current() != null);
        return d;
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(() -> what, condition);
    }

    static void waitUntil(Supplier<String> what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what.get());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses each char's key: letters, digits, '*' and '#'. */
    void type(String keys) {
        for (int i = 0; i < keys.length(); i++)
            canvas.keyPressed(keys.charAt(i));
    }

    void key(int keyCode) {
        canvas.keyPressed(keyCode);
    }

    /** Holds the clear key and waits until the emptied input's search has run. */
    void clear() {
        waitForPopupToClose();
        canvas.keyRepeated(canvas.leftKey);
        waitUntil(() -> "an empty screen, have " + items() + " searcher " + dict.searcher.getState()
                + " immediate " + dict.settings.isImmediateSearch(), () -> items().isEmpty() && idle());
    }

    /** Waits until the keypad's letter is fixed and its popup gone. */
    void waitForPopupToClose() {
        waitUntil("the popup to close", () -> canvas.input.activeKey == -1);
    }

    /** Whether the searcher waits for a request. */
    boolean idle() {
        return dict.searcher.getState() == Thread.State.WAITING;
    }

    /** The screen's texts, trimmed and joined by '|'. */
    String items() {
        StringBuffer sb = new StringBuffer();
        synchronized (canvas.items) {
            for (int i = 0; i < canvas.items.size(); i++) {
                String text = ((DisplayItem) canvas.items.elementAt(i)).text;
                if (text != null)
                    sb.append(sb.length() > 0 ? "|" : "").append(text.trim());
            }
        }
        return sb.toString();
    }

    /** Waits until the screen's texts begin with the given ones. */
    void waitItems(String expected) {
        waitUntil(() -> "items " + expected + ", have " + items(), () -> items().startsWith(expected));
    }

    Displayable current() {
        return dict.display.getCurrent();
    }

    <T> T waitCurrent(Class<T> type) {
        waitUntil("a " + type.getSimpleName() + " on screen", () -> type.isInstance(current()));
        return type.cast(current());
    }

    /** Chooses the current screen's command with the given label. */
    void command(String label) {
        Displayable screen = current();
        try {
            for (Object c : commands(screen)) {
                if (((Command) c).getLabel().equals(label)) {
                    ((CommandListener) call(screen, "getCommandListener")).commandAction((Command) c, screen);
                    return;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        fail("no command " + label + " on " + screen);
    }

    Vector<?> commands(Displayable screen) throws Exception {
        return (Vector<?>) call(screen, "getCommands");
    }

    private static Object call(Displayable screen, String name) throws Exception {
        Method m = Displayable.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(screen);
    }

    /** Waits for a form with the given title and returns its text. */
    String formText(String title) {
        waitUntil("form " + title, () -> current() instanceof Form && title.equals(current().getTitle()));
        return ((StringItem) ((Form) current()).get(0)).getText();
    }

    /** Opens Settings, picks each (group, option) pair by label and presses OK. */
    void settings(String... groupsAndOptions) {
        waitCurrent(DictionaryScreen.class);
        command(startTexts[4]);
        Form form = waitCurrent(Form.class);
        for (int g = 0; g < groupsAndOptions.length; g += 2)
            select(choice(form, groupsAndOptions[g]), groupsAndOptions[g + 1]);
        command("OK");
    }

    static ChoiceGroup choice(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (label.equals(item.getLabel()))
                return (ChoiceGroup) item;
        }
        return null;
    }

    static void select(ChoiceGroup group, String option) {
        for (int i = 0; i < group.size(); i++) {
            if (group.getString(i).equals(option)) {
                group.setSelectedIndex(i, true);
                return;
            }
        }
        fail("no option " + option);
    }

    /** The screen's texts without the spaces and hyphens that wrapping moves. */
    String shown() {
        return unwrapped(items().replace("|", ""));
    }

    static String unwrapped(String text) {
        return text.replace(" ", "").replace("-", "");
    }

    /** Waits until the screen holds just this message, which may be wrapped over several rows. */
    void waitMessage(String message) {
        waitUntil(() -> "message " + message + ", have " + items(), () -> shown().equals(unwrapped(message)));
    }
}
