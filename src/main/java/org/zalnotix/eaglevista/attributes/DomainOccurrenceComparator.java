/*
 * Orders domain occurrences by descending frequency, then descending power-node size, and never
 * reports two as equal, so sorted sets keep all.
 */
package org.zalnotix.eaglevista.attributes;

import java.util.Comparator;

public class DomainOccurrenceComparator implements Comparator<DomainOccurrence>{

	@Override
	public int compare (DomainOccurrence pPM1, DomainOccurrence pPM2) {
		
		int c = -pPM1.getFrequency().compareTo(pPM2.getFrequency());
		if (c==0)
			c = -pPM1.getSizeOfPN().compareTo(pPM2.getSizeOfPN());
		if (c==0)
			c = 1;
		
		return c;
	}

}
