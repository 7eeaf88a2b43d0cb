package org.zalnotix.wiz.labeling;

/**
 * Base class of labelable elements.
 */
public abstract class AbstractLabelable implements LabelableElement {
}
