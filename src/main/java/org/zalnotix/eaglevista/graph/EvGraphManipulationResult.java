/*
 * Reports the outcome of a graph edit: which Operation was tried, whether it succeeded, an
 * optional Reason and an optional object tied to it. No setters exist, so a result cannot change
 * after it is built. toString prints all four fields.
 */
package org.zalnotix.eaglevista.graph;

public class EvGraphManipulationResult {

	public enum Operation {
		AddingNode, AddingPowerNode,
		AddingEdge, AddingPowerEdge, AddingReflexivePowerEdge,
		RemovingNode, RemovingPowerNode,
		RemovingEdge, RemovingPowerEdge
	}
	
	public enum Reason {
		BadArgument, NotAllSubelementsExist, OperationError, NotANewElement, SizeError, ReflexivEdge,
		NotBothNodesExist, PartOfAPoweredge, CannotAddBothNodes, NotAPowernode, NotAClique, NotAPoweredge,
		InterlockingPoweredge, NotABiclique,	ElementDidNotExist, OptionNotImplementedYet
	}
	
	private boolean mSucceeded;
	private Operation mOperation;
	private Reason mReason;
	private Object mObject;
	
	/**
	 * These two success constructors leave mReason null, so a non-null reason comes only from the
	 * constructors that take pSucceeded.
	 */
	public EvGraphManipulationResult(Operation pOperation) {
		mSucceeded = true;
		mOperation = pOperation;
		mReason = null;
		mObject = null;
	}
	
	public EvGraphManipulationResult(Operation pOperation, Object pObject) {
		mSucceeded = true;
		mOperation = pOperation;
		mReason = null;
		mObject = pObject;
	}
	
	/**
	 * Nothing ties pSucceeded to pReason, so any combination can be passed, including a null
	 * reason.
	 */
	public EvGraphManipulationResult(boolean pSucceeded, Operation pOperation, Reason pReason) {
		mSucceeded = pSucceeded;
		mOperation = pOperation;
		mReason = pReason;
		mObject = null;
	}
	
	public EvGraphManipulationResult(boolean pSucceeded, Operation pOperation, Reason pReason, Object pObject) {
		mSucceeded = pSucceeded;
		mOperation = pOperation;
		mReason = pReason;
		mObject = pObject;
	}
	
	public String toString() {
		return new StringBuilder("[hasSucceeded=").append(mSucceeded).
				append(",Operation=").append(mOperation).
				append(",Reason=").append(mReason).
				append(",Object=").append(mObject).append("]").toString();
	}
	
	public boolean hasSucceeded() { return mSucceeded; }
	public Operation getOperation() { return mOperation; }
	/**
	 * Returns null for results built by the first two constructors.
	 */
	public Reason getReason() { return mReason; }
	public Object getObject() { return mObject; }
}
