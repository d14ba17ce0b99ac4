/*
 * Lists the current season's audio packages from the in-app purchase table, lets the user buy one
 * through the billing helper, and records what is owned in the "PURCHASES" preferences. onResume
 * creates and starts the helper on first use; a successful setup, and every later resume, queries
 * the inventory. Owned purchases from the inventory, a finished purchase flow and a multi-consume
 * result all go through onConsumeFinished. That method marks the sku's event code (and the
 * season-pass flag) as bought, rebuilds the list and notifies the backup service.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.inappbilling.IabHelper;
import com.ixrorel.h2o.nhra.inappbilling.IabResult;
import com.ixrorel.h2o.nhra.inappbilling.Inventory;
import com.ixrorel.h2o.nhra.inappbilling.Purchase;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.EventAudioPackage;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.util.Constants;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PurchaseCreditFragment extends Fragment implements IabHelper.OnConsumeFinishedListener,
        IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeMultiFinishedListener {

    /**
     * Wraps the inflated root so later id lookups in onActivityCreated and setupPurchaseList
     * resolve inside this fragment's layout.
     */
    AQuery aq;

    /**
     * Billing helper, created lazily in onResume, set to null when setup fails and the user
     * dismisses the error, and disposed in onDestroy.
     */
    IabHelper mHelper;

    public static PurchaseCreditFragment newInstance() {
        PurchaseCreditFragment frag = new PurchaseCreditFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.frag_purchase_credit, null);
        aq = new AQuery(mainLayout);
        return mainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is null if onResume never ran or a failed setup cleared it, so dispose is
        // skipped then.
        if (mHelper != null)
            mHelper.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first resume builds and starts the helper. Later resumes query the inventory again,
        // so owned items are re-applied each time the screen returns.
        if (mHelper == null) {
            mHelper = new IabHelper(getActivity(), Constants.PLAY_API_KEY);
            mHelper.enableDebugLogging(true);
            mHelper.startSetup(this);
        } else {
            mHelper.queryInventoryAsync(this);
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // On failure a non-cancelable dialog forces the user to press OK. That clears the helper
        // and pops this fragment off the back stack.
        if (!result.isSuccess()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("An Error Has Occurred");
            builder.setMessage("An error has occurred initializing our store. Please try again later. If this issue persists, please contact support.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // With mHelper null, onDestroy skips dispose, and another resume would start
                    // setup from scratch.
                    mHelper = null;
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            // The inventory result arrives in onQueryInventoryFinished.
            mHelper.queryInventoryAsync(this);
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        Log.v("IabHelper", result.getMessage().toString());
        // A successful purchase is passed on with the purchase result as its status.
        // onConsumeFinished then records it straight away, without a separate consume call.
        if (result.isSuccess()) {
            onConsumeFinished(info, result);
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isSuccess()) {
            // Every owned purchase is recorded again with the single query result as its status.
            // An empty inventory records nothing and does not rebuild the list.
            List<Purchase> purchases = inv.getAllPurchases();
            for (Purchase p : purchases) {
                onConsumeFinished(p, result);
            }
        }
    }

    @Override
    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        // Purchases and results are paired by index, so each result must sit at the same position
        // as its purchase.
        for (int i = 0; i < purchases.size(); i++) {
            Purchase p = purchases.get(i);
            IabResult r = results.get(i);
            onConsumeFinished(p, r);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        aq.id(R.id.tv_purchase_disclaimer).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        aq.id(R.id.tv_select_package).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Audiocast");
        setupPurchaseList();
    }

    /**
     * Loads packages for the season stored in the "Configuration" preferences ("2014" when unset),
     * leaving out the adFree sku. The getString and getInt indices below follow the projection
     * order: title 0, eventCode 1, sku 2, seasonpass 3, season 4.
     */
    void setupPurchaseList() {
        Cursor c = getActivity().getContentResolver().query(NHRAContracts.InAppPurchases.CONTENT_URI,
                new String[] { "title", "eventCode", "sku", "seasonpass", "season" },
                "season = ? AND sku != 'adFree'",
                new String[] { getActivity().getSharedPreferences("Configuration", 0).getString("season", "2014") }, null);

        ArrayList<EventAudioPackage> packages = new ArrayList<EventAudioPackage>();
        while (c.moveToNext()) {
            EventAudioPackage pack = new EventAudioPackage();
            pack.setTitle(c.getString(0));
            pack.setSeason(c.getString(4));
            // The seasonpass column is read as an integer, and only the value 1 counts as a pass.
            pack.setSeasonPass(c.getInt(3) == 1 ? true : false);
            pack.setEventCode(c.getString(1));
            pack.setSku(c.getString(2));
            packages.add(pack);
        }
        c.close();
        // Season passes without an event sort before all events
        Collections.sort(packages, new Comparator<EventAudioPackage>() {

            @Override
            public int compare(EventAudioPackage pack1, EventAudioPackage pack2) {
                // Each comparison looks up both events, so sorting n packages does on the order of
                // n log n event lookups.
                Event e = Event.getEventWithCode(getActivity(), pack1.getEventCode());
                if (e == null && pack1.isSeasonPass()) {
                    e = new Event();
                    e.setEventStartDate(new Date(0l));
                }
                Event e2 = Event.getEventWithCode(getActivity(), pack2.getEventCode());
                if (e2 == null && pack2.isSeasonPass()) {
                    e2 = new Event();
                    e2.setEventStartDate(new Date(0l));
                }

                // Sorts by event start date, ascending. Two season passes without events both get
                // epoch 0 and compare equal, and Collections.sort is stable, so they keep their
                // query order.
                return e.getEventStartDate().compareTo(e2.getEventStartDate());

            }
        });
        // A fresh adapter is built on every call. Calling this again after a purchase therefore
        // re-reads the season-pass flag and the purchased markers.
        aq.id(R.id.lv_packages).adapter(new PurchaseCreditListAdapter(packages));
        aq.id(R.id.lv_packages).getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                EventAudioPackage pack = (EventAudioPackage) av.getItemAtPosition(pos);

                String packageSku = pack.getSku();

                // Request code 1 with an empty payload. The outcome comes back to
                // onIabPurchaseFinished on this fragment.
                mHelper.launchPurchaseFlow(getActivity(), packageSku, 1, PurchaseCreditFragment.this, "");

            }
        });
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // If no row matches the sku, nothing is written, but the list is still rebuilt and the
        // backup service still notified.
        if (result.isSuccess()) {
            String[] projection = { "eventCode", "seasonpass" };
            Cursor c = getActivity().getContentResolver().query(NHRAContracts.InAppPurchases.CONTENT_URI, projection,
                    "sku = ?", new String[] { purchase.getSku() }, null);

            if (c.moveToFirst()) {
                String eventCode = c.getString(0);
                boolean isSeasonPass = c.getInt(1) == 1 ? true : false;
                SharedPreferences prefs = getActivity().getSharedPreferences("PURCHASES", 0);
                SharedPreferences.Editor e = prefs.edit();
                // The event code itself is the preference key. A season pass also sets
                // "seasonPass", which the adapter reads to disable every row.
                e.putBoolean(eventCode, true);
                if (isSeasonPass)
                    e.putBoolean("seasonPass", isSeasonPass);
                // commit writes synchronously and returns whether the write succeeded, which is
                // what gets logged.
                Log.v("PurchaseCreditFragment", "success: " + e.commit());
            }
            c.close();
            setupPurchaseList();
            // Tells the backup service that app data changed, so the updated purchase preferences
            // can be backed up.
            new BackupManager(getActivity()).dataChanged();
        }

    }

    /**
     * Binds packages to rows, showing a price or a purchased icon, and blocks clicks once a season
     * pass is owned.
     */
    private class PurchaseCreditListAdapter extends BaseAdapter {

        private ArrayList<EventAudioPackage> mPackages;

        /**
         * Read once, when the adapter is built. A change shows only after setupPurchaseList
         * creates a new adapter.
         */
        boolean purchasedSeason;

        public PurchaseCreditListAdapter(ArrayList<EventAudioPackage> packages) {
            mPackages = packages;
            purchasedSeason = getActivity().getSharedPreferences("PURCHASES", 0).getBoolean("seasonPass", false);

        }

        @Override
        public int getCount() {
            return mPackages.size();
        }

        @Override
        public Object getItem(int pos) {
            return mPackages.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Position doubles as the row id because packages have no numeric key.
            return pos;
        }

        @Override
        public boolean isEnabled(int pos) {

            // Owning a season pass disables every row, so no click can launch a purchase flow.
            return !purchasedSeason;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled through convertView, so per-row state must be set again below.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_row_credits, null);
            }

            EventAudioPackage pack = mPackages.get(pos);
            Event e = Event.getEventWithCode(getActivity(), pack.getEventCode());
            AQuery aq = new AQuery(convertView);
            aq.id(R.id.tv_package_name).text(pack.getTitle()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
            String packagePrice;
            boolean isSeasonPass = pack.isSeasonPass();
            // The price text is fixed by the pack type, not read from the store: a season pass
            // shows "$22.99", every other pack "$0.99".
            if (isSeasonPass)
                packagePrice = "$22.99";
            else
                packagePrice = "$0.99";

            aq.id(R.id.tv_purchase).text(packagePrice).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));

            TextView purchaseBtn = aq.id(R.id.tv_purchase).getTextView();
            // Clears any purchased icon left over from a recycled row before this row's own state
            // is decided.
            purchaseBtn.setBackgroundDrawable(null);
            // Ownership is checked by the row's event. A purchased row swaps its price for the
            // icon and dims both texts to 80% opacity.
            if (Util.hasEventAudioBeenPurchased(getActivity(), e)) {
                purchaseBtn.setBackgroundDrawable(getActivity().getResources().getDrawable(
                        R.drawable.nhra004_shop_audiocast_icon_purchased));
                purchaseBtn.setText(null);
                aq.id(R.id.tv_purchase).getTextView().setAlpha(.8f);
                aq.id(R.id.tv_package_name).getTextView().setAlpha(.8f);
            }

            return convertView;
        }
    }

}
