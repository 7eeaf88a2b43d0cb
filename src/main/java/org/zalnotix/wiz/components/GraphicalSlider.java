package org.zalnotix.wiz.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Slider selecting an interval that is drawn by different background color.<br>
 * Slider selects <code>[ mLeft, mRight )</code> interval at the first run.
 * User can change sides of interval by mouse dragging, optionally locked
 * to ticks. Inverting of opaque/transparent areas is available by mouse
 * press on the invert button in the top right corner.<br>
 * Registered listeners are notified when interval is changed.
 */

public class GraphicalSlider extends JPanel implements MouseListener, MouseMotionListener, ImageObserver {

	private static final long serialVersionUID = -6943570757294905787L;

	private static final Color BGColor = Color.WHITE;
	private static final Color OpaqueIntervalColor = new Color(193,193,255);
	private static final Color IntervalBorderColor = new Color(0,0,255);
	private static final Color InvertButtonColor = new Color(154,154,255);
	private static final int InvertionImgWidth = 15; // of the invert button
	private static final int InvertionImgHeight = 14; // of the invert button
	
	private enum Side { Left, Right, LeftAndRight, None }

	
	private Set<GraphicalSliderListener> mListeners = new HashSet<GraphicalSliderListener>();

	private double mLeft = 0.0; // inclusive
	private double mRight = 1.0; // exclusive
	private boolean mExclusion = false; // initially, area within [mLeft,mRight] is included
	private double mTickedLeft = 0.0; // inclusive
	private double mTickedRight = 1.0; // exclusive
	private Side mDraggedSide = Side.None;
	private double mRef; // used in LeftAndRight drags 
	private DynamicImage mFGImage; // foreground picture
	private boolean mRepaintNecessary = false;
	
	private boolean mHasTicks;
	private int mNumberOfTicks;
	private double mTickWidth; // = 1 / NumberOfTicks	

	// tick difference kept between both sides while dragging them together,
	// 0 while dragging a single side
	private int mTickDiff; 	

	/**
	 * @param pPreferredHeight preferred height of the slider
	 * @param pForegroundImage image that can be used as static foreground
	 * for the whole area of this slider 
	 * @param pNumberOfTicks zero or less deactivates locking to ticks
	 */
	public GraphicalSlider(int pPreferredHeight, DynamicImage pForegroundImage, int pNumberOfTicks) {
		
		super.setPreferredSize(new Dimension(super.getHeight(), pPreferredHeight));
		super.addMouseListener(this);
		super.addMouseMotionListener(this);
		
		setForegroundImage(pForegroundImage, pNumberOfTicks);
	}

	/** Slider without foreground image and ticks */
	public GraphicalSlider(int pPreferredHeight) {
		this(pPreferredHeight, null, 0);
	}

