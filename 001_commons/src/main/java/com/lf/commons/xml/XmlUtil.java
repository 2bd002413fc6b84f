package com.lf.commons.xml;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Static XML text helpers. Text escaped here is written unchanged by {@link XmlOutputter}.
 */
public class XmlUtil {
    /**
     * Only static helpers; no instances.
     */
    private XmlUtil() {
    }

    /**
     * Whether every character may stand in an XML document; without lineBreaks, CR, LF and TAB
     * count as unsafe too.
     */
    public static boolean isXmlSafe(String text, boolean lineBreaks) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Surrogate chars pass one at a time, so characters above U+FFFF count as legal. Every
            // other control character below 0x20, and U+FFFE and U+FFFF, is rejected.
            boolean legal = c >= 0x20 && c <= 0xd7ff || c >= 0xe000 && c <= 0xfffd || Character.isSurrogate(c)
                    || lineBreaks && (c == '\t' || c == '\n' || c == '\r');
            if (!legal) return false;
        }
        return true;
    }

    /**
     * Escapes the XML special characters and line breaks (so that they survive in attributes), and
     * every character that the given charset cannot encode; a null charset encodes everything.
     */
    public static String escape(String text, String charset) {
        // Charset.forName throws for an unknown or unsupported charset name, even when the text
        // needs no escaping.
        CharsetEncoder encoder = charset == null ? null : Charset.forName(charset).newEncoder();
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> builder.append("&amp;");
                case '<' -> builder.append("&lt;");
                case '>' -> builder.append("&gt;");
                case '"' -> builder.append("&quot;");
                case '\'' -> builder.append("&apos;");
                // A literal tab or line break in an attribute value is turned into a space when
                // the XML is parsed, so these are written as references. For example, '\n' becomes
                // "&#10;".
                case '\t', '\n', '\r' -> builder.append("&#").append((int) c).append(';');
                default -> {
                    // A single surrogate half cannot be judged by canEncode, so it is written as
                    // it is. With US-ASCII, 'ä' becomes "&#228;".
                    if (encoder != null && !Character.isSurrogate(c) && !encoder.canEncode(c)) builder.append("&#").append((int) c).append(';');
                    else builder.append(c);
                }
            }
        }
        return builder.toString();
    }

    /** @return the element as indented XML text in the charset, or "" for none */
    public static String format(org.jdom.Element element, String charset, Object options) {
        // A null element gives "" before the charset is used.
        if (element == null) return "";
        return new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat().setEncoding(charset)).outputString(element);
    }
}
