/*
 * URL-decodes strings, using UTF-8 unless told otherwise; null input returns null.
 */
package ch.garlevan.app.queuemetrics.svc.general;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * UTF-8 compatible utils
 */
public class TpfUtils {

    public static String decodeURIComponent(String s) {
        return decodeURIComponent(s, "UTF-8");
    }


    public static String decodeURIComponent(String s, String enc) {
        if (s == null) {
            return null;
        }

        String result = null;

        try {
            // Besides resolving percent escapes, URLDecoder turns plus signs into spaces, so "a+b"
            // becomes "a b".
            result = URLDecoder.decode(s, enc);
        } catch (UnsupportedEncodingException e) {
            // If the encoding name is unsupported, the input comes back undecoded.
            result = s;
        }

        return result;
    }

}
