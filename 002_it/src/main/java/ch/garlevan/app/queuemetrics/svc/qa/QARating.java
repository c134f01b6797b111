/*
 * Holds one rating band of a QA form: its upper bound, the range text shown, a long and a short
 * label, an item count and a visibility flag. QAHelper builds four of these per form, with ranges
 * such as "51 - 75" that it derives from the form's rating thresholds.
 */
package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;

/**
 * QA Rating
 */

public class QARating implements Serializable {

    /**
     * The band's upper bound, kept as text; QAHelper fixes the last band at "100".
     */
    public String rating = "0";
    public String range = "";
    public String label = "";
    public String shortLabel = "";
    /**
     * Starts at 0 and changes only through its setter.
     */
    public int nOfItems = 0;
    public boolean visible = false;

    public QARating() {

    }

    public QARating(String rating, String range, String label, String shortLabel, int nOfItems, boolean visible) {
        this.rating = rating;
        this.range = range;
        this.label = label;
        this.shortLabel = shortLabel;
        this.nOfItems = nOfItems;
        this.visible = visible;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getShortLabel() {
        return shortLabel;
    }

    public void setShortLabel(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    public int getnOfItems() {
        return nOfItems;
    }

    public void setnOfItems(int nOfItems) {
        this.nOfItems = nOfItems;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String toString() {
        // The range field is not included in this output.
        return "QARating{" +
                "\n    rating='" + rating + '\'' +
                ",\n    label='" + label + '\'' +
                ",\n    shortLabel='" + shortLabel + '\'' +
                ",\n    nOfItems=" + nOfItems +
                ",\n    visible=" + visible +
                "\n}";
    }
}
