package oracle.eclipse.tools.common.services.project;

/**
 * Handler for exceptions occurring during the 
 * processing of a file listener convenience classes.
 * 
 */
public abstract class ExceptionHandler
{
  /**
   * Handle the exception occurring during the processing of
   * a file listener event.
   *
   * @param exception The exception.
   */
  public abstract void handleException(Throwable exception);
}
