/*
 * Runs the main dictionary canvas, which shows a scrolling list of DisplayItem rows (start
 * messages and search results), turns raw device key codes into internal characters and handles
 * the screen and form commands. A key goes through keyToChar, which picks a device-specific
 * mapping. keyPressed then scrolls, opens a word-entry TextBox or passes the character to the
 * T9Input panel. addItem wraps text to the screen width into pieces marked endsLine, and
 * drawMessages and maxScroll count rows by that flag. Changes to items and painting synchronize on
 * the vector, and applyFonts must have run before addItem because wrapping measures with the
 * current fonts.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

/** Main screen with messages and search results. */
public final class DictionaryScreen extends Canvas implements CommandListener {
  /**
   * Owning application object; it supplies settings, configuration, the display, device flags, the
   * translation direction and the searcher.
   */
  private Dict dict;
  
  /** Messages and search results. */
  public Vector items;
  
  /** Screen commands. */
  private static final Command
        searchCommand = new Command(Dict.uiTexts[40], Command.SCREEN, 0),
        textBoxSearchCommand = new Command(Dict.uiTexts[40], Command.OK, 0),
        directionCommand = new Command(Dict.uiTexts[2], Command.SCREEN, 1),
        exitCommand = new Command(Dict.uiTexts[3], Command.EXIT, 2),
        settingsCommand = new Command(Dict.uiTexts[4], Command.SCREEN, 5),
        registerCommand = new Command(Dict.uiTexts[5], Command.SCREEN, 6),
        helpCommand = new Command(Dict.uiTexts[31], Command.SCREEN, 7),
        aboutCommand = new Command(Dict.uiTexts[6], Command.SCREEN, 8),
        returnCommand = new Command(Dict.uiTexts[7], Command.OK, 0),
        backToMainCommand = new Command(Dict.uiTexts[8], Command.EXIT, 1),
        enterCodeCommand = new Command(Dict.uiTexts[5], Command.SCREEN, 0),
        confirmCommand = new Command(Dict.uiTexts[7], Command.OK, 0);
  
  /** Navigation key codes and screen size. */
  public int upKey, leftKey, rightKey, downKey, fireKey, height, width;

  /** Vertical scrolling and colors. */
  public int visibleLines = 0, 
    highlight = 0xFF0000, background = 0xD6E7FF, 
    white = 0xFFFFFF, accent = 0x7B9EBD, foreground = 0x000000, scroll = 0;
  
  public Font underlinedFont;
  public Font boldFont;
  public Font font;
  /**
   * Heights cached from the plain and bold fonts; drawMessages uses them to size each row, and
   * applyFonts recomputes them.
   */
  public int lineHeight, boldLineHeight;
  /**
   * Set when a search request of type 1 is issued, and cleared when the start messages or the
   * limited-version warning replace the list.
   */
  public boolean searching = false;
  
  /** Screen to return to from a form. */
  private Displayable previous;  

  /** Input window. */
  public T9Input input;

  /**
   * Flag, arrow and header images; they are loaded in the constructor and stay null if loading
   * stops with an exception.
   */
  private Image lang1Image;
  private Image lang2Image;
  private Image arrowImage;
  private Image liveImage;
  
  /** Promo build flag and activation state. */
  public static boolean promo = false, licensed = false;

