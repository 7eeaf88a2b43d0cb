package org.zalnotix.wizbiodata.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Set;

import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.WizSet;
import org.zalnotix.wiz.structures.WizSetMap;

/*
 * Class to read in various data files
 */
public class BiodataFileReader {


	/*
	 * CLASS VARIABLES
	 */
	public final static Set<String> LOADABLE_FILETYPES = new WizSet<String>(
			new String[] { "udf", "obo", "tab.txt" });
	/**
	 * This must be the whole first line of a udf file.
	 */
	private static final String FileIdentifier_GOAncestors = "#GO-term ancestors";


	/*
	 * PUBLIC METHODS
	 */

	/**
	 * Read in data files. Files with the following endings are distinguished:
	 * ".udf" : GO-term ancestors, identified by the first line.
	 * ".tab.txt" : yeast genome annotation.
	 * ".obo" : Gene Ontology.
	 * 
	 * @param pFile - file to load.
	 * @return the loaded data - Object-type. Null on failure.
	 */
	public static Object loadBiodatafile(File pFile) {

		// Load UDFs.
		if (pFile.toString().endsWith(".udf")) {
			try {
				BufferedReader input;
				input = new BufferedReader(
						new InputStreamReader((new FileInputStream(
								pFile))));
				// Only the first line is read to identify the format; loadGOAncestors reopens the
				// file and reads it from the start.
				String inputLine = input.readLine();
				input.close();
				// The null check covers an empty file.
				if (inputLine != null && inputLine.equals(FileIdentifier_GOAncestors)) {
					return loadGOAncestors(pFile);
				} else {
					System.err.println("<!!> File format can not be identified "
							+ pFile.toString() + "!\n");
					return null;
				}
			} catch (IOException e) {
				System.err.println("<EE> IOException while reading "
						+ pFile.toString() + "!\n");
				return null;
			}

		} // Load obo from Gene Ontology.
		else if (pFile.toString().endsWith(".obo")) {
			return loadOBO(pFile);

		} // Load genome annotation for yeast.
		else if (pFile.toString().endsWith(".tab.txt")) {
			return loadYeastToGO(pFile);
		}

		// Any other file ending gives null.
		return null;
	}


	/**
	 * Create a SetMap, where each GO-ID is mapped to a set of ancestor GO-terms. Reads a
	 * udf file.
	 * 
	 * @param pFile
	 *            - udf file.
	 * @return SetMap with the results. Null on failure.
	 */
	public static SetMap<String, String> loadGOAncestors(
			File pFile) {

		// Define Variables.
		SetMap<String, String> goAncestors = new WizSetMap<String, String>();

		// Read udf file.
		BufferedReader input;
		try {
			input = new BufferedReader(
					new InputStreamReader((new FileInputStream(pFile))));
			String inputLine;
			int lineNumber = 1;
			while ((inputLine = input.readLine()) != null) {

				// Each line gives GO-ID and immediate ancestors for 1 goID.
				String[] tokens = inputLine.split("\t");

				// Skip empty lines.
				if (tokens.length == 0)
					continue;

				// Skip comment lines.
				if (tokens[0].startsWith("#") || tokens[0].startsWith("/")
						|| tokens[0].startsWith("%"))
					continue;

				// Skip header lines.
				if (tokens.length < 3)
					continue;

				// Column 1 is skipped; every column from index 2 on is added as an ancestor of the
				// ID in column 0.
				for (int i = 2; i < tokens.length; i++) {
					// Parsing through Integer drops leading zeros, so "0005737" becomes "5737";
					// the obo and tab.txt loaders normalise the same way, so keys match. A
					// non-numeric field throws NumberFormatException, which the IOException
					// handler below does not catch.
					String t0 = new Integer(tokens[0]).toString();
					goAncestors.add(t0, new Integer(tokens[i]).toString());
				}

				// Iterate line number.
				lineNumber++;

			}// END iteration over all lines.

			// Close file.
			input.close();

			// return the output map.
			return goAncestors;

		}// EN creating BufferedReader.
		catch (IOException ioe) {
			System.err.println("<EE> IOException while reading "
					+ pFile.toString() + "!\n");
			return null;
		}

	}// END loadGOAncestors.


