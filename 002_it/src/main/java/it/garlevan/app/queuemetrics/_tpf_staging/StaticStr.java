/*
 * Builds an SQL filter restricting rows by a user-key column.
 */
package it.garlevan.app.queuemetrics._tpf_staging;

import it.garlevan.tpf.SQL;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LUser;

import java.util.List;
import java.util.Objects;

public class StaticStr {
	
	public static String getSqlVisibilityCostraints(String chiaveUtente, LUser luser, boolean soloWhere) {
		String res = "";
		if (!chiaveUtente.isEmpty()) {
			// The filter applies only when the user's master key equals "0"; otherwise the result
			// stays empty.
			if (luser != null && Objects.equals(luser.getMasterkey(), "0")) {
				// soloWhere picks a leading WHERE or a plain space.
				String e = (soloWhere) ?  " WHERE " : " ";
				List<String> chiaviUtente = Str.split(luser.getChiaviUtente(), " ");
				
				res = e + " (" + SQL.qfld(chiaveUtente) + "= '' OR " + SQL.clauseIn(chiaveUtente, chiaviUtente) + ")"; 
			}
		}
		return(res);
	}
}
