/*
 * Wraps each call to the stream server in its own AsyncTask. The static method builds a query URL,
 * opens an HttpURLConnection on a worker thread, reads the whole body as UTF-8 text and hands the
 * outcome to the delegate interface paired with that method. The list endpoints share
 * convertToStreams, which turns a JSON object with a "rows" array into Stream objects. The detail
 * endpoint parses a single "stream" object, and the playlist and report calls pass on either the
 * raw text or only the fact that a reply arrived. An empty body, a bad URL, an I/O error or a JSON
 * error all end in onError. Delegates are called from doInBackground, so they run on the worker
 * thread, not the main thread.
 */
package com.brarolia.livemap.data;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.synerex.manager.log.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talk to server
 */
public class Server {
    private final static String TAG = Server.class.getSimpleName();
    /**
     * Endpoint bases; each method appends its query parameters with Uri.Builder, except
     * URL_VIDEO_STREAM, which getVideoStream joins by string concatenation.
     */
    private static final String URL_GET_ALL_STREAM = "http://livemap-api.example/fblive/getallstreams.php";
    private static final String URL_SEARCH_STREAM = "http://livemap-api.example/fblive/searchstreams.php";
    private static final String URL_TOP_VIEWER = "http://livemap-api.example/fblive/gettopviews.php";
    private static final String URL_TOP_VIEWER_BY_LAT_LNG = "http://livemap-api.example/fblive/gettopviewslatlon.php";
    private static final String URL_GET_HOT = "http://livemap-api.example/fblive/gethot.php";
    private static final String URL_VIDEO_STREAM = "https://www.facebook.com/video/playback/playlist.m3u8?v";
    private static final String URL_REPORT_STREAM = "http://livemap-api.example/fblive/reportstream.php";
    private static final String URL_GET_STREAM_DETAIL = "http://livemap-api.example/fblive/getstreamdetail.php";

