/*
 * Extends QmHtmlGenerator so that comboX draws the parent's combo with a narrower style.
 * correctComboWidth rewrites the width declaration before the style is passed to the inherited
 * combo, and the result is wrapped in marker comments.
 */
package it.garlevan.app.queuemetrics.html;

import it.garlevan.tpf.common.containers.LContext;
import it.garlevan.tpf.common.containers.LDecoder;
import it.garlevan.tpf.common.containers.LTable;

/**
 *  In questa classe si possono ridefinire i componenti di generazione di GUI
 */
public class HtmlGeneratorEx extends QmHtmlGenerator {

    private LDecoder oDec = null;

    public HtmlGeneratorEx(LContext contesto, LDecoder dec) {
        super(contesto, dec);
        this.oDec = dec;
    }


    /**
     *  Genera la combo del genitore, riducendo la larghezza indicata nello stile.
     *
     * @param id
     * @param validazioneEsplicita
     * @param dimensione
     * @param dati
     * @param rig
     * @param col
     * @param selezionatoDefault
     * @return HTML
     */
    public String comboX( String id, boolean validazioneEsplicita, String dimensione, LTable dati, int rig, int col, String selezionatoDefault ) {
        String idBtnHlp = id+"_help";

        StringBuilder risultato = new StringBuilder();

        risultato.append("<!-- comboX start  -->");

        // combo
        String combo = "";
        // The style reaches the parent already reduced by 22 pixels.
        combo = super.combo(id, validazioneEsplicita, correctComboWidth(dimensione), dati, rig, col, selezionatoDefault);
        risultato.append(combo);

        risultato.append("<!-- comboX end  -->");

        return risultato.toString();
    }

    private String correctComboWidth(String dimensione) {
        // Trailing empty pieces are dropped by split; empty pieces in the middle stay empty and
        // get no separator.
        String[] basicArr = dimensione.split(";");
        StringBuilder risultato = new StringBuilder();

        for (String item : basicArr) {
            item = item.trim();

            // Only declarations starting with width, in any letter case, are reduced; min-width is
            // left as it is.
            if (item.toLowerCase().startsWith("width")) {
                String[] itemArr = item.split(":");
                if (itemArr.length == 2) {
                    // The value must be an integer with optional px; something like 50% makes
                    // parseInt throw NumberFormatException.
                    int size = Integer.parseInt(itemArr[1].replace(";", "").replace("px", "").trim());
                    size -= 22;

                    // Example: width: 200px; color: red becomes width:  178px;color: red; because
                    // the space kept from the split follows the added one.
                    item = itemArr[0]+": "+itemArr[1].replaceAll("\\d+", ""+size)+";";
                }
            }
            risultato.append(item);
            if (!item.isEmpty() && !item.endsWith(";")) {
                risultato.append(";");
            }
        }

        return risultato.toString();
    }

    
}