  public DictionaryScreen(Dict dict) {
    this.dict = dict;
    // navigation keys; initKeyCodes() may assign other values
    leftKey = getKeyCode(LEFT);
    rightKey = getKeyCode(RIGHT);
    upKey = getKeyCode(UP);
    downKey = getKeyCode(DOWN);
    fireKey = getKeyCode(FIRE);
    // Width and height must be read before applyFonts, which derives visibleLines from height, and
    // before any addItem call, which wraps against width.
    height = getHeight();
    width = getWidth();
    applyFonts();
    initKeyCodes();
    updateSearchCommand();
    addCommand(directionCommand);
    addCommand(exitCommand);
    addCommand(settingsCommand);
    
    // licensed must be set before buildMessages, which picks the activated or not-activated text
    // from it; the register command is offered only when the stored account fails the check.
    licensed = Searcher.checkCode(dict.settings.account, dict.config);
    if (!licensed)
      addCommand(registerCommand);

    addCommand(helpCommand);
    addCommand(aboutCommand);
    setCommandListener(this);
    // items and input must exist before buildMessages appends the start messages and before the
    // first paint.
    items = new Vector();
    input = new T9Input(dict, this);
    // The images load before buildMessages because the colour header item wraps liveImage; if one
    // load throws, the later ones in this block are skipped.
    try {
      lang1Image = Image.createImage("/" + dict.config.lang1Name.toLowerCase() + ".png");
      lang2Image = Image.createImage("/" + dict.config.lang2Name.toLowerCase() + ".png");
      arrowImage = Image.createImage("/arrow.png");
      liveImage = Image.createImage("/live.png");
    } catch (IOException ex) {
      dict.errorMessage("Error loading images.");
	  ex.printStackTrace();
    }
    buildMessages();
    
    // Monochrome displays get a white background and black for the other drawing colours; this
    // runs after buildMessages, which only chose items by isColor.
    if (!dict.display.isColor()) {
      // colors
      background = 0xFFFFFF;
      foreground = 0;
      highlight = 0;
      white = 0xFFFFFF;
      accent = 0;
    }
  }
  
  /** Add or remove the "Search" command. */
  public final void updateSearchCommand() {
    // The separate Search command exists only on Nokia devices and only when immediate search is
    // off; otherwise it is removed.
    if (dict.isNokia) {
      if (!dict.settings.isImmediateSearch()) {
        addCommand(searchCommand);
      } else {
        removeCommand(searchCommand);
      }
    }
  }
  
