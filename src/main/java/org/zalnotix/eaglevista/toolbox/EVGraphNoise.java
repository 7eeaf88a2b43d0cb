package org.zalnotix.eaglevista.toolbox;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.eaglevista.graph.SimpleEdge;
import org.zalnotix.eaglevista.graph.SimpleGraph;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizList;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.structures.WizSymSetMap;

/**
 ** A class for modifying {@link SimpleGraph} objects by adding a particular noise structure
 **
 **/
public class EVGraphNoise {

	/**
	 ** Identifiers for different ways of generating noise
	 **/
	public static enum NoiseType {
		
		/** Random removal and addition of edges */
		Random("erdos"),
		/** Reconnect edges in a way to increase the spoke structure */
		Spoke("spoke"),
		/** Random reassignment of the edge sources and targets */
		JaquesVanHelden("jvh"),
		/** Rewiring of edges which keeps the degree distribution */
		Rewiring_FixedDegreeDistribution("rewiring_fixedDD"),
		/** Random removal of edges */
		RemoveEdges("remEdges"),
		/** Random addition of edges */
		AddEdges("addEdges");
		
		private final String mID;
		
		private NoiseType(String pID) {
			mID = pID;
		}
		
		public final String ID() {
			return mID;
		}
		
		/**
		 ** Returns the NoiseType determined by {@link #ID()}
		 **
		 ** @param pNoiseTypeStr		String identifier indicating the noiseType
		 **
		 ** @return 		   				NoiseType with ID() equal to the parameter - or Random otherwise
		 **
		 **/
		public static final  NoiseType which(String pNoiseTypeStr){
			// A null or unknown identifier falls back to Random.
			if(pNoiseTypeStr != null)
				for(NoiseType nt: values()) {
					if(pNoiseTypeStr.equals(nt.mID)) {
						return nt;
					}
				}
			return Random;
		}
	}
	
	/**
	 ** adds noise to the specified level to the input graph by respecting all natural constraints 
	 ** of both the original graph and the noisy one, such as the number of nodes, the ratio between 
	 ** the amount of removed and added edges, the preservation of node labels.
	 **
	 ** @param <NT> 		Generic node type
	 ** @param <ET> 		Generic link type, must extend the interface {@link SimpleEdge} for {@link SimpleGraph}
	 **
	 ** @param pGraph  	Given graph for which to generate a noised version
	 ** @param pNoise  	Percentage of noise, in the [0,50] interval
	 ** @param pSymmetric  If True - half of the changed edges are removed, whereas the rest of them are added
	 **
	 ** @return 		   	The noisy graph instance
	 **
	 **/
	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> addNoise(SimpleGraph<NT, ET> pGraph, double pNoise, boolean pSymmetric) {
		
		// [0, 50]
		pNoise = Math.min(50, Math.max(0, pNoise));
		
		// add or remove random edges?
		Set<ET> edges = pGraph.getEdges();
		int numOfNodes = pGraph.getNodes().size();
		int numOfEdges = edges.size();
		// This counts free node pairs using the undirected maximum. For example, 10 nodes and 12
		// edges give 45 - 12 = 33.
		int numOfNotConnectedPairsOfNodes = (numOfNodes * (numOfNodes - 1)) / 2 - numOfEdges;
		
		// In the non-symmetric case the split between removal and addition is random for each
		// call.
		double removalCut  = pSymmetric ? .5 : new java.util.Random().nextDouble();
		
		/* note, the maximum number of edges differs based on the graph type and it depends on the number of nodes :
		 * For undirected:	|E| \in [0, |V| * (|V| - 1) / 2]
		 * For directed:	|E| \in [0, |V| * (|V| - 1)]	
		 */
		int basis = Math.min(numOfEdges, numOfNotConnectedPairsOfNodes);
		double num = (basis / 100.0) * pNoise;
		int numMinus = (int)Math.round(num * removalCut);
		int numPlus = (int)Math.round(num * (1 - removalCut));
		
		return addNoise(pGraph, edges, numMinus, numPlus);
	}

	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> addNoise(SimpleGraph<NT, ET> pGraph, int pMinus, int pPlus) {
		
		// add or remove random edges?
		Set<ET> edges = pGraph.getEdges();

		/* note, the maximum number of edges differs based on the graph type and it depends on the number of nodes :
		 * For undirected:	|E| \in [0, |V| * (|V| - 1) / 2]
		 * For directed:	|E| \in [0, |V| * (|V| - 1)]	
		 */
		int numOfNodes = pGraph.getNodes().size();
		int numOfEdges = edges.size();
		int numOfNotConnectedPairsOfNodes = (numOfNodes * (numOfNodes - 1)) / 2 - numOfEdges;
		
		// Removals are limited to half the existing edges and additions to half the free pairs,
		// which keeps both loops in the private method able to finish.
		pMinus = Math.min(numOfEdges / 2, Math.max(0, pMinus));
		pPlus = Math.min(numOfNotConnectedPairsOfNodes / 2, Math.max(0, pPlus));
		
		return addNoise(pGraph, pGraph.getEdges(), pMinus, pPlus);
	}
	
