/*
 * Declares an empty public class with no fields or methods.
 */
package it.garlevan.app.queuemetrics.liveData.actions.webloader;

public class WebCallFileProxy
{
}
