/* Replaces the storage client and service of this name: the store is a local folder (see FileTransferManager). */
package oracle.cloudstorage.ftm.exception;

/** The service could not be reached or refused the account. */
public class AuthenticationFailure extends Exception
{
    public AuthenticationFailure(String message)
    {
        super(message);
    }
}
