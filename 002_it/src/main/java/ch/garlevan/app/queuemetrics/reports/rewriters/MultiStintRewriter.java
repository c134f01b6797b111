/*
 * Feeds input.tc and input.lc to MultiStintLib, which must get both lists before process runs and
 * is read only afterwards. Its rebuilt lists replace output.tc and output.lc, and
 * joinedMultiStintCalls holds the total number of calls it created.
 */
package ch.garlevan.app.queuemetrics.reports.rewriters;

import ch.garlevan.app.queuemetrics.reports.QlogRewriter;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.MultiStintLib;

public class MultiStintRewriter extends QlogRewriter {

    public MultiStintRewriter(){

    }

    @Override
    public void rewrite() {
        MultiStintLib msl = new MultiStintLib();

        msl.setCallsOK(input.tc);
        msl.setCallsKO(input.lc);
        msl.process();

        output.tc = msl.getNewCallsOKasList();
        output.lc = msl.getNewCallsKOasList();
        output.joinedMultiStintCalls = msl.nCallsCreatedOK + msl.nCallsCreatedKO;
    }
}
