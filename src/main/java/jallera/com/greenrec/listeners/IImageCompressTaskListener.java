/*
 * Callbacks for ImageCompressTask, delivered on the main thread.
 */
package jallera.com.greenrec.listeners;

import java.io.File;
import java.util.List;

public interface IImageCompressTaskListener {
    void onComplete(List<File> files);

    void onError(Throwable error);
}
