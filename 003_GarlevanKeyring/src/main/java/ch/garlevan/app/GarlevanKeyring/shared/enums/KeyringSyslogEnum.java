/*
 * Declares numeric syslog codes for customer, licence, batch and instance events. On construction
 * it registers each one in the inherited list lEntries with a display name and INFO level. The
 * codes are grouped by range: 20000 to 20002 for customers, 30000 to 30004 for licences and batch
 * runs, and 30100 to 30102 for instances.
 */
package ch.garlevan.app.GarlevanKeyring.shared.enums;

import ch.garlevan.tpf.gwt.shared.syslog.SyslogCodes;
import ch.garlevan.tpf.gwt.shared.syslog.SyslogEntry;
import ch.garlevan.tpf.gwt.shared.syslog.SyslogLevel;

public class KeyringSyslogEnum extends SyslogCodes {
	
	/**
	 * Unlike the other codes this one is private, so code outside this class cannot refer to it by
	 * name. It is still registered below as the Generics entry.
	 */
	private static final int KEY_GENERIC = 999999;
		public static final int KEY_ADDCUSTOMER	= 20000;
		public static final int KEY_UPDCUSTOMER = 20001;
		public static final int KEY_DELCUSTOMER = 20002;
	public static final int KEY_ADDLICENCE = 30000;
		public static final int KEY_GENERATE_LICENCE = 30001;
		public static final int KEY_ACTIVATE_LICENCE = 30002;
		public static final int KEY_BATCH_ACTIVATE_LICENCE = 30003;

		public static final int KEY_BATCH_RUN = 30004;
		
	public static final int KEY_ADDINSTANCE = 30100;
		public static final int KEY_UPDINSTANCE = 30101;
		public static final int KEY_DELINSTANCE = 30102;

	
	/**
	 * Each constant declared above gets one build call here, all at INFO level. A new constant
	 * needs its own call here to be added to lEntries.
	 */
	public KeyringSyslogEnum() {


		lEntries.add(SyslogEntry.build("Generics", KEY_GENERIC, SyslogLevel.INFO));

		lEntries.add(SyslogEntry.build("AddCustomer", KEY_ADDCUSTOMER, SyslogLevel.INFO));
		lEntries.add(SyslogEntry.build("UpdateCustomer", KEY_UPDCUSTOMER, SyslogLevel.INFO));
		lEntries.add(SyslogEntry.build("RemoveCustomer", KEY_DELCUSTOMER, SyslogLevel.INFO));
		
		lEntries.add(SyslogEntry.build("AddLicence", KEY_ADDLICENCE, SyslogLevel.INFO));
		lEntries.add(SyslogEntry.build("GenerateLicence", KEY_GENERATE_LICENCE, SyslogLevel.INFO));	
		lEntries.add(SyslogEntry.build("ActivateLicence", KEY_ACTIVATE_LICENCE, SyslogLevel.INFO));	
		lEntries.add(SyslogEntry.build("BatchActivateLicence", KEY_BATCH_ACTIVATE_LICENCE, SyslogLevel.INFO));
		lEntries.add(SyslogEntry.build("BatchRun", KEY_BATCH_RUN, SyslogLevel.INFO));

		lEntries.add(SyslogEntry.build("AddInstance", KEY_ADDINSTANCE, SyslogLevel.INFO));
		lEntries.add(SyslogEntry.build("UpdateInstance", KEY_UPDINSTANCE, SyslogLevel.INFO));
		lEntries.add(SyslogEntry.build("RemoveInstance", KEY_DELINSTANCE, SyslogLevel.INFO));


	}
}
