/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.handler.filewriter;

import java.io.File;

public final class FWFileUtils
{
    private FWFileUtils()
    {
    }

    /** dir, the local file separator, name, then suffix when it is not null. */
    public static String buildPath(String dir, String name, String suffix)
    {
        return build(dir, File.separator, name, suffix);
    }

    /** dir, "/", name, then suffix when it is not null. */
    public static String buildUnixPath(String dir, String name, String suffix)
    {
        return build(dir, "/", name, suffix);
    }

    private static String build(String dir, String separator, String name, String suffix)
    {
        StringBuilder sb = new StringBuilder().append(dir).append(separator).append(name);
        if (suffix != null)
        {
            sb.append(suffix);
        }
        return sb.toString();
    }
}