    /**
     * get list all stream
     */
    public static void getAllStream(final GetAllStreamDelegate delegate) {
        // execute is called with no parameters and every path returns the same Boolean, so the
        // delegate call is the only way the outcome leaves the task.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // buildUpon().build() with nothing added leaves the base address unchanged.
                Uri uri = Uri.parse(URL_GET_ALL_STREAM).buildUpon().build();
                try {
                    URL url = new URL(uri.toString());
                    Log.get().i(TAG, "getAllStream: url: " + uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    // IOUtils.toString reads the body to its end before disconnect runs; an HTTP
                    // error status of 400 or above makes getInputStream throw an IOException,
                    // which lands in the catch below and leads to onError.
                    String result = IOUtils.toString(in, "UTF-8");
                    urlConnection.disconnect();
                    // For an empty body, parsing is skipped and control drops through to the
                    // shared onError call after the try.
                    if (TextUtils.isEmpty(result)) {
                        Log.get().e(TAG, "getAllStream: empty");
                    } else {
                        try {
                            Log.get().i(TAG, "getAllStream: " + result);
                            JSONObject jsAllStreams = new JSONObject(result);
                            ArrayList<Stream> streams = convertToStreams(jsAllStreams);
                            Log.get().i(TAG, "getAllStream: " + streams.size());
                            // A missing or empty "rows" array still reaches this call, with an
                            // empty list, so "no streams" is reported through onGetAllStream, not
                            // onError.
                            delegate.onGetAllStream(streams);
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Every failure path reaches this line: an empty body, a JSONException from the
                // top-level parse, a MalformedURLException or an IOException; the success branch
                // returns before it.
                delegate.onError();
                return true;
            }
        };
        // executeOnExecutor exists only from API 11 (HONEYCOMB); there, THREAD_POOL_EXECUTOR lets
        // this request run alongside other tasks instead of queuing behind them, while older
        // versions fall back to execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection unchecked
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Shared by getAllStream, searchStream, getTopViewers, getTopViewersByLatLng and getHot. It
     * never throws, and it never returns null: a JSONException inside is caught and the streams
     * built so far are returned.
     */
    private static ArrayList<Stream> convertToStreams(JSONObject jsAllStreams) {
        ArrayList<Stream> streams = new ArrayList<>();
        // isNull is true both when "rows" is absent and when it holds JSON null, so both cases end
        // at the log below with an empty list.
        if (!jsAllStreams.isNull("rows")) {
            try {
                JSONArray jsRows = jsAllStreams.getJSONArray("rows");
                // If reading entry i throws a JSONException, the loop stops and earlier entries
                // are kept; with five rows and a bad third entry, the result holds two streams.
                for (int i = 0; i < jsRows.length(); i++) {
                    JSONObject jsStream = jsRows.getJSONObject(i);
                    Stream stream = Stream.createFromJSON(jsStream);
                    Log.get().i(TAG, "convertToStreams: " + stream);
                    streams.add(stream);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.get().e(TAG, "convertToSteams: rows null");
        }
        return streams;
    }

    /**
     * Callback pair for getAllStream; one of the two is called when the request finishes, on the
     * background thread.
     */
    public interface GetAllStreamDelegate {
        void onGetAllStream(ArrayList<Stream> streams);

        void onError();
    }

    /**
     * search stream base on keyword
     */
    public static void searchStream(final String keyword, final SearchStreamDelegate delegate) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // appendQueryParameter percent-encodes the keyword, so spaces or symbols typed by
                // the user still give a valid query.
                Uri uri = Uri.parse(URL_SEARCH_STREAM).buildUpon()
                        .appendQueryParameter("keyword", keyword)
                        .build();
                try {
                    URL url = new URL(uri.toString());
                    Log.get().i(TAG, "searchStream: url: " + uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String result = IOUtils.toString(in, "UTF-8");
                    urlConnection.disconnect();
                    if (TextUtils.isEmpty(result)) {
                        Log.get().e(TAG, "searchStream: empty");
                    } else {
                        Log.get().i(TAG, "searchStream: " + result);
                        // server may echo the keyword before the JSON body
                        if (result.startsWith(keyword)) {
                            Log.get().i(TAG, "searchStream: add keyword first");
                            result = result.substring(keyword.length());
                        } else {
                            Log.get().i(TAG, "searchStream: not add keyword first");
                        }
                        try {
                            JSONObject jsResult = new JSONObject(result);
                            ArrayList<Stream> streams = convertToStreams(jsResult);
                            Log.get().i(TAG, "searchStream: " + streams.size());
                            delegate.onSearchStream(streams);
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                delegate.onError();
                return true;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection unchecked
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Callback pair for searchStream; onSearchStream receives an empty list when the reply has no
     * rows.
     */
    public interface SearchStreamDelegate {
        void onSearchStream(ArrayList<Stream> streams);

        void onError();
    }

    /**
     * start and count are sent as decimal text, so start 20 and count 10 give start=20&count=10;
     * start is a long here but an int in getTopViewersByLatLng.
     */
    public static void getTopViewers(final long start, final int count, final GetTopViewersDelegate delegate) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Uri uri = Uri.parse(URL_TOP_VIEWER).buildUpon()
                        .appendQueryParameter("start", "" + start)
                        .appendQueryParameter("count", "" + count)
                        .build();
                try {
                    URL url = new URL(uri.toString());
                    Log.get().i(TAG, "getTopViewer: url: " + uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String result = IOUtils.toString(in, "UTF-8");
                    urlConnection.disconnect();
                    if (TextUtils.isEmpty(result)) {
                        Log.get().e(TAG, "getTopViewer: empty");
                    } else {
                        Log.get().i(TAG, "getTopViewer: " + result);
                        try {
                            JSONObject jsResult = new JSONObject(result);
                            ArrayList<Stream> streams = convertToStreams(jsResult);
                            Log.get().i(TAG, "searchStream: " + streams.size());
                            delegate.onGetTopViewers(streams);
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                delegate.onError();
                return true;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection unchecked
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * The methods match GetTopViewersByLatLngDelegate, yet it is a separate type, so each
     * top-viewer request takes its own delegate.
     */
    public interface GetTopViewersDelegate {
        void onGetTopViewers(ArrayList<Stream> streams);

        void onError();
    }

    /**
     * get top viewer base on lat, lng
     * array streams top viewer
     */
    public static void getTopViewersByLatLng(final int start, final int count, final double lat, final double lng, final float delta, final GetTopViewersByLatLngDelegate delegate) {
        // Follows the same steps as getTopViewers, adding a location filter; the start/count
        // parameters are sent alongside lat, lon and delta.
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // The longitude goes out under the key "lon". The doubles and the float are turned
                // into text by concatenation, so lat 10.5 becomes "10.5", while a very small delta
                // switches to exponent form: 0.0001f is sent as "1.0E-4".
                Uri uri = Uri.parse(URL_TOP_VIEWER_BY_LAT_LNG).buildUpon()
                        .appendQueryParameter("start", "" + start)
                        .appendQueryParameter("count", "" + count)
                        .appendQueryParameter("lat", "" + lat)
                        .appendQueryParameter("lon", "" + lng)
                        .appendQueryParameter("delta", "" + delta)
                        .build();
                try {
                    URL url = new URL(uri.toString());
                    Log.get().i(TAG, "getTopViewersByLatLng: url: " + uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String result = IOUtils.toString(in, "UTF-8");
                    urlConnection.disconnect();
                    if (TextUtils.isEmpty(result)) {
                        Log.get().e(TAG, "getTopViewersByLatLng: empty");
                    } else {
                        Log.get().i(TAG, "getTopViewersByLatLng: " + result);
                        try {
                            JSONObject jsResult = new JSONObject(result);
                            ArrayList<Stream> streams = convertToStreams(jsResult);
                            Log.get().i(TAG, "getTopViewersByLatLng: " + streams.size());
                            delegate.onGetTopViewers(streams);
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                delegate.onError();
                return true;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection unchecked
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Callback pair for getTopViewersByLatLng; onGetTopViewers receives the parsed list, empty
     * when the reply has no rows.
     */
    public interface GetTopViewersByLatLngDelegate {
        void onGetTopViewers(ArrayList<Stream> streams);

        void onError();
    }

    /**
     * get hot stream
     */
    public static void getHot(final GetHotDelegate delegate) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // No query parameters; the hot list depends on the endpoint alone.
                Uri uri = Uri.parse(URL_GET_HOT).buildUpon().build();
                try {
                    URL url = new URL(uri.toString());
                    Log.get().i(TAG, "getHot: url: " + uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String result = IOUtils.toString(in, "UTF-8");
                    urlConnection.disconnect();
                    if (TextUtils.isEmpty(result)) {
                        Log.get().e(TAG, "getHot: empty");
                    } else {
                        Log.get().i(TAG, "getHot: " + result);
                        try {
                            JSONObject jsResult = new JSONObject(result);
                            ArrayList<Stream> streams = convertToStreams(jsResult);
                            Log.get().i(TAG, "searchStream: " + streams.size());
                            delegate.onGetHot(streams);
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                delegate.onError();
                return true;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection unchecked
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public interface GetHotDelegate {
        void onGetHot(ArrayList<Stream> streams);

        void onError();
    }

    /**
     * get video stream
     */
    public static void getVideoStream(final Stream stream, final GetVideoStreamDelegate delegate) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // The constant ends with the query key, so appending "=" and the video ID
                // completes that parameter; the ID is concatenated directly rather than passed
                // through appendQueryParameter, so it is not percent-encoded here.
                Uri uri = Uri.parse(URL_VIDEO_STREAM + "=" + stream.videoID).buildUpon().build();
                try {
                    URL url = new URL(uri.toString());
                    Log.get().i(TAG, "getVideoStream: url: " + uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String result = IOUtils.toString(in, "UTF-8");
                    urlConnection.disconnect();
                    if (TextUtils.isEmpty(result)) {
                        Log.get().e(TAG, "getVideoStream: empty");
                    } else {
                        Log.get().i(TAG, "getVideoStream: " + result);
                        // The body is handed over as raw playlist text with no parsing, so only an
                        // empty body or a network failure counts as an error.
                        delegate.onGetVideoStream(stream, result);
                        return true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                delegate.onError();
                return true;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection unchecked
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public interface GetVideoStreamDelegate {
        void onGetVideoStream(Stream stream, String playlist);

        void onError();
    }

    /**
     * tell server, this stream is offline
     */
    public static void reportStream(final Stream stream, final ReportStreamDelegate delegate) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // Tells the server the stream is offline; the fixed status value is sent with the
                // stream's videoID, turned into text by the "" + concatenation.
                Uri uri = Uri.parse(URL_REPORT_STREAM).buildUpon()
                        .appendQueryParameter("videoID", "" + stream.videoID)
                        .appendQueryParameter("status", "offline")
                        .build();
                try {
                    URL url = new URL(uri.toString());
                    Log.get().i(TAG, "reportStream: url: " + uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String result = IOUtils.toString(in, "UTF-8");
                    urlConnection.disconnect();
                    if (TextUtils.isEmpty(result)) {
                        Log.get().e(TAG, "reportStream: empty");
                    } else {
                        Log.get().i(TAG, "getVideoStream: " + result);
                        // Any non-empty reply counts as success; the body is only logged, never
                        // checked.
                        delegate.onSuccess();
                        return true;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                delegate.onError();
                return true;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection unchecked
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * onSuccess carries no data because the report reply is not parsed.
     */
    public interface ReportStreamDelegate {
        void onSuccess();

        void onError();
    }

    /**
     * get stream's detail
     */
    public static void getStreamDetail(final Stream stream, final GetStreamDetailDelegate delegate) {
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                Uri uri = Uri.parse(URL_GET_STREAM_DETAIL).buildUpon()
                        .appendQueryParameter("videoID", "" + stream.videoID)
                        .build();
                try {
                    URL url = new URL(uri.toString());
                    Log.get().i(TAG, "getStreamDetail: url: " + uri.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String result = IOUtils.toString(in, "UTF-8");
                    urlConnection.disconnect();
                    if (TextUtils.isEmpty(result)) {
                        Log.get().e(TAG, "getStreamDetail: empty");
                    } else {
                        Log.get().i(TAG, "getStreamDetail: " + result);
                        try {
                            JSONObject jsResult = new JSONObject(result);
                            // The reply must contain a "stream" object; if that key is missing or
                            // holds something else, getJSONObject throws a JSONException and the
                            // request ends in onError instead of onSuccess.
                            JSONObject jsStream = jsResult.getJSONObject("stream");
                            Stream detailStream = Stream.createFromJSON(jsStream);
                            delegate.onSuccess(detailStream);
                            return true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                delegate.onError();
                return true;
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //noinspection unchecked
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * onSuccess receives a new Stream built from the reply, not the Stream object that was passed
     * to getStreamDetail.
     */
    public interface GetStreamDetailDelegate {
        void onSuccess(Stream detailStream);

        void onError();
    }
}
