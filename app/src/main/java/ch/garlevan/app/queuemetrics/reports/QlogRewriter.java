package ch.garlevan.app.queuemetrics.reports;

/**
 * One step of the work on an analysis: rewrite() reads the lists of input and sets the lists of
 * output it changes. A list the rewriter does not set passes through: getResult takes it from
 * the input, so e.g. a rewriter that only touches the taken calls leaves all the rest as it was.
 */
public abstract class QlogRewriter {

    public QlogResult input = QlogResult.buildEmpty();

    public QlogResult output = new QlogResult();

    public abstract void rewrite();

    /**
     * The output, with the lists (and the count of joined calls) that rewrite() left unset
     * taken from the input.
     */
    public QlogResult getResult() {
        if (output.tc == null) output.tc = input.tc;
        if (output.lc == null) output.lc = input.lc;
        if (output.bc == null) output.bc = input.bc;
        if (output.ir == null) output.ir = input.ir;
        if (output.as == null) output.as = input.as;
        if (output.cb == null) output.cb = input.cb;
        if (output.joinedMultiStintCalls == 0) output.joinedMultiStintCalls = input.joinedMultiStintCalls;
        return output;
    }

    /**
     * Runs the rewriter on in, from a new output, and gives its result.
     */
    public QlogResult process(QlogResult in) {
        input = in;
        output = new QlogResult();
        rewrite();
        return getResult();
    }
}
