/*
 * Robolectric tests for the folder queries of GalleryViewModel, run against the MediaStore
 * provider that TestSupport registers. images and videos each make a fresh view model, start a
 * load for one relative path, and wait for the first value of the images or videos flow. Only
 * items of the right media type placed directly in the given folder must come back, newest
 * modified first, and an unknown folder gives an empty list.
 */
package gallery

import android.net.Uri
import dalverix.diwali.photo.editor.TestSupport
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GalleryViewModelTest {
    /**
     * The test application's resolver, the one the provider from TestSupport is registered with.
     */
    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    @Before
    fun setUp() = TestSupport.start()

    private fun images(path: String) = GalleryViewModel().run {
        loadImages(resolver, path)
        // withTimeout turns a load that never emits into a failure after 5000 ms instead of a
        // hang.
        runBlocking { withTimeout(5000) { images.first() } }
    }

    private fun videos(path: String) = GalleryViewModel().run {
        loadVideos(resolver, path)
        runBlocking { withTimeout(5000) { videos.first() } }
    }

    @Test
    fun loadImagesKeepsTheFolderNewestFirst() {
        val old = TestSupport.addImage("Pictures/Diwali/", "a.jpg", 0, 100)
        val newest = TestSupport.addImage("Pictures/Diwali/", "b.jpg", 0, 300)
        // The sub-folder picture, the other folder's picture and the video are all left out. Of
        // the rest, b.jpg (300) comes before a.jpg (100).
        TestSupport.addImage("Pictures/Diwali/Sub/", "c.jpg", 0, 400)
        TestSupport.addImage("Pictures/Other/", "d.jpg", 0, 500)
        TestSupport.addVideo("Pictures/Diwali/", "e.mp4", 600)
        assertEquals(listOf(newest, old), images("Pictures/Diwali/"))
        assertEquals(emptyList<Uri>(), images("Pictures/None/"))
    }

    @Test
    fun loadVideosKeepsTheFolderNewestFirst() {
        val old = TestSupport.addVideo("Movies/Diwali/", "a.mp4", 100)
        val newest = TestSupport.addVideo("Movies/Diwali/", "b.mp4", 300)
        TestSupport.addVideo("Movies/Other/", "c.mp4", 400)
        // The picture in the video folder is left out, so only the two matching videos remain, 300
        // before 100.
        TestSupport.addImage("Movies/Diwali/", "d.jpg", 0, 500)
        assertEquals(listOf(newest, old), videos("Movies/Diwali/"))
        assertEquals(emptyList<Uri>(), videos("Movies/None/"))
    }
}
