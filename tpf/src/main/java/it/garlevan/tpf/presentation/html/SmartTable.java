package it.garlevan.tpf.presentation.html;

import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;
import it.garlevan.tpf.presentation.html.st.Cell;
import it.garlevan.tpf.presentation.html.st.ColumnInfo;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;
import it.garlevan.tpf.presentation.html.st.DataColumn;
import it.garlevan.tpf.presentation.html.st.RecapProcessor;
import it.garlevan.tpf.presentation.html.st.STableFilteringRecipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A table shown over the rows of an LTable. Each column reads one column of the data table
 * (its "data column") and shows it in one of three ways:
 * <ul>
 * <li>as it is (addColumn / addSortableColumn without a decorator): text;</li>
 * <li>through a cell decorator, which writes the whole {@code <td>} (decorators extending
 * {@link InternationalizedDecor} get the table's decoder);</li>
 * <li>through a {@link ColumnProcessor} (withCol), which gives a {@link Cell} that the table
 * formats by its contents, plus an optional {@link RecapProcessor} for the totals row.</li>
 * </ul>
 * The table renders as HTML ({@link #render}), as plain text values ({@link #renderLT}) or as a
 * {@link JsTable} for the JSON services, sorted and paged as a {@link STableFilteringRecipe}
 * asks. Columns without an id of their own get "c" and their position ("c0", "c1", ...).
 * A sort code "T..." sorts the raw values of the data column as text, any other non-empty code
 * as numbers; columns with code "" (and those of addColumn) don't sort.
 */
public class SmartTable {

    private final String name;
    private final LTable lt;
    private final List<Column> columns = new ArrayList<>();
    private LDecoder oDec = null;
    private String tableClass = "stTable";

    private static class Column {
        String id;
        String title;
        int dataCol;
        String width;
        String sortAs = "";
        String tip = "";
        TpfCellDecoratorInterface decor;
        ColumnProcessor processor;
        RecapProcessor recap;

        ColumnInfo info() {
            return new ColumnInfo(dataCol, width);
        }
    }

    /**
     * @param name the id of the HTML table
     * @param lt   the data (null: no rows)
     */
    public SmartTable(String name, LTable lt) {
        this.name = name;
        this.lt = lt == null ? new LTable() : lt;
    }

    /**
     * The decoder given to the decorators and processors when the table is rendered.
     */
    public void setDecoder(LDecoder oDec) {
        this.oDec = oDec;
    }

    /**
     * The CSS class of the HTML table (default "stTable").
     */
    public SmartTable withTableClass(String cssClass) {
        this.tableClass = cssClass;
        return this;
    }

    public int numRows() {
        return lt.numRows();
    }

    public void addColumn(String title, int dataCol, String width) {
        add(title, dataCol, width, null, "");
    }

    public void addColumn(String title, int dataCol, String width, TpfCellDecoratorInterface decor) {
        add(title, dataCol, width, decor, "");
    }

    public void addSortableColumn(String title, int dataCol, String width, String sortAs) {
        add(title, dataCol, width, null, sortAs);
    }

    public void addSortableColumn(String title, int dataCol, String width, TpfCellDecoratorInterface decor, String sortAs) {
        add(title, dataCol, width, decor, sortAs);
    }

    /**
     * A column with an id of its own, filled by a column processor; it sorts as the processor
     * says.
     *
     * @param recap the totals of the column, or null
     */
    public SmartTable withCol(String id, String title, int dataCol, String width, ColumnProcessor processor, RecapProcessor recap) {
        Column c = add(title, dataCol, width, null, processor.sortAs());
        c.id = id;
        c.processor = processor;
        c.recap = recap;
        return this;
    }

    /**
     * A tooltip for the title of the column at a display position (from 0).
     */
    public void addToolTipOnColumn(int position, String text) {
        columns.get(position).tip = text;
    }

    private Column add(String title, int dataCol, String width, TpfCellDecoratorInterface decor, String sortAs) {
        Column c = new Column();
        c.id = "c" + columns.size();
        c.title = title;
        c.dataCol = dataCol;
        c.width = width;
        c.decor = decor;
        c.sortAs = sortAs == null ? "" : sortAs;
        columns.add(c);
        return c;
    }

    // ------------------------------------------------------------------ rendering

    /**
     * The table as HTML: a title row, one row per data row in the table's order, and a totals
     * row if a column has a recap.
     */
    public String render() {
        try {
            DateTimeLocalizer dtl = prepare();
            StringBuilder sb = new StringBuilder();
            sb.append("<table id='").append(XssFilter.encodeToHtml(name)).append("' class='")
                    .append(XssFilter.encodeToHtml(tableClass)).append("'>\n<thead>\n<tr>\n");
            for (Column c : columns) {
                sb.append("  <th class='stHeader' style='width: ").append(c.width).append(";'");
                if (!c.tip.isEmpty()) {
                    sb.append(" title='").append(XssFilter.encodeToHtml(c.tip)).append("'");
                }
                if (!c.sortAs.isEmpty()) {
                    sb.append(" data-sort='").append(XssFilter.encodeToHtml(c.sortAs)).append("'");
                }
                sb.append(">").append(c.title).append("</th>\n");
            }
            sb.append("</tr>\n</thead>\n<tbody>\n");
            for (int r = 0; r < lt.numRows(); r++) {
                sb.append("<tr>\n");
                for (Column c : columns) {
                    sb.append(cellHtml(c, r, dtl));
                }
                sb.append("</tr>\n");
            }
            sb.append("</tbody>\n");
            if (columns.stream().anyMatch(c -> c.recap != null)) {
                sb.append("<tfoot>\n<tr>\n");
                for (Column c : columns) {
                    sb.append(c.recap == null ? "  <td class='stData'></td>\n"
                            : cellToTd(c.recap.decorate(lt, c.info()), c.width, dtl));
                }
                sb.append("</tr>\n</tfoot>\n");
            }
            sb.append("</table>\n");
            return sb.toString();
        } catch (TechException e) {
            throw new IllegalStateException("Cannot render table " + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * The values as shown, as plain text (no HTML): one row per data row, one column per
     * column of the table; no title row.
     */
    public LTable renderLT() {
        try {
            DateTimeLocalizer dtl = prepare();
            LTable out = new LTable();
            for (int r = 0; r < lt.numRows(); r++) {
                for (int x = 0; x < columns.size(); x++) {
                    Column c = columns.get(x);
                    String s;
                    if (c.processor != null) {
                        Cell cell = c.processor.decorate(lt, r, c.info());
                        s = cell.contents == Cell.Contents.HTML_TD ? toPlain(cell.value) : format(cell, dtl);
                    } else if (c.decor != null) {
                        s = toPlain(c.decor.decorate(lt, r, c.dataCol, c.width));
                    } else {
                        s = lt.getS(r, c.dataCol);
                    }
                    out.putS(r, x, s);
                }
            }
            return out;
        } catch (TechException e) {
            throw new IllegalStateException("Cannot render table " + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * The whole table, all columns, with its totals.
     */
    public JsTable renderJsTable() throws TechException {
        return renderJsTable(new STableFilteringRecipe(), true);
    }

    /**
     * The table for the JSON services: the columns the recipe names (all if none), the rows
     * sorted and cut to the page it asks for.
     *
     * @param withRecap whether to fill the totals
     */
    public JsTable renderJsTable(STableFilteringRecipe recipe, boolean withRecap) throws TechException {
        DateTimeLocalizer dtl = prepare();

        List<Column> shown = new ArrayList<>();
        if (recipe.columnIds == null) {
            shown.addAll(columns);
        } else {
            for (String id : recipe.columnIds) {
                Column c = byId(id);
                if (c != null) {
                    shown.add(c);
                }
            }
        }

        Integer[] order = new Integer[lt.numRows()];
        for (int r = 0; r < order.length; r++) {
            order[r] = r;
        }
        Column sortCol = byId(recipe.sortBy);
        if (sortCol != null && !sortCol.sortAs.isEmpty()) {
            final int col = sortCol.dataCol;
            Comparator<Integer> cmp = sortCol.sortAs.startsWith("T")
                    ? Comparator.comparing((Integer r) -> lt.getS(r, col), String.CASE_INSENSITIVE_ORDER)
                    : Comparator.comparingDouble((Integer r) -> lt.getD(r, col));
            Arrays.sort(order, recipe.sortAsc ? cmp : cmp.reversed());
        }
        int from = 0;
        int to = order.length;
        if (recipe.pageSize > 0) {
            from = Math.min(order.length, Math.max(0, recipe.pageSelected) * recipe.pageSize);
            to = Math.min(order.length, from + recipe.pageSize);
        }

        JsTable js = new JsTable();
        js.totalRows = lt.numRows();
        for (int x = 0; x < shown.size(); x++) {
            Column c = shown.get(x);
            JsTable.JsTableColumnInfo ci = new JsTable.JsTableColumnInfo();
            ci.id = c.id;
            ci.ttl = c.title;
            ci.pos = x;
            ci.width = c.width;
            ci.sort = c.sortAs;
            ci.tip = c.tip;
            if (c.decor != null) {
                ci.type = Cell.Contents.HTML_TD;
            } else if (c.processor instanceof DataColumn) {
                ci.type = ((DataColumn) c.processor).getContents();
                ci.align = ((DataColumn) c.processor).getAlignment();
            }
            js.addColumn(ci);

            List<String> values = js.data.get(c.id);
            List<String> classes = new ArrayList<>();
            for (int i = from; i < to; i++) {
                int r = order[i];
                if (c.processor != null) {
                    Cell cell = c.processor.decorate(lt, r, c.info());
                    if (i == from && !(c.processor instanceof DataColumn)) {
                        ci.type = cell.contents;
                        ci.align = cell.alignment;
                        ci.typography = cell.typography;
                    }
                    values.add(jsValue(cell, dtl));
                    classes.add(cell.contents == Cell.Contents.HTML_TD ? tdClass(cell.value) : "");
                } else if (c.decor != null) {
                    String td = c.decor.decorate(lt, r, c.dataCol, c.width);
                    values.add(innerTd(td));
                    classes.add(tdClass(td));
                } else {
                    values.add(lt.getS(r, c.dataCol));
                }
            }
            if (classes.stream().anyMatch(k -> !k.isEmpty())) {
                js.css.put(c.id, classes);
            }
            js.recap.put(c.id, withRecap && c.recap != null ? jsValue(c.recap.decorate(lt, c.info()), dtl) : "");
        }
        return js;
    }

    /**
     * Gives the decoder to the decorators and processors; the formatter of the cells.
     */
    private DateTimeLocalizer prepare() throws TechException {
        if (oDec != null) {
            for (Column c : columns) {
                if (c.decor instanceof InternationalizedDecor) {
                    ((InternationalizedDecor) c.decor).setDecoder(oDec);
                }
                if (c.processor != null) {
                    c.processor.init(oDec);
                }
                if (c.recap != null) {
                    c.recap.init(oDec);
                }
            }
        }
        return new DateTimeLocalizer(oDec);
    }

    private Column byId(String id) {
        for (Column c : columns) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private String cellHtml(Column c, int row, DateTimeLocalizer dtl) throws TechException {
        if (c.processor != null) {
            return cellToTd(c.processor.decorate(lt, row, c.info()), c.width, dtl);
        }
        if (c.decor != null) {
            return c.decor.decorate(lt, row, c.dataCol, c.width);
        }
        return "  <td class='stData' style='width: " + c.width + ";'>" + XssFilter.encodeToHtml(lt.getS(row, c.dataCol)) + "</td>\n";
    }

    private static String cellToTd(Cell cell, String colWidth, DateTimeLocalizer dtl) {
        if (cell.contents == Cell.Contents.HTML_TD && isTd(cell.value)) {
            return cell.value;
        }
        String text = cell.contents == Cell.Contents.HTML_TD ? cell.value : XssFilter.encodeToHtml(format(cell, dtl));
        if (cell.typography == Cell.Typography.BOLD) {
            text = "<b>" + text + "</b>";
        } else if (cell.typography == Cell.Typography.ITALICS) {
            text = "<i>" + text + "</i>";
        }
        String width = cell.width.isEmpty() ? colWidth : cell.width;
        return "  <td class='stData' style='width: " + width + "; text-align: "
                + cell.alignment.name().toLowerCase(Locale.ROOT) + ";'>" + text + "</td>\n";
    }

    private static String jsValue(Cell cell, DateTimeLocalizer dtl) {
        return cell.contents == Cell.Contents.HTML_TD ? innerTd(cell.value) : format(cell, dtl);
    }

    /**
     * The value of a cell as shown: numbers, percentages (of a fraction), durations (of seconds)
     * and dates (of unix timestamps) in the decoder's language; a value that is no number stays
     * as it is.
     */
    static String format(Cell cell, DateTimeLocalizer dtl) {
        if (cell.contents == Cell.Contents.TEXT || cell.contents == Cell.Contents.HTML_TD) {
            return cell.value;
        }
        double d;
        try {
            d = Double.parseDouble(cell.value.trim());
        } catch (NumberFormatException e) {
            return cell.value;
        }
        switch (cell.contents) {
            case NUMBER:
                return (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) ? dtl.getNumber((int) d) : dtl.getNumber((float) d);
            case PERCENTAGE:
                return dtl.getNumber((float) (d * 100)) + "%";
            case HMS_DURATION:
                return dtl.getHMSduration((int) d);
            case DATE_SHORT:
                return dtl.getDateCompleteShort((int) d);
            case DATE_TIME:
                return dtl.getDateComplete((int) d);
            default:
                return cell.value;
        }
    }

    private static boolean isTd(String html) {
        return html.trim().regionMatches(true, 0, "<td", 0, 3);
    }

    /**
     * What stands inside a {@code <td ...>...</td>}; other HTML as it is.
     */
    static String innerTd(String html) {
        String t = html == null ? "" : html.trim();
        if (isTd(t)) {
            int start = t.indexOf('>');
            int end = t.toLowerCase(Locale.ROOT).lastIndexOf("</td>");
            if (start >= 0 && end > start) {
                return t.substring(start + 1, end).trim();
            }
        }
        return t;
    }

    /**
     * The class of a {@code <td class='...'>}; "" for other HTML.
     */
    static String tdClass(String html) {
        String t = html == null ? "" : html.trim();
        if (isTd(t) && t.indexOf('>') > 0) {
            java.util.regex.Matcher m = TD_CLASS.matcher(t.substring(0, t.indexOf('>')));
            if (m.find()) {
                return m.group(2).trim();
            }
        }
        return "";
    }

    private static final java.util.regex.Pattern TD_CLASS =
            java.util.regex.Pattern.compile("\\sclass\\s*=\\s*(['\"])([^'\"]*)\\1", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * The text of a cell's HTML, without tags and entities.
     */
    static String toPlain(String html) {
        return innerTd(html).replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&")
                .trim();
    }
}
