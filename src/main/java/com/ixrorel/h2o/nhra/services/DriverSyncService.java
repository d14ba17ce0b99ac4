/*
 * Downloads a driver XML feed and turns each Driver element in four kept professional categories
 * into a row, inserting all rows into the Drivers table in one batch. onHandleIntent fetches the
 * text through getStringFromUrl and passes it to processDrivers only when it is non-null. Network,
 * XML-parse and batch failures are swallowed without retry.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

import org.xml.sax.SAXException;

public class DriverSyncService extends IntentService {

	/**
	 * Public no-argument constructor so the system can create the service; null becomes the worker
	 * thread name.
	 */
	public DriverSyncService() {
		super(null);
		
	}

	public DriverSyncService(String name) {
		super(name);
		
	}
	
	/**
	 * Returns the response body with its line breaks removed, because readLine drops line
	 * terminators and lines are appended directly; for example, "a\nb" becomes "ab". It returns
	 * null when reading raises FileNotFoundException, which HttpURLConnection throws for a
	 * not-found response, and other IOExceptions propagate. useBypassProxy adds Cache-Control
	 * max-age=0 to ask caches for a fresh copy.
	 */
	private static String getStringFromUrl(String strUrl, boolean useBypassProxy) throws IOException{
		InputStream in=null;
		URL url =new URL(strUrl);
		String str = null;
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		if(useBypassProxy) {
			conn.addRequestProperty("Cache-Control", "max-age=0");
		}
		BufferedReader br=null;
		
		try {
			StringBuilder sb=new StringBuilder();
			in= conn.getInputStream();
			br = new BufferedReader(new InputStreamReader(in));
			for (String line = br.readLine(); line != null; line = br.readLine())
			sb.append(line);
			br.close();

			str = sb.toString();
		
		}catch (FileNotFoundException e) {
			
		}catch(NoSuchElementException e){
			
		}
		finally
		{
			if(in != null){
				in.close();
			}
		}
		
		return str;
	}
	
	
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			String response;
			response = getStringFromUrl("http://feeds.example/feeds/drivers.aspx",false);
			// A null body means the feed was not found, and nothing is written.
			if(response != null){
				processDrivers(response);
			}
		} catch (IOException e) {
			
		}catch (SAXException e) {
		}
		
	}

	/**
	 * Builds one insert per kept Driver element and applies them together after the loop.
	 */
	void processDrivers(String drivers) throws SAXException{
		XmlDom dom=new XmlDom(drivers);
		List<XmlDom> tags=dom.tags("Driver");
		SimpleDateFormat formatter=new SimpleDateFormat("MM/dd/yyyy");
		
		Log.v(getClass().getSimpleName(),"-------- Downloading drivers.");
		ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
		for(XmlDom tag : tags){
			Date dateOfBirth = null;
			try{
				// Birth dates are month/day/year, so "03/15/1970" parses to a Date. An unparseable
				// value leaves dateOfBirth null, and the column is omitted from the row.
				dateOfBirth=formatter.parse(tag.tag("DateOfBirth").text());
			}
			catch(ParseException e){
			}
			double careerBestET;
			// The feed uses "n/a" for a missing best, which is stored as 0.0 instead of being
			// parsed.
			if(tag.tag("CareerBestET").text().equals("n/a")){
				careerBestET=0.000;
			}
			else{
				careerBestET=Double.parseDouble(tag.tag("CareerBestET").text());
			}
			double careerBestSpeed;
			if(tag.tag("CareerBestSpeed").text().equals("n/a")){
				careerBestSpeed=0.000;
			}
			else{
				careerBestSpeed=Double.parseDouble(tag.tag("CareerBestSpeed").text());
			}
			ContentValues cv=new ContentValues();
			cv.put("firstName",tag.tag("FirstName").text());
			cv.put("lastName",tag.tag("LastName").text());
			cv.put("alias",tag.tag("DriverAlias").text());
			String category = tag.text("CategoryName");
			//Only drivers of the four pro categories are kept.
			if(!category.equals("Pro Stock Motorcycle") && !category.equals("Fuel Funny Car") && !category.equals("Top Fuel Dragster") && !category.equals("Pro Stock")) {
				continue;
			}
			// The feed's "Fuel Funny Car" is stored as "Funny Car"; the other three kept names
			// pass through unchanged.
			if(category.equals("Fuel Funny Car")) {
				category = "Funny Car";
			}
			cv.put("categoryName",category);
			if(dateOfBirth!=null){
				// Stored as epoch milliseconds.
				cv.put("dateOfBirth",dateOfBirth.getTime());
			}
			cv.put("hometown",tag.tag("Hometown").text());
			cv.put("sponsor",tag.tag("Sponsor").text());
			cv.put("crewChief",tag.tag("CrewChief").text());
			cv.put("careerBestET",careerBestET);
			cv.put("careerBestSpeed",careerBestSpeed);
			cv.put("careerWins",Integer.parseInt(tag.text("CareerWins")));
			cv.put("careerFinals",Integer.parseInt(tag.text("CareerFinals")));
			cv.put("driverId",tag.text("MemberID"));
			operations.add(ContentProviderOperation.newInsert(NHRAContracts.Drivers.CONTENT_URI).withValues(cv).build());
		}
		try
		{
			// A failed batch is ignored, and nothing retries it.
			getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
		}
		catch (OperationApplicationException e)
		{
		}
		catch (RemoteException e)
		{
		}
		catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		
	}
}
