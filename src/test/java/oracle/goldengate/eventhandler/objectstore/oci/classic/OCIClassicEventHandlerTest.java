/*
 * Drives the handler through its settings, init, execute and both callbacks, against a store that
 * is a local folder named by a file: URL. Before each test, fresh store and local folders are made
 * under a JUnit temp dir. Each case writes a small CSV into the local folder and points to it
 * through fw.* properties, as the host would. The checks then look for the object file under the
 * store and read the properties that execute writes into the downstream state.
 */
package oracle.goldengate.eventhandler.objectstore.oci.classic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.eventhandler.EventState;
import oracle.goldengate.datasource.mapping.OperationCountInfo;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.util.ConfigException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the handler as the host does: setters, init, execute and the callbacks, on a folder store. */
class OCIClassicEventHandlerTest
{
    /**
     * The uploaded object is compared with these bytes byte for byte.
     */
    private static final byte[] CONTENT = "id,name\n1,Ada\n".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path tmp;

    private Path store;
    private Path local;

    @BeforeEach
    void makeStore() throws IOException
    {
        // Only the store and local subfolders exist, so a sibling such as "missing" makes a store
        // that can't be reached.
        store = Files.createDirectory(tmp.resolve("store"));
        local = Files.createDirectory(tmp.resolve("local"));
    }

    private OCIClassicEventHandler configured(String finalizeAction)
    {
        OCIClassicEventHandler handler = new OCIClassicEventHandler();
        // The store folder must already exist, or init fails; the unreachable case relies on this.
        handler.setServerURL("file:" + store);
        handler.setTenantID("tenant");
        handler.setServiceName("storage");
        handler.setUsername("user");
        handler.setPassword("password");
        // For HR.EMPLOYEES these templates give container HR-files and path data/EMPLOYEES. No
        // file-name template is set.
        handler.setContainerMappingTemplate("${schemaName}-files");
        handler.setPathMappingTemplate("data/${tableName}");
        handler.setFinalizeAction(finalizeAction);
        return handler;
    }

    private OCIClassicEventHandler started(String finalizeAction)
    {
        OCIClassicEventHandler handler = configured(finalizeAction);
        // A bad configuration fails here, before the test body runs.
        assertEquals(GGDataSource.Status.OK, handler.init(new DsConfiguration()));
        return handler;
    }

    /** The upstream state for local/name, with the file written there. */
    private EventState dataFile(String name) throws IOException
    {
        Files.write(local.resolve(name), CONTENT);
        Properties properties = new Properties();
        properties.setProperty("fw.datafiledir", local.toString());
        properties.setProperty("fw.datafilename", name);
        return new EventState(new TableName("HR.EMPLOYEES"), properties, new OperationCountInfo());
    }

    private Path object(String name)
    {
        // storage-tenant is the account folder for service "storage" and tenant "tenant". Below it
        // come the mapped container and path.
        return store.resolve("storage-tenant/HR-files/data/EMPLOYEES").resolve(name);
    }

    @Test
    void initAcceptsFullSettingsAndRejectsBadOnes()
    {
        started("none");

        OCIClassicEventHandler noContainer = configured("none");
        // A missing container template is allowed by the setter and rejected only at init.
        noContainer.setContainerMappingTemplate(null);
        assertThrows(ConfigException.class, () -> noContainer.init(new DsConfiguration()));

        // Since configured only calls setters, "move" must already be rejected by
        // setFinalizeAction.
        assertThrows(ConfigException.class, () -> configured("move"));

        OCIClassicEventHandler unreachable = configured("none");
        unreachable.setServerURL("file:" + tmp.resolve("missing"));
        assertThrows(ConfigException.class, () -> unreachable.init(new DsConfiguration()));
    }

    @Test
    void executeUploadsToMappedContainerAndPath() throws IOException
    {
        OCIClassicEventHandler handler = started("none");
        EventState upStream = dataFile("EMPLOYEES_1.csv");
        // The local file is EMPLOYEES_1.csv, but the name and the suffix arrive apart, so the
        // handler has to join them. The downstream state gets the joined name and no fw.suffix.
        upStream.getProperties().setProperty("fw.datafilename", "EMPLOYEES_1");
        upStream.getProperties().setProperty("fw.suffix", ".csv");
        EventState state = new EventState();

        assertEquals(GGDataSource.Status.OK, handler.execute(upStream, state));

        assertArrayEquals(CONTENT, Files.readAllBytes(object("EMPLOYEES_1.csv")));
        Properties properties = state.getProperties();
        // Downstream, fw.datafiledir holds the object's path in the store, not the local folder.
        assertEquals("data/EMPLOYEES", properties.getProperty("fw.datafiledir"));
        assertEquals("EMPLOYEES_1.csv", properties.getProperty("fw.datafilename"));
        assertEquals("HR-files", properties.getProperty("ociclassic.container"));
        assertEquals("true", properties.getProperty("eh.success"));
        assertNull(properties.getProperty("fw.suffix"));
    }

    @Test
    void executeAbendsForRemoteOrMissingFile() throws IOException
    {
        OCIClassicEventHandler handler = started("none");
        EventState remote = dataFile("EMPLOYEES_1.csv");
        // A location other than local disk makes execute abend, even though the file exists.
        remote.getProperties().setProperty("fw.location", "hdfs");
        assertEquals(GGDataSource.Status.ABEND, handler.execute(remote, new EventState()));

        EventState missing = dataFile("EMPLOYEES_2.csv");
        // The file is deleted after dataFile wrote it, so the properties point to nothing.
        Files.delete(local.resolve("EMPLOYEES_2.csv"));
        assertEquals(GGDataSource.Status.ABEND, handler.execute(missing, new EventState()));
        // Neither abend leaves an object behind.
        assertFalse(Files.exists(object("EMPLOYEES_1.csv")));
        assertFalse(Files.exists(object("EMPLOYEES_2.csv")));
    }

    @Test
    void successCallbackDeletesObjectOnlyForDelete() throws IOException
    {
        // Both runs share the same store and local folder. "delete" runs first and removes the
        // object, so the "none" run uploads it anew.
        for (String action : new String[] {"delete", "none"})
        {
            OCIClassicEventHandler handler = started(action);
            EventState upStream = dataFile("EMPLOYEES_1.csv");
            EventState state = new EventState();
            assertEquals(GGDataSource.Status.OK, handler.execute(upStream, state));
            assertTrue(Files.exists(object("EMPLOYEES_1.csv")));

            assertEquals(GGDataSource.Status.OK, handler.successCallback(upStream, state));
            // The object should remain only for "none"; the action is the failure message.
            assertEquals(action.equals("none"), Files.exists(object("EMPLOYEES_1.csv")), action);
            handler.destroy();
        }
    }

    @Test
    void failureCallbackRemovesOnlyWhatWasUploaded() throws IOException
    {
        OCIClassicEventHandler handler = started("none");
        EventState uploaded = dataFile("EMPLOYEES_1.csv");
        EventState uploadedState = new EventState();
        assertEquals(GGDataSource.Status.OK, handler.execute(uploaded, uploadedState));

        EventState failedState = new EventState();
        // This copy lacks eh.success, as if execute had not finished, so failureCallback must
        // leave the object.
        failedState.copyEventState(uploadedState);
        failedState.getProperties().remove("eh.success");
        handler.failureCallback(uploaded, failedState);
        assertTrue(Files.exists(object("EMPLOYEES_1.csv")));

        // With eh.success still set, failureCallback removes the uploaded object.
        handler.failureCallback(uploaded, uploadedState);
        assertFalse(Files.exists(object("EMPLOYEES_1.csv")));
    }
}
