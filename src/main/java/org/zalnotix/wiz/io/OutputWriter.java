package org.zalnotix.wiz.io;

import java.util.Comparator;
import java.util.Set;

/**
 * Writes tables (with nested row and column headers) and text, e.g. as HTML or plain text.
 *
 * @param <T> The type of the written content; {@link HtmlWriter} writes Strings
 */
public interface OutputWriter<T> {

    /**
     * The direction of a move of the current cell.
     */
    enum Direction {
        /**
         * These directions are used by move(Direction) and by addEntryCurrentCell(..., Direction).
         * Left and Right change the current column; Up and Down change the current row, as
         * described for moveLeft, moveRight, moveUp and moveDown.
         */
        Left, Right, Up, Down
    }

    /**
     * Adds a line of text after the current table.
     */
    int addTextRow(String pRow);

    /**
     * Adds a horizontal line after the current table.
     */
    int addHorizontalLine();

    /**
     * Starts a new table or set the current table to the one with the given identifier, if there
     * exists a table with that identifier.
     */
    int startTable(String pIdentifier, String pHeader);

    /**
     * Sets the current table to -1 (no current table).
     */
    int finishTable();

    /**
     * Sets the current table to the table with the given identifier.
     */
    int resumeTable(String pIdentifier);

    /**
     * Sets the current table to the table with the given number.
     */
    int resumeTable(int pTable);

    /**
     * Sets the current table to the last table.
     */
    int resumeLastTable();

    /**
     * Starts a new table and makes a copy of the active table.
     */
    int dublicateTable(String pIdentifier, String pHeader, boolean pHasSameColumnsAsPreviousTable);

    /**
     * Starts a new table and makes a copy of an existing table.
     */
    int dublicateTable(int pSourceTable, String pIdentifier, String pHeader, boolean pHasSameColumnsAsPreviousTable);

    /**
     * Starts a new table and makes a copy of an existing table.
     */
    int dublicateTable(String pSourceTableID, String pIdentifier, String pHeader, boolean pHasSameColumnsAsPreviousTable);

    /**
     * Continues filling the current table with columns taken from the previous table.
     */
    int continueColumnsFromPreviousTable();

    /**
     * Adds entries for the rows in the current table.
     */
    void addEntryRowNumeration();

    /**
     * Adds entries for the rows in a table.
     */
    void addEntryRowNumeration(int pTable);

    /**
     * Adds entries for the rows in a table.
     */
    void addEntryRowNumeration(String pTableID);

    /**
     * Adds a new column as subcolumn of the root column of the current table.
     */
    boolean addColumn(String pIdentifier, String pHeader);

    /**
     * Adds a new column as subcolumn of a parent column of the current table.
     */
    boolean addColumn(String pIdentifier, String pHeader, String pParentColumnID);

    /**
     * Changes the header of a specific column of the current table.
     */
    boolean changeColumnHeader(String pIdentifier, String pHeader);

    /**
     * Removes columns without entries in the current table (and its connected tables).
     */
    void removeColumnsWithoutEntry();

    /**
     * Jumps to a column of a specific current table.
     */
    int jumpToColumn(String pIdentifier);

    /**
     * Jumps to a column of a specific current table.
     */
    int jumpToColumn(int pColumn);

    /**
     * Adds a new row as subrow of the root row of the current table.
     */
    boolean addRow(String pIdentifier, String pHeader);

    /**
     * Adds a new row as subrow of a parent row of the current table.
     */
    boolean addRow(String pIdentifier, String pHeader, String pParentRowID);

    /**
     * Removes rows without entries in the current table.
     */
    void removeRowsWithoutEntry();

    /**
     * Jumps to a row of a specific current table.
     */
    int jumpToRow(String pIdentifier);

    /**
     * Jumps to a row of a specific current table.
     */
    int jumpToRow(int pRow);

    /**
     * Jumps to a cell of the current table.
     */
    boolean jumpToCell(String pColumnID, String pRowID);

    /**
     * Jumps to a cell of the current table.
     */
    boolean jumpToCell(int pColumn, int pRow);

    /**
     * Moves the current position in the current table.
     */
    void move(Direction pDirection);

