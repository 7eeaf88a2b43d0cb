/*
 * Orders collapsible panels: it moves them up, down or to either end, and removes and reinserts
 * them, handing back on attach the position its detach returned.
 */
package org.zalnotix.wiz.components.collapsible;

public interface CollapsiblePanelContainer extends CollapsiblePanelListener {
  
  public void moveUp(CollapsiblePanel pCollapsiblePanel, boolean pMoveToTop);
  
  public void moveDown(CollapsiblePanel pCollapsiblePanel, boolean pMoveToBottom);
  
  public int attach(CollapsiblePanel pCollapsiblePanel, int pLastAttachedPos);
  
  public int detach(CollapsiblePanel pCollapsiblePanel);
  
}
