/*
 * home lays out an inventory file and returns the directory that the inventory APIs take as the
 * Oracle home, and patch turns a patch snippet into a OneOffEntry.
 */
package oracle.opatch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Builds the inventories the tests read.
 */
public class TestHomes
{
    /** An incoming patch's entry from one &lt;patch&gt; element. */
    public static OneOffEntry patch(String xml) throws Exception
    {
        // Parsed from UTF-8 bytes with a default builder, which is not namespace-aware, and null
        // is given as the entry's second argument.
        return new OneOffEntry(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement(), null);
    }

    /** Writes dir/inventory/inventory.xml as &lt;inventory ATTRS&gt;BODY&lt;/inventory&gt;. */
    public static String home(File dir, String attributes, String body) throws Exception
    {
        File inv = new File(dir, "inventory");
        // The result of mkdirs is ignored, so an existing directory is reused, and Files.write
        // replaces any earlier inventory.xml.
        inv.mkdirs();
        Files.write(new File(inv, "inventory.xml").toPath(),
                ("<inventory " + attributes + ">" + body + "</inventory>").getBytes("UTF-8"));
        return dir.getPath();
    }
}
