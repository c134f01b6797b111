/*
 * Pins down Str helpers: splitInTwo cuts at the first separator only, and null gives two empty
 * strings; urlencode and urldecode use UTF-8 with + for a space, and a bad escape such as %zz is
 * left as it is; safeHtml escapes markup and both kinds of quote; sub clamps positions that are
 * out of range; splitAttributes accepts , or ; with spaces around them.
 */
package it.garlevan.tpf;

import it.garlevan.tpf.common.containers.tuples.TupS;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StrTest {

    @Test
    void splitInTwoAtFirstSeparator() {
        assertEquals(new TupS("a", "b=c"), Str.splitInTwo("a=b=c", "="));
        assertEquals(new TupS("xxx", ""), Str.splitInTwo("xxx", "@"));
        assertEquals(new TupS("", ""), Str.splitInTwo(null, "@"));
    }

    @Test
    void urlencodeNonAscii() {
        assertEquals("%C3%A8+a%26b", Str.urlencode("è a&b"));
        assertEquals("è a&b", Str.urldecode("%C3%A8+a%26b"));
        assertEquals("%zz", Str.urldecode("%zz"));
    }

    @Test
    void safeHtmlEscapesMarkupAndQuotes() {
        assertEquals("&lt;a href=&quot;x&quot;&gt;O&#39;Neil &amp; co&lt;/a&gt;",
                Str.safeHtml("<a href=\"x\">O'Neil & co</a>"));
    }

    @Test
    void subClampsPositions() {
        assertEquals("bc", Str.sub("abc", 1, 999999));
        assertEquals("", Str.sub("abc", 5, 9));
    }

    @Test
    void splitAttributes() {
        // A name without = ("C") maps to "".
        assertEquals(Map.of("A", "1", "B", "x", "C", ""), Str.splitAttributes("A=1, B = x ;C"));
    }
}
