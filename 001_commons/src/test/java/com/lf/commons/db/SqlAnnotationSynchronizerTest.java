/*
 * Checks SqlAnnotationSynchronizer, which copies SQL statements from @SqlStatements annotations
 * into properties files: first its annotation loader in-process, then the tool itself in a
 * separate JVM, since it ends with System.exit. The annotated class holds three entries, one of
 * them with blank text, and both the loader and the tool are expected to count two.
 */
package com.lf.commons.db;

import com.lf.commons.codec.Configuration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SqlAnnotationSynchronizerTest {
    @SqlStatements(statements = @QueryConfig(name = "FETCH_ALL", sql = "select %table%.* from %table%"),
            queries = { @QueryConfig(key = "COUNT", text = "select count(*) from %table%"), @QueryConfig(key = "EMPTY", text = " ") })
    static class AnnotatedQueries {
    }

    @Test
    void loaderReadsEveryFormOfTheAnnotation() {
        AnnotationMessageLoader loader = new AnnotationMessageLoader();
        // EMPTY's text is a single space, so only FETCH_ALL and COUNT are loaded and the count is
        // 2.
        assertEquals(2, loader.loadAnnotations(AnnotatedQueries.class, AnnotationMessageLoader.PREFIX_NONE, false));
        assertEquals("select %table%.* from %table%", loader.getObject("FETCH_ALL", String.class));
        assertEquals("select count(*) from %table%", loader.getObject("COUNT", String.class));
    }

    @Test
    void synchronizerWritesThePropertiesFileOfAnAnnotatedClass(@TempDir File dir) throws Exception {
        File file = new File(dir, "sql.properties");
        // The file starts with a stale COUNT value and a STALE key the class does not define;
        // after the run it must hold exactly the two annotated entries.
        Files.writeString(file.toPath(), "COUNT=select 1\nSTALE=select 2\n");

        // -classes takes a regular expression, so the '$' of the nested class name is escaped.
        String output = run("-classes", ".*SqlAnnotationSynchronizerTest\\$AnnotatedQueries", "-files", file.getPath(), "-prefix", "none",
                "-unknown", "add", "-artifacts", "remove", "-overwrite");

        assertTrue(output.contains("Extracted 2 SQL statement(s) from 1 class(es) (1 scanned)"), output);
        Configuration written = new Configuration();
        written.loadProperties(file);
        assertEquals(2, written.size2());
        assertEquals("select %table%.* from %table%", written.getObject("FETCH_ALL", String.class));
        assertEquals("select count(*) from %table%", written.getObject("COUNT", String.class));
    }

    @Test
    void helpPrintsTheUsage() throws Exception {
        String output = run("-help");
        assertTrue(output.contains("Usage: SqlAnnotationSynchronizer [-options]"), output);
        assertTrue(output.contains("-files < file> ..."), output);
    }

    /** Runs the tool as its own program (it ends with System.exit) on the test class path. */
    private static String run(String... args) throws Exception {
        // The Surefire test class path is used when present, falling back to java.class.path
        // outside Surefire, so the child JVM can load the tool and the annotated test class.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath,
                SqlAnnotationSynchronizer.class.getName()));
        command.addAll(List.of(args));
        // Standard error is merged into standard output, and the output is read to its end before
        // waitFor, so a full pipe cannot block the child and its whole output is the failure
        // message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }
}
