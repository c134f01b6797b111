package ch.garlevan.app.queuemetrics.svc.reports.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of an exported report, with its data block views. Ids are positional ("P0", "P1"...),
 * not database ids. Unknown JSON properties are ignored on import.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageSchema implements Serializable {

    public String pageId;
    public String reportId;
    public String title;
    public String shortTitle;
    public String visibilityKey;
    public String parameters;
    public int index;
    public int sortOrder;
    public boolean deleted;
    public List<DataBlockViewSchema> dataBlockViews = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getVisibilityKey() {
        return visibilityKey;
    }

    public String getParameters() {
        return parameters;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public String toString() {
        return "PageSchema{pageId='" + pageId + "', title='" + title + "', dataBlockViews=" + dataBlockViews + "}";
    }
}
