package ch.garlevan.tpf.gwt.cli.component;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Dialogs of the framework.
 */
public class TpfDialog {

    /** The element of the host page shown while the module loads. */
    public static final String SPLASH_ID = "splash";

    public static void removeSplashPage() {
        Element e = DOM.getElementById(SPLASH_ID);
        if (e != null) {
            e.removeFromParent();
        }
    }

    /**
     * A modal dialog (with glass) holding the widget; not shown yet. The width is a CSS width,
     * "" for the content's own.
     */
    public static DialogBox creteModalDialog(String title, Widget content, String width) {
        DialogBox db = new DialogBox(false, true);
        db.setText(title);
        db.setGlassEnabled(true);
        db.setWidget(content);
        if (!width.isEmpty()) {
            db.setWidth(width);
        }
        return db;
    }

    /** Shows a message with an OK button. */
    public static void alert(String title, String text) {
        VerticalPanel vp = new VerticalPanel();
        vp.setSpacing(8);
        vp.add(new Label(text));
        Button ok = new Button("OK");
        vp.add(ok);
        final DialogBox db = creteModalDialog(title, vp, "");
        ok.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                db.hide();
            }
        });
        db.center();
    }
}
