/*
 * Reads the bundled resource config.cfg as name=value lines and stores each recognised setting in
 * public fields that the rest of the program reads. load consumes the stream byte by byte with a
 * two-state parser: it collects a name until the first '=', then a value until a line feed, and
 * hands each completed pair to applySetting. While parsing, it keeps a running weighted character
 * sum of every line. A line named "sections" must equal the sum of the lines before it, or load
 * throws after reading the whole file.
 */
import java.io.IOException;
import java.io.InputStream;

public final class Config
{
    public int lang1End = 0;
    public int lang2End = 0;
    public String lang1Name = new String();
    public String lang2Name = new String();
    public boolean lang1Notes = false;
    public boolean lang2Notes = false;
    public int wordCount = 0;
    /**
     * Compared in Dict.initialize with the sum of the two index checksums to decide whether the
     * promo flag is set.
     */
    public long indexChecksum;
    /**
     * Stays a string; no numeric parsing is done on it.
     */
    public String jarSize = "0";
    public String dictId;
    public int dataFileSize;

    /**
     * The argument is ignored, so every field keeps its default until load runs.
     */
    public Config(Dict midlet)
    {
    }

    public final void load() throws DictException
    {
        int thisByte;
        char thisChar;
        // An int, so the weighted sum can wrap on large input; the comparison with the parsed long
        // widens it back to long.
        int internalChecksum = 0;
        // Becomes true when a "sections" line matches and is never reset, so one matching line
        // anywhere is enough.
        boolean csnok = false;

        InputStream is = getClass().getResourceAsStream("config.cfg");
        if (is == null)
            throw new DictException("Cannot open config.cfg");
        StringBuffer optionName;
        StringBuffer optionValue;
        final int OPTIONNAME = 1;
        final int OPTIONVALUE = 2;
        int state = OPTIONNAME;

        optionName = new StringBuffer();
        optionValue = new StringBuffer();

        for (;;)
        {
            try {
                thisByte = is.read();
                // The stream is closed here on end of input; the loop exits just after the try
                // block.
                if (thisByte == -1) is.close();
            }
            catch (IOException e) {
                throw new DictException("Cannot read config.cfg: " + e.toString());
            }
            if (thisByte == -1) break;

            // Each byte becomes one char, so a multi-byte UTF-8 character turns into several
            // separate chars.
            thisChar = (char)thisByte;

            if (state == OPTIONNAME)
            {
                // Only the first '=' on a line switches state; later '=' characters fall into the
                // value branch and are kept.
                if (thisChar == '=')
                {
                    state = OPTIONVALUE;
                    continue;
                }
                // A line with no '=' keeps appending to the name, line feed included, so it merges
                // with the name on the next line.
                optionName.append(thisChar);
            }

            if (state == OPTIONVALUE)
            {
                // Only a line feed (10) ends a value; a carriage return stays part of it, and a
                // last line with no trailing line feed is never applied or checked.
                if (thisChar == (char)10)
                {
                    state = OPTIONNAME;

                    {
                        final String name = optionName.toString();
                        final String value = optionValue.toString();

                        if (name.equals("sections"))
                        {
                            // Checks the sum of every line read so far, so lines after a
                            // "sections" line are not covered by it.
                            if (internalChecksum == Long.parseLong(value))
                                csnok = true;
                        }
                        else
                        {
                            // Each char is weighted by its position, starting at 0. Example: name
                            // "ab" adds 0*'a' + 1*'b' = 98, and value "12" adds 0*'1' + 1*'2' =
                            // 50, giving 148 in total.
                            for (int i = 0; i < name.length(); i++)
                                internalChecksum += i * name.charAt(i);
                            for (int i = 0; i < value.length(); i++)
                                internalChecksum += i * value.charAt(i);
                        }
                    }

                    // The "sections" line is passed on too, but no key in applySetting matches it.
                    applySetting(optionName.toString(), optionValue.toString());
                    // Clears both buffers so they can be reused for the next line.
                    optionName.delete(0, optionName.length());
                    optionValue.delete(0, optionValue.length());
                }
                else
                {
                    optionValue.append(thisChar);
                }
            }
        }

        // Reached when no "sections" line matched, including a file that has none at all.
        if (!csnok) throw new DictException("Cannot read config.cfg: csnok");
    }

    /**
     * Unknown names are ignored. A non-numeric value for a numeric key throws
     * NumberFormatException, which is unchecked and is not wrapped in DictException.
     */
    private void applySetting(String name, String value)
    {
        if (name.equals("lang1end")) 
            lang1End = Integer.parseInt(value);
        if (name.equals("lang2end")) 
            lang2End = Integer.parseInt(value);
        if (name.equals("words")) 
            wordCount = Integer.parseInt(value);
        if (name.equals("lang1"))
            lang1Name = value;
        if (name.equals("lang2"))
            lang2Name = value;
        if (name.equals("lang1notes"))
            lang1Notes = value.equals("true");
        if (name.equals("lang2notes"))
            lang2Notes = value.equals("true");

        if (name.equals("indexcc"))
            indexChecksum = Long.parseLong(value);
        if (name.equals("dictid"))
            dictId = value;
        if (name.equals("jarsize"))
            jarSize = value;
        if (name.equals("datafilesize"))
            dataFileSize = Integer.parseInt(value);
    }
}
