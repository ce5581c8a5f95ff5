/*
 * Draws synthetic card frames for the OCR tests and runs a local HTTP server that plays the OCR
 * endpoint. card paints a pale card with rows of dark blocks, plus a grey photo box or a red disc
 * depending on the side. blurred gives a soft copy of a frame. Server binds a free port, keeps the
 * last request body, answers every call with the current reply and publishes its URL in the
 * ocr.server system property until stop clears it.
 */
package cn.welvarex.ocr;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Drawn camera frames, and an OCR server on 127.0.0.1 whose reply the test writes. */
public class CardFrames {

    /**
     * A light card with dark text blocks on a dark 1000x640 frame. The portrait side (side 1) has a
     * photo at the right, the emblem side (0) a red emblem at the top left, a bank card (2) neither.
     */
    public static Bitmap card(int left, int top, int right, int bottom, int side) {
        Bitmap frame = Bitmap.createBitmap(1000, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(40, 40, 48));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(242, 240, 232));
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(Color.rgb(20, 20, 20));
        // Text rows start 40 px inside the card and repeat every 60 px. On the default 512 px tall
        // card, y runs 104, 164, … 524, which gives 8 rows, because 524 is still below 576 - 50 =
        // 526.
        for (int y = top + 40; y < bottom - 50; y += 60) {
            // Columns are 34 px apart and stop at 60% of the card width, leaving the right side
            // free for the photo. On the default card, x runs 140 … 548 (13 blocks), all below 100
            // + 800 * 6 / 10 = 580.
            for (int x = left + 40; x < left + (right - left) * 6 / 10; x += 34) {
                canvas.drawRect(x, y, x + 24, y + 30, paint);
            }
        }
        if (side == 1) {
            paint.setColor(Color.rgb(90, 90, 100));
            // The photo box fills the right 30% of the card less a 40 px margin. On the default
            // card that is x 660 to 860 and y 114 to 426, clear of the text blocks, which end at x
            // 572.
            canvas.drawRect(right - (right - left) * 3 / 10, top + 50, right - 40, bottom - 150, paint);
        } else if (side == 0) {
            paint.setColor(Color.rgb(200, 30, 30));
            canvas.drawCircle(left + 100, top + 110, 70, paint);
        }
        return frame;
    }

    public static Bitmap card(int side) {
        // The default card is 800x512, centred in the 1000x640 frame with 100 px side and 64 px
        // top and bottom margins.
        return card(100, 64, 900, 576, side);
    }

    public static Bitmap blurred(Bitmap frame) {
        // Shrinking tenfold (1000x640 to 100x64) and scaling back with filtering smears the edges,
        // which gives a blurred frame of the original size.
        Bitmap small = Bitmap.createScaledBitmap(frame, frame.getWidth() / 10, frame.getHeight() / 10, true);
        return Bitmap.createScaledBitmap(small, frame.getWidth(), frame.getHeight(), true);
    }

    /** Answers every POST with the current reply; sets ocr.server to itself. */
    public static class Server {
        /**
         * Both fields are volatile because the exchange handler runs on the server's own thread
         * while the test thread sets reply and reads request.
         */
        public volatile String reply = "";
        public volatile String request = "";
        private final HttpServer server;

        public Server() throws IOException {
            // Port 0 lets the system pick a free port, and a backlog of 0 takes the system
            // default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // ISO-8859-1 maps every byte to one char, so a binary (for example multipart
                // image) body is kept byte for byte in the string.
                request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer that no body follows, which is used for an empty
                // reply; 0 would instead mean a chunked body of unknown length.
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            server.start();
            // The URL uses the port actually bound, which is only known after binding to port 0.
            System.setProperty("ocr.server", "http://127.0.0.1:" + server.getAddress().getPort());
        }

        public void stop() {
            server.stop(0);
            System.clearProperty("ocr.server");
        }
    }
}
