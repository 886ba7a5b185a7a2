/*
 * Lists recorded rides and handles the one-time "full_version" purchase. onCreate first reads a
 * cached purchase flag from shared preferences, which decides whether the purchase button and
 * interstitial ads appear, how many rounds loadRecords fetches and whether rows can be deleted. It
 * then binds the billing service. The service's connection callback checks owned items; if
 * full_version is owned but not yet cached, it saves the flag and recreates the screen, and a
 * completed purchase in onActivityResult does the same. Ride rows are built by grouping database
 * points by round and taking the earliest and latest time of each.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordsListActivity extends AppCompatActivity {
    private ListView listView;
    private MyListAdapter listAdapter;
    /**
     * Filled by loadRecords and passed by reference to the adapter, which removes items from it
     * when a ride is deleted.
     */
    private ArrayList<Record> recordsList = new ArrayList<Record>();
    private DBHelper DH = null;
    SQLiteDatabase db;
    TextView noRecords;
    TextView menuTextDashboard;
    ImageView menuDashboard;
    TextView menuTextSetting;
    ImageView menuSetting;
    InterstitialAd mInterstitialAd;
    private SharedPreferences settings;
    /**
     * Holds "yes" after a purchase was cached, otherwise the empty default from readPurchaseData;
     * it is null until that call.
     */
    private String isPurchased;
    private String purchaseData;
    /**
     * Latch for the polling runnable: it becomes 1 once a loaded ad has been considered, and
     * polling stops.
     */
    private int adIsLoaded = 0; //0 is not loaded
    Handler mHandler;
    /**
     * Null until the asynchronous bind completes and again after a disconnect; purchasePremium and
     * GetItemList call it directly.
     */
    IInAppBillingService mService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records_list);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        findViewById(R.id.progress).setBackgroundColor(0xffb80000);
        findViewById(R.id.progress).setVisibility(View.GONE);
        Button purchaseButton = (Button)findViewById(R.id.purchase_button);
        // Must run before any isPurchased.equals call below, because the field is null until it is
        // read.
        readPurchaseData();
        getPackageName();
        ServiceConnection mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                Log.d("servicenull","service disconnected");
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                // asInterface turns the raw binder into the typed billing interface; the null
                // check covers a missing binder.
                mService = IInAppBillingService.Stub.asInterface(service);
                if(mService==null){
                    Log.d("isPurchased","first Our service and/or our context are null.  Exiting.");
                }
                else{
                    Log.d("isPurchased","service is not null");
                    try {
                        // Billing API version 3 query for one-time "inapp" products owned by this
                        // package. A null continuation token starts from the first page, and the
                        // token returned below is read but not used to fetch more pages.
                        Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        Log.d("ispurchased_response", String.valueOf(response));
                        // 0 is the billing OK code; any other response leaves the cached flag as
                        // it was.
                        if (response == 0) {
                            Log.d("ispurchased","try to get purchased items");
                            ArrayList<String> ownedSkus =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String>  purchaseDataList =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                            Log.d("ispurchased","purchaseDataList"+String.valueOf(purchaseDataList.size()));
                            // The SKU list and the purchase data list are index-aligned, so entry
                            // i of one describes entry i of the other.
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);
                                String sku = ownedSkus.get(i);
                                Log.d("ispurchased","purchaseData:"+purchaseData);
                                if(sku.equals("full_version")){
                                    // Checking the cached flag keeps recreate from repeating:
                                    // after recreation the flag reads "yes" and this branch is
                                    // skipped.
                                    if(!isPurchased.equals("yes")){
                                        savePurchaseData();
                                        Log.d("ispurchased","save purchased full_version");
                                        recreate();
                                    }
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        // The intent names the store package explicitly along with the action. Binding completes
        // later, so mService is still null while the rest of onCreate runs.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
        Log.d("ispurchased","bindservice");
        if(isPurchased.equals("yes")){
            purchaseButton.setVisibility(View.GONE);
        }
        else {
            // 在 BaseAdapter 之前初始化廣告
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            // Requesting a fresh ad after each close keeps one loaded, though the runnable shows
            // at most one per visit to this screen.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
            mHandler = new Handler();
            // Starts the one-second polling loop defined in runnable; only free users reach this.
            mHandler.post(runnable);
        }
        menuDashboard = (ImageView)findViewById(R.id.dashboardView);
        menuDashboard.setOnClickListener(listenerGoDashboard);
        menuTextDashboard = (TextView)findViewById(R.id.textView8);
        menuTextDashboard.setOnClickListener(listenerGoDashboard2);
        menuSetting = (ImageView)findViewById(R.id.imageView10);
        menuSetting.setOnClickListener(listenerGoSetting);
        menuTextSetting = (TextView)findViewById(R.id.textView27);
        menuTextSetting.setOnClickListener(listenerGoSetting);
        /*records data*/
        DH = new DBHelper(RecordsListActivity.this);
        // Kept open for loadRecords and closed in onDestroy.
        db = DH.getReadableDatabase();
        loadRecords();

        // With no rounds, the empty-state text stays visible and no adapter is created, so
        // listAdapter stays null.
        if(recordsList.size()==0){
            Log.d("record","no item");
        }
        else{
            Log.d("record","yesrecords");
            noRecords = (TextView)findViewById(R.id.textView11);
            noRecords.setVisibility(View.GONE);
            /*listview*/

            listView = (ListView) findViewById(R.id.list_view);
            // The adapter receives the purchase state so it can hide the delete control for free
            // users.
            if(isPurchased.equals("yes")){
                listAdapter = new MyListAdapter(this, recordsList,"yes");

            }
            else{
                listAdapter = new MyListAdapter(this, recordsList,"no");
            }
            listView.setAdapter(listAdapter);
        }


        purchaseButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    purchasePremium();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }


        });

    }
    private void purchasePremium() throws RemoteException {
        Log.d("purchase", "start purchase");
        // A fresh random string is sent as the developer payload of the buy request.
        String data = UUID.randomUUID().toString();
        // Requires the billing connection started in onCreate to have completed, since mService is
        // used directly.
        Bundle buyIntentBundle= mService.getBuyIntent(3,
                getPackageName(),
                "full_version",
                "inapp",
                data
                );
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        try {
            // Request code 1001 routes the purchase result to the matching check in
            // onActivityResult; the zeros add no fill-in intent flags or extra flags.
            startIntentSenderForResult(pendingIntent.getIntentSender(),
                    1001, new Intent(), 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
        }



    }
    @Override
    public void onDestroy() {
       super.onDestroy();
       if (mService != null) {
       }
       // Removes any pending poll so the runnable does not fire after the screen is destroyed.
       if (mHandler != null) {
           mHandler.removeCallbacks(runnable);
       }
       DH.close();
       // Null when there were no records, because the adapter is only created for a non-empty
       // list.
       if (listAdapter != null) {
           listAdapter.close();
       }
    }
    private void loadRecords(){
        String qsql = "";
        // Purchased users get every distinct round; other users get only the first row of the same
        // query through limit 0,1 (offset 0, count 1).
        if(isPurchased.equals("yes")){
            qsql = "select round from "+DBHelper._TableName+" group by round order by id desc";
        }
        else{
            qsql = "select round from "+DBHelper._TableName+" group by round order by id desc limit 0,1";
        }
        Cursor recordcurser = db.rawQuery(qsql,null);
        Log.d("recordcurser",String.valueOf(recordcurser.getColumnCount()));
        while(recordcurser.moveToNext()){
            int tround = recordcurser.getInt(0);
            int i = 0;
            String starttime ="";
            String endtime ="";

            // Points come newest first, so the first row gives endtime and the last row gives
            // starttime. With 3 points, i=0 sets endtime and i=2 sets starttime; with a single
            // point both come from the same row.
            Cursor timecurser = db.rawQuery("select * from "+DBHelper._TableName+" where round="+tround+" order by id desc",null);
            Log.d("time", String.valueOf(tround));
            while (timecurser.moveToNext()) {
                if(i==0){
                    endtime = timecurser.getString(5);
                }
                if(i==timecurser.getCount()-1){
                    starttime = timecurser.getString(5);
                }
                i++;

            }
            timecurser.close();
            Log.d("recordsList", String.valueOf(tround));
            // Each ride becomes one Record built from its round, its first time and its last time.
            recordsList.add(new Record(tround,starttime,endtime));



        }
        recordcurser.close();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result of the buy flow started with code 1001 is handled here.
        if (requestCode == 1001) {
            data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

            data.getStringExtra("INAPP_DATA_SIGNATURE");

            // Success is decided by RESULT_OK; the productId parsed from the returned purchase
            // JSON then appears in the toast.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    // The flag is saved before recreate so the new instance's readPurchaseData
                    // sees "yes" and hides the ads and the purchase button.
                    savePurchaseData();
                    Toast.makeText(this, "You have bought the " + sku + ". Excellent choice", Toast.LENGTH_LONG).show();
                    recreate();
                }
                catch (JSONException e) {
                    Log.d("purchase", "Failed to parse purchase data.");
                    Toast.makeText(this, "Failed to parse purchase data", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        }
    }
    public void savePurchaseData(){
        // The preferences file name comes from the purchaseData field, as in readPurchaseData, so
        // both methods reach the same file. commit writes synchronously, so the value is stored
        // before any recreate that follows.
        settings = getSharedPreferences(purchaseData, 0);
        settings.edit().putString("isPurchased","yes").commit();

    }
    public void readPurchaseData(){
        settings = getSharedPreferences(purchaseData,0);
        // Anything other than a stored "yes" counts as not purchased; the empty default selects
        // the free path.
        isPurchased = settings.getString("isPurchased","");
    }
    private void requestNewInterstitial() {
        // Each call builds a new request, so onAdClosed can preload the next ad through this
        // method.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    // 訊息迴圈
    final Runnable runnable = new Runnable() {
        public void run() {
            // Runs once a second until an ad has loaded. It then draws a random integer from 1 to
            // 10 and shows the ad only for 8, 9 or 10, about a 30% chance. The latch is set
            // whether or not the ad was shown.
            if (mInterstitialAd.isLoaded()&&adIsLoaded==0) {
                Log.d("ad","isloaded");
                int adRandom = (int) (Math.random()*10+1);
                if(adRandom>7){
                    mInterstitialAd.show();
                }
                Log.d("admob_random", String.valueOf(adRandom));
                adIsLoaded = 1;
            }else{
                Log.d("ad","is not loaded");
            }
            // 廣告尚未處理：繼續檢查
            if (adIsLoaded==0) {
                // 每次執行 run，都在結束前排定 1 秒之後又要執行 run (自己)
                mHandler.postDelayed(runnable, 1000);
            }
        }
    };
    private View.OnClickListener listenerGoDashboard = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.d("menuaction","menuaction");
            Intent intent = new Intent();
            intent.setClass(RecordsListActivity.this, DashboardActivity.class);
            RecordsListActivity.this.startActivity(intent);
            RecordsListActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            RecordsListActivity.this.finish();
        }
    };
    /**
     * Same action as listenerGoDashboard, attached to the dashboard text label; both start the
     * dashboard with a fade and finish this screen.
     */
    private View.OnClickListener listenerGoDashboard2 = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.d("menuaction","menuaction");
            Intent intent = new Intent();
            intent.setClass(RecordsListActivity.this, DashboardActivity.class);
            RecordsListActivity.this.startActivity(intent);
            RecordsListActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            RecordsListActivity.this.finish();
        }
    };
    /**
     * Shared by the settings icon and its label: it opens SettingActivity with a fade and finishes
     * this screen.
     */
    private View.OnClickListener listenerGoSetting = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Log.d("menuaction","menuaction");
            Intent intent = new Intent();
            intent.setClass(RecordsListActivity.this,SettingActivity.class);
            RecordsListActivity.this.startActivity(intent);
            RecordsListActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            RecordsListActivity.this.finish();
        }
    };
    /**
     * Background query for the store details of full_version. It needs a connected mService,
     * parses productId and price from each JSON entry and only logs the price; the result is
     * always null.
     */
    class GetItemList extends AsyncTask<Integer, Integer, Long> {
        private String pName;
        GetItemList (String packagename){
            pName = packagename;
        }
        @Override
        protected Long doInBackground(Integer... params) {
            Log.d("price","doInBackground");
            ArrayList<String> skuList = new ArrayList<String> ();
            skuList.add("full_version");
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

            try {
                Log.d("price","get Sku Details");
                // Uses the same API version 3 and "inapp" type as the purchase calls, with the SKU
                // list passed under ITEM_ID_LIST.
                Bundle skuDetails = mService.getSkuDetails(3, pName, "inapp", querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");
                Log.d("price","response code="+String.valueOf(response));



                // Details are parsed only for the OK code 0; other codes are just logged above.
                if (response == 0) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        if (sku.equals("full_version")) {

                        }
                        else if (sku.equals("i002")) {

                        }
                        Log.d("price",price);

                    }
                }

            } catch (NullPointerException ne) {
                // Catching NullPointerException turns a missing billing connection or a missing
                // DETAILS_LIST into a logged message instead of a crash.
                Log.d("Synch Billing", "Error Null Pointer: "+ne.getMessage());
                ne.printStackTrace();

            } catch (RemoteException e) {
                Log.d("Synch Billing", "Error Remote: "+e.getMessage());
                e.printStackTrace();

            } catch (JSONException je) {
                Log.d("Synch Billing", "Error JSON: "+je.getMessage());
                je.printStackTrace();

            }
            return null;
        }
    }
    // VIEW HOLDER CLASS
    private class ViewHolder {
        /**
         * Holds a row's three text views and its round, which getRound returns.
         */
        TextView theDate;
        TextView timeUntil;
        TextView timeTotal;
        public int round;

        public ViewHolder(TextView theDate, TextView timeUntil, TextView timeTotal,int round) {
            this.theDate = theDate;
            this.timeUntil = timeUntil;
            this.timeTotal = timeTotal;
            this.round = round;
        }
        public int getRound(){
            return round;
        }
    }
}
