package it.garlevan.tpf.presentation.html.st;

import java.util.List;

/**
 * What a client asks of a table rendered as JSON: which page, sorted how, which columns.
 * The defaults give every row in the table's order with every column.
 */
public class STableFilteringRecipe {

    /** the page to give, from 0 */
    public int pageSelected = 0;
    /** rows per page; 0 or less: no paging */
    public int pageSize = 0;
    /** the id of the column to sort on; "" or null: the table's order */
    public String sortBy = "";
    public boolean sortAsc = true;
    /** the ids of the columns to give, in this order; null: all */
    public List<String> columnIds = null;
}
