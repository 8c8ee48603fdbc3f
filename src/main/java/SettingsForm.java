import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings form with the following parameters to set:
 *  - font size
 *  - UI language (0: English, 1: Czech, 2: German)
 *  - German article
 *  - immediate search
 *  - input mode: direct or text box
 *  - keypad layout: standard or Y and Z switched
*/
public final class SettingsForm implements CommandListener {
    private Dict dict; // dict
    public Form form; // the form itself
    private byte[] settings; // serialized settings

    // account
    public String account = null; // saved account

    // Names of languages
    private final String[] languageNames = {"English", "\u010cesky", "Deutsch"};

    // Values of different settings
    private String[] fontSizeOptions; // font sizes
    private String[] articleOptions; // German article modes
    private String[] immediateSearchOptions; // immediate search yes/no
    private String[] inputModeOptions; // direct input or text box
    private String[] keypadLayoutOptions; // standard or Y and Z switched
    
    // Command buttons
    private Command okCommand = new Command("OK", Command.OK, 0);

    // Choice groups
    private ChoiceGroup fontSizeChoice,
                        languageChoice,
                        articleChoice,
                        immediateSearchChoice,
                        inputModeChoice,
                        keypadLayoutChoice;

    // Index of last selected language
    private byte savedLanguage; // saved language mode
    
    // init flag
    private boolean initialized = false;

    /**
     * Constructor. Set reasonable default settings.
     * @param dict
     */
    public SettingsForm(Dict dict) {
        this.dict = dict;

        // Allocate settings array
        // 0: font size
        // 1: UI language (0: English, 1: Czech, 2: German)
        // 2: German article
        // 3: immediate search
        // 4: input mode: direct or text box
        // 5: keypad layout: standard or Y and Z switched
        settings = new byte[6];

        // And set defaults
        settings[0] = 1; // medium font
        // Locale detection reads dict.config as a fallback, so dict must be assigned before this
        // call.
        settings[1] = detectLanguage(); // detect language used
        settings[2] = 2; // full German article
        settings[3] = 0; // immediate search
        // Defaults to 1 on the listed platforms and 0 on all others, see detectPlatform.
        settings[4] = detectPlatform(); // text box input by platform
        settings[5] = 0; // standard keypad layout
    }

    /**
     * Build form.
     */
    public final void buildForm() {
        // Return if already initialized
        if (initialized) return;
        // Set before building, so later calls return early and keep the same form and choice
        // groups.
        initialized = true;

        // Font sizes
        fontSizeOptions = new String[]{Dict.uiTexts[24],
                                   Dict.uiTexts[25],
                                   Dict.uiTexts[26]};

        // German article
        articleOptions = new String[] {Dict.uiTexts[28],
                                             Dict.uiTexts[29],
                                             Dict.uiTexts[30]};

        // Immediate search
        immediateSearchOptions = new String[] {Dict.uiTexts[34],
                                             Dict.uiTexts[35]};

        // Input mode
        inputModeOptions = new String[] {Dict.uiTexts[37],
                                             Dict.uiTexts[38]};

        // Keypad layout
        keypadLayoutOptions = new String[] {Dict.uiTexts[43],
                                             Dict.uiTexts[44]};

        // Create form
        form = new Form(Dict.uiTexts[21]);

        // Create choice groups
        fontSizeChoice = new ChoiceGroup(
                Dict.uiTexts[23],
                ChoiceGroup.EXCLUSIVE, fontSizeOptions, null);
        // Each stored byte is used directly as a choice index, so every settings value must stay
        // below the option count of its group; a stale out-of-range record would make
        // setSelectedIndex throw.
        fontSizeChoice.setSelectedIndex(settings[0], true);
        languageChoice = new ChoiceGroup(
                Dict.uiTexts[22],
                ChoiceGroup.EXCLUSIVE, languageNames, null);
        languageChoice.setSelectedIndex(settings[1], true);
        articleChoice = new ChoiceGroup(
                Dict.uiTexts[27],
                ChoiceGroup.EXCLUSIVE, articleOptions, null);
        articleChoice.setSelectedIndex(settings[2], true);
        immediateSearchChoice = new ChoiceGroup(
                Dict.uiTexts[33],
                ChoiceGroup.EXCLUSIVE, immediateSearchOptions, null);
        immediateSearchChoice.setSelectedIndex(settings[3], true);
        // Input mode
        inputModeChoice = new ChoiceGroup(
                Dict.uiTexts[36],
                ChoiceGroup.EXCLUSIVE, inputModeOptions, null);
        inputModeChoice.setSelectedIndex(settings[4], true);
        // Keypad layout
        keypadLayoutChoice = new ChoiceGroup(
                Dict.uiTexts[42],
                ChoiceGroup.EXCLUSIVE, keypadLayoutOptions, null);
        keypadLayoutChoice.setSelectedIndex(settings[5], true);

        // Add all above to display
        form.append(fontSizeChoice);
        form.append(languageChoice);
        form.append(immediateSearchChoice);
        // German article choice only for German dictionaries
        if (dict.config.lang1Name.equals("DE") ||
            dict.config.lang2Name.equals("DE")) {
            // The article group is always created and read back in commandAction even when it is
            // not shown, so settings[2] keeps its stored value for non-German dictionaries.
            form.append(articleChoice);
        }
        form.append(inputModeChoice);
        form.append(keypadLayoutChoice);

        // Set command at form
        form.addCommand(okCommand);
        form.setCommandListener(this);
    }

