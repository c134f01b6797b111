/*
 * Gathers diagnostic data for display: the application's configured properties, the JVM system
 * properties, memory and CPU figures from the runtime, and the request's headers plus a set of
 * computed web addresses. doRun builds each one as a two-column LTable of name and value strings,
 * then stores all four in the session's LContext under DBTEST_ keys for the UI to render. Every
 * table grows by writing at row numRows(), so rows sit in insertion order until sorted on the
 * first column; the RAM table is left in insertion order.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class viewConfiguration implements TpfProcessorInterface {

	@Override
	public void doRun(HttpServletRequest request, ServletContext servletContext, Connection con)
			throws UserException, OptiLockException, TechException {
		
		HttpSession session = request.getSession();
	    // The context must already be in the session under TPF_CONTESTO, or the putLt calls below
	    // fail with a NullPointerException.
	    LContext cx = (LContext) session.getAttribute("TPF_CONTESTO");
	    LDecoder dx = (LDecoder) session.getAttribute("TPF_DECODER");
	    LUser ux = (LUser) session.getAttribute("TPF_USER");
		
		LProperties props = FA.props(servletContext);
		LTable lTab1 = tableOfCurrentProperties(props);
		LTable sysProps = tableOfJavaProperties();
		LTable ramProps = tableOfRamProps();
		LTable httpProps = tableOfHttpProps(request, props);
		
		// Pass everything over to the UI
	    cx.putLt("DBTEST_configProps",lTab1);
	    cx.putLt("DBTEST_sysJava",sysProps);
	    cx.putLt("DBTEST_ramJava",ramProps);
	    cx.putLt("DBTEST_http",httpProps);
	}
	private LTable tableOfJavaProperties() {
		Properties props = System.getProperties();
		LTable lTab1 = new LTable();
		for (Map.Entry<Object, Object>eo:props.entrySet()) {
			String key = (String) eo.getKey();
			String value = (String) eo.getValue();
			// numRows() is the next free index, so each entry becomes a new row appended after the
			// previous one.
			int r = lTab1.numRows();
			lTab1.putS(r,0, key);
			lTab1.putS(r,1, value);
		}
		// ensure sorted
		lTab1.sort(0, true);
		return lTab1;
	}
	private LTable tableOfCurrentProperties(LProperties props) {
		LTable lTab1 = new LTable();
		// The double cast through the raw Set lets the keys be iterated as Strings without a
		// compile error.
		for (String key : (Set<String>) (Set) props.keySet()) {
			int r = lTab1.numRows();
			lTab1.putS(r,0, key);
			lTab1.putS(r,1, props.getS(key));
		}
		// ensure sorted
		lTab1.sort(0, true);
		return lTab1;
	}
	
	private LTable tableOfRamProps() {
		LTable lTab1 = new LTable();
		Runtime runtime = Runtime.getRuntime();
		int r = lTab1.numRows();
		lTab1.putS(r,0, "Tot free RAM");
		lTab1.putS(r,1, inMegs(runtime.freeMemory()));
		r = lTab1.numRows();
		lTab1.putS(r,0, "Total memory");
		lTab1.putS(r,1, inMegs(runtime.totalMemory()));
		r = lTab1.numRows();
		lTab1.putS(r,0, "Max possible RAM");
		lTab1.putS(r,1, inMegs(runtime.maxMemory()));
		r = lTab1.numRows();
		lTab1.putS(r,0, "Available CPUs");
		lTab1.putS(r,1, ""+runtime.availableProcessors());		
		return lTab1;
	}
	
	private String inMegs(long value) {
		// Integer division truncates toward zero, so 536870912 bytes gives "512 M" and 1572863
		// bytes gives "1 M".
		return ""+(value/(1024l*1024l))+" M";
	}
	private LTable tableOfHttpProps(HttpServletRequest request,LProperties props) {
		LTable lTab1 = new LTable();
		
		// First, I dump all headers data
		Collection<String> headers = Collections.list(request.getHeaderNames());
		for (String header : headers) {
			// getHeader returns only the first value of a header sent more than once.
			addItems(lTab1, "Header: "+header, request.getHeader(header));
		}
		// Then, all the properties that I can find...
		addItems(lTab1, "C: realRemoteIP", Web.getRealRemoteIp(request));
		addItems(lTab1, "C: webApp", Web.getWebApp(request));
		addItems(lTab1, "C: WebappURI", Web.getWebappURI(request));
		addItems(lTab1, "C: WebappURL", Web.getWebappUrl(request,true));
		addItems(lTab1, "C: localURI", Web.getLocalURI(request));
		addItems(lTab1, "C: localURL", Web.getLocalURL(request));
		addItems(lTab1, "C: localWebappUrl", Web.getLocalWebappUrl(request));
		addItems(lTab1, "C: proxyIP", Web.getProxyIP(request));
		addItems(lTab1, "Q: getPublicQmBaseUrl", FA.getPublicQmBaseUrlWithSlash(request, props));
		
		// ensure sorted
		lTab1.sort(0, true);
		return lTab1;
	}
	private void addItems(LTable lTab1,String prop,String value) {
		// Appends one name/value row at the end of the table.
		int r = lTab1.numRows();
		lTab1.putS(r,0, prop);
		lTab1.putS(r,1, value);
		
	}
}
