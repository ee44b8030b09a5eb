/*
 * Measures download speed by fetching a fixed image on a background thread, counting its bytes one
 * read at a time, and logging the byte count and the elapsed milliseconds.
 */
package com.nordevel.android.fiigame.v2.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import trikita.log.Log;

public class SpeedTest {


    /**
     * One shared task for every call; its counters are locals, so runs keep no state between them.
     */
    private static final Runnable mWorker = new Runnable() {
        @Override
        public void run() {
            InputStream inputStream = null;
            int totalBytes = 0;
            try {
                String downloadFileUrl = "https://speedtest.example/resources/image/sample.jpg";
                URL url = new URL(downloadFileUrl);
                URLConnection con = url.openConnection();
                // Skips cached copies so the bytes come from the network.
                con.setUseCaches(false);
                inputStream = con.getInputStream();
                // Timing starts after the connection opens, so connection setup is not counted.
                long start = System.currentTimeMillis();
                while (inputStream.read() != -1) {
                    totalBytes++;
                }
                long end = System.currentTimeMillis();
                // Raises a zero duration to one millisecond, e.g. 5000 bytes in 0 ms logs time 1.
                if(end-start==0l)end++;
                Log.d("speed test","size:"+totalBytes+", time:"+(end-start));
            } catch (MalformedURLException mue) {
                Log.d("speed test",mue.getMessage());
            } catch (IOException ioe) {
                Log.d("speed test",ioe.getMessage());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ioe) {

                }
            }
        }
    };

    public static void SpeedTester(){
        // Returns at once; the result appears only in the log.
        Thread tr = new Thread(mWorker);
        tr.start();
    }
}
