/*
 * Holds one saved query row and turns lists of them into the front-page HTML block of links.
 * Objects come either from QueriesPersister.loadLinksFor or from the second build, which packs the
 * current DirectLinkCoder parameters into the recipe. renderSavedQueriesTable loads the visible
 * list once and writes two sections, reports then realtime, through addReportType and renderHtml.
 * The nested RenderableQueryLink writes the final anchors and is reused by renderSavedQueries for
 * wallboards. deleteFromContext clears the context keys the processors use for editing and for the
 * cached page.
 */
package it.garlevan.app.queuemetrics.autenticazione.savedqueries;

import it.garlevan.app.queuemetrics.caricamento.dynPage.DirectLinkCoder;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class SavedQuery {

    /**
     * Values stored in report_type; every comparison with them ignores case.
     */
    static final String TYPE_REPORT = "rep";
    static final String TYPE_REALTIME = "rt";

    /**
     * 0 means not stored yet, which makes QueriesPersister.save insert.
     */
    int id = 0;
    String name = "";
    String recipe = "";
    /**
     * 0 (FOR_ALL_USERS_ID) shares the query with all users; otherwise it is the id of the one user
     * it is offered to.
     */
    int targetId = 0;
    String secKey = "";
    String reportType = TYPE_REPORT;
    int createdBy = 0;
    int updatedBy = 0;
    /**
     * -1 marks an object whose lock value was never read from the table.
     */
    int optilock = -1;

    public static SavedQuery build(int id, String name, String recipe, int forTargetId,
            String secKey, int createdBy, int updatedBy, int optilock,
            String reportType) {
        SavedQuery q = new SavedQuery();
        q.id = id;
        q.name = name;
        q.recipe = recipe;
        q.targetId = forTargetId;
        q.secKey = secKey;
        q.reportType = reportType;
        q.createdBy = createdBy;
        q.updatedBy = updatedBy;
        q.optilock = optilock;
        return q;
    }

    /**
     * Builds a query from the live context. The recipe is coder.encodeShort(""), the target is 0
     * when forAllUsers is set and the current user's id otherwise, createdBy is the current user
     * and updatedBy is 0. On an update, these two authorship values are not written by
     * QueriesPersister.updateQuery.
     */
    public static SavedQuery build(int id, String name, DirectLinkCoder coder,
            boolean forAllUsers, String secKey, int optilock,
            String reportType, LUser user) {
        int targetId = 0;
        if (!forAllUsers) {
            targetId = U.cint(user.getUserId());
        }
        return build(id,
                name,
                coder.encodeShort(""),
                targetId,
                secKey,
                U.cint(user.getUserId()),
                0,
                optilock,
                reportType);
    }

    /**
     * SQUERY_ keys hold the edit form of one query, and SAVEDQ_ keys hold the cached front page
     * and its timestamp. Clearing SAVEDQ_ makes renderSavedQueries rebuild on its next run.
     */
    public static void deleteFromContext(LContext ctx, boolean alsoSavedQ) {
        ctx.eliminaPrefisso("SQUERY_");
        if (alsoSavedQ) {
            ctx.eliminaPrefisso("SAVEDQ_");
        }
    }

    /**
     * One load serves both sections, so each row's grants are checked once; a user with no visible
     * queries gets an empty string.
     */
    public static String renderSavedQueriesTable(LDecoder dec, Connection conn, LUser user)
            throws TechException {
        List<SavedQuery> queries = QueriesPersister.loadLinksFor(user, conn);
        StringBuilder sb = new StringBuilder();

        addReportType(sb, dec.k("fp_squery_report"), queries, TYPE_REPORT, user);
        addReportType(sb, dec.k("fp_squery_rt"), queries, TYPE_REALTIME, user);
        return sb.toString();
    }

    /**
     * Keeps the queries of the given type, ignoring case, in list order (name order when the list
     * comes from loadLinksFor). An empty selection writes nothing, not even the title, which is
     * appended as given.
     */
    public static void addReportType(StringBuilder sb, String title,
            List<SavedQuery> queries, String type, LUser user) {
        List<SavedQuery> temp = new ArrayList<>();
        for (SavedQuery sq : queries) {
            if (sq.reportType.equalsIgnoreCase(type)) {
                temp.add(sq);
            }
        }
        if (temp.size() == 0) {
            return;
        }
        sb.append("<div class=\"fptitle\">")
                .append(title)
                .append("</div>\n")
                .append("<div>\n");

        for (SavedQuery query : temp) {
            query.renderHtml(sb, user);
        }
        sb.append("</div>\n<br/>\n\n");
    }

    /**
     * Editing needs SQUERY_ADD, and then either the query targets this user, or it is shared
     * (target 0) and the user also holds SQUERY_FORALL. Example: with SQUERY_ADD alone, a shared
     * query is read-only. Having created the query does not count, only the target.
     */
    public boolean userCanEditThis(LUser user) {
        if (!user.hasKey("SQUERY_ADD")) {
            return false;
        }

        int myId = U.cint(user.getUserId());
        if (this.targetId == myId) {
            return true;
        }
        if (this.targetId == QueriesPersister.FOR_ALL_USERS_ID && user.hasKey("SQUERY_FORALL")) {
            return true;
        }

        return false;
    }

    public void renderHtml(StringBuilder sb, LUser user) {
        RenderableQueryLink qLink = new RenderableQueryLink();

        // Report queries get the bare id and realtime ones an r prefix, which loadQuery reads to
        // pick its mode. Any other type leaves the id empty, and renderToBuffer then writes
        // nothing for this query.
        String qId = "";
        if (reportType.equalsIgnoreCase(TYPE_REPORT)) {
            qId = "" + id;
        } else if (reportType.equalsIgnoreCase(TYPE_REALTIME)) {
            qId = "r" + id;
        }

        qLink.name = this.name;
        qLink.openUrl = "javascript:startTransaction('qm_query_load','" + qId + "')";
        qLink.queryId = qId;

        // Editors get edit and delete links, and other users a details link with the same
        // e-prefixed id. loadQuery fills the edit fields only after its own userCanEditThis check,
        // so the details path cannot edit.
        if (userCanEditThis(user)) {
            // The name is encoded as a JavaScript argument because it is placed inside the
            // modalDeleteLink call.
            String s = StringEncoder.asJavascriptParm().process(name);
            qLink.editUrl = Str.str("javascript:startTransaction('qm_query_load','e", Integer.toString(id), "')");
            qLink.deleteUrl = Str.str("javascript:modalDeleteLink(", Integer.toString(id), ", ",
                    s, ")");
        } else {
            qLink.detailsUrl = Str.str("javascript:startTransaction('qm_query_load','e", Integer.toString(id), "')");
        }

        qLink.renderToBuffer(sb);
    }

    /**
     * One link row. A non-empty queryId writes the query anchors, a non-empty wallboardId writes
     * the wallboard anchors, and each optional icon appears only when its URL is non-empty. If
     * both ids are set, both families are written.
     */
    public static class RenderableQueryLink {

        String name = "";
        String openUrl = "";
        String editUrl = "";
        String detailsUrl = "";
        String deleteUrl = "";
        String wallboardId = "";
        String queryId = "";

        public void renderToBuffer(StringBuilder sb) {
            // An empty queryId, as for wallboards or unknown report types, skips the whole query
            // block.
            if (!this.queryId.isEmpty()) {
                sb.append("<a data-qid=\"" + this.queryId + "\" class=\"qm-query-link" +
                        "\" href=\"" + openUrl + "\">" + Str.safeHtml(name) + "</a> &nbsp;");

                if (!editUrl.isEmpty()) {
                    sb.append("<a data-qid=\"" + queryId + "\" " +
                            "data-qname=\"" + Str.safeHtml(name) + "\" " +
                            "class=\"qm-icon qm-query-edit" +
                            "\" garlevan-icon=\"file-edit\" href=\"" + editUrl + "\"> </a> ");
                }
                if (!deleteUrl.isEmpty()) {
                    sb.append("<a data-qid=\"" + queryId + "\" " +
                            "data-qname=\"" + Str.safeHtml(name) + "\" " +
                            "class=\"qm-icon qm-query-delete" +
                            "\" garlevan-icon=\"trash\" href=\"" + deleteUrl + "\"> </a> ");
                }
                if (!detailsUrl.isEmpty()) {
                    sb.append("<a data-qid=\"" + queryId + "\" " +
                            "data-qname=\"" + Str.safeHtml(name) + "\" " +
                            "class=\"qm-icon qm-query-info" +
                            "\" garlevan-icon=\"info\" href=\"" + detailsUrl + "\"> </a> ");
                }
            }

            if (!this.wallboardId.isEmpty()) {
                // The wallboard link
                sb.append("<a class=\"qm-wallboard-link" +
                        "\" href=\"" + openUrl + "\">" + Str.safeHtml(name) + "</a> &nbsp;");

                if (!editUrl.isEmpty()) {
                    sb.append("<a data-wid=\"" + wallboardId + "\" data-wname=\"" + Str.safeHtml(name)
                            + "\" class=\"qm-icon qm-wallboard-edit"
                            + "\" garlevan-icon=\"file-edit\" href=\"" + editUrl + "\"> </a> ");
                }
                
                if (!deleteUrl.isEmpty()) {
                    sb.append("<a data-wid=\"" + wallboardId + "\" data-wname=\"" + Str.safeHtml(name)
                            + "\" class=\"qm-icon qm-wallboard-delete"
                            + "\" garlevan-icon=\"trash\" href=\"" + deleteUrl + "\"> </a> ");
                }
                if (!detailsUrl.isEmpty()) {
                    sb.append("<a data-wid=\"" + wallboardId + "\" data-wname=\"" + name
                            + "\" class=\"qm-icon qm-wallboard-info" + "\" garlevan-icon=\"info\" href=\"" + detailsUrl
                            + "\"> </a> ");
                }
            }

        }

    }

}
