package ch.garlevan.app.queuemetrics.svc.qa;

import java.io.Serializable;

/**
 * One of the ten sections of a QA form, as the QA page shows it: its title and number of items
 * (from qa_forms section_n / section_n_len) and, once graded, the sum of value x weight, the sum
 * of weights and the average of the section. All values are kept as strings.
 */
public class QASection implements Serializable {

    public String title = "";
    public String length = "0";
    /**
     * Sum of value x weight over the section's items (qa_data score_n).
     */
    public String sum = "0";
    /**
     * Sum of the weights of the items counted (qa_data sectionweight_n).
     */
    public String weight = "0";
    public String average = "";

    public QASection() {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }
}
