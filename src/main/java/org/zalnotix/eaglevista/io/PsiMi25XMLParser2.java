package org.zalnotix.eaglevista.io;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.zalnotix.eaglevista.graph.OogGraph;
import org.zalnotix.eaglevista.graph.StringNodeFactory;
import org.zalnotix.wiz.io.LoggingTools;
import org.zalnotix.wiz.structures.WizMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizSet;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//******************************************************************************
/**
 * Parses a PSI-MI 2.5 format XML file into a nodeneighborhood.
 * 
 * @todo Add strict XML validation
 */
public class PsiMi25XMLParser2 extends DefaultHandler {
  private final String mPrefix = "";
  
  /* Nodeneighborhood built from interactions. */
  private WizMapMap<String, String, Double> mNbrhd;

  /* Handles when text is returned in XML. */
  private StringBuilder mTextBuffer          = null;
  /**
   * Each flag is true only while the parser is inside the element it names. The flags gate which
   * nested tags are acted on.
   */
  private boolean      mInteractorList      = false;
  private String       mCurInteractorID     = null;
  private boolean      mInteractor          = false;
  private boolean      mInteractorNames     = false;
  /**
   * This maps interactor id to shortLabel. It is not reset by parse, so ids from an earlier parse
   * on the same instance still resolve.
   */
  private Map<String, String> mInteractors  = new WizMap<String,String>();
  private boolean      mInteractionList     = false;
  private boolean      mInteraction         = false;
  private boolean      mParticipantList     = false;
  private boolean      mParticipant         = false; 
  private String       mCurInteractorRef    = null;
  private boolean      mExperimentalRoleList     = false;
  private boolean      mExperimentalRole         = false; 
  private boolean      mExperimentalRoleNames    = false;

  private Set<String> mBaits       = new WizSet<String>();
  private Set<String> mAncillaries = new WizSet<String>();
  private Set<String> mPreys       = new WizSet<String>();
  private Set<String> mNeutrals    = new WizSet<String>();
  
