package org.zalnotix.eaglevista.toolbox;

import java.util.Comparator;

public class ClusterMatchingComparator implements Comparator<ClusterMatching> {

	public enum CompareBy {
		ValueAinB, ValueBinA, Product, JaccardIndex, F1Score
	}

	private CompareBy mCompareBy;

	public ClusterMatchingComparator(CompareBy pCompareBy) {
		mCompareBy = (pCompareBy == null) ? CompareBy.JaccardIndex : pCompareBy;
	}

	@Override
	public int compare(ClusterMatching pPM1, ClusterMatching pPM2) {
		switch (mCompareBy) {
			case ValueAinB: {
				int c = -pPM1.getValueAinB().compareTo(pPM2.getValueAinB());
				if (c == 0) {
					c = -pPM1.getJaccardIndex().compareTo(pPM2.getJaccardIndex());
				}
				if (c == 0) {
					c = -pPM1.getF1Score().compareTo(pPM2.getF1Score());
				}
				if (c == 0) {
					c = -pPM1.getValueBinA().compareTo(pPM2.getValueBinA());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNA().compareTo(pPM2.getSizeOfPNA());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNB().compareTo(pPM2.getSizeOfPNB());
				}
				if (c == 0) {
					c = +1;
				}
				return c;
			}
			case ValueBinA: {
				int c = -pPM1.getValueBinA().compareTo(pPM2.getValueBinA());
				if (c == 0) {
					c = -pPM1.getJaccardIndex().compareTo(pPM2.getJaccardIndex());
				}
				if (c == 0) {
					c = -pPM1.getF1Score().compareTo(pPM2.getF1Score());
				}
				if (c == 0) {
					c = -pPM1.getValueAinB().compareTo(pPM2.getValueAinB());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNB().compareTo(pPM2.getSizeOfPNB());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNA().compareTo(pPM2.getSizeOfPNA());
				}
				if (c == 0) {
					c = +1;
				}
				return c;
			}
			case Product: {
				int c = -pPM1.getProduct().compareTo(pPM2.getProduct());
				if (c == 0) {
					c = -pPM1.getJaccardIndex().compareTo(pPM2.getJaccardIndex());
				}
				if (c == 0) {
					c = -pPM1.getF1Score().compareTo(pPM2.getF1Score());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNA().compareTo(pPM2.getSizeOfPNA());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNB().compareTo(pPM2.getSizeOfPNB());
				}
				if (c == 0) {
					c = -pPM1.getValueAinB().compareTo(pPM2.getValueAinB());
				}
				if (c == 0) {
					c = -pPM1.getValueBinA().compareTo(pPM2.getValueBinA());
				}
				if (c == 0) {
					c = +1;
				}
				return c;
			}
			case JaccardIndex: {
				int c = -pPM1.getJaccardIndex().compareTo(pPM2.getJaccardIndex());
				if (c == 0) {
					c = -pPM1.getF1Score().compareTo(pPM2.getF1Score());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNA().compareTo(pPM2.getSizeOfPNA());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNB().compareTo(pPM2.getSizeOfPNB());
				}
				if (c == 0) {
					c = -pPM1.getValueAinB().compareTo(pPM2.getValueAinB());
				}
				if (c == 0) {
					c = -pPM1.getValueBinA().compareTo(pPM2.getValueBinA());
				}
				if (c == 0) {
					c = +1;
				}
				return c;
			}
			case F1Score: {
				int c = -pPM1.getF1Score().compareTo(pPM2.getF1Score());
				if (c == 0) {
					c = -pPM1.getJaccardIndex().compareTo(pPM2.getJaccardIndex());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNA().compareTo(pPM2.getSizeOfPNA());
				}
				if (c == 0) {
					c = -pPM1.getSizeOfPNB().compareTo(pPM2.getSizeOfPNB());
				}
				if (c == 0) {
					c = -pPM1.getValueAinB().compareTo(pPM2.getValueAinB());
				}
				if (c == 0) {
					c = -pPM1.getValueBinA().compareTo(pPM2.getValueBinA());
				}
				if (c == 0) {
					c = +1;
				}
				return c;
			}
			default: {
				return 1;
			}
		}
	}
}
