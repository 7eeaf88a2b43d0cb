package org.zalnotix.eaglevista.test;

import java.io.File;
import java.util.ArrayList;

import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.eaglevista.io.GraphFileReader3;
import org.zalnotix.eaglevista.io.ParsedGraphProperties;
import org.zalnotix.eaglevista.io.TestToolbox_ExampleGraphs;

public class TestGraphs {

	/** TEST FILES. **/
	public static String[] mPaths = new String[] { "testGraph1.bbl",
	                                              "testGraph2a.bbl",
	                                              "testGraph2b.bbl",
	                                              "testGraph3.bbl",
	                                              "testGraph4.bbl"
	};

	/** TEST GRAPHS. **/
	public static ArrayList<IntGraphAccess<String>> mGraphs = new ArrayList<IntGraphAccess<String>>(mPaths.length);
	public static ParsedGraphProperties[] mProps = new ParsedGraphProperties[mPaths.length];
	public static int mN = TestGraphs.mPaths.length;
	static {
		for (int i = 0; i < mN; i++) {
			File f = TestToolbox_ExampleGraphs.getResourceFile(TestGraphs.class, mPaths[i]);
			mGraphs.add(GraphFileReader3.<String> loadGraph(f, true));
			mProps[i] = new ParsedGraphProperties(f);
		}
	}
}
