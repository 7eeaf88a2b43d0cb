/*
 * Builds an EvGraph<String> from a GraphML document by running a SAX parser with this object as
 * its handler. Each parse method puts a new graph in mGraph and hands the input to the parser,
 * which calls startElement synchronously for every element. startElement adds a node for each node
 * element and an edge for each edge element to that shared graph. A failure anywhere in setup or
 * parsing is logged and printed, and the method returns null instead of a partial graph. Because
 * mGraph is instance state, one instance must not run two parses at the same time.
 */
package org.zalnotix.eaglevista.io;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.wiz.io.LoggingTools;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * {@link DefaultHandler}
 */
public class GraphmlXMLParser1 extends DefaultHandler
{
	private final String	mPrefix	= "";
	/**
	 * Graph under construction: replaced by every parse call and filled by startElement.
	 */
	private EvGraph<String>	mGraph;
	
	// ==========================================================================
	// Methods
	// ==========================================================================
	public EvGraph<String> parse(File pFile)
	{
		LoggingTools.logState(LoggingTools.VerboseLevel.StatusInformation, LoggingTools.buildString("Parsing ", pFile.getName(), " ... "));
		// The graph is named after the file name only, not its full path.
		mGraph = new EvGraph<String>(pFile.getName());
		
		try
		{
			// Parse the input
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is specific to the Apache parser; a factory that rejects it throws
			// here, which lands in the catch below and makes parse return null.
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(pFile, this);
			LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "DONE\n");
		}
		catch (Throwable t)
		{
			LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "FAILED\n");
			t.printStackTrace();
			// Callers must check for null; no partially built graph is returned.
			return null;
		}
		return mGraph;
	}
	
	public EvGraph<String> parse(InputStream pInputStream, String pPath)
	{
		LoggingTools.logState(LoggingTools.VerboseLevel.StatusInformation, LoggingTools.buildString("Parsing ", pPath, " ... "));
		mGraph = new EvGraph<String>(pPath);
		
		try
		{
			// Parse the input
			SAXParserFactory saxFactory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(pInputStream, this);
			LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "DONE\n");
		}
		catch (Throwable t)
		{
			LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "FAILED\n");
			t.printStackTrace();
			return null;
		}
		return mGraph;
	}
	
	// ==========================================================================
	// Parser Calls, see SAX docs
	// ==========================================================================
	
	@Override
	public void startDocument() throws SAXException
	{
	}
	
	@Override
	public void endDocument() throws SAXException
	{
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs) throws SAXException
	{
		// The default factory is not namespace aware, so localName is empty and the qualified name
		// is used; a prefixed name such as "g:node" would not match.
		String eName = "".equals(localName) ? qualifiedName : localName;
		
		if (eName.equals("node"))
		{
			for (int i = 0; i < attrs.getLength(); i++)
			{
				String aName = attrs.getLocalName(i);
				if ("".equals(aName)) aName = attrs.getQName(i);
				if (aName.equals("id"))
				{
					// Spaces become underscores, e.g. "n 1" becomes "n_1". Edge endpoints get the
					// same treatment so they still match.
					String s = attrs.getValue(i).replace(" ", "_");
					mGraph.addNode(new EvNode(s));
				}
			}
		}
		else if (eName.equals("edge"))
		{
			String sourceStr = null;
			String targetStr = null;
			for (int i = 0; i < attrs.getLength(); i++)
			{
				String aName = attrs.getLocalName(i);
				if ("".equals(aName)) aName = attrs.getQName(i);
				
				if (aName.equals("source"))
					sourceStr = attrs.getValue(i).replace(" ", "_");
				else if (aName.equals("target"))
					targetStr = attrs.getValue(i).replace(" ", "_");
				// This check runs inside the loop, so the edge is added once both endpoints have
				// been read, in either attribute order.
				if (sourceStr != null && targetStr != null)
				{
					// Endpoints are looked up among nodes already added, so their node elements
					// must come earlier in the document. The weight is always 1.0.
					mGraph.addEdge(mGraph.getNode(sourceStr), mGraph.getNode(targetStr), 1.0, true);
				}
			}
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException
	{
	}
	
	/**
	 * Text content such as GraphML data values is ignored, so it never affects the graph.
	 */
	@Override
	public void characters(char[] buf, int offset, int len) throws SAXException
	{
	}
	
}
