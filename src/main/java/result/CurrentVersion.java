/*
 * Hands out a new Version of 1, 8, 21 on each call, through a singleton holder.
 */
package result;

final class CurrentVersion {

   public static final CurrentVersion INSTANCE = new CurrentVersion();

   private CurrentVersion() { }

   public static final Version getCurrent() {
      return new Version(1, 8, 21);
   }

}