  //****************************************************************************
  /** Sets up XML reading mechanism and calls XML parser on given file. */
  public OogGraph<String> parse(File pFile) {
    LoggingTools.logState(LoggingTools.VerboseLevel.StatusInformation,
                          LoggingTools.buildString("Parsing ", pFile.getName(), " ... "));
    // Each call starts a fresh neighbourhood, which the returned graph is given.
    mNbrhd = new WizMapMap<String, String, Double>();
    
    ///
    /// Setup parsing mechanism
    SAXParser saxParser;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      /// Keep external entities and DTDs from being fetched
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      saxParser = factory.newSAXParser();
      saxParser.parse(pFile, this);
      LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "DONE" + "\n");
    } catch (Throwable t) {
      LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "FAILED" + "\n");
      t.printStackTrace();
      return null;
    }

    return new OogGraph<String>(pFile.getName(), mNbrhd, new StringNodeFactory());
  } // end method parse
  
  //****************************************************************************
  /**
   * Variant method which allows for an arbitrary name instead of a File object
   * to be assigned to the {@link OogGraph} generated from this parsing.
   */
  public OogGraph<String> parse(InputStream pInputStream, String pPath) {
    LoggingTools.logState(LoggingTools.VerboseLevel.StatusInformation,
                          LoggingTools.buildString("Parsing ", pPath, " ... "));
    mNbrhd = new WizMapMap<String, String, Double>();
    
    ///
    /// Setup parsing mechanism
    SAXParser saxParser;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      /// Keep external entities and DTDs from being fetched
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      saxParser = factory.newSAXParser();
      saxParser.parse(pInputStream, this);
      LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "DONE" + "\n");
    } catch (Throwable t) {
      LoggingTools.log(LoggingTools.VerboseLevel.StatusInformation, "FAILED" + "\n");
      t.printStackTrace();
      return null;
    }

    return new OogGraph<String>(pPath, mNbrhd, new StringNodeFactory());
  } // end method parse

  //****************************************************************************
  /** Start of document; nothing to set up. */
  @Override
  public void startDocument() throws SAXException {
    return;
  } // end method startDocument

  //****************************************************************************
  /** Hitting end of document. */
  @Override
  public void endDocument() throws SAXException {
    /** Do nothing at end document */
    return;
  }

  //****************************************************************************
  /**
   * Informs the parser that a tag was opened. The name of the tag is given
   * through either {@code localName} or {@code qualifiedName}, depending on
   * the parser settings.
   */
  @Override
  public void startElement(String namespaceURI, String localName,
                           String qualifiedName, Attributes attrs) throws SAXException {
    // With a parser that is not namespace-aware, which is the factory default, localName is empty
    // and the qualified name is used instead.
    String eName = ("".equals(localName)) ? qualifiedName : localName;
    // The buffer is cleared on every opening tag, so at a closing tag it holds only text that came
    // after the most recent opening tag. It stays null if there was no text.
    mTextBuffer = null;
    if (eName.equals("interactorList")) {
      /// Heading to the interactor list in the XML file
      mInteractorList = true;
    } else if (mInteractorList && eName.equals("interactor")) {
      /// Within the interactor list and found an interactor.
      ///
      /// Get the ID of the interactor
      for (int i = 0; i < attrs.getLength(); ++i) {
        String aName = attrs.getLocalName(i);
        if ("".equals(aName)) {
          aName = attrs.getQName(i); 
        }
        // TODO: Get short label value instead of id? 
        if (aName.equals("id")) {
          this.mCurInteractorID = attrs.getValue(i).replace(" ", "_");
          mInteractor = true;
        }
      }
    } else if (mInteractor
        && (mCurInteractorID != null)
        && eName.equals("names")) {
      /// References an interactor's gene name
      mInteractorNames = true;
    } else if (eName.equals("interactionList")) {
      /// Heading to the interaction list in the XML file
      mInteractionList = true;
    } else if (mInteractionList && eName.equals("interaction")) {
      /// Within the interactions list and found an interaction.
      mInteraction = true;
    } else if (mInteraction && eName.equals("participantList")) {
      /// Heading to the participant list in the XML file for an individual interaction
      mParticipantList = true;
    } else if (mParticipantList && eName.equals("participant")) {
      mParticipant = true; 
    } else if (mParticipant && eName.equals("experimentalRoleList")) {
      /// Heading to the participant's experimental role list in the XML file for an individual interaction
      mExperimentalRoleList = true;
    } else if (mExperimentalRoleList && eName.equals("experimentalRole")) {
      mExperimentalRole = true; 
    } else if (mExperimentalRole && eName.equals("names")) {
      /// References an experimental role's name
      mExperimentalRoleNames = true;
    }

    return;
  }

  //****************************************************************************
  /**
   * Informs the parser that a tag was closed. The name of the tag is given
   * through either {@code localName} or {@code qualifiedName}, depending on
   * the parser settings.
   */
  @Override
  public void endElement(String namespaceURI, String localName,
                         String qualifiedName) throws SAXException {
    String eName = ("".equals(localName)) ? qualifiedName : localName;
    if (eName.equals("interactorList")) {
      /// Done with interactor list
      mInteractorList = false;
      mInteractor = false;
      mCurInteractorID = null;
      mInteractorNames = false;
      return;
    }
    if (mInteractorList && eName.equals("interactor")) {
      /// End of an interactor entry
      mInteractor = false;
      mCurInteractorID = null;
      mInteractorNames = false;
      return;
    }
    if (mInteractor
        && (mCurInteractorID != null)
        && eName.equals("names")) {
      /// End of an interactor's names
      mInteractorNames = false;
      return;
    }
    if (mInteractorNames && eName.equals("shortLabel")) {
      /// Builds interactor label
      String name;
      if ((mCurInteractorID != null) && (mTextBuffer != null)) {
        name = mTextBuffer.toString();
        mInteractors.put(mCurInteractorID, name);
        // The name is added with no neighbours so that interactors without interactions still
        // appear as nodes. Existing adjacency is left untouched.
        if (!mNbrhd.containsKey(name)) {
          mNbrhd.put(name, null);
        }
      }
      mTextBuffer = null;
      mCurInteractorID = null;
      // After the first shortLabel the interactor state is cleared, so any later labels of the
      // same interactor are ignored.
      mInteractor = false;
      mCurInteractorID = null;
      mInteractorNames = false;
    } else if (eName.equals("interactionList")) {
      ///
      /// Interactions done forever...
      mInteractionList = false;
      mInteraction = false;
      mParticipantList = false;
      mParticipant = false;
      mCurInteractorRef = null;
      mExperimentalRoleList = false;
      mExperimentalRole = false;
      mExperimentalRoleNames = false;
      return;
    } else if (mInteractionList && eName.equals("interaction")) {
      Set<String> a;
      Set<String> b;
      boolean noPs = mPreys.isEmpty();
      boolean noBs = mBaits.isEmpty();
      // With baits present, each bait is joined to each prey (a spoke). With no baits, the preys
      // are walked against mBaits, which starts empty, so the preys end up joined pairwise.
      if (noBs) {
        a = mPreys;
        b = mBaits;
      } else {
        a = mBaits;
        b = mPreys;
      }

      String n1;
      String n2;
      for (String id1 : a) {
        n1 = mInteractors.get(id1);
        for (String id2 : b) {
          n2 = mInteractors.get(id2);
          // Every edge is stored in both directions with weight 1.0. Seeing the same pair again
          // overwrites the weight rather than adding to it.
          mNbrhd.put(n1, n2, 1.0);
          mNbrhd.put(n2, n1, 1.0);
        }
        // When one side is empty, each visited id is added to the other set so that later ids link
        // back to it. Example: preys p1, p2, p3 and no baits give p2-p1, p3-p1 and p3-p2, which is
        // 3 edges. Here a and b are always different sets, so adding to b while iterating a is
        // allowed.
        if (noPs || noBs) {
          b.add(id1);
        }
      }
      if (!mNeutrals.isEmpty()) {
        // When there are neither preys nor baits, mBaits is still empty at this point. The
        // neutrals then form a clique through it in the same way: n neutrals give n(n-1)/2 edges.
        if (noPs && noBs) {
          for (String id1 : mNeutrals) {
            n1 = mInteractors.get(id1);
            for (String id2 : mBaits) {
              n2 = mInteractors.get(id2);
              mNbrhd.put(n1, n2, 1.0);
              mNbrhd.put(n2, n1, 1.0);
            }
            mBaits.add(id1);
          } // end loop over neutrals
        } else {
          for (String id1 : mNeutrals) {
            n1 = mInteractors.get(id1);
            for (String id2 : mBaits) {
              n2 = mInteractors.get(id2);
              mNbrhd.put(n1, n2, 1.0);
              mNbrhd.put(n2, n1, 1.0);
            }
            for (String id2 : mPreys) {
              n2 = mInteractors.get(id2);
              mNbrhd.put(n1, n2, 1.0);
              mNbrhd.put(n2, n1, 1.0);
            }
          }
        }
      }
      if (!mAncillaries.isEmpty()) {
        // Ancillaries link only to baits that were read as baits. With no baits they add no edges.
        if (!noBs) {
          for (String id1 : mAncillaries) {
            n1 = mInteractors.get(id1);
            for (String id2 : mBaits) {
              n2 = mInteractors.get(id2);
              mNbrhd.put(n1, n2, 1.0);
              mNbrhd.put(n2, n1, 1.0);
            }
          }
        }
      }
      // Roles are per interaction, so they must be emptied before the next interaction is read.
      mBaits.clear();
      mAncillaries.clear();
      mPreys.clear();
      mNeutrals.clear();
      mInteraction = false;
      mParticipantList = false;
      mParticipant = false;
      mCurInteractorRef = null;
      mExperimentalRoleList = false;
      mExperimentalRole = false;
      mExperimentalRoleNames = false;
      return;
    } else if (mInteraction && eName.equals("participantList")) {
      /// End of participants for now
      mParticipantList = false;
      mParticipant = false;
      mCurInteractorRef = null;
      mExperimentalRoleList = false;
      mExperimentalRole = false;
      mExperimentalRoleNames = false;
      return;
    } else if (mParticipantList && eName.equals("participant")) {
      /// End of an particpant entry
      mParticipant = false;
      mCurInteractorRef = null;
      mExperimentalRoleList = false;
      mExperimentalRole = false;
      mExperimentalRoleNames = false;
      return;
    } else if (mParticipant && eName.equals("interactorRef")) {
      /// Builds a reference to key label (should be same ids as used above)
      if (mTextBuffer != null) {
        mCurInteractorRef = mTextBuffer.toString();
      }
      return;
    } else if (mParticipant && eName.equals("experimentalRoleList")) {
      /// End of particpant experimental role list for now
      mExperimentalRoleList = false;
      mExperimentalRole = false;
      mExperimentalRoleNames = false;
      return;
    } else if (mExperimentalRoleList && eName.equals("experimentalRole")) {
      /// End of an experimental role entry
      mExperimentalRole = false;
      mExperimentalRoleNames = false;
      return;
    } else if (mExperimentalRole && eName.equals("names")) {
      /// End of an experimental role's names
      mExperimentalRoleNames = false;
      return;
    } else if (mExperimentalRoleNames && eName.equals("shortLabel")) {
      if ((mCurInteractorRef != null) && (mTextBuffer != null)) {
        String name = mTextBuffer.toString();
        // The role labels are matched case-sensitively, and any other label counts as neutral.
        if (name.equals("bait")) {
           mBaits.add(mCurInteractorRef);
        } else if (name.equals("ancillary")) {
           mAncillaries.add(mCurInteractorRef);
        } else if (name.equals("prey")) {
           mPreys.add(mCurInteractorRef);
        } else {
           mNeutrals.add(mCurInteractorRef);
        }
      }
      mTextBuffer = null;
      // Participant state is cleared after the first role label. Further roles of this participant
      // are ignored, and an interactorRef that comes after the role is never used.
      mParticipant = false;
      mCurInteractorRef = null;
      mExperimentalRoleList = false;
      mExperimentalRole = false;
      mExperimentalRoleNames = false;
    }

    return;
  }

  //****************************************************************************
  /** This will show up a lot in such a long document. */
  @Override
  public void characters(char[] buf, int offset, int len)
    throws SAXException {
    // SAX may deliver one text node in several calls, so the chunks are appended rather than
    // replaced.
    if (mTextBuffer == null) {
      mTextBuffer = new StringBuilder();
    }
    mTextBuffer.append(buf, offset, len);
  }

} // end class PsiMi25XMLParser2
