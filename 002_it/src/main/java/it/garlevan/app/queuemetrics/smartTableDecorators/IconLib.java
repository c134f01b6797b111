/*
 * Holds icon image paths under one base folder and builds HTML snippets that show or link them.
 * imgIcon turns a path into an img tag, except for three player paths, which become
 * attribute-based icon spans. clickIcon wraps imgIcon in a javascript: link, or uses a CSS search
 * icon for any path containing "magnifier". The two popup helpers only build the JavaScript call
 * string and pass it to clickIcon. Some constants share a path, so they render the same wherever
 * paths are compared.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

/**
* Helpers for generating icon links in reports
*/
public class IconLib {
	
	/*
	 * Library of icons generally useful
	 */
	public static final String LOC_ICONE="/img/icons_silk/";
	/**
	 * Blank spacer image, outside the icon folder.
	 */
	public static final String BLANK_ICON="/img/spacer.gif";
	
	/**
	 * Call control icons.
	 */
	public static final String I_CHIAMATA_CHIUDI		= LOC_ICONE+"cut_red.png";
	public static final String I_CALL_HANGUP = LOC_ICONE + "phone_delete.png";
	public static final String I_CALL_TRANSFER = LOC_ICONE + "phone_go.png";
	public static final String I_CHIAMATA_ASCOLTO		= LOC_ICONE+"telephone.png";
	public static final String I_MONITOR_VNC			= LOC_ICONE+"monitor_go.png";
	public static final String I_MONITOR_IM				= LOC_ICONE+"status_online.png";
	public static final String I_CODE_DATABASE			= LOC_ICONE+"database.png";
	public static final String I_STINTS					= LOC_ICONE+"table.png";
	public static final String I_DETTAGLI				= LOC_ICONE+"zoom.png";
	public static final String I_PHONERING				= LOC_ICONE+"phone_sound.png";
	public static final String I_PHONERING_FLASH		= LOC_ICONE+"phone_sound_flash.gif";
	public static final String I_MOH					= LOC_ICONE+"music.png";
	public static final String I_MOH_FLASH				= LOC_ICONE+"music_flash.png";
	public static final String I_REMOVE_MEMBER			= LOC_ICONE+"door_out.png";

	/**
	 * Pause and unpause icons.
	 */
	public static final String I_PAUSE			= LOC_ICONE+"cup.png";
	public static final String I_UNPAUSE		= LOC_ICONE+"cup_delete.png";

	
	/**
	 * The remaining paths are each built from LOC_ICONE plus a file name.
	 */
	public static final String I_SEND_TEXT				= LOC_ICONE+"email.png";
	
	/**
	 * Status and export icons.
	 */
	public static final String I_ICON_REFRESH			= LOC_ICONE+"arrow_refresh.png";	
	public static final String I_YES					= LOC_ICONE+"accept.png";
	public static final String I_NO						= LOC_ICONE+"control_stop.png";
	public static final String I_NO_GRAY				= LOC_ICONE+"bru_notinuse.png";
	public static final String I_INBOUND				= LOC_ICONE+"inbound.png";
	public static final String I_OUTBOUND				= LOC_ICONE+"outbound.png";
	public static final String I_USER_INFO				= LOC_ICONE+"information.png";
	public static final String I_USER_LOGOFF			= LOC_ICONE+"disconnect.png";	
	public static final String I_USER_PRINT				= LOC_ICONE+"printer.png";
	public static final String I_EXPORT_EXCEL			= LOC_ICONE+"page_excel.png";
	public static final String I_EXPORT_CSV				= LOC_ICONE+"page_white_text.png";	
	public static final String I_EXPORT_XML				= LOC_ICONE+"page_white_code_red.png";
	public static final String I_EXPORT_PDF				= LOC_ICONE+"page_white_acrobat.png";
	/**
	 * Same path as I_PLAYER_PLAY, so imgIcon renders this as the play span rather than an img tag.
	 */
	public static final String I_EXPORT_TEST			= LOC_ICONE+"control_play_blue.png";
	public static final String I_EDITOR_EDIT			= LOC_ICONE+"pencil.png";
	public static final String I_EDITOR_DELETE			= LOC_ICONE+"delete.png";
	public static final String I_EDITOR_AGENTS			= LOC_ICONE+"group_edit.png";
	public static final String I_RED_BANG				= 	LOC_ICONE+"exclamation.png";
	public static final String I_RSS_FEED				= LOC_ICONE+"feed.png";
	/**
	 * Flashing variants use .gif files.
	 */
	public static final String I_ICON_NEW				= LOC_ICONE+"new_flashing.gif";
	public static final String I_ICON_TASK				= LOC_ICONE+"note.png";
	public static final String I_ICON_TASK_FLASH		= LOC_ICONE+"note_flashing.gif";
	/**
	 * Contains "magnifier", so clickIcon shows it as the search icon and not as an image.
	 */
	public static final String I_AFP_OK					= LOC_ICONE+"magnifier.png";
	
	/**
	 * Same path as I_AFP_OK, with the same clickIcon rendering.
	 */
	public static final String I_TASK_QA= LOC_ICONE+"magnifier.png";
	public static final String I_TASK_NOTE= LOC_ICONE+"script.png";
	/**
	 * Same spacer path as BLANK_ICON, written out literally.
	 */
	public static final String I_TASK_UNKN= "/img/spacer.gif";
	public static final String I_TASK_CBT= LOC_ICONE+"book.png";
	public static final String I_TASK_MEETING= LOC_ICONE+"group_go.png";
	public static final String I_TASK_FLAG= LOC_ICONE+"information.png";
	public static final String I_TASK_RECALL= LOC_ICONE+"phone_sound.png";
	public static final String I_TASK_TODO= LOC_ICONE+"report.png";
	
	
	/**
	 * Note, QA and report icons.
	 */
	public static final String I_ICON_NOTE				= LOC_ICONE+"note.png";
	public static final String I_ICON_NOTE_OLD			= LOC_ICONE+"noteold.png";
	public static final String I_ICON_LINK_GO			= LOC_ICONE+"link_go.png";
	public static final String I_QA_EDIT				= LOC_ICONE+"application_form_edit.png";
	public static final String I_QA_ADDITMNOTE			= LOC_ICONE+"pencil.png";
	public static final String I_QA_ITMNOTEPRES			= LOC_ICONE+"information.png";
	public static final String I_REPORT					= LOC_ICONE+"report.png";
	public static final String I_REALTIME				= LOC_ICONE+"television.png";
	
