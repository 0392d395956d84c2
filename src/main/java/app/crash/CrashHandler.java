/*
 * Forwards exceptions from coroutines to the platform's uncaught-exception pre-handler, and only
 * does so on Android API levels 26 and 27. It finds the static getUncaughtExceptionPreHandler
 * method on Thread by reflection the first time it is needed. It caches that result in a volatile
 * field, so later calls skip the lookup. It hands the exception to that pre-handler only when the
 * call returns a Thread.UncaughtExceptionHandler. On every other API level, handleException does
 * nothing.
 */
package app.crash;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import org.jetbrains.annotations.Nullable;

public final class CrashHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler
{
   // Holds "this" until the lookup has run, then the found method or null
   @Nullable
   private volatile Object _preHandler = this;

   public CrashHandler()
   {
      // Registering under CoroutineExceptionHandler.Key is what lets a coroutine context find this
      // element as its exception handler.
      super(CoroutineExceptionHandler.Key);
   }

   private final Method findPreHandler()
   {
      Object cached = this._preHandler;
      // The instance itself marks "not looked up yet", so a cached null can mean "looked up and
      // not present" without repeating the reflection.
      if (cached != this)
      {
         return (Method) cached;
      }
      else
      {
         Method found = null;

         try
         {
            Method preHandler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // The method is accepted only if it is public and static, because it is later invoked
            // with a null receiver.
            if (Modifier.isPublic(preHandler.getModifiers()) && Modifier.isStatic(preHandler.getModifiers()))
            {
               found = preHandler;
            }
         }
         catch (Throwable ignored)
         {
            // The method is not available on this platform
         }

         this._preHandler = found;
         return found;
      }
   }

   @Override
   public void handleException(CoroutineContext context, Throwable exception)
   {
      // Forward to the platform's uncaught-exception pre-handler on API 26 and 27
      if (android.os.Build.VERSION.SDK_INT >= 26 && android.os.Build.VERSION.SDK_INT < 28)
      {
         Method preHandler = this.findPreHandler();
         Object handler = null;
         Object result;
         if (preHandler != null)
         {
            try
            {
               result = preHandler.invoke(null);
            }
            catch (IllegalAccessException | InvocationTargetException e)
            {
               // Reflection failures during the call are rethrown unchecked rather than swallowed.
               throw new RuntimeException(e);
            }
         }
         else
         {
            result = null;
         }

         // The instanceof test also rejects a null return, which leaves handler null and skips the
         // forwarding.
         if (result instanceof Thread.UncaughtExceptionHandler)
         {
            handler = result;
         }

         Thread.UncaughtExceptionHandler exceptionHandler = (Thread.UncaughtExceptionHandler) handler;
         if (exceptionHandler != null)
         {
            exceptionHandler.uncaughtException(Thread.currentThread(), exception);
         }
      }
   }
}
