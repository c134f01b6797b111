/*
 * Builds HTML fragments as plain strings for pages to embed. The three button renderers share one
 * pattern: they differ only in CSS class (secondary and tertiary also add a value attribute) and
 * wire onclick to the page's startTransaction function with the transaction and context as
 * arguments. Each four-argument overload delegates with a null style, which drops the style
 * attribute. sysFields builds a row of read-only fields from context values and decoded labels,
 * and systemField skips any field that has no value.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;

public class GarlevanHtml {
        
    /**
     * Renders a "call to action" button in the Primary Button style 
     */
    public static String primaryButton(String buttonText, boolean isEnabled, String transact, String context) {
        return primaryButton(buttonText, isEnabled, transact, context, null);
    }
    /**
     * A false isEnabled emits the bare disabled attribute; true leaves an empty string and a
     * harmless double space. transact and context sit inside single-quoted JavaScript literals
     * within a double-quoted attribute, and style sits in single quotes, so none of them may
     * contain the quote that encloses it.
     */
    public static String primaryButton(String buttonText, boolean isEnabled, String transact, String context, String style) {
        String disabled = "";
        if(!isEnabled) {
            disabled = "disabled";
        }
        return "<button "
                + "class=\"Q-button-primary\" "
                + disabled 
                + " onclick=\"startTransaction(\'"+transact+"\', '"+context+"');\" "
                 + (style!=null? "style='"+style+"'" : "") 
                + ">"
                + buttonText
                + "</button>";
    }
    
    /**
     * Renders a "call to action" button in the Secondary Button style 
     */
    public static String secondaryButton(String buttonText, boolean isEnabled, String transact, String context) {
        return secondaryButton(buttonText, isEnabled, transact, context, null);
    }
    /**
     * Same markup as primaryButton apart from the Q-button-secondary class and a value attribute
     * repeating buttonText.
     */
    public static String secondaryButton(String buttonText, boolean isEnabled, String transact, String context, String style) {
        String disabled = "";
        if(!isEnabled) {
            disabled = "disabled";
        }        
        return "<button "
                + "class=\"Q-button-secondary\" "
                + disabled 
                + " value=\"" + buttonText + "\" "
                + "onclick=\"startTransaction(\'"+transact+"\', '"+context+"');\" "
                 + (style!=null? "style='"+style+"'" : "") 
                + ">"
                + buttonText
                + "</button>";
    }
    
    /**
     * Renders a "call to action" button in the Tertiary Button style 
     */
    public static String tertiaryButton(String buttonText, boolean isEnabled, String transact, String context) {
        return tertiaryButton(buttonText, isEnabled, transact, context, null);
    }
    /**
     * Same markup as secondaryButton apart from the Q-button-tertiary class.
     */
    public static String tertiaryButton(String buttonText, boolean isEnabled, String transact, String context, String style) {
        String disabled = "";
        if(!isEnabled) {
            disabled = "disabled";
        }        
        return "<button "
                + "class=\"Q-button-tertiary\" "
                + disabled 
                + " value=\"" + buttonText + "\" "
                + "onclick=\"startTransaction(\'"+transact+"\', '"+context+"');\" "
                 + (style!=null? "style='"+style+"'" : "") 
                + ">"
                + buttonText
                + "</button>";
    }
           
    /**
     * Renders a small chunk of HTML containing System fields 
     */
    public static String sysFields(LContext ctx, LDecoder dec, String contextKeyPrefix,
            String sysString2KeyStart) {
        // Passes an empty sysString2, so the field labelled by decoding sysString2KeyStart is left
        // out because its value is empty.
        return sysFields(ctx, dec, contextKeyPrefix, "", sysString2KeyStart);
    }
    public static String sysFields(LContext ctx, LDecoder dec, String contextKeyPrefix,
            String sysString2, String sysString2KeyStart) {
        // Keys are the prefix joined with fixed suffixes: prefix "REC" reads "REC_nomedata_insert"
        // and "REC_nomedata_update".
        String sysFields_sysField1 = ctx.getS(Str.str(contextKeyPrefix, "_nomedata_insert"));
        String sysFields_sysField2 = ctx.getS(Str.str(contextKeyPrefix, "_nomedata_update"));
        String sysField1Label = dec.k("edit_record_createdby");
        String sysField2Label = dec.k("edit_record_lastupdate");
        String sysField3Label = dec.k(sysString2KeyStart);
        // Fields appear in this order: the sysString2 one first, then the two context values. Any
        // field without a value adds nothing, so the wrapping div can end up empty.
        return Str.str(
                "<div class=\"L-row L-gap-16\"> ",
                    systemField(sysField3Label, sysString2),
                    systemField(sysField1Label, sysFields_sysField1),
                    systemField(sysField2Label, sysFields_sysField2),
                "</div> ");
    }

    private static String systemField(String fieldLabel, String fieldValue) {
        // A value of exactly "-, " also counts as empty and drops the label too. ensureEndsWith
        // adds the colon only when it is missing, so "Created by" and "Created by:" both render as
        // "Created by:".
        if(Str.isEmpty(fieldValue) || Str.s(fieldValue).equals("-, ")) return "";
        return Str.str(
                "  <div class=\"L-row L-gap-4\"> ",
                "    <label class=\"L-font-14\"> ",
                Str.ensureEndsWith(fieldLabel, ":"),
                "    </label> ",
                "    <div class=\"Q-not-editable-input\"> ",
                fieldValue,
                "    </div> ",
                "  </div> "
        );
    }
    
}
