import javax.microedition.lcdui.Image;

public final class DisplayItem
{
    public String text = null;
    public Image image = null;
    public int style = 0;
    public int offset = 0;
    public int extra = 0;
    public boolean bold = false;
    public boolean visible = true;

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

    private DisplayItem()
    {
    }

    public final DisplayItem copy()
    {
        DisplayItem ditem;

        ditem = new DisplayItem();
        ditem.image = this.image;
        ditem.text = this.text;
        ditem.bold = this.bold;
        ditem.style = this.style;
        ditem.offset = this.offset;
        ditem.extra = this.extra;
        ditem.visible = this.visible;
        return ditem;
    }
}
