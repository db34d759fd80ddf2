package gallery

import android.net.Uri
import dalverix.diwali.photo.editor.TestSupport
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.SharedFlow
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
    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    private val viewModel = GalleryViewModel()

    @Before
    fun setUp() = TestSupport.start()

    private fun next(flow: SharedFlow<List<Uri>>, load: () -> Unit): List<Uri> = runBlocking {
        val result = async(start = CoroutineStart.UNDISPATCHED) { flow.first() }
        load()
        withTimeout(5000) { result.await() }
    }

    @Test
    fun loadImagesKeepsTheFolderNewestFirst() {
        val old = TestSupport.addImage("Pictures/Diwali/", "a.jpg", 0, 100)
        val newest = TestSupport.addImage("Pictures/Diwali/", "b.jpg", 0, 300)
        TestSupport.addImage("Pictures/Diwali/Sub/", "c.jpg", 0, 400)
        TestSupport.addImage("Pictures/Other/", "d.jpg", 0, 500)
        TestSupport.addVideo("Pictures/Diwali/", "e.mp4", 600)
        assertEquals(listOf(newest, old), next(viewModel.images) { viewModel.loadImages(resolver, "Pictures/Diwali/") })
        assertEquals(emptyList<Uri>(), next(viewModel.images) { viewModel.loadImages(resolver, "Pictures/None/") })
    }

    @Test
    fun loadVideosKeepsTheFolderNewestFirst() {
        val old = TestSupport.addVideo("Movies/Diwali/", "a.mp4", 100)
        val newest = TestSupport.addVideo("Movies/Diwali/", "b.mp4", 300)
        TestSupport.addVideo("Movies/Other/", "c.mp4", 400)
        TestSupport.addImage("Movies/Diwali/", "d.jpg", 0, 500)
        assertEquals(listOf(newest, old), next(viewModel.videos) { viewModel.loadVideos(resolver, "Movies/Diwali/") })
        assertEquals(emptyList<Uri>(), next(viewModel.videos) { viewModel.loadVideos(resolver, "Movies/None/") })
    }
}
