/*
 * Background service that owns the receiver for time and screen broadcasts and, when a widget
 * group needs weather, a receiver for weather broadcasts. onCreate and onStart register the time
 * receiver. onStartCommand launches the editor, handles stop requests and starts weather work. The
 * weather receiver is kept in a static field, so DecoWidgetReceiver can check
 * isWeatherReceiverAvailable before it requests weather on a tick. When the service is destroyed,
 * it starts itself again if DecoWidgetProvider still reports service groups.
 */
package com.almero.homedeco.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import com.almero.homedeco.utils.WeatherData;
import com.almero.homedeco.utils.WeatherInterface;
import com.almero.homedeco.utils.WeatherState;

public class DecoWidgetService extends Service {

    private static final String TAG = "DecoWidgetService";

    public static final String ACTION_CHANGED = "com.almero.homedeco.action.CHANGED";

    public static final String ACTION_REMOVED = "com.almero.homedeco.action.REMOVED";

    public static final String ACTION_UPDATE_CURRENT_POSITION = "com.almero.homedeco.action.CONFIGURE";
    
    /**
     * Assigned in onCreate before registerReceivers runs, because registerReceivers passes it to
     * DecoWidgetReceiver.reset.
     */
    private static Context mContext;
    
    /**
     * Static so that the tick handler can tell, through isWeatherReceiverAvailable, whether
     * weather updates are wanted.
     */
    private static WeatherReceiver mWeatherReceiver = null;
    
    public static Location mLastLocation = new Location(LocationManager.NETWORK_PROVIDER);

    private DecoWidgetReceiver mDecoWidgetReceiver = null;
    
    /**
     * Unregisters any earlier receiver first, so repeated calls from onCreate and onStart leave a
     * single registration.
     */
    private void registerReceivers() {
        unregisterReceivers(true);
        try {
            mDecoWidgetReceiver = new DecoWidgetReceiver();
            IntentFilter f = new IntentFilter();
            f.addAction(Intent.ACTION_TIME_TICK);
            f.addAction(Intent.ACTION_TIME_CHANGED);
            f.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            f.addAction(Intent.ACTION_DATE_CHANGED);
            f.addAction(Intent.ACTION_SCREEN_ON);
            f.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mDecoWidgetReceiver, f);
            // Runs after registration, so the screen state that reset reads is current by the time
            // broadcasts start to arrive.
            DecoWidgetReceiver.reset(mContext);
        } catch (Exception e) {
        }
    }

    private void unregisterReceivers(boolean bEnableReset) {
        if(mDecoWidgetReceiver != null) {
            try {
                unregisterReceiver(mDecoWidgetReceiver);
            } catch (Exception w) {
            }
        }
        mDecoWidgetReceiver = null;
    }
    
    /**
     * Registers only when isWeatherUpdateNecessary is true; otherwise the field stays null and
     * weather requests on ticks stop.
     */
    private void registerWeatherReceivers() {
        unregisterWeatherReceivers(true);
        try {
            if (true == isWeatherUpdateNecessary()) {
                mWeatherReceiver = new WeatherReceiver();
                if (mWeatherReceiver != null) {
                    IntentFilter f = new IntentFilter();
                    if (f != null) {
                        f.addAction("com.almero.weather.app.action.UPDATE_CURRENT_POSITION_COMPLETED");
                        f.addAction("com.almero.weather.app.action.UPDATE_CURRENT_POSITION_NOT_COMPLETED");
                        f.addAction("com.almero.weather.app.action.WEATHERVIEW_UPDATE_ITEM_STOP");
                        registerReceiver(mWeatherReceiver, f);
                    }                                        
               }
            }
        } catch (Exception e) {
            
        }
    }

    private void unregisterWeatherReceivers(boolean bEnableReset) {
        if (mWeatherReceiver != null) {
            try {
                unregisterReceiver(mWeatherReceiver);
            } catch (Exception w) {
            }
            mWeatherReceiver = null;
        }
    }
    
    public static boolean isWeatherReceiverAvailable() {
        if (mWeatherReceiver != null) 
            return true;
        else
            return false;
    }

    /**
     * Asks DecoWidgetProvider for a group count using a one-element id array; any count above zero
     * means weather is needed.
     */
    private boolean isWeatherUpdateNecessary() {
        int []arrWidgetIds = new int[1];
        arrWidgetIds[0] = 2;
        int nRequiredCells = DecoWidgetProvider.getWidgetGroup(this, arrWidgetIds);
        return (nRequiredCells > 0);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        mContext = this;
        if(mDecoWidgetReceiver ==null){
            registerReceivers();
        }
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers(false);
        unregisterWeatherReceivers(false);
        // If service groups remain, the service restarts itself so that the receivers are
        // registered again.
        if (DecoWidgetProvider.getServiceGroup(this) > 0) {
            Intent intent = new Intent(this, DecoWidgetService.class);
            startService(intent);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // A STOP_UPDATING extra drops both receivers before stopping; any other start registers
        // the time receiver again.
        if (intent != null && intent.getBooleanExtra("STOP_UPDATING", false)) {
            unregisterReceivers(false);
            unregisterWeatherReceivers(false);
            stopSelf();
        } else {
            super.onStart(intent, startId);
            registerReceivers();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, the system may recreate the service with a null intent, which the
        // else branch handles by redrawing the clock and calendar.
        int result = START_STICKY;
        if (intent != null) {
            if (intent.getBooleanExtra("START_EDITOR", false)) {
                int widgetId = intent.getIntExtra("appWidgetId", -1);
                int groupId = intent.getIntExtra("group_index", -1);
                boolean update_designfile = intent.getBooleanExtra(
                        "update_design_file", false);
                startEditor(widgetId, groupId, update_designfile);
            }
            if (intent.getBooleanExtra("STOP_UPDATING", false)) {
                stopSelf();
                // START_NOT_STICKY keeps the system from recreating the service after an explicit
                // stop, and the weather step is skipped.
                return START_NOT_STICKY;
            }
        } else {
        	DecoWidgetProvider.updateClockandCalendarWidget(this);
        }
        
        if (true == isWeatherUpdateNecessary()) {
            registerWeatherReceivers();
            // When cached weather data is ready and no update is due, the state is marked DONE and
            // no request is sent.
            if ((false == WeatherState.isWeatherNeedUpdate()) && (WeatherData.isReady() == true)){
                WeatherState.setWeatherState(WeatherState.DONE,false);
            } else {
                WeatherInterface.sendWeatherUpdate(this, true);
            }
        }
        
        return result;
    }

    private void startEditor (int widgetId, int groupId, boolean update_designfile) {
        // The -1 defaults mark missing extras; the editor starts only with a widget id and a group
        // index of 0 or more.
        if ( widgetId != -1 
                && groupId >=0 ) {
            Intent i = new Intent("com.almero.homedeco.myhomeeditor");
            i.putExtra("appWidgetId", widgetId);
            i.putExtra("group_index", groupId);
            i.putExtra("enforce_update", true);
            i.putExtra("update_design_file", update_designfile);
            // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK opens
            // the editor in a fresh task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try {
                startActivity(i);
            } catch (Exception e) {
                Log.e(TAG, "Unable to launch Editor " + e);
            }
        }
    }
    
}
