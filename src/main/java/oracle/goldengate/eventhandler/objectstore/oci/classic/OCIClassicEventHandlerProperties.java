package oracle.goldengate.eventhandler.objectstore.oci.classic;

import oracle.goldengate.datasource.mapping.TemplateNameMapper;
import oracle.goldengate.handler.filewriter.FWFinalizeAction;
import oracle.goldengate.util.ConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the configuration for the OCI Classic handler and builds each template mapper lazily,
 * parsing each template only once.
 */
public class OCIClassicEventHandlerProperties
{
  private static final Logger logger = LoggerFactory.getLogger(OCIClassicEventHandlerProperties.class);

  private String serviceName;
  private String userName;
  private String password;
  private String serviceURL;
  private String tenantID;


  private String pathMappingTemplate = null;
  private TemplateNameMapper pathMapper = null;

  private String fileMappingTemplate = null;
  private TemplateNameMapper fileNameMapper = null;

  private String containerMappingTemplate = null;
  private TemplateNameMapper containerMapper = null;

  private FWFinalizeAction finalizeAction = FWFinalizeAction.ACTION_NONE;

  public OCIClassicEventHandlerProperties()
  {
    // NOOP
  }

  public String getTenantID() {
    return this.tenantID;
  }

  /**
   * Sets the tenant Id to connect to OCI Classic.
   * @param tenantID
   */
  public void setTenantID(String tenantID) {
    this.tenantID = tenantID;
  }

  public String getServiceName() {
    return this.serviceName;
  }

  /**
   * Sets the Service Name to connect to OCI Classic.
   * @param serviceName
   */
  public void setServiceName(String serviceName) {
    this.serviceName = serviceName;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String username) {
    this.userName = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String pwd) {
    this.password = pwd;
  }

  public String getServiceURL() {
    return serviceURL;
  }

  public void setServiceURL(String url){
    this.serviceURL = url;
  }


  /**
   * Sets the template for mapping paths.
   * @param template The path mapping template.
   */
  public void setPathMappingTemplate(String template)
  {
    this.pathMappingTemplate = template;
  }

  /**
   * Gets the current path mapping template.
   * @return String containing the path mapping template.
   */
  public String getPathMappingTemplate()
  {
    return this.pathMappingTemplate;
  }

  /**
   * Gets the path mapper.
   * @return TemplateNameMapper for the path mapping.
   */
  public TemplateNameMapper getPathMapper()
  {
    // The path template is required. An unset or empty template throws on first access, which init
    // forces, and the parsed mapper is cached from then on.
    if (this.pathMapper == null)
    {
      if ( (this.pathMappingTemplate == null) || (this.pathMappingTemplate.isEmpty()) )
      {
        String err = "Configuration exception in OCI Classic  Upload Event Handler.  " +
                "The mapping template to resolve the path in OCI Classic  for uploaded files " +
                "is not configured.";
        logger.error(err);
        throw new ConfigException(err);
      }

      this.pathMapper = new TemplateNameMapper();
      this.pathMapper.parseTemplate(this.pathMappingTemplate);
    }

    return this.pathMapper;
  }

  /**
   * Sets the template for OCI Classic file naming.
   * @param template The OCI Classic file name template.
   */
  public void setFileNameMappingTemplate(String template)
  {
    this.fileMappingTemplate = template;
  }

  /**
   * Gets the file naming template
   * @return File naming template
   */
  public String getFileNameMappingTemplate()
  {
    return this.fileMappingTemplate;
  }

  /**
   * Gets the file name mapper.
   * @return TemplateNameMapper for the file naming.
   */
  public TemplateNameMapper getFileNameMapper()
  {
    // If OCI Classic file naming is not configured, then it is OK for the
    // OCI Classic file name mapper to be null.  In this case the upstream
    // file name is preserved.
    if ( (this.fileNameMapper == null) &&
            (this.fileMappingTemplate != null) &&
            (!this.fileMappingTemplate.isEmpty()) )
    {
      this.fileNameMapper = new TemplateNameMapper();
      this.fileNameMapper.parseTemplate(this.fileMappingTemplate);
    }

    return this.fileNameMapper;
  }

  public void setContainerMappingTemplate(String template) {
    this.containerMappingTemplate = template;
  }

  public String getContainerMappingTemplate()
  {
    return containerMappingTemplate;
  }

  public TemplateNameMapper getContainerMapper()
  {
    // Returns null when the template is unset or empty; the handler's init treats that as a
    // configuration error.
    if ((containerMapper == null) && (containerMappingTemplate != null) &&
            (!containerMappingTemplate.isEmpty()))
    {
      containerMapper = new TemplateNameMapper();
      containerMapper.parseTemplate(containerMappingTemplate);
    }


    return containerMapper;
  }



  /**
   * Sets the finalize action for the OCI Classic  event handler finalizing state.
   * @param action The finalize action
   */
  public void setFinalizeAction(String action)
  {
    // The action is checked at set time, so the stored value is always none or delete. Move,
    // rename and move-rename are known values but unsupported here, and anything else, including
    // null if compareAction accepts it, is rejected.
    if(FWFinalizeAction.ACTION_NONE.compareAction(action))
    {
      this.finalizeAction = FWFinalizeAction.ACTION_NONE;
    }
    else if (FWFinalizeAction.ACTION_DELETE.compareAction(action))
    {
      this.finalizeAction = FWFinalizeAction.ACTION_DELETE;
    }
    else if (FWFinalizeAction.ACTION_MOVE.compareAction(action))
    {
      String err = "The OCI Classic  finalize action of [move] is not supported.  " +
              "Only [none] and [delete] are supported.";
      logger.error(err);
      throw new ConfigException(err);
    }
    else if (FWFinalizeAction.ACTION_RENAME.compareAction(action))
    {
      String err = "The OCI Classic  finalize action of [rename] is not supported.  " +
              "Only [none] and [delete] are supported.";
      logger.error(err);
      throw new ConfigException(err);
    }
    else if (FWFinalizeAction.ACTION_MOVE_RENAME.compareAction(action))
    {
      String err = "The OCI Classic  finalize action of [move-rename] is not supported.  " +
              "Only [none] and [delete] are supported.";
      logger.error(err);
      throw new ConfigException(err);
    }
    else
    {
      String err = new StringBuilder("The OCI Classic  finalize action of [")
              .append(action)
              .append("] is not valid.  Modify the configuration and restart.").toString();
      // Reporting the exact text that was given makes a misspelled action easy to spot in the log.
      logger.error(err);
      throw new ConfigException(err);
    }
  }

  /**
   * Gets the finalize action for the OCI Classic  event handler. Either give a {@link FWFinalizeAction}.ACTION_NONE,
   * or a {@link FWFinalizeAction}.ACTION_DELETE
   * @return The finalize action.
   */
  public FWFinalizeAction getFinalizeAction()
  {
    return this.finalizeAction;
  }

}
