package unnamed;

import java.util.Vector;

/**
 * Class dedicated to wrapping texts.
 */
public final class TextWrapper {
    
    /**
     * Used to check the max number of pixels that is possible to use per line.
     */
    private static char measureChar = 'W';

    
    /**
     * Finds the first occurrence of the character '|' within the given boundaries of the given array of characters.
     *
     * @param chars The text to be searched.
     * @param endLine The delimiter character (not used; '|' is always searched).
     * @param begin The initial index of the given text.
     * @param length The maximum length of the text.
     * @return The index of the first occurrence of the character '|', or -1 if there is none.
     */
    private static int findBar(char[] chars, char endLine, int begin, int length) {
        for(int i = begin; i < chars.length && i < begin + length; i++) {
            if(chars[i] == '|') return i;
        }
        
        return - 1;
    }
    
    
    /**
     * Wraps a given text according to a given width.
     *
     * @param text The text to be wrapped.
     * @param fontSize The font size of the text.
     * @param width The maximum number of pixels per row.
     * @return A <code>Vector</code> with the wrapped rows of the text.
     */
    public static Vector wrapText(String text, byte fontSize, int width) {
        final String etcChars = "\t\r";
        
        Vector v = new Vector();
           char[] c = text.toCharArray();

        // NC is how many of the widest character fit on one line, and it is at least 1. Example:
        // width 100 with LW 10 gives NC 10.
        final int LW = FontRenderer.charWidth(measureChar, fontSize);
        final int NC = Math.max(1, width / LW);

        int x = 0;
           // Empty text makes z 0, so the loop never runs and an empty Vector is returned.
           for (int z=Math.max(Math.min(c.length - 1, 0 + NC), 0); z<c.length; z=x)
        {
            if(z > c.length) z=c.length;
            
            int w = -1;
            String s = "";
            int end = z;
            int e;
            
            for (e = z; e<c.length; e++)
            {
                // The character-width estimate is tried first; otherwise the text is measured.
                if (!((e-x)*LW<width || FontRenderer.measureText(new String(c), fontSize)<width)) break;

                char ar = c[e];
                   
                // Replace etc. characters with spaces, also in the array.
                if(etcChars.indexOf(ar) > -1) {
                    // Tabs and carriage returns are overwritten in c itself, so the emitted rows
                    // contain spaces in their place.
                    c[e] = ' ';
                    ar = ' ';
                }
                // w keeps the last break candidate, and a '|' ends the row at once.
                if (ar == ' ' || ar == '|')
                {
                    w = e;
                    if(ar == '|') break;
                }
                end++;
            }
               
               // Reaching the end of the text, or stopping on a separator, makes that position the
               // break.
               if (e == c.length || c[e] == ' ' || c[e] == '|')
               {
                w = e;
            }
               
            if (w != -1)
            {
            // An earlier '|' between the row start and w takes precedence, so a bar always ends
            // its row.
            int bar = findBar(c, '|', x, w-x);
            if (bar > -1 && bar < w) w = bar;

                s=new String(c,x,w-x);
                // Skipping one character drops the separator from both rows.
                x=w+1;
            } else {
                 // If no separator was found going forward, this searches back toward the row
                 // start for the last one.
                 for(int back = z; w==-1&&back>=x; back--)
                 {
                    char ar = c[back];
                    if (ar==' ' || ar=='|' || ar=='\t')
                    {
                        w = back;
                        int bar = findBar(c, '|', x, back-x);
                        if (bar > -1 && bar < w) w = bar;
                        s=new String(c, x, w-x);
                        x=w+1;
                    }
                 }
                   
                 // If there is no separator at all, the row is cut at end, so a word wider than
                 // the line is split.
                 if(w==-1)
                 {
                if(end <= 0) end=1;
            s = new String(c, x, end-x);
            x = end;
                 }
            }
            v.addElement(s);
        }
        
        return v;
    }
}
