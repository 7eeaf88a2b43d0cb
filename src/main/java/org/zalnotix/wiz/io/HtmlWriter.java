package org.zalnotix.wiz.io;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javolution.util.FastList;
import javolution.util.FastMap;
import javolution.util.FastSet;

import org.zalnotix.wiz.structures.Forest;
import org.zalnotix.wiz.structures.ForestMap;
import org.zalnotix.wiz.structures.IntegerMap;
import org.zalnotix.wiz.structures.ListMap;
import org.zalnotix.wiz.structures.MapMap;
import org.zalnotix.wiz.structures.MapMapMap;
import org.zalnotix.wiz.structures.SetMap;
import org.zalnotix.wiz.structures.SetMapMapMap;
import org.zalnotix.wiz.structures.WizForest;
import org.zalnotix.wiz.structures.WizForestMap;
import org.zalnotix.wiz.structures.WizIntegerMap;
import org.zalnotix.wiz.structures.WizListMap;
import org.zalnotix.wiz.structures.WizMapMap;
import org.zalnotix.wiz.structures.WizMapMapMap;
import org.zalnotix.wiz.structures.WizSetMap;
import org.zalnotix.wiz.structures.WizSetMapMapMap;
import org.zalnotix.wiz.structures.WizTreeListMap;

/**
 * The class contains methods to create an HTML file or a text file with formatted tabular
 * content. The tables can contain headers, rows, columns and cells.
 * <p>
 * The table rows and columns are created incrementally by adding subrows or subcolumns respectively,
 * so that more than one layer of row and column headers can be used. Most methods for creating the
 * table content and accessing the tables refer to the 'current table' that is set by the methods
 * <code>startTable</code> or <code>resumeTable</code> and returned by these or similar methods in
 * this class.
 * </p>
 * <p>
 * Various methods to format this table are available.
 * </p>
 */
public class HtmlWriter implements OutputWriter<String> {

    /**
     * Alignment of text in a string to fill it up to a given length
     */
    private enum Alignment {
        Left, Right
    }

    public enum Highlighting {
        /**
         * Font weight bold
         */
        Bold,

        /**
         * Font style italic
         */
        Italic,

        /**
         * Font style underlined
         */
        Underlined,

        /**
         * Text color in 10 different colors: <code>#FF0000, #FF6600, #FF9900, #FFCC00, yellow,
         * #99FF00, #00CC00, #009999, #0033CC, #12127D</code>. It is in the moment not possible to
         * choose the colors individually.
         */
        Colors,

        /**
         * Text color
         */
        Color
    }

    private enum HighlightingExtended {
        /**
         * Font weight bold
         */
        Bold,

        /**
         * Font style italic
         */
        Italic,

        /**
         * Font style underlined
         */
        Underlined,

        /**
         * Text color in 10 different colors: <code>#FF0000, #FF6600, #FF9900, #FFCC00, yellow,
         * #99FF00, #00CC00, #009999, #0033CC, #12127D</code>. It is in the moment not possible to
         * choose the colors individually.
         */
        Colors,

        /**
         * Text color
         */
        Color,

        /**
         * Wide left border with width specified by an argument:
         * <code>BORDER-LEFT:3px solid black;</code>.
         */
        WideLeftBorder,

        /**
         * Wide top border with thickness specified by an argument:
         * <code>BORDER-TOP:3px solid black;</code>.
         */
        WideTopBorder,

        /**
         * Background color of header cells: <code>BACKGROUND:#CCC</code>.
         */
        HeaderBackground
    }

    private static final int HighlightingExtendedEnumLength = HighlightingExtended.values().length;

    private Map<Integer, String> mTableIds;
    private Map<String, Integer> mTableNums;

    private ForestMap<Integer, String> mRows;
    private ForestMap<Integer, String> mColumns;

    private String mFileHeader;
    private Map<Integer, String> mTableHeader;

    private MapMap<Integer, String, String> mColumnHeader;
    private MapMap<Integer, String, String> mRowHeader;

    private String[] mFileDescriptions;
    private Map<Integer, String[]> mTableDescriptions;

    private MapMap<Integer, String, String> mColumnDescriptions;
    private MapMap<Integer, String, String> mRowDescriptions;

    private SetMap<Integer, String> mJoinCellsWithEqualEntry;

    private class HighlightingData<PT> {
        public Integer mTable;
        public Set<String> mRowIDs;
        public Set<String> mColumnIDs;
        public Picker<Integer, PT> mPicker;
        public Integer mHighlighting;
        public Integer mArgument;

        public HighlightingData(Picker<Integer, PT> pPicker, Integer pHighlighting, Integer pTable,
                Set<String> pRowIDs, Set<String> pColumnIDs) {
            mTable = pTable;
            mRowIDs = pRowIDs;
            mColumnIDs = pColumnIDs;
            mPicker = pPicker;
            mHighlighting = pHighlighting;
        }

        public HighlightingData(Integer pHighlighting, Integer pArgument, Integer pTable,
                Set<String> pRowIDs, Set<String> pColumnIDs) {
            mTable = pTable;
            mRowIDs = pRowIDs;
            mColumnIDs = pColumnIDs;
            mArgument = pArgument;
            mHighlighting = pHighlighting;
        }
    }

    private boolean mAddTableOfContents;
    private boolean mKeepDescriptionTwice;

    private MapMap<Integer, String, String> mNullSubstitutes;
    private MapMap<Integer, String, String> mFormatStrings;
    private MapMapMap<Integer, String, String, String> mCellFormatStrings;
    private MapMap<Integer, String, Integer> mDecimalPlaces;

    private Set<HighlightingData<String>> mInMatrixHighlightingStr;
    private Set<HighlightingData<Integer>> mInMatrixHighlightingInt;
    private Set<HighlightingData<Double>> mInMatrixHighlightingDbl;
    private Set<HighlightingData<?>> mMoreHighlightings;

    private Set<Integer> mContinueColumnsFromPreviousTable;

    /*
     * <Table, RowID, ColumnID, EntryValue>
     */
    private MapMapMap<Integer, String, String, Integer> mIntegerEntries;
    private MapMapMap<Integer, String, String, Double> mDoubleEntries;
    private MapMapMap<Integer, String, String, String> mStringEntries;

    private ListMap<Integer, String> mOtherContent;

    private int mCurrentTable;
    private int mCurrentColumn;
    private int mCurrentRow;
    private String mCurrentColumnID;
    private String mCurrentRowID;

    /**
     * The HtmlWriter can be used to create a html table and to write it to an HTML file. It can also
     * be used to create a text file with that content.
     */
    public HtmlWriter() {
        mTableIds = new FastMap<>();
        mTableNums = new FastMap<>();

        mRows = new WizForestMap<>();
        mColumns = new WizForestMap<>();

        mTableHeader = new FastMap<>();

        mColumnHeader = new WizMapMap<>();
        mRowHeader = new WizMapMap<>();

        mTableDescriptions = new FastMap<>();

        mColumnDescriptions = new WizMapMap<>();
        mRowDescriptions = new WizMapMap<>();

        mJoinCellsWithEqualEntry = new WizSetMap<>();

        mAddTableOfContents = false;
        mKeepDescriptionTwice = false;

        mNullSubstitutes = new WizMapMap<>();
        mFormatStrings = new WizMapMap<>();
        mCellFormatStrings = new WizMapMapMap<>();
        mDecimalPlaces = new WizMapMap<>();

        mInMatrixHighlightingStr = new FastSet<>();
        mInMatrixHighlightingInt = new FastSet<>();
        mInMatrixHighlightingDbl = new FastSet<>();
        mMoreHighlightings = new FastSet<>();

        mContinueColumnsFromPreviousTable = new FastSet<>();

        mIntegerEntries = new WizMapMapMap<>();
        mDoubleEntries = new WizMapMapMap<>();
        mStringEntries = new WizMapMapMap<>();

        mOtherContent = new WizListMap<>();

        mCurrentTable = -1;

        mCurrentColumn = -1;
        mCurrentColumnID = null;
        mCurrentRow = -1;
        mCurrentRowID = null;
    }

    /**
     * Sets the current column.
     *
     * @param pColumnID
     *            The column identifier
     */
    private void setCurrentColumn(String pColumnID) {
        if (mCurrentTable >= 0 && mColumns.containsLeaf(mCurrentTable, pColumnID)) {
            mCurrentColumn = mColumns.indexOfLeaf(mCurrentTable, pColumnID);
            mCurrentColumnID = pColumnID;
        } else {
            mCurrentColumn = -1;
            mCurrentColumnID = null;
        }
    }

    /**
     * Sets the current column.
     *
     * @param pColumn
     *            The column number
     */
    private void setCurrentColumn(int pColumn) {
        if (mCurrentTable >= 0 && pColumn >= 0 && pColumn < mColumns.numberOfLeafs(mCurrentTable)) {
            mCurrentColumn = pColumn;
            mCurrentColumnID = mColumns.getLeaf(mCurrentTable, pColumn);
        } else {
            mCurrentColumn = -1;
            mCurrentColumnID = null;
        }
    }

    /**
     * Sets the current row.
     *
     * @param pRowID
     *            The row identifier
     */
    private void setCurrentRow(String pRowID) {
        if (mCurrentTable >= 0 && mRows.containsLeaf(mCurrentTable, pRowID)) {
            mCurrentRow = mRows.indexOfLeaf(mCurrentTable, pRowID);
            mCurrentRowID = pRowID;
        } else {
            mCurrentRow = -1;
            mCurrentRowID = null;
        }
    }

    /**
     * Sets the current row
     *
     * @param pRow
     *            The row number
     */
    private void setCurrentRow(int pRow) {
        if (mCurrentTable >= 0 && pRow >= 0 && pRow < mRows.numberOfLeafs(mCurrentTable)) {
            mCurrentRow = pRow;
            mCurrentRowID = mRows.getLeaf(mCurrentTable, pRow);
        } else {
            mCurrentRow = -1;
            mCurrentRowID = null;
        }
    }

    @Override
    public int addTextRow(String pRow) {
        mOtherContent.add(mCurrentTable + 1, pRow);
        return mCurrentTable;
    }

    @Override
    public int addHorizontalLine() {
        mOtherContent.add(mCurrentTable + 1, "<HR>");
        return mCurrentTable;
    }

    /**
     * Starts a new table or set the current table to the one with the given identifier, if there
     * exists a table with that identifier.
     *
     * @param pIdentifier
     *            The unique identifier of the table
     * @param pHeader
     *            The optional header of the table
     * @return The number of the current table
     */
    @Override
    public int startTable(String pIdentifier, String pHeader) {
        if (mTableNums.containsKey(pIdentifier)) {
            return resumeTable(pIdentifier);
        }
        mCurrentTable = mTableIds.size();
        mTableIds.put(mCurrentTable, pIdentifier);
        mTableNums.put(pIdentifier, mCurrentTable);

        if (pHeader != null && pHeader.length() > 0) {
            mTableHeader.put(mCurrentTable, pHeader);
        }
        return mCurrentTable;
    }

    /**
     * Sets the current table to -1 (no current table)
     *
     * @return The former current table
     */
    @Override
    public int finishTable() {
        int ret = mCurrentTable;
        mCurrentTable = -1;
        return ret;
    }

    /**
     * Sets the current table to the table with the given identifier
     *
     * @param pIdentifier
     *            The table identifier
     * @return The current table, or -1 if the table does not exist
     */
    @Override
    public int resumeTable(String pIdentifier) {
        Integer t = mTableNums.get(pIdentifier);
        mCurrentTable = t == null ? -1 : t;
        return mCurrentTable;
    }

    /**
     * Sets the current table to the table with the given number
     *
     * @param pTable
     *            The table number
     * @return The current table, or -1 if the table number is smaller than 0 or larger than the
     *         number of available tables
     */
    @Override
    public int resumeTable(int pTable) {
        mCurrentTable = pTable >= 0 && pTable < mTableIds.size() ? pTable : -1;
        return mCurrentTable;
    }

    /**
     * Sets the current table to the last table
     *
     * @return The current table
     */
    @Override
    public int resumeLastTable() {
        mCurrentTable = mTableIds.size() - 1;
        return mCurrentTable;
    }

    /**
     * Starts a new table and makes a copy of the active table. The new table becomes the active
     * table.
     *
     * @param pIdentifier
     *            The identifier of the new table
     * @param pHeader
     *            The header of the new table
     * @param pHasSameColumnsAsPreviousTable
     *            True if the new table has the same columns as the previous one
     * @return The number of the new table, or -1 if the new table could not be created
     */
    @Override
    public int dublicateTable(String pIdentifier, String pHeader,
            boolean pHasSameColumnsAsPreviousTable) {
        return dublicateTable(mCurrentTable, pIdentifier, pHeader, pHasSameColumnsAsPreviousTable);
    }

    /**
     * Starts a new table and makes a copy of an existing table. The new table becomes the active
     * table.
     *
     * @param pSourceTable
     *            The table to be copied
     * @param pIdentifier
     *            The identifier of the new table
     * @param pHeader
     *            The header of the new table
     * @param pHasSameColumnsAsPreviousTable
     *            True if the new table has the same columns as the previous one
     * @return The number of the new table, or -1 if the new table could not be created
     */
    @Override
    public int dublicateTable(int pSourceTable, String pIdentifier, String pHeader,
            boolean pHasSameColumnsAsPreviousTable) {
        if (pSourceTable < 0 || pSourceTable >= mTableIds.size()) {
            return -1;
        }
        if (mTableNums.containsKey(pIdentifier)) {
            return -1;
        }
        int newTableNum = startTable(pIdentifier, pHeader);
        if (newTableNum < 1) {
            return -1;
        }
        copyTableStructureLevel1(pSourceTable, newTableNum);
        copyTableStructureLevel2(pSourceTable, newTableNum);
        copyTableStructureLevel3(pSourceTable, newTableNum);

        if (pHasSameColumnsAsPreviousTable) {
            mContinueColumnsFromPreviousTable.add(newTableNum);
        }

        return newTableNum;
    }

    /**
     * Starts a new table and makes a copy of an existing table. The new table becomes the active
     * table.
     *
     * @param pSourceTableID
     *            The identifier of the table to be copied
     * @param pIdentifier
     *            The identifier of the new table
     * @param pHeader
     *            The header of the new table
     * @param pHasSameColumnsAsPreviousTable
     *            True if the new table has the same columns as the previous one
     * @return The number of the new table, or -1 if the new table could not be created
     */
    @Override
    public int dublicateTable(String pSourceTableID, String pIdentifier, String pHeader,
            boolean pHasSameColumnsAsPreviousTable) {
        Integer table = mTableNums.get(pSourceTableID);
        return table == null ? -1
                : dublicateTable(table, pIdentifier, pHeader, pHasSameColumnsAsPreviousTable);
    }

    /**
     * Continues filling the current table with columns taken from the previous table. The copied
     * columns can still be modified. The current table remains unchanged.
     *
     * @return The number of columns of the current table, or -1 if there is no previous table
     */
    @Override
    public int continueColumnsFromPreviousTable() {
        if (mCurrentTable < 1) {
            return -1;
        }

        copyTableStructureLevel1(mCurrentTable - 1, mCurrentTable);
        mContinueColumnsFromPreviousTable.add(mCurrentTable);
        return mColumns.numberOfLeafs(mCurrentTable);
    }

