/*
 * Serializable pair of a JsTable and the id of the data block view it belongs to; both
 * package-private fields start as null and change only through their setters or same-package code.
 */
package ch.garlevan.app.queuemetrics.reports.dataStructures;

import it.garlevan.tpf.presentation.html.JsTable;

import java.io.Serializable;

public class DataBlock implements Serializable {
  JsTable table;
  String dataBlockViewId;

  public JsTable getTable() {
    return table;
  }

  public void setTable(JsTable table) {
    this.table = table;
  }

  public String getDataBlockViewId() {
    return dataBlockViewId;
  }

  public void setDataBlockViewId(String dataBlockViewId) {
    this.dataBlockViewId = dataBlockViewId;
  }

  @Override
  public String toString() {
    return "DataBlock{" +
      "table=" + table +
      ", dataBlockViewId='" + dataBlockViewId + '\'' +
      '}';
  }
}
