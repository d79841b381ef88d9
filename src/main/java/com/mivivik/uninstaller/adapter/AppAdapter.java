/*
 * Shows a list of AppsModel entries as RecyclerView rows, each with name, icon, version, size in
 * MB and a checkbox. Each row's checkbox is checked from the package set returned by
 * MainActivity.getSelectApps(), so the Context given to the adapter must be that activity.
 */
package com.mivivik.uninstaller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivik.uninstaller.MainActivity;
import com.mivivik.uninstaller.R;
import com.mivivik.uninstaller.models.AppsModel;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself rather than a copy, so outside changes appear once the
     * adapter is notified.
     */
    List<AppsModel> arraylist;
    Context mContext;


    public AppAdapter(Context context, List<AppsModel> arry) {
        mContext = context;
        arraylist =arry;
    }

    @Override
    public AppAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_item, null);
        AppAdapter.ViewHolder viewHolder = new AppAdapter.ViewHolder(v,mContext);

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final AppAdapter.ViewHolder holderr, final int position) {

        final AppsModel appsModel = arraylist.get(position);

        holderr.tv_app_name.setText(appsModel.getApp_name());
        holderr.iv_app_logo.setImageDrawable(appsModel.getApp_icon());
        // Concatenating with an empty string turns the version value into a String for setText.
        holderr.tv_app_version.setText(""+appsModel.getVersion_name());
        // Size is shown as stored with an " MB" suffix, for example 12 becomes "12 MB".
        holderr.tv_app_size.setText(appsModel.getApp_size()+" MB");

        // tag the delete icon and checkbox with the item position
        holderr.iv_delete.setTag(position);
        holderr.cb_delete.setTag(position);

        final String appPackage = appsModel.getApp_package();

        // The cast fails with ClassCastException unless mContext is MainActivity. Both branches
        // set the checkbox because recycled holders keep the previous row's checked state.
        if(((MainActivity)mContext).getSelectApps().contains(appPackage)){
            holderr.cb_delete.setChecked(true);
        }else {
            holderr.cb_delete.setChecked(false);
        }
    }

        @Override
        public int getItemCount () {
            // A null list yields zero rows instead of failing.
            return (null != arraylist ? arraylist.size() : 0);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_app_name, tv_app_version, tv_app_size;
            public ImageView iv_app_logo,iv_delete;
            public CheckBox cb_delete;

            /**
             * The context argument is not used; only view lookups happen here.
             */
            public ViewHolder(View view, Context context) {

                super(view);

                tv_app_name       = view.findViewById(R.id.tv_app_name);
                tv_app_version    = view.findViewById(R.id.tv_app_version);
                tv_app_size       = view.findViewById(R.id.tv_app_size);

                iv_app_logo       = view.findViewById(R.id.iv_app_logo);
                iv_delete         = view.findViewById(R.id.iv_delete);

                cb_delete         = view.findViewById(R.id.cb_delete);
            }
        }
    }
