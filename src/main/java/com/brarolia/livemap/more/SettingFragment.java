/*
 * Shows a settings screen whose one setting is the map type. A row shows the chosen type's label,
 * and tapping it opens a bottom sheet with five types, the current one highlighted. The chosen
 * index lives in Global.settingMapType. onMapTypeSelected writes it there, stores it through
 * Preference and broadcasts onSettingMapType through EventBroadcast, and this fragment's own
 * receiver then refreshes the label. onCreateView binds the views, registers the receiver and
 * joins the FocusManager focus list, and onDestroy undoes both registrations, so the two must stay
 * paired.
 */
package com.brarolia.livemap.more;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.synerex.manager.FocusManager;
import com.synerex.manager.Global;
import com.synerex.manager.Preference;
import com.synerex.sovi.R;
import com.brarolia.livemap.AppFragment;
import com.brarolia.livemap.GoogleMapService;
import com.brarolia.livemap.data.Stream;
import com.brarolia.livemap.utils.EventBroadcast;

import java.util.ArrayList;

public class SettingFragment extends AppFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView and null until then, like the other bound fields
     * below.
     */
    @Bind(R.id.setting_fragment_btn_back)
    View btnBack;

    @Bind(R.id.setting_fragment_btn_map_type)
    View btnMapType;

    /**
     * Shows the label at index Global.settingMapType in setting_map_type_array.
     */
    @Bind(R.id.setting_fragment_tv_chosen_map_type)
    TextView tvChosenMapType;

    /**
     * Hosts the map-type picker sheet opened from btnMapType and closed by each of its buttons.
     */
    @Bind(R.id.setting_fragment_bottom_sheet)
    BottomSheetLayout bottomSheetLayout;

    /**
     * Shared tag for both android.util.Log and the com.synerex.manager.log logger used below.
     */
    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Registered with EventBroadcast from onCreateView until onDestroy. Every callback except
     * onSettingMapType is empty, so only map-type changes affect this screen.
     */
    EventBroadcast.Receiver receiver = new EventBroadcast.Receiver() {
        @Override
        public void onNetworkConnectChange(boolean isConnected) {

        }

        @Override
        public void onLoginHelperFacebookFail(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperFacebookSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperLoggingFacebook(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGettingRemoteConfig(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetRemoteConfigSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetRemoteConfigFail(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGettingGcm(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperGetGcmSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperConnectingServer(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperConnectServerSuccess(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoginHelperLoggingIn(int localEventId, int loggingCount) {

        }

        @Override
        public void onLogin(int localEventId, int loggingCount) {

        }

        @Override
        public void onLoggingOutServer(int localEventId, int logoutCount) {

        }

        @Override
        public void onLogOutServerSuccess(int localEventId, int logoutCount) {

        }

        @Override
        public void onLogOut(int localEventId) {

        }

        @Override
        public void onGetAllStreams(int localEventId, ArrayList<Stream> streams) {
        }

        @Override
        public void onGetVideoStream(int localEventId, Stream stream, String playlist) {

        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, long start, int count) {
        }

        @Override
        public void onGetTopViewers(int localEventId, ArrayList<Stream> streams, int type, int start, int count, double lat, double lng, float delta) {

        }

        @Override
        public void onGetHot(int localEventId, ArrayList<Stream> streams, int type) {

        }

        @Override
        public void onFollowStream(int localEventId, Stream stream) {

        }

        @Override
        public void onUnFollowStream(int localEventId, Stream stream) {

        }

        @Override
        public void onBlockStream(int localEventId, Stream stream) {

        }

        @Override
        public void onReceiveGPSService(int localEventId, GoogleMapService service) {

        }

        @Override
        public void onLocationChange(int localEventId, Location location) {

        }

        @Override
        public void onSettingMapType(int localEventId, int mapType) {
            // The mapType argument is not used. The label is rebuilt from Global, which
            // onMapTypeSelected updates before it broadcasts, so the two agree.
            String[] strArray = activity.getResources().getStringArray(R.array.setting_map_type_array);
            int index = Global.getInstance(application).settingMapType;
            // A stored value outside the array falls back to index 1, the entry the code calls
            // normal. For example, a stored -1 shows strArray[1].
            if (index < 0 || index >= strArray.length) {
                Log.e(TAG, "onMapTypeSelected: spinner MapType: index error");
                index = 1;  // normal
            }
            tvChosenMapType.setText(strArray[index]);
        }

    };

    /**
     * Closes this screen and returns true so the back press counts as handled here and goes no
     * further.
     */
    @Override
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.synerex.manager.log.Log.get().i(TAG, "onDestroy");
        // Mirrors the register call in onCreateView. Without it the broadcast would keep calling
        // onSettingMapType, which writes into this fragment's tvChosenMapType after the fragment
        // is destroyed.
        EventBroadcast.getInstance(application).unregister(receiver);
        FocusManager.getInstance(activity).removeFromFocusList(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, container, false);
        // Must come before any use of btnBack, btnMapType, tvChosenMapType or bottomSheetLayout
        // below, since those fields are null until bound.
        ButterKnife.bind(this, view);

        // Registered after binding, so a broadcast that arrives from now on finds tvChosenMapType
        // set.
        EventBroadcast.getInstance(application).register(receiver);
        FocusManager.getInstance(activity).addToFocusList(this);

        // The empty listener makes the root view clickable, so taps on empty areas are consumed
        // here instead of reaching views underneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Sets the initial label with the same lookup and the same fallback to index 1 as the
        // receiver's onSettingMapType.
        String[] strArray = activity.getResources().getStringArray(R.array.setting_map_type_array);
        int index = Global.getInstance(application).settingMapType;
        if (index < 0 || index >= strArray.length) {
            com.synerex.manager.log.Log.get().e(TAG, "onCreateView: spinner MapType: index error");
            index = 1;  // normal
        }
        tvChosenMapType.setText(strArray[index]);

        btnMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh sheet view is inflated on each tap, so the highlight and listeners
                // follow the Global value read at that moment.
                final View bottomSheetMapType = LayoutInflater.from(activity).inflate(R.layout.bottom_sheet_setting_map_type, bottomSheetLayout, false);
                String[] strArray = activity.getResources().getStringArray(R.array.setting_map_type_array);
                int index = Global.getInstance(application).settingMapType;
                // Here an out-of-range value falls back to 0, which highlights the none row.
                if (index < 0 || index >= strArray.length) {
                    Log.e(TAG, "onCreateView: spinner MapType: index error");
                    index = 0;
                }
                // Indexes 0 to 4 map to none, normal, satellite, terrain and hybrid, the same
                // order as the arguments the buttons pass to onMapTypeSelected below. Only the
                // current row gets the content_highlight color.
                switch (index) {
                    case 0: {
                        // Context.getColor exists from API 23 (M) on; older versions go through
                        // the deprecated Resources.getColor instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_none)).setTextColor(activity.getColor(R.color.content_highlight));
                        } else {
                            //noinspection deprecation
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_none)).setTextColor(activity.getResources().getColor(R.color.content_highlight));
                        }
                    }
                    break;
                    case 1: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_normal)).setTextColor(activity.getColor(R.color.content_highlight));
                        } else {
                            //noinspection deprecation
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_normal)).setTextColor(activity.getResources().getColor(R.color.content_highlight));
                        }
                    }
                    break;
                    case 2: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_satellite)).setTextColor(activity.getColor(R.color.content_highlight));
                        } else {
                            //noinspection deprecation
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_satellite)).setTextColor(activity.getResources().getColor(R.color.content_highlight));
                        }
                    }
                    break;
                    case 3: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_terrain)).setTextColor(activity.getColor(R.color.content_highlight));
                        } else {
                            //noinspection deprecation
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_terrain)).setTextColor(activity.getResources().getColor(R.color.content_highlight));
                        }
                    }
                    break;
                    case 4: {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_hybrid)).setTextColor(activity.getColor(R.color.content_highlight));
                        } else {
                            //noinspection deprecation
                            ((TextView) bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_tv_hybrid)).setTextColor(activity.getResources().getColor(R.color.content_highlight));
                        }
                    }
                    break;
                }
                // Each button records its index and then closes the sheet. Picking the type that
                // is already chosen still closes the sheet but changes nothing.
                bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_btn_none).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "onClickBottomSheet: map type none");
                        onMapTypeSelected(0);
                        bottomSheetLayout.dismissSheet();
                    }
                });
                bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_btn_normal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "onClickBottomSheet: map type normal");
                        onMapTypeSelected(1);
                        bottomSheetLayout.dismissSheet();
                    }
                });
                bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_btn_satellite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "onClickBottomSheet: map type satellite");
                        onMapTypeSelected(2);
                        bottomSheetLayout.dismissSheet();
                    }
                });
                bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_btn_terrain).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "onClickBottomSheet: map type terrain");
                        onMapTypeSelected(3);
                        bottomSheetLayout.dismissSheet();
                    }
                });
                bottomSheetMapType.findViewById(R.id.bottom_sheet_setting_map_type_btn_hybrid).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i(TAG, "onClickBottomSheet: map type hybrid");
                        onMapTypeSelected(4);
                        bottomSheetLayout.dismissSheet();
                    }
                });
                // Shows the newly inflated sheet inside bottomSheetLayout, replacing any earlier
                // sheet view.
                bottomSheetLayout.showWithSheetView(bottomSheetMapType);
            }
        });

        return view;
    }

    /**
     * Only a changed index is written, saved and broadcast. For example, with the current value 1,
     * picking 2 sets Global to 2, stores 2 under SETTING_MAP_TYPE and fires onSettingMapType,
     * which relabels tvChosenMapType; picking 1 again does none of this. Global is updated before
     * the broadcast so that listeners reading it see the new value.
     */
    private void onMapTypeSelected(int index) {
        int oldIndex = Global.getInstance(application).settingMapType;
        if (oldIndex != index) {
            Global.getInstance(application).settingMapType = index;
            // Saves the choice under Preference.SETTING_MAP_TYPE so the value is kept beyond this
            // Global field.
            Preference.getInstance(application).editor.putInt(Preference.SETTING_MAP_TYPE, index).commit();
            // Each broadcast carries a new id from makeNewEventId along with the chosen index.
            EventBroadcast.getInstance(application).delegate.onSettingMapType(Global.getInstance(application).makeNewEventId(), index);
        }
    }
}
