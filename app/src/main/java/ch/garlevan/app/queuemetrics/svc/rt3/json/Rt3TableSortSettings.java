package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;

/**
 * How a user sorts one wallboard table (user_prefs "wallboard.tables.sortby|asc.&lt;table id&gt;").
 */
public class Rt3TableSortSettings implements Serializable {

    public String tableId = "";
    /** the column to sort on; null if the user stored none */
    public String sortBy = null;
    public boolean asc = false;
    public OutputReply.Status status = OutputReply.Status.OK;
}
