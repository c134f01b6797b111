/*
 * Supplies one filled line series with points per row of ltD for FlotChart.getHtml. Each series is
 * labelled from colLabel and takes its points from every column from colData to the last.
 */
package it.garlevan.app.queuemetrics.html;

/**
 *  Classe interna per stampare un grafico semplice a linea
 * 
 */
public class FlotSimpleLines extends FlotChart {


    public void getDataTable(StringBuilder sb) {
        int numCols = this.ltD.nCols();

        for (int i=0; i<ltD.numRows(); i++){

            String lbl = ltD.getS(i, colLabel);
            int val = ltD.getI(i, colData);

            sb.append("{ label: \""+jsText(lbl)+"\", ");

            sb.append("lines: { show: true, fill: true },");
            sb.append("points: { show: true }, ");
            
            sb.append("  data: [");

            // The x value is the offset from colData: with colData 2 and five columns, columns 2,
            // 3 and 4 give [0, v], [1, v] and [2, v].
            for( int ii = this.colData; ii < numCols; ii++ ){
                int ix = ii - this.colData;
                sb.append(" [ "+ix+", "+ltD.getI(i, ii)+"], ");
            }
                    


            sb.append("] },\n");
        }
    }

    public String getFunctionToCall() {
        return "flotSimpleLinesGraph";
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


}
