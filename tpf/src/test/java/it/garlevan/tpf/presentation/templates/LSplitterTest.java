/*
 * Tests LSplitter as a cursor: split loads the fields, getNext moves to the next one and reports
 * whether it exists, and the retrieve methods read the current field.
 */
package it.garlevan.tpf.presentation.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LSplitterTest {

    @Test
    void emptyFieldsCountAndFieldsEndWithEmptyValues() {
        LSplitter ls = new LSplitter();
        // "12|AB||x|" gives five fields, the last one empty because of the trailing separator; "x"
        // is skipped with a second getNext, and past the end retrieveLowerCase gives "".
        ls.split("12|AB||x|", '|');
        assertTrue(ls.getNext());
        assertEquals(12, ls.retrieveInt());
        assertTrue(ls.getNext());
        assertEquals("ab", ls.retrieveLowerCase());
        assertTrue(ls.getNext());
        assertEquals("", ls.retrieveLowerCase());
        assertTrue(ls.getNext());
        assertTrue(ls.getNext());
        assertEquals("", ls.retrieveLowerCase());
        assertFalse(ls.getNext());
        assertEquals("", ls.retrieveLowerCase());
    }

    @Test
    void emptyLineHasNoFieldsAndTextIsNoNumber() {
        LSplitter ls = new LSplitter();
        // An empty line gives no field at all, unlike a trailing separator; text that is not a
        // number reads as 0.
        ls.split("", '|');
        assertFalse(ls.getNext());
        ls.split("abc", '|');
        assertTrue(ls.getNext());
        assertEquals(0, ls.retrieveInt());
    }
}
