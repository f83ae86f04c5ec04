/*
 * Builds a settings screen that shows the app's version code and a stored device ID, which is
 * copied to the clipboard when tapped. Below these it lists menu rows that open a Facebook page or
 * an email feedback chooser. Each row is a HashMap: its "icon" value picks the row's mipmap
 * drawable by name in SettingAdapter and also selects the action in the item click listener, while
 * "title" supplies the label. onCreate attaches the adapter first, then fills arrSettings and
 * hands that same list to setData and refreshes, so the adapter and the listener read the same
 * list.
 */
package com.prirorix.xhs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.prirorix.xhs.base.BaseActivity;
import com.prirorix.xhs.base.K;
import com.prirorix.xhs.base.SuperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivitySetting extends BaseActivity {

    private TextView lblVersion, lblmma;
    private ListView lvSetting;
    private SettingAdapter adapter;
    /**
     * These are the backing rows for the list. The same list object is shared with the adapter and
     * read by position in the click listener, so its order must match the rows on screen.
     */
    private ArrayList<HashMap<String, String>> arrSettings;

    /**
     * Finds the tapped row by position, logs its icon value, and runs the action whose name
     * matches that value case-insensitively. An icon other than facebook or feedback is only
     * logged.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            HashMap<String, String> data = arrSettings.get(position);
            Iterator it = data.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry)it.next();

                if (pair.getKey().equalsIgnoreCase("icon")) {
                    String value = pair.getValue();

                    logEvent("Click Menu Item", value);

                    if (value.equalsIgnoreCase("facebook")) {
                        openFBFanpage();
                    }
                    else if (value.equalsIgnoreCase("feedback")) {
                        sendFeedback();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        lblVersion = findViewById(R.id.lblVersion);
        lblmma = findViewById(R.id.lblmma);

        // getAppVersion returns the numeric version code, or an empty string if the package lookup
        // fails. In that case the label reads just "Version ".
        lblVersion.setText("Version " + getAppVersion());
        SharedPreferences settings = getSharedPreferences(K.PREFS_KEY, MODE_PRIVATE);
        // If no device ID is stored, this is an empty string, which is shown and copied as is.
        final String deviceID = settings.getString(K.PREFS_DeviceID, "");
        lblmma.setText(deviceID);
        lblmma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // deviceID is final so that this listener can capture it. The clip is given an
                // empty label.
                ClipData clip = ClipData.newPlainText("", deviceID);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(ActivitySetting.this, "Copied", Toast.LENGTH_SHORT).show();
            }
        });


        lvSetting = findViewById(R.id.lvSetting);
        adapter = new SettingAdapter(this);
        lvSetting.setAdapter(adapter);
        lvSetting.setOnItemClickListener(onItemClickListener);

        // The list is created after setAdapter. Until setData runs below, the adapter reports zero
        // rows, because getCount treats null data as empty.
        arrSettings = new ArrayList<>();

        // Double-brace initialisation creates an anonymous HashMap subclass for each row. Its
        // instance initialiser runs the put calls, and it can call the enclosing activity's
        // getString.
        arrSettings.add(new HashMap<String, String>() {{
            put("icon", "facebook");
            put("title", "Fanpage");}}
        );

        arrSettings.add(new HashMap<String, String>() {{
            put("icon", "feedback");
            put("title", getString(R.string.feedback));}}
        );

        // notifyDataSetChanged makes the ListView ask again for getCount and getView now that the
        // data is set.
        adapter.setData(arrSettings);
        adapter.notifyDataSetChanged();
        lvSetting.invalidate();
    }

    /**
     * Any exception, such as no installed app being able to handle the view intent, is swallowed,
     * so the tap then does nothing.
     */
    private void openFBFanpage() {
        try {
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
            String facebookUrl = getFacebookPageURL();
            facebookIntent.setData(Uri.parse(facebookUrl));
            startActivity(facebookIntent);
        }
        catch (Exception e) {
        }
    }

    private String getAppVersion() {
        String result = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo( this.getPackageName(), 0);
            result = info.versionCode + "";
        }
        catch(Exception error) {}

        return result;
    }

    public String getFacebookPageURL() {

        String pageID = "Example-Page-100000000000000";

        PackageManager packageManager = this.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { // newer versions of fb app
                return "fb://facewebmodal/f?href=" + "https://www.facebook.com/" + pageID + "/";
            }
            else { // older versions of fb app
                return "fb://page/" + pageID;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            return    "https://www.facebook.com/" + pageID + "/"; //normal web url
        }
    }


    public void sendFeedback() {
        Intent email = new Intent(Intent.ACTION_SEND);

        email.setType("text/plain");
        // EXTRA_EMAIL takes an array of addresses, even when there is only one recipient.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Feedback for XHS app");

        // createChooser lets the user pick any app that accepts a plain-text send, not only email
        // clients.
        startActivity(Intent.createChooser(email, "Send Email"));
    }


    public void clickBack(View v) {
        finish();
    }

    /**
     * Adapter over the list of row maps. It holds the caller's list rather than a copy, so later
     * edits to that list appear after a refresh.
     */
    private class SettingAdapter extends SuperAdapter {
        private List<HashMap<String, String>> data;
        private Context mContext;
        private LayoutInflater _layoutInflater;
        private ActivitySetting activitySetting;

        public SettingAdapter(ActivitySetting activitySetting) {
            super();

            this.mContext = activitySetting.getApplicationContext();
            this._layoutInflater = LayoutInflater.from(mContext);
            this.activitySetting = activitySetting;
        }

        @Override
        public int getCount() {
            // Null data counts as zero rows, which lets the list be drawn before setData runs.
            return (data == null) ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        public HashMap<String, String> getSetting(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0. Clicks are resolved by position, so nothing relies
            // on row ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused through the ViewHolder kept in its tag. A new row is
            // inflated, and its child views are looked up once and stored in a fresh holder.
            ViewHolder holder = null;

            if(convertView == null) {
                holder = new ViewHolder();

                convertView = _layoutInflater.inflate(R.layout.list_setting, parent, false);
                holder.ivIcon = convertView.findViewById(R.id.ivIcon);
                holder.rightArrow = convertView.findViewById(R.id.rightArrow);
                holder.lblName = convertView.findViewById(R.id.lblName);
                holder.toggleTouchID = convertView.findViewById(R.id.toggleTouchID);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            // The tag is set on both paths. On reuse it is the same holder the row already
            // carried.
            convertView.setTag(holder);

            HashMap<String, String> data = this.data.get(position);

            Iterator it = data.entrySet().iterator();
            String icon ="", name = "";

            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry)it.next();

                String key = pair.getKey();

                if (key.equalsIgnoreCase("icon")) {
                    icon = pair.getValue();
                    // Rows with an icon key show the arrow and hide the switch. INVISIBLE keeps
                    // the switch's space in the layout, so row spacing does not change.
                    holder.rightArrow.setVisibility(View.VISIBLE);
                    holder.toggleTouchID.setVisibility(View.INVISIBLE);
                }

                if (key.equalsIgnoreCase("title")) {
                    name = pair.getValue();
                }
            }

            holder.lblName.setText(name);

            // The icon value names a mipmap resource that is looked up at run time; for example,
            // "feedback" resolves mipmap/feedback in this package. An unknown name gives an id of
            // 0.
            int id = mContext.getResources().getIdentifier("mipmap/" + icon, null, mContext.getPackageName());
            holder.ivIcon.setImageResource(id);
            // Tints the icon white whatever colours the drawable has.
            holder.ivIcon.setColorFilter(Color.WHITE);

            return convertView;
        }

        public void setData(List<HashMap<String, String>> list) {
            this.data = list;
        }

        public class ViewHolder {
            public ImageView ivIcon;
            public TextView lblName;
            public ImageView rightArrow;
            public Switch toggleTouchID;
        }
    }
}
