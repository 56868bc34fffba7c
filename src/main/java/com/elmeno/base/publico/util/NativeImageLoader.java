/*
 * Loads local image files and video thumbnails as Bitmaps through one shared instance, trying a
 * memory LRU cache, then a disk LRU cache, then decoding the file. A memory hit returns at once; a
 * miss pushes a task onto a stack and a request queue and starts a polling worker if none runs.
 * The worker pops the newest task and runs it; the task posts the Bitmap to a Handler that invokes
 * the caller's callback, then stores it in both caches. After each task the worker notifies the
 * Handler, which drops the request and stops the worker once no requests remain.
 */
package com.elmeno.base.publico.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import androidx.collection.LruCache;

import com.elmeno.base.R;
import com.elmeno.base.publico.task.ThreadPool;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * 本地图片加载器
 * 内存LRU缓存 + 磁盘LRU缓存
 ***/
public class NativeImageLoader {
    private Context context;
    /**
     * JPEG quality used when bitmaps are written to the disk cache.
     */
    private static final int COMPRESS_QUALITY = 98;
    // 压缩文件格式设置为.jpg, 要使用png就换成PNG
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    // 磁盘缓存条目的索引
    private static final int DISK_CACHE_INDEX = 0;
    // 磁盘缓存大小
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;
    /**
     * Holds the first caller's Context for the life of the process.
     */
    private static NativeImageLoader mInstance = null;
    //创建cache的过程
    private static LruCache<String, Bitmap> mMemoryCache;
    /**
     * Null when the disk cache could not be opened; every disk method checks this and skips disk
     * work.
     */
    private DiskLruCache mDiskCache;

