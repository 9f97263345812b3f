/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.datasource.meta;

/** A table's qualified name, such as HR.EMPLOYEES. */
public class TableName
{
    private final String fullyQualifiedName;
    private final String schemaName;
    private final String shortName;

    public TableName(String fullyQualifiedName)
    {
        this.fullyQualifiedName = fullyQualifiedName;
        String[] parts = fullyQualifiedName.split("\\.");
        this.shortName = parts[parts.length - 1];
        this.schemaName = parts.length > 1 ? parts[parts.length - 2] : "";
    }

    public String getFullyQualifiedName()
    {
        return fullyQualifiedName;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public String getShortName()
    {
        return shortName;
    }
}
