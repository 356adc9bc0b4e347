/*
 * Receives events of a paged photo load: page start, page photos, failure code, and the cached
 * photo list.
 */
package tn.com.hyundai.callback;

import java.util.List;

public interface PhotosLoaderCallback {
    public void onPreLoadingPhotos(int page);

    public void onSuccessLoadingPhotos(List<String> photos, int page);

    public void onFailureLoadingPhotos(int errorCode);

    public void onDoneLoadingCachedPhotos(List<String> cachedPhotos);
}
