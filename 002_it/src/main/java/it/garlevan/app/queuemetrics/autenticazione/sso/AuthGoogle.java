package it.garlevan.app.queuemetrics.autenticazione.sso;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAUTH Integration with Google.
 *
 */
public class AuthGoogle extends AuthBase
{
  private static final Logger logger = LoggerFactory.getLogger( AuthGoogle.class );

  public static final String NAME = "google";
  public static final String WEBSVC_URI_USERINFO = "https://www.googleapis.com/oauth2/v3/userinfo";
  public static final String WEBSVC_AUTH_EP = "https://accounts.google.com/o/oauth2/auth";
  public static final String WEBSVC_TOKEN_EP = "https://oauth2.googleapis.com/token";

  /**
   * Return a link that leads Google
   *
   * @return the link
   */
  @Override
  public HomepageLink getHomepageLink()
  {
    HomepageLink link = new HomepageLink();

    // The driver value must match NAME; SsoFactory.build selects the driver from it, ignoring
    // case.
    link.linkUrl = "qm_sso_start.do?SSO_driver=google";
    link.linkText = Props.ssoGLoginMessage( props );
    link.imageUrl = absUrl( Props.ssoGLoginIcon( props ) );

    return link;
  }

  /**
   * Return a special nonce to avoid re-submission
   *
   * @return the nonce
   */
  @Override
  public String getNonce()
  {
    // The "g00g-" prefix keeps this value distinct from another driver's nonce built on the same
    // kind of random suffix.
    return Str.str(
        "g00g-",
        aRandomNonce
    );
  }

  /**
   * Build the initial URL to call to call google
   *
   * @return the url
   */
  @Override
  public String getInitialUrl()
  {
    String urlPre = this.getRedirectUrl();

    String cid = Props.ssoGClientId( props );
    String auri = Props.ssoGAuthUri( props );
    String nonce = getNonce();

    // Authorization-code flow: Google returns "code" and "state" to the redirect URL, and the code
    // is exchanged later in getGoogleToken. The authorize URI comes from the properties.
    // cache_breaker makes each URL unique.
    String qmAuthUrl = Str.str(
        auri,
        "?access_type=offline",
        "&prompt=consent",
        "&response_type=code",
        "&client_id=", Str.urlencode( cid ),
        "&redirect_uri=", Str.urlencode( urlPre ),
        "&scope=", Str.urlencode( getScope() ),
        "&state=", Str.urlencode( nonce ),
        "&cache_breaker=", U.getRandomString( 8 )
    );

    return qmAuthUrl;
  }

  /**
   * Get the GET-request parameters from the incoming HTTP call
   *
   * @param request
   * @return
   */
  @Override
  public SsoReturnVals getReturnVariables( HttpServletRequest request )
  {
    String state = Web.getE( request, "state" );
    String code = Web.getE( request, "code" );
    Web.getE( request, "profile" );

    SsoReturnVals vals = new SsoReturnVals();
    // This is the authorization code, not an access token; validateToken exchanges it. error is
    // never set here, so inError() stays false for this driver.
    vals.accessToken = code;
    // Google echoes the state sent in getInitialUrl, so this should equal getNonce().
    vals.knownSecret = state;

    return vals;
  }

  /**
   * Validate the Google token and return a QM-AuthResult
   *
   * @param token Access Token to validate
   * @return QM-User
   * @throws it.garlevan.tpf.common.exceptions.TechException in case of error
   */
  @Override
  public SsoDriver.AuthResult validateToken( String token, SysLog log ) throws TechException
  {
    // Two remote calls in order, code to token and then token to profile. Each failure is rethrown
    // as its own exception type, so the caller can tell which step failed.
    GoogleToken gt;
    try
    {
      gt = getGoogleToken( token );
    }
    catch( TechException ex )
    {
      logger.error( "Obtaining Google token:", ex );
      throw new ConsentFailedTechException( ex.getMessage() );
    }

    GoogleUser gu;
    try
    {
      gu = getGoogleUser( gt.access_token );
    }
    catch( TechException ex )
    {
      logger.error( "Obtaining Google profile:", ex );
      throw new ProfileFailedTechException( ex.getMessage() );
    }

    AuthResult ar = new AuthResult();
    ar.driverName = NAME;
    // sub is the stable Google account id. It becomes remoteId, which AuthResult.isEnabledFor and
    // asDriversToken use.
    ar.remoteId = gu.sub;
    ar.fullName = gu.name;
    ar.qmEmail = gu.email;
    ar.qmUser = emailToQmUser( gu.email );

    return ar;
  }

  /**
   * Ask Google to give us a token
   *
   * @param token
   * @return a GoogleToken obj
   * @throws TechException in case of error
   */
  private GoogleToken getGoogleToken( String token ) throws TechException
  {
    GarlevanHttpClient lhc = new GarlevanHttpClient();
    lhc.addParm( "code", token );
    // OAuth requires this redirect_uri to equal the one sent in getInitialUrl, so both come from
    // getRedirectUrl.
    lhc.addParm( "redirect_uri", getRedirectUrl() );
    lhc.addParm( "scope", getScope() );
    lhc.addParm( "grant_type", "authorization_code" );
    lhc.addParm( "client_id", Props.ssoGClientId( props ) );
    lhc.addParm( "client_secret", Props.ssoGPassword( props ) );
    lhc.setUrl( Props.ssoGTokenUri( props ), GarlevanHttpClient.Request.POST );
    lhc.setVerbose( Props.ssoVerbose( props ) );
    lhc.connect();

    // Field names in GoogleToken must match the JSON keys; a missing expires_in stays 0.
    GoogleToken gt = (GoogleToken)this.readObject( GoogleToken.class, lhc.getHttpResult() );
    return gt;
  }


  /**
   * Gets user info using the token
   *
   * @param access_token token
   * @return the GoogleUser object
   * @throws TechException in case of error
   */
  private GoogleUser getGoogleUser( String access_token ) throws TechException
  {
    GarlevanHttpClient lhc = new GarlevanHttpClient();
    // The access token from the token exchange authorizes the userinfo call as a Bearer header.
    lhc.setBearerToken( access_token );

    lhc.setUrl( WEBSVC_URI_USERINFO, GarlevanHttpClient.Request.GET );
    lhc.setVerbose( Props.ssoVerbose( props ) );
    lhc.connect();

    GoogleUser gu = (GoogleUser)this.readObject( GoogleUser.class, lhc.getHttpResult() );
    return gu;
  }

  /**
   * This are the scopes requested at Google
   *
   * @return scope string
   */
  public String getScope()
  {
    return "openid email profile";
  }

  /**
   * Result of getToken()
   */
  private static class GoogleToken
  {
    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String scope;
    public String token_type;
    public String id_token;

    @Override
    public String toString()
    {
      return "GoogleToken{" +
             "access_token='" + access_token + '\'' +
             ", expires_in=" + expires_in +
             ", refresh_token='" + refresh_token + '\'' +
             ", scope='" + scope + '\'' +
             ", token_type='" + token_type + '\'' +
             ", id_token='" + id_token + '\'' +
             '}';
    }
  }

  /**
   * Result of "UserInfo"
   */
  private static class GoogleUser
  {
    /**
     * Keys absent from the response leave these fields null.
     */
    public String sub;
    public String name;
    public String email;
    public String picture;

    @Override
    public String toString()
    {
      return "GoogleUser{" +
             "sub='" + sub + '\'' +
             ", name='" + name + '\'' +
             ", email='" + email + '\'' +
             ", picture='" + picture + '\'' +
             '}';
    }
  }

}
