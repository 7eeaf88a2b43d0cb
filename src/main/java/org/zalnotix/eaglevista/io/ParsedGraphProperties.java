/*
 * Reads key=value entries from the "#PARSE#" lines of a graph file into this string map, then
 * turns the stored text on demand into numbers, node-indexed arrays, node sets, lists of node sets
 * or a sparse matrix. Parsing happens once, in the constructor. Each getter parses the raw string
 * again on every call and returns null when the key is absent or any conversion throws. Getters
 * that take a graph resolve node names through its getIndex, so that graph must hold the names
 * used in the file.
 */
package org.zalnotix.eaglevista.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.zalnotix.eaglevista.graph.IntGraphAccess;
import org.zalnotix.wiz.structures.FastBoundedIntegerSet;
import org.zalnotix.wiz.structures.SparseMatrix.SparseMatrix;
import org.zalnotix.wiz.toolbox.WizArrays;

public class ParsedGraphProperties extends HashMap<String, String> {
  
  public ParsedGraphProperties(File pFile) {
    // Fills this map directly; if the file is missing, only an error is printed and the map stays
    // empty.
    parseGraphFileImpl(pFile,this);
  }
  
  public static final ParsedGraphProperties parseGraphFile(File pFile) {
    return new ParsedGraphProperties(pFile);
  }
  
  // Collects key=value entries from lines starting with "#PARSE#"; the second tab-separated
  // field holds the entries separated by ';', values starting with '(' are kept as a whole
  private static final void parseGraphFileImpl(File pFile, Map<String, String> out){
    String fn=pFile.toString();
    
    InputStream inputStream=null;
    try{
      inputStream=new FileInputStream(pFile);
    }catch(FileNotFoundException fnfe){
      System.err.println("<EE> File not found: "+fn+"\n");
      return;
    }
    
    try{
      BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
      String line;
      while((line = input.readLine()) != null) {
        // All other lines are skipped, and only the second tab-separated field of a matching line
        // is read.
        if(line.startsWith("#PARSE#")){
          String[] tokens=line.split("\t");
          if(tokens.length>1){
            tokens=tokens[1].split(";");
            for(String entry : tokens){
              // Example: "a=(x=1,y=2)" splits on "=(" into "a" and "x=1,y=2)", and the "(" is put
              // back, so the value keeps its inner '=' signs.
              String[] pair=entry.split("=\\(");
              if(pair.length==1){
                // "n=5" stores n→"5", a bare "flag" stores flag→null, and "k=a=b" keeps only "a".
                pair=entry.split("=");
                if(pair.length==1)out.put(pair[0],null);
                else if(pair.length>1)out.put(pair[0],pair[1]);
              }else
                out.put(pair[0], "("+pair[1]);
            }
          }
        }
      }
      input.close();
    }catch(IOException ioe){
      System.err.println("<EE> IOException while reading "+fn+"!\n");
      ioe.printStackTrace();
    }
  }
  
  public Integer getInt(String pKey) {
    String vStr=super.get(pKey);
    if(vStr!=null){
      try{
        // Also null for text that is not an integer, such as a parenthesised list.
        return new Integer(vStr);
      }catch(NumberFormatException nfe){
        return null;
      }
    }else
      return null;
  }
  
  public Double getDouble(String pKey) {
    String vStr=super.get(pKey);
    if(vStr!=null){
      try{
        return new Double(vStr);
      }catch(NumberFormatException nfe){
        return null;
      }
    }else
      return null;
  }
  
  public int[] getIntArray(String pKey){
    String vStr=super.get(pKey);
    if(vStr!=null){
      try{
        // Strips one outer parenthesis pair and all spaces. Example: "(0=4, 2=7)" gives tokens
        // "0=4" and "2=7". The array starts at length 2; index 2 exceeds 1, so it is grown to
        // length 3, giving [4,0,7]. Unlisted positions stay 0. A missing '=' or a bad number
        // throws and yields null.
        if(vStr.startsWith("(")) vStr=vStr.substring(1);
        if(vStr.endsWith(")")) vStr=vStr.substring(0,vStr.length()-1);
        vStr=vStr.replace(" ","");
        String[] tokens1=vStr.split(",");
        int x=tokens1.length;
        int[] result=new int[x];
        for(String tok1 : tokens1){
          String[] tokens2=tok1.split("=");
          int nodeIndex=new Integer(tokens2[0]);
          if(nodeIndex>x-1){
            result=WizArrays.expandCapacity(x,nodeIndex+1,result);
            x=nodeIndex+1;
          }
          int value=new Integer(tokens2[1]);
          result[nodeIndex]=value;
        }
        return result;
      }catch(Exception e){
        return null;
      }
    }else
      return null;
  }
  
  public int[] getIntArrayForNodes(String pKey, IntGraphAccess<String> pGraph){
    String vStr=super.get(pKey);
    if(vStr!=null){
      try{
        if(vStr.startsWith("(")) vStr=vStr.substring(1);
        if(vStr.endsWith(")")) vStr=vStr.substring(0,vStr.length()-1);
        vStr=vStr.replace(" ","");
        String[] tokens1=vStr.split(",");
        // Sized to the graph's node count, and grown only if a looked-up index lies beyond it.
        // Keys are node names resolved with getIndex.
        int x=pGraph.getNumberOfNodes();
        int[] result=new int[x];
        for(String tok1 : tokens1){
          String[] tokens2=tok1.split("=");
          int nodeIndex=pGraph.getIndex(tokens2[0]);
          if(nodeIndex>x-1){
            result=WizArrays.expandCapacity(x,nodeIndex+1,result);
            x=nodeIndex+1;
          }
          int value=new Integer(tokens2[1]);
          result[nodeIndex]=value;
        }
        return result;
      }catch(Exception e){
        return null;
      }
    }else
      return null;
  }
  
