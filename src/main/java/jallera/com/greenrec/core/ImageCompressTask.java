/*
 * Compresses one or more image files in sequence through Util.getCompressed and reports the
 * outcome on the main thread. run does the blocking work on whatever thread executes it. It then
 * posts, through a main-looper Handler, either onComplete with every compressed file or onError
 * with the first IOException.
 */
package jallera.com.greenrec.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jallera.com.greenrec.listeners.IImageCompressTaskListener;
import jallera.com.greenrec.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressTask implements Runnable {

    private List<String> originalPaths = new ArrayList<>();
    /**
     * Bound to the main looper at construction, so callbacks reach the UI thread from any thread
     * that runs the task.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private IImageCompressTaskListener mIImageCompressTaskListener;

    private Context mContext;

    /**
     * run fills this and never clears it, so running the same task twice appends a second set of
     * files.
     */
    private List<File> result = new ArrayList<>();

    public ImageCompressTask(Context context, String originalPath, IImageCompressTaskListener iImageCompressTaskListener) {
        originalPaths.add(originalPath);
        mContext = context;
        mIImageCompressTaskListener = iImageCompressTaskListener;
    }

    public ImageCompressTask(Context context, List<String> paths, IImageCompressTaskListener iImageCompressTaskListener) {
        // The caller's list is kept by reference, not copied; an empty list leads to onComplete
        // with an empty result.
        originalPaths = paths;
        mContext = context;
        mIImageCompressTaskListener = iImageCompressTaskListener;
    }

    @Override
    public void run() {
        try {
            for (String path : originalPaths) {
                File f = Util.getCompressed(mContext, path);
                result.add(f);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIImageCompressTaskListener != null) {
                        mIImageCompressTaskListener.onComplete(result);
                    }
                }
            });
        } catch (final IOException ex) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIImageCompressTaskListener != null) {
                        mIImageCompressTaskListener.onError(ex);
                    }
                }
            });
        }
    }
}
