/*
 * Renders a centered cell holding an expand link whose href calls the page's JavaScript groupBy
 * with the method name and the row's URL-encoded key, plus a second key when one is configured.
 * The keys come from fixed columns, not from the decorated column x. A "-" key and, for listed
 * methods, a blank key are replaced by a regex matching only the empty string. A blank key for any
 * other method gives an empty cell.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.common.interfaces.TpfCellDecoratorInterface;

import java.util.Arrays;
import java.util.List;

public class GroupingDecor implements TpfCellDecoratorInterface {
	private int keyColumnIndex;
	/**
	 * -1 means no second key column; only the three-argument constructor sets another value.
	 */
	private int key2ColumnIndex = -1; // optional
	private String fullMethodName;
	/**
	 * Sent in place of "-" or blank keys, so grouping can target rows whose value is empty.
	 */
	private final String EMPTY_REGEX = "^$";
	/**
	 * Methods whose rows still get a link when the key cell is blank.
	 */
	private final List<String> EMPTY_VALUE_METHODS = Arrays.asList( new String[]{
			"KoDO.DnisKo",
			"OkDO.DnisOk",
			"OutcomesDO.CallResByOutcome"
	} );

	public GroupingDecor( String fullMethodName, int keyColumnIndex ) {
		this.fullMethodName = fullMethodName;
		this.keyColumnIndex = keyColumnIndex;
	}

	public GroupingDecor( String fullMethodName, int keyColumnIndex, int key2ColumnIndex ) {
		this.fullMethodName = fullMethodName;
		this.keyColumnIndex = keyColumnIndex;
		this.key2ColumnIndex = key2ColumnIndex;
	}

	public String decorate( LTable lt, int y, int x, String numcols ) throws TechException {

		String key = lt.getS( y, keyColumnIndex);
		String key2 = null;
		if( key2ColumnIndex != -1 ) key2 = lt.getS( y, key2ColumnIndex );
		this.fullMethodName = Str.s( this.fullMethodName );
		boolean decorable = true;
		if( key.equalsIgnoreCase( "-" ) ) key = EMPTY_REGEX;
		// For this method the key of row 0 is always replaced with the empty-value regex, whatever
		// the cell holds.
		if( fullMethodName.equals( "KoDO.DnisOkKo" ) && y == 0 ) {
			key = EMPTY_REGEX;
		}
		// A "-" key was already replaced above, so this branch sees only truly blank keys.
		if( key.isEmpty() ) {
			if( Str.isAny( fullMethodName, EMPTY_VALUE_METHODS ) ) {
				key = EMPTY_REGEX;
			}
			else {
				decorable = false;
			}
		}
		if( key2 != null && key2.equalsIgnoreCase( "-" ) ) key2 = EMPTY_REGEX;
		String ris = "";
		if( decorable ) {
			
			String key2pass = "";
			if( key2 != null ) {
				// Example: key2 "abc" adds ", 'abc'" as a third argument of groupBy.
				key2pass = Str.str( ", '", Str.urlencode( key2 ), "'" );
			}
			
			ris = Str.str(
							"<a class=\"garlevan-icon\" href=\"javascript:groupBy('",
							fullMethodName, "', '", Str.urlencode( key ), "'", key2pass, ")\" garlevan-icon=\"expand\" />"
			);
		}
		// The cell is always emitted; when the row is not decorable it is simply empty.
		return Str.str( "  <td class='stData' style='width: ", numcols, ";' align=center> ", ris, " </td>" );
	}

}
