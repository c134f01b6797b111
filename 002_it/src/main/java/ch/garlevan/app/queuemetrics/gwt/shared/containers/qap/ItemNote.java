/*
 * Serializable note associated with an item through relCId, relTst, relQ and relAg. buildEvent and
 * buildComment both start from buildNoteWithAssociationParms, which lower-cases the three text
 * association values and stores relTst. Each then sets the type and its text: an event gets only a
 * title, while a comment also gets bodyMd. Fields the factories leave alone (id, optLck, visKey,
 * lUpdBy and lUpdOn) stay 0 or null until their setters are called.
 */
package ch.garlevan.app.queuemetrics.gwt.shared.containers.qap;

import java.io.Serializable;

public class ItemNote implements Serializable {

    private int id;
    private NoteType type;
    private String title;
    private String bodyMd;
    private String relCId;
    private int relTst;
    private String relQ;
    private String relAg;
    private String lUpdBy;
    private String lUpdOn;
    private int optLck;
    private String visKey;


    @Override
    public String toString() {
        // Text fields are quoted, and unset ones print as 'null'; every field appears, with bodyMd
        // in full.
        final StringBuilder sb = new StringBuilder("ItemNote{");
        sb.append("id=").append(id);
        sb.append(", type=").append(type);
        sb.append(", title='").append(title).append('\'');
        sb.append(", bodyMd='").append(bodyMd).append('\'');
        sb.append(", relCId='").append(relCId).append('\'');
        sb.append(", relTst=").append(relTst);
        sb.append(", relQ='").append(relQ).append('\'');
        sb.append(", relAg='").append(relAg).append('\'');
        sb.append(", lUpdBy='").append(lUpdBy).append('\'');
        sb.append(", lUpdOn='").append(lUpdOn).append('\'');
        sb.append(", optLck=").append(optLck);
        sb.append(", visKey='").append(visKey).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public NoteType getType() {
        return type;
    }

    public void setType(NoteType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyMd() {
        return bodyMd;
    }

    public void setBodyMd(String bodyMd) {
        this.bodyMd = bodyMd;
    }

    public String getRelCId() {
        return relCId;
    }

    public void setRelCId(String relCId) {
        this.relCId = relCId;
    }

    public int getRelTst() {
        return relTst;
    }

    public void setRelTst(int relTst) {
        this.relTst = relTst;
    }

    public String getRelQ() {
        return relQ;
    }

    public void setRelQ(String relQ) {
        this.relQ = relQ;
    }

    public String getRelAg() {
        return relAg;
    }

    public void setRelAg(String relAg) {
        this.relAg = relAg;
    }

    public String getlUpdBy() {
        return lUpdBy;
    }

    public void setlUpdBy(String lUpdBy) {
        this.lUpdBy = lUpdBy;
    }

    public String getlUpdOn() {
        return lUpdOn;
    }

    public void setlUpdOn(String lUpdOn) {
        this.lUpdOn = lUpdOn;
    }

    public int getOptLck() {
        return optLck;
    }

    public void setOptLck(int optLck) {
        this.optLck = optLck;
    }

    public String getVisKey() {
        return visKey;
    }

    public void setVisKey(String visKey) {
        this.visKey = visKey;
    }

    public static ItemNote buildEvent(String title, String relCId, int relTst, String relQ, String relAg) {
        ItemNote note = buildNoteWithAssociationParms(relCId, relTst, relQ, relAg);
        // Events carry no body, so bodyMd stays null.
        note.setType(NoteType.EVENT);
        note.setTitle(title);
        return note;
    }

    public static ItemNote buildComment(String title, String bodyMd, String relCId, int relTst, String relQ, String relAg) {
        ItemNote note = buildNoteWithAssociationParms(relCId, relTst, relQ, relAg);
        note.setType(NoteType.NOTE);
        note.setTitle(title);
        note.setBodyMd(bodyMd);
        return note;
    }

    private static ItemNote buildNoteWithAssociationParms(String relCId, int relTst, String relQ, String relAg) {
        ItemNote note = new ItemNote();
        // relCId, relQ and relAg must be non-null: lc calls toLowerCase on them directly, so a
        // null throws NullPointerException.
        note.setRelCId(lc(relCId));
        note.setRelTst(relTst);
        note.setRelAg(lc(relAg));
        note.setRelQ(lc(relQ));
        return note;
    }

    private static String lc(String s) {
        // Lower-cases with the default locale, so association values given as "Q1" and "q1" are
        // stored the same.
        return s.toLowerCase();
    }
}
