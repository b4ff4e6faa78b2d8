package nl.calbelix.model.core.references;

/**
 * Implemented by every model that a descriptor describes.
 */
public interface Model {
}
