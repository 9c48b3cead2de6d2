/*
 * Writes small inventories with TestHomes and checks InventoryInstance against them, mostly
 * through its JAXB XML. It also covers patching-model codes, the refusal of a home with no
 * inventory, and OPatchSessionHelper.isGreaterDecimal. The Oracle home in OPatchEnv is static and
 * shared, so reset clears it after each test, and TempDir gives every test a fresh directory.
 */
package oracle.opatch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import model.common.FlexibleDataType;
import model.common.Host;
import model.common.OUIComponent;
import model.common.OracleHome;
import model.common.Patch;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class InventoryInstanceTest
{
    @TempDir
    File dir;

    /**
     * Two components, the second with type 4, and two patches; 102 names 101 as a prerequisite and
     * copies the same file twice, first as version 2 and then as version 3.
     */
    static final String BODY = "<node name='host2'/>"
            + "<component id='oracle.rdbms' name='Database' version='19.0' desc='db' type='1' languages='en,fr'/>"
            + "<component id='oracle.ps' name='Set' version='19.3' desc='set' type='4'/>"
            + "<patch id='101' upi='9' type='singleton' applied='2024-01-02 10:00:00' rollbackable='true' online='true'>"
            + "<bug id='11' desc='crash'/><instance sid='orcl'/><instance sid='orcl2'/></patch>"
            + "<patch id='102' upi='8' type='singleton' applied='2024-02-02 10:00:00'><bug id='12'/><prereq id='101'/><prereqBug id='11'/>"
            + "<copy component='oracle.rdbms' source='a.o' path='lib' file='a.o' version='2'/>"
            + "<copy component='oracle.rdbms' source='a.o' path='lib' file='a.o' version='3'/></patch>";

    @AfterEach
    void reset()
    {
        OPatchEnv.setOracleHome(null);
    }

    static String xml(InventoryInstance inst) throws Exception
    {
        // Marshals to a single string so the assertions can search it with contains and indexOf.
        Marshaller m = JAXBContext.newInstance(InventoryInstance.class, FlexibleDataType.class, Host.class,
                OUIComponent.class, OracleHome.class, Patch.class).createMarshaller();
        StringWriter out = new StringWriter();
        m.marshal(inst, out);
        return out.toString();
    }

    @Test
    void describesHome() throws Throwable
    {
        String home = TestHomes.home(dir, "model='oneoff' aru='226' aruDesc='Linux x86-64' node='host1'", BODY);
        OPatchEnv.setOracleHome(home);
        InventoryInstance inst = new InventoryInstance(home);
        assertNotNull(inst.osPlatform);
        assertEquals(2, inst.getPatchesHashMap().size());
        assertEquals(2, inst.getComponentsList().size());
        List sets = inst.getPatchSetsListInOrder();
        // The type-4 component oracle.ps is expected first in the patch-set list.
        assertEquals("oracle.ps", ((OUIComponent) sets.get(0)).getId());
        String out = xml(inst);
        // The root's model, aru and aruDesc attributes must become patchingModel and the platform
        // id and version, and the root's node host1 must come before the node element host2.
        assertTrue(out.contains("<patchingModel>oneoff</patchingModel>"), out);
        assertTrue(out.contains("<id>226</id><version>Linux x86-64</version>"), out);
        assertTrue(out.indexOf("<nodeName>host1</nodeName>") < out.indexOf("<nodeName>host2</nodeName>"), out);
        // The languages list is split into elements while instance sids are joined: en,fr becomes
        // two elements, and orcl and orcl2 become one comma-joined value.
        assertTrue(out.contains("<installedLanguage>en</installedLanguage><installedLanguage>fr</installedLanguage>"), out);
        assertTrue(out.contains("<prereqPatch>101</prereqPatch><prereqBug>11</prereqBug>"), out);
        assertTrue(out.contains("<instancesPatched>orcl,orcl2</instancesPatched>"), out);
        // Of the two copies of a.o, the version 3 one is expected, with its path resolved under
        // the home, and the arrow and the action markup appear escaped.
        assertTrue(out.contains("<file>a.o, version \"3\" --&gt; " + home + File.separator + "lib</file>"), out);
        assertTrue(out.contains("<patchAction>&lt;copy component=\"oracle.rdbms\""), out);

        // Building from GenericInventory's installed patches and components must give the same
        // patch IDs as building from the home path.
        GenericInventory inv = UtilSession.getGenericInventory(home);
        InventoryInstance same = new InventoryInstance(inv.getInstalledPatches(), inv.getInstalledComponents());
        assertEquals(inst.getPatchesHashMap().keySet(), same.getPatchesHashMap().keySet());
    }

    @Test
    void modelCodes() throws Exception
    {
        // snowball maps to code 2; both a missing model attribute and a directory with no
        // inventory/inventory.xml give 0.
        assertEquals(2, PatchingModel.returnModelCode(TestHomes.home(new File(dir, "s"), "model='snowball'", "")));
        assertEquals(0, PatchingModel.returnModelCode(TestHomes.home(new File(dir, "x"), "", "")));
        assertEquals(0, PatchingModel.returnModelCode(dir.getPath()));
    }

    @Test
    void homeWithoutInventoryIsRefused()
    {
        try
        {
            new InventoryInstance(dir.getPath());
            fail("a half-built instance was returned");
        }
        catch (RuntimeException expected)
        {
        }
        try
        {
            UtilSession.getGenericInventory(dir.getPath());
            fail("an unloaded inventory was kept");
        }
        catch (Throwable expected)
        {
            assertTrue(expected.getMessage().contains("inventory.xml"));
        }
    }

    @Test
    void comparesVersions()
    {
        // Expected: 10.2 ranks above 9.9 even though it sorts lower as text, 1.0 equals 1, and an
        // empty version ranks below both 1 and 3.
        assertEquals(1, OPatchSessionHelper.isGreaterDecimal("10.2", "9.9"));
        assertEquals(0, OPatchSessionHelper.isGreaterDecimal("1.0", "1"));
        assertEquals(-1, OPatchSessionHelper.isGreaterDecimal("", "1"));
        assertEquals(1, OPatchSessionHelper.isGreaterDecimal("3", ""));
    }
}
