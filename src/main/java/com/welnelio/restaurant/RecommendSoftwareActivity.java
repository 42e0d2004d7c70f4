/*
 * Lists six recommended apps; tapping one records an analytics event and opens its download or web
 * address with an ACTION_VIEW intent.
 */
package com.welnelio.restaurant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.welnelio.restaurant.view.R;

/**
 * 
 * 推荐软件
 * 
 */
public class RecommendSoftwareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * All six layouts share this activity as their click listener, so onClick tells them apart by
     * view id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend_software);
        
        findViewById(R.id.layoutApp1).setOnClickListener(this);
        findViewById(R.id.layoutApp2).setOnClickListener(this);
        findViewById(R.id.layoutApp3).setOnClickListener(this);
        findViewById(R.id.layoutApp4).setOnClickListener(this);
        findViewById(R.id.layoutApp5).setOnClickListener(this);
        findViewById(R.id.layoutApp6).setOnClickListener(this);
    }
    
    /**
     * Each case first logs a StatService event with an id and a label, then launches a view intent
     * for its address. The intent variable is declared in the first case and reused by the later
     * ones, because all cases share the switch's scope. Ids other than the six fall through to the
     * empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layoutApp1:
            StatService.onEvent(mContext, "recommend_welnelio", "号码百事通");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://download.example/sdownload/android/Welnelio.apk?fr=bst&pd=2752"));
            startActivity(intent);
            break;
        case R.id.layoutApp2:
            StatService.onEvent(mContext, "recommend_lbs", "翼周边");
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://nearby.example/ad.apk"));
            startActivity(intent);
            break;
        case R.id.layoutApp3:
            StatService.onEvent(mContext, "recommend_enavi", "天翼导航");
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://navigation.example"));
            startActivity(intent);
            break;
        case R.id.layoutApp4:
            StatService.onEvent(mContext, "recommend_travelsky", "114商旅");
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://download.example/sdownload/android/TravelSky.apk?fr=bst&pd=2752"));
            startActivity(intent);
            break;
        case R.id.layoutApp5:
            StatService.onEvent(mContext, "recommend_sqbst", "社区百事通");
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://203.0.113.10:8154/sqbst.apk"));
            startActivity(intent);
            break;
        case R.id.layoutApp6:
        	StatService.onEvent(mContext, "recommend_esearch", "114");
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://m.anzhi.com/download.php?softid=655902"));
            startActivity(intent);
        	break;
        default:
            break;
        }
    }
}
