/*
 * Renders a marker's label in a cell whose text color comes from an integer color column, preceded
 * by a small square swatch of the same color. The label is HTML-encoded by seTextToPlainHtml
 * before it is placed in the cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.markers;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Displays the message for the "marker" in a decorated way, using a color
 * to indicate the "kind" of marker as a prefix to the message.
 */
public class MarkerMessageDecor extends InternationalizedDecor {

    private int colorCol = 0;
    private static final StringEncoder seTextToPlainHtml = new StringEncoder("<>\n", true) {

        @Override
        public void encodeChar(StringBuilder sb, char inChar) {
            // Angle brackets become entities and each newline becomes <br>, so "a<b", a newline
            // and "c" render as a&lt;b<br>c.
            switch (inChar) {
                case '<' :
                    sb.append("&lt;");
                    break;
                case '>' :
                    sb.append("&gt;");
                    break;
                case '\n' :
                    sb.append("<br>");
                    break;
                default :
                    sb.append("?-").append(inChar).append("-");
            }

        }
    };

    public MarkerMessageDecor(int colorCol) {
        this.colorCol = colorCol;
    }

    @Override
    public String decorate(final LTable ltTable, final int iRow, final int iColumn, String stWidth) throws TechException {
        String stMarkerLabel = ltTable.getS(iRow, iColumn);
        // The color integer is printed as at least six lowercase hex digits, zero-padded: 255
        // gives 0000ff and 16711680 gives ff0000, and this value is used for both the text color
        // and the swatch.
        String stColor = String.format("%06x", ltTable.getI(iRow, colorCol));
        return "  <td class='stData' style='width: " + stWidth + "; color:#" + stColor + "; '>" +
               "<div style='background-color:#" + stColor + "; width:0.5rem; height:0.5rem; display: inline-block; margin-right: 0.5rem;' ></div>" +
               seTextToPlainHtml.process(stMarkerLabel) +
               "</td>\n";
    }

}
