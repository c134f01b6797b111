/*
 * Holds one data block view of a report page in flat, serializable form for schema export and
 * import. ReportSchema.buildFromManyReports fills it from a DataBlockView, and
 * ReportSchema.toManyReports copies it back, renumbering ids and sort order on the way. Jackson
 * ignores unknown JSON keys when reading it. Columns starts as an empty list; other object fields
 * start null, ints 0 and asc false.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.dataStructures.GroupingRecipe;
import ch.garlevan.app.queuemetrics.reports.dataStructures.ReactGraphRecipe;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DataBlockViewSchema implements Serializable {

        /**
         * Set on export as "DBW", the page index, a dash and the view index, e.g. "DBW1-2" for the
         * third view of the second page. toManyReports ignores it and assigns "DBW" plus the view
         * index only.
         */
        public String dataBlockViewId;
        /**
         * Points at the owning PageSchema as "P" plus the page index; toManyReports recomputes it
         * from the page's position rather than reading it.
         */
        public String pageId;
        public String title;
        public String subtitle;
        public String shortCode;
        /**
         * ExportReportSchema calls equals on this value, so it must be non-null for every exported
         * view; the value "CustomBlkDO" marks a custom block.
         */
        public String doName;
        /**
         * For custom block views, this is the block_id looked up in the custom_blocks table.
         */
        public String dispatchName;
        public String parameters;
        /**
         * Starts as an empty list, but buildFromManyReports replaces it with whatever the source
         * view returns.
         */
        public ArrayList<String> columns;
        public ReactGraphRecipe reactGraphRecipe;
        public GroupingRecipe groupingRecipe;
        /**
         * pagePosition and recordsPerPage are copied unchanged in both directions, unlike
         * sortOrder.
         */
        public int pagePosition;
        public int recordsPerPage;
        public String query;
        public String visibilityKey;
        /**
         * Copied on export, but toManyReports overwrites it with the view's position times 10,
         * e.g. 20 for the third view on a page.
         */
        public int sortOrder;
        public String sortBy;
        public boolean asc;

        public DataBlockViewSchema() {
            this.columns = new ArrayList<>();
        }

        public String getDataBlockViewId() {
            return dataBlockViewId;
        }

        public void setDataBlockViewId(String dataBlockViewId) {
            this.dataBlockViewId = dataBlockViewId;
        }

        public String getPageId() {
            return pageId;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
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

        public String getShortCode() {
            return shortCode;
        }

        public void setShortCode(String shortCode) {
            this.shortCode = shortCode;
        }

        public String getDoName() {
            return doName;
        }

        public void setDoName(String doName) {
            this.doName = doName;
        }

        public String getDispatchName() {
            return dispatchName;
        }

        public void setDispatchName(String dispatchName) {
            this.dispatchName = dispatchName;
        }

        public String getParameters() {
            return parameters;
        }

        public void setParameters(String parameters) {
            this.parameters = parameters;
        }

        public ArrayList<String> getColumns() {
            return columns;
        }

        public void setColumns(ArrayList<String> columns) {
            this.columns = columns;
        }

        public ReactGraphRecipe getReactGraphRecipe() {
            return reactGraphRecipe;
        }

        public void setReactGraphRecipe(ReactGraphRecipe reactGraphRecipe) {
            this.reactGraphRecipe = reactGraphRecipe;
        }

        public GroupingRecipe getGroupingRecipe() {
            return groupingRecipe;
        }

        public void setGroupingRecipe(GroupingRecipe groupingRecipe) {
            this.groupingRecipe = groupingRecipe;
        }

        public int getPagePosition() {
            return pagePosition;
        }

        public void setPagePosition(int pagePosition) {
            this.pagePosition = pagePosition;
        }

        public int getRecordsPerPage() {
            return recordsPerPage;
        }

        public void setRecordsPerPage(int recordsPerPage) {
            this.recordsPerPage = recordsPerPage;
        }

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public String getVisibilityKey() {
            return visibilityKey;
        }

        public void setVisibilityKey(String visibilityKey) {
            this.visibilityKey = visibilityKey;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
        }

        public String getSortBy() {
            return sortBy;
        }

        public void setSortBy(String sortBy) {
            this.sortBy = sortBy;
        }

        public boolean isAsc() {
            return asc;
        }

        public void setAsc(boolean asc) {
            this.asc = asc;
        }

    /**
     * Strings are quoted; columns, recipes, numbers and asc print unquoted through their own
     * string forms.
     */
    @Override
    public String toString() {
        return "DataBlockViewSchema{" +
                "dataBlockViewId='" + dataBlockViewId + '\'' +
                ", pageId='" + pageId + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", shortCode='" + shortCode + '\'' +
                ", doName='" + doName + '\'' +
                ", dispatchName='" + dispatchName + '\'' +
                ", parameters='" + parameters + '\'' +
                ", columns=" + columns +
                ", reactGraphRecipe=" + reactGraphRecipe +
                ", groupingRecipe=" + groupingRecipe +
                ", pagePosition=" + pagePosition +
                ", recordsPerPage=" + recordsPerPage +
                ", query='" + query + '\'' +
                ", visibilityKey='" + visibilityKey + '\'' +
                ", sortOrder=" + sortOrder +
                ", sortBy='" + sortBy + '\'' +
                ", asc=" + asc +
                '}';
    }
}
