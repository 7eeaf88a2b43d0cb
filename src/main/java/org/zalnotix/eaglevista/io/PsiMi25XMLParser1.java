/*
 * Builds a graph from PSI-MI 2.5 XML through SAX callbacks. Interactors become nodes named by
 * their shortLabel, and each interaction adds weight-1.0 edges chosen from its participants'
 * experimental roles. Boolean flags record which nested element is open: startElement sets them
 * and endElement clears them, so an element is recognised only inside its expected parent.
 * Character data gathers in a buffer that is reset at every start tag and read when an element
 * ends. Role sets are filled per interaction, turned into edges when the interaction closes, and
 * then cleared.
 */
package org.zalnotix.eaglevista.io;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.zalnotix.eaglevista.graph.EvGraph;
import org.zalnotix.eaglevista.graph.EvNode;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizSet;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PsiMi25XMLParser1 extends DefaultHandler{
  
  private final String mPrefix="";
  
  /**
   * Replaced at the start of each parse call and returned when that call succeeds.
   */
  private EvGraph<String> mGraph;
  /**
   * Holds the text of the element opened most recently, or null if none has arrived since that
   * start tag.
   */
  private StringBuilder mTextBuffer=null;
  
  private boolean mInteractorList=false;
  private String mCurInteractorID=null;
  private boolean mInteractor=false;
  private boolean mInteractorNames=false;
  /**
   * Maps each interactor id, with spaces turned into underscores, to the shortLabel used as its
   * node name.
   */
  private Map<String, String> mInteractors=new WizMap<String, String>();
  private boolean mInteractionList=false;
  private boolean mInteraction=false;
  private boolean mParticipantList=false;
  private boolean mParticipant=false;
  /**
   * Text of the current participant's interactorRef. It must be read before the role label, or
   * that role is dropped.
   */
  private String mCurInteractorRef=null;
  private boolean mExperimentalRoleList=false;
  private boolean mExperimentalRole=false;
  private boolean mExperimentalRoleNames=false;
  /**
   * Participant ids of the current interaction grouped by role label. Labels other than bait,
   * ancillary and prey go to mNeutrals.
   */
  private Set<String> mBaits=new WizSet<String>();
  private Set<String> mAncillaries=new WizSet<String>();
  private Set<String> mPreys=new WizSet<String>();
  private Set<String> mNeutrals=new WizSet<String>();
  
  // SAX parser that does not resolve external entities or external DTDs
  private static SAXParser newSecureParser() throws Exception{
    SAXParserFactory factory=SAXParserFactory.newInstance();
    factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
    return factory.newSAXParser();
  }
  
  public EvGraph<String> parse(File pFile){
    LoggingTools.logState(LoggingTools.VerboseLevel.StatusInformation,
                          LoggingTools.buildString("Parsing ", pFile.getName(), " ... "));
    // Each call starts a new graph named after the file. Any failure returns null instead of the
    // partial graph.
    mGraph=new EvGraph<String>(pFile.getName());
    try{
      SAXParser saxParser=newSecureParser();
      saxParser.parse(pFile,this);
      LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation,"DONE\n");
    }catch(Throwable t){
      LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation,"FAILED\n");
      t.printStackTrace();
      return null;
    }
    return mGraph;
  }
  
  public EvGraph<String> parse(InputStream pInputStream,String pPath){
    LoggingTools.logState(LoggingTools.VerboseLevel.StatusInformation,
                          LoggingTools.buildString("Parsing ", pPath, " ... "));
    mGraph=new EvGraph<String>(pPath);
    try{
      SAXParser saxParser=newSecureParser();
      saxParser.parse(pInputStream,this);
      LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation,"DONE\n");
    }catch(Throwable t){
      LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation,"FAILED\n");
      t.printStackTrace();
      return null;
    }
    return mGraph;
  }
  
  @Override
  public void startDocument() throws SAXException{
  }
  
  @Override
  public void endDocument() throws SAXException{
  }
  
  @Override
  public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attrs) throws SAXException{
    // A SAX parser that is not namespace-aware passes an empty localName, so the qualified name is
    // used instead.
    String eName = "".equals(localName)?qualifiedName:localName; // element name
    // Resetting here leaves endElement only the text gathered since the latest start tag, which is
    // the leaf element's own text.
    mTextBuffer=null;
    if(eName.equals("interactorList")){
      mInteractorList=true;
    }else if(mInteractorList && eName.equals("interactor")){
      for(int i=0; i<attrs.getLength(); i++){
        String aName = attrs.getLocalName(i); // attr name
        if("".equals(aName)) aName=attrs.getQName(i);
        if(aName.equals("id")){
          mCurInteractorID=attrs.getValue(i).replace(" ","_");
          mInteractor=true;
        }
      }
    }else if(mInteractor && mCurInteractorID!=null && eName.equals("names")){
      mInteractorNames=true;
    }else if(eName.equals("interactionList")){
      mInteractionList=true;
    }else if(mInteractionList && eName.equals("interaction")){
      mInteraction=true;
    }else if(mInteraction && eName.equals("participantList")){
      mParticipantList=true;
    }else if(mParticipantList && eName.equals("participant")){
      mParticipant=true;
  }   else if(mParticipant && eName.equals("experimentalRoleList")){
      mExperimentalRoleList=true;
    }else if(mExperimentalRoleList && eName.equals("experimentalRole")){
      mExperimentalRole=true;
    }else if(mExperimentalRole && eName.equals("names")){
      mExperimentalRoleNames=true;
    }
  }
  
  @Override
  public void endElement(String namespaceURI, String localName, String qualifiedName) throws SAXException{
    String eName = "".equals(localName)?qualifiedName:localName; // element name
    if(eName.equals("interactorList")){
      mInteractorList=false;
      mInteractor=false;
      mCurInteractorID=null;
      mInteractorNames=false;
    }else if (mInteractorList && eName.equals("interactor")){
      mInteractor=false;
      mCurInteractorID=null;
      mInteractorNames=false;
    }else if(mInteractor && mCurInteractorID!=null && eName.equals("names")){
      mInteractorNames=false;
    }else if(mInteractorNames && eName.equals("shortLabel")){
      if(mCurInteractorID!=null && mTextBuffer!=null){
        String name=mTextBuffer.toString();
        mInteractors.put(mCurInteractorID,name);
        mGraph.addNode(new EvNode(name));
      }
      mTextBuffer=null;
      mCurInteractorID=null;
      mInteractor=false;
      mCurInteractorID=null;
      mInteractorNames=false;
      
    }else if(eName.equals("interactionList")){
      mInteractionList=false;
      mInteraction=false;
      mParticipantList=false;
      mParticipant=false;
      mCurInteractorRef=null;
      mExperimentalRoleList=false;
      mExperimentalRole=false;
      mExperimentalRoleNames=false;
    }else if(mInteractionList && eName.equals("interaction")){
      // If baits exist, each bait is linked to each prey. With no baits, each prey is linked to
      // the preys before it and then copied into mBaits. Example: preys {A,B,C} give B–A, C–A and
      // C–B, a triangle. Baits without preys form a clique in the same way through mPreys.
      boolean noPs=mPreys.isEmpty();
      boolean noBs=mBaits.isEmpty();
      Set<String> set1=noBs?mPreys:mBaits;
      Set<String> set2=noBs?mBaits:mPreys;
      for(String id1 : set1){
        String n1=mInteractors.get(id1);
        for(String id2 : set2){
          String n2=mInteractors.get(id2);
          // Nodes are looked up by name, so an interactorRef only resolves if that id appeared in
          // an interactorList parsed earlier.
          mGraph.addEdge(mGraph.getNode(n1),mGraph.getNode(n2),1.0);
        }
        if(noPs || noBs) set2.add(id1);
      }
      if(!mNeutrals.isEmpty()){
        // With only neutrals, they form a clique, using mBaits as the growing set of seen members.
        if(noPs && noBs){
          for(String id1 : mNeutrals){
            String n1=mInteractors.get(id1);
            for(String id2 : mBaits){
              String n2=mInteractors.get(id2);
              mGraph.addEdge(mGraph.getNode(n1),mGraph.getNode(n2),1.0);
            }
            mBaits.add(id1);
          }
        }else{
          // Otherwise each neutral is linked to every bait and every prey, including ids copied in
          // by the clique step above.
          for(String id1 : mNeutrals){
            String n1=mInteractors.get(id1);
            for(String id2 : mBaits){
              String n2=mInteractors.get(id2);
              mGraph.addEdge(mGraph.getNode(n1),mGraph.getNode(n2),1.0);
            }
            for(String id2 : mPreys){
              String n2=mInteractors.get(id2);
              mGraph.addEdge(mGraph.getNode(n1),mGraph.getNode(n2),1.0);
            }
          }
        }
      }
      // Ancillaries attach only to baits, and only when the interaction had baits of its own.
      if(!mAncillaries.isEmpty() && !noBs){
        for(String id1 : mAncillaries){
          String n1=mInteractors.get(id1);
          for(String id2 : mBaits){
            String n2=mInteractors.get(id2);
            mGraph.addEdge(mGraph.getNode(n1),mGraph.getNode(n2),1.0);
          }
        }
      }
      // Cleared here so that roles never carry over into the next interaction.
      mBaits.clear();
      mAncillaries.clear();
      mPreys.clear();
      mNeutrals.clear();
      mInteraction=false;
      mParticipantList=false;
      mParticipant=false;
      mCurInteractorRef=null;
      mExperimentalRoleList=false;
      mExperimentalRole=false;
      mExperimentalRoleNames=false;
    }else if(mInteraction && eName.equals("participantList")){
      mParticipantList=false;
      mParticipant=false;
      mCurInteractorRef=null;
      mExperimentalRoleList=false;
      mExperimentalRole=false;
      mExperimentalRoleNames=false;
    }else if(mParticipantList && eName.equals("participant")){
      mParticipant=false;
      mCurInteractorRef=null;
      mExperimentalRoleList=false;
      mExperimentalRole=false;
      mExperimentalRoleNames=false;
    }else if(mParticipant && eName.equals("interactorRef")){
      if(mTextBuffer!=null)
        mCurInteractorRef=mTextBuffer.toString();
    }else if(mParticipant && eName.equals("experimentalRoleList")){
      mExperimentalRoleList=false;
      mExperimentalRole=false;
      mExperimentalRoleNames=false;
    }else if(mExperimentalRoleList && eName.equals("experimentalRole")){
      mExperimentalRole=false;
      mExperimentalRoleNames=false;
    }else if(mExperimentalRole && eName.equals("names")){
      mExperimentalRoleNames=false;
    }else if(mExperimentalRoleNames && eName.equals("shortLabel")){
      if(mCurInteractorRef!=null && mTextBuffer!=null){
        String name=mTextBuffer.toString();
        if(name.equals("bait")) mBaits.add(mCurInteractorRef);
        else if(name.equals("ancillary")) mAncillaries.add(mCurInteractorRef);
        else if(name.equals("prey")) mPreys.add(mCurInteractorRef);
        else mNeutrals.add(mCurInteractorRef);
      }
      mTextBuffer=null;
      mParticipant=false;
      mCurInteractorRef=null;
      mExperimentalRoleList=false;
      mExperimentalRole=false;
      mExperimentalRoleNames=false;
    }
  }
  
  @Override
  public void characters(char buf [], int offset, int len) throws SAXException{
    String text =new String(buf,offset,len);
    // SAX may deliver one text node in several chunks, so later chunks are appended.
    if(mTextBuffer==null) mTextBuffer=new StringBuilder(text);
    else mTextBuffer.append(text);
  }
  
}
