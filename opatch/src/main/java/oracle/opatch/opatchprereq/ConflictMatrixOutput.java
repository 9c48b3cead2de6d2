/*
 * Extends the plain outcome with a grid of rows by columns cells, each filled through setters
 * addressed by row m and column n and read back through matching getters. A matrix can also carry
 * a second matrix for a composite and a list of patches to merge, both set by the caller. An index
 * outside the grid throws ArrayIndexOutOfBoundsException, as with any Java array.
 */
package oracle.opatch.opatchprereq;

import java.util.ArrayList;

import oracle.opatch.OneOffEntry;

/**
 * A conflict check's outcome with a matrix: a cell per pair of patches (row, column), telling
 * their IDs, their kinds, how they relate and the bugs or files the relation rests on.
 */
public class ConflictMatrixOutput extends ConflictOutput {

    public enum PatchType {
        ONEOFF,
        SUBPATCH,
        COMPOSITE
    }

    public enum ConflictType {
        BUG_CONFLICT,
        GENERIC_CONFLICT,
        BUG_SUPERSET,
        BUG_SUBSET,
        IDENTICAL_PATCH,
        WORSER_PATCH,
        BETTER_PATCH
    }

    private Cell[][] cells;
    private ConflictMatrixOutput compositeMatrix = null;
    /**
     * Starts as an empty array rather than null. The setter stores the caller's array itself, so
     * later changes to that array show here.
     */
    private OneOffEntry[] patchesToBeMerged = new OneOffEntry[0];

    public ConflictMatrixOutput(int rows, int columns) {
        // Every cell is created up front, so a getter on an untouched cell returns null fields and
        // no items rather than failing.
        cells = new Cell[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                cells[i][j] = new Cell();
            }
        }
    }

    public void setRowPatchID(int m, int n, String id) {
        cells[m][n].rowPatchID = id;
    }

    public void setColumnPatchID(int m, int n, String id) {
        cells[m][n].columnPatchID = id;
    }

    public void setRowPatchType(int m, int n, PatchType type) {
        cells[m][n].rowPatchType = type;
    }

    public void setColumnPatchType(int m, int n, PatchType type) {
        cells[m][n].columnPatchType = type;
    }

    public void setConflictType(int m, int n, ConflictType type) {
        cells[m][n].conflictType = type;
    }

    // records the type and adds the items not yet in the cell
    public void add(int m, int n, String[] items, ConflictType type) {
        // The type is overwritten on each call. For example, add(0,1,{a,b},BUG_CONFLICT) followed
        // by add(0,1,{b,c},BUG_SUPERSET) leaves items a, b, c and type BUG_SUPERSET.
        setConflictType(m, n, type);
        for (int i = 0; i < items.length; i++) {
            if (!cells[m][n].items.contains(items[i])) {
                cells[m][n].items.add(items[i]);
            }
        }
    }

    public String getRowPatchID(int m, int n) {
        return cells[m][n].rowPatchID;
    }

    public String getColumnPatchID(int m, int n) {
        return cells[m][n].columnPatchID;
    }

    public PatchType getRowPatchType(int m, int n) {
        return cells[m][n].rowPatchType;
    }

    public PatchType getColumnPatchType(int m, int n) {
        return cells[m][n].columnPatchType;
    }

    public ConflictType getConflictType(int m, int n) {
        return cells[m][n].conflictType;
    }

    public String[] getItems(int m, int n) {
        // Returns a new array, so changing it does not change the cell.
        return cells[m][n].items.toArray(new String[cells[m][n].items.size()]);
    }

    public void setCompositeMatrix(ConflictMatrixOutput compositeMatrix) {
        this.compositeMatrix = compositeMatrix;
    }

    public ConflictMatrixOutput getCompositeMatrix() {
        return compositeMatrix;
    }

    public OneOffEntry[] getListOfPatchesToBeMerged() {
        return patchesToBeMerged;
    }

    public void setListOfPatchesToBeMerged(OneOffEntry[] patches) {
        patchesToBeMerged = patches;
    }

    private static class Cell {
        private String rowPatchID;
        private String columnPatchID;
        private PatchType rowPatchType;
        private PatchType columnPatchType;
        private ConflictType conflictType;
        /**
         * Each cell starts with its own empty item list; its other fields stay null until set.
         */
        private ArrayList<String> items = new ArrayList<String>();
    }
}
