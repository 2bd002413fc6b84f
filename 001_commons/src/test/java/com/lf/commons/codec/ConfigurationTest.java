/*
 * Checks that a Configuration keeps each typed value when it is saved and loaded again, through
 * its properties format (plain and gzipped) and its XML format (in three encodings), and how its
 * getters and setters fail or fall back. sample builds one configuration that covers numbers, a
 * flag, a hard free text, AWT and util objects, arrays, a file, raw bytes and a nested
 * configuration, and check asserts each of those values on the reloaded copy. Both round-trip
 * tests therefore share one fixture and one oracle, and each loop round builds a fresh sample so
 * that a format setting never carries over to the next round.
 */
package com.lf.commons.codec;

import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

class ConfigurationTest {
    private static Configuration sample() {
        Configuration config = new Configuration();
        config.setComment("settings\nof a test");
        config.setInt("count", 42);
        config.setBoolean("flag", true);
        // The text gathers what the properties and XML formats each treat specially: '=', '#', a
        // backslash, a non-ASCII letter, a line break and '<', '&', '>'; putEntry stores it as raw
        // text and check reads it back through getObject with String.class.
        config.putEntry("text", "a=b \u00e4 \\ # line\nbreak <&>");
        config.setObject("color", new Color(10, 20, 30));
        config.setObject("date", new Date(123456789L));
        // The second element holds a comma and the third is empty, so a list encoding that split
        // on commas or dropped empty items would fail the check.
        config.setObject("names", new String[] { "one", "two,three", "" });
        config.setObject("file", new File("/tmp/x"));
        // The -1 byte checks that negative byte values survive the text encoding.
        config.setObject("bytes", new byte[] { 0, -1, 5 });
        config.setObject("nested", sample2());
        return config;
    }

    private static Configuration sample2() {
        Configuration nested = new Configuration();
        nested.setLong("id", 7L);
        return nested;
    }

    /**
     * check compares against the same literals that sample writes, so a change to one of them
     * needs the same change in the other.
     */
    private static void check(Configuration loaded) {
        assertEquals("settings\nof a test", loaded.getComment());
        assertEquals(42, loaded.getInt("count"));
        assertTrue(loaded.getBoolean("flag"));
        assertEquals("a=b \u00e4 \\ # line\nbreak <&>", loaded.getObject("text", String.class));
        assertEquals(new Color(10, 20, 30), loaded.getObject("color", Color.class));
        assertEquals(new Date(123456789L), loaded.getObject("date", Date.class));
        assertArrayEquals(new String[] { "one", "two,three", "" }, loaded.getObject("names", String[].class));
        assertEquals(new File("/tmp/x"), loaded.getObject("file", File.class));
        assertArrayEquals(new byte[] { 0, -1, 5 }, loaded.getObject("bytes", byte[].class));
        assertEquals(7L, loaded.getObject("nested", Configuration.class).getLong("id"));
    }

    @Test
    void propertiesRoundTripKeepsTypedValues() throws Exception {
        // The loaded copy is a fresh Configuration, yet it must report the compression it was
        // saved with, so loadProperties has to learn it from the bytes alone.
        for (String compression : new String[] { Configuration.FORMAT_UNCOMPRESSED, Configuration.FORMAT_GZIPPED }) {
            Configuration config = sample();
            config.setCompression(compression);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            config.saveProperties(out);
            Configuration loaded = new Configuration();
            loaded.loadProperties(new ByteArrayInputStream(out.toByteArray()));
            check(loaded);
            assertEquals(compression, loaded.getCompression());
        }
    }

    @Test
    void xmlRoundTripKeepsTypedValuesInEveryEncoding() throws Exception {
        // The US-ASCII round cannot hold the non-ASCII letter of the text as a plain byte, so it
        // only passes if saveXml writes it in a form that charset can carry.
        for (String encoding : new String[] { Configuration.ENCODING_ISO_8859_1_ESCAPES, "UTF-8", "US-ASCII" }) {
            Configuration config = sample();
            config.setEncoding(encoding);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            config.saveXml(out);
            Configuration loaded = new Configuration();
            loaded.loadXml(new ByteArrayInputStream(out.toByteArray()));
            check(loaded);
        }
    }

    @Test
    void missingOrUnparseableValuesFailOrFallBack() {
        Configuration config = new Configuration();
        config.putEntry("number", "x");
        // For the unparseable "x", the one-argument getInt throws while the two-argument form
        // returns its fallback 3; getObject does the same for a missing key, and setObject refuses
        // a Thread.
        assertThrows(IllegalArgumentException.class, () -> config.getInt("number"));
        assertEquals(3, config.getInt("number", 3));
        assertThrows(IllegalArgumentException.class, () -> config.getObject("missing", String.class));
        assertEquals("d", config.getObject("missing", String.class, "d"));
        assertThrows(IllegalArgumentException.class, () -> config.setObject("thread", new Thread()));
    }
}
