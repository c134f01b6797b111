package it.garlevan.app.queuemetrics.caricamento.dynPage;

import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;

import java.io.Serializable;

/**
 * One data block that the report pages can show: a data object and one of its methods
 * ("OkDO.CallsOK"), with its short code, default title and parameters, the key a user needs to
 * see it, whether it can be exported and offered in the reports editor, its chart and the recipe
 * that expands one of its rows (groupings). A report that is not in the catalogue is "not
 * existing" ({@link #exists} false): pages skip it.
 */
public class QmReport implements Serializable {

    private boolean exists = false;
    private String shortCode = "";
    private String stDataObject = "";
    private String stMethod = "";
    private String stDefaultTitle = "";
    private String stProperties = "";
    private String securityKey = "";
    private boolean exportable = true;
    private boolean visibleInReports = true;
    private String graphProvider = "";
    private String graphParms = "";
    private GroupingRecipe groupingRecipe = null;

    /**
     * A report that is in no catalogue.
     */
    public static QmReport notExisting() {
        return new QmReport();
    }

    public static QmReport build(String shortCode, String dataObject, String method, String defaultTitle,
                                 String securityKey, boolean exportable, boolean visibleInReports) {
        QmReport r = new QmReport();
        r.exists = true;
        r.shortCode = shortCode;
        r.stDataObject = dataObject;
        r.stMethod = method;
        r.stDefaultTitle = defaultTitle;
        r.securityKey = securityKey;
        r.exportable = exportable;
        r.visibleInReports = visibleInReports;
        return r;
    }

    /**
     * The chart drawn beside the block (PageCharts), "" for none.
     */
    public QmReport withGraph(String provider, String parms) {
        this.graphProvider = provider == null ? "" : provider;
        this.graphParms = parms == null ? "" : parms;
        return this;
    }

    /**
     * The filter ("(and (...) $1 $2)") that lists the calls behind one of the block's rows.
     */
    public QmReport withGrouping(String filterString) {
        this.groupingRecipe = GroupingRecipe.build(filterString);
        return this;
    }

    /**
     * True if this report is for the given data object (in any case, as DOFactory names them)
     * and method (exactly).
     */
    boolean isFor(String dataObject, String method) {
        return exists && stDataObject.equalsIgnoreCase(dataObject) && stMethod.equals(method);
    }

    public boolean exists() {
        return exists;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getStDataObject() {
        return stDataObject;
    }

    public String getStMethod() {
        return stMethod;
    }

    public String getStDefaultTitle() {
        return stDefaultTitle;
    }

    /**
     * The parameters a new view of the block starts with; "" for the blocks of the catalogue.
     */
    public String getStProperties() {
        return stProperties;
    }

    String getSecurityKey() {
        return securityKey;
    }

    public boolean isExportable() {
        return exportable;
    }

    public boolean isVisibleInReports() {
        return visibleInReports;
    }

    public String getGraphProvider() {
        return graphProvider;
    }

    public String getGraphParms() {
        return graphParms;
    }

    public GroupingRecipe getGroupingRecipe() {
        return groupingRecipe;
    }

    @Override
    public String toString() {
        return "QmReport{" + shortCode + " " + stDataObject + "." + stMethod + " exists=" + exists + "}";
    }
}
