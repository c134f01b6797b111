package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * insertRow: one row to add to the partition, unless it is already there. The answer's result is
 * OK.
 */
public class QmQLoaderInsertRowVector extends QmQLoaderVectorBase {

    private QmQLoaderInsertAllRowsVector.QlogRow row = new QmQLoaderInsertAllRowsVector.QlogRow();

    public QmQLoaderInsertAllRowsVector.QlogRow getRow() {
        return row;
    }

    public void setRow(QmQLoaderInsertAllRowsVector.QlogRow row) {
        this.row = row;
    }

    public QmQLoaderInsertAllRowsVector.QlogRow asRow() {
        return row;
    }
}
