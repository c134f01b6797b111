package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A stored report (a "rep" row of qm_reports): its titles, the key needed to see it and the one
 * needed to edit it, whether every user may see it (public) or only its owner, and its query.
 * A report not saved yet has an id that is no positive number ("0", "T01"...).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Report implements Serializable {

    private String reportId = "";
    private String title = "";
    private String subtitle = "";
    private String visibilityKey = "";
    private String editingKey = "";
    private boolean isPublic;
    private Query query;

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getVisibilityKey() {
        return visibilityKey;
    }

    public void setVisibilityKey(String visibilityKey) {
        this.visibilityKey = visibilityKey;
    }

    public String getEditingKey() {
        return editingKey;
    }

    public void setEditingKey(String editingKey) {
        this.editingKey = editingKey;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return "Report{reportId='" + reportId + "', title='" + title + "', public=" + isPublic + ", query=" + query + "}";
    }
}
