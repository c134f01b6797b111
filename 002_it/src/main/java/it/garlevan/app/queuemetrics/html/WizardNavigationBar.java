/*
 * Renders a wizard's step trail as one HTML line of bold, coloured titles separated by '>'
 * markers. Steps are kept in insertion order as pairs of a step key and a display title, built
 * either from a decoder filler or by AddField calls. RenderHTML colours the matching step red, the
 * steps before it black and the steps after it gray.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LDecoder;

import java.util.ArrayList;

public class WizardNavigationBar {

	private static class TitleInfo
	{
		public String parameterStepName;
		public String fieldName;
		
		public TitleInfo(String p, String f) { parameterStepName = p; fieldName = f; }
	}
		
	private ArrayList fields = null;
	
	public WizardNavigationBar()
	{
		fields = new ArrayList();
	}
	
	/**
	 * Pairs filler values, used as titles, with filler keys used as step keys. A missing or empty
	 * key is replaced by the step's index, e.g. the third step gets "2".
	 */
	public WizardNavigationBar(LDecoder dec, String filler)
	{
		ArrayList keys = dec.keysAsArrayList(filler);
		ArrayList values = dec.valuesAsArrayList(filler);
		int num = values.size();
		
		fields = new ArrayList(num);
		for (int i=0; i<num; i++)
		{
			String v = (String) values.get(i);
			String k = (i < keys.size() ? (String) keys.get(i) : "");
			if (k.length() == 0) k = Integer.toString(i);
			fields.add(new TitleInfo(k,v));
		}
	}
	
	public void AddField(String fldName, String paramStep)
	{
		// An empty step key defaults to the position the new step will take.
		if (paramStep.length() == 0) paramStep = Integer.toString(fields.size());
		fields.add(new TitleInfo(paramStep,fldName));
	}
	
	public String RenderHTML(int pos)
	{
		if (pos < 0) pos = 0;
		// Clamps pos into range and renders by that step's key, so 99 picks the last step.
		if (pos >= fields.size()) pos = fields.size()-1;
		return RenderHTML(((TitleInfo)fields.get(pos)).parameterStepName);
	}
	
	public String RenderHTML(String step)
	{
		String str = "";
		boolean arrived = false;
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i<fields.size(); i++)
		{
			TitleInfo ti = (TitleInfo) fields.get(i);
			String color = "gray";
			
			// Every step before the match is black, the match is red and every step after it is
			// gray; if no key matches, all steps are black.
			if (!arrived) color = "black";
			
			if (ti.parameterStepName.equalsIgnoreCase(step))
			{
				arrived = true;
				color = "red";
			}
			
			sb.append("<b><font color="+color+">"+ti.fieldName+"</font></b>");
			// The separator after a step takes that step's colour, and the last step gets none.
			if (i != (fields.size() - 1)) 
				sb.append("<b><font color="+color+">&nbsp;&gt;&nbsp</font></b>");
		}
		
		return sb.toString();
	}
}
