/*
 * Returns the current agent's settings by running SvcAgentSettings through a ClassRunnerLite and
 * reading back the JSON text it leaves in the context under SYS_DIRECT_PRINT. That text is parsed
 * with Jackson into an AgentSettings, which goes into the reply. The input type has no fields; the
 * request carries no choices for this service. A failure at any step produces an ERROR reply whose
 * message is the localized key text alone.
 */
package ch.garlevan.app.queuemetrics.svc.qap;

import ch.garlevan.app.queuemetrics.backend.QmErrorTracker;
import ch.garlevan.app.queuemetrics.gwt.server.svc.SvcAgentSettings;
import ch.garlevan.app.queuemetrics.gwt.shared.containers.AgentSettings;
import ch.garlevan.app.queuemetrics.svc.JsonSvcV2_InSessionSvc;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply;
import ch.garlevan.app.queuemetrics.svc.rt3.json.OutputReply.Status;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.TpfException;
import it.garlevan.tpf.transaction.servlets.ClassRunnerLite;

import java.io.Serializable;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QAPAgentSettings extends JsonSvcV2_InSessionSvc<QAPAgentSettings.QAPAgentSettingsInput> {

	private static final transient Logger logger = LoggerFactory.getLogger(
			QAPAgentSettings.class);


	HttpServletRequest httpRequest = null;



	public static class QAPAgentSettingsResponse extends OutputReply implements Serializable {
		/**
		 * Replaced by the parsed settings on success; on failure the reply keeps this empty
		 * instance.
		 */
		public AgentSettings agentSettings = new AgentSettings();

		public void setup( Status s, int execMsecs, String message ) {
			this.status = 	s;
			this.runTimeMs= execMsecs;
			this.message= 	message;
			this.srvTime= 	System.currentTimeMillis();
		}
	}


	public static class QAPAgentSettingsInput implements Serializable {

	}


	public String[] withSecurityKeys() {
		return new String[] {""};
	}

	public void setRequest( HttpServletRequest r ) throws TpfException  {
		httpRequest = r;
		doLoadFromJsonParm(r, "parameters", QAPAgentSettingsInput.class );		
	}


	public Object processRequest() throws TechException {
		QAPAgentSettingsInput input = (QAPAgentSettingsInput) getInput();
		QAPAgentSettingsResponse out = new QAPAgentSettingsResponse();

		try {
			out.setup(Status.OK, 0);

			// Call the CR
			ClassRunnerLite cr = new  ClassRunnerLite();
			// The runner gets this request, servlet context and connection, so SvcAgentSettings
			// runs against the same session and database connection as this service.
			cr.init(httpRequest, getServletContext(), getConnection());
			cr.runClasses( Arrays.asList( new Class[] {SvcAgentSettings.class} ) );
			LContext ctx = this.getLContext();
			// The runner's output is taken from the context under SYS_DIRECT_PRINT, and this read
			// must happen before eliminaPrefisso is called on that key.
			String directPrint = ctx.getS("SYS_DIRECT_PRINT");
			ctx.eliminaPrefisso("SYS_DIRECT_PRINT");

			// I shall parse it again as an Agent Settings.
			// I shall consider this as ugly, but it works

			ObjectMapper m = new ObjectMapper();
			// FAIL_ON_UNKNOWN_PROPERTIES is switched off so that fields in the printed JSON that
			// AgentSettings lacks are ignored; malformed text still throws and ends in the catch
			// block.
			AgentSettings retrieved = (AgentSettings) ((ObjectMapper)m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)).readValue(directPrint, AgentSettings.class);

			out.agentSettings = retrieved;

			

		} catch(Exception e) {
			String err = getDecoder().k("qap_agent_settings_error");
			QmErrorTracker.notifyError(e, this.getLContext()) ;
			out.setup(Status.ERROR, 0, err);			
		}

		return out;
	}


}