    /**
     * Loads settings from recordstore.
     * This method can create recordstore if needed
     * @throws DictException
     */
    public final void loadSettings() throws DictException {
        RecordStore rs;

        try {

            // Open recordstore
            if ((rs = RecordStore.openRecordStore("livedictrs", true)) == null) {
                throw new DictException("Cannot open recordstore");
            }

            // If no records in recordstore
            if (rs.getNumRecords() != 2) {
                // Test resource reading speed
                if (measureReadTime() > 80) {
                    // Reading speed is low, so turn immediate search off
                    settings[3] = 1;
                }

                // fill in default settings in recordstore
                rs.addRecord(settings, 0, settings.length);

                // and default account info
                String emptyAccount = new String("x");
                // The placeholder is stored as is, so after decoding on load the account reads as
                // "k" rather than "x".
                byte[] accbytes = emptyAccount.getBytes();
                rs.addRecord(accbytes, 0, accbytes.length);
            }

            // get settings from recordstore
            byte[] recs;
            if ((recs = rs.getRecord(1)) == null) {
                throw new DictException("Cannot read recordstore 1");
            }

            // If length of saved settings is valid, make use of them
            if (recs.length == settings.length) {
                // A record of the wrong length is ignored and the in-memory defaults are kept, so
                // a format change cannot index past the stored bytes.
                settings = recs;
            }

            // get account info from recordstore
            if ((recs = rs.getRecord(2)) == null) {
                throw new DictException("Cannot read recordstore 2");
            }

            // Save account info
            account = rot13(new String(recs));

            // close the recordstore
            rs.closeRecordStore();

            // Get language setting
            savedLanguage = this.getLanguage();

        } catch (RecordStoreException rse) {
            throw new DictException("Cannot work with recordstore: " +
                    rse.toString());
        }
    }

    /**
     * Apply language settings.
     */
    public final void applyLanguage() {

        // Set UI to selected language
        Dict.initUITexts(getLanguage());

        // Redraw screen
        if (dict.canvas != null) {
            dict.canvas.reloadTexts();
            dict.canvas.refresh();
        }
    }

    /**
     * Saves settings to recordstore.
     */
    public final void saveSettings() {
        RecordStore rs;
        try {
            // Open recordstore
            rs = RecordStore.openRecordStore("livedictrs", true);

            // Save settings
            rs.setRecord(1, settings, 0, settings.length);

            // Save account info, rot13-encoded
            byte[] accbytes = rot13(account).getBytes();
            // Records 1 and 2 must already exist, which loadSettings guarantees; setRecord on a
            // missing id fails and the error is only printed.
            rs.setRecord(2, accbytes, 0, accbytes.length);

            // Close recordstore
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
        }
    }

    /**
     * Get font size setting.
     * 0: small, 1: medium, 2: large
     * @return font size, medium if unknown
     */
    public final int getFontSize() {
        int size = Font.SIZE_MEDIUM;

        // Maps choice index to font size. Any other stored value also gives the medium size.
        switch (settings[0]) {
            case 0:
                size = Font.SIZE_SMALL;
                break;
            case 1:
                size = Font.SIZE_MEDIUM;
                break;
            case 2:
                size = Font.SIZE_LARGE;
                break;
        }
        return size;
    }

    /**
     * Get German article mode.
     * @return article mode, 0: none, 1: short (r,e,s), 2: full (der,die,das)
     */
    public final int getArticleMode() {
        return settings[2];
    }

    /**
     * Get selected language.
     * @return language, 0: English, 1: Czech, 2: German
     */
    private byte getLanguage() {
        return settings[1];
    }

    /**
     * Test immediate search setting.
     *  0: Yes
     *  1: No
     * @return true if words are searched as they are typed
     */
    public final boolean isImmediateSearch() {
        return settings[3] == 0;
    }

