/*
 * Keeps a status and detail messages. The status is null until setResult is called, so a result
 * that was never set reads as neither passed nor failed.
 */
package oracle.opatch.opatchprereq;

import java.util.ArrayList;

/**
 * The outcome of a prerequisite check: passed or failed, with the detail messages added.
 */
public class PrereqResult {

    public enum ExecuteStatus {
        PASSED,
        FAILED
    }

    private ExecuteStatus result = null;
    private ArrayList<String> details = new ArrayList<String>();

    public ExecuteStatus getResult() {
        return result;
    }

    public void setResult(ExecuteStatus result) {
        this.result = result;
    }

    public void addDetail(String detail) {
        details.add(detail);
    }

    /**
     * Returns a new array in the order the details were added; changing it leaves the result as it
     * is.
     */
    public String[] getDetails() {
        return details.toArray(new String[details.size()]);
    }
}
