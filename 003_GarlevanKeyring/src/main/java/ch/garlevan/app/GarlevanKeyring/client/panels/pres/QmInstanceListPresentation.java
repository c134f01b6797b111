/*
 * A modal GWT dialog that does two jobs for the object editor framework: it defines the columns of
 * the QmInstanceDto table, and it edits one record through a SimpleBeanEditorDriver bound to its
 * protected editor fields. The framework hands in a callback with setCallback, then opens a record
 * with editRecord or editNewRecord, which loads the driver, refreshes dependent widget states and
 * centers the dialog. Save flushes the driver and passes the DTO to the callback with a fresh
 * QmInstanceDto_PtoeMsg. Generate Now and Check send their own messages to the HOME panel through
 * TpfConsole. The customer and key-type choices come from setAvailableCustomers and
 * setAvailableLicences.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels.pres;

import ch.garlevan.app.GarlevanKeyring.client.widget.CustomerInfoCell;
import ch.garlevan.app.GarlevanKeyring.client.widget.CustomerListBox;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceKeyCell;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceTypeListBox;
import ch.garlevan.app.GarlevanKeyring.client.widget.UserPopup;
import ch.garlevan.app.GarlevanKeyring.client.widget.WarningIconCell;
import ch.garlevan.app.GarlevanKeyring.client.widget.YesNoIconCell;
import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceAvailabilityDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmCheckQmUrl_Msg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmGenerateNowLic_Msg;
import ch.garlevan.app.GarlevanKeyring.shared.msg.QmInstanceDto_PtoeMsg;
import ch.garlevan.tpf.gwt.cli.TpfConsole;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorPresentation;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.cell.client.DateCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.editor.client.Editor;
import com.google.gwt.editor.client.SimpleBeanEditorDriver;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DatePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Presentation for the list of available qm instances
 */
