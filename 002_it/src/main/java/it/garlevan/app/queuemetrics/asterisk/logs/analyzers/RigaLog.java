/*
 * Holds one parsed queue-log row: a time in seconds, channel, queue, agent, verb, five parameters
 * and a hot-desking location. Rows come from build(String), which lowercases and splits a
 * pipe-separated line, or from the build, buildHd and buildI factories, all of which end in
 * buildHd setting every field. The setters are private, so rewrite and hotdeskAgent change a field
 * by cloning the row and setting it on the copy, leaving the original as it was.
 */
package it.garlevan.app.queuemetrics.asterisk.logs.analyzers;

import it.garlevan.app.queuemetrics.asterisk.logs.analyzers.calls.intern.Interner;
import it.garlevan.tpf.U;

import java.util.ArrayList;
import java.util.Date;

public class RigaLog {
	private int ora=0;
	private String channel="";
	private String queue="";
	private String agent="";
	private String verb="";
	private String par1="";
	private String par2="";
	private String par3="";
	private String par4="";
	private String par5="";
	/**
	 * Null only until a factory runs; build passes an empty string here, while buildHd stores
	 * whatever it is given.
	 */
	private String hotdeskingAt=null;
	
	private RigaLog() {
		
	}
	
	public String dump() {
		// Seconds are multiplied by 1000L so the product is a long; 1,700,000,000 times 1000 would
		// overflow an int.
		return "H: ["+getOra()+"] ("+new Date(getOra()*1000L).toString()+") C:'"+getChannel()+"' Q:'"+getQueue()+"' A:'"+getAgent()+"/"+getHotdeskingAt()+"' V:'"+getVerb()+"' P1:'"+getPar1()+"' P2:'"+getPar2()+"' P3:'"+getPar3()+"' P4: '"+getPar4()+"' P5: '"+getPar5()+"'";
	}
	
	public String toString() {
		return dump();
	}
	
	public RigaLog cloneObj() {
		// Copies go through buildHd so hotdeskingAt is carried over, since build would reset it to
		// an empty string.
		return  RigaLog.buildHd(
				getOra(),
				getChannel(),
				getQueue(),
				getAgent(),
				getHotdeskingAt(),
				getVerb(),
				getPar1(),
				getPar2(),
				getPar3(),
				getPar4(),
				getPar5());
	}

	public int getOra() {
		return ora;
	}

	private void setOra(int ora) {
		this.ora = ora;
	}

	public String getChannel() {
		return channel;
	}

	private void setChannel(String channel) {
		this.channel = channel;
	}

	public String getQueue() {
		return queue;
	}

	private void setQueue(String queue) {
		this.queue = queue;
	}

	public String getAgent() {
		return agent;
	}

	private void setAgent(String agent) {
		this.agent = agent;
	}

	public String getHotdeskingAt() {
		return hotdeskingAt;
	}

	private void setHotdeskingAt(String hotdeskingAt) {
		this.hotdeskingAt = hotdeskingAt;
	}

	public String getVerb() {
		return verb;
	}

	private void setVerb(String verb) {
		this.verb = verb;
	}

	public String getPar1() {
		return par1;
	}

	private void setPar1(String par1) {
		this.par1 = par1;
	}

	public String getPar2() {
		return par2;
	}

	private void setPar2(String par2) {
		this.par2 = par2;
	}

	public String getPar3() {
		return par3;
	}

	private void setPar3(String par3) {
		this.par3 = par3;
	}

	public String getPar4() {
		return par4;
	}

	private void setPar4(String par4) {
		this.par4 = par4;
	}

	public String getPar5() {
		return par5;
	}

	private void setPar5(String par5) {
		this.par5 = par5;
	}

	public static RigaLog build(String sRiga) {
		// The whole line is lowercased, so every field comes out in lower case; fields past the
		// tenth are ignored and missing ones become empty strings through arGet.
		ArrayList ar=split(sRiga.toLowerCase(),"|");
		return build(
				U.cint(arGet(ar,0)),
				arGet(ar,1),
				arGet(ar,2),
				arGet(ar,3),
				arGet(ar,4),
				arGet(ar,5),
				arGet(ar,6),
				arGet(ar,7),
				arGet(ar,8),
				arGet(ar,9));
	}
	
