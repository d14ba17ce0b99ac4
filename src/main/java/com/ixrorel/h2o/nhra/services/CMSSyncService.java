/*
 * Pulls the app's remote configuration from a content-management service and spreads it across
 * shared preferences, a private file and content-provider tables. onHandleIntent fetches one
 * configuration document and commits its sections to several preference files. Between those
 * commits it calls the fetch helpers, which read container and structure ids back out of the
 * "Configuration" preferences, so each helper can run only after the section holding its ids has
 * been committed. It then inserts the live-timing categories and reports to the static listener.
 * The listener gets false when that last batch fails or when a PwException escapes the two direct
 * fetches; errors the helpers catch themselves do not change the reported result.
 */
package com.ixrorel.h2o.nhra.services;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.RemoteException;
import android.util.Log;

import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.dorvofen.cms.PwCMSModule;
import com.dorvofen.cms.models.PwContents;
import com.dorvofen.core.exceptions.PwException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMSSyncService extends IntentService
{

	/**
	 * Callback for the sync outcome; success is true only when the live-timing categories batch
	 * was applied.
	 */
	public interface SyncCompleteListener
	{
		public void syncComplete(boolean success);
	}


	/**
	 * Public no-argument constructor so the system can instantiate the service; it passes null as
	 * the worker thread name.
	 */
	public CMSSyncService()
	{
		super(null);
	}

	/**
	 * Static, so one listener is shared by every instance and must be set before the service runs.
	 * It is invoked on the IntentService worker thread at most once per handled intent, and
	 * skipped when null.
	 */
	public static SyncCompleteListener listener;

	public CMSSyncService(String name)
	{
		super(name);
	}

	

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Only the two direct getContents calls in this block can raise the PwException caught
		// below; each helper handles its own failures.
		try
		{
			Log.v(getClass().getSimpleName(),"------- Syncing with CMS");
			String configurationContainerId;
			// The configuration container id depends on whether the build is staging.
			if(NHRAApplication.isStaging()){
				configurationContainerId="52a58bcaa490a61a1700055f";
			}else{
				configurationContainerId="52a58be0a490a61a17000560";
			}
			PwContents contents=PwCMSModule.getContents(getApplicationContext(), 0,configurationContainerId,20, 0);
			// The whole configuration is the first element of the returned array, and each section
			// below is read from it by name.
			JSONObject config=contents.getContents().optJSONObject(0).optJSONObject("appConfig");
			// Every commit here is synchronous, so the helpers that reopen "Configuration" see the
			// values written just before they run.
			SharedPreferences prefs=getApplicationContext().getSharedPreferences("Configuration",Context.MODE_PRIVATE);
			Editor editor=prefs.edit();
			editor.putString("splashSponsorLogoURL",config.optString("splashSponsorLogo"));
			editor.putString("sponsorImage",config.optString("splashSponsorLogoURL"));
			editor.putString("season",config.optString("season"));
			editor.putBoolean("forceLiveTiming", config.optBoolean("forceLiveTiming"));
			editor.putBoolean("forceAudiocast",config.optBoolean("forceAudiocast"));
			editor.commit();
			
			editor=prefs.edit();
			// This section holds the ids that fetchFeaturedData, fetchInAppPurchaseData,
			// fetchNHRA101Data, downloadDriverPictures and the live-timing query read back, so it
			// must be committed before any of them runs. A missing number is stored as 0 and a
			// missing string as empty.
			config=contents.getContents().optJSONObject(0).optJSONObject("cmsContainers");
			editor.putInt("driversStructureId", config.optInt("driversStructureId"));
			editor.putInt("mainArticlesId",config.optInt("mainArticlesId"));
			editor.putInt("dragRacingClassesId",config.optInt("dragRacingClassesId"));
			editor.putInt("glossaryId",config.optInt("glossaryId"));
			editor.putString("driversContainerId", config.optString("driversContainerId"));
			editor.putString("nhra101ContainerId",config.optString("nhra101ContainerId"));
			editor.putString("inAppPurchasesContainerId",config.optString("inAppPurchasesContainerId"));
			editor.putInt("inAppPurchasesStructureId",config.optInt("inAppPurchasesStructureId"));
			editor.putString("featuredContainerId",config.optString("featuredContainerId"));
			editor.putInt("featuredStructureId",config.optInt("featuredStructureId"));
			editor.putInt("legalStructureId",config.optInt("legalStructureId"));
			editor.putString("liveTimingContainerId",config.optString("liveTimingContainerId"));
			editor.putInt("liveTimingCategoriesStructureId",config.optInt("liveTimingCategoriesStructureId"));
			editor.commit();
			
			// Placed after the ids commit because it reads featuredStructureId and
			// featuredContainerId from the preferences.
			fetchFeaturedData();
			
			editor=prefs.edit();
			config=contents.getContents().optJSONObject(0).optJSONObject("videoShareData");
			editor.putString("emailBody", config.optString("emailBody"));
			editor.putString("emailSubject", config.optString("emailSubject"));
			editor.commit();
			
			editor=prefs.edit();
			config=contents.getContents().optJSONObject(0).optJSONObject("metadata");
			editor.putString("itunesURL",config.optString("itunesURL"));
			editor.putString("supportEmail",config.optString("supportEmail"));
			editor.putInt("rateAppInterval", config.optInt("rateAppInterval"));
			editor.putInt("androidMinVersionNumber",config.optInt("androidMinVersionNumber"));
			editor.putString("googlePlayURL",config.optString("googlePlayURL"));
			editor.putString("appDescription",config.optString("appDescription"));
			editor.commit();
			
			editor=prefs.edit();
			config=contents.getContents().optJSONObject(0).optJSONObject("apiConfig");
			editor.putString("audiocastUrl",config.optString("androidAudio"));
			editor.putString("liveTiming", config.optString("liveTiming"));
			editor.putString("results",config.optString("results"));
			editor.putString("ladders",config.optString("ladders"));
			editor.commit();
				
			// Cache settings go to a separate "sync" file, and two keys are renamed on the way:
			// seasonSchedule is stored as "events" and featured as "cms".
			editor=getSharedPreferences("sync", Context.MODE_PRIVATE).edit();
			config=contents.getContents().optJSONObject(0).optJSONObject("cacheConfig");
			editor.putLong("events",config.optLong("seasonSchedule"));
			editor.putLong("points",config.optLong("points"));
			editor.putLong("drivers",config.optLong("drivers"));
			editor.putLong("videos",config.optLong("videos"));
			editor.putLong("twitter",config.optLong("twitter"));
			editor.putLong("instagram",config.optLong("instagram"));
			editor.putLong("cms", config.optLong("featured"));
			editor.putLong("news",config.optLong("news"));
			editor.commit();
			
			// Only the Android-specific ad zone fields are read, and they are stored under shorter
			// keys in "AdConfiguration".
			editor=getSharedPreferences("AdConfiguration",Context.MODE_PRIVATE).edit();
			config=contents.getContents().optJSONObject(0).optJSONObject("adConfig");
			editor.putInt("BannerAdZoneId", config.optInt("androidBannerAdZoneId"));
			editor.putInt("VideoPrerollAdZoneId", config.optInt("androidVideoPrerollZoneID"));
			editor.putInt("InterstitialAdZoneId",config.optInt("androidInterstitialZoneID"));
			editor.commit();
			
			// Also depends on "season", committed earlier with the appConfig section.
			fetchInAppPurchaseData();
			
			fetchNHRA101Data();
			
			// The aboutDeveloper section is handed over directly instead of going through
			// preferences.
			fetchAboutDorvofen(contents.getContents().optJSONObject(0).optJSONObject("aboutDeveloper"));
			
			// Uses the live-timing ids committed from cmsContainers; if they were never stored,
			// the defaults 0 and the empty string are passed.
			contents=PwCMSModule.getContents(getApplicationContext(), prefs.getInt("liveTimingCategoriesStructureId", 0), prefs.getString("liveTimingContainerId", ""),100, 0);
			JSONArray liveTimingArray=contents.getContents();
				// One insert is queued per category. The pro and active flags become 1 or 0, and a
				// missing flag counts as false, giving 0.
				ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
				for(int i=0; i<liveTimingArray.length(); i++){
					JSONObject obj=liveTimingArray.optJSONObject(i);
					ContentValues cv=new ContentValues();
					cv.put("name", obj.optString("name"));
					cv.put("pro", obj.optBoolean("pro") ? 1 : 0);
					cv.put("active", obj.optBoolean("active") ? 1 : 0);
					operations.add(ContentProviderOperation.newInsert(NHRAContracts.LiveTimingCategories.CONTENT_URI).withValues(cv).build());
				}
				// Becomes true only if applyBatch returns normally, so the listener's flag
				// reflects this batch alone; each caught exception leaves it false.
				boolean stored=false;
				try
				{
					getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
					stored=true;
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				catch (OperationApplicationException e)
				{
					e.printStackTrace();
				}
				catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}
			
			Log.v(getClass().getSimpleName(),"Got containers");
			if(listener!=null){
				listener.syncComplete(stored);
			}
		}
		catch (PwException e)
		{
			// Reached when either direct fetch fails. A failure at the first fetch writes nothing,
			// while a failure at the live-timing fetch keeps every earlier commit and helper
			// result.
			e.printStackTrace();
			if(listener!=null){
				listener.syncComplete(false);
			}
		}

	}

	
	/**
	 * Overwrites featured.json in app-private storage with the JSON text of the featured array. A
	 * failed fetch returns before the file is opened, so any earlier file stays as it was.
	 */
	void fetchFeaturedData(){
		SharedPreferences prefs=getApplicationContext().getSharedPreferences("Configuration",Context.MODE_PRIVATE);
		int structureId=prefs.getInt("featuredStructureId", 0);
		String containerId=prefs.getString("featuredContainerId", "");
		
		try
		{
			PwContents contents=PwCMSModule.getContents(getApplicationContext(), structureId,containerId,-1, -1);
			JSONArray contentsarr=contents.getContents();
			
			FileOutputStream fos=getApplicationContext().openFileOutput("featured.json", Context.MODE_PRIVATE);
			fos.write(contentsarr.toString().getBytes());
			fos.close();
			Log.v("CMSSyncService",contentsarr.toString());
		}
		catch (PwException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the InAppPurchases table from the purchases container and clears stored purchase
	 * flags when an item belongs to another season. All failures are swallowed silently, so
	 * callers get no signal.
	 */
	void fetchInAppPurchaseData(){
		SharedPreferences prefs=getApplicationContext().getSharedPreferences("Configuration",MODE_PRIVATE);
		String inAppPurchaseContainerId=prefs.getString("inAppPurchasesContainerId", "");
		int structureId=prefs.getInt("inAppPurchasesStructureId", 0);
		// The fallback applies only if no season was ever committed; an absent appConfig value is
		// committed as an empty string, and that empty string is what gets compared.
		String currentSeason=prefs.getString("season", "2014");
		PwContents contents;
		try
		{
			contents = PwCMSModule.getContents(getApplicationContext(), structureId, inAppPurchaseContainerId, 100, 0);
		JSONArray jsonContents=contents.getContents();
		ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
		
		for(int i=0; i<jsonContents.length(); i++){
			JSONObject obj=jsonContents.optJSONObject(i);
			Log.v("CMSSyncService","Current season:"+currentSeason+" and season in object: "+obj.optString("season"));
			// Example: with current season "A", an item with season "B" and a sku other than
			// "adfree" removes every key in PURCHASES except "adFree". An item whose sku is
			// "adfree" never triggers the wipe, whatever its season.
			if(!currentSeason.equals(obj.optString("season")) && !obj.optString("googleplay").equals("adfree")){
				Log.v("CMSSyncService","Wiping out all purchases");
				//Wipe out old purchases, keeping the ad-free one
				SharedPreferences prefs1=getApplicationContext().getSharedPreferences("PURCHASES",0);
				Map<String,?> allPurchases=prefs1.getAll();
				for(String key : allPurchases.keySet()){
					if(!key.equals("adFree")){
						prefs1.edit().remove(key).commit();				
					}
				}	
			}
			// The delete runs immediately on each pass, while the inserts wait for the batch at
			// the end. After a successful batch, the table therefore holds exactly the fetched
			// items; an empty list runs no delete and leaves the old rows in place.
			getContentResolver().delete(NHRAContracts.InAppPurchases.CONTENT_URI, null, null);
			ContentValues cv=new ContentValues();
			cv.put("season",obj.optString("season"));
			cv.put("title",obj.optString("title"));
			cv.put("purchaseType",obj.optString("purchaseType"));
			cv.put("eventCode",obj.optString("eventCode"));
			// The source field is seasonPass, stored as 1 or 0 in the seasonpass column, and the
			// sku comes from the googleplay field.
			cv.put("seasonpass",obj.optBoolean("seasonPass")?1:0);
			cv.put("sku",obj.optString("googleplay"));
			operations.add(ContentProviderOperation.newInsert(NHRAContracts.InAppPurchases.CONTENT_URI).withValues(cv).build());
		}
		getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
		}
		catch (PwException e)
		{
			//could not load in app purchases for this season
		}
		catch (RemoteException e)
		{
			//could not load in app purchases for this season
		}
		catch (OperationApplicationException e)
		{
			//could not load in app purchases for this season
		}
		catch(IndexOutOfBoundsException e){
			//could not load in app purchases for this season
		}
	}
	
	/**
	 * Copies the aboutDeveloper fields into their own preferences file. The argument must be
	 * non-null, and each missing field is stored as an empty string.
	 */
	void fetchAboutDorvofen(JSONObject aboutDorvofen){
		SharedPreferences prefs=getApplicationContext().getSharedPreferences("AboutDorvofen", Context.MODE_PRIVATE);
		Editor ed=prefs.edit();
		ed.putString("dorvofenLogo", aboutDorvofen.optString("logo"));
		ed.putString("dorvofenDescription", aboutDorvofen.optString("description"));
		ed.putString("dorvofenWebsiteLogo", aboutDorvofen.optString("website"));
		ed.putString("dorvofenFacebook", aboutDorvofen.optString("fbPageId"));
		ed.putString("dorvofenTwitter", aboutDorvofen.optString("twitterId"));
		ed.commit();
	}
	
	/**
	 * Fetches four structures from the same container (legal with structure 0, then articles,
	 * racing classes and glossary) and writes each into provider tables with its own batch.
	 */
	void fetchNHRA101Data(){
		
		SharedPreferences prefs=getApplicationContext().getSharedPreferences("Configuration", MODE_PRIVATE);
		String nhra101container=prefs.getString("nhra101ContainerId", "");
		int articlesStructureId=prefs.getInt("mainArticlesId", 0);
		int classesStructureId=prefs.getInt("dragRacingClassesId", 0);
		int glossaryStructureId=prefs.getInt("glossaryId", 0);
		final PwContents legalContents;
		final PwContents articleContents;
		final PwContents classesContents;
		final PwContents glossaryContents;
		// All four fetches and the legal getJSONObject(0) run before any write. For example, an
		// empty legal array throws JSONException, and none of the four batches is applied.
		try {
		legalContents=PwCMSModule.getContents(getApplicationContext(), 0, nhra101container, 100, 0);
		articleContents=PwCMSModule.getContents(getApplicationContext(), articlesStructureId, nhra101container, 100, 0);
		classesContents=PwCMSModule.getContents(getApplicationContext(), classesStructureId, nhra101container, 100, 0);
		glossaryContents=PwCMSModule.getContents(getApplicationContext(), glossaryStructureId, nhra101container, 100, 0);
		
		final JSONObject object=new JSONObject();
		object.put("legal", legalContents.getContents().getJSONObject(0));
		object.put("articles", articleContents.getContents());
		object.put("dragRacingClasses", classesContents.getContents());
		object.put("glossary", glossaryContents.getContents());
		// JSONObject key order is not defined, so each branch stands alone. A batch that throws
		// leaves the loop, and keys not yet visited are never written.
		Iterator<String> keys=object.keys();
		

		while(keys.hasNext()){
			String key=keys.next();
			if(key.equals("dragRacingClasses")){
				ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
				JSONArray classes=object.optJSONArray(key);
				for(int i=0; i<classes.length(); i++){
					JSONObject oneClass=classes.optJSONObject(i);
					parseRacingClass(oneClass,operations);
				}
				getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
			}else if(key.equals("glossary")){
				ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
				JSONArray glossary=object.optJSONArray(key);
				for(int i=0; i<glossary.length(); i++){
					JSONObject oneTerm=glossary.optJSONObject(i);
					parseGlossaryTerm(oneTerm,operations);
				}
				getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
			}else if(key.equals("articles")){
				ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
				JSONArray articles=object.optJSONArray(key);
				for(int i=0; i<articles.length(); i++){
					JSONObject oneArticle=articles.optJSONObject(i);
					parseArticle(oneArticle,operations);
				}
				//Glossary and App Info are stored as article entries without a body
				ContentValues cv=new ContentValues();
				cv.put("title", "Glossary");
				cv.put("name", "Glossary");
				cv.put("type", "article");
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.Articles.CONTENT_URI).withValues(cv).build());
				ContentValues cv1=new ContentValues();
				cv1.put("title", "App Info");
				cv1.put("name", "App Info");
				cv1.put("type", "article");
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.Articles.CONTENT_URI).withValues(cv1).build());
				getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
			}else if(key.equals("legal")){
				// The stored legal value is the first legal item, and its texts sit one level
				// deeper under that item's own "legal" key.
				JSONObject legal=object.optJSONObject(key).optJSONObject("legal");
				String privacyPolicy=legal.optString("privacyPolicy");
				ContentValues cv=new ContentValues();
				cv.put("title","Privacy Policy");
				cv.put("name","Privacy Policy");
				cv.put("body",privacyPolicy);
				cv.put("type","legal");
				ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.Articles.CONTENT_URI).withValues(cv).build());
				String termsAndConditions=legal.optString("termsAndConditions");
				ContentValues cv1=new ContentValues();
				cv1.put("title","Terms & Conditions");
				cv1.put("name","Terms & Conditions");
				cv1.put("body",termsAndConditions);
				cv1.put("type","legal");
				operations.add(ContentProviderOperation.newInsert(NHRAContracts.Articles.CONTENT_URI).withValues(cv1).build());
				getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
			}
		}
		
		} catch (PwException e) {
			
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		// Placed after the try, so driver pictures are updated even when a fetch, batch or JSON
		// step above failed.
		downloadDriverPictures();
	
	}
	
	/**
	 * Queues one Articles insert of type "article". Every occurrence of a fixed character pair in
	 * the body is replaced with an apostrophe before storing.
	 */
	void parseArticle(JSONObject article, ArrayList<ContentProviderOperation> operations){
		
		ContentValues cv=new ContentValues();
		cv.put("title", article.optString("title"));
		cv.put("name", article.optString("name"));
		String body=article.optString("body");
		body=body.replaceAll("\u0080\u00e2", "'");
		cv.put("body",body);
		cv.put("bannerImage", article.optString("bannerImage"));
		cv.put("type", "article");
		operations.add(ContentProviderOperation.newInsert(NHRAContracts.Articles.CONTENT_URI).withValues(cv).build());
	}
	
	/**
	 * Queues one Glossary insert; a missing term or definition is stored as an empty string.
	 */
	void parseGlossaryTerm(JSONObject term, ArrayList<ContentProviderOperation> operations){
		
		ContentValues cv=new ContentValues();
		cv.put("term", term.optString("term"));
		cv.put("definition", term.optString("definition"));
		operations.add(ContentProviderOperation.newInsert(NHRAContracts.Glossary.CONTENT_URI).withValues(cv).build());
	}
	
	/**
	 * Racing classes share the Articles table with articles and differ only by the type
	 * "racingClass".
	 */
	void parseRacingClass(JSONObject dragRacingClass, ArrayList<ContentProviderOperation> operations){
		
		ContentValues cv=new ContentValues();
		cv.put("title", dragRacingClass.optString("title"));
		cv.put("name", dragRacingClass.optString("name"));
		cv.put("body", dragRacingClass.optString("body"));
		cv.put("bannerImage", dragRacingClass.optString("bannerImage"));
		cv.put("type", "racingClass");
		operations.add(ContentProviderOperation.newInsert(NHRAContracts.Articles.CONTENT_URI).withValues(cv).build());
	}
	
	/**
	 * Sets pictureUrl on Drivers rows that already exist, matched by alias, and inserts nothing. A
	 * driver with no row, such as one not yet inserted by DriverSyncService, changes nothing.
	 */
	synchronized void downloadDriverPictures(){
		SharedPreferences prefs=getApplicationContext().getSharedPreferences("Configuration",MODE_PRIVATE);
		String driversContainer=prefs.getString("driversContainerId", "");
		int structureId=prefs.getInt("driversStructureId", 0);
		ArrayList<ContentProviderOperation> operations=new ArrayList<ContentProviderOperation>();
		try {
			PwContents firstPage=PwCMSModule.getContents(getApplicationContext(), structureId, driversContainer,100, 0);
			// The two requests differ only in their last argument (0, then 100). The second
			// result's items are appended to the first array, so both are handled as one list.
			PwContents secondPage=PwCMSModule.getContents(getApplicationContext(), structureId, driversContainer,100, 100);
			JSONArray drivers=firstPage.getContents();
			for(int i=0; i<secondPage.getContents().length(); i++){
				drivers.put(secondPage.getContents().optJSONObject(i));
			}
			for(int i=0; i<drivers.length(); i++){
				JSONObject oneDriver=drivers.optJSONObject(i);
				String alias=oneDriver.optString("alias");
				String pictureUrl=oneDriver.optString("pictureURL");
				// The alias is bound as a selection argument. A missing alias becomes an empty
				// string, and an alias matching no row updates nothing.
				operations.add(ContentProviderOperation.newUpdate(NHRAContracts.Drivers.CONTENT_URI).withValue("pictureUrl", pictureUrl).withSelection("alias = ?", new String[]{alias}).build());
			
			}
			
			getContentResolver().applyBatch("com.ixrorel.h2o.nhra_free.provider", operations);
		} catch (PwException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		} catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
		
	}
	
	
	
}
