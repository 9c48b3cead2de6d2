package oracle.opatch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Guards an Oracle home for patching. Holds the current inventory and OPatch sessions in static
 * fields, and marks patch storage busy with patch_locked or idle with patch_free.
 */
public class Locker {

    File patchStorage;
    private static final String PATCH_TAG = "Locked for patch  :  " ;
    private static final String SESSION_TAG = "Locked by class   :  " ;
    private static final String TIME_TAG   =  "Locked at time    :  " ;
    private static final String DELIM = ":";
    private static final String FREE_FILE = "patch_free" ;
    public static final String BUSY_FILE = "patch_locked" ;
    private static InventorySession inventorySession = null;
    private static OPatchSession opatchSession = null;

    // true if we get a rw lock.
    public static boolean isWritable(){
        // Both sessions must be set, which only a successful lock() does, and the OPatch session
        // must be read-write.
        return ((opatchSession != null)&&(inventorySession != null) && 
                opatchSession.isReadWrite());
    }

    // return null if none.
    public static InventorySession getInventorySession(){
        return inventorySession;
    }

    /********************************************************************************************
     *  Get patchstorage directory path.
     *********************************************************************************************/
    protected static String getPatchStorageDirectoryPath(String oracleHomePath)
    {
        String patchStorageDirPath = "";

        // check if a customlog directory is defined
        String customLogDir = OPatchEnv.getCustomLogDir();
        // create patch storage in the custom log dir passed in by user
        if (customLogDir != null && !customLogDir.equals("")) {
            // A non-empty custom log directory takes precedence over the Oracle home as the base
            // of patch storage.
            patchStorageDirPath = OPatchEnv.getPatchStorageDirectoryPath(customLogDir);
        }
        else  // create patch storage in default location under oracle home dir
        {
            patchStorageDirPath = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
        }

        return patchStorageDirPath;
    } // end getPatchStorageDirectoryPath(String)

    /********************************************************************************************
     * patch storage is busy (locked) by a OPatchSession.  Write the information about the session and
     * patch ID in the lock file
     *********************************************************************************************/
    protected static void writeOwnerInfo(String oracleHomePath, String patchID, String sessionName) throws IOException
    {
        String patchStorageDirPath = getPatchStorageDirectoryPath(oracleHomePath) ;
        String busyLockFileName = getPatchStorageBusyLockFileName(patchStorageDirPath) ;
        
        try {
            File lockFile = new File(busyLockFileName) ;
            // FileWriter replaces any existing content of the lock file.
            FileWriter fw = new FileWriter(lockFile);
            BufferedWriter bw =  new BufferedWriter(fw);
            // Writes two lines, "Locked for patch  :  <id>" and "Locked by class   :  <name>",
            // with no newline after the second. getOwnerPatchID() reads only the first.
            StringBuffer entry = new StringBuffer(PATCH_TAG);
            entry.append(patchID);
            entry.append("\n");
            entry.append(SESSION_TAG);
            entry.append(sessionName);
            bw.write(entry.toString());
            bw.flush();
            bw.close();
            fw.close();
        }
        catch (IOException e) {
            StringBuffer buff =  new StringBuffer("Locker::setOwner() cannot write lock file owner info. to file") ;
            OLogger.debug(buff) ;
            buff = new StringBuffer("Locker::setOwner(): OracleHome Path, patch ID, Session Name are ");
            buff.append(oracleHomePath);
            buff.append(", ");
            buff.append(patchID);
            buff.append(", ");
            buff.append(sessionName);
            OLogger.debug(buff);
            throw e;
        }
    } // end writeOwnerInfo(String, String, String)

    protected static OPatchSession getOwnerSession(){
        return opatchSession;
    }

