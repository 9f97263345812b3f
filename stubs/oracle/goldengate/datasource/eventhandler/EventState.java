/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.datasource.eventhandler;

import java.util.Properties;

import oracle.goldengate.datasource.mapping.OperationCountInfo;
import oracle.goldengate.datasource.meta.TableName;

/** What one handler in the chain hands to the next about one data file. */
public class EventState
{
    private TableName tableName;
    private Properties properties;
    private OperationCountInfo operationCountInfo;

    public EventState()
    {
        this(null, new Properties(), null);
    }

    public EventState(TableName tableName, Properties properties, OperationCountInfo operationCountInfo)
    {
        this.tableName = tableName;
        this.properties = properties;
        this.operationCountInfo = operationCountInfo;
    }

    public TableName getTableName()
    {
        return tableName;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public OperationCountInfo getOperationCountInfo()
    {
        return operationCountInfo;
    }

    /** Takes the other state's table name and counts, and a copy of its properties. */
    public void copyEventState(EventState other)
    {
        this.tableName = other.tableName;
        this.operationCountInfo = other.operationCountInfo;
        this.properties = new Properties();
        this.properties.putAll(other.properties);
    }
}
