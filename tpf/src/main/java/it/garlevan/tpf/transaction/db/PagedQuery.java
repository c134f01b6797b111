package it.garlevan.tpf.transaction.db;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A select read one page at a time: "SELECT fields body sort LIMIT offset, pageSize", pages
 * numbered from 1. The fields, body ("FROM ... WHERE ...") and sort ("ORDER BY ...") are run as
 * they are given.
 *
 * The page read ({@link #getData}) is a {@link Page}: a table that also remembers its query, so
 * that the next or the previous page can be read later from the table alone (e.g. from the copy
 * kept in the session's context).
 */
public class PagedQuery {

    private String fields = "";
    private String body = "";
    private String sort = "";
    private String queryDes = "";
    private int page = 1;
    private int pageSize = 30;

    public PagedQuery() {
    }

    public void setFields(String fields) {
        this.fields = fields == null ? "" : fields;
    }

    public void setBody(String body) {
        this.body = body == null ? "" : body;
    }

    public void setSort(String sort) {
        this.sort = sort == null ? "" : sort;
    }

    /**
     * A description of the query for the page that shows it (e.g. the search made).
     */
    public void setQueryDes(String queryDes) {
        this.queryDes = queryDes == null ? "" : queryDes;
    }

    /**
     * The page to read, from 1; lower numbers read page 1.
     */
    public void setPage(int page) {
        this.page = Math.max(1, page);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = Math.max(1, pageSize);
    }

    /**
     * The query of a page read before, set to read the page after it (the same page when it was
     * the last one).
     */
    public void setNextPageFromLTable(LTable lt) throws UserException {
        Page p = copyFrom(lt);
        setPage(p.hasNextPage() ? p.getPage() + 1 : p.getPage());
    }

    /**
     * The query of a page read before, set to read the page before it (page 1 stays on page 1).
     */
    public void setPreviousPageFromLTable(LTable lt) throws UserException {
        Page p = copyFrom(lt);
        setPage(p.getPage() - 1);
    }

    private Page copyFrom(LTable lt) throws UserException {
        if (!(lt instanceof Page)) {
            throw new UserException("There is no list to page through: please run the search again.");
        }
        Page p = (Page) lt;
        fields = p.fields;
        body = p.body;
        sort = p.sort;
        queryDes = p.queryDes;
        pageSize = p.pageSize;
        return p;
    }

    /**
     * Reads the page: at most pageSize rows, with the column labels of the select as names.
     */
    public Page getData(Connection conn) throws TechException {
        if (fields.trim().isEmpty()) {
            throw new TechException("PagedQuery: no fields to select");
        }
        String sql = "SELECT " + fields + " " + body + " " + sort + " LIMIT ?, ?";
        Page p = new Page(fields, body, sort, queryDes, page, pageSize);
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setInt(1, (page - 1) * pageSize);
            // one row more than the page tells whether a next page exists
            ps.setInt(2, pageSize + 1);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                int n = md.getColumnCount();
                for (int c = 0; c < n; c++) {
                    p.setColumnName(md.getColumnLabel(c + 1), c);
                }
                int r = 0;
                while (rs.next()) {
                    if (r == pageSize) {
                        p.hasNext = true;
                        break;
                    }
                    for (int c = 0; c < n; c++) {
                        String s = rs.getString(c + 1);
                        p.putS(r, c, s == null ? "" : s);
                    }
                    r++;
                }
            }
        } catch (SQLException e) {
            throw new TechException("SQL error: " + e.getMessage() + " - SQL: " + sql, e);
        }
        return p;
    }

    /**
     * One page of a paged query, with the query that read it.
     */
    public static class Page extends LTitledTable {

        private static final long serialVersionUID = 1L;

        private final String fields;
        private final String body;
        private final String sort;
        private final String queryDes;
        private final int page;
        private final int pageSize;
        private boolean hasNext = false;

        Page(String fields, String body, String sort, String queryDes, int page, int pageSize) {
            this.fields = fields;
            this.body = body;
            this.sort = sort;
            this.queryDes = queryDes;
            this.page = page;
            this.pageSize = pageSize;
        }

        public int getPage() {
            return page;
        }

        public boolean hasNextPage() {
            return hasNext;
        }

        public boolean hasPreviousPage() {
            return page > 1;
        }

        public String getQueryDes() {
            return queryDes;
        }
    }
}
