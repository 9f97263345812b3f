package oracle.goldengate.eventhandler.objectstore.oci.classic;

import java.io.File;
import java.util.Properties;

import oracle.cloudstorage.ftm.CloudStorageClass;
import oracle.cloudstorage.ftm.FileTransferAuth;
import oracle.cloudstorage.ftm.FileTransferManager;
import oracle.cloudstorage.ftm.TransferResult;
import oracle.cloudstorage.ftm.TransferState;
import oracle.cloudstorage.ftm.TransferTask;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.exception.AuthenticationFailure;
import oracle.cloudstorage.ftm.model.CloudContainer;
import oracle.goldengate.datasource.DsConfiguration;
import oracle.goldengate.datasource.GGDataSource;
import oracle.goldengate.datasource.eventhandler.EventHandler;
import oracle.goldengate.datasource.eventhandler.EventState;
import oracle.goldengate.datasource.mapping.OperationCountInfo;
import oracle.goldengate.datasource.mapping.TemplateNameMapper;
import oracle.goldengate.datasource.meta.TableName;
import oracle.goldengate.handler.filewriter.FWFileUtils;
import oracle.goldengate.handler.filewriter.FWFinalizeAction;
import oracle.goldengate.util.ConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Event handler that uploads a locally written data file to an OCI Classic storage container, then
 * deletes it there on finalization when the finalize action is delete, or on a downstream failure
 * once the upload succeeded.
 */
public class OCIClassicEventHandler extends EventHandler
{
    private static final Logger logger = LoggerFactory.getLogger(OCIClassicEventHandler.class);
    private OCIClassicEventHandlerProperties props = new OCIClassicEventHandlerProperties();

    private  TemplateNameMapper pathMapper;
    private  TemplateNameMapper fileNameMapper;
    private  TemplateNameMapper containerMapper;
    private FileTransferAuth fileTransferAuth;

    private FileTransferManager manager;
    private UploadConfig uploadConfig;


