/*
 * Draws map markers for Stream items grouped by the Maps clustering utility. The constructor
 * prepares two icon generators: one shows a padded square ImageView for single streams, and the
 * other shows an inflated multi-profile layout for groups. Before each marker is added, the
 * matching callback asks RemoteConfig for a color, tints the right generator, builds a bitmap and
 * sets it as the marker icon, anchored by the shared constant. Both generators are reused for
 * every marker, so the color must be set just before each makeIcon call.
 */
package com.brarolia.livemap.map.renderer;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.synerex.manager.AppActivity;
import com.synerex.manager.Constants;
import com.synerex.manager.RemoteConfig;
import com.synerex.sovi.R;
import com.brarolia.livemap.data.Stream;

public class MyRenderer extends DefaultClusterRenderer<Stream> {
    private final String TAG = MyRenderer.class.getSimpleName();
    /**
     * Shared by every single-stream marker; its color is overwritten on each render, so each icon
     * reflects only the color set just before it is built.
     */
    private final MyIconGenerator mIconGenerator;
    private final MyIconGenerator mClusterIconGenerator;
    private final ImageView mImageView;
    private final ImageView mClusterImageView;
    /**
     * Side length in pixels of the single-stream image, truncated from the float dimension
     * resource and used for both width and height.
     */
    private final int mDimension;
    private ClusterManager<Stream> mClusterManager;

    public MyRenderer(AppActivity context, GoogleMap map, ClusterManager<Stream> clusterManager) {
        super(context, map, clusterManager);
        mClusterManager = clusterManager;
        mIconGenerator = new MyIconGenerator(context.getApplicationContext());
        mClusterIconGenerator = new MyIconGenerator(context.getApplicationContext());
        // Inflated without a parent, so no container supplies layout parameters for the layout's
        // root.
        View multiProfile = context.getLayoutInflater().inflate(R.layout.multi_profile, null, false);
        mClusterIconGenerator.setContentView(multiProfile);
        mClusterImageView = (ImageView) multiProfile.findViewById(R.id.multi_profile_avatar);
        mDimension = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
        mImageView = new ImageView(context.getApplicationContext());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
        int padding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);
        mImageView.setPadding(padding, padding, padding, padding);
        mIconGenerator.setContentView(mImageView);
    }

    @Override
    protected void onBeforeClusterItemRendered(Stream stream, MarkerOptions markerOptions) {
        Log.i(TAG, "onBeforeClusterItemRendered: " + stream);
        markerOptions.anchor(Constants.MARKER_ANCHOR, Constants.MARKER_ANCHOR);

        // Color is picked per stream, so neighbouring single markers can differ in color.
        int color = RemoteConfig.getInstance(context.getApplication()).getColorForMap(stream);

        mIconGenerator.setColor(color);

        Bitmap icon = mIconGenerator.makeIcon();
        // If either the bitmap or its descriptor is null, the error is logged and no custom icon
        // is set, so the map falls back to its default marker.
        if(icon != null) {
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(icon);
            if (descriptor != null) {
                markerOptions.icon(descriptor);
            } else {
                Log.e(TAG, "descriptor null");
            }
        } else {
            Log.e(TAG, "icon null");
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Stream> cluster, MarkerOptions markerOptions) {
        Log.i(TAG, "onBeforeClusterRendered: " + cluster.getItems());

        markerOptions.anchor(Constants.MARKER_ANCHOR, Constants.MARKER_ANCHOR);
        int color = RemoteConfig.getInstance(context.getApplication()).getColorForMap(cluster);
        mClusterIconGenerator.setColor(color);
        // The label is the item count as text, so a cluster of 7 streams shows "7".
        Bitmap icon = mClusterIconGenerator.makeIcon(cluster.getSize() + "");

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    /**
     * Example: one stream goes through onBeforeClusterItemRendered with a single-profile icon,
     * while two streams go through onBeforeClusterRendered labelled "2".
     */
    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Render as a cluster only when it holds more than one item.
        return cluster.getSize() > 1;
    }
}
