package ch.garlevan.app.queuemetrics.svc.rt3.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The wallboard table settings of a user: one entry per table.
 */
public class Rt3TableUserPrefs extends OutputReply implements Serializable {

    public List<Rt3TableSortSettings> sortSettings = new ArrayList<Rt3TableSortSettings>();
}
