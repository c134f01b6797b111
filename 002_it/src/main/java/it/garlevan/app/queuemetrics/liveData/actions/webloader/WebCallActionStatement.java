/*
 * Immutable holder of one statement string; the protected no-argument constructor sets it to an
 * empty string.
 */
package it.garlevan.app.queuemetrics.liveData.actions.webloader;

/**
 * A service call statement
 */
public class WebCallActionStatement {

    private final String statement;

    protected WebCallActionStatement() {
        statement = "";
    }

    public WebCallActionStatement(final String pStatement) {
        statement = pStatement;
    }

    public String getStatement() {
        return statement;
    }
}
