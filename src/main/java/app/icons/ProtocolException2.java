/*
 * NetException with the protocol error code EC_IOPROT.
 */
package app.icons;

public class ProtocolException2 extends NetException
{
    public ProtocolException2(String message)
    {
        super(EC_IOPROT, message);
    }
}
