/* Replaces the storage client and service of this name: the store is a local folder (see FileTransferManager). */
package oracle.cloudstorage.ftm;

public enum CloudStorageClass
{
    Standard
}
