/*
 * Lists licences in an object-editor table and shows the details of an assigned licence in a
 * popup. setupTable defines the columns, including an info column whose updater opens
 * showLicenceDetails. getServerMessage builds the LicenceDto_PtoeMsg for the server. It adds type
 * and status filters from the two list boxes once setLicenceTypeListBox and
 * setLicenceStatusListBox have supplied them. editRecord hands a LicenceDto to the GWT editor
 * driver and centers this modal dialog. getPrefs names the table and starts from a default of 20
 * rows.
 */
package ch.garlevan.app.GarlevanKeyring.client.panels.pres;

import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceInfoIconCell;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceKeyCell;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceStatusCell;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceStatusListBox;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceTypeCell;
import ch.garlevan.app.GarlevanKeyring.client.widget.LicenceTypeListBox;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.LicenceTypeDto;
import ch.garlevan.app.GarlevanKeyring.shared.dto.QmInstanceDto;
import ch.garlevan.app.GarlevanKeyring.shared.enums.LicenceStatus;
import ch.garlevan.app.GarlevanKeyring.shared.msg.LicenceDto_PtoeMsg;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditor;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorCfg;
import ch.garlevan.tpf.gwt.cli.component.PtOE.PtObjectEditorPresentation;
import ch.garlevan.tpf.gwt.shared.containers.DTO;
import ch.garlevan.tpf.gwt.shared.messages.PtObjectEditorMsg;
import ch.garlevan.tpf.gwt.shared.messages.TpfMsg;

