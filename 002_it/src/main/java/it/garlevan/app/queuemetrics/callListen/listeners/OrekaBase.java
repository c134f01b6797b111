/*
 * Shared part of listeners that find call recordings in an Oreka database. search reads the JDBC
 * URL, the SIP header tag name and the OrkWeb address from the properties. It opens one
 * connection, kept in cx until close, and hands the call's unique id to the subclass's
 * searchOreka; any failure is logged and leaves the result empty. The query helpers (tag id,
 * tagged segments, tape URLs, related video file) and the URL builders give subclasses the pieces
 * for their rows, and extractVideoUrl reads back the OREKA_ parameters that buildOrekaPlayerUrl
 * writes.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class implementing the Oreka Listener.
 * 
 */
public abstract class OrekaBase extends PluggableListener {
	
	LTable ltR = new LTable();
	boolean hasSearched = false;
	/**
	 * Opened by searchOrekaWrapper and used by every query helper, so those helpers need it open
	 * first.
	 */
	Connection cx = null;
	
	/**
	 * Refilled from the properties at the start of each search.
	 */
	public String stJdbcUrl = "";
	public String stTagName = "";
	public String orekaWeb = "";

	private static final Logger logger = LoggerFactory.getLogger(OrekaBase.class); 
	
	/**
	 * Stands in for the OrkWeb session id in the replay URLs built by findUrlsBySegmentId.
	 */
	public static final String SESSION_PLACEHOLDER = "myOrekaSessionIdPlaceholder";
	public static final String QM_OREKA_VERB = "qm_orekaplayer.do";
	

