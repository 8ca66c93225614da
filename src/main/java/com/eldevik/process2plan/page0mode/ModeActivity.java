/*
 * Shows the training-mode list and routes the chosen mode. The mode name is saved to shared
 * preferences; the free-ride entry then switches the main screen's tab, and every other entry
 * opens the action customization screen with the name as an extra. The back key is intercepted for
 * a double-press exit that sends the user to the home screen.
 */
package com.eldevik.process2plan.page0mode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eldevik.bike.MainActivity;
import com.eldevik.bike.R;
import com.eldevik.library.BaseActivity;
import com.eldevik.library.finish.Mode;
import com.eldevik.process2plan.page3customizeaction.CustomizeActionActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 训练模式页面
 *
 */
public class ModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_plan);
        
        ListView contentListView = findViewById(R.id.contentListView);
        
        final ModeAdapter modeAdapter = new ModeAdapter(ModeActivity.this);
        contentListView.setAdapter(modeAdapter);
        
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	    // The position indexes the adapter's own list, so the order in ModeAdapter decides
        	    // what each row opens.
        	    Mode item = modeAdapter.getModePlanList().get(position);
        	    SharedPreferences accountPref = getSharedPreferences("AccountPref", 0);
        	    SharedPreferences.Editor accoutPrefEditor = accountPref.edit();
        	    accoutPrefEditor.putString("modeName", item.getName());
        	    // commit() writes synchronously, so the stored name is in place before the next
        	    // screen starts.
        	    accoutPrefEditor.commit();

        	    // Compared against the first mode name created in ModeAdapter, so both strings
        	    // must stay identical.
        	    if (item.getName().equals("自由骑行")) {
                    // Uses MainActivity's static tab host and radio group, so this branch relies
                    // on MainActivity having created them.
                    MainActivity.tabHost.setCurrentTab(0);
                    MainActivity.radioGroup.check(R.id.main_sport);
        	    } else {
            	    Intent intent = new Intent(ModeActivity.this, CustomizeActionActivity.class);
            	    intent.putExtra("modeName", item.getName());
            	    startActivity(intent);
        	    }
        	}
        });
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart(), so anything the base class does there sees type 2.
        activityType = 2;
        super.onStart();
    }
    
    /**
     * Static and volatile because every instance shares it and the Timer thread resets it.
     */
    private static volatile Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK: {

                exitBy2Click();

                // Returning true consumes back, so the default handling does not finish the
                // activity; other keys return false without calling super.
                result = true;

                break;
            }

            default:
                break;
        }

        return result;
    }
    
    private void exitBy2Click() {

        // The first press arms a 2000 ms window. A second press inside it launches the home
        // screen, which leaves this activity in the background instead of finishing it.
        if (!isExit) {
            isExit = true;

            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    // Cancelling stops the timer's thread after its single run.
                    tExit.cancel();
                }
            }, 2000);

        } else {
        	Intent i= new Intent();
        	i.setAction("android.intent.action.MAIN");
        	i.addCategory("android.intent.category.HOME");
        	startActivity(i);
        }

    }
}
