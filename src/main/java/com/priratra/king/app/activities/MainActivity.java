/*
 * Main screen with four tabbed ViewPager pages (task, wallet, invite, notification), a slide-out
 * drawer menu and a toolbar coin balance. onCreate builds the views, the menu list and the pager,
 * then starts a balance request and an app-config request; onApiResponse handles their replies.
 * The config reply sets ApiUrls.cardSuffix, which picks the card preference keys cleared at logout
 * and also triggers a full pager rebuild. Drawer clicks, the coin layout and the pager share page
 * indices, so their orders must stay matched.
 */
package com.priratra.king.app.activities;

import app.example.ApiClient;
import app.example.ApiUrls;
import app.example.BaseActivity;
import app.example.InviteFragment;
import app.example.ListItem;
import app.example.NotificationFragment;
import app.example.PrefsHelper;
import app.example.TaskFragment;
import app.example.TextDrawable;
import app.example.ThemeColors;
import app.example.WalletFragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crypto.collection.app.earn.R;
import com.priratra.king.app.utils.FlatButton;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Copied into NavDrawerAdapter once, in onCreate. The adapter keeps its own copy, so later
     * changes to this field do not reach it.
     */
    public static int unreadCount = 0;
    SectionsPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ActionBarDrawerToggle drawerToggle;
    RelativeLayout totalCoinLayout;
    private RecyclerView recyclerView;
    private NavigationView navigationView;
    private View rootView;
    private DrawerLayout drawerLayout;
    private NavDrawerAdapter navAdapter;
    private ImageView drawerIcon;
    /**
     * Set only by the toggle's opened and closed callbacks, which fire once a slide settles. While
     * the drawer is mid-slide it still holds the previous state.
     */
    boolean drawerOpen = false;
    private ArrayList<ListItem> menuItems = new ArrayList<>();
    private Handler handler = new Handler();
    ImageView notificationIcon;
    TaskFragment taskFragment;
    WalletFragment walletFragment;
    InviteFragment inviteFragment;
    NotificationFragment notificationFragment;
    FragmentManager fragmentManager;
    private String userId;
    private TextView totalCoinText;
    /**
     * Base names of per-card preference keys. Each stored key is one of these plus
     * ApiUrls.cardSuffix, for example "card3" plus the suffix, and logout removes all twelve
     * combined keys.
     */
    String card1Key = "card1";
    String card2Key = "card2";
    String card3Key = "card3";
    String card4Key = "card4";
    String card5Key = "card5";
    String card6Key = "card6";
    String card1CountKey = "card1_count";
    String card2CountKey = "card2_count";
    String card3CountKey = "card3_count";
    String card4CountKey = "card4_count";
    String card5CountKey = "card5_count";
    String card6CountKey = "card6_count";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        //initialising data structures
        fragmentManager = getSupportFragmentManager();

        //initialising Views
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        totalCoinLayout = (RelativeLayout) findViewById(R.id.toolbar_totel_coin_show_list);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        drawerIcon = (ImageView) findViewById(R.id.img_drawer);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        rootView = findViewById(R.id.rootView);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // These instances must exist before setupViewPager runs, because it adds these exact
        // objects as the four pages.
        taskFragment = new TaskFragment();
        walletFragment = new WalletFragment();
        inviteFragment = new InviteFragment();
        notificationFragment = new NotificationFragment();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Shifts the whole content view by the drawer's visible width so the content moves
                // with the drawer. For example, a 300 px drawer at slideOffset 0.5 moves rootView
                // 150 px, and at 1.0 the full 300 px.
                float moveFactor = (navigationView.getWidth() * slideOffset);
                rootView.setTranslationX(moveFactor);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpen = false;
            }
        };


        /*
        Setting Up Menu items and Nav header Elements
         */

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // Hides the toggle's own toolbar indicator, so the drawer is opened and closed through
        // drawerIcon's click listener instead.
        drawerToggle.setDrawerIndicatorEnabled(false);

        // Clicks are dispatched by adapter position, not by these ids: header at 0, pages at 1 to
        // 4, rate at 5, feedback at 6, logout at 7. The add order below must therefore stay in
        // step with onBindViewHolder.
        ListItem header = new ListItem(0, "Home", R.drawable.ic_home);
        ListItem task = new ListItem(1, "Home", R.drawable.ic_home);
        ListItem wallet = new ListItem(2, "Wallet", R.drawable.ic_wallet);
        ListItem invite = new ListItem(3, "Invite Friends", R.drawable.ic_invite);
        ListItem notification = new ListItem(5, "Notification", R.drawable.ic_notification);
        ListItem rateus = new ListItem(6, "Rate us", R.drawable.ic_rateus);
        ListItem feedback = new ListItem(7, "Feedback", R.drawable.ic_feedback);
        ListItem logout = new ListItem(8, "Log out", R.drawable.ic_logout);

        menuItems.add(header);
        menuItems.add(task);
        menuItems.add(wallet);
        menuItems.add(invite);
        menuItems.add(notification);
        menuItems.add(rateus);
        menuItems.add(feedback);
        menuItems.add(logout);

        // userId has to be read before fetchBalance, which posts it as user_id.
        userId = PrefsHelper.get(MainActivity.this, "user_id");
        fetchBalance();
        fetchAppConfig();
        setupPlaceholder();
        // Created only after menuItems is filled; the adapter holds the same list object.
        navAdapter = new NavDrawerAdapter(menuItems, unreadCount);
        recyclerView.setAdapter(navAdapter);
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the flag rather than asking DrawerLayout, so a tap during a slide acts on
                // the last settled state.
                if (drawerOpen) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });


        /*
        Setting up Main Activity Elements including Viewpager and Fragments
         */

        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        // Runs after setupViewPager, so this limit of 1 replaces the limit of 4 set there.
        viewPager.setOffscreenPageLimit(1);
        notificationIcon = (ImageView) findViewById(R.id.icon_notification);
        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a fresh NotificationFragment, separate from the pager's
                // instance, and places it in the frame container rather than in the pager.
                NotificationFragment notificationFragment = new NotificationFragment();
                showFragment(notificationFragment, "referralhistory", fragmentManager, false);
            }
        });

        /*
        Total Coin Layout
         */

        totalCoinLayout = (RelativeLayout) findViewById(R.id.toolbar_totel_coin_show_list);
        totalCoinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 1 is the WALLET page, given the order in which setupViewPager adds pages.
                viewPager.setCurrentItem(1);
            }
        });
        totalCoinText = (TextView) findViewById(R.id.toolbar_totel_coin_show_text_view);

    }

    private void setupPlaceholder() {


    }

    /**
     * The addFragment order fixes the page indices: 0 TASK, 1 WALLET, 2 INVITE, 3 NOTIFICATION.
     * The drawer and coin-layout clicks rely on these indices. The offscreen limit is set to
     * getCount, which is 4 here, before the adapter is attached.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(taskFragment, "TASK");
        pagerAdapter.addFragment(walletFragment, "WALLET");
        pagerAdapter.addFragment(inviteFragment, "INVITE");
        pagerAdapter.addFragment(notificationFragment, "NOTIFICATION");
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Replaces whatever is in main_frame_container with the given fragment under the tag, and
     * records the transaction on the back stack so Back removes it again. commit schedules the
     * transaction on the given manager rather than running it at once.
     */
    public void showFragment(Fragment fragment, String tag, FragmentManager manager,
                             boolean isReplace) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.main_frame_container, fragment, tag);
        fragmentTransaction.addToBackStack(fragmentTransaction.getClass().getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only with the drawer closed does the default handling
        // run, which pops a fragment added by showFragment before finishing the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Renders menuItems as the drawer list: position 0 as the user header and every later position
     * as an icon row whose click is handled by position.
     */
    public class NavDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<ListItem> items;
        int unreadCount;
        String placeholder = "";

        public NavDrawerAdapter(ArrayList<ListItem> items, int unreadCount) {
            this.items = items;
            this.unreadCount = unreadCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // getItemViewType returns the position itself, so only position 0 gets type 0 and the
            // header layout. Every other position gets its own nonzero type and the row layout.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_header_main, parent, false);
                holder = new NavHeaderHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_nav_drawer, parent, false);
                holder = new NavItemHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ListItem listItem = items.get(position);
            if (holder instanceof NavHeaderHolder) {
                ((NavHeaderHolder) holder).userNameText.setText(PrefsHelper.get(MainActivity.this, "name"));
                try {

                    int color = ThemeColors.palette.getPrimary();
                    // The first letter of the shown name, upper-cased, becomes a round avatar in
                    // the theme's primary colour at size 350. An empty name makes substring throw,
                    // and the catch leaves the avatar unset.
                    String firstChar = (((NavHeaderHolder) holder).userNameText.getText()).toString().substring(0, 1).toUpperCase();
                    TextDrawable drawable = TextDrawable.builder().buildRound(firstChar, color, 350);
                    ((NavHeaderHolder) holder).userImage.setImageDrawable(drawable);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((NavHeaderHolder) holder).headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.closeDrawers();
                    }
                });
            } else {
                ((NavItemHolder) holder).icon.setImageResource(listItem.getValue());
                ((NavItemHolder) holder).title.setText(listItem.getLabel());
                ((NavItemHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        drawerLayout.closeDrawers();
                        // Position 0 is the header, which binds its own listener above, so this
                        // guard lets through only positions 1 to 7.
                        if (position >= 1) {
                            if (position == 1) {
                                // Positions 1 to 3 map to pages 0 to 2 by subtracting one.
                                // Position 4 maps directly to page 3, the notification page.
                                viewPager.setCurrentItem(position - 1);
                            }
                            if (position == 2) {
                                viewPager.setCurrentItem(position - 1);
                            }
                            if (position == 3) {
                                viewPager.setCurrentItem(position - 1);
                            }
                            if (position == 4) {
                                viewPager.setCurrentItem(3);
                            }
                            if (position == 5) {
                                Dialog dialog = createRateDialog();
                                dialog.show();
                            }
                            if (position == 6) {
                                // ACTION_SENDTO with a mailto URI limits the chooser to apps that
                                // handle mail, addressed to the feedback mailbox.
                                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                                String emailTo = "mailto:" + "feedback@app.example";
                                mailIntent.setData(Uri.parse(emailTo));
                                startActivity(Intent.createChooser(mailIntent, "Send via..."));
                            }
                            if (position == 7) {
                                // Logout clears the login flag and the stored user fields. Card
                                // keys are removed under the cardSuffix held at that moment, so
                                // keys saved under a different suffix are left in place.
                                PrefsHelper.put(MainActivity.this, "isLogedIn", false);
                                PrefsHelper.remove(MainActivity.this, "user_id");
                                PrefsHelper.remove(MainActivity.this, "name");
                                PrefsHelper.remove(MainActivity.this, "email");
                                PrefsHelper.remove(MainActivity.this, "phone");

                                PrefsHelper.remove(MainActivity.this, card1CountKey + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card2CountKey + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card3CountKey + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card4CountKey + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card5CountKey + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card6CountKey + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card1Key + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card2Key + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card3Key + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card4Key + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card5Key + ApiUrls.cardSuffix);
                                PrefsHelper.remove(MainActivity.this, card6Key + ApiUrls.cardSuffix);

                                Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                                startActivity(loginIntent);
                                // Finishing after starting the login screen drops this activity,
                                // so Back from the login screen does not return here.
                                finish();

                            }
                        }
                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every branch yields position, so the view type always equals the position; position
            // 5, for example, gives 5, which onCreateViewHolder treats like any other nonzero
            // type.
            return position == 0 ? position : position == items.size() - 1 ? position : position;
        }

        class NavHeaderHolder extends RecyclerView.ViewHolder {

            TextView userNameText;
            ImageView userImage;
            TextView coinText;
            RelativeLayout headerLayout;

            public NavHeaderHolder(View view) {
                super(view);
                headerLayout = (RelativeLayout) view.findViewById(R.id.rel_header_drawer);
                userNameText = (TextView) view.findViewById(R.id.txt_drawer_user_name);
                coinText = (TextView) view.findViewById(R.id.toolbar_totel_coin_show_text_view);
                userImage = (ImageView) view.findViewById(R.id.img_drawer_user_image);
            }
        }

        public class NavItemHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public ImageView icon;
            RelativeLayout itemLayout;

            public NavItemHolder(View view) {
                super(view);
                itemLayout = (RelativeLayout) view.findViewById(R.id.rel_drawer_item);
                icon = (ImageView) view.findViewById(R.id.ivdraweritem);
                title = (TextView) view.findViewById(R.id.tvdrawertitle);
            }
        }
    }

    public void onApiResponse(int requestId, String response) {
        // Branches on the same ids that fetchBalance (3) and fetchAppConfig (11) give their
        // ApiClient. For id 3, only status "1" updates the stored and shown balance. Any other
        // status leaves both unchanged, and a parse error is printed and otherwise ignored.
        if (requestId == 3) {
            try {
                JSONObject res = new JSONObject(response);
                String status = res.getString("status");
                if (status.equals("1")) {
                    int balance = res.getInt("balance");
                    PrefsHelper.put(MainActivity.this, "balance", balance);
                    totalCoinText.setText("" + balance);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestId == 11) {
            // A new suffix changes the card preference keys, so the pager is told to rebuild.
            ApiUrls.cardSuffix = response;
            pagerAdapter.notifyDataSetChanged();
        } else if (requestId == 13) {
            // Replies tagged 13 are kept unparsed in the shared ApiUrls field.
            ApiUrls.responseCache = response;
        }
    }

    /**
     * Keeps two parallel lists in which index i holds a page's fragment and its tab title.
     * addFragment must run before the adapter is set on the pager.
     */
    class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE for every object makes notifyDataSetChanged detach and
            // reattach all pages instead of keeping them. As a result, each fragment's view is
            // rebuilt after the config reply.
            return POSITION_NONE;
        }
    }

    private void fetchAppConfig() {
        // Id 11 is the one onApiResponse treats as the app-config reply that sets cardSuffix.
        ApiClient apiClient = new ApiClient(11, this, true);
        apiClient.getRequest(MainActivity.this, ApiUrls.appConfigUrl);

    }

    public void fetchBalance() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", "" + userId);
        // Id 3 is the one onApiResponse reads as the balance reply.
        ApiClient apiClient = new ApiClient(3, MainActivity.this, false);
        apiClient.postRequest(getApplicationContext(), ApiUrls.balanceUrl, requestParams);
    }

    public Dialog createRateDialog() {
        final Dialog dialog = new Dialog(this);
        // The window feature must be requested before setContentView, since the platform rejects
        // feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // The transparent window background lets popup_rate's own shape show. setLayout, called
        // after setContentView, gives the dialog full width and wrapped height.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.popup_rate);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        final FlatButton rateButton = (FlatButton) dialog.findViewById(R.id.button);

        // One-element arrays serve as mutable holders that the anonymous listeners can both write
        // and read, because captured locals must be final.
        final float[] ratingValue = {0f};
        final boolean[] ratingHigh = {false};
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rateButton.setVisibility(View.VISIBLE);
                // Any rating change, even to zero, marks the app as rated in preferences.
                PrefsHelper.put(getApplicationContext(), ApiUrls.ratedKey, true);
                ratingValue[0] = v;
                // A rating of 1 or more, for example 3.5, sets the store label. Values below 1,
                // such as 0, give the thanks label instead.
                if (v >= 1) {
                    ratingHigh[0] = true;
                    rateButton.setText("Show your love on play store");
                } else {
                    ratingHigh[0] = false;
                    rateButton.setText("Thanks for your rating");
                }

            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a rating of at least 1, the button opens this package's store page in a new
                // task. In either case the dialog is cancelled.
                if (ratingHigh[0]) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(goToMarket);
                    dialog.cancel();
                } else {
                    dialog.cancel();
                }
            }
        });

        return dialog;
    }
}