	private static String arGet(ArrayList ar, int pos) {
		if (pos>=ar.size()) return "";
		return (String)ar.get(pos);
	}
	
	public static ArrayList split(String s1, String sep) {
		String s2=s1;
		ArrayList ar=new ArrayList();
		int i=0;
		
		// A separator is put in front so the loop also captures the first field; a line already
		// starting with the separator gets none, so "|x" gives only ["x"].
		if (s2.indexOf(sep)!=0) {
			s2=sep+s2;
		}
		
		// Each pass cuts off the text after the last separator, trims it and inserts it at the
		// front, so "a| b|c" becomes ["a","b","c"]; empty input becomes "|" and yields [""].
		while ((i=s2.lastIndexOf(sep))>-1) {
			String s3=(s2.substring(i+sep.length())).trim();
			s2=s2.substring(0,i);
			ar.add(0,s3);
		}
		
		return ar;
	}
	
	public static RigaLog build(int ora,
			String channel,
			String queue,
			String agent,
			String verb,
			String par1,
			String par2,
			String par3,
			String par4,
			String par5) {
		return buildHd(ora, channel, queue,
				agent, "", verb,
				par1, par2, par3, par4, par5);
	}

	public static RigaLog buildHd(int ora,
			String channel,
			String queue,
			String agent,
			String hotdeskingAt,
			String verb,
			String par1,
			String par2,
			String par3,
			String par4,
			String par5) {
		RigaLog r=new RigaLog();
		r.setOra(ora);
		r.setChannel(channel);
		r.setQueue(queue);
		r.setAgent(agent);
		r.setHotdeskingAt(hotdeskingAt);
		r.setVerb(verb);
		r.setPar1(par1);
		r.setPar2(par2);
		r.setPar3(par3);
		r.setPar4(par4);
		r.setPar5(par5);
		return r;
	}
	
	public static RigaLog buildI(int ora,
			String channel,
			String queue,
			String agent,
			String verb,
			String par1,
			String par2,
			String par3,
			String par4,
			String par5) {
		// Same as build, with each string first passed through Interner.intern.
		return build(ora,
				optIntern(channel),
				optIntern(queue),
				optIntern(agent),
				optIntern(verb),
				optIntern(par1),
				optIntern(par2),
				optIntern(par3),
				optIntern(par4),
				optIntern(par5));
	}
	
	private static String optIntern(String s) {
		return Interner.intern(s);
	}
	
	public RigaLog rewriteAgent(String path) {
		// Interns the new agent and then delegates; a caller already holding an interned string
		// can call the AlreadyInterned variant directly.
		return rewriteAgentAlreadyInterned(optIntern(path));
	}
	
	public RigaLog rewriteAgentAlreadyInterned(String path) {
		RigaLog r=this.cloneObj();
		r.setAgent(path);
		return r;
	}
	
	public RigaLog rewriteParm1(String path) {
		return rewriteParm1AlreadyInterned(optIntern(path));
	}
	
	public RigaLog rewriteParm1AlreadyInterned(String path) {
		RigaLog r=this.cloneObj();
		r.setPar1(path);
		return r;
	}	
	
	public RigaLog rewriteOra(int i) {
		RigaLog r=this.cloneObj();
		r.setOra(i);
		return r;
	}
	
	public RigaLog rewriteChannel(String path) {
		RigaLog r=this.cloneObj();
		r.setChannel(path);
		return r;
	}
	
	public RigaLog hotdeskAgent(String path) {
		RigaLog r=this.cloneObj();
		r.setAgent(optIntern(path));
		// The old agent, read from this row, becomes the copy's hot-desking location, while the
		// interned path becomes its agent.
		r.setHotdeskingAt(agent);
		return r;		
	}
}
