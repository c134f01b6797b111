package it.garlevan.app.queuemetrics.autenticazione.sso;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectReader;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LProperties;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.transaction.db.json.GarlevanJsonSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common behaviors and utilities for SSO drivers
 *
 */
public abstract class AuthBase implements SsoDriver
{
  /**
   * Unknown JSON properties are ignored, so provider responses may carry more fields than the
   * target classes declare. One ObjectReader is shared by all drivers.
   */
  private static final Logger logger_base = LoggerFactory.getLogger( AuthBase.class );
  private static final ObjectReader objReader = GarlevanJsonSerializer.
      getMapper().
      reader().
      without( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES );

  /**
   * Initial setup
   *
   * @param pp
   * @param baseUrl
   */
  @Override
  public void setup( LProperties pp, String baseUrl )
  {
    // setup must run before any other method: until then props is null and baseUrl is empty.
    this.props = pp;
    this.baseUrl = baseUrl;
  }

  /* Fields */
  LProperties props = null;
  String baseUrl = "";
  /**
   * Drawn once per driver object, so getNonce stays the same for the life of one instance. Each
   * SsoFactory.build call creates a new instance and a new value.
   */
  String aRandomNonce = U.getRandomString( 20 );


  /* Helpers */
  public Object readObject( Class cls, String serialized ) throws TechException
  {
    try
    {
      return objReader.forType( cls ).readValue( serialized );
    }
    catch ( Throwable t )
    {
      // The cause is only logged. The thrown TechException carries the message, not the original
      // exception.
      logger_base.error( "Error deserializing " + cls, t );
      throw new TechException( "Cannot read object " + cls + " from '" + serialized + "'" );
    }

  }

  /**
   * xxx@yyy.com -> Agent/xxx
   *
   * @param str email address
   * @return fake qm username
   */
  public String emailToQmUser( String str )
  {
    TupS res = Str.splitInTwo( str, "@" );
    return "Agent/" + res.first;
  }

  /**
   * Builds /qm_sso_return url
   *
   * @return
   */
  protected String getRedirectUrl()
  {
    return baseUrl + "/qm_sso_return.do";
  }

  /**
   * Rewrite images without WEBAPP
   *
   * @param str
   * @return
   */
  protected String absUrl( String str )
  {
    return Str.replace( str, "$WEBAPP", baseUrl );
  }

  /**
   * Error while reading and validating the first step of the SS.
   */
  public class ConsentFailedTechException extends TechException
  {
    public ConsentFailedTechException( String msg )
    {
      super( msg );
    }
  }

  /**
   * Error while reading the user profile.
   */
  public class ProfileFailedTechException extends TechException
  {
    public ProfileFailedTechException( String msg )
    {
      super( msg );
    }
  }

}
