/*
 * Bridges a Flutter UI to the audio service and to Play subscriptions. A MethodChannel dispatches
 * commands by name to the bound AudioPlayerService or to the BillingClient, and an EventChannel
 * sink carries PlaybackCallBacks updates back as one accumulated map. The first playSong starts
 * and binds the service, passing the track in the intent. Once onServiceConnected sets
 * serviceBound, later songs go straight to playNewSong, and before that the other player commands
 * are ignored. Purchase queries reply through the MethodChannel result stored most recently in
 * flutterResult.
 */
package zalvavex.com.shaaleabhyas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FlutterActivity  implements PlaybackCallBacks , PurchasesUpdatedListener  {

  /**
   * Becomes true only in onServiceConnected and false in onServiceDisconnected, and it gates every
   * call on playerService.
   */
  boolean serviceBound = false;
  private static final String TAG = MainActivity.class.getSimpleName();
  private static final String CHANNEL = "shaaleabhyas.carnatic/player";
  public static final String PLAYER_EVENTS = "shaaleabhyas.carnatic/playerEvents";
  private AudioPlayerService playerService;
  MethodChannel channel;
  /**
   * Static, and set when the Dart side starts listening on PLAYER_EVENTS.
   */
  public static EventChannel.EventSink eventSink;
  /**
   * One shared map, so each event sends the latest value of every key set so far, not only the key
   * that changed.
   */
  private HashMap<String, Object> eventResult = new HashMap<>();
  /**
   * Overwritten by every incoming method call, so the asynchronous billing callbacks reply to
   * whichever call arrived last.
   */
  MethodChannel.Result flutterResult;
  private BillingClient billingClient;
  private static final String MONTHLY_SUBSCRIPTION = "monthlysubscription";
  private static final String YEARLY_SUBSCRIPTION = "yearly_subscription";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    GeneratedPluginRegistrant.registerWith(this);

    // onCancel leaves the sink in place.
    new EventChannel(getFlutterView(), PLAYER_EVENTS).setStreamHandler(
            new EventChannel.StreamHandler() {
              @Override
              public void onListen(Object args, EventChannel.EventSink events) {
                eventSink = events;
              }

              @Override
              public void onCancel(Object args) {
              }
            }
    );

    channel = new MethodChannel(getFlutterView(), CHANNEL);

    channel.setMethodCallHandler(
        (call, result) -> {
          flutterResult = result;
          Map<String, Object> argsMap;
          switch (call.method) {
            case "playSong":
              argsMap = new HashMap<>();
              try {
                // A failure to read the arguments is logged, and the lookups below then run on the
                // empty map.
                argsMap = call.arguments();
              } catch (Exception e) {
                Log.i(TAG, "onMethodCall: " + e.toString());
              }

              String songUrl = (String) argsMap.get("songUrl");
              String title = (String) argsMap.get("title");
              String description = (String) argsMap.get("description");
              boolean sameSongVariation = (boolean) argsMap.get("sameSongVariation");
              playAudio(Uri.parse(songUrl), title,description, sameSongVariation);

              break;
            case "pauseSong":
              // Player commands are dropped until the service connection has completed.
              if (serviceBound) playerService.playPauseMedia();

              break;
            case "repeat":
              if (serviceBound) playerService.setRepeat();

              break;
              case "muteVolume":
              if (serviceBound) playerService.setVolumeMuted();

              break;
            case "seek":
              argsMap = new HashMap<>();
              // Position stays 0 when it is absent or unreadable. For example, a missing key makes
              // the cast throw, the exception is caught, and the player seeks to the start.
              int position = 0;
              try {
                argsMap = call.arguments();
                position = (int) argsMap.get("position");
              } catch (Exception e) {
                Log.i(TAG, "onMethodCall: " + e.toString());
              }



              if (serviceBound) playerService.seekMedia(position);

              break;
              case "stop":
                if (serviceBound) playerService.stopMedia();
                break;
              case "checkPurchases":
                // Only the first subscription in the list is reported. Its map is completed with
                // price, currency and title from an asynchronous SKU lookup before replying, and
                // with no subscriptions the reply is false.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                if(purchasesResult.getPurchasesList().size() > 0){
                  Purchase purchase = purchasesResult.getPurchasesList().get(0);
                  HashMap<String , Object> purchaseDetails = new HashMap<>();
                  purchaseDetails.put("orderId", purchase.getOrderId());
                  purchaseDetails.put("purchasedTime", purchase.getPurchaseTime());
                  purchaseDetails.put("product_id", purchase.getSku());
                  if(billingClient.isReady()){
                    List<String> skuList = new ArrayList<> ();
                    skuList.add(purchase.getSku());
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(params.build(),
                            (skuResponseCode, skuDetailsList) -> {
                              purchaseDetails.put("price", skuDetailsList.get(0).getPrice());
                              purchaseDetails.put("price_currency", skuDetailsList.get(0).getPriceCurrencyCode());
                              purchaseDetails.put("title", skuDetailsList.get(0).getTitle());
                              flutterResult.success(purchaseDetails);
                            });
                  }
                }else{
                  flutterResult.success(false);
                }
                break;
              case "purchaseMonthly":
                // Looks up the monthly SKU and launches the purchase flow with the first result.
                // The outcome arrives later in onPurchasesUpdated.
                if(billingClient.isReady()){
                  List<String> skuList = new ArrayList<> ();
                  skuList.add(MONTHLY_SUBSCRIPTION);
                  SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                  params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                  billingClient.querySkuDetailsAsync(params.build(),
                          (skuResponseCode, skuDetailsList) -> {
                            initializePurchase(skuDetailsList.get(0));
                          });
                }
              break;
              case "purchaseYearly":
                // Same flow as the monthly case, but for the yearly SKU.
                if(billingClient.isReady()){
                  List<String> skuList = new ArrayList<> ();
                  skuList.add(YEARLY_SUBSCRIPTION);
                  SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                  params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                  billingClient.querySkuDetailsAsync(params.build(),
                          (skuResponseCode, skuDetailsList) -> {
                            initializePurchase(skuDetailsList.get(0));
                          });
                }
              break;
          }
        });
    /* ENGAGE BILLING SERVICE HERE */
    billingClient = BillingClient.newBuilder(this).setListener(this).build();
    // Connects once at startup. Both connection callbacks are empty, so nothing here reacts to
    // setup finishing or the service disconnecting.
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(int billingResponseCode) {
      }
      @Override
      public void onBillingServiceDisconnected() {
      }


    });




  }

  @Override
  public void onDestroy(){
    // Stopping and then unbinding lets the stopped service be destroyed. eventSink is static, so
    // it is cleared to keep it from outliving this activity.
    if(serviceBound){
      playerService.stopMedia();
      unbindService(serviceConnection);
      playerService = null;
    }
    eventSink = null;
    super.onDestroy();
  }

  @Override
  public void onResume(){
    super.onResume();
    // The visibility flag decides whether the service's polling loops send events, so it follows
    // the activity's resume and pause.
    if(serviceBound) {
      playerService.setPlayerActivityVisible(true);
    }
  }

  @Override
  public void onPause(){
    if(serviceBound) {
      playerService.setPlayerActivityVisible(false);
    }
    super.onPause();
  }

  private void playAudio(Uri songUrl, String title,String description, boolean sameSongVariation) {
    //Check is service is active
    if (!serviceBound) {
      // startService delivers the track through onStartCommand. bindService with BIND_AUTO_CREATE
      // then delivers the instance asynchronously through serviceConnection.
      Intent playerIntent = new Intent(this, AudioPlayerService.class);
      playerIntent.putExtra("url", songUrl.toString());
      playerIntent.putExtra("title", title);
      playerIntent.putExtra("description", description);

      playerIntent.putExtra("sameSongVariation", sameSongVariation);

      startService(playerIntent);

      bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    } else {
      //Service is active
      playerService.playNewSong(songUrl, title,description, sameSongVariation);
    }
  }

  private ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // We've bound to AudioPlayerService, cast the IBinder and get the service instance
      AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
      // The activity registers itself as the callback target and marks itself visible, because
      // onResume ran before the binding existed.
      playerService = binder.getService();
      playerService.registerClient(MainActivity.this);
      serviceBound = true;
      playerService.setPlayerActivityVisible(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Toast.makeText(MainActivity.this, "Service UNBOUND", Toast.LENGTH_SHORT).show();
      // Android calls this when the service's process is lost, not on unbindService. Player
      // commands are ignored afterwards.
      serviceBound = false;
    }
  };

  @Override
  public void currentPosition(long currentPosition, long totalDuration) {
    // The text and the raw millisecond values are put into the shared map, and the whole map is
    // sent.
    String durationText = getTimeString(currentPosition) + "/" + getTimeString(totalDuration);
    eventResult.put("durationText", durationText);
    eventResult.put("position", currentPosition);
    eventResult.put("duration", totalDuration);
    eventSink.success(eventResult);

  }

  @Override
  public void error(Boolean isError, int code) {

  }

  @Override
  public void isMediaPlaying(Boolean isMediaPlaying) {
    eventResult.put("isPlaying", isMediaPlaying);
    eventSink.success(eventResult);
  }

  @Override
  public void songDuration(int duration) {

  }

  @Override
  public void SecondaryProgress(int secondaryProgress) {
    eventResult.put("secondaryProgress", secondaryProgress);
    eventSink.success(eventResult);
  }

  @Override
  public void volumeMuted(Boolean isVolumeMuted) {
    eventResult.put("isVolumeMuted", isVolumeMuted);
    eventSink.success(eventResult);
  }



  /**
   * Provides time in m:ss format, ignoring whole hours.
   *
   * @param duration in millisecond
   * @return String in format m:ss
   */
  private String getTimeString(long duration) {
    // Hours are stripped first, then minutes and seconds are taken from the remainder. For
    // example, 3723000 ms leaves 123000, which gives 2 minutes and 3 seconds, printed as "2:03".
    int minutes = (int) ((duration % (1000 * 60 * 60)) / (1000 * 60));
    int seconds = (int) (((duration % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

    return new StringBuffer().append(String.format("%01d", minutes))
            .append(":")
            .append(String.format("%02d", seconds)).toString();
  }

  @Override
  public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
    // Each successful purchase gets its own SKU detail lookup before its map is sent to the stored
    // result. Non-OK codes and null lists send nothing back.
    if (responseCode == BillingClient.BillingResponse.OK
            && purchases != null) {
      for (Purchase purchase : purchases) {
        HashMap<String , Object> purchaseDetails = new HashMap<>();
        purchaseDetails.put("orderId", purchase.getOrderId());
        purchaseDetails.put("purchasedTime", purchase.getPurchaseTime());
        purchaseDetails.put("product_id", purchase.getSku());
        if(billingClient.isReady()){
          List<String> skuList = new ArrayList<> ();
          skuList.add(purchase.getSku());
          SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
          params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
          billingClient.querySkuDetailsAsync(params.build(),
                  (skuResponseCode, skuDetailsList) -> {
                    purchaseDetails.put("price", skuDetailsList.get(0).getPrice());
                    purchaseDetails.put("price_currency", skuDetailsList.get(0).getPriceCurrencyCode());
                    purchaseDetails.put("title", skuDetailsList.get(0).getTitle());
                    flutterResult.success(purchaseDetails);
                  });
        }
      }
    }
  }

  /**
   * Opens the Play purchase screen over this activity. The result comes back through
   * onPurchasesUpdated.
   */
  private void initializePurchase(SkuDetails skuDetails){
    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build();
    billingClient.launchBillingFlow(this, flowParams);
  }

}