    /********************************************************************************************
     * Get the Patch ID who owns the lock, from the lock file.
     *********************************************************************************************/
    protected static String getOwnerPatchID(String oracleHomePath) throws IOException
    {
        String patchStorageDirPath = getPatchStorageDirectoryPath(oracleHomePath) ;
        String busyLockFileName = getPatchStorageBusyLockFileName(patchStorageDirPath) ;
        
        // Stays "" when no line starts with PATCH_TAG or the tag has no value after it; lock()
        // treats "" as a corrupted lock file.
        String leftPatchID = "";
        FileReader fr = null;
        try {
            File lockFile = new File(busyLockFileName) ;
            fr = new FileReader(lockFile);
            BufferedReader br =  new BufferedReader(fr);
            String entry = null;
            while ((entry = br.readLine()) != null) {
                if (!entry.startsWith(PATCH_TAG)) {
                    continue;
                }
                // Splits on every ":". For "Locked for patch  :  123456" the tokens are "Locked
                // for patch  " and "  123456", which trims to "123456". A tag with nothing after
                // it leaves only spaces, which trim to "". A patch ID containing ":" keeps only
                // the part before its first colon.
                StringTokenizer st = new StringTokenizer(entry, DELIM);
                if (!st.hasMoreTokens()) {
                   continue;
                }
                st.nextToken();  // PATCH_TAG
                if (!st.hasMoreTokens()) {
                    continue;
                }
                leftPatchID = st.nextToken();
                leftPatchID = leftPatchID.trim();
                break;
            } // end while
            br.close();
            fr.close();
            return leftPatchID;
        }
        catch (IOException e) {
            StringBuffer buff =  new StringBuffer("Locker::getOwnerPatchID() cannot read lock file owner info. to get Patch ID") ;
            OLogger.debug(buff) ;
            throw e;
        }
        finally {
            if (fr != null) fr.close();
        }
    } // end getOwnerPatchID(String)

    /********************************************************************************************
     *  Check lock status.
     *  Return true if is locked.
     *********************************************************************************************/
    public static boolean isLock(String oracleHomePath) throws IllegalAccessException 
    {
        String patchStorageDirPath = getPatchStorageDirectoryPath(oracleHomePath) ;
        String busyLockFileName = getPatchStorageBusyLockFileName(patchStorageDirPath) ;
        File file = new File(busyLockFileName);
        // Checks only for patch_locked. A read-only lock never creates that file, so such a lock
        // is not reported here.
        boolean isLock = file.exists();
        file = null;
        return isLock;

    }

