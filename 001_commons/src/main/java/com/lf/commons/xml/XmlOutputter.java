package com.lf.commons.xml;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An XMLOutputter for text that {@link XmlUtil#escape(String, String)} has already escaped: it
 * only writes the characters that the output's charset cannot encode as character references.
 */
public class XmlOutputter extends XMLOutputter {
    public XmlOutputter(Format format) {
        super(format);
    }

    @Override
    public String escapeElementEntities(String text) {
        // The encoder follows the Format's encoding; with US-ASCII, é becomes &#233;.
        CharsetEncoder encoder = Charset.forName(getFormat().getEncoding()).newEncoder();
        StringBuilder builder = new StringBuilder(text.length());
        // Works by code points, so an unencodable character outside the BMP becomes one reference,
        // not two: U+1F600 gives &#128512;.
        text.codePoints().forEach(c -> {
            String s = new String(Character.toChars(c));
            if (encoder.canEncode(s)) builder.append(s);
            else builder.append("&#").append(c).append(';');
        });
        return builder.toString();
    }

    @Override
    public String escapeAttributeEntities(String text) {
        return escapeElementEntities(text);
    }
}
