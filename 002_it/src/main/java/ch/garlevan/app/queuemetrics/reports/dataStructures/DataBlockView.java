/*
 * Describes one report block on a page: which data object and dispatch method feed it (doName,
 * dispatchName, parameters), its titles, columns, paging, sorting and optional graph and grouping
 * recipes, plus bookkeeping such as the deletion flag, creator and optilock. Fields are public and
 * also exposed through getters and setters, so the class can be used either as a bean or as a
 * plain record. The static build factory fills a new view with defaults, and compareTo lets
 * collections of views be sorted by sortOrder.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import it.garlevan.tpf.Str;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Jackson skips JSON properties that have no matching field here instead of failing, so incoming
 * JSON may carry extra keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataBlockView implements Serializable,Comparable<DataBlockView> {
  public String dataBlockViewId;
  public String oldDataBlockViewId;
  public String pageId;
  public String title;
  public String subtitle;
  public String shortCode;
  public String doName;
  public String dispatchName;
  public String parameters;
  /**
   * Starts as an empty list rather than null, so a freshly constructed view can be iterated or
   * appended to without a null check; setColumns can still replace it with null.
   */
  public ArrayList<String> columns = new ArrayList<>();
  public ReactGraphRecipe reactGraphRecipe;
  public GroupingRecipe groupingRecipe;
  public int pagePosition;
  public int recordsPerPage;
  public String query;
  public String visibilityKey;
  public boolean deleted;
  public String createdBy;
  public String lastUpdated;
  public String optilock;
  /**
   * sortOrder is the only field compareTo reads; build starts it at 0.
   */
  public int sortOrder;
  public String sortBy;
  public boolean asc; // true per ASC

  public String getDataBlockViewId() {
    return dataBlockViewId;
  }

  public void setDataBlockViewId(String dataBlockViewId) {
    this.dataBlockViewId = dataBlockViewId;
  }

  public String getOldDataBlockViewId() {
    return oldDataBlockViewId;
  }

  public void setOldDataBlockViewId(String oldDataBlockViewId) {
    this.oldDataBlockViewId = oldDataBlockViewId;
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

  public boolean isDeleted() {
    return deleted;
  }

  public void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  public String getLastUpdated() {
    return lastUpdated;
  }

  public void setLastUpdated(String lastUpdated) {
    this.lastUpdated = lastUpdated;
  }

  public String getOptilock() {
    return optilock;
  }

  public void setOptilock(String optilock) {
    this.optilock = optilock;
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

  public GroupingRecipe getGroupingRecipe() {
    return groupingRecipe;
  }

  public void setGroupingRecipe(GroupingRecipe groupingRecipe) {
    this.groupingRecipe = groupingRecipe;
  }

  /**
   * Creates a view from the given identity and dispatch data and fills other fields with fixed
   * defaults: pageId "0", empty visibilityKey, optilock and sortBy, a new empty column list,
   * sortOrder 0 and asc true. Fields it does not touch keep Java defaults, so query, createdBy,
   * lastUpdated, oldDataBlockViewId and both recipes stay null, while pagePosition and
   * recordsPerPage stay 0 and deleted stays false.
   */
  public static DataBlockView build(
    String pId, String pDoName, String pDispName, String pShortCode,
    String pTitle, String pSubtitle, String pParms) {
    DataBlockView res = new DataBlockView();
    res.setDoName(pDoName);
    res.setDispatchName(pDispName);
    res.setShortCode(pShortCode);
    res.setTitle(pTitle);
    res.setSubtitle(pSubtitle);
    // The first argument becomes dataBlockViewId, not pageId, which is forced to "0" here.
    res.setDataBlockViewId(pId);
    res.setPageId("0");
    res.setParameters(pParms);
    res.setVisibilityKey("");
    res.setOptilock("");
    res.setColumns(new ArrayList<>());
    res.setSortOrder(0);
    res.setSortBy("");
    res.setAsc(true);

    return res;
  }


  /**
   * Lists every field except oldDataBlockViewId; string fields are wrapped in single quotes, so a
   * null one prints as 'null'.
   */
  @Override
  public String toString() {
    return "DataBlockView{" +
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
      ", deleted=" + deleted +
      ", createdBy='" + createdBy + '\'' +
      ", lastUpdated='" + lastUpdated + '\'' +
      ", optilock='" + optilock + '\'' +
      ", sortOrder=" + sortOrder +
      ", sortBy='" + sortBy + '\'' +
      ", asc=" + asc +
      '}';
  }

  /**
   * Joins shortCode, doName and dispatchName separated by a dot, and parameters into one label and
   * hands it to Str.str.
   */
  public String asDebugIdentifier() {
    return Str.str("BLOCK: short='" + shortCode + "'" +
      ", " + doName + "." + dispatchName +
      " parm='" + parameters
    );
  }

  @Override
  public int compareTo(DataBlockView o) {
    // Orders views by ascending sortOrder: a view with 2 compared to one with 5 gives -3, so it
    // sorts first; equal sortOrder gives 0 whatever the other fields are, so a stable sort keeps
    // their original order.
    return this.sortOrder - o.sortOrder;
  }
}
