package it.garlevan.app.queuemetrics.xmlrpc.json.lookup;

/**
 * The form in which phone numbers are compared and looked up (known_numbers.normalized_number):
 * the digits only, so "+39 (02) 123-456" and "39 02 123456" both give "3902123456".
 */
public class NumberNormalizer {

    /**
     * Null gives "".
     */
    public static String normalize(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : number.toCharArray()) {
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
