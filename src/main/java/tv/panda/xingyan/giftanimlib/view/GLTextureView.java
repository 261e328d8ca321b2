/*
 * Renders with OpenGL ES 2.0 from its own thread onto a non-opaque TextureView. When the surface
 * becomes available, a RenderThread starts with it. The thread sets up an EGL display, an 8-bit
 * RGBA config without depth or stencil, a context and a window surface on the SurfaceTexture, and
 * compiles a two-shader program. It then clears to transparent and draws one triangle from the
 * view's vertex buffer about every 300 ms until the surface is destroyed. The EGL objects are
 * created, used and released only on that thread.
 */
package tv.panda.xingyan.giftanimlib.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

import tv.panda.xingyan.giftanimlib.util.Logger;

public class GLTextureView extends TextureView {
	
    /**
     * One triangle in clip space with three floats per vertex: the apex at (0, 0.5) and the base
     * corners at (-0.5, -0.5) and (0.5, -0.5).
     */
    private final float[] vertices = { 0.0f, 0.5f, 0.0f,
            -0.5f, -0.5f, 0.0f,
            0.5f, -0.5f, 0.0f};
    private FloatBuffer vertexBuffer;
	
	public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public GLTextureView(Context context) {
		this(context, null);
	}

	public GLTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

    private void init() {
        Logger.log("AnimTextureView", "init");
        // Direct buffer of 9 floats times 4 bytes, 36 bytes in native byte order, which GL reads
        // outside the Java heap. The put leaves the position at the end, so it is reset to 0.
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertexBuffer = vbb.asFloatBuffer();
        ((Buffer) vertexBuffer.put(vertices)).position(0);
        // Non-opaque, so areas cleared to transparent show the views behind.
        setOpaque(false);
        setSurfaceTextureListener(new SurfaceListener());
    }

    /**
     * Starts one render thread per available surface and stops it when that surface is destroyed;
     * size changes and updates are only logged.
     */
    private class SurfaceListener implements SurfaceTextureListener {
        /**
         * Thread for the current surface; it is replaced each time a new surface becomes
         * available.
         */
        RenderThread renderThread;
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.log("AnimTextureView", "onSurfaceTextureAvailable");
            renderThread = new RenderThread(surface);
            renderThread.start();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.log("AnimTextureView", "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // quit only sets a flag, so the loop ends after its current sleep, up to 300 ms later.
            // Returning true lets TextureView release the SurfaceTexture; a swap the render thread
            // makes before it stops then only fails.
            Logger.log("AnimTextureView", "onSurfaceTextureDestroyed");
            renderThread.quit();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            Logger.log("AnimTextureView", "onSurfaceTextureUpdated");
        }
    }

    /**
     * Owns the EGL display, context and surface, which are created in initEgl and released in
     * releaseEgl at the end of run.
     */
    private class RenderThread extends Thread {
        private SurfaceTexture texture;

        private int program;

        private EGL10 egl;
        private EGLDisplay display;
        private EGLSurface surface;
        private EGLContext eglContext;
        private GL11 gl;
        /**
         * Volatile, so the flag set by quit on the UI thread is seen by the loop.
         */
        private volatile boolean stopped;

        public RenderThread(SurfaceTexture surface) {
            this.texture = surface;
        }

        public void quit() {
            stopped = true;
        }

        @Override
        public void run() {
        	initEgl();
            // initEgl leaves gl null when the window surface is rejected as a bad native window;
            // run then releases what was created and ends without drawing.
            if (gl == null) {
                releaseEgl();
                return;
            }
            // The attribute location and program are set up once; the loop only re-points the
            // attribute on each frame.
            int position = GLES20.glGetAttribLocation(program, "position");
            checkGlError();
            GLES20.glEnableVertexAttribArray(position);
            checkGlError();
            GLES20.glUseProgram(program);
            checkGlError();

            while (!stopped) {
            	// makeCurrent rebinds only if a different context or surface is current.
            	makeCurrent();
            	((Buffer) vertexBuffer).position(0);
                // glVertexAttribPointer reads from the buffer's current position, so the position
                // is reset to 0 before each call.
                GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
                checkGlError();

                // Alpha 0 clears to fully transparent.
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                checkGlError();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                checkGlError();
                // Three vertices make one triangle; the fragment shader writes red with alpha 0.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 0 + 3);
                tv.panda.live.log.Logger.info("RenderThread", "draw!!");
                checkGlError();

                // A failed swap is logged and the loop goes on.
                if (!egl.eglSwapBuffers(display, surface)) {
                	tv.panda.live.log.Logger.error("RenderThread", "cannot swap buffers!");
                }
                checkEglError();
                
                try {
                    // An interrupt ends the sleep early but does not stop the loop, which checks
                    // only the flag.
                    Thread.sleep(30 * 10);
                } catch (InterruptedException e) {
                }
            }

            tv.panda.live.log.Logger.info("RenderThread", "isInterrupted!!");
            releaseEgl();
        }

        /**
         * Unbinds first so the context and surface can be destroyed, skips a surface that was
         * never created, then terminates the display.
         */
        private void releaseEgl() {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
                egl.eglDestroySurface(display, surface);
            }
            egl.eglDestroyContext(display, eglContext);
            egl.eglTerminate(display);
        }

