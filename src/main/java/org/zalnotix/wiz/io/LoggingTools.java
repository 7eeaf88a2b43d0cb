package org.zalnotix.wiz.io;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logging Tools.
 */
public class LoggingTools {
    
    /**
     * Enumeration of available Message types to use in output.
     */
    public static enum MessageType {
        /**
         * Every label is five characters long, so labelled lines line up. None adds nothing, and
         * its text starts right at the indentation.
         */
        Labelless               ("     "),
        Error                   ("<EE> "),
        Warning                 ("<WW> "),
        Info                    ("<II> "),
        Result                  ("<..> "),
        State                   ("<--> "),
        None                    ("")
        ,Attention              ("<!!> ")
        ;
        
        private final String mLineLabel;
        
        MessageType(String pLineLabel) {
            mLineLabel = pLineLabel;
        }
        
        /**
         * Getter. Returns the identifier for this message type.
         * 
         * @return The Id.
         */
        public final String ID () {
            // Returns the prefix that getMessageString puts in front of each message.
            return mLineLabel;
        }
    }
    
    
    /**
     * Enumeration of Verbose Levels.
     */
    public static enum VerboseLevel {
        /**
         * Order matters here. useStdOut and useLog compare ordinals, so a message passes when the
         * configured level is at or after the message's level. Inserting or reordering constants
         * changes what gets through.
         */
        Quite,
        ImportantMessagesOnly,
        StatusInformation,
        DetailedStatusInformation,
        All
    }
    
    /**
     * These are single-entry delimiter arrays for buildString and the print methods. The one entry
     * goes between every pair of arguments.
     */
    public static final String[]  TABULATOR             = {"\t"};
    public static final String[]  SPACE                 = {" "};
    public static final String[]  EMPTY_STRING          = {""};
    
    /**
     * By default the console shows messages up to StatusInformation, while the log file takes
     * every level.
     */
    private static VerboseLevel   mVerboseLevel         = VerboseLevel.StatusInformation;
    private static VerboseLevel   mLogVerboseLevel      = VerboseLevel.All;
    
    /**
     * Indentation is counted in spaces and placed after the label. incIndent and decIndent change
     * it in steps of 2.
     */
    private static int            mIndent               = 0;
    
    /**
     * Holds the name of the open file for error messages. It is only meaningful while mLog is set.
     */
    private static File           mLogFile;
    private static FileWriter     mLog;
    
    /**
     * Method which builds a String out of a given array of Objects.
     * 
     * @param args  Arguments.
     * @return  The String.
     */
    public static final StringBuilder buildString (Object... args) {
        
        // StringBuilder.append turns null elements into "null" rather than failing.
        StringBuilder sb = new StringBuilder();
        
        for (Object o : args) {
            sb.append(o);
        }
        
        return sb;
    }
    
    /**
     * Method which builds a String out of a given array of Objects. That array is described
     * as 'pre-formatted', which means that some Strings will be included between the Objects
     * to make a nicer output (e.g. tabulators or spaces).
     * The delimiters are used in as array. That means that the first delimiter will make the
     * separator between the two first objects, the second delimiter will be set between the 
     * second and third object, etc... If the array of delimiters runs empty, it will start
     * again at the first one until all objects are set together.
     * 
     * Example:
     * args = {Obj0, Obj1, Obj2, Obj3, ..., Obj9}
     * delimiter = {del0, del1}
     * 
     * Result: ret = Obj0 del0 Obj1 del1 Obj2 del0 Obj3 del1 Obj4 del0 Obj5 ... 
     * 
     * @param delimiters  The strings to print between the elements of the array.
     * @param args  Arguments.
     * @return  The String.
     */
    public static final StringBuilder buildString (String[] delimiters, Object... args) {

        // check for length for default print
        if (delimiters.length == 0) {
            // An empty delimiter array means plain concatenation. This also keeps the modulo below
            // from dividing by zero.
            return buildString(args);
        }
        
        // build string
        StringBuilder sb = new StringBuilder();
        
        if (args.length > 0) {
            
            sb.append(args[0]);
            
            // counter always equals i - 1, so delimiter 0 goes before args[1]. Example: args {a,
            // b, c, d} with delimiters {"\t", " "} gives "a\tb c\td".
            int counter = 0;
            for (int i = 1; i < args.length; i++) {
                sb.append(delimiters[counter % delimiters.length]);
                sb.append(args[i]);
                
                counter++;
            }
            
            return sb;
        } 
        
        // With no arguments the builder stays empty, and the print methods then skip it.
        return sb;
    }
    
