/*
 * Defines the portable form of a report: header fields, the report query, pages holding their data
 * block views, and the custom blocks those views use. buildFromManyReports turns the storage form
 * into this schema with positional ids. toManyReports builds a fresh storage form from it, so ids
 * and sort orders are regenerated on each pass rather than preserved. isValid checks the minimum:
 * a title and a valid query time range.
 */
package ch.garlevan.app.queuemetrics.svc.reports.schema;

import ch.garlevan.app.queuemetrics.reports.ReportsStorage;
import ch.garlevan.app.queuemetrics.reports.dataStructures.DataBlockView;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Page;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Query;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Report;
import ch.garlevan.app.queuemetrics.reports.dataStructures.Settings;

import com.fasterxml.jackson.annotation.JsonIgnore;

import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportSchema implements Serializable {
	
	public String reportId;
	public String visibilityKey;
	public String editingKey;
	public String title;
	public String subtitle;
    public Query query;
    public boolean isPublic;
    public List<PageSchema> pages;
	public List<CustomDataBlockSchema> customDataBlocks;



	/**
	 * pages and customDataBlocks start as immutable empty lists, so callers must assign new lists
	 * rather than add to them. reportId starts as "0" and buildFromManyReports never changes it.
	 */
	public ReportSchema() {
		 this.pages = Collections.emptyList();
         this.reportId = "0";
		 this.customDataBlocks = Collections.emptyList();
    }
	
	static public ReportSchema buildFromManyReports( ReportsStorage.ManyReports mR, LProperties props ) throws TechException {

        // Zero reports, several reports or a null list all fail here, before anything else is
        // read.
        if (mR.reports == null || mR.reports.size() != 1) {
            throw new TechException("Error while exporting Report Schema");

        } else {

            Report actualReport = mR.reports.get(0);

            Query actualQuery = actualReport.getQuery();

            // Defaults built from props fill the gaps in the stored settings. The merged result is
            // set on the Query returned by getQuery, and that same object becomes the schema's
            // query.
            Query defQuery = Query.buildDefaultQuery(props);
            defQuery.setSettings(Settings.buildWithDefaults(props));
            actualQuery.setSettings(
                    actualReport
                            .getQuery()
                            .getSettings()
                            .mergeWithDefault(defQuery.getSettings())
            );

            ReportSchema reportSchema = new ReportSchema();
            reportSchema.setVisibilityKey(actualReport.getVisibilityKey());
            reportSchema.setEditingKey(actualReport.getEditingKey());
            reportSchema.setTitle(actualReport.getTitle());
            reportSchema.setSubtitle(actualReport.getSubtitle());
            reportSchema.setQuery(actualQuery);
            reportSchema.setPublic(actualReport.isPublic());
            List<PageSchema> pages = new ArrayList<>();

            int numPage = 0;

            // Pages are numbered by their order in mR.pages, e.g. the second page becomes "P1";
            // the stored page id is used only to pick out that page's views below.
            for (Page p : mR.pages) {
                PageSchema pageSchema = new PageSchema();
                pageSchema.pageId = "P" + numPage;
                pageSchema.reportId = p.getReportId();
                pageSchema.title = p.getTitle();
                pageSchema.shortTitle = p.getShortTitle();
                pageSchema.visibilityKey = p.getVisibilityKey();
                pageSchema.parameters = p.getParameters();
                // index and sortOrder are copied as stored, unlike toManyReports, which derives
                // both from position.
                pageSchema.index = p.getIndex();
                pageSchema.sortOrder = p.getSortOrder();
                pageSchema.deleted = p.isDeleted();

                int numDbv = 0;
                List<DataBlockViewSchema> datablocks = new ArrayList<>();
                // Every view is scanned for each page, and views whose page id matches no page are
                // dropped. Example: pages A and B with views v1(A), v2(B), v3(A) give P0 holding
                // DBW0-0 and DBW0-1 (v1, v3) and P1 holding DBW1-0 (v2).
                for (DataBlockView dbv : mR.dataBlockViews) {
                    if (dbv.getPageId().equals(p.getPageId())) {
                        DataBlockViewSchema dataBlockViewSchema = new DataBlockViewSchema();
                        dataBlockViewSchema.dataBlockViewId = "DBW" + numPage + "-" + numDbv;
                        dataBlockViewSchema.pageId = "P" + numPage;
                        dataBlockViewSchema.title = dbv.getTitle();
                        dataBlockViewSchema.subtitle = dbv.getSubtitle();
                        dataBlockViewSchema.shortCode = dbv.getShortCode();
                        dataBlockViewSchema.doName = dbv.getDoName();
                        dataBlockViewSchema.dispatchName = dbv.getDispatchName();
                        dataBlockViewSchema.parameters = dbv.getParameters();
                        dataBlockViewSchema.query = dbv.getQuery();
                        dataBlockViewSchema.visibilityKey = dbv.getVisibilityKey();
                        dataBlockViewSchema.sortBy = dbv.getSortBy();
                        dataBlockViewSchema.pagePosition = dbv.getPagePosition();
                        dataBlockViewSchema.recordsPerPage = dbv.getRecordsPerPage();
                        dataBlockViewSchema.sortOrder = dbv.getSortOrder();
                        dataBlockViewSchema.asc = dbv.isAsc();
                        dataBlockViewSchema.reactGraphRecipe = dbv.getReactGraphRecipe();
                        dataBlockViewSchema.groupingRecipe = dbv.getGroupingRecipe();
                        dataBlockViewSchema.columns = dbv.getColumns();
                        datablocks.add(dataBlockViewSchema);
                        numDbv++;
                    }
                }
                pageSchema.dataBlockViews = datablocks;
                pages.add(pageSchema);
                numPage++;
            }

            // customDataBlocks is left empty here; ExportReportSchema fills it afterwards.
            reportSchema.pages = pages;

            return reportSchema;
        }
    }
	
	/**
	 * Builds a new ManyReports with one report, one Page per PageSchema and one DataBlockView per
	 * view, all in list order.
	 */
	public ReportsStorage.ManyReports toManyReports() {
		ReportsStorage.ManyReports mR = new ReportsStorage.ManyReports();
		
		// Every page built below points to this report through the same id "T01".
		Report rp = new Report();
		rp.setReportId("T01");
		rp.setQuery(this.getQuery());
		rp.setPublic(this.isPublic());
		rp.setVisibilityKey(this.getVisibilityKey());
		rp.setEditingKey(this.getEditingKey());
		rp.setTitle(this.getTitle());
		rp.setSubtitle(this.getSubtitle());
		mR.reports.add(rp);

		int numberOfPage = 0;
		
		for (PageSchema p : this.getPages()) {
			Page pg = new Page();
			pg.setPageId("P"+numberOfPage);
			pg.setReportId("T01");
			pg.setTitle(p.getTitle());
			pg.setShortTitle(p.getShortTitle());
			pg.setVisibilityKey(p.getVisibilityKey());
			pg.setParameters(p.getParameters());
			// Index follows list position and sortOrder is spaced by 10, e.g. the third page gets
			// index 2 and sortOrder 20; the PageSchema's own index and sortOrder are not read.
			pg.setIndex(numberOfPage);
			pg.setSortOrder(numberOfPage*10);
			pg.setDeleted(p.isDeleted());

			int numberOfDbv = 0;

			for (DataBlockViewSchema d : p.dataBlockViews) {
                DataBlockView rdbv = new DataBlockView();
				rdbv.setPageId("P"+numberOfPage);
				// View ids restart at "DBW0" on each page, so they are unique only together with
				// the page id.
				rdbv.setDataBlockViewId("DBW"+numberOfDbv);
				rdbv.setTitle(d.getTitle());
				rdbv.setSubtitle(d.getSubtitle());
				rdbv.setShortCode(d.getShortCode());
				rdbv.setDoName(d.getDoName());
				rdbv.setDispatchName(d.getDispatchName());
				rdbv.setParameters(d.getParameters());
				rdbv.setColumns(d.getColumns());
				rdbv.setReactGraphRecipe(d.getReactGraphRecipe());
				rdbv.setGroupingRecipe(d.getGroupingRecipe());
				rdbv.setPagePosition(d.getPagePosition());
				rdbv.setRecordsPerPage(d.getRecordsPerPage());
				rdbv.setQuery(d.getQuery());
				rdbv.setVisibilityKey(d.getVisibilityKey());
				// Every imported view is marked not deleted, whereas pages keep the deleted flag
				// from the schema.
				rdbv.setDeleted(false);
				rdbv.setSortOrder(numberOfDbv*10);
				rdbv.setSortBy(d.getSortBy());
				rdbv.setAsc(d.isAsc());
                mR.dataBlockViews.add(rdbv);
	            numberOfDbv++;
			}
			mR.pages.add(pg);
			numberOfPage++;
		}
		
		return mR;
	}

	/**
	 * JsonIgnore keeps Jackson from writing this boolean getter out as a "valid" property.
	 */
	@JsonIgnore
	public boolean isValid() {
		if (this.title == null || this.title.isEmpty() ) {
			return false;
		} else if (!this.query.getTimeRange().isValid()) {
            return false;
		}

		return true;
	}

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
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

    public Query getQuery() {
        return query;
    }

    public void setQuery(Query query) {
        this.query = query;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public List<PageSchema> getPages() {
        return pages;
    }

    public void setPages(List<PageSchema> pages) {
        this.pages = pages;
    }

    /**
     * customDataBlocks is not part of this string.
     */
    @Override
    public String toString() {
        return "ReportSchema{" +
                "reportId='" + reportId + '\'' +
                ", visibilityKey='" + visibilityKey + '\'' +
                ", editingKey='" + editingKey + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", query=" + query +
                ", isPublic=" + isPublic +
                ", pages=" + pages +
                '}';
    }
}
