/*
 * Hibernate setup for the keyring server. The override registers the four container classes with
 * the Configuration. The two static helpers each build a throwaway HibernateUtil, so the base
 * class's session factory and file-loaded configuration are obtained through this subclass.
 */
package ch.garlevan.app.GarlevanKeyring.svr.hibernate;

import ch.garlevan.app.GarlevanKeyring.svr.container.Customer;
import ch.garlevan.app.GarlevanKeyring.svr.container.Licence;
import ch.garlevan.app.GarlevanKeyring.svr.container.LicenceType;
import ch.garlevan.app.GarlevanKeyring.svr.container.QmInstance;
import ch.garlevan.tpf.gwt.srvHib.BaseHibernateUtil;

import java.io.IOException;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil  extends BaseHibernateUtil {

	/**
	 * Configuration.addClass loads each class's mapping resource named after the class, so a new
	 * persisted container must be added here.
	 */
	@Override
	public void setupLocalConfiguration(Configuration cfg) {
		// Setup the model classes being managed by the SessionFactory
		cfg
				.addClass(Customer.class)
				.addClass(Licence.class)
				.addClass(LicenceType.class)
				.addClass(QmInstance.class);
	}

	public static SessionFactory getSessionFactory() {
		return ((BaseHibernateUtil)new HibernateUtil()).getStaticInstance();
	}

	public static Configuration loadConfiguration() throws IOException {
		return ((BaseHibernateUtil)new HibernateUtil()).loadConfigFromFile();
	}
}