    /**
     * Shorthand Method which simplifies the usage of the logger.
     * 
     * @param args  Arguments.
     */
    public static final void println (Object... args) {
        
        StringBuilder sb = buildString(args);
        
        // An empty result prints nothing at all, not even a line break.
        if (sb.length() > 0) {
            System.out.println(sb);
        }
    }
    
    /**
     * Shorthand Method which simplifies the usage of the logger (print with complex delimiters).
     * This allows to make a nicer pre-formatting of greater output by hand.
     * 
     * @param delimiters  The strings to print between the elements of the array.
     * @param args  Arguments.
     */
    public static final void println (String[] delimiters, Object... args) {
        
        StringBuilder sb = buildString(delimiters, args);
        
        if (sb.length() > 0) {
            System.out.println(sb);
        }
    }
    
    /**
     * Shorthand Method which simplifies the usage of the logger.
     * Same as println without carriage return.
     * 
     * @param args  Arguments.
     */
    public static final void print (Object... args) {

        StringBuilder sb = buildString(args);

        if (sb.length() > 0) {
            System.out.print(sb);
        }
    }

    /**
     * Shorthand Method which simplifies the usage of the logger (print with complex delimiters).
     * This allows to make a nicer pre-formatting of greater output by hand.
     * Same as println without carriage return.
     * 
     * @param delimiters  The strings to print between the elements of the array.
     * @param args  Arguments.
     */
    public static final void print (String[] delimiters, Object... args) {

        StringBuilder sb = buildString(delimiters, args);

        if (sb.length() > 0) {
            System.out.print(sb);
        }
    }
    
    
    /**
     * Print to Std out (long lines).
     * 
     * @param args
     */
    public static final void println_long(Object... args) {
        StringBuilder sb = buildString(args);
        
        // Inserts a line break every 255 positions of the growing buffer. Each insert shifts the
        // rest, so the first line holds 255 characters and each later one 254. A text of exactly
        // 255 characters is left unbroken.
        int i = 255;
        while (i < sb.length()) {
            sb.insert(i, "\n");
            i += 255;
        }
        
        if (sb.length() > 0) {
            System.out.println(sb);
        }
    }
    
    
    /**
     * Print to Std out (long lines).
     * 
     * @param args
     */
    public static final void println_long(String[] delimiters, Object... args) {
        StringBuilder sb = buildString(delimiters, args);
        
        // Splits the same way as the plain variant: 255 characters on the first line and 254 on
        // each later one.
        int i = 255;
        while (i < sb.length()) {
            sb.insert(i, "\n");
            i += 255;
        }
        
        if (sb.length() > 0) {
            System.out.println(sb);
        }
    }
    
    /**
     * Shorthand Method which simplifies the usage of the logger.
     * 
     * @param os  Arguments.
     */
    public static final void P (Object... os) {
        
        // Joins all arguments with tabs on one line.
        println(TABULATOR, os);
    }

    /**
     * Getter. Returns the verbose level value.
     * @return The value.
     */
    public static final VerboseLevel getVerboseLevel () {
        return mVerboseLevel;
    }

    /**
     * Setter. Sets the verbose level value.
     * @param pVerboseLevel The value to set.
     */
    public static final void setVerboseLevel (VerboseLevel pVerboseLevel) {
        mVerboseLevel = pVerboseLevel;
    }
    
    /**
     * Getter. Returns the verbose level value for log output files.
     * @return The value.
     */
    public static final VerboseLevel getLogVerboseLevel () {
        return mLogVerboseLevel;
    }

    /**
     * Setter. Sets the verbose level value for log output files.
     * @param pVerboseLevel The value to set.
     */
    public static final void setLogVerboseLevel (VerboseLevel pVerboseLevel) {
        mLogVerboseLevel = pVerboseLevel;
    }
    
    /**
     * Setter. Sets the verbose level value for std out and for log output files.
     * @param pVerboseLevel The values to set.
     */
    public static final void setVerboseLevel (VerboseLevel pVerboseLevel, VerboseLevel pLogVerboseLevel) {
        
        mVerboseLevel = pVerboseLevel;
        mLogVerboseLevel = pLogVerboseLevel;
    }
    