	/**
	 ** A low-level method for adding noise, used by the public addNoise methods
	 **
	 ** @param pEdges 		Given set of edges for which to generate a noised version
	 ** @param pMinus 		Number of edges to be removed
	 ** @param pPlus 		Number of edges to be added
	 **
	 **/
	private static <NT, ET extends SimpleEdge<NT>> EvGraph<String> addNoise(SimpleGraph<NT, ET> pGraph, Set<ET> pEdges, int pMinus, int pPlus) {
		
		// 1. create a random set of indices
		// 2. take the edges of the given graph in previous order and only keep those that are not in this set of indices
		double numberOfEdges = pEdges.size();
		
		EvGraph<String> noisyGraph = new EvGraph<String>(pGraph.getSource() + " +" + pMinus + "/" + pPlus + "Noise");
		List<String> nodeList = new WizList<String>(); 
		for(NT n: pGraph.getNodes()) {
			noisyGraph.addNode(new EvNode(n.toString()));
			nodeList.add(n.toString());
		}
		Set<Integer> indices = new WizSet<Integer>();
		Random random = new Random();
		// Draws distinct edge positions until pMinus are collected. pMinus must not exceed the
		// edge count.
		while(indices.size() < pMinus) {
			indices.add((int)(random.nextDouble() * numberOfEdges));
		}
		{
			int i = 0;
			// Positions follow the iteration order of getEdges(). Kept edges retain their
			// confidence, while added edges get confidence 1.
			for(ET e: pGraph.getEdges()) {
				if(!indices.contains(i++)) {
					noisyGraph.addEdge(noisyGraph.getNode(e.getSource().toString()), noisyGraph.getNode(e.getTarget().toString()), e.getConfidence());
				}
			}
		}

		// 3. create a list of random edges on the basis of nodes
		double numberOfNodes = nodeList.size();
		int k = 0;

		while (k < pPlus) {

			random = new Random();
			int index1 = (int) (random.nextDouble() * numberOfNodes);
			int index2 = (int) (random.nextDouble() * numberOfNodes);

			// Self-loops are skipped without counting.
			if (index1 == index2) {
				continue;
			}
			
			boolean added = noisyGraph.addEdge(noisyGraph.getNode(nodeList.get(index1)), noisyGraph.getNode(nodeList.get(index2)), 1);
			// Only edges that are actually new are counted, so drawing an existing pair leads to
			// another draw.
			if (added) {
				k++;
			}
		}
		System.out.printf("<II> Given Graph: %d/%d(%d)\tNoisy Graph: %d/%d\tChanges: -%d/+%d\n", (int)numberOfNodes, (int)numberOfEdges, (int)(numberOfNodes * (numberOfNodes - 1) / 2 - numberOfEdges), noisyGraph.getNodes().size(), noisyGraph.getEdges().size(), pMinus, pPlus);
		return noisyGraph;
	}

