/*
 * Glide module that tunes image loading. It sets ARGB_8888 decoding and a 104857600-byte (100 ×
 * 1024 × 1024) disk cache in the app's internal cache directory. It sizes the memory cache and
 * bitmap pool from Glide's own calculator, and registerComponents adds nothing.
 */
package com.torvizo.wkcast;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

public class GlideConfigurationModule implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        // 100 MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 104857600));
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultCacheSize = calculator.getMemoryCacheSize();
        int defaultPoolSize = calculator.getBitmapPoolSize();
        // 20% above the calculated defaults
        builder.setMemoryCache(new LruResourceCache((int) (defaultCacheSize * 1.2d)));
        builder.setBitmapPool(new LruBitmapPool((int) (defaultPoolSize * 1.2d)));
    }
}
