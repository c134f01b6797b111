package it.garlevan.app.queuemetrics.smartTableDecorators.QA;

import it.garlevan.tpf.Str;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.exceptions.TechException;
import it.garlevan.tpf.presentation.html.decorators.InternationalizedDecor;

/**
 * Reads the form data id from column 14 of the row and shows the icon with the link
 * to an edit command.
 */
public class QAShowFormDataDecor extends InternationalizedDecor {

    public String decorate(LTable oLT,
                           int nR,
                           int nCol,
                           String sPerc)
            throws TechException {
        // Collect the row values
        String sFormDataId = oLT.getS(nR, 14);

        String sQuery="";
        sQuery= "QAENV_qaFormDataId=" + Str.urlencode(sFormDataId);
        String sLink = "<a href='javascript:openPopUpQaReact(\"./qm_qa_load.do?" + sQuery + "\");'><span garlevan-icon='file-edit' title='QA'></span></a>";

        // Compute the TD
        return "  <td class='stData' style='width: " + sPerc + ";'>" + sLink + "</td>\n";
    }
}