	@Override
	public void paint(Graphics g) {
		
		super.paint(g);
			
		int compH = getHeight();
		int compW = getWidth();
		final Insets insets = super.getInsets();
		final int x = insets.left;
		final int y = insets.top;
		final int h = compH - y - insets.bottom;
		final int w = compW - x - insets.right;
		int wi = w - 1;
		int left = 0; // absolute position of slider's left border
		int right = 0; // absolute position of slider's right border	

		if (mHasTicks) {

			// Adding 0.5 to round properly.
			left = (int)(wi * mTickedLeft + 0.5);
			right = (int)(wi * mTickedRight + 0.5);
		} else {

			// Without ticks the raw sides may lie outside [0,1], so the pixel positions are
			// clamped to [0, wi].
			left = (mLeft <= 0.0 ? 0 : (int)(wi * mLeft + 0.5));
			right = (mRight <= 0.0 ? 0 : (int)(wi * mRight + 0.5));
			left = (left > wi ? wi : left);
			right = (right > wi ? wi : right);
		}	

		// Slider background	
		g.setColor(mExclusion ? OpaqueIntervalColor : BGColor);
		g.fillRect(x, y, w, h);

		// Slider opaque interval
		if (mLeft < mRight) {

			g.setColor(OpaqueIntervalColor);
			g.fillRect(x+left, y, right-left, h);
		} else if (mLeft > mRight) {

			g.setColor(BGColor);
			g.fillRect(x+right, y, left-right, h);
		}

		// Draw the foreground
		if (mFGImage != null) {

			mFGImage.paint(g, x, y, w, h);
		}

		// Draw moving arrows for all positions of dragging
		if (mDraggedSide != Side.None) {

			final int cY = (int)(y + 0.5 * h + 0.5);
			int cX = 0;
			
			switch (mDraggedSide) {
			case Left:
				cX = x+left;
				break;
			case Right:
				cX = x+right;
				break;
			case LeftAndRight:
				cX = (int)(x+left+0.5*(right-left)+0.5);
				break;
			}
			drawMoveArrow(g, cX, cY, IntervalBorderColor);
		}

		// Paint the invert button in the top right corner
		drawInvertButton(g, x+w, y, 5, 7, InvertButtonColor);

		g.setColor(IntervalBorderColor);
		g.drawLine(x+left, y, x+left, y+h-1);
		g.drawLine(x+right, y, x+right, y+h-1);
	}

