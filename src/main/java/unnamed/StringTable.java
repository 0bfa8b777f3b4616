/*
 * Builds an indexed string table from a stream of "N=value" lines and serves entries by index.
 * load splits the stream into lines, checks that keys run 0, 1, 2 without gaps, and stores each
 * value; "@path" values are replaced by class-resource contents read through readResource.
 * toString dumps the entries one per line.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class StringTable
{
    private String name;
    private Object[] entries;

    private StringTable() {
    }

    private StringTable(final String name, final Object[] entries) {
        this.name = name;
        this.entries = entries;
    }

    /**
     * An out-of-range index gives null rather than an exception.
     */
    public final String getEntry(final int index) {
        String entry = null;
        if (index >= 0 && index < this.entries.length) {
            entry = (String)this.entries[index];
        }
        return entry;
    }

    /**
     * The given stream and the buffer are both closed when loading ends, even on error, so the
     * caller must not reuse inputStream.
     */
    public static StringTable load(final String name, final InputStream inputStream, final String resourcePrefix) throws IOException {
        final Vector<Object> vector = new Vector<Object>();
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            int lineIndex = 0;
            int read;
            // The loop keeps going at end of stream while the buffer holds bytes, so a last line
            // without a newline is still parsed.
            while ((read = inputStream.read()) != -1 || byteArrayOutputStream.size() > 0) {
                // CR and LF each end a line; CRLF yields an empty second line, which has no '='
                // and is skipped.
                if (read != '\n' && read != '\r' && read != -1) {
                    byteArrayOutputStream.write(read);
                }
                else {
                    final String line = byteArrayOutputStream.toString();
                    final int index;
                    // Lines without '=' are skipped and do not use up an index.
                    if ((index = line.indexOf('=')) != -1) {
                        // The key must equal the expected number's decimal text exactly, so "01=x"
                        // or "0 =x" as the first entry throws.
                        if (!line.substring(0, index).equals(String.valueOf(lineIndex))) {
                            throw new IOException(new StringBuffer().append("Index not sequential: ").append(line.substring(0, index)).toString());
                        }
                        String value;
                        // Values are trimmed. "@name" is replaced by the resource's bytes decoded
                        // with the platform default encoding, and a leading "\@" escapes a literal
                        // @.
                        if ((value = line.substring(index + 1).trim()).startsWith("@")) {
                            vector.addElement(new String(readResource(value.substring(1), resourcePrefix)));
                        }
                        else {
                            if (value.startsWith("\\@")) {
                                value = value.substring(1);
                            }
                            vector.addElement(value);
                        }
                        ++lineIndex;
                    }
                    byteArrayOutputStream.reset();
                }
            }
        }
        finally {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        final Object[] array = new Object[vector.size()];
        vector.copyInto(array);
        return new StringTable(name, array);
    }

    /**
     * Paths starting with '/' are used as given; others get resourcePrefix in front, so prefix
     * "/res/" with "help.txt" reads "/res/help.txt". A missing resource throws IOException.
     */
    private static byte[] readResource(final String path, final String resourcePrefix) throws IOException {
        InputStream resourceAsStream;
        if (path.startsWith("/")) {
            resourceAsStream = new StringTable().getClass().getResourceAsStream(path);
        }
        else {
            resourceAsStream = new StringTable().getClass().getResourceAsStream(new StringBuffer().append(resourcePrefix).append(path).toString());
        }
        if (resourceAsStream == null) {
            throw new IOException(new StringBuffer().append("Resource can't be open: ").append(path).toString());
        }
        final byte[] b = new byte[1024];
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int read;
        try {
            while ((read = resourceAsStream.read(b)) >= 0) {
                byteArrayOutputStream.write(b, 0, read);
            }
        }
        finally {
            resourceAsStream.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append("Contents of resource bundle: ").append(this.name).append("\n").toString());
        for (int i = 0; i != this.entries.length; ++i) {
            sb.append(i);
            sb.append('=');
            sb.append(this.entries[i]);
            sb.append('\n');
        }
        return sb.toString();
    }
}
