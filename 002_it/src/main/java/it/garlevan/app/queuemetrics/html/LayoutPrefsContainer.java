/*
 * Reads layout settings from the application properties and the session context when it is
 * constructed, and exposes them to pages through getters. The settings are the logo, the splash
 * message, the secure-mode flag and a licence expiry warning. Logo and splash text have their
 * $WEBAPP and $REFERER placeholders filled from the current request, and the referer header is
 * HTML-escaped first. In secure mode, securedString returns the secure alternative, and
 * safeLogError logs the detail under a random code and returns only that code. Any failure while
 * loading is logged, and fields not yet assigned stay null or false.
 */
package it.garlevan.app.queuemetrics.html;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.app.queuemetrics.autenticazione.ExpWarning;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LProperties;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class holding layout preferences, read from the properties,
 * so that they can be used in every page of the application.
 *
 */
public class LayoutPrefsContainer implements Serializable {

    // -------------------------------------------------
    // -- Members
    // -------------------------------------------------    
    private String logo;
    private String splashMsg;
    /**
     * Empty when the no-licence-warning property is set; otherwise it is whatever ExpWarning
     * returns for the session's licence user and expiry values.
     */
    private String expiryMessage;
    private boolean secureMode;
    private static final Logger logger = LoggerFactory.getLogger(LayoutPrefsContainer.class);
    
    // -------------------------------------------------
    // -- Constructor
    // -------------------------------------------------
    
    public LayoutPrefsContainer(ServletContext servletContext, HttpServletRequest httpServletRequest) {        
        try {
            LProperties p = FA.props(servletContext);
            // If the session lacks this attribute, ctx is null. Reading the licence values then
            // throws only when the warning is enabled, and the catch below turns that into a log
            // entry.
            LContext ctx = (LContext) httpServletRequest.getSession().getAttribute("TPF_CONTESTO");
  
            logo = sanitize(httpServletRequest, Props.layoutLogo(p));
            splashMsg = sanitize(httpServletRequest, Props.layoutSplash(p));
            secureMode = Props.layoutSecureMode(p);

            if(Props.layoutNoLicenseWarning(p)) {
                expiryMessage = "";
            } else {
                expiryMessage = ExpWarning.showWarning(
                        ctx.getS("SYS_LIC_user"), ctx.getS("SYS_LIC_scad"));
            }
        } catch(Exception e) {
            logger.error("Error loading layout preferences", e);
        }
    }
    
    private String sanitize(HttpServletRequest httpServletRequest, String s) {
        // With web app "/qm", the template "$WEBAPP/img/logo.png" becomes "/qm/img/logo.png". A
        // referer containing <b> is substituted as &lt;b&gt;.
        return U.subst(U.subst(s, "$WEBAPP", Web.getWebApp(httpServletRequest)), "$REFERER", 
                escapeHtml(httpServletRequest.getHeader("referer")));
    }

    /**
     * Replaces the five HTML-special characters with entities, one character at a time, so a"b
     * becomes a&quot;b. Null is returned as null.
     */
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
    
    // -------------------------------------------------
    // -- Getters
    // -------------------------------------------------

    public String getLogo() {
        return logo;
    }
    
    public String getSplash() {
        return splashMsg;
    }
    
    public String getSplashWithExpiryMessage() {
        if(Str.s(expiryMessage).isEmpty()) {
            return getSplash();
        } else {
            // Splash "Welcome" with the message "Expires soon" gives "Welcome<p><b>Expires
            // soon</b>"; the paragraph is left unclosed.
            return Str.str(getSplash(),"<p>","<b>",expiryMessage,"</b>");
        }
    }
        
    public boolean isSecureMode() {
        return secureMode;
    }
    
    public String securedString(String someString, String someSecureString) {        
        // The one-argument form below returns an empty string in secure mode, hiding the text
        // entirely.
        return isSecureMode() ? someSecureString : someString;
    }
    
    public String securedString(String someString) {        
        return securedString(someString,"");
    }
       
    public String safeLogError(String logPrefix) {
        if(isSecureMode()) {
            // The code has the shape ERR-xxxxx-xxxxx from two random strings. The full detail goes
            // only to the log, and the same code in both places links a user's report to the log
            // line.
            String errCode = "ERR-"+U.getRandomString(5)+"-"+U.getRandomString(5);
            logger.error("Error not displayed on JSP: " + errCode + "\n" +logPrefix);
            return "Error code: <b>" +errCode+"</b>";
        } else {
            return logPrefix;
        }
    }

}
