/*
 * One grid serves two modes, picked by openAlbum. In the albums mode it shows each album's cover
 * and name; in the photos mode it shows one album's photos. requestAlbums fills the parallel lists
 * albumNames and albumPhotos from a single asynchronous Graph request. A tap on an album switches
 * mode through showAlbum. A tap on a photo downloads it with Picasso and hands the bitmap to
 * PhotoCropActivity, whose result returns through onActivityResult.
 */
package pro.mitaza.takemeout.ui.user.editProfileMenu.retrieve_picture;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Lists the albums of the signed-in Facebook account, then the photos of the album tapped. The
 * photo tapped is downloaded and cropped in PhotoCropActivity; its result 1 (the crop left in
 * UserProfileManager.profileBitmap) is passed on to the caller. Back from the photos returns to
 * the albums; back from the albums cancels.
 */
public class FacebookAlbumsActivity extends Activity {

    /**
     * Parallel to albumPhotos: readAlbums adds to both together, so index i names album i.
     */
    private final List<String> albumNames = new ArrayList<>();
    /**
     * Photo URLs per album, in album order. The first photo doubles as the album's cover.
     */
    private final List<List<String>> albumPhotos = new ArrayList<>();
    /**
     * Index of the album whose photos are shown, -1 while the albums are shown.
     */
    private int openAlbum = -1;

    private TextView titleView;
    private GridAdapter adapter;
    /**
     * Replaced on each request, so it always points at the latest dialog shown.
     */
    private AlertDialog loadingDialog;

    /**
     * Held in a field: Picasso keeps only a weak reference to its target.
     */
    private Target photoTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_albums);
        titleView = (TextView) findViewById(R.id.facebook_albums_title);
        GridView grid = (GridView) findViewById(R.id.facebook_albums_grid);
        adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts albums in the albums mode and the open album's photos
                // otherwise.
                if (openAlbum < 0) {
                    showAlbum(position);
                } else {
                    cropPhoto(albumPhotos.get(openAlbum).get(position));
                }
            }
        });
        // Sets the albums title and an empty grid while the request runs.
        showAlbum(-1);
        requestAlbums();
    }

    private void requestAlbums() {
        loadingDialog = UtilityClass.createImageDialog(this, 0);
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Dismissed before parsing, whatever the outcome.
                loadingDialog.dismiss();
                readAlbums(object);
                // Also true when the response was null or parsing failed before any album with
                // photos was read.
                if (albumNames.isEmpty()) {
                    finishWithMessage(getString(R.string.message_no_facebook_albums_found));
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Nested fields fetch the album names and each photo's image sizes in one request.
        parameters.putString("fields", "albums.fields(name,photos.fields(images))");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Keeps the albums that hold at least one photo. The first entry of a photo's images is its
     * largest size.
     */
    private void readAlbums(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            // A response without "albums" throws here and is caught below, which leaves both lists
            // empty.
            JSONArray albums = object.getJSONObject("albums").getJSONArray("data");
            for (int i = 0; i < albums.length(); i++) {
                JSONObject album = albums.getJSONObject(i);
                List<String> urls = new ArrayList<>();
                JSONObject photos = album.optJSONObject("photos");
                // An album without a photos object counts as having no photos.
                JSONArray photoData = photos == null ? new JSONArray() : photos.getJSONArray("data");
                for (int j = 0; j < photoData.length(); j++) {
                    urls.add(photoData.getJSONObject(j).getJSONArray("images").getJSONObject(0).getString("source"));
                }
                // Albums without photos are dropped, so get(0) for the cover in getView always
                // finds an entry.
                if (!urls.isEmpty()) {
                    albumNames.add(album.optString("name"));
                    albumPhotos.add(urls);
                }
            }
        } catch (JSONException e) {
            // Albums read before the failing entry are kept.
            e.printStackTrace();
        }
    }

    private void showAlbum(int album) {
        openAlbum = album;
        titleView.setText(album < 0 ? getString(R.string.facebook_albums_title) : albumNames.get(album));
        // Makes the adapter count again under the new mode.
        adapter.notifyDataSetChanged();
    }

    private void cropPhoto(String url) {
        loadingDialog = UtilityClass.createImageDialog(this, 0);
        // Each tap makes a new target, replacing the one for an earlier photo.
        photoTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                loadingDialog.dismiss();
                // start hands over the bitmap and opens the crop screen for a result, which
                // returns to onActivityResult here.
                PhotoCropActivity.start(FacebookAlbumsActivity.this, bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                loadingDialog.dismiss();
                // The photo grid stays open for another pick.
                Toast.makeText(FacebookAlbumsActivity.this, R.string.facebook_albums_photo_failed, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(this).load(url).into(photoTarget);
    }

    private void finishWithMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop is already in UserProfileManager.profileBitmap; the caller only needs the code.
        if (resultCode == PhotoCropActivity.RESULT_CROPPED) {
            // Only a finished crop ends this activity; a cancelled crop leaves the photo grid
            // open.
            setResult(PhotoCropActivity.RESULT_CROPPED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the open album for the album list instead of closing.
        if (openAlbum >= 0) {
            showAlbum(-1);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Albums (cover and name) while no album is open, else the open album's photos.
     */
    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Follows the current mode, so notifyDataSetChanged after showAlbum redraws with the
            // right count.
            return openAlbum < 0 ? albumNames.size() : albumPhotos.get(openAlbum).size();
        }

        @Override
        public Object getItem(int position) {
            return openAlbum < 0 ? albumNames.get(position) : albumPhotos.get(openAlbum).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given, so the name's visibility is set in both
            // branches below.
            View cell = convertView != null ? convertView
                    : LayoutInflater.from(FacebookAlbumsActivity.this).inflate(R.layout.item_facebook_album, parent, false);
            ImageView image = (ImageView) cell.findViewById(R.id.facebook_album_image);
            TextView name = (TextView) cell.findViewById(R.id.facebook_album_name);
            String url;
            if (openAlbum < 0) {
                // The first photo serves as the cover.
                url = albumPhotos.get(position).get(0);
                name.setText(albumNames.get(position));
                // Restores the name on cells recycled from the photos mode.
                name.setVisibility(View.VISIBLE);
            } else {
                url = albumPhotos.get(openAlbum).get(position);
                // Hidden on cells recycled from the albums mode.
                name.setVisibility(View.GONE);
            }
            // fit() waits for the cell to be measured and centerCrop fills it, cutting off the
            // overflow.
            Picasso.with(FacebookAlbumsActivity.this).load(url).fit().centerCrop().into(image);
            return cell;
        }
    }
}
