package it.garlevan.app.queuemetrics.asterisk;

import it.garlevan.tpf.Str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes values as the Asterisk dialplan reads them into a HASH: "key1=value1&amp;key2=value2"
 * with URL-encoded keys and values, in the map's order (what CURLOPT(hashcompat) expects).
 */
public class AsteriskHashEncoder {

    public String encode(Map<String, String> values) {
        List<String> l = new ArrayList<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            l.add(Str.urlencode(e.getKey()) + "=" + Str.urlencode(Str.s(e.getValue())));
        }
        return String.join("&", l);
    }
}
