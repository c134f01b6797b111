package it.garlevan.app.queuemetrics.asterisk.manager;

import it.garlevan.app.queuemetrics.asterisk.manager.DataSources.AstManagerDataSource;
import it.garlevan.app.queuemetrics.asterisk.manager.DataSources.AstManagerThroughSocket;
import it.garlevan.app.queuemetrics.asterisk.manager.DataSources.AstManagerThroughTextFile;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.U;
import it.garlevan.tpf.common.containers.LTitledTable;
import it.garlevan.tpf.common.exceptions.TechException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple class to interact with the Asterisk manager interface (CallManager).
 * It can be used to issue commands to Asterisk, or to issue filtered command
 * to Asterisk, or also to parse vast blocks of data coming from Asterisk.
 *
 * It is very useful to parse data such as the QueueSummary, QueueStatus, etc.
 * batches.
 *
 * The API is quite simple: a connectFromUri() disconnect() method exists, and after
 * having issued "sendCommand(...)" method, a string response is
 * automatically received from Asterisk and saved in a local field
 * accessible via getResponse(). The method getResponse() can be
 * called multiple times, until a new command is issued.
 *
 * The result of a command has been parsed as well, and is accessible in a simplified
 * tabular way via the getBlock(Result), which will return data as an LTitledTable
 * object. The same result is also availble as an HTML table via getBlockAsHtml(Result)
 *
 * NOTE: You MUST call disconnect() to ensure that the data source
 *       gets properly closed.
 *
 */
public class AstManager {
    /**
     * Stays null until connectFromUri or a connectFromUri_* method sets it. A sendCommand before
     * that fails, and the failure comes back as a TechException.
     */
    AstManagerDataSource obDS = null;

    String stLoginUser = "";
    String stLoginPass = "";

    /**
     * Raw text of the last command's response. Each sendCommand overwrites it, and parseResponse
     * reads it.
     */
    String  result = null;

    // blocks hashtable
    HashMap hmBlocks = null;

    // Parse completed flag
    boolean parseComplete = false;

    /** verbose mode flag */
    boolean verbose = false;

    private final static Logger logger = LoggerFactory.getLogger(AstManager.class);

      /**
       * Activate verbose mode
       */
    public void setVerbose(boolean flag)
    {
      verbose = flag;
    }

    /**
     * Generic sendCommand(), it will send the command to the DS. This method will
     * throw an exception in case of any error.
     */
    public void sendCommand( GenericPbxCommand op ) throws TechException
    {

      try
      {
          long prof1_time = System.currentTimeMillis();
          result = obDS.sendCommand(op);
          long prof1_delta = System.currentTimeMillis() - prof1_time;

          if ( verbose )
            logger.error("Op: " + op.toString() + "\n=> " + result + "\nTook " + prof1_delta + "ms");
          
          // Parse the command only if it has a parsable response.
          if ( op.hasParsableResponse() )
          {
            // Avoid CCE and force to call parseResponse only for MgrAction
            if ( op instanceof MgrAction ) {
              parseResponse((MgrAction)op);
            } else {
              // log it
              logger.error("Won't parse action: "+op);
            }
          }

      } catch ( Exception e )
      {
        // Any failure, including one thrown while parsing, is rethrown with only the original
        // exception's text.
        throw new TechException( e.toString() );
      }
    }

    /**
     * Build a datasource from a URI. The URI will contain a host:port/u=&p= format from which
     * a connection will be opened.
     * 
     * @param srvDef
     * @throws TechException if device can't be opened.
     */
    public void connectFromUri( String srvDef ) throws TechException
    {
      TcpURI myUri = TcpURI.build(srvDef);

      // TCP and FSW both go through a socket. For FILE, the login fields keep their previous
      // values, which start as empty strings.
      switch ( myUri.type )
      {
        case TCP:
          connectFromUri_Socket( myUri );
          break;
        case FSW:
          connectFromUri_Socket( myUri );
          break;
        case FILE:
          connectFromUri_File( myUri );
          break;

        default:
          throw new TechException( "Unknown URI schema for:" + srvDef );
      }
  		
  		// The switch above must have assigned obDS before it is opened.
  		obDS.openDataSource();

      GenericPbxCommand op = GenericPbxCommand.doLogin( myUri, stLoginUser, stLoginPass);

      // Login goes straight to the data source, so its response is never stored in result and
      // never parsed.
      String response = obDS.sendCommand( op );

      // FSW accepts only "+OK accepted". Other types accept either "Authentication accepted" or
      // "Response: Success". On failure the data source is closed before the throw.
      if ( myUri.type == TcpURI.Type.FSW )
      {
        if ( response.indexOf("+OK accepted") == -1 ) {
          U.close(obDS);
          throw new TechException("FSW Auth error for U:'" + stLoginUser+ "' "+obDS.getDSInfo());
        }
      } else {
        if ( ( response.indexOf("Authentication accepted") == -1 ) &&
               ( response.indexOf("Response: Success"  ) == -1 ) ) {
          U.close(obDS);
          throw new TechException("Auth error for U:'" + stLoginUser+ "' "+obDS.getDSInfo());
        }
      }
    }