        /**
         * Compares against what is current on this thread to avoid an eglMakeCurrent call on every
         * frame. It throws if binding fails, which ends the thread.
         */
        private void makeCurrent() {
            if (!eglContext.equals(egl.eglGetCurrentContext())
                    || !surface.equals(egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
                checkEglError();
                if (!egl.eglMakeCurrent(display, surface, surface, eglContext)) {
                    throw new RuntimeException("eglMakeCurrent failed "
                            + GLUtils.getEGLErrorString(egl.eglGetError()));
                }
                checkEglError();
            }
        }

        /**
         * Only logs the error code in hex; drawing continues.
         */
        private void checkEglError() {
            int error = egl.eglGetError();
            if (error != EGL10.EGL_SUCCESS) {
            	tv.panda.live.log.Logger.error("RenderThread", "EGL error = 0x" + Integer.toHexString(error));
            }
        }

        /**
         * Reads the error through the GL11 object of the current context; like checkEglError, it
         * only logs.
         */
        private void checkGlError() {
            int error = gl.glGetError();
            if (error != GL11.GL_NO_ERROR) {
            	tv.panda.live.log.Logger.error("RenderThread", "GL error = 0x" + Integer.toHexString(error));
            }
        }

        /**
         * Returns 0 if either shader fails to compile or no program object is created. On a link
         * failure the log is written and the program deleted.
         */
        private int createProgram(String vertex, String fragment) {
            int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertex);
            if (vertexShader == 0) {
                return 0;
            }
            int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment);
            if (pixelShader == 0) {
                return 0;
            }

            int program = GLES20.glCreateProgram();
            if (program != 0) {
                GLES20.glAttachShader(program, vertexShader);
                checkGlError();
                GLES20.glAttachShader(program, pixelShader);
                checkGlError();
                GLES20.glLinkProgram(program);
                checkGlError();
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                checkGlError();
                if (linkStatus[0] == 0) {
                	tv.panda.live.log.Logger.error("RenderThread", GLES20.glGetProgramInfoLog(program));
                    GLES20.glDeleteProgram(program);
                    checkGlError();
                }
            }
            return program;
        }

        /**
         * Returns the shader id, or 0 when creation or compilation fails; a failed shader is
         * deleted after its log is written.
         */
        private int compileShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            if (shader == 0) {
                return 0;
            }
            GLES20.glShaderSource(shader, source);
            checkGlError();
            GLES20.glCompileShader(shader);
            checkGlError();
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
            	tv.panda.live.log.Logger.error("RenderThread", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
            return shader;
        }

        /**
         * Any EGL failure throws, except a bad native window, which is logged and leaves gl null.
         */
        private void initEgl() {
            egl = (EGL10) EGLContext.getEGL();
            display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY) {
                throw new RuntimeException("eglGetDisplay failed "
                        + GLUtils.getEGLErrorString(egl.eglGetError()));
            }

            int[] version = new int[2];
            if (!egl.eglInitialize(display, version)) {
                throw new RuntimeException("eglInitialize failed "
                        + GLUtils.getEGLErrorString(egl.eglGetError()));
            }

            int[] configAttrs = {
                    0x3040 /* EGL_RENDERABLE_TYPE */, 4 /* EGL_OPENGL_ES2_BIT */,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_STENCIL_SIZE, 0,
                    EGL10.EGL_NONE
            };

            EGLConfig eglConfig = null;
            // Room for one config: the first match reported is used, and no match throws.
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!egl.eglChooseConfig(display, configAttrs, configs, configs.length, numConfigs)) {
                throw new IllegalArgumentException("eglChooseConfig failed " +
                        GLUtils.getEGLErrorString(egl.eglGetError()));
            }
            if (numConfigs[0] > 0) {
                eglConfig = configs[0];
            }
            if (eglConfig == null) {
                throw new RuntimeException("eglConfig not initialized");
            }

            // Requests an ES 2 context, matching the ES 2 renderable type asked for in the config.
            int[] contextAttrs = {
                    0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2,
                    EGL10.EGL_NONE
            };
            eglContext = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttrs);
            checkEglError();

            // Null means no window-surface attributes.
            int[] surfaceAttrs = null;
            surface = egl.eglCreateWindowSurface(display, eglConfig, texture, surfaceAttrs);

            checkEglError();

            if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
                int error = egl.eglGetError();
                if (error == EGL10.EGL_BAD_NATIVE_WINDOW) {
                	tv.panda.live.log.Logger.error("RenderThread", "eglCreateWindowSurface returned EGL10.EGL_BAD_NATIVE_WINDOW");
                	return;
                } else {
                    throw new RuntimeException("eglCreateWindowSurface failed " +
                            GLUtils.getEGLErrorString(error));
                }
            }

            if (!egl.eglMakeCurrent(display, surface, surface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed "
                        + GLUtils.getEGLErrorString(egl.eglGetError()));
            }
            checkEglError();
            // gl is set only once the context is current, so a non-null gl means setup reached
            // this point.
            gl = (GL11) eglContext.getGL();
            checkEglError();

            // Built last because GL calls need the current context. The vertex shader passes the
            // position through, and its w defaults to 1 for three-component input.
            program = createProgram("attribute vec4 position;\n"
                    + "void main () {\n"
                    + "   gl_Position = position;\n"
                    + "}",
                    "precision mediump float;\n"
                    + "void main () {\n"
                    + "   gl_FragColor = vec4(1.0, 0.0, 0.0, 0.0);\n"
                    + "}");
        }

    }
}