	/**
	 ** Adds noise to the given graph by increasing the number of spoke motifs
	 **
	 ** @param <NT>					Generic node type
	 ** @param <ET>					Generic link type, must extend the interface {@link SimpleEdge} for {@link SimpleGraph}
	 **
	 ** @param pGraph				Given graph for which to generate a noised version
	 ** @param pRewiring			the percentage of edges to be rewired with respect to the total number of edges 
	 **
	 **
	 ** @param pMaxTries			the number of failed rewiring trials upon which the process is stopped
	 **
	 ** @return					The noised version of the given graph, or null if the desired amount of rewiring was not reached
	 **/
	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> addSpokeNoise(SimpleGraph<NT, ET> pGraph, double pRewiring, int pMaxTries) {

		pRewiring = Math.min(50, Math.max(0, pRewiring)); // [0, 50]
		Set<ET> links = pGraph.getEdges();
		
		// the number of rewired edges represent a percentage from the number of links
		double reconns = links.size() / 100.0 * pRewiring;
		
		EvGraph<String> noisyGraph = new EvGraph<String>(pGraph.getSource() + " +" + pRewiring + "% SpokeNoise");
		for(NT n: pGraph.getNodes()) {
			noisyGraph.addNode(new EvNode(n.toString()));
		}
		SetMap<NT, NT> nbh = EvGraphToolBox.getNeighborhood(links);
		// edges whose endpoints both keep further neighbours of their own
		WizSymSetMap<NT> nbhA = new WizSymSetMap<NT>();
		// the remaining edges
		WizSymSetMap<NT> nbhB = new WizSymSetMap<NT>();
		for(ET e: links) {
			NT s = e.getSource();
			NT t = e.getTarget();
			// the neighbours of both endpoints without the other endpoint and without shared ones
			Set<NT> ns = new WizSet<NT>(nbh.get(s));
			Set<NT> nt = new WizSet<NT>(nbh.get(t));
			ns.remove(t);
			nt.remove(s);
			Set<NT> shared = new WizSet<NT>(ns);
			shared.retainAll(nt);
			ns.removeAll(shared);
			nt.removeAll(shared);
			// An edge goes to A only if both endpoints still have neighbours of their own after
			// excluding each other and any common neighbours. Only edges in A are ever moved.
			if(!ns.isEmpty() && !nt.isEmpty()) {
				nbhA.add(s, t);
			}
			else {
				nbhB.add(s, t);
			}
		}
		// No edge can be rewired, so null is returned.
		if(nbhA.isEmpty()) {
			return null;
		}
		Random random;
		WizSymSetMap<NT> _nbhA = nbhA;
		WizSymSetMap<NT> _nbhB = nbhB;
		int tryCount = 0, n = 0;
		do {
			// Each try starts again from fresh copies of the initial split.
			_nbhA = new WizSymSetMap<NT>(nbhA);
			_nbhB = new WizSymSetMap<NT>(nbhB);
			random = new Random();
			// create random couples
			// - find the neighborhood with the smaller degree
			// - remove from that neighborhood one random node
			// - assign that node to the neighborhood of the other neighborhood 
			n = 0;
			while(n < reconns) {
				// pick a random edge from A
				ArrayList<NT> nodes1 = new ArrayList<NT>(_nbhA.keySet());
				NT n1 = nodes1.get((int)(random.nextDouble() * nodes1.size()));
				ArrayList<NT> nodes2 = new ArrayList<NT>(_nbhA.get(n1));
				NT n2 = nodes2.get((int)(random.nextDouble() * nodes2.size()));
				// compare their degree
				Set<NT> nbh1B = _nbhB.get(n1);
				int s1 = _nbhA.get(n1).size() + (nbh1B == null ? 0 : nbh1B.size());
				Set<NT> nbh2B = _nbhB.get(n2);
				int s2 = _nbhA.get(n2).size() + (nbh2B == null ? 0 : nbh2B.size());
				// remove that edge from A
				_nbhA.remove(n1, n2);
				// node with the greater degree is first
				if(s2 > s1) { // swap
					NT h = n1;
					n1 = n2;
					n2 = h;
				}
				// remove n2 from the u-components of the SetMaps and reassign them to n1 
				
				// - remove from _nbhA the u-component
				Set<NT> nbh1A = _nbhA.remove_2(n2);
				if(nbh1A != null) {
					for(NT n3: nbh1A) {
						if(!n1.equals(n3)) {
							// If n1 is already linked to n3, the edge stays with n2 so that no
							// duplicate edge is created at the hub. Skipping n3 == n1 avoids a
							// self-loop.
							if(_nbhA.contains(n1, n3) || _nbhB.contains(n1, n3)) {
								_nbhA.add(n2, n3);
							}
							else {
								_nbhA.add(n1, n3);
							}
						}
					}
				}
				// - the same for the neighbours in _nbhB
				nbh2B = _nbhB.remove_2(n2);
				if(nbh2B != null) {
					for(NT n3: nbh2B) {
						if(!n1.equals(n3)) {
							if(_nbhA.contains(n1, n3) || _nbhB.contains(n1, n3)) {
								_nbhB.add(n2, n3);
							}
							else {
								_nbhB.add(n1, n3);
							}
						}
					}
				}
				// the original edge is now present in nbhB
				_nbhB.add(n1, n2);
				
				// count the original edges which are no longer present
				n = 0;
				for(NT m1: nbh.keySet()) {
					for(NT m2: nbh.get(m1)) {
						if(!(_nbhA.contains(m1, m2) || _nbhB.contains(m1, m2))) {
							++n;
						}
					}
				}
				n /= 2;
				if(_nbhA.isEmpty()) { // no point in continuing
					break;
				}
			}
		} while(!_nbhA.isEmpty() && (n > 1.1 * reconns || n < 0.9 * reconns) && ++tryCount < pMaxTries);
		// Returns null when even the last try is outside the 10% band.
		if(n > 1.1 * reconns || n < 0.9 * reconns) { // too many or too few edges
			return null;
		}
		// copy the graph
		for(NT n1: _nbhA.keySet()) {
			for(NT n2: _nbhA.get(n1)) {
				noisyGraph.addEdge(noisyGraph.getNode(n1.toString()), noisyGraph.getNode(n2.toString()), 1);
			}
		}
		for(NT n1: _nbhB.keySet()) {
			for(NT n2: _nbhB.get(n1)) {
				noisyGraph.addEdge(noisyGraph.getNode(n1.toString()), noisyGraph.getNode(n2.toString()), 1);
			}
		}
		System.out.printf("<II> Added spoke noise: %d (%f%%)\n", n, (n / (double)noisyGraph.getEdges().size()) * 100);
		return noisyGraph;
	}
	
