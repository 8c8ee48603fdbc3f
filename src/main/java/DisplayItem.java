/*
 * Holds one entry for the dictionary screen: either a piece of text, optionally bold, or an image,
 * together with integer layout values and a line-end flag. The public constructors set only the
 * content, and copy makes a second entry that shares the same String and Image references.
 */
import javax.microedition.lcdui.Image;

public final class DisplayItem
{
    public String text = null;
    public Image image = null;
    public int indent = 0;
    public int offset = 0;
    public int lineWidth = 0;
    public boolean bold = false;
    /**
     * Defaults to true, so a new entry ends its line unless this is cleared.
     */
    public boolean endsLine = true;

    public DisplayItem(String atext)
    {
        this.text = atext;
    }

    public DisplayItem(String atext, boolean abold)
    {
        this.text = atext;
        this.bold = abold;
    }

    public DisplayItem(Image aimage)
    {
        this.image = aimage;
    }

    /**
     * Used only by copy, which then sets every field itself.
     */
    private DisplayItem()
    {
    }

    /**
     * Makes a field-by-field copy; changing the copy's layout values does not affect the original.
     */
    public final DisplayItem copy()
    {
        DisplayItem ditem;

        ditem = new DisplayItem();
        ditem.image = this.image;
        ditem.text = this.text;
        ditem.bold = this.bold;
        ditem.indent = this.indent;
        ditem.offset = this.offset;
        ditem.lineWidth = this.lineWidth;
        ditem.endsLine = this.endsLine;
        return ditem;
    }
}