	// ------------------------------------------------------------------------
	public OrekaBase() {
		log("$Id: OrekaBase.java,v 1.6 2015/02/08 11:25:33 devuser Exp $");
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
	public void reset() {
		ltR = new LTable();
		hasSearched = false;
	}

	// ------------------------------------------------------------------------
	public void close() {
		if (cx != null)
			try	{	cx.close(); } catch (Throwable _e){ logger.error(U.stringifyException(_e)); }
	}

	// ------------------------------------------------------------------------
	private void search() throws TechException {

		stJdbcUrl = props.getS("oreka.jdbcUrl", "");
		stTagName = props.getS("oreka.sipHeader", "X-Unique-ID");
		orekaWeb  = props.getS("oreka.web", "");

		try {
			LTable lt = searchOrekaWrapper(stJdbcUrl, stAstClid, stTagName);
			// Rows are appended, so ltR keeps growing until reset.
			ltR.concat(lt);
			
		} catch (Throwable e) {
			// Catching Throwable turns driver, SQL and subclass errors alike into a log entry and
			// an empty result, and hasSearched is still set below.
			log("--- Search on Oreka database failed -------\n" + U.stringifyException(e));
		}

		log("$Id: OrekaBase.java,v 1.6 2015/02/08 11:25:33 devuser Exp $ is searching.... found " + ltR.numRows() + " files");
		hasSearched = true;
	}
	
	// ------------------------------------------------------------------------
	public LTable searchOrekaWrapper(String stJDBC, String stUniqueId, String stTagForUniqueId)
		throws	ClassNotFoundException, InstantiationException,
		SQLException, IllegalAccessException, TechException {

		// This syntax uses an existing connection if possible. This connects only once...
		if (cx == null) {
			// Connects only on the first call; later calls reuse cx whatever JDBC URL they pass.
			cx = SQL.openConnection("", stJDBC);
		}
		
		return searchOreka (stUniqueId);
	}
	
	public abstract LTable searchOreka(String stUniqueId)
		throws ClassNotFoundException,
		InstantiationException,	SQLException, 
		IllegalAccessException, TechException;
	
	/**
	 * Given a string passed via URL parameter, extract the URL of the video.
	 * 
	 * @param stQuery
	 * @return video filename, or null if no video present
	 */
	public static String extractVideoUrl(String stQuery) {
		// Convert to string
		stQuery = Str.urldecode(stQuery);
		
		// Make sure no "?" in front
		int p = stQuery.indexOf("?");
		// A '?' as the last character is kept, since nothing follows it.
		if (p != -1 && p+1 < stQuery.length())
			stQuery = stQuery.substring(p+1);

		// Parse input string
		String[] stParms = stQuery.split("OREKA_");
		HashMap hm = new HashMap();
		
		// Example: '?OREKA_player=video&OREKA_video=a.mp4&OREKA_audio=b' splits into '',
		// 'player=video&', 'video=a.mp4&' and 'audio=b', so 'a.mp4' is returned.
		for (int i=0; i<stParms.length; i++) {
			String s = stParms[i];
			p = s.indexOf("=");
			// A piece with no '=' or nothing after it is skipped, so a trailing 'OREKA_video='
			// yields null, while 'OREKA_video=&' yields an empty string.
			if (p == -1 || p+1 >= s.length())
				continue; // invalid, or missing
				
			// Only the first '=' splits key from value.
			String stKey = s.substring(0, p).trim();
			String stVal = s.substring(p+1).trim();
		
			// Drops the '&' that joined this pair to the next.
			if (stVal.charAt(stVal.length()-1) == '&')
				stVal = stVal.substring(0, stVal.length()-1);

			hm.put(stKey, stVal);
		}
		
		if (hm.containsKey("video")) {
			return (String) hm.get("video");
		}
		
		return null;
	}
	
	// ------------------------------------------------------------------------
	public LTable findAllTaggedCalls(String stValue, int tagTypeId) throws TechException{
		// Joins each tag to its segment and tape and keeps only audio tapes; the WHERE on
		// TA.mediaType also drops tags with no tape. Columns are tape id, segment id, session id
		// and file name.
		String q1 = "select SG.tape_id, SG.id, SG.session_id, TA.filename " + 
				"  from orktag as TG " +  
				"   left join orksegment as SG on TG.taggedSegment_id = SG.id"+ 
				"   left join orktape as TA on SG.tape_id = TA.id"+ 
	            "  where TG.text='" + SQL.quoteString(stValue)+"'"+ 
	            "   and TG.tagType_id = " + tagTypeId + 
	            "   and TA.mediaType = 'A'";
		LTable lt = SQL.selectLt(cx, q1);
		log("Searching Oreka audio for: " + stValue + " - found: " + lt.numRows());
		return lt;
	}
	
	
	/**
	 * Retrieve the tag id, given its name
	 * 
	 * @param stName
	 * @return the tag id
	 * @throws TechException if the tag is not found
	 */
	// ------------------------------------------------------------------------
	public int findTagId(String stName) throws TechException {
		// i.e. query for name='X-Unique-ID'
		String q = "SELECT id " +
				"  FROM orktagtype " +
			    " WHERE name = '" + SQL.quoteString(stName) + "'";

		// A result that converts to 0 is treated as a missing tag.
		int tagid = U.cint(SQL.selectScalare(cx, q));
		if (tagid == 0)
			throw new TechException("Tag: " + stName + " not found in Orekaweb DB");

		return tagid;
	}
	
	// ------------------------------------------------------------------------
    public LTable findURLsByTapeID(int tapeId) throws TechException {
		
		LTable lt2 = new LTable();
		
    	String g = "" +
		"select S.fileServeProtocol, S.hostname, S.fileServeTcpPort, S.fileServePath, " +
    	"       T.filename, T.id, S.contextPath " +
		"  from orktape T, orkservice S " +
		" where T.service_id = S.id " +
		"   and T.id = " + tapeId;
		
		// One row per service serving the tape; column 0 gets the cleaned file name and column 1
		// the direct URL.
		LTitledTable ltt = SQL.selectLtt(cx, g);

		for (int i=0; i<ltt.numRows(); i++) {
			String fn = bonificaNomeFile(ltt.getS(i, "filename"));

            String pathName = "";

            String stWebUrl = mkUnencryptedOrekaUri(
                ltt.getS(i, "fileServeProtocol"),
                ltt.getS(i, "hostname"),
                ltt.getS(i, "fileServeTcpPort"),
                ltt.getS(i, "fileServePath"),
                ltt.getS(i, "contextPath"),
                ltt.getS(i, "filename")
            	);
            
            // PLACE THE PATH WE JUST FOUND IN THE RESULT TABLE
            int ii = lt2.numRows();
            lt2.putS(ii, 0, fn);
            lt2.putS(ii, 1, stWebUrl);
		}
		
		return lt2;
    }
    
	// ------------------------------------------------------------------------
	/**
	 * Builds the URL that replays the given segment through the "replay" method
	 * of OrkWeb; the session id is left as a placeholder.
	 * 
	 * If insertServerBaseUrl is set, the file name gets a ".crypt" suffix and the
	 * URL is wrapped into a call to QM's oreka_streaming.jsp.
	 * 
	 */
	public LTable findUrlsBySegmentId(int segmentId, boolean insertServerBaseUrl) {
		
		String mainUrl = orekaWeb + "/replay?segid=" + segmentId + "&sessionid=" + SESSION_PLACEHOLDER;

		String pathName = "#" + segmentId;
		
		if (insertServerBaseUrl) {
			// Example: segment 42 gives the name '#42.crypt' and a URL to oreka_streaming.jsp
			// carrying the encoded replay URL and that name.
			pathName += ".crypt";
			mainUrl = baseQmWebapp + "/qm/oreka_streaming.jsp" +
					  "?u="   + Str.urlencode(mainUrl) +
					  "&ofn=" + Str.urlencode(pathName);
		}
		
        LTable lt = new LTable();
        lt.putS(0, 0, pathName);
        lt.putS(0, 1, mainUrl);
        
		return lt;
	}

	// ------------------------------------------------------------------------
    public static String mkUnencryptedOrekaUri(String stProtocol, String stHost, 
    		String stPort, String stPath, String stContextPath, String stFilename)
    {
    	StringBuffer url = new StringBuffer();
    	
    	url.append(stProtocol).append("://").append(stHost);
    	
    	if (stPort.length() > 0)
    		url.append(":").append(stPort);
    	
    	if (stContextPath.length() > 0) {
    		if (stContextPath.charAt(0) != '/')
    			url.append("/");
    		url.append(stContextPath);
    	}
    	
    	if (stPath.length() > 0) {
    		if (url.charAt(url.length()-1) != '/')
    			url.append("/");
    		url.append(stPath);
    	}
    	
    	if (stFilename.length() > 0) {
    		if (url.charAt(url.length()-1) != '/')
    			url.append("/");
    		url.append(stFilename);
    	}
    	
    	return url.toString();
    }

    // ------------------------------------------------------------------------
    public String cercaFileVideoBySegmentAndSection(int segmentoAudioId, int sessioneLangId)
    	throws TechException 
	{

    	// Looks for a tape of media type 'S' on another segment of the same session; with no ORDER
    	// BY, the first of several matches is whichever row the database returns first.
    	String q = "SELECT SG.id, TA.filename " +
    			   "FROM orksegment SG, orktape TA " +
    			   "WHERE SG.tape_id = TA.id " +
    			   "AND SG.session_id = " + sessioneLangId +
    			   " AND SG.id != " + segmentoAudioId +
    			   " AND TA.mediaType = 'S'";
    	
		LTable lt = SQL.selectLt(cx, q);
		
		if (lt.numRows() > 0)
			return lt.getS(0, 1);
		else
			return "";
	}
    
    // ------------------------------------------------------------------------
    public String buildOrekaPlayerUrl(String stAudio, String stVideo) {		
		String stPlayer = "audio";
		if (stVideo.length() > 0) {
			// We need a video
			stPlayer = "video";
		}

		// These OREKA_ parameter names are the ones extractVideoUrl parses back.
		return baseQmWebapp + "/qm/" + QM_OREKA_VERB + "?OREKA_player=" + Str.urlencode(stPlayer) +  
							"&OREKA_video=" + Str.urlencode(stVideo) + 
							"&OREKA_audio=" + Str.urlencode(stAudio) + 
							"&OREKA_uniqueId=" + Str.urlencode(stAstClid);
    }
}
