package org.zalnotix.wiz.labeling;

/**
 * Marks an element (e.g. a graph node) that can carry labels.
 */
public interface LabelableElement {
}
