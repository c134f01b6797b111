/*
 * Renders the cell text HTML-escaped inside a monospaced, scrollable block, so long values scroll
 * instead of widening the table.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class MonospaceDecorator implements TpfCellDecoratorInterface {
    
    /**
     * No stdData class or alignment is set; styling comes from the inner div classes.
     */
    public String decorate( LTable lt, int y, int x, String numcols ) throws TechException {
        final String content = lt.getS( y, x );
        // Str.str joins its arguments in order. The content is escaped first, so markup in the
        // cell is shown literally.
        return Str.str(
                "<td style='width: ", numcols, ";'><div class='Q-monospaced-text Q-overflow-auto qm-scrollbar'>", escapeHtml( content ), "</div></td>\n"
        );
    }

    /**
     * Escapes & < > " and ', so a<b becomes a&lt;b. null is returned as null.
     */
    private static String escapeHtml( String s ) {
        if( s == null ) return null;
        StringBuilder sb = new StringBuilder( s.length() );
        for( char c : s.toCharArray() ) {
            switch( c ) {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }
}
