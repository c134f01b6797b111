/*
 * Finds recordings for one call by scanning a folder path built from a property template, first at
 * the call's start time and then at times shifted forward and back by a configured number of
 * hours. search resolves the template, expandFilename fills in its date, server and queue tokens,
 * and searchByFile appends every match to the shared ltR table. The search runs lazily on the
 * first _isCallPresent or _getCallUrls, and hasSearched remembers it until reset clears both.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Look for your call in the folder specified by property
 * "default.monitored_calls" 
 * 
 * look BACK and FORWARD also 
 * on other days for
 * #HOURS specified by property "audio.lookBack"
 *
 */
public class LocalFilesByDay extends PluggableListener{
	
	// Container for result
	LTable ltR = new LTable();
	/**
	 * Set by searchByFile even when nothing matches, and cleared only by reset, so the folders are
	 * scanned at most once per call until then.
	 */
	boolean hasSearched = false;
	private static final Logger logger = LoggerFactory.getLogger(LocalFilesByDay.class);

	// ------------------------------------------------------------------------
	public LocalFilesByDay() {
		log("$Id: LocalFilesByDay.java,v 1.8 2015/02/08 11:25:33 devuser Exp $");
	}
	
	// ------------------------------------------------------------------------
	public boolean _isCallPresent() throws TechException {
		if (!hasSearched) search();
		return (ltR.numRows() > 0);
	} 

	// ------------------------------------------------------------------------
	public LTable _getCallUrls() throws TechException {
		if (!hasSearched) search();
				
		log(ltR.dump("Found"));		
		return ltR;	
	}

	// ------------------------------------------------------------------------
	public LTable getFQCallUrls() throws TechException {
		// Prefixes baseUrl to the stream URL in column 1 of each row, editing the returned table
		// in place; an empty baseUrl leaves the relative URLs as they are.
		LTable ltr = getCallUrls();
		
		if (baseUrl.length() != 0) {
			for (int i=0; i<ltr.numRows(); i++) {
				String stUrl = ltr.getS(i, 1);
				ltr.putS(i, 1, baseUrl + stUrl);
			}
		}
		
		return ltr;
	}

	// ------------------------------------------------------------------------
	public void reset() {
		ltR = new LTable();
		hasSearched = false;
	}
	
	// ------------------------------------------------------------------------
	private void search() throws TechException {
		
		String mcallDescription = "";
				
		String findCallsFolder = "";
		if (stServer.length() == 0) 
			findCallsFolder = props.getS("default.monitored_calls",  "");
		else 
			findCallsFolder = props.getS("cluster." + stServer +".monitored_calls",  "");
		
		int numHours = U.cint(props.getS("audio.lookBack", "4"));
		int secondsToLookBack = numHours * 3600;

		String mcallAudioFilePresent = expandFilename(callStart, findCallsFolder);
		// With only date tokens in the template, a shifted path differs from the present one only
		// when the shift crosses midnight: a call at 23:00 with the default 4 hours (14400 s)
		// looks ahead into the next day's folder.
		String mcallAudioFilePresentOneDayAhead = expandFilename(callStart + secondsToLookBack, findCallsFolder);
		String mcallAudioFilePresentOneDayPrior = expandFilename(callStart - secondsToLookBack, findCallsFolder);
		logger.info("Searching in: {} - {} - {}", mcallAudioFilePresent, mcallAudioFilePresentOneDayAhead, mcallAudioFilePresentOneDayPrior);
		
		int mexists = 0;
		
		// Folders are tried in the order present, ahead, prior, and a later one only while no rows
		// exist; searchByFile has already set hasSearched, so a check through _isCallPresent just
		// counts rows.
		searchByFile(mcallAudioFilePresent);
		if (!this.isCallPresent()) {
			if (!mcallAudioFilePresentOneDayAhead.equalsIgnoreCase(mcallAudioFilePresent)) {
				searchByFile(mcallAudioFilePresentOneDayAhead);
			}
		}
		if (!this.isCallPresent()) {
			if (!mcallAudioFilePresentOneDayPrior.equalsIgnoreCase(mcallAudioFilePresent)) {
				searchByFile(mcallAudioFilePresentOneDayPrior);
			}
		}
	}
	
	//-------------------------------------------------------------------------
	private String expandFilename(int epochSeconds, String template) {
		
		// 1. ************* Support %DD, %MM, %YY *************
		
		Calendar calendar = new GregorianCalendar();
		// The 1000L literal makes the product a long, so the millisecond value cannot overflow an
		// int; the calendar uses the default time zone.
		calendar.setTimeInMillis(epochSeconds * 1000L);
		
		// Each token is replaced only when present; date tokens go first, then server and queue
		// names, which are lowercased.
		String ret = template;
		if (ret.indexOf("%YY") > -1)
			ret = U.subst(ret, "%YY", "" + calendar.get(Calendar.YEAR));
		// Calendar months start at 0, hence the +1.
		if (ret.indexOf("%MM") > -1)
			ret = U.subst(ret, "%MM", FA.nDueCifre(calendar.get(Calendar.MONTH) + 1));
		if (ret.indexOf("%DD") > -1)
			ret = U.subst(ret, "%DD", FA.nDueCifre(calendar.get(Calendar.DAY_OF_MONTH)));

		// 2. ************* Support %SE (server) and %QU (queue) *************

		if (ret.indexOf("%SE") > -1)
			ret = U.subst(ret, "%SE", stServer.toLowerCase());
		if (ret.indexOf("%QU") > -1)
			ret = U.subst(ret, "%QU", stQueue.toLowerCase());

		return ret;
	}

	//-------------------------------------------------------------------------
	private void searchByFile(String filemask) {
		
		log("Cerco in dir:" + filemask);
		
		// Each match becomes one row: column 0 is the name passed through bonificaNomeFile, column
		// 1 the relative player URL with the URL-encoded path, and column 2 is 0.
		ArrayList al = listFiles(filemask, stAstClid);
		for (int i=0; i<al.size(); i++) {
			String filename = (String) al.get(i);
			int r = ltR.numRows();
			ltR.putS(r, 0, bonificaNomeFile(filename));
			ltR.putS(r, 1, "qm_popup_streamAudio.do?" + Str.urlencode(filename));
			ltR.putI(r, 2, 0);
		}
		// The logged count is the total held in ltR, not just this mask's matches.
		logger.info("LocalFilesByDay is searching in {}: found {} files", filemask, ltR.numRows());
		hasSearched = true;
	}
}
