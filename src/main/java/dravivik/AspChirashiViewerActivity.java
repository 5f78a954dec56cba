package dravivik;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import dravivik.receivers.AppFinishBroadcastReceiver;
import dravivik.receivers.HomeBroadcastReceiver;

import unnamed.AppLifecycle;
import unnamed.DatabaseManager;
import unnamed.ViewerRequest;

import viewer.chirashi.chirashiviewer.activity.ChirashiViewerActivity;

public class AspChirashiViewerActivity extends ChirashiViewerActivity {

  public HomeBroadcastReceiver homeReceiver;
  public AppFinishBroadcastReceiver appFinishReceiver;

  /**
   * Starts the viewer for a result. Whatever reads the request must use the same extra key.
   */
  public static void launch(Activity launcher, int requestCode, ViewerRequest viewerRequest) {
    Intent intent = new Intent(launcher, AspChirashiViewerActivity.class);
    intent.putExtra("extra_chirashi_viewer_item", viewerRequest);
    launcher.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Recorded before super.onCreate so onStart can check whether this class is the app's current
    // activity class.
    ShufooAspApp.getInstance().activityClass = AspChirashiViewerActivity.class;
    appFinishReceiver = new AppFinishBroadcastReceiver();
    appFinishReceiver.activity = this;
    IntentFilter appFinishFilter = new IntentFilter();
    appFinishFilter.addAction("APP_FINISH");
    // Registered before super.onCreate. onDestroy unregisters it.
    AppFinishBroadcastReceiver.register(appFinishReceiver.activity, appFinishReceiver, appFinishFilter);
    homeReceiver = new HomeBroadcastReceiver();
    homeReceiver.activity = this;
    IntentFilter homeFilter = new IntentFilter();
    homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    // Listens for ACTION_CLOSE_SYSTEM_DIALOGS. onDestroy unregisters it.
    HomeBroadcastReceiver.register(homeReceiver.activity, homeReceiver, homeFilter);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    // Each unregister matches exactly one registration made in onCreate.
    unregisterReceiver(appFinishReceiver);
    unregisterReceiver(homeReceiver);
    super.onDestroy();
  }

  @Override
  public void onStart() {
    DatabaseManager.init(this);
    try {
      // Foreground is reported only when this class is the recorded activity class. Any exception
      // here finishes the activity.
      if (this.getClass().getName().equals(ShufooAspApp.getInstance().activityClass.getName())) {
        AppLifecycle.notifyForeground(ShufooAspApp.getInstance(), true);
      }
    } catch (Exception e) {
      finish();
    }
    super.onStart();
  }


  @Override
  public void onStop() {
    super.onStop();
  }
}
