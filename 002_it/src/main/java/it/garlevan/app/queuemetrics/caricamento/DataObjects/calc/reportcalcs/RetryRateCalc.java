/*
 * Builds a retry-rate table that counts calls by their position within a customer's sequence of
 * attempts. setup runs Fcr on the calls and turns each call into a CustomerAttempt, covering every
 * call in each returned cluster plus each single and empty call. Each attempt carries its attempt
 * number and whether the call was taken and long. calcReport groups these attempts by attempt
 * number through a SingleFMR, where one CustomerAttemptAccumulator per number counts them, and
 * writes one row per number. calcReport only sees the attempts that setup added.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.BasicCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr.Fcr;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.fcr.FcrCluster;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.FMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.SingleFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calculate the retry rate.
 */
public class RetryRateCalc implements DOItem {

    /**
     * Column indexes of the table built by calcReport: the attempt number as text goes in column
     * 0, followed by the five counts.
     */
    public static final int CUSTOMER_ATTEMPTS = 0;
    public static final int TOTAL_ATTEMPTS = 1;
    public static final int N_OF_LONG_CALLS = 2;
    public static final int N_OF_SHORT_CALLS = 3;
    public static final int N_OF_TAKEN_CALLS = 4;
    public static final int N_OF_LOST_CALLS = 5;

    /**
     * Clusters, single calls and empty calls as returned by Fcr in setup; clusters starts as an
     * empty list and the other two stay null until setup runs.
     */
    List<FcrCluster> clusters = Collections.emptyList();
    FcrCluster singleCalls = null;
    FcrCluster emptyCalls = null;
    /**
     * Flat list of attempts fed to the FMR; setup only appends to it, so calling setup twice keeps
     * the attempts from both calls.
     */
    ArrayList<CustomerAttempt> customerAttempts = new ArrayList<CustomerAttempt>();
    /**
     * Length a call must exceed to count as long; a call of exactly this length counts as short.
     */
    int shortCallsTreshold =  0;

    public void setup(List<BasicCall> arrayListCalls, int shortCallsTreshold ) {
        this.shortCallsTreshold = shortCallsTreshold;
        // get the clustering info
        Fcr fcrCalc = new Fcr();
        fcrCalc.load(arrayListCalls);
        clusters = fcrCalc.getClusters();
        singleCalls = fcrCalc.getFcrCalls();
        emptyCalls = fcrCalc.getEmptyCalls();

        // Fill the customers
        for( FcrCluster fcrCluster : clusters ){
            // Calls of one cluster in positional order; position i becomes attempt number i+1, so
            // the third call of a cluster counts as attempt 3.
            ArrayList<BasicCall> arInternal = fcrCluster.getPositionalList();
            int numItems = arInternal.size();

            for( int i=0; i< numItems; i++ ) {
                BasicCall theCall = arInternal.get(i);

                // With a threshold of 60, a 60-second call is short and a 61-second call is long;
                // a call length of 0 marks the call as not taken.
                boolean isLongCall = theCall.getCallLen() > shortCallsTreshold;
                boolean isTaken = theCall.getCallLen() > 0 ;
                customerAttempts.add( CustomerAttempt.build( i+1, isLongCall, isTaken  ) );
            }
        }

        // Then, add single calls
        for( BasicCall theCall : singleCalls.getPositionalList() ){

            // Single calls, and the empty calls below, are all recorded as attempt number 1, with
            // the same long and taken tests used for clustered calls.
            boolean isLongCall = theCall.getCallLen() > shortCallsTreshold;
            boolean isTaken = theCall.getCallLen() > 0 ;
            customerAttempts.add( CustomerAttempt.build( 1, isLongCall, isTaken  ) );
        }

        // Finally, add the empty calls, too
        for( BasicCall theCall : emptyCalls.getPositionalList() ){
            // Empty calls fall into the same attempt-1 group as single calls and the first call of
            // each cluster, so row 1 mixes all three.
            boolean isLongCall = theCall.getCallLen() > shortCallsTreshold;
            boolean isTaken = theCall.getCallLen() > 0 ;
            customerAttempts.add( CustomerAttempt.build( 1, isLongCall, isTaken  ) );
        }

    } // end setup


