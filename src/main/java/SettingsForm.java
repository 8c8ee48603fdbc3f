import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings form with the following parameters to set:
 *  - word search mode
 *  - UI language (0: English, 1: Czech, 2: German)
 *  - accent mode
 *  - default or short lists
 *  - enable/disable career flag parsing
 *  - search through word alternatives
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
    private String[] modeOptions; // search modes
    private String[] accentOptions; // accent modes
    private String[] lengthOptions; // default/short lists
    private String[] flagOptions; // career flag parsing
    private String[] altOptions; // search through word alternatives
    
    // Command buttons
    private Command okCommand = new Command("OK", Command.OK, 0);

    // Choice groups
    private ChoiceGroup modeChoice,
                        languageChoice,
                        accentChoice,
                        lengthChoice,
                        flagChoice,
                        altChoice;

    // Index of last selected language
    private byte savedMode; // saved language mode
    
    // init flag
    private boolean initialized = false;

    /**
     * Constructor. Set reasonable default settings.
     * @param dict
     */
    public SettingsForm(Dict dict) {
        this.dict = dict;

        // Allocate settings array
        // 0: word search mode
        // 1: UI language (0: English, 1: Czech, 2: German)
        // 2: accent mode
        // 3: default or short lists
        // 4: enable/disable career flag parsing
        // 5: search through word alternatives
        settings = new byte[6];

        // And set defaults
        settings[0] = 1; // match part of string
        // Locale detection reads dict.config as a fallback, so dict must be assigned before this
        // call.
        settings[1] = detectLanguage(); // detect language used
        settings[2] = 2; // use accents if possible
        settings[3] = 0; // default lists
        // Defaults to 1 on the listed platforms and 0 on all others, see detectPlatform.
        settings[4] = detectPlatform(); // career flag parsing by platform
        settings[5] = 0; // disable search through alternatives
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

        // Word search options as mode names
        modeOptions = new String[]{Dict.uiTexts[24],
                                   Dict.uiTexts[25],
                                   Dict.uiTexts[26]};

        // Accent usage
        accentOptions = new String[] {Dict.uiTexts[28],
                                             Dict.uiTexts[29],
                                             Dict.uiTexts[30]};

        // Default/short lists
        lengthOptions = new String[] {Dict.uiTexts[34],
                                             Dict.uiTexts[35]};

        // Career flag parsing
        flagOptions = new String[] {Dict.uiTexts[37],
                                             Dict.uiTexts[38]};

        // Search through word alternatives
        altOptions = new String[] {Dict.uiTexts[43],
                                             Dict.uiTexts[44]};

        // Create form
        form = new Form(Dict.uiTexts[21]);

        // Create choice groups
        modeChoice = new ChoiceGroup(
                Dict.uiTexts[23],
                ChoiceGroup.EXCLUSIVE, modeOptions, null);
        // Each stored byte is used directly as a choice index, so every settings value must stay
        // below the option count of its group; a stale out-of-range record would make
        // setSelectedIndex throw.
        modeChoice.setSelectedIndex(settings[0], true);
        languageChoice = new ChoiceGroup(
                Dict.uiTexts[22],
                ChoiceGroup.EXCLUSIVE, languageNames, null);
        languageChoice.setSelectedIndex(settings[1], true);
        accentChoice = new ChoiceGroup(
                Dict.uiTexts[27],
                ChoiceGroup.EXCLUSIVE, accentOptions, null);
        accentChoice.setSelectedIndex(settings[2], true);
        lengthChoice = new ChoiceGroup(
                Dict.uiTexts[33],
                ChoiceGroup.EXCLUSIVE, lengthOptions, null);
        lengthChoice.setSelectedIndex(settings[3], true);
        // Career flag parsing
        flagChoice = new ChoiceGroup(
                Dict.uiTexts[36],
                ChoiceGroup.EXCLUSIVE, flagOptions, null);
        flagChoice.setSelectedIndex(settings[4], true);
        // Search through word alternatives
        altChoice = new ChoiceGroup(
                Dict.uiTexts[42],
                ChoiceGroup.EXCLUSIVE, altOptions, null);
        altChoice.setSelectedIndex(settings[5], true);

        // Add all above to display
        form.append(modeChoice);
        form.append(languageChoice);
        form.append(lengthChoice);
        // Accent choice only for German dictionaries
        if (dict.config.lang1Name.equals("DE") ||
            dict.config.lang2Name.equals("DE")) {
            // The accent group is always created and read back in commandAction even when it is
            // not shown, so settings[2] keeps its stored value for non-German dictionaries.
            form.append(accentChoice);
        }
        form.append(flagChoice);
        form.append(altChoice);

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
                    // Reading speed is low, so use the second list length option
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
            savedMode = this.getLanguage();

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
     * Get WordList display mode setting.
     * 0: 8, 1: 0, 2: 16
     * @return display mode, 0 if unknown
     */
    public final int getWordBits() {
        int bits = 0;

        // Maps choice index to bits: index 0 gives 8, 1 gives 0, 2 gives 16. Any other stored
        // value also gives 0.
        switch (settings[0]) {
            case 0:
                bits = 8;
                break;
            case 1:
                bits = 0;
                break;
            case 2:
                bits = 16;
                break;
        }
        return bits;
    }

    /**
     * Get accent mode.
     * @return accent mode
     */
    public final int getAccentMode() {
        return (int)settings[2];
    }

    /**
     * Get selected language.
     * @return language, 0: English, 1: Czech, 2: German
     */
    private byte getLanguage() {
        return settings[1];
    }

    /**
     * Test list length setting.
     *  0: Default
     *  1: Shorter
     * @return true if default list length is used
     */
    public final boolean isDefaultLength() {
        return settings[3] == 0;
    }

    /**
     * Test career flag parsing setting.
     * @return true if career flag parsing enabled
     */
    public final boolean isFlagEnabled() {
        return settings[4] == 1;
    }

    /**
     * Test search through word alternatives setting.
     * @return true if search through word alternatives enabled
     */
    public final boolean isAltEnabled() {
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
            settings[0] = (byte)modeChoice.getSelectedIndex();
            settings[1] = (byte)languageChoice.getSelectedIndex();
            settings[2] = (byte)accentChoice.getSelectedIndex();
            settings[3] = (byte)lengthChoice.getSelectedIndex();
            settings[4] = (byte)flagChoice.getSelectedIndex();
            settings[5] = (byte)altChoice.getSelectedIndex();

            // Save settings at this point
            saveSettings();

            // Set new language
            this.applyLanguage();

            // if language changed
            if (this.getLanguage() != savedMode) {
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
            // default for flag parsing.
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
