/**
 * Checked exception carrying a text message; Config.load and Dict.initialize throw it for startup
 * failures, and startApp shows its text in an error alert.
 */
public final class DictException extends Exception
{
    public DictException()
    {
    }

    public DictException(String message)
    {
        super(message);
    }
}
