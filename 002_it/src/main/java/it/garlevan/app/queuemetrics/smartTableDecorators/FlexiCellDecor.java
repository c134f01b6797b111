/*
 * Formats one cell by the rules in a CellInfo. The contents type decides how the raw cell text is
 * converted, and the alignment decides the td's text-align. genCellText does the conversion with
 * the dtl and oLDec fields inherited from InternationalizedDecor, and genCellHtml wraps the
 * result. Only the default branch of the conversion applies HTML escaping.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellAlignment;
import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellContents;
import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellInfo;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Date;

public class FlexiCellDecor extends InternationalizedDecor {

    /**
     * Set once by the constructor; its contents and aignment fields drive every decorate call.
     */
    CellInfo myRules = null;

    public FlexiCellDecor(final CellInfo pInfo) {
        myRules = pInfo;
    }

    public String decorate(final LTable lt, final int r, final int c, final String width) throws TechException {

        // The text is converted first and then wrapped, so the alignment never affects the
        // formatting.
        return genCellHtml(genCellText(lt, r, c, myRules.contents),
                           myRules.aignment, width);
    }

    private String genCellText(final LTable lt, final int r, final int c, final CellContents contenuto) {


        String ris = lt.getS(r, c);

        switch (contenuto) {
            case NUMBER:
                ris = dtl.getNumber(U.cint(ris));
                break;
            case DECIMAL_NUMBER:
                ris = dtl.getNumber(U.cfloat(ris));
                break;
            // The raw value is treated as a fraction: 0.25 is multiplied to 25 before formatting,
            // and then a % sign is added.
            case PERCENTAGE:
                ris = dtl.getNumber(100f * U.cfloat(ris)) + "%";
                break;
            // Both date branches read the cell through toDt, so the text must follow its pattern.
            case DATE_TIME:
                ris = dtl.getDateComplete(toDt(ris));
                break;
            case DATE_TIME_SHORT:
                ris = dtl.getDateCompleteShort(toDt(ris));
                break;
            case HHMMSS:
                ris = dtl.getHMSduration(U.cint(ris));
                break;
            case LOCALIZABLE_TEXT:
                ris = oLDec.k(ris);
                break;
            // Any contents type not listed above is HTML-escaped here.
            default:
                ris = escapeHtml(ris);
                break;
        }
        return ris;
    }

    /**
     * Maps < > & " ' to entities and copies every other character; null comes back as null.
     */
    private static String escapeHtml(final String s) {
        if (s == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(s.length());
        for (final char ch : s.toCharArray()) {
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Cell text must follow this pattern, with a dot between the date and the time.
     */
    private Date toDt(final String pD) {
        return U.stringToDate(pD, "yyyy-MM-dd.HH:mm:ss");
    }

    private String genCellHtml(final String contents, final CellAlignment alignment, final String width) {
        StringBuilder ris = new StringBuilder();

        String align = "left";

        switch (alignment) {
            case CENTER:
                align = "center";
                break;
            case RIGHT:
                align = "right";
                break;
            default:
                break; // resta "left"
        }


        // For a width of 10% and RIGHT, this produces a td with style 'width: 10%; text-align:
        // right;' around the contents.
        ris.append(" <td class='stData' ")
                .append(" style='width: ").append(width).append("; text-align: ").append(align).append(";'>")
                .append(contents).append("</td>\n");


        return ris.toString();
    }

}
