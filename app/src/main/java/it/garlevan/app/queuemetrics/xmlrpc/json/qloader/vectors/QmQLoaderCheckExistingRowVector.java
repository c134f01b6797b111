package it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors;

/**
 * checkRow: whether a row is in the partition; the answer's result is "1" or "0".
 */
public class QmQLoaderCheckExistingRowVector extends QmQLoaderVectorBase {

    private QmQLoaderInsertAllRowsVector.QlogRow row = new QmQLoaderInsertAllRowsVector.QlogRow();

    public QmQLoaderInsertAllRowsVector.QlogRow getRow() {
        return row;
    }

    public void setRow(QmQLoaderInsertAllRowsVector.QlogRow row) {
        this.row = row;
    }
}
