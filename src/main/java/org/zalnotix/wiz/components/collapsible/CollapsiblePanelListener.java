package org.zalnotix.wiz.components.collapsible;

/**
 * Listener of a {@link CollapsiblePanel} for collapsing or expanding all panels.
 */
public interface CollapsiblePanelListener {

	/** Collapses all panels. */
	public void collapseAll();

	/** Expands all panels. */
	public void expandAll();
}
