/*
 * Renders a queue cell. The identifier in the decorated column is shown as a queue name, with an
 * SLA tooltip when the queue's SLA is nonzero. For realtime call tables, a line of tag and skill
 * badges is added under the name. The tag and skill tables are turned into maps once in the
 * constructor, so each cell needs only map lookups.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.InfoRecord;
import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.results.LtCallsRealtime;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

import java.util.Map;

public class queueNamesDecor extends InternationalizedDecor {
	
	private final LTable ltQ;
	private final String defaultQueueId;
	private final String defaultQueueComposition;
	private final Map<String, String> decodedTags;
	private final Map<String, String> decodedSkills;
	
	/**
	 * This private constructor sets every final field to null; outside code can only build
	 * instances through the public constructor.
	 */
	@SuppressWarnings("unused")
	private queueNamesDecor(){
		ltQ = null;
		defaultQueueComposition = null;
		defaultQueueId = null;
		decodedTags = null;
		decodedSkills = null;
	}
	
	public queueNamesDecor(LTable ltQueues, String defaultQueueId, String defaultQueueComposition, LTable ltTags, LTable ltSkills){
		ltQ = ltQueues;
		this.defaultQueueId = defaultQueueId;
		this.defaultQueueComposition = defaultQueueComposition;
		// Each map uses column 0 as the key and column 1 as the displayed label.
		decodedTags = FA.ltAsMap(ltTags, 0, 1);
		decodedSkills = FA.ltAsMap(ltSkills, 0, 1);
	}
	
	private String risolviNomeCoda(String queueRequested) {
		// An empty identifier returns an empty name without any lookup.
		if (queueRequested.isEmpty()) return "";
	
		String nNome = FA.trovaNomeCoda(queueRequested, ltQ);
		
		return nNome;
	}

	public String decorate(LTable ltData, int row, int col, String size) throws TechException {
		String queueId = ltData.getS(row, col);
		String nome = risolviNomeCoda(queueId);
		// An SLA of 0 means no title attribute is added.
		int sla = FA.getSLAForQueue(queueId, ltQ);
		String slaut = "";
		if (sla != 0){
			// Il tooltip con lo SLA
			slaut=" title = '"+oLDec.k("decorator_queue_sla")+": "+sla+"' ";
		}
		// Aggiungi gli skill e il tag
		String decorRealTimeTagSkills = getHtmlTagsSkills(ltData, row);
		// Badges go on their own line after a break, and only when at least one was produced.
		if (decorRealTimeTagSkills.length() > 0){
			nome = nome + "<br>"+decorRealTimeTagSkills;
		}

		return "  <td class='stData' style='width: "+size+";' "+slaut+"> "+nome+" </td>\n"; 
	}

	private String getHtmlTagsSkills(LTable ltData, int row) {
		String out ="";
		// Only LtCallsRealtime rows are read as InfoRecord. Any other table gives an empty string,
		// so the cell shows just the name.
		if (ltData instanceof LtCallsRealtime){
			InfoRecord ir = (InfoRecord) ((LtCallsRealtime)ltData).fetchRow(row);
			String tag = ir.getCallTag();
			if (tag.length()>0){
				// Tags missing from the map are shown raw, so an unmapped tag "VIP" shows as
				// "VIP".
				if(decodedTags.containsKey(tag)){
					tag = decodedTags.get(tag);
				}
				out = out + "<span class='dec_rt_tag'>"+escapeHtml(tag)+"</span>";
			}
			// Adds one badge per skill key, in the map's iteration order, using the decoded label
			// when one exists.
			for (String skk: ir.getSkills().keySet()){
				String skd = skk;
				if (decodedSkills.containsKey(skk))  skd = decodedSkills.get(skk);
				out = out + "<span class='dec_rt_skill'>"+escapeHtml(skd)+"</span>";
			}
		}
		return out;
	}

	private static String escapeHtml(String s){
		if (s == null) return "";
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()){
			switch (c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
