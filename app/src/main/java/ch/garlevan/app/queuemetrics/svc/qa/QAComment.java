package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;

/**
 * A comment on a graded call, as the QA page lists it (a row of qa_comments read by
 * commentsHandler.readComments).
 */
public class QAComment implements Serializable {

    public String id = "";
    /**
     * The item the comment is about; "" for a comment on the whole form.
     */
    public String itemCode = "";
    public String comment = "";
    /**
     * The login of who wrote it.
     */
    public String user = "";
    /**
     * When it was written, as yyyy-MM-dd HH:mm:ss.
     */
    public String date = "";

    /** A comment read back from the JSON of a form the page sends. */
    public QAComment() {
    }

    public QAComment(String id, String itemCode, String comment, String user, String date) {
        this.id = id;
        this.itemCode = itemCode;
        this.comment = comment;
        this.user = user;
        this.date = date;
    }
}
