/*
 * Callback interface for a layout arranger to report changed coordinates and algorithm state
 * changes, and to request a redraw.
 */
package org.zalnotix.eaglevista.graph;

import java.util.EventListener;

import org.zalnotix.eaglevista.OogListener;

public interface OogPGArrangerListener extends EventListener, OogListener{

	public void onCoordinatesModified(int[] idxs, int[] coords);
	
	public void onLayoutAlgorithmStateChanged(OogPGArranger.PGArrangerState state);
	
	public void forceRedraw();
}
