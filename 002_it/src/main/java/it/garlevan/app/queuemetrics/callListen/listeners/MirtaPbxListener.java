/*
 * Checks whether a PBX proxy API answers with a recording for the call's unique id, and exposes at
 * most one row holding that URL. search builds the request with makeUrl, which rereads base URL,
 * key and tenant from the properties, probes it with exists and fills row 0 of ltR. The result is
 * cached through hasSearched until reset. getCallUrls then adds an HTML5-playable flag to each
 * row.
 */
package it.garlevan.app.queuemetrics.callListen.listeners;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Listens for urls of format:
 *  
 *  https://my-pbx.example/pbx/proxyapi.php?key=keyvalue&tenant=123456&reqtype=INFO&info=recording&id=123456
 * 
 *
 */
public class MirtaPbxListener extends PluggableListener {
    
	String tenant;
	String key;
	/**
	 * Hides any inherited baseUrl inside this class; makeUrl sets it from the PBX base URL
	 * property on each search.
	 */
	String baseUrl;
	
	private boolean hasSearched = false;
	LTable ltR = new LTable();
	private static final Logger logger = LoggerFactory.getLogger(MirtaPbxListener.class);

	// ------------------------------------------------------------------------
	public LTable getCallUrls() throws TechException {
		LTable ltr = _getCallUrls();
		
		boolean html5 = props.getB("audio.html5player", false);
		
		for (int i=0; i<ltr.numRows(); i++) {
			int canHtml5 = 0;
			
			if (html5) {
				String filename = ltr.getS(i, 0);
				
				// Column 4 becomes 1 only when the HTML5 player property is on, column 2 is 0 and
				// the name in column 0 ends with .mp3 or .wav (matched case-sensitively); every
				// other row gets 0.
				if (ltr.getI(i, 2) == 0 && (filename.endsWith(".mp3") || filename.endsWith(".wav"))  ) {
					canHtml5 = 1;
				}
			}
			
			ltr.putI(i, 4, canHtml5);

		}
		return ltr;
	}

	// ------------------------------------------------------------------------
	public boolean _isCallPresent() throws TechException {
		if (!hasSearched) {
			// A failed search is logged, not thrown; hasSearched is set only at the end of search,
			// so a later call tries again.
			try {search();} catch (TechException _e){logger.error("", _e);} 
		}
		return (ltR.numRows() > 0);
	} 
	
	// ------------------------------------------------------------------------
	public LTable _getCallUrls() throws TechException {
		if (!hasSearched) {
			try {search();} catch (TechException _e){logger.error("", _e);} 
		}
		
		log(ltR.dump("Found"));		
		return ltR; 
	}
		
	// ------------------------------------------------------------------------
	/** Forgets the last search, so the next call is searched for. */
	@Override
	public void reset() {
		ltR = new LTable();
		hasSearched = false;
	}

	// ------------------------------------------------------------------------
	private void search() throws TechException {

		String url = makeUrl(stAstClid);
		// never write the API key to the logs
		String logUrl = url.replace("key=" + key + "&", "key=***&");
		log("Searching for file at: " + logUrl);
		
		if (exists(url)){
			ltR.putS(0, 0, bonificaNomeFile(url));
			ltR.putS(0, 1, url);
			ltR.putI(0, 2, 0);
		}
		logger.info("MirtaPbxListener is searching at {} : found {} files", logUrl, ltR.numRows());
		hasSearched = true;
	}
	

	// ------------------------------------------------------------------------
	private boolean exists(String url) {
		HttpURLConnection con = null;
		try {
		    con = (HttpURLConnection) new URL(url).openConnection();
		    // getResponseCode sends the request and only status 200 counts as present; any
		    // exception is logged and reported as absent, and finally releases the connection
		    // either way.
		    return (con.getResponseCode () == HttpURLConnection.HTTP_OK);
		        
		} catch (Exception e) {
			logger.error("", e);
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
	
	// ------------------------------------------------------------------------	
	private String makeUrl(String clid) {
		baseUrl = props.getS("platform.mirtapbx.baseurl", "");
		baseUrl = Str.ensureEndsWith(baseUrl, "/");
		key = props.getS("platform.mirtapbx.key", "");
		tenant = props.getS("platform.mirtapbx.tenant", "");
		return baseUrl + "pbx/proxyapi.php?key=" + key + "&tenant=" + tenant + "&reqtype=INFO&info=recording&id=" + clid;
	}
}
