package com.galvalio.mytvonline.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

public class DemoUtil {

    public static HttpDataSource.Factory getHttpDataSourceFactory(Context context) {
        // streams often redirect between http and https
        return new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
    }

    // http(s), local files (recordings) and content URIs
    public static DataSource.Factory getDataSourceFactory(Context context) {
        return new DefaultDataSource.Factory(context.getApplicationContext(), getHttpDataSourceFactory(context));
    }

    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(preferExtensionRenderer
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }
}
