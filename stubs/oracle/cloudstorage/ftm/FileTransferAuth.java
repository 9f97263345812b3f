/* Replaces the storage client and service of this name: the store is a local folder (see FileTransferManager). */
package oracle.cloudstorage.ftm;

/** What the client is given to reach an account of the storage service. */
public class FileTransferAuth
{
    private final String user;
    private final char[] password;
    private final String serviceName;
    private final String serviceURL;
    private final String identityDomain;

    public FileTransferAuth(String user, char[] password, String serviceName, String serviceURL, String identityDomain)
    {
        this.user = user;
        this.password = password;
        this.serviceName = serviceName;
        this.serviceURL = serviceURL;
        this.identityDomain = identityDomain;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public String getServiceURL()
    {
        return serviceURL;
    }

    public String getIdentityDomain()
    {
        return identityDomain;
    }
}
