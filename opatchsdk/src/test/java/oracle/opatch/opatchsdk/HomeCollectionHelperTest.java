/*
 * Tests HomeCollectionHelper against a home whose inventory.xml is written by hand into a
 * temporary directory, checking the installed and active patch lists. The patches are then wrapped
 * in NGPatchInOH to check that sorting orders them by applied date. A home without an inventory
 * must fail with a wrapped cause.
 */
package oracle.opatch.opatchsdk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.opatch.OneOffEntry;
import oracle.opatch.opatchsdk.homecollection.NGPatchInOH;
import oracle.opatch.opatchsdk.homecollection.PatchInOH;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class HomeCollectionHelperTest
{
	@TempDir
	File dir;

	@Test
	void listsActiveThenInactiveAndSortsByAppliedDate() throws Exception
	{
		File inv = new File(dir, "inventory");
		inv.mkdirs();
		// Patch 3 is the latest but inactive, and the file lists it first; dates rise from 1 to 3.
		Files.write(new File(inv, "inventory.xml").toPath(), ("<inventory model='oneoff' aru='226' node='h'>"
				+ "<patch id='3' upi='30' applied='2024-03-01 09:00:00' active='false'/>"
				+ "<patch id='2' upi='20' applied='2024-02-01 09:00:00'/>"
				+ "<patch id='1' upi='10' applied='2024-01-01 09:00:00' desc='first'/></inventory>").getBytes("UTF-8"));
		// No oraInst.loc file is ever written; loading relies on the home's own inventory folder.
		HomeCollectionHelper.loadInventory(dir.getPath(), new File(dir, "oraInst.loc").getPath());

		OneOffEntry[] all = HomeCollectionHelper.getInstalledPatches();
		assertEquals(3, all.length);
		// The inactive patch comes last in the full list even though the file lists it first.
		assertEquals("3", all[2].getID());
		assertEquals(2, HomeCollectionHelper.getInstalledActivePatches().length);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<PatchInOH> patches = new ArrayList<PatchInOH>();
		for (int i = 0; i < all.length; i++)
		{
			// The PSE number goes in as the UPI, so patch 3 must later report the upi value 30.
			patches.add(new NGPatchInOH.Builder(all[i].getID(), all[i].getPSENumber(),
					format.parse(all[i].getAppliedDate())).description(all[i].getPatchDesc()).build());
		}
		// Sorting uses PatchInOH's compareTo, which orders by applied date: 1 (January), 2
		// (February), then 3 (March).
		Collections.sort(patches);
		assertEquals("1", patches.get(0).getPatchId());
		assertEquals("first", patches.get(0).getPatchDescription());
		assertEquals("2", patches.get(1).getPatchId());
		assertEquals("30", patches.get(2).getPatchUpi());
	}

	@Test
	void unloadableHomeFails()
	{
		try
		{
			// An empty pointer path and a missing home must give OPatchException with the load
			// failure as its cause.
			HomeCollectionHelper.loadInventory(new File(dir, "none").getPath(), "");
			fail("loaded a home without inventory");
		}
		catch (OPatchException e)
		{
			assertNotNull(e.getCause());
		}
	}
}