public class QmInstanceListPresentation extends PresentationBase
        implements  Editor<QmInstanceDto>,
        PtObjectEditorPresentation<QmInstanceDto> {

    // Editor driver
    interface Driver extends SimpleBeanEditorDriver<QmInstanceDto, QmInstanceListPresentation> {}

    // Private data
    private Driver driver = GWT.create(Driver.class);
    /**
     * Callback supplied by setCallback; while it is null, Save still closes the dialog but the
     * record is not handed on.
     */
    private PtObjectEditor.PtoeCallback sf = null;
    /**
     * Defaults to 20 rows per page; getPrefs stamps the table name onto whichever config is held.
     */
    private PtObjectEditorCfg   cfg = PtObjectEditorCfg.buildDefault().setRowCount(20);
    private VerticalPanel editDialog;
    private Button btnClose     = new Button("Close");
    private Button btnSave      = new Button("Save");
    private Button btnGenerate  = new Button("Generate Now");
    private Button btnCkechQM   = new Button("Check");
    /**
     * True only while editNewRecord runs its nested editRecord call, which is how editRecord knows
     * to hide the Generate button for a brand new record.
     */
    private boolean editNewRecord = false;
    private List<CustomerDto> availableCustomerList;
    /**
     * Built by setAvailableLicences from the licence availability entries, one type per entry.
     */
    private List<LicenceTypeDto> availableLicenceTypeList;


    // Editors
    protected CustomerListBox customerEditor    = new CustomerListBox();
    /**
     * The GWT Editor framework binds these fields to QmInstanceDto properties by name with the
     * Editor suffix dropped, e.g. nameEditor to name, so renaming a field breaks the binding.
     */
    protected LicenceTypeListBox renewTypeEditor   = new LicenceTypeListBox();
    protected TextBox nameEditor;
    protected TextBox hostUrlEditor, hostUsernameEditor, hostPasswordEditor;
    protected DatePicker autoRenewEndDateEditor;
    protected CheckBox autoRenewEnabledEditor;

    /**
     * Builds the default presentation
     */
    public QmInstanceListPresentation() {

        // The form is added first so the button row appended below ends up underneath it.
        editDialog = new VerticalPanel();
        editDialog.add(createEditForm());

        btnClose.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Closes the dialog without flushing, so edits are discarded.
                QmInstanceListPresentation.super.hide();
            }
        });

        btnSave.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Copies the widget values back into the record that was passed to driver.edit.
                DTO dto = driver.flush();
                if (sf != null) {
                    sf.onSave(getServerMessage(), dto);
                }
                QmInstanceListPresentation.super.hide();
            }
        });

        btnGenerate.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                final DTO rec = driver.flush();
                if (rec != null && rec instanceof QmInstanceDto) {
                    LicenceDto currentLicence = ((QmInstanceDto) rec).getCurrentLicence();
                    Date date = new Date();
                    // A missing licence, a missing end date or an end date not after now all count
                    // as expired; e.g. an end date of yesterday generates at once, one of tomorrow
                    // asks first.
                    if ( (currentLicence==null) || (currentLicence.getEndValidity()==null) || (currentLicence.getEndValidity().after(date)==false) ) {
                        //current key is missing or expired: generate directly
                        sendGenerateNowMessage(rec);
                    } else {
                        //current key is still valid: ask confirmation before generating and overriding it
                        UserPopup userPopup = new UserPopup("Alert",
                                "This instance is associated to a key already valid now. Do you want to override this key with a new one?",
                                new ClickHandler() {
                                    @Override
                                    public void onClick(ClickEvent event) {
                                        sendGenerateNowMessage(rec);
                                        // Inside this handler hide() resolves to the enclosing
                                        // dialog, so confirming also closes the edit dialog, while
                                        // declining leaves it open.
                                        hide();
                                    }
                                }, new ClickHandler() {
                            @Override
                            public void onClick(ClickEvent event) {
                                //do nothing
                            }
                        });
                        userPopup.showMessage();
                    }

                }
            }
        });

        btnCkechQM.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Uses the text boxes' current values rather than a flushed record, so unsaved
                // host settings can be checked.
                sendCheckQMUrlMessage(hostUrlEditor.getValue(), hostUsernameEditor.getValue(), hostPasswordEditor.getValue());
            }
        });
        // The Check button is not in this row; it sits beside the URL field in the form.
        HorizontalPanel btnHolder = new HorizontalPanel();
        btnHolder.setSpacing(10);
        btnHolder.add(btnClose);
        btnHolder.add(btnSave);
        btnHolder.add(btnGenerate);
        editDialog.add(btnHolder);

        setWidget(editDialog);
        setText("Edit licence list");
        setModal(true);

        // Must run after the editor fields exist, which createEditForm ensures earlier in the
        // constructor.
        driver.initialize(QmInstanceListPresentation.this);
    }



    /**
     * Called to setup table columns
     */
    public void setupTable(CellTable<QmInstanceDto> tb) {

        tb.addColumn(new Column<QmInstanceDto, String>(new TextCell()) {
            public String getValue(QmInstanceDto object) {
                // Only this column guards against a null row; the others dereference the row
                // directly, and Renew Type also needs a non-null renew type.
                if (object==null) return "";
                return object.getName();
            }
        }, "InstanceName");

        tb.addColumn(new Column<QmInstanceDto, CustomerDto>(new CustomerInfoCell()) {
            public CustomerDto getValue(QmInstanceDto object) {
                return object.getCustomer();
            }
        }, "Customer");

        tb.addColumn(new Column<QmInstanceDto, String>(new TextCell()) {
            public String getValue(QmInstanceDto object) {
                // Shows the type label of the current licence, or an empty string when the
                // instance has none.
                if (object.getCurrentLicence() != null)
                    return object.getCurrentLicence().getType().getLabel();
                else
                    return "";
            }
        }, "Current Lic Type");

        tb.addColumn(new Column<QmInstanceDto, Date>(new DateCell()) {
            public Date getValue(QmInstanceDto object) {
                if (object.getCurrentLicence() != null)
                    return object.getCurrentLicence().getEndValidity();
                else
                    return null;
            }
        }, "Expiration Date");

        // The whole licence is passed to LicenceKeyCell, which decides how to render it, including
        // when it is null.
        tb.addColumn(new Column<QmInstanceDto, LicenceDto>(new LicenceKeyCell()) {
            public LicenceDto getValue(QmInstanceDto object) {
                return object.getCurrentLicence();
            }
        }, "PPK");

        tb.addColumn(new Column<QmInstanceDto, String>(new TextCell()) {
            public String getValue(QmInstanceDto object) {
                return object.getRenewType().getLabel();
            }
        }, "Renew Type");

        tb.addColumn(new Column<QmInstanceDto, Date>(new DateCell()) {
            public Date getValue(QmInstanceDto object) {
                return object.getAutoRenewEndDate();
            }
        }, "Renew Till");

        tb.addColumn(new Column<QmInstanceDto, Boolean>(new YesNoIconCell()) {
            public Boolean getValue(QmInstanceDto object) {
                return object.getAutoRenewEnabled();
            }
        }, "Auto Renew");

        tb.addColumn(new Column<QmInstanceDto, Boolean>(new WarningIconCell()) {
            public Boolean getValue(QmInstanceDto object) {
                return object.getAutoRenewWarning();
            }
        }, "PPK Available");

    }



    public SimpleBeanEditorDriver getDriver() {
        return driver;
    }

    /**
     * Returns the message to send to a server
     * @return
     */
    public PtObjectEditorMsg getServerMessage() {
        // A new message object is built on every call.
        return (PtObjectEditorMsg) new QmInstanceDto_PtoeMsg();
    }


    /**
     * Adds a new record
     */
    public void editNewRecord() {
        // Set before and cleared after, so the flag holds only for this one editRecord call.
        editNewRecord = true;
        editRecord(new QmInstanceDto());
        editNewRecord = false;
    }



    /**
     * Pushes a record to be edited
     * @param rec
     */
    public void editRecord(DTO rec) {
		// On the driver there is a DTO, so we can do everything
        if (rec instanceof QmInstanceDto == true) {
            // Generate Now needs an existing instance, so it is hidden for new records and shown
            // for existing ones.
            btnGenerate.setVisible(!editNewRecord);
            driver.edit ((QmInstanceDto) rec);
            // Fired by hand so the handlers set up in createEditForm recompute date-picker
            // visibility and the Check button's enabled state for the values just loaded.
            ValueChangeEvent.fire(autoRenewEnabledEditor, autoRenewEnabledEditor.getValue());
            ValueChangeEvent.fire(hostUrlEditor, hostUrlEditor.getValue());
            // Centering also shows the dialog.
            this.center();
        }
    }


    /**
     * Stores the callback
     * @param callback
     */
    public void setCallback(PtObjectEditor.PtoeCallback callback) {
        sf = callback;
    }


    /**
     * Returns a list of messages to send on initialization.
     * @return
     */
    public List<TpfMsg> sendMessagesOnInit() {
        // No messages are needed before this editor is used.
        return Collections.EMPTY_LIST;
    }


    /**
     * Stores user preferences
     * @param cfg
     */
    public void setPrefs(PtObjectEditorCfg cfg) {
        this.cfg = cfg;
    }


    /**
     * Returns user preferences of this editor
     * @return
     */
    public PtObjectEditorCfg getPrefs() {
        // Overwrites the table name on every call, including any name in a config passed to
        // setPrefs.
        cfg.tableName = "QmInstanceListDto";
        return cfg;
    }


    // ---------------------------------------------------------------------------------------------------------------------
    //                                                              Private panels
    // ---------------------------------------------------------------------------------------------------------------------




    /**
     * Creates the form to edit one record
     * @return
     */
    private Widget createEditForm () {

        final FlexTable panel = new FlexTable();
        panel.setCellSpacing(5);

        addFieldToPanel(nameEditor   = new TextBox(),   "Instance Name:",   panel);
        addFieldToPanel(customerEditor,          "Select Customer:", panel);
        addFieldToPanel(hostUrlEditor = new TextBox(),     "QM Host URL:",   btnCkechQM, panel);
        addFieldToPanel(hostUsernameEditor = new TextBox(),      "QM Host Username:",   panel);
        addFieldToPanel(hostPasswordEditor = new TextBox(),      "QM Host Password:",   panel);
        addFieldToPanel(renewTypeEditor,         "Key type:",        panel);
        addFieldToPanel(autoRenewEnabledEditor = new CheckBox(),     "Auto renew enabled:",    panel);
        // p is the row of the date picker; an empty table puts this eighth field in row 7, and its
        // label in column 0 is hidden together with the picker.
        final int p = addFieldToPanel(autoRenewEndDateEditor = new DatePicker(),  "Renew until:",     panel);
        // A new CheckBox is unchecked, so the renew date row starts hidden.
        boolean flag = autoRenewEnabledEditor.getValue();
        autoRenewEndDateEditor.setVisible(flag);
        panel.getWidget(p,0).setVisible(flag);
        autoRenewEnabledEditor.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
            @Override
            public void onValueChange(ValueChangeEvent<Boolean> event) {
                Boolean value = autoRenewEnabledEditor.getValue();
                autoRenewEndDateEditor.setVisible(value);
                panel.getWidget(p,0).setVisible(value);
            }
        });
        // Hidden until editRecord decides whether the loaded record may generate a key.
        btnGenerate.setVisible(false);
        hostUrlEditor.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                // Check is enabled only while the URL text is non-empty; this runs on value-change
                // events, including the one editRecord fires.
                btnCkechQM.setEnabled(!(hostUrlEditor.getText()==null || hostUrlEditor.getText().isEmpty()));
            }
        });
        // Sets the initial state, which is disabled because the URL box starts empty.
        btnCkechQM.setEnabled(!(hostUrlEditor.getText()==null || hostUrlEditor.getText().isEmpty()));

        return panel;

    }

    private int addFieldToPanel(Widget editor, String label, FlexTable panel) {
        editor.setWidth("250px");
        // Each field is appended at the current row count, so fields appear in call order; on an
        // empty table the first goes to row 0.
        final int p = panel.getRowCount();
        panel.setWidget(p, 0, new Label(label));
        panel.setWidget(p, 1, editor);
        return p;
    }
    private int addFieldToPanel(Widget editor, String label, Button btn, FlexTable panel) {
        final int p = addFieldToPanel(editor, label, panel);
        // The extra button goes in a third column of the same row.
        panel.setWidget(p,2,btn);
        return p;
    }


    /**
     * Receives a message dispatched to this presentation
     * @param msg
     */
    public void dispatchMessage(TpfMsg msg) {
        // Nothing to do here.
    }

    /**
     * To be performed to delete a record
     * @param rec
     * @return
     */
    public boolean deleteRecord(DTO rec) {
        // Approves every deletion without doing anything itself.
        return true;
    }

    public void setAvailableCustomers(List<CustomerDto> availableCustomerList) {
        // Stored and pushed into the list box so the customer choices match the given list.
        this.availableCustomerList = availableCustomerList;
        if (customerEditor!=null)
            customerEditor.setAcceptableValues(this.availableCustomerList);
    }

    public void setAvailableLicences(List<LicenceAvailabilityDto> licenceAvailabilityList) {
        // Keeps the entries' order and any repeated types, one type per availability entry.
        List<LicenceTypeDto> licenceTypeList = new ArrayList<LicenceTypeDto>(licenceAvailabilityList.size());
        for (LicenceAvailabilityDto licenceAvailability : licenceAvailabilityList) {
            licenceTypeList.add(licenceAvailability.getLicenceType());
        }
        this.availableLicenceTypeList = licenceTypeList;
        if (renewTypeEditor!=null)
            renewTypeEditor.setAcceptableValues(this.availableLicenceTypeList);
    }


    private void sendGenerateNowMessage(DTO rec) {
        QmGenerateNowLic_Msg m = new QmGenerateNowLic_Msg();
        // Routes the message to the HOME panel rather than to this dialog.
        m.toPanel = "HOME";
        m.setQmInstance((QmInstanceDto)rec);
        TpfConsole.getConsole().sendMessage(m);
    }

    private void sendCheckQMUrlMessage(String hostUrl, String username, String password) {
        QmCheckQmUrl_Msg m = new QmCheckQmUrl_Msg();
        m.toPanel = "HOME";
        // The host URL and credentials are sent exactly as typed in the form.
        m.setHostUrl(hostUrl);
        m.setUsername(username);
        m.setPassword(password);
        TpfConsole.getConsole().sendMessage(m);
    }
}
