package pro.mitaza.takemeout.common.user_profile_manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

import pro.mitaza.takemeout.common.networking.ServerHost;
import pro.mitaza.takemeout.common.networking.model.response.ChatHistoryResponse;
import pro.mitaza.takemeout.common.networking.model.response.InvitedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserList;
import pro.mitaza.takemeout.common.networking.model.response.MatchedUserModel;
import pro.mitaza.takemeout.common.networking.model.response.User;
import pro.mitaza.takemeout.common.utils.helper.UtilityClass;

/**
 * Internal Storage Related Operations are handled in this Class.
 * Singleton Based.
 * Makes Extensive use of Work Thread.
 */
public class InternalStorageOperations {


    private static InternalStorageOperations instance;

    protected InternalStorageOperations() {
        //Bitmap Cache
        cacheSize = 36 * 1024;
        // LruCache measures entries in whatever unit sizeOf returns, here kilobytes. A 1000x1000
        // ARGB_8888 bitmap counts as 3906.
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeInKb(key, bitmap);
            }

            protected int sizeInKb(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    final int cacheSize;
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Shrinks the memory cache to half of cacheSize. On older platforms the version check and the
     * IllegalAccessError catch skip the trim instead of failing.
     */
    public void trimCache() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                bitmapCache.trimToSize(cacheSize / 2);
            }
        } catch (IllegalAccessError illegalAccessError) {
            illegalAccessError.printStackTrace();
        }
    }

    //Context will be needed for saving to disk
    Context context;

    /**
     * Lazily created on first call.
     */
    public static InternalStorageOperations getInstance() {
        if (instance == null) {
            instance = new InternalStorageOperations();
        }
        return instance;
    }

    /**
     * Only the first context is kept and later calls are ignored. Every disk method reads context,
     * so this must run first.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    //region Save Region

    /**
     * Caches the current user photo in memory and saves it to file storage
     *
     * @param userPicture User's picture as bitmap.
     * @param url         Used for file name.
     */
    public void cacheUserPicture(final Bitmap userPicture, final String url) {
        // The file name is the URL minus the upload base. loadUserPicture strips the same prefix,
        // so both keys agree.
        final String key = url.replace(ServerHost.url("http://www.datingapp.example/backend/upload/"), "");
        // Cached in memory synchronously, so a load right after this hits the cache while the file
        // is still being written.
        cacheBitmap(key, userPicture);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                writeBitmapFile(context.getFilesDir() + "/USERPICTURES", key, userPicture);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Saves a Matched User's Picture
     */
    public void saveMatchedUserPicture(final Bitmap userPicture, final String key, final String url) {
        //Saves The Picture to file Map
        if (url != null) {
            // Records which URL the file for key came from. loadMatchedUserPicture returns the
            // file only while the URL matches. A null url leaves the map unchanged.
            if (UserProfileManager.getInstance().getInternalMap().containsKey(key)) {
                UserProfileManager.getInstance().getInternalMap().remove(key);
            }

            UserProfileManager.getInstance().getInternalMap().put(key, url);
        }

        //Saves The Picture File
        final HashMap<String, String> urlMap = new HashMap<String, String>(UserProfileManager.getInstance().getInternalMap());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                writeBitmapFile(context.getFilesDir() + "/MATCHEDUSER", key, userPicture);
                // The map is persisted only after the bitmap file write, on the same background
                // thread.
                if (url != null)
                    savePictureUrlMap(urlMap);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Saves the picture url map hash
     *
     * @param map Url hash map
     */
    public void savePictureUrlMap(final HashMap<String, String> map) {
        // The map instance itself is serialized on another thread, so changes made before that
        // thread runs may be included.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                writeSerializedFile(context.getFilesDir() + "/MATCHEDUSER", "PICTUREONDISKURL", map);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Runs on the caller's thread, unlike the other save methods.
     */
    public void saveFullProfile(User user) {
        //Keep the reported flag of the cached profile
        User cachedUser = loadFullProfile(user.getUserId());
        // A refreshed profile keeps the reported flag of the copy on disk, so the flag is never
        // cleared here.
        if (cachedUser != null && cachedUser.isReported()) {
            user.markReported();
        }
        writeSerializedFile(context.getFilesDir() + "/MATCHEDUSER", "FULLPROFILE" + user.getUserId(), user);
    }

    /**
     * Save the matched users list
     *
     * @param matchedUserList Matched User List
     */
    public void saveMatchedUserList(final MatchedUserList matchedUserList) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Written to the files root via openFileOutput, not to MATCHEDUSER, so pruning
                    // below never removes it.
                    FileOutputStream fos = context.openFileOutput("MATCHEDUSERLIST", Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(matchedUserList);
                    oos.close();
                    fos.close();
                    // Pruning runs only after a successful write; an IOException skips it.
                    deleteStaleMatchedFiles(matchedUserList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    public void saveInvitedUserList(final InvitedUserList invitedUserList, final boolean isReceived) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // isReceived picks the file name; loadInvitedUserList must be called with the
                    // same flag.
                    FileOutputStream fos = context.openFileOutput(isReceived ? "RECEIVEDINVITEDUSERLIST" : "SENDINVITEDUSERLIST", Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(invitedUserList);
                    oos.close();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Save Chat History
     *
     * @param chatHistoryResponse Response to be saved
     * @param userId              User id used in creating file name
     */
    public void saveChatHistory(final ChatHistoryResponse chatHistoryResponse, final long userId) {
        // A null response is ignored and no file is touched.
        if (chatHistoryResponse != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    writeSerializedFile(context.getFilesDir() + "/MATCHEDUSER", "CHATHISTORYWITHUSER" + userId, chatHistoryResponse);
                }
            };
            new Thread(runnable).start();
        }
    }

    /**
     * This clears the user files which are no longer included in matchedUserList
     *
     * @param matchedUserList matchedUserList Passed
     */
    private void deleteStaleMatchedFiles(MatchedUserList matchedUserList) {

        // Only the keys matter; any file in MATCHEDUSER whose name is not a key is deleted.
        Hashtable<String, String> hash = new Hashtable<String, String>();

        long userId = UserProfileManager.getInstance().getUserId();

        // The signed-in user's profile and photo and the URL map always survive.
        hash.put("FULLPROFILE" + userId, "FULLPROFILE" + userId);
        hash.put("mainUserPhoto" + userId, "mainUserPhoto" + userId);
        hash.put("PICTUREONDISKURL", "PICTUREONDISKURL");

        // Only the first 50 matches are kept. With 60 matches, the files of matches 51–60 are
        // deleted.
        for (int i = 0; i < Math.min(matchedUserList.getMatchedUserList().size(), 50); i++) {
            MatchedUserModel matchedUserModel = matchedUserList.getMatchedUserList().get(i);
            userId = matchedUserModel.getUserId();

            hash.put("mainUserPhoto" + userId, "mainUserPhoto" + userId);
            hash.put("matchedUserCacheKey" + userId, "mainUserPhoto" + userId);
            hash.put("FULLPROFILE" + userId, "FULLPROFILE" + userId);
            hash.put("CHATHISTORYWITHUSER" + userId, "CHATHISTORYWITHUSER" + userId);
        }

        // Pictures saved through saveMatchedUserPicture survive only if their key equals one of
        // the names above.
        String[] cachedImageList = listFileNames(context.getFilesDir() + "/MATCHEDUSER");
        File file;
        for (String cachedImageName : cachedImageList) {
            if (!hash.containsKey(cachedImageName)) {
                file = new File(context.getFilesDir() + "/MATCHEDUSER", cachedImageName);

                file.delete();
            }
        }
    }

    //endregion

    //region Load Region

    /**
     * Loads the scaled variant of the specified workflow image from the in-memory cache or,
     * failing that, from the app's internal workflow folder.
     *
     * @param key            The name of the workflow image inside /WORKFLOW.
     * @param preferredWidth The target width for the scaled image.
     * @param preferredHeight The target height for the scaled image.
     * @return Either the scaled and decoded bitmap or null, if the file did not exist.
     */
    public Bitmap loadWorkflowBitmap(String key, int preferredWidth, int preferredHeight) {
        // The cache key is the bare file name, shared with all other cached bitmaps.
        Bitmap bitmap = InternalStorageOperations.getInstance().getCachedBitmap(key);
        if (bitmap == null) {
            // It seems we have to retrieve it
            File workflowDirectory = new File(context.getFilesDir() + "/WORKFLOW");
            File file = new File(workflowDirectory, key);

            // Check if the file is there
            if (file.exists()) {
                // Load the retrieved bitmap into the cache
                bitmap = UtilityClass.decodeSampledFile(context, file, preferredWidth, preferredHeight, workflowDirectory + "/" + key);
                // cacheBitmap ignores a null or invalid result, so a failed decode is retried on
                // the next call.
                InternalStorageOperations.getInstance().cacheBitmap(key, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Get The user Picture
     */
    public Bitmap loadUserPicture(String url) {
        String key = url.replace(ServerHost.url("http://www.datingapp.example/backend/upload/"), "");
        return loadBitmapFile(key, "/USERPICTURES");
    }

    /**
     * Get The matched user Picture, if the stored url matches
     *
     * @param key file name
     * @param url picture url
     * @return Bitmap
     */
    public Bitmap loadMatchedUserPicture(String key, String url) {
        // Returns null when no URL is recorded for key or the stored URL differs, so a changed URL
        // counts as a miss.
        if (UserProfileManager.getInstance().getInternalMap().containsKey(key)) {
            if (UserProfileManager.getInstance().getInternalMap().get(key).equals(url)) {
                return loadBitmapFile(key, "/MATCHEDUSER");
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Get The Matched User List
     */
    public MatchedUserList loadMatchedUserList() {
        // A missing file, an unreadable stream or a wrong type all yield null.
        FileInputStream fis = null;
        try {
            fis = context.openFileInput("MATCHEDUSERLIST");
            ObjectInputStream ois = new ObjectInputStream(fis);
            MatchedUserList matchedUserList = (MatchedUserList) ois.readObject();
            ois.close();
            fis.close();
            return matchedUserList;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(fis);
        }
    }

    public InvitedUserList loadInvitedUserList(boolean isReceived) {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(isReceived ? "RECEIVEDINVITEDUSERLIST" : "SENDINVITEDUSERLIST");
            ObjectInputStream ois = new ObjectInputStream(fis);
            InvitedUserList invitedUserList = (InvitedUserList) ois.readObject();
            ois.close();
            fis.close();
            // Returns null on any failure, but an empty list when the stored object itself is
            // null.
            return invitedUserList == null ? new InvitedUserList() : invitedUserList;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Load Chat History
     *
     * @param userId user id to be used in file name
     * @return Chat history response
     */
    public ChatHistoryResponse loadChatHistory(long userId) {
        // Null both when the file is absent and when it cannot be read.
        ChatHistoryResponse chatHistoryResponse = null;

        String rootPath = context.getFilesDir() + "/MATCHEDUSER";
        File file = new File(rootPath, "CHATHISTORYWITHUSER" + userId);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                try {
                    chatHistoryResponse = (ChatHistoryResponse) ois.readObject();
                } catch (ClassNotFoundException e) {
                    return null;
                }
                ois.close();

                fis.close();
            } catch (IOException e) {
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                closeQuietly(fis);
            }
        }
        return chatHistoryResponse;
    }

    /**
     * Load Full Profile
     *
     * @param userId user id to be used in file name
     * @return full profile response
     */
    public User loadFullProfile(long userId) {
        // Null when no profile file exists for userId or it cannot be deserialized.
        User user = null;
        String rootPath = context.getFilesDir() + "/MATCHEDUSER";
        File file = new File(rootPath, "FULLPROFILE" + userId);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                try {
                    user = (User) ois.readObject();
                } catch (ClassNotFoundException e) {
                    return null;
                }
                ois.close();
                fis.close();
            } catch (IOException e) {
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                closeQuietly(fis);
            }
        }
        return user;
    }


    /**
     * Access the picture url map
     *
     * @return null or Map of file Urls
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, String> loadPictureUrlMap() {
        // Null when the file is absent or unreadable; callers must handle both.
        HashMap<String, String> pictureUrlMap = null;

        String rootPath = context.getFilesDir() + "/MATCHEDUSER";
        File file = new File(rootPath, "PICTUREONDISKURL");
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                try {
                    pictureUrlMap = (HashMap<String, String>) ois.readObject();
                } catch (ClassNotFoundException e) {
                    return null;
                }
                ois.close();

                fis.close();
            } catch (IOException e) {
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                closeQuietly(fis);
            }
        }
        return pictureUrlMap;
    }

    //endregion

    //region Helper functions

    public void cacheBitmap(String key, Bitmap bitmap) {
        if (getCachedBitmap(key) != null) {
            return;
        }
        if (isInvalidBitmap(bitmap))
            return;

        ensureCacheSpace();

        bitmapCache.put(key, bitmap);
    }

    /**
     * Unlike cacheBitmap, this replaces any existing entry for key.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        if (isInvalidBitmap(bitmap))
            return;

        ensureCacheSpace();

        // removing the old bitmap
        if (getCachedBitmap(key) != null) {
            bitmapCache.remove(key);
        }

        bitmapCache.put(key, bitmap);
    }

    /**
     * 35 * 1024 kilobytes is 35 MB, compared against size() in the same kilobyte units sizeOf
     * returns.
     */
    public void ensureCacheSpace() {
        // Ensure there is enough space available
        if (bitmapCache.size() > 35 * 1024) {
            trimCache();
        }
    }

    /**
     * Retrieve a cached bitmap from the cache.
     *
     * @param key File name of the workflow image or the key for normal images.
     * @return Either the requested image or null, if the image was not cached.
     */
    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    /**
     * The scaled copy is returned without being cached; the cache keeps the original.
     */
    public Bitmap getScaledCachedBitmap(String key, int reqWidth, int reqHeight) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null)
            return null;

        // Scale the retrieved bitmap
        bitmap = UtilityClass.scaleBitmapToFit(bitmap, reqWidth, reqHeight);
        return bitmap;
    }

    /**
     * Retrieve a bitmap from loaded or unloaded cache.
     *
     * @param key  Raw name of the file used for the cache (compare, when saving)
     * @param path Path to the folder inside the files dir (incl. starting /)
     * @return Bitmap or null if file doesn't exist.
     */
    public Bitmap loadBitmapFile(String key, String path) {

        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap == null) {
            // It seems we have to retrieve it
            File workflowDirectory = new File(context.getFilesDir() + path);
            File file = new File(workflowDirectory, key);

            // Check if the file is there
            if (file.exists()) {
                // Load the retrieved bitmap into the cache
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(workflowDirectory + "/" + key, bitmapOptions);
                cacheBitmap(key, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Clear caches
     *
     * @param clearWorkflowCache if true, also clear the workflow disk cache
     */
    public void clearAllCaches(final boolean clearWorkflowCache) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    //Clear internal LRU Cache
                    bitmapCache.evictAll();
                    // Clear MatchedUser disk cache
                    deleteFilesIn(context.getFilesDir() + "/MATCHEDUSER");
                    // Clear UserPictures disk cache
                    deleteFilesIn(context.getFilesDir() + "/USERPICTURES");
                    // Clear workflow disk cache
                    if (clearWorkflowCache)
                        deleteFilesIn(context.getFilesDir() + "/WORKFLOW");
                } catch (VerifyError error) {

                }

            }
        };
        new Thread(runnable).start();
    }

    private void deleteFilesIn(String path) {
        for (String name : listFileNames(path)) {
            new File(path, name).delete();
        }
    }

    /**
     * Delete Users main files
     *
     * @param userId User Id
     */
    public void deleteUserFiles(long userId) {
        new File(context.getFilesDir() + "/MATCHEDUSER", "CHATHISTORYWITHUSER" + userId).delete();
        new File(context.getFilesDir() + "/MATCHEDUSER", "FULLPROFILE" + userId).delete();
    }

    /**
     * Invalid bitmaps are skipped silently. Errors are printed, never thrown, so callers cannot
     * tell a write failed.
     */
    private void writeBitmapFile(String path, String key, Bitmap bitmap) {
        if (isInvalidBitmap(bitmap))
            return;
        FileOutputStream fos = null;
        try {
            File rootFile = new File(path);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            File file = new File(rootFile, key);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes a stream opened by one of the loads, if it was opened; a failing close is only
     * printed.
     */
    private static void closeQuietly(FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every object reachable from object must be Serializable or the write fails and is only
     * printed. An existing file is overwritten.
     */
    private synchronized void writeSerializedFile(String path, String key, Serializable object) {
        FileOutputStream fos = null;
        try {
            File rootFile = new File(path);
            if (!rootFile.exists()) {
                rootFile.mkdirs();
            }
            File file = new File(rootFile, key);
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            // Closing the object stream also closes fos, so fos is nulled to skip the second
            // close.
            oos.close();
            fos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Some function invocation produce an out of memory or illegal state exception if the bitmap has been recycled, or something along this line, so we check
     * for that first.
     */
    private boolean isInvalidBitmap(Bitmap bmp) {
        if (bmp == null)
            return true;
        if (bmp.getWidth() == 0)
            return true;
        if (bmp.getHeight() == 0)
            return true;
        if (bmp.getConfig() == null)
            return true;

        //Sometimes bmp.isRecycled() return false but if it is recycled then sameAs will produce exception
        Bitmap image = null;
        try {
            image = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
            return bmp.sameAs(image);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            System.gc();
            trimCache();
        } catch (java.lang.IllegalStateException e) {
        } finally {
            if (image != null) {
                try {
                    image.recycle();
                } catch (Exception e) {
                }
            }
        }

        return false;
    }

    /**
     * Returns an empty array, never null, when the directory is missing or cannot be listed.
     */
    private String[] listFileNames(String path) {
        File dir = new File(path);
        if (!dir.exists())
            return new String[0];

        String fileList[];
        File[] files = dir.listFiles();
        if (files != null) {
            fileList = new String[files.length];
            for (int i = 0; i < files.length; i++)
                fileList[i] = files[i].getName();
        } else {
            fileList = new String[0];
        }
        return fileList;
    }

    //endregion
}