	/**
	 ** Generates noise by placing the sources and the targets of the edges at random positions and pairing them anew
	 **
	 ** @param <NT>				Generic node type
	 **
	 ** @param <ET>				Generic link type, must extend the interface {@link SimpleEdge} for {@link SimpleGraph}
	 **
	 ** @param pGraph			Given graph for which to generate a noised version
	 **
	 ** @return					The noisy graph instance
	 **
	 **/
	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> addJaquesVanHeldenNoise(SimpleGraph<NT, ET> pGraph) {
		
		Set<ET> edges = pGraph.getEdges();
		int numOfEdges = edges.size();
		String [] sNodes = new String [numOfEdges];
		String [] tNodes = new String [numOfEdges];
		Random random = new Random();

		for (ET e: edges) {
			int index;
			do index = (int) (random.nextDouble() * numOfEdges); while (sNodes[index] != null);
			sNodes [index] = e.getSource().toString();
			// The target goes to the mirrored slot of the source's random slot. Both arrays
			// therefore fill completely, and each source is paired with the target of some other
			// edge. For example, with 4 edges, slot 1 for a source puts its target in slot 2.
			tNodes [numOfEdges-1-index] = e.getTarget().toString();
		}
		EvGraph<String> noisyGraph = new EvGraph<String>(pGraph.getSource() + " +JaquesvanHeldenNoise");
		
		for(int i = 0; i < numOfEdges; i++) {
			// Only nodes that occur in edges appear in the result.
			noisyGraph.addEdge(new EvNode(sNodes[i]), new EvNode(tNodes[i]), 1, true);
		}
		
		return noisyGraph;
	}

