/*
 * Holds a filter template for grouping and finds the recipe attached to a report definition,
 * either from the user's report list matched against a DataBlockView or from the static REPORTS
 * array matched by a dotted name. Both lookups fall back to a new default recipe when nothing
 * matches or the match has no recipe, so callers never receive null.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.app.queuemetrics.caricamento.dynPage.QmReport;
import it.garlevan.app.queuemetrics.caricamento.dynPage.ReportList;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LUser;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GroupingRecipe implements Serializable {
  /**
   * Default template used whenever a lookup finds no recipe.
   */
  public String filterString = "(and )";

  public static GroupingRecipe build(String pFilterString) {
    GroupingRecipe res = new GroupingRecipe();
    res.filterString =  pFilterString;
    return res;
  }

  public static GroupingRecipe buildFromDataBlockView(
    DataBlockView dbv,
    Connection pC,
    LUser user
  ) {
    List<QmReport> blocks = ReportList.getAllReportsAsStream(
        pC,
        user
      ).filter((report) ->
        report.getStDataObject().equals(dbv.getDoName())
          && report.getStMethod().equals(dbv.dispatchName))
      .collect(Collectors.toList());

    // Only the first matching report is used; later matches are ignored.
    GroupingRecipe g = blocks.size() > 0 ? blocks.get(0).getGroupingRecipe() : new GroupingRecipe();
    if ( g == null ) {
      g = new GroupingRecipe();
    }
    return g;
  }

  /* buildFromMethodName accetta un nome del tipo queuemetrics.MyReport */
  public static GroupingRecipe buildFromMethodName(String pMethodName) {
    GroupingRecipe res;

    // An empty match list makes get(0) throw, and the catch turns that, or any other exception
    // during the search, into a default recipe.
    try {
      res = Arrays.stream(ReportList.REPORTS)
        .filter((w) -> {
          String doName = w.getStDataObject();
          String mName = w.getStMethod();

          return Str.str(doName, ".",mName).equals(pMethodName);
        })
        .collect(Collectors.toList()).get(0)
        .getGroupingRecipe();
    } catch ( Exception e ) {
      res = new GroupingRecipe();
    }

    if ( res == null ) {
      res = new GroupingRecipe();
    }

    return res;
  }

  /**
   * Substitutes Str.s(pGroup1) for $1 and then Str.s(pGroup2) for $2 in a copy of the template,
   * leaving filterString itself unchanged.
   */
  public String getFilterStringForParameters(String pGroup1, String pGroup2) {
    String res = Str.replace(filterString, "$1", Str.s(pGroup1));
    res = Str.replace(res, "$2", Str.s(pGroup2));
    return res;
  }

  @Override
  public String toString() {
    return "GroupingRecipe{" +
      "filterString='" + filterString + '\'' +
      '}';
  }
}
