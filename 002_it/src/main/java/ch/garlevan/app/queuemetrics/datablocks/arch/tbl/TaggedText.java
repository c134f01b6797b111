package ch.garlevan.app.queuemetrics.datablocks.arch.tbl;

import it.garlevan.tpf.Str;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * TaggedText è una classe di servizio, rappresenta il contenuto di una cella o di una data.
 * Contiene contestualmente un valore (es: 32) ed una serie di metadati
 * catalogati artigianalmente. Per dirla tutta è un array associativo.
 *
 * I metadati sono:
 * color, con valore un colore
 * url, con valore una URL di riferimento
 * icon, con un tag
 * agentcode
 */
public class TaggedText {

    public enum Tag {
        COLOR,
        URL,
        ICON,
        AGENTCODE;
    }

    private String value = "";
    /**
     * Stays null until the first setTag, so untagged cells allocate no map; every reader handles
     * null.
     */
    private Map<Tag, String> tags = null;

    public TaggedText setValue(String n) {
        this.value = n;
        return this;
    }

    public String getValue() {
        return this.value;
    }

    public TaggedText setTag(Tag t, String s) {
        if (this.tags == null) {
            this.tags = new HashMap<>(4);
        }

        this.tags.put(t, s);
        return this;
    }

    public String getTag(Tag t) {
        if (this.tags == null) {
            return "";
        }
        // A tag stored with a null value returns null here, not "".
        if (this.tags.containsKey(t)) {
            return this.tags.get(t);
        }
        return "";
    }

    public Set<Tag> getTags() {
        if (this.tags == null) {
            return Collections.emptySet();
        } else {
            // Returns the map's live key set, so later setTag calls show up in it.
            return this.tags.keySet();
        }
    }

    @Override
    public String toString() {
        // Tags are sorted by name so the text is stable, for example COLOR:red,ICON:star.
        final String sTags = this.getTags().stream()
            .map(t -> t.name() ).sorted()
            .map(t -> t + ":" + this.getTag(Tag.valueOf(t)))
            .collect(Collectors.joining( "," ));

        return Str.str("TaggedText{", this.getValue(), ",", sTags, "}");
    }

    public static TaggedText build(String value) {
        return new TaggedText().setValue(value);
    }
}
