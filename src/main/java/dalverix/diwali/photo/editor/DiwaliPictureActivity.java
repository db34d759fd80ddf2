/*
 * Lets the user pick one image from the device's gallery, with images grouped by folder, and then
 * either opens it in the editor or returns it to the caller. On creation it starts loading a
 * banner ad behind a shimmer placeholder and sets up a folder list and a three-column picture
 * grid. It then scans MediaStore on a background thread. The scan groups images by bucket id into
 * FolderItem objects sorted by name and hands them to the main thread, which refreshes the folder
 * list and shows the first folder's pictures. Tapping a folder swaps the grid's contents, and
 * tapping a picture acts according to the mode passed in the launching intent.
 */
package dalverix.diwali.photo.editor;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as the listener for both adapters, which call back with a tapped folder's picture list or
 * a tapped image's URI.
 */
public class DiwaliPictureActivity extends AppCompatActivity implements PictureAdapter.OnImageSelectedListener, FolderAdapter.OnFolderSelectedListener {
    /**
     * These are the values of the "value" intent extra: MODE opens the chosen picture in the
     * editor, and PICUR returns it to the caller as a result.
     */
    private static final  int MODE=0;
    private static final  int PICUR=1;

    private  FolderAdapter folderAdapter;
    private RecyclerView folderRecyclerView;

    private PictureAdapter pictureAdapter;
    private  RecyclerView pictureRecyclerView;
    /**
     * The folder adapter is given this list at creation, so the adapter must be notified after the
     * list changes; it is only filled on the main thread.
     */
    ArrayList<FolderItem> folders = new ArrayList<>();

    private TextView clearText,countText,nextText;

    private RelativeLayout loadingLayout;

    public  int maxSelection=30,minSelection=2;

    private int mode;

    private ArrayList<String> selectedPaths = new ArrayList<String>();

