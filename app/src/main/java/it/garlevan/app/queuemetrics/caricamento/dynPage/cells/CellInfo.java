package it.garlevan.app.queuemetrics.caricamento.dynPage.cells;

/**
 * How the cells of one column of an external data block are shown, read from the column's style
 * string (the "style" of a header in the JSON or XML-RPC reply of ExtSourceDO).
 *
 * The style is a list of words separated by spaces, commas or semicolons, in any order and case:
 * the name of a {@link CellContents} sets the contents, LEFT / CENTER / RIGHT the alignment, and
 * any other word the width (the last one wins). For example "number right 80px". What the style
 * does not say stays TEXT, LEFT and width "100".
 */
public class CellInfo {

    public static final String DEFAULT_WIDTH = "100";

    public CellContents contents = CellContents.TEXT;
    public CellAlignment aignment = CellAlignment.LEFT;
    private String width = DEFAULT_WIDTH;

    public static CellInfo build(String style) {
        CellInfo ci = new CellInfo();
        if (style == null) {
            return ci;
        }
        for (String w : style.trim().split("[\\s,;]+")) {
            if (w.isEmpty()) {
                continue;
            }
            String u = w.toUpperCase();
            if (isContents(u)) {
                ci.contents = CellContents.valueOf(u);
            } else if (isAlignment(u)) {
                ci.aignment = CellAlignment.valueOf(u);
            } else {
                ci.width = w;
            }
        }
        return ci;
    }

    public String getWidth() {
        return width;
    }

    private static boolean isContents(String u) {
        for (CellContents c : CellContents.values()) {
            if (c.name().equals(u)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAlignment(String u) {
        for (CellAlignment a : CellAlignment.values()) {
            if (a.name().equals(u)) {
                return true;
            }
        }
        return false;
    }
}
