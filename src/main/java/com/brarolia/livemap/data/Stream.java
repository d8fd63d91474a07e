/*
 * A plain value object for one live stream. createFromJSON builds it from a server JSON object,
 * and convertToJSON writes it back with the same keys, including "long" for lon and "StreamUrl"
 * with a capital S. Identity rests on videoID alone: equals and hashCode use only that field, so
 * two instances with different coordinates or viewer counts still count as the same stream. copyOf
 * and update move field values between instances. The ClusterItem methods let map clustering place
 * the stream at lat/lon.
 */
package com.brarolia.livemap.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Stream implements ClusterItem {
    private static final String TAG = Stream.class.getSimpleName();
    private static final boolean NEED_LOG = false;

    /**
     * Defaults to an empty string and must stay non-null, because equals and hashCode call methods
     * on it directly.
     */
    public String videoID = "";
    public double lat = 0;
    public double lon = 0;
    public String name = "";
    public int viewer = 0;
    public String country = "";
    public String description = "";
    public String previewImage = "";
    public String profilePicture = "";
    public String streamUrl = "";
    /**
     * -1 marks a size that was not supplied; createFromJSON keeps it when "width" or "height" is
     * missing or null.
     */
    public int width = -1;
    public int height = -1;

    /**
     * A field-by-field copy into a fresh instance. The copy equals the original because videoID is
     * copied too.
     */
    public Stream copyOf() {
        Stream stream = new Stream();
        stream.videoID = this.videoID;
        stream.lat = this.lat;
        stream.lon = this.lon;
        stream.name = this.name;
        stream.viewer = this.viewer;
        stream.country = this.country;
        stream.description = this.description;
        stream.previewImage = this.previewImage;
        stream.profilePicture = this.profilePicture;
        stream.streamUrl = this.streamUrl;
        stream.width = this.width;
        stream.height = this.height;

        return stream;
    }

    /**
     * Copies every field except videoID, so the receiver keeps its identity and the same hash in
     * any set or map while taking the newer values.
     */
    public void update(Stream stream) {
        this.lat = stream.lat;
        this.lon = stream.lon;
        this.name = stream.name;
        this.viewer = stream.viewer;
        this.country = stream.country;
        this.description = stream.description;
        this.previewImage = stream.previewImage;
        this.profilePicture = stream.profilePicture;
        this.streamUrl = stream.streamUrl;
        this.width = stream.width;
        this.height = stream.height;
    }

    /**
     * Each key is read on its own. A missing or JSON-null key leaves the field default, and a
     * value of the wrong type prints a stack trace and also leaves the default. Malformed content
     * therefore never aborts parsing; at worst it yields a partly filled stream.
     */
    public static Stream createFromJSON(JSONObject jsStream) {
        Stream stream = new Stream();
        if (!jsStream.isNull("videoID")) {
            try {
                stream.videoID = jsStream.getString("videoID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("lat")) {
            try {
                stream.lat = jsStream.getDouble("lat");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The JSON key is "long", not "lon".
        if (!jsStream.isNull("long")) {
            try {
                stream.lon = jsStream.getDouble("long");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("name")) {
            try {
                String name = jsStream.getString("name");
                try {
                    // Name and description arrive URL-encoded; "Live%20Show" or "Live+Show"
                    // becomes "Live Show". If decoding throws, for example on a broken "%" escape,
                    // the raw text is kept.
                    stream.name = URLDecoder.decode(name, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    stream.name = name;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("viewer")) {
            try {
                stream.viewer = jsStream.getInt("viewer");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("country")) {
            try {
                stream.country = jsStream.getString("country");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("description")) {
            try {
                String description = jsStream.getString("description");
                try {
                    stream.description = URLDecoder.decode(description, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    stream.description = description;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("previewImage")) {
            try {
                stream.previewImage = jsStream.getString("previewImage");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("profilePicture")) {
            try {
                stream.profilePicture = jsStream.getString("profilePicture");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("StreamUrl")) {
            try {
                stream.streamUrl = jsStream.getString("StreamUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("width")) {
            try {
                stream.width = jsStream.getInt("width");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!jsStream.isNull("height")) {
            try {
                stream.height = jsStream.getInt("height");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stream;
    }

    /**
     * Writes the same keys createFromJSON reads. Name and description are written already decoded,
     * so reading this output back decodes them a second time, and a "+" in a name returns as a
     * space.
     */
    public JSONObject convertToJSON() {
        JSONObject jsStream = new JSONObject();
        try {
            jsStream.put("videoID", videoID);
            jsStream.put("lat", lat);
            jsStream.put("long", lon);
            jsStream.put("name", name);
            jsStream.put("viewer", viewer);
            jsStream.put("country", country);
            jsStream.put("description", description);
            jsStream.put("previewImage", previewImage);
            jsStream.put("profilePicture", profilePicture);
            jsStream.put("StreamUrl", streamUrl);
            jsStream.put("width", width);
            jsStream.put("height", height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsStream;
    }

    @Override
    public boolean equals(Object anObject) {
        // Only videoID is compared, matching hashCode below.
        if (anObject == this) return true;
        if (!(anObject instanceof Stream)) return false;
        Stream stream = (Stream) anObject;

        return stream.videoID.equals(videoID);
    }

    @Override
    public String toString() {
        return videoID + ", " + lat + ", " + lon + ", " + name + ", " + viewer + ", " + country;
    }

    @Override
    public int hashCode() {
        return videoID.hashCode();
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }

    /**
     * Stream holds no accuracy, avatar or timestamp, so those clustering getters return constants.
     */
    @Override
    public float getAccuracy() {
        return 0;
    }

    @Override
    public String getUserId() {
        return this.videoID;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getAvatarUrl() {
        return "";
    }

    @Override
    public long getLocationTime() {
        return 0;
    }
}
