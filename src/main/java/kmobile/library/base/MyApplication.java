/*
 * On process start, this Application keeps itself in a static field and sets up Fresco before any
 * activity or service runs. Movix poster fetches and drawee views therefore find the image
 * pipeline ready.
 */
package kmobile.library.base;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.memory.BitmapPoolType;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.PlatformDecoderOptions;

public class MyApplication extends Application {
    /**
     * Null until onCreate runs; it holds the Application itself, which lives as long as the
     * process.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // A Java-only pipeline: buffer memory and the Java transcoder need no native library, and
        // decoded bitmaps are neither taken from nor returned to a pool.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setPoolFactory(new PoolFactory(PoolConfig.newBuilder().setBitmapPoolType(BitmapPoolType.DUMMY).build()));
        builder.experiment().setPlatformDecoderOptions(new PlatformDecoderOptions(true, false));
        // Fresco must be initialized before Movix or any drawee view uses it, and
        // Application.onCreate runs before those.
        Fresco.initialize(this, builder.build());
    }
}
