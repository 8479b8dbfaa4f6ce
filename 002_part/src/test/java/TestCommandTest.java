/*
 * Captures standard output while TestCommand.main runs with no arguments. It checks that exactly
 * two lines are printed: first a file: URI for mac.xml, then the base folder path ending in a
 * slash.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class TestCommandTest {

    @Test
    public void printsResolvedUriThenBasePath() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TestCommand.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("file:/c:/Program!Files/Example!Corp/Shared/mac.xml" + System.lineSeparator()
                + "/c:/Program!Files/Example!Corp/UVTerm/" + System.lineSeparator(), printed.toString());
    }
}
