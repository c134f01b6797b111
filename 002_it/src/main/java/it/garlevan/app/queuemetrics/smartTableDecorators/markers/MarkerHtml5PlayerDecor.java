/*
 * Renders a play-button cell for rows whose recording can be played in the browser. The
 * constructor maps each recording name (column 0) to a distributable URL (column 1), keeping only
 * rows whose column 4 is above zero. decorate looks up the row's name in column 2 and, on a hit,
 * emits a startPlayerInner JavaScript link carrying the name, the URL and the seek time from
 * column 4, with both strings escaped into single-quoted JavaScript literals by seTextToJsAttr.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.app.queuemetrics.smartTableDecorators.IconLib;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.HashMap;
import java.util.Map;

public class MarkerHtml5PlayerDecor extends InternationalizedDecor {

    /** Serves for converting filenames to true URLs for playback */
    Map<String, String> mNamesUrls = new HashMap<String, String>();

    /** Converts text to Quoted JavaScript atom */
    public static final StringEncoder seTextToJsAttr = new StringEncoder("'\"\t\n\r\\<>&%", true) {

        @Override
        public void encodeChar(StringBuilder sb, char inChar) {
            // Quotes become backslash escapes and HTML-significant characters become \x hex
            // escapes, so the literal can sit inside the double-quoted href without ending it; for
            // example it's becomes it\'s and a double quote becomes \x22.
            switch (inChar) {
                case '\t' :
                    sb.append("\\t");
                    break;
                case '\n' :
                    sb.append("\\n");
                    break;
                case '\r' :
                    sb.append("\\r");
                    break;
                case '\\' :
                    sb.append("\\\\");
                    break;
                case '\'' :
                    sb.append("\\'");
                    break;
                case '"' :
                    sb.append("\\x22");
                    break;
                case '<' :
                    sb.append("\\x3c");
                    break;
                case '>' :
                    sb.append("\\x3e");
                    break;
                case '&' :
                    sb.append("\\x26");
                    break;
                case '%' :
                    sb.append("\\x25");
                    break;
                // Reached for a character with no case above, which is written as ?-c-.
                default :
                    sb.append("?-").append(inChar).append("-");
            }

        }
    };
    /** Shorthand for using seTextToJsAttr: append as single-quoted, followed by the suffix */
    public static void sq(StringBuilder sb, String toBeEncoded, String suffix) {
        // For example, sq(sb, "a'b", ", ") appends 'a\'b', to the builder.
        sb.append("'");
        sb.append(seTextToJsAttr.process(toBeEncoded));
        sb.append("'");
        sb.append(suffix);
    }


    public MarkerHtml5PlayerDecor(LTable bulkWithAudioFlags) {
        for (int i=0; i<bulkWithAudioFlags.numRows(); i++) {
            int accessible = bulkWithAudioFlags.getI(i, 4);
            if (accessible > 0) {
                String remotefNm = bulkWithAudioFlags.getS(i, 0);
                String distribfNm = bulkWithAudioFlags.getS(i, 1);
                // If a name appears in several accessible rows, the URL from the last such row
                // wins.
                mNamesUrls.put(remotefNm, distribfNm);
            }
        }
    }

    @Override
    public String decorate(LTable ltTable, int iRow, int iColumn, String stWidth) throws TechException {
        String stRecordingName = ltTable.getS(iRow, 2);
        // Without a playable recording the cell holds a non-breaking space instead of a button.
        String stInnerButton = "&nbsp;";
        if (mNamesUrls.containsKey(stRecordingName)) {
            String stDistribUrl = mNamesUrls.get(stRecordingName);
            int iSeekTime = ltTable.getI(iRow, 4);
            StringBuilder sb = new StringBuilder();
            // Produces, for example, javascript:startPlayerInner('rec', 'url', 30 ); with the seek
            // time written unquoted as an integer.
            sb.append("<a href=\"javascript:startPlayerInner(");
            sq(sb, stRecordingName, ", ");
            sq(sb, stDistribUrl, ", ");
            sb.append(iSeekTime).append(" );\">").append(IconLib.imgIcon("/img/icons_silk/control_play_blue.png", stRecordingName)).append("</a>");
            stInnerButton = sb.toString();
        }
        return "  <td class='stData' style='width: " + stWidth + ";'><center>" + stInnerButton + "</center></td>\n";
    }

}
