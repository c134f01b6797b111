/*
 * Empty generic marker interface; SearchQuery implements it, passing itself as the type.
 */
package it.garlevan.app.queuemetrics.DO;

public interface DataObject<T> {
}