	/**
	 ** This rewiring algorithm keeps the degree distribution for a fixed number of edges  
	 **
	 ** @param <NT>						Generic node type
	 **
	 ** @param <ET>						Generic link type, must extend the interface {@link SimpleEdge} for {@link SimpleGraph}
	 **
	 ** @param pGraph					Given graph for which to generate a noised version
	 **
	 ** @param pFractionOfChangedEdges	The portion of edges which are changed in the [0,0.5] interval
	 **
	 ** @param pMaxTries				Maximum number of consecutive unsuccessful rewiring attempts
	 **
	 ** @param outSteps	 				The given array is filled - position 0 is the initial number of rewiring steps and position 1 is the actual number of performed rewiring steps. 
	 **
	 ** @return			 				The noisy graph instance
	 **
	 **/
	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> rewireNetworkObtainingDegreeDistr(SimpleGraph<NT, ET> pGraph, double pFractionOfChangedEdges, int pMaxTries, int[] outSteps) {
		
		Set<ET> edges = pGraph.getEdges();
		int numOfEdges = edges.size();
		String [] sNodes = new String [numOfEdges];
		String [] tNodes = new String [numOfEdges];
		SetMap<String, String> nbrhd1 = new WizSetMap<String, String>();
		SetMap<String, String> nbrhd2 = new WizSetMap<String, String>();

		// collect the edges with ordered endpoints
		{
			int k = 0;
			for(ET e: edges) {
				String n1 = e.getSource().toString();
				String n2 = e.getTarget().toString();
				// order the nodes to avoid duplicates
				if(n1.compareTo(n2) > 0) {
					String h = n1;
					n1 = n2;
					n2 = h;
				}
				nbrhd1.add(n1, n2);
				nbrhd2.add(n1, n2);
				sNodes[k] = n1;
				tNodes[k] = n2;
				k++;
			}
		}
		
		boolean [] state = new boolean[numOfEdges];
		
		int steps, j, maxTries2, unsuccessfulTries;
		maxTries2 = 10 * pMaxTries; // avoid infinite loop
		// Each step rewires two edges, so the step count is derived from the fraction of changed
		// edges. For example, 100 edges and a fraction of 0.2 give 100 / (2 / 0.2 - 1) / 2 = 5.56,
		// so 6 steps. A fraction of 0 makes 2 / 0 infinite in double arithmetic, which gives 0
		// steps.
		steps = (int) Math.round(numOfEdges / (2 / pFractionOfChangedEdges - 1) / 2);
		unsuccessfulTries = 0;
		// The loop stops after pMaxTries consecutive failed attempts, so outSteps[1] may end up
		// below outSteps[0].
		for (j = 0; j < steps && unsuccessfulTries < pMaxTries;) {
			// the number of tries for picking an edge is much higher than pMaxTries
			int i = 0, index1 = -1, index2;
			Random random =  new Random();
			
			while ( (index1 < 0 || state[index1]) && i < maxTries2) {
				index1 = (int) ((random.nextDouble()) * numOfEdges);
				i++;
			}
			if(index1 < 0 || state[index1]) { // not successful
				unsuccessfulTries++;
				continue;
			}
			i = 0;
			// pick a second edge different from the first and not yet rewired
			for ( index2 = index1; (index2 == index1 || state[index2]) && i < maxTries2;) {
				index2 = (int) (random.nextDouble() * numOfEdges);
				i++;
			}
			if(index2 == index1 || state[index2]) { // not successful
				unsuccessfulTries++;
				continue;
			}
			// ordered endpoint pairs of both possible swaps
			String s1 = sNodes[index1];
			String s2 = sNodes[index2];
			String t1 = tNodes[index1];
			String t2 = tNodes[index2];
			String s1t2_1 = s1.compareTo(t2) > 0 ? t2 : s1;
			String s1t2_2 = s1.compareTo(t2) > 0 ? s1 : t2;
			String s2t1_1 = s2.compareTo(t1) > 0 ? t1 : s2;
			String s2t1_2 = s2.compareTo(t1) > 0 ? s2 : t1;
			String s1s2_1 = s1.compareTo(s2) > 0 ? s2 : s1;
			String s1s2_2 = s1.compareTo(s2) > 0 ? s1 : s2;
			String t1t2_1 = t1.compareTo(t2) > 0 ? t2 : t1;
			String t1t2_2 = t1.compareTo(t2) > 0 ? t1 : t2;
			boolean distinct = (new WizSet<String>(new String[]{s1, s2, t1, t2}).size()) == 4;

			// first combination
			if (   (distinct 
					&& !nbrhd2.contains(s1t2_1, s1t2_2) && !nbrhd2.contains(s2t1_1, s2t1_2)
					&& !nbrhd1.contains(s1t2_1, s1t2_2) && !nbrhd1.contains(s2t1_1, s2t1_2))) {
				// switch
				tNodes[index1] = t2;
				tNodes[index2] = t1;
				// Each edge is rewired at most once, so at most numOfEdges / 2 steps can succeed.
				// The new pairs stored in the arrays are never looked up again.
				state[index1] = true;
				state[index2] = true;
				nbrhd2.remove(s1, t1);
				nbrhd2.remove(s2, t2);
				nbrhd2.add(s1t2_1, s1t2_2);
				nbrhd2.add(s2t1_1, s2t1_2);
				++j;
				unsuccessfulTries = 0;
			}
			// second combination
			else if ( (distinct
					&& !nbrhd2.contains(s1s2_1, s1s2_2) && !nbrhd2.contains(t1t2_1, t1t2_2)
					&& !nbrhd1.contains(s1s2_1, s1s2_2) && !nbrhd1.contains(t1t2_1, t1t2_2)) ) {
				// switch
				tNodes[index1] = s2;
				sNodes[index2] = t1;
				state[index1] = true;
				state[index2] = true;
				nbrhd2.remove(s1, t1);
				nbrhd2.remove(s2, t2);
				nbrhd2.add(s1s2_1, s1s2_2);
				nbrhd2.add(t1t2_1, t1t2_2);
				++j;
				unsuccessfulTries = 0;
			}
			else { // no switch
				unsuccessfulTries++;
			}
		}
			
		if(outSteps != null && outSteps.length >= 2) {
			outSteps[0] = steps;
			outSteps[1] = j; // actually performed increments
		}

		EvGraph<String> noisyGraph = new EvGraph<String>(pGraph.getSource() + " +RewiredObtainingDegreeDistr");
		for (int i = 0; i < numOfEdges; i++) {
			noisyGraph.addEdge(new EvNode(sNodes[i]), new EvNode(tNodes[i]), 1, true);
		}
		return noisyGraph;		
	}
	
