/*
 * Builds HTML form controls and links as strings for server-rendered pages, pre-filling inputs
 * from the request context. Text inputs, combos, text areas and hidden fields look up their
 * current value in the context by field name. Most of them HTML-encode that value before writing
 * it. A disabled text input or combo is paired with a hidden input of the same name, so the value
 * still reaches the server, because browsers do not submit disabled controls. Buttons, labels and
 * image links call the page's startTransaction(message, status) script, a given script or a given
 * link.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.HtmlGenerator;
import it.garlevan.tpf.presentation.html.XssFilter;

import java.util.ArrayList;

public class QmHtmlGenerator extends HtmlGenerator {
	/**
	 * Kept alongside the copies passed to the superclass: context supplies current field values by
	 * name, and decoder expands a filler name into key and value lists for combos.
	 */
	LContext context = null;
	LDecoder decoder = null;
	
	public QmHtmlGenerator(LContext ctx, LDecoder dec)
	{
		super(ctx,dec);
		context = ctx;
		decoder = dec;
	}

	/**
	 * Shared body of all single-line inputs. The context value for fieldName is HTML-encoded into
	 * VALUE, maxChar goes straight into MAXLENGTH, and an empty style adds no STYLE attribute.
	 */
	private String drawTextbox(String inputType, String fieldName, boolean enabled, String style, int maxChar, boolean canDoAutocomplete)
	{
		String value = XssFilter.encodeToHtml(context.getS(fieldName));
		String disabledClause = enabled ? "" : " disabled='' ";
		String styleClause = style.length() > 0 ? Str.str(" STYLE=\"", style, "\" ") : "";
		String autocompleteClause = canDoAutocomplete ? " autocomplete=\"on\" " : " autocomplete=\"off\" ";
		// A disabled input is not submitted by the browser, so a hidden input with the same NAME
		// carries the already encoded value; enabled inputs get nothing extra.
		String hidden = enabled ? "" : simpleHidden(fieldName, value); 
		
		return Str.str(
			"<INPUT CLASS='qm-input Input'\n",
			"   TYPE='",inputType,"'\n",
			"   NAME=\"",fieldName,"\"\n", 
			"     ID=\"",fieldName,"\"\n",
			"   VALUE=\"",value,"\"\n",
			"   MAXLENGTH='",+maxChar,"'\n ",				
			styleClause,disabledClause,
			autocompleteClause, 
			">",hidden
		);
	}
	
	public String datepicker(String fieldName, boolean enabled, String style, int maxChar)
	{
		return drawTextbox("date",fieldName,enabled,style,maxChar,false);
	}

	@Override
	public String textBox(String fieldName, boolean enabled, String style, int maxChar)
	{
		// TYPE is written as given. The textbox and password variants differ only in whether
		// autocomplete is on or off.
		return drawTextbox("textbox",fieldName,enabled,style,maxChar,false);
	}

	public String autocompletableTextBox(String fieldName, boolean enabled, String style, int maxChar)
	{
		return drawTextbox("textbox",fieldName,enabled,style,maxChar,true);
	}
	
	public String password(String fieldName, boolean enabled, String style, int maxChar)
	{
		return drawTextbox("password",fieldName,enabled,style,maxChar,false);
	}
	
	public String autocompletablePassword(String fieldName, boolean enabled, String style, int maxChar)
	{
		return drawTextbox("password",fieldName,enabled,style,maxChar,true);
	}
	
	/**
	 * Writes value as given without encoding, so callers pass a value that has already gone
	 * through XssFilter, as drawTextbox, drawCombo and hidden do.
	 */
	public String simpleHidden(String fieldName, String value)
	{
		return Str.str(
			"<INPUT TYPE='hidden'\n",
			"  NAME=\"",fieldName,"\"\n", 
			"    ID=\"",fieldName,"\"\n",
			"  VALUE=\"",value,"\">\n"			
		);
	}
	
	@Override
	public String combo(String fieldName, boolean enabled, String style, String filler, String def)
	{
		// The decoder turns the filler name into parallel lists: keys become option values and
		// values become option labels.
		ArrayList keys = decoder.keysAsArrayList(filler);
		ArrayList values = decoder.valuesAsArrayList(filler);
		
		return drawCombo(fieldName, enabled, style, keys, values, def);
	}
	
	@Override
	public String combo(String fieldName, boolean enabled, String style, LTable tab, int idx1, int idx2, String def)
	{
		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();
		
		// Each table row becomes one option, with column idx1 as the submitted key and column idx2
		// as the shown label. An empty table gives a SELECT with no options.
		for (int i=0; i<tab.numRows(); i++)
		{
			keys.add(tab.getS(i,idx1));
			values.add(tab.getS(i,idx2));
		}
		
		return drawCombo(fieldName, enabled, style, keys, values, def);
	}
	
	public String comboWithOnchange(String fieldName, boolean enabled, String style, LTable tab, int idx1, int idx2, String def, String onchangeFunction)
	{
		// Adds an onchange handler by rewriting the opening tag, which relies on drawCombo writing
		// "<SELECT " at the start of its output.
		return Str.replace(combo(fieldName,enabled,style,tab,idx1,idx2,def),"<SELECT ", "<SELECT onchange=\""+onchangeFunction+"\" ");
	}

	/**
	 * keys and values are parallel lists of Strings, and values needs at least as many entries as
	 * keys.
	 */
	public String drawCombo(String fieldName, boolean enabled, String style, ArrayList keys, ArrayList values, String def)
	{
		StringBuffer out = new StringBuffer();
		String value = context.getS(fieldName);
		String disabledClause = enabled ? "" : " disabled='' ";
		String styleClause = style.length() > 0 ? " STYLE=\""+style+"\" " : "";
		
		// A blank or whitespace-only context value falls back to def. For example, an empty
		// context and def "IT" preselect the option whose key is "it" or "IT".
		if (value.trim().length() == 0) value = def;
			
		out.append("<SELECT CLASS='Input'\n")
			.append(" NAME=\"").append(fieldName).append("\"\n")
			.append("    ID=\"").append(fieldName).append("\"\n")
			.append(disabledClause)
			.append(styleClause)	
			.append(">\n");
		
		for (int i=0; i<keys.size(); i++)
		{
			String key = (String) keys.get(i);
			String descr = (String) values.get(i);
			String sel = "";
			// Matching ignores case and does not stop at the first hit, so every option with an
			// equal key is marked SELECTED.
			if (value.equalsIgnoreCase(key)) 
				sel = " SELECTED ";

			out.append("  <OPTION VALUE=\"").append(XssFilter.encodeToHtml(key)).append("\" ")
				.append(sel).append(">")
				.append(XssFilter.encodeToHtml(descr)).append("</OPTION>\n");
		}
		out.append("</SELECT>\n\n");
		// A disabled SELECT is not submitted, so a hidden field with the same name carries the
		// effective value, which may be def.
		if (!enabled) 
		{
			out.append(simpleHidden(fieldName,XssFilter.encodeToHtml(value)));
		}		
		return out.toString();
	}

	@Override
	public String button(String fieldName, boolean enabled, String style, String message, String status)
	{
		// message and status are placed verbatim between single quotes as the two arguments of the
		// page's startTransaction function.
		return drawButton("Q-button-primary",fieldName, enabled, style, "startTransaction('"+message+"', '"+status+"');");
	}

	public String button(String fieldName, boolean enabled, String style, String message, String status, String cssClass)
	{
		return drawButton(cssClass,fieldName, enabled, style, "startTransaction('"+message+"', '"+status+"');");
	}
	
	public String buttonScript(String fieldName, boolean enabled, String style, String script)
	{
		return drawButton("Q-button-primary",fieldName, enabled, style, script);
	}

	public String buttonScript(String fieldName, boolean enabled, String style, String script, String cssClass)
	{
		return drawButton(cssClass,fieldName, enabled, style, script);
	}
	
	
	/**
	 * fieldName becomes the button's VALUE, that is, its visible caption. No NAME or ID is
	 * written, and script goes verbatim into onClick.
	 */
	public String drawButton(String cssClass, String fieldName, boolean enabled, String style, String script)
	{
		String out = "";		
		String disabledClause = enabled ? "" : " disabled='' ";
		String styleClause = style.length() > 0 ? " STYLE=\""+style+"\" " : "";
		
		out += "<INPUT TYPE='button'\n"+
					"    CLASS='"+cssClass+"'\n"+
					"    VALUE=\""+fieldName+"\"\n"+
					"    onClick=\""+script+"\"\n"+
					"    "+disabledClause+" "+styleClause+">\n\n";

		return ""+out;
	}
		
	public String iconButton(String html, boolean enabled, String style, String message, String status, String cssClass)
	{
		return drawIconButton(html,enabled, style, "startTransaction('"+message+"', '"+status+"');", cssClass);
	}
	
	public String drawIconButton(String html, boolean enabled, String style, String script, String cssClass)
	{
		String disabledClause = enabled ? "" : "disabled";
		
		// The appended return false stops the click from running the button element's default
		// action, such as submitting an enclosing form.
		return "<button class=\"" +cssClass+"\" "+disabledClause+" "+
			"onclick=\""+script+"; return false;\">"+
			html+
			"</button>";
	}
	
	public String activeLabel(String fieldName, boolean enabled, String message, String status)
	{
		// fieldName is wrapped in an activeLabel span and used as the label text, not as a field
		// name.
		return drawActiveLabel("<SPAN CLASS='activeLabel'>"+fieldName+"</SPAN>",enabled,message,status);			
	}
	
	/**
	 * When active, field is wrapped in a javascript: link to startTransaction; otherwise it is
	 * returned bare.
	 */
	public String drawActiveLabel(String field, boolean active, String message, String status)
	{
		String out = "";
		if (active)
		{
			out += "\n<a href=\"javascript:startTransaction('"+message+"', '"+status+"');\">";
			out += field;
			out += "</a>\n\n";
		}
		else out += field;
		
		return ""+out;
	}

	public String drawActiveLabelLink(String field, boolean active, String link)
	{
		String out = "";
		if (active)
		{
			out += "\n<a href=\""+link+"\">";
			out += field;
			out += "</a>\n\n";
		}
		else out += field;
		
		return ""+out;
	}

	public String drawActiveSpan(String field, boolean active, String cssclass, String message, String status)
	{
		// Empty text returns nothing. An inactive span keeps the CSS class on an anchor without
		// href, so it is styled the same but is not clickable.
		if (field.length() == 0) return "";
		
		String out = "";
		if (active)
		{
			out += "\n<A class='"+cssclass+"' href=\"javascript:startTransaction('"+message+"', '"+status+"');\">";
			out += field;
			out += "</A>\n\n";
		}
		else
		{
			out += "\n<A class='"+cssclass+"' >";
			out += field;
			out += "</A>\n\n";
		}
		
		return ""+out;
	}
		
	@Override
	public String hidden(String name)
	{
		// Encodes the context value here because simpleHidden does not.
		return simpleHidden(name,XssFilter.encodeToHtml(context.getS(name)));
	}
	
	/**
	 * Fills a table row by row. Rows = ceil(tot / numColumns), e.g. 7 items in 3 columns give 3
	 * rows with the last two cells "&nbsp;". numColumns must be above 0. An empty list gives a
	 * table with no rows.
	 */
	public String layoutManager(ArrayList array, String style, int numColumns)
	{
		StringBuffer out = new StringBuffer();
		int n1 = 0, n=0;
		int tot = array.size();
		int i=0,j=0;
		
		n = tot / numColumns;
		
		if (tot % numColumns > 0) n++;
		
		out.append("\n<table border=0>\n");
		
		for (i=0; i<n; i++)
		{
			String txt1 = "";
			
			out.append("<tr>\n");
			for (j=0; j<numColumns; j++)
			{			
				out.append(" <td style=\"");
				out.append(style);
				out.append("\">\n");
	
				// n1 walks the list across the rows, and once it passes the last item every
				// remaining cell is padded.
				if (n1 >= tot) txt1 = "&nbsp;";
				else txt1 = (String) array.get(n1++);
				
				out.append(txt1);
				out.append(" </td>\n");
			}
			out.append("</tr>\n");
		}
		out.append("</table>\n\n");
		return out.toString();
	}

	public String drawImage(String src, String alt, boolean enabled, String clazz, String style, String href)
	{
		String out = "";
		
		// An empty src yields an empty string, so neither an IMG nor a link is written.
		if (src.length() == 0) return out;

		String tb = "";
		String disabledClause = enabled ? "" : " disabled='' ";
		String styleClause = style.length() > 0 ? " STYLE=\""+style+"\" " : "";
		
		// alt fills both ALT and TITLE, and tb is always empty here.
		out += "<IMG CLASS='"+clazz+"' \n"+
			    "     SRC=\""+src+"\" \n"+
			    "     ALT=\""+alt+"\" TITLE=\""+alt+"\" \n"+
					"     BORDER='0' \n"+tb+"    "+disabledClause+" "+styleClause+
			    ">";
		
		// A non-empty href wraps the image in a link; imgButton and imgButtonJS pass javascript:
		// URLs here.
		if (href.length() > 0)
			out = "<A HREF=\""+href+"\">"+out+"</a>";
			
		return out+"\n\n";
	}
		
	@Override
	public String img(String src, String alt, String clazz, String style)
	{
		return drawImage(src,alt,true,clazz,style,"");
	}
		
	public String imgButton(String src, String alt, boolean enabled, String style, String message, String status)
	{
		return drawImage(src,alt,enabled,"imgButton",style,"javascript:startTransaction('"+message+"', '"+status+"');");
	}
	
	public String imgButtonJS(String src, String alt, boolean enabled, String style, String script)
	{
		return drawImage(src,alt,enabled,"imgButton",style,"javascript:"+script);
	}
	
	public String imgButtonRollOver(String fieldName, String src, String src2, String alt, boolean enabled, String style, String message, String status)
	{
		String out = "";
		out += "<IMG src=\""+src+"\" border=0 name='"+fieldName+"'>";
	
		// Only an enabled button gets the link. On hover MM_swapImage swaps the image named
		// fieldName to src2, and MM_swapImgRestore puts it back. A disabled button is a plain
		// image.
		if (enabled)
			out = "\n<A onMouseOver=\"MM_swapImage('"+fieldName+"','','"+src2+"',1)\" \n"+
				"    onMouseOut=\"MM_swapImgRestore()\"\n"+
			    "    href=\"javascript:startTransaction('"+message+"', '"+status+"');\">\n"+
				out+"\n"+
				"</A>\n\n";
		return out;
	}
		
	public String textArea(String fieldName, boolean enabled, String style, int maxChar)
	{
		String out = "";
		String value = XssFilter.encodeToHtml(context.getS(fieldName));
		// READONLY, unlike disabled, keeps the text submitted with the form while blocking edits.
		String roClause = enabled ? "" : " READONLY ";
		
		out += "\n<TEXTAREA\n"+
			" CLASS='Input'\n"+
			" name='"+fieldName+"'   ID=\""+fieldName+"\"\n"+
			" style=\""+style+"\" "+
			roClause+"\n"+
			"  >"+value+"</TEXTAREA>\n\n";

		return out;		
	}
	
	public String checkBox(String fieldName, String style)
	{
		String out = "";
		String value = "";
		String checked = "";
				
		// The box starts checked when the context defines fieldName. The hidden input, not the
		// checkbox, carries the name the server reads, holding "1" or empty.
		if (context.defined(fieldName)) 
		{
			value = "1";
			checked = " CHECKED ";
		}
		// The visible checkbox gets a checkbox_ prefix so its name does not clash, and its onclick
		// copies the checked state into the hidden input.
		out += "<INPUT TYPE='CHECKBOX' \n"+
					"       CLASS='Input'\n"+
					"        NAME='checkbox_"+fieldName+"' \n"+
					"         ID='checkbox_"+fieldName+"' \n"+
					"      style=\""+ style +"\" "+checked+
					"    onclick=\"javaScript:document.getElementById('"+fieldName+"').value=(this.checked ? '1':'')\" \n"+
					">\n"+
				" <INPUT TYPE='hidden' \n"+
					"       NAME='"+fieldName+"' \n"+
					"         ID='"+fieldName+"' \n"+
					"      VALUE='"+value+"'> \n\n";
	
		return out;
	}
}
