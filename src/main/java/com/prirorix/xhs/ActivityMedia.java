/*
 * Hosts the two-tab media screen and keeps the movie sites, photo sites and movie categories that
 * its fragments read through the public getters. On create it attaches the settings listener and
 * then follows one of two paths. An unregistered device signs in anonymously and writes a
 * Users/<id> record, while a registered device goes straight to fetchData. fetchData keeps a
 * listener on the device's id node, and each change calls getData, which reads ten Data/dataN
 * nodes. After all ten callbacks have returned, refreshData sends a local broadcast so the tabs
 * can reload.
 */
package com.prirorix.xhs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prirorix.xhs.base.BaseActivity;
import com.prirorix.xhs.base.K;
import com.prirorix.xhs.model.MovieCategory;
import com.prirorix.xhs.model.Setting;
import com.prirorix.xhs.model.SiteMovie;
import com.prirorix.xhs.model.SitePhoto;
import com.prirorix.xhs.util.CustomPagerAdapter;
import com.prirorix.xhs.util.HostFragment;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

public class ActivityMedia extends BaseActivity {

    private AdView adView;
    private CustomPagerAdapter customPagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private boolean isListeningServerUpdate = false;
    /**
     * Set while a ten-node load is in flight, so a second trigger from the device listener cannot
     * clear the lists in the middle of a load; refreshData clears it.
     */
    private boolean isFetchingData = false;
    private ArrayList<SitePhoto> photoSites = new ArrayList<>();
    private ArrayList<SiteMovie> movieSites = new ArrayList<>();
    private ArrayList<MovieCategory> movieCategories = new ArrayList<>();
    /**
     * Number of Data/dataN reads still outstanding; getData sets it to 10, and each success or
     * cancel callback lowers it by one.
     */
    private int totalTask = 0;
    // The two lasting listeners, removed in onDestroy.
    private DatabaseReference deviceIdRef, settingsRef;
    private ValueEventListener deviceIdListener, settingsListener;

    /**
     * Returns the live list, not a copy; getData clears and refills it in place, so callers should
     * reread it after the update broadcast.
     */
    public ArrayList<SitePhoto> getPhotoSites() {
        return photoSites;
    }

    public ArrayList<SiteMovie> getMovieSites() {
        return movieSites;
    }