    /**
     * Moves the current position in the current table to the left column.
     */
    int moveLeft();

    /**
     * Moves the current position in the current table to the next row below.
     */
    int moveDown();

    /**
     * Moves the current position in the current table to the next column to the right.
     */
    int moveRight();

    /**
     * Moves the current position in the current table to the previous row above.
     */
    int moveUp();

    /**
     * Adds a String entry in the specified cell of the current table and returns the previous entry.
     */
    String addEntry(String pRowID, String pColumnID, String pEntry);

    /**
     * Adds an Integer entry in the specified cell of the current table and returns the previous entry.
     */
    Integer addEntry(String pRowID, String pColumnID, int pEntry);

    /**
     * Adds a Double entry in the specified cell of the current table and returns the previous entry.
     */
    Double addEntry(String pRowID, String pColumnID, double pEntry);

    /**
     * Adds a String entry in the specified cell of the current table and returns the previous entry.
     */
    String addEntry(int pRow, int pColumn, String pEntry);

    /**
     * Adds an Integer entry in the specified cell of the current table and returns the previous entry.
     */
    Integer addEntry(int pRow, int pColumn, int pEntry);

    /**
     * Adds a Double entry in the specified cell of the current table and returns the previous entry.
     */
    Double addEntry(int pRow, int pColumn, double pEntry);

    /**
     * Adds a String entry in the specified column but the same row of the current table, and returns
     * the previous entry.
     */
    String addEntryCurrentRow(String pColumnID, String pEntry);

    /**
     * Adds an Integer entry in the specified column but the same row of the current table, and returns
     * the previous entry.
     */
    Integer addEntryCurrentRow(String pColumnID, int pEntry);

    /**
     * Adds a Double entry in the specified column but the same row of the current table, and returns
     * the previous entry.
     */
    Double addEntryCurrentRow(String pColumnID, double pEntry);

    /**
     * Adds a String entry in the specified column but the same row of the current table, and returns
     * the previous entry.
     */
    String addEntryCurrentRow(int pColumn, String pEntry);

    /**
     * Adds an Integer entry in the specified column but the same row of the current table, and returns
     * the previous entry.
     */
    Integer addEntryCurrentRow(int pColumn, int pEntry);

    /**
     * Adds a Double entry in the specified column but the same row of the current table, and returns
     * the previous entry.
     */
    Double addEntryCurrentRow(int pColumn, double pEntry);

    /**
     * Adds a String entry in the same column but the specified row of the current table, and returns
     * the previous entry.
     */
    String addEntryCurrentColumn(String pRowID, String pEntry);

    /**
     * Adds an Integer entry in the same column but the specified row of the current table, and returns
     * the previous entry.
     */
    Integer addEntryCurrentColumn(String pRowID, int pEntry);

    /**
     * Adds a Double entry in the same column but the specified row of the current table, and returns
     * the previous entry.
     */
    Double addEntryCurrentColumn(String pRowID, double pEntry);

    /**
     * Adds a String entry in the same column but the specified row of the current table, and returns
     * the previous entry.
     */
    String addEntryCurrentColumn(int pRow, String pEntry);

    /**
     * Adds an Integer entry in the same column but the specified row of the current table, and returns
     * the previous entry.
     */
    Integer addEntryCurrentColumn(int pRow, int pEntry);

    /**
     * Adds a Double entry in the same column but the specified row of the current table, and returns
     * the previous entry.
     */
    Double addEntryCurrentColumn(int pRow, double pEntry);

    /**
     * Adds a String entry in the current position in the current table and returns the previous entry.
     */
    String addEntryCurrentCell(String pEntry);

    /**
     * Adds an Integer entry in the current position in the current table and returns the previous
     * entry.
     */
    Integer addEntryCurrentCell(int pEntry);

    /**
     * Adds a Double entry in the current position in the current table and returns the previous entry.
     */
    Double addEntryCurrentCell(double pEntry);

    /**
     * Adds a String entry in the current position of the current table and returns the previous entry,
     * and moves the current position in the specified direction.
     */
    String addEntryCurrentCell(String pEntry, Direction pDirection);

