/* Replaces the storage client and service of this name: the store is a local folder (see FileTransferManager). */
package oracle.cloudstorage.ftm;

import java.util.concurrent.CompletableFuture;

/** A transfer that runs in the background. */
public class TransferTask<T>
{
    private final CompletableFuture<T> future;

    TransferTask(CompletableFuture<T> future)
    {
        this.future = future;
    }

    /** Waits for the transfer to end and returns how it ended. */
    public T getResult()
    {
        return future.join();
    }
}
