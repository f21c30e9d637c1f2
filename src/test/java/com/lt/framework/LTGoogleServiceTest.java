package com.lt.framework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The purchase calls as Unity makes them, against the billing stand-in and a game server on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class LTGoogleServiceTest {

    private HttpServer server;
    /**
     * A thread-safe list, because the server's handler thread adds bodies while the test thread
     * reads them.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a change made by the test is seen by the handler thread. With the defaults,
     * status 200 and body 3, Unity receives SendVerifyDataToServerSucceed carrying 3.
     */
    private volatile int status = 200;
    private volatile String answer = "3";
    private String serverLink;
    private ActivityController<LTOfficialUnityPlayerActivity> controller;
    private final LTGoogleService service = new LTGoogleService();

    @Before
    public void setUp() throws Exception {
        // Every test starts, like a fresh app, with a billing service that is not connected yet.
        Field googleService = LTOfficialUnityPlayerActivity.class.getDeclaredField("googleService");
        googleService.setAccessible(true);
        googleService.set(null, service);
        // Port 0 lets the OS pick a free port, which is read back into serverLink below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each request body, then replies with the current status and answer. The length
        // passed to sendResponseHeaders must match the bytes written.
        server.createContext("/pay", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] body = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        serverLink = "http://127.0.0.1:" + server.getAddress().getPort();
        // setup drives the activity through create, start and resume before each test.
        controller = Robolectric.buildActivity(LTOfficialUnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // Consumes what the test bought, so the next one starts with nothing owned.
        LTUnityCallNative.restorePurchase();
        idle();
        // This second idle delivers the consume results before the next test starts.
        LTUnityCallNative.clearTickets();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the log lines for one Unity method and strips the prefix, so
     * "LTNativeCallUnity.PurchaseFailed: {...}" gives "{...}". An empty payload stays an empty
     * string.
     */
    private static List<String> messages(String method) {
        String prefix = "LTNativeCallUnity." + method + ": ";
        return ShadowLog.getLogsForTag("Unity").stream().filter(item -> item.msg.startsWith(prefix))
                .map(item -> item.msg.substring(prefix.length())).collect(Collectors.toList());
    }

    /**
     * Runs the main looper until Unity has received count calls of method, and returns them.
     */
    private static List<String> await(String method, int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, because verification waits on the HTTP
        // server. The exact count is asserted afterwards, so an extra message also fails the test.
        for (int i = 0; i < 500 && messages(method).size() < count; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(count, messages(method).size());
        return messages(method);
    }

    private void enterGame() {
        // serverLink has no trailing slash; enterGame stores it with one, as the first test
        // checks.
        LTUnityCallNative.enterGame(42, 3, "zone-1", serverLink, "gem1,gem2", false);
        idle();
    }

    /**
     * verified is the running total of successful verifications expected so far in the test, so a
     * second buy passes 2.
     */
    private void buy(String ticketId, String productId, int verified) throws InterruptedException {
        BillingClient.payNextFlow();
        LTUnityCallNative.purchase(ticketId, productId, "");
        await("SendVerifyDataToServerSucceed", verified);
    }

    @Test
    public void enterGameConnectsBillingAndReportsNothingUnfinished() {
        enterGame();
        assertEquals(serverLink + "/", LTGlobal.ServerHost);
        assertEquals(List.of(""), messages("HasZeroUnFinishedPurchase"));
    }

    @Test
    public void unpaidPurchaseFailsWithCodeOne() throws Exception {
        enterGame();
        LTUnityCallNative.purchase("t1", "gem1", "");
        // isPurchasing is already set when purchase returns, before any callback has run.
        assertTrue(LTGlobal.isPurchasing);
        idle();
        assertEquals(1, new JSONObject(messages("PurchaseFailed").get(0)).getInt("Code"));
        assertFalse(LTGlobal.isPurchasing);
        assertTrue(received.isEmpty());
    }

    @Test
    public void paidPurchaseAskedBeforeReadyIsQueuedThenVerified() throws Exception {
        LTUnityCallNative.enterGame(42, 3, "zone-1", serverLink, "gem1,gem2", false);
        Field client = LTGoogleService.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        // There is no idle after enterGame, so the connection result is still queued when purchase
        // is called.
        Object connecting = client.get(service);
        BillingClient.payNextFlow();
        LTUnityCallNative.purchase("t1", "gem1", "");
        // The purchase waits for the connection under way instead of opening another.
        assertSame(connecting, client.get(service));
        assertTrue(messages("PurchaseFailed").isEmpty());
        // Unity receives the server's body, 3, as the success payload.
        assertEquals(List.of("3"), await("SendVerifyDataToServerSucceed", 1));
        JSONObject sent = new JSONObject(received.get(0));
        assertEquals("t1", sent.getString("ticket_id"));
        assertFalse(sent.getString("receipt").isEmpty());
        assertFalse(LTGlobal.isPurchasing);
    }

    @Test
    public void unknownProductFails() throws Exception {
        // Queued before billing is ready, the flow can't be built: Code -3.
        LTUnityCallNative.enterGame(42, 3, "zone-1", serverLink, "gem1,gem2", false);
        LTUnityCallNative.purchase("t1", "gem9", "");
        idle();
        assertEquals(-3, new JSONObject(messages("PurchaseFailed").get(0)).getInt("Code"));
        // Once ready, it is refused before any flow starts.
        LTUnityCallNative.purchase("t2", "gem9", "");
        // The second refusal is plain text naming the product, not JSON. It needs no idle, because
        // it is reported inside the purchase call.
        assertEquals("不存在此商品gem9", messages("PurchaseFailed").get(1));
        assertFalse(LTGlobal.isPurchasing);
    }

    @Test
    public void serverThatRefusesOrFailsLeavesVerificationFailed() throws Exception {
        enterGame();
        // A 200 reply with body 1 counts as a refusal, and Unity gets that body as the failure
        // payload.
        answer = "1";
        BillingClient.payNextFlow();
        LTUnityCallNative.purchase("t1", "gem1", "");
        assertEquals(List.of("1"), await("SendVerifyDataToServerFailed", 1));
        status = 500;
        // continueTicket resends the stored ticket. A 500 status gives a failure message that
        // contains the code.
        LTUnityCallNative.continueTicket("t1");
        assertTrue(await("SendVerifyDataToServerFailed", 2).get(1).contains("500"));
        server.stop(0);
        // With the server gone the connection fails, and the failure message carries the
        // exception.
        LTUnityCallNative.continueTicket("t1");
        assertTrue(await("SendVerifyDataToServerFailed", 3).get(2).contains("Exception"));
    }

    @Test
    public void alreadyOwnedProductFailsAndReportsTheUnfinishedTicket() throws Exception {
        enterGame();
        buy("t1", "gem1", 1);
        LTUnityCallNative.purchase("t2", "gem1", "");
        idle();
        assertEquals(7, new JSONObject(messages("PurchaseFailed").get(0)).getInt("Code"));
        assertEquals(List.of("t1"), messages("CheckUnFinishedTickets"));
    }

    @Test
    public void restoreListsUnconsumedTickets() throws Exception {
        enterGame();
        buy("t1", "gem1", 1);
        buy("t2", "gem2", 2);
        LTUnityCallNative.restorePurchase();
        idle();
        // Unconsumed tickets come back joined by commas, in purchase order.
        assertEquals(List.of("t1,t2"), messages("CheckUnFinishedTickets"));
    }

    @Test
    public void continueTicketVerifiesAgain() throws Exception {
        enterGame();
        buy("t1", "gem1", 1);
        LTUnityCallNative.continueTicket("t1");
        await("SendVerifyDataToServerSucceed", 2);
        // The retry sends exactly the same body as the first verification.
        assertEquals(received.get(0), received.get(1));
    }

    @Test
    public void deleteTicketConsumesThePurchase() throws Exception {
        enterGame();
        buy("t1", "gem1", 1);
        buy("t2", "gem2", 2);
        LTUnityCallNative.deleteTicket("t1");
        idle();
        LTUnityCallNative.restorePurchase();
        idle();
        assertEquals(List.of("t2"), messages("CheckUnFinishedTickets"));
    }

    @Test
    public void clearTicketsConsumesEveryPurchase() throws Exception {
        enterGame();
        buy("t1", "gem1", 1);
        buy("t2", "gem2", 2);
        LTUnityCallNative.clearTickets();
        idle();
        LTUnityCallNative.restorePurchase();
        idle();
        // One HasZeroUnFinishedPurchase came from enterGame, and the second from the restore after
        // clearing.
        assertEquals(2, messages("HasZeroUnFinishedPurchase").size());
    }

    @Test
    public void pauseKeepsUnityRunningWhilePurchasing() throws Exception {
        enterGame();
        controller.pause().resume();
        // With no purchase running, the player logs resume from setup, then this pause and resume.
        assertEquals(List.of("resume", "pause", "resume"), ShadowLog.getLogsForTag("UnityPlayer").stream()
                .map(item -> item.msg).collect(Collectors.toList()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, controller.get().getRequestedOrientation());

        LTUnityCallNative.purchase("t1", "gem1", "");
        // While a purchase is under way, pause and resume are only reported to Unity, and the
        // UnityPlayer log stays at three entries.
        controller.pause().resume();
        assertEquals(List.of(""), messages("NativeOnPause"));
        assertEquals(List.of(""), messages("NativeOnResume"));
        assertEquals(3, ShadowLog.getLogsForTag("UnityPlayer").size());
        // Delivers the cancel result of the unpaid purchase, so it ends before tearDown.
        idle();
    }
}