	/**
	 ** Remove edges generates a graph having the desired noise level by specifying the percentage of edges which are maintained or removed from the original graph - based on the noise level
	 **
	 ** @param <NT>							Generic node type
	 **
	 ** @param <ET>							Generic link type, must extend the interface {@link SimpleEdge} for {@link SimpleGraph}
	 **
	 ** @param pGraph						Given graph for which to generate a noised version
	 **
	 ** @param pDesiredNoiseLevel	 		Specifies the noise level, representing the percentage of edges which are removed
	 **
	 ** @param pMaxTries					Maximum number of attempts to pick a not yet selected edge per step
	 **
	 ** @param outSteps	 					The given array is filled - position 0 is the desired number of selected edges and position 1 is the actual number of selected edges. 
	 **
	 ** @return			 					The noisy graph instance
	 **
	 **/
	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> removeEdges(SimpleGraph<NT, ET> pGraph, double pDesiredNoiseLevel, int pMaxTries, int[] outSteps) {
		
			
		Set<ET> edges = pGraph.getEdges();
		int numOfEdges = edges.size();
		String [] sNodes = new String [numOfEdges];
		String [] tNodes = new String [numOfEdges];

		// collect the endpoints of the edges
		{
			int k = 0;
			for(ET e: edges) {
				sNodes[k] = e.getSource().toString();
				tNodes[k] = e.getTarget().toString();
				k++;
			}
		}
				
		boolean [] state = new boolean[numOfEdges];		
		int steps, j;
		
		// for noise levels above 0.5 the kept edges are selected instead of the removed ones
		steps = (int) Math.round(numOfEdges * pDesiredNoiseLevel);
		// For levels above 0.5 the kept edges are selected instead of the removed ones, which
		// keeps the number of draws at or below half. For example, 100 edges at 0.8 select 20
		// edges to keep.
		if (pDesiredNoiseLevel > 0.5) {
			steps = numOfEdges - steps;
		}
		for(j = 0; j < steps; j++) {
			int i = 0, index;
			Random random =  new Random();
			
			for(index = -1; (index < 0 || state[index]) && i < pMaxTries;) {
				index = (int) ((random.nextDouble()) * numOfEdges);
				i++;
			}
			// A single step that exhausts pMaxTries ends the whole selection.
			if(index < 0 || state[index]) { // not successful
				break;
			}
			state[index] = true;
		}
			
		if(outSteps != null && outSteps.length >= 2) {
			outSteps[0] = steps;
			outSteps[1] = j; // actually performed increments
		}

		EvGraph<String> noisyGraph = new EvGraph<String>(pGraph.getSource() + " +RemovedEdgesNoise");
		for(int i = 0; i < numOfEdges; ++i) {
			// A marked edge is kept when the level is above 0.5 and removed otherwise.
			if((state[i] && pDesiredNoiseLevel > 0.5) || (!state[i] && pDesiredNoiseLevel <= 0.5)) {
				noisyGraph.addEdge(new EvNode(sNodes[i]), new EvNode(tNodes[i]), 1, true);
			}
		}
		return noisyGraph;		
	}
	
