package ch.garlevan.tpf.gwt.shared.containers;

/**
 * Marks a record that a PtObjectEditor lists and edits, and that travels in its messages.
 * Implementations are GWT-serializable (IsSerializable, no-arg constructor).
 */
public interface DTO {
}
