/*
 * Imports purchased licence keys pasted as text, one key per line. process parses the text twice.
 * The first pass only validates each line, so one bad key aborts the request before anything is
 * saved. The second pass builds Licence entities with status NOT_GENERATED and finds or creates
 * the matching LicenceType. Each key not already in the database is saved; every key, saved or
 * skipped, is logged with code 30000, and the counts of added and skipped keys go back in the
 * request.
 */
package ch.garlevan.app.GarlevanKeyring.svr;

import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceAdder_Msg;
import ch.garlevan.app.GarlevanKeyring.svr.container.Licence;
import ch.garlevan.app.GarlevanKeyring.svr.container.LicenceType;
import ch.garlevan.app.GarlevanKeyring.svr.utils.KeyringSyslog;
import ch.garlevan.tpf.gwt.shared.exceptions.GenericError;
import ch.garlevan.tpf.gwt.shared.exceptions.TpfGwtException;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;
import ch.garlevan.tpf.gwt.srv.containers.ProcessorNeeds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Query;

public class LicenceAdder_Processor
	extends LKHibernateProcessor
{
	private LicenceAdder_Msg request = null;
	
	public void setMessage(TpfMsg req) {
		this.request = (LicenceAdder_Msg) req;
	}

	public List<TpfMsg> getResponseMessages() {
		ArrayList<TpfMsg> l = new ArrayList<TpfMsg>();
		l.add(request);
		return l;
	}

	public ProcessorNeeds getNeeds() 
	{
		ProcessorNeeds ret = ProcessorNeeds.buildDefault();
		ret.requiresUserSession = true;
		ret.userMustBeloggedIn = true;
		ret.requiresDbConnection = true;
		return ret; 
	}

	public void process() throws TpfGwtException 
	{
		if ( request == null )
			throw new GenericError();

		// Parse the licences, and see if there is any error given..
		this.parseKeyText(request.getKeySpecifications(),
				new LicenceReader() {
					public Licence parseLicence(String licence, Pattern p)
	                       throws TpfGwtException {
						Matcher m = p.matcher(licence);
						// groupCount reports the groups the pattern defines, which is always 4
						// here, so in practice the match is the real test.
						if ( m.matches() && m.groupCount() == 4 )
							return new Licence();
						else
							throw TpfGwtException.raiseAlert("Error validating the key " + licence);
					}
				} );
		
		List<Licence> licences = parseKeyText(request.getKeySpecifications(),
					new LicenceReader() {
						public Licence parseLicence(String licence, Pattern p)
								throws TpfGwtException {
							Matcher m = p.matcher(licence);
							// matches() must run before group() can be used, or group throws
							// IllegalStateException; the first pass already proved that it
							// succeeds.
							m.matches();
							Licence l = new Licence();
							// For the line "ABC-X1-9Z:QM-10/2/365", groups 2, 3 and 4 give 10
							// agents, 2 servers and 365 days; a run of digits too large for an int
							// throws NumberFormatException.
							l.setType(getLicenceType(
									Integer.valueOf(m.group(2)),  // agents
									Integer.valueOf(m.group(3)),  // servers
									Integer.valueOf(m.group(4))   // days
									) );
							// The whole trimmed line, not only group 1, is stored as the purchased
							// key and used for the duplicate check.
							l.setPurchasedKey(licence);
							l.setStatus(LicenceStatus.NOT_GENERATED);
							return l;
						}						
					});

		
		// Store the licences not yet known
		
		int added = 0;
		int skipped = 0;
		
		Iterator<Licence> licIt = licences.iterator();
		while ( licIt.hasNext() )
		{
			Licence licence = licIt.next();
			
			// Find the Licence PPK or not?
			boolean isFound = findLicence(licence);
			
			// If found, don't save and log since it's already there
			if ( isFound == false )
			{
				hibSess.save(licence);
				added++;
				KeyringSyslog.SysLogOperation(
					this.resourceConsole.getLUser(), 
					this.hibSess, 
					30000, 
					"Added PPK: " + licence.getPurchasedKey(), null, null, null);
			}
			else
			{
				skipped++;
				KeyringSyslog.SysLogOperation(
					this.resourceConsole.getLUser(), 
					this.hibSess, 
					30000, 
					"Skipped PPK: " + licence.getPurchasedKey(), 
					"Already found on PPK DB", null, null);
			}
		}

		// The counts go back to the client in the request, which getResponseMessages returns.
		request.setAdded(added);
		request.setSkipped(skipped);
		
	}
	
	//
	// INTERNAL
	//
	
	public interface LicenceReader
	{
		/**
		 * Called once for each non-blank, non-comment line, with the trimmed line and the compiled
		 * key pattern; it either returns a Licence or throws to stop the parse.
		 */
		Licence parseLicence(String s, Pattern p)
			throws TpfGwtException;
	}

	private List<Licence> parseKeyText( String text, LicenceReader rdr )
		throws TpfGwtException
	{
		// A key needs three letters or digits, a dash, word characters, a dash, letters or digits,
		// then ":QM-" and agents/servers/days. The agents field has at least two digits.
		// CASE_INSENSITIVE lets lowercase keys match too.
		Pattern p = Pattern.compile(
				"^([A-Z0-9]{3}-\\w+-[A-Z0-9]+):QM-(\\d{2}\\d*)/(\\d+)/(\\d+)$",
        	Pattern.CASE_INSENSITIVE);
        
		// A line whose first character after trimming is # is treated as a comment.
		Pattern commentPattern = Pattern.compile("^#.*$", Pattern.CASE_INSENSITIVE);
		
		ArrayList<Licence> ret = new ArrayList<Licence>();

		BufferedReader br = new BufferedReader(new StringReader(text));
        try
		{
            String currentLine = "";

            while ((currentLine = br.readLine()) != null)
            {
            	// Trimming happens first, so lines holding only spaces are skipped, and an
            	// indented # still marks a comment.
            	currentLine = currentLine.trim(); 
            	Matcher comment = commentPattern.matcher(currentLine);
            	
            	if ( currentLine.length() > 0 && comment.matches() == false )
            	{
            		Licence l = rdr.parseLicence(currentLine, p);
            		ret.add(l);
            	}
            }
		}
        catch ( IOException ex )
        {
        	// Read errors are turned into the framework's alert exception, so callers only have to
        	// handle TpfGwtException.
        	throw TpfGwtException.raiseAlert("Error reading the keyset");
        }
        
        return ret;
	}

	private LicenceType getLicenceType(
			int reqAgents,
			int reqServers,
			int reqDays ) 
	{
		// The three ints are placed straight into the query, and a type matches only if agents,
		// servers and days are all equal.
		Query q = hibSess.createQuery(
			"FROM LicenceType as licType WHERE licType.agents = " + reqAgents
			+ " AND licType.servers = " + reqServers
			+ " AND licType.days = " + reqDays			
		);
		List l = q.list();
		// When no type matches, a new one is saved and returned; when several match, the first in
		// the list is used.
		if ( l.size() == 0 )
		{
			LicenceType lt = new LicenceType();
			lt.setAgents(reqAgents);
			lt.setDays(reqDays);
			lt.setServers(reqServers);
			hibSess.save(lt);
			return lt;
		}
		
		return (LicenceType) l.get(0);
	}

	private boolean findLicence(Licence licence)
	{
		Query q = hibSess.createQuery(
				"FROM Licence as lic WHERE lic.purchasedKey = :purchasedKey");
		// The key is bound as a named parameter, so its characters never become part of the query
		// text.
		q.setParameter("purchasedKey", licence.getPurchasedKey());
		List l = q.list();
		
		if ( l.size() != 0 )
			return true;
		
		return false;
	}


}
