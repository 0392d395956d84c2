/*
 * Unchecked exception that carries only a message and no cause.
 */
package result;

public final class ResultException extends RuntimeException {

   public ResultException(String message) {
      super(message);
   }
}
