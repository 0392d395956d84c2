// Stand-in for javax.microedition.khronos.egl.EGLContext (Android's EGL binding). The platform's
// class hands out a native EGL (com.google.android.gles_jni.EGLImpl), which cannot load on a
// desktop JVM. getEGL here gives an EGL with one display and one GL ES 2.0 capable config that
// answers like a device's: initialize gives version 1.4, choosing a config finds it and reports the
// attributes asked for, and creating contexts and surfaces succeeds. Nothing is drawn.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

import java.util.HashMap;
import java.util.Map;

public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = new BlankEGL();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static final class BlankConfig extends EGLConfig {

        private final Map<Integer, Integer> attributes = new HashMap<>();

        BlankConfig(int[] attribList) {
            if (attribList == null) return;
            // Keeps the key-value pairs up to EGL_NONE, so eglGetConfigAttrib answers with what
            // was asked. With {EGL_RED_SIZE, 8, EGL_NONE}, red size reads 8 and every other
            // attribute reads 0, where the platform reports the config's real values.
            for (int i = 0; i + 1 < attribList.length && attribList[i] != EGL10.EGL_NONE; i += 2) {
                attributes.put(attribList[i], attribList[i + 1]);
            }
        }
    }

    private static final class BlankContext extends EGLContext {

        @Override
        public GL getGL() {
            return null;
        }
    }

    private static final class BlankEGL implements EGL10 {

        private final EGLDisplay display = new EGLDisplay() {
        };
        private EGLContext currentContext = new BlankContext();
        private EGLSurface currentSurface = EGL_NO_SURFACE;

        @Override
        public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
            // Always reports one match, whatever the list asks for, where the platform can report
            // 0.
            if (configs != null && configSize > 0) configs[0] = new BlankConfig(attribList);
            if (numConfig != null) numConfig[0] = 1;
            return true;
        }

        @Override
        public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
            return true;
        }

        @Override
        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) {
            return new BlankContext();
        }

        @Override
        public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) {
            return new EGLSurface() {
            };
        }

        @Override
        public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) {
            return new EGLSurface() {
            };
        }

        @Override
        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) {
            return new EGLSurface() {
            };
        }

        @Override
        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return true;
        }

        @Override
        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        @Override
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            Integer v = config instanceof BlankConfig ? ((BlankConfig) config).attributes.get(attribute) : null;
            value[0] = v != null ? v : 0;
            return true;
        }

        @Override
        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
            return eglChooseConfig(display, null, configs, configSize, numConfig);
        }

        @Override
        public EGLContext eglGetCurrentContext() {
            return currentContext;
        }

        @Override
        public EGLDisplay eglGetCurrentDisplay() {
            return display;
        }

        @Override
        public EGLSurface eglGetCurrentSurface(int readdraw) {
            return currentSurface;
        }

        @Override
        public EGLDisplay eglGetDisplay(Object nativeDisplay) {
            return display;
        }

        @Override
        public int eglGetError() {
            return EGL_SUCCESS;
        }

        @Override
        public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
            if (majorMinor != null && majorMinor.length >= 2) {
                majorMinor[0] = 1;
                majorMinor[1] = 4;
            }
            return true;
        }

        @Override
        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
            currentSurface = draw;
            // Passing EGL_NO_CONTEXT keeps the previous context current, so eglGetCurrentContext
            // never returns EGL_NO_CONTEXT here, unlike the platform, which releases the context.
            if (context != EGL_NO_CONTEXT) currentContext = context;
            return true;
        }

        @Override
        public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
            value[0] = 0;
            return true;
        }

        @Override
        public String eglQueryString(EGLDisplay display, int name) {
            switch (name) {
                case EGL_VENDOR: return "Stand-in";
                case EGL_VERSION: return "1.4";
                default: return "";
            }
        }

        @Override
        public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
            // Every surface attribute, width and height included, reads 0 here, unlike on the
            // platform.
            value[0] = 0;
            return true;
        }

        @Override
        public boolean eglReleaseThread() {
            return true;
        }

        @Override
        public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            return true;
        }

        @Override
        public boolean eglTerminate(EGLDisplay display) {
            return true;
        }

        @Override
        public boolean eglWaitGL() {
            return true;
        }

        @Override
        public boolean eglWaitNative(int engine, Object bindTarget) {
            return true;
        }
    }
}
