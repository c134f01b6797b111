package ch.garlevan.app.GarlevanKeyring.client.css;

import com.google.gwt.resources.client.CssResource;

/**
 * Each method returns the class name for the matching selector in GarlevanKeyringCss.css.
 */
public interface ProductCss extends CssResource {

    public String red();

    public String h1();

    public String h2();

    public String h3();

    public String txt();

    public String txtRed();

    public String lite();

    public String textField_KO();

}
