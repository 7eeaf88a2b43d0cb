/*
 * Swing panel that shows its content either expanded inside a titled etched border or as a thin
 * titled strip, by making one of two overlay containers visible and hiding the other. Callers add
 * children through the overridden add and remove methods, which put them into an inner content
 * panel. The expanded panel can be moved into its own JFrame by detach and put back by attach.
 * Both calls tell an optional CollapsiblePanelContainer, which removes the panel and later
 * reinserts it at the position it returned. After each visible change an optional redraw ancestor
 * is revalidated, and Ctrl-clicks pass collapse-all or expand-all to registered listeners.
 */
package org.zalnotix.wiz.components.collapsible;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;

import org.zalnotix.wiz.components.collapsible.PanelHeaderButton.PanelHeaderButtonType;
import org.zalnotix.wiz.structures.WizSet;

/**
 * Collapsible panel grouping a list of components to a panel which can be shown in
 * a collapsed mode taking less space.
 */

public class CollapsiblePanel extends JPanel
                              implements ComponentListener {
  
  protected static final int RightInset = 8;
  /**
   * Works out to -8 + 6 = -2.
   */
  protected static final int CheckboxBelowCheckboxInset = -RightInset + 6;
  private static final int ButtonTopInset = 3;
  /**
   * Header buttons are 9 pixels wide and 12 high, and ButtonTopInset places them 3 pixels from the
   * top.
   */
  private static final Dimension ButtonDimension = new Dimension(9, 12);
  
  /**
   * Each of these two containers uses OverlayLayout to stack header buttons over a titled panel.
   * While attached, collapse and expand keep exactly one of them visible.
   */
  private Container mContainerCollapsed;
  private Container mContainerExpanded;
  /**
   * The titled expanded panel. It is the part that detach moves into the JFrame and attach moves
   * back into mContainerExpanded.
   */
  private JPanel mPanelExpanded;
  private JPanel mContentPanel;
  
  private JFrame mDetachedWindow;
  /**
   * False between detach and attach. While it is false, collapse, expand and the all-panel events
   * do nothing.
   */
  private boolean mAttached;
  /**
   * Holds the position returned by the container's detach and is handed back on attach. It stays
   * -1 if no container has returned one.
   */
  private int mLastAttachedPos;
  private String mTitle;
  
  private Container mRedrawAncestor;
  
  private CollapsiblePanelContainer mCollapsiblePanelContainer;
  
  /**
   * Created lazily on the first addCollapsiblePanelListener, so it stays null while no listener
   * has been added.
   */
  private Set<CollapsiblePanelListener> mCollapsiblePanelListeners;
  
  public CollapsiblePanel (LayoutManager pLayoutManager, String pTitle) {
    // Creates a movable but not detachable panel.
    this (pLayoutManager, pTitle, true, false);
  }
  
  public CollapsiblePanel (LayoutManager pLayoutManager,
      String pTitle,
      boolean pMoveable,
      boolean pDetachable) {
    // This panel itself always uses GridBagLayout. The caller's layout manager goes to
    // mContentPanel instead.
    super(new GridBagLayout());    
    // The panel listens to its own component events so that a resize can trigger a redraw of
    // mRedrawAncestor.
    super.addComponentListener(this);
    mTitle = pTitle;
    
    mAttached = true;
    mLastAttachedPos = -1;
    
    mContainerExpanded = new Container();
    OverlayLayout overlayLayoutExpanded = new OverlayLayout(mContainerExpanded);
    mContainerExpanded.setLayout(overlayLayoutExpanded);
    mContainerCollapsed = new Container();
    OverlayLayout overlayLayoutCollapsed = new OverlayLayout(mContainerCollapsed);
    mContainerCollapsed.setLayout(overlayLayoutCollapsed);
    
    // Collapse and expand buttons
    PanelHeaderButton collapseButton = createHeaderButton(PanelHeaderButtonType.CollapseButton);
    // Alignment 0,0 under OverlayLayout pins each stacked child to the top-left corner, so the
    // button sits over the border's top-left.
    collapseButton.setAlignmentX(0);
    collapseButton.setAlignmentY(0);
    PanelHeaderButton expandButton = createHeaderButton(PanelHeaderButtonType.ExpandButton);
    expandButton.setAlignmentX(0);
    expandButton.setAlignmentY(0);
    
    // Expanded representation
    
    mPanelExpanded = new JPanel(new GridBagLayout());
    mPanelExpanded.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "  " + pTitle + " "));
    mPanelExpanded.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          // Only clicks within the top 14 pixels collapse the panel, which matches the collapsed
          // strip height. Clicks on the content below are ignored.
          if (e.getY() < 14) {
            collapse();
            if (e.isControlDown()) {
              fireCollapseAllEvent();
            }
          }
        }
      });
    mPanelExpanded.setAlignmentX(0);
    mPanelExpanded.setAlignmentY(0);
    
    mContentPanel = new JPanel(pLayoutManager);
    
    GridBagConstraints constr1 = new GridBagConstraints();
    constr1.anchor = GridBagConstraints.NORTHEAST;
    constr1.fill = GridBagConstraints.BOTH;
    constr1.gridwidth = GridBagConstraints.REMAINDER;
    constr1.weightx = 1.0;
    
    mPanelExpanded.add(mContentPanel, constr1);
    
    // Collapsed representation
    
    JPanel panelCollapsed = new JPanel();
    panelCollapsed.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "  " + pTitle + " "));
    // Unlike the expanded panel, a click anywhere on the collapsed strip expands it.
    panelCollapsed.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          expand();
          if (e.isControlDown()) {
            fireExpandAllEvent();
          }
        }
      });
    // All three sizes share a height of 14, so the strip never grows taller. Its width may range
    // from 100 to 1600.
    panelCollapsed.setPreferredSize(new Dimension(150, 14));
    panelCollapsed.setMaximumSize(new Dimension(1600, 14));
    panelCollapsed.setMinimumSize(new Dimension(100, 14));
    panelCollapsed.setAlignmentX(0);
    panelCollapsed.setAlignmentY(0);
    
    // The panel starts out expanded.
    mContainerCollapsed.setVisible(false);
    
    // Add elements
    mContainerCollapsed.add(expandButton);
    mContainerExpanded.add(collapseButton);
    if (pMoveable || pDetachable) {
      // Each container gets its own button panel because a component can have only one parent.
      mContainerCollapsed.add(createOverlayedButtonPanel(pMoveable, pDetachable, false));
      mContainerExpanded.add(createOverlayedButtonPanel(pMoveable, pDetachable, false));
    }
    mContainerCollapsed.add(panelCollapsed);
    mContainerExpanded.add(mPanelExpanded);
    
    GridBagConstraints globalCons = new GridBagConstraints();
    globalCons.gridwidth = GridBagConstraints.REMAINDER;
    globalCons.anchor = GridBagConstraints.NORTHWEST;
    globalCons.fill = GridBagConstraints.BOTH;
    globalCons.weightx = 1.0;
    globalCons.weighty = 1.0;
    
    // The constructor calls super.add because this class overrides add to forward to
    // mContentPanel. Both containers take a full row, and GridBagLayout skips the hidden one, so
    // the visible one gets all the space.
    super.setOpaque(false);
    super.add(mContainerExpanded, globalCons);
    super.add(mContainerCollapsed, globalCons);
  }
  
  /**
   * Wires each button type to its action. With Ctrl held, expand and collapse also notify all
   * listeners, and the move buttons move the panel all the way to the top or bottom.
   */
  private PanelHeaderButton createHeaderButton(PanelHeaderButtonType pType) {
    PanelHeaderButton button = new PanelHeaderButton(pType, ButtonDimension, ButtonTopInset);
    switch(pType) {
      case ExpandButton:
        button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              expand();
              if (e.isControlDown()) {
                fireExpandAllEvent();
              }
            }
          });
        button.setToolTipText("Expand panel, combine with [Ctrl] to expand all panels");
        break;
      case CollapseButton:
        button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              collapse();
              if (e.isControlDown()) {
                fireCollapseAllEvent();
              }
            }
          });
        button.setToolTipText("Collapse panel, combine with [Ctrl] to collapse all panels");
        break;
      case MoveUpButton:
        button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              moveUp(e.isControlDown());
            }            
          });
        break;
      case MoveDownButton:
        button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              moveDown(e.isControlDown());
            }            
          });
        break;
      case AttachButton:
        button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              attach(false);
            }            
          });
        break;
      case DetachButton:
        button.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
              detach();
            }            
          });
        break;
    }
    return button;    
  }
  
  /**
   * Lays out a transparent overlay. A stretching buffer on the left pushes the buttons to the top
   * right, and a second buffer on the next row absorbs the remaining height. The 1x1 preferred
   * size stops the overlay from enlarging the container's preferred size.
   */
  private JPanel createOverlayedButtonPanel(boolean pMoveable, boolean pDetachable, boolean pAttachable) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setPreferredSize(new Dimension(1, 1));
    panel.setOpaque(false);
    
    JPanel bufferPanel1 = new JPanel();
    bufferPanel1.setOpaque(false);
    
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.gridwidth = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    panel.add(bufferPanel1, constraints);
    
    constraints.anchor = GridBagConstraints.NORTHEAST;
    constraints.fill = GridBagConstraints.NONE;
    constraints.weightx = 0.0;
    constraints.insets = new Insets(0, 0, 0, 2);
    if (pMoveable) {
      panel.add(createHeaderButton(PanelHeaderButtonType.MoveUpButton), constraints);
      // The last button added must end the row. If only pMoveable is set, the down button ends it;
      // if pDetachable is also set, the detach button ends it instead.
      if (!(pDetachable || pAttachable)) {
        constraints.gridwidth = GridBagConstraints.REMAINDER;
      }
      panel.add(createHeaderButton(PanelHeaderButtonType.MoveDownButton), constraints);
    }
    if (pDetachable) {
      if (!pAttachable) {
        constraints.gridwidth = GridBagConstraints.REMAINDER;
      }
      panel.add(createHeaderButton(PanelHeaderButtonType.DetachButton), constraints);
    }
    if (pAttachable) {
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      panel.add(createHeaderButton(PanelHeaderButtonType.AttachButton), constraints);
    }
    
    JPanel bufferPanel2 = new JPanel();
    bufferPanel2.setOpaque(false);
    
    // At this point gridwidth is already REMAINDER, so this buffer sits alone on a new row. Its
    // weighty of 1 keeps the buttons at the top.
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    panel.add(bufferPanel2, constraints);
        
    panel.setAlignmentX(0);
    panel.setAlignmentY(0);
    
    return panel;
  }
  
  /**
   * Closing the window calls attach(true), so the panel returns in the collapsed state. The attach
   * button's overlay is added before detach adds mPanelExpanded, which keeps the button on top.
   */
  private JFrame createDetachedWindow() {
    JFrame w = new JFrame(mTitle);
    w.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent evt){
          attach(true);
        }
      });
    Container contentPane = w.getContentPane();
    OverlayLayout overlayLayoutDetachedWindow = new OverlayLayout(contentPane);
    contentPane.setLayout(overlayLayoutDetachedWindow);
    contentPane.add(createOverlayedButtonPanel(false, false, true));
    return w;
  }
  
  /*
   * Add methods to this collapsible panel which delegate
   * to the content pane
   */
  
  public Component add(Component comp) {
	  // Forwarding to the content panel puts callers' components inside the border rather than
	  // into this panel's own GridBagLayout.
	  return mContentPanel.add(comp);
  }
  
  public Component add(Component comp, int index) {
	  return mContentPanel.add(comp, index);
  }
  
  public void add(Component comp, Object constraints) { 
    mContentPanel.add(comp, constraints);
  }
  
  public Component add(String name, Component comp) { 
    return mContentPanel.add(name, comp);
  }
  
  public void add(Component comp, Object constraints, int index) { 
    mContentPanel.add(comp, constraints, index);
  }
  
  public void remove(Component comp) { 
    mContentPanel.remove(comp);
  }
  
  public void remove(int index) { 
    mContentPanel.remove(index);
  }
  
  public void removeAll() { 
    mContentPanel.removeAll();
  }
  
  /**
   * This is the inner panel that holds the forwarded children, not a root pane.
   */
  public JPanel getContentPane() {
    return mContentPanel;
  }
  
  public void setCollapsiblePanelContainer(CollapsiblePanelContainer pCollapsiblePanelContainer) {
    mCollapsiblePanelContainer = pCollapsiblePanelContainer;
  }
  
  public CollapsiblePanelContainer getCollapsiblePanelContainer() {
    return mCollapsiblePanelContainer;
  }
  
  public void setRedrawAncestor(Container pRedrawAncester) {
    mRedrawAncestor = pRedrawAncester;
  }
  
  public Container getRedrawAncestor() {
    return mRedrawAncestor;
  }

  public void	componentHidden(ComponentEvent e) {
    
  }
    
  public void	componentMoved(ComponentEvent e) {
    
  }
    
  public void	componentShown(ComponentEvent e) {
    
  }
  
  /**
   * A resize redraws the ancestor so that the enclosing layout adopts the new size.
   */
  public void	componentResized(ComponentEvent e) {
    if (mRedrawAncestor != null) {
      redraw(mRedrawAncestor);
    }
  }
  
  public boolean isCollapsed() {
    // The collapsed state is read from the visibility of the collapsed container, not from a
    // separate flag.
    return mContainerCollapsed.isVisible();
  }
  
  public void collapse() {
    if (mAttached) {
      mContainerExpanded.setVisible(false);
      mContainerCollapsed.setVisible(true);
      if (mRedrawAncestor != null) {
        redraw(mRedrawAncestor);  
      }
    }
  }
  
  public void expand() {
    if (mAttached) {
      mContainerCollapsed.setVisible(false);
      mContainerExpanded.setVisible(true);
      if (mRedrawAncestor != null) {
        redraw(mRedrawAncestor);  
      }
    }
  }
  
  private void moveUp(boolean pMoveToTop) {
    // The host container decides the new position. The redraw still runs even when no container is
    // set.
    if (mCollapsiblePanelContainer != null) {
      mCollapsiblePanelContainer.moveUp(this, pMoveToTop);
    }
    if (mRedrawAncestor != null) {
      redraw(mRedrawAncestor);  
    }
  }
  
  private void moveDown(boolean pMoveToBottom) {
    if (mCollapsiblePanelContainer != null) {
      mCollapsiblePanelContainer.moveDown(this, pMoveToBottom);
    }
    if (mRedrawAncestor != null) {
      redraw(mRedrawAncestor);  
    }
  }
  
  public boolean isDetached() {
    return !mAttached;
  }
  
  /**
   * Order matters here. The flag is cleared first, then the container removes this panel and
   * reports its position. The window is created once and reused on later detaches.
   */
  public void detach() {
    if (mAttached) {
      mAttached = false;
      
      if (mCollapsiblePanelContainer != null) {
        mLastAttachedPos = mCollapsiblePanelContainer.detach(this);
      }
      if (mRedrawAncestor != null) {
        redraw(mRedrawAncestor);
      }
      
      if (mDetachedWindow == null) {
        mDetachedWindow = createDetachedWindow();
      }
      
      // Adding mPanelExpanded to the window takes it out of mContainerExpanded, because Swing
      // gives a component only one parent.
      mDetachedWindow.getContentPane().add(mPanelExpanded);
      mDetachedWindow.pack();
      Dimension d = mDetachedWindow.getSize();
      // After pack, the window is enlarged by 40 pixels in width and 20 in height.
      mDetachedWindow.setSize(new Dimension(d.width + 40, d.height + 20));
      redraw(mDetachedWindow);
      mDetachedWindow.setVisible(true);
    }
  }
  
  /**
   * Expects detach to have run first, because it disposes the window that detach creates. The
   * panel is re-parented and reinserted at the stored position before the flag is set again.
   */
  public void attach(boolean pCollapsed) {
    mDetachedWindow.dispose();
    
    mContainerExpanded.add(mPanelExpanded);
    
    if (mCollapsiblePanelContainer != null) {
      mCollapsiblePanelContainer.attach(this, mLastAttachedPos);
    }
    mAttached = true;
    
    // collapse runs first so both containers reach a defined state now that mAttached is true. For
    // example, the attach button passes false and the panel ends up expanded, while closing the
    // window passes true and it stays collapsed.
    collapse();
    if (!pCollapsed) {
      expand();
    }
    
    if (mRedrawAncestor != null) {
      redraw(mRedrawAncestor);
    }
  }
  
  private static final void redraw(Component pComponent) {
    // invalidate followed by validate forces a fresh layout of the whole subtree, and repaint then
    // draws the result.
    pComponent.invalidate();
    pComponent.validate();
    pComponent.repaint();
  }
    
  public void addCollapsiblePanelListener(CollapsiblePanelListener pCollapsiblePanelListener) {
    if (mCollapsiblePanelListeners == null) {
      mCollapsiblePanelListeners = new WizSet<CollapsiblePanelListener>();
    }
    mCollapsiblePanelListeners.add(pCollapsiblePanelListener);
  }
  
  public boolean removeCollapsiblePanelListener(CollapsiblePanelListener pCollapsiblePanelListener) {
    if (mCollapsiblePanelListeners != null) {
      return mCollapsiblePanelListeners.remove(pCollapsiblePanelListener);
    }
    return false;
  }

  private void fireCollapseAllEvent() {
    // Ctrl-clicks on a detached panel do not reach the listeners.
    if (mAttached && mCollapsiblePanelListeners != null) {
      for (CollapsiblePanelListener cpl : mCollapsiblePanelListeners) {
        cpl.collapseAll();
      }
    }
  }
  
  private void fireExpandAllEvent() {
    if (mAttached && mCollapsiblePanelListeners != null) {
      for (CollapsiblePanelListener cpl : mCollapsiblePanelListeners) {
        cpl.expandAll();
      }
    }
  }
  
}
