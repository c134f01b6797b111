package it.garlevan.tpf.presentation.html;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringEncoderTest {

    @Test
    void javascriptParmIsQuotedAndEscapesUnsafeChars() {
        assertEquals("'O\\u0027Hara \\u0022x\\u0022 \\u003c\\u00e8'", StringEncoder.asJavascriptParm().process("O'Hara \"x\" <\u00e8"));
        assertEquals("''", StringEncoder.asJavascriptParm().process(null));
    }

    @Test
    void listedCharsGoThroughEncodeChar() {
        StringEncoder br = new StringEncoder("\n", true) {
            @Override
            public void encodeChar(StringBuilder sb, char c) {
                sb.append("<br>");
            }
        };
        assertEquals("a<br>b'", br.process("a\nb'"));
    }

    @Test
    void removeNotIncludedDropsOtherChars() {
        assertEquals("ab1", StringEncoder.removeNotIncluded("ab1").process("a b-1!"));
    }
}