  public double[] getDoubleArrayForNodes(String pKey, IntGraphAccess<String> pGraph){
    String vStr=super.get(pKey);
    if(vStr!=null){
      try{
        if(vStr.startsWith("(")) vStr=vStr.substring(1);
        if(vStr.endsWith(")")) vStr=vStr.substring(0,vStr.length()-1);
        vStr=vStr.replace(" ","");
        String[] tokens1=vStr.split(",");
        int x=pGraph.getNumberOfNodes();
        double[] result=new double[x];
        for(String tok1 : tokens1){
          String[] tokens2=tok1.split("=");
          int nodeIndex=pGraph.getIndex(tokens2[0]);
          if(nodeIndex>x-1){
            result=WizArrays.expandCapacity(x,nodeIndex+1,result);
            x=nodeIndex+1;
          }
          double value=new Double(tokens2[1]);
          result[nodeIndex]=value;
        }
        return result;
      }catch(Exception e){
        return null;
      }
    }else
      return null;
  }
  
  public FastBoundedIntegerSet getSetOfNodes(String pKey, IntGraphAccess<String> pGraph){
    String vStr=super.get(pKey);
    if(vStr!=null){
      try{
        // Capacity comes from getNumberOfAllNodes, while the other getters use getNumberOfNodes.
        FastBoundedIntegerSet set=new FastBoundedIntegerSet(pGraph.getNumberOfAllNodes());
        // "()" returns the empty set early, so that an empty name is never looked up.
        if(vStr.equals("()"))
          return set;
        if(vStr.startsWith("(")) vStr=vStr.substring(1);
        if(vStr.endsWith(")")) vStr=vStr.substring(0,vStr.length()-1);
        vStr=vStr.replace(" ","");
        String[] tokens1=vStr.split(",");
        for(String tok1 : tokens1){
          int nodeIndex=pGraph.getIndex(tok1);
          set.add(nodeIndex);
        }
        return set;
      }catch(Exception e){
        return null;
      }
    }else
      return null;
  }
  
  public ArrayList<Set<Integer>> getSetOfSetsOfNodes(String pKey, IntGraphAccess<String> pGraph){
    String vStr=super.get(pKey);
    if(vStr!=null){
      try{
        if(vStr.startsWith("(")) vStr=vStr.substring(1);
        if(vStr.endsWith(")")) vStr=vStr.substring(0,vStr.length()-1);
        vStr=vStr.replace(" ","");
        // Example: "([a,b],[c])" loses its outer parentheses, splits on "],[" into "[a,b" and
        // "c]", and after bracket trimming yields the index sets {a,b} and {c}.
        String[] tokens1=vStr.split("\\],\\[");
        ArrayList<Set<Integer>> setofsets=new ArrayList<Set<Integer>>();
        for(String tok1 : tokens1){
          if(tok1.startsWith("[")) tok1=tok1.substring(1);
          if(tok1.endsWith("]")) tok1=tok1.substring(0,tok1.length()-1);
          FastBoundedIntegerSet set=new FastBoundedIntegerSet(pGraph.getNumberOfNodes());
          String[] tokens2=tok1.split(",");
          for(String tok2 : tokens2){
            int nodeIndex=pGraph.getIndex(tok2);
            set.add(nodeIndex);
          }
          setofsets.add(set);
        }
        return setofsets;
      }catch(Exception e){
        return null;
      }
    }else
      return null;
  }
  
  public SparseMatrix getIntMatrixForNodes(String pKey, IntGraphAccess<String> pGraph){
    String vStr=super.get(pKey);
    if(vStr!=null){
      try{
        int numNodes=pGraph.getNumberOfNodes();
        SparseMatrix distMatrix=new SparseMatrix(numNodes,5);
        if(vStr.startsWith("(")) vStr=vStr.substring(1);
        if(vStr.endsWith(")")) vStr=vStr.substring(0,vStr.length()-1);
        vStr=vStr.replace(" ","");
        // Example: "(a=[b=3,c=4],d=[a=2])" splits on "]," into "a=[b=3,c=4" and "d=[a=2]". The
        // trailing ']' is trimmed and "=[" separates the row name from its column=distance pairs.
        String[] tokens1=vStr.split("\\],");
        for(String tok1 : tokens1){
          if(tok1.endsWith("]")) tok1=tok1.substring(0,tok1.length()-1);
          String[] tokens2=tok1.split("=\\[");
          int row=pGraph.getIndex(tokens2[0]);
          tokens2=tokens2[1].split(",");
          for(String tok3 : tokens2){
            String[] tokens4=tok3.split("=");
            int col=pGraph.getIndex(tokens4[0]);
            int distance=new Integer(tokens4[1]);
            // Each pair is stored with the smaller index as the row, so only the upper triangle is
            // filled. (a,b) and (b,a) land in the same cell, and the later value wins.
            if(row<col)
              distMatrix.set(row,col,distance);
            else
              distMatrix.set(col,row,distance);
          }
        }
        return distMatrix;
      }catch(Exception e){
        return null;
      }
    }else
      return null;
  }
  
}
