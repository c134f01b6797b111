/*
 * Fetches tabular data from an external URL and turns it into a SmartTable for a page block.
 * dispatch parses the block parameters, picks the XML-RPC or JSON path by block name and passes
 * along the "url" parameter. Both paths send the current search query's parameters, normalise the
 * reply into a JsonReply of headers and rows, and hand it to buildSmartTable. A failure while
 * fetching or converting is turned into a one-row error table by buildErrorTable instead of being
 * thrown.
 */
package it.garlevan.app.queuemetrics.caricamento.DataObjects;

import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.app.queuemetrics.caricamento.dynPage.BlockParms;
import it.garlevan.app.queuemetrics.caricamento.dynPage.NoExportButtons_SmartTable;
import it.garlevan.app.queuemetrics.caricamento.dynPage.cells.CellInfo;
import it.garlevan.app.queuemetrics.smartTableDecorators.FlexiCellDecor;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.SmartTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redstone.xmlrpc.XmlRpcClient;

public class ExtSourceDO extends BasicDO {

	public static final Logger logger = LoggerFactory.getLogger(ExtSourceDO.class);

	public static final String THIS_DO = "ExtSourceDO";

	public static final String HTML     = "HTML";
	public static final String XMLRPC   = "XMLRPC";
    public static final String JSON     = "JSON";

	/**
	 * Guards initBasicDO so that it runs only on the first call; later calls just leave the flag
	 * set.
	 */
	boolean boInitDetails = false;

	public void initDetails()  {
		if (!boInitDetails)  {
			initBasicDO();
		}
		boInitDetails = true;
	}

	@Override
	public SmartTable dispatch(String mName, String params) throws TechException {
		// The parameter string is parsed before the branch, so the "url" entry is read the same
		// way for every block type.
		BlockParms bp = BlockParms.build(params);

		if (mName.equals(HTML)) {
			// The HTML block is rejected with an unchecked exception, while unknown names raise
			// TechException.
			throw new IllegalArgumentException("Block XS01 not supported anymore");

		} else if (mName.equals(XMLRPC)) {
			return dispatchXmlRpc(bp.get("url"));

        } else if (mName.equals(JSON)) {
            return dispatchJson(bp.get("url"));

		} else {
			throw new TechException("Class ExtSourceDO: unknown block '" + mName + "'");
		}
	}

	// -------------------------------------------------------------------------
	// XML-RPC
	// -------------------------------------------------------------------------

	private SmartTable dispatchXmlRpc(String url) {

		SmartTable st = null;

		String peerType = XMLRPC;
		List xmlRes = null;

		// A blank URL, including one made only of spaces, short-circuits to an error table with
		// "No URL set" in the URL column and an empty error text.
		if (url.trim().isEmpty()) {
			return buildErrorTable("XML-RPC", "No URL set", null);
		}

		// Sets a JVM-wide system property that selects the SAX driver class, so it stays in effect
		// for any other code in the same process.
		System.setProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

		try {
			XmlRpcClient xmlRpcClient = new XmlRpcClient(url, false);

			// The search query is sent to the remote QMDataSource.get method as a single struct
			// argument.
			Map rpcParms = searchQuery.toParams();

			// invoking Remote Methods
			xmlRes = (List) xmlRpcClient.invoke("QMDataSource.get", new Object[] {rpcParms});

			// The reply is read as a list whose element 0 is the header list and element 1 the
			// data rows; each header is itself a list of title then style.
			List headers = (List) xmlRes.get (0);

			// Repacking the reply into a JsonReply lets the XML-RPC path share the table-building
			// code used for JSON.
			JsonReply reply = new JsonReply();
			reply.data = (List<List<String>>) xmlRes.get(1);

			reply.headers = new ArrayList();
			for (int i=0; i<headers.size(); i++) {
				List dat = (List) headers.get(i);
				JsonReplyHdr pel = new JsonReplyHdr();
				pel.title = (String) dat.get(0);
				pel.style = (String) dat.get(1);
				reply.headers.add(pel);
			}

			st = buildSmartTable(reply, peerType);

		} catch (Throwable t) {
			st = buildErrorTable("XML-RPC", url, t);
		}

		return st;
	}

