/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.datasource;

public interface GGDataSource
{
    enum Status
    {
        OK,
        ABEND
    }
}
