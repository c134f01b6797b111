/*
 * Saves and reads notes attached to an item given by a LinkedTo type and an id, and renders them
 * as HTML. write saves through SqlHelper and then re-reads the stored row via readByItemNoteId.
 * readAll and readByItemNoteId both use doRead, which derives who last touched a note and when
 * from arch_users, and uses isIncluded to drop rows whose visibility_key the user lacks.
 * renderCaseCommentForPtEditor escapes titles with htmlText and converts note bodies from Markdown
 * using shared commonmark instances.
 */
package ch.garlevan.app.queuemetrics.qap.dataStructures;

import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.ItemNote;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.LinkedTo;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.qap.NoteType;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.SqlHelper;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.util.List;
import java.util.stream.Collectors;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class ItemNotes {

    private ItemNotes() {}

    /**
     * Both enums are stored by name(), which doRead reverses with Enum.valueOf. The id returned by
     * commit is read back without a user filter, so the result carries last_updated_by and
     * last_updated_on. Null comes back if that read does not find exactly one row.
     */
    public static ItemNote write(Connection cn, LUser u, LinkedTo lt, int linkedItemId, ItemNote n) throws TechException, OptiLockException {
        SqlHelper s = new SqlHelper()
                .setTable("qm_item_notes")
                .addKey("id", n.getId())
                .addField("item_type", lt.name())
                .addField("item_id", linkedItemId)
                .addField("note_type", n.getType().name())
                .addField("title", n.getTitle())
                .addField("note_body_md", n.getBodyMd())
                .addField("related_callid", n.getRelCId())
                .addField("related_tst_start", n.getRelTst())
                .addField("related_queue", n.getRelQ())
                .addField("related_agent", n.getRelAg())
                .addField("visibility_key", n.getVisKey())
                .withSysFields(u);

        return readByItemNoteId(cn, s.commit(cn));
    }

    /**
     * Returns the notes of one item, highest id first; a null u returns all of them.
     */
    public static List<ItemNote> readAll(Connection cn, LinkedTo lt, int itemId, LUser u) throws TechException {
        return doRead(cn, Str.str(" WHERE N.item_type =", SQL.qq(lt.name()), " AND item_id = ", SQL.qq(itemId) ), u);
    }

    /**
     * Reads without a user filter and returns null unless exactly one row matches.
     */
    public static ItemNote readByItemNoteId(Connection cn, int id) throws TechException {
        List<ItemNote> l = doRead(cn, " WHERE N.id =" + SQL.qq(id), null);
        if (l.size() == 1) {
            return l.get(0);
        } else {
            return null;
        }
    }

    /**
     * last_updated_on is the modification date once sys_user_modifica is above 0, and the creation
     * date otherwise. last_updated_by prefers the modifier's real_name, else the creator's, and
     * falls back to "#" plus the user id when real_name is NULL. For example, a note created by
     * user 7, never modified and with no arch_users name, shows "#7". Visibility filtering happens
     * in Java after the query.
     */
    private static List<ItemNote> doRead(Connection cn, String where, LUser u) throws TechException {


        LTitledTable ltt = SQL.selectLtt(cn,
                        Str.str(
                        "SELECT  N.`id` ,\n" +
                                "N.`item_type` ,\n" +
                                "N.`item_id` ,\n" +
                                "N.`note_type` ,\n" +
                                "N.`title` ,\n" +
                                "N.`note_body_md` ,\n" +
                                "N.`related_callid` ,\n" +
                                "N.`related_tst_start` ,\n" +
                                "N.`related_queue` ,\n" +
                                "N.`related_agent` ,\n" +
                                "N.`visibility_key` ," +
                                "N.`sys_optilock` ," +
                                "CASE \n" +
                                "\tWHEN N.`sys_user_modifica` > 0 THEN N.sys_dt_modifica\n" +
                                "    ELSE N.sys_dt_creazione\n" +
                                "END as last_updated_on,\n" +
                                "CASE \n" +
                                "\tWHEN N.`sys_user_modifica` > 0 and UM.real_name IS NULL THEN CONCAT(\"#\", N.`sys_user_modifica`)\n" +
                                "\tWHEN N.`sys_user_modifica` > 0 THEN UM.real_name\n" +
                                "\tWHEN UC.real_name IS NULL THEN CONCAT(\"#\", N.`sys_user_creazione`)\n" +
                                "    ELSE UC.real_name\n" +
                                "END as last_updated_by\n",
                                " FROM qm_item_notes N LEFT JOIN arch_users UC on N.`sys_user_creazione` = UC.user_id\n",
                                "  LEFT JOIN arch_users UM on N.`sys_user_modifica` = UM.user_id ",
                                where, " ORDER BY id DESC"
                        ));

        // Rows are mapped in the query's order, so the id-descending order survives the filter.
        return ltt.rows()
                .stream()
                .filter( r -> isIncluded(u, r, "visibility_key"))
                .map( r -> {
                    ItemNote n = new ItemNote();
                    n.setId( r.getI("id") );
                    // Throws IllegalArgumentException if note_type does not hold the name of a
                    // NoteType constant.
                    n.setType( Enum.valueOf(NoteType.class, r.getS("note_type")) );
                    n.setTitle( r.getS("title") );
                    n.setBodyMd( r.getS("note_body_md") );
                    n.setRelCId( r.getS("related_callid") );
                    n.setRelTst( r.getI("related_tst_start") );
                    n.setRelQ( r.getS("related_queue") );
                    n.setRelAg( r.getS("related_agent") );
                    n.setVisKey( r.getS("visibility_key") );
                    n.setlUpdBy( r.getS("last_updated_by") );
                    n.setlUpdOn( r.getS("last_updated_on") );
                    n.setOptLck( r.getI("sys_optilock") );
                    return n;
                }).collect(Collectors.toList());
    }

    /**
     * Determines if the user is included in this selection
     * @param u an LUser object. Null is treated as "super admin user".
     * @param item The structure (LRow or descendant) containing the data to verify
     * @param fieldnameContainingTheKey the field containing the key. If that is wrong, we'll get an exception
     * @return true if the user is included, false otherwise
     */
    public static boolean isIncluded(LUser u, LRow<?> item, String fieldnameContainingTheKey ) {
        if (u == null)  {
            return true;
        } else {
            return u.hasKey( item.getS( fieldnameContainingTheKey ) );
        }
    }

    /**
     * Built once and reused by every renderMarkdown call.
     */
    final static Parser markdownParser = org.commonmark.parser.Parser.builder().build();
    /**
     * escapeHtml(true) outputs any raw HTML found in the Markdown as escaped text, and
     * sanitizeUrls(true) has commonmark sanitize link and image URLs.
     */
    final static HtmlRenderer markdownRenderer = HtmlRenderer.builder().escapeHtml(true).sanitizeUrls(true).build();

    public static String renderMarkdown(String markdown) {
        Node document = markdownParser.parse(markdown);
        return markdownRenderer.render(document);
    }

    /**
     * EVENT shows only the escaped title inside <small> and ignores the body. NOTE puts a
     * non-empty title in <b> followed by an opening <p>, then the rendered body: title "Call back"
     * with body "*soon*" gives <b>Call back</b><p><p><em>soon</em></p> plus a newline. Any other
     * type returns a plain message.
     */
    public static String renderCaseCommentForPtEditor(ItemNote n) {
        switch (n.getType()) {
            case EVENT:
                return Str.str("<small>", htmlText(n.getTitle()), "</small>");

            case NOTE: {
                String title = n.getTitle().isEmpty() ? "" : Str.str("<b>", htmlText(n.getTitle()), "</b><p>");
                String body = renderMarkdown( n.getBodyMd() );
                return Str.str(title, body);
            }

            default:
                return "Unknown note type: " + n.getType();
        }
    }

    /**
     * A null string gives "". Otherwise five characters are escaped, e.g. a<b becomes a&lt;b.
     */
    private static String htmlText(String s) {
        if (s == null) {
            return "";
        }
        // Sized for the unescaped text; the builder grows as entities are added.
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

}