  public final void applyFonts() {
      // fonts for plain, bold and underlined text
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, dict.settings.getFontSize());
      lineHeight = font.getHeight();
      boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, dict.settings.getFontSize());
      boldLineHeight = boldFont.getHeight();
      underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, dict.settings.getFontSize());
      // One row is kept back: height 208 with font height 16 gives 208 / 16 - 1 = 12 visible
      // lines.
      visibleLines = height / font.getHeight() - 1;
  }

  /** Build initial messages. */
  public final void buildMessages() {
	  // On colour displays the header is the image, shifted one pixel right and down through
	  // indent and offset.
	  if (dict.display.isColor()) {
      DisplayItem message = new DisplayItem(liveImage);
      message.indent = 1;
      message.offset = 1;
      addItem(message);
    } else {
      addItem(new DisplayItem("LIVE Dictionary"));
    }    
    
    // The third character of dictId picks the edition, e.g. 'b' gives Normal, so dictId must be at
    // least three characters long.
    DisplayItem version = new DisplayItem(dict.config.lang1Name + "-" + dict.config.lang2Name + " " + 
        editionName(dict.config.dictId.charAt(2)) +
        " (" + dict.config.jarSize + ")", false);
    version.indent = 3;
    addItem(version);    
    
    if (promo) {
      addItem(new DisplayItem("Development of this application took a lot of time. Please, don't steal it!"));  
      addItem(new DisplayItem("Only losers crack Java applications, it's too simple!"));
    }
    
    if (licensed) {
      // An account of 13 characters shows the activated text and its first six characters in lower
      // case; an account of another length that passed checkCode shows the longer message instead.
      if (dict.settings.account.length() == 13) {
        DisplayItem activated = new DisplayItem(Dict.uiTexts[1], true);
        activated.indent = 3;
        addItem(activated);
        DisplayItem code = new DisplayItem(dict.settings.account.substring(0,6).toLowerCase());
        code.indent = 10;
        addItem(code);
      } else {
        addItem(new DisplayItem("Development of this application costed a lot of time. " +
            "Please, don't steal it, and buy a legal version!"));
      }  
    } else {
      DisplayItem not_activated = new DisplayItem(Dict.uiTexts[0], true);
      not_activated.indent = 3;
      addItem(not_activated);
    }
    DisplayItem copyright = new DisplayItem("www.vendor.example");
    copyright.indent = 3;
    addItem(copyright);
    // The list now holds messages rather than results, so no search counts as running.
    searching = false;
  }

  /** Empties the result list. */
  public final void clearResults() {
    // Clearing and resetting scroll together under the lock keeps drawMessages and addItem from
    // seeing a half-cleared list.
    synchronized (items) {
      items.removeAllElements();
      scroll = 0;
    }
    repaint();
  }

  /** Shows the start messages again in the current UI language. */
  public final void reloadTexts() {
    // The list is cleared first because buildMessages only appends.
    clearResults();
    buildMessages();
  }

  /** Applies changed settings to the screen. */
  public final void refresh() {
    // Fonts are rebuilt first so the following repaint measures and draws with the new size.
    applyFonts();
    updateSearchCommand();
    repaint();
  }
  
  private void initKeyCodes() {
    // Nokia devices get fixed negative codes whatever getKeyCode returned in the constructor.
    if (dict.isNokia) {
      upKey = -1;
      downKey = -2;
      leftKey = -3;
      rightKey = -4;
      fireKey = -10;
    } else {
      // action keys reported as digits: use '*' and '#' instead
      if ((leftKey >= '0' &&  leftKey <= '9') || (downKey >= '0' &&  downKey <= '9')) {
        leftKey = '*';
        downKey = '#';
        // Up, right and fire are all set to the same fixed negative value, so '*' and '#' take
        // over left and down.
        upKey = -123454321;
        rightKey = -123454321;
        fireKey = -123454321;
      }
    } 
  }
  
  /** Paints a small image at bottom right of window indicating translation direction. */
  private void drawStatus(Graphics graphics) {
    // draw at bottom right corner

    int y = height;
    int x = width;
    if (dict.isSiemens) {
      // On Siemens devices the indicator is moved 11 pixels left of the right edge.
      x -= 11;
    }
    if (dict.display.isColor()) {
      Image leftLang = lang1Image;
      Image rightLang = lang2Image;

      // Direction 1 shows lang1 then lang2; direction 2 swaps the images so the left flag is still
      // the source language.
      if (dict.direction == 2) {
        leftLang = lang2Image;
        rightLang = lang1Image;        
      } 
      graphics.setColor(background);
      // Clears a band 53 pixels wide (1+18+2+10+3+18+1) and 14 pixels high above the bottom right
      // corner; width and height arguments of x and y reach past the screen edge and are clipped.
      graphics.fillRect(x - 1 - 18 - 2 - 10 - 3 - 18 - 1, y - 12 - 2, x, y);

      // All three images are anchored bottom-right; each next one sits further left, by 20 and
      // then 13 pixels.
      graphics.drawImage(rightLang, x - 1, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
      graphics.drawImage(arrowImage, x - 1 - 18 - 2, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
      graphics.drawImage(leftLang, x - 1 - 18 - 2 - 10 - 3, y - 1, Graphics.BOTTOM | Graphics.RIGHT);
    } else {
      // Without colour the direction is written as text, such as lang1Name->lang2Name, in the
      // small system font.
      String text = null;
      if (dict.direction == 1) {
        text = dict.config.lang1Name + "->" + dict.config.lang2Name;
      } else {
        text = dict.config.lang2Name + "->" + dict.config.lang1Name;
      }
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      graphics.setFont(font);
      int h = font.getHeight();
      int w = font.stringWidth(text);
      graphics.setColor(background);
      // The cleared box is 2 pixels wider than the text so no older drawing shows at its left
      // edge.
      graphics.fillRect(x - w - 2, y - h, w + 2, h);
      graphics.setColor(foreground);
      graphics.drawString(text, x - w, y - h, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  /**
   * Draws from the first item after the scrolled-off rows; x accumulates across items on one row
   * and y moves down by the tallest piece when a row ends.
   */
  private void drawMessages(Graphics graphics) {
    // An ArrayIndexOutOfBoundsException only ends drawing for this frame.
    try {
    synchronized (items) {
      int x = 0;
      // Rows start below the input panel, which paint draws afterwards.
      int y = input.getPanelHeight();
      int maxH = 0;
      int visible = 0;
      graphics.setColor(foreground);
      
      int i = 0;
      // scroll counts visible rows, not items. Items are skipped until that many row-ending items
      // have passed, so a line-continuing item just after the last skipped row-ending one is skipped with
      // it.
      while (visible < scroll && i < items.size()) {
        DisplayItem item = (DisplayItem)items.elementAt(i);
        if (item.endsLine) {
          ++visible;
        }
        ++i;
      }
      // draw lines
      DisplayItem item = null;
      for (; i < items.size(); ++i) {
        item = (DisplayItem)items.elementAt(i);
        if (item.text != null) {
          String text = item.text;
          Font f;
          int fheight; 
          if (item.bold) {
            f = boldFont;
            fheight = boldLineHeight;
          } else {
            f = font;
            fheight = lineHeight;
          }
          graphics.setFont(f);
          // The indent is applied before each piece and also counted into x, so following pieces
          // on the row shift by it too.
          graphics.drawString(text, x + item.indent, y + item.offset, Graphics.TOP | Graphics.LEFT);
          x += item.indent + f.stringWidth(text);
          // maxH tracks the tallest piece on the current row, counting the text offset, and is
          // added to y only when an endsLine item closes the row.
          if (item.offset + fheight > maxH) {
            maxH = item.offset + fheight;
          }
        }
        // An item may carry both text and an image; the image follows the text on the same row.
        if (item.image != null) {
          graphics.drawImage(item.image, x + item.indent, y + item.offset, Graphics.TOP | Graphics.LEFT);
          x += item.indent + item.image.getWidth();
          if (item.image.getHeight() > maxH) {
            maxH = item.image.getHeight();
          }
        }
        // Only a row-ending item moves y down, so items without endsLine keep building the same
        // row.
        if (item.endsLine) {
          y += maxH;
          x = 0;
          maxH = 0;
        }
      }
    } // synchronized
    } catch (ArrayIndexOutOfBoundsException ignored) {};
  }
  
  /**
   * Counts rows by endsLine items and returns how many lie below the visible window: 30 rows, 12
   * visible lines and scroll 10 give 8; the result goes negative when fewer remain than fit.
   */
  public final int maxScroll() {
    synchronized (items) {
      int visible = 0;
      for (int i = 0; i < items.size(); ++i) {
        DisplayItem item = (DisplayItem)items.elementAt(i);
        if (item.endsLine) {
          ++visible;
        }
      }
      return visible - visibleLines - scroll;
    }
  }
  
  
  /** Redraws screen. */
  public final void paint(Graphics graphics) {
    // Order matters: background fill, then messages, then the input panel over the top area, then
    // the direction indicator on top.
    graphics.setFont(boldFont);
    graphics.setColor(background);
    graphics.fillRect(0, 0, width, height);
    drawMessages(graphics);
    input.paint(graphics);
    drawStatus(graphics);
  }
  
  /**
   * Maps a raw key to the internal codes keyPressed and T9Input use; S80 devices go to the Czech
   * mapping and E61 devices to their own, both checked before the general mapping.
   */
  private char keyToChar(int keyCode)
  {
    if (dict.isNokiaS80) {
      return keyToCharCz(keyCode, "CZ");
    } else if (dict.isNokiaE61) {
      // LATIN_SMALL_LETTER_* + extras
      return keyToCharE61(keyCode);
    } else {
      //  Fullwidth keys
      switch (keyCode) {
        case '0' : return '\uFF00';
        case '1' : return '\uFF01';
        case '2' : return '\uFF02';
        case '3' : return '\uFF03';
        case '4' : return '\uFF04';
        case '5' : return '\uFF05';
        case '6' : return '\uFF06';
        case '7' : return '\uFF07';
        case '8' : return '\uFF08';
        case '9' : return '\uFF09';
        case '*' : return '\uFF0A';
        case '#' : return '\uFF0B';
      }
      // Navigation keys are tested after the digit switch, so a device whose arrow codes are
      // digits is caught by the switch first.
      if (keyCode == upKey)
        return '\uFF0E';
      if (keyCode == downKey)
        return '\uFF0F';
      if (keyCode == leftKey)
        return '\uFF11';
      if (keyCode == rightKey)
        return '\uFF0D';
      if (keyCode == fireKey)
        return '\uFF10';
      if (dict.isSonErik) { 
        if (keyCode == -11)
          return '\uFF13';
        else if (keyCode == -8)
          return '\uFF11';
      }
      if (dict.isNokia && keyCode == -8) {
        return '\uFF11';
      }
      // Key code 8 (backspace) acts as clear on every device.
      if (keyCode == 8) {
        return '\uFF11';
      }
      if (keyCode > 0) {
        // ASCII via normal keyboard
        return (char)keyCode;
      }
      return '\uFF14';
    }
  }
  
/** Maps key codes of devices with a Czech keyboard. */
private char keyToCharCz(int keyCode, String encoding)
{
  // The table is used only for the "CZ" encoding, which is what keyToChar passes; listed codes
  // return fixed characters and others fall through to the shared checks below.
  if (encoding.equals("CZ")) {
    switch (keyCode) {
      case 48: return '\uFFFD';
      case 49: return '1';
      case 50: return '\uFFFD';
      case 51: return '\uFFFD';
      case 52: return '\uFFFD';
      case 53: return '\uFFFD';
      case 54: return '\uFFFD';
      case 55: return '\uFFFD';
      case 56: return '\uFFFD';
      case 57: return '\uFFFD';
      case 59: return '\uFFFD';
      
      case 225: return '\uFFFD';
      case 233: return '\uFFFD';
      case 237: return '\uFFFD';
      case 250: return '\uFFFD';
      case 253: return '\uFFFD';
      case 269: return '\uFFFD';
      case 283: return '\uFFFD';
      case 345: return '\uFFFD';
      case 353: return '\uFFFD';
      case 357: return '\uFFFD';
      case 367: return '\uFFFD';
      case 328: return '\uFFFD';
      case 271: return '\uFFFD';
      case 382: return '\uFFFD';
    }
  }  
  // Backspace and the navigation keys are checked after the table, so a listed code wins over a
  // matching navigation code.
  if (keyCode == 8) {
    return '\uFF11';
  }
  if (keyCode == upKey)
    return '\uFF0E';
  if (keyCode == downKey)
    return '\uFF0F';
  if (keyCode == leftKey)
    return '\uFF0C';
  if (keyCode == rightKey)
    return '\uFF0D';
  if (keyCode == fireKey)
    return '\uFF10';
  if (keyCode > 0) {
    return (char)keyCode;
  }
  return '\uFF14';
}


/** Maps key codes of the Nokia E61 keyboard. */
private char keyToCharE61(int keyCode)
{
  // Codes -1 to -5 map directly to up, down, left, right and fire, without reading the key fields.
  switch (keyCode) { 
    case  -5: return '\uFF10';
    case  -1: return '\uFF0E';
    case  -2: return '\uFF0F';
    case  -3: return '\uFF0C';
    case  -4: return '\uFF0D';
    // The digit, '*' and '#' keys return lower-case letters instead of digits.
    case  '0': return 'm';
    case  '1': return 'r';
    case  '2': return 't';
    case  '3': return 'y';
    case  '4': return 'f';
    case  '5': return 'g';
    case  '6': return 'h';
    case  '7': return 'v';
    case  '8': return 'b';
    case  '9': return 'n';
    case  '*': return 'u';
    case  '#': return 'j';
    case  ',': return ',';
    case  '.': return '.';
    // The apostrophe key also returns '.'.
    case  '\'': return '.';

    case 59: return ';';
    case 97: return 'a';
    case 99: return 'c';
    // Line feed (10) acts as fire and backspace (8) as clear.
    case 10: return '\uFF10';
    case 8: return '\uFF11';
    case 32: return ' ';
    default:
      if (keyCode > 0) {
        return (char)keyCode;
      }
      return '\uFF14';
  }
}


  /** Processes one key. */
  public final synchronized void keyPressed(int keyCode) {
    char key = keyToChar(keyCode);

    // With text box input on, any key except up, down, left and the clear key opens a text box instead
    // of T9 input. Its text is read back under textBoxSearchCommand.
    if ((dict.settings.isTextBoxInput())
                && key != '\uFF0C'
                && key != '\uFF0E'
                && key != '\uFF0F'
                && key != '\uFF11')
    {
      // open a text box for direct word entry
      Displayable screen = new TextBox(Dict.uiTexts[41], 
            input.text, 13, 0);
      // The box holds at most 13 characters and starts with the current input text.
      screen.addCommand(textBoxSearchCommand);
      screen.setCommandListener(this);
      dict.display.setCurrent(screen);
      return;
    } else if (key == '\uFF0E') {
      // up
      if (scroll>0) {
        --scroll;
      }
      repaint();
      return;
    } else if (key == '\uFF0F') {
      // down
      synchronized (items) {
        // Scrolling stops two items before the end of the list, counting all items including
        // those that do not end a line.
        if (scroll < items.size() - 2)
          ++scroll;   
      }
      // Fewer than 5 rows left below the window asks the searcher for more results (request type
      // 2).
      if (maxScroll() < 5) {
        // add more searching requests if there are less than 5 lines
        dict.searcher.setRequest(2);
      }
      repaint();
      return;
    } else if (key == '\uFF13') {
      // The exit code still falls through to the input step below after notifyDestroyed.
      commandAction(exitCommand, null);
    }
    // In promo builds keys never reach the input panel, so only scrolling and the text box work.
    if (!promo) {
      input.keyPressed(key);
    }
  }

  /** Allow key repetition for up and down. */
  public final synchronized void keyRepeated(int keyCode) {
    char key = keyToChar(keyCode);
    if (key == '\uFF0E' || key == '\uFF0F') {
      keyPressed(keyCode);
    }
    if (key == '\uFF11') {
      input.keyPressed('\uFF12');
    }
  }

  /** Processes commands. */
  public final void commandAction(Command command, Displayable screen) {
    // Each command is tested by its own if, so exactly one branch matches a given command object.
    if (command == exitCommand) {
      dict.notifyDestroyed();
    }
    // Any direction other than 1 becomes 1, so the value flips between 1 and 2.
    if (command == directionCommand) {
      // both directions
      if (dict.direction == 1) {
        dict.direction = 2;
      } else {
        dict.direction = 1;
      }
      // update panel
      input.applyLayout();
      // Cached results belong to the old direction, so the searcher is told to drop them.
      dict.searcher.clearCache = true;
      
      if (dict.settings.isImmediateSearch()) {
        // Searching goes ahead when licensed, when the input is empty, or when the first folded
        // character sorts before 'f'; e.g. unlicensed input whose folded first letter is 'h' shows
        // the warning instead.
        if (licensed 
        || input.text.length() > 0 && Searcher.foldChar((char)input.text.charAt(0)) < 'f'
        || input.text.length() == 0) {
          searching = true;
          dict.searcher.setRequest(1);
          
        } else {
          // warning for limited version
          items.removeAllElements();
          scroll = 0;
          DisplayItem item = new DisplayItem(Dict.uiTexts[19], false);
          item.indent = 3;
          addItem(item);        
          searching = false;
        }
      }
    }
    if (command == settingsCommand) {
      dict.settings.buildForm();
      dict.display.setCurrent(dict.settings.form);
    }
    if (command == registerCommand) {
      showRegistrationForm();
    }
    if (command == aboutCommand) {
      // The benchmark stays -123 when measuring throws DictException.
      long benchmark = -123;
      try {
        benchmark = dict.settings.measureReadTime();
      } catch (DictException ignored) {};
      
      // A missing platform property is shown as the text null rather than failing the
      // concatenation.
      String platform = System.getProperty("microedition.platform");
      if (platform == null)
        platform = "null";
        
      showForm(Dict.uiTexts[6], 
        "LIVE Dictionary " + "1.0r6" + " " + dict.config.lang1Name + "-" + dict.config.lang2Name + " " + 
        editionName(dict.config.dictId.charAt(2)) + " (" + dict.config.jarSize + ")\n" +       
        dict.config.wordCount + " " + Dict.uiTexts[9] + "\n" + 
         "(c) " + Calendar.getInstance().get(Calendar.YEAR) + " Vendor.example\n" +
        Dict.uiTexts[10] + readResource("/about.txt") + "\n" + 
        "benchmark: " + benchmark + "\n" +  
        "platform: " + platform + "\n", this);
    }
    if (command == helpCommand) {
      showForm(Dict.uiTexts[31], Dict.uiTexts[32], this);
    }

    // Goes back to the screen stored by the last showForm call.
    if (command == returnCommand) {
      dict.display.setCurrent(previous);
    }
    if (command == backToMainCommand) {
      dict.display.setCurrent(this);
    }
    if (command == enterCodeCommand) {
      // The code entry box allows up to 14 characters and starts empty.
      Displayable boxScreen = new TextBox(Dict.uiTexts[11], "", 14, 0);
      boxScreen.addCommand(confirmCommand);
      boxScreen.setCommandListener(this);
      dict.display.setCurrent(boxScreen);
    }
    if (command == confirmCommand) {
      // The confirm command sits only on the code box, so the current screen is taken to be that
      // TextBox.
      TextBox box = (TextBox)dict.display.getCurrent();
      String code = box.getString().trim();
      boolean valid = Searcher.checkCode(code, dict.config);
      // A valid code is stored and saved, licensed is set, and the list is rebuilt so the
      // activated message appears before the success form opens.
      if (valid) {
        dict.settings.account = box.getString().trim();
        dict.settings.saveSettings();
        licensed = true;
        synchronized (items) {
          items.removeAllElements();
        }
        buildMessages();
        showForm(Dict.uiTexts[12], Dict.uiTexts[13], this);
      } else {
        showForm(Dict.uiTexts[14], Dict.uiTexts[15], this);
      }
    }
    if (command == searchCommand) {
      // Runs fireKey through keyPressed, so the search starts as if fire had been pressed.
      keyPressed(fireKey);
    }
    if (command == textBoxSearchCommand) {
      // The search command is attached to the word entry TextBox, which is assumed to still be
      // current.
      TextBox box = (TextBox)dict.display.getCurrent();
      
      // The typed word is lower-cased before the same licence gate as a direction change decides
      // whether to search.
      input.text = box.getString().toLowerCase();
      dict.display.setCurrent(this);
      
      if (licensed
       || input.text.length() > 0 && Searcher.foldChar((char)input.text.charAt(0)) < 'f'
       || input.text.length() == 0) {
        searching = true;
        dict.searcher.setRequest(1);
      } else {
        // warning for limited version
        items.removeAllElements();
        scroll = 0;
        DisplayItem item = new DisplayItem(Dict.uiTexts[19], false);
        item.indent = 3;
        addItem(item);        
        searching = false;
      }
    }
  }
  
  /** Reads text file. */
  private String readResource(final String fileName) {
    DataInputStream stream;
    int r;
    StringBuffer ret = new StringBuffer();
    try {
      // Reads one byte at a time and turns each byte into one char, so only single-byte text comes
      // out as written.
      stream = new DataInputStream(getClass().getResourceAsStream(fileName));
      while ((r = stream.read()) != -1) {
        ret.append( (char)r );
      }
      stream.close();
    } catch (IOException ex) {
      // An IOException returns a message naming the file instead of throwing.
      return fileName + " not found " + ex;
    }
    return ret.toString();
  }
  
  /** Shows the registration form. */
  private void showRegistrationForm() {
    // The form offers code entry and a way back to this screen; its commands come back to
    // commandAction.
    String longText = Dict.uiTexts[17];
    Form form = new Form(Dict.uiTexts[16]);
    form.append(new StringItem(null, longText));
    form.addCommand(enterCodeCommand);
    form.addCommand(backToMainCommand);
    form.setCommandListener(this);
    dict.display.setCurrent(form);
  }
  
  /** Shows a text form that returns to the given screen. */
  public final void showForm(final String title, final String text, final Displayable backScreen) {
    // previous must be set before the form shows, since returnCommand restores it.
    previous = backScreen;
    Form form = new Form(title);
    form.append(new StringItem(null, text));
    form.addCommand(returnCommand);
    form.setCommandListener(this);
    dict.display.setCurrent(form);
  }

  public final void addItem(final DisplayItem item) {
    synchronized (items) {
      String text = item.text;
      // Items without text, such as image rows, are appended as they are, with no wrapping.
      if (text == null) {
        items.addElement(item);
        return;
      }
      int existingLineWidth = 0;
      if (items.size() > 0) {
        DisplayItem lastItem = (DisplayItem)items.lastElement();
        // lineWidth carries the pixel width already used on an unfinished row; an endsLine item ended
        // its row, so the next item starts at 0.
        if (lastItem.endsLine)
          existingLineWidth = 0; // the next item starts on a new line
        else
          existingLineWidth = lastItem.lineWidth; // last item does not end its line (no \n)
      }
      Font fontUsed;
      if (item.bold)
        fontUsed = boldFont;
      else
        fontUsed = font;
      
      // Fits when the width already used, the indent and the text stay below the screen width: 40
      // + 3 + 100 < 176, and lineWidth becomes 140, leaving the indent out.
      if (existingLineWidth + item.indent + fontUsed.stringWidth(text) < width) {
        // one line
        item.lineWidth = existingLineWidth + fontUsed.stringWidth(text);
        items.addElement(item);
      } else {
        // Characters are added one at a time until the chunk passes width - 6; the chunk without
        // its last character then becomes a full line.
        StringBuffer chunk = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
          char c = text.charAt(i);
          chunk.append(c);
          if ((existingLineWidth + item.indent + fontUsed.stringWidth(chunk.toString()) > width-6)) {
            // end of line reached
            DisplayItem newItem = item.copy();
            String line = chunk.toString().substring(0, chunk.length() - 1);
            // A hyphen is added only when the break falls inside a word, that is, neither the
            // overflowing character nor the last kept one is a space.
            if (line.length() > 0
              && c != ' ' && line.charAt(line.length()-1) != ' ') {
              // word break
              line += '-';
            }
            newItem.text = line;
            // Each full line is marked endsLine so drawMessages moves to a new row after it. The
            // remainder keeps the caller's flag and may share a row with the next item.
            newItem.endsLine = true;
            items.addElement(newItem);
            // Later lines start at width 0, but each copy keeps the indent of the original.
            existingLineWidth = 0;
            // i is stepped back so the overflowing character starts the next chunk; for a space
            // the ++ cancels that, so the space is dropped.
            if (c == ' ') {
              ++i;
            }
            --i;
            chunk.delete(0, chunk.length());
          }
        }
        // The remaining text reuses the original item, keeping its bold, indent and endsLine.
        if (chunk.length() > 0) {
          item.text = chunk.toString();
          items.addElement(item);
        }
      }
    } // synchronized(items)
  }
  
  /** Returns the edition name for a dictionary id letter. */
  private static String editionName(final char key) {
    // The letter is lower-cased first, so 'B' and 'b' both give Normal; any other letter gives
    // Extra.
    switch (Character.toLowerCase(key)) {
      case 'a':
        return "Mini";
      case 'b':
        return "Normal";
      case 'c':
        return "Maxi";
      default:
        return "Extra";
    }
  }
}
