/*
 * Shows a user's photos full screen in a swipeable pager that opens at a chosen photo. newInstance
 * hands over the photo list, the start index, a map of decoded bitmaps keyed by photo URL, the
 * user type and whether private photos are included, and onCreateView builds a FullPhotoAdapter
 * from these. When private photos are hidden, pages count only public photos, so the adapter maps
 * each page back to a list index before it reads a photo. A page shows a cached bitmap with pinch
 * zoom and tap-to-close, or else loads the URL through Picasso into a CustomGIFTarget that hides
 * the loading view once the bitmap arrives.
 */
package pro.mitaza.takemeout.ui.user.detailedProfileView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import pl.droidsonroids.gif.GifImageView;

import pro.mitaza.takemeout.R;
import pro.mitaza.takemeout.common.networking.model.response.UserPhoto;
import pro.mitaza.takemeout.common.user_profile_manager.InternalStorageOperations;
import pro.mitaza.takemeout.common.utils.enumerations.UserType;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;
import pro.mitaza.takemeout.common.utils.helper.XpEdgeEffect;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullPictureFragment extends Fragment {

    private List<UserPhoto> photos;
    private int position;
    private UserType userType;
    private boolean showAllPhotos;

    /**
     * Fallback bitmaps keyed by photo URL, read only when InternalStorageOperations has no cached
     * bitmap for that URL.
     */
    HashMap<String, Bitmap> cachedBitmaps;

    /**
     * Sets fields directly instead of using setArguments, so the values exist only on the instance
     * built here. position indexes the full list, private photos included.
     */
    public static FullPictureFragment newInstance(List<UserPhoto> photos,
                                                  int position,
                                                  HashMap<String, Bitmap> cachedBitmaps,
                                                  UserType userType,
                                                  boolean showAllPhotos) {
        FullPictureFragment fullPictureFragment = new FullPictureFragment();
        fullPictureFragment.photos = photos;
        fullPictureFragment.position = position;
        fullPictureFragment.cachedBitmaps = cachedBitmaps;
        fullPictureFragment.userType = userType;
        fullPictureFragment.showAllPhotos = showAllPhotos;
        return fullPictureFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_full_picture, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.full_picture_pager);
        viewPager.setAdapter(new FullPhotoAdapter(photos, showAllPhotos));
        // Must follow setAdapter. ViewPager ignores a current item while it has no adapter or no
        // pages. position indexes the whole list; without private photos the page is the number of
        // public photos before it.
        int page = position;
        if (!showAllPhotos && photos != null) {
            page = 0;
            // Example: for photos public, private, public and position 2, one public photo comes
            // first, so page becomes 1.
            for (int i = 0; i < position && i < photos.size(); i++) {
                if (!photos.get(i).isPrivate()) {
                    page++;
                }
            }
        }
        viewPager.setCurrentItem(page);
        viewPager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        OverScrollDecoratorHelper.setUpOverScroll(viewPager);
        // Tints the overscroll edge glow with the secondary color of this user type.
        XpEdgeEffect.setEdgeGlowColor(viewPager, UtilityClass.getUserTypeSecondaryColor(userType, getContext()));

        return view;
    }

    /**
     * Picasso target that puts the downloaded bitmap into imageView and hides the loading view.
     * Picasso holds targets weakly, which is why instantiateItem stores each one as its page's
     * tag.
     */
    public class CustomGIFTarget implements Target {

        private ImageView imageLoading;
        private ImageView imageView;

        public CustomGIFTarget(ImageView imageLoading,
                               ImageView imageView) {
            this.imageLoading = imageLoading;
            this.imageView = imageView;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // An IllegalStateException while the views are updated is printed and swallowed, and
            // the loading view then stays visible.
            try {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    imageLoading.setVisibility(View.GONE);
                    // clearImage sets imageLoading to null, so after it runs this target can no
                    // longer touch the loading view.
                    clearImage();
                }
            } catch (IllegalStateException exc) {
                exc.printStackTrace();
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // On failure the loading image is cleared, but the loading view keeps its visibility
            // and imageView is left unchanged.
            clearImage();
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @SuppressWarnings("deprecation")
        public void clearImage() {
            imageLoading.setImageResource(0);
            imageLoading = null;
        }
    }

    /**
     * Pages over all photos or only non-private ones, depending on showAllPhotos; in the second
     * case page numbers and list indexes differ.
     */
    class FullPhotoAdapter extends PagerAdapter {

        private List<UserPhoto> photos;
        public int count = 0;
        public boolean showAllPhotos = false;

        public FullPhotoAdapter(List<UserPhoto> photos, boolean showAllPhotos) {
            this.showAllPhotos = showAllPhotos;
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // count is computed once and then reused, while a result of zero is recomputed on each
            // call. Example: showAllPhotos false and three photos with one private gives 2.
            if (count == 0) {
                if (showAllPhotos) {
                    if (photos != null) {
                        count = photos.size();
                    }
                } else {
                    if (photos != null) {
                        for (int i = 0; i < photos.size(); i++) {
                            if (!photos.get(i).isPrivate()) {
                                count = count + 1;
                            }
                        }
                    }
                }

                return count;
            } else {
                return count;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container at the end of this method,
            // which is how the pager gets the page.
            View view = getActivity().getLayoutInflater().inflate(R.layout.full_picture_item, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.full_picture_item_iv);
            GifImageView gifImageView = (GifImageView) view.findViewById(R.id.full_photo_gif_target);

            // From here on, position is an index into photos, not a page number.
            position = photoIndex(position);
            // Lookup order is the shared InternalStorageOperations cache first, then the map
            // passed to newInstance. A hit in either skips the network load.
            Bitmap cachedUserBitmap = InternalStorageOperations.getInstance().getCachedBitmap(photos.get(position).getPhotoUrl());
            if (cachedUserBitmap == null && cachedBitmaps.containsKey(photos.get(position).getPhotoUrl())) {
                cachedUserBitmap = cachedBitmaps.get(photos.get(position).getPhotoUrl());
            }

            if (cachedUserBitmap != null) {
                imageView.setImageBitmap(cachedUserBitmap);
                // Adds pinch zoom to the cached image. A tap pops the back stack to close this
                // screen, and the null check covers a tap after the fragment has left its
                // activity.
                PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
                photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float v, float v1) {
                        //noinspection ConstantConditions
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            } else {
                // No cached bitmap: show the loading view and size the image view to the screen
                // width and content height, so that Picasso scales the download to fit.
                gifImageView.setVisibility(View.VISIBLE);
                int width = UtilityClass.getScreenWidth(getContext());
                int height = UtilityClass.getContentHeight(getContext());

                UtilityClass.setLayoutSize(imageView, width, height);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                CustomGIFTarget gifTarget = new CustomGIFTarget(gifImageView, imageView);
                // The tag holds a strong reference to the target for as long as the page view
                // lives, so Picasso's weak reference is not lost before the load finishes.
                view.setTag(gifTarget);
                // centerInside keeps the aspect ratio, and onlyScaleDown stops an image smaller
                // than the screen from being enlarged.
                Picasso.with(getContext()).load(photos.get(position).getPhotoUrl()).centerInside().resize(width, height).onlyScaleDown().into(gifTarget);
            }

            container.addView(view);
            return view;
        }

        /**
         * Maps a page number to the list index of the matching public photo. Example: for public,
         * private, public, page 1 gives index 2. A page past the last public photo returns the
         * page number itself.
         */
        private int photoIndex(int position) {
            if (showAllPhotos) {
                return position;
            }
            int visible = 0;
            for (int i = 0; i < photos.size(); i++) {
                if (!photos.get(i).isPrivate()) {
                    if (visible == position) {
                        return i;
                    }
                    visible++;
                }
            }
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
