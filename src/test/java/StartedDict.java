import org.junit.Before;
import org.junit.BeforeClass;

/** Tests that share one started Dict (a fresh one for each class) and begin with an empty input. */
public abstract class StartedDict {
    static DictDriver d;

    @BeforeClass
    public static void start() {
        d = DictDriver.start();
    }

    @Before
    public void clearInput() {
        d.clear();
    }
}