    /**
     * Indicates if printing to console is activated.
     * 
     * @param pVerboseLevel  The verbose level.
     * @return True for activation, false otherwise.
     */
    public static final boolean useStdOut(VerboseLevel pVerboseLevel) {
        // Example: with mVerboseLevel at StatusInformation, ImportantMessagesOnly and
        // StatusInformation messages pass, while DetailedStatusInformation and All do not. A
        // message logged at Quite always passes.
        if (mVerboseLevel.ordinal() >= pVerboseLevel.ordinal()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Indicates if printing to log file is activated.
     * 
     * @param pVerboseLevel  The verbose level.
     * @return True for activation, false otherwise.
     */
    public static final boolean useLog(VerboseLevel pVerboseLevel) {
        // Applies the same ordinal rule as useStdOut, against the level set for the log file.
        if (mLogVerboseLevel.ordinal() >= pVerboseLevel.ordinal()) {
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Increments the indentation level for printing/logging.
     */
    public static final void incIndent() {
        mIndent += 2;
    }
    
    /**
     * Decrements the indentation level for printing/logging.
     */
    public static final void decIndent() {
        mIndent -= 2;
        
        // Clamps at 0, so extra decIndent calls cannot make indentation negative. The next
        // incIndent then starts again from 0.
        mIndent = Math.max(mIndent, 0);
    }
    
    /**
     * Returns the current FileWriter for output.
     */
    public static final FileWriter getLog() {
        // Returns null when no file is open, or after a failed open, write or close.
        return mLog;
    }
    
    /**
     * Opens the output file.
     * 
     * @param pLogFile The log file to use for output.
     */
    public static final void openLog (File pLogFile) {
        // Closes any writer already open, so only one file is written at a time.
        if (mLog != null) {
            closeLog();
        }
        
        try {
            // Opens in append mode, so earlier content of the file is kept.
            mLog = new FileWriter(pLogFile, true);
            mLogFile = pLogFile;
        } catch (IOException e) {
            mLog = null;
            // mLog is null at this point, so this error goes to the console only.
            logError(VerboseLevel.ImportantMessagesOnly, buildString("IOException while trying to open log file: ", pLogFile.getName(), "\n"));
        }
    }
    
    /**
     * Closes the output file.
     */
    public static final void closeLog() {
        if (mLog != null) {
            try {
                mLog.close();
                mLog = null;
            } catch (IOException e) {
                // The writer is dropped even when closing fails, so later logging does not use it
                // again.
                mLog = null;
                // Reads mLogFile before it is cleared below.
                logError(VerboseLevel.ImportantMessagesOnly, buildString("IOException while trying to close log file: ", mLogFile.getName(), "\n"));
            }
            
            // Cleared only after the error message above has read the file name.
            mLogFile = null;
        }
    }
    
    /**
     * Writes a String to the log output file.
     * 
     * @param pMessage The message.
     */
    private static final void writeToLog (String pMessage) {
        // Callers check mLog first, and this method assumes an open writer.
        try {
            mLog.write(pMessage);
        } catch (IOException e) {
            
            // mLog is cleared before logError, so reporting the error does not write to the
            // failing writer again and recurse into this method.
            mLog = null;
            logError(VerboseLevel.ImportantMessagesOnly, buildString("IOException while trying to write to log file: ", mLogFile.getName(), "\n"));
            // Cleared only after the message, which needs the file name.
            mLogFile = null;
        }
    }
    
    /**
     * Log a String with a given type, by using a certain verbose level. The String
     * will use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessageType  The message type.
     * @param pMessage  The message.
     */
    public static final void log (VerboseLevel pVerboseLevel, MessageType pMessageType, String pMessage) {
        
        // create message buffer
        StringBuilder sb = null;
        
        // print out the object
        if (useStdOut(pVerboseLevel)) {
            // This uses print, not println, so the message must bring its own line break, as the
            // error texts in this class do.
            sb = getMessageString(pMessageType, pMessage);
            
            System.out.print(sb);
        }
            
        
        // write to log file (if possible)
        if ((mLog != null) && useLog(pVerboseLevel)) {
            
            // check to avoid duplicate string creation.
            if (sb == null) {
                // The text is built here only when the console branch skipped it, so it is
                // formatted at most once.
                sb = getMessageString(pMessageType, pMessage);
            } 
            
            // FileWriter buffers, so the text reaches the file when the writer flushes or when
            // closeLog closes it.
            writeToLog(sb.toString());
        }
    }
    
    /**
     * Log a message with a given type, by using a certain verbose level. The String
     * will use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessageType  The message type.
     * @param pMessage  The message.
     */
    public static final void log (VerboseLevel pVerboseLevel, MessageType pMessageType, StringBuilder pMessage) {
        // pMessage must not be null, since calling toString on it would throw a
        // NullPointerException.
        log(pVerboseLevel, pMessageType, pMessage.toString());
    }
    
    
    /**
     * Log a message with no type, by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void log (VerboseLevel pVerboseLevel, String pMessage) {
        // MessageType.None adds no label, only the indentation and the message.
        log(pVerboseLevel, MessageType.None, pMessage);
    }
    
    /**
     * Log a message with no type, by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void log (VerboseLevel pVerboseLevel, StringBuilder pMessage) {
        log(pVerboseLevel, MessageType.None, pMessage.toString());
    }
   
    
    /**
     * Log a String (info), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logInfo (VerboseLevel pVerboseLevel, String pMessage) {
        log(pVerboseLevel, MessageType.Info, pMessage);
    }
    
    /**
     * Log a message (info), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logInfo (VerboseLevel pVerboseLevel, StringBuilder pMessage) {
        log(pVerboseLevel, MessageType.Info, pMessage.toString());
    }

    /**
     * Log a String (error), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logError (VerboseLevel pVerboseLevel, String pMessage) {
        log(pVerboseLevel, MessageType.Error, pMessage);
    }

    

    /**
     * Log a message (error), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logError (VerboseLevel pVerboseLevel, StringBuilder pMessage) {
        log(pVerboseLevel, MessageType.Error, pMessage.toString());
    }
    
    
    /**
     * Log a String (warning), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logWarning (VerboseLevel pVerboseLevel, String pMessage) {
        log(pVerboseLevel, MessageType.Warning, pMessage);
    }

    /**
     * Log a message (warning), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logWarning (VerboseLevel pVerboseLevel, StringBuilder pMessage) {
        log(pVerboseLevel, MessageType.Warning, pMessage.toString());
    }
    
    
    /**
     * Log a String (result), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logResult (VerboseLevel pVerboseLevel, String pMessage) {
        log(pVerboseLevel, MessageType.Result, pMessage);
    }

    /**
     * Log a message (result), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logResult (VerboseLevel pVerboseLevel, StringBuilder pMessage) {
        log(pVerboseLevel, MessageType.Result, pMessage.toString());
    }
    
    
    /**
     * Log a String (state), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logState (VerboseLevel pVerboseLevel, String pMessage) {
        log(pVerboseLevel, MessageType.State, pMessage);
    }

    /**
     * Log a message (state), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logState (VerboseLevel pVerboseLevel, StringBuilder pMessage) {
        log(pVerboseLevel, MessageType.State, pMessage.toString());
    }
    
    /**
     * Log a String (attention), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logAttention (VerboseLevel pVerboseLevel, String pMessage) {
        log(pVerboseLevel, MessageType.Attention, pMessage);
    }

    /**
     * Log a message (attention), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logAttention (VerboseLevel pVerboseLevel, StringBuilder pMessage) {
        log(pVerboseLevel, MessageType.Attention, pMessage.toString());
    }   
    
    
    /**
     * Log a String (labelless), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logLabelless (VerboseLevel pVerboseLevel, String pMessage) {
        log(pVerboseLevel, MessageType.Labelless, pMessage);
    }

    /**
     * Log a message (labelless), by using a certain verbose level. The String will
     * use the current indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logLabelless (VerboseLevel pVerboseLevel, StringBuilder pMessage) {
        log(pVerboseLevel, MessageType.Labelless, pMessage.toString());
    }    
    
    
    /**
     * Log a String with a given type, and an indentation level independent of the
     * current indentation level, by using a certain verbose level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessageType  The message type.
     * @param pMessage  The message.
     */
    public static final void log (VerboseLevel pVerboseLevel, MessageType pMessageType, String pMessage, int pIndent) {
        
        // create message buffer
        StringBuilder sb = null;
        
        // print out the object
        if (useStdOut(pVerboseLevel)) {
            // Uses pIndent in place of mIndent. The shared indentation is neither read nor
            // changed.
            sb = getMessageString(pMessageType, pMessage, pIndent);
            
            System.out.print(sb);
        }
            
        
        // write to log file (if possible)
        if ((mLog != null) && useLog(pVerboseLevel)) {
            
            // check to avoid duplicate string creation.
            if (sb == null) {
                sb = getMessageString(pMessageType, pMessage, pIndent);
            } 
            
            writeToLog(sb.toString());
        }
    }
    
    /**
     * Log a message with a given type, and an indentation level independent of the
     * current indentation level, by using a certain verbose level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessageType  The message type.
     * @param pMessage  The message.
     */
    public static final void log (VerboseLevel pVerboseLevel, MessageType pMessageType, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, pMessageType, pMessage.toString(), pIndent);
    }
    
    
    /**
     * Log a message with no type, by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void log (VerboseLevel pVerboseLevel, String pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.None, pMessage, pIndent);
    }
    
    /**
     * Log a message with no type, by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void log (VerboseLevel pVerboseLevel, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.None, pMessage.toString(), pIndent);
    }
   
    
    /**
     * Log a String (info), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logInfo (VerboseLevel pVerboseLevel, String pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Info, pMessage, pIndent);
    }
    
    /**
     * Log a message (info), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logInfo (VerboseLevel pVerboseLevel, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Info, pMessage.toString(), pIndent);
    }

    /**
     * Log a String (error), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logError (VerboseLevel pVerboseLevel, String pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Error, pMessage, pIndent);
    }

    

    /**
     * Log a message (error), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logError (VerboseLevel pVerboseLevel, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Error, pMessage.toString(), pIndent);
    }
    
    
    /**
     * Log a String (warning), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logWarning (VerboseLevel pVerboseLevel, String pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Warning, pMessage, pIndent);
    }

    /**
     * Log a message (warning), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logWarning (VerboseLevel pVerboseLevel, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Warning, pMessage.toString(), pIndent);
    }
    
    
    /**
     * Log a String (result), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logResult (VerboseLevel pVerboseLevel, String pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Result, pMessage, pIndent);
    }

    /**
     * Log a message (result), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logResult (VerboseLevel pVerboseLevel, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Result, pMessage.toString(), pIndent);
    }
    
    
    /**
     * Log a String (state), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logState (VerboseLevel pVerboseLevel, String pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.State, pMessage, pIndent);
    }

    /**
     * Log a message (state), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logState (VerboseLevel pVerboseLevel, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.State, pMessage.toString(), pIndent);
    }
    
    /**
     * Log a String (attention), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logAttention (VerboseLevel pVerboseLevel, String pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Attention, pMessage, pIndent);
    }

    /**
     * Log a message (attention), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logAttention (VerboseLevel pVerboseLevel, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Attention, pMessage.toString(), pIndent);
    }    
    
    
    /**
     * Log a String (labelless), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logLabelless (VerboseLevel pVerboseLevel, String pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Labelless, pMessage, pIndent);
    }

    /**
     * Log a message (labelless), by using a certain verbose level. The String will
     * use the given indentation level.
     * 
     * @param pVerboseLevel  The verbose level.
     * @param pMessage  The message.
     */
    public static final void logLabelless (VerboseLevel pVerboseLevel, StringBuilder pMessage, int pIndent) {
        log(pVerboseLevel, MessageType.Labelless, pMessage.toString(), pIndent);
    }
    
    
    /**
     * Log a String with a given type (without level), and an indentation level independent of the
     * current indentation level.
     * 
     * @param pMessageType  The message type.
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void log (MessageType pMessageType, String pMessage, int pIndent
            , boolean pPrintToStdOut, boolean pPrintToLog) {
        
        // create message buffer
        StringBuilder sb = null;
        
        // print out the object
        if (pPrintToStdOut) {
            // Level checks are skipped here, and the two flags alone choose the outputs. The file
            // branch still needs an open writer.
            sb = getMessageString(pMessageType, pMessage, pIndent);
            
            System.out.print(sb);
        }
            
        
        // write to log file (if possible)
        if ((mLog != null) && pPrintToLog) {
            
            // check to avoid duplicate string creation.
            if (sb == null) {
                sb = getMessageString(pMessageType, pMessage, pIndent);
            } 
            
            writeToLog(sb.toString());
        }
    }
    
    
    /**
     * Log a message with a given type (without level), and an indentation level independent of the
     * current indentation level.
     * 
     * @param pMessageType  The message type.
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void log (MessageType pMessageType, StringBuilder pMessage, int pIndent
            , boolean pPrintToStdOut, boolean pPrintToLog) {
        log(pMessageType, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }
    
    
    /**
     * Log a message with no type (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void log (String pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.None, pMessage, pIndent, pPrintToStdOut, pPrintToLog);
    }
    
    /**
     * Log a message with no type (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void log (StringBuilder pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.None, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }
   
    
    /**
     * Log a String (info) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logInfo (String pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Info, pMessage, pIndent, pPrintToStdOut, pPrintToLog);
    }
    
    /**
     * Log a message (info) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logInfo (StringBuilder pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Info, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }

    /**
     * Log a String (error) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logError (String pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Error, pMessage, pIndent, pPrintToStdOut, pPrintToLog);
    }

    

    /**
     * Log a message (error) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logError (StringBuilder pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Error, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }
    
    
    /**
     * Log a String (warning) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logWarning (String pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Warning, pMessage, pIndent, pPrintToStdOut, pPrintToLog);
    }

    /**
     * Log a message (warning) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logWarning (StringBuilder pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Warning, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }
    
    
    /**
     * Log a String (result) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logResult (String pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Result, pMessage, pIndent, pPrintToStdOut, pPrintToLog);
    }

    /**
     * Log a message (result) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logResult (StringBuilder pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Result, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }
    
    
    /**
     * Log a String (state) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logState (String pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.State, pMessage, pIndent, pPrintToStdOut, pPrintToLog);
    }

    /**
     * Log a message (state) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logState (StringBuilder pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.State, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }
    
    /**
     * Log a String (attention) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logAttention (String pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Attention, pMessage, pIndent, pPrintToStdOut, pPrintToLog);
    }

    /**
     * Log a message (attention) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logAttention (StringBuilder pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Attention, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }    
    
    
    /**
     * Log a String (labelless) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logLabelless (String pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Labelless, pMessage, pIndent, pPrintToStdOut, pPrintToLog);
    }

    /**
     * Log a message (labelless) (without level).
     * 
     * @param pMessage  The message.
     * @param pPrintToStdOut    Determines whether or not to print the message to the standard output.
     * @param pPrintToLog   Determines whether or not to print the message to the log file.
     */
    public static final void logLabelless (StringBuilder pMessage, int pIndent, boolean pPrintToStdOut, boolean pPrintToLog) {
        log(MessageType.Labelless, pMessage.toString(), pIndent, pPrintToStdOut, pPrintToLog);
    }
    
    
    /**
     * Returns a String which is formatted with the given message type and the current
     * indentation level.
     * 
     * @param pMessageType The message type.
     * @param pMessage The message.
     */
    private static final StringBuilder getMessageString (MessageType pMessageType, String pMessage) {
        
        // The layout is label, then indentation spaces, then message. Example: Info with mIndent 2
        // and "done" gives "<II>   done", which is the label's own space plus two more.
        StringBuilder sb = new StringBuilder();
        
        // add identifier
        sb.append(pMessageType.mLineLabel);
        
        // print indentation
        for (int i = 0; i < mIndent; i++) {
            sb.append(" ");
        }
        
        // add message
        sb.append(pMessage);
        
        return sb;
    }
    
    /**
     * Returns a String which is formatted with the given message type and a given indentation level
     * independent from the current indentation level.
     * 
     * @param pMessageType The message type.
     * @param pMessage The message.
     */
    private static final StringBuilder getMessageString (MessageType pMessageType, String pMessage, int pIndent) {
        
        // Uses the same layout with the given indentation. A pIndent of zero or less adds no
        // spaces.
        StringBuilder sb = new StringBuilder();
        
        // add identifier
        sb.append(pMessageType.mLineLabel);
        
        // print indentation
        for (int i = 0; i < pIndent; i++) {
            sb.append(" ");
        }
        
        // add message
        sb.append(pMessage);
        
        return sb;
    }
}
