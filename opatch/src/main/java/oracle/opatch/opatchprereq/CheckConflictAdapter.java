/*
 * Decides whether a set of patches can be applied, either among themselves or against the patches
 * already in the home given as oracleHome, and reports why not. Each public check turns
 * OneOffEntry arrays into Patch objects that carry bug IDs and file keys taken from their patch
 * actions, builds a conflict map and plans it with an AutoWeightConflictResolutionPlanner.
 * checkConflictCore maps the plan, or the exception planning throws, into can-go, conflict,
 * not-needed and rollback sets on the output, plus a status code and a message buffer. The
 * WithDetail variants then lay the map's relations into a ConflictMatrixOutput grid. Results also
 * stay in instance fields, so a check must run before the getters are read.
 */
package oracle.opatch.opatchprereq;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.opatch.ArchiveAction;
import oracle.opatch.CopyAction;
import oracle.opatch.JarAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.conflicttextualinterpreter.AutoWeightConflictResolutionPlanner;
import oracle.opatch.conflicttextualinterpreter.Configuration;
import oracle.opatch.conflicttextualinterpreter.ConflictMapBuilder;
import oracle.opatch.conflicttextualinterpreter.IConflictMap;
import oracle.opatch.conflicttextualinterpreter.IConflictMapBuilder;
import oracle.opatch.conflicttextualinterpreter.IConflictResolutionPlanner;
import oracle.opatch.conflicttextualinterpreter.INPatchPlan;
import oracle.opatch.conflicttextualinterpreter.IPatch;
import oracle.opatch.conflicttextualinterpreter.IntraConflictException;
import oracle.opatch.conflicttextualinterpreter.MultiCompositeException;
import oracle.opatch.conflicttextualinterpreter.NPatchRelation;
import oracle.opatch.conflicttextualinterpreter.NPatchRelations;
import oracle.opatch.conflicttextualinterpreter.NoNeedListParser;
import oracle.opatch.conflicttextualinterpreter.Patch;
import oracle.opatch.conflicttextualinterpreter.PrereqNotExistException;
import oracle.opatch.opatchactions.dbpkgAction;
import oracle.opatch.opatchactions.hotpatchAction;
import oracle.opatch.opatchactions.oarAction;
import oracle.opatch.opatchactions.onewaycopyAction;
import oracle.opatch.opatchactions.sharedlibraryAction;
import oracle.opatch.opatchactions.sqlprocAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Holds mutable result state written by the check methods and read by the getters, so the getters
 * reflect whatever the preceding check calls left behind.
 */
public final class CheckConflictAdapter {
    
    /**
     * Outcome kinds set by checkConflictCore; PASSED is only the initial value of the code field,
     * and the other constants are assigned on the failure paths.
     */
    public enum StatusCode {
        PASSED,
        CONFLICT,
        APPLY_DEPENDENTS_FAIL,
        ROLLBACK_DEPENDENTS_FAIL,
        ROLLBACK_COMPOSITE_FAIL,
        MULTI_COMPOSITES,
        PREREQ_OVERLAY_CYCLE
    }
    /**
     * User-facing failure text; checkConflictCore clears it before writing a planning-exception
     * message or the dependent-patch messages, and the detail methods attach it to the matrix for
     * certain codes.
     */
    private StringBuffer buffer = new StringBuffer(4096);
    /**
     * Status of the last failing step; it is never reset to PASSED, so it keeps its value until a
     * later failure path assigns another code.
     */
    private StatusCode code = StatusCode.PASSED;
    /**
     * Replaced by the plan's not-needed patches after a successful plan and stays an empty list
     * until then; checkConflictAgainstOHWithDetailCore feeds it to NoNeedListParser, so the OH
     * detail path depends on the core check having run first.
     */
    private Collection<IPatch> notNeeds = new ArrayList<IPatch>();
    /**
     * Parent entries on the from side of skip-conflict relations, collected only by the OH detail
     * path.
     */
    private HashSet<OneOffEntry> skipConflicts= new HashSet<OneOffEntry>();
    /**
     * Patches found to be identical to, or worse than, another patch.
     */
    private HashSet<OneOffEntry> notNeedDuplicates = new HashSet<OneOffEntry>();

    /**
     * Entries the NoNeedListParser reports as subsets of a larger OH patch, collected only by the
     * OH detail path.
     */
    private HashSet<OneOffEntry> subsetOfBigPoh = new HashSet<OneOffEntry>();
    /**
     * Auto-rollback patches that report isSubSetOfBigPi, collected by checkConflictCore after a
     * successful plan.
     */
    private HashSet<OneOffEntry> subsetOfBigPi = new HashSet<OneOffEntry>();
    
    /**
     * Set to true when any patch in the freshly built map has a superset relation; the scan runs
     * before planning, so the flag is set even when planning later throws.
     */
    private boolean supersetFlag = false;
    
    /**
     * Returns a new list each time, so callers cannot change the internal set; the order follows
     * HashSet iteration.
     */
    public ArrayList<OneOffEntry> getSubsetOfBigPoh() {
    	return new ArrayList<OneOffEntry>(subsetOfBigPoh);
    }
    
    public ArrayList<OneOffEntry> getSubsetOfBigPi() {
    	return new ArrayList<OneOffEntry>(subsetOfBigPi);
    }
    
    public StatusCode getStatusCode() {
        return this.code;
    }
    
    public boolean hasSupersetFlag() {
        return this.supersetFlag;
    }
    
    /**
     * True only for CONFLICT; dependent, composite and cycle failures also fail the check but
     * return false here.
     */
    public boolean isConflictStatusCode() {
        if (code == StatusCode.CONFLICT) {
            return true;
        }
        return false;
    }
    
    public ArrayList<OneOffEntry> getDuplicates() {
        return new ArrayList<OneOffEntry>(this.notNeedDuplicates);
    }
    
    public ArrayList<OneOffEntry> getSkipConflicts() {
        return new ArrayList<OneOffEntry>(this.skipConflicts);
    }
    
    public String getPrereqErrorMessage() {
        return buffer.toString();
    }
    
    /**
     * Wraps the current message text as the only detail; the execute status of the new result is
     * left untouched here.
     */
    public PrereqResult getPrereqResult() {
        PrereqResult result = new PrereqResult();
        result.addDetail(buffer.toString());
        return result;
    }
    
