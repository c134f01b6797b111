package it.garlevan.app.queuemetrics.autenticazione.sso;

import ch.garlevan.app.queuemetrics.Props;

import it.garlevan.app.queuemetrics.autenticazione.SysLog;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.Web;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.web.GarlevanHttpClient;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OAUTH Integration with Microsoft
 *
 *
 */
public class AuthMicrosoft extends AuthBase
{
  private static final Logger logger = LoggerFactory.getLogger( AuthMicrosoft.class );

  public static final String NAME = "microsoft";
  public static final String WEBSVC_URI_USERINFO = "https://graph.microsoft.com/v1.0/me";
  public static final String WEBSVC_AUTH_EP_MULTITENANT = "https://login.microsoftonline.com/common/oauth2/v2.0/authorize";

  /**
   * Return a link that leads Microsoft
   *
   * @return the link
   */
  @Override
  public HomepageLink getHomepageLink()
  {
    HomepageLink link = new HomepageLink();

    link.linkUrl = "qm_sso_start.do?SSO_driver=microsoft";
    link.linkText = Props.ssoMsLoginMessage( props );
    link.imageUrl = absUrl( Props.ssoMsLoginIcon( props ) );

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
    return Str.str(
        "ms-",
        aRandomNonce
    );
  }

  /**
   * This are the scopes requested at Microsoft
   *
   * @return scope string
   */
  public String getScope()
  {
    // User.Read lets the access token be used on the Graph /me endpoint in getMsUser.
    return "openid User.Read";
  }

  /**
   * Uses localhost instead of 127.0.0.1 in the redirect url
   *
   * @return redirect url
   */
  @Override
  protected String getRedirectUrl()
  {
    return Str.replace( super.getRedirectUrl(), "127.0.0.1", "localhost" );
  }

  /**
   * Build the initial URL to call to call MS
   *
   * @return the url
   */
  @Override
  public String getInitialUrl()
  {
    String urlPre = this.getRedirectUrl();

    String cid = Props.ssoMsApplicationId( props );
    String nonce = getNonce();
    // A fresh value is made on every call and is not kept on the instance.
    String nonceSaml = Str.str(
        "nonce-ms-",
        U.getRandomString( 16 )
    );
    String auri = Props.ssoMsAuthUri( props );

    // response_type=token returns the access token directly, so there is no code exchange.
    // form_post delivers it as POST form fields, which the request-parameter reads in
    // getReturnVariables pick up.
    String qmAuthUrl = Str.str(
        auri,
        "?state=", Str.urlencode( nonce ),
        "&nonce=", Str.urlencode( nonceSaml ),
        "&response_type=token",
        "&response_mode=form_post",
        "&client_id=", Str.urlencode( cid ),
        "&redirect_uri=", Str.urlencode( urlPre ),
        "&scope=", Str.urlencode( getScope() )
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
    Map<String, String[]> pp = request.getParameterMap();

    // Only parameter names are logged, values may hold the access token
    logger.error( "All fing parms;:" + pp.keySet() );

    String state = Web.getE( request, "state" );
    String acto = Web.getE( request, "access_token" );
    String err = Web.getE( request, "error" );
    String errd = Web.getE( request, "error_description" );

    // vals.error takes error_description, or the error code when no description is given, so
    // inError() is true whenever the provider reports an error.
    if ( ! err.isEmpty() )
    {
      logger.error( "Error from driver: Microsoft - " + errd );
    }
    SsoReturnVals vals = new SsoReturnVals();
    vals.accessToken = acto;
    vals.knownSecret = state;
    vals.error = errd.isEmpty() ? err : errd;

    return vals;
  }

  /**
   * Validate the MS token and return a QM-AuthResult
   *
   * @param token Access Token to validate
   * @return QM-User
   * @throws it.garlevan.tpf.common.exceptions.TechException in case of error
   */
  @Override
  public SsoDriver.AuthResult validateToken( String token, SysLog l ) throws TechException
  {
    MicrosoftUser gu;
    try
    {
      // The token is already an access token, so a single Graph call is enough.
      gu = getMsUser( token );
    }
    catch( TechException ex )
    {
      logger.error( "Obtaining MS profile:", ex );
      throw new ProfileFailedTechException( ex.getMessage() );
    }

    AuthResult ar = new AuthResult();
    ar.driverName = NAME;
    ar.remoteId = gu.id;
    ar.fullName = gu.displayName;
    ar.qmEmail = gu.mail;
    ar.qmUser = emailToQmUser( gu.mail );

    return ar;
  }


  /**
   * Gets user info using the token
   *
   * @param access_token token
   * @return the MicrosoftUser object
   * @throws TechException in case of error
   */
  private MicrosoftUser getMsUser( String access_token ) throws TechException
  {
    GarlevanHttpClient lhc = new GarlevanHttpClient();
    lhc.setBearerToken( access_token );

    lhc.setUrl( WEBSVC_URI_USERINFO, GarlevanHttpClient.Request.GET );
    lhc.setVerbose( Props.ssoVerbose( props ) );
    lhc.connect();

    MicrosoftUser gu = (MicrosoftUser)this.readObject( MicrosoftUser.class, lhc.getHttpResult() );
    return gu;
  }

  /**
   * Result of "UserInfo"
   */
  private static class MicrosoftUser
  {
    /**
     * These defaults hold only when a key is absent; an explicit JSON null still sets null.
     */
    public String mail = "";
    public String id = "";
    public String displayName = "";
  }

}