    ShimmerFrameLayout shimmerContainer;
    LinearLayout bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_activity_picture);
        // A missing extra gives 0, which equals MODE, so opening in the editor is the default.
        mode=getIntent().getIntExtra("value",0);


        shimmerContainer =findViewById(R.id.shimmer_smart_container);
        bannerContainer =findViewById(R.id.smart_banner_container);


        // The shimmer runs until the ad listener reports success or failure; both outcomes stop
        // and hide it, and a failure also hides the banner container.
        shimmerContainer.setVisibility(View.VISIBLE);
        shimmerContainer.startShimmer();



        AdView bannerAdView = new AdView(this);
        bannerAdView.setAdSize(AdSize.BANNER);
        bannerAdView.setAdUnitId(getString(R.string.single_image_small_banner));


        AdRequest adRequest = new AdRequest.Builder().build();

        bannerContainer.addView(bannerAdView);
        bannerAdView.loadAd(adRequest);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                bannerContainer.setVisibility(View.GONE);
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                shimmerContainer.stopShimmer();
                shimmerContainer.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);

            }
        });



        loadingLayout = findViewById(R.id.loadingView);
        folderRecyclerView = findViewById(R.id.folder_name_rv);
        LinearLayoutManager folderLayoutManager = new LinearLayoutManager(this);
        folderRecyclerView.setLayoutManager(folderLayoutManager);
        folderRecyclerView.setHasFixedSize(true);
        folderAdapter = new FolderAdapter(this, folders, this);
        folderRecyclerView.setAdapter(folderAdapter);

        pictureRecyclerView = findViewById(R.id.picture_recycler);
        pictureRecyclerView.setHasFixedSize(true);
        // Pictures show three per row; the grid gets its adapter later, from showPictures.
        pictureRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));


        clearText = findViewById(R.id.clear_list_item);
        countText = findViewById(R.id.count_list_item);
        nextText = findViewById(R.id.next_list_item);

        // The MediaStore scan runs off the main thread, and only the view updates are sent back to
        // it.
        ExecutorService e = Executors.newSingleThreadExecutor();
        e.execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(() -> loadingLayout.setVisibility(View.VISIBLE));
                queryFolders();
                // This runs after the addAll that queryFolders posted, because both go to the main
                // looper's queue in that order; if no images are found, folders stays empty and
                // the grid gets no adapter.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        folderAdapter.notifyDataSetChanged();
                        if (!folders.isEmpty()) {
                            updatePicturesFromFirstFolder();
                        }
                    }
                });

            }
        });

    }

    /**
     * The caller must first check that folders is non-empty; after sorting, index 0 is the folder
     * first by name.
     */
    private void updatePicturesFromFirstFolder() {
        showPictures(folders.get(0).getPictures());
    }

    private void queryFolders() {
        // Map to hold the image list for each folder
        Map<Long, ArrayList<MediaItem>> folderMap = new HashMap<>();

        // The query has no selection or sort order, so every image row comes back in the
        // provider's order; only the id and bucket columns are read below.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        }, null, null, null);
        // An absent or empty cursor leaves folders unchanged, but the cursor is still closed
        // before returning.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return;
        }

        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                long folderId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // Images without a bucket name are listed under the name "0".
                if (folderName == null) folderName = "0";

                ArrayList<MediaItem> imagesList;
                // The first image of a bucket creates its list and later ones append to it, giving
                // one list per BUCKET_ID; for example, three rows in bucket 5 and one in bucket 9
                // give lists of sizes 3 and 1.
                boolean isPresent = folderMap.containsKey(folderId);
                if (isPresent) {
                    imagesList = folderMap.get(folderId);
                } else {
                    imagesList = new ArrayList<>();
                }
                // The item URI is the images content URI with the row id appended, so id 42 ends
                // in /42; the second argument is left empty.
                MediaItem picture = new MediaItem(id, "", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build(), folderName);
                imagesList.add(picture);
                folderMap.put(folderId, imagesList);

            }
        } finally {
            cursor.close();
        }

        // Now process the folders, into a list of their own: the adapter reads folders on the
        // main thread, so folders is only changed there.
        ArrayList<FolderItem> found = new ArrayList<>();
        for (Map.Entry<Long, ArrayList<MediaItem>> entry : folderMap.entrySet()) {
            ArrayList<PictureItem> pictureUrls = new ArrayList<>();
            for (MediaItem p : entry.getValue()) {
                pictureUrls.add(new PictureItem(p.getUri(), (int) p.getId(),p.getFolderName()));
            }
            // A folder takes its name from its first image, is keyed by the bucket id as an int,
            // and uses the first image's URI as its cover.
            found.add(new FolderItem(pictureUrls, entry.getValue().get(0).getFolderName(), entry.getKey().intValue(), entry.getValue().get(0).getUri()));
            // Folders are ordered by name, ignoring case.
            Collections.sort(found, DiwaliPictureActivity::compareFolders);
        }
        // Posted before the caller's update, so the adapter is told after the list has changed.
        runOnUiThread(() -> folders.addAll(found));
    }
    /**
     * Each call builds a fresh adapter instead of updating the old one; the printout only logs the
     * list size.
     */
    private void showPictures(ArrayList<PictureItem> pictures) {
        System.out.println("Check First image== "+pictures.size());
        pictureAdapter = new PictureAdapter(this, pictures, this);
        pictureAdapter.notifyDataSetChanged();
        pictureRecyclerView.setAdapter(pictureAdapter);
    }
    /**
     * This is the comparator for the folder sort; names that differ only in case compare as equal.
     */
    private static int compareFolders(FolderItem folder1, FolderItem folder2) {
        return folder1.getName().compareToIgnoreCase(folder2.getName());
    }
    @Override
    public void onImageSelected(Uri path) {
        // Any mode other than MODE or PICUR ignores the tap and leaves the activity open.
        if(mode==MODE)
        {
            Intent intent=new Intent(this,DiwaliPhotoEdit.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("path",path.toString());
            startActivity(intent);
        }
        else if(mode==PICUR)
        {
            // The URI is rebuilt from its string form and returned with RESULT_OK to the activity
            // that started this one.
            Intent data = new Intent();
            data.setData(Uri.parse(path.toString()));
            setResult(RESULT_OK, data);
        }
        else
        {
            return;
        }

        // Both handled modes reach this line, so the picker closes after the editor starts or
        // after the result is set.
        finish();
    }

    @Override
    public void onFolderSelected(ArrayList<PictureItem> pictures) {
        showPictures(pictures);

    }
}