	/**
	 ** Add edges generates a graph having the desired noise level by computing the difference between the original number of edges and the eventually number of edges - based on the noise level
	 **
	 ** @param <NT>							Generic node type
	 **
	 ** @param <ET>							Generic link type, must extend the interface {@link SimpleEdge} for {@link SimpleGraph}
	 **
	 ** @param pGraph						Given graph for which to generate a noised version
	 **
	 ** @param pDesiredNoiseLevel	 		Specifies the noise level, representing the percentage of edges which are added
	 **
	 ** @param pMaxTries					Maximum number of consecutive attempts that hit an already existing edge
	 **
	 ** @param outSteps	 					The given array is filled - position 0 is the desired number of edges to be added and position 1 is the actual number of performed additions. 
	 **
	 ** @return			 					The noisy graph instance
	 **
	 **/
	public static <NT, ET extends SimpleEdge<NT>> EvGraph<String> addEdges(SimpleGraph<NT, ET> pGraph, double pDesiredNoiseLevel, int pMaxTries, int[] outSteps) {
			
		Set<NT> nodes = pGraph.getNodes();
		int numOfNodes = nodes.size();
		String [] nds = new String [numOfNodes];
		

		// collect the node labels
		{
			int k = 0;
			for(NT n: nodes) {
				nds[k] = n.toString();
				k++;
			}
		}
		
		Set<ET> edges = pGraph.getEdges();
		int numOfEdges = edges.size();		

		
		SetMap<String, String> nbrhd = new WizSetMap<String, String>();
		// collect the edges with ordered endpoints
		{
			for(ET e: edges) {
				String n1 = e.getSource().toString();
				String n2 = e.getTarget().toString();
				// order the nodes to avoid duplicates
				if(n1.compareTo(n2) > 0) {
					nbrhd.add(n2, n1);
				}
				else {
					nbrhd.add(n1, n2);
				}
			}
		}
		
		int steps, j, unsuccessfulTries;
		
		// The number of additions is chosen so that the new edges make up the given fraction of
		// the final edge count. For example, 100 edges and a level of 0.2 give 100 / (1 / 0.2 - 1)
		// = 25, and 25 / 125 = 0.2. A level of 0 gives 0 steps.
		steps = (int) Math.round(numOfEdges / ((1 / pDesiredNoiseLevel) - 1));
		unsuccessfulTries = 0;
		for(j = 0; j < steps && unsuccessfulTries < pMaxTries; ) {
			int index1;
			int index2;
			Random random =  new Random();
			
			index1 = (int) (random.nextDouble() * numOfNodes);
			// pick a second node different from the first
			for ( index2 = index1; index2 == index1;) {
				index2 = (int) (random.nextDouble() * numOfNodes);
			}
			String s1 = nds [index1];
			String s2 = nds [index2];
			if (s1.compareTo(s2) > 0){
				String temp = s1;
				s1 = s2; s2 = temp;
			}
			// Pairs are checked in ordered form, matching how they were stored.
			if(nbrhd.contains(s1, s2)) { // edge already exists
				unsuccessfulTries++;
			}
			else {
				nbrhd.add(s1, s2);
				++j;
				unsuccessfulTries = 0;
			}
		}
			
		if(outSteps != null && outSteps.length >= 2) {
			outSteps[0] = steps;
			outSteps[1] = j; // actually performed increments
		}

		// transform the set to a graph
		EvGraph<String> noisyGraph = new EvGraph<String>(pGraph.getSource() + " +AddedEdgesNoise");
		for(String n1: nbrhd.keySet()) {
			for(String n2: nbrhd.get(n1)) {
				noisyGraph.addEdge(new EvNode(n1), new EvNode(n2), 1, true);
			}
		}	
		return noisyGraph;		
	}	
	
