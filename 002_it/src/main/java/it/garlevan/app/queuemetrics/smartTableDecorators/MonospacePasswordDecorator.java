/*
 * Renders a password cell in the same monospaced, scrollable block as MonospaceDecorator, muting
 * the text with an extra class when the row is marked hidden. The hidden flag is always read from
 * column 4, whatever column is being decorated.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

public class MonospacePasswordDecorator implements TpfCellDecoratorInterface {
    @Override
    public String decorate( LTable lt, int y, int x, String col_width ) throws TechException {
        final String password = lt.getS( y, x );
        // Case-sensitive exact match, so "hidden" or " HIDDEN" does not count as hidden.
        final boolean isHiddenPassword = lt.getS( y, 4 ).equals( "HIDDEN" );
        return Str.str(
                "<td style='width: ", col_width, ";'><div class='Q-monospaced-text Q-overflow-auto qm-scrollbar",
                (isHiddenPassword ? " L-tertiary-text" : ""), "'>", escapeHtml( password ), "</div></td>\n"
        );
    }

    /**
     * Turns &, <, >, " and ' into entities; null comes back as null.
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
