/*
 * Orders nodes by how many leaf descendants each has, putting larger counts first.
 */
package org.zalnotix.eaglevista.toolbox;

import java.util.Comparator;

import org.zalnotix.eaglevista.graph.Node;

public class PowernodeSizeComparator implements Comparator<Node<?>> {

	@SuppressWarnings("boxing")
	@Override
	public int compare(Node<?> n1, Node<?> n2) {
		int l1, l2;
		// Negating the comparison sorts descending: counts 5 and 3 give -1, so the first node
		// comes first.
		int c = -(new Integer(l1 = n1.getLeafDescendants().size())).compareTo(l2 = n2.getLeafDescendants().size());
		// When the counts are equal, l1 >= l2 holds, so this returns 1 and never 0.
		return c != 0 ? c : l1 >= l2 ? 1 : -1;
	}
	
}