    public ArrayList<MovieCategory> getMovieCategories() {
        return movieCategories;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_media);
        adView = findViewById(R.id.adView);
        initSDK();
        initAds();

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tablayout);
        customPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager());
        // With two tabs, a limit of one keeps both pages alive while the user switches between
        // them.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(customPagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        // The adapter must supply at least two pages, or getTabAt returns null here.
        tabLayout.getTabAt(0).setIcon(R.mipmap.movie);
        tabLayout.getTabAt(1).setIcon(R.mipmap.photo);
        // Runs before registration, so the maintenance and update alerts still appear when sign-in
        // or the device write fails.
        listenServerUpdate();
        if (!getPrefsValue(K.PREFS_IS_DEVICE_REGISTERED))
            authenticate();
        else {
            fetchData();
        }
    }


    /**
     * Signs in anonymously only when there is no current user; registration and the first data
     * load then run from the sign-in callback, or at once for a user already signed in.
     */
    private void authenticate() {
        final FirebaseAuth fbAuth = FirebaseAuth.getInstance();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            fbAuth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        registerDevice(fbAuth.getCurrentUser());
                    } else {
                        showToast(getResources().getString(R.string.somethingWentWrong));
                    }
                }
            });
        } else {
            registerDevice(user);
        }
    }

    /**
     * Writes a flat map of device facts under Users/<id>, where id is the current millisecond
     * count followed by five random uppercase letters, e.g. 123456789 plus ABCDE gives
     * 123456789ABCDE. The id and the registered flag are stored only after the write succeeds, so
     * a failed write leaves the device unregistered and onCreate tries again on the next launch.
     */
    private void registerDevice(FirebaseUser user) {
        final HashMap<String, String> deviceDict = new HashMap<>();
        String username = Settings.Secure.getString(getContentResolver(), "bluetooth_name");
        // Falls back to the build user when the secure setting has no value.
        if (username == null) username = android.os.Build.USER;
        // Slashes become spaces, e.g. Europe/Paris is stored as Europe Paris.
        String timezone = TimeZone.getDefault().getID().replace("/", " ");
        String locale = getResources().getConfiguration().locale.getCountry();
        String language = getResources().getConfiguration().locale.getDisplayLanguage();
        String date = System.currentTimeMillis() + "";
        final String id = date + randomString(5);

        deviceDict.put("model", android.os.Build.BRAND + "-" + android.os.Build.MODEL);
        deviceDict.put("auth", user.getUid());
        deviceDict.put("timezone", timezone);
        deviceDict.put("country", locale);
        deviceDict.put("language", language);
        deviceDict.put("name", username);
        deviceDict.put("os", "Android");
        deviceDict.put("date", date);
        // The id field starts empty; fetchData listens on Users/<id>/id, so a later change to this
        // field triggers a full data reload.
        deviceDict.put("mma", "");
        deviceDict.put("id", "");
        deviceDict.put("version", android.os.Build.VERSION.SDK_INT + "");
        FirebaseDatabase.getInstance().getReference().child("Users").child(id).setValue(deviceDict).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) {
                    showToast(getResources().getString(R.string.somethingWentWrong));

                } else {
                    // commit writes synchronously, so the id is already stored when fetchData
                    // reads it back from the same prefs a few lines later.
                    getSharedPreferences(K.PREFS_KEY, MODE_PRIVATE).edit()
                            .putString(K.PREFS_DeviceID, id).commit();
                    setPrefsValue(K.PREFS_IS_DEVICE_REGISTERED, true);
                    // The same id identifies both the event stream and the people profile.
                    MixpanelAPI.getInstance(ActivityMedia.this, getString(R.string.mixpanel_token)).identify(id);
                    MixpanelAPI.getInstance(ActivityMedia.this, getString(R.string.mixpanel_token)).getPeople().identify(id);
                    Log.d(K.TAG, "Complete register device");
                    fetchData();

                }
            }
        });
    }

    /**
     * The listener stays attached until onDestroy, so getData runs once at first attach and again
     * each time Users/<id>/id changes.
     */
    private void fetchData() {
        String deviceID = getSharedPreferences(K.PREFS_KEY, MODE_PRIVATE).getString(K.PREFS_DeviceID, "");
        deviceIdRef = FirebaseDatabase.getInstance().getReference().child("Users").child(deviceID).child("id");
        deviceIdListener = deviceIdRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getData();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads Data/data0 through Data/data9 once each and merges them into the three lists. The
     * lists are cleared first, so every run is a full reload rather than an append. A call made
     * while a load is in flight returns without effect, and that trigger is not queued for later.
     */
    private void getData() {
        if (!isFetchingData) {
            isFetchingData = true;
            movieSites.clear();
            photoSites.clear();
            movieCategories.clear();
            totalTask = 10;
            for (int i = 0; i < 10; i++) {
                // The ten reads run side by side, and their callbacks can arrive in any order, so
                // list order follows completion order rather than node number.
                FirebaseDatabase.getInstance().getReference().child("Data").child("data" + i).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Iterable<DataSnapshot> movieSnap = dataSnapshot.child(K.NODE_SITE_MOVIE).getChildren();
                        for (DataSnapshot aSnapshot : movieSnap) {
                            SiteMovie post = aSnapshot.getValue(SiteMovie.class);
                            // Only sites whose isActive equals 1 are kept, while categories below
                            // are added unfiltered.
                            if (post.getIsActive() == 1) movieSites.add(post);
                        }
                        Iterable<DataSnapshot> photoSnap = dataSnapshot.child(K.NODE_SITE).getChildren();
                        for (DataSnapshot aSnapshot : photoSnap) {
                            SitePhoto post = aSnapshot.getValue(SitePhoto.class);
                            if (post.getIsActive() == 1) photoSites.add(post);
                        }
                        Iterable<DataSnapshot> categorySnap = dataSnapshot.child("category").getChildren();
                        for (DataSnapshot aSnapshot : categorySnap) {
                            MovieCategory post = aSnapshot.getValue(MovieCategory.class);
                            movieCategories.add(post);
                        }
                        // The count drops only after this node's entries are added, so when the
                        // last callback reaches zero, all answered nodes are already merged.
                        totalTask -= 1;
                        refreshData();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read still counts down, so one failed node does not block
                        // the broadcast; its entries are simply missing.
                        totalTask -= 1;
                        refreshData();
                    }
                });
            }
        }
    }

    /**
     * Acts only on the tenth callback. It reopens getData for later triggers and tells broadcast
     * receivers that the lists are ready.
     */
    private void refreshData() {
        if (totalTask == 0) {
            K.log("FINISHHHHHHHHHHHHH");
            isFetchingData = false;
            Intent intent = new Intent(K.updateDataBroadcast);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    public void listenServerUpdate() {
        // The guard keeps repeated calls from attaching a second settings listener.
        if (!isListeningServerUpdate) {
            isListeningServerUpdate = true;
            settingsRef = FirebaseDatabase.getInstance().getReference().child(K.NODE_SETTINGS);
            settingsListener = settingsRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // K.settings is replaced on every change of the settings node, and
                    // shouldUpdateApp reads the new value.
                    K.settings = dataSnapshot.getValue(Setting.class);
                    // A flag of 1 shows a blocking alert whose OK button only reopens it; if an
                    // update is also due, both alerts are shown.
                    if (K.settings.getIsServerDown() == 1) {
                        showNonDissmissAlert("\u1ee8ng d\u1ee5ng \u0111ang b\u1ea3o tr\u00ec. Vui l\u00f2ng quay l\u1ea1i sau", "OK", false);
                    }
                    if (shouldUpdateApp())
                        showNonDissmissAlert(getString(R.string.newVersionAvailable), getString(R.string.update), true);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }
    }

    /**
     * Compares the store version from settings with the installed versionCode as integers. For
     * example, 42 against 41 returns true, and equal values return false; both must parse as
     * integers.
     */
    private boolean shouldUpdateApp() {
        int currentVersionOnStore = Integer.parseInt(K.settings.getCurrentAndroidVersion());
        int currentVersionOnDevice = Integer.parseInt(getAppVersion());
        return currentVersionOnStore > currentVersionOnDevice;
    }

    /**
     * setCancelable(false) blocks the back key and outside taps. A button click still closes the
     * dialog, which is why the click handler shows a new one.
     */
    private void showNonDissmissAlert(final String message, final String buttonName, final boolean isUpdate) {
        AlertDialog.Builder builder;
        // Uses the Material alert theme from Lollipop on and the default dialog theme before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ActivityMedia.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ActivityMedia.this);
        }

        builder.setCancelable(false);
        builder.setTitle("")
                .setMessage(message)
                .setPositiveButton(buttonName, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isUpdate) {
                            // For the update alert, opens the app's store listing before the alert
                            // is shown again.
                            Intent viewIntent =
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.prirorix.xhs"));
                            startActivity(viewIntent);
                        }
                        // Show the alert again so it can never be dismissed
                        showNonDissmissAlert(message, buttonName, isUpdate);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Returns versionCode as a decimal string, or null if the package lookup throws.
     */
    private String getAppVersion() {
        String version = null;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionCode + "";
        } catch (Exception e) {

        }
        return version;
    }

    /**
     * Picks each of the count letters uniformly from the 26 uppercase letters with SecureRandom.
     */
    private String randomString(int count) {
        String alphaUpper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            sb.append(alphaUpper.charAt(rnd.nextInt(alphaUpper.length())));
        }
        return sb.toString();
    }

    /**
     * Navigation stays inside the selected tab: the fragment goes into that tab's HostFragment,
     * and the other tab keeps its own content. The item at the current index must be a
     * HostFragment, or the cast throws.
     */
    public void addFragment(Fragment fragment) {
        HostFragment hostFragment = (HostFragment) customPagerAdapter.getItem(viewPager.getCurrentItem());
        hostFragment.replaceFragment(fragment, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        K.log("onStart ActivityMedia");
    }

    @Override
    public void onResume() {
        super.onResume();
        K.log("onResume ActivityMedia");
    }

    @Override
    public void onPause() {
        super.onPause();
        K.log("onPause ActivityMedia");
    }

    @Override
    public void onStop() {
        super.onStop();
        K.log("onStop ActivityMedia");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A listener exists only if its attach method ran; for example, a device whose anonymous
        // sign-in fails never sets deviceIdListener.
        if (deviceIdListener != null) deviceIdRef.removeEventListener(deviceIdListener);
        if (settingsListener != null) settingsRef.removeEventListener(settingsListener);
        K.log("onDestroy ActivityMedia");
    }

}
