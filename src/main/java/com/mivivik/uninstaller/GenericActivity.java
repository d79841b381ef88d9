/*
 * Base activity with shared UI helpers: a keyboard dismisser, a long toast shown at the top, and a
 * side drawer. Subclasses must set a layout containing drawer_layout, rl_slider_menu and
 * rl_main_screen, then call inilizeDrawerLayout before openDrawerLayout or closeDrawerLayout,
 * because those two use the fields it fills. The typeface fields are left for subclasses to load
 * from the asset paths in font_name and font_header.
 */
package com.mivivik.uninstaller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

public class GenericActivity extends FragmentActivity {

    public Typeface font_typeface,font_typeface_header;
    public String font_name = "fonts/LATO-REG.TTF";
    public String font_header = "fonts/KaushanScript-Regular.otf";
    RelativeLayout rl_slider_menu,rl_main_screen;
    DrawerLayout mDrawerLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    public void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    /**
     * Looks up the drawer views and attaches a toggle whose slide callback moves the main screen
     * by drawer width times slide fraction, e.g. a 300 px drawer at 0.5 shifts it 150 px.
     */
    public void inilizeDrawerLayout(){
        rl_slider_menu = findViewById(R.id.rl_slider_menu);
        rl_main_screen = findViewById(R.id.rl_main_screen);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // A fully transparent scrim, so the content is not dimmed while the drawer is open.
        mDrawerLayout.setScrimColor(Color.parseColor("#00000000"));
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // push the main screen along with the drawer
                rl_main_screen.setX(drawerView.getWidth() * slideOffset);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }
    /**
     * The View parameter lets layout onClick attributes bind these methods; it is ignored.
     */
    public void openDrawerLayout(View view){
        mDrawerLayout.openDrawer(rl_slider_menu);
    }
    public void closeDrawerLayout(View view){
        mDrawerLayout.closeDrawer(rl_slider_menu);
    }
    public void showMessage(String msg){
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }
}