import com.google.gwt.cell.client.DateCell;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.editor.client.Editor;
import com.google.gwt.editor.client.SimpleBeanEditorDriver;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LicenceListPresentation extends PresentationBase
	implements Editor<LicenceDto>, PtObjectEditorPresentation<LicenceDto> {

	interface Driver extends SimpleBeanEditorDriver<LicenceDto, LicenceListPresentation> {}
	
	private Driver driver = GWT.create(Driver.class);
	private PtObjectEditor.PtoeCallback callback = null;
	/**
	 * The default allows 20 rows. getPrefs overwrites tableName on every call, including after
	 * setPrefs.
	 */
	private PtObjectEditorCfg cfg = PtObjectEditorCfg.buildDefault()
		.setRowCount(20);

	/**
	 * These are optional filter sources; while one is null, getServerMessage sends no filter for
	 * that criterion.
	 */
	private LicenceTypeListBox licenceTypeListBox = null;
	private LicenceStatusListBox licenceStatusListBox = null;
	
	public LicenceListPresentation() {
		this.setModal(true);
	}


	@Override
	public void setupTable(CellTable<LicenceDto> tbl) {

		tbl.addColumn( new Column<LicenceDto, String>( new TextCell() ){
			@Override
			public String getValue(LicenceDto object) {
				return "" + object.getIdLicence();
			}
		}, "ID");
		// The Type, Status and PPK columns use the application's own cells, which receive typed
		// values rather than text.
		tbl.addColumn( new Column<LicenceDto, LicenceTypeDto>( new LicenceTypeCell() ){
			@Override
			public LicenceTypeDto getValue(LicenceDto object) {
				return object.getType();
			}
		}, "Type");
		tbl.addColumn( new Column<LicenceDto, LicenceStatus>( new LicenceStatusCell() ){
			@Override
			public LicenceStatus getValue(LicenceDto object) {
				return object.getStatus();
			}
		}, "Status");

		// The key cell receives the whole LicenceDto rather than a single property.
		tbl.addColumn( new Column<LicenceDto, LicenceDto>( new LicenceKeyCell() ){
			@Override
			public LicenceDto getValue(LicenceDto object) {
				return object;
			}
		}, "PPK");

		tbl.addColumn( new Column<LicenceDto, Date>( new DateCell() ){
			@Override
			public Date getValue(LicenceDto object) {
				return object.getStartValidity();
			}
		}, "Start Validity");

		tbl.addColumn( new Column<LicenceDto, Date>( new DateCell() ){
			@Override
			public Date getValue(LicenceDto object) {
				return object.getEndValidity();
			}
		}, "End Validity");

		// The cell calls this updater with the row's licence. A licence with no assigned instance
		// opens nothing.
		LicenceInfoIconCell infoCell = new LicenceInfoIconCell( new ValueUpdater<LicenceDto>() {
			@Override
			public void update(LicenceDto value) {
				if ( value!=null && value.getAssignedTo()!=null ) {
					showLicenceDetails(value);
				}
			}
		});
		
		tbl.addColumn( new Column<LicenceDto, LicenceDto>( infoCell ){
			@Override
			public LicenceDto getValue(LicenceDto object) {
				return object;
			}
		}, "More Info");
	}

	@Override
	public SimpleBeanEditorDriver getDriver() {
		return driver;
	}

	@Override
	public PtObjectEditorMsg getServerMessage() {
		// A new message is built on each call, so the filters reflect the list boxes as they stand
		// at the moment of the request.
		LicenceDto_PtoeMsg out = new LicenceDto_PtoeMsg();
		if ( licenceTypeListBox!=null ) {
			// The list box's getValue result is cast to the filter's type before being set.
			out.setFilterByLicenceTypeDto( (LicenceTypeDto) licenceTypeListBox.getValue() );
		}
		if ( licenceStatusListBox!=null ) {
			out.setFilterByLicenceStatus( (LicenceStatus) licenceStatusListBox.getValue() );
		}
		
		return out;
	}

	
	@Override
	public void editNewRecord() {
		editRecord( new LicenceDto());
	}

	
	@Override
	public void editRecord(DTO rec) {
		// Other DTO types are ignored. center both positions and shows the dialog.
		if ( rec instanceof LicenceDto ) {
			driver.edit((LicenceDto) rec);
			center();
		}
	}

	@Override
	public void setCallback(PtObjectEditor.PtoeCallback callback) {
		this.callback = callback;
	}

	
	/**
	 * No messages are sent at initialization, and dispatchMessage discards whatever arrives.
	 */
	@Override
	public List<TpfMsg> sendMessagesOnInit() {
		return Collections.emptyList();
	}

	@Override
	public void dispatchMessage(TpfMsg message) {
		
	}

	
	@Override
	public void setPrefs(PtObjectEditorCfg prefs) {
		this.cfg = prefs;
	}

	
	@Override
	public PtObjectEditorCfg getPrefs() {
		cfg.tableName = "LicenceListDto";
		return cfg;
	}


	/**
	 * Reports true for every record without examining it.
	 */
	@Override
	public boolean deleteRecord(DTO rec) {
		return true;
	}
	
	
	// The popup and so on 
	
	private void showLicenceDetails(LicenceDto dto) {
		// This repeats the updater's check, so a direct call with an unassigned licence returns
		// without opening a popup.
		if ( dto ==null || dto.getAssignedTo()==null ) {
			return;
		}
		
		QmInstanceDto info = dto.getAssignedTo();
		Date d = dto.getActivatedOn();
		
		// With autoHide true, a click outside closes the popup; with modal true, other widgets get
		// no events while it is open.
		final PopupPanel popupPanel = new PopupPanel(true, true);
		VerticalPanel vp = new VerticalPanel();
		
		Button btnOk = new Button("Close");
		btnOk.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				popupPanel.hide();
			}
		});
		
		HorizontalPanel hp = new HorizontalPanel();
		hp.setSpacing(10);
		hp.add(btnOk);
		
		FlexTable table = new FlexTable();
		vp.add(table);
		vp.add(hp);		
		popupPanel.add(vp);
		
		// Rows appear in call order: instance id, instance name, then the customer's company, name
		// and surname. The optional rows below follow them.
		addFieldToPanel( info.getQmId() + "", "Instance Id: ", table );
		addFieldToPanel( info.getName(), "Instance Name:", table);
		addFieldToPanel( info.getCustomer().getCompany(), "Company:", table);
		addFieldToPanel( info.getCustomer().getName(), "Customer Name:", table);
		addFieldToPanel( info.getCustomer().getSurname(), "Customer Surname:", table);
		
		// The key row is added only for a non-empty final key, and the table then widens to 800px.
		if ( dto.getFinalKey() != null && !dto.getFinalKey().isEmpty() ) {
			addFieldToPanel( dto.getFinalKey(), "Activation Key:", table );
			table.setWidth("800px");
		}
		
		// The activation date appears only when it is set, written in the locale's full date
		// format.
		if ( d != null ) {
			addFieldToPanel( DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_FULL).format(d), "Activated on:", table );
		}
		
		popupPanel.center();
		popupPanel.show();
	}	

	
	private int addFieldToPanel(String value, String caption, FlexTable flexTable) {
		// A null value becomes an empty label, so the caption row still appears.
		if ( value == null ) {
			value = "";
		}
		
		Label txt = new Label(value);
		// This is the next free row, for example 0 for the first field, and it is also the return
		// value.
		int r = flexTable.getRowCount();
		
		Label lbl = new Label(caption);
		// A fixed caption width keeps the value column aligned across rows.
		lbl.setWidth("150px");
				
		flexTable.setWidget( r, 0, lbl);
		flexTable.setWidget( r, 1, txt);
		
		return r;
	}


	/**
	 * This has to be called before getServerMessage for the type filter to take effect.
	 */
	public void setLicenceTypeListBox(LicenceTypeListBox licenceTypeListBox) {
		this.licenceTypeListBox = licenceTypeListBox;
	}


	/**
	 * Likewise, without this call getServerMessage sets no status filter.
	 */
	public void setLicenceStatusListBox(LicenceStatusListBox licenceStatusListBox) {
		this.licenceStatusListBox = licenceStatusListBox;
	}
	
	
}
