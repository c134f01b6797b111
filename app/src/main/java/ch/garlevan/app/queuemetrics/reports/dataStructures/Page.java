package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A page of a report (a "scr" row of qm_reports whose parent is the report). Ids are the row's
 * item_id as text; a page not saved yet has an id of the client's own ("P0", ...). A page marked
 * deleted is removed when its report is saved.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page implements Serializable {

    public String pageId = "";
    public String reportId = "";
    public String title = "";
    public String shortTitle = "";
    public String visibilityKey = "";
    public String parameters = "";
    public int index;
    public int sortOrder;
    public boolean deleted;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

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

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getVisibilityKey() {
        return visibilityKey;
    }

    public void setVisibilityKey(String visibilityKey) {
        this.visibilityKey = visibilityKey;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    /** The page's position in its report, from 0. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return "Page{pageId='" + pageId + "', reportId='" + reportId + "', title='" + title + "', sortOrder="
                + sortOrder + ", deleted=" + deleted + "}";
    }
}
