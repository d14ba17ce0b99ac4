/*
 * Downloads the driver points XML while asking caches to revalidate, and queues one insert per
 * driver into the Points content URI. Each Category element's Class attribute becomes the category
 * of every driver nested inside it. All inserts are applied together in a single batch once the
 * whole feed has been walked.
 */
package com.ixrorel.h2o.nhra.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class PointsSyncService extends IntentService {

    /**
     * Unlike the other sync services, it never checks for 304 and reads the body directly. A
     * FileNotFoundException (a 404) is logged and yields null, while other I/O errors propagate.
     */
    private static String getStringFromUrl(String url, boolean forceSync) throws IOException {
        String response = null;
        InputStream inputStream = null;
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

        if (forceSync) {
            urlConnection.addRequestProperty("Cache-Control", "max-age=0");
        }

        try {
            inputStream = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine;
            StringBuilder builder = new StringBuilder();
            while ((inputLine = reader.readLine()) != null)
                builder.append(inputLine);
            reader.close();
            response = builder.toString();

        } catch (FileNotFoundException e) {
            // a missing feed yields null
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return response;
    }


    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */

    public PointsSyncService() {
        super(null);
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public PointsSyncService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            String response = null;
            // forceSync true adds Cache-Control max-age=0, so caches must revalidate before
            // answering.
            response = getStringFromUrl("http://feeds.example/feeds/points.xml", true);

            if (response != null) {
                processPoints(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a Category with Class "TF" and two driver elements yields two rows whose
     * driverCategory is "TF". All rows from every category go into one operations list.
     */
    void processPoints(String points) throws SAXException {
        XmlDom xml = new XmlDom(points);
        List<XmlDom> pointCategories = xml.tags("Category");

        Log.v(getClass().getSimpleName(), "-------- Downloading driver points");

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (XmlDom category : pointCategories) {
            String currentCategory = category.attr("Class");

            for (XmlDom driver : category.tags("driver")) {
                ContentValues cv = new ContentValues();

                // Points and Rank must be plain integers. parseInt otherwise throws
                // NumberFormatException, which neither this method nor onHandleIntent catches, so
                // no batch from this feed is applied.
                cv.put("points", Integer.parseInt(driver.tag("Points").text()));
                cv.put("driverFirstName", driver.tag("DriverFirst").text());
                cv.put("driverLastName", driver.tag("DriverLast").text());
                cv.put("driverCategory", currentCategory);
                cv.put("rank", Integer.parseInt(driver.tag("Rank").text()));

                // A "-" leaves change unset. "+3" loses its plus sign and becomes 3, and "-2"
                // parses directly to -2.
                String changeNo = driver.tag("Change").text();
                if (!changeNo.equals("-")) {
                    cv.put("change", Integer.parseInt(changeNo.replace("+", "")));
                }

                // Queued only; nothing reaches the provider until the loop over all categories has
                // finished.
                operations.add(ContentProviderOperation.newInsert(NHRAContracts.Points.CONTENT_URI).withValues(cv).build());
            }
        }

        // we apply all operations in one batch
        try {
            // A batch failure is logged, and none of the rows parsed before it are retried.
            this.getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
