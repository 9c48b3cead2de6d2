/*
 * Has no setters: it keeps the two patches, the NPatchRelationDef with the shared bugs or file
 * keys, and the whole flag that NPatchRelations uses to split relations. Its package-private
 * constructor means only code of this package creates relations.
 */
package oracle.opatch.conflicttextualinterpreter;

// One relation from a patch to another. A whole-composite relation compares a composite as a
// whole; a single one compares two patches' own bugs and files.
public class NPatchRelation {

    private IPatch from;
    private IPatch to;
    private NPatchRelationDef def;
    private boolean whole;

    NPatchRelation(IPatch from, IPatch to, NPatchRelationDef def, boolean whole) {
        this.from = from;
        this.to = to;
        this.def = def;
        this.whole = whole;
    }

    public IPatch from() {
        return from;
    }

    public IPatch to() {
        return to;
    }

    public NPatchRelationDef getDef() {
        return def;
    }

    public boolean isWholeComposite() {
        return whole;
    }
}
