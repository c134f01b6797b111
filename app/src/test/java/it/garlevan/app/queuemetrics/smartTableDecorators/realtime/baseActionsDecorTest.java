/*
 * Drives baseActionsDecor directly. Without init it draws no link. After init, the links of list 0
 * are rendered before those of list 1, and a blank cell yields an empty row of actions.
 */
package it.garlevan.app.queuemetrics.smartTableDecorators.realtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.garlevan.tpf.common.containers.LTable;
import it.garlevan.tpf.common.containers.LUser;

import org.junit.jupiter.api.Test;

class baseActionsDecorTest {

    @Test
    void monitoringLinksComeFirstAndEmptyRowsGetNone() throws Exception {
        baseActionsDecor d = new baseActionsDecor();
        LTable lt = new LTable();
        // The Java literal is agent\/101' ; the expected href drops the backslash and encodes the
        // slash and quote, giving agent%2F101%27.
        lt.putS(0, 1, "agent\\/101'");
        lt.putS(1, 1, " ");
        assertFalse(d.decorate(lt, 0, 1, "30").contains("<a "), "no init, no actions");

        d.init(new LUser(), new LTable());
        d.actions.get(1).add(new baseActionsDecor.ActionInfo("pauseAgent", "break", "rt_pauseagent", "rt_pauseagent_tt"));
        d.actions.get(0).add(new IMActionInfo());
        String cell = d.decorate(lt, 0, 1, "30");
        int im = cell.indexOf("href=\"javascript:openIm('agent%2F101%27')\" garlevan-icon='chat' title='rt_im_tt' aria-label='rt_im'");
        int pause = cell.indexOf("href=\"javascript:pauseAgent('agent%2F101%27')\"");
        // im > 0 also proves the IM link was found, since indexOf gives -1 when it is absent.
        assertTrue(im > 0 && pause > im, cell);
        // A cell holding only a space gives the wrapper div with &nbsp; and no link.
        assertEquals("  <td class='stData' style='width: 30;'><div class='L-row L-gap-8'>&nbsp;</div></td>\n", d.decorate(lt, 1, 1, "30"));
    }
}
