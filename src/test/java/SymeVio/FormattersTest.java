/*
 * Checks three formatters that take a value and a parameter array and return text. DateFormatter2
 * renders the current time from a pattern or a named form. PathIsChildFormatter says whether a
 * path lies under a parent path. YuiButtonFormatter writes button HTML along with its stylesheet
 * and script tags. A missing required parameter raises an LdapException whose code is the
 * formatter's class name.
 */
package SymeVio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.text.DateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FormattersTest {
    private static void assertNow(long millis) {
        // Allows five seconds of drift, so time spent between formatting and asserting cannot fail
        // the check.
        assertTrue(Math.abs(System.currentTimeMillis() - millis) < 5000, "not now: " + Instant.ofEpochMilli(millis));
    }

    @Test
    void dateFormatsTheCurrentTime() throws Exception {
        Formatter date = new DateFormatter2();
        // The value argument is null here and {"x"} on the next line, so only the pattern
        // parameter shapes the output.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), date.format(null, new String[] { "yyyy" }));
        assertTrue(date.format(new String[] { "x" }, new String[] { "s" }).matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d"));
        assertNow(ZonedDateTime.parse(date.format(null, new String[] { "R" }), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli());
        long fileTime = Long.parseLong(date.format(null, new String[] { "file" }));
        // The result is in 100-nanosecond ticks: dividing by 10000 gives milliseconds, and
        // subtracting the fixed offset moves the origin to the epoch that currentTimeMillis uses.
        assertNow(fileTime / 10000 - 11644473600000L);
    }

    @Test
    void dateWithoutAFormatGivesTheGeneralForm() throws Exception {
        String text = new DateFormatter2().format(null, new String[0]);
        // With an empty parameter array the text must parse with the default locale's short-date,
        // medium-time format.
        assertNow(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).parse(text).getTime());
    }

    @Test
    void dateRejectsABadPattern() {
        LdapException e = assertThrows(LdapException.class, () -> new DateFormatter2().formatValue(null, new String[] { "yyyy-qq" }));
        // The error message must quote the pattern that failed.
        assertTrue(e.getMessage().contains("yyyy-qq"));
    }

    @Test
    void pathIsChildComparesWholePathElements(@TempDir File dir) throws Exception {
        PathIsChildFormatter formatter = new PathIsChildFormatter();
        String parent = new File(dir, "a").getPath();
        assertEquals("true", formatter.format(new File(dir, "a/b").getPath(), new String[] { parent }));
        // "ab" begins with the same characters as "a" but is not inside it, so the match is made
        // on whole path elements and not on string prefixes.
        assertEquals("false", formatter.format(new File(dir, "ab").getPath(), new String[] { parent }));
        // A second and third parameter replace the default "true" and "false" results.
        assertEquals("no", formatter.format(dir.getPath(), new String[] { parent, "yes", "no" }));
        // The value may also be a String array holding the path.
        assertEquals("yes", formatter.format(new String[] { new File(dir, "a/b/c").getPath() }, new String[] { parent, "yes", "no" }));
    }

    @Test
    void pathIsChildNeedsThePath() {
        // There is no parent-path parameter, so the call fails.
        LdapException e = assertThrows(LdapException.class, () -> new PathIsChildFormatter().format("/a", new String[0]));
        assertEquals("PathIsChildFormatter", e.getCode());
    }

    @Test
    void yuiButtonWritesTheButtonAndItsResources() throws Exception {
        // The parameters are the button id, its label and the click handler; the id also names the
        // script variable, here saveButton.
        String html = new YuiButtonFormatter().format(null, new String[] { "save", "Save", "onSave" });
        assertTrue(html.contains("<link rel='stylesheet' type='text/css' href='/build/button/assets/skins/sam/button.css'/>"));
        assertTrue(html.contains("<script type='text/javascript' src='/build/button/button-min.js'></script>"));
        assertTrue(html.indexOf("<div class='yui-skin-sam'>") < html.indexOf("</div>"));
        assertTrue(html.contains("type: 'submit'"));
        assertTrue(html.contains("saveButton.on('click', 'onSave');"));

        // An empty handler plus a fourth URL parameter gives a link button with an href and no
        // click binding.
        String link = new YuiButtonFormatter().format(null, new String[] { "go", "Go", "", "/next" });
        assertTrue(link.contains("type: 'link'") && link.contains("href: '/next'"));
        assertFalse(link.contains(".on('click'"));
    }

    @Test
    void yuiButtonNeedsAnId() {
        LdapException e = assertThrows(LdapException.class, () -> new YuiButtonFormatter().format(null, new String[0]));
        assertEquals("YuiButtonFormatter", e.getCode());
    }
}
