package it.garlevan.tpf.presentation.html.st;

/**
 * What a {@link ColumnProcessor} is told about the column it fills: the column of the data
 * table it reads and the width the table gives it.
 */
public class ColumnInfo {

    public final int columnNumber;
    public final String width;

    public ColumnInfo(int columnNumber, String width) {
        this.columnNumber = columnNumber;
        this.width = width;
    }
}
