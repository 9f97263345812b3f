/* Replaces the storage client and service of this name: the store is a local folder (see FileTransferManager). */
package oracle.cloudstorage.ftm;

/** Options for an upload. */
public class UploadConfig
{
    private boolean overwrite;
    private CloudStorageClass storageClass;

    public boolean isOverwrite()
    {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite)
    {
        this.overwrite = overwrite;
    }

    public void setStorageClass(CloudStorageClass storageClass)
    {
        this.storageClass = storageClass;
    }
}
