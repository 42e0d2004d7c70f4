/*
 * Builds a settings screen that reads the city, search distance, map choice and auto-locate notice
 * flag from the preferences returned by getPreference(), shows them, and writes each change back
 * under the same keys. onCreate loads the stored values and routes every row's tap to onClick.
 * onClick either opens a managed dialog for distance or map, starts another activity, or toggles
 * the checkbox. Dialog choices commit to preferences and update the matching TextView directly, so
 * the screen stays in step without reloading. A confirmed city change comes back through
 * onActivityResult, which restarts the launcher activity and finishes the others.
 */
package com.welnelio.restaurant.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welnelio.restaurant.view.comm.CommTools;
import com.welnelio.restaurant.view.comm.Constant;
import com.welnelio.shareModule.AboutUsActivity;
import com.welnelio.shareModule.BaseActivity;
import com.welnelio.shareModule.SoftShareActivity;
import com.welnelio.shareModule.UserFeedbackActivity;
import com.welnelio.shareModule.comm.CheckUpdate;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * SELECTCITY is a startActivityForResult request code; the other two are ids passed to
     * showDialog and matched in onCreateDialog.
     */
    private static final int SETDISTANCE = 1;
    private static final int SELECTCITY = 2;
    private static final int SET_MAP = 4;

    private TextView mTvCurrentCity;

    private TextView mTvCurrentDistance;
    
    private TextView mTvCurrentMap;

    private View mViewChangeCity;

    private View mViewSetDistance;
    
    private View mViewSetMap;

    private View mViewBaoliao;
    
    private View mViewFeedback;
    
    private View mViewSoftShare;

    private View mViewAbout;

    private View mViewCheckUpdate;

    private CheckBox mChkAutoLocateNotice;

    private View mViewAutoLocateNotice;

    private String mCurrentCity = "";

    private String mCurrentDistance = "";
    
    /**
     * Parsed from the "map" preference; 0 selects the first map label and any other value selects
     * the second.
     */
    private int mCurrentMap = 0;
    
    /**
     * Checked row for the map dialog, folded to 0 or 1 so that any nonzero stored value preselects
     * the second item.
     */
    private int mCurrentMapIndex;
    
    private boolean mAutoLocateNotice = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
                
        // A stored city gets a fixed display prefix; when no city is stored, mCurrentCity stays
        // null.
        mCurrentCity = getPreference().getString("location_city", null);
        if (mCurrentCity != null) {
            mCurrentCity = "当前@" + mCurrentCity;
        }
        // Distance is stored as a bare number string and shown with a metre suffix, so a stored
        // "500" displays as 500 plus the suffix; with nothing stored the label falls back to 1000
        // metres.
        mCurrentDistance = getPreference().getString("distance", null);
        if (mCurrentDistance != null) {
            mCurrentDistance += "米";
        } else {
            mCurrentDistance = "1000" + "米";
        }
        // The map key is stored as a string, so it is parsed here; a non-numeric value would make
        // parseInt throw inside onCreate.
        if (getPreference().getString("map", null) != null) {
            mCurrentMap = Integer.parseInt(getPreference().getString("map",
                    null));
        }
        mCurrentMapIndex = (mCurrentMap == 0 ? 0 : 1);
	        
        // Defaults to true when the key has never been written.
        mAutoLocateNotice = getPreference().getBoolean("auto_locate_notice", true);

        mTvCurrentCity = (TextView) findViewById(R.id.tvCurrentCity);
        mTvCurrentDistance = (TextView) findViewById(R.id.tvCurrentDistance);
        mTvCurrentMap = (TextView) findViewById(R.id.tvCurrentMap);

        mViewChangeCity = findViewById(R.id.layoutChangeCity);
        mViewSetDistance = findViewById(R.id.layoutSetDistance);
        mViewSetMap = findViewById(R.id.layoutSetMap);
        mViewBaoliao = findViewById(R.id.layoutBaoliao);
        mViewFeedback = findViewById(R.id.layoutFeedback);
        mViewSoftShare = findViewById(R.id.layoutSoftShare);
        mViewAbout = findViewById(R.id.layoutAbout);
        mViewCheckUpdate = findViewById(R.id.layoutCheckUpdate);
        mChkAutoLocateNotice = (CheckBox)findViewById(R.id.chkAutoLocateNotice);
        mViewAutoLocateNotice = findViewById(R.id.layoutAutoLocateNotice);
        
        mTvCurrentCity.setText(mCurrentCity);
        mTvCurrentDistance.setText(mCurrentDistance);
        if (mCurrentMap == 0) {
        	mTvCurrentMap.setText("高德地图");
        } else {
        	mTvCurrentMap.setText("谷歌地图");
        }
        // Set before the change listener is attached below, so restoring the initial state does
        // not cause a preference write.
        mChkAutoLocateNotice.setChecked(mAutoLocateNotice);

        mViewChangeCity.setOnClickListener(this);
        mViewSetDistance.setOnClickListener(this);
        mViewSetMap.setOnClickListener(this);
        mViewBaoliao.setOnClickListener(this);
        mViewFeedback.setOnClickListener(this);
        mViewSoftShare.setOnClickListener(this);
        mViewAbout.setOnClickListener(this);
        mViewCheckUpdate.setOnClickListener(this);
        mViewAutoLocateNotice.setOnClickListener(this);
        // Every check change, whether from a tap on the box or from the row toggle in onClick,
        // commits the new value synchronously under auto_locate_notice.
        mChkAutoLocateNotice
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                		SharedPreferences.Editor editor = getPreference().edit();
                        editor.putBoolean("auto_locate_notice", isChecked);
                        editor.commit();
                    }
                });
        
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only the city picker's result is handled; other request codes are ignored.
        switch (reqCode) {
            case SELECTCITY:
                // After a confirmed city change, the launcher is brought up with CLEAR_TOP and a
                // Source extra naming this screen, and CommTools.finishAllActivity then closes the
                // rest. A cancelled picker leaves everything unchanged.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, LauncherAppActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("Source", "MoreActivity");
                    startActivity(intent);
                    CommTools.finishAllActivity(this ,true );
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.layoutSetDistance:
            	// Dialogs appear only while the inherited mShowDialog flag is set; showDialog
            	// builds each id once through onCreateDialog and reuses that dialog on later
            	// calls.
            	if(mShowDialog) showDialog(SETDISTANCE);
                break;
            case R.id.layoutSetMap:
            	if(mShowDialog) showDialog(SET_MAP);
            	break;
            case R.id.layoutChangeCity:
                Intent intentChangeCity = new Intent(MoreActivity.this,
                        SelectCityActivity.class);
                startActivityForResult(intentChangeCity, SELECTCITY);
                break;
            case R.id.layoutAutoLocateNotice:
            	// Flipping the checkbox fires its change listener, so tapping the row saves the
            	// flag the same way a tap on the box does.
            	mChkAutoLocateNotice.setChecked(mChkAutoLocateNotice.isChecked() ? false : true);
            	break;
            case R.id.layoutBaoliao:
            {
                Intent intentBaoliao = new Intent(MoreActivity.this,BaoliaoActivity.class);
                startActivity(intentBaoliao);
                break;
            }
            case R.id.layoutFeedback:
                startActivity(new Intent(MoreActivity.this, UserFeedbackActivity.class));
                break;
            case R.id.layoutSoftShare:
                startActivity(new Intent(MoreActivity.this, SoftShareActivity.class));
                break;                
            case R.id.layoutCheckUpdate:
            	new CheckUpdate(this).startUpdate(Constant.UPDATE_MANUAL);
                break;
            case R.id.layoutAbout:
            {
            	// The about text embeds the app name from CommTools.getAppName and reaches
            	// AboutUsActivity through the extra key below.
            	String desc = "“"+CommTools.getAppName(this)+"”客户端由114号码百事通出品，提供的专业餐饮信息、餐馆预订服务，订餐范围目前已全面覆盖北京，上海，江苏，浙江，四川，广东，山东等27个省份，346个地市，可查询并预定餐馆、提供餐馆信息介绍、折扣优惠、多种地图导航等服务。号码百事通确保为您提供最准确的本地化餐饮信息指南及餐馆预订服务。";
            	Intent aboutUsIntent = new Intent(this,AboutUsActivity.class);
            	aboutUsIntent.putExtra("com.welnelio.shareModule.comm.aboutUsDesc", desc);
            	startActivity(aboutUsIntent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {

            case SETDISTANCE:
                // CommTools.getDistanceIndex gives the preselected row. On selection,
                // getDistanceValue maps the row index back to a distance string, which is
                // committed under "distance" and shown with the metre suffix.
                dialog = new AlertDialog.Builder(this)
                        .setTitle("设置距离")
                        .setSingleChoiceItems(R.array.distances_items,
                                CommTools.getDistanceIndex(this),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        String distanceValue = CommTools.getDistanceValue(which);
                                        SharedPreferences.Editor editor = getPreference()
                                                .edit();
                                        editor.putString("distance", distanceValue);
                                        editor.commit();
                                        mCurrentDistance = distanceValue + "米";
                                        mTvCurrentDistance
                                                .setText(mCurrentDistance);
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
                
            case SET_MAP: 
            	// mCurrentMapIndex is read only when this dialog is first built, because the
            	// managed dialog is then reused.
            	String[] mapItems = getResources().getStringArray(R.array.select_map_items);
            	dialog = new AlertDialog.Builder(this)
                .setTitle("设置地图")
                .setSingleChoiceItems(mapItems, mCurrentMapIndex,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                        		SharedPreferences.Editor editor = getPreference().edit();
                                // Row 1 stores "1" and any other row stores "0", matching the 0/1
                                // folding done in onCreate.
                                editor.putString("map", (which == 1 ? "1" : "0"));
                                editor.commit();
                                
                                // The label follows the chosen row: row 0 shows the first map
                                // label and any other row shows the second.
                                mCurrentMap = which;
                                if (mCurrentMap == 0) {
                                	mTvCurrentMap.setText("高德地图");
                                } else {
                                	mTvCurrentMap.setText("谷歌地图");
                                }
                                
                                dialog.dismiss();
                        	}                    
                }).create();
            	break;
            
            default:
                // Ids not handled here go to the superclass, whose default returns null.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

}