    /**
     * Adds an Integer entry in the current position of the current table and returns the previous
     * entry, and moves the current position in the specified direction.
     */
    Integer addEntryCurrentCell(int pEntry, Direction pDirection);

    /**
     * Adds a Double entry in the current position of the current table and returns the previous entry,
     * and moves the current position in the specified direction.
     */
    Double addEntryCurrentCell(double pEntry, Direction pDirection);

    /**
     * Sorts the rows of the current table by comparing the entries in a specified column.
     */
    void sortRowsStr(String pByColumn);

    /**
     * Sorts the rows of the current table by comparing the entries in a specified column.
     */
    void sortRowsInt(String pByColumn);

    /**
     * Sorts the rows of the current table by comparing the entries in a specified column.
     */
    void sortRowsDbl(String pByColumn);

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column.
     */
    void sortRowsStr(String pTableID, String pByColumn);

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column.
     */
    void sortRowsInt(String pTableID, String pByColumn);

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column.
     */
    void sortRowsDbl(String pTableID, String pByColumn);

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column.
     */
    void sortRowsStr(int pTable, String pByColumn);

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column.
     */
    void sortRowsInt(int pTable, String pByColumn);

    /**
     * Sorts the rows of a specified table by comparing the entries in a specified column.
     */
    void sortRowsDbl(int pTable, String pByColumn);

    /**
     * Sorts the rows of the current table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsStr(Comparator<String> pComparator, String pByColumn);

    /**
     * Sorts the rows of the current table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsInt(Comparator<Integer> pComparator, String pByColumn);

    /**
     * Sorts the rows of the current table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsDbl(Comparator<Double> pComparator, String pByColumn);

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsStr(String pTableID, Comparator<String> pComparator, String pByColumn);

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsInt(String pTableID, Comparator<Integer> pComparator, String pByColumn);

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsDbl(String pTableID, Comparator<Double> pComparator, String pByColumn);

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsStr(int pTable, Comparator<String> pComparator, String pByColumn);

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsInt(int pTable, Comparator<Integer> pComparator, String pByColumn);

    /**
     * Sorts the rows of a specified table with a specified comparator by comparing the entries in a
     * specified column.
     */
    void sortRowsDbl(int pTable, Comparator<Double> pComparator, String pByColumn);

    /**
     * Reverses the order of the rows in a table.
     */
    void reverseOrder(String pTableID);

    /**
     * Reverses the order of the rows in a table.
     */
    void reverseOrder(int pTable);

    /**
     * Reverses the order of the rows in the current table.
     */
    void reverseOrder();

    /**
     * Specifies how each row of the current table is highlighted.
     */
    void addHighlightingEachRowStr(Picker<Integer, String> pPicker, int pHighlighting, Set<String> pColumnIDs);

    /**
     * Specifies how each column of the current table is highlighted.
     */
    void addHighlightingEachColumnStr(Picker<Integer, String> pPicker, int pHighlighting, Set<String> pRowIDs);

    /**
     * Specifies how some cells of the current table are highlighted.
     */
    void addHighlightingStr(Picker<Integer, String> pPicker, int pHighlighting, Set<String> pRowIDs, Set<String> pColumnIDs);

    /**
     * Specifies how each row of the current table is highlighted.
     */
    void addHighlightingEachRowInt(Picker<Integer, Integer> pPicker, int pHighlighting, Set<String> pColumnIDs);

    /**
     * Specifies how each column of the current table is highlighted.
     */
    void addHighlightingEachColumnInt(Picker<Integer, Integer> pPicker, int pHighlighting, Set<String> pRowIDs);

    /**
     * Specifies how some cells of the current table are highlighted.
     */
    void addHighlightingInt(Picker<Integer, Integer> pPicker, int pHighlighting, Set<String> pRowIDs, Set<String> pColumnIDs);

    /**
     * Specifies how each row of the current table is highlighted.
     */
    void addHighlightingEachRowDbl(Picker<Integer, Double> pPicker, int pHighlighting, Set<String> pColumnIDs);

    /**
     * Specifies how each column of the current table is highlighted.
     */
    void addHighlightingEachColumnDbl(Picker<Integer, Double> pPicker, int pHighlighting, Set<String> pRowIDs);