    /**
     * Compares the given patches only with each other: with againstOH false the core builds the
     * map from pis alone and the empty list passed for pohs goes unused.
     */
    public ConflictOutput checkConflictAmongPatches(String oracleHome, OneOffEntry[] piOneOffs) {
    	OLogger.logTime(new StringBuffer("checkConflictAmongPatches start -> "));
        Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, false, oracleHome);
        ConflictOutput output = new ConflictOutput();
        checkConflictCore(oracleHome, pis, new ArrayList<IPatch>(), output, false);
        OLogger.logTime(new StringBuffer("checkConflictAmongPatches end -> "));
        return output;
    }
    
    /**
     * Produces a len-by-len matrix in which rows and columns both follow the order of piOneOffs,
     * so cell (i, j) describes patch i against patch j.
     */
    public ConflictMatrixOutput checkConflictAmongPatchesWithDetail(String oracleHome, OneOffEntry[] piOneOffs) {
    	OLogger.logTime(new StringBuffer("checkConflictAmongPatchesWithDetail start -> "));
        StringBuffer buff = new StringBuffer(4096);
        buff.append("CheckConflictAdapter::checkConflictAmongPatchesWithDetail()");
        OLogger.debug(buff);
        int len = piOneOffs.length;
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(len, len);

        Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, false, oracleHome);
        IConflictResolutionPlanner planner = checkConflictCore(oracleHome, pis, new ArrayList<IPatch>(), resObj, false);
        // The planner's verdict is saved here and written back just before returning, so the
        // returned object carries it whatever the matrix-filling calls in between do to the
        // result.
        PrereqResult.ExecuteStatus es = resObj.getResult();
        // Conflicts are read from the final map, while duplicates, supersets, subsets and the
        // composite matrix come from the original map taken before planning.
        IConflictMap omap = planner.getFinalConflictMap();
        
        // The same array is passed as both row and column list because no OH patches take part
        // here.
        createCompositeMatrixOutput(piOneOffs, piOneOffs, planner.getOrginalConflictMap(), resObj);

        // Index lookup keyed on OneOffEntry equality; every entry a relation returns must be one
        // of piOneOffs, because a missing key yields null and unboxing it into an int throws
        // NullPointerException.
        HashMap<OneOffEntry, Integer> pos = new HashMap<OneOffEntry, Integer>(len);
        for (int i = 0; i < len; i++) {
            pos.put(piOneOffs[i], i);
        }

        // Prefills every cell with both patch IDs and types so that cells without a relation still
        // name their patches; entries flagged composite are typed SUBPATCH in this grid.
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < len; j++) {
                resObj.setRowPatchID(i, j, piOneOffs[i].getID());
                resObj.setColumnPatchID(i, j, piOneOffs[j].getID());
                resObj.setRowPatchType(i, j,
					piOneOffs[i].getIsComposite() ?
				ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);
                resObj.setColumnPatchType(i, j,
					piOneOffs[j].getIsComposite() ?
				ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);

            }
        }

        // For each single conflict, a relation with bug IDs becomes BUG_CONFLICT with those IDs;
        // otherwise it becomes GENERIC_CONFLICT with the relation's files, for example files [a,
        // b] and no bugs give GENERIC_CONFLICT [a, b].
        Collection<IPatch> tpis = omap.getPi();
        for (IPatch pi : tpis) {
        	NPatchRelations relations = omap.getRelations(pi);
        	//get single conflicts and set
        	Collection<NPatchRelation> conflicts = relations.getSingleConflicts();
        	for (NPatchRelation rel : conflicts) {
        		int m = pos.get(rel.from().getOneOffEntry());
        		int n = pos.get(rel.to().getOneOffEntry());
                // Overwrites the prefilled IDs with the IDs the relation itself reports for this
                // cell.
                resObj.setColumnPatchID(m, n, rel.to().getPatchId());
                resObj.setRowPatchID(m, n, rel.from().getPatchId());
        		if (rel.getDef().getBugs().size() > 0) {
        		   Collection<String> sameStuff = rel.getDef().getBugs();
        		   resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_CONFLICT);            		   
        		} else {
        		   Collection<String> sameStuff = rel.getDef().getFiles();
        		   resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);            		   
        		}
        	}
        }

        // Switches to the map captured before planning, so relations the planner resolved away
        // still appear in the grid.
        omap = planner.getOrginalConflictMap();
        tpis = omap.getPi();
        for (IPatch pi : tpis) {            	
        	NPatchRelations relations = omap.getRelations(pi);

            /* handle duplicates relation */
        	Collection<NPatchRelation> duplicates = relations.getDuplicates();
        	for (NPatchRelation rel : duplicates) {
        		int m = pos.get(rel.from().getOneOffEntry());
        		int n = pos.get(rel.to().getOneOffEntry());
        		resObj.setRowPatchID(m, n, rel.from().getPatchId());
        		resObj.setColumnPatchID(m, n, rel.to().getPatchId());
        		// Identical patches only get a type; no bug or file list is attached to the cell.
        		resObj.setConflictType(m, n, ConflictMatrixOutput.ConflictType.IDENTICAL_PATCH);            		   
        	}
            
        	/* handle pi supersets activate pois */
        	Collection<NPatchRelation> supersets = relations.getSingleSupersets();
        	for (NPatchRelation rel : supersets) {
        		int m = pos.get(rel.from().getOneOffEntry());
        		int n = pos.get(rel.to().getOneOffEntry());
        		Collection<String> sameStuff = rel.getDef().getBugs();
        		resObj.setRowPatchID(m, n, rel.from().getPatchId());
        		resObj.setColumnPatchID(m, n, rel.to().getPatchId());
        		resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_SUPERSET);
        	}
        	
        	/* handle pi subsets activate pois */
        	Collection<NPatchRelation> subsets = relations.getSingleSubsets();
        	for (NPatchRelation rel : subsets) {
        		int m = pos.get(rel.from().getOneOffEntry());
        		int n = pos.get(rel.to().getOneOffEntry());
        		Collection<String> sameStuff = rel.getDef().getBugs();
        		resObj.setRowPatchID(m, n, rel.from().getPatchId());
        		resObj.setColumnPatchID(m, n, rel.to().getPatchId());
        		resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_SUBSET);
        	}
            
        }
        // Only these three codes attach the message text here; the OH detail path additionally
        // attaches the two rollback codes.
        if (code == StatusCode.APPLY_DEPENDENTS_FAIL || 
                code == StatusCode.MULTI_COMPOSITES ||
                code == StatusCode.PREREQ_OVERLAY_CYCLE) {
            resObj.addDetail(this.buffer.toString());
        }
        
        resObj.setResult(es);
		OLogger.logTime(new StringBuffer("checkConflictAmongPatchesWithDetail end -> "));
        return resObj;
    }
    
    /**
     * OH patches are converted with isInOH true so that relations can tell which side each patch
     * sits on.
     */
    public ConflictOutput checkConflictAgainstOH(String oracleHome, OneOffEntry[] piOneOffs, OneOffEntry [] pohOneOffs) {
    	OLogger.logTime(new StringBuffer("checkConflictAgainstOH start -> "));
        Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, false, oracleHome);
        Collection<IPatch> pohs = convertOneOffEntryToIPatch(pohOneOffs, true, false, oracleHome);
        ConflictOutput output = new ConflictOutput();
        checkConflictCore(oracleHome, pis, pohs, output, true);
        OLogger.logTime(new StringBuffer("checkConflictAgainstOH end -> "));
        return output;
    }
    
    /**
     * Rows cover only the patches being applied, and columns cover those patches followed by the
     * OH patches, giving piLen by (piLen + pohLen) cells.
     */
    public ConflictMatrixOutput checkConflictAgainstOHWithDetail(String oracleHome, OneOffEntry[] piOneOffs, OneOffEntry[] pohOneOffs) {
    	OLogger.logTime(new StringBuffer("checkConflictAgainstOHWithDetail start -> "));
        StringBuffer buff = new StringBuffer(4096);
        buff.append("CheckConflictAdapter::checkConflictAgainstOHWithDetail()");
        OLogger.debug(buff);
        ConflictMatrixOutput resObj = new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length+ pohOneOffs.length);

        Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, false, oracleHome);
        Collection<IPatch> pohs = convertOneOffEntryToIPatch(pohOneOffs, true, false, oracleHome);
        IConflictResolutionPlanner planner = checkConflictCore(oracleHome, pis, pohs, resObj, true);
        // Saved and restored around the detail fill for the same reason as in the among-patches
        // variant.
        PrereqResult.ExecuteStatus es = resObj.getResult();

        checkConflictAgainstOHWithDetailCore(piOneOffs, pohOneOffs, planner, resObj);
        resObj.setResult(es);
		OLogger.logTime(new StringBuffer("checkConflictAgainstOHWithDetail end -> "));
        return resObj;
    }
    
    
    //Adapter method with skipMissingComps flag set to true.
    public ConflictOutput checkConflictAgainstOHSkipMissingComps(String oracleHome, OneOffEntry[] piOneOffs, OneOffEntry [] pohOneOffs) {
        // Identical to checkConflictAgainstOH except that conversion takes actions only for
        // components present in the home.
        OLogger.logTime(new StringBuffer("checkConflictAgainstOHSkipMissingComps start -> "));
    	Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, true, oracleHome);
        Collection<IPatch> pohs = convertOneOffEntryToIPatch(pohOneOffs, true, true, oracleHome);
        ConflictOutput output = new ConflictOutput();
        checkConflictCore(oracleHome, pis, pohs, output, true);
        OLogger.logTime(new StringBuffer("checkConflictAgainstOHSkipMissingComps end -> "));
        return output;
    }
    
    //Adapter method with skipMissingComps flag set to true.
    public ConflictMatrixOutput checkConflictAgainstOHWithDetailSkipMissingComps(String oracleHome, OneOffEntry[] piOneOffs, OneOffEntry[] pohOneOffs) {
        // Identical to checkConflictAgainstOHWithDetail except for the skipMissingComp flag passed
        // to the conversion; its debug line carries the same method name as the other variant.
        OLogger.logTime(new StringBuffer("checkConflictAgainstOHWithDetailSkipMissingComps start -> "));
    	StringBuffer buff = new StringBuffer(4096);
    	buff.append("CheckConflictAdapter::checkConflictAgainstOHWithDetail()");
    	OLogger.debug(buff);
    	ConflictMatrixOutput resObj = new ConflictMatrixOutput(piOneOffs.length, piOneOffs.length+ pohOneOffs.length);
    
    	Collection<IPatch> pis = convertOneOffEntryToIPatch(piOneOffs, false, true, oracleHome);
    	Collection<IPatch> pohs = convertOneOffEntryToIPatch(pohOneOffs, true, true, oracleHome);
    	IConflictResolutionPlanner planner = checkConflictCore(oracleHome, pis, pohs, resObj, true);
    	PrereqResult.ExecuteStatus es = resObj.getResult();
    
    	checkConflictAgainstOHWithDetailCore(piOneOffs, pohOneOffs, planner, resObj);
    	resObj.setResult(es);
    	OLogger.logTime(new StringBuffer("checkConflictAgainstOHWIthDetailSkipMissingComps end -> "));
    	return resObj;
    }
    
    /**
     * Fills the pi-by-(pi plus OH) grid from both maps and the not-needed analysis, records
     * duplicate, worse, skip-conflict and big-OH-subset entries in the instance sets, and rebuilds
     * the list of patches to be merged.
     */
    private void checkConflictAgainstOHWithDetailCore(OneOffEntry[] piOneOffs, OneOffEntry[] pohOneOffs, IConflictResolutionPlanner planner, ConflictMatrixOutput resObj) {
        IConflictMap omap = planner.getFinalConflictMap();
        
        createCompositeMatrixOutput(piOneOffs, pohOneOffs, planner.getOrginalConflictMap(), resObj);
            
        int piLen = piOneOffs.length;
        int pohLen = pohOneOffs.length;
        // Applied patches take indexes 0 to piLen-1 and OH patches are shifted past them; with 2
        // applied and 3 OH patches, the OH ones map to columns 2, 3 and 4.
        HashMap<OneOffEntry, Integer> piPos = new HashMap<OneOffEntry, Integer>(piLen);
        HashMap<OneOffEntry, Integer> pohPos = new HashMap<OneOffEntry, Integer>(pohLen);       
        for (int i = 0; i < piLen; i++) {
            piPos.put(piOneOffs[i], i);
        }
        for (int i = 0; i < pohLen; i++) {
            pohPos.put(pohOneOffs[i], i + piLen);
        }
        
        // Prefills every cell with IDs and types; only applied patches ever form rows.
        for (int i = 0; i < piLen; i++) {        	
            for (int j = 0; j < piLen; j++) {
                resObj.setRowPatchID(i, j, piOneOffs[i].getID());
                resObj.setColumnPatchID(i, j, piOneOffs[j].getID());
                resObj.setRowPatchType(i, j,
					piOneOffs[i].getIsComposite() ?
				ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);
                resObj.setColumnPatchType(i, j,
					piOneOffs[j].getIsComposite() ?
				ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);

            }
            for (int j = piLen; j < piLen + pohLen; j++) {
                resObj.setRowPatchID(i, j, piOneOffs[i].getID());
                resObj.setColumnPatchID(i, j, pohOneOffs[j - piLen].getID());
                resObj.setRowPatchType(i, j,
					piOneOffs[i].getIsComposite() ?
				ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);
                resObj.setColumnPatchType(i, j,
					pohOneOffs[j - piLen].getIsComposite() ?
				ConflictMatrixOutput.PatchType.SUBPATCH : ConflictMatrixOutput.PatchType.ONEOFF);
            }
        }
            
        Collection<IPatch> tpis = omap.getPi();
        for (IPatch pi : tpis) {
        	NPatchRelations relations = omap.getRelations(pi);
        	    	    	
            // handle bugs(confilcts) relation
        	Collection<NPatchRelation> conflicts = relations.getSingleConflicts();
        	for (NPatchRelation rel : conflicts) {
        		int m = piPos.get(rel.from().getOneOffEntry());
        		// The from side is always looked up as an applied patch, while the to side is
        		// resolved through isInOh to either an applied or an OH column.
        		int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());

        		if (rel.getDef().getBugs().size() > 0) {
        		   Collection<String> sameStuff = rel.getDef().getBugs();
        		   resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_CONFLICT);            		   
        		} else {
        		   Collection<String> sameStuff = rel.getDef().getFiles();
        		   resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);            		   
        		}
        	}
        }
        
        omap = planner.getOrginalConflictMap();
        tpis = omap.getPi();
        for (IPatch pi : tpis) {            	
        	NPatchRelations relations = omap.getRelations(pi);

            /* handle duplicates relation */
        	Collection<NPatchRelation> duplicates = relations.getDuplicates();
        	for (NPatchRelation rel : duplicates) {
        	    // Records the duplicate so that the later not-needed conflict loop skips relations
        	    // starting from it.
        	    notNeedDuplicates.add(rel.from().getOneOffEntry());
        		int m = piPos.get(rel.from().getOneOffEntry());
        		int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());

        		resObj.setConflictType(m, n, ConflictMatrixOutput.ConflictType.IDENTICAL_PATCH);
        	}
        	
            /* handle pi supersets activate pois */
        	Collection<NPatchRelation> supersets = relations.getSingleSupersets();
        	for (NPatchRelation rel : supersets) {
        		int m = piPos.get(rel.from().getOneOffEntry());
        		int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
        		
        		Collection<String> sameStuff = rel.getDef().getBugs();
        		resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_SUPERSET);
        	}
            
        	/* handle pi subsets activate pois */
        	Collection<NPatchRelation> subsets = relations.getSingleSubsets();
        	for (NPatchRelation rel : subsets) {
        		int m = piPos.get(rel.from().getOneOffEntry());
        		int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
        		
        		Collection<String> sameStuff = rel.getDef().getBugs();
        		resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_SUBSET);
        	}
            
        	/* handle worses relation */
        	Collection<NPatchRelation> worses = relations.getWorses();
        	for (NPatchRelation rel : worses) {
        	    // Worse patches are recorded alongside duplicates and skipped the same way later.
        	    notNeedDuplicates.add(rel.from().getOneOffEntry());
        		int m = piPos.get(rel.from().getOneOffEntry());
        		int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
        		
        		resObj.setConflictType(m, n, ConflictMatrixOutput.ConflictType.WORSER_PATCH);
        	}
            
        	/* handle betters relation */
        	Collection<NPatchRelation> betters = relations.getBetters();
        	for (NPatchRelation rel : betters) {
        		int m = piPos.get(rel.from().getOneOffEntry());
        		int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
        		
        		// Marks the cell only by type, like duplicates and worse patches, with no bug
        		// list.
        		resObj.setConflictType(m, n, ConflictMatrixOutput.ConflictType.BETTER_PATCH);
        	}            
        }
        
        omap = planner.getOrginalConflictMap();
        // Explains, from the original map, why each patch in notNeeds was dropped; each reason
        // category below writes its own cells.
        NoNeedListParser noNeedParser = new NoNeedListParser(notNeeds, omap);
        HashSet<OneOffEntry> notNeedConflicts = new HashSet<OneOffEntry>();
        Collection<NoNeedListParser.NoNeedReason> noNeedReasons = noNeedParser.getNoNeedBysubSet();
        for (NoNeedListParser.NoNeedReason reason : noNeedReasons) {
            Collection<NPatchRelation> subsets = reason.getRelations();
            for (NPatchRelation rel : subsets) {
            	// Here either end may be an OH patch, so both indexes go through isInOh.
            	int m = (rel.from().isInOh()) ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
            	int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
            	Collection<String> sameStuff = rel.getDef().getBugs();
            	resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_SUBSET);
            	// The mirrored superset cell is written only when the target is an applied patch,
            	// because an OH target's index is at least piLen and the swapped cell would need
            	// an OH row, which the grid does not have.
            	if (! rel.to().isInOh()) {
            		resObj.add(n, m, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_SUPERSET);
            	}
            }
        }
        noNeedReasons = noNeedParser.getNoNeedByWorse();
        for (NoNeedListParser.NoNeedReason reason : noNeedReasons) {
            Collection<NPatchRelation> worses = reason.getRelations();
            for (NPatchRelation rel : worses) {
            	int m = (rel.from().isInOh()) ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
            	int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
            	resObj.setConflictType(m, n, ConflictMatrixOutput.ConflictType.WORSER_PATCH);
            	// Mirrors a worse relation as BETTER in the opposite cell, under the same
            	// applied-target rule as the subset mirror.
            	if (! rel.to().isInOh()) {
            		resObj.setConflictType(n, m, ConflictMatrixOutput.ConflictType.BETTER_PATCH);
            	}
            }
        }
        noNeedReasons = noNeedParser.getNoNeedByDuplicate();
        for (NoNeedListParser.NoNeedReason reason : noNeedReasons) {
            Collection<NPatchRelation> duplicates = reason.getRelations();
            for (NPatchRelation rel : duplicates) {
            	int m = (rel.from().isInOh()) ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
            	int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
            	resObj.setConflictType(m, n, ConflictMatrixOutput.ConflictType.IDENTICAL_PATCH);
            }
        }
        // For skip-conflict reasons, the parents of both ends join the to-be-merged set, and the
        // from-side parent also goes into skipConflicts; the cell gets bug or file content by the
        // same rule as other conflicts.
        noNeedReasons = noNeedParser.getNoNeedBySkipConflict();
        for (NoNeedListParser.NoNeedReason reason : noNeedReasons) {
            Collection<NPatchRelation> conflicts = reason.getRelations();
            for (NPatchRelation rel : conflicts) {
            	int m = (rel.from().isInOh()) ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
            	int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
            	notNeedConflicts.add(rel.from().getParent().getOneOffEntry());
            	notNeedConflicts.add(rel.to().getParent().getOneOffEntry());
            	skipConflicts.add(rel.from().getParent().getOneOffEntry());
            	if (rel.getDef().getBugs().size() > 0) {
         		   Collection<String> sameStuff = rel.getDef().getBugs();
         		   resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_CONFLICT);            		   
         		} else {
         		   Collection<String> sameStuff = rel.getDef().getFiles();
         		   resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);            		   
         		}
            }
        }
        noNeedReasons = noNeedParser.getNoNeedBySubSetOfBigPoh();
        for (NoNeedListParser.NoNeedReason reason : noNeedReasons) {
            Collection<NPatchRelation> conflicts = reason.getRelations();
            for (NPatchRelation rel : conflicts) {
                // Only the from side is recorded; this category writes nothing into the grid.
                subsetOfBigPoh.add(rel.from().getOneOffEntry());
            }
        }
        
       	// Adds conflicts between not-needed patches and OH patches; conflicts with other applied
       	// patches are skipped, as are those starting from a recorded duplicate or worse patch.
       	for (IPatch pi : notNeeds) {
       		NPatchRelations relations = omap.getRelations(pi);
       		Collection<NPatchRelation> conflicts = relations.getSingleConflicts();
       		for (NPatchRelation rel : conflicts) {
       			if (! rel.to().isInOh()) {
       				continue;
       			}
       			if (this.notNeedDuplicates.contains(rel.from().getOneOffEntry())) {
       				continue;
       			}
       			int m = (rel.from().isInOh()) ? pohPos.get(rel.from().getOneOffEntry()) : piPos.get(rel.from().getOneOffEntry());
       			int n = (rel.to().isInOh()) ? pohPos.get(rel.to().getOneOffEntry()) : piPos.get(rel.to().getOneOffEntry());
       			if (rel.getDef().getBugs().size() > 0) {
       				Collection<String> sameStuff = rel.getDef().getBugs();
       				resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_CONFLICT);            		   
      			} else {
      			    Collection<String> sameStuff = rel.getDef().getFiles();
      			    resObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);            		   
        		}
      		}
        }
        // Merges the grid's existing to-be-merged list into the set, which removes repeats, so the
        // stored order is HashSet order rather than input order.
        OneOffEntry[] oldConflicts = resObj.getListOfPatchesToBeMerged();
        for (OneOffEntry oldConflict : oldConflicts) {
            notNeedConflicts.add(oldConflict);
        }
        resObj.setListOfPatchesToBeMerged(notNeedConflicts.toArray(new OneOffEntry[notNeedConflicts.size()]));

        // Every failure code that writes to the buffer in checkConflictCore, except CONFLICT,
        // attaches the message to the matrix.
        if (code == StatusCode.APPLY_DEPENDENTS_FAIL || 
                code == StatusCode.MULTI_COMPOSITES ||
                code == StatusCode.PREREQ_OVERLAY_CYCLE || 
                code == StatusCode.ROLLBACK_COMPOSITE_FAIL ||
                code == StatusCode.ROLLBACK_DEPENDENTS_FAIL) {	
            resObj.addDetail(this.buffer.toString());
        } 	
    }            

    /**
     * The dependent map returned by the planner is a raw HashMap, which makes the casts below
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private IConflictResolutionPlanner checkConflictCore(String oracleHome, Collection<IPatch> pis, Collection<IPatch> pohs, ConflictOutput output, boolean againstOH) {
    	OLogger.logTime(new StringBuffer(""));
        IConflictMapBuilder builder = ConflictMapBuilder.getInstance();
        Configuration cfg = new Configuration();
        IConflictMap map = null;
        // With againstOH false, pohs is ignored and the map holds only the applied patches.
        if (againstOH)
            map = builder.build(pis, pohs);
        else
            map = builder.build(pis);
        
        /* check whether there exists superset relation */
        Collection<IPatch> tpis = map.getPi();
        for (IPatch pi : tpis) {
            NPatchRelations relations = map.getRelations(pi);
            Collection<NPatchRelation> supersets = relations.getSupersets();
            if (supersets.size() > 0) {
                this.supersetFlag = true;
            }
        }
                
        // Built over the map so that both its original and its final conflict map can be read
        // after plan runs.
        IConflictResolutionPlanner planner = new AutoWeightConflictResolutionPlanner(map);
        
        INPatchPlan plan = null;
        
        // Filled either from the exception path or from the plan; they stay empty for any category
        // neither path fills.
        PrereqSet canGoSet = new PrereqSet();
        PrereqSet conflictSet = new PrereqSet();
        PrereqSet notNeedSet = new PrereqSet();
        PrereqSet rollbackSet = new PrereqSet();
        
        // Every Throwable from planning is caught and turned into a status code, a message and a
        // FAILED result, and the planner is returned without a plan.
        try {
            plan = planner.plan(cfg);
        } catch (Throwable t) {
            this.buffer.setLength(0);
            if (t instanceof MultiCompositeException) {
                MultiCompositeException exception = (MultiCompositeException) t;
                List<IPatch> composites = exception.getCompositePatches();
                this.buffer.append("There are ");
                this.buffer.append(composites.size()).append(" composites[");
                int i = 0;
                // Joins the IDs with commas and then closes the bracket; for composites A, B and C
                // the text reads "There are 3 composites[A,B,C] being applied." The exception must
                // carry at least one composite, since get(i) runs once after the loop.
                for (i = 0; i < composites.size() - 1; i++) {
                    this.buffer.append(composites.get(i).getPatchId()).append(",");
                }
                this.buffer.append(composites.get(i).getPatchId()).append("] being applied.\n");
                this.buffer.append("OPatch do not allow more than one composite applied at a time.");
                this.code = StatusCode.MULTI_COMPOSITES;
            } else if (t instanceof PrereqNotExistException) {
                PrereqNotExistException exception = (PrereqNotExistException) t;
                IPatch pi = exception.getPatch();
                Set<String> nonPrereqs = exception.getNonExistPrereqs();
                this.buffer.append("Interim patch ").append(pi.getPatchId());
                this.buffer.append("  requires prerequisite patch(es) ");
                this.buffer.append(nonPrereqs.toString());
                this.buffer.append(" which are not present in the Oracle Home.\n");
                this.buffer.append("Apply prerequisite patch(es) ").append(nonPrereqs.toString());
                this.buffer.append(" before applying interim patch ").append(pi.getPatchId());
                this.buffer.append(".");
                this.code = StatusCode.APPLY_DEPENDENTS_FAIL;
            } else if (t instanceof IntraConflictException) {
                HashSet<IPatch> conflicts = new HashSet<IPatch>();
                HashSet<IPatch> notneed = new HashSet<IPatch>();
                
                map = planner.getFinalConflictMap();
                Collection<IPatch> ppis = map.getPi();
                
                HashSet<IPatch> cango = new HashSet<IPatch>(ppis);
                /* collect patches made unnecessary by better or superset patches */
                for (IPatch patch : ppis) {
                    NPatchRelations relations = map.getRelations(patch);
                    Collection<NPatchRelation> relation = relations.getBetters();
                    for (NPatchRelation rel : relation) {
                        notneed.add(rel.to());
                    }
                    relation = relations.getSupersets();
                    for (NPatchRelation rel : relation) {
                        notneed.add(rel.to());
                    }
                }
                for (IPatch patch : ppis) {
                    NPatchRelations relations = map.getRelations(patch);
                    Collection<NPatchRelation> relation = relations.getWholeConflicts();
                    for (NPatchRelation rel : relation) {
                        if (! notneed.contains(rel.from()) && ! notneed.contains(rel.to())) {
                        	conflicts.add(rel.from().getParent());
                        	conflicts.add(rel.to().getParent());
                        }
                    }
                }
                cango.removeAll(conflicts);
                cango.removeAll(notneed);
                
                for (IPatch patch : cango) {
                    canGoSet.add(patch.getOneOffEntry());
                }
                for (IPatch patch : conflicts) {
                    conflictSet.add(patch.getOneOffEntry());
                }
                for (IPatch patch : notneed) {
                    notNeedSet.add(patch.getOneOffEntry());
                }
                // Uses the three-set update because this path computes no rollback list.
                output.update(canGoSet, conflictSet, notNeedSet);
                this.code = StatusCode.CONFLICT;
            } else {
                this.buffer.append("There is a prereq/overlay cycle exist in being applied patches.");
                this.code = StatusCode.PREREQ_OVERLAY_CYCLE;
            }
            output.setResult(PrereqResult.ExecuteStatus.FAILED);
            return planner;
        }
        
	
        // Reached only when plan returned; notNeeds is replaced here, and that replaced list is
        // what the OH detail core later parses.
        Collection<IPatch> canGos = plan.getCanAppliedPatches();
        Collection<IPatch> conflicts = plan.getConflictedPatches();
        notNeeds = plan.getNotNeededPatches();
        Collection<IPatch> rollbacks = plan.getAutoRollbackPatches();

        StringBuffer canGoBuff = new StringBuffer();
        canGoBuff.append("Adapter can go list:");
        for (IPatch canGo : canGos) {
            // A composite contributes its active subpatches and then itself to the can-go set;
            // inactive subpatches are left out.
            if (canGo.isComposite()) {
                Collection<IPatch> subPatches = canGo.getSubPatches();
                for (IPatch subPatch : subPatches) {
                    if (subPatch.isActive()) {
                        canGoBuff.append(" " + subPatch.getPatchId());
                        canGoSet.add(subPatch.getOneOffEntry());
                    }
                }
                canGoSet.add(canGo.getOneOffEntry());
                canGoBuff.append(" " + canGo.getPatchId());
            } else {
                canGoSet.add(canGo.getOneOffEntry());
                canGoBuff.append(" " + canGo.getPatchId());
            }
        }
        OLogger.log(canGoBuff.toString());
        
        canGoBuff.setLength(0);
        canGoBuff.append("Adapter not need list:");
        for (IPatch notNeed : notNeeds) {
            canGoBuff.append(" ").append(notNeed.getPatchId());
            notNeedSet.add(notNeed.getOneOffEntry());
        }
        OLogger.log(canGoBuff.toString());

        canGoBuff.setLength(0);
        canGoBuff.append("Adapter auto-rollback list:");
        for (IPatch rollback : rollbacks) {
            canGoBuff.append(" ").append(rollback.getPatchId());
            rollbackSet.add(rollback.getOneOffEntry());
            if (rollback.isSubSetOfBigPi()) {
                this.subsetOfBigPi.add(rollback.getOneOffEntry());
            }
        }
        OLogger.log(canGoBuff.toString());
        
        // With any conflict, a non-empty dependent map means patches were dropped because of
        // dependencies, so the messages explain those instead of reporting a plain conflict.
        if (conflicts.size() > 0) {
            HashMap dependentMap = planner.getDependentMap();
            if (dependentMap.size() > 0) {
                this.buffer.setLength(0);
                HashSet<IPatch> comps = new HashSet<IPatch>();
                HashMap<Object, HashSet<IPatch>> piPrereqs = new HashMap<Object, HashSet<IPatch>>();
                for (Object o : dependentMap.keySet()) {
                    IPatch patch = (IPatch) o;
                    Set dependentIDs = (Set) dependentMap.get(patch);
                    // A composite with no dependents cannot be rolled back; the message is written
                    // once per parent, tracked in comps.
                    if (patch.isComposite() && dependentIDs.isEmpty()) {
                        if (!comps.contains(patch.getParent())) {
                            this.buffer.append("Patch ").append(patch.getParent().getPatchId());
                            this.buffer.append(" is a composite patch which could not be rollback.\n");
                            comps.add(patch.getParent());
                        }
                        this.code = StatusCode.ROLLBACK_COMPOSITE_FAIL;
                    } else if (patch.isInOh()) {
                        this.buffer.append("OPatch will not roll back patch(es) [");
                        this.buffer.append(patch.getPatchId());
                        this.buffer.append("] until you have rolled back dependent patch(es) ");
                        this.buffer.append(dependentIDs.toString()).append(".\n");
                        this.code = StatusCode.ROLLBACK_DEPENDENTS_FAIL;
                    } else {
                        for (Object dependent : dependentIDs) {
                            if (piPrereqs.containsKey(dependent)) {
                                piPrereqs.get(dependent).add(patch);
                            } else {
                                HashSet<IPatch> patches = new HashSet<IPatch>();
                                patches.add(patch);
                                piPrereqs.put(dependent, patches);
                            }
                        }
                        this.code = StatusCode.APPLY_DEPENDENTS_FAIL;
                    }
                }
                // Prerequisite messages are written only when the last key processed chose
                // APPLY_DEPENDENTS_FAIL; for example, P1 with dependents {D} yields "Interim patch
                // D requires prerequisite patch(es) [ P1 ] which are skipped from apply list."
                if (this.code == StatusCode.APPLY_DEPENDENTS_FAIL) {
                    if (piPrereqs.size() > 0) {
                        StringBuffer buff = new StringBuffer();
                        for (Object obj : piPrereqs.keySet()) {
                            buff.setLength(0);
                            buff.append("[");
                            for (IPatch patch : piPrereqs.get(obj)) {
                                buff.append(" ").append(patch.getPatchId());
                            }
                            buff.append(" ]");
                            String buffStr = buff.toString();
                            this.buffer.append("Interim patch ").append(obj);
                            this.buffer.append(" requires prerequisite patch(es) ");
                            this.buffer.append(buffStr);
                            this.buffer.append(" which are skipped from apply list.\n");
                            this.buffer.append("Apply prerequisite patch(es) ").append(buffStr);
                            this.buffer.append(" before applying interim patch ").append(obj);
                            this.buffer.append(".\n");
                        }
                    }
                }
            } else {
                // Plain conflict: the buffer is left as it was, and the sets below carry the
                // detail.
                this.code = StatusCode.CONFLICT;
            }
            // Reports parents rather than subpatches: the parent of each conflicted patch plus the
            // parent of every target in its whole conflicts, taken from the final map.
            IConflictMap finalMap = planner.getFinalConflictMap();
            HashSet<OneOffEntry> hashConflicts = new HashSet<OneOffEntry>();
            for (IPatch conflict : conflicts) {
                hashConflicts.add(conflict.getParent().getOneOffEntry());
                NPatchRelations relations = finalMap.getRelations(conflict);
                Collection<NPatchRelation> pohConflicts = relations.getWholeConflicts();
                for (NPatchRelation rel : pohConflicts) {
                    hashConflicts.add(rel.to().getParent().getOneOffEntry());
                }
            }
            for (OneOffEntry conflict : hashConflicts) {
                conflictSet.add(conflict);
            }
        } 
        output.update(canGoSet, conflictSet, notNeedSet, rollbackSet);
        // FAILED depends only on whether conflicts remain, whatever code was chosen above; PASSED
        // is written only when the plan has no conflicts.
        if (conflicts.size() > 0) {
            output.setResult(PrereqResult.ExecuteStatus.FAILED);
        } else {
            output.setResult(PrereqResult.ExecuteStatus.PASSED);
        }
        
        return planner;
    }
    
    /**
     * Creates one Patch per entry in input order, holding the entry's fixed bug IDs and one file
     * key per touched object; action types not listed below add no files.
     */
    private Collection<IPatch> convertOneOffEntryToIPatch(OneOffEntry[] oneOffs, boolean isInOH, boolean skipMissingComp, String oracleHome) {
        ArrayList<IPatch> patches = new ArrayList<IPatch>(oneOffs.length);
        for (OneOffEntry oneOff : oneOffs) {
            Patch patch = new Patch(oneOff, isInOH);
	    PatchAction [] actions = null;

            String[] bugs = oneOff.getBugIDsFixed();
            for (String bug : bugs) {
                patch.addBug(bug);
            }
	    // With skipMissingComp, only actions for components present in the home are taken, so
	    // files of missing components cannot cause conflicts.
	    if(skipMissingComp) {
                actions = PrereqAPI.getPatchActionsForPresentComponents(oracleHome, "TPP", oneOff);
	    }
	    else {
                actions = oneOff.getPatchActions();
	    }
            
            // Reused across actions and cleared at the top of each one so that keys do not run
            // together.
            StringBuilder buff = new StringBuilder(1024);
            
            for (PatchAction action : actions) {
            	buff.setLength(0);
                if (action instanceof CopyAction) {
                    CopyAction copy = (CopyAction) action;
                    String[] files = copy.filesTouched(oracleHome);
                    for (String str : files) {
                        patch.addFile(str);
                    }
                } else if (action instanceof JarAction) {
                    JarAction jar = (JarAction) action;
                    String[] files = jar.filesTouched(oracleHome);
                    for (int i = 0; i < files.length - 1; i++) {
                        buff.append(files[i]);
                    }
                    buff.append(":");
                    buff.append(files[files.length - 1]);
                    patch.addFile(buff.toString());
                } else if (action instanceof ArchiveAction) {
                    ArchiveAction archive = (ArchiveAction) action;
                    String[] files = archive.filesTouched(oracleHome);
                    for (int i = 0; i < files.length - 1; i++) {
                        buff.append(files[i]);
                    }
                    buff.append(files[files.length - 1].replace(File.separator, ":"));
                    patch.addFile(buff.toString());
                } else if (action instanceof dbpkgAction) {
                    dbpkgAction dbpkg = (dbpkgAction) action;
                    buff.append(dbpkg.getPackageName());
                    buff.append(":");
                    buff.append(dbpkg.getPkgType());
                    patch.addFile(buff.toString());
                } else if (action instanceof hotpatchAction) {
                    hotpatchAction hotpatch = (hotpatchAction)action;
                    String[] objectNames = hotpatch.filesTouched(oracleHome);
                    for (String objectName: objectNames) {
                        buff.setLength(0);
                        buff.append(oracleHome).append(File.separator);
                        buff.append(objectName.replace("/", File.separator));
                        patch.addFile(buff.toString());
                    }
                } else if (action instanceof oarAction ) {
                    oarAction oar = (oarAction)action;
                    String [] files = oar.filesTouched(oracleHome);
                    for (String file:files){
                        patch.addFile(file);
                    }
                } else if (action instanceof onewaycopyAction) {
                    onewaycopyAction onewaycopy = (onewaycopyAction) action;
                    String[] files = onewaycopy.filesTouched(oracleHome);
                    for (String str : files) {
                        patch.addFile(str);
                    }
                } else if (action instanceof sharedlibraryAction) {
                    sharedlibraryAction sharedlibrary = (sharedlibraryAction) action;
                    String[] files = sharedlibrary.filesTouched(oracleHome);
                    for (int i = 0; i < files.length - 1; i++) {
                        buff.append(files[i]);
                    }
                    buff.append(File.separator);
                    buff.append(files[files.length - 1]);
                    patch.addFile(buff.toString());
                } else if (action instanceof sqlprocAction) {
                    // SQL procedures are counted only when OPatchEnv.isRunSql() is true; otherwise
                    // they add no files and cannot produce file conflicts.
                    if (OPatchEnv.isRunSql()) {
                        sqlprocAction sqlproc = (sqlprocAction) action;
                        String[] procList = sqlproc.filesTouched(oracleHome);
                        for (String proc : procList) {
                            patch.addFile(proc);
                        }
                    }
                }
            }
            patches.add(patch);
        }
        
        return patches;
    }
    
    /**
     * Builds a separate grid for composite-level relations and attaches it to resObj only if at
     * least one such relation exists.
     */
    private void createCompositeMatrixOutput(OneOffEntry[] piOneOffs, OneOffEntry[] pohOneOffs, IConflictMap finalmap, ConflictMatrixOutput resObj) {
        boolean compositeFlag = false;
        ArrayList<OneOffEntry> piOneOffsWithTopComposite = new ArrayList<OneOffEntry>();
	ArrayList<OneOffEntry> piAndPohOneOffsWithTopComposite = new ArrayList<OneOffEntry>();
	for (int i = 0; i < piOneOffs.length; i++) {
		OneOffEntry pi = piOneOffs[i];
		// An entry whose constituent-active field equals its own ID is added twice, which gives it
		// an extra row and column; since the second put overwrites the first, the position map
		// keeps the later index, so for [C, X] with C top-level the rows are [C, C, X] with C
		// mapped to 1 and X to 2.
		if (pi.getIsComposite() && pi.getConstituentActiveField().equals(pi.getID())) {
			piOneOffsWithTopComposite.add(pi);
			piAndPohOneOffsWithTopComposite.add(pi);
		}
		piOneOffsWithTopComposite.add(pi);
		piAndPohOneOffsWithTopComposite.add(pi);
	}
	for (int i = 0; i < pohOneOffs.length; i++) {
		OneOffEntry poh = pohOneOffs[i];
		// OH entries join only the column list, with the same doubling rule for a top-level
		// composite.
		if (poh.getIsComposite() && poh.getConstituentActiveField().equals(poh.getID())) {
			piAndPohOneOffsWithTopComposite.add(poh);
		}
		piAndPohOneOffsWithTopComposite.add(poh);
	}
        int piWithTopCompositeLen = piOneOffsWithTopComposite.size();
        int piAndPohWithTopCompositeLen = piAndPohOneOffsWithTopComposite.size();
        HashMap<OneOffEntry, Integer> piWithTopCompositePos= new HashMap<OneOffEntry, Integer>(piWithTopCompositeLen);
        // Column positions over patches being applied and OH patches together.
        HashMap<OneOffEntry, Integer> piAndPohWithTopCompositePos = new HashMap<OneOffEntry, Integer>(piAndPohWithTopCompositeLen);      
        for (int i = 0; i < piWithTopCompositeLen; i++) {
            piWithTopCompositePos.put(piOneOffsWithTopComposite.get(i), i);
        }
        for (int i = 0; i < piAndPohWithTopCompositeLen; i++) {
            piAndPohWithTopCompositePos.put(piAndPohOneOffsWithTopComposite.get(i), i);
        }
        ConflictMatrixOutput wholeResObj = new ConflictMatrixOutput(piWithTopCompositeLen, piAndPohWithTopCompositeLen);
        for (int i = 0; i < piWithTopCompositeLen; i++) {
            for (int j = 0; j < piAndPohWithTopCompositeLen ; j++) {
                wholeResObj.setRowPatchID(i, j, piOneOffsWithTopComposite.get(i).getID());
                wholeResObj.setColumnPatchID(i, j, piAndPohOneOffsWithTopComposite.get(j).getID());
                // Unlike the main grid, composite entries are typed COMPOSITE here.
                wholeResObj.setRowPatchType(i, j,
				piOneOffsWithTopComposite.get(i).getIsComposite() ?
                                 	ConflictMatrixOutput.PatchType.COMPOSITE : ConflictMatrixOutput.PatchType.ONEOFF);
                wholeResObj.setColumnPatchType(i, j,
				piAndPohOneOffsWithTopComposite.get(j).getIsComposite() ?
                                 	ConflictMatrixOutput.PatchType.COMPOSITE : ConflictMatrixOutput.PatchType.ONEOFF);
            }
        }
        // Callers pass the original map here, so these are the composite relations that existed
        // before planning.
        Collection<IPatch> tpis = finalmap.getPi();
        for (IPatch pi : tpis) {
                NPatchRelations relations = finalmap.getRelations(pi);
                
                // Handle wholeComposite conflict relations
                Collection<NPatchRelation> wholeconflicts = relations.getWholeCompositeConflicts();
                for (NPatchRelation rel : wholeconflicts) {
                        int m = piWithTopCompositePos.get(rel.from().getOneOffEntry());
                        int n = piAndPohWithTopCompositePos.get(rel.to().getOneOffEntry());
                        // Same content rule as single conflicts: bug IDs when present, otherwise
                        // files.
                        if (rel.getDef().getBugs().size() > 0) {
                                   Collection<String> sameStuff = rel.getDef().getBugs();
                                   wholeResObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_CONFLICT);
                        } else {
                                   Collection<String> sameStuff = rel.getDef().getFiles();
                                   wholeResObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.GENERIC_CONFLICT);
                        }
                        compositeFlag = true;
                }
                // Handle wholeComposite relations
                Collection<NPatchRelation> wholeSupersets = relations.getWholeCompositeSupersets();
                for (NPatchRelation rel : wholeSupersets) {
                        int m = piWithTopCompositePos.get(rel.from().getOneOffEntry());
                        int n = piAndPohWithTopCompositePos.get(rel.to().getOneOffEntry());
                        Collection<String> sameStuff = rel.getDef().getBugs();
                        wholeResObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_SUPERSET);
                        compositeFlag = true;
                }

                // Handle wholeComposite relations
                Collection<NPatchRelation> wholeSubsets = relations.getWholeCompositeSubsets();
                for (NPatchRelation rel : wholeSubsets) {
                        int m = piWithTopCompositePos.get(rel.from().getOneOffEntry());
                        int n = piAndPohWithTopCompositePos.get(rel.to().getOneOffEntry());
                        Collection<String> sameStuff = rel.getDef().getBugs();
                        wholeResObj.add(m, n, sameStuff.toArray(new String[sameStuff.size()]), ConflictMatrixOutput.ConflictType.BUG_SUBSET);
                        compositeFlag = true;
                }

         }
         // When no whole-composite relation was found, the grid is discarded and resObj keeps its
         // previous composite matrix, if any.
         if (compositeFlag) {
                 resObj.setCompositeMatrix(wholeResObj);
         }

    }
}
