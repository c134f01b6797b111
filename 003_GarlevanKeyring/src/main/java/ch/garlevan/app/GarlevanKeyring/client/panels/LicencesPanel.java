/*
 * Lists licences in an object editor and lets the user paste licence key text to add in bulk. The
 * user can also pick a licence type and status next to a Filter button. Building the panel sends
 * requests for the type and status lists, and dispatch fills the two list boxes from the replies;
 * the same boxes are also handed to the list presentation. Pressing Add sends the pasted text as a
 * LicenceAdder_Msg. Its reply shows the added and skipped counts in a popup, clears the text,
 * calls setDependentRule(null) on the editor and asks for the licence type list again.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels;

import ch.garlevan.app.GarlevanKeyring.client.Places;
import ch.garlevan.app.GarlevanKeyring.client.panels.pres.LicenceListPresentation;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceStatusListBox;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceTypeListBox;
import ch.garlevan.app.GarlevanKeyring.client.widget.UserPopup;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceAvailabilityDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceAdder_Msg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceStatusListDto_GetMsg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceTypeListDto_GetMsg;
import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.panels.SecurePanel;
import ch.garlevan.tpf.gwt.shared.containers.SecurePanelConfig;
import ch.garlevan.tpf.gwt.shared.messages.SecurePanelMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * @category client
 */
public class LicencesPanel extends VerticalPanel implements SecurePanel {

    public LicencesPanel() {

        // The list boxes passed in below come from field initialisers, which run before this
        // constructor body even though they are declared after it; the presentation itself is
        // created here. Only canSearch and numRows are set, not the edit, create and delete flags
        // that CustomersPanel sets.
        licenceListPres = new LicenceListPresentation();
        licenceListPres.setPrefs(PtObjectEditorCfg.buildSelectableList(getSecurePanelConfig()));
        licenceListPres.getPrefs().canSearch = true;
        licenceListPres.getPrefs().numRows = 15;
        licenceListPres.setLicenceTypeListBox(licenceTypeListBox);
        licenceListPres.setLicenceStatusListBox(licenceStatusListBox);

        licenceList = new PtObjectEditor<LicenceDto>(licenceListPres);

        console.register(licenceList);

        // btnAdd is final so the anonymous key-up and click handlers below can refer to it.
        final PushButton btnAdd = new PushButton("Add");
        btnAdd.setWidth("80px");

        // spcl is a 10-pixel spacer to the left of spcc. spcc stacks, centred, the paste area, the
        // Add button, the type and status boxes and the Filter button.
        VerticalPanel spcl = new VerticalPanel();
        spcl.setWidth("10px");
        spcl.add(new Label("  "));

        VerticalPanel spcc = new VerticalPanel();
        spcc.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        spcc.setSpacing(5);
        spcc.add(new Label("Paste here the licence list then press the button to add it"));
        spcc.add(keyAdderText);
        spcc.add(btnAdd);
        spcc.add(new Label("   "));
        spcc.add(new Label("   "));
        spcc.add(new Label("Filter the licence list by"));
        final PushButton btnFilter = new PushButton("Filter");
        btnFilter.setWidth("80px");

        FlexTable f = new FlexTable();
        f.setCellSpacing(5);
        f.setWidget(0, 0, new Label("Licence Type:"));
        f.setWidget(0, 1, licenceTypeListBox);
        f.setWidget(1, 0, new Label("Licence Status:"));
        f.setWidget(1, 1, licenceStatusListBox);

        spcc.add(f);
        spcc.add(btnFilter);

        editPanel.setSpacing(5);
        editPanel.add(spcl);
        editPanel.add(spcc);

        // Disable btnAdd if no text is specified
        {
            // A new TextArea is empty, so Add starts disabled; the key-up handler then enables it
            // whenever the text is non-empty.
            btnAdd.setEnabled(keyAdderText.getText().isEmpty() == false);

            keyAdderText.setHeight("80px");
            keyAdderText.setWidth("250px");
            keyAdderText.addKeyUpHandler(new KeyUpHandler() {

                public void onKeyUp(KeyUpEvent event) {
                    btnAdd.setEnabled(keyAdderText.getText().length() > 0);
                }
            });
            btnAdd.addClickHandler(new ClickHandler() {

                public void onClick(ClickEvent event) {
                    onAddKeys();
                }
            });

            btnFilter.addClickHandler(new ClickHandler() {

                public void onClick(ClickEvent event) {
                    // Filter passes null to setDependentRule, the same call dispatch makes after
                    // keys are added.
                    licenceList.setDependentRule(null);
                }
            });
        }

        layout.add(licenceList);
        layout.add(editPanel);

        add(layout);

        initQueryFilters();
    }
    TpfConsole console = TpfConsole.getConsole();
    static final Logger logger = Logger.getLogger(LicencesPanel.class.getName());
    private HorizontalPanel layout = new HorizontalPanel();
    private LicenceListPresentation licenceListPres;
    private PtObjectEditor<LicenceDto> licenceList;
    private HorizontalPanel editPanel = new HorizontalPanel();
    private TextArea keyAdderText = new TextArea();
    private LicenceTypeListBox licenceTypeListBox = new LicenceTypeListBox();
    private LicenceStatusListBox licenceStatusListBox = new LicenceStatusListBox();