    /**
     * Specifies how some cells of the current table are highlighted.
     */
    void addHighlightingDbl(Picker<Integer, Double> pPicker, int pHighlighting, Set<String> pRowIDs, Set<String> pColumnIDs);

    /**
     * Specifies how each row of the current table is highlighted.
     */
    void addHighlightingEachRow(int pHighlighting, int pArgument, Set<String> pColumnIDs);

    /**
     * Specifies how each column of the current table is highlighted.
     */
    void addHighlightingEachColumn(int pHighlighting, int pArgument, Set<String> pRowIDs);

    /**
     * Specifies how some cells of the current table are highlighted.
     */
    void addHighlighting(int pHighlighting, int pArgument, Set<String> pRowIDs, Set<String> pColumnIDs);

    /**
     * Sets a string substitute for a null entry in the current column.
     */
    String setNullSubstitute(String pValue);

    /**
     * Sets a string substitute for a null entry in the specified column.
     */
    String setNullSubstitute(String pColumnID, String pValue);

    /**
     * Sets a string substitute for a null entry in the specified column.
     */
    String setNullSubstitute(int pColumn, String pValue);

    /**
     * Sets a format string for the entries in the current column.
     */
    String setFormatString(String pFormatString);

    /**
     * Sets a format string for the entries in a specific column.
     */
    String setFormatString(String pColumnID, String pFormatString);

    /**
     * Sets a format string for the entries in a specific column.
     */
    String setFormatString(int pColumn, String pFormatString);

    /**
     * Sets a format string for the entry of the current cell.
     */
    String setCellFormatString(String pFormatString);

    /**
     * Sets a format string for the entry in the specified row and column.
     */
    String setCellFormatString(String pRowID, String pColumnID, String pFormatString);

    /**
     * Sets a format string for the entry in the specified row and column.
     */
    String setCellFormatString(int pRow, int pColumn, String pFormatString);

    /**
     * Sets the decimal point format for the entries in the current column.
     */
    Integer setDoubleFormat(int pDecimalPlaces);

    /**
     * Sets the decimal point format for the entries in a specific column.
     */
    Integer setDoubleFormat(String pColumnID, int pDecimalPlaces);

    /**
     * Sets the decimal point format for the entries in a specific column.
     */
    Integer setDoubleFormat(int pColumn, int pDecimalPlaces);

    /**
     * Sets a description for the current column.
     */
    void setColumnDescription(String pDescription);

    /**
     * Sets a description for a specific column.
     */
    void setColumnDescription(String pColumnID, String pDescription);

    /**
     * Sets a description for a specific column.
     */
    void setColumnDescription(int pColumn, String pDescription);

    /**
     * Sets a description for the current row.
     */
    void setRowDescription(String pDescription);

    /**
     * Sets a description for a specific row.
     */
    void setRowDescription(String pRowID, String pDescription);

    /**
     * Sets a description for a specific row.
     */
    void setRowDescription(int pRow, String pDescription);

    /**
     * Cause that consecutive cells in the current column are joined if they contain the same string
     * entry in the html file.
     */
    void joinConsecutiveCellsWithEqualEntry();

    /**
     * Cause that consecutive cells of a column with a specified column identifier are joined if they
     * contain the same string entry in the html file.
     */
    void joinConsecutiveCellsWithEqualEntry(String pColumnID);

    /**
     * Cause that consecutive cells of a column with a specified column identifier are joined if they
     * contain the same string entry in the html file.
     */
    void joinConsecutiveCellsWithEqualEntry(int pTable, String pColumnID);

    /**
     * Cause that consecutive cells of a column with a specified column identifier from a table with a
     * given table identifier are joined if they contain the same string entry in the html file.
     */
    void joinConsecutiveCellsWithEqualEntry(String pTableID, String pColumnID);

    /**
     * Writes the table to a *.html file.
     */
    boolean writeHtml(String pFilename);

    /**
     * Writes the table to a *.txt file, assuming a tab width of 8 characters.
     */
    boolean writeText(String pFilename);

    /**
     * Writes the table to a *.txt file.
     */
    boolean writeText(String pFilename, int pOptimizeForTabWidth);

}
