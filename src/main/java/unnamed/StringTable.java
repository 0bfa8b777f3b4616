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

    public final String getEntry(final int n) {
        String s = null;
        if (n >= 0 && n < this.entries.length) {
            s = (String)this.entries[n];
        }
        return s;
    }

    public static StringTable load(final String s, final InputStream inputStream, final String s2) throws IOException {
        final Vector<Object> vector = new Vector<Object>();
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            int n = 0;
            int read;
            while ((read = inputStream.read()) != -1 || byteArrayOutputStream.size() > 0) {
                if (read != 10 && read != 13 && read != -1) {
                    byteArrayOutputStream.write(read);
                }
                else {
                    final String string = byteArrayOutputStream.toString();
                    final int index;
                    if ((index = string.indexOf(61)) != -1) {
                        if (!string.substring(0, index).equals(String.valueOf(n))) {
                            throw new IOException(new StringBuffer().append("Index not sequential: ").append(string.substring(0, index)).toString());
                        }
                        String s3;
                        if ((s3 = string.substring(index + 1).trim()).startsWith("@")) {
                            vector.addElement(new String(readResource(s3.substring(1), s2)));
                        }
                        else {
                            if (s3.startsWith("\\@")) {
                                s3 = s3.substring(1);
                            }
                            vector.addElement(s3);
                        }
                        ++n;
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
        return new StringTable(s, array);
    }

    private static byte[] readResource(final String s, final String s2) throws IOException {
        InputStream resourceAsStream;
        if (s.startsWith("/")) {
            resourceAsStream = new StringTable().getClass().getResourceAsStream(s);
        }
        else {
            resourceAsStream = new StringTable().getClass().getResourceAsStream(new StringBuffer().append(s2).append(s).toString());
        }
        if (resourceAsStream == null) {
            throw new IOException(new StringBuffer().append("Resource can't be open: ").append(s).toString());
        }
        final byte[] b = new byte[1024];
        final ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        int read;
        try {
            while ((read = resourceAsStream.read(b)) >= 0) {
                byteArrayOutputStream2.write(b, 0, read);
            }
        }
        finally {
            resourceAsStream.close();
        }
        return byteArrayOutputStream2.toByteArray();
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
