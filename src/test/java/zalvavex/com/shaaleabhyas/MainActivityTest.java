/*
 * Tests MainActivity's player and purchase channel calls through the Launch host, with
 * BillingClient's static product and purchase lists holding two products before each test and
 * emptied after it. The details map is the reply expected for the recorded monthly purchase: its
 * order id, time and product id, plus the monthly product's price, currency and title.
 */
package zalvavex.com.shaaleabhyas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final Launch app = new Launch();
  private final Purchase purchase = new Purchase("GPA.1", 1700L, "monthlysubscription");
  private final Map<String, Object> details = new HashMap<>();

  @Before
  public void start() throws Exception {
    app.start();
    app.steps("product monthlysubscription 99.00 INR Monthly practice",
        "product yearly_subscription 999.00 INR Yearly practice");
    details.put("orderId", "GPA.1");
    details.put("purchasedTime", 1700L);
    details.put("product_id", "monthlysubscription");
    details.put("price", "99.00");
    details.put("price_currency", "INR");
    details.put("title", "Monthly practice");
  }

  @After
  public void emptyTheStore() {
    // These lists are static, so without clearing they would carry over into the next test in the
    // same JVM.
    BillingClient.products.clear();
    BillingClient.purchases.clear();
  }

  @Test
  public void startsUnderMyApplicationAndAnswersThePlayerChannel() throws Exception {
    assertTrue(app.activity.get().getApplication() instanceof MyApplication);
    // Player calls must not fail the test here; with no recorded purchases, checkPurchases answers
    // false.
    app.steps("pauseSong", "repeat", "muteVolume", "seek", "stop");
    app.step("checkPurchases");
    assertEquals(false, app.result);
  }

  @Test
  public void checkPurchasesSendsTheRecordedPurchase() throws Exception {
    BillingClient.purchases.add(purchase);
    app.step("checkPurchases");
    assertEquals(details, app.result);
  }

  @Test
  public void purchasesLaunchTheFlowForTheirProductAndBuyNothing() throws Exception {
    app.steps("purchaseMonthly", "purchaseYearly");
    // Each flow logs once and reports BILLING_UNAVAILABLE with no purchases, so no purchase reply
    // reaches result, which stays null.
    assertEquals("launchBillingFlow monthlysubscription: unpaid", ShadowLog.getLogsForTag("BillingClient").get(0).msg);
    assertEquals("launchBillingFlow yearly_subscription: unpaid", ShadowLog.getLogsForTag("BillingClient").get(1).msg);
    assertEquals(null, app.result);
  }

  @Test
  public void aCompletedPurchaseGoesBackToFlutter() throws Exception {
    app.step("purchaseMonthly");
    // Delivers a successful purchase as the billing listener would, which sends the details back.
    app.activity.get().onPurchasesUpdated(BillingClient.BillingResponse.OK, Collections.singletonList(purchase));
    assertEquals(details, app.result);
  }

  @Test
  public void timesAreMinutesAndSecondsWithoutWholeHours() throws Exception {
    // 3725000 ms is 1 h 2 min 5 s; the hour is dropped, so the duration shows 2:05, and 61 s in
    // the position shows 1:01.
    app.steps("media http://x/h.mp3 3725000 0",
        "playSong songUrl=http://x/h.mp3 title=T description=D sameSongVariation=false", "wait 61000");
    assertEquals("1:01/2:05", app.events.get("durationText"));
  }
}
