/*
 * Runs the OCI Classic event handler outside its host for one table. It loads a properties file,
 * passes each known key to the matching setter and calls init. Then, for each data-file argument,
 * it builds the upstream state a file writer would pass, calls execute and then successCallback or
 * failureCallback, and prints the file with its final status. One handler serves every file, so
 * init must succeed before the first execute, and destroy runs once at the end.
 */
import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.eventhandler.EventState;
import oracle.goldengate.datasource.mapping.OperationCountInfo;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.eventhandler.objectstore.oci.classic.OCIClassicEventHandler;
import oracle.goldengate.util.ConfigException;

/**
 * Does the host framework's part for the OCI Classic event handler: sets it up from a settings
 * file, then hands it each finished data file of one table and finalizes it.
 * Usage: HostExample settings-file schema.table data-file...
 */
public class HostExample
{
    public static void main(String[] args) throws Exception
    {
        // At least a settings file, a table name and one data file are needed. Exit code 2 means
        // bad usage and 1 means bad configuration.
        if (args.length < 3)
        {
            System.err.println("Usage: HostExample settings-file schema.table data-file...");
            System.exit(2);
        }
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0])))
        {
            settings.load(reader);
        }

        // Each settings key is a setter's name without "set", as the host hands them on.
        Map<String, BiConsumer<OCIClassicEventHandler, String>> setters = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so the setters run in the order listed here, with
        // finalizeAction last.
        setters.put("serverURL", OCIClassicEventHandler::setServerURL);
        setters.put("tenantID", OCIClassicEventHandler::setTenantID);
        setters.put("serviceName", OCIClassicEventHandler::setServiceName);
        setters.put("username", OCIClassicEventHandler::setUsername);
        setters.put("password", OCIClassicEventHandler::setPassword);
        setters.put("containerMappingTemplate", OCIClassicEventHandler::setContainerMappingTemplate);
        setters.put("pathMappingTemplate", OCIClassicEventHandler::setPathMappingTemplate);
        setters.put("fileNameMappingTemplate", OCIClassicEventHandler::setFileNameMappingTemplate);
        setters.put("finalizeAction", OCIClassicEventHandler::setFinalizeAction);

        OCIClassicEventHandler handler = new OCIClassicEventHandler();
        try
        {
            // A key missing from the file leaves its setter uncalled, and a key present with an
            // empty value passes "" on. Keys not listed in the map are ignored.
            setters.forEach((key, setter) -> {
                if (settings.containsKey(key))
                {
                    setter.accept(handler, settings.getProperty(key));
                }
            });
            // The setters are inside the try too, because they can throw ConfigException
            // themselves, as the test's "move" case shows. Since ConfigException is unchecked,
            // other failures still propagate out of main.
            handler.init(new DsConfiguration());
        }
        catch (ConfigException e)
        {
            System.err.println(e.getMessage());
            // The program stops before any file is handled, and destroy is never called.
            System.exit(1);
        }

        // The name is split on dots, so "HR.EMPLOYEES" gives schema HR and table EMPLOYEES. A name
        // with no dot gets an empty schema.
        TableName table = new TableName(args[1]);
        for (int i = 2; i < args.length; i++)
        {
            // The path is made absolute so that getParent is not null for a bare name such as
            // "a.csv". Properties.setProperty would reject a null value.
            File file = new File(args[i]).getAbsoluteFile();
            Properties fileProperties = new Properties();
            // No fw.suffix is set, so fw.datafilename must be the whole file name.
            fileProperties.setProperty("fw.datafiledir", file.getParent());
            fileProperties.setProperty("fw.datafilename", file.getName());
            EventState upStreamState = new EventState(table, fileProperties, new OperationCountInfo());
            // The state starts empty. execute fills it with where the object went, and both
            // callbacks read it back.
            EventState thisState = new EventState();

            GGDataSource.Status status = handler.execute(upStreamState, thisState);
            if (status == GGDataSource.Status.OK)
            {
                // The callback's status replaces execute's, so the printed status covers
                // finalization. failureCallback returns nothing, so a failed file prints ABEND.
                status = handler.successCallback(upStreamState, thisState);
            }
            else
            {
                handler.failureCallback(upStreamState, thisState);
            }
            System.out.println(args[i] + " " + status);
        }
        // destroy is not in a finally block, so an exception thrown in the loop skips it.
        handler.destroy();
    }
}
