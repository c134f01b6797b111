package ch.garlevan.app.queuemetrics.svc.rt3.schema;

import ch.garlevan.app.queuemetrics.gwt.server.BaseJsonDoService;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LRow;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportWallboardSchema extends BaseJsonDoService {
	static final Logger logger = LoggerFactory.getLogger(ExportWallboardSchema.class);

	@Override
	public Logger getLogger() { return logger; }
	
	static class ExportWallboardSchemaResponse extends OutputReply implements Serializable {
		public WallboardSchema schema;
	}

	@Override
	public Object perform() throws TechException {
		String wallboardId = getS("wallboardId");
		
		ExportWallboardSchemaResponse rr = new ExportWallboardSchemaResponse();
		
		try {
			// buildFromId throws when no wallboard row matches, the key is missing or the JSON is
			// bad; any exception here ends up in the catch below.
			WallboardSchema sch = WallboardSchema.buildFromId(wallboardId, conn, oU);
			
			// Add information about the custom blocks
			for(ViewSchema vs : sch.getPages())
				for(WidgetSchema w : vs.getWidgets()) 
					addCustomBlockInfo(w, conn);
						
			rr.schema = sch;
			rr.setup(OutputReply.Status.OK, 0);
		} catch(Exception e) {
			logger.error("Error while trying to download Wallboard schema. " + e.getMessage());
			rr.setup(OutputReply.Status.ERROR, 0);
			rr.message = e.getMessage();
		}
		
		return rr;
	}
	
	
	/**
	 * Fetches the contents from the database for any custom
	 * block.
	 * 
	 * @param wSch
	 * @param conn
	 */
	public static void addCustomBlockInfo(WidgetSchema wSch, Connection conn) {
		ObjectMapper mapper = new ObjectMapper();
		// TypeReference keeps the generic type information at runtime.
		HashMap<String, Object> map = mapper.convertValue(wSch.cfg, new TypeReference<HashMap<String, Object>>() {});
		// Jackson turns a JSON object into a LinkedHashMap, which is a HashMap, so this cast holds
		// only when dataBlockView is an object.
		HashMap<String,Object> dbv = (HashMap<String, Object>) map.get("dataBlockView");
		
		if (dbv != null && dbv.get("value") != null && dbv.get("value").toString().contains("CustomBlkDO")) {
			// Removes every occurrence of the prefix, e.g. "CustomBlkDO.42" gives block_id "42".
			String block_id = dbv.get("value").toString().replace("CustomBlkDO.", "");
			
			String q = "SELECT * FROM custom_blocks WHERE block_id = " + SQL.qq(block_id);
			
			try {
				LTitledTable blk = SQL.selectLtt(conn, q);
				
				// The block fields are added only when exactly one row matches; with zero or
				// several rows, dbv is written back unchanged.
				if (blk.numRows() == 1) {
					LRow r = blk.row(0); // Get the first row
					dbv.put("block_id", r.getS("block_id"));
					dbv.put("title", r.getS("title"));
					dbv.put("description", r.getS("description"));
					dbv.put("block_provider", r.getS("block_provider"));
					dbv.put("source_body", r.getS("source_body"));
					dbv.put("source_recap", r.getS("source_recap"));
					dbv.put("attributes", r.getS("attributes"));
					dbv.put("graph_provider", r.getS("graph_provider"));
					dbv.put("graph_params", r.getS("graph_params"));
				}
				
				// Put in the source map
				map.put("dataBlockView", mapper.valueToTree(dbv));
				
				// Replace in cfg fields
				JsonNode j = mapper.valueToTree(map);
				
				// convertValue built a separate map, so the widget sees the change only when cfg
				// is an ObjectNode updated in place.
				if(wSch.cfg instanceof ObjectNode)
					((ObjectNode) wSch.cfg).set("dataBlockView", j.get("dataBlockView"));
				
				
			} catch (TechException e) {
				// A failed lookup is only logged and the widget keeps its original cfg, so the
				// export still goes on.
				logger.error(U.stringifyException(e));
			} 
			
		}
	}
	
	
	
	/**
	 * Converts a JsonNode to a Map<String, Object>
	 * 
	 * @param src
	 * @return
	 */
	public static Map<String, Object> jsonNodeToMap(JsonNode src) {
	    ObjectMapper m = new ObjectMapper();

	    try {
	        // Any conversion error yields an empty, unmodifiable map instead of an exception.
	        return m.convertValue(src, Map.class);
	    } catch (Exception e) {
	        return Collections.emptyMap();
	    }
	}
}
