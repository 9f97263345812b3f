/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.datasource;

/** The configuration that the host hands to init; the handler reads nothing from it. */
public class DsConfiguration
{
}
