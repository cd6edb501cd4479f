package com.pelmetec.player

import android.app.Application
import android.graphics.Bitmap
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache

/**
 * App-wide Coil image loader: disk cache capped at 50 MB, memory cache at
 * 25 % of available memory.
 *
 * The disk cache directory lives under the app's cache directory so the OS
 * may reclaim it when storage runs low.
 */
class CandleApplication : Application(), ImageLoaderFactory {
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache {
            MemoryCache.Builder(this)
                .maxSizePercent(0.25)
                .build()
        }
        .diskCache {
            DiskCache.Builder()
                .directory(cacheDir.resolve("image_cache"))
                .maxSizeBytes(50L * 1024 * 1024)   // 50 MB
                .build()
        }
        .allowHardware(true)
        .bitmapConfig(Bitmap.Config.RGB_565)   // half the memory of ARGB_8888
        .crossfade(false)
        .respectCacheHeaders(false)
        .build()
}
