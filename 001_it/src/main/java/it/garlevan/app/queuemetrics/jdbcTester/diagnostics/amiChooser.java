/*
 * Builds the list of Asterisk manager endpoints that the diagnostic page can test. It reads the
 * callfile.dir property, then the cluster.<server>.manager property for each server named in the
 * pipe-separated cluster.servers property, and adds one row per property. Each row holds the
 * property name, its raw value, and either an HTML test link or "-" when the value is not a TCP
 * URI. The table and the computed PBX platform name are stored in the session context for the page
 * to render.
 */
package it.garlevan.app.queuemetrics.jdbcTester.diagnostics;

import ch.garlevan.app.queuemetrics.platform.PlatformFactory;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.manager.TcpURI;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;
import it.garlevan.tpf.common.exceptions.OptiLockException;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfProcessorInterface;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.sql.Connection;
import java.util.ArrayList;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class amiChooser implements TpfProcessorInterface {
	/**
	 * Rows have column 0 = property name, 1 = raw value, 2 = link HTML. Rows accumulate across
	 * doRun calls on the same instance.
	 */
	LTable ltSrc = new LTable();

	public void doRun(HttpServletRequest request, ServletContext context, Connection conn) throws UserException, OptiLockException, TechException {
		HttpSession session = request.getSession();
		LContext ctx = (LContext)session.getAttribute("TPF_CONTESTO");
		LDecoder dec = (LDecoder)session.getAttribute("TPF_DECODER");
		LUser user = (LUser)session.getAttribute("TPF_USER");

		LProperties props = FA.props(context);

		addEntryFromProperty(props, "callfile.dir");

		// For example, "a|b" produces rows for cluster.a.manager and cluster.b.manager, in that
		// order.
		ArrayList<String> cs = U.split(props.getS("cluster.servers", ""), "|");
		for (int i=0; i<cs.size(); i++) {
			String server = cs.get(i);
			addEntryFromProperty(props, "cluster." + server + ".manager");
		}

		ctx.putLt("DBTEST_ami_chooser", ltSrc);
		ctx.putS("DBTEST_ami_queue_platform", PlatformFactory.getComputedPbxPlatform(props).toString());
	}
	
	private void addEntryFromProperty(LProperties props, String pn) {
		addEntry(pn, props.getS(pn));
	}
	
	private void addEntry(String pn, String url) {
		HtmlLinkToAmiTester x = new HtmlLinkToAmiTester();
		x.setUrl(url);

		// Each entry is appended at the current row count, so callfile.dir comes first, followed
		// by the cluster servers in their listed order.
		int i = ltSrc.numRows();
		ltSrc.putS(i, 0, pn);
		ltSrc.putS(i, 1, url);
		ltSrc.putS(i, 2, x.getLink());
	}


	/**
	 * Parses one manager URL with TcpURI.build. The link is produced only when the parsed type is
	 * TCP.
	 */
	private static class HtmlLinkToAmiTester {
		private static StringEncoder js = StringEncoder.asJavascriptParm();

		public boolean isValid = false;
		TcpURI u = new TcpURI();
		public void setUrl(String url) {
			u = TcpURI.build(url);
			isValid = u.type == TcpURI.Type.TCP;
		}

		public String getLink() {
			// Login, password, server and port are each passed through the JavaScript-parameter
			// encoder before being placed in select(...). The port is turned into a string first,
			// so all four arguments are encoded the same way.
			if (isValid)
				return Str.str(
						"<a href=\"javascript:select(",
						js.process(u.login), ",",
						js.process(u.pwd), ",",
						js.process(u.server), ",",
						js.process(Integer.toString(u.port)), ")\">Test</a>");
			else
				return "-";
		}
	}
}
