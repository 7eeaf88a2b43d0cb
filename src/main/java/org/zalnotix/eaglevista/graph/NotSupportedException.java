/*
 * Unchecked error for operations a type does not support. As an Error it escapes catch(Exception)
 * blocks, and every message starts with one fixed prefix.
 */
package org.zalnotix.eaglevista.graph;

public class NotSupportedException extends Error {
	private static final long serialVersionUID = 1L;

	public NotSupportedException(){
		super("Oparation not supported on this type!");
	}
	
	public NotSupportedException(String pMessage){
		super(new StringBuilder("Oparation not supported on this type!\n")
						.append(pMessage).toString());
	}
}