    /**
     * Builds a fresh SingleFMR on each call, so the report can be recalculated without leftover
     * totals; it reads customerAttempts as setup left it.
     */
    @Override
    public LTable calcReport() {

        LTable ltRetvalue = new LTable();

        SingleFMR<CustomerAttempt,StringKey,CustomerAttemptAccumulator> fmr = new SingleFMR<CustomerAttempt, StringKey, CustomerAttemptAccumulator>() {
            @Override
            protected StringKey getKey(CustomerAttempt o) {
                // Attempt numbers become text keys, so all attempts with the same number, from any
                // source, share one accumulator.
                int atNum = o.attemptNumber;
                return new StringKey( "" + atNum );
            }

            @Override
            protected CustomerAttemptAccumulator getAccumulator(CustomerAttempt ci) {
                return new CustomerAttemptAccumulator();
            }
        };


        // do the work
        fmr.processAll( customerAttempts );
        Map<StringKey, CustomerAttemptAccumulator> results = fmr.getResults();
        // Rows are appended in the map's own iteration order, and the sort at the end sets the
        // final order.
        for( StringKey theKey : results.keySet() ){


            String attemptStr = theKey.getValue();
            CustomerAttemptAccumulator customerAttemptAccumulator = results.get(theKey);

            int row = ltRetvalue.numRows() ;
            ltRetvalue.putS( row , CUSTOMER_ATTEMPTS, attemptStr );
            ltRetvalue.putI( row , TOTAL_ATTEMPTS, customerAttemptAccumulator.totalAttempts );
            ltRetvalue.putI( row , N_OF_LONG_CALLS, customerAttemptAccumulator.numberOfLongCalls );
            ltRetvalue.putI( row , N_OF_SHORT_CALLS, customerAttemptAccumulator.numberOfShortCalls );
            ltRetvalue.putI( row , N_OF_TAKEN_CALLS, customerAttemptAccumulator.numberOfTakenCalls );
            ltRetvalue.putI( row ,N_OF_LOST_CALLS, customerAttemptAccumulator.numberOfLostCalls );


        }// end loop on results
        // sortI with true is applied to column 0, the attempt-number text, so the row order is
        // decided here.
        ltRetvalue.sortI( CUSTOMER_ATTEMPTS, true );

        return ltRetvalue;
    }

    // ---------------------------------------------------
    // Static inner classes
    //--------------------------------------------------

    static class CustomerAttemptAccumulator implements Accumulator<StringKey,CustomerAttempt> {

        /**
         * The counts keep two identities: numberOfTakenCalls plus numberOfLostCalls equals
         * totalAttempts, and numberOfLongCalls plus numberOfShortCalls also equals totalAttempts.
         */
        int totalAttempts = 0;
        int numberOfLongCalls = 0;
        int numberOfShortCalls = 0;
        int numberOfTakenCalls = 0;
        int numberOfLostCalls = 0;


        @Override
        public void reduce(StringKey stringKey, CustomerAttempt customerAttempt) {
            totalAttempts++;
            // Taken calls are split between long and short by the threshold test already done in
            // setup.
            if( customerAttempt.isTakenCall ) {
                numberOfTakenCalls ++;
                if( customerAttempt.isLongCall ){
                    numberOfLongCalls++;

                }
                else{
                    numberOfShortCalls ++ ;
                }
            }
            else { // dropped calls, aka the calls that do not get taken
                // A call that was not taken counts as both lost and short, whatever its isLongCall
                // flag. For example, with a negative threshold a zero-length call has isLongCall
                // true, yet it still adds one to lost and one to short and never to long.
                numberOfLostCalls++;
                numberOfShortCalls++;
            }
        }

        /**
         * Every count is final once reduce returns, so nothing is left to consolidate.
         */
        @Override
        public void consolidate(StringKey stringKey) {
            // noop
        }

        @Override
        public String toString() {
            return "CustomerAttemptAccumulator{" +
                    " totalAttempts= " + totalAttempts +
                    " - numberOfLongCalls= " + numberOfLongCalls +
                    " - numberOfShortCalls = " + numberOfShortCalls +
                    " - numberOfTakenCalls= " + numberOfTakenCalls +
                    " - numberOfLostCalls= " + numberOfLostCalls +
                    '}';
        }
    } // done - aka static class CustomerAttemptAccumulator

    /**
     * Plain value holder for one call: its attempt number and the two flags set in setup.
     */
    static class CustomerAttempt {
        int attemptNumber;
        boolean isLongCall;
        boolean isTakenCall;

        public static CustomerAttempt build( int attemptNumber, boolean isLongCall, boolean isTakenCall ){
            CustomerAttempt retval = new CustomerAttempt();
            retval.attemptNumber = attemptNumber;
            retval.isLongCall = isLongCall;
            retval.isTakenCall = isTakenCall;
            return retval;
        }

        @Override
        public String toString() {
            return "CustomerAttempt{" +
                    "attemptNum=" + attemptNumber +
                    ", isLongCall=" + isLongCall +
                    ", isTakenCall=" + isTakenCall +
                    '}';
        }
    } // done - aka static class CustomerAttempt

} // done - aka public class RetryRateCalc