    /**
     * Disconnection from socket.
     */
    public void disconnect() throws TechException {
      U.close(obDS);
    }

    /**
     * Connect from a file URI.
     */
    public void connectFromUri_File( TcpURI uri ) throws TechException
    {
  		AstManagerThroughTextFile _obDS = new AstManagerThroughTextFile();
  		obDS = _obDS;

      _obDS.setFileName( uri.filename );
    }

    /** 
     * Connect from a socket URI. 
     */
    public void connectFromUri_Socket( TcpURI uri ) throws TechException
    {
      AstManagerThroughSocket _obDS = new AstManagerThroughSocket();
      obDS = _obDS;

      _obDS.setSocketParms( uri.server , uri.port );
      stLoginUser = uri.login;
      stLoginPass = uri.pwd;
      
      // Verbose is copied only when connecting over a socket, so a later setVerbose does not reach
      // the data source.
      obDS.verbose = verbose;
    }

    /**
     * Return response from Asterisk as a string.
     */
    public String getResponse()
    {
        return result;
    }

    /**
     * Test function to check parsing engine from a dataset.
     * 
     * @param myResult
     */
    public void _test_parseResponse( MgrAction ac, String myResult )
    {
      // Bypasses the data source: the given text is parsed as if it were a response.
      result = myResult;
      parseResponse(ac);
    }

    /**
     * Parse blocks which may come from Asterisk. It will parse a response
     * and build an internal datastructure of the data through LTitledTable
     * objects, which can be accessed by getBlock().
     * 
     * The parse is marked as completed when the ActionComplete block of the action is found.
     */
    public void parseResponse( MgrAction ac )
    {
        // Each parse discards every block from the previous command.
        hmBlocks = new HashMap();

        // Completion rule: if the action names a completion event, there must be at least one row
        // of that event for this ActionID. Otherwise any Success or Error block counts.
        parseComplete = false;

        // a single "chunk"
        HashMap hChunk = new HashMap();

        // Key is the text before the first colon, and leading blanks of the value are dropped.
        // "Value: a:b" gives key "Value" and value "a:b".
        Pattern REGEX_PAIR = Pattern.compile("^(.+?):\\s*(.*)$");

        String stLine = null;

        // splice on CRLF
        ArrayList alLines = split(result, "\r\n");

        // lop thru lines
        for ( int x=0; x < alLines.size(); x++ )
        {
        	stLine = (String)alLines.get(x);

          // save if we got an empty line
          if ( stLine.length() == 0 )
          {
              // A blank line closes the chunk. Repeated blank lines produce empty chunks, which
              // storeData ignores because they carry no Event or Response.
              storeData(hChunk, ac.getActionID());
              hChunk = new HashMap();
              continue;
          }

          // parse as a pair "key: value"
          Matcher m = REGEX_PAIR.matcher(stLine);

          // matches -> save inside the chunk
          if ( m.matches() )
          {
              // If a key repeats inside one chunk, the last value wins.
              hChunk.put( m.group(1), m.group(2) );
          } else {
              logger.info("ParseResponse: Non matching row: '"+stLine+"'");
          }
        }

        // save last chunk if it was not completed with a blankspace
        storeData(hChunk, ac.getActionID());

        // if we have an "ActionComplete" flag, the data structure is COMPLETE
        if ( ac.getActionComplete().length() > 0 )
        	parseComplete = ( (LTitledTable)getBlock( ac.getActionComplete() ) ).numRows() > 0;
        else

          // ..if not, relax:
          // ..if we have a "Success" or "Error" we consider the action complete
          if ( hmBlocks.containsKey("Success") || hmBlocks.containsKey("Error") )
            parseComplete = true;

          // Still not completed--> ..uh.. maybe it does not carry any info...
          else
            parseComplete = false;
    }

