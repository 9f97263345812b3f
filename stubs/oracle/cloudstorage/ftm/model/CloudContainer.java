/* Replaces the storage client and service of this name: the store is a local folder (see FileTransferManager). */
package oracle.cloudstorage.ftm.model;

import oracle.cloudstorage.ftm.CloudStorageClass;

public class CloudContainer
{
    private final String name;
    private final CloudStorageClass storageClass;

    public CloudContainer(String name, CloudStorageClass storageClass)
    {
        this.name = name;
        this.storageClass = storageClass;
    }

    @Override
    public String toString()
    {
        return new StringBuilder("CloudContainer [name=").append(name).append(", storageClass=").append(storageClass).append("]").toString();
    }
}
