/*
 * Lists installed packages with their APK sizes, and lets the user sort, search, select and
 * uninstall them; it also shows a banner ad. onResume calls setViews, which binds views, resets
 * the selection, installs the search watcher and calls setAppsModel. That fills the master list
 * and hands off to selectSorting, whose sort methods end in setAppLayout building a fresh
 * AppAdapter. apps_model_list is the shown list that view tags index: it is the master list itself
 * until a search swaps in a filtered copy. Handlers take a View so layout onClick attributes can
 * call them.
 */
package com.mivivik.uninstaller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.mivivik.uninstaller.adapter.AppAdapter;
import com.mivivik.uninstaller.models.AppsModel;

import java.io.File;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends GenericActivity {

    RecyclerView mRecyclerView;
    AppsModel apps_model;
    List<AppsModel> apps_model_list,search_apps_model_list,master_apps_model_list;
    AppAdapter appAdapter;
    TextView tv_header_title,tv_sorting_options,tv_play_store_apps,tv_all_system_apps;
    TextView tv_sort_name_asc,tv_sort_name_desc,tv_sort_size_asc,tv_sort_size_desc;
    LinearLayout ll_sort_option_1,ll_sort_option_2,ll_sort_option_3,ll_sort_option_4;
    EditText et_search_bar;
    ImageButton ib_search;
    Button b_delete_apps;
    /**
     * Index read from the last uninstall tag, into apps_model_list as shown at that moment.
     */
    int position = 0;
    /**
     * True keeps only packages without FLAG_SYSTEM; showPlayStoreApps and showAllSystemApps switch
     * it.
     */
    Boolean play_store_only = true;
    /**
     * sorting_type holds one of the tags "1" to "4" that selectSorting reads; search_text holds
     * the last query.
     */
    String sorting_type = "1", search_text = "";
    private AdView adView;
    /**
     * Maps package name to APK size in MB rounded to two decimals; used to total the selection.
     */
    HashMap<String,Double> appSizeMap;
    /**
     * Package names of the checked apps, matched by string equality in contains and remove.
     */
    List selectApps;
    /**
     * Kept so setViews can detach the previous watcher before adding a new one.
     */
    TextWatcher search_watcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inilizeDrawerLayout();

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Logs each mediation adapter's status, then loads the banner only once
                // initialization has completed.
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }

                // Start loading ads here...
                loadAdmobBannerAd();
            }
        });

    }
    /**
     * Runs on every resume and on each filter switch, so it rebuilds state from scratch: fonts,
     * view references, an empty selection and size map, the search watcher, and then the app list.
     * The selection and size map are created before showSelectedAppsMsg reads them; with nothing
     * selected, that hides the uninstall button. mRecyclerView is bound before setAppsModel,
     * because its sort step needs it.
     */
    public void setViews(){
        font_typeface = Typeface.createFromAsset(getAssets(),font_name);
        font_typeface_header = Typeface.createFromAsset(getAssets(),font_header);
        tv_header_title = findViewById(R.id.tv_header_title);
        tv_sorting_options = findViewById(R.id.tv_sorting_options);
        tv_sort_name_asc = findViewById(R.id.tv_sort_name_asc);
        tv_sort_name_desc = findViewById(R.id.tv_sort_name_desc);
        tv_sort_size_asc = findViewById(R.id.tv_sort_size_asc);
        tv_sort_size_desc = findViewById(R.id.tv_sort_size_desc);
        ll_sort_option_1 = findViewById(R.id.ll_sort_option_1);
        ll_sort_option_2 = findViewById(R.id.ll_sort_option_2);
        ll_sort_option_3 = findViewById(R.id.ll_sort_option_3);
        ll_sort_option_4 = findViewById(R.id.ll_sort_option_4);
        tv_play_store_apps = findViewById(R.id.tv_play_store_apps);
        tv_all_system_apps = findViewById(R.id.tv_all_system_apps);
        et_search_bar = findViewById(R.id.et_search_bar);
        ib_search = findViewById(R.id.ib_search);
        b_delete_apps = findViewById(R.id.b_delete_apps);
        tv_header_title.setTypeface(font_typeface_header);
        tv_sorting_options.setTypeface(font_typeface);
        tv_sort_name_asc.setTypeface(font_typeface);
        tv_sort_name_desc.setTypeface(font_typeface);
        tv_sort_size_asc.setTypeface(font_typeface);
        tv_sort_size_desc.setTypeface(font_typeface);
        b_delete_apps.setTypeface(font_typeface_header);
        selectApps = new ArrayList();
        appSizeMap = new HashMap<String,Double>();
        showSelectedAppsMsg();
        mRecyclerView = findViewById(R.id.recycler_apps);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(MainActivity.this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Detaching the old watcher stops repeated setViews calls from stacking watchers that
        // would each rerun search on every keystroke.
        et_search_bar.removeTextChangedListener(search_watcher);
        et_search_bar.addTextChangedListener(search_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // Each keystroke refilters the full list with the whole current text.
                search(text.toString());
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
        setAppsModel();
    }

    /**
     * Both branches keep only packages with a non-null versionName and drop this app itself; the
     * Play Store branch also drops FLAG_SYSTEM packages. An exception ends the loop but keeps the
     * apps gathered so far, and sorting still runs afterwards.
     */
    public void setAppsModel(){
        try {
            apps_model_list = new ArrayList<AppsModel>();
            // Same object, not a copy: sorting apps_model_list also reorders the master, and
            // search restores from it.
            master_apps_model_list = apps_model_list;
            List<PackageInfo> pkgAppsList = getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < pkgAppsList.size(); i++) {
                PackageInfo packageInfo = pkgAppsList.get(i);
                if(play_store_only){
                    if (!isSystemPackage(packageInfo) && packageInfo.versionName != null) {
                        ApplicationInfo appInfo = getApplicationContext().getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
                        File f = new File(appInfo.publicSourceDir);
                        long app_size_long = f.length();
                        double app_size_double = app_size_long;
                        // Converts to MB, e.g. 5,242,880 bytes / 1024 = 5120 KB, / 1024 = 5.00,
                        // shown as "5.00".
                        double kb = app_size_double / 1024;
                        double mb = kb / 1024;
                        String app_size_double_str = String.format("%.2f", mb);
                        // The format and the parse both use the default locale, so the map gets
                        // the rounded number, e.g. 5.0, even where the decimal mark is a comma.
                        appSizeMap.put(packageInfo.packageName,NumberFormat.getInstance().parse(app_size_double_str).doubleValue());

                        apps_model = new AppsModel();
                        apps_model.setApp_name(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                        apps_model.setApp_package(packageInfo.packageName);
                        apps_model.setApp_icon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
                        apps_model.setVersion_code(packageInfo.versionCode);
                        apps_model.setVersion_name(packageInfo.versionName);
                        apps_model.setApp_size(app_size_double_str);
                        // The raw byte count is kept separately so size sorting compares exact
                        // lengths, not rounded strings.
                        apps_model.setApp_size_long(app_size_long);
                        // A case-insensitive match on this app's own package keeps it out of the
                        // list.
                        if (!getApplicationContext().getPackageName().equalsIgnoreCase(packageInfo.packageName)) {
                            apps_model_list.add(apps_model);
                        }
                    }
                }else{
                    if (packageInfo.versionName != null) {
                        ApplicationInfo appInfo = getApplicationContext().getPackageManager().getApplicationInfo(packageInfo.packageName, 0);
                        File f = new File(appInfo.publicSourceDir);
                        long app_size_long = f.length();
                        double app_size_double = app_size_long;
                        double kb = app_size_double / 1024;
                        double mb = kb / 1024;
                        String app_size_double_str = String.format("%.2f", mb);
                        appSizeMap.put(packageInfo.packageName,NumberFormat.getInstance().parse(app_size_double_str).doubleValue());

                        apps_model = new AppsModel();
                        apps_model.setApp_name(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                        apps_model.setApp_package(packageInfo.packageName);
                        apps_model.setApp_icon(packageInfo.applicationInfo.loadIcon(getPackageManager()));
                        apps_model.setVersion_code(packageInfo.versionCode);
                        apps_model.setVersion_name(packageInfo.versionName);
                        apps_model.setApp_size(app_size_double_str);
                        apps_model.setApp_size_long(app_size_long);
                        if (!getApplicationContext().getPackageName().equalsIgnoreCase(packageInfo.packageName)) {
                            apps_model_list.add(apps_model);
                        }
                    }
                }
            }
        }catch(Exception e){
            Log.i("CheckException",String.valueOf(e));
        }
        selectSorting();
    }
    /**
     * Builds a new AppAdapter over whichever list apps_model_list references now, so each sort or
     * search replaces the adapter instead of notifying the old one.
     */
    public void setAppLayout(){
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        appAdapter = new AppAdapter(this,apps_model_list);
        mRecyclerView.setAdapter(appAdapter);
    }
    /**
     * True when FLAG_SYSTEM is set in the package's application flags.
     */
    public boolean isSystemPackage(PackageInfo pkgInfo) {
        return ((pkgInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0) ;
    }

    /**
     * String.compareTo is case-sensitive, so "Zoom" sorts before "app", because uppercase letters
     * have lower char codes.
     */
    public void sortByNameAsc(){
        Collections.sort(apps_model_list, new Comparator<AppsModel>() {
            @Override
            public int compare(AppsModel lhs, AppsModel rhs) {
                return lhs.getApp_name().compareTo(rhs.getApp_name());
            }
        });
        setAppLayout();
    }
    public void sortByNameDesc(){
        Collections.sort(apps_model_list, new Comparator<AppsModel>() {
            @Override
            public int compare(AppsModel lhs, AppsModel rhs) {
                return rhs.getApp_name().compareTo(lhs.getApp_name());
            }
        });
        setAppLayout();
    }

    public void sortBySizeAsc(){
        Collections.sort(apps_model_list, new Comparator<AppsModel>() {
            @Override
            public int compare(AppsModel lhs, AppsModel rhs) {
                // Compares raw byte counts; equal sizes keep their prior order, since
                // Collections.sort is stable.
                return Long.compare(lhs.getApp_size_long(), rhs.getApp_size_long());
            }
        });
        setAppLayout();
    }
    public void sortBySizeDesc(){
        Collections.sort(apps_model_list, new Comparator<AppsModel>() {
            @Override
            public int compare(AppsModel lhs, AppsModel rhs) {
                // The arguments are swapped so the largest app comes first.
                return Long.compare(rhs.getApp_size_long(), lhs.getApp_size_long());
            }
        });
        setAppLayout();
    }
    /**
     * The view's tag is an index into apps_model_list as currently shown, which during a search is
     * the filtered copy. Opens the system uninstall dialog for that package through a package:
     * URI.
     */
    public void uninstallApp(View view){
        position = Integer.parseInt(view.getTag().toString());
        String package_uri = "package:"+apps_model_list.get(position).getApp_package();
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse(package_uri));
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here refreshes the list after returning from an uninstall dialog, and also
        // clears any selection.
        setViews();
    }
    public void showSortingOptions(){
        ll_sort_option_1.setVisibility(View.VISIBLE);
        ll_sort_option_2.setVisibility(View.VISIBLE);
        ll_sort_option_3.setVisibility(View.VISIBLE);
        ll_sort_option_4.setVisibility(View.VISIBLE);
    }
    public void hideSortingOptions(){
        ll_sort_option_1.setVisibility(View.GONE);
        ll_sort_option_2.setVisibility(View.GONE);
        ll_sort_option_3.setVisibility(View.GONE);
        ll_sort_option_4.setVisibility(View.GONE);
    }
    /**
     * Option 1's visibility stands for all four options, because they are always shown or hidden
     * together.
     */
    public void showHideSortingOptions(View view){
        if(ll_sort_option_1.getVisibility() == View.VISIBLE){
            hideSortingOptions();
        }else{
            showSortingOptions();
        }
    }
    /**
     * The tapped option's tag picks the sort, e.g. "3" sorts by size ascending.
     */
    public void sortOptionClick(View view){
        sorting_type = view.getTag().toString();
        closeDrawerLayout(view);
        selectSorting();
    }
    /**
     * The flag must be set before setViews, because setAppsModel reads it while rebuilding the
     * list.
     */
    public void showPlayStoreApps(View view){
        closeDrawerLayout(view);
        play_store_only = true;
        setViews();
    }
    public void showAllSystemApps(View view){
        closeDrawerLayout(view);
        play_store_only = false;
        setViews();
    }
    /**
     * Any tag other than "1" to "4" sorts nothing and leaves the current adapter in place.
     */
    public void selectSorting(){
        if(sorting_type.equalsIgnoreCase("1")){
            sortByNameAsc();
        }else if(sorting_type.equalsIgnoreCase("2")){
            sortByNameDesc();
        }else if(sorting_type.equalsIgnoreCase("3")){
            sortBySizeAsc();
        }else if(sorting_type.equalsIgnoreCase("4")){
            sortBySizeDesc();
        }
    }
    /**
     * Always starts from the master list, so each query filters all apps rather than the previous
     * results. Matching is a case-insensitive substring test on the app name, e.g. "cam" matches
     * "Camera". Matches are copied into new AppsModel objects, so later sorts reorder only the
     * filtered list. Empty text restores the master list and hides the keyboard.
     */
    public void search(String search_text){
        this.search_text = search_text;
        apps_model_list = master_apps_model_list;
        try {
            if (search_text.equals("") == false) {
                search_apps_model_list = new ArrayList<AppsModel>();
                for (int i = 0; i < apps_model_list.size(); i++) {
                    String app_name = apps_model_list.get(i).getApp_name();
                    if (!this.search_text.equals("")) {
                        if (app_name.toLowerCase().contains(this.search_text.toLowerCase())) {
                                apps_model = new AppsModel();
                                apps_model.setApp_name(apps_model_list.get(i).getApp_name());
                                apps_model.setApp_package(apps_model_list.get(i).getApp_package());
                                apps_model.setApp_icon(apps_model_list.get(i).getApp_icon());
                                apps_model.setVersion_code(apps_model_list.get(i).getVersion_code());
                                apps_model.setVersion_name(apps_model_list.get(i).getVersion_name());
                                apps_model.setApp_size(apps_model_list.get(i).getApp_size());
                                apps_model.setApp_size_long(apps_model_list.get(i).getApp_size_long());
                            search_apps_model_list.add(apps_model);
                        }
                    }
                }
                apps_model_list = search_apps_model_list;
                setAppLayout();
            } else {
                apps_model_list = master_apps_model_list;
                setAppLayout();
                hideKeyboard(et_search_bar);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clearing the text fires the watcher, so both branches run search("") and show the full list
     * again.
     */
    public void clickSearchBtn(View view){
        if(et_search_bar.getVisibility() == View.VISIBLE){
            et_search_bar.setVisibility(View.GONE);
            et_search_bar.setText("");
            ib_search.setImageResource(R.drawable.search);
            hideKeyboard(view);
        }else{
            et_search_bar.setText("");
            et_search_bar.setVisibility(View.VISIBLE);
            ib_search.setImageResource(R.drawable.cross);
        }
    }

    /**
     * The tag indexes apps_model_list as currently shown. The package name is stored rather than
     * the index, so the selection survives sorting and searching. The contains checks keep each
     * package in the list at most once.
     */
    public void checkboxClick(View view){
        int id = Integer.parseInt(view.getTag().toString());
        String package_name = apps_model_list.get(id).getApp_package();
        CheckBox cb = (CheckBox)view;
        if(cb.isChecked()){
            if(!selectApps.contains(package_name)){
                selectApps.add(package_name);
            }
        }else{
            if(selectApps.contains(package_name)){
                selectApps.remove(package_name);
            }
        }
        // Redraws the rows so their check states follow selectApps, then updates the uninstall
        // button.
        appAdapter.notifyDataSetChanged();
        showSelectedAppsMsg();
    }
    public List getSelectApps(){
        return selectApps;
    }
    /**
     * Sums the rounded MB values from appSizeMap, e.g. 3.21 + 4.50 gives "7.71".
     */
    public String sizeOfSelectedApps(){
        double total = 0;
        for(int i=0;i<selectApps.size();i++){
            String package_name = selectApps.get(i).toString();
            Double app_size = appSizeMap.get(package_name);
            total = total + app_size;
        }
        return String.format("%.2f", total);
    }
    /**
     * Starts one system uninstall dialog per selected package, in selection order. The list is not
     * cleared here; the setViews call on the next resume replaces it.
     */
    public void uninstallMultipleApp(View view){
        for(int i=0;i<selectApps.size();i++){
            String package_uri = "package:"+selectApps.get(i).toString();
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse(package_uri));
            startActivity(intent);
        }
    }
    /**
     * With two apps totalling 12.5 MB, the button reads Uninstall ( 2 ) Selected Apps ( 12.50 )
     * MB, with the numbers in red through the HTML font tags. With none selected, the button is
     * hidden.
     */
    public void showSelectedAppsMsg(){
        int size = selectApps.size();
        String sizeMB = sizeOfSelectedApps();
        String count_html = "<font color='#EE0000'>" +"( "+size+" )"+ "</font>";
        String sizeMB_html = "<font color='#EE0000'>" +"( "+sizeMB+" )"+ "</font>";
        if(size > 0){
            b_delete_apps.setVisibility(View.VISIBLE);
            b_delete_apps.setText(Html.fromHtml("Uninstall "+count_html+" Selected Apps "+sizeMB_html+" MB"));
        }else{
            b_delete_apps.setVisibility(View.GONE);
        }
    }
    /**
     * Logs, for each signing certificate of this app, the Base64 of its SHA digest with "="
     * appended.
     */
    public static void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("AppLog", "key:" + new String(Base64.encode(md.digest(), Base64.DEFAULT)) + "=");
            }
        } catch (Exception e) {
            Log.e("AppLog", "error:", e);
        }
    }

    /**
     * Needs the layout set in onCreate, because adView is looked up here; sends a default
     * AdRequest to the banner.
     */
    public void loadAdmobBannerAd() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
