/*
 * A checked exception that keeps the composites it was given; its message lists them through the
 * list's toString, so with Patch each one shows as its ID, as in [111, 222].
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.List;

// More than one composite is being applied.
public class MultiCompositeException
        extends Exception {

    private List<IPatch> composites;

    public MultiCompositeException(List<IPatch> composites) {
        super("More than one composite patch is being applied: " + composites);
        this.composites = composites;
    }

    public List<IPatch> getCompositePatches() {
        return composites;
    }
}
