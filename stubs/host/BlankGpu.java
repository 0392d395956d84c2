// Stand-in for the device's GPU (OpenGL ES 2.0 through android.opengl.GLES20 and the GL10 the GL
// thread hands to the renderer), which a desktop JVM under Robolectric does not have. gl10() and
// gl20() answer like a GPU and draw nothing: the version string is "OpenGL ES 2.0", shaders compile
// and programs link (their logs are empty and every other shader or program query gives 0, so no
// active attributes or uniforms are listed), names from glGen*/glCreate* count up from 1, integer
// limits are 4096, bindings 0, the active texture unit is 0, the viewport is the last one set, framebuffers are complete and there
// is never an error. Every other call does nothing and returns 0, false or "".
package host;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class BlankGpu implements InvocationHandler {

    private static final int GL_FRAMEBUFFER_COMPLETE = 0x8CD5;
    private static final int LIMIT = 4096;

    private int lastName = 0;
    private final int[] viewport = new int[4];

    private BlankGpu() {
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(BlankGpu.class.getClassLoader(), new Class<?>[] {GL10.class}, new BlankGpu());
    }

    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(BlankGpu.class.getClassLoader(), new Class<?>[] {GL20.class}, new BlankGpu());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "toString":
                return "BlankGpu";
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "glGetString":
                return string((Integer) args[0]);
            case "glGetShaderiv":
            case "glGetProgramiv": {
                int pname = (Integer) args[1];
                put((IntBuffer) args[2], 0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            case "glGetIntegerv": {
                int pname = (Integer) args[0];
                IntBuffer params = (IntBuffer) args[1];
                if (pname == GL20.GL_VIEWPORT) {
                    for (int i = 0; i < 4; i++) put(params, i, viewport[i]);
                } else if (pname == GL20.GL_ACTIVE_TEXTURE) {
                    put(params, 0, GL20.GL_TEXTURE0);
                } else {
                    put(params, 0, isBinding(pname) ? 0 : LIMIT);
                }
                return null;
            }
            case "glViewport":
                for (int i = 0; i < 4; i++) viewport[i] = (Integer) args[i];
                return null;
            case "glGenBuffer":
            case "glGenTexture":
            case "glGenFramebuffer":
            case "glGenRenderbuffer":
            case "glCreateShader":
            case "glCreateProgram":
                return ++lastName;
            case "glGenBuffers":
            case "glGenTextures":
            case "glGenFramebuffers":
            case "glGenRenderbuffers": {
                int n = (Integer) args[0];
                IntBuffer names = (IntBuffer) args[1];
                for (int i = 0; i < n; i++) put(names, i, ++lastName);
                return null;
            }
            case "glCheckFramebufferStatus":
                return GL_FRAMEBUFFER_COMPLETE;
            default:
                return empty(method.getReturnType());
        }
    }

    private static String string(int name) {
        switch (name) {
            case GL20.GL_VERSION: return "OpenGL ES 2.0";
            case GL20.GL_VENDOR: return "Stand-in";
            case GL20.GL_RENDERER: return "Blank GPU";
            case GL20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            default: return "";
        }
    }

    /** Bindings name the object in use; at the start that is the default one, 0. */
    private static boolean isBinding(int pname) {
        switch (pname) {
            case GL20.GL_FRAMEBUFFER_BINDING:
            case GL20.GL_RENDERBUFFER_BINDING:
            case GL20.GL_TEXTURE_BINDING_2D:
            case GL20.GL_TEXTURE_BINDING_CUBE_MAP:
            case GL20.GL_ARRAY_BUFFER_BINDING:
            case GL20.GL_ELEMENT_ARRAY_BUFFER_BINDING:
            case GL20.GL_CURRENT_PROGRAM:
                return true;
            default:
                return false;
        }
    }

    /** Writes from the buffer's position on without moving it, as the native calls do. */
    private static void put(IntBuffer buffer, int offset, int value) {
        if (buffer != null && buffer.position() + offset < buffer.limit()) buffer.put(buffer.position() + offset, value);
    }

    private static Object empty(Class<?> type) {
        if (type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == String.class) return "";
        return null;
    }
}
