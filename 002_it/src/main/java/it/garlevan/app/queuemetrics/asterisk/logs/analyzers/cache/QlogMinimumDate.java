package it.garlevan.app.queuemetrics.asterisk.logs.analyzers.cache;

import ch.garlevan.app.queuemetrics.reports.settings.QlogParserSettings;

import it.garlevan.tpf.U;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * 
 * This object helps to create a consistent preview of the QLOG for agents,
 * supervisors and administrators.
 * We do not want to show the QLOG as it was a longer run, because it can
 * be very confusing for the users to have several todays chained into
 * a longer history.
 * 
 * For this reason, we separate the behavior of the RT service depending on
 * the type of data we want to see.
 * This object filters out for us the filter to apply based on a pre-defined
 * behavior.
 * 
 */
public class QlogMinimumDate {
    
    /**
     * A number of seconds, subtracted from now by getDateToKeep(). 0 means "now".
     */
    int realtime_max_bytes_agent = 0;  
    /**
     * Either an hour of today, such as "8", or "s" followed by a number of hours back, such as
     * "s8".
     */
    String realtime_startHour = ""; 
    int hotdesking_secs = 0; 
    
    /**
     * Returns the date to use to filter the QLOG data, accordingly to the
     * system preferences
     * @return 
     */
    public int getDateToKeep() {
        return getDateToKeep( new Date() );
    }
    
    /**
     * 
     * @param now
     *          The reference time to use for the calculation of the startHour
     * @return The ORA filter that is to be applied when loading data:
     *         the earlier of the start date computed from realtime_startHour
     *         and now minus realtime_max_bytes_agent seconds
     */
    protected int getDateToKeep( Date now ) {
        // The earlier of the two limits wins. Example: at 10:00 with "8" and 3600 s, 08:00 beats
        // 09:00.
        Date dataInizialeRealtime = getDataInizialeRealtime(realtime_startHour, now);
        Date realtime_max_bytes_agentDate = new Date( now.getTime()-(realtime_max_bytes_agent * 1000L) );
        if ( dataInizialeRealtime.before(realtime_max_bytes_agentDate) ) {
            return (int)(dataInizialeRealtime.getTime()/1000);
        } else {            
            return (int)(realtime_max_bytes_agentDate.getTime()/1000);
        }
    }
    
    /**
     * A shared calendar in the default time zone, mutated on every call to
     * getDataInizialeRealtime().
     */
    GregorianCalendar gcNow = new GregorianCalendar();
    
    /**
     * Calcola la data di partenza in funzione della properties secondo
     * la regola:
     * realtime_startHour=8  --> date iniziale h 8:00    di oggi
     * realtime_startHour=s8 --> date iniziale =date-8*3600 secondi
     *
     * @param ora
     * @param now
     *          The reference time from which to extract the startHour
     * @return
     */
    private Date getDataInizialeRealtime( String ora, Date now ) {
        Date d = null;
        
	// Calcola l'ora di partenza come ora o offset
	String myOra = ora.toLowerCase();
	if ( myOra.startsWith("s")) {
	  // Parto da N ore fa
	  int inizio = U.cint(myOra.substring(1));
	  // Converts hours to milliseconds in long. "s8" means now minus 28,800,000 ms.
	  long dt = now.getTime()-( (long)inizio*60L*60L*1000);
	  d = new Date( dt );
	} else {
	  // Parto dalle ore N di oggi
	  int inizio = U.cint(myOra);
          // The hour is applied to the reference date's own day. If it is later than now, it lies
          // in the future, so the max-age limit wins. Milliseconds are not cleared; the division
          // by 1000 later drops them.
          gcNow.setTime(now);
	  gcNow.set( GregorianCalendar.HOUR_OF_DAY , inizio);
	  gcNow.set( GregorianCalendar.MINUTE,0 );
	  gcNow.set( GregorianCalendar.SECOND,0 );
	  d = gcNow.getTime();
	}
        return d;
    }
    
    /**
     * Reads the configuration properties and extracts
     * the settings that are related to this filter.
     * 
     * @param qps 
     */
    public void loadPresets(QlogParserSettings qps) {
        realtime_max_bytes_agent = qps.realtime_max_bytes_agent;
        hotdesking_secs          = qps.lookbackHotdesking;
        realtime_startHour       = qps.realtime_startHour;
    }

    /**
     * Returns the number of seconds to keep for the partial hotdesking 
     * situations.
     * 
     * @return 
     */
    public int getHotDeskingDuration() {
        return hotdesking_secs;      
    }
    
    /**
     * Checks if the hotdesking support is enabled
     * @return 
     */
    public boolean usesHotdesking() {
        return getHotDeskingDuration()>0;
    }
    
    /**
     * Returns the Qlog's date to start loading records from 
     * the database.
     * The SQL should use the minimum date minus the lookback time.
     * 
     * @return 
     */
    public int getDateToKeepHotdesking() {
        // Widens the lower limit by the lookback. Example: keep from 08:00 with 3600 s of lookback
        // gives 07:00.
        return getDateToKeep()-getHotDeskingDuration();
    }
}
