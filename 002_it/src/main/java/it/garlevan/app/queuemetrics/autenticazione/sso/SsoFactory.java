/*
 * Builds SSO drivers by name and turns the configured drivers into login-page HTML.
 * getHomepageHtml asks getAllowedLinks for links; that method passes each configured driver name
 * through build and collects each driver's HomepageLink. build chooses Google or Microsoft,
 * derives the public base URL and calls setup before returning, so callers get a ready driver. An
 * unknown name throws IllegalArgumentException, which getAllowedLinks catches so that entry simply
 * yields no link.
 */
package it.garlevan.app.queuemetrics.autenticazione.sso;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.FA;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LProperties;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Factory to build a specific driver, obtain the list of active ones, etc
 *
 */
public class SsoFactory
{
  /**
   * Factory-build a driver by name
   *
   * @param driverName name of the driver to load
   * @return the instance
   */
  public static SsoDriver build( String driverName, LProperties pp, HttpServletRequest request )
  {
    SsoDriver d = null;
    // Matching trims and ignores case, so " Google " builds an AuthGoogle.
    String name = driverName.trim();

    if ( name.equalsIgnoreCase( AuthGoogle.NAME ) )
    {
      d = new AuthGoogle();
    }
    else if ( name.equalsIgnoreCase( AuthMicrosoft.NAME ) )
    {
      d = new AuthMicrosoft();
    }

    if ( d == null )
    {
      throw new IllegalArgumentException( "Unknown SSO driver: '" + driverName + "'" );
    }

    // Without a request the base stays "?", so the redirect URL becomes "?/qm_sso_return.do".
    String baseUrl = "?";
    if ( request != null )
    {
      baseUrl = FA.getPublicQmBaseUrlWithSlash( request, pp );
    }

    baseUrl = Str.ensureDoesntEndWith( baseUrl, "/" );
    d.setup( pp, baseUrl );

    return d;
  }

  /**
   * Build the complete list of homepage links
   *
   * @param pp
   * @param request
   * @return list of links
   */
  public static List<SsoDriver.HomepageLink> getAllowedLinks( LProperties pp, HttpServletRequest request )
  {
    List<SsoDriver.HomepageLink> hls = new ArrayList<>();

    String[] drivers = Props.ssoDriver( pp );

    // Links keep the configured order, and a name listed twice yields two links.
    for ( String driver : drivers )
    {
      try
      {
        SsoDriver sdr = SsoFactory.build( driver, pp, request );
        hls.add( sdr.getHomepageLink() );
      }
      catch ( IllegalArgumentException ex )
      {
        // Ignore
      }
    }

    return hls;
  }

  /**
   * Get the fully valued HTML for login page
   *
   * @param decoder
   * @param pp
   * @param request
   * @return the html
   */
  public static String getHomepageHtml( LDecoder decoder, LProperties pp, HttpServletRequest request )
  {
    List<SsoDriver.HomepageLink> links = getAllowedLinks( pp, request );

    // With no usable driver the heading block is also left out.
    if ( links.isEmpty() ) return "";

    StringBuffer sb = new StringBuffer();

    String template = "<div class=\"hrtext\">\n" +
                      "      <div class=\"hrbefore\">\n" +
                      "        <hr>\n" +
                      "      </div>\n" +
                      "\n" +
                      "      <div class=\"hrcontent\">\n" +
                      "        <h5>" + decoder.k( "logon_ssoLogInWith" ) + "</h5>\n" +
                      "      </div>\n" +
                      "\n" +
                      "      <div class=\"hrafter\">\n" +
                      "        <hr>\n" +
                      "      </div>\n" +
                      "    </div>\n";

    sb.append( template );

    for ( SsoDriver.HomepageLink l : links )
    {
      // One button per link, placing the link's URL, icon and text into the markup as given.
      String adm2 = "<div class=\"oauth-container\">\n" +
                    "    <a href='" + l.linkUrl + "'>\n" +
                    "      <div class=\"oauth-btn oauth-btn-default\">" +
                    "<img id=\"oauth-image\" " +
                    "        src=\"" + l.imageUrl + "\" " +
                    "class=\"x-icon\"></img> \n" +
                    "  <div class=\"oauth-text\">" +
                    "    " + l.linkText +
                    "      " +
                    "</div>" +
                    "</div></a>\n" +
                    "    </div>";

      sb.append( adm2 );

    }

    return sb.toString();
  }


}