	@Override
	public void mousePressed(MouseEvent e) {

		final double mX = e.getX();
		final double mY = e.getY();
		final int w = getWidth();
		final Insets insets = super.getInsets();

		// A press on the invert button swaps the sides and flips exclusion. Listeners are notified
		// even though no drag happens.
		if (mY < insets.top + InvertionImgHeight && mX > w - insets.right - InvertionImgWidth) {
			double h = mLeft;
			mLeft = mRight;
			mRight = h;
			h = mTickedLeft;
			mTickedLeft = mTickedRight;
			mTickedRight = h;
			mExclusion = !mExclusion;
			mDraggedSide = Side.None;
			repaint();
			mRepaintNecessary = false;
			notifyListeners_intervalChanged();
		} else {

			// The mouse x is mapped to 0..1 over the inner width minus one, the same wi used by
			// paint. With width 101 and no insets, x = 50 gives 0.5. Presses outside the inner
			// width give values outside [0,1].
			final double mouse = (double)(e.getX() - insets.left) / (w - insets.left - insets.right - 1);
			final double dLeft = Math.abs(mouse-mTickedLeft);
			final double dRight = Math.abs(mouse-mTickedRight);
			final double dInterval = Math.abs(mTickedLeft-mTickedRight)/3;
			final double h = Math.abs(dLeft-dRight);

			// Both sides move together when the distances to them differ by less than a third of
			// the interval. An exact tie is excluded and falls through to the single-side rules.
			if (h > 0 && h < dInterval) {

				// the mouse is near the middle of the interval,
				// both sides are dragged

				mDraggedSide = Side.LeftAndRight;
				mRef = mouse;
				updateTickInterval();
			} else if (dLeft < dRight || (dLeft == dRight && mExclusion != (mouse < mTickedLeft)) ) {

				// assigning the leftward side:
				// 1. distance to the left is smaller,
				// or
				// 2. they are of the same distance and the exclusion state
				//    differs from the mouse being leftward of the left side
				mLeft = mouse;
				// The undragged side is reset to its snapped value, so leftover unsnapped input
				// cannot move it.
				mRight = mTickedRight;
				mDraggedSide = Side.Left;
				mTickDiff = 0;
			} else {

				// otherwise at the rightward side
				mRight = mouse;
				mLeft = mTickedLeft;
				mDraggedSide = Side.Right;
				mTickDiff = 0;
			}

			boolean updated = updateTickedBorders();
			repaint();
			mRepaintNecessary = false;

			if (updated) {

				notifyListeners_intervalChanged();
			}
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {

		if (this.mDraggedSide == Side.None) {

			return;
		}

		final int w = getWidth();
		final double mouse = (double)(e.getX() - getInsets().left) / (w - getInsets().left - getInsets().right - 1);

		switch (mDraggedSide) {
		case Left:

			mLeft = mouse > 1.0 ? 1.0 : (mouse < 0.0 ? 0.0 : mouse);
			break;
		case Right:

			mRight = mouse > 1.0 ? 1.0 : (mouse < 0.0 ? 0.0 : mouse);
			break;
		case LeftAndRight:

			// Both sides shift by the mouse movement since the last event without clamping, so
			// their spacing is kept. updateTickedBorders clamps the results.
			double d = mouse - mRef;
			mLeft += d;
			mRight += d;
			mRef = mouse;
			break;
		}

		boolean updated = updateTickedBorders();

		if (updated) {

			repaint();
			mRepaintNecessary = false;
			notifyListeners_intervalChanged();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {

		mDraggedSide = Side.None;
		repaint();
		mRepaintNecessary = false;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}
	
	@Override
	public void mouseEntered(MouseEvent e) {}
	
	@Override
	public void mouseExited(MouseEvent e) {}
	
	@Override
	public void mouseMoved(MouseEvent e) {}

	public double getLeft() {

		return mTickedLeft;
	}

	public double getRight() {

		return mTickedRight;
	}

	public void setInterval(double pLeft, double pRight) {

		// trim in repaint then
		mLeft = pLeft;
		mRight = pRight;
		mTickDiff = 0;

		boolean updated = updateTickedBorders();

		if (updated) {

			repaint();
			mRepaintNecessary = false;
			notifyListeners_intervalChanged();
		}
	}

	public void setForegroundImage(DynamicImage pImage, int pNumberOfTicks) {

		mFGImage = pImage;
		mRepaintNecessary = true;
		setNumberOfTicks(pNumberOfTicks);
	}
	
	public void setNumberOfTicks(int pNumberOfTicks) {

		if (pNumberOfTicks > 0) {

			mNumberOfTicks = pNumberOfTicks;
			mHasTicks = true;
			mTickWidth = 1.0 / mNumberOfTicks;
			updateTickInterval(); // needs initialized mTickWidth above
		} else {

			mNumberOfTicks = 0;
			mHasTicks = false;
		}

		boolean updated = updateTickedBorders();

		// mRepaintNecessary forces a repaint and a notification after a new foreground image, even
		// when the borders did not move.
		if (updated || mRepaintNecessary) {

			repaint();
			mRepaintNecessary = false;
			notifyListeners_intervalChanged();
		}
	}
	
	private void updateTickInterval() {
		
		// Counts the ticks between the sides so they keep that distance while dragged together.
		// With 10 ticks, 0.22 and 0.58 give 6 - 2 = 4. Different sides that round to the same tick
		// get 1 or -1, so they never merge.
		mTickDiff = (int)(Math.round(mRight/mTickWidth) - Math.round(mLeft/mTickWidth));
		if (mTickDiff == 0 && mLeft != mRight) {

			mTickDiff = (mRight > mLeft ? 1 : -1);
		}
	}
	
	/**
	 * Returns true only when a ticked side or the exclusion flag changed; callers repaint and
	 * notify only then. When mTickDiff is nonzero, the side nearer a tick snaps and the other is
	 * placed mTickDiff ticks from it.
	 */
	private boolean updateTickedBorders() {

		double oldLeft = mTickedLeft;
		double oldRight = mTickedRight;
		boolean oldExclusion = mExclusion;

		if (mHasTicks) {

			// Let's recognize which side is closer to a tick
			// and push the other side to retain the tick difference.
			double leftF = mLeft / mTickWidth;
			double rightF = mRight / mTickWidth;
			long leftTick = Math.round(leftF);
			long rightTick = Math.round(rightF);
			
			if (mTickDiff != 0) {

				double leftD = Math.abs(leftF - leftTick);
				double rightD = Math.abs(rightF - rightTick);

				if (rightD < leftD) {

					// push left
					leftTick = rightTick - mTickDiff;
				} else {

					// push right
					rightTick = leftTick + mTickDiff;
				}
			}

			mTickedLeft = leftTick * mTickWidth;
			mTickedRight = rightTick * mTickWidth;
		} else {

			mTickedLeft = mLeft;
			mTickedRight = mRight;
		}

		// exclusion follows the order of the sides, unchanged if they are equal
		mExclusion = (mLeft != mRight ? mLeft > mRight : mExclusion);
		
		// Raw sides may lie outside [0,1], for example after a LeftAndRight drag; only the ticked
		// values are clamped.
		mTickedLeft = (mTickedLeft < 0.0 ? 0.0 : (mTickedLeft > 1.0 ? 1.0 : mTickedLeft));
		mTickedRight = (mTickedRight < 0.0 ? 0.0 : (mTickedRight > 1.0 ? 1.0 : mTickedRight));			

		if (mTickedLeft == oldLeft && mTickedRight == oldRight && mExclusion == oldExclusion) {

			return false;
		}

		return true;
	}
	
	public void notifyListeners_intervalChanged() {

		for (GraphicalSliderListener l : mListeners) {

			l.intervalChanged(mTickedLeft, mTickedRight, mExclusion);
		}		
	}

	public void addGraphicalSliderListener(GraphicalSliderListener pListener) {

		mListeners.add(pListener);
	}
	
	public void remGraphicalSliderListener(GraphicalSliderListener pListener) {

		mListeners.remove(pListener);
	}
		
	
	private static void drawMoveArrow(Graphics pGraphics, int pXmiddle, int pYmiddle, Color pColor) {

		// The polygon spans x 0..22 with its tips at y 3, so these offsets centre it on the given
		// point.
		final int x = pXmiddle - 11;
		final int y = pYmiddle - 3;
		pGraphics.translate(x, y);
		pGraphics.setColor(pColor);
		// Drawing the left-and-right moving arrows cursor
		final int xPoints[] = new int[11];
		xPoints[1] = xPoints[2] = 8;
		xPoints[3] = xPoints[4] = 14;
		xPoints[5] = 22;
		xPoints[6] = 14;
		xPoints[7] = xPoints[8] = 8;
		xPoints[9] = 8;
		final int yPoints[] = new int[11];
		yPoints[0] = 3;
		yPoints[1] = 6;
		yPoints[2] = yPoints[3] = 4;
		yPoints[4] = 6;
		yPoints[5] = 3;
		yPoints[7] = yPoints[8] = 2;
		yPoints[10] = 3;
		pGraphics.drawPolygon(xPoints, yPoints, 10);
		pGraphics.translate(-x, -y);
	}
	
	/**
	 * With 5x7 squares the button is 15 by 14, matching InvertionImgWidth and InvertionImgHeight,
	 * which mousePressed uses as the hit area.
	 */
	private static void drawInvertButton(Graphics pGraphics, int pXright, int pYtop, int pSqrWidth, int pSqrHeight, Color pColor) {

		// Painting button (3 squares)
		final int w1 = pSqrWidth;
		final int w2 = w1 << 1;
		final int w3 = w1 + w2;
		final int h1 = pSqrHeight;
		final int h2 = h1 << 1;
		final int x = pXright - w3;
		pGraphics.translate(x, pYtop);
		pGraphics.setColor(pColor);
		// lines
		pGraphics.drawRect(0, 0, w3 - 1, h2 - 1);
		// smaller inner left square
		pGraphics.fillRect(1, 1, w1-1, h1-1);
		// smaller inner lower-middle square
		pGraphics.fillRect(w1, h1, w1, h1-1);
		// smaller inner right square
		pGraphics.fillRect(w2, 1, w1-1, h1-1);
		pGraphics.translate(-x, -pYtop);
	}
}