    // -------------------------------------------------------------------------
    // URL from Json
    // -------------------------------------------------------------------------

    private SmartTable dispatchJson(String url) {
        SmartTable st = null;

        String peerType = JSON;

        // Unlike the XML-RPC path, the parameters are built before the URL check and outside the
        // try, so a failure here propagates to the caller.
        Map rpcParms = searchQuery.toParams();

        if (url.trim().isEmpty()) {
            return buildErrorTable(peerType, "No URL set", null);
        }

        try {
            // The search parameters go along with the HTTP GET, and the response body is then
            // parsed as JSON.
            String json = U.httpGet(url, rpcParms);
            JsonReply reply = buildJsonObject(json);
            st = buildSmartTable(reply, peerType);

        } catch (Throwable t) {
            st = buildErrorTable(peerType, url, t);
        }

        return st;
    }


	/**
	 * Shape of the reply as Jackson binds it: a "headers" array of title/style objects and a
	 * "data" array of rows of strings.
	 */
	public static class JsonReply {
		public List<JsonReplyHdr> headers;
		public List<List<String>> data;
	}

	/**
	 * Title and style keep their empty-string defaults when the JSON omits them.
	 */
	public static class JsonReplyHdr {
		public String title = "";
		public String style = "";
	}

    protected JsonReply buildJsonObject(String json) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        JsonReply reply = mapper.readValue (json, JsonReply.class);
        return reply;
    }

    protected SmartTable buildSmartTable(JsonReply reply, String peerType) {
        LTable dati = new LTable();
        // Each row is written at the current row count, so rows are appended in reply order; rows
        // need not all have the same length.
        for (List<String> riga: reply.data) {
            int r = dati.numRows();
            for (int c=0; c<riga.size(); c++) {
                dati.putS(r, c, riga.get(c));
            }
        }

        SmartTable st = new NoExportButtons_SmartTable(peerType, dati);
        st.setDecoder(oDec);

        // Header i is bound to data column i, so headers and row cells must line up by position.
        for (int i=0; i<reply.headers.size(); i++) {
            String title = reply.headers.get(i).title;

            // We support lookups for headers as well
            if (title.startsWith("#") && title.endsWith("#")) {
                // A title such as "#k#" has its hashes stripped to "k", which is then looked up
                // through the decoder.
                title = title.substring(1, title.length()-1);
                title = oDec.k(title);
            }

            // The style string drives both the column width and the cell decorator.
            CellInfo ci = CellInfo.build(reply.headers.get(i).style);
            FlexiCellDecor fd = new FlexiCellDecor(ci);
            st.addColumn(title, i, ci.getWidth(), fd);
        }
        return st;
    }

    // -------------------------------------------------------------------------
	// Add an error row
	// -------------------------------------------------------------------------

	public SmartTable buildErrorTable(String peerType, String url, Throwable t) {
		SmartTable st;
		LTable dati;
        // A null Throwable, as with a missing URL, gives an empty error cell; the error is logged
        // either way.
        String xmlRpcError = t == null ? "" : t.toString();
        logger.error("When dispatching " + peerType + " with url: '" + url + "'", t);
        dati = new LTable();
        // The error table has one row: block type, URL or message, and error text in columns 0 to
        // 2.
        dati.putS(0, 0, peerType);
        dati.putS(0, 1, url);
        dati.putS(0, 2, xmlRpcError);
        st = new SmartTable("error", dati);
        st.addColumn("Block", 0, "100");
        st.addColumn("URL", 1, "100");
        st.addColumn("Error", 2, "100");
		return st;
	}
}
