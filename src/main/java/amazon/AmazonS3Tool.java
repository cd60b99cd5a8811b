package amazon;

import com.brivivel.android.app.BuildConfig;
import com.brivivel.android.app.dagger.SystemModule;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.UUID;

import rx.Observable;

/**
 * Puts images into the image store and gives back their public URL. The store's base URL is the
 * system property {@code brivivel.images.url}, by default {@code images} under the server URL.
 */
public final class AmazonS3Tool {

    private static final MediaType JPEG = MediaType.parse("image/jpeg");

    private AmazonS3Tool() {
    }

    public static Observable<String> uploadImage(byte[] bytes, OkHttpClient httpClient) {
        final String url = imagesUrl() + UUID.randomUUID() + ".jpg";
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(JPEG, bytes))
                .build();
        return RxUtils.fromOkCall(httpClient.newCall(request))
                .map(response -> {
                    try {
                        response.body().close();
                    } catch (IOException ignored) {
                        // the answer has no content the upload needs
                    }
                    if (!response.isSuccessful()) {
                        throw new RuntimeException("Image upload failed: HTTP " + response.code());
                    }
                    return url;
                });
    }

    private static String imagesUrl() {
        String server = System.getProperty(SystemModule.SERVER_URL_PROPERTY, BuildConfig.SERVER_URL);
        String images = System.getProperty("brivivel.images.url",
                (server.endsWith("/") ? server : server + "/") + "images");
        return images.endsWith("/") ? images : images + "/";
    }
}
