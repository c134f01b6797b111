package it.garlevan.app.queuemetrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The script of a page: the bundle the page loads, as the app serves it; the page must hold every
 * element ($('id')) of the bundle's part for the page (from its first line, the comment that names
 * the page, to the end of its function).
 */
public class PageScript {

    public static void check(TestApp.Browser b, String page, String bundle, String firstLine) throws Exception {
        Matcher src = Pattern.compile("<script type=\"module\" src=\"/qm/(img/esbuild/[^\"]*/" + Pattern.quote(bundle) + ")\\?").matcher(page);
        assertTrue(src.find(), bundle + " not in the page");
        HttpResponse<String> r = b.get(src.group(1));
        assertEquals(200, r.statusCode(), src.group(1));
        int from = r.body().indexOf(firstLine);
        assertTrue(from >= 0, firstLine + " not in " + bundle);
        String part = r.body().substring(from, r.body().indexOf("\n})();", from));
        List<String> missing = new ArrayList<>();
        Matcher id = Pattern.compile("\\$\\('([\\w-]+)'\\)").matcher(part);
        while (id.find()) {
            if (!page.contains("id=\"" + id.group(1) + "\"")) {
                missing.add(id.group(1));
            }
        }
        assertEquals("[]", missing.toString(), "elements of " + bundle + " missing in the page");
    }
}
