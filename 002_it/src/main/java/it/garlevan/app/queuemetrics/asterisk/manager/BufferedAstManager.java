package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.app.queuemetrics.xmlrpc.json.qloader.vectors.QmQLoaderFeedbackActionContainer;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This version of AstManager is basically only storing commands and send them back within
 * a QmQLoaderFeedbackActionContainer object.
 * 
 */
public class BufferedAstManager  extends AstManager {

  TcpURI uri = new TcpURI();
  /**
   * The empty list is immutable, so sendCommand before connectFromUri throws
   * UnsupportedOperationException.
   */
  List<String> commands = Collections.emptyList();
  
  @Override
  public void connectFromUri(String srvDef) throws TechException {
    uri = TcpURI.buildWithExceptionUnlessTcp( srvDef );
    // Reconnecting discards the commands recorded so far.
    commands = new ArrayList<>();
    // The login is recorded as the first command. Nothing is sent and no authentication is
    // checked.
    sendCommand( GenericPbxCommand.doLogin( uri , uri.login , uri.pwd ));
  }
  
  @Override
  public void sendCommand( GenericPbxCommand op ) throws TechException {
    // Nothing reaches a data source and no parse happens. getResponse stays null and readVar
    // returns null.
    commands.add( op.toString() );
  }
  
  @Override
  public void disconnect() throws TechException {
    // Do nothing
  }
  
  /**
   * Zero-length array used only as the type for toArray.
   */
  private final String[] STRING_ARRAY = new String[0]; 
  
  /**
   * Returns the list of actions generated, together with the host and port of the connection.
   */
  public QmQLoaderFeedbackActionContainer getActionContainer( String serial ) {
    QmQLoaderFeedbackActionContainer fb = new QmQLoaderFeedbackActionContainer();
    fb.setId( serial );
    fb.setHost( uri.server );
    fb.setPort( uri.port );
    fb.setActions( commands.toArray( STRING_ARRAY ));
    return fb;
  }
  
}
