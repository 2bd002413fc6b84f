/*
 * Tests the CSV line parser of the update tasks in two ways: main is run with System.out swapped
 * for an in-memory stream and its echoed sample line and numbered fields are compared, and
 * parseLine is called directly on quoted fields that hold a semicolon, backslash-escaped quotes or
 * nothing.
 */
package com.lf.commons.db.update;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** The CSV line parser of the update tasks (job 9: CSVTask.main) and its quoting rule. */
class CSVTaskTest {

    @Test
    void mainPrintsEachFieldOfItsSampleLine() {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try {
            CSVTask.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The replace turns Windows line separators from println into \n, so one expected string
        // holds on every platform.
        assertEquals("line=\"LVID\";\"LVTYPE\";\"LVKEY\";\"LVVALUE\";\"LVCO\\\";MMENT\";\"\"\n0: LVID\n1: LVTYPE\n2: LVKEY\n3: LVVALUE\n4: LVCO\";MMENT\n5: \n\n",
                text.toString().replace("\r\n", "\n"));
    }

    @Test
    void aSemicolonAndAnEscapedQuoteInsideQuotesStayInTheirField() {
        assertArrayEquals(new String[] {"a;b", "say \"hi\"", ""}, CSVTask.parseLine("\"a;b\";\"say \\\"hi\\\"\";\"\""));
    }
}
