package it.garlevan.tpf.transaction.servlets;

import it.garlevan.tpf.transaction.cs.pub.SysProps;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads the framework's settings (SysProps) when the web app starts, before the app's own
 * listeners and background tasks need them; registered first in web.xml.
 */
public class TpfContextListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        try {
            SysProps.load(sce.getServletContext());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + SysProps.TPF_PROPERTIES, e);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }
}
