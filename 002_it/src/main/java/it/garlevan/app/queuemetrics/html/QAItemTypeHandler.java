/*
 * Renders QA form items as table cells through the cell-decorator interface. decorate reads the
 * item's name, value type, option string and two mandatory flags from configured columns of the
 * row. renderAnswer then produces a dropdown, a yes/no radio pair or a text box, or a read-only
 * text with a hidden input. Dropdown option strings are validated and normalised by
 * ValidateMultiOptionString, and an item whose string fails is rendered as a free value instead.
 * The input and edit modes fixed at construction choose between editable controls and read-only
 * display, and decide whether a stored value preselects a radio.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.exceptions.UserException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;
import it.garlevan.tpf.presentation.html.HtmlGenerator;

public class QAItemTypeHandler implements TpfCellDecoratorInterface {
		
	protected LDecoder oDec = null;
	private HtmlGenerator oH = null;
	protected boolean isInputMode = false;
	protected boolean isEditMode = false;

	/**
	 * Column indexes into the row table. All default to 0, so with the two-argument constructor
	 * decorate reads every one of them from column 0.
	 */
	protected int itemValueTypeCol = 0;
	protected int itemMultiOptionStringCol = 0;
	protected int itemMandatoryCol = 0;
	protected int itemMandatoryColVal = 0;
	
	// ------------------------------------------------
	public QAItemTypeHandler(
				LDecoder oDec, 
				HtmlGenerator oH
				) {		
		// Input and edit modes stay false here, so renderAnswer produces read-only output.
		this.oDec = oDec;
		this.oH = oH;
	}
	
	public QAItemTypeHandler(
			LDecoder oDec, 
			HtmlGenerator oH,
			boolean isInputMode,
			boolean isEditMode,
			int itemCodeCol,
			int itemValueTypeCol,
			int itemMultiOptionStringCol,
			int itemMandatoryCol,
			int itemMandatoryColVal
			) {		
		this.oDec = oDec;
		this.oH = oH;
		this.isInputMode = isInputMode;
		this.isEditMode = isEditMode;
	
		this.itemValueTypeCol = itemValueTypeCol;
		this.itemMultiOptionStringCol = itemMultiOptionStringCol;
		this.itemMandatoryCol = itemMandatoryCol;
		this.itemMandatoryColVal = itemMandatoryColVal;
	}
	
	// ------------------------------------------------
	public String RenderSelectorTypeOptions(String NewDataName, String DefVal) {
		// Column 0 holds the type code and column 1 its decoded label; a null or empty DefVal
		// preselects "freevalue".
		LTable dd = new LTable();
		dd.putS(0,0,"yesno");
		dd.putS(0,1,oDec.k("qa_frm_itemtype_yesno"));
		dd.putS(1,0,"dropdown");
		dd.putS(1,1,oDec.k("qa_frm_itemtype_dropdown"));
		dd.putS(2,0,"freevalue");
		dd.putS(2,1,oDec.k("qa_frm_itemtype_freetype"));
		return oH.combo(NewDataName, true, "", dd, 0, 1,
				(DefVal == null || DefVal.length() == 0) ? "freevalue" : DefVal);
	}
	
	
	// ------------------------------------------------
	
	public static String ValidateMultiOptionString( String MOStr , String valueType ) throws UserException {
		String RetVal = "";
		
		// Any non-dropdown type returns an empty string whatever MOStr holds.
		if( valueType.equals("dropdown")) {
			boolean InvalidVal = false;
			
			// Validate the syntax
			String Opts[] = MOStr.split("\\|");
			// A single option such as "0:No" is rejected.
			if( Opts.length < 2) InvalidVal = true;
			
			StringBuilder cleanString = new StringBuilder( Opts.length );
			int lastNum = -1;
			
			// The loop stops at the first invalid option, and the partly built string is
			// discarded.
			for( int i = 0; i < Opts.length && !InvalidVal  ; i++) {
				String OD [] = Opts[i].split(":");
				// An option with no colon or with two colons, such as "a:b:c", fails. Codes must
				// lie in 0..100 and rise strictly, so "50:A|50:B" and "60:A|40:B" both fail, as
				// does an empty label.
				if( OD.length!=2) InvalidVal = true;
				int theVal = U.cint( OD[0].trim() );
				if( theVal < 0 || theVal > 100) InvalidVal = true;
				if( lastNum >= theVal ) InvalidVal = true;
				lastNum = theVal;
				
				String theOpt = "";
				if( OD.length == 2) theOpt = OD[1].trim();
				if( theOpt.length() == 0 ) InvalidVal = true;
				
				cleanString.append( theVal )
							.append(":")
							.append( theOpt);
				if( i < Opts.length-1 ) cleanString.append("|");				
			}
			
			if( InvalidVal ) {
				// renderAnswer catches this and falls back to a free value.
				throw new UserException("The field is a multioption type but options definitions is not valid. Please check the multivalue string definition." );
			}
			RetVal = cleanString.toString();
		} else {	// not dropdown, string ignored
			RetVal = "";
		}
		
		return RetVal;		
	}
	
	
	// ------------------------------------------------

	public String decorate(LTable tab, int row, int col, String par1) throws TechException {
		// va acceduto sull'array
		String val = tab.getS(row, col);
		// Column 1 always holds the item name; a row with no name yields a spacer cell. par1
		// becomes the CSS width of the cell.
		String itemName = tab.getS(row, 1);
		String itemType = tab.getS(row, itemValueTypeCol);
		String multiStr = tab.getS(row, itemMultiOptionStringCol);
		boolean isMandatory = tab.getI(row, itemMandatoryCol) != 0;
		boolean isMandatoryVal = tab.getI(row, itemMandatoryColVal) != 0;
		
		if( itemName.length() == 0 ) {
			return "<td class='stData' style='width: " + par1 + ";'>&nbsp;</td>\n";
		} else {
			String retVal = renderAnswer(multiStr, itemType, isMandatory, isMandatoryVal, val, itemName, par1);			
			return "  <td class='stData' style='width: " + par1 + ";'>" + 
					retVal +
					"</td>\n";
		}
	}
	
	
	// ------------------------------------------------
	
	protected String renderAnswer( 	String multiStr, 
									String itemType, 
									boolean isMandatory, 
									boolean isMandatoryVal,									
									String val,
									String itemName,
									String par1)
	{
		String RetVal = "&nbsp;";
		boolean NeedsTxt = true;			
		// The value is escaped before use, so the hidden inputs, text box and div all receive
		// entity-encoded text.
		val = escapeHtml(val);
					
		try {
			// On invalid syntax only itemType changes, so a bad dropdown definition is shown as a
			// text box.
			multiStr = ValidateMultiOptionString(multiStr, itemType);
		} catch( UserException e ) {
			itemType ="freevalue";
		}
			
		// In read-only mode, an item flagged by the value-mandatory column but not the mandatory
		// column shows the decoded mandatory text. NeedsTxt stays true, so that text is written in
		// a plain div.
		if( isInputMode==false && isMandatory==false && isMandatoryVal == true) {
			val = oDec.k("qa_frm_mandatory");
		} else {	
			if( itemType.compareTo("dropdown") == 0) {
				NeedsTxt = false;
				// The table starts with a "-" label row, followed by the options in reverse order.
				// A value matching no option code resets NeedsTxt, so the raw value is shown as
				// text.
				LTable tb = multiOptionStringToLTable(multiStr, true);
				int rcode = tb.find(0, val);
				if( rcode  != -1 ) {
					if( isInputMode ) {
						RetVal = 
							oH.combo("QAE_item_" + itemName, 
								isInputMode, 
								"width: " + par1 + ";",
								tb, 
								0,
								1,
								val);
					} else {
						// Read-only mode shows the option's label, while the hidden input keeps
						// the numeric code for the page's scripts and form.
						String dropVal = tb.getS(rcode, 1);
						String s1 = "<div id='QAE_wrap_" + itemName + "'>" + dropVal + "</div>";
						s1 += "<INPUT TYPE='hidden' NAME='QAE_item_" + itemName + 
							"' ID='QAE_item_" + itemName + 
							"' VALUE='" + val + "'>";						
						RetVal = s1;
					}
				} else {
					NeedsTxt = true;
				}
			} else if( itemType.compareTo("yesno") == 0 ) {
				NeedsTxt = false;
				if( isInputMode ) {
					// The radios carry 100 and 0 and call getRadioValue and recount, which the
					// page must define. They are checked, and the hidden input is filled, only in
					// edit mode.
					int intval = U.cint( val );
					// switch to a radio array
					String s = "<div id='QAE_wrap_" + itemName + "' style='background: yellow;'>";
					s += "<input TYPE='radio' ONCLICK='getRadioValue(\"" + itemName + "\"); recount();' " + 
							"NAME='QAE_item_" + itemName + "_radio' ID='QAE_item_" + itemName + "_radio_" + oDec.k("td_yesno_yes") + "' " + 
							"VALUE='100'" + ( isEditMode &&(intval == 100) ? "checked ": "" ) + ">" + oDec.k("td_yesno_yes");
					s += "&nbsp;";
					s += "<input TYPE='radio' ONCLICK='getRadioValue(\"" + itemName + "\"); recount();' " + 
							"NAME='QAE_item_" + itemName + "_radio' ID='QAE_item_" + itemName + "_radio_" + oDec.k("td_yesno_no") + "'" + 
							" VALUE='0'" + ( isEditMode &&(intval == 0)? "checked ": "" ) + ">" + oDec.k("td_yesno_no");
					s += "<input TYPE='hidden' NAME='QAE_item_" + itemName + "' ID='QAE_item_" + itemName + "' VALUE='" + (isEditMode?(intval + ""):"")  + "'>";
					s += "</div>";
					RetVal = s;
				} else { 
					// Readonly is just a text string
					int v = U.cint(val);
					// Only 0 and 100 map to No and Yes; a stored 50, for example, falls through to
					// the plain-text output.
					if( v == 0 || v ==100) {
						val = oDec.k("td_yesno_no");
						if( v == 100 ) {
							val = oDec.k("td_yesno_yes");
						}															
						String s1 = "<div id='QAE_wrap_" + itemName + "'>" + val + "</div>";						
						s1 += "<INPUT TYPE='hidden' NAME='QAE_item_" + itemName + "' " +  
							"ID='QAE_item_" + itemName + "' " +  
							"VALUE='" + v + "'>";						
						RetVal = s1;
					} else NeedsTxt = true;						
				}
			} 
		}
		
		if( NeedsTxt ) {
			// --- default is a text box
			if( isInputMode ) {					
				// maxlength 3 allows values up to "100".
				RetVal = "<input class='Input' type='textbox' name='QAE_item_" + itemName + "' id='QAE_item_" + itemName + 
					"'  value='" 
					+ val + "' style='width: " + par1 + ";' maxlength='3' >";					
			} else {					
				RetVal = "<div id='QAE_item_" + itemName + "'>" + val + "</div>";
			} 
		}
		return RetVal;
	}
	
	// -----------------------------------------------
	
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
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
	
	// -----------------------------------------------
	
	protected LTable multiOptionStringToLTable(String s, boolean addDefaultNoLabel) {
		// Expects an already validated string: an option without a colon makes kv[1] throw.
		// "0:No|100:Yes" with the default row yields rows "-", then 100/Yes, then 0/No.
		LTable tab = new LTable();
		if( addDefaultNoLabel ) {
			tab.putS(0, 1, "-");
		}
		String list[] = s.split("\\|");
		for( int i = list.length-1; i >= 0; i--) {
			String kv[] = list[i].split(":");
			int currRows = tab.numRows();
			tab.putS(currRows , 0, kv[0] );
			tab.putS(currRows , 1, kv[1] );
		}
		
		return tab;
	}
	
	// -----------------------------------------------
	
	private String decorateDropDown(LTable tDrop, String DefVal,
			String msa_id, String par1) {
		return 
		oH.combo("QAE_item_" + msa_id, 
			isInputMode, 
			"width: " + par1 + ";",
			tDrop, 
			0,
			1,
			DefVal);
	}

}
