/*
 * Checks UrlUtil.resolve against one base address with a directory, a file name and a query, plus
 * UrlUtil.normalize and UrlEncoder.encode, each against fixed expected strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UrlUtilTest {

    /**
     * The base directory is /a/b/ and the query is x=1, and the query is not carried into
     * path-relative results.
     */
    private static final String BASE = "http://h.ru/a/b/page.wml?x=1";

    @Test
    public void resolveRelativePath() {
        assertEquals("http://h.ru/a/b/c.wml", UrlUtil.resolve(BASE, "c.wml"));
        assertEquals("http://h.ru/a/b/c.wml", UrlUtil.resolve(BASE, "./c.wml"));
    }

    @Test
    public void resolveFromRoot() {
        assertEquals("http://h.ru/top.wml", UrlUtil.resolve(BASE, "/top.wml"));
    }

    @Test
    public void resolveParentSteps() {
        assertEquals("http://h.ru/a/c.wml", UrlUtil.resolve(BASE, "../c.wml"));
        // Three parent steps from /a/b/ go past the root, and the expected result stays at the
        // root: /c.wml.
        assertEquals("http://h.ru/c.wml", UrlUtil.resolve(BASE, "../../../c.wml"));
    }

    @Test
    public void resolveQueryOnly() {
        // A query-only reference keeps the base path and replaces x=1 with y=2.
        assertEquals("http://h.ru/a/b/page.wml?y=2", UrlUtil.resolve(BASE, "?y=2"));
    }

    @Test
    public void resolveKeepsAbsoluteAddress() {
        assertEquals("https://o.com/x", UrlUtil.resolve(BASE, "https://o.com/x"));
    }

    @Test
    public void normalizeLowersSchemeAndHostAndDropsFragment() {
        // With no path given, normalize adds "/" and drops the fragment.
        assertEquals("http://h.ru/", UrlUtil.normalize("HTTP://H.RU#top"));
        // Only the scheme and host are lowered: the path A and the query q=B keep their case.
        assertEquals("http://h.ru/A?q=B", UrlUtil.normalize("Http://h.Ru/A?q=B"));
    }

    @Test
    public void encodeCyrillicAndSpace() {
        // Cyrillic letters become their UTF-8 bytes in uppercase hex, the space becomes %20, and
        // -, _, . and ~ stay as they are.
        assertEquals("%D0%BF%D1%80%D0%B8%D0%B2%D0%B5%D1%82%20a-z_1.~",
                UrlEncoder.encode("\u043f\u0440\u0438\u0432\u0435\u0442 a-z_1.~"));
    }
}
