/*
 * Keeps the items a relation rests on. The constructor copies the shared list into bugs or into
 * files, never both, so a file conflict has no bugs, and later changes to the caller's list have
 * no effect here.
 */
package oracle.opatch.conflicttextualinterpreter;

import java.util.ArrayList;
import java.util.List;

// What a relation rests on: the bugs the two patches share, or the file keys when it is a
// conflict by files.
public class NPatchRelationDef {

    private List<String> bugs = new ArrayList<String>();
    private List<String> files = new ArrayList<String>();

    NPatchRelationDef(boolean byBugs, List<String> shared) {
        if (byBugs) {
            bugs.addAll(shared);
        } else {
            files.addAll(shared);
        }
    }

    public List<String> getBugs() {
        return bugs;
    }

    public List<String> getFiles() {
        return files;
    }
}
