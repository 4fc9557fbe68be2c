/*
 * Converts between text and percent-encoded UTF-8. toUtf8String escapes spaces and non-ASCII
 * characters as %XX bytes, and unescape turns %XX pairs and '+' back into bytes and rebuilds
 * multi-byte UTF-8 sequences into chars; the two methods share no state.
 */
package com.example.soundproject.http.tool;

import android.util.Log;

import java.util.Locale;

public class URLtoUTF8
{
    private static final String TAG="URLtoUTF8";

    /**
     * ASCII characters other than space are copied as-is. For example, 'é' encodes to bytes C3 A9
     * and is written as %C3%A9, and a space becomes %20. If getBytes throws, that character is
     * dropped.
     */
    public static String toUtf8String(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0 && c <= 127 && c != ' ') {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    b = String.valueOf(c).getBytes("utf-8");
                } catch (Exception ex) {
                    Log.d(TAG,ex.toString());
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    // Java bytes are signed, so 0xC3 reads as -61; adding 256 restores 195 before
                    // hex formatting.
                    if (k < 0)
                        k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase(Locale.getDefault()));
                }
            }
        }
        return sb.toString();
    }

    public static String unescape(String src) {
        StringBuffer tmp = new StringBuffer();
        int l=src.length();
        // These hold the number of continuation bytes still expected and the code-point bits
        // gathered so far for the current multi-byte sequence.
        int lastWideChar=-1;
        int parityWideChar=0;
        for (int pos = 0; pos < l; pos++) {
            int ch = src.charAt(pos);
            if (ch == '%') {
                // two hex digits follow the percent sign
                char hi = src.charAt(++pos);
                // A '%' within the last two characters makes charAt throw
                // StringIndexOutOfBoundsException.
                int high = Character.isDigit(hi) ? hi - '0' : Character.toLowerCase(hi) + 10 - 'a';
                high = high & 0xf;
                char lo = src.charAt(++pos);
                int low = Character.isDigit(lo) ? lo - '0' : Character.toLowerCase(lo) + 10 - 'a';
                ch = high << 4 | (low & 0xf);
            } else if (ch == '+') {
                ch = ' ';
            }
            // decode the UTF-8 byte sequence
            if((0xC0&ch)==0x80) {
                // A continuation byte (10xxxxxx) adds its low six bits. For example, %C3 sets one
                // pending byte with bits 0x03, then %A9 gives 0x03<<6 | 0x29 = 0xE9, which is
                // appended as 'é' once the count reaches zero.
                parityWideChar = (parityWideChar << 6) | (0x3f & ch);
                if ((--lastWideChar) == 0)
                    tmp.append((char) parityWideChar);
            }
            else if((0x80 & ch) == 0)
            {
                tmp.append((char) ch);
            }
            else if(0xC0 == (0xE0 & ch))
            {
                lastWideChar = 1;
                parityWideChar = 0x1f & ch;
            }
            else if(0xE0 == (0xF0 & ch))
            {
                lastWideChar = 2;
                parityWideChar = 0x0f & ch;
            }
            else if(0xF0 == (0xF8 & ch))
            {
                lastWideChar = 3;
                parityWideChar = 0x07 & ch;
            }
            else if(0xF8 == (0xFC & ch))
            {
                lastWideChar = 4;
                parityWideChar = 0x03 & ch;
            }
            else
            {
                lastWideChar = 5;
                parityWideChar = 0x01 & ch;
            }
        }
        return tmp.toString();
    }
}