    /********************************************************************************************
     * Locking the OracleHome for patching
     * throw an exception if the lock attempt failed
     *********************************************************************************************/
    protected static InventorySession lock(String oracleHomePath, OPatchSession opatchSession, String patchID) throws RuntimeException, SecurityException
    {
       boolean readOnly = opatchSession.isReadOnly();
       StringBuffer buff = new StringBuffer("Locker::lock()") ;
       OLogger.debug(buff) ;

       InventorySession inventorySession = null;

       String oraInstLocToTryAgain = null;
       try {
           buff = new StringBuffer("   calling lockCentralInventory()") ;
           OLogger.debug(buff);
           // The inventory session is taken first, in the same read-only or read-write mode as the
           // OPatch session, before any lock file is looked at.
           inventorySession = InventorySessionManager.getInventorySession(
                oracleHomePath, 
                readOnly, 
                OPatchEnv.getCallerName(),
                OPatchEnv.getCallerVersion());
       }
       catch (ROSessionException e) {
           buff = new StringBuffer(e.getMessage()) ;
           OLogger.println(buff.toString());
           throw e;
       }
       catch (RWSessionException e) {
           buff = new StringBuffer(e.getMessage()) ;
           OLogger.println(buff.toString());
           throw e;
       }
       catch (RuntimeException e) {
           buff = new StringBuffer(e.getMessage()) ;
           OLogger.println(buff.toString());
           throw e;
       }

       String leftPatchID = null;
       // Lock patchstorage to write session info. for read-write sessions.
       // Skip this for read-only sessions.
       if ( readOnly == false) {
         try {
           String patchStorageDirPath = getPatchStorageDirectoryPath(oracleHomePath) ;
           File patchStorage = new File(patchStorageDirPath);

           // making patch_storage/ directory
           boolean opOK = false;
           // mkdir() creates only the last path element, so the parent directory must already
           // exist.
           if (!patchStorage.exists()) // patch storage does not exists, need to create it
            {
                try
               {
                   buff = new StringBuffer("Locker::lock() mkdir ") ;
                   buff.append(patchStorageDirPath) ;
                   OLogger.debug(buff) ;
                   opOK = patchStorage.mkdir();
                }
               catch (SecurityException e)
               {
                 throw e;
               }
               if (!opOK) {
                   buff = new StringBuffer("Locker::lock() mkdir ") ;
                   buff.append(patchStorageDirPath);
                   buff.append(" failed.");
                   OLogger.debug(buff);
                   String msg = OLogger.getString("OUI-68060", new Object[] {oracleHomePath});
                   OLogger.println(msg);
                   throw new SecurityException("Locker::lock() cannot mkdir "+patchStorageDirPath);
                }
            }  // end making patch_storage/ directory

           // check if we can read and write to it.
           if (!patchStorage.canRead() || !patchStorage.canWrite()) {
                try
               {
                   // The inventory session obtained above is released before failing. The static
                   // fields are not set yet, so nothing else would release it.
                   InventorySessionManager.releaseInventorySession(
                        OPatchEnv.getCallerName(),
                        OPatchEnv.getCallerVersion());
               }
               catch(Exception e){
                   buff = new StringBuffer("Locker::lock() release Inventory failed");
                   OLogger.debug(buff);
                   RuntimeException re = new RuntimeException(e.getMessage());
                   re.setStackTrace(e.getStackTrace());
                   throw re;
               }
               finally {
                   // always fails with a SecurityException, replacing any release error
                   String msg = OLogger.getString("OUI-68060", new Object[] {oracleHomePath});
                   OLogger.println(msg);
                    throw new SecurityException("Locker::lock() cannot read or write to "+patchStorageDirPath);
               }
           }

           buff = new StringBuffer("Locker::lock(): ") ;
           buff.append(patchStorageDirPath) ;
           buff.append(" exists, no need to mkdir.") ;
           OLogger.debug(buff) ;

           /*
           Detect if the lock file is corrupted.
           Detect if another OPatchSession is currently writing this oracle home.
           if yes, throw an exception.
           */
           String busyLockFileName = getPatchStorageBusyLockFileName(patchStorageDirPath) ;
           File lockFile = new File(busyLockFileName) ;
           if (lockFile.exists()) {  // lock file exists, there may be another OPatchSession (or a terminated OPatchSession)
               // get the patch ID from the lock file
               try {
                   // An unreadable lock file leaves leftPatchID null, which leads to the
                   // SecurityException below rather than a re-use.
                   leftPatchID = getOwnerPatchID(oracleHomePath);
               }
               catch (IOException e) { // lock file could not get access
               }

               // lock file is corrupted. Continue with lock file re-use
               if (leftPatchID != null && leftPatchID.equalsIgnoreCase("")) {
                   buff = new StringBuffer("OracleHomeInventory/SAHomeInventory detected a corrupted lock file, re-use it") ;
                   OLogger.debug(buff) ;
                   // release() here deletes patch_locked and creates patch_free. It also ends any
                   // inventory session still held in the static field from an earlier lock; the
                   // session obtained above is stored only at the end of this method.
                   release(oracleHomePath);  // remove busy lock file
               }
               // A Patch Session abruptly terminated (cntrl-C, crash, etc.) prior to releasing its lock.
               // The lock is re-used only if it was left by the same patch ID; otherwise we quit.
               else {
                   buff = new StringBuffer("OracleHomeInventory/SAHomeInventory detected an orphan lock file, ") ;
                   buff.append("probably left by a previous failed OPatch Session ") ;
                   if (leftPatchID == null) {
                       OLogger.debug(buff);
                       throw new SecurityException(buff.toString());
                   }
                   buff.append("(patch ID = ") ;
                   buff.append(leftPatchID) ;
                   buff.append(")") ;
                   OLogger.debug(buff) ;

                   // OPatch is used for different patch ID again
                   if (!leftPatchID.equalsIgnoreCase(patchID)) {
                       buff = new StringBuffer("Lock file left by a different patch, ") ;
                       buff.append("OPatch will not try re-using the lock file.") ;
                       OLogger.debug(buff) ;
                       throw new SecurityException(buff.toString());
                   }
                   buff = new StringBuffer("Lock file left by the same patch ID, ") ;
                   buff.append("OPatch will try re-using the lock file.") ;
                   OLogger.debug(buff) ;

                   // re-use lock file
                   release(oracleHomePath) ;  // remove lock busy lock file
               }
           } // end lockfile already exists


           // remove the FREE_FILE if the file exists
           // If the file is not removed, it causes confusion about the lock state
           String freeLockFileName = getPatchStorageFreeLockFileName(patchStorageDirPath) ;
           File freeFile = new File(freeLockFileName) ;
           if (freeFile.exists()) {
               try
               {
                    buff = new StringBuffer("Locker::lock(): ") ;
                    buff.append(freeLockFileName) ;
                    buff.append(" exists, will delete file.") ;
                    OLogger.debug(buff) ;
                    opOK = freeFile.delete();
                }
               catch (SecurityException e) {
                    throw e;
                }
               if (!opOK) {
                     buff = new StringBuffer("Locker::lock() cannot remove ") ;
                     buff.append(freeLockFileName) ;
                     OLogger.debug(buff) ;
                    throw new SecurityException("Locker::lock() cannot remove "+freeLockFileName);
                }
           }

           // create busy lock file
           lockFile = new File(busyLockFileName) ;
           try
           {
               buff = new StringBuffer("Locker::lock() creates ") ;
               buff.append(busyLockFileName) ;
               OLogger.debug(buff) ;
               // createNewFile() returns false if the file already exists, so this call fails if
               // another session has created the file since the check above. The file is created
               // empty and the owner lines come later from writeOwnerInfo(). Until then, lock() on
               // this home reads the file as corrupted.
               opOK = lockFile.createNewFile();
           }
           catch (SecurityException e)
           {
               buff = new StringBuffer("Locker::lock() cannot create ") ;
               buff.append(busyLockFileName) ;
               OLogger.debug(buff) ;
               throw e;
           }
           catch (IOException e) {
                // This method declares no checked exceptions, so the IOException is rethrown as a
                // RuntimeException that keeps the original stack trace.
                buff = new StringBuffer("Locker::lock() cannot create ") ;
                buff.append(busyLockFileName) ;
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
           if (!opOK) {
                 buff = new StringBuffer("Locker::lock() cannot create ") ;
                 buff.append(busyLockFileName) ;
                 OLogger.debug(buff) ;
                throw new SecurityException("Locker::lock() cannot create "+busyLockFileName) ;
            }
         }
         catch (RuntimeException e) {
             // The inventory session obtained above is not stored yet, so it is released here.
             InventorySessionManager.releaseInventorySession(
                  OPatchEnv.getCallerName(),
                  OPatchEnv.getCallerVersion());
             throw e;
         }
       }else {
           try {
               if (isLock(oracleHomePath)) {
                   leftPatchID = getOwnerPatchID(oracleHomePath);
               }
           }
           catch (Exception e) { // the lock file could not be read
           }
           if (leftPatchID != null && !leftPatchID.equalsIgnoreCase("")) {
               OLogger.warn("OUI-67076");
           }
       }

       // The static fields change only after every step has succeeded; a failed lock leaves the
       // previous values in place.
       Locker.inventorySession = inventorySession;
       Locker.opatchSession = opatchSession;

       return inventorySession ;

    } // end lock(String, OPatchSession, String)

    /********************************************************************************************
     * release the lock on the given oracle home.
     *********************************************************************************************/
    public static void release(String oracleHomePath)
    {
        // always release lock
        boolean force = true;
        // The one-argument form always forces, so the lock files are removed as well as the
        // session released.
        release(oracleHomePath, force);
    }

    /********************************************************************************************
     * Un-locking the OracleHome
     *   Release the inventory session, if any.
     *   If forced and the busy lock file exists: delete it and create the free lock file.
     *********************************************************************************************/
    protected static void release(String oracleHomePath, boolean force)
    {
        StringBuffer buff = new StringBuffer("Locker::release()");
        OLogger.debug(buff) ;

        // Every Throwable is caught and logged, so release never throws to its caller.
        try {
            if (inventorySession != null){
                try
                {
                    InventorySessionManager.releaseInventorySession(
                        OPatchEnv.getCallerName(), 
                        OPatchEnv.getCallerVersion());
                }
                catch(Throwable t) {
                    buff = new StringBuffer("Locker::release() gets error during OUI endSession: "); 
                    buff.append(t.getMessage());
                    OLogger.debug(buff); 
                }
                // Cleared even if the release call failed, so a second release does not retry it.
                inventorySession = null;
            }

            opatchSession = null;

            String patchStorageDirPath = getPatchStorageDirectoryPath(oracleHomePath) ;
            String busyLockFileName = getPatchStorageBusyLockFileName(patchStorageDirPath) ;
            String freeLockFileName = getPatchStorageFreeLockFileName(patchStorageDirPath) ;

            // A read-only session does not create the "patch_locked" file,
            // so check here if it exists. If it exists, do stuff with it; otherwise
            // there is nothing to do for the state of "patch_locked"/"patch_free".

            // skip if lock file doesn't exist or if we don't want to force the lock to be released.
            File busyLock = new File(busyLockFileName);
            boolean ok = false;
            String errMsg = null;
            // With force false, only the inventory session is released and both lock files are
            // left as they are.
            if (busyLock.exists() && force)
            {
                try{
                    buff = new StringBuffer("Locker::release() deletes ") ;
                    buff.append(busyLockFileName) ;
                    OLogger.debug(buff) ;
                    ok = busyLock.delete();
                }
                catch(SecurityException e){
                   errMsg = e.getMessage();
                }
                if (!ok){
                   buff = new StringBuffer("Locker::release() cannot delete ") ;
                   buff.append(busyLockFileName) ;
                   if(errMsg != null){
                       buff.append(" : ");
                       buff.append(errMsg);
                   }
                   OLogger.error(buff.toString());
                }else{
                    // standard behaviour is to get here only if we got the lock to start with
                   File freeLock = new File(freeLockFileName);
                   if(!freeLock.exists()){
                       try{
                           buff = new StringBuffer("Locker::release() creates ") ;
                           buff.append(freeLockFileName) ;
                           OLogger.debug(buff) ;
                           // An IOException leaves ok false, which is logged below as an error.
                           ok = freeLock.createNewFile();
                       }
                       catch(IOException e){
                         // ignore....
                       }
                       if (!ok){
                           buff = new StringBuffer("Locker::release() cannot create ") ;
                           buff.append(freeLockFileName) ;
                           OLogger.error(buff.toString());
                       } 
                   }
                }
            } //end if (busyLock.exists())
        }
        catch(Throwable e){
            buff =  new StringBuffer("Locker::release() got exception releasing lock") ;
            OLogger.debug(buff);
        }
        return;
    } // end release(String, boolean)

    protected static void releaseOUILock(String oracleHomePath) {
        release(oracleHomePath);
        // The inventory session is ended only after the lock files and static state have been
        // released.
        InventorySessionManager.endInventorySession();
    }

    /********************************************************************************************
     *  private getPatchStorageBusyLockFileName(String) method
     *********************************************************************************************/
    private static String getPatchStorageBusyLockFileName(String patchStorageDirPath) {
        // Example: directory D gives D + File.separator + "patch_locked".
        StringBuffer buff = new StringBuffer(patchStorageDirPath) ;
        buff.append( File.separator ) ;
        buff.append(BUSY_FILE) ;
        return buff.toString();

    } // end private getPatchStorageBusyLockFileName(String)

    /********************************************************************************************
     *  private getPatchStorageFreeLockFileName(String) method
     *********************************************************************************************/
    private static String getPatchStorageFreeLockFileName(String patchStorageDirPath) {
        StringBuffer buff = new StringBuffer(patchStorageDirPath) ;
        buff.append( File.separator ) ;
        buff.append(FREE_FILE) ;
        return buff.toString();

    } // end private getPatchStorageFreeLockFileName(String)

    /********************************************************************************************
     *  Main method
     *********************************************************************************************/
    public static void main(String[] args)
    {
        try {
             String oracleHomePath = "C:\\oracle\\product\\10.1.0\\Db_1";
             Locker locker = new Locker();

            locker.lock(oracleHomePath, OPatchSession.APPLY, "");
            String sessionName = OPatchSession.APPLY.getSessionName();
            String patchID = "123456";
            // lock() leaves patch_locked empty; this call writes the owner lines into it.
            locker.writeOwnerInfo(oracleHomePath, patchID, sessionName);

            locker.release(oracleHomePath);

        }
        catch (Throwable t) {
            OLogger.error("Locker::main() got an error: " + t.getMessage()) ;
            OLogger.printStackTrace(t);
        }
    } // end main(String[])

} // end Locker
