package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3View;
import ch.garlevan.app.queuemetrics.svc.rt3.json.Rt3Wallboard;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class models the JSON Schema used when a Wallboard is exported.
 * The name is chosen so to avoid confusions with the real database schema.
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WallboardSchema implements Serializable {
	private static final Logger logger = LoggerFactory.getLogger(WallboardSchema.class);
	
	public String wallboardName;
	public String comment;
	public String secKey;	
	public boolean isPublic;
	public List<ViewSchema> pages;
	
	public String getWallboardName() { return wallboardName; }
	public void setWallboardName(String wallboardName) {this.wallboardName = wallboardName;	}
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
	public String getSecKey() { return secKey; }
	public void setSecKey(String secKey) { this.secKey = secKey; }
	public boolean isPublic() { return isPublic; }
	public void setPublic(boolean isPublic) { this.isPublic = isPublic; }
	public List<ViewSchema> getPages() { return pages; }
	public void setPages(List<ViewSchema> pages) { this.pages = pages; }
	
	
	/**
	 * Extract a FULL schema from the JSON representation of the Wallboard object
	 * 
	 * @param wallboardId
	 * @param conn
	 * @param user
	 * @return
	 */
	public static WallboardSchema buildFromId(String wallboardId, Connection conn, LUser user) throws TechException {
		// This empty schema is only filled in when the key check and JSON parsing succeed;
		// otherwise an exception is thrown.
		WallboardSchema w = new WallboardSchema();
		
		String q = "select wallboard_id, title, description, seckey, as_json, is_public, sys_optilock from rt3_wallboards where wallboard_id = " + SQL.qq(wallboardId);
		LTitledTable tt = SQL.selectLtt(conn, q);
		// A missing row throws; the other failures below are logged and thrown as well.
		if (tt.numRows() == 0)
			throw new TechException("Cannot load wallboard #" + wallboardId);
		else {
			String json = tt.getS(0, "as_json");
			String sk   = tt.getS(0, "seckey");
			ObjectMapper mapper = new ObjectMapper();
			
			try {
				// A user without the wallboard's security key gets an exception.
				if (user.hasKey(sk)) {
					Rt3Wallboard rtWb = mapper.readValue(json, Rt3Wallboard.class);
					w = WallboardSchema.fromRt3Wallboard(rtWb);
										
				} else {
					logger.error("User doesn't hold the correct security key to download this wallboard.");
					throw new TechException("User doesn't hold the correct security key to download wallboard #" + wallboardId);
				}
			} catch (IOException e) {
				logger.error("Could not convert Wallboard JSON. " + e.getMessage());
				throw new TechException("Could not convert Wallboard JSON for wallboard #" + wallboardId + ". " + e.getMessage());
			}

		}
		
		return w;
	}
	
	/**
	 * Building an object from the Wallboard schema of the external tool to one
	 * that is acceptable by the QueueMetrics database
	 * 
	 */
	public Rt3Wallboard toRt3Wallboard() {		
		Rt3Wallboard w = new Rt3Wallboard();
		
		// Always 0, and optilock keeps its default, so nothing from the source row's identity is
		// carried over.
		w.wallboardId = 0;
		w.wallboardName = wallboardName;
		w.comment = comment;
		w.secKey = secKey;
		w.isPublic = isPublic;
		
		ArrayList<Rt3View> vl = new ArrayList<Rt3View>();
		// Views are numbered from 0 in page order, e.g. the second page gets "1" and its widgets
		// reference view "1".
		int vId = 0;
		for(ViewSchema vs : pages) {
			Rt3View v = vs.toRt3View(vId++);
			vl.add(v);
		}
		
		w.pages = vl;		
		
		return w;
	}
	
	/**
	 * Extract a schema from a Wallboard object
	 */
	public static WallboardSchema fromRt3Wallboard(Rt3Wallboard wall) {
		// wallboardId and optilock are left out, so the exported schema does not depend on the
		// database row it came from.
		WallboardSchema w = new WallboardSchema();
		w.wallboardName = wall.wallboardName;
		w.comment = wall.comment;
		w.secKey = wall.secKey;
		w.isPublic = wall.isPublic;
		w.pages = new ArrayList<ViewSchema>();
		
		for(Rt3View v : wall.pages) {
			ViewSchema vs = ViewSchema.fromRt3View(v);
			w.pages.add(vs);
		}
		
		return w;
	}

}
