/* Replaces the storage client and service of this name: the store is a local folder (see FileTransferManager). */
package oracle.cloudstorage.ftm;

/** How one transfer ended. */
public class TransferResult
{
    private final TransferState state;

    TransferResult(TransferState state)
    {
        this.state = state;
    }

    public TransferState getState()
    {
        return state;
    }
}
