/* Stand-in for the host framework's class of this name: only what the handler calls. */
package oracle.goldengate.datasource.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.goldengate.datasource.meta.TableName;

/**
 * Resolves a template over a table name: ${fullyQualifiedTableName}, ${schemaName} and
 * ${tableName} are replaced, and all other text is kept as it is.
 */
public class TemplateNameMapper
{
    private static final Pattern KEYWORD = Pattern.compile("\\$\\{(fullyQualifiedTableName|schemaName|tableName)\\}");

    /** The template cut into keywords and the literal text between them. */
    private final List<String> parts = new ArrayList<>();

    public void parseTemplate(String template)
    {
        Matcher matcher = KEYWORD.matcher(template);
        int end = 0;
        while (matcher.find())
        {
            parts.add(template.substring(end, matcher.start()));
            parts.add(matcher.group());
            end = matcher.end();
        }
        parts.add(template.substring(end));
        parts.removeIf(String::isEmpty);
    }

    public String performMapping(Object first, Object second, TableName tableName, boolean unused, OperationCountInfo counts)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : parts)
        {
            switch (part)
            {
                case "${fullyQualifiedTableName}":
                    sb.append(tableName.getFullyQualifiedName());
                    break;
                case "${schemaName}":
                    sb.append(tableName.getSchemaName());
                    break;
                case "${tableName}":
                    sb.append(tableName.getShortName());
                    break;
                default:
                    sb.append(part);
                    break;
            }
        }
        return sb.toString();
    }

    /** Appends the parts, keywords as they are and text quoted, such as: "data/" + ${tableName} */
    public void logState(StringBuilder sb)
    {
        for (int i = 0; i < parts.size(); i++)
        {
            String part = parts.get(i);
            sb.append(i > 0 ? " + " : "");
            sb.append(KEYWORD.matcher(part).matches() ? part : "\"" + part + "\"");
        }
    }
}
