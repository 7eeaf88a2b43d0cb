/*
 * Lays out CollapsiblePanel components in a single top-to-bottom column and tracks which of them
 * are attached or detached. Each panel is added through GridBagLayout with shared constraints,
 * followed by one stretchy filler panel that always stays after the last real panel;
 * mCollapsiblePanels mirrors the child order from index 0 up to mCollapsiblePanelCount - 1. attach
 * and detach keep the Swing children, the list, the count and the detached set in step, and
 * register or unregister this pane as each panel's listener. A right-click popup offers to
 * reattach every detached panel.
 */
package org.zalnotix.wiz.components.collapsible;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.JPanel;

import org.zalnotix.wiz.structures.WizSet;

public class CollapsiblePanelPane extends JPanel implements
		CollapsiblePanelContainer {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every insertion; only weighty is changed, and only briefly, to add the filler.
	 */
	private GridBagConstraints			mGridBagConstraints;
	private ArrayList<CollapsiblePanel>	mCollapsiblePanels			= new ArrayList<CollapsiblePanel>();
	private int							mCollapsiblePanelCount		= 0;
	/**
	 * Panels taken out by detach(panel) rather than removed; addImpl refuses these until they are
	 * attached again.
	 */
	private Set<CollapsiblePanel>		mDetachedPanels				= new WizSet<CollapsiblePanel>();
	private PopupMenu					mPopupMenu;

	public CollapsiblePanelPane() {
		super(new GridBagLayout());
		super.setOpaque(false);
		mGridBagConstraints = new GridBagConstraints();
		mGridBagConstraints.insets = new Insets(0, 1, 0, 1);
		mGridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		mGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		mGridBagConstraints.fill = GridBagConstraints.BOTH;
		mGridBagConstraints.weightx = 1;
		// The filler goes in before any panel, and panels are inserted at indexes no greater than
		// the count, so it stays at child index mCollapsiblePanelCount.
		addBufferPanel();
		addPopupMenu();
	}

	public void addCollapsiblePanel(CollapsiblePanel pCollapsiblePanel, int pPos) {
		// Goes straight to attach, so unlike the one-argument overload it also accepts a panel in
		// the detached set.
		attach(pCollapsiblePanel, pPos);
	}

	public void addCollapsiblePanel(CollapsiblePanel pCollapsiblePanel) {
		addImpl(pCollapsiblePanel, mCollapsiblePanelCount);
	}

	@Override
	public Component add(Component pCollapsiblePanel, int pIndex) {
		// Any other component is ignored and null is returned, so only collapsible panels ever
		// become children.
		if (pCollapsiblePanel instanceof CollapsiblePanel) {
			CollapsiblePanel panel = (CollapsiblePanel) pCollapsiblePanel;
			addImpl(panel, pIndex);
			return panel;
		} else
			return null;
	}

	@Override
	public Component add(Component pCollapsiblePanel) {
		return add(pCollapsiblePanel, mCollapsiblePanelCount);
	}

	@Override
	public void add(Component pCollapsiblePanel, Object pConstraints) {
		// The constraints are ignored; the panel is appended with the shared constraints.
		add(pCollapsiblePanel, mCollapsiblePanelCount);
	}

	@Override
	public void add(Component pCollapsiblePanel, Object pConstraints, int pIndex) {
		add(pCollapsiblePanel, pIndex);
	}

	public void removeCollapsiblePanel(CollapsiblePanel pCollapsiblePanel) {
		detach(pCollapsiblePanel, true);
	}

	@Override
	public void remove(Component pCollapsiblePanel) {
		if (pCollapsiblePanel instanceof CollapsiblePanel)
			detach((CollapsiblePanel) pCollapsiblePanel, true);
	}

	public void removeCollapsiblePanel(int pIndex) {
		if (pIndex >= 0 && pIndex < mCollapsiblePanelCount) {
			detach(mCollapsiblePanels.get(pIndex), true);
		}
	}

	@Override
	public void remove(int pIndex) {
		if (pIndex >= 0 && pIndex < mCollapsiblePanelCount) {
			detach(mCollapsiblePanels.get(pIndex), true);
		}
	}

	@Override
	public void removeAll() {
		// Reattaching first gives detached panels a chance to come back before everything is
		// cleared.
		reattachAll();
		// This also drops the filler, so it is added again right after.
		super.removeAll();
		addBufferPanel();
		for (CollapsiblePanel collapsiblePanel : mCollapsiblePanels)
			collapsiblePanel.removeCollapsiblePanelListener(this);
		mCollapsiblePanels.clear();
		mCollapsiblePanelCount = 0;
	}

	private void addBufferPanel() {
		// A weighty of 1 makes the filler take all spare height, which keeps the panels packed at
		// the top.
		mGridBagConstraints.weighty = 1;
		super.add(new JPanel(), mGridBagConstraints);
		mGridBagConstraints.weighty = 0;
	}

	private void addPopupMenu() {
		mPopupMenu = new PopupMenu();
		MenuItem menuItem = new MenuItem("Reattach all detached panels");
		class AttachAllAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				reattachAll();
			}
		};
		menuItem.addActionListener(new AttachAllAction());
		mPopupMenu.add(menuItem);
		// Component.add(PopupMenu) attaches the menu without making it a child, so child indexes
		// still match mCollapsiblePanels.
		super.add(mPopupMenu);
		super.enableEvents(500L);
	}

	@Override
	public void processMouseEvent(MouseEvent event) {
		// The menu is shown at the mouse position, and the event still goes on to the normal
		// listeners.
		if (event.isPopupTrigger()) {
			mPopupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
		super.processMouseEvent(event);
	}

	public void collapseAll() {
		if (mCollapsiblePanels != null)
			for (CollapsiblePanel cp : mCollapsiblePanels)
				cp.collapse();
	}

	public void expandAll() {
		if (mCollapsiblePanels != null)
			for (CollapsiblePanel cp : mCollapsiblePanels)
				cp.expand();
	}

	public void collapse(int pIndex) {
		if (pIndex >= 0 && pIndex < mCollapsiblePanelCount)
			mCollapsiblePanels.get(pIndex).collapse();
	}

	public void expand(int pIndex) {
		if (pIndex >= 0 && pIndex < mCollapsiblePanelCount)
			mCollapsiblePanels.get(pIndex).expand();
	}

	public void moveUp(CollapsiblePanel pCollapsiblePanel, boolean pMoveToTop) {
		int pos = mCollapsiblePanels.indexOf(pCollapsiblePanel);
		// Covers both a panel that is not listed (-1) and one already at the top.
		if (pos <= 0)
			return;
		// Moving the Swing child and the list entry by the same indexes keeps them aligned.
		int newPos = pMoveToTop ? 0 : pos - 1;
		super.remove(pos);
		super.add(pCollapsiblePanel, mGridBagConstraints, newPos);
		mCollapsiblePanels.remove(pos);
		mCollapsiblePanels.add(newPos, pCollapsiblePanel);
	}

	public void moveDown(CollapsiblePanel pCollapsiblePanel, boolean pMoveToBottom) {
		int pos = mCollapsiblePanels.indexOf(pCollapsiblePanel);
		if (pos == -1 || pos == mCollapsiblePanelCount - 1)
			return;
		// After removing the panel there are count - 1 panels left, so inserting at count - 1 puts
		// it last, still before the filler; with 3 panels, moving index 0 to the bottom reinserts
		// it at 2.
		int newPos = pMoveToBottom ? mCollapsiblePanelCount - 1 : pos + 1;
		super.remove(pos);
		super.add(pCollapsiblePanel, mGridBagConstraints, newPos);
		mCollapsiblePanels.remove(pos);
		mCollapsiblePanels.add(newPos, pCollapsiblePanel);
	}

	private int addImpl(CollapsiblePanel pCollapsiblePanel, int pPos) {
		// Returns -1 without adding when the panel is currently detached.
		if (mDetachedPanels.contains(pCollapsiblePanel))
			return -1;
		return attach(pCollapsiblePanel, pPos);
	}

	public int attach(CollapsiblePanel pCollapsiblePanel, int pPos) {
		if (pCollapsiblePanel == null)
			return -1;
		if (pCollapsiblePanel.getRedrawAncestor() == null)
			pCollapsiblePanel.setRedrawAncestor(this);
		if (pCollapsiblePanel.getCollapsiblePanelContainer() == null)
			pCollapsiblePanel.setCollapsiblePanelContainer(this);
		// The position is clamped into 0..count; with 2 panels, a request for 5 inserts at 2 and
		// -3 inserts at 0.
		if (pPos < 0)
			pPos = 0;
		if (pPos > mCollapsiblePanelCount)
			pPos = mCollapsiblePanelCount;
		pCollapsiblePanel.addCollapsiblePanelListener(this);
		super.add(pCollapsiblePanel, mGridBagConstraints, pPos);
		mCollapsiblePanels.add(pPos, pCollapsiblePanel);
		mCollapsiblePanelCount++;
		mDetachedPanels.remove(pCollapsiblePanel);
		// The panel's container is cleared while panel.attach(false) runs and restored afterwards,
		// so that call runs on a panel with no container set.
		if (pCollapsiblePanel.isDetached()) {
			pCollapsiblePanel.setCollapsiblePanelContainer(null);
			pCollapsiblePanel.attach(false);
			pCollapsiblePanel.setCollapsiblePanelContainer(this);
		}
		// Returns the index actually used after clamping.
		return pPos;
	}

	public int detach(CollapsiblePanel pCollapsiblePanel) {
		return detach(pCollapsiblePanel, false);
	}

	/**
	 * Set to the removed index only while pCollapsiblePanel.detach() runs, and reset to -1 before
	 * detach returns.
	 */
	private int	__LastAttachedPos	= -1;

	private int detach(CollapsiblePanel pCollapsiblePanel, boolean pRemove) {
		// The listener is dropped even if the panel is not found.
		pCollapsiblePanel.removeCollapsiblePanelListener(this);
		int pos = mCollapsiblePanels.indexOf(pCollapsiblePanel);
		if (pos > -1) {
			super.remove(pos);
			mCollapsiblePanels.remove(pos);
			mCollapsiblePanelCount--;
			// A removal forgets the panel; a detach records it in mDetachedPanels and tells the
			// panel it is detached.
			if (!pRemove) {
				mDetachedPanels.add(pCollapsiblePanel);
				__LastAttachedPos = pos;
				pCollapsiblePanel.detach();
			}
		} else
			pos = __LastAttachedPos;
		__LastAttachedPos = -1;
		return pos;
	}

	public void reattachAll() {
		// Each detached panel is asked to attach itself; this pane only updates its detached set
		// when attach is called back on it.
		for (CollapsiblePanel cp : mDetachedPanels)
			cp.attach(true);
	}
}
