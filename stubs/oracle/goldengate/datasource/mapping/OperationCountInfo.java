/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.datasource.mapping;

/** Operation counts that the host hands through to the mappers. */
public class OperationCountInfo
{
}
