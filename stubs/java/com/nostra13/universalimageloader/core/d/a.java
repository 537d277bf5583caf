// Stand-in for Universal Image Loader's loading listener under the obfuscated name the code calls
// (core.d.a).
package com.nostra13.universalimageloader.core.d;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * An ImageLoadingListener, as the message views take it.
 */
public interface a extends ImageLoadingListener {
}