	/**
	 * The three blue variants (play, pause, stop) are the only paths that imgIcon turns into
	 * spans.
	 */
	public static final String I_PLAYER_PLAY				= LOC_ICONE+"control_play_blue.png";
	public static final String I_PLAYER_PLAY_OFF			= LOC_ICONE+"control_play.png";
	public static final String I_PLAYER_PAUSE				= LOC_ICONE+"control_pause_blue.png";
	public static final String I_PLAYER_PAUSE_OFF			= LOC_ICONE+"control_pause.png";
	/**
	 * Matched case-insensitively by imgIcon.
	 */
	public static final String I_PLAYER_STOP				= LOC_ICONE+"control_stop_blue.png";
	/**
	 * Same path as I_NO. Only the blue player variants get the garlevan-icon treatment.
	 */
	public static final String I_PLAYER_STOP_OFF			= LOC_ICONE+"control_stop.png";
	/**
	 * Same path as I_BTN_ADD.
	 */
	public static final String I_PLAYER_ADD_MARKER		= LOC_ICONE + "add.png";
	
	/**
	 * Form button icons.
	 */
	public static final String I_BTN_ADD				= LOC_ICONE + "add.png";
	public static final String I_BTN_ADD_DISABLED       = LOC_ICONE + "add_gray.png";
	public static final String I_BTN_DEL				= LOC_ICONE + "cancel.png";
	
	/**
	 * These two are CSS class names, not paths, suited for the cssClass argument of
	 * imgCssNamedIcon.
	 */
	public static final String I_CSS_COMBO_FIND         = "iconfindcomboex";
	public static final String I_CSS_COMBO_CLEAR        = "iconcancelcomboex";
	
		
	/*
	 * simple image
	 */
	public static String imgIcon(String img, String alt){
	
		// Special handling for player icons, to use the new garlevan-icon for them

	    if (img.equalsIgnoreCase(I_PLAYER_PLAY)){	        
	        // The comparison is on the full path string, so any constant with this path takes this
	        // branch.
	        return "<span class=\"garlevan-icon-button\" garlevan-icon=\"play\">" + " " + " </span>";
	    } else if (img.equalsIgnoreCase(I_PLAYER_PAUSE)){                       
	        // Pause span for the blue pause icon.
	        return "<span class=\"garlevan-icon-button\" garlevan-icon=\"pause\">" + " " + " </span>";
	    } else if (img.equalsIgnoreCase(I_PLAYER_STOP)){                                  
	        // Stop span; the non-blue stop path falls through to the img tag.
	        return "<span class=\"garlevan-icon-button\" garlevan-icon=\"stop\">" + " " + " </span>";      
        }
	    else {
	        // Prefixes ".." so the absolute icon path resolves one level up from the page; alt
	        // becomes the tooltip.
	        return "<img src='.."+img+"' class='silk' title='"+ alt +"'>";
	    } 
		
		
	}
	/*
	 * Centralized way to include a CSS based icon, not an image
	 */
	public static  String imgCssNamedIcon(String cssClass, String name){
		// The same name is used for both name and id.
		return "<div class='"+cssClass+"' name='"+name+"' id='"+name+"'></div>";
	}

	
	/*
	 * Returns a complete <a> </a> clickable href with an image in the middle
	 * For complex stuff (popups) use baseOpenPopUp.
	 */
	public static String clickIcon(String funzione, String img, String alt) {
		// Magnifier icons are rendered as a CSS garlevan-icon instead of an image
		if (img.contains("magnifier")){
			// Any path containing "magnifier" takes this branch; the alt text goes on the link
			// because there is no image.
			return "<a garlevan-icon=\"search\" href=\"javascript:" + funzione + "\" alt=\"" + alt + "\"> </a>";
		} else {
			// Other icons go through imgIcon, so the player paths still become spans here.
			return "<a href=\"javascript:" + funzione + "\">" + imgIcon(img, alt) + "</a>";
		}
	}

	/*
	 * Returns a complete <a> </a> clickable href with  an image in the middle,
	 * opening a popup window.
	 */
	public static String openPopupIcon(String img, String alt,
			String jspFile, int winW, int winH, String title) {
		// Example: jspFile "x.jsp" with 400 by 300 builds baseOpenPopUp( 'x.jsp', '400', '300',
		// 'title'); with the numbers quoted as strings.
		return clickIcon("baseOpenPopUp( '" + jspFile + "', '" + winW + "', '"
				+ winH + "', '" + title + "');", img, alt);
	}

	/*
	 * As openPopupIcon, but using baseOpenPopUpEmbedded
	 */
	public static String openPopupIconEmbedded(String img, String alt,
			String jspFile, int winW, int winH, String title) {
		// Same arguments and quoting as openPopupIcon, but calls baseOpenPopUpEmbedded.
		return clickIcon("baseOpenPopUpEmbedded( '" + jspFile + "', '" + winW
				+ "', '" + winH + "', '" + title + "');", img, alt);
	}


	
}
