/*
 * Shows a three-column grid of images or videos from one directory, once storage and media-read
 * permissions are held. onCreate reads the launch extras, starts collecting the matching view
 * model flow, registers the result and permission launchers, sets up the grid and then calls
 * checkPermissions. That method either asks for the missing permissions or calls loadMedia. Each
 * list the flow emits is submitted to the adapter, whose commit callback switches between the grid
 * and the empty view and refreshes the ad banner. Tapping an item opens a preview with the whole
 * current list, and an OK result from the preview reloads the media.
 */
package `in`.melnorix.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.gms.ads.AdSize
import gallery.GalleryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import core.AdBannerFactory
import core.MediaType
import adapter.MediaAdapter
import databinding.ActivityGalleryBinding
import util.ViewUtils
import logging.Logger

class GalleryActivity : AppCompatActivity() {

    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Set only by openAppSettings and cleared in onResume, so the permission check repeats once
     * per trip to the settings screen, not on every resume.
     */
    private var returnedFromSettings = false
    /**
     * These three flags hold the last known grant state; checkPermissions overwrites all three
     * from the system, while the dialog callback changes only those present in its result map.
     */
    private var readStoragePermitted = false
    private var writeStoragePermitted = false
    private var readMediaPermitted = false
    private lateinit var permissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var mediaType: MediaType
    /**
     * Kept with a trailing slash: "/sdcard/Pictures" becomes "/sdcard/Pictures/", while a value
     * already ending in "/" or a missing extra (null) stays as it is.
     */
    private var dirPath: String? = null
    /**
     * Both ad ids are forwarded to the preview activities and read by showAdBanner, where null or
     * blank means absent.
     */
    private var adManagerAdId: String? = null
    private var adMobAdId: String? = null
    private lateinit var imageAdapter: MediaAdapter
    private lateinit var binding: ActivityGalleryBinding
    private val viewModel: GalleryViewModel by viewModels()

