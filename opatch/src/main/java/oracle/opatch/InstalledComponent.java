/*
 * Builds a component from its element's attributes, turning the comma-separated language list into
 * Locales and the type attribute into a CompInstallID. Every value is fixed at construction.
 */
package oracle.opatch;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A component installed in a home, read from its &lt;component&gt; element.
 */
public class InstalledComponent
{
    private String id, name, version, desc;
    /**
     * getLanguages hands out this Vector itself, so changes made by a caller alter the component.
     */
    private Vector languages = new Vector();
    private CompInstallID compInstallID;

    public InstalledComponent(Element component)
    {
        id = component.getAttribute("id");
        name = component.getAttribute("name");
        version = component.getAttribute("version");
        desc = component.getAttribute("desc");
        // The list is split on commas and each piece is trimmed: "en, fr" gives two Locales.
        // StringTokenizer skips empty pieces, so "en,,fr" also gives two, and a missing attribute
        // gives none.
        StringTokenizer st = new StringTokenizer(component.getAttribute("languages"), ",");
        while (st.hasMoreTokens())
        {
            languages.add(new Locale(st.nextToken().trim()));
        }
        String type = component.getAttribute("type");
        // A missing type reads as 0; any other non-numeric text makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        compInstallID = new CompInstallID(type.equals("") ? 0 : Integer.parseInt(type));
    }

    public String getID() { return id; }
    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getDesc() { return desc; }

    /**
     * The installed languages, as a Vector of Locale.
     */
    public Vector getLanguages() { return languages; }

    public CompInstallID getCompInstallID() { return compInstallID; }

    /**
     * How the component was installed: its type, 4 for a patch set.
     */
    public static class CompInstallID
    {
        private int compType;

        CompInstallID(int compType)
        {
            this.compType = compType;
        }

        public int getCompType()
        {
            return compType;
        }
    }
}
