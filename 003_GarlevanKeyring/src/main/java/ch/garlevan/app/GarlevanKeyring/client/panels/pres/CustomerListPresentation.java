/*
 * Shows customers in an object-editor table and edits one customer at a time in a modal dialog.
 * setupTable supplies the columns. editRecord or editNewRecord loads a CustomerDto into the GWT
 * editor driver and centers the dialog, whose TextBox fields the driver binds. Save flushes the
 * fields back into the DTO and refuses an empty company. It then passes the DTO, with a fresh
 * CustomerDto_PtoeMsg, to the callback stored by setCallback. getPrefs names the table and starts
 * from a default of 20 rows.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels.pres;

import ch.garlevan.app.GarlevanKeyring.client.Icons;
import ch.garlevan.app.GarlevanKeyring.shared.dto.CustomerDto;
import ch.garlevan.app.GarlevanKeyring.shared.msg.CustomerDto_PtoeMsg;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorPresentation;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.editor.client.Editor;
import com.google.gwt.editor.client.SimpleBeanEditorDriver;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collections;
import java.util.List;

public class CustomerListPresentation extends PresentationBase 
	implements Editor<CustomerDto>,	PtObjectEditorPresentation<CustomerDto> {

	/**
	 * Generated by GWT.create, this driver copies CustomerDto properties into the TextBox fields
	 * below and back again. It matches each field to a property by the field name minus its Editor
	 * suffix.
	 */
	interface Driver extends SimpleBeanEditorDriver<CustomerDto, CustomerListPresentation> {}
	
	private Driver driver = GWT.create(Driver.class);
	private PtObjectEditor.PtoeCallback callback = null;
	
	/**
	 * The default allows 20 rows. setPrefs may replace the whole object, but getPrefs overwrites
	 * tableName on every call.
	 */
	private PtObjectEditorCfg cfg = PtObjectEditorCfg.buildDefault()
		.setRowCount(20);	
	
	public CustomerListPresentation() {
		super();
		
		editDialog = new VerticalPanel();				
		 
		// The form has to be built before driver.initialize at the end of the constructor,
		// otherwise the driver would find null TextBox fields.
		editDialog.add( createEditForm() );
		
		// btnClose and btnSave already exist here because field initializers run before the
		// constructor body. Closing flushes nothing and hides the warning, so the next record
		// opens without it.
		btnClose.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				warningLabel.setVisible(false);
				CustomerListPresentation.super.hide();
			}
		});
		
		btnSave.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// flush writes the TextBox contents into the CustomerDto last passed to
				// driver.edit and returns that object.
				CustomerDto dta = driver.flush();
				if ( dta!=null && dta instanceof CustomerDto ) {
					CustomerDto cust = (CustomerDto) dta;
					// Company is the only required field. A null or empty value keeps the dialog
					// open with the warning, and nothing reaches the callback. A company made only
					// of spaces passes this check.
					if ( cust.getCompany() == null || cust.getCompany().isEmpty() ) {
						warningLabel.setVisible(true);
						return;
					}					
				}
				// Without a callback the dialog still closes, but the edited DTO is not handed
				// anywhere.
				if ( callback != null ) {
					callback.onSave(getServerMessage(), dta);
				}
				warningLabel.setVisible(false);
				CustomerListPresentation.super.hide();
			}
		});
		
		HorizontalPanel row = new HorizontalPanel();
		row.setSpacing(10);
		row.add( btnClose );
		row.add( btnSave  );		

		editDialog.add(row);
		setWidget(editDialog);
		setText("Edit customer list");
		setModal(true);
		
		driver.initialize(this);
	}
	
	@Override
	public void setupTable(CellTable<CustomerDto> tbl) {
		
		// There are nine text columns, from ID to Country. E-mail is edited in the form but has no
		// column here.
		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				// String concatenation turns the id into text for the TextCell.
				return "" + object.getIdCustomer();
			}
			
		}, "ID");
		
		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				return object.getCompany();
			}
		}, "Company");
		
		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				return object.getName();
			}
		}, "Name");
		
		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				return object.getSurname();
			}
		}, "Surname");
		
		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				return object.getAddress();
			}
		}, "Address");

		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				return object.getCity();
			}
		}, "City");
		
		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				return object.getZip();
			}
		}, "ZIP");
		
		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				return object.getState();
			}
		}, "State");
		
		tbl.addColumn( new Column<CustomerDto,String>( new TextCell() ) {
			@Override
			public String getValue(CustomerDto object) {
				return object.getCountry();
			}
		}, "Country");
		
	}

	@Override
	public SimpleBeanEditorDriver getDriver() {
		return driver;
	}

	@Override
	public PtObjectEditorMsg getServerMessage() {
		return new CustomerDto_PtoeMsg();
	}

	/**
	 * This starts from an empty CustomerDto, so pressing Save before typing a company shows the
	 * warning.
	 */
	@Override
	public void editNewRecord() {
		editRecord(new CustomerDto());
	}

	@Override
	public void editRecord(DTO rec) {
		// Records of any other DTO type are ignored and no dialog opens. center both positions and
		// shows the dialog.
		if ( rec instanceof CustomerDto ) {
			driver.edit((CustomerDto) rec);	
			center();
		}
	}
	
	@Override
	public void setCallback(PtObjectEditor.PtoeCallback callback) {
		this.callback = callback;		
	}

	/**
	 * No messages are sent when the editor initializes, and dispatchMessage below ignores every
	 * incoming message.
	 */
	@Override
	public List<TpfMsg> sendMessagesOnInit() {
		return Collections.<TpfMsg>emptyList();
	}

	@Override
	public void dispatchMessage(TpfMsg message) {
		// Do nothing
	}

	@Override
	public void setPrefs(PtObjectEditorCfg prefs) {
		this.cfg = prefs;
	}

	@Override
	public PtObjectEditorCfg getPrefs() {
		cfg.tableName = "CustomerListDto";
		return cfg;
	}

	/**
	 * Returns true for every record without looking at it.
	 */
	@Override
	public boolean deleteRecord(DTO rec) {
		return true;
	}

	//
	// Now the edit form
	//
	protected TextBox nameEditor;
	protected TextBox surnameEditor;
	protected TextBox companyEditor;
	protected TextBox emailEditor;
	protected TextBox addressEditor;
	protected TextBox cityEditor;
	protected TextBox zipEditor;
	protected TextBox stateEditor;
	protected TextBox countryEditor;
	
	
	private Label warningLabel;
	private VerticalPanel editDialog;
	private Button btnClose = new Button("Close");
	private Button btnSave = new Button("Save");
	
	
	private Widget createEditForm() {
		VerticalPanel outerPanel = new VerticalPanel();
		outerPanel.setSpacing(5);
		FlexTable frm = new FlexTable();
		frm.setCellSpacing(5);
		
		// Each call appends one row, so this order fixes the layout: Company is row 0 and Country
		// is row 8.
		companyEditor = initEditField(companyEditor, "Company (*):", frm);
		nameEditor = initEditField(nameEditor, "Name:", frm);
		surnameEditor = initEditField(surnameEditor, "Surname:", frm);
		emailEditor = initEditField(emailEditor, "E-mail:", frm);
		addressEditor = initEditField(addressEditor, "Address:", frm);
		cityEditor = initEditField(cityEditor, "City:", frm);
		zipEditor = initEditField(zipEditor, "ZIP:", frm);
		stateEditor = initEditField(stateEditor, "State:", frm);
		countryEditor = initEditField(countryEditor, "Country:", frm);
		
		// The label stays hidden until Save finds no company. Its CSS class comes from the Icons
		// bundle.
		warningLabel = new Label("The Company field is mandatory");
		warningLabel.addStyleName( Icons.BUNDLE.css().textField_KO());
		warningLabel.setVisible(false);
		
		outerPanel.add(frm);
		outerPanel.add(warningLabel);
		
		return outerPanel;
	}


	private TextBox initEditField(TextBox tb, String caption, FlexTable frm) {
		// The incoming TextBox is replaced, not reused, so callers must assign the return value.
		// getRowCount gives the next free row, for example 0 on the empty table and then 1.
		tb = new TextBox();
		int r = frm.getRowCount();
		frm.setWidget(r, 0, new Label(caption));
		frm.setWidget(r, 1, tb);
		return tb;
	}
}
