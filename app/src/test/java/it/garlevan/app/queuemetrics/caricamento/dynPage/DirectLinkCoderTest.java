/*
 * Round-trips a saved-query recipe through DirectLinkCoder: it is loaded from a context, encoded,
 * imported into another context and encoded again. What is written leaves out the dates unless
 * they are added, and importing removes the target's search keys that the recipe lacks.
 */
package it.garlevan.app.queuemetrics.caricamento.dynPage;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LTable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The recipe of a saved query, written from one context and put back into another. */
class DirectLinkCoderTest {

    @Test
    void recipeRoundTripKeepsSpecialCharactersAndReplacesTheEarlierQuery() {
        // Holds &, =, %, +, a space, |, a newline and non-ASCII letters, all of which must come
        // back unchanged.
        String odd = "a&b=c%41+d e|f\nè€";
        LContext from = new LContext();
        from.putI("CODA_qmreport", 12);
        from.putS("CODA_F_caller", odd);
        from.putS("CODA_F_dnis", "");
        from.putS("CODA_dtInizio", "2024-01-01 00:00:00");
        from.putS("CODA_dtFine", "2024-01-31 23:59:59");
        from.putLt("CODA_F_outcome", new LTable());
        from.putS("TPF_VERBO", "qm_x");

        // Without addContextItem, the dates, TPF_VERBO and the empty dnis filter are left out.
        String noDates = DirectLinkCoder.loadFromContext(from).encodeShort("");
        assertFalse(noDates.contains("CODA_dtInizio") || noDates.contains("TPF_VERBO") || noDates.contains("dnis"), noDates);
        String recipe = DirectLinkCoder.loadFromContext(from).addContextItem(from, "CODA_dtInizio").encodeShort("");
        // The encoded recipe carries neither a newline nor a bar, although the caller value
        // contains both.
        assertFalse(recipe.contains("\n") || recipe.contains("|"), recipe);

        LContext to = new LContext();
        to.putS("CODA_F_agenteFiltro", "stale");
        to.putS("CODA_dtFine", "stale");
        to.putS("CODA_dtPeriod", "stale");
        to.putS("USER_kept", "x");
        // The import returns 3 for this recipe and drops the target's CODA_ keys that the recipe
        // lacks, while USER_kept stays.
        assertEquals(3, DirectLinkCoder.importInContext(to, recipe));
        assertEquals("12", to.getS("CODA_qmreport"));
        assertEquals(odd, to.getS("CODA_F_caller"));
        assertEquals("2024-01-01 00:00:00", to.getS("CODA_dtInizio"));
        assertFalse(to.defined("CODA_F_agenteFiltro") || to.defined("CODA_dtFine") || to.defined("CODA_dtPeriod"));
        assertTrue(to.defined("USER_kept"));

        // Re-encoding the imported context gives the dateless recipe again, since the start date
        // is not read back by default.
        assertEquals(noDates, DirectLinkCoder.loadFromContext(to).encodeShort(""));
    }
}
