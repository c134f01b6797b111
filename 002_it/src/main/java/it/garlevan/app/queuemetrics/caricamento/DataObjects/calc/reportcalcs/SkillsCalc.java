/*
 * Builds a per-skill report over taken, lost and excluded call records. init merges the three
 * lists into arInfo. calcReport runs a SkillsFMR over them, where each record feeds one SkillsAcc
 * for every skill it carries. It writes one row per skill with its display name, the min, max and
 * average of the records' values for that skill, and the average wait and talk. Display names come
 * from the table given to setKnownSkills, and the raw key is shown where no name is known.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.reportcalcs;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.LostCall;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.TakenCall;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.DO.DOItem_Calls;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.Accumulator;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.MultiFMR;
import it.garlevan.app.queuemetrics.caricamento.DataObjects.calc.keys.StringKey;
import it.garlevan.tpf.common.containers.LTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Skills report
 * 
 */
public class SkillsCalc implements DOItem_Calls {

	List<InfoRecord> arInfo = new ArrayList<InfoRecord>();
	SkillsFMR fmr = new SkillsFMR();
	/**
	 * Maps skill key to display name; it stays empty until setKnownSkills runs, and then every row
	 * shows its raw key.
	 */
	Map<String,String> mSkills = Collections.emptyMap(); 
	
	/**
	 * Total number of records passed to init, written unchanged in column 6 of every row, so it is
	 * not a per-skill count.
	 */
	private int nCallsIncluded = 0;
	
	/**
	 * Initialize our calculator with the call lists
	 */
	public void init( List<TakenCall> ltOk, List<LostCall> ltKo, List<InfoRecord> ltExclude ) {
		// Null lists are skipped; init only appends, so a second call adds to the records already
		// held.
		if( ltOk != null ) {
			arInfo.addAll( ltOk );			
		}
		
		if( ltKo != null ) {
			arInfo.addAll( ltKo );
		}
		
		if( ltExclude != null ) {
			arInfo.addAll( ltExclude );
		}
		
		// init the counters
		nCallsIncluded = arInfo.size(); 
	}
		
	/**
	 * Set the known skills as a Table
	 */
	public void setKnownSkills( LTable tbl ) {
		mSkills = FA.ltAsMap( tbl, 0, 1 );
	}
	
	/**
	 * Calculate the report
	 */
	public LTable calcReport() {
		// Clearing first lets calcReport be called again without doubling the totals.
		fmr.clear();
		fmr.processAll( arInfo );
		
		LTable lt = new LTable();
		
		Map<StringKey, SkillsAcc> results = fmr.getResults();
		for( StringKey k: results.keySet() ) {
			int row = lt.numRows();
			String theKey = k.getValue();
			
			String displayName = theKey;
			if( mSkills.containsKey( theKey ) ) {
				displayName = mSkills.get( theKey );
			}
			
			SkillsAcc acc = results.get( k );
			
			lt.putS( row, 0, theKey );			
			lt.putS( row, 1, displayName );			
			
			lt.putI( row, 2, acc.nItems );
			lt.putI( row, 3, acc.min );
			lt.putI( row, 4, acc.max );
			lt.putI( row, 5, acc.avg );
			lt.putI( row, 6, nCallsIncluded );
			
			lt.putI( row, 7, acc.avgWait );
			lt.putI( row, 8, acc.avgTalk );
		}
		
		// we want the results to be ordered by label
		lt.sort( 1, true );
		
		return lt;
	}	
	
	
	// ---------------------------------------------------
	// Inner classes
	// ---------------------------------------------------
	
	/**
	 * Our custom multi-FMR
	 */
	protected static class SkillsFMR extends MultiFMR<InfoRecord,StringKey,SkillsAcc> {
		@Override
		protected List<StringKey> getKeys(InfoRecord instance) {
			return StringKey.fromKeys( instance.getSkills() );
		}
		@Override
		protected SkillsAcc getAccumulator(InfoRecord instance) {
			return new SkillsAcc();
		}		
	}
	
	
	/**
	 * Our custom accumulator for the multi-FMR
	 */
	protected static class SkillsAcc implements Accumulator<StringKey,InfoRecord> {
		public int nItems = 0;
		public int sum = 0;
		
		public int min = 0;
		public int max = 0;
		public int avg = 0;
		
		public int totWait = 0;
		public int totTalk = 0;
		
		public int avgWait = 0;
		public int avgTalk = 0;
		
		/**
		 * Takes the record's own value for this skill key; min and max are seeded from the first
		 * value, so their initial zeros never win.
		 */
		public void reduce( StringKey key,InfoRecord record ) {
			String skName = key.getValue();
			
			int n = record.getSkills().get(skName);			
			if( nItems == 0 ) {
				min = n;
				max = n;
			}
			else {
				if( n < min ) {
					min = n;
				}
				
				if( n > max ) {
					max = n;
				}
			}			
			
			nItems ++;
			sum += n;
									
			// Taken calls add wait and talk, lost calls add only wait, and other records add
			// neither but still count in nItems, which lowers the averages. For example, two taken
			// calls with talk 100 and 50 plus one excluded record give avgTalk 150 / 3 = 50.
			if(  record instanceof TakenCall ) {
				TakenCall tCall = (TakenCall)record;
				totWait += tCall.getWaitLen();
				totTalk += tCall.getCallLen();				
			}
			else if(  record instanceof LostCall ) {
				LostCall lCall = (LostCall)record;
				totWait += lCall.getWaitLen();
			}
		}
		
		/**
		 * Integer division truncates, so a sum of 7 over 2 items gives avg 3; with no items the
		 * averages stay 0.
		 */
		public void consolidate( StringKey key ) {
			if( nItems > 0 ) {
				avg = sum / nItems;
				
				avgWait = totWait / nItems;
				avgTalk = totTalk / nItems;
			}			
		}			
	} // end SkillsAcc


	

} // end SkillsCalc
