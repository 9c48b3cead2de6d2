package oracle.opatch.opatchprereq;

import java.util.LinkedHashSet;

import oracle.opatch.OneOffEntry;

/**
 * Patches in the order they were added, each once.
 */
public class PrereqSet extends LinkedHashSet<OneOffEntry> {
}
