/*
 * Declares a GWT client bundle that exposes the application's images and its stylesheet as typed
 * resources, reached through the shared BUNDLE instance.
 */
package ch.garlevan.app.GarlevanKeyring.client;

import ch.garlevan.app.GarlevanKeyring.client.css.ProductCss;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface Icons extends ClientBundle {

    /**
     * GWT.create builds the bundle's implementation at compile time, and callers use this one
     * instance.
     */
    static final Icons BUNDLE = GWT.create(Icons.class);
    /**
     * This is the path relative to the project home
     * Not to this java file
     */
    static final String imageBundle = "ch/garlevan/app/GarlevanKeyring/client/images/";
    static final String cssBundle = "ch/garlevan/app/GarlevanKeyring/client/css/";

    @Source(imageBundle + "sm_your_logo.gif")
    ImageResource productLogo();

    @Source(imageBundle + "tick.png")
    ImageResource iconTick();

    @Source(imageBundle + "cross.png")
    ImageResource iconCross();

    @Source(imageBundle + "warning.png")
    ImageResource iconWarning();
    
    @Source(imageBundle + "linkgo.png")
    ImageResource iconLinkGo();

    /**
     * The entry point calls ensureInjected on this resource before any panel is shown.
     */
    @Source(cssBundle + "GarlevanKeyringCss.css")
    ProductCss css();


}
