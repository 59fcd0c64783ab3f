package ej.duik.platform;

/**
 * An image of the platform that is not drawn into.
 */
public interface ImmutableImage extends Image {
}
