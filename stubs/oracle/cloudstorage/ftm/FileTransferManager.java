/* Replaces the storage client and service of this name: the store is a local folder, named by a file: service URL. */
package oracle.cloudstorage.ftm;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;

import oracle.cloudstorage.ftm.exception.AuthenticationFailure;
import oracle.cloudstorage.ftm.model.CloudContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Works on one account of a store kept in a local folder: the account is the folder
 * serviceName-identityDomain in the store, a container is a folder in the account, and an object
 * is a file under its container at its whole name, each "/" making a subfolder.
 * Credentials are not checked.
 */
public class FileTransferManager
{
    private static final Logger logger = LoggerFactory.getLogger(FileTransferManager.class);

    private final Path account;

    private FileTransferManager(Path account)
    {
        this.account = account;
    }

    /**
     * The service URL names the store: file:relative/folder or file:///absolute/folder. Any other
     * URL, or a store folder that is not there, fails as a service that can't be reached.
     */
    public static FileTransferManager getDefaultFileTransferManager(FileTransferAuth auth) throws AuthenticationFailure
    {
        String url = auth.getServiceURL();
        try
        {
            Path store = url.startsWith("file:") ? Path.of(url.substring("file:".length())) : null;
            if (store != null && Files.isDirectory(store))
            {
                return new FileTransferManager(Files.createDirectories(store.resolve(auth.getServiceName() + "-" + auth.getIdentityDomain())));
            }
        }
        catch (IOException | InvalidPathException e)
        {
            logger.error("The store folder can't be used.", e);
        }
        throw new AuthenticationFailure(new StringBuilder("The storage service at [").append(url).append("] can't be reached.").toString());
    }

    public boolean containerExists(String name)
    {
        return Files.isDirectory(container(name));
    }

    public CloudContainer createContainer(String name, CloudStorageClass storageClass)
    {
        try
        {
            Files.createDirectory(container(name));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        return new CloudContainer(name, storageClass);
    }

    /** Copies the file's bytes to the object in the background. */
    public TransferTask<TransferResult> uploadAsync(UploadConfig config, String containerName, String objectName, File file)
    {
        return new TransferTask<>(CompletableFuture.supplyAsync(() -> {
            try
            {
                if (!containerExists(containerName))
                {
                    throw new NoSuchFileException(containerName, null, "no such container");
                }
                Path target = object(containerName, objectName);
                Files.createDirectories(target.getParent());
                if (config.isOverwrite())
                {
                    Files.copy(file.toPath(), target, StandardCopyOption.REPLACE_EXISTING);
                }
                else
                {
                    Files.copy(file.toPath(), target);
                }
                return new TransferResult(TransferState.Completed);
            }
            catch (IOException | RuntimeException e)
            {
                logger.error(new StringBuilder("Upload of [").append(file).append("] to [").append(containerName)
                        .append("] as [").append(objectName).append("] failed.").toString(), e);
                return new TransferResult(TransferState.Failed);
            }
        }));
    }

    public boolean objectExists(String containerName, String objectName)
    {
        return Files.isRegularFile(object(containerName, objectName));
    }

    public void deleteObject(String containerName, String objectName)
    {
        try
        {
            Files.delete(object(containerName, objectName));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    private Path container(String name)
    {
        return account.resolve(name);
    }

    /** The object's file; a leading "/" makes a subfolder too, and the name never leads out of its container. */
    private Path object(String containerName, String objectName)
    {
        Path container = container(containerName).normalize();
        Path object = container.resolve(objectName.replaceFirst("^/+", "")).normalize();
        if (!object.startsWith(container) || object.equals(container))
        {
            throw new IllegalArgumentException(new StringBuilder("The object name [").append(objectName)
                    .append("] leads out of container [").append(containerName).append("].").toString());
        }
        return object;
    }
}
