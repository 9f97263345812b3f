/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.util;

public class ConfigException extends RuntimeException
{
    public ConfigException(String message)
    {
        super(message);
    }
}