    private void copyTableStructureLevel1(int pSourceTable, int pTargetTable) {
        // copy columns and column headers
        Forest<String> columns = mColumns.get(pSourceTable);
        if (columns != null) {
            mColumns.put(pTargetTable, new WizForest<>(columns));
        }

        Map<String, String> header = mColumnHeader.get(pSourceTable);
        if (header != null) {
            for (String c : header.keySet()) {
                mColumnHeader.put(pTargetTable, c, header.get(c));
            }
        }

        // copy column descriptions and null substitutes
        Map<String, String> descr = mColumnDescriptions.get(pSourceTable);
        if (descr != null) {
            for (String c : descr.keySet()) {
                mColumnDescriptions.put(pTargetTable, c, descr.get(c));
            }
        }

        Map<String, String> nullSubs = mNullSubstitutes.get(pSourceTable);
        if (nullSubs != null) {
            for (String c : nullSubs.keySet()) {
                mNullSubstitutes.put(pTargetTable, c, nullSubs.get(c));
            }
        }

        // copy format strings
        Map<String, String> formatstrings = mFormatStrings.get(pSourceTable);
        if (formatstrings != null) {
            for (String c : formatstrings.keySet()) {
                mFormatStrings.put(pTargetTable, c, formatstrings.get(c));
            }
        }

        Map<String, Integer> doubleformats = mDecimalPlaces.get(pSourceTable);
        if (doubleformats == null) {
            return;
        }

        for (String c : doubleformats.keySet()) {
            mDecimalPlaces.put(pTargetTable, c, doubleformats.get(c));
        }
    }

    private void copyTableStructureLevel2(int pSourceTable, int pTargetTable) {
        // copy rows and row headers
        Forest<String> rows = mRows.get(pSourceTable);
        if (rows != null) {
            mRows.put(pTargetTable, new WizForest<>(rows));
        }

        Map<String, String> header = mRowHeader.get(pSourceTable);
        if (header != null) {
            for (String c : header.keySet()) {
                mRowHeader.put(pTargetTable, c, header.get(c));
            }
        }

        // copy row descriptions
        Map<String, String> descr = mRowDescriptions.get(pSourceTable);
        if (descr != null) {
            for (String c : descr.keySet()) {
                mRowDescriptions.put(pTargetTable, c, descr.get(c));
            }
        }

        // copy cell format strings
        MapMap<String, String, String> cfsEntries = mCellFormatStrings.get(pSourceTable);
        if (cfsEntries != null) {
            mCellFormatStrings.put(pTargetTable, new WizMapMap<>(cfsEntries));
        }
    }

    private void copyTableStructureLevel3(int pSourceTable, int pTargetTable) {
        // copy entries
        MapMap<String, String, String> stringEntries = mStringEntries.get(pSourceTable);
        if (stringEntries != null) {
            mStringEntries.put(pTargetTable, new WizMapMap<>(stringEntries));
        }

        MapMap<String, String, Integer> intEntries = mIntegerEntries.get(pSourceTable);
        if (intEntries != null) {
            mIntegerEntries.put(pTargetTable, new WizMapMap<>(intEntries));
        }

        MapMap<String, String, Double> doubleEntries = mDoubleEntries.get(pSourceTable);
        if (doubleEntries != null) {
            mDoubleEntries.put(pTargetTable, new WizMapMap<>(doubleEntries));
        }
    }

    /**
     * Returns all tables linked to the specified table
     *
     * @param pTable
     *            The table identifier
     * @return The tables connected to the table with the specified identifier
     */
    private Set<Integer> getConnectedTables(int pTable) {
        Set<Integer> ret = new FastSet<>();
        ret.add(pTable);

        int t = pTable;
        while (mContinueColumnsFromPreviousTable.contains(t)) {
            t--;
            ret.add(t);
        }

        t = pTable + 1;
        while (mContinueColumnsFromPreviousTable.contains(t)) {
            ret.add(t);
            t++;
        }
        return ret;
    }

    /**
     * Adds entries for the rows in the current table. The entries are numbers starting at 0 by
     * default, and can be modified afterwards with <code>addEntry</code>. If the rows have headers
     * or are part of an extended row structure, then the numeration replaces the existing entries
     * in row header column of the row structure.
     */
    @Override
    public void addEntryRowNumeration() {
        addEntryRowNumeration(mCurrentTable);
    }

    /**
     * Adds entries for the rows in a table. The entries are numbers starting at 0 by default, and
     * can be modified afterwards with <code>addEntry</code> with the specified table number as
     * argument. If the rows have headers or are part of an extended row structure, then the
     * numeration replaces the existing entries in row header column of the row structure.
     *
     * @param pTable
     *            The table number
     */
    @Override
    public void addEntryRowNumeration(int pTable) {
        if (pTable < 0 || pTable >= mTableIds.size()) {
            return;
        }

        // check whether any row of the table has a header
        boolean noHeaders = true;
        for (String rowID : mRows.getLeafs(pTable)) {
            if (mRowHeader.get(pTable, rowID) != null) {
                noHeaders = false;
                break;
            }
        }

        if (noHeaders) {
            // insert entries directly
            Integer i = 0;
            for (String rowID : mRows.getLeafsInOrder(pTable)) {
                mRowHeader.put(pTable, rowID, (i++).toString());
            }
        } else {
            // extend table structure with a row header column from numerations
            Forest<String> rows = mRows.get(pTable);
            int rowHeaderDepth = rows.getDepth();
            Integer i = 0;
            for (String rowID : rows.getLeafsInOrder()) {
                // add new layer of subrows below layer 0
                String newID = rowID + "num" + rowHeaderDepth;
                String parent = rows.getParent(rowID);
                if (parent == null) {
                    rows.add(newID);
                } else {
                    rows.add(newID, parent);
                }
                rows.removeLeaf(rowID, false);
                rows.add(rowID, newID);

                // move header to layer 0
                String oldHeader = mRowHeader.get(pTable, rowID);
                if (oldHeader != null) {
                    mRowHeader.put(pTable, newID, oldHeader);
                }

                // add numeration entry at each row in layer 0
                mRowHeader.put(pTable, rowID, (i++).toString());
            }
        }
    }

    /**
     * Adds entries for the rows in a table. The entries are numbers starting at 0 by default, and
     * can be modified afterwards with <code>addEntry</code> with the specified table number as
     * argument. If the rows have headers or are part of an extended row structure, then the
     * numeration replaces the existing entries in row header column of the row structure.
     *
     * @param pTableID
     *            The table identifier
     */
    @Override
    public void addEntryRowNumeration(String pTableID) {
        Integer table = mTableNums.get(pTableID);
        if (table != null) {
            addEntryRowNumeration(table);
        }
    }

    /**
     * Adds a new column as subcolumn of the root column of the current table.
     *
     * @param pIdentifier
     *            The unique identifier of the new column within the current table
     * @param pHeader
     *            The header of the added column, or <code>null</code> to not add a header
     * @return true if the column was added to the current table, or false if the column has not been
     *         added, e.g. if a column with that identifier already exists in that table
     */
    @Override
    public boolean addColumn(String pIdentifier, String pHeader) {
        return addColumn(pIdentifier, pHeader, null);
    }

    /**
     * Adds a new column as subcolumn of a parent column of the current table.
     *
     * @param pIdentifier
     *            The unique identifier of the new column within the current table
     * @param pHeader
     *            The header of the added column, or <code>null</code> to not add a header
     * @param pParentColumnID
     *            The identifier of the parent column, or <code>null</code> for adding the column as
     *            subcolumn of the root column
     * @return true if the column was added to the current table, or false if the column has not been
     *         added, e.g. if a column with that identifier already exists in that table
     */
    @Override
    public boolean addColumn(String pIdentifier, String pHeader, String pParentColumnID) {
        if (mCurrentTable < 0) {
            return false;
        }
        if (!mColumns.add(mCurrentTable, pIdentifier, pParentColumnID)) {
            return false;
        }
        setCurrentColumn(pIdentifier);
        if (pHeader != null && pHeader.length() > 0) {
            mColumnHeader.put(mCurrentTable, pIdentifier, pHeader);
        }
        return true;
    }

    /**
     * Changes the header of a specific column of the current table. The method can only be used
     * between <code>startTable</code> and <code>finishTable</code>. The header has to be valid
     * (neither null nor empty string) and the column has to exist.
     *
     * @param pIdentifier
     *            The identifier of the column
     * @param pHeader
     *            The new header of the column
     * @return true if the header has been changed, or false otherwise
     */
    @Override
    public boolean changeColumnHeader(String pIdentifier, String pHeader) {
        if (mCurrentTable < 0) {
            return false;
        }
        if (!mColumns.contains(mCurrentTable, pIdentifier)) {
            return false;
        }
        if (pHeader == null || pHeader.length() == 0) {
            return false;
        }
        mColumnHeader.put(mCurrentTable, pIdentifier, pHeader);
        return true;
    }

    /**
     * Removes columns without entries in the current table (and its connected tables).
     */
    @Override
    public void removeColumnsWithoutEntry() {
        if (mCurrentTable < 0) {
            return;
        }

        Set<Integer> connectedTables = getConnectedTables(mCurrentTable);

        Set<String> columnsToRemove = new FastSet<>();
        for (String columnID : mColumns.getLeafs(mCurrentTable)) {
            boolean hasEntry = false;
            for (int table : connectedTables) {
                if (columnHasEntry(table, columnID)) {
                    hasEntry = true;
                    break;
                }
            }
            if (!hasEntry) {
                columnsToRemove.add(columnID);
            }
        }

        for (String columnID : columnsToRemove) {
            for (int table : connectedTables) {
                mColumns.removeLeaf(table, columnID, true);
            }
        }
    }