    /**
     * Receives the adapter position of the tapped item and starts the preview through
     * resultLauncher, so an OK result leads to loadMedia. The current list is copied into an
     * ArrayList because putParcelableArrayListExtra takes that type.
     */
    private val openMediaCallback: (Int) -> Unit = { index ->
        val intent: Intent = when (mediaType) {
            MediaType.IMAGE -> {
                Intent(
                    applicationContext,
                    ImagePreviewActivity::class.java
                )
            }
            MediaType.VIDEO -> {
                Intent(
                    applicationContext,
                    VideoPreviewActivity::class.java
                )
            }
            else -> {
                // A media type other than IMAGE or VIDEO ends the tap with this exception instead
                // of opening a preview.
                throw IllegalArgumentException("Media type not provided")
            }
        }
        intent
            .putExtra("index", index)
            .putParcelableArrayListExtra(
                "data",
                ArrayList(imageAdapter.currentList)
            )
            .putExtra(BUNDLE_PARAM_AD_MANAGER_AD_ID, adManagerAdId)
            .putExtra(BUNDLE_PARAM_AD_MOB_AD_ID, adMobAdId)
            .let { resultLauncher.launch(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.appBar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intent?.let { i ->
            dirPath = i.getStringExtra(BUNDLE_PARAM_DIR_PATH).run { if (this?.endsWith("/") == false) "$this/" else this }
            // Throws if the extra is absent or not a MediaType, so callers must always supply it.
            // createGalleryIntent always sets IMAGE.
            mediaType = i.getSerializableExtra(BUNDLE_PARAM_MEDIA_TYPE) as MediaType
            adManagerAdId = i.getStringExtra(BUNDLE_PARAM_AD_MANAGER_AD_ID)
            adMobAdId = i.getStringExtra(BUNDLE_PARAM_AD_MOB_AD_ID)
        }
        // Only the flow matching mediaType is collected; any other type collects nothing, so the
        // grid stays empty.
        when (mediaType) {
            MediaType.VIDEO -> {
                observeVideo()
            }
            MediaType.IMAGE -> {
                observeImage()
            }
            else -> {}
        }
        // Both launchers are registered inside onCreate because the Activity Result API requires
        // registration before the activity starts; checkPermissions at the end of onCreate needs
        // permissionLauncher to exist already.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                loadMedia()
            }
        }
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, @JvmSuppressWildcards Boolean> ->
                readStoragePermitted = permissions[PERMISSION_READ_EXTERNAL_STORAGE] ?: readStoragePermitted
                writeStoragePermitted = permissions[PERMISSION_WRITE_EXTERNAL_STORAGE] ?: writeStoragePermitted
                readMediaPermitted = permissions[PERMISSION_READ_MEDIA_IMAGES] ?: readMediaPermitted
                // All three flags must be true to load. For example, read and write granted but
                // READ_MEDIA_IMAGES denied shows the explanation panel with a settings button
                // instead of loading.
                if (!(readStoragePermitted && writeStoragePermitted && readMediaPermitted)) {
                    ViewUtils.hide(binding.progressBar)
                    ViewUtils.show(binding.permissionDescriptionView.root)
                    binding.permissionDescriptionView.settingsButton.setOnClickListener { v: View? -> openAppSettings(v) }
                } else {
                    // Only with access: the loaded list would hide the permission explanation.
                    loadMedia()
                }
            }
        // The grid has three columns; setHasFixedSize tells RecyclerView that item changes do not
        // change the view's own size.
        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(applicationContext, 3)
        }
        // The differ compares items as Uris through UriDiffCallback and works out list changes off
        // the main thread before submitList applies them.
        val config = AsyncDifferConfig.Builder(UriDiffCallback()).build()
        // Built after mediaType is read so the adapter knows what it shows. It must exist before
        // checkPermissions, since loaded lists are submitted to it.
        imageAdapter = MediaAdapter(mediaType, config, openMediaCallback)
        binding.recyclerView.adapter = imageAdapter
        checkPermissions()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow closes the screen; the super call still supplies the return
        // value.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (returnedFromSettings) {
            // Cleared before the check so a later resume without another settings visit does not
            // check again.
            returnedFromSettings = false
            checkPermissions()
        }
    }

    /**
     * Converts the window width from pixels to dp, because the adaptive banner size takes a dp
     * width. For example, 1080 px at density 2.75 gives 392.7, truncated by toInt to 392 dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val adWidthPixels = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            bounds.width()
        } else {
            val metrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(metrics)
            metrics.widthPixels
        }
        val density = resources.displayMetrics.density
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun showAdBanner() {
        // Clearing first means repeated calls after each list commit never stack banners, and an
        // empty list leaves the container empty.
        binding.adContainer.removeAllViews()
        if (imageAdapter.currentList.isEmpty()) {
            return
        }
        // takeIf turns a blank id such as "  " into null, so it counts the same as a missing one.
        val adMgOrNull = adManagerAdId?.takeIf { !it.isNullOrBlank() }
        val adMbOrNull = adMobAdId?.takeIf { !it.isNullOrBlank() }
        // The Ad Manager id wins when both are present; the AdMob id is used only without it, and
        // with neither no banner is added.
        val adView = when {
            adMgOrNull != null -> {
                AdBannerFactory.createAdManagerBanner(
                    applicationContext,
                    adId = adMgOrNull,
                    adSize = getAdSize(),
                )
            }
            adMbOrNull != null -> {
                AdBannerFactory.createAdMobBanner(
                    applicationContext,
                    adId = adMbOrNull,
                    adSize = getAdSize(),
                )
            }
            else -> {
                null
            }
        }
        adView?.let { binding.adContainer.addView(it) }
    }

    private fun loadMedia() {
        // The collectors hide this progress bar when the next list arrives; for an unsupported
        // type no load is requested, so it is hidden again at once.
        ViewUtils.show(binding.progressBar)
        when (mediaType) {
            MediaType.VIDEO -> viewModel.loadVideos(contentResolver, dirPath)
            MediaType.IMAGE -> viewModel.loadImages(contentResolver, dirPath)
            else -> ViewUtils.hide(binding.progressBar)
        }
    }

    private fun observeImage() {
        // repeatOnLifecycle collects only while the activity is at least STARTED, cancelling on
        // stop and restarting on start. Each restart may deliver a list again, and the banner is
        // rebuilt then.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.images.collect {
                    // Keeps the view and adapter calls on the main thread whichever dispatcher the
                    // flow emits on.
                    withContext(Dispatchers.Main) {
                        ViewUtils.hide(binding.progressBar)
                        Logger.log(
                            TAG,
                            "Collect list with size ${it.size}"
                        )
                        // The callback runs after the differ has applied the new list, so
                        // currentList here already reflects it when choosing between the grid and
                        // the empty view.
                        imageAdapter.submitList(it) {
                            if (imageAdapter.currentList.isNotEmpty()) {
                                showListContent()
                            } else {
                                showEmptyContent()
                            }
                            showAdBanner()
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors observeImage for viewModel.videos; onCreate starts at most one of the two.
     */
    private fun observeVideo() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.videos.collect {
                    withContext(Dispatchers.Main) {
                        ViewUtils.hide(binding.progressBar)
                        Logger.log(
                            TAG,
                            "Collect list with size ${it.size}"
                        )
                        imageAdapter.submitList(it) {
                            if (imageAdapter.currentList.isNotEmpty()) {
                                showListContent()
                            } else {
                                showEmptyContent()
                            }
                            showAdBanner()
                        }
                    }
                }
            }
        }
    }

    private fun openAppSettings(view: View?) {
        // Set before leaving so that onResume re-checks permissions when the user comes back from
        // the settings screen.
        returnedFromSettings = true
        startActivity(
            Intent(
                ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
        )
    }

    private fun showListContent() {
        // Both this and showEmptyContent hide the permission explanation, so a list that arrives
        // after a grant replaces it.
        ViewUtils.show(binding.recyclerView)
        ViewUtils.hide(binding.permissionDescriptionView.root)
        ViewUtils.hide(binding.emptyView.root)
    }

    private fun showEmptyContent() {
        ViewUtils.hide(binding.recyclerView)
        ViewUtils.hide(binding.permissionDescriptionView.root)
        ViewUtils.show(binding.emptyView.root)
    }

    /**
     * Reads the current grant state of the three permissions into the fields and requests only the
     * missing ones in a single dialog, loading directly when none is missing. On API 30 and above
     * write access counts as granted, so at most the read and media permissions are requested.
     */
    private fun checkPermissions() {
        val readStoragePermitted =
            ContextCompat.checkSelfPermission(applicationContext, PERMISSION_READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        val readMediaPermitted =
            ContextCompat.checkSelfPermission(applicationContext, PERMISSION_READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
        val writeStoragePermitted =
            ContextCompat.checkSelfPermission(applicationContext, PERMISSION_WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        this@GalleryActivity.readStoragePermitted = readStoragePermitted
        this@GalleryActivity.readMediaPermitted = readMediaPermitted
        // Write access is treated as granted on Android 11 and above.
        this@GalleryActivity.writeStoragePermitted = writeStoragePermitted
        // Missing permissions are added in the order write, media, read; an empty list means
        // everything is held.
        val toGrant = ArrayList<String>()
        if (!writeStoragePermitted) {
            toGrant.add(PERMISSION_WRITE_EXTERNAL_STORAGE)
        }
        if (!readMediaPermitted) {
            toGrant.add(PERMISSION_READ_MEDIA_IMAGES)
        }
        if (!readStoragePermitted) {
            toGrant.add(PERMISSION_READ_EXTERNAL_STORAGE)
        }
        if (toGrant.isNotEmpty()) {
            permissionLauncher.launch(toGrant.toTypedArray())
        } else {
            loadMedia()
        }
    }

    /**
     * Two Uris count as the same item, with the same content, exactly when compareTo returns 0. A
     * changed Uri is therefore treated as a removal plus an insertion, never as an in-place
     * update.
     */
    class UriDiffCallback : DiffUtil.ItemCallback<Uri>() {

        override fun areItemsTheSame(oldItem: Uri, newItem: Uri): Boolean {
            return oldItem.compareTo(newItem) == 0
        }

        override fun areContentsTheSame(oldItem: Uri, newItem: Uri): Boolean {
            return oldItem.compareTo(newItem) == 0
        }
    }

    companion object {
        private const val TAG = "GalleryActivity"

        /**
         * These keys are shared by createGalleryIntent, onCreate and the extras passed to the
         * preview activities.
         */
        private const val BUNDLE_PARAM_DIR_PATH = "dir_path"
        private const val BUNDLE_PARAM_MEDIA_TYPE = "media_type"
        private const val BUNDLE_PARAM_AD_MANAGER_AD_ID = "ad_manager_ad_id"
        private const val BUNDLE_PARAM_AD_MOB_AD_ID = "ad_mob_ad_id"

        private const val PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
        private const val PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
        private const val PERMISSION_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"

        /**
         * Builds the intent whose extras onCreate reads. dirPath need not end in "/" because
         * onCreate appends one, and null ad ids mean no banner is shown.
         */
        @JvmStatic
        fun createGalleryIntent(
            context: Context,
            dirPath: String,
            adManagerAdId: String?,
            adMobAdId: String?,
        ): Intent {
            return Intent(context, GalleryActivity::class.java)
                .putExtra(BUNDLE_PARAM_DIR_PATH, dirPath)
                .putExtra(BUNDLE_PARAM_MEDIA_TYPE, MediaType.IMAGE)
                .putExtra(BUNDLE_PARAM_AD_MANAGER_AD_ID, adManagerAdId)
                .putExtra(BUNDLE_PARAM_AD_MOB_AD_ID, adMobAdId)
        }

    }
}
