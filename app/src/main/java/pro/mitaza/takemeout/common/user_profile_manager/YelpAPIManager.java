/*
 * Fetches business details by id from the Yelp business endpoint and keeps the results in an
 * in-memory LRU cache. On a cache hit, fetchBusiness answers synchronously. On a miss it starts a
 * GetBusinessAsyncThread on the thread pool; the task loads in the background, then on the main
 * thread caches the result and calls the listener with the caller's index. cancelAll cancels tasks
 * that are still referenced.
 */
package pro.mitaza.takemeout.common.user_profile_manager;

import android.os.AsyncTask;
import android.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pro.mitaza.takemeout.common.networking.NetworkInterface;
import pro.mitaza.takemeout.common.networking.ServerHost;
import pro.mitaza.takemeout.common.networking.YELPRetrofitSingleton;
import pro.mitaza.takemeout.common.networking.model.yelp_response.YELPBusiness;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class YelpAPIManager {

    private static YelpAPIManager instance;
    /**
     * LruCache counts each entry as 1 unless sizeOf is overridden, and this code does not override
     * it, so the limit is 5,242,880 entries rather than bytes.
     */
    final int cacheSize = 1024 * 1024 * 5;
    private LruCache<String, YELPBusiness> cache;
    /**
     * Weak references keep this list from holding tasks alive; cancelAll skips entries that have
     * been cleared.
     */
    ArrayList<WeakReference<GetBusinessAsyncThread>> activeRequests;

    public interface YelpAPIListener {

        public void onSuccess(int index, YELPBusiness business);

        public void onFailure(int index);
    }

    protected YelpAPIManager() {

        cache = new LruCache<String, YELPBusiness>(cacheSize);
    }

    public static YelpAPIManager getInstance() {

        if (instance == null) {

            instance = new YelpAPIManager();
            // The request list is created together with the instance, so fetchBusiness can add to
            // it on the first call.
            instance.activeRequests = new ArrayList<WeakReference<GetBusinessAsyncThread>>();
        }

        return instance;
    }

    /**
     * On a cache hit the listener is called on the caller's thread before this method returns; on
     * a miss it is called later from onPostExecute. The index is passed back unchanged so the
     * caller can match each result to its request.
     */
    public void fetchBusiness(String yelpId, int index, YelpAPIListener listener) {

        YELPBusiness business = null;

        if (cache != null) {

            business = cache.get(yelpId);
        }

        if (business != null)

        {

            listener.onSuccess(index, business);

        } else {

            GetBusinessAsyncThread thread = new GetBusinessAsyncThread();
            activeRequests.add(new WeakReference<GetBusinessAsyncThread>(thread));
            // THREAD_POOL_EXECUTOR lets several lookups run in parallel rather than queuing on the
            // serial executor. Parameters go in the order id, index, listener, which is the order
            // loadBusiness casts them.
            thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, yelpId, index, listener);
        }
    }

    /**
     * A cancelled AsyncTask skips onPostExecute, so its listener gets neither onSuccess nor
     * onFailure; cancel(true) also interrupts the worker thread.
     */
    public void cancelAll() {

        if (activeRequests != null) {

            for (int loop = 0; loop < activeRequests.size(); loop++) {

                if (activeRequests.get(loop).get() != null) {

                    if (activeRequests.get(loop).get() != null) {

                        activeRequests.get(loop).get().cancel(true);
                    }
                }
            }
        }
    }

    public YELPBusiness getCachedBusiness(String yelpId) {

        YELPBusiness business = null;

        // Returns null when the id was never fetched or its entry was evicted.
        business = cache.get(yelpId);

        return business;
    }

    class GetBusinessAsyncThread extends AsyncTask {

        private String yelpId;
        private YelpAPIListener listener;
        private int index;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {

            return loadBusiness(params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {

            reportProgress((Integer[]) values);
        }

        @Override
        protected void onPostExecute(Object result) {

            deliverResult((YELPBusiness) result);
        }

        /**
         * Runs on a worker thread. It stores the parameters in fields for deliverResult, builds
         * the URL through ServerHost.url and runs the call synchronously. Any exception, including
         * a failed cast, yields null, and Retrofit gives a null body for an unsuccessful response.
         */
        protected YELPBusiness loadBusiness(Object... params) {

            try {

                yelpId = (String) params[0];
                index = (Integer) params[1];
                listener = (YelpAPIListener) params[2];

                String url = ServerHost.url("https://api.yelp.com/v3/businesses/" + yelpId);

                Retrofit mRetrofit = YELPRetrofitSingleton.getInstance().getRetrofit();
                NetworkInterface apiService = mRetrofit.create(NetworkInterface.class);

                Call<YELPBusiness> call = apiService.getBusinessByUrl(url);
                Response<YELPBusiness> response = call.execute();
                YELPBusiness business = response.body();

                return business;

            } catch (Exception ex) {

                ex.printStackTrace();
            }

            return null;
        }

        protected void deliverResult(YELPBusiness business) {

            // Only non-null results are cached, so a failed lookup is tried again by the next
            // fetchBusiness.
            if (business != null) {

                cache.put(yelpId, business);

                if (listener != null) {

                    listener.onSuccess(index, business);
                }

            } else {

                if (listener != null) {

                    listener.onFailure(index);
                }
            }
        }

        protected void reportProgress(Integer... params) {

        }
    }
}