    /*This method is called when the event handler is started.*/
    @Override
    public GGDataSource.Status init(DsConfiguration conf)
    {
        // force initialize the mappers
        pathMapper = props.getPathMapper();
        fileNameMapper = props.getFileNameMapper();
        // A null container mapper means no usable container template; it is rejected further down,
        // after the summary so far has been built.
        containerMapper = props.getContainerMapper();

        StringBuilder sb = new StringBuilder();
        sb.append(System.lineSeparator());
        sb.append("**** Begin OCI Classic Event Handler - Configuration Summary ****");
        sb.append(System.lineSeparator());

        if(childEventHandler != null && !childEventHandler.isEmpty())
        {
            sb.append("  A child event handler named [");
            sb.append(this.childEventHandler);
            sb.append("] has been set.");
        }
        else
        {
            sb.append("  No child event handler is configured.");
        }
        sb.append(System.lineSeparator());

        // Each required setting is checked for null only; an empty string passes this check and
        // reaches the auth object as is.
        if(this.props.getServiceURL() != null) {
            sb.append("  The OCI Classic Service URL is set to [");
            sb.append(this.props.getServiceURL());
            sb.append("].");
            sb.append(System.lineSeparator());
            sb.append(System.lineSeparator());
        } else {
            String str ="The OCI Classic Service URL is a required configuration property and is not set.";
            logger.error(str);
            throw new ConfigException(str);
        }

        if(this.props.getTenantID() != null) {
            sb.append("  The OCI Classic tenant used is [");
            sb.append(this.props.getTenantID());
            sb.append("].");
            sb.append(System.lineSeparator());
        } else {
            String str ="The OCI Classic tenant is a required configuration property and is not set.";
            logger.error(str);
            throw new ConfigException(str);
        }

        if(this.props.getServiceName() != null) {
            sb.append("  The OCI Classic Service Name used is [");
            sb.append(this.props.getServiceName());
            sb.append("].");
            sb.append(System.lineSeparator());
        } else {
            String str ="The OCI Classic Service Name is a required configuration property and is not set.";
            logger.error(str);
            throw new ConfigException(str);
        }

        // Both user name and password must be set, since the password is turned into a char array
        // when the auth object is built.
        if(this.props.getUserName() != null && this.props.getPassword() != null) {
            sb.append("  The OCI Classic User Name and password is set. Username used is [");
            sb.append(this.props.getUserName());
            sb.append("].");
            sb.append(System.lineSeparator());
        } else {
            String str ="The OCI Classic Username and password is a required configuration property and is not set.";
            logger.error(str);
            throw new ConfigException(str);
        }


        sb.append("  The OCI Classic path for uploaded files will be resolved using the mapping template of [");
        sb.append(this.props.getPathMappingTemplate());
        sb.append("] which resolves to [");
        this.pathMapper.logState(sb);
        sb.append("].");
        sb.append(System.lineSeparator());

        if (this.fileNameMapper == null)
        {
            sb.append("  A template to resolve the OCI file name has not been set.  ");
            sb.append("The upstream file name will be used.");
        }
        else
        {
            sb.append("  The OCI Classic file name will be resolved using the mapping template of [");
            sb.append(this.props.getFileNameMappingTemplate());
            sb.append("] which resolves to [");
            this.fileNameMapper.logState(sb);
            sb.append("].");
        }
        sb.append(System.lineSeparator());

        if(this.containerMapper != null) {
            sb.append("  The OCI Classic Container will be resolved using the mapping template of [");
            sb.append(this.props.getContainerMappingTemplate());
            sb.append("] which resolves to [");
            this.containerMapper.logState(sb);
            sb.append("].");
            sb.append(System.lineSeparator());
        } else {
            String str = "The Container is a required configuration property and is not set.";
            logger.error(str);
            throw new ConfigException(str);
        }

        sb.append("  The OCI Classic event handler will take the following actions with data files at finalization.");
        sb.append(System.lineSeparator());

        // Only none and delete can reach this switch, because setFinalizeAction throws on every
        // other value.
        switch (this.props.getFinalizeAction())
        {
            case ACTION_NONE :
                sb.append("    Generated OCI Classic files will be left in place.");
                break;
            case ACTION_DELETE :
                sb.append("    Generated OCI Classic files will be deleted.");
                break;
            default:
                break;
        }

        sb.append(System.lineSeparator());
        sb.append("**** End OCI Classic Event Handler - Configuration Summary ****");
        sb.append(System.lineSeparator());

        logger.info(sb.toString());

        //First create the auth object
        fileTransferAuth = new FileTransferAuth(this.props.getUserName(),this.props.getPassword().toCharArray(),this.props.getServiceName(),this.props.getServiceURL(),this.props.getTenantID());
        //Create a default file transfer manager
        try
        {
            // An authentication failure is rethrown as ConfigException, so a bad credential or
            // proxy stops startup instead of failing on the first upload.
            manager = FileTransferManager.getDefaultFileTransferManager(fileTransferAuth);
        } catch (AuthenticationFailure e) {
            String str = "Error occuired while connecting OCI Classic . Verify the credentials of oci-c and proxy settings if configured.";
            logger.error(str, e);
            throw new ConfigException(str);
        }

        //Set the options for upload: overwrite existing objects and standard type of storage
        uploadConfig = new UploadConfig();
        // Overwrite lets a re-sent file replace an object of the same name in the container
        // instead of failing the upload.
        uploadConfig.setOverwrite(true);
        uploadConfig.setStorageClass(CloudStorageClass.Standard);
        return GGDataSource.Status.OK;
    }

