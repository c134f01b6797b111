/*
 * Shows the number of agents in a time band, and colors it red when it differs from the seconds
 * worked in the band divided by the band length. Example with multiplier 1: 5400 seconds gives
 * 1.5, so a count of 2 turns red with a tooltip showing 1.5 to four decimals. A count of 0 shows
 * "-" and skips the check.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

public class HourlyAvailableAgentsDecor extends InternationalizedDecor {

    /**
     * Column offset from x to the seconds value, fixed at construction.
     */
    private final int K;
    private int timeBandMultiplier = 1;

    /**
     * @param	k	offset from the decorated column to the column where the seconds in the
     *            		decorated band of time have been put
     */
    public HourlyAvailableAgentsDecor( int k ) {
        this.K = k;
    }

    /**
     * Chained setter. Example: 2 makes the band 7200 seconds, so 7200 seconds matches exactly one
     * agent.
     */
    public HourlyAvailableAgentsDecor withTimeBandMultiplier( int multiplier ) {
        this.timeBandMultiplier = multiplier;
        return this;
    }

    public String decorate( LTable lt, int y, int x, String numcols ) throws TechException {

        int agents = lt.getI( y, x );
        int secondsInTimeBand = lt.getI( y, x + K );
        int secondsForTimeBand = 3600 * timeBandMultiplier;       // Default is 3600 (1 hour), scaled by the time band multiplier
        String ris = "-";
        String style = "";
        String title = "";
        // Zero agents skips the division and the comparison, leaving the placeholder "-".
        if( agents != 0 ) {
            float tInTimeBand = (float)secondsInTimeBand / (float) secondsForTimeBand;
            if( !floatEq( tInTimeBand, agents ) ) {
                style = "color: red";
                title = "title = '" + FA.formattaNumeroInternazionale( tInTimeBand, 4, oLDec.getLocale() ) + "'";
            }
            ris = "" + agents;
        }
        return "  <td class='stData' style='width: " + numcols + "; " + style + " ' " + title + " > " + ris + " </td>\n";
    }

    /**
     * Compares within 0.00001 instead of using ==, because the ratio is a float quotient.
     */
    private boolean floatEq( float x, float y ) {
        return Math.abs( x - y ) < 0.00001;
    }


}
