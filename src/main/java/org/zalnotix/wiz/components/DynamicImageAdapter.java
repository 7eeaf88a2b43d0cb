package org.zalnotix.wiz.components;

/**
 * Base class of {@link DynamicImage}s.
 */
public abstract class DynamicImageAdapter implements DynamicImage {
}