    /**
     * Test input mode setting.
     * @return true if keys open the text box
     */
    public final boolean isTextBoxInput() {
        return settings[4] == 1;
    }

    /**
     * Test keypad layout setting.
     * @return true if typed Y and Z are switched
     */
    public final boolean isYZSwitched() {
        return settings[5] == 1;
    }

    /**
     * Command callback.
     * @param c command
     * @param d form
     */
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // Get options from choice groups
            settings[0] = (byte)fontSizeChoice.getSelectedIndex();
            settings[1] = (byte)languageChoice.getSelectedIndex();
            settings[2] = (byte)articleChoice.getSelectedIndex();
            settings[3] = (byte)immediateSearchChoice.getSelectedIndex();
            settings[4] = (byte)inputModeChoice.getSelectedIndex();
            settings[5] = (byte)keypadLayoutChoice.getSelectedIndex();

            // Save settings at this point
            saveSettings();

            // Set new language
            this.applyLanguage();

            // if language changed
            if (this.getLanguage() != savedLanguage) {
                // A language change shows an info alert instead of returning straight to the
                // canvas.
                dict.canvas.showForm("Info", Dict.uiTexts[20], dict.canvas);
            } else {
                // Go back to dict form
                dict.display.setCurrent(dict.canvas);
            }
        }
    }

    /**
     * Determine language used from system properties. We express languages
     * supported by the following enum:
     *  0: english (default)
     *  1: cesky
     *  2: deutsch
     * @return language detected
     */
    private byte detectLanguage() {
        String lang;

        // Read language property
        if ((lang = System.getProperty("microedition.locale")) != null) {
            // Matching is done by substring, so "de_CH" or "en_AT" both map to German; Czech is
            // tested first and wins when both match.
            lang = lang.toLowerCase();

            // Expect language codes according to ISO 639/ISO 639-1/ISO 639-2 :)
            if (lang.indexOf("cs") >= 0 ||
                lang.indexOf("cz") >= 0) return 1;
            if (lang.indexOf("de") >= 0 ||
                lang.indexOf("at") >= 0) return 2;
        // Otherwise return according to target language
        } else if (dict.config.lang1Name.equals("CZ") ||
            dict.config.lang2Name.equals("CZ")) {
            return 1;
        } else if (dict.config.lang1Name.equals("DE") ||
            dict.config.lang2Name.equals("DE")) {
            return 2;
        }

        // Default to english
        return 0;
    }

    /**
     * Detect platform used.
     * @return 1 if known platform, 0 otherwise
     */
    private static byte detectPlatform() {
        String device;
        if ((device = System.getProperty("microedition.platform")) != null) {
            // Any platform string containing one of these model names returns 1, which becomes the
            // default for the input mode: the text box.
            if (device.indexOf("P900") > -1 ||
                device.indexOf("P910") > -1 ||
                device.indexOf("A780") > -1 ||
                device.indexOf("A760") > -1) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Apply ROT13 to ASCII letters, keeping their case.
     * @param inp input string
     * @return encoded string
     */
    private static String rot13(String inp) {
        int i;
        StringBuffer sb = new StringBuffer();
        for (i=0; i<inp.length(); i++) {
            char c = inp.charAt(i);
            // Bit 0x20 is the ASCII case bit; clearing it folds lowercase to uppercase so one
            // range test covers both cases, and setting it back restores the case. Example: 'n'
            // (0x6E) becomes 'N', then 'A', then 'a'.
            int cu = (c & 0x20);
            c &= ~cu;

            // Non-letters are unchanged only if restoring the bit gives the same char, which holds
            // because the bit was taken from the char itself.
            if (c>='A' && c<='Z') {
                c = (char)((c-'A'+13)%26+'A');
            }

            c |= cu;
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Measure time to skip 100 bytes and read one byte from resource 1.
     * @return time in ms to read the data
     * @throws DictException
     */
    public final long measureReadTime() throws DictException {
        InputStream stream;

        // Save current time
        long start = System.currentTimeMillis();

        // Try to open resource 1 and read some data
        try {
            if ((stream = getClass().getResourceAsStream("1")) == null) {
                throw new DictException("Cannot open resource 1");
            }

            // The elapsed time includes opening the resource, skipping and reading one byte;
            // loadSettings treats more than 80 ms as slow.
            stream.skip(100);
            stream.read();
            stream.close();
        } catch (IOException ioe) {
            throw new DictException("Cannot open resource 1: " + ioe.toString());
        }

        // Calculate elapsed time
        long elapsed = System.currentTimeMillis() - start;

        return elapsed;
    }
}