    /*This is the event handler method that is called as an operations are run*/
    @Override
    public GGDataSource.Status execute(EventState upStreamState, EventState thisState)
    {
        GGDataSource.Status status = GGDataSource.Status.OK;

        // All three mappers resolve against the same table name and operation counts, so
        // container, path and file name stay consistent for one file.
        TableName tn = upStreamState.getTableName();
        Properties properties = upStreamState.getProperties();
        OperationCountInfo oci = upStreamState.getOperationCountInfo();

        String containerName =null;
        String ociClassicFileName =null;
        String ociClassicDirName =null;
        String suffix = null;

        // Resolve the container name
        containerName = this.containerMapper.performMapping(null, null, tn, false, oci);

        // Make sure the container exists, creating it if needed
        if (containerExists(containerName)) {
            String srcdirName = properties.getProperty("fw.datafiledir");
            String fileName = properties.getProperty("fw.datafilename");
            suffix = properties.getProperty("fw.suffix");

            // Basic check to make sure the file is local.
            String location = properties.getProperty("fw.location");
            // A non-empty fw.location means the upstream file is not on the local file system; it
            // cannot be read as a local File, so the handler abends before uploading.
            if (location != null && (!location.isEmpty())) {
                StringBuilder sb = new StringBuilder();
                sb.append("The OCI event handler encountered an exception.  The location of file [");
                sb.append(fileName);
                if (suffix != null) {
                    sb.append(suffix);
                }
                sb.append("] in directory [");
                sb.append(srcdirName);
                sb.append("] is [");
                sb.append(location);
                sb.append("].  The location must be the local file system.");
                logger.error(sb.toString());
                return GGDataSource.Status.ABEND;
            }

            //OCI Classic path goes unix style: /mydir/mysubdir/mysubdir2
            ociClassicDirName = this.props.getPathMapper().performMapping(null, null, tn, false, oci);
            //OCI Classic filename goes unix style: myfile.txt
            if (this.props.getFileNameMapper() == null) {
                // If the file name mapping template has not been set, then simply use the upstream file name, suffix included.
                ociClassicFileName = (suffix == null) ? fileName : fileName + suffix;
            } else {
                // Use the mapper to formulate the OCI file name.
                ociClassicFileName = this.props.getFileNameMapper().performMapping(null, null, tn, false, oci);
            }

            String sourceName = FWFileUtils.buildPath(srcdirName, fileName, suffix);
            // The object name always uses forward slashes, whatever the local path separator is;
            // the upstream suffix is left out here because the file name above is already complete.
            String targetName = FWFileUtils.buildUnixPath(ociClassicDirName, ociClassicFileName, null);

            TransferTask<TransferResult> uploadTask = manager.uploadAsync(uploadConfig, containerName, targetName, new File(sourceName));

            logger.info("Waiting for upload task to complete...");
            // Blocks this thread until the async upload ends; any end state other than Completed
            // is treated as a failure.
            TransferResult uploadResult = uploadTask.getResult();

            if(uploadResult.getState() != TransferState.Completed) {
                status = GGDataSource.Status.ABEND;
            }
            logger.info(new StringBuilder("Task completed. State:").append(uploadResult.getState()).toString());
        } else {
            logger.error(new StringBuilder("OCI Classic container with name [ ").append(containerName).append(" ]  does not exist and could not be created.").toString());
            status = GGDataSource.Status.ABEND;
        }

        // Properties are only passed on after a successful upload, so finalization and failure
        // cleanup see the uploaded object and never the local file.
        if (status == GGDataSource.Status.OK)
        {
            // Copy the primary state to this state in preparation for finalization and set the properties.
            thisState.copyEventState(upStreamState);
            Properties outputProperties = thisState.getProperties();

            // Set the output file properties to the OCI directory and file name so that
            // they are available to finalization and to any child handler.
            outputProperties.setProperty("fw.datafiledir", ociClassicDirName);
            // These keys now name the object in the container, not the local file; both callbacks
            // rebuild the object name from them.
            outputProperties.setProperty("fw.datafilename", ociClassicFileName);

            // No suffix is retained since OCI is using that for the target file name.
            if (suffix != null)
            {
                // Removed so that nothing downstream appends the suffix to a name that is already
                // complete.
                outputProperties.remove("fw.suffix");
            }


            // Also properties for OCI Classic to be used to finalize the file.
            outputProperties.setProperty("ociclassic.container", containerName);

            // Success!
            outputProperties.setProperty("eh.success", "true");
        }

        return status;
    }

    /*This is the callback event handler method that is called after the downstream event handler, or a prior event handler in
    a chain, has completed successsfully.  In this case it is finalize the data file.*/
    @Override
    public GGDataSource.Status successCallback(EventState upStreamState, EventState thisState)
    {
        GGDataSource.Status status = GGDataSource.Status.OK;

        // With action none the uploaded object is kept and nothing is contacted here.
        if (props.getFinalizeAction() == FWFinalizeAction.ACTION_DELETE)
        {
            Properties properties = thisState.getProperties();

            // Get the storage container and OCI Classic file information from properties.
            String container = properties.getProperty("ociclassic.container");
            String dir = properties.getProperty("fw.datafiledir");
            String fileName = properties.getProperty("fw.datafilename");
            if(logger.isDebugEnabled())
                logger.debug(new StringBuilder("OCI Classic  event handler successful finalize action, removing file [")
                        .append(fileName).append("] in directory [").append(dir).append("].").toString());

            // Remove the file
            status = deleteContainerObjects(container, dir + "/" + fileName);
        }

        return status;
    }