    /**
     * This method will store a buffer of data into the
     * local Hashtable as an LTitledTable.
     */
    private void storeData( HashMap hChunk, String aID )
    {
        // Each accepted chunk becomes one row of the table named after its Event value, or its
        // Response value if there is no Event. Every key, including Event and ActionID, becomes a
        // column.
        LTitledTable curTable = null;

        // keyword of this chunk of data
        String stResponse = null;

        if ( hChunk.containsKey( "Event" ) )
          stResponse = (String)hChunk.get("Event");
        else
          if ( hChunk.containsKey("Response") )
            stResponse = (String)hChunk.get("Response");

        // is this the action ID we were waiting for?
        String stID = "";
        // A chunk without an ActionID matches only when aID is empty. The comparison ignores case.
        if ( hChunk.containsKey("ActionID") )
          stID = (String)hChunk.get("ActionID");

        // store a row only if we have a Response and the ActionID is right
        if ( stResponse != null && stID.equalsIgnoreCase( aID ) )
        {
          // pick or create table for this block
          curTable = (LTitledTable)getBlock( stResponse );
          // The row index equals the current row count, so the chunk is appended as a new row.
          int curRow = curTable.numRows();

          // save data inside the block
          for ( Iterator it = hChunk.entrySet().iterator(); it.hasNext(); )
          {
            Map.Entry ob = (Map.Entry)it.next();
            curTable.putS( curRow , (String)ob.getKey(), (String)ob.getValue() );
          }
        }
    }

    /**
     * Get a block of data as an LTitledTable object.
     */
    public LTitledTable getBlock( String stTag )
    {
        LTitledTable tmp = null;

        // Never returns null: a missing tag gets an empty table, which is registered. Reading a
        // tag therefore adds it to hmBlocks. hmBlocks is null until the first parse.
        if ( hmBlocks.containsKey( stTag ) )
            tmp = (LTitledTable)hmBlocks.get( stTag );
        else
        {
            tmp = new LTitledTable();
            hmBlocks.put( stTag, tmp );
        }

        return tmp;
    }

    /**
     * Return true if parse is completed.
     */
    public boolean parseCompleted()
    {
    	return parseComplete;
    }

    /**
     * Print a block of data as an HTML TABLE
     */
    public String getBlockAsHtml( String stTag )
    {
        LTitledTable myTable = getBlock( stTag );
        StringBuffer buf = new StringBuffer();

        buf.append("<h3>Block: ").append(Str.safeHtml(stTag)).append("</h3>");
        buf.append("<table border=1>");
        buf.append("<tr> <td></td>");
        for ( int x=0; x < myTable.nCols(); x++ )
          buf.append("<td><b>").append(Str.safeHtml(myTable.getColumnName(x))).append("</b></td>");

        buf.append("</tr> ");

        for ( int r=0; r < myTable.numRows(); r++ )
        {
          // The first column holds the row index.
          buf.append("<tr> <td><i>").append(r).append("</i></td>");
          for ( int c=0; c < myTable.nCols(); c++ )
            buf.append("<td>").append( Str.safeHtml(myTable.getS(r,c)) ).append("</td>\n");

          buf.append("</tr> ");
        }

        buf.append("</table>");

        return ( buf.toString() );
    }


    //*********************************************************************************
    // Various utilities methods and high-level data manipulation
    //*********************************************************************************

    /**
     * Convenience method to read the value of a variable from AstManager.
     */
    public String readVar( String myChan , String myVar ) throws TechException
    {
      MgrAction ac = MgrAction.GetVar( myChan , myVar );
      sendCommand( ac );

      if ( parseCompleted() )
      {
        LTitledTable tab = getBlock( "Success" );

        // Only exactly one Success row yields a value. An Error response, an incomplete parse or
        // several rows all give null.
        if ( tab.numRows() == 1 )
        {
            return tab.getS(0, "Value");
        }
      }

      return null;
    }

    /**
     * Split a string around the dividers
     * @param str The string to be split
     * @param divider The divider to be used
     */

    private final ArrayList split( String str, String divider )
    {
        // Prepends the divider unless the string starts with it, then peels pieces off from the
        // end. "a\r\nb\r\n" gives ["a", "b", ""], and "" gives [""]. Every piece is trimmed, so a
        // line of blanks reads as empty.
        String stTmp = str;

        // This local list shadows the result field.
        ArrayList result = new ArrayList();
        int dividerLen = divider.length();
        int i = 0;

        if ( stTmp.indexOf( divider ) != 0 )
          stTmp = divider + stTmp;

        while ( ( i = stTmp.lastIndexOf( divider ) ) > -1 )
          {
            String thing = stTmp.substring( i + dividerLen ).trim();
            stTmp = stTmp.substring( 0 , i );
            result.add( 0 , thing );
          }

        return result;
    }
}