	/**
	 ** Returns the amount of noise in the noisy graph as compared to the given graph as a fraction of the given one from the [0,1] interval
	 **
	 ** @param <NT> 		Generic node type
	 ** @param <ET> 		Generic link type, must extend the interface {@link SimpleEdge} for {@link SimpleGraph}
	 **
	 ** @param pGraph  				Given graph for which to generate a noised version
	 ** @param pNoisyGraph			Noisy graph
	 ** @param outEdgesRemovedAndAdded  	The given array is filled in its first three positions by [num. of edges removed from the first graph], [the number of common edges between the two graphs, that is not removed from the first] and [num. of added edges]
	 **
	 ** @return 		   			A value from the [0,1] interval denoting the amount of noise in the noisy graph
	 **
	 **/
	public static final <NT, ET extends SimpleEdge<NT>> double calcAmountOfNoise(SimpleGraph<NT, ET> pGraph, SimpleGraph<NT, ET> pNoisyGraph, int[] outEdgesRemovedAndAdded) {
		
		Set<ET> edges1 = pGraph.getEdges();
		Set<ET> edges2 = pNoisyGraph.getEdges();
		int numOfRemovedEdges = 0;
		for(ET e : edges1) {
			// Removed edges are found through the edge type's equality.
			if(!edges2.contains(e)) {
				++numOfRemovedEdges;
			}
		}
		
		int numOfCommonEdges = edges1.size() - numOfRemovedEdges;
		int numOfAddedEdges = edges2.size() - numOfCommonEdges;

		if(outEdgesRemovedAndAdded != null && outEdgesRemovedAndAdded.length >= 3) {
			outEdgesRemovedAndAdded[0] = numOfRemovedEdges;
			outEdgesRemovedAndAdded[1] = numOfCommonEdges;
			outEdgesRemovedAndAdded[2] = numOfAddedEdges;
		}
		// The changed edges are divided by the size of the union of both edge sets. For example,
		// 100 edges with 10 removed and 15 added give 25 / 115 ≈ 0.217.
		return (((double)numOfRemovedEdges + (double)numOfAddedEdges) / ((double)edges1.size() + (double)numOfAddedEdges));
	}

}
