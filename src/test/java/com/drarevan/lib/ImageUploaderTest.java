/*
 * Uploads a bitmap through the uploader singleton and checks on the stub server that both the full
 * image and its thumbnail end up stored, the thumbnail under the path the loader derives.
 */
package com.drarevan.lib;

import static com.fennenia.yoddle.TestServer.server;
import static com.fennenia.yoddle.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    @Test
    public void theThumbnailIsStoredWhereTheLoaderLooksForIt() {
        final StubServer server = server();
        final String path = ImageUploader.getInstance().saveImageToServer(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 7);
        // The thumbnail can land after saveImageToServer returns, so the test polls the stub
        // server for it before asserting anything.
        waitFor(() -> server.image(ImageLoader.getImageThumbnailPath(path)) != null);
        assertNotNull(server.image(path));
        // The thumbnail path is the image path with ".jpg" replaced by "_thumb.jpg", so "a.jpg"
        // becomes "a_thumb.jpg".
        assertEquals(path.replace(".jpg", "_thumb.jpg"), ImageLoader.getImageThumbnailPath(path));
    }
}
