/*
 * Fixes the lenient conversions and helpers of U: number parsing that falls back to 0, date
 * parsing and formatting, a split that treats its separator literally, and number formatting with
 * rounding.
 */
package it.garlevan.tpf;

import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class UTest {

    @Test
    void cintIsLenient() {
        assertEquals(7, U.cint(" 7 "));
        // cint truncates toward zero (12.5 gives 12, -3.9 gives -3); mixed text, empty, null and
        // values beyond int range give 0, while clng keeps 99999999999.
        assertEquals(12, U.cint("12.5"));
        assertEquals(-3, U.cint("-3.9"));
        assertEquals(0, U.cint("abc"));
        assertEquals(0, U.cint("12abc"));
        assertEquals(0, U.cint(""));
        assertEquals(0, U.cint(null));
        assertEquals(0, U.cint("99999999999"));
        assertEquals(99999999999L, U.clng("99999999999"));
        assertEquals(0.0, U.cdbl("x"));
    }

    @Test
    void dateRoundTripAndBadInput() {
        String f = "yyyy-MM-dd HH:mm:ss";
        assertEquals("2024-01-31 23:59:00", U.gtData(f, U.stringToDate("2024-01-31 23:59:00", f)));
        // a shorter pattern ignores the rest of the text
        assertEquals("2024-01-31 00:00:00", U.gtData(f, U.stringToDate("2024-01-31 23:59:00", "yyyy-MM-dd")));
        // Text that cannot be parsed, and empty text, give null; formatting a null date gives "".
        assertNull(U.stringToDate("not a date", f));
        assertNull(U.stringToDate("", f));
        assertEquals("", U.gtData(f, null));
        Date d = U.stringToDate("2024-01-31 23:59:00", f);
        // toUnixTimestamp returns seconds, so it is compared with the Date's milliseconds divided
        // by 1000.
        assertEquals(d.getTime() / 1000, U.toUnixTimestamp(TimeFormat.DATA_MYSQL, "2024-01-31 23:59:00"));
    }

    @Test
    void splitIsLiteralAndKeepsEmptyPieces() {
        // The separator is taken literally (| and . are not regex), empty middle pieces are kept,
        // and empty input gives an empty list.
        assertEquals(List.of("a", "", "b"), U.split("a||b", "|"));
        assertEquals(List.of("x", "y"), U.split("x.y", "."));
        assertEquals(List.of(), U.split("", ","));
    }

    @Test
    void formattaNumeroRoundsHalfUp() {
        // The float 4.45f is slightly below 4.45, yet the expected result is 4.5.
        assertEquals("4.5", U.formattaNumero(4.45f, 1));
        assertEquals("3.0", U.formattaNumero(3f, 1));
    }
}
