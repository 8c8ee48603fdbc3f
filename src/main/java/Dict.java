/*
 * Runs the dictionary application under the MIDP lifecycle. On the first startApp it detects the
 * phone type from system properties and loads config.cfg. It then loads the user settings, which
 * choose the UI language, before creating the screen and starting a background search thread. The
 * user-interface strings live in a static array filled per language by initUITexts and read by
 * numeric index. Two integrity checks feed the screen: a checksum of the index resources against
 * the value in the config, and a check of the stored registration code.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Dict extends MIDlet
{
    /**
     * Set only after initialize succeeds, so a failed start is tried again on the next startApp.
     */
    private boolean started = false;
    public int direction = 1;
    public Searcher searcher;
    public DictionaryScreen canvas;
    public SettingsForm settings;
    public Display display;
    public Config config;
    
    /**
     * These flags are filled in by initialize from vendor system properties.
     */
    public boolean isSiemens = false;
    public boolean isNokia = false;
    public boolean isSonErik = false;
    public boolean isNokiaS80 = false;
    public boolean isNokiaE61 = false;

    /**
     * Null until initUITexts runs; all code reads it by fixed slot numbers 0 to 44.
     */
    public static String[] uiTexts;

    /*
    UI TEXT VARIANTS:
    
    0 = EN
    1 = CZ
    2 = DE

    */
    public static void initUITexts(byte variant)
    {
        // A new array is created on each call; a variant other than 0, 1 or 2 leaves all 45 slots
        // null.
        uiTexts = new String[45];

        switch (variant)
        {
            case 0: // EN
                uiTexts[ 0] = "Trial version";
                uiTexts[ 1] = "Registered to:";
                uiTexts[ 2] = "Reverse";
                uiTexts[ 3] = "Exit";
                uiTexts[ 4] = "Settings";
                uiTexts[ 5] = "Register";
                uiTexts[ 6] = "About";
                uiTexts[ 7] = "OK";
                uiTexts[ 8] = "Back";
                uiTexts[ 9] = "translations in database";
                uiTexts[10] = "LIVE Dictionary is a COMMERCIAL APPLICATION - NO FREEWARE!\nFull version of this application can be obtained only on www.dictionary-vendor.example\n";
                // Slots are not filled in numeric order, but every variant fills all 45 of them.
                uiTexts[16] = "Registration";
                uiTexts[17] = "Please obtain your registraion code on www.dictionary-vendor.example\nIf you already have the code, choose \"Register\" from the menu and then enter the code.";
                uiTexts[11] = "Enter code:";
                uiTexts[12] = "Registered";
                uiTexts[13] = "Dictionary has been successfuly registered. Thank you.";
                uiTexts[14] = "Not registered";
                uiTexts[15] = "Bad registration code. You can buy this dictionary on www.dictionary-vendor.example";
                uiTexts[18] = "Not found";
                uiTexts[19] = "In trial version you can search only for words begining with 'A' to 'E'";
                uiTexts[20] = "Please restart the dictionary to apply the changes.";
                uiTexts[21] = "Settings";
                uiTexts[22] = "Language";
                uiTexts[23] = "Font size";
                uiTexts[24] = "Small";
                uiTexts[25] = "Medium";
                uiTexts[26] = "Large";
                uiTexts[27] = "German article";
                uiTexts[28] = "None";
                uiTexts[29] = "Short (r,e,s)";
                uiTexts[30] = "Full (der,die,das)";
                uiTexts[33] = "Immediate search";
                uiTexts[34] = "Yes";
                uiTexts[35] = "No";
                uiTexts[36] = "Input mode";
                uiTexts[37] = "Direct";
                uiTexts[38] = "Text box";
                uiTexts[31] = "Help";
                uiTexts[32] = "This dictionary is easy to use. The words are being searched as you write\nYou can delete letters using the 'c' key, if your mobile has one, or using the arrow left.\nTip 1: If you hold the key for deleting, the whole word will be erased.\nTip 2: If the searching is slow, disable the \"Immediate search\" mode in settings. Then you have to press joystick to start searching.\nTip 3: You can scroll the results using arrows up and down.\nTip 4: For older mobiles, which have a non-standard keypad, you can use star (*) for deleting and pound (#) for scrolling.";
                uiTexts[39] = "Press joystick to search";
                uiTexts[40] = "Search";
                uiTexts[41] = "Searched phrase";
                uiTexts[42] = "Keypad layout";
                uiTexts[43] = "Standard";
                uiTexts[44] = "Switch Y and Z";
                break;
            case 1: // CZ
                uiTexts[ 0] = "Zkušební verze";
                uiTexts[ 1] = "Uživatel:";
                uiTexts[ 2] = "Otočit";
                uiTexts[ 3] = "Konec";
                uiTexts[ 4] = "Nastavení";
                uiTexts[ 5] = "Registrovat";
                uiTexts[ 6] = "O aplikaci";
                uiTexts[ 7] = "OK";
                uiTexts[ 8] = "Zpět";
                uiTexts[ 9] = "překladů v databázi";
                uiTexts[10] = "LIVE Dictionary je KOMERČNÍ APLIKACE - ŽÁDNÝ FREEWARE!\nPlnou verzi této aplikace lze zakoupit na www.dictionary-vendor.example\n";
                uiTexts[16] = "Registrace";
                uiTexts[17] = "Kupte si tento slovník na www.dictionary-vendor.example\nPokud již máte registrační kód, zvolte nyní v menu položku \"Registrovat\" a poté kód zadejte.";
                uiTexts[11] = "Vložte kód:";
                uiTexts[12] = "Registrováno";
                uiTexts[13] = "Slovník byl úspěšně zaregistrován. Děkujeme Vám.";
                uiTexts[14] = "Nezaregistrováno";
                uiTexts[15] = "Špatný registrační kód. Tento slovník můžete zakoupit na www.dictionary-vendor.example";
                uiTexts[18] = "Nenalezeno";
                uiTexts[19] = "Ve zkušební verzi lze vyhledávat pouze slova začínající na 'A' až 'E'";
                uiTexts[20] = "Pro použití změn restartujte prosím slovník.";
                uiTexts[21] = "Nastavení";
                uiTexts[22] = "Jazyk";
                uiTexts[23] = "Velikost písma";
                uiTexts[24] = "Malé";
                uiTexts[25] = "Střední";
                uiTexts[26] = "Velké";
                uiTexts[27] = "Německý člen";
                uiTexts[28] = "Žádný";
                uiTexts[29] = "Krátký (r,e,s)";
                uiTexts[30] = "Plný (der,die,das)";
                uiTexts[33] = "Okamžité hledání";
                uiTexts[34] = "Ano";
                uiTexts[35] = "Ne";
                uiTexts[36] = "Typ vstupu";
                uiTexts[37] = "Přímý";
                uiTexts[38] = "Text box";
                uiTexts[31] = "Nápověda";
                uiTexts[32] = "Ovládání slovníku je snadné. Slova jsou vyhledávána během psaní.\nMazat znaky lze pomocí klávesy 'c', pokud ji váš telefon má, nebo pomocí šipky doleva.\nTip 1: Pokud klávesu pro mazání podržíte, smaže se celé slovo.\nTip 2: Pokud je vyhledávání pomalé, zakažte v nastavení volbu \"Okamžité hledání\". Potom budete muset každé hledání zahájit stiskem joysticku.\nTip 3: Šipkami nahoru a dolů můžete listovat ve výsledcích hledání.\nTip 4: U starších telefonů, které mají nestandartní klávesnici, lze použít hvězdičku (*) pro mazání a mřížku (#) pro listování ve výsledcích.\n";
                uiTexts[39] = "Pro hledání stiskněte joystick";
                uiTexts[40] = "Hledat";
                uiTexts[41] = "Hledaná fráze";
                uiTexts[42] = "Rozložení kláves";
                uiTexts[43] = "Standardní";
                uiTexts[44] = "Zaměnit Y za Z";
                break;
            case 2: // DE
                uiTexts[ 0] = "Probeversion";
                uiTexts[ 1] = "Benutzer:";
                uiTexts[ 2] = "Wenden";
                uiTexts[ 3] = "Beenden";
                uiTexts[ 4] = "Einstellungen";
                uiTexts[ 5] = "Registrieren";
                uiTexts[ 6] = "Informationen";
                uiTexts[ 7] = "OK";
                uiTexts[ 8] = "Zurück";
                uiTexts[ 9] = "übersetzungen in der Datenbank";
                uiTexts[10] = "LIVE Dictionary ist KOMMERZIELLE SOFTWARE - KEINE FREEWARE!\nVollversion können unter www.dictionary-vendor.example kaufen.\n";
                uiTexts[16] = "Registrierung";
                uiTexts[17] = "Kaufen Sie dieses Wörterbuch unter www.dictionary-vendor.example\nFalls Sie den Registrierungscode bereits haben, wählen Sie jetzt \"Registrieren\" im Menu und geben Sie den Code ein.";
                uiTexts[11] = "Code eingeben:";
                uiTexts[12] = "Registriert";
                uiTexts[13] = "Wörterbuch wurde registriert. Danke schön.";
                uiTexts[14] = "Nicht registriert";
                uiTexts[15] = "Falscher Registrierungscode. Dieses Wörterbuch können Sie unter www.dictionary-vendor.example kaufen.";
                uiTexts[18] = "Nicht gefunden";
                uiTexts[19] = "In der Probeversion können Sie nur solche Wörter suchen, die mit 'A' bis 'E' beginnen.";
                uiTexts[20] = "Um die Änderungen zu verwenden starten Sie das Wörterbuch bitte neu.";
                uiTexts[21] = "Einstellungen";
                uiTexts[22] = "Sprache";
                uiTexts[23] = "Font Größe";
                uiTexts[24] = "Klein";
                uiTexts[25] = "Mittel";
                uiTexts[26] = "Groß";
                uiTexts[27] = "Deutscher Artikel";
                uiTexts[28] = "Kein";
                uiTexts[29] = "Kurz (r,e,s)";
                uiTexts[30] = "Voll (der,die,das)";
                uiTexts[33] = "Sofortige Suche";
                uiTexts[34] = "Ja";
                uiTexts[35] = "Nein";
                uiTexts[36] = "Input Methode";
                uiTexts[37] = "Direkt";
                uiTexts[38] = "Text box";
                uiTexts[31] = "Hilfe";
                uiTexts[32] = "Ovládání slovníku je snadné. Slova jsou vyhledávána během psaní.\nMazat písmena lze pomocí klávesy 'c', pokud ji váš telefon má, nebo pomocí šipky doleva.\nPokud klávesu pro mazání podržíte, smaže se celé slovo.\nŠipkami nahoru a dolů můžete listovat ve výsledcích hledání.\nU starších telefonů, které mají nestandartní klávesnici, lze použít hvězdičku (*) pro mazání a mřížku (#) pro listování výsledky.";
                // Slot 32 has already been assigned just above; this second assignment is the one
                // that remains.
                uiTexts[32] = "Das Wörterbuch ist einfach zu verwenden. Die Wörter werden aufgesucht während des Schreibens.\nDie Buchstaben können Sie anhand der Taste 'c' löschen. Falls Ihr Handy keine 'c' Taste hat, können Sie zum Löschen auch die den Pfeil links verwenden.\nTip 1: Wenn Sie die Taste für Löschen länger halten, löschen Sie das ganze Wort.\nTip 2: Falls die Suche zu langsam ist, verbieten Sie in den Einstellungen die Wahl \"Sofortige Suche\". Dann müssen Sie jede Suche mit dem Joystick bestätigen.\nTip 3: Mit den Pfeilen oben und unten können Sie weitere Übersetzungen sehen.\nTip 4: Bei den älteren Handys, die keine Standardtastatur haben, verwenden sie den Stern (*) für Löschen, und die Rautetaste (#) für das Blättern in den Resultaten.";
                uiTexts[39] = "Joystick für Suche drücken";
                uiTexts[40] = "Suchen";
                uiTexts[41] = "Gesuchte Phrase";
                uiTexts[42] = "Tastenbelegung";
                uiTexts[43] = "Standard";
                uiTexts[44] = "Wechseln Y und Z";
                break;
        }
    }


    /**
     * The order matters: config must load before the settings, the language must be applied before
     * the screen is built, and the screen must exist before the Searcher is given it. Any
     * DictException thrown here stops startup and reaches startApp.
     */
    public void initialize() throws DictException
    {
        String platform;
        // Detection relies only on whether these vendor properties exist, not on their values.
        isSiemens = (System.getProperty("com.siemens.IMEI") != null);
        isSonErik = (System.getProperty("com.sonyericsson.imei") != null);
        // A missing platform property becomes an empty string, so the indexOf checks below just
        // return -1.
        if ((platform = System.getProperty("microedition.platform")) == null)
            platform = "";
        if ((platform.indexOf("Nokia9300") > -1) || (platform.indexOf("Nokia9500") > -1))
            isNokiaS80 = true;
        else
            isNokiaS80 = false;
        // Matches any platform string containing "Nokia", so the S80 and E61 models also set this
        // flag.
        isNokia = (platform.indexOf("Nokia") > -1);
        isNokiaE61 = (platform.indexOf("NokiaE61") > -1);
        
        // The startup thread runs at top priority, while the searcher is lowered to minimum
        // priority once it has started.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        
        display = Display.getDisplay(this);
        if (display == null)
            throw new DictException("Cannot init display");

        config = new Config(this);
        if (config == null)
            throw new DictException("Cannot load config");
        // Throws if config.cfg is missing, unreadable or fails its "sections" check.
        config.load();

        settings = new SettingsForm(this);
        if (settings == null)
            throw new DictException("Cannot instantiate settings");
        settings.loadSettings();
        settings.applyLanguage();

        // after applyLanguage: DictionaryScreen's commands take their labels from uiTexts
        if (config.indexChecksum != resourceChecksum("index1.bin") + resourceChecksum("index2.bin"))
            DictionaryScreen.promo = true;


        canvas = new DictionaryScreen(this);
        if (canvas == null)
            throw new DictException("Cannot create canvas");
        // A passing stored code adds the slot-12 text ("Registered" in English) as a line on the
        // screen.
        if (checkRegCode(settings.account))
            canvas.addItem(new DisplayItem(Dict.uiTexts[12]));
        canvas.repaint();

        searcher = new Searcher(canvas, this);
        if (searcher == null)
            throw new DictException("Cannot load searcher");
        // The priority is lowered only after start, so the thread has already begun running.
        searcher.start();
        searcher.setPriority(Thread.MIN_PRIORITY);
    }

    /**
     * Called at launch and again on each resume; the screen is shown only once initialization has
     * succeeded, and on failure the error alert stays visible instead.
     */
    public final void startApp()
    {
        if (!started)
        {
            try {
                initialize();
                started = true;
            }
            catch (DictException e) {
                errorMessage(e.toString());
            }
        }
        if (started)
            display.setCurrent(canvas);
    }

    public final void destroyApp(boolean unconditional)
    {
    }

    public final void pauseApp()
    {
    }

    /**
     * The alert stays up until the user dismisses it. If startup failed before display was set,
     * the message only goes to standard output.
     */
    public void errorMessage(String errorText)
    {
        Alert a = new Alert("Error", errorText, null, AlertType.ERROR);
        a.setTimeout(Alert.FOREVER);
        if (display != null)
            display.setCurrent(a);
        System.out.println("LIVE Error: " + errorText);
    }


    // Sums the first 128 ints of a resource file
    private long resourceChecksum(String resName) throws DictException
    {
        // Each readInt takes four big-endian bytes, so the resource needs at least 512 bytes. A
        // shorter file raises EOFException, which is reported as a DictException.
        try {
            // A long is used so that adding 128 int values cannot overflow.
            long result = 0;
            InputStream resourceStream;
            DataInputStream dis;

            resourceStream = getClass().getResourceAsStream(resName);
            if (resourceStream == null)
                throw new DictException("Cannot open InputStream" + resName);
            dis = new DataInputStream(resourceStream);

            for (int i = 0; i < 128; i++)                       
                result += (long)dis.readInt();

            dis.close();
            return result;
        }
        catch (IOException e) {
            throw new DictException("IOException: " + e.toString());
        }
    }

    /**
     * The input is lowercased, must be exactly 15 chars long, and must pass fixed
     * character-equality and ordering tests before a derived string is compared with part of it.
     * Any failing test returns false.
     */
    public boolean checkRegCode(String ncode)
    {
        ncode = ncode.toLowerCase();

        if (ncode.length() != 15)
            return false;

        ncode = ncode.toLowerCase();
        // These two equalities and the ordering test below must all hold before the derived part
        // is computed.
        if (ncode.charAt(3) != ncode.charAt(7)) return false;
        if (ncode.charAt(9) != ncode.charAt(4)) return false;

        if (ncode.charAt(9) >= ncode.charAt(6))
        {
            int j = 0;

            // Adds (char - '0' + 1) for each of the first six chars. For the digits "000000" this
            // gives 6.
            for (int i = 0; i < 6; i++)
                j += (ncode.charAt(i)-(int)'0')+1;

            // Small sums are pushed up into four digits. For example, 6 becomes 4102, so p is
            // "4102" and has at least four characters for the loop below.
            if (j < 1000)
                j += 4096;

            String p = Integer.toString(j);
            StringBuffer r = new StringBuffer();

            for (int i = 0; i < 4; i++)
            {
                // Each of the first four digits of p is offset from 'a', shifted by chars 10, 11
                // and 12 weighted 1, 2 and 4, reduced modulo 64, and moved back into the range
                // starting at '0'.
                r.append((char)((((p.charAt(i)-(int)'a') + 
                                      ncode.charAt(10) * 1 + 
                                      ncode.charAt(11) * 2 + 
                                      ncode.charAt(12) * 4) % 64) + '0'));
            }

            // The four built chars are compared with the characters at positions 5 to 9 of the
            // code.
            return r.toString().equals(ncode.substring(5, 10));
        }

        return false;
    }
}
