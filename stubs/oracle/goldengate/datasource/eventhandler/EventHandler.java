/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.datasource.eventhandler;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.GGDataSource;

/** One handler in the host's file-writer chain. */
public abstract class EventHandler
{
    /** The name of the next handler in the chain, or null. */
    protected String childEventHandler;

    public abstract GGDataSource.Status init(DsConfiguration conf);

    public abstract GGDataSource.Status execute(EventState upStreamState, EventState thisState);

    public abstract GGDataSource.Status successCallback(EventState upStreamState, EventState thisState);

    public abstract void failureCallback(EventState upStreamState, EventState thisState);

    public abstract void destroy();
}
