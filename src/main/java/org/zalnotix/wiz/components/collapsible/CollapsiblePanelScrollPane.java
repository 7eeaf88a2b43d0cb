/*
 * Puts a CollapsiblePanelPane inside a scroll pane that scrolls only vertically and has no border,
 * and forwards the panel operations to it. Before an add or attach is handed on, a panel with no
 * redraw ancestor gets this scroll pane as that ancestor, so the inner pane does not set itself in
 * that role.
 */
package org.zalnotix.wiz.components.collapsible;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class CollapsiblePanelScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/**
	 * The single view component; every operation below forwards to it.
	 */
	CollapsiblePanelPane mPanel = new CollapsiblePanelPane();

	public CollapsiblePanelScrollPane() {
		super.setViewportView(mPanel);
		super.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Horizontal scrolling is off, so the panels are laid out to the viewport width.
		super.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		super.setBorder(BorderFactory.createEmptyBorder());
	}

	public void addCollapsiblePanel(CollapsiblePanel pCollapsiblePanel, int pPos) {
		if (pCollapsiblePanel == null)
			return;
		if (pCollapsiblePanel.getRedrawAncestor() == null)
			pCollapsiblePanel.setRedrawAncestor(this);
		mPanel.addCollapsiblePanel(pCollapsiblePanel, pPos);
	}

	public void addCollapsiblePanel(CollapsiblePanel pCollapsiblePanel) {
		if (pCollapsiblePanel == null)
			return;
		if (pCollapsiblePanel.getRedrawAncestor() == null)
			pCollapsiblePanel.setRedrawAncestor(this);
		mPanel.addCollapsiblePanel(pCollapsiblePanel);
	}

	public void removeCollapsiblePanel(CollapsiblePanel pCollapsiblePanel) {
		mPanel.removeCollapsiblePanel(pCollapsiblePanel);
	}

	public void removeCollapsiblePanel(int pIndex) {
		mPanel.removeCollapsiblePanel(pIndex);
	}

	@Override
	public void removeAll() {
		// Only the inner pane's panels are cleared; the viewport and scroll bars of this scroll
		// pane stay in place.
		mPanel.removeAll();
	}

	public void collapseAll() {
		mPanel.collapseAll();
	}

	public void expandAll() {
		mPanel.expandAll();
	}

	public void collapse(int pIndex) {
		mPanel.collapse(pIndex);
	}

	public void expand(int pIndex) {
		mPanel.expand(pIndex);
	}

	public void moveUp(CollapsiblePanel pCollapsiblePanel, boolean pMoveToTop) {
		mPanel.moveUp(pCollapsiblePanel, pMoveToTop);
	}

	public void moveDown(CollapsiblePanel pCollapsiblePanel, boolean pMoveToBottom) {
		mPanel.moveDown(pCollapsiblePanel, pMoveToBottom);
	}

	public int attach(CollapsiblePanel pCollapsiblePanel, int pPos) {
		if (pCollapsiblePanel == null)
			return -1;
		if (pCollapsiblePanel.getRedrawAncestor() == null)
			pCollapsiblePanel.setRedrawAncestor(this);
		// Returns the index the inner pane used after clamping, or -1 for null.
		return mPanel.attach(pCollapsiblePanel, pPos);
	}

	public int detach(CollapsiblePanel pCollapsiblePanel) {
		return mPanel.detach(pCollapsiblePanel);
	}
}
