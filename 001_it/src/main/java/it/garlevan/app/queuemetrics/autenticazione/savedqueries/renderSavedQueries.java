/*
 * Builds the front-page HTML of saved queries, plus the wallboard list when the new wallboard is
 * enabled, and caches it in the context under SAVEDQ_html_frontpage. The rebuild runs only for a
 * logged-on user and only when SAVEDQ_lastsaved is more than REFRESH_EVERY old. saveQuery writes 0
 * there and deleteQuery removes the SAVEDQ_ keys, so both force a rebuild on the next call;
 * otherwise the cached HTML is left as it is.
 */
package it.garlevan.app.queuemetrics.autenticazione.savedqueries;

import ch.garlevan.app.queuemetrics.svc.rt3.SvcListWallboards;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.sql.Connection;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class renderSavedQueries implements TpfProcessorInterface {

    private static final Logger logger = LoggerFactory.getLogger(renderSavedQueries.class);

    /**
     * 60000 ms times 2 is 120000 ms.
     */
    public static final long REFRESH_EVERY = 60000 * 2; // 2 minuti

    @Override
    public void doRun(HttpServletRequest req, ServletContext servletContext, Connection conn) throws UserException, OptiLockException, TechException {
        HttpSession session = req.getSession();
        LContext ctx = (LContext) session.getAttribute("TPF_CONTESTO");
        LDecoder dec = (LDecoder) session.getAttribute("TPF_DECODER");
        LUser user = (LUser) session.getAttribute("TPF_USER");
        LProperties props = FA.props(servletContext);

        if (user.userLoggedOn()) {
            long lastSaved = U.clng(ctx.getS("SAVEDQ_lastsaved"));
            // Example: with a stored 0, as saveQuery writes, the difference is the whole current
            // time in milliseconds, far above 120000, so the page is rebuilt.
            if (System.currentTimeMillis() - lastSaved > REFRESH_EVERY) {
                String html = SavedQuery.renderSavedQueriesTable(dec, conn, user);
                String wallboards = "";
                if (SvcListWallboards.useNewWallboard(props)) {
                    wallboards = renderWallboards(dec, conn, user);
                }
                // Queries come first and wallboards after, joined into one string that replaces
                // the previous cache.
                ctx.putS("SAVEDQ_html_frontpage", Str.str(html, wallboards));
                // The timestamp is taken after building, so calls in the next two minutes reuse
                // this HTML even if queries change meanwhile, unless a save or delete resets the
                // cache.
                ctx.putS("SAVEDQ_lastsaved", "" + System.currentTimeMillis());
            }
        }
    }

    /**
     * Lists the wallboards that SvcListWallboards returns for this user; an empty list gives an
     * empty string with no title.
     */
    private String renderWallboards(LDecoder dec, Connection conn, LUser user) throws TechException {

        List<SvcListWallboards.WBEntry> res = SvcListWallboards.loadPossibleWallboards(user, conn);
        if (res.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        String title = dec.k("fp_squery_wallboards");
        sb.append("<div class=\"qm-wallboard-title fptitle\">").append(title).append("</div>\n")
                .append("<ul class=\"qm-wallboard-list\">\n");

        for (SvcListWallboards.WBEntry e : res) {
            sb.append("<li class=\"qm-wallboard-line\">");
            renderWallboard(sb, e, user);
            sb.append("</li>\n\n");
        }

        sb.append("</ul>");
        return sb.toString();
    }

    /**
     * Each line offers an open link and at most a delete link, never edit or details. Delete needs
     * WALLBOARD_ADD, and for a public wallboard (isPublic 1) also WALLBOARD_FORALL. Example: a
     * user with WALLBOARD_ADD only gets the delete icon on private wallboards and not on public
     * ones.
     */
    private void renderWallboard(StringBuilder sb, SvcListWallboards.WBEntry e, LUser user) {
        SavedQuery.RenderableQueryLink qLink = new SavedQuery.RenderableQueryLink();
        qLink.name = e.title;
        // Only wallboardId is set and queryId stays empty, so renderToBuffer writes the wallboard
        // anchors alone.
        qLink.wallboardId = Integer.toString(e.id);
        qLink.openUrl = Str.str("javascript:startTransaction('qm_realtime3_load_fromhome','",
                Integer.toString(e.id), "')");

        if (user.hasKey("WALLBOARD_ADD")) {
            if ((e.isPublic != 1) || (e.isPublic == 1 && user.hasKey("WALLBOARD_FORALL"))) {
                qLink.deleteUrl = Str.str("javascript:modalDeleteLinkWallboard(", Integer.toString(e.id),
                        ", ", StringEncoder.asJavascriptParm().process(e.title), ")");
            }
        }

        qLink.renderToBuffer(sb);
    }

}
