/*
 * Tests the ID-card and bank-card detectors against CardFrames.Server: its reply field sets what
 * the next request gets, and its request field holds what was sent. setUp starts the server and
 * stores credentials. Each test sets a canned reply, runs a detection on a drawn card frame and
 * waits with idleUntil until the listener fills a result slot; tearDown stops the server. The
 * checks cover fields returned for good replies, failure codes for bad frames and replies, the
 * request's form parts and missing credentials.
 */
package cn.welvarex.ocr;

import static com.example.athree_LFv2.LFv2Example.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;


import cn.welvarex.bankcard.LFBankCard;
import cn.welvarex.idcard.LFIDCard;
import cn.welvarex.ocr.bankcard.LFBankCardDetector;
import cn.welvarex.ocr.idcard.LFIDCardDetector;
import cn.welvarex.utils.LFBitmapUtils;


import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardDetectorTest {

    /**
     * %s is where a test adds a face_image entry or nothing; both validity entries are true, so
     * the card counts as valid.
     */
    private static final String PORTRAIT = "{\"code\":1000,\"message\":\"ok\",\"data\":{\"side\":\"back\","
            + "\"validity\":{\"name\":true,\"number\":true},\"info\":{\"name\":\"张三\",\"sex\":\"男\",\"number\":\"11010119900101123X\"}%s}}";

    private CardFrames.Server server;
    /**
     * Slots: 0 card, 1 standard bitmap, 2 face bitmap, 3 failure code, 4 failure message; the
     * original bitmap is not kept.
     */
    private final Object[] result = new Object[5];
    private final LFCardRecognizeListener listener = new LFCardRecognizeListener() {
        @Override
        public void onRecognizeSuccess(Bitmap original, Bitmap standard, Bitmap face, Object card) {
            result[0] = card;
            result[1] = standard;
            result[2] = face;
        }

        @Override
        public void onRecognizeFail(String code, String msg) {
            result[3] = code;
            result[4] = msg;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new CardFrames.Server();
        // Credentials are reset before each test because detectorReportsMissingCredentials changes
        // the shared static values.
        LFCardOcr.init(RuntimeEnvironment.getApplication(), "key", "secret");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void detectId(Bitmap frame, int side) {
        // Cleared so that a result left from an earlier detection cannot end the wait at once.
        Arrays.fill(result, null);
        new LFIDCardDetector(RuntimeEnvironment.getApplication(), null).detectCard(0, false, true, frame, side, null, listener);
        // Ends on success or failure; if there is no answer, idleUntil gives up after 60 s and the
        // asserts then fail.
        idleUntil(() -> result[0] != null || result[3] != null);
    }

    private String idFails(String reply, int side) {
        server.reply = reply;
        // The frame is drawn for the side that is asked for, so only the reply decides the
        // outcome.
        detectId(CardFrames.card(side), side);
        return (String) result[3];
    }

    @Test
    public void idCardDetectorReturnsTheServersFieldsForADrawnCard() {
        Bitmap face = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.GRAY);
        // The face is a 60×80 grey JPEG, so the test can check that the decoded face keeps width
        // 60.
        server.reply = String.format(PORTRAIT, ",\"face_image\":\"" + Base64.encodeToString(LFBitmapUtils.getBytesByBitmap(face), Base64.NO_WRAP) + "\"");
        detectId(CardFrames.card(1), 1);

        LFIDCard card = (LFIDCard) result[0];
        assertNotNull("failed with " + result[3] + " " + result[4], card);
        assertEquals("张三", card.getName());
        assertEquals("11010119900101123X", card.getNumber());
        assertEquals(60, ((Bitmap) result[2]).getWidth());
        Bitmap standard = (Bitmap) result[1];
        // The standard image must be over 800 and at most 920 pixels wide.
        assertTrue(standard.getWidth() > 800 && standard.getWidth() <= 920);
        // The side part must carry back in postMultipart's layout, and the image part must be
        // named file.jpg.
        assertTrue(server.request.contains("name=\"side\"\r\n\r\nback\r\n"));
        assertTrue(server.request.contains("filename=\"file.jpg\""));
    }

    @Test
    public void bankCardDetectorReturnsTheParsedCard() {
        // Bank reply shape: status, request_id and a result object holding card_number and
        // bank_identification_number.
        server.reply = "{\"status\":\"OK\",\"request_id\":\"r1\",\"result\":{\"card_number\":\"6222021234567890123\",\"bank_identification_number\":\"622202\"}}";
        new LFBankCardDetector(RuntimeEnvironment.getApplication(), null).detectCard(2, false, true, CardFrames.card(2), 2, null, listener);
        idleUntil(() -> result[0] != null || result[3] != null);

        LFBankCard card = (LFBankCard) result[0];
        assertNotNull("failed with " + result[3], card);
        assertEquals("6222021234567890123", card.getCardNumber());
        assertEquals("r1", card.getRequestID());
    }

    @Test
    public void detectorRejectsFramesWithoutASharpWellPlacedCard() {
        Bitmap empty = Bitmap.createBitmap(1000, 640, Bitmap.Config.ARGB_8888);
        empty.eraseColor(Color.DKGRAY);
        detectId(empty, 1);
        // Failure codes by frame: 11 for a flat grey frame, 12 for card(0) when side 1 is asked,
        // 13 for a card drawn from 20,20 to 700,520, and 14 for a blurred card.
        assertEquals("11", result[3]);

        detectId(CardFrames.card(0), 1);
        assertEquals("12", result[3]);

        detectId(CardFrames.card(20, 20, 700, 520, 1), 1);
        assertEquals("13", result[3]);

        detectId(CardFrames.blurred(CardFrames.card(1)), 1);
        assertEquals("14", result[3]);
    }

    @Test
    public void detectorReportsMissingCredentials() {
        final String[] error = new String[2];
        LFSDKInitCallback callback = new LFSDKInitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void error(String code, String msg) {
                error[0] = code;
                error[1] = msg;
            }
        };
        // An empty key with a secret makes the ID-card detector report 21 through the init
        // callback during construction, with no waiting.
        LFCardOcr.init(null, "", "secret");
        new LFIDCardDetector(RuntimeEnvironment.getApplication(), callback);
        assertEquals("21", error[0]);
        assertEquals("未设置appId", error[1]);

        // A null secret makes the bank-card detector report a different message; only the message
        // is checked.
        LFCardOcr.init(null, "key", null);
        new LFBankCardDetector(RuntimeEnvironment.getApplication(), callback);
        assertEquals("未设置appSecret", error[1]);
    }

    @Test
    public void idPresenterChecksValiditySideAndInfo() {
        // Fails with 16 without validity or info, 17 for a false validity entry, 18 for a back
        // reply when side 0 is asked, and 19 for a front reply to side 1; another server code
        // passes through with its message, and a body that is not JSON gives 0.
        assertEquals("16", idFails("{\"code\":1000,\"data\":{\"side\":\"back\"}}", 1));
        assertEquals("17", idFails("{\"code\":1000,\"data\":{\"side\":\"back\",\"validity\":{\"name\":true,\"number\":false}}}", 1));
        assertEquals("18", idFails(String.format(PORTRAIT, ""), 0));
        assertEquals("19", idFails(String.format(PORTRAIT, "").replace("back", "front"), 1));
        // Validity that is all true still fails with 16 when info is missing.
        assertEquals("16", idFails("{\"code\":1000,\"data\":{\"side\":\"back\",\"validity\":{\"name\":true}}}", 1));
        assertEquals("1020", idFails("{\"code\":1020,\"message\":\"bad sign\"}", 1));
        assertEquals("bad sign", result[4]);
        assertEquals("0", idFails("not json", 1));
    }

    @Test
    public void idPresenterPassesOnCode1018WithData() {
        // Code 1018 with data passes even for a front reply to side 1, which under 1000 fails with
        // 19; without face_image the face bitmap is null.
        server.reply = String.format(PORTRAIT, "").replace("1000", "1018").replace("back", "front");
        detectId(CardFrames.card(1), 1);
        assertEquals("张三", ((LFIDCard) result[0]).getName());
        assertNull(result[2]);

        // Code 1018 without data fails with the reply's code and message.
        assertEquals("1018", idFails("{\"code\":1018,\"message\":\"partial\"}", 1));
        assertEquals("partial", result[4]);
    }

    @Test
    public void bankPresenterChecksBodyAndStatus() {
        // The bank presenter fails with 1 for an empty body and 16 for OK without a result; any
        // other status becomes the failure code itself.
        String[] replies = {"", "{\"status\":\"OK\"}", "{\"status\":\"NO_CARD\"}"};
        String[] codes = {"1", "16", "NO_CARD"};
        for (int i = 0; i < replies.length; i++) {
            server.reply = replies[i];
            Arrays.fill(result, null);
            new LFBankCardDetector(RuntimeEnvironment.getApplication(), null).detectCard(2, false, true, CardFrames.card(2), 2, null, listener);
            // Waits only for the failure slot, since every reply in this loop must fail.
            idleUntil(() -> result[3] != null);
            assertEquals(codes[i], result[3]);
        }
    }
}
