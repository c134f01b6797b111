package it.garlevan.app.queuemetrics._tpf_staging;

import it.garlevan.tpf.Esc;
import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.tuples.TupS;
import it.garlevan.tpf.presentation.html.StringEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Htmx {

	private Htmx() {}
	
	/**
	 * hx-vals is written inside single quotes. The single quote is not in this pass-through set,
	 * which keeps the attribute from being closed early by a value.
	 */
	public static final StringEncoder jsonTokenEncoder = StringEncoder.toUnicodeEntry(" !#$%()*+,-./0123456789:;<=>@ABCDEFGHIJKLMNOPQRSTUVWXYZ[]^_`abcdefghijklmnopqrstuvwxyz{|}~").withPattern("\"", "\"");
	
	/**
	 * Return the LDecoder from a servlet request
	 * @param r
	 * @return
	 */
	public static LDecoder oDec(final HttpServletRequest r) {
		// getSession() creates a session when none exists. The result is null if no decoder is
		// stored.
		return (LDecoder) r.getSession().getAttribute("TPF_DECODER");
	}
	
	/**
	 * Put an HTML element into HTMX
	 * @param r
	 * @param s
	 */
	public static void put(final HttpServletRequest r, final String key, final String s) {
		r.setAttribute(key,  s);	
	}

	/**
	 * Put an HTML element into HTMX
	 * @param r
	 * @param s
	 */
	public static void put(final HttpServletRequest r, final String key, final Integer s) {
		r.setAttribute(key,  s);	
	}

	/**
	 * Put a table into HTMX 
	 * @param r
	 * @param tab
	 */
	public static void put(final HttpServletRequest r, final String key, final LTable tab) {
		r.setAttribute(key,  tab);	
	}
	
	/**
	 * Return an HTML element from HTMX 
	 * @param r
	 * @param key
	 * @return
	 */
	public static String getSraw(final HttpServletRequest r, final String key) {
		final Object s = r.getAttribute(key);
		// A missing attribute reads as an empty string, never null.
		if (s == null) {
			return("");
		} else if (s instanceof String) {
			return((String) s);
		} else {
			return(s.toString());
		}
	}

	/**
	 * Return an HTML-safe element from HTMX 
	 * @param r
	 * @param key
	 * @return
	 */
	
	public static String getS(final HttpServletRequest r, final String key) {
		return(Str.safeHtml(getSraw(r, key)));
	}
	
	public static String quotedParam(final HttpServletRequest r, final String name, final String key) {
		// The output is padded with spaces so it can sit between other attributes.
		return(Str.str(" ", name, "=", Esc.asHtmlParameter(getSraw(r, key)), " "));
	}
	
	/**
	 * Return a list of values to post with HTMx in the format hx-vals='{"a": "b", ...}'
	 * Note: this command is HTML safe (escapes single quotes)
	 * @param properties
	 * @return
	 */
	public static String hxVals(String ... properties) {
		// With no arguments the result is an empty string, not an empty hx-vals attribute.
		if (properties.length == 0) return("");
		// Arguments are key, value pairs. For example, ("a", "b") gives hx-vals='{"a": "b"}'.
		if (properties.length % 2 != 0) {			
			throw new IllegalArgumentException("Argument list must be even");
		}
		final List<String> val = new ArrayList<>(properties.length / 2);
		for (int x=0; x < properties.length / 2; x++) {
			final String key = properties[x*2];
			final String value = properties[x*2+1];
			val.add(Str.str("", jsonTokenEncoder.process(key), ": ", jsonTokenEncoder.process(value)));
		}
		
		return(Str.str(" hx-vals='{", Str.join(val, ", "), "}' "));
	}
	
	
	/**
	 * A more flexible hxVal that can read from parameters
	 * @param request
	 * @param properties
	 * @return
	 */
	public static String hxVals(HttpServletRequest request, String ... properties) {
		final List<String> objName = new ArrayList<>();
		final List<String> inclusions = new ArrayList<>();
		
		// Prepare the inputs
		for (final String s: properties) {
			// There are three argument forms: "k=v" passes a literal pair, "$name" becomes an
			// hx-include selector, and a bare name copies that request parameter.
			if (s.contains("=")) {
				final TupS t = Str.splitInTwo(s, "=");
				objName.add(t.first);
				objName.add(t.last);
			} else {
				if (s.startsWith("$")) {
					inclusions.add(s);
				} else{
					objName.add(s);
					objName.add(Str.s(request.getParameter(s)));
				}
			}
		}
		
		// hx-vals comes first and hx-include second, and either part may be empty.
		return(Str.str(hxVals(objName.toArray(new String[0])),hxInclude(inclusions.toArray(new String[0]))));
	}
	
	/**
	 * Return a list of parameters to include in calculating the hx-include property
	 * Each parameter should be prepended with $
	 * @param properties
	 * @return
	 */
	public static String hxInclude(String ... properties) {
		if (properties.length == 0) return("");
				
		final List<String> val = new ArrayList<>(properties.length);
		for (final String prop: properties) {
			// Entries without $ are skipped.
			if (prop.startsWith("$")) {
				// Index 1 drops the leading $. The large upper bound takes the rest, so "$agent"
				// becomes [name='agent'].
				val.add(Str.str("[name='", Str.sub(prop, 1, 999999), "']"));
			}
		}
		
		return(Str.str(" hx-include=\"", Str.join(val, ", "),  "\" "));
	}
	
	/**
	 * Add an alpine attribute to call a given process with a parameter
	 * This should be contextualized with the application as the path* 
	 * @param verb
	 * @param xpar
	 * @param request
	 * @param hxValsPar
	 * @return
	 */
	public static String hxPostWithVals(String verb, final String xpar, HttpServletRequest request, String ... hxValsPar) {		
		if (Str.isEmpty(verb)) throw new IllegalArgumentException("A verb must be set, got '" + verb + "'");
		if (!Str.isEmpty(xpar)) {
			// The array is copied to grow it, so the caller's array is left unchanged. The value
			// travels as TPF_XPAR1 and HtmxVerb.reqParam() reads it back.
			hxValsPar = Arrays.copyOf(hxValsPar, hxValsPar.length + 1);
			hxValsPar[hxValsPar.length-1] = Str.str("TPF_XPAR1", "=", xpar);
		}
		// For example, verb "save" posts to ./save.do, relative to the current page.
		return(Str.str(" hx-post=\"./", verb, ".do\" ", hxVals(request, hxValsPar)));		
	}
	
	/**
	 * Return the LTable from HTMX, always returns a table, even if it is empty.
	 * @param r
	 * @param name
	 * @return
	 */
	public static LTable getLt(final HttpServletRequest r, final String name) {
		final Object lt = r.getAttribute(name);
		if (lt == null) {
			// A missing table yields a new empty one. An attribute of another type fails the cast.
			return(new LTable());
		} else {
			return((LTable) lt);
		}
	}
	
	/**
	 * Copy an HTML elements into HTMX
	 * @param r
	 * @param oC
	 * @param flds
	 */
	public static void copyS(final HttpServletRequest r, final LContext oC, final String... flds) {
		for (final String fld: flds) {
			put(r, fld, oC.getS(fld));
		}
	}
	
	/**
	 * Return true if this is an HTMX data exchange
	 * @param r
	 * @return
	 */
	public static boolean isHtmxFrag(final HttpServletRequest r) {
		// Boosted requests send both headers and expect a full page, so they do not count as
		// fragments.
		if (r.getHeader("HX-Request") != null) {
			return(r.getHeader("HX-Boosted") == null);
		} else {
			return(false);
		}
	}
	
	/**
	 * Return the name of the trigger in case of an event
	 * @param r
	 * @return
	 */
	public static String triggeredBy(final HttpServletRequest r) { 
		String ht = r.getHeader("HX-Trigger");
		if (ht == null) {
			ht = Str.s(r.getHeader("HX-Trigger-Name"));
		}
		return(ht);
	}
	
	public static void trigger(HttpServletResponse r, final String ... msg) {		
		triggerImpl(r, "HX-trigger", msg);
	}
	
	private static void triggerImpl(HttpServletResponse r, final String headerPort, final String ... msg) {
		// All names go into one comma-separated header. setHeader replaces any earlier value, so a
		// second call overrides the first.
		r.setHeader(headerPort, Str.join(Arrays.asList(msg), ", "));
	}
	
}