    /**
     * Returns true if an entry exists in the specified column and table
     *
     * @param pTable
     *            The table number
     * @param pColumnID
     *            The column identifier
     * @return true if an entry exists in the specified column and table
     */
    private boolean columnHasEntry(int pTable, String pColumnID) {
        Set<String> keyset = mStringEntries.keySet(pTable);
        if (keyset != null) {
            for (String rowID : keyset) {
                if (mStringEntries.keySet(pTable, rowID).contains(pColumnID)) {
                    return true;
                }
            }
        }

        keyset = mIntegerEntries.keySet(pTable);
        if (keyset != null) {
            for (String rowID : keyset) {
                if (mIntegerEntries.keySet(pTable, rowID).contains(pColumnID)) {
                    return true;
                }
            }
        }

        keyset = mDoubleEntries.keySet(pTable);
        if (keyset != null) {
            for (String rowID : keyset) {
                if (mDoubleEntries.keySet(pTable, rowID).contains(pColumnID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Jumps to a column of a specific current table. Jumping is necessary before adding entries to
     * that column.
     *
     * @param pIdentifier
     *            The identifier of the column
     * @return The number of the given column, or -1 if the column does not exist in the current
     *         table
     */
    @Override
    public int jumpToColumn(String pIdentifier) {
        setCurrentColumn(pIdentifier);
        return mCurrentColumn;
    }

    /**
     * Jumps to a column of a specific current table. Jumping is necessary before adding entries to
     * that column.
     *
     * @param pColumn
     *            The number of the column
     * @return The number given column, or -1 if the column does not exist in the current table
     */
    @Override
    public int jumpToColumn(int pColumn) {
        setCurrentColumn(pColumn);
        return mCurrentColumn;
    }

    /**
     * Adds a new row as subrow of the root row of the current table.
     *
     * @param pIdentifier
     *            The unique identifier of the new row within the current table
     * @param pHeader
     *            The header of the added row, or <code>null</code> to not add a header
     * @return true if the row was added to the current table, or false if the row has not been
     *         added, e.g. if a row with that identifier already exists in that table
     */
    @Override
    public boolean addRow(String pIdentifier, String pHeader) {
        return addRow(pIdentifier, pHeader, null);
    }

    /**
     * Adds a new row as subrow of a parent row of the current table.
     *
     * @param pIdentifier
     *            The unique identifier of the new row within the current table
     * @param pHeader
     *            The header of the added row, or <code>null</code> to not add a header
     * @param pParentRowID
     *            The identifier of the parent row, or <code>null</code> for adding the row as
     *            subrow of the root row
     * @return true if the row was added to the current table, or false if the row has not been
     *         added, e.g. if a row with that identifier already exists in that table
     */
    @Override
    public boolean addRow(String pIdentifier, String pHeader, String pParentRowID) {
        if (mCurrentTable < 0) {
            return false;
        }
        if (!mRows.add(mCurrentTable, pIdentifier, pParentRowID)) {
            return false;
        }
        setCurrentRow(pIdentifier);
        if (pHeader != null && pHeader.length() > 0) {
            mRowHeader.put(mCurrentTable, pIdentifier, pHeader);
        }
        return true;
    }

    /**
     * Removes rows without entries in the current table.
     */
    @Override
    public void removeRowsWithoutEntry() {
        if (mCurrentTable < 0) {
            return;
        }

        Set<String> rowsToRemove = new FastSet<>();
        for (String rowID : mRows.getLeafs(mCurrentTable)) {
            if (!rowHasEntry(rowID)) {
                rowsToRemove.add(rowID);
            }
        }

        for (String rowID : rowsToRemove) {
            mRows.removeLeaf(mCurrentTable, rowID, true);
        }
    }

    /**
     * Returns true if an entry exists in the specified row and table
     *
     * @param pRowID
     *            The row identifier
     * @return true if an entry exists in the specified row and table
     */
    private boolean rowHasEntry(String pRowID) {
        if (mStringEntries.keySet(mCurrentTable) != null && mStringEntries.keySet(mCurrentTable).contains(pRowID)) {
            return true;
        }
        if (mIntegerEntries.keySet(mCurrentTable) != null && mIntegerEntries.keySet(mCurrentTable).contains(pRowID)) {
            return true;
        }
        if (mDoubleEntries.keySet(mCurrentTable) != null && mDoubleEntries.keySet(mCurrentTable).contains(pRowID)) {
            return true;
        }
        return false;
    }

    /**
     * Jumps to a row of a specific current table. Jumping is necessary before adding entries to that
     * row.
     *
     * @param pIdentifier
     *            The identifier of the row
     * @return The number of the current row, or -1 if the row does not exist in the current table
     */
    @Override
    public int jumpToRow(String pIdentifier) {
        setCurrentRow(pIdentifier);
        return mCurrentRow;
    }

    /**
     * Jumps to a row of a specific current table. Jumping is necessary before adding entries to that
     * row.
     *
     * @param pRow
     *            The number of the row
     * @return The number of the current row, or -1 if the row does not exist in the current table
     */
    @Override
    public int jumpToRow(int pRow) {
        setCurrentRow(pRow);
        return mCurrentRow;
    }

    /**
     * Jumps to a cell of the current table. Jumping is necessary before adding data to that cell.
     *
     * @param pColumnID
     *            The identifier of the column
     * @param pRowID
     *            The identifier of the row
     * @return true if the cell exists and the current position has been changed to the specified
     *         cell, or false otherwise
     */
    @Override
    public boolean jumpToCell(String pColumnID, String pRowID) {
        int c = mCurrentColumn;
        if (jumpToColumn(pColumnID) < 0) {
            setCurrentColumn(c);
            return false;
        }
        int l = mCurrentRow;
        if (jumpToRow(pRowID) < 0) {
            setCurrentColumn(c);
            setCurrentRow(l);
            return false;
        }
        return true;
    }

    /**
     * Jumps to a cell of the current table. Jumping is necessary before adding data to that cell.
     *
     * @param pColumn
     *            The number of the column
     * @param pRow
     *            The number of the row
     * @return true if the cell exists and the current position has been changed to the specified
     *         cell, or false otherwise
     */
    @Override
    public boolean jumpToCell(int pColumn, int pRow) {
        int c = mCurrentColumn;
        if (jumpToColumn(pColumn) < 0) {
            setCurrentColumn(c);
            return false;
        }
        int l = mCurrentRow;
        if (jumpToRow(pRow) < 0) {
            setCurrentColumn(c);
            setCurrentRow(l);
            return false;
        }
        return true;
    }

    /**
     * Moves the current position in the current table
     *
     * @param pDirection
     *            The direction in which the current position is moved
     */
    @Override
    public void move(Direction pDirection) {
        if (pDirection == Direction.Left) {
            moveLeft();
        } else if (pDirection == Direction.Down) {
            moveDown();
        } else if (pDirection == Direction.Right) {
            moveRight();
        } else if (pDirection == Direction.Up) {
            moveUp();
        }
    }

    /**
     * Moves the current position in the current table to the left column
     *
     * @return The number of the current column
     */
    @Override
    public int moveLeft() {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            setCurrentColumn(-1);
        } else {
            mCurrentColumn--;
            if (mCurrentColumn < 0) {
                setCurrentColumn(mColumns.numberOfLeafs(mCurrentTable) - 1);
            } else {
                setCurrentColumn(mCurrentColumn);
            }
        }
        return mCurrentColumn;
    }

    /**
     * Moves the current position in the current table to the next row below
     *
     * @return The number of the current row
     */
    @Override
    public int moveDown() {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            setCurrentRow(-1);
        } else {
            mCurrentRow++;
            if (mCurrentRow >= mRows.numberOfLeafs(mCurrentTable)) {
                setCurrentRow(0);
            } else {
                setCurrentRow(mCurrentRow);
            }
        }
        return mCurrentRow;
    }

    /**
     * Moves the current position in the current table to the next column to the right
     *
     * @return The number of the current column
     */
    @Override
    public int moveRight() {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            setCurrentColumn(-1);
        } else {
            mCurrentColumn++;
            if (mCurrentColumn >= mColumns.numberOfLeafs(mCurrentTable)) {
                setCurrentColumn(0);
            } else {
                setCurrentColumn(mCurrentColumn);
            }
        }
        return mCurrentColumn;
    }

    /**
     * Moves the current position in the current table to the previous row above
     *
     * @return The number of the current row
     */
    @Override
    public int moveUp() {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            setCurrentRow(-1);
        } else {
            mCurrentRow--;
            if (mCurrentRow < 0) {
                setCurrentRow(mRows.numberOfLeafs(mCurrentTable) - 1);
            } else {
                setCurrentRow(mCurrentRow);
            }
        }
        return mCurrentRow;
    }

    /**
     * Adds a String entry in the specified cell of the current table and returns the previous
     * entry. The current position is changed to that cell, so <code>jumpToRow</code> or
     * <code>jumpToColumn</code> are not needed before this method.
     *
     * @param pRowID
     *            The identifier of the row
     * @param pColumnID
     *            The identifier of the column
     * @param pEntry
     *            The String entry to be stored in that position
     * @return The previous String entry in this position, or null if the cell does not exist or no
     *         entry has existed in that cell before.
     */
    @Override
    public String addEntry(String pRowID, String pColumnID, String pEntry) {
        if (mCurrentTable < 0) {
            return null;
        }
        if (!jumpToCell(pColumnID, pRowID)) {
            return null;
        }
        return mStringEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds an Integer entry in the specified cell of the current table and returns the previous
     * entry. The current position is changed to that cell, so <code>jumpToRow</code> or
     * <code>jumpToColumn</code> are not needed before this method.
     *
     * @param pRowID
     *            The identifier of the row
     * @param pColumnID
     *            The identifier of the column
     * @param pEntry
     *            The Integer entry to be stored in that position
     * @return The previous Integer entry in this position, or <code>null</code> if the cell does not
     *         exist or no entry has existed in that cell before.
     */
    @Override
    public Integer addEntry(String pRowID, String pColumnID, int pEntry) {
        if (mCurrentTable < 0) {
            return null;
        }
        if (!jumpToCell(pColumnID, pRowID)) {
            return null;
        }
        return mIntegerEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a Double entry in the specified cell of the current table and returns the previous
     * entry. The current position is changed to that cell, so <code>jumpToRow</code> or
     * <code>jumpToColumn</code> are not needed before this method.
     *
     * @param pRowID
     *            The identifier of the row
     * @param pColumnID
     *            The identifier of the column
     * @param pEntry
     *            The Double entry to be stored in that position
     * @return The previous Double entry in this position, or <code>null</code> if the cell does not
     *         exist or no entry has existed in that cell before.
     */
    @Override
    public Double addEntry(String pRowID, String pColumnID, double pEntry) {
        if (mCurrentTable < 0) {
            return null;
        }
        if (!jumpToCell(pColumnID, pRowID)) {
            return null;
        }
        return mDoubleEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a String entry in the specified cell of the current table and returns the previous
     * entry. The current position is changed to that cell, so <code>jumpToRow</code> or
     * <code>jumpToColumn</code> are not needed before this method.
     *
     * @param pRow
     *            The number of the row
     * @param pColumn
     *            The number of the column
     * @param pEntry
     *            The String entry to be stored in that position
     * @return The previous String entry in this position, or null if the cell does not exist or no
     *         entry has existed in that cell before.
     */
    @Override
    public String addEntry(int pRow, int pColumn, String pEntry) {
        if (mCurrentTable < 0) {
            return null;
        }
        if (!jumpToCell(pColumn, pRow)) {
            return null;
        }
        return mStringEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds an Integer entry in the specified cell of the current table and returns the previous
     * entry. The current position is changed to that cell, so <code>jumpToRow</code> or
     * <code>jumpToColumn</code> are not needed before this method.
     *
     * @param pRow
     *            The number of the row
     * @param pColumn
     *            The number of the column
     * @param pEntry
     *            The Integer entry to be stored in that position
     * @return The previous Integer entry in this position, or <code>null</code> if the cell does not
     *         exist or no entry has existed in that cell before.
     */
    @Override
    public Integer addEntry(int pRow, int pColumn, int pEntry) {
        if (mCurrentTable < 0) {
            return null;
        }
        if (!jumpToCell(pColumn, pRow)) {
            return null;
        }
        return mIntegerEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a Double entry in the specified cell of the current table and returns the previous
     * entry. The current position is changed to that cell, so <code>jumpToRow</code> or
     * <code>jumpToColumn</code> are not needed before this method.
     *
     * @param pRow
     *            The number of the row
     * @param pColumn
     *            The number of the column
     * @param pEntry
     *            The Double entry to be stored in that position
     * @return The previous Double entry in this position, or <code>null</code> if the cell does not
     *         exist or no entry has existed in that cell before.
     */
    @Override
    public Double addEntry(int pRow, int pColumn, double pEntry) {
        if (mCurrentTable < 0) {
            return null;
        }
        if (!jumpToCell(pColumn, pRow)) {
            return null;
        }
        return mDoubleEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a String entry in the specified column but the same row of the current table, and returns
     * the previous entry. This is equivalent to using 'jumpToColumn' and addEntry'.
     *
     * @param pColumnID
     *            The identifier of the column
     * @param pEntry
     *            The String entry to be stored in that position
     * @return The String entry in this position, or null if the cell does not exist. The returned
     *         value is null only if no entry has existed in that cell before.
     */
    @Override
    public String addEntryCurrentRow(String pColumnID, String pEntry) {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            return null;
        }
        if (jumpToColumn(pColumnID) < 0) {
            return null;
        }
        return mStringEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds an Integer entry in the specified column but the same row of the current table, and
     * returns the previous entry. This is equivalent to using 'jumpToColumn' and addEntry'.
     *
     * @param pColumnID
     *            The identifier of the column
     * @param pEntry
     *            The Integer entry to be stored in that position
     * @return The Integer entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before.
     */
    @Override
    public Integer addEntryCurrentRow(String pColumnID, int pEntry) {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            return null;
        }
        if (jumpToColumn(pColumnID) < 0) {
            return null;
        }
        return mIntegerEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a Double entry in the specified column but the same row of the current table, and returns
     * the previous entry. This is equivalent to using 'jumpToColumn' and addEntry'.
     *
     * @param pColumnID
     *            The identifier of the column
     * @param pEntry
     *            The Double entry to be stored in that position
     * @return The Double entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before.
     */
    @Override
    public Double addEntryCurrentRow(String pColumnID, double pEntry) {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            return null;
        }
        if (jumpToColumn(pColumnID) < 0) {
            return null;
        }
        return mDoubleEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a String entry in the specified column but the same row of the current table, and returns
     * the previous entry. This is equivalent to using 'jumpToColumn' and addEntry'.
     *
     * @param pColumn
     *            The number of the column
     * @param pEntry
     *            The String entry to be stored in that position
     * @return The String entry in this position, or null if the cell does not exist. The returned
     *         value is null only if no entry has existed in that cell before.
     */
    @Override
    public String addEntryCurrentRow(int pColumn, String pEntry) {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            return null;
        }
        if (jumpToColumn(pColumn) < 0) {
            return null;
        }
        return mStringEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds an Integer entry in the specified column but the same row of the current table, and
     * returns the previous entry. This is equivalent to using 'jumpToColumn' and addEntry'.
     *
     * @param pColumn
     *            The number of the column
     * @param pEntry
     *            The Integer entry to be stored in that position
     * @return The Integer entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before.
     */
    @Override
    public Integer addEntryCurrentRow(int pColumn, int pEntry) {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            return null;
        }
        if (jumpToColumn(pColumn) < 0) {
            return null;
        }
        return mIntegerEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a Double entry in the specified column but the same row of the current table, and returns
     * the previous entry. This is equivalent to using 'jumpToColumn' and addEntry'.
     *
     * @param pColumn
     *            The number of the column
     * @param pEntry
     *            The Double entry to be stored in that position
     * @return The Double entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before.
     */
    @Override
    public Double addEntryCurrentRow(int pColumn, double pEntry) {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            return null;
        }
        if (jumpToColumn(pColumn) < 0) {
            return null;
        }
        return mDoubleEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a String entry in the same column but the specified row of the current table, and returns
     * the previous entry. This is equivalent to using 'jumpToRow' and addEntry'.
     *
     * @param pRowID
     *            The identifier of the row
     * @param pEntry
     *            The String entry to be stored in that position
     * @return The String entry in this position, or null if the cell does not exist. The returned
     *         value is null only if no entry has existed in that cell before.
     */
    @Override
    public String addEntryCurrentColumn(String pRowID, String pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        if (jumpToRow(pRowID) < 0) {
            return null;
        }
        return mStringEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds an Integer entry in the same column but the specified row of the current table, and
     * returns the previous entry. This is equivalent to using 'jumpToRow' and addEntry'.
     *
     * @param pRowID
     *            The identifier of the row
     * @param pEntry
     *            The Integer entry to be stored in that position
     * @return The Integer entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before.
     */
    @Override
    public Integer addEntryCurrentColumn(String pRowID, int pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        if (jumpToRow(pRowID) < 0) {
            return null;
        }
        return mIntegerEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a Double entry in the same column but the specified row of the current table, and returns
     * the previous entry. This is equivalent to using 'jumpToRow' and addEntry'.
     *
     * @param pRowID
     *            The identifier of the row
     * @param pEntry
     *            The Double entry to be stored in that position
     * @return The Double entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before.
     */
    @Override
    public Double addEntryCurrentColumn(String pRowID, double pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        if (jumpToRow(pRowID) < 0) {
            return null;
        }
        return mDoubleEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a String entry in the same column but the specified row of the current table, and returns
     * the previous entry. This is equivalent to using 'jumpToRow' and addEntry'.
     *
     * @param pRow
     *            The number of the row
     * @param pEntry
     *            The String entry to be stored in that position
     * @return The String entry in this position, or null if the cell does not exist. The returned
     *         value is null only if no entry has existed in that cell before.
     */
    @Override
    public String addEntryCurrentColumn(int pRow, String pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        if (jumpToRow(pRow) < 0) {
            return null;
        }
        return mStringEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds an Integer entry in the same column but the specified row of the current table, and
     * returns the previous entry. This is equivalent to using 'jumpToRow' and addEntry'.
     *
     * @param pRow
     *            The number of the row
     * @param pEntry
     *            The Integer entry to be stored in that position
     * @return The Integer entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before.
     */
    @Override
    public Integer addEntryCurrentColumn(int pRow, int pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        if (jumpToRow(pRow) < 0) {
            return null;
        }
        return mIntegerEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a Double entry in the same column but the specified row of the current table, and returns
     * the previous entry. This is equivalent to using 'jumpToRow' and addEntry'.
     *
     * @param pRow
     *            The number of the row
     * @param pEntry
     *            The Double entry to be stored in that position
     * @return The Double entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before.
     */
    @Override
    public Double addEntryCurrentColumn(int pRow, double pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        if (jumpToRow(pRow) < 0) {
            return null;
        }
        return mDoubleEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a String entry in the current position in the current table and returns the previous
     * entry
     *
     * @param pEntry
     *            The String entry to be stored in that position
     * @return The String entry in this position, or null if the cell does not exist. The returned
     *         value is null only if no entry has existed in that cell before
     */
    @Override
    public String addEntryCurrentCell(String pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0 || mCurrentRow < 0) {
            return null;
        }
        return mStringEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds an Integer entry in the current position in the current table and returns the previous
     * entry
     *
     * @param pEntry
     *            The Integer entry to be stored in that position
     * @return The Integer entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before
     */
    @Override
    public Integer addEntryCurrentCell(int pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0 || mCurrentRow < 0) {
            return null;
        }
        return mIntegerEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a Double entry in the current position in the current table and returns the previous
     * entry
     *
     * @param pEntry
     *            The Double entry to be stored in that position
     * @return The Double entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before
     */
    @Override
    public Double addEntryCurrentCell(double pEntry) {
        if (mCurrentTable < 0 || mCurrentColumn < 0 || mCurrentRow < 0) {
            return null;
        }
        return mDoubleEntries.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pEntry);
    }

    /**
     * Adds a String entry in the current position of the current table and returns the previous
     * entry, and moves the current position in the specified direction
     *
     * @param pEntry
     *            The String entry to be stored in that position
     * @param pDirection
     *            The direction in which the current position is moved
     * @return The String entry in this position, or null if the cell does not exist. The returned
     *         value is null only if no entry has existed in that cell before
     */
    @Override
    public String addEntryCurrentCell(String pEntry, Direction pDirection) {
        String ret = addEntryCurrentCell(pEntry);
        move(pDirection);
        return ret;
    }

    /**
     * Adds an Integer entry in the current position of the current table and returns the previous
     * entry, and moves the current position in the specified direction
     *
     * @param pEntry
     *            The Integer entry to be stored in that position
     * @param pDirection
     *            The direction in which the current position is moved
     * @return The Integer entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before
     */
    @Override
    public Integer addEntryCurrentCell(int pEntry, Direction pDirection) {
        Integer ret = addEntryCurrentCell(pEntry);
        move(pDirection);
        return ret;
    }

    /**
     * Adds a Double entry in the current position of the current table and returns the previous
     * entry, and moves the current position in the specified direction
     *
     * @param pEntry
     *            The Double entry to be stored in that position
     * @param pDirection
     *            The direction in which the current position is moved
     * @return The Double entry in this position, or <code>null</code> if the cell does not exist.
     *         The returned value is <code>null</code> only if no entry has existed in that cell
     *         before
     */
    @Override
    public Double addEntryCurrentCell(double pEntry, Direction pDirection) {
        Double ret = addEntryCurrentCell(pEntry);
        move(pDirection);
        return ret;
    }

    /**
     * Sorts the rows of the current table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>String</code>.
     *
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsStr(String pByColumn) {
        sortRowsStr(mCurrentTable, null, pByColumn);
    }

    /**
     * Sorts the rows of the current table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>Integer</code>.
     *
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsInt(String pByColumn) {
        sortRowsInt(mCurrentTable, null, pByColumn);
    }

    /**
     * Sorts the rows of the current table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>Double</code>.
     *
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsDbl(String pByColumn) {
        sortRowsDbl(mCurrentTable, null, pByColumn);
    }

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>String</code>.
     *
     * @param pTableID
     *            The table identifier
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsStr(String pTableID, String pByColumn) {
        Integer table = mTableNums.get(pTableID);
        if (table == null) {
            return;
        }
        sortRowsStr(table, null, pByColumn);
    }

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>Integer</code>.
     *
     * @param pTableID
     *            The table identifier
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsInt(String pTableID, String pByColumn) {
        Integer table = mTableNums.get(pTableID);
        if (table == null) {
            return;
        }
        sortRowsInt(table, null, pByColumn);
    }

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>Double</code>.
     *
     * @param pTableID
     *            The table identifier
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsDbl(String pTableID, String pByColumn) {
        Integer table = mTableNums.get(pTableID);
        if (table == null) {
            return;
        }
        sortRowsDbl(table, null, pByColumn);
    }

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>String</code>.
     *
     * @param pTable
     *            The table to be sorted
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsStr(int pTable, String pByColumn) {
        sortRowsStr(pTable, null, pByColumn);
    }

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>Integer</code>.
     *
     * @param pTable
     *            The table to be sorted
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsInt(int pTable, String pByColumn) {
        sortRowsInt(pTable, null, pByColumn);
    }

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column. Rows are
     * by default sorted in ascending order. Null entries are at the end of the table. This method
     * can be used for entries of class <code>Double</code>.
     *
     * @param pTable
     *            The table to be sorted
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsDbl(int pTable, String pByColumn) {
        sortRowsDbl(pTable, null, pByColumn);
    }

    /**
     * Sorts the rows of the current table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>String</code>.
     *
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsStr(Comparator<String> pComparator, String pByColumn) {
        sortRowsStr(mCurrentTable, pComparator, pByColumn);
    }

    /**
     * Sorts the rows of the current table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>Integer</code>.
     *
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsInt(Comparator<Integer> pComparator, String pByColumn) {
        sortRowsInt(mCurrentTable, pComparator, pByColumn);
    }

    /**
     * Sorts the rows of the current table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>Double</code>.
     *
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsDbl(Comparator<Double> pComparator, String pByColumn) {
        sortRowsDbl(mCurrentTable, pComparator, pByColumn);
    }

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>String</code>.
     *
     * @param pTableID
     *            The table identifier
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsStr(String pTableID, Comparator<String> pComparator, String pByColumn) {
        Integer table = mTableNums.get(pTableID);
        if (table == null) {
            return;
        }
        sortRowsStr(table, pComparator, pByColumn);
    }

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>Integer</code>.
     *
     * @param pTableID
     *            The table identifier
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsInt(String pTableID, Comparator<Integer> pComparator, String pByColumn) {
        Integer table = mTableNums.get(pTableID);
        if (table == null) {
            return;
        }
        sortRowsInt(table, pComparator, pByColumn);
    }

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>Double</code>.
     *
     * @param pTableID
     *            The table identifier
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsDbl(String pTableID, Comparator<Double> pComparator, String pByColumn) {
        Integer table = mTableNums.get(pTableID);
        if (table == null) {
            return;
        }
        sortRowsDbl(table, pComparator, pByColumn);
    }

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>String</code>.
     *
     * @param pTable
     *            The table number from 0 to the total number of tables minus 1
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsStr(int pTable, Comparator<String> pComparator, String pByColumn) {
        if (pTable < 0 || pTable >= mTableIds.size()) {
            return;
        }
        Integer byColumn = mColumns.indexOfLeaf(pTable, pByColumn);
        if (byColumn == -1) {
            return;
        }

        ListMap<String, String> sortedRows;
        sortedRows = pComparator != null ? new WizTreeListMap<>(pComparator) : new WizTreeListMap<>();
        List<String> bottom = new FastList<>();
        for (String rowID : mRows.getLeafsInOrder(pTable)) {
            String v = mStringEntries.get(pTable, rowID, pByColumn);
            if (v == null) {
                bottom.add(rowID);
            } else {
                sortedRows.add(v, rowID);
            }
        }

        updatePositions(pTable, sortedRows, bottom);
    }

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>Integer</code>.
     *
     * @param pTable
     *            The table number from 0 to the total number of tables minus 1
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsInt(int pTable, Comparator<Integer> pComparator, String pByColumn) {
        if (pTable < 0 || pTable >= mTableIds.size()) {
            return;
        }
        Integer byColumn = mColumns.indexOfLeaf(pTable, pByColumn);
        if (byColumn == -1) {
            return;
        }

        ListMap<Integer, String> sortedRows;
        sortedRows = pComparator != null ? new WizTreeListMap<>(pComparator) : new WizTreeListMap<>();
        List<String> bottom = new FastList<>();
        for (String rowID : mRows.getLeafsInOrder(pTable)) {
            Integer v = mIntegerEntries.get(pTable, rowID, pByColumn);
            if (v == null) {
                bottom.add(rowID);
            } else {
                sortedRows.add(v, rowID);
            }
        }

        updatePositions(pTable, sortedRows, bottom);
    }

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column. Null entries are at the end of the table. This method can be used for
     * entries of class <code>Double</code>.
     *
     * @param pTable
     *            The table number from 0 to the total number of tables minus 1
     * @param pComparator
     *            The comparator for comparing the value by which the rows are sorted, or null to
     *            use Java's default comparison
     * @param pByColumn
     *            The column by which the rows are be sorted
     */
    @Override
    public void sortRowsDbl(int pTable, Comparator<Double> pComparator, String pByColumn) {
        if (pTable < 0 || pTable >= mTableIds.size()) {
            return;
        }
        Integer byColumn = mColumns.indexOfLeaf(pTable, pByColumn);
        if (byColumn == -1) {
            return;
        }

        ListMap<Double, String> sortedRows;
        sortedRows = pComparator != null ? new WizTreeListMap<>(pComparator) : new WizTreeListMap<>();
        List<String> bottom = new FastList<>();
        for (String rowID : mRows.getLeafsInOrder(pTable)) {
            Double v = mDoubleEntries.get(pTable, rowID, pByColumn);
            if (v == null) {
                bottom.add(rowID);
            } else {
                sortedRows.add(v, rowID);
            }
        }

        updatePositions(pTable, sortedRows, bottom);
    }

    private void updatePositions(int pTable, ListMap<? extends Comparable, String> pSortedValuesToRows, List<String> pRowsToBottom) {
        int rowHeaderDepth = mRows.getDepth(pTable);
        if (rowHeaderDepth == 0) {
            return;
        }

        // save in new list
        List<String> globalNewOrder = new FastList<>();
        for (Comparable k : pSortedValuesToRows.keySet()) {
            for (String rowID : pSortedValuesToRows.get(k)) {
                globalNewOrder.add(rowID);
            }
        }
        for (String rowID : pRowsToBottom) {
            globalNewOrder.add(rowID);
        }

        // update positions in forest
        mRows.updateOrder(pTable, globalNewOrder);
    }

    /**
     * Reverses the order of the rows in a table.
     *
     * @param pTableID
     *            The identifier of the table for which the order of the rows is inverted.
     */
    @Override
    public void reverseOrder(String pTableID) {
        Integer table = mTableNums.get(pTableID);
        if (table == null) {
            return;
        }
        reverseOrder(table);
    }

    /**
     * Reverses the order of the rows in a table.
     *
     * @param pTable
     *            The table for which the order of the rows is inverted
     */
    @Override
    public void reverseOrder(int pTable) {
        if (pTable < 0 || pTable >= mTableIds.size()) {
            return;
        }
        mRows.invertOrder(pTable);
    }

    /**
     * Reverses the order of the rows in the current table.
     */
    @Override
    public void reverseOrder() {
        reverseOrder(mCurrentTable);
    }

    /**
     * Specifies how each row of the current table is highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For column 0 for instance, if it is picked the number 6 from the
     * picker and the given highlighting type is <code>Underlined</code>, then the cell is
     * underlined with the predefined format of the <code>Underlined</code> highlighting and a
     * number 6 as a second argument. How this result looks like depends on the applied settings in
     * the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pColumnIDs
     *            The columns to be highlighted
     */
    @Override
    public void addHighlightingEachRowStr(Picker<Integer, String> pPicker, int pHighlighting, Set<String> pColumnIDs) {
        addInMatrixHighlightingStr(pPicker, pHighlighting, null, pColumnIDs);
    }

    /**
     * Specifies how each column of the current table is highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For row 0 for instance, if it is picked the number 6 from the picker
     * and the given highlighting type is <code>Underlined</code>, then the cell is underlined with
     * the predefined format of the <code>Underlined</code> highlighting and a number 6 as a second
     * argument. How this result looks like depends on the applied settings in the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pRowIDs
     *            The rows to be highlighted
     */
    @Override
    public void addHighlightingEachColumnStr(Picker<Integer, String> pPicker, int pHighlighting, Set<String> pRowIDs) {
        addInMatrixHighlightingStr(pPicker, pHighlighting, pRowIDs, null);
    }

    /**
     * Specifies how some cells of the current table are highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For row 0 and column -1 for instance, if it is picked the number 6
     * from the picker and the given highlighting type is <code>Underlined</code>, then the cell is
     * underlined with the predefined format of the <code>Underlined</code> highlighting and a
     * number 6 as a second argument. How this result looks like depends on the applied settings in
     * the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pRowIDs
     *            The rows to be highlighted
     * @param pColumnIDs
     *            The columns to be highlighted
     */
    @Override
    public void addHighlightingStr(Picker<Integer, String> pPicker, int pHighlighting,
            Set<String> pRowIDs, Set<String> pColumnIDs) {
        addInMatrixHighlightingStr(pPicker, pHighlighting, pRowIDs, pColumnIDs);
    }

    private void addInMatrixHighlightingStr(Picker<Integer, String> pPicker, int pHighlighting,
            Set<String> pRowIDs, Set<String> pColumnIDs) {
        if (mCurrentTable < 0 || pPicker == null
                || ((pColumnIDs == null || pColumnIDs.isEmpty()) && (pRowIDs == null || pRowIDs.isEmpty()))) {
            return;
        }
        if (pHighlighting < 0 || pHighlighting >= Highlighting.values().length) {
            return;
        }
        mInMatrixHighlightingStr.add(new HighlightingData<String>(pPicker, pHighlighting, mCurrentTable, pRowIDs, pColumnIDs));
    }

    /**
     * Specifies how each row of the current table is highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For column 0 for instance, if it is picked the number 6 from the
     * picker and the given highlighting type is <code>Underlined</code>, then the cell is
     * underlined with the predefined format of the <code>Underlined</code> highlighting and a
     * number 6 as a second argument. How this result looks like depends on the applied settings in
     * the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pColumnIDs
     *            The columns to be highlighted
     */
    @Override
    public void addHighlightingEachRowInt(Picker<Integer, Integer> pPicker, int pHighlighting, Set<String> pColumnIDs) {
        addInMatrixHighlightingInt(pPicker, pHighlighting, null, pColumnIDs);
    }

    /**
     * Specifies how each column of the current table is highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For row 0 for instance, if it is picked the number 6 from the picker
     * and the given highlighting type is <code>Underlined</code>, then the cell is underlined with
     * the predefined format of the <code>Underlined</code> highlighting and a number 6 as a second
     * argument. How this result looks like depends on the applied settings in the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pRowIDs
     *            The rows to be highlighted
     */
    @Override
    public void addHighlightingEachColumnInt(Picker<Integer, Integer> pPicker, int pHighlighting, Set<String> pRowIDs) {
        addInMatrixHighlightingInt(pPicker, pHighlighting, pRowIDs, null);
    }

    /**
     * Specifies how some cells of the current table are highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For row 0 and column -1 for instance, if it is picked the number 6
     * from the picker and the given highlighting type is <code>Underlined</code>, then the cell is
     * underlined with the predefined format of the <code>Underlined</code> highlighting and a
     * number 6 as a second argument. How this result looks like depends on the applied settings in
     * the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pRowIDs
     *            The rows to be highlighted
     * @param pColumnIDs
     *            The columns to be highlighted
     */
    @Override
    public void addHighlightingInt(Picker<Integer, Integer> pPicker, int pHighlighting,
            Set<String> pRowIDs, Set<String> pColumnIDs) {
        addInMatrixHighlightingInt(pPicker, pHighlighting, pRowIDs, pColumnIDs);
    }

    private void addInMatrixHighlightingInt(Picker<Integer, Integer> pPicker, int pHighlighting,
            Set<String> pRowIDs, Set<String> pColumnIDs) {
        if (mCurrentTable < 0 || pPicker == null
                || ((pColumnIDs == null || pColumnIDs.isEmpty()) && (pRowIDs == null || pRowIDs.isEmpty()))) {
            return;
        }
        if (pHighlighting < 0 || pHighlighting >= Highlighting.values().length) {
            return;
        }
        mInMatrixHighlightingInt.add(new HighlightingData<Integer>(pPicker, pHighlighting, mCurrentTable, pRowIDs, pColumnIDs));
    }

    /**
     * Specifies how each row of the current table is highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For column 0 for instance, if it is picked the number 6 from the
     * picker and the given highlighting type is <code>Underlined</code>, then the cell is
     * underlined with the predefined format of the <code>Underlined</code> highlighting and a
     * number 6 as a second argument. How this result looks like depends on the applied settings in
     * the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pColumnIDs
     *            The columns to be highlighted
     */
    @Override
    public void addHighlightingEachRowDbl(Picker<Integer, Double> pPicker, int pHighlighting, Set<String> pColumnIDs) {
        addInMatrixHighlightingDbl(pPicker, pHighlighting, null, pColumnIDs);
    }

    /**
     * Specifies how each column of the current table is highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For row 0 for instance, if it is picked the number 6 from the picker
     * and the given highlighting type is <code>Underlined</code>, then the cell is underlined with
     * the predefined format of the <code>Underlined</code> highlighting and a number 6 as a second
     * argument. How this result looks like depends on the applied settings in the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pRowIDs
     *            The rows to be highlighted
     */
    @Override
    public void addHighlightingEachColumnDbl(Picker<Integer, Double> pPicker, int pHighlighting, Set<String> pRowIDs) {
        addInMatrixHighlightingDbl(pPicker, pHighlighting, pRowIDs, null);
    }

    /**
     * Specifies how some cells of the current table are highlighted. The provided picker takes the
     * entries of the cells and returns numbers to which the cells are matched for highlighting
     * them. A cell is highlighted with its matched highlighting-number with the predefined cell
     * format and an additional number (e.g. cell entries of the same type, floats between the same
     * boundary values, etc.). For row 0 and column -1 for instance, if it is picked the number 6
     * from the picker and the given highlighting type is <code>Underlined</code>, then the cell is
     * underlined with the predefined format of the <code>Underlined</code> highlighting and a
     * number 6 as a second argument. How this result looks like depends on the applied settings in
     * the CSS block.
     *
     * @param pPicker
     *            The picker
     * @param pHighlighting
     *            The highlighting type
     * @param pRowIDs
     *            The rows to be highlighted
     * @param pColumnIDs
     *            The columns to be highlighted
     */
    @Override
    public void addHighlightingDbl(Picker<Integer, Double> pPicker, int pHighlighting,
            Set<String> pRowIDs, Set<String> pColumnIDs) {
        addInMatrixHighlightingDbl(pPicker, pHighlighting, pRowIDs, pColumnIDs);
    }

    private void addInMatrixHighlightingDbl(Picker<Integer, Double> pPicker, int pHighlighting,
            Set<String> pRowIDs, Set<String> pColumnIDs) {
        if (mCurrentTable < 0 || pPicker == null
                || ((pColumnIDs == null || pColumnIDs.isEmpty()) && (pRowIDs == null || pRowIDs.isEmpty()))) {
            return;
        }
        if (pHighlighting < 0 || pHighlighting >= Highlighting.values().length) {
            return;
        }
        mInMatrixHighlightingDbl.add(new HighlightingData<Double>(pPicker, pHighlighting, mCurrentTable, pRowIDs, pColumnIDs));
    }

    /**
     * Specifies how each row of the current table is highlighted. A cell is then highlighted with
     * the predefined cell format and the argument. How this result looks like depends on the applied
     * settings in the CSS block.
     *
     * @param pHighlighting
     *            The highlighting type
     * @param pArgument
     *            The argument used for the highlighting format
     * @param pColumnIDs
     *            The columns to be highlighted
     */
    @Override
    public void addHighlightingEachRow(int pHighlighting, int pArgument, Set<String> pColumnIDs) {
        addInMatrixHighlighting(pHighlighting, pArgument, null, pColumnIDs);
    }

    /**
     * Specifies how each column of the current table is highlighted. A cell is then highlighted with
     * the predefined cell format and the argument. How this result looks like depends on the applied
     * settings in the CSS block.
     *
     * @param pHighlighting
     *            The highlighting type
     * @param pArgument
     *            The argument used for the highlighting format
     * @param pRowIDs
     *            The rows to be highlighted
     */
    @Override
    public void addHighlightingEachColumn(int pHighlighting, int pArgument, Set<String> pRowIDs) {
        addInMatrixHighlighting(pHighlighting, pArgument, pRowIDs, null);
    }

    /**
     * Specifies how some cells of the current table are highlighted. A cell is then highlighted with
     * the predefined cell format and the argument. How this result looks like depends on the applied
     * settings in the CSS block.
     *
     * @param pHighlighting
     *            The highlighting type
     * @param pArgument
     *            The argument used for the highlighting format
     * @param pRowIDs
     *            The rows to be highlighted
     * @param pColumnIDs
     *            The columns to be highlighted
     */
    @Override
    public void addHighlighting(int pHighlighting, int pArgument, Set<String> pRowIDs, Set<String> pColumnIDs) {
        addInMatrixHighlighting(pHighlighting, pArgument, pRowIDs, pColumnIDs);
    }

    private void addInMatrixHighlighting(int pHighlighting, int pArgument, Set<String> pRowIDs, Set<String> pColumnIDs) {
        if (mCurrentTable < 0 || ((pColumnIDs == null || pColumnIDs.isEmpty()) && (pRowIDs == null || pRowIDs.isEmpty()))) {
            return;
        }
        if (pHighlighting < 0 || pHighlighting >= Highlighting.values().length) {
            return;
        }
        mMoreHighlightings.add(new HighlightingData<>(pHighlighting, pArgument, mCurrentTable, pRowIDs, pColumnIDs));
    }

    /**
     * Sets a string substitute for a null entry in the current column. The null substitute is
     * applied to null entries before applying the cell format string.
     *
     * @param pValue
     *            The string substitute for a null entry
     *
     * @return The former string substitute for a null entry in the current column, or null if the
     *         current position is wrong
     */
    @Override
    public String setNullSubstitute(String pValue) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        return mNullSubstitutes.put(mCurrentTable, mCurrentColumnID, pValue);
    }

    /**
     * Sets a string substitute for a null entry in the specified column. The null substitute is
     * applied to null entries before applying the cell format string.
     *
     * @param pColumnID
     *            The identifier of the column for which the entries are formatted
     *
     * @param pValue
     *            The string substitute for a null entry
     *
     * @return The former string substitute for a null entry in the specified column, or null if the
     *         column does not exist in the current table
     *
     */
    @Override
    public String setNullSubstitute(String pColumnID, String pValue) {
        if (!mColumns.containsLeaf(mCurrentTable, pColumnID)) {
            return null;
        }
        return mNullSubstitutes.put(mCurrentTable, pColumnID, pValue);
    }

    /**
     * Sets a string substitute for a null entry in the specified column. The null substitute is
     * applied to null entries before applying the cell format string.
     *
     * @param pColumn
     *            The number of the column for which the null substitute is set
     *
     * @param pValue
     *            The string substitute for a null entry
     *
     * @return The former string substitute for a null entry in the specified column, or null if the
     *         column number is smaller than 0 or equals larger than the number of columns in the
     *         current table
     *
     */
    @Override
    public String setNullSubstitute(int pColumn, String pValue) {
        String c = mColumns.getLeaf(mCurrentTable, pColumn);
        return c == null ? null : mNullSubstitutes.put(mCurrentTable, c, pValue);
    }

    /**
     * Sets a format string for the entries in the current column. The format string is used as in
     * <code>formatstring.replace("%s", string)</code>.
     *
     * @param pFormatString
     *            The format string which can use the characters '%s' for the stored string
     *
     * @return The former format string, or null if the current position is wrong
     */
    @Override
    public String setFormatString(String pFormatString) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        return mFormatStrings.put(mCurrentTable, mCurrentColumnID, pFormatString);
    }

    /**
     * Sets a format string for the entries in a specific column. The format string is used as in
     * <code>formatstring.replace("%s", string)</code>.
     *
     * @param pColumnID
     *            The identifier of the column for which the entries are formatted
     *
     * @param pFormatString
     *            The format string which can use the characters '%s' for the stored string
     *
     * @return The former format string, or null if the current position is wrong
     *
     */
    @Override
    public String setFormatString(String pColumnID, String pFormatString) {
        if (!mColumns.containsLeaf(mCurrentTable, pColumnID)) {
            return null;
        }
        return mFormatStrings.put(mCurrentTable, pColumnID, pFormatString);
    }

    /**
     * Sets a format string for the entries in a specific column. The format string is used as in
     * <code>formatstring.replace("%s", string)</code>.
     *
     * @param pColumn
     *            The number of the column for which the entries are formatted
     *
     * @param pFormatString
     *            The format string which can use the characters '%s' for the stored string
     *
     * @return The former format string, or null if the current position is wrong
     *
     */
    @Override
    public String setFormatString(int pColumn, String pFormatString) {
        String c = mColumns.getLeaf(mCurrentTable, pColumn);
        return c == null ? null : mFormatStrings.put(mCurrentTable, c, pFormatString);
    }

    /**
     * Sets a format string for the entry of the current cell. It is used as in
     * <code>formatstring.replace("%s", string)</code>. If both the column format string and cell
     * format string are specified, then the column format is applied first.
     *
     * @param pFormatString
     *            The format string which can use the characters '%s' for the stored string
     *
     * @return The former cell format string, or null if the current position is wrong
     */
    @Override
    public String setCellFormatString(String pFormatString) {
        if (mCurrentTable < 0 || mCurrentColumn < 0 || mCurrentRow < 0) {
            return null;
        }
        return mCellFormatStrings.put(mCurrentTable, mCurrentRowID, mCurrentColumnID, pFormatString);
    }

    /**
     * Sets a format string for the entry in the specified row and column. The format string is used
     * as in <code>formatstring.replace("%s", string)</code>. If both the column format string and
     * cell format string are specified, then the column format is applied first.
     *
     * @param pRowID
     *            The identifier of the row for which the entry is formatted
     *
     * @param pColumnID
     *            The identifier of the column for which the entry is formatted
     *
     * @param pFormatString
     *            The format string which can use the characters '%s' for the stored string
     *
     * @return The former format string, or null if the current position is wrong
     *
     */
    @Override
    public String setCellFormatString(String pRowID, String pColumnID, String pFormatString) {
        return !mRows.containsLeaf(mCurrentTable, pRowID) || !mColumns.containsLeaf(mCurrentTable, pColumnID) ? null
                : mCellFormatStrings.put(mCurrentTable, pRowID, pColumnID, pFormatString);
    }

    /**
     * Sets a format string for the entry in the specified row and column. The format string is used
     * as in <code>formatstring.replace("%s", string)</code>. If both the column format string and
     * cell format string are specified, then the column format is applied first.
     *
     * @param pRow
     *            The number of the row for which the entry is formatted
     *
     * @param pColumn
     *            The number of the column for which the entry is formatted
     *
     * @param pFormatString
     *            The format string which can use the characters '%s' for the stored string
     *
     * @return The former format string, or null if the current position is wrong
     *
     */
    @Override
    public String setCellFormatString(int pRow, int pColumn, String pFormatString) {
        String l = mRows.getLeaf(mCurrentTable, pRow);
        String c = mColumns.getLeaf(mCurrentTable, pColumn);
        return l == null || c == null ? null : mCellFormatStrings.put(mCurrentTable, l, c, pFormatString);
    }

    /**
     * Sets the decimal point format for the entries in the current column
     *
     * @param pDecimalPlaces
     *            The number of decimal places for Double values in this column
     *
     * @return The former number of decimal places in the current column, or null if the current
     *         position is not valid
     */
    @Override
    public Integer setDoubleFormat(int pDecimalPlaces) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return null;
        }
        return mDecimalPlaces.put(mCurrentTable, mCurrentColumnID, pDecimalPlaces);
    }

    /**
     * Sets the decimal point format for the entries in a specific column
     *
     * @param pColumnID
     *            The identifier of the column for which the entries are formatted
     *
     * @param pDecimalPlaces
     *            The number of decimal places for Double values in this column
     *
     * @return The former number of decimal places in this column, or null if the column does not
     *         exist
     *
     */
    @Override
    public Integer setDoubleFormat(String pColumnID, int pDecimalPlaces) {
        if (!mColumns.containsLeaf(mCurrentTable, pColumnID)) {
            return null;
        }
        return mDecimalPlaces.put(mCurrentTable, pColumnID, pDecimalPlaces);
    }

    /**
     * Sets the decimal point format for the entries in a specific column
     *
     * @param pColumn
     *            The number of the column for which the entries are formatted
     *
     * @param pDecimalPlaces
     *            The number of decimal places for Double values in this column
     *
     * @return The former number of decimal places in this column, or null if the column number is
     *         smaller than 0 or equals larger than the number of columns in the current table
     *
     */
    @Override
    public Integer setDoubleFormat(int pColumn, int pDecimalPlaces) {
        String c = mColumns.getLeaf(mCurrentTable, pColumn);
        return c == null ? null : mDecimalPlaces.put(mCurrentTable, c, pDecimalPlaces);
    }

    /**
     * Adds the file header
     *
     * @param pHeader
     *            The file header
     */
    public void addFileHeader(String pHeader) {
        mFileHeader = pHeader;
    }

    /**
     * Adds this description under the file header. The array can contains standard HTML-tags, as
     * <code>
     *          <U></U><BR>
     *          <B></B>,
     *          <I></I>
     *      </code>
     *
     * @param pDescriptionLines
     *            The string array containing the description lines
     */
    public void addFileDescription(String... pDescriptionLines) {
        mFileDescriptions = pDescriptionLines;
    }

    /**
     * Cause that a table of contents with the headers and descriptions of the tables is added to
     * the file output.
     *
     * @param pKeepDescriptionTwice
     *            Set true to include the table description also within the table, or false if it
     *            only should appear in the table of contents.
     */
    public void addTableOfContents(boolean pKeepDescriptionTwice) {
        mAddTableOfContents = true;
        mKeepDescriptionTwice = pKeepDescriptionTwice;
    }

    /**
     * Adds this string array as table description. The array can contains standard HTML-tags, as
     * <code>
     *          <U></U><BR>
     *          <B></B>,
     *          <I></I>
     *      </code>
     *
     * @param pDescriptionLines
     *            The string array containing the description lines
     */
    public void setTableDescription(String... pDescriptionLines) {
        if (mCurrentTable < 0) {
            return;
        }
        mTableDescriptions.put(mCurrentTable, pDescriptionLines);
    }

    /**
     * Sets a description for the current column
     *
     * @param pDescription
     *            The description as a string
     */
    @Override
    public void setColumnDescription(String pDescription) {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return;
        }
        mColumnDescriptions.put(mCurrentTable, mCurrentColumnID, pDescription);
    }

    /**
     * Sets a description for a specific column
     *
     * @param pColumnID
     *            The identifier of the column for which the description is added
     * @param pDescription
     *            The description as a string
     *
     */
    @Override
    public void setColumnDescription(String pColumnID, String pDescription) {
        if (!mColumns.containsLeaf(mCurrentTable, pColumnID)) {
            return;
        }
        mColumnDescriptions.put(mCurrentTable, pColumnID, pDescription);
    }

    /**
     * Sets a description for a specific column
     *
     * @param pColumn
     *            The number of the column for which the description is added
     * @param pDescription
     *            The description as a string
     *
     */
    @Override
    public void setColumnDescription(int pColumn, String pDescription) {
        String c = mColumns.getLeaf(mCurrentTable, pColumn);
        if (c == null) {
            return;
        }
        mColumnDescriptions.put(mCurrentTable, c, pDescription);
    }

    /**
     * Sets a description for the current row
     *
     * @param pDescription
     *            The description as a string
     */
    @Override
    public void setRowDescription(String pDescription) {
        if (mCurrentTable < 0 || mCurrentRow < 0) {
            return;
        }
        mRowDescriptions.put(mCurrentTable, mCurrentRowID, pDescription);
    }

    /**
     * Sets a description for a specific row
     *
     * @param pRowID
     *            The identifier of the row for which the description is added
     * @param pDescription
     *            The description as a string
     *
     */
    @Override
    public void setRowDescription(String pRowID, String pDescription) {
        if (!mRows.containsLeaf(mCurrentTable, pRowID)) {
            return;
        }
        mRowDescriptions.put(mCurrentTable, pRowID, pDescription);
    }

    /**
     * Sets a description for a specific row
     *
     * @param pRow
     *            The number for the row for which the description is added
     * @param pDescription
     *            The description as a string
     *
     */
    @Override
    public void setRowDescription(int pRow, String pDescription) {
        String r = mRows.getLeaf(mCurrentTable, pRow);
        if (r == null) {
            return;
        }
        mRowDescriptions.put(mCurrentTable, r, pDescription);
    }

    /**
     * Cause that consecutive cells in the current column are joined if they contain the same string
     * entry in the html file
     */
    @Override
    public void joinConsecutiveCellsWithEqualEntry() {
        if (mCurrentTable < 0 || mCurrentColumn < 0) {
            return;
        }
        mJoinCellsWithEqualEntry.add(mCurrentTable, mCurrentColumnID);
    }

    /**
     * Cause that consecutive cells of a column with a specified column identifier are joined if
     * they contain the same string entry in the html file
     *
     * @param pColumnID
     *            The column identifier
     */
    @Override
    public void joinConsecutiveCellsWithEqualEntry(String pColumnID) {
        if (mCurrentTable < 0) {
            return;
        }
        Integer column = mColumns.indexOfLeaf(mCurrentTable, pColumnID);
        if (column == -1) {
            return;
        }
        mJoinCellsWithEqualEntry.add(mCurrentTable, pColumnID);
    }

    /**
     * Cause that consecutive cells of a column with a specified column identifier are joined if
     * they contain the same string entry in the html file
     *
     * @param pTable
     *            The table number from 0 to the total number of tables minus 1
     * @param pColumnID
     *            The column identifier
     */
    @Override
    public void joinConsecutiveCellsWithEqualEntry(int pTable, String pColumnID) {
        if (pTable < 0 || pTable >= mTableIds.size()) {
            return;
        }
        Integer column = mColumns.indexOfLeaf(pTable, pColumnID);
        if (column == -1) {
            return;
        }
        mJoinCellsWithEqualEntry.add(pTable, pColumnID);
    }

    /**
     * Cause that consecutive cells of a column with a specified column identifier from a table with
     * a given table identifier are joined if they contain the same string entry in the html file
     *
     * @param pTableID
     *            The table identifier
     * @param pColumnID
     *            The column identifier
     */
    @Override
    public void joinConsecutiveCellsWithEqualEntry(String pTableID, String pColumnID) {
        Integer table = mTableNums.get(pTableID);
        if (table == null) {
            return;
        }
        Integer column = mColumns.indexOfLeaf(table, pColumnID);
        if (column == -1) {
            return;
        }
        mJoinCellsWithEqualEntry.add(table, pColumnID);
    }

    /**
     * Writes the table to a *.html file.
     *
     * @param pFilename
     *            The name of the *.html file to which the table is written.
     * @return true if the file has been successfully written, or false otherwise
     */
    @Override
    public boolean writeHtml(String pFilename) {
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(startFileHTML());

            if (mAddTableOfContents) {
                buffer.append(createTableOfContentsHTML());
            }

            for (int t = 0; t < mTableIds.size(); t++) {
                if (tableIsEmpty(t)) {
                    continue;
                }
                boolean continueColumnsInNextTable = mContinueColumnsFromPreviousTable.contains(t + 1);
                boolean continueColumnsFromPreviousTable = mContinueColumnsFromPreviousTable.contains(t);

                // get helping information
                int lHeaderDepth = mRows.getDepth(t);
                int cHeaderDepth = mColumns.getDepth(t);
                int numEntryColumns = mColumns.numberOfLeafs(t);
                int numEntryRows = mRows.numberOfLeafs(t);
                Forest<String> rows = mRows.get(t);
                Forest<String> cols = mColumns.get(t);
                Set<String> joinCells = mJoinCellsWithEqualEntry.get(t);

                // initialize table
                int firstColumn = checkRowHeaders(t) ? -lHeaderDepth : 0;// correct for row headers
                int firstRow = checkColumnHeaders(t) ? -cHeaderDepth : 0; // correct for column
                                                                          // headers
                // insert non-table content from previous table
                List<String> s1 = mOtherContent.get(t);
                if (s1 != null) {
                    buffer.append(continueColumnsFromPreviousTable ? (" <TR>\n  <TD colspan=" + (numEntryColumns + lHeaderDepth) + ">") : "<P>\n");
                    for (String s : s1) {
                        buffer.append(s + (s.equals("<HR>") ? "" : "<BR>"));
                    }
                    buffer.append(continueColumnsFromPreviousTable ? "</TD>\n </TR>\n" : "</P>\n");
                }

                String tHeader = mTableHeader.get(t);
                if (tHeader != null) {
                    buffer.append(continueColumnsFromPreviousTable
                            ? (" <TR>\n  <TD id=header colspan=" + (numEntryColumns + lHeaderDepth) + ">") : "<P>");
                    buffer.append("<BR>");// empty line
                    buffer.append("<U>" + tHeader + "</U>");
                    buffer.append(continueColumnsFromPreviousTable ? "</TD>\n </TR>\n" : "</P>\n");
                } else {
                    buffer.append("<BR>\n\n");
                }

                if (!mAddTableOfContents || mKeepDescriptionTwice) {
                    String[] tDescr = mTableDescriptions.get(t);
                    if (tDescr != null) {
                        buffer.append(continueColumnsFromPreviousTable
                                ? (" <TR>\n  <TD id=description colspan=" + (numEntryColumns + lHeaderDepth) + "><DIV style='width:800px'>") : "<P>");
                        buffer.append(getHtmlTableDescription(tDescr));
                        buffer.append(continueColumnsFromPreviousTable ? "</DIV></TD>\n </TR>\n" : "</P>\n");
                    }
                }

                if (!continueColumnsFromPreviousTable) {
                    buffer.append("<TABLE>\n");
                }

                // construct table
                IntegerMap<Integer> remainingRowspan = new WizIntegerMap<>();
                IntegerMap<Integer> nextRow = new WizIntegerMap<>();
                for (int c = firstColumn; c < numEntryColumns; c++) {
                    nextRow.put(c, 0);
                }

                for (int l = firstRow; l < numEntryRows; l++) {
                    buffer.append(" <TR>\n");
                    int remainingColspan = 0;
                    int nextColumn = 0;

                    // add entries and headers for this row
                    for (int c = -lHeaderDepth; c < numEntryColumns; c++) {
                        if (remainingColspan > 0 || (remainingRowspan.get(c) != null && remainingRowspan.get(c) > 0)) {
                            // TD already inserted by rowspan/colspan
                            remainingColspan--;
                            remainingRowspan.dec(c);
                            continue;
                        }

                        // add cell format attributes to html
                        buffer.append("  <TD id=cell" + t + "_" + l + "_" + c);
                        if (l < 0 && c < 0) {
                            buffer.append(" class=cornerheadercell");
                        } else if (l < 0) {
                            buffer.append(" class=columnheadercell");
                        } else if (c < 0) {
                            buffer.append(" class=rowheadercell");
                        }

                        // add colspan and rowspan attributes, and header and description
                        if (l == -cHeaderDepth && c == -lHeaderDepth) {
                            // insert upper left field with all needed attributes
                            buffer.append(" colspan=" + lHeaderDepth + " rowspan=" + cHeaderDepth + ">");
                            remainingRowspan.put(-lHeaderDepth, cHeaderDepth - 1);
                            for (int i = -lHeaderDepth + 1; i < 0; i++) {
                                remainingRowspan.put(i, cHeaderDepth);
                            }
                        } else if (l < -1 && c >= 0) {
                            // add column header, colspan and rowspan
                            String columnID = null;
                            while (columnID == null) {
                                columnID = cols.getElement(cHeaderDepth + l, nextColumn);
                                nextColumn++;
                            }
                            if (mColumns.containsLeaf(t, columnID)) {
                                // column with entry, extend to smaller column layers
                                int rowspan = -l;
                                buffer.append(" rowspan=" + rowspan);
                                remainingRowspan.put(c, rowspan - 1); // row span can be merged
                                                                      // with column span
                            }
                            String descr = mColumnDescriptions.get(t, columnID);
                            if (descr != null) {
                                buffer.append(" style='font-style:italic' title='" + descr + "'");
                            }
                            int colspan = getColSpan(t, columnID);
                            buffer.append(" colspan=" + colspan + ">");
                            remainingColspan = colspan - 1;
                            String cHeader = mColumnHeader.get(t, columnID);
                            if (cHeader != null) {
                                buffer.append(cHeader);
                            }
                        } else if (l == -1 && c >= 0) {
                            // add column header
                            String columnID = mColumns.getLeaf(t, c);
                            String descr = mColumnDescriptions.get(t, columnID);
                            if (descr != null) {
                                buffer.append(" style='font-style:italic' title='" + descr + "'");
                            }
                            buffer.append(">");
                            String cHeader = mColumnHeader.get(t, columnID);
                            if (cHeader != null) {
                                buffer.append(cHeader);
                            }
                        } else if (l >= 0 && c < -1) {
                            // add row header, colspan and rowspan
                            int rowHeaderLayer = lHeaderDepth + c;
                            String rowID = rows.getElement(rowHeaderLayer, nextRow.get(rowHeaderLayer));
                            nextRow.inc(rowHeaderLayer);

                            if (mRows.containsLeaf(t, rowID)) {
                                int colspan = -c;
                                buffer.append(" colspan=" + colspan);
                                remainingColspan = colspan - 1;
                            }
                            String descr = mRowDescriptions.get(t, rowID);
                            if (descr != null) {
                                buffer.append(" style='font-style:italic' title='" + descr + "'");
                            }
                            int rowspan = getRowSpan(t, rowID);
                            buffer.append(" rowspan=" + rowspan + ">");
                            remainingRowspan.put(c, rowspan - 1);// rowspan can be merged with
                                                                 // colspan
                            String lHeader = mRowHeader.get(t, rowID);
                            if (lHeader != null) {
                                buffer.append(lHeader);
                            }
                        } else if (l >= 0 && c == -1) {
                            // add row header
                            String rowID = mRows.getLeaf(t, l);
                            String descr = mRowDescriptions.get(t, rowID);
                            if (descr != null) {
                                buffer.append(" style='font-style:italic' title='" + descr + "'");
                            }
                            buffer.append(">");
                            String lHeader = mRowHeader.get(t, rowID);
                            if (lHeader != null) {
                                buffer.append(lHeader);
                            }
                        } else {
                            // add entry
                            String rowID = mRows.getLeaf(t, l);
                            String columnID = mColumns.getLeaf(t, c);
                            String entryString = getEntryString(t, rowID, columnID);

                            if (joinCells != null && joinCells.contains(columnID)) {
                                int i;
                                for (i = 1; l + i < numEntryRows && entryString.equals(getEntryString(t, mRows.getLeaf(t, l + i), columnID)); i++)
                                { // stop when marked value ends
                                }
                                if (i > 1) {
                                    buffer.append(" rowspan=" + i);
                                    remainingRowspan.put(c, i - 1);
                                }
                            }
                            buffer.append(">" + entryString);
                        }
                        buffer.append("</TD>\n");
                    }
                    buffer.append(" </TR>\n");
                }

                buffer.append(continueColumnsInNextTable
                        ? (" <TR><TD id=emptyrow colspan=" + (numEntryColumns + lHeaderDepth) + "></TD></TR>\n") : "</TABLE>\n\n");
            }

            List<String> s1 = mOtherContent.get(mTableIds.size());
            if (s1 != null) {
                buffer.append("<P>\n");
                for (String s : s1) {
                    buffer.append(s + (s.equals("<HR>") ? "" : "<BR>"));
                }
                buffer.append("</P>\n");
            }

            buffer.append(finishHtmlFile());

            return Tools.writeFile(pFilename, new String(buffer), true);

        } catch (Exception e) {
            e.printStackTrace();
            return Tools.writeFile(pFilename, new String(buffer), true);
        }
    }

    /**
     * Returns all begin tags of the html file.
     */
    private StringBuffer startFileHTML() {
        StringBuffer buffer = new StringBuffer("");
        buffer.append("<html>\n<head>\n  <title>");
        if (mFileHeader != null) {
            buffer.append(mFileHeader);
        }
        buffer.append("</title>\n");
        buffer.append(getCssBlock());
        buffer.append("</head>\n\n<body>\n");

        if (mFileHeader != null && mFileDescriptions != null) {
            buffer.append("<U>" + mFileHeader + "</U><BR><BR>\n");
            buffer.append(getHtmlTableDescription(mFileDescriptions));
            buffer.append("<BR>\n");
        }

        return buffer;
    }

    private StringBuffer createTableOfContentsHTML() {
        StringBuffer buffer = new StringBuffer("<table>");

        buffer.append(" <TR>\n  <TD class=columnheadercell style='BACKGROUND:#CCC;'>");
        buffer.append("<U>CONTENTS</U>\n<BR>\n");
        buffer.append("  </TD>\n </TR>\n");

        for (int t = 0; t < mTableIds.size(); t++) {
            if (tableIsEmpty(t)) {
                continue;
            }

            String tHeader = mTableHeader.get(t);
            String[] tDescr = mTableDescriptions.get(t);
            if ((tHeader == null) || (tDescr == null)) {
                continue;
            }

            buffer.append(" <TR>\n  <TD style='PADDING:10px;'>");
            buffer.append("<U>" + tHeader + "</U>\n<BR>\n");
            buffer.append(getHtmlTableDescription(tDescr));
            buffer.append("</TD>\n </TR>\n");
        }

        buffer.append("</table>\n\n<BR><BR>\n\n");
        return buffer;
    }

    /**
     * Returns the in html formatted table description as StringBuffer.
     *
     * @param pDescriptionLines
     *            The description lines; lines starting with '-' become list items
     * @return The table description
     */
    private StringBuffer getHtmlTableDescription(String[] pDescriptionLines) {
        StringBuffer buffer = new StringBuffer("");
        boolean isList = false;
        for (String s : pDescriptionLines) {
            if (s.startsWith("-")) {
                // add list
                s = s.substring(1);
                if (!isList) {
                    // start list
                    isList = true;
                    buffer.append("   <UL>\n");
                    buffer.append("    <LI>");
                } else {
                    // list continues
                    buffer.append("    </LI>\n    <LI>");
                }
            }
            buffer.append(s);
            if (!isList) {
                buffer.append("<BR>");
            }
            buffer.append("\n");
        }
        if (isList) {
            // end list
            buffer.append("   </UL>\n");
        }
        return buffer;
    }

    /**
     * Returns the css block of the html file.
     */
    private StringBuffer getCssBlock() {
        SetMapMapMap<Integer, Integer, Integer, Integer> highlightings = new WizSetMapMapMap<>();

        MapMap<Integer, String, Integer> columnNums = new WizMapMap<>();
        for (Integer table : mTableIds.keySet()) {
            columnNums.put(table, getEntryColumnNums(table));
        }

        // String highlightings
        stringHighlightings: for (HighlightingData<String> hls : mInMatrixHighlightingStr) {
            int table = hls.mTable;
            int numColumns = mColumns.numberOfLeafs(table);
            Map<String, Integer> cNums = columnNums.get(table);

            Set<String> rowIDs = hls.mRowIDs;
            boolean rowsSeparate = (rowIDs == null);
            if (rowsSeparate) {
                rowIDs = Tools.getCopyAsSet(mRows.getLeafs(table));
            }

            if (hls.mColumnIDs != null) {
                // cell between rows and columns highlighting
                Map<Integer, String> pickerValues = new FastMap<>();
                for (String rowID : rowIDs) {
                    int row = mRows.indexOfLeaf(table, rowID);
                    for (String columnID : hls.mColumnIDs) {
                        Integer column = cNums.get(columnID);
                        if (column == null) {
                            continue;
                        }

                        String value = mStringEntries.get(table, rowID, columnID);
                        if (value != null) {
                            pickerValues.put(row * numColumns + column, value);
                        }
                    }

                    if (rowsSeparate) {
                        addCellHighlightingsStr(hls, pickerValues, highlightings, numColumns);
                        pickerValues.clear();
                    }
                }

                if (!rowsSeparate) {
                    addCellHighlightingsStr(hls, pickerValues, highlightings, numColumns);
                }
                continue stringHighlightings;
            }

            // column highlighting
            for (String columnID : cNums.keySet()) {
                int column = cNums.get(columnID);
                Map<Integer, String> pickerValues = new FastMap<>();
                // cells of this column
                for (String rowID : hls.mRowIDs) {
                    int row = mRows.indexOfLeaf(table, rowID);
                    String value = mStringEntries.get(table, rowID, columnID);
                    if (value != null) {
                        pickerValues.put(row * numColumns + column, value);
                    }
                }
                addCellHighlightingsStr(hls, pickerValues, highlightings, numColumns);
            }
        }

        // Integer highlightings
        intHighlightings: for (HighlightingData<Integer> hli : mInMatrixHighlightingInt) {
            int table = hli.mTable;
            int numColumns = mColumns.numberOfLeafs(table);
            Map<String, Integer> cNums = columnNums.get(table);

            Set<String> rowIDs = hli.mRowIDs;
            boolean rowsSeparate = (rowIDs == null);
            if (rowsSeparate) {
                rowIDs = Tools.getCopyAsSet(mRows.getLeafs(table));
            }

            if (hli.mColumnIDs != null) {
                // cell between rows and columns highlighting
                Map<Integer, Integer> pickerValues = new FastMap<>();
                for (String rowID : rowIDs) {
                    int row = mRows.indexOfLeaf(table, rowID);
                    for (String columnID : hli.mColumnIDs) {
                        Integer column = cNums.get(columnID);
                        if (column == null) {
                            continue;
                        }

                        Integer value = mIntegerEntries.get(table, rowID, columnID);
                        if (value != null) {
                            pickerValues.put(row * numColumns + column, value);
                        }
                    }

                    if (rowsSeparate) {
                        addCellHighlightingsInt(hli, pickerValues, highlightings, numColumns);
                        pickerValues.clear();
                    }
                }

                if (!rowsSeparate) {
                    addCellHighlightingsInt(hli, pickerValues, highlightings, numColumns);
                }
                continue intHighlightings;
            }

            // column highlighting
            for (String columnID : cNums.keySet()) {
                int column = cNums.get(columnID);
                Map<Integer, Integer> pickerValues = new FastMap<>();
                // cells of this column
                for (String rowID : hli.mRowIDs) {
                    int row = mRows.indexOfLeaf(table, rowID);
                    Integer value = mIntegerEntries.get(table, rowID, columnID);
                    if (value != null) {
                        pickerValues.put(row * numColumns + column, value);
                    }
                }
                addCellHighlightingsInt(hli, pickerValues, highlightings, numColumns);
            }
        }

        // Double highlightings
        dblHighlightings: for (HighlightingData<Double> hld : mInMatrixHighlightingDbl) {
            int table = hld.mTable;
            int numColumns = mColumns.numberOfLeafs(table);
            Map<String, Integer> cNums = columnNums.get(table);

            Set<String> rowIDs = hld.mRowIDs;
            boolean rowsSeparate = (rowIDs == null);
            if (rowsSeparate) {
                rowIDs = Tools.getCopyAsSet(mRows.getLeafs(table));
            }

            if (hld.mColumnIDs != null) {
                // cell between rows and columns highlighting
                Map<Integer, Double> pickerValues = new FastMap<>();
                for (String rowID : rowIDs) {
                    int row = mRows.indexOfLeaf(table, rowID);
                    for (String columnID : hld.mColumnIDs) {
                        Integer column = cNums.get(columnID);
                        if (column == null) {
                            continue;
                        }

                        Double value = mDoubleEntries.get(table, rowID, columnID);
                        if (value != null) {
                            pickerValues.put(row * numColumns + column, value);
                        }
                    }

                    if (rowsSeparate) {
                        addCellHighlightingsDbl(hld, pickerValues, highlightings, numColumns);
                        pickerValues.clear();
                    }
                }

                if (!rowsSeparate) {
                    addCellHighlightingsDbl(hld, pickerValues, highlightings, numColumns);
                }
                continue dblHighlightings;
            }

            // column highlighting
            for (String columnID : cNums.keySet()) {
                int column = cNums.get(columnID);
                Map<Integer, Double> pickerValues = new FastMap<>();
                // cells of this column
                for (String rowID : hld.mRowIDs) {
                    int row = mRows.indexOfLeaf(table, rowID);
                    Double value = mDoubleEntries.get(table, rowID, columnID);
                    if (value != null) {
                        pickerValues.put(row * numColumns + column, value);
                    }
                }
                addCellHighlightingsDbl(hld, pickerValues, highlightings, numColumns);
            }
        }

        // more highlightings
        moreHighlightings: for (HighlightingData<?> hl : mMoreHighlightings) {
            int table = hl.mTable;
            int numColumns = mColumns.numberOfLeafs(table);
            Map<String, Integer> cNums = columnNums.get(table);

            Set<String> rowIDs = hl.mRowIDs;
            boolean rowsSeparate = (rowIDs == null);
            if (rowsSeparate) {
                rowIDs = Tools.getCopyAsSet(mRows.getLeafs(table));
            }

            if (hl.mColumnIDs != null) {
                // cell between rows and columns highlighting
                Set<Integer> cells = new FastSet<>();
                for (String rowID : rowIDs) {
                    int row = mRows.indexOfLeaf(table, rowID);
                    for (String columnID : hl.mColumnIDs) {
                        Integer column = cNums.get(columnID);
                        if (column == null) {
                            continue;
                        }

                        cells.add(row * numColumns + column);
                    }

                    if (rowsSeparate) {
                        addCellHighlightings(hl, cells, highlightings, numColumns);
                        cells.clear();
                    }
                }

                if (!rowsSeparate) {
                    addCellHighlightings(hl, cells, highlightings, numColumns);
                }
                continue moreHighlightings;
            }

            // column highlighting
            for (String columnID : cNums.keySet()) {
                int column = cNums.get(columnID);
                Set<Integer> cells = new FastSet<>();
                // cells of this column
                for (String rowID : hl.mRowIDs) {
                    int row = mRows.indexOfLeaf(table, rowID);
                    cells.add(row * numColumns + column);
                }
                addCellHighlightings(hl, cells, highlightings, numColumns);
            }
        }

        // more specific RowHeader and ColumnHeader backgrounds and borders
        int wideLeftBorder = HighlightingExtended.WideLeftBorder.ordinal();
        int wideTopBorder = HighlightingExtended.WideTopBorder.ordinal();
        int argFactor = HighlightingExtendedEnumLength;

        // RowHeaders and ColumnHeaders
        for (int t : mTableIds.keySet()) {
            Map<Integer, Integer> columnNumToLeftBorderWidth = new FastMap<>();
            Map<Integer, Integer> rowNumToTopBorderWidth = new FastMap<>();

            // row headers
            Integer lHeaderDepth = mRows.getDepth(t);
            for (int c = -lHeaderDepth; c < 0; c++) {
                int nextRowNum = 0;
                for (String rowID : mRows.getElements(t, lHeaderDepth + c)) {
                    if (rowID == null) {
                        // add empty fraction at beginning of row
                        nextRowNum++;
                        continue;
                    }

                    if (nextRowNum > 0) {
                        Integer topRowWidth = rowNumToTopBorderWidth.get(nextRowNum);
                        if (topRowWidth == null && -c > 1) {
                            topRowWidth = -c;
                            rowNumToTopBorderWidth.put(nextRowNum, topRowWidth);
                        }
                        if (topRowWidth != null) {
                            // draw wide upper border in this row
                            highlightings.add(t, nextRowNum, c, wideTopBorder + topRowWidth * argFactor);
                        }
                    }

                    nextRowNum += getRowSpan(t, rowID);
                }
            }

            // column headers
            Integer cHeaderDepth = mColumns.getDepth(t);
            for (int l = -cHeaderDepth; l < 0; l++) {
                int nextColumnNum = 0;
                for (String columnID : mColumns.getElements(t, cHeaderDepth + l)) {
                    if (columnID == null) {
                        // add empty fraction at beginning of column
                        nextColumnNum++;
                        continue;
                    }

                    if (nextColumnNum > 0) {
                        Integer leftRowWidth = columnNumToLeftBorderWidth.get(nextColumnNum);
                        if (leftRowWidth == null && -l > 1) {
                            leftRowWidth = -l;
                            columnNumToLeftBorderWidth.put(nextColumnNum, leftRowWidth);
                        }
                        if (leftRowWidth != null) {
                            // draw wide left border in this column
                            highlightings.add(t, l, nextColumnNum, wideLeftBorder + leftRowWidth * argFactor);
                        }
                    }

                    nextColumnNum += getColSpan(t, columnID);
                }
            }

            // left in row and upper border in column
            for (int l = 0; l < mRows.numberOfLeafs(t); l++) {
                for (int c : columnNumToLeftBorderWidth.keySet()) {
                    highlightings.add(t, l, c, wideLeftBorder + columnNumToLeftBorderWidth.get(c) * argFactor);
                }
            }
            for (int c = 0; c < mColumns.numberOfLeafs(t); c++) {
                for (int l : rowNumToTopBorderWidth.keySet()) {
                    highlightings.add(t, l, c, wideTopBorder + rowNumToTopBorderWidth.get(l) * argFactor);
                }
            }
        }

        // write highlightings in buffer
        StringBuffer buffer = new StringBuffer();
        buffer.append("  <style type='text/css'>\n<!--\n");
        buffer.append(
                "HTML\n{\n" + "\tFONT-FAMILY:Arial,Verdana,Helvetica,'courier new';\n" + "\tFONT-WEIGHT:normal;\n"
                        + "\tFONT-SIZE:14px;\n" + "\tCOLOR:#000;\n}\n" + "TABLE\n" + "{\n" + "\tBORDER-COLLAPSE:collapse;\n"
                        + "\tBORDER:none;\n" + "\tBORDER-SPACING:0px;\n" + "\tEMPTY-CELLS:show;\n}\n" + "TD\n" + "{\n"
                        + "\tBORDER:1px solid black;\n" + "\tPADDING:3px;\n}\n" + "TD.cornerheadercell\n" + "{\n"
                        + "\tBORDER-LEFT:none;\n" + "\tBORDER-TOP:none;\n}\n" + "TD.columnheadercell\n" + "{\n"
                        + "\tBORDER-TOP:none;\n" + "\tBACKGROUND:#CCC;\n}\n" + "TD.rowheadercell\n" + "{\n"
                        + "\tBORDER-LEFT:none;\n" + "\tBACKGROUND:#CCC;\n}\n" + "TD#emptyrow\n" + "{\n"
                        + "\tBORDER:none;\n" + "\tHEIGHT:10px;\n}\n" + "TD#header\n" + "{\n" + "\tBORDER:none;\n}\n"
                        + "TD#description\n" + "{\n" + "\tBORDER:none;\n" + "\tFONT-SIZE:13px;\n"
                        + "\tPADDING-BOTTOM:10px;\n}\n");
        for (int t : highlightings.keySet()) {
            for (int l : highlightings.keySet(t)) {
                for (int c : highlightings.keySet(t, l)) {
                    String formats = "";
                    for (Integer hl : highlightings.get(t, l, c)) {
                        String f = getFormats(hl % HighlightingExtendedEnumLength, hl / HighlightingExtendedEnumLength);
                        if (f != null) {
                            formats += f + "\n";
                        }
                    }
                    if (formats.length() > 0) {
                        buffer.append("TD#cell" + t + "_" + l + "_" + c + "\n" + "{\n" + formats + "}\n");
                    }
                }
            }
        }
        buffer.append("-->\n  </style>\n");
        return buffer;
    }

    private void addCellHighlightingsStr(HighlightingData<String> pHLData, Map<Integer, String> pPickerValues,
            SetMapMapMap<Integer, Integer, Integer, Integer> outHighlightings, int pNumColumns) {
        List<Set<Integer>> pickerResult = pHLData.mPicker.group(pPickerValues);
        for (int j = 0; j < pickerResult.size(); j++) { // for each set in the list/partition
            for (Integer i : pickerResult.get(j)) {
                int xrow = i / pNumColumns;
                int xcolumn = i % pNumColumns;

                // (table, row, column, j*number of styles+formatOrdinal=code)
                outHighlightings.add(pHLData.mTable, xrow, xcolumn, pHLData.mHighlighting + j * HighlightingExtendedEnumLength);
            }
        }
    }

    private void addCellHighlightingsInt(HighlightingData<Integer> pHLData, Map<Integer, Integer> pPickerValues,
            SetMapMapMap<Integer, Integer, Integer, Integer> outHighlightings, int pNumColumns) {
        List<Set<Integer>> pickerResult = pHLData.mPicker.group(pPickerValues);
        for (int j = 0; j < pickerResult.size(); j++) { // for each set in the list/partition
            for (Integer i : pickerResult.get(j)) {
                int xrow = i / pNumColumns;
                int xcolumn = i % pNumColumns;

                // (table, row, column, j*number of styles+formatOrdinal=code)
                outHighlightings.add(pHLData.mTable, xrow, xcolumn, pHLData.mHighlighting + j * HighlightingExtendedEnumLength);
            }
        }
    }

    private void addCellHighlightingsDbl(HighlightingData<Double> pHLData, Map<Integer, Double> pPickerValues,
            SetMapMapMap<Integer, Integer, Integer, Integer> outHighlightings, int pNumColumns) {
        List<Set<Integer>> pickerResult = pHLData.mPicker.group(pPickerValues);
        for (int j = 0; j < pickerResult.size(); j++) { // for each set in the list/partition
            for (Integer i : pickerResult.get(j)) {
                int xrow = i / pNumColumns;
                int xcolumn = i % pNumColumns;

                // (table, row, column, j*number of styles+formatOrdinal=code)
                outHighlightings.add(pHLData.mTable, xrow, xcolumn, pHLData.mHighlighting + j * HighlightingExtendedEnumLength);
            }
        }
    }

    private void addCellHighlightings(HighlightingData<?> pHLData, Set<Integer> pCells,
            SetMapMapMap<Integer, Integer, Integer, Integer> outHighlightings, int pNumColumns) {
        for (Integer i : pCells) {
            int xrow = i / pNumColumns;
            int xcolumn = i % pNumColumns;

            // (table, row, column, arg*number of styles+formatOrdinal=code)
            outHighlightings.add(pHLData.mTable, xrow, xcolumn,
                    pHLData.mHighlighting + pHLData.mArgument * HighlightingExtendedEnumLength);
        }
    }

    private String getFormats(Integer pHighlighting, Integer... integers) {
        // return format string
        if (pHighlighting == Highlighting.Bold.ordinal()) {
            return "\tFONT-WEIGHT:bold;";
        } else if (pHighlighting == Highlighting.Italic.ordinal()) {
            return "\tFONT-STYLE:italic;";
        } else if (pHighlighting == Highlighting.Underlined.ordinal()) {
            return "\tTEXT-DECORATION:underline;";
        } else if (pHighlighting == Highlighting.Colors.ordinal()) {
            if (integers.length == 0) {
                return null;
            }

            String[] colors = { "#FF0000", "#FF6600", "#FF9900", "#FFCC00",
                "yellow", "#99FF00", "#00CC00", "#009999", "#0033CC", "#12127D" };
            int group = integers[0];
            if (group < 0 || group >= colors.length) {
                return null;
            }
            return "\tCOLOR:" + colors[group] + ";";
        } else if (pHighlighting == Highlighting.Color.ordinal()) {
            if (integers.length == 0) {
                return null;
            }

            String color = "#FF0000";
            return "\tCOLOR:" + color + ";";
        } else if (pHighlighting == HighlightingExtended.WideLeftBorder.ordinal()) {
            if (integers.length == 0) {
                return null;
            }

            int width = integers[0];
            if (width < 0) {
                return null;
            }
            return "\tBORDER-LEFT:" + width + "px solid black;";
        } else if (pHighlighting == HighlightingExtended.WideTopBorder.ordinal()) {
            if (integers.length == 0) {
                return null;
            }

            int width = integers[0];
            if (width < 0) {
                return null;
            }
            return "\tBORDER-TOP:" + width + "px solid black;";
        } else if (pHighlighting == HighlightingExtended.HeaderBackground.ordinal()) {
            return "\tBACKGROUND:#CCC;";
        }

        return null;
    }

    /**
     * Returns the end tags of the html file.
     */
    private String finishHtmlFile() {
        return "\n</body>\n</html>";
    }

    /**
     * Writes the table to a *.txt file, assuming a tab width of 8 characters.
     *
     * @param pFilename
     *            The name of the *.txt file to which the table is written.
     * @return true if the file has been successfully written, or false otherwise
     */
    @Override
    public boolean writeText(String pFilename) {
        return writeText(pFilename, 8);
    }

    /**
     * Writes the table to a *.txt file.
     *
     * @param pFilename
     *            The name of the *.txt file to which the table is written.
     * @param pOptimizeForTabWidth
     *            The number of characters a tab stands for (commonly 8)
     * @return true if the file has been successfully written, or false otherwise
     */
    @Override
    public boolean writeText(String pFilename, int pOptimizeForTabWidth) {
        String LINE = "--------------------------------------------------------------------------------";
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append(startFileTXT());

            if (mAddTableOfContents) {
                buffer.append(createTableOfContentsTXT());
            }

            Set<Integer> connectedTables = null;
            IntegerMap<String> columnWidths = null;
            IntegerMap<Integer> rowHeaderWidths = null;

            for (int t = 0; t < mTableIds.size(); t++) {
                if (tableIsEmpty(t)) {
                    continue;
                }

                if (connectedTables == null || !connectedTables.contains(t)) {
                    connectedTables = getConnectedTables(t);
                    columnWidths = getTabWidthOfColumns(t, pOptimizeForTabWidth);
                    rowHeaderWidths = getTabWidthOfRowHeaders(t, pOptimizeForTabWidth);
                }

                // insert non-table content from previous table
                List<String> s1 = mOtherContent.get(t);
                if (s1 != null) {
                    for (String s : s1) {
                        buffer.append((s.equals("<HR>") ? LINE : s) + "\n");
                    }
                    buffer.append("\n");
                }

                String tHeader = mTableHeader.get(t);
                if (tHeader != null) {
                    buffer.append(tHeader + "\n");
                    buffer.append(fillStringToLength("", "-", tHeader.length(), Alignment.Left) + "\n");
                }

                if (!mAddTableOfContents || mKeepDescriptionTwice) {
                    String[] tDescr = mTableDescriptions.get(t);
                    if (tDescr != null) {
                        for (String s : tDescr) {
                            buffer.append((s.equals("<HR>") ? LINE : s) + "\n");
                        }
                        buffer.append("\n");
                    }
                }

                // get information of table structure
                int rHeaderDepth = mRows.getDepth(t);
                int cHeaderDepth = mColumns.getDepth(t);
                Forest<String> rows = mRows.get(t);
                Forest<String> cols = mColumns.get(t);
                Set<String> joinCells = mJoinCellsWithEqualEntry.get(t);

                // insert rows
                Map<Integer, String> lastEntryInColumn = new FastMap<>();
                int firstColumn = checkRowHeaders(t) ? -rHeaderDepth : 0;
                int firstRow = checkColumnHeaders(t) ? -cHeaderDepth : 0;

                IntegerMap<Integer> remainingRowspan = new WizIntegerMap<>();
                IntegerMap<Integer> nextRow = new WizIntegerMap<>();
                for (int c = firstColumn; c < mColumns.numberOfLeafs(t); c++) {
                    nextRow.put(c, 0);
                }

                for (int l = firstRow; l < mRows.numberOfLeafs(t); l++) {
                    int remainingColspan = 0;
                    int nextColumn = 0;
                    // add entries and headers for this row
                    for (int c = -rHeaderDepth; c < mColumns.numberOfLeafs(t); c++) {
                        if (remainingColspan > 0 || (remainingRowspan.get(c) != null && remainingRowspan.get(c) > 0)) {
                            remainingColspan--;
                            if (remainingRowspan.get(c) != null && remainingRowspan.get(c) > 0) {
                                // update rowspan, add empty buffer
                                remainingRowspan.dec(c);
                                int tabs = c < 0 ? rowHeaderWidths.get(c) : columnWidths.get(mColumns.getLeaf(t, c));
                                buffer.append(getTabs(tabs));
                            }
                            continue;
                        }

                        if (l < 0) {
                            if (c >= 0) {
                                // add column header
                                String columnID = null;
                                while (columnID == null) {
                                    columnID = cols.getElement(cHeaderDepth + l, nextColumn);
                                    nextColumn++;
                                }
                                if (mColumns.containsLeaf(t, columnID) && l < -1) {
                                    remainingRowspan.put(c, -l - 1);
                                }
                                int colspan = getColSpan(t, columnID);
                                remainingColspan = colspan - 1;
                                String cHeader = mColumnHeader.get(t, columnID);
                                int width = columnWidths.get(columnID);
                                if (cHeader != null) {
                                    width -= cHeader.length() / pOptimizeForTabWidth;
                                    buffer.append(cHeader);
                                }
                                buffer.append(getTabs(width));
                            } else {
                                // empty corner cell
                                buffer.append(getTabs(rowHeaderWidths.get(c)));
                            }
                        } else if (c < 0) {
                            // add row header
                            int rowHeaderLayer = rHeaderDepth + c;
                            String rowID = rows.getElement(rowHeaderLayer, nextRow.get(rowHeaderLayer));
                            nextRow.inc(rowHeaderLayer);
                            int width = rowHeaderWidths.get(c);
                            if (rowID == null) {
                                buffer.append(getTabs(width));
                            } else {
                                String rHeader = mRowHeader.get(t, rowID);
                                if (rHeader == null) {
                                    rHeader = "";
                                }
                                buffer.append(rHeader + getTabs(width - rHeader.length() / pOptimizeForTabWidth));
                            }
                            remainingRowspan.put(c, getRowSpan(t, rowID) - 1);
                        } else {
                            // add entry
                            String rowID = mRows.getLeaf(t, l);
                            String columnID = mColumns.getLeaf(t, c);
                            int width = columnWidths.get(columnID);
                            String entryString = getEntryString(t, rowID, columnID);

                            if (joinCells != null && joinCells.contains(columnID)) {
                                if (entryString.equals(lastEntryInColumn.get(c))) {
                                    entryString = "";
                                } else {
                                    lastEntryInColumn.put(c, entryString);
                                }
                            }
                            buffer.append(entryString);
                            buffer.append(getTabs(width - entryString.length() / pOptimizeForTabWidth));
                        }
                    }
                    buffer.append("\n");
                }
                buffer.append("\n");
            }

            List<String> s1 = mOtherContent.get(mTableIds.size());
            if (s1 != null) {
                for (String s : s1) {
                    buffer.append((s.equals("<HR>") ? LINE : s) + "\n");
                }
            }

            return Tools.writeFile(pFilename, new String(buffer), true);

        } catch (Exception e) {
            e.printStackTrace();
            return Tools.writeFile(pFilename, new String(buffer), true);
        }
    }

    /**
     * Returns the file header and file description formatted as text.
     */
    private StringBuffer startFileTXT() {
        String LINE = "--------------------------------------------------------------------------------";
        StringBuffer buffer = new StringBuffer("");

        if (mFileHeader != null && mFileDescriptions != null) {
            buffer.append(mFileHeader + "\n");
            buffer.append(fillStringToLength("", "-", mFileHeader.length(), Alignment.Left) + "\n\n");
            for (String s : mFileDescriptions) {
                buffer.append((s.equals("<HR>") ? LINE : s) + "\n");
            }
            buffer.append("\n\n");
        }
        return buffer;
    }

    private StringBuffer createTableOfContentsTXT() {
        String LINE = "--------------------------------------------------------------------------------";
        StringBuffer buffer = new StringBuffer("");
        String header = "CONTENT:";

        buffer.append(header + "\n");
        buffer.append(fillStringToLength("", "-", header.length(), Alignment.Left) + "\n");

        for (int t = 0; t < mTableIds.size(); t++) {
            if (tableIsEmpty(t)) {
                continue;
            }

            String tHeader = mTableHeader.get(t);
            String[] tDescr = mTableDescriptions.get(t);
            if ((tHeader == null) || (tDescr == null)) {
                continue;
            }
            buffer.append(tHeader + "\n");
            for (String s : tDescr) {
                buffer.append("\t" + (s.equals("<HR>") ? LINE : s) + "\n");
            }
            buffer.append("\n");
        }

        buffer.append("\n\n\n");
        return buffer;
    }

    /**
     * Returns a string of as many tabulators as defined in the parameter.
     *
     * @param pNum
     *            The number of tabulators
     */
    private StringBuffer getTabs(int pNum) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < pNum; i++) {
            ret.append("\t");
        }
        return ret;
    }

    /**
     * Fills the string up with a given character to a given length (or keeps it longer if the also
     * given initial string is longer than the intended length).
     *
     * @param pStr
     *            The initial string that is filled up
     * @param pFillchar
     *            The character used for filling the string
     * @param pLength
     *            The intended length of the string after filling up
     * @param pAlignment
     *            The alignment of the string before using fill characters
     */
    private String fillStringToLength(String pStr, String pFillchar, int pLength, Alignment pAlignment) {
        String s = pStr;
        for (int i = pStr.length(); i < pLength; i++) {
            s = pAlignment == Alignment.Left ? s + pFillchar : pFillchar + s;
        }

        return s;
    }

    /**
     * Returns the maximal Strings length of the String representation of the entries of a given
     * column in number of tab stops. The column width is the entry width + 1 tab stops to separate
     * the column from the next one.
     *
     * @param pTable
     *            The table number
     * @param pWidthOfTab
     *            The length of a tab stop
     * @return A map containing columnIDs as keys and the received lengths as values
     */
    private IntegerMap<String> getTabWidthOfColumns(int pTable, int pWidthOfTab) {
        IntegerMap<String> ret = new WizIntegerMap<>();

        // get maximal length of cell entries in a column
        Set<Integer> connectedTables = getConnectedTables(pTable);
        for (int t : connectedTables) {
            for (String columnID : mColumns.getLeafs(t)) {
                for (String rowID : mRows.getLeafs(t)) {
                    ret.max(columnID, getEntryString(t, rowID, columnID).length());
                }
            }
        }

        // get maximal length of column headers in a column
        for (int t : connectedTables) {
            for (String columnID : mColumns.getLeafs(t)) {
                String cHeader = mColumnHeader.get(t, columnID);
                if (cHeader != null) {
                    ret.max(columnID, cHeader.length());
                }
            }
        }

        // convert length in tab-units
        for (String columnID : ret.keySet()) {
            ret.div(columnID, pWidthOfTab);
            ret.inc(columnID); // adds one tab as column delimiter
        }

        // get number of tabs from below layers in the columnheaders
        for (int t : connectedTables) {
            for (int d = mColumns.getDepth(t) - 1; d >= 0; d--) {
                for (String columnID : mColumns.getElements(t, d)) {
                    if (columnID == null || mColumns.containsLeaf(t, columnID)) {
                        continue; // implicates that columnID in the next-lower layer has already
                                  // been processed or does not exist
                    }

                    int columnWidth = 0;
                    List<String> subcolumns = mColumns.getElements(t, columnID);
                    for (String subcolID : subcolumns) {
                        // get length of sub-column
                        columnWidth += ret.get(subcolID);
                    }
                    String cHeader = mColumnHeader.get(t, columnID);
                    if (cHeader != null) {
                        int cHeaderWidth = cHeader.length() / pWidthOfTab;
                        if (cHeaderWidth > columnWidth) {
                            // adjust lengths in sub-columns
                            int diff = cHeaderWidth - columnWidth;
                            columnWidth = cHeaderWidth;
                            String subcolID = subcolumns.get(subcolumns.size() - 1);
                            ret.add(subcolID, diff);
                            while (!mColumns.containsLeaf(t, subcolID)) {
                                // go down to the first layer
                                List<String> nextLayer = mColumns.getElements(t, subcolID);
                                subcolID = nextLayer.get(nextLayer.size() - 1);
                                ret.add(subcolID, diff);
                            }
                        }
                    }
                    ret.put(columnID, columnWidth);
                }
            }
        }

        return ret;
    }

    /**
     * Returns the maximal Strings length of the row headers in a table grouped by the layers (in
     * number of tab stops) in the form: Map(headerlayer, length). The length is the maximal
     * length+1 tab stops to separate different layers from each other.
     *
     * @param pTable
     *            The table number
     * @param pWidthOfTab
     *            The length of a tab stop
     * @return A map of widths of the headerlayers of the table
     */
    private IntegerMap<Integer> getTabWidthOfRowHeaders(int pTable, int pWidthOfTab) {
        IntegerMap<Integer> zw = new WizIntegerMap<>();

        // get length of row headers in a layer
        Set<Integer> connectedTables = getConnectedTables(pTable);

        for (int t : connectedTables) {
            Map<String, String> headers = mRowHeader.get(t);
            List<String> entryRows = mRows.getLeafsInOrder(t);

            List<String> rows = mRows.getRoots(t);
            int d = 0;
            boolean finished = false;
            while (!finished) {
                zw.put(d, 0);
                finished = true;
                for (String row : rows) {
                    if (row == null) {
                        continue;
                    }
                    // length of header
                    if (headers != null) {
                        String header = headers.get(row);
                        if (header != null) {
                            zw.max(d, header.length());
                        }
                    }
                    // check whether any row is not finished yet
                    if (!entryRows.contains(row)) {
                        finished = false;
                    }
                }
                d++;
                if (!finished) {
                    rows = mRows.getElements(t, d);
                }
            }
        }

        // order length in a map and group by tabs-connected layers
        int headerDepth = zw.size();
        IntegerMap<Integer> ret = new WizIntegerMap<>();
        for (int i : zw.keySet()) {
            ret.put(-headerDepth + i, zw.get(i) / pWidthOfTab + 1);
        }

        return ret;
    }

    /**
     * Returns true if the current table is empty.
     */
    public boolean tableIsEmpty() {
        if (mCurrentTable < 0) {
            return false;
        }
        return tableIsEmpty(mCurrentTable);
    }

    /**
     * Returns true if the specified table is empty.
     *
     * @param pTable
     *            The table to be tested
     */
    private boolean tableIsEmpty(int pTable) {
        if (mColumns.numberOfLeafs(pTable) == 0 || mRows.numberOfLeafs(pTable) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns whether column headers are available in the given table
     */
    private boolean checkColumnHeaders(int pTable) {
        Map<String, String> headers = mColumnHeader.get(pTable);
        if (headers != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether row headers are available in the given table
     */
    private boolean checkRowHeaders(int pTable) {
        Map<String, String> headers = mRowHeader.get(pTable);
        if (headers != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the entry of a pTable cell as string.
     */
    private String getEntryString(int pTable, String pRowID, String pColumnID) {
        String v = mStringEntries.get(pTable, pRowID, pColumnID);
        if (v == null) {
            Integer i = mIntegerEntries.get(pTable, pRowID, pColumnID);
            if (i != null) {
                v = i.toString();
            }
        }
        if (v == null) {
            Double d = mDoubleEntries.get(pTable, pRowID, pColumnID);
            if (d != null) {
                Integer dp = mDecimalPlaces.get(pTable, pColumnID);
                v = (dp == null ? d : getDouble(d, dp)).toString();
            }
        }
        if (v == null) {
            String ns = mNullSubstitutes.get(pTable, pColumnID);
            String ret = ns != null ? ns : "";
            String cellFormatString = mCellFormatStrings.get(pTable, pRowID, pColumnID);
            return cellFormatString == null ? ret : cellFormatString.replace("%s", ret);
        }
        String formatString = mFormatStrings.get(pTable, pColumnID);
        String ret = formatString != null ? formatString.replace("%s", v) : v;
        String cellFormatString = mCellFormatStrings.get(pTable, pRowID, pColumnID);
        return cellFormatString == null ? ret : cellFormatString.replace("%s", ret);
    }

    /**
     * Returns the given value with a given decimal precision.
     */
    private static Double getDouble(double pValue, int pDecimals) {
        double f = Math.pow(10, pDecimals);
        return Math.round(pValue * f) / f;
    }

    /**
     * Returns the number of columns that are under this column. If the column is not a leaf node, it
     * will return the number of columns under this column (i.e. the number of leafs under this
     * node), and 1 if it is a leaf node.
     */
    private int getColSpan(int pTable, String pColumnID) {
        if (mColumns.containsLeaf(pTable, pColumnID)) {
            return 1;
        } else {
            int colspan = 0;
            List<String> subcolumns = mColumns.getElements(pTable, pColumnID);
            for (String subcol : subcolumns) {
                colspan += getColSpan(pTable, subcol);
            }
            return colspan;
        }
    }

    /**
     * Returns numbers of the columns from 0 to n.
     */
    private Map<String, Integer> getEntryColumnNums(int pTable) {
        Map<String, Integer> nums = new FastMap<>();

        int i = 0;
        for (String c : mColumns.getLeafsInOrder(pTable)) {
            nums.put(c, i++);
        }
        return nums;
    }

    /**
     * Returns the number of rows that are under this row. If the row is not a leaf node, it will
     * return the number of rows under this row (i.e. the number of leafs under this node), and 1 if
     * it is a leaf node.
     */
    private int getRowSpan(int pTable, String pRowID) {
        if (mRows.containsLeaf(pTable, pRowID)) {
            return 1;
        } else {
            int rowspan = 0;
            List<String> subrows = mRows.getElements(pTable, pRowID);
            if (subrows != null) {
                for (String subrow : subrows) {
                    rowspan += getRowSpan(pTable, subrow);
                }
                return rowspan;
            } else {
                return rowspan;
            }
        }
    }
}