	/**
	 * Create a SetMap, where each GO-ID is mapped to a set of ancestor GO-terms. The
	 * information is read from File pFile downloaded from the Gene Ontology
	 * database.
	 * 
	 * @param pFile
	 *            - obo file.
	 * @return SetMap with the results. Null on failure.
	 */
	public static SetMap<String, String> loadOBO(File pFile) {

		// Define Variables.
		SetMap<String, String> goAncestors = new WizSetMap<String, String>();

		// Read file.
		BufferedReader input;
		try {
			input = new BufferedReader(
					new InputStreamReader((new FileInputStream(pFile))));
			String inputLine;
			int lineNumber = 1;

			// There should not be more than 20 synonyms.
			String[] ids = new String[20];
			int idCounter = 0;

			// Iterate over all lines.
			while ((inputLine = input.readLine()) != null) {

				// "id" starts a new term, "alt_id" adds synonyms, "is_a" and
				// "part_of" give the parents of the current term.
				if (inputLine.startsWith("id: GO:")) {
					// Resetting here makes the following alt_id, is_a and part_of lines apply only
					// to the current term. Before the first id line the count is 0, so parents are
					// ignored. A term with more than 19 alt_id lines overruns the 20-slot array.
					idCounter = 0;
					// "id: GO:0000001" splits on ":" into ["id", " GO", "0000001"].
					String[] tokens = inputLine.split(":");
					ids[idCounter++] = new Integer(tokens[2]).toString();

				} else if (inputLine.startsWith("alt_id: GO:")) {
					String[] tokens = inputLine.split(":");
					ids[idCounter++] = new Integer(tokens[2]).toString();

				} else if (inputLine.startsWith("is_a: GO:")) {
					// Splitting "is_a: GO:0000001 ! name" on ": ", ":" or " " gives ["is_a", "GO",
					// "0000001", "!", ...], so the number is at index 2.
					String[] tokens = inputLine.split(": |:| ");
					String parent = new Integer(tokens[2]).toString();
					for (int i = 0; i < idCounter; i++) {
						goAncestors.add(ids[i], parent);
					}

				} else if (inputLine.startsWith("relationship: part_of GO:")) {
					// "relationship: part_of GO:0000001" splits into ["relationship", "part_of",
					// "GO", "0000001"], so the number is at index 3.
					String[] tokens = inputLine.split(": |:| ");
					String parent = new Integer(tokens[3]).toString();
					for (int i = 0; i < idCounter; i++) {
						goAncestors
								.add(ids[i], parent);
					}

				} // CONTINUE - skip other lines.

				// Iterate line number.
				lineNumber++;

			}// END iteration over all lines.

			// Close file.
			input.close();

			// return the output map.
			return goAncestors;

		}// EN creating BufferedReader.
		catch (IOException ioe) {
			System.err.println("<EE> IOException while reading "
					+ pFile.toString() + "!\n");
			return null;
		}

	}// END loadOBO.


	/**
	 * Create a SetMap, where each alias is mapped to a set of GO-IDs, for the
	 * file provided.
	 * 
	 * @param pFile
	 *            - File to load.
	 * @return SetMap with the results. Null on failure.
	 */
	public static SetMap<String, String> loadYeastToGO(
			File pFile) {

		// Define Variables.
		SetMap<String, String> yeastToGO = new WizSetMap<String, String>();

		// Read in file.
		BufferedReader input;
		try {
			input = new BufferedReader(
					new InputStreamReader((new FileInputStream(
							pFile))));
			String inputLine;
			int lineNumber = 1;
			while ((inputLine = input.readLine()) != null) {

				// Each line maps aliases to a GO ID.
				String tokens[] = inputLine.split("\t");

				// Skip comment, header and short lines.
				if (tokens.length < 10 || tokens[0].startsWith("!")
						|| tokens[0].startsWith("#"))
					continue;

				// GO ID, e.g. GO:0005737
				String tmpID = tokens[4];
				// Dropping the first three characters removes "GO:", so "GO:0005737" yields
				// "5737".
				String goID = new Integer(tmpID.substring(3)).toString();
				// ALIASES
				String[] aliases = tokens[9].split(":");
				// Only the text before the first colon of column 9 is kept, then split on ", "
				// into separate aliases.
				aliases = aliases[0].split(", ");
				for (String ss : aliases) {
					yeastToGO.add(ss, goID);
				}

				// Iterate line number.
				lineNumber++;

			}// END read in all lines.

			// Close file.
			input.close();

			// return alias to goAnnotation map.
			return yeastToGO;

		}// EN creating BufferedReader.
		catch (IOException ioe) {
			System.err.println("<EE> IOException while reading "
					+ pFile.toString() + "!\n");
			return null;
		}

	}// END loadYeastToGO()

}// END class BiodataFileReader
