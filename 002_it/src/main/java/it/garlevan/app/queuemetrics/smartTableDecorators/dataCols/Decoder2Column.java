package it.garlevan.app.queuemetrics.smartTableDecorators.dataCols;

import it.garlevan.app.queuemetrics.smartTableDecorators.FeatureDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.ScreenpopUrlDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.VariableDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.agentiDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.disconnectionDecor;
import it.garlevan.app.queuemetrics.smartTableDecorators.popupOkKoDetailDecor;
import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.presentation.html.st.ColumnProcessor;
import it.garlevan.tpf.presentation.html.st.DecoratorAdapter;

/**
 * Representing decorator columns, i.e. columns that can decorate
 * themselves with special layout elements (HTML)
 */
public class Decoder2Column {

    /** returns a decorator for the "Feature" content */
    public static ColumnProcessor asFeatureDecor(LTable tCodeFeatures) {
        FeatureDecor oDecor = new FeatureDecor(tCodeFeatures);
        // Every decorator here is wrapped with "T", except the screenpop and detail-popup ones,
        // which use "".
        return DecoratorAdapter.wrap(oDecor,"T");
    }

    /** returns a decorator for the "disconnection" content (success) */
    public static ColumnProcessor asDisconnectionDecorOk(boolean wantDetails) {
        // The success and failure variants differ only in where the stop reason is read: column 13
        // for success, 12 for failure. Both read the linkage ID from column 0.
        return asDisconnectionDecor(true, 13, 0, wantDetails);
    }

    /** returns a decorator for the "disconnection" content (insuccessful) */
    public static ColumnProcessor asDisconnectionDecorKo(boolean wantDetails) {
        return asDisconnectionDecor(false,12, 0, wantDetails);
    }

    /**
     * Shared builder for the two disconnection variants; the column indexes are fixed by the
     * callers above.
     */
    private static ColumnProcessor asDisconnectionDecor(boolean bSuccessDecoder, int stopReasonColIndex, int linkageIDcolIndex, boolean wantDetails) {
        disconnectionDecor oDecor = new disconnectionDecor(bSuccessDecoder, wantDetails, stopReasonColIndex, linkageIDcolIndex);
        return DecoratorAdapter.wrap(oDecor,"T");
    }

    /** returns a decorator for the "agent" content */
    public static ColumnProcessor asAgentiDecor(LTable tCodeFeatures) {
        agentiDecor oDecor = new agentiDecor(tCodeFeatures);
        return DecoratorAdapter.wrap(oDecor,"T");
    }

    /** returns a decorator for the "variable" content */
    public static ColumnProcessor asVariableDecor() {
        VariableDecor oDecor = new VariableDecor();
        return DecoratorAdapter.wrap(oDecor,"T");
    }

    /** returns a decorator for the "screenpop url" that makes them clickable */
    public static ColumnProcessor asUrlScreenpopOK(String stCampoRiferimento, String stNumeroErrore) {
        // Mode 0 here and 1 in the KO variant are the only values passed as iModeForSuccessNumber.
        return asUrlScreenpop(stCampoRiferimento, stNumeroErrore, 0);
    }

    /** returns a decorator for the "screenpop url" that makes them clickable */
    public static ColumnProcessor asUrlScreenpopKO(String stCampoRiferimento, String stNumeroErrore) {
        return asUrlScreenpop(stCampoRiferimento, stNumeroErrore, 1);
    }

    private static ColumnProcessor asUrlScreenpop(String stCampoRiferimento, String stNumeroErrore, int iModeForSuccessNumber) {
        ScreenpopUrlDecor oUrlDecor = new ScreenpopUrlDecor(stCampoRiferimento, stNumeroErrore, iModeForSuccessNumber);
        return DecoratorAdapter.wrap(oUrlDecor,"");
    }

    /** returns a decorator for the detail popup - ok */
    public static ColumnProcessor asDetailCallOk() {
        // The three detail popups come from the same class and differ only by factory method.
        popupOkKoDetailDecor oDetDecor = popupOkKoDetailDecor.buildOK();
        return DecoratorAdapter.wrap(oDetDecor,"");
    }

    /** returns a decorator for the detail popup - ko */
    public static ColumnProcessor asDetailCallKo() {
        popupOkKoDetailDecor oDetDecor = popupOkKoDetailDecor.buildKO();
        return DecoratorAdapter.wrap(oDetDecor,"");
    }

    /** returns a decorator for the detail popup - IVR */
    public static ColumnProcessor asDetailCallIvr() {
        popupOkKoDetailDecor oDetDecor = popupOkKoDetailDecor.buildIVR();
        return DecoratorAdapter.wrap(oDetDecor,"");
    }
}