    /**
     * Static address LICENCES; onAddKeys and initQueryFilters address their requests to it.
     */
    static SecurePanelConfig spConfig = new SecurePanelConfig().
            setLocalAddress(Places.licencePage).
            setShortTitle("Licences").
            setFullTitle("Handle Licences");

    public SecurePanelConfig getSecurePanelConfig() {
        return spConfig;
    }

    public void dispatch(TpfMsg msg) {
        if (msg instanceof SecurePanelMsg) {
            SecurePanelMsg spm = (SecurePanelMsg) msg;
            switch (spm.cmd) {
            }
        } else if (msg instanceof LicenceAdder_Msg) {

            // Example: a reply with 3 added and 1 skipped shows "Added 3 keys, Skipped 1 keys",
            // then the paste area is emptied and the editor's rule is reset.
            LicenceAdder_Msg m = (LicenceAdder_Msg) msg;
            ShowAddedPopup(m.getAdded(), m.getSkipped());
            keyAdderText.setText("");
            licenceList.setDependentRule(null);

            TpfMsg cmsg = new LicenceTypeListDto_GetMsg();
            // This follow-up type list request goes to the HOME place, whereas initQueryFilters
            // sends its requests, built with the argument true, to LICENCES.
            cmsg.toPanel = Places.loginPage;
            console.sendMessage(cmsg);

        } else if (msg instanceof LicenceTypeListDto_GetMsg) {
            LicenceTypeListDto_GetMsg ltl = (LicenceTypeListDto_GetMsg) msg;
            if (licenceTypeListBox != null) {
                List<LicenceTypeDto> ltypes = new ArrayList<LicenceTypeDto>();
                // Each availability entry contributes its licence type, so the list passed on
                // holds one type per entry, in order, with repeats kept.
                for (LicenceAvailabilityDto l : ltl.getList()) {
                    ltypes.add(l.getLicenceType());
                }
                licenceTypeListBox.setAcceptableValues(ltypes);
            }
        } else if (msg instanceof LicenceStatusListDto_GetMsg) {
            LicenceStatusListDto_GetMsg ltl = (LicenceStatusListDto_GetMsg) msg;
            if (licenceStatusListBox != null) {
                licenceStatusListBox.setAcceptableValues(ltl.getList());
            }
        } else {
            logger.warning("Unknown message " + msg.toString());
        }
    }

    /**
     * The empty check returns before any message is built, so empty text never sends a request.
     */
    private void onAddKeys() {
        String texts = keyAdderText.getText();
        if (texts.length() == 0) {
            return;
        }
        LicenceAdder_Msg m = new LicenceAdder_Msg();
        m.setKeySpecifications(texts);
        m.toPanel = Places.licencePage;
        // lockUntilComplete is set on this request only, not on the list requests in
        // initQueryFilters.
        m.lockUntilComplete = true;
        console.sendMessage(m);
    }

    private void ShowAddedPopup(int added, int skipped) {

        String title = "Operation Result";
        String text = "Added " + added + " keys, Skipped " + skipped + " keys";
        UserPopup p = new UserPopup(title, text, null, null);
        p.showMessage();
    }

    private void initQueryFilters() {

        TpfMsg lt = new LicenceTypeListDto_GetMsg(true);
        lt.toPanel = Places.licencePage;
        console.sendMessage(lt);

        TpfMsg lst = new LicenceStatusListDto_GetMsg(true);
        lst.toPanel = Places.licencePage;
        console.sendMessage(lst);

    }
}
