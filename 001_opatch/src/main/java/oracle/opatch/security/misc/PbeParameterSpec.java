package oracle.opatch.security.misc;

import javax.crypto.spec.PBEParameterSpec;

// Salt and iteration count of password-based encryption; a JDK
// PBEParameterSpec, so that the JDK's PBE AlgorithmParameters accept it.
public class PbeParameterSpec extends PBEParameterSpec
{
    public PbeParameterSpec (byte [] salt, int iterations)
    {
        super (salt, iterations);
    }

    public byte [] getSaltBytes ()
    {
        return getSalt ();
    }

    public int getIterations ()
    {
        return getIterationCount ();
    }
}
