import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Chunk input system.
 * Provide chunked input by data files from resources. Files are consecutively
 * numbered starting from 1 up to the last file.
 */
public final class ChunkedInput {
    // Data files
    public int blockSize, // chunk size
               lang1End, // last file of the first data part
               lang2End; // last file of the second data part

    // pointers
    public InputStream stream = null; // current input stream
    public int position = 0; // current position
    public int fileIndex = 0, // index of current file
               blockOffset = 0; // seek and read offset

    public byte[] buffer = null; // buffer for fill() method

    /**
     * Bytes read while keepHistory is set; read() returns them again
     * once keepHistory is cleared.
     */
    private Vector history = new Vector();
    public boolean keepHistory = false;

    /**
     * Constructor.
     * @param dict reference
     */
    public ChunkedInput(Dict dict) {

        // Compute block size constant
        blockSize = dict.config.dataFileSize;

        // Buffer for skipping forward within a block
        buffer = new byte[blockSize];

        // Get data file index bounds
        lang1End = dict.config.lang1End;
        // read() stops at the end of file lang1End or lang2End, so the two data parts are never
        // read across their boundary.
        lang2End = dict.config.lang2End;
    }

    /**
     * Fill buffer with data from input stream.
     * @param stream current stream
     * @param num number of data to read (offset)
     * @throws java.io.IOException
     */
    private void fill(InputStream stream, int num) throws IOException {
        // A read may return fewer bytes than asked for, so read until num bytes are consumed
        int read;
        while (num > 0 && (read = stream.read(buffer, 0, num)) > 0)
            num -= read;
    }

    /**
     * Seek to character position specified.
     * @param pos absolute position of character
     */
    public final void seek(int pos) {
        try {
            // Position maps to file and offset by block size. Example with blockSize 1000: pos
            // 2500 gives offset 500 in file 3.
            int offset = pos % blockSize; // offset in block
            int file = (pos - offset)/blockSize + 1; // 1-based index

            // If block is same and position needs to be forwarded
            if (file == fileIndex && offset > blockOffset) {
                // The skip reads into buffer, which holds one block, so offset - blockOffset
                // always fits.
                fill(stream, offset - blockOffset);

                // Save character position
                blockOffset = offset;
                position = pos;
            // Otherwise set new stream
            } else {
                // Save character position
                fileIndex = file;
                blockOffset = offset;
                position = pos;

                // close previous input stream
                if (stream != null) {
                    stream.close();
                }

                // open new input stream
                stream = getClass().getResourceAsStream(Integer.toString(fileIndex));

                // Fill buffer to make seek correction
                fill(stream, blockOffset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skip some bytes.
     * @param num number of byte to skip
     */
    public final void skip(int num) {
        seek(position + num);
    }

    /**
     * Read one byte.
     * @return -1 if eof, byte read otherwise
     */
    public final int read() {
        int _data;

        try {
            // Return data from history only if keepHistory is disabled
            if (!keepHistory && history.size() > 0) {
                _data = ((IntBox)history.elementAt(0)).value;
                history.removeElementAt(0);

                // Return data from history
                return _data;
            }

            // Return -1 if no stream or eof
            if (stream == null) return -1;

            // Try reading the stream
            if ((_data = stream.read()) == -1) {

                // Check for end
                if (lang1End == fileIndex ||
                    lang2End == fileIndex) return -1;

                // New stream
                fileIndex ++;
                // Crossing into the next file restarts the block offset while position keeps
                // counting across files.
                blockOffset = 0;

                // Close old stream
                if (stream != null) {
                    stream.close();
                }

                // Open new file
                stream = getClass().getResourceAsStream(Integer.toString(fileIndex));

                // read data from the new stream
                _data = stream.read();                
            }

            // Update position
            position ++;
            blockOffset ++;

            // Save byte read in history
            if (keepHistory) {
                // Each byte is boxed because Vector holds only objects.
                history.addElement(new IntBox(_data));
            }

            // return byte read
            return _data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If execution reaches here, something is wrong
        return -1;
    }

    /**
     * Clear history.
     */
    public final void clearHistory() {
        history.removeAllElements();
    }

    /**
     * Reset dictionary data.
     */
    public final void reset() {
        try {
            clearHistory();

            if (stream != null) {
                stream.close();
                stream = null;
            }

            position = 0;
            // fileIndex 0 matches no real 1-based file, so the next seek always opens a fresh
            // stream.
            fileIndex = 0;
            blockOffset = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