    /**
     * Sent by the worker after a task finishes; the load-completed code is sent by the task itself
     * with the Bitmap.
     */
    private static final int MSG_REQUEST = 0x1;
    private static final int MSG_lOAD_COMPLETED = 0x2;
    //创建线程池
    private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);//1条线程来做
    /**
     * Replaced on each loadNativeImage call; the worker notifies whichever Handler is current,
     * while each task keeps the one made with it.
     */
    Handler mHander;

    /**
     * A stack, so the newest request is decoded first; the worker pops under its lock.
     */
    private Stack<LoadImageTask> mImageQueue = new Stack<LoadImageTask>();

    /**
     * Outstanding requests in arrival order; when it empties, the worker is told to stop.
     */
    private Queue<LoadImageTask> mRequestQueue = new LinkedList<LoadImageTask>();

    /**
     * Volatile because the worker thread reads it while the Handler's thread clears it.
     */
    private volatile boolean isRun = false;

    private NativeImageLoader(Context context) {
        this.context = context;
        //初始化操作
        //获取应用程序的最大内存
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        //缓存大小为最大内存的1/8
        int mCacheSize = maxMemory / 8;
        // Capacity is counted in bytes: one eighth of the max heap, with sizeOf reporting each
        // bitmap's allocation size, so a 256 MB heap gives a 32 MB cache.
        mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getAllocationByteCount(); // 指定每幅图的大小
            }
        };
        initDiskCache(context);
    }

    /**
     * 初始化硬盘缓存
     *
     * @Methods Name initDiskCache
     */
    public void initDiskCache(Context context) {
        File diskCacheDir = getDiskCacheDir(context, "fileManage");
        if (diskCacheDir != null) {
            if (!diskCacheDir.exists()) {
                diskCacheDir.mkdirs();
            }
            try {
                // The app version code, one value per entry and a 10 MB limit are passed to open;
                // on IOException mDiskCache stays null and disk caching is skipped.
                mDiskCache = DiskLruCache.open(diskCacheDir, SystemUtil.getAppVersionCode(context), 1, DISK_CACHE_SIZE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first Context passed in is used; later arguments are ignored.
     */
    public static NativeImageLoader getInstance(Context context) {
        if (mInstance == null) {
            synchronized (NativeImageLoader.class) {
                if (mInstance == null) {
                    mInstance = new NativeImageLoader(context);
                }
            }
        }
        return mInstance;
    }

    public Bitmap loadNativeImage(final String path, final NativeImageCallBack mCallBack) {
        // Image-file request (type 0) with no target size, so the file decodes at full size.
        return loadNativeImage(DISK_CACHE_INDEX, path, null, mCallBack);
    }

    /**
     * 开启后台线程来处理图片
     */
    public void startBgThread() {
        // The worker runs on ThreadPool's default executor and loops until isRun is cleared.
        ThreadPool.getInstance().getDefaultExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    LoadImageTask task = null;
                    if (mImageQueue != null) {
                        synchronized (mImageQueue) {
                            if (mImageQueue.size() > 0) {
                                task = mImageQueue.pop();
                            }
                        }
                    }
                    if (task != null) {
                        // Tasks run synchronously here, so decodes happen one at a time in stack
                        // order.
                        runTask(task);
                        Message message = mHander.obtainMessage(MSG_REQUEST, task);
                        mHander.sendMessage(message);
                    } else {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void runTask(LoadImageTask task) {
        task.run();
    }

    /**
     * 获取图片：先取内存缓存，没有则加入后台加载队列
     *
     * @param type      0: 图片文件, 1: 视频缩略图
     * @param path      文件路径
     * @param point     目标宽高，为null时不压缩
     * @param mCallBack 加载完成回调
     * @return 内存缓存中的图片，没有则返回null
     */
    public Bitmap loadNativeImage(final int type, final String path, final Point point, final NativeImageCallBack mCallBack) {
        Bitmap bitmap = getBitmapFromMemCache(path);
        // A no-argument Handler binds to the calling thread's Looper, so this method must be
        // called on a Looper thread and callbacks come back on it.
        mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_REQUEST: // 一个加载任务已处理
                        LoadImageTask task = (LoadImageTask) msg.obj;
                        // While other requests remain, the same message is posted again, repeating
                        // the check until the queue empties; then isRun is cleared and the worker
                        // exits.
                        mRequestQueue.remove(task);
                        if (mRequestQueue.size() > 0) {
                            mHander.sendMessage(mHander.obtainMessage(MSG_REQUEST, task));
                        } else if (mRequestQueue.size() == 0) {
                            //没有要求加载的图片
                            isRun = false;
                            mHander.removeMessages(MSG_REQUEST);
                        }
                        break;
                    // Sent by a task created with this Handler, so mCallBack and path are those of
                    // that call.
                    case MSG_lOAD_COMPLETED: //发送并获取一张图片完成
                        //又到了主线程
                        mCallBack.onImageLoader((Bitmap) msg.obj, path);
                        break;
                }
            }
        };

        // A memory hit is returned directly and produces no callback.
        if (bitmap == null) {  //直接开启线程去加载图片
            //先进后出，优先加载最新请求的图片
            LoadImageTask task = new LoadImageTask(path, type,mHander, point);
            mImageQueue.push(task);
            mRequestQueue.add(task);
            // Only the first miss starts a worker; later misses just join the stack.
            if (!isRun) {
                isRun = true;
                startBgThread();
            }
        }
        return bitmap;
    }

    /**
     * 将图片缓存到内存和磁盘中
     *
     * @param key   图片路径
     * @param value
     */
    private void addBitmapToCache(String key, Bitmap value) {
        // A null bitmap from a failed decode is not cached, so the next request decodes again.
        if (key != null && value != null) {
            //存储到内存中
            addBitmapToMemCache(key, value);
            //存储到磁盘中
            addBitmapToDiskCache(key, value);
        }
    }

    //存储到内存中
    public void addBitmapToMemCache(String key, Bitmap value) {
        mMemoryCache.put(key, value);
    }

    //存储到磁盘中
    public void addBitmapToDiskCache(String key, Bitmap value) {
        if (mDiskCache == null) {
            return;
        }
        // The path becomes a disk key via SystemUtil.hashKeyForDisk; getBitmapFromDiskCache
        // applies the same transform so lookups match.
        String valuekey = SystemUtil.hashKeyForDisk(key);
        OutputStream outStream = null;
        DiskLruCache.Editor editor = null;
        try {
            DiskLruCache.Snapshot snapshot = mDiskCache.get(valuekey);
            // An existing entry is kept as is; its stream is only closed to release the snapshot.
            if (snapshot == null) {
                editor = mDiskCache.edit(valuekey);
                if (editor != null) {
                    outStream = editor.newOutputStream(DISK_CACHE_INDEX);
                    value.compress(COMPRESS_FORMAT, COMPRESS_QUALITY, outStream);
                    editor.commit();
                    outStream.flush();
                    outStream.close();
                    flush();
                }
            } else {
                snapshot.getInputStream(DISK_CACHE_INDEX).close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Aborting releases the pending edit; the cache directory is recreated in case it was
            // deleted.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException | IllegalStateException ignored) {
                }
            }
            File cacheDir = getDiskCacheDir(context, "fileManage");
            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException | IllegalStateException e) {
            }
        }
    }

    //刷新硬盘缓存
    public void flush() {
        if (mDiskCache == null) {
            return;
        }
        try {
            mDiskCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取应用缓存目录下的磁盘缓存目录
     *
     * @param ctx
     * @param uniqueName
     * @return
     * @Methods Name getDiskCacheDir
     */
    public static File getDiskCacheDir(Context ctx, String uniqueName) {
        // Places the cache under the app's internal cache directory, so ctx must not be null.
        String cachePath = ctx.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    //从缓存中取出
    private Bitmap getBitmapFromMemCache(String key) {
        //从内存当中
        return mMemoryCache.get(key);
    }

    //根据路径 图片的压缩操作
    private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
        // A zero target dimension means decode at full size.
        if(viewHeight==0 || viewWidth ==0){
            return BitmapFactory.decodeFile(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;//只去加载尺寸
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeScale(options, viewWidth, viewHeight);
        // RGB_565 stores 2 bytes per pixel, half of ARGB_8888; resource decodes keep the default
        // config.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;//所有的像素格式进行图片的解析

        return BitmapFactory.decodeFile(path, options);
    }

    //资源 图片的压缩操作
    private Bitmap decodeThumbBitmapForResource(int resId, int viewWidth, int viewHeight) {
        if(viewHeight==0 || viewWidth ==0){
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只去加载尺寸
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        options.inSampleSize = computeScale(options, viewWidth, viewHeight);

        options.inJustDecodeBounds = false;//所有的像素格式进行图片的解析
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * For a 4000x3000 image and a 400x400 target, the width ratio is 10 and the height ratio
     * rounds 7.5 to 8, so 8 is chosen (about 500x375); an image no larger than the target gets 1.
     */
    private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
        int inSampleSize = 1;
        if (viewWidth == 0 || viewHeight == 0) {
            return inSampleSize;
        }
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;
        // 假如Bitmap的宽度或高度大于我们设定图片的View的宽高，则计算缩放比例
        if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
            int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
            int heightScale = Math.round((float) bitmapHeight / (float) viewHeight);
            // 为了保证图片不缩放变形，我们取宽高比例最小的那个
            inSampleSize = widthScale < heightScale ? widthScale : heightScale;
        }
        return inSampleSize;
    }


    // 从磁盘缓存中获取已压缩的图片
    public final Bitmap getBitmapFromDiskCache(String key) {
        if (key == null) {
            return null;
        }
        key = SystemUtil.hashKeyForDisk(key);
        Bitmap bitmap = null;
        FileInputStream inputStream = null;
        DiskLruCache.Snapshot snapShot = null;
        if (mDiskCache != null) {
            try {
                // A missing entry returns null; the finally block has nothing to close.
                snapShot = mDiskCache.get(key);
                if (snapShot == null) {
                    return null;
                }
                // The cast requires the snapshot stream to be a FileInputStream; decoding reads
                // the file through its descriptor.
                inputStream = (FileInputStream) snapShot.getInputStream(DISK_CACHE_INDEX);
                FileDescriptor fd = inputStream.getFD();
                if (fd != null) {
                    bitmap = BitmapFactory.decodeFileDescriptor(fd);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // Out of memory yields null after a GC request.
                System.gc();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }


    //加载图片的任务
    public class LoadImageTask implements Runnable {
        String path;
        int type;
        Handler handler;
        Point point;

        public LoadImageTask(String path, int type, Handler handler, Point point) {
            super();
            this.path = path;
            this.type = type;
            this.handler = handler;
            this.point = point;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            // The disk cache is tried first, so a cached JPEG replaces decoding the original.
            bitmap = getBitmapFromDiskCache(path);

            if (bitmap == null) {
                //从本地中进行图片的获取
                if (type == DISK_CACHE_INDEX) {
                    bitmap = decodeThumbBitmapForFile(path, point == null ? 0 : point.x, point == null ? 0 : point.y);
                } else if (type == 1) {
                    bitmap = SystemUtil.getVideoThumbnail(path);
                    if (bitmap == null) {//如果找缩略图没有找到，取默认资源
                        // When no thumbnail is produced, a bundled placeholder drawable is decoded
                        // at the target size.
                        bitmap = decodeThumbBitmapForResource(R.drawable.friends_sends_pictures_no, point == null ? 0 : point.x, point == null ? 0 : point.y);
                    }
                }
            }
            // Uses the Handler captured at creation, so the result reaches that call's callback.
            Message message = handler.obtainMessage();
            //将加载的bitmap传给回调
            message.obj = bitmap;
            message.what = MSG_lOAD_COMPLETED;
            handler.sendMessage(message);
            // Caching happens after the message is sent, so the callback may run before the bitmap
            // is in the memory cache.
            addBitmapToCache(path, bitmap);
        }
    }

    // 回调
    public interface NativeImageCallBack {
        /**
         * The bitmap may be null when decoding failed or the type is not handled.
         */
        void onImageLoader(Bitmap bitmap, String path);
    }

}
