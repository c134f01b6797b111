/*
 * Supplies the slice list and client function for a pie chart drawn by FlotChart.getHtml, with one
 * label and one integer value per row of ltD.
 */
package it.garlevan.app.queuemetrics.html;

/**
 *  Grafico di tipo Torta
 * 
 */
public class FlotPieChart extends FlotChart {


    /**
     * Called between the array's opening and closing brackets; every entry ends with a comma, the
     * last included. ltD must be set through setDataTable first.
     */
    public void getDataTable(StringBuilder sb) {
        for (int i=0; i<ltD.numRows(); i++){

            String lbl = ltD.getS(i, colLabel);
            int val = ltD.getI(i, colData);

            sb.append("{ label: \""+jsText(lbl)+"\", ");
            sb.append("  data: "+val+" },\n");
        }
    }

    private static String jsText(String s) {
        String v = String.valueOf(s);
        StringBuilder sb = new StringBuilder(v.length());
        for (char c : v.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '.' || c == '_' || c == '-') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public String getFunctionToCall() {
        return "flotPieGraph";
    }


}
