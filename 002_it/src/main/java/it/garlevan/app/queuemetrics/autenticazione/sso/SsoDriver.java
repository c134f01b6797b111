package it.garlevan.app.queuemetrics.autenticazione.sso;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.exceptions.TechException;

import javax.servlet.http.HttpServletRequest;

/**
 * API to manage SSO via OAUTH
 */
public interface SsoDriver
{
  /**
   * Initial setup
   *
   * @param pp
   * @param baseUrl
   */
  void setup( LProperties pp, String baseUrl );

  /**
   * Return a link that sends to the OAuth SSO login
   *
   * @return the homepage
   */
  HomepageLink getHomepageLink();

  /**
   * Return a special nonce to avoid re-submission
   *
   * @return the nonce
   */
  String getNonce();

  /**
   * Build the initial URL to call to call the OAuth provider
   *
   * @return the url
   */
  String getInitialUrl();

  /**
   * Get the GET-request parameters from the incoming HTTP call
   *
   * @param request
   * @return
   */
  SsoReturnVals getReturnVariables( HttpServletRequest request );

  /**
   * Validate the token and return a QM-AuthResult
   *
   * @param token Access Token to validate
   * @return QM-User
   */
  AuthResult validateToken( String token, SysLog l ) throws TechException;

  /**
   * Represents an OAuth homepage link.
   */
  class HomepageLink
  {
    /**
     * The empty defaults mean unset fields render as empty attributes and text in
     * SsoFactory.getHomepageHtml.
     */
    public String imageUrl = "";
    public String linkText = "";
    public String linkUrl = "";

    @Override
    public String toString()
    {
      return "HomepageLink{" +
             "imageUrl='" + imageUrl + '\'' +
             ", linkText='" + linkText + '\'' +
             ", linkUrl='" + linkUrl + '\'' +
             '}';
    }
  }

  /**
   * Represents the values that can be obtained from the input header.
   *
   * <p>In case of success returns value and secret.<br> In case of error returns error.</p>
   */
  class SsoReturnVals
  {
    public String accessToken = "";
    public String knownSecret = "";
    public String error = "";

    public boolean inError()
    {
      // Only a non-empty error counts; accessToken and knownSecret are not checked.
      return error.length() > 0;
    }

    @Override
    public String toString()
    {
      return "SsoReturnVals{" +
             "accessToken='" + accessToken + '\'' +
             ", knownSecret='" + knownSecret + '\'' +
             ", error='" + error + '\'' +
             '}';
    }
  }

  /**
   * Return user name, queue metrics user and agent code
   */
  class AuthResult
  {
    /**
     * With the "?" defaults, an unfilled result gives the drivers token "?:?".
     */
    public String driverName = "?";
    public String remoteId = "?";
    public String qmEmail = "";
    public String qmUser = "";        // e.g. "Agent/xxx"
    public String fullName = "";

    @Override
    public String toString()
    {
      return "AuthResult{" +
             "driverName='" + driverName + '\'' +
             ", remoteId='" + remoteId + '\'' +
             ", qmEmail='" + qmEmail + '\'' +
             ", qmUser='" + qmUser + '\'' +
             ", fullName='" + fullName + '\'' +
             '}';
    }

    /**
     * Check if this profile is enabled for the specified string of tokens
     *
     * @param tokens the list of drivers
     * @return true if this is able to login with the drivers
     */
    public boolean isEnabledFor( String tokens )
    {
      // For driverName "google" and remoteId "123", this accepts a tokens string containing
      // "google:*" (any Google account) or "google:123". An empty string never matches.
      String gen = Str.str( driverName, ":*" );
      String spec = Str.str( driverName, ":", remoteId );

      if ( tokens.contains( gen ) ) return true;
      if ( tokens.contains( spec ) ) return true;

      // Found nothing
      //
      return false;
    }

    public String asDriversToken()
    {
      // Same form as the specific entry isEnabledFor accepts, e.g. "google:123".
      return Str.str( driverName, ":", remoteId );
    }
  }


}