    // This is the callback event handler method that is called after the downstream event handler, or a prior event handler in
    // a chain, failed.  In this case the uploaded file is removed.
    @Override
    public void failureCallback(EventState upStreamState, EventState thisState)
    {
        // OCI only cleans up if previous success.
        Properties properties = thisState.getProperties();
        // Cleans up only when execute reached the point where eh.success was set; if the upload
        // never completed there is nothing to delete.
        if (properties != null)
        {
            String success = properties.getProperty("eh.success");
            if ((success != null) && (success.equals("true")) )
            {
                // Get the storage container and file information from properties.
                String container = properties.getProperty("ociclassic.container");
                String dir = properties.getProperty("fw.datafiledir");
                String fileName = properties.getProperty("fw.datafilename");

                // Remove the file using OCI Classic Api
                logger.warn(new StringBuilder("OCI event handler failure finalize action, removing OCI file [")
                        .append(fileName).append("] in directory [").append(dir).append("].").toString());

                deleteContainerObjects(container, dir + "/" + fileName);
            }
        }
    }

    /*
     * This method is called when the Event Handler is being unloaded.
     */
    @Override
    public void destroy()
    {
        // Drops the references to the transfer objects; this handler makes no other close or
        // shutdown call.
        this.fileTransferAuth = null;
        this.manager = null;
        this.uploadConfig = null;
    }

    /**
     * The setters only store values; they are checked in init, except for the finalize action,
     * which is checked as soon as it is set.
     */
    public void setTenantID(String tenantID) {
        props.setTenantID(tenantID);
    }

    public void setServiceName(String serviceName) {
        props.setServiceName(serviceName);
    }

    public void setServerURL(String serverURL)
    {
        props.setServiceURL(serverURL);
    }

    public void setUsername(String username)
    {
        props.setUserName(username);
    }

    public void setPassword(String password)
    {
        props.setPassword(password);
    }

    /*Setter to configure the path mapping template for where files are to be uploaded*/
    public void setPathMappingTemplate(String template)
    {
        props.setPathMappingTemplate(template);
    }

    public void setFileNameMappingTemplate(String template)
    {
        props.setFileNameMappingTemplate(template);
    }

    public void setContainerMappingTemplate(String template) {
        props.setContainerMappingTemplate(template);
    }

    public void setFinalizeAction(String action)
    {
        props.setFinalizeAction(action);
    }

    /**
     * Deletes one object. A missing container or object is logged and still returns OK; only an
     * exception from the transfer manager returns ABEND.
     */
    private GGDataSource.Status deleteContainerObjects(String containerName, String objectName) {

        try {
            if(manager.containerExists(containerName) && manager.objectExists(containerName, objectName)) {
                manager.deleteObject(containerName,objectName);
            } else {
                logger.error(new StringBuilder("Container with name ").append(containerName).append(" or Object with name ").append(objectName).append("is not available to delete in OCI.").toString());
            }

        }catch (Exception ex) {
            logger.error("Error occuried while deleting the container.",  ex);
            return GGDataSource.Status.ABEND;
        }
        return GGDataSource.Status.OK;
    }

    /*synchronizes container existence across threads in a way
     *that ensures only one thread creates a container if it
     *doesn't already exist. */
    private synchronized boolean containerExists(String containerName)
    {
        boolean isContainerExists = manager.containerExists(containerName);
        if (!isContainerExists) {
            try {
                CloudContainer cloudContainer = manager.createContainer(containerName, CloudStorageClass.Standard);
                isContainerExists = true;
                logger.info(new StringBuilder("After container ").append(containerName).append(" creation: containerExists() result:").append(isContainerExists).append(" details are ").append(cloudContainer.toString()).toString());
            } catch (Exception ex) {
                isContainerExists = false;
                logger.error(new StringBuilder("Failed to create the container with name [ ").append(containerName).append(" ] , due to error ").toString(), ex);
            }
        }
        return isContainerExists;
    }

}
