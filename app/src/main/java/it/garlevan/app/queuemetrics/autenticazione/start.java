package it.garlevan.app.queuemetrics.autenticazione;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * Opens the session: makes sure it holds its three objects, TPF_CONTESTO (LContext),
 * TPF_DECODER (LDecoder) and TPF_USER (LUser, nobody logged on). Objects the session already
 * holds are kept, so a logged-on user stays logged on; while nobody is logged on, the decoder
 * follows the browser's language. The context lists the themes (THEME_themes, column 0 the code): the
 * folders of img/esbuild that hold a theme.properties file.
 */
public class start {

    /**
     * @param session              the HTTP session
     * @param servletContext       the web app (for the language files in WEB-INF/LDec)
     * @param acceptLanguageHeader the browser's Accept-Language header (may be null)
     */
    public static void initOggettiContesto(HttpSession session, ServletContext servletContext,
                                           String acceptLanguageHeader) throws TechException {
        if (!(session.getAttribute("TPF_CONTESTO") instanceof LContext)) {
            session.setAttribute("TPF_CONTESTO", new LContext());
        }
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        if (ctx.getLt("THEME_themes").numRows() == 0) {
            ctx.putLt("THEME_themes", themes(servletContext));
        }

        LUser user = session.getAttribute("TPF_USER") instanceof LUser
                ? (LUser) session.getAttribute("TPF_USER") : null;
        if (user == null) {
            user = new LUser();
            session.setAttribute("TPF_USER", user);
        }

        Object o = session.getAttribute("TPF_DECODER");
        LDecoder dec = o instanceof LDecoder ? (LDecoder) o : null;
        if (dec == null || !user.userLoggedOn()) {
            String lang = chooseLanguage(servletContext, acceptLanguageHeader);
            if (dec == null || !dec.getLocale().getLanguage().equals(Locale.forLanguageTag(lang).getLanguage())) {
                session.setAttribute("TPF_DECODER", new LDecoder(servletContext, lang));
            }
        }
    }

    static LTable themes(ServletContext servletContext) {
        LTable lt = new LTable();
        String folder = servletContext == null ? null : servletContext.getRealPath("/img/esbuild");
        File[] dirs = folder == null ? null : new File(folder).listFiles();
        if (dirs != null) {
            Arrays.sort(dirs);
            for (File d : dirs) {
                if (new File(d, "theme.properties").isFile()) {
                    lt.putS(lt.numRows(), 0, d.getName());
                }
            }
        }
        return lt;
    }

    /**
     * The first language of the header, in order of preference ("q"), that has a language file;
     * the default language otherwise. "it-CH,it;q=0.9,en;q=0.8" gives "it" if
     * WEB-INF/LDec/language_it.properties exists, else "en".
     */
    static String chooseLanguage(ServletContext servletContext, String acceptLanguageHeader) {
        String folder = servletContext == null ? null : servletContext.getRealPath("/WEB-INF/LDec");
        if (folder != null && acceptLanguageHeader != null) {
            try {
                List<Locale.LanguageRange> ranges = Locale.LanguageRange.parse(acceptLanguageHeader);
                List<String> seen = new ArrayList<>();
                for (Locale.LanguageRange r : ranges) {
                    String code = r.getRange().split("-")[0].toLowerCase(Locale.ROOT);
                    if (r.getWeight() > 0 && code.matches("[a-z]{2,3}") && !seen.contains(code)) {
                        seen.add(code);
                        if (new File(folder, "language_" + code + ".properties").isFile()) {
                            return code;
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // a malformed header: default language
            }
        }
        return LDecoder.DEFAULT_LANGUAGE;
    }
}
