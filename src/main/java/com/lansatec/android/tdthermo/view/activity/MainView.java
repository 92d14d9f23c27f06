/*
 * Drives an activity's device-list screen: a list of devices, a toolbar with search and an edit
 * toggle, a side drawer, bottom tabs that pick a sort order, swipe-to-refresh and two coach-mark
 * bubbles. It keeps two lists. orgDeviceList holds every known device, and the adapter's
 * deviceIntos holds the subset that matches the current search key. update merges additions and
 * removals into both lists, doFilter rebuilds the shown list from the full one, and sort orders
 * both with the same comparator. User actions are not handled here but forwarded to the Callback.
 * A timer rebinds the shown rows every ten seconds until the list leaves the window.
 */
package com.lansatec.android.tdthermo.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.library.bubbleview.BubbleTextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.lansatec.android.tdthermo.App;
import com.lansatec.android.tdthermo.R;
import com.lansatec.android.tdthermo.db.AppSettingsEntity;
import com.lansatec.android.tdthermo.model.DeviceInfo;
import com.lansatec.android.tdthermo.utility.AppCommon;
import com.lansatec.android.tdthermo.utility.CommonUtil;
import com.lansatec.android.tdthermo.utility.LogUtil;
import com.lansatec.android.tdthermo.utility.Stuff;
import com.lansatec.android.tdthermo.view.DividerItemDecoration;
import com.lansatec.android.tdthermo.view.fragment.widget.TDConfirmDialogFragment;

import io.realm.RealmList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class MainView extends ViewBase implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Receiver of every user action on this screen; the view only reports events and never changes
     * devices itself. getActivity must return a live activity when the constructor runs, because
     * the layout is inflated into it right away.
     */
    public interface Callback {
        AppCompatActivity getActivity();

        void onAddDevice();
        void onSelectDevice(DeviceInfo di);
        void onDeleteDevice(DeviceInfo di);
        void onFavoriteDevice(DeviceInfo di);
        void onReorderDevice(ArrayList<Long> favoriteSerial);
        void onChangeEditMode(boolean editMode);
        void onRefreshView();

        void onAppSettings();
        void onWifiConnection();
        void onHelp();
        void onInquiry();
        void onlineShop();
        void onSupportInfo();
    }

    /**
     * Sort order chosen from the bottom tabs. Only Favorite shows the edit menu item, so
     * drag-reordering is possible only in that order.
     */
    enum SortType {
        Favorite,
        Group,
        UpdateTime,
        Warning
    }

    // view
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private BottomNavigationView bottomNavigationView;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Adapter that owns the shown list (deviceIntos) and the editMode flag, which several menu and
     * drawer paths toggle through changeEditMode.
     */
    private RecyclerView itemsView;
    private MainItemViewAdapter itemsAdapter;

    /**
     * Fires every ten seconds to rebind the shown rows; cancelled when the list detaches.
     */
    private Timer itemUpdateTimer;

    private BubbleTextView bubbleTextViewTop;
    private BubbleTextView bubbleTextViewBottom;

    private SearchView searchView;

    private Callback callback;

    // other
    private int IchiCounter = 0;
    /**
     * Full, unfiltered device list; the shown list holds the same DeviceInfo objects in the same
     * relative order, so drag moves and sorts are applied to both.
     */
    private ArrayList<DeviceInfo> orgDeviceList = new ArrayList<>();
    // filter key applied to the list, reused when devices are added
    private String lastFilterKey = "";
    /**
     * Sort order last applied; createComparator falls back to it when given null, and
     * onPrepareOptionsMenu reads it to decide whether the edit item is shown.
     */
    private SortType lastSortType = SortType.Favorite;


    /**
     * The adapter is created before initView because initView attaches it to the list and sets its
     * activity; the adapter keeps the callback only through a weak reference.
     */
    public MainView(Callback callback) {
        super(callback.getActivity());
        this.callback = callback;
        this.itemsAdapter = new MainItemViewAdapter();
        this.itemsAdapter.delegete = new WeakReference<>(callback);
        initView();
    }


    // region UI

    private void initView() {

        AppCompatActivity activity = this.callback.getActivity();

        activity.setContentView(R.layout.activity_main);

        this.itemsAdapter.activity = activity;
        itemsView = (RecyclerView) activity.findViewById(R.id.recycler_view);
        itemsView.setHasFixedSize(true);
        itemsView.setLayoutManager(new LinearLayoutManager(activity));
        itemsView.addItemDecoration(new DividerItemDecoration(activity));

        // This replaces the layout manager set just above with WrapContentLinearLayoutManager
        // built from itemsAdapter.activity, so that field must already be assigned.
        initRecyclerItemHelper();

        itemsView.setAdapter(itemsAdapter);

        // tool bar
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.setTitle("");

        initSideMenuView(activity, toolbar);
        initBottomNavigation(activity);

        bubbleTextViewTop = (BubbleTextView) activity.findViewById(R.id.bubbleTextViewTop);
        bubbleTextViewBottom = (BubbleTextView) activity.findViewById(R.id.bubbleTextViewBottom);
        // Needs both bubble views found first; at this point orgDeviceList is still empty, so the
        // bubbles show unless the adapter starts in edit mode.
        updateCoachMark();

        Resources resources = activity.getResources();
        AppCommon appCommon = new AppCommon(resources);

        // init swipe refresh
        swipeRefreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.mainSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setEnabled(true);

        // First run comes 10 s after construction, then every 10 s; the task runs on the timer
        // thread and only posts work to the list.
        itemUpdateTimer = new Timer();
        OnUpdateDateTimer onUpdateDateTimer = new OnUpdateDateTimer();
        itemUpdateTimer.scheduleAtFixedRate(onUpdateDateTimer,
                TimeUnit.SECONDS.toMillis(10),
                TimeUnit.SECONDS.toMillis(10));
        // The list leaves the window when the activity is destroyed, so the timer ends with it.
        itemsView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // A cancelled java.util.Timer cannot be rescheduled, and attaching again does
                // nothing, so after detaching the rows stop refreshing for good.
                itemUpdateTimer.cancel();
            }
        });

    }

    /**
     * Filters on every keystroke and again on submit; submit also drops focus so the keyboard
     * closes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.main, menu);

        MenuItem searchItem = menu.findItem(R.id.search_menu);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                doFilter(query);
                searchView.clearFocus();
                return true;
            }
            public boolean onQueryTextChange(String newText) {
                doFilter(newText);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        // setQuery with an empty string goes through onQueryTextChange, so doFilter("") restores
        // the full list before the search view collapses.
        View CloseBtn = searchView.findViewById(R.id.search_close_btn);
        CloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }
        });

        return true;
    }

    /**
     * The edit item appears only in Favorite order, titled Done or Edit by mode, and search is
     * hidden while editing. When the action bar title differs from lastFilterKey, the title is set
     * to the key and the filter is applied again. For example, entering edit mode clears the
     * title; with key "lab", the next prepare sees "" versus "lab", restores the title and
     * rebuilds the shown list.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem editMenuItem = menu.findItem(R.id.action_edit);
        MenuItem searchMenuItem = menu.findItem(R.id.search_menu);

        if (lastSortType == SortType.Favorite) {
            editMenuItem.setTitle(activity.getString(isEditMode() ? R.string.done : R.string.edit));
            editMenuItem.setVisible(true);
        } else {
            editMenuItem.setVisible(false);
        }

        searchMenuItem.setVisible(!isEditMode());

        ActionBar actionBar = activity.getSupportActionBar();
        if (!actionBar.getTitle().equals(lastFilterKey)) {
            actionBar.setTitle(lastFilterKey);
            actionBar.setDisplayShowTitleEnabled(true);

            doFilter(lastFilterKey);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_edit: {
                changeEditMode();
                break;
            }
            // Returns early so selecting search does not invalidate the menu, which would rebuild
            // the action view it just expanded.
            case R.id.search_menu: {
                return true;
            }
            default:
                break;
        }

        activity.invalidateOptionsMenu(); // update main view menu

        return true;

    }

    private void initRecyclerItemHelper() {
        // The flags given here are replaced per row by getMovementFlags below.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
            // Set by a successful move, cleared when each gesture begins in getMovementFlags, and
            // read in clearView, so onReorderDevice fires at most once per drag and only when
            // something moved.
            private boolean reorder = false;

            @Override
            // drag and drop
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {

                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();

                DeviceInfo toInfo = itemsAdapter.deviceIntos.get(toPosition);

                // A row may only be dropped onto a position held by a favorite, so rows can only
                // be reordered among the favorites.
                if (!toInfo.favorite) {
                    return false;
                }

                DeviceInfo fromInfo = itemsAdapter.deviceIntos.remove(fromPosition);
                itemsAdapter.deviceIntos.add(toPosition, fromInfo);

                itemsAdapter.notifyItemMoved(fromPosition, toPosition);

                // Mirrors the move in the full list: find the target's serial there and reinsert
                // the dragged device at that index. Full [A,B,C], dragging C onto A: A is at 0,
                // removing C gives [A,B], inserting at 0 gives [C,A,B]. Dragging A onto C: C at 2,
                // [B,C] then [B,C,A].
                for(int i = 0; i < orgDeviceList.size(); i ++) {
                    DeviceInfo di = orgDeviceList.get(i);
                    if (di != null && di.getSerial() == toInfo.getSerial()) {
                        orgDeviceList.remove(fromInfo);
                        orgDeviceList.add(i, fromInfo);
                        break;
                    }
                }

                reorder = true;
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

                // Only a right swipe asks for confirmation; the swiped row stays displaced until
                // the dialog's cancel handler rebinds the list.
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.RIGHT) {
                    showDeleteConfirmationDialog(itemsAdapter.deviceIntos.get(position));
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // Runs when the drag or swipe ends, so the new favorite order is reported once,
                // not on each step.
                if (reorder) {
                    callback.onReorderDevice(getFavoriteSerials());
                }
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Vertical drag is allowed only while the row's drag_layout is visible, and right
                // swipe only in edit mode.
                LinearLayout dragLayout = viewHolder.itemView.findViewById(R.id.drag_layout);
                int drag = ((dragLayout.getVisibility() == View.VISIBLE) ? (ItemTouchHelper.UP | ItemTouchHelper.DOWN): 0);
                int swipe = (isEditMode() ? ItemTouchHelper.RIGHT: 0);

                reorder = false;

                return makeMovementFlags(drag, swipe);
            }

            @Override
            public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            }

            // Lists favorite serials in full-list order, which onMove has already updated, so the
            // callback receives the new favorite order.
            public ArrayList<Long> getFavoriteSerials() {

                ArrayList<DeviceInfo> favoriteDeviceInfo = new ArrayList<>();
                for (DeviceInfo d : orgDeviceList) {
                    if (d.favorite) {
                        favoriteDeviceInfo.add(d);
                    }
                }

                ArrayList<Long> favoriteSerials = new ArrayList<>();
                for (DeviceInfo d : favoriteDeviceInfo) {
                    if (d.favorite) {
                        favoriteSerials.add(d.getSerial());
                    }
                }

                return favoriteSerials;
            }
        });

        helper.attachToRecyclerView(itemsView);
        itemsView.addItemDecoration(helper);

        ((DefaultItemAnimator) itemsView.getItemAnimator()).setSupportsChangeAnimations(false);
        itemsView.setLayoutManager(new WrapContentLinearLayoutManager(itemsAdapter.activity));
    }

    /**
     * The spinner stops at once; it does not wait for whatever onRefreshView starts.
     */
    @Override
    public void onRefresh() {
        callback.onRefreshView();

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Drawer entries are wired by click listeners in initSideMenuView, so this only closes the
     * drawer.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        drawerLayout.closeDrawer(GravityCompat.START);

        return true;
    }



    /**
     * Merges changes into both lists. For each non-empty upsert: if its serial is already in the
     * full list, the stored entry is kept and only its shown row, if indexOf finds one, is
     * rebound; otherwise the device is appended to the full list and, when it matches the current
     * key, to the end of the shown list, not at its sorted place. Removals leave both lists and
     * the adapter is told the row index. Synchronized so calls from several threads don't
     * interleave list edits.
     */
    public synchronized void update(ArrayList<DeviceInfo> upsert, ArrayList<DeviceInfo> remove) {
        if (upsert != null) {

            for (DeviceInfo di : upsert) {

                if (di.isEmpty()) {
                    continue;
                }

                // Lookup is by serial, while indexOf on the next line uses DeviceInfo equality;
                // the incoming object itself is not stored.
                int deviceInfo = findDeviceInfo(di, 0);
                if (deviceInfo >= 0) {
                    int pos = this.itemsAdapter.deviceIntos.indexOf(di);
                    if (pos >= 0) {
                        this.itemsAdapter.notifyItemChanged(pos);
                    }
                } else {
                    orgDeviceList.add(di);

                    if (isMatchFilter(di, lastFilterKey)) {
                        this.itemsAdapter.deviceIntos.add(di);
                        this.itemsAdapter.notifyItemInserted(this.itemsAdapter.deviceIntos.size() - 1);
                    }
                }
            }
        }

        if (remove != null) {
            for (DeviceInfo di : remove) {
                int pos = orgDeviceList.indexOf(di);
                if (pos >= 0) {
                    orgDeviceList.remove(pos);
                }

                pos = this.itemsAdapter.deviceIntos.indexOf(di);
                if (pos >= 0) {
                    this.itemsAdapter.deviceIntos.remove(pos);
                    this.itemsAdapter.notifyItemRemoved(pos);
                }

            }
        }

        if (upsert != null) {
            // Dedupes by serial after the merge; only the full list is touched here.
            removeOverlappedDeviceInfos(upsert);
        }

        updateCoachMark();
    }

    /**
     * Bubbles guide a first-time user: visible only when there are no devices at all and edit mode
     * is off.
     */
    private void updateCoachMark(){
        if ((orgDeviceList == null || orgDeviceList.size() == 0) && (!this.itemsAdapter.editMode)) {
            bubbleTextViewTop.setVisibility(View.VISIBLE);
            bubbleTextViewBottom.setVisibility(View.VISIBLE);
        } else {
            bubbleTextViewTop.setVisibility(View.INVISIBLE);
            bubbleTextViewBottom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Linear scan by serial from startIndex; returns -1 when nothing matches, including when
     * startIndex is past the end.
     */
    public int findDeviceInfo(DeviceInfo di, int startIndex) {
        long serial = di.getSerial();
        for(int i = startIndex; i < orgDeviceList.size(); i ++ ) {
            DeviceInfo o = orgDeviceList.get(i);
            if (o.getSerial() == serial) return i;
        }
        return -1;
    }

    /**
     * Drops a second copy of each upserted serial. Full list [S1, S2, S1'], upsert S1: i = 0, j =
     * 2, so index 2 is removed. At most one extra copy per serial is removed per call.
     */
    void removeOverlappedDeviceInfos(ArrayList<DeviceInfo> upsert) {
        for (DeviceInfo di : upsert) {
            int i = findDeviceInfo(di, 0);
            int j = findDeviceInfo(di, i + 1);
            if (j >= 0) {
                LogUtil.e("overlapped!!");
                orgDeviceList.remove(j);
            }
        }
    }

    /**
     * The serials are only checked for emptiness; any non-empty list rebinds every shown row.
     */
    public void onUpdateLostBluetoothDevice(ArrayList<Long> serial) {
        if (!serial.isEmpty()) {
            this.itemsAdapter.notifyItemRangeChanged(0, itemsAdapter.deviceIntos.size());
        }
    }

    /**
     * Re-reads the stored flag and updates both the hamburger icon and the new-info dot in the
     * drawer.
     */
    public void onUpdateSupportInformation() {
        updateDrawerMenuButton(AppSettingsEntity.get().supportInfoShowNewIcon);

        ((ImageView) activity.findViewById(R.id.hasNewInfoImageView)).setVisibility(
                (AppSettingsEntity.get().supportInfoShowNewIcon) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Touches only rows currently attached to the list and calls updateTime on each, without
     * rebinding the whole adapter.
     */
    public void updateVisibleItem() {
        for (int i = 0; i < itemsView.getChildCount(); i++) {
            View currentChild = itemsView.getChildAt(i);
            MainItemViewHolder holder = (MainItemViewHolder) itemsView.getChildViewHolder(currentChild);
            if (holder != null) {
                holder.updateTime(); // update times in recycle view
            }
        }
    }

    public boolean isAddItemSelected () {
        return R.id.navAddDevice == bottomNavigationView.getSelectedItemId();
    }

    /**
     * Selects the Favorite tab and re-sorts, leaving lastSortType at Favorite.
     */
    public void setSortTypeFavorite() {
        bottomNavigationView.setSelectedItemId(R.id.navFavorite);
        sort(SortType.Favorite);
        lastSortType = SortType.Favorite;
    }

    // endregion


    // region UIEventHandlers

    private void initSideMenuView(AppCompatActivity activity, Toolbar toolbar) {
        drawerLayout = activity.findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                toolbar,
                R.string.home_drawer_open,
                R.string.home_drawer_close);

        drawerToggle.setDrawerIndicatorEnabled(false); // Remove Drawer Toggle animation Hamburger -> Arrow
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsAdapter.editMode) {
                    changeEditMode();
                    activity.invalidateOptionsMenu();
                }
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // Depends on drawerToggle, so it must come after the toggle is created.
        updateDrawerMenuButton(AppSettingsEntity.get().supportInfoShowNewIcon); // set custom hamburger icon
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        final NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ((TextView)activity.findViewById(R.id.appNameTextView)).
                setText(String.format(activity.getString(R.string.app_name_with_version),
                        CommonUtil.getApplicationVersion()));
        TextView buildNumberTextView = activity.findViewById(R.id.buildNumberTextView);
        String build;
        // Debug builds show build date and revision; others show the version code padded to four
        // digits, e.g. 37 becomes "0037".
        if (App.SHOW_DEBUG_TOAST) {
            String rev = CommonUtil.getBuildDate() + "_" + CommonUtil.getGitRevision();
            build = String.format(activity.getString(R.string.app_build), rev);
        } else {
            String code = String.format("%04d", CommonUtil.getApplicationVersionCode());
            build = String.format(activity.getString(R.string.app_build), code);
        }
        buildNumberTextView.setText(build);

        LinearLayout menuAppSettings = activity.findViewById(R.id.appSettingsContainer);
        menuAppSettings.setOnClickListener(view -> {
            closeSlideMenu();
            callback.onAppSettings();
        });

        LinearLayout menuDcomm = activity.findViewById(R.id.dcommContainer);
        menuDcomm.setOnClickListener(view -> {
            closeSlideMenu();
            callback.onWifiConnection();
        });

        LinearLayout menuHelp = activity.findViewById(R.id.helpContainer);
        menuHelp.setOnClickListener(view -> {
            closeSlideMenu();
            callback.onHelp();

        });

        LinearLayout menuSupportInfo = activity.findViewById(R.id.supportInfoContainer);
        ((ImageView)activity.findViewById(R.id.hasNewInfoImageView)).setVisibility(
                (AppSettingsEntity.get().supportInfoShowNewIcon) ? View.VISIBLE : View.INVISIBLE);
        menuSupportInfo.setOnClickListener(view -> {
            closeSlideMenu();
            callback.onSupportInfo();
        });

        LinearLayout menuInquiry = activity.findViewById(R.id.inquiryContainer);
        menuInquiry.setOnClickListener(view -> {
            closeSlideMenu();
            callback.onInquiry();
        });

        // The inquiry entry is shown only when the app locale is Japanese.
        if (App.isLocaleJpn()) {
            menuInquiry.setVisibility(View.VISIBLE);
        } else {
            menuInquiry.setVisibility(View.GONE);
        }

        LinearLayout menuShop = activity.findViewById(R.id.shopContainer);
        menuShop.setOnClickListener(view ->  {
            closeSlideMenu();
            callback.onlineShop();

        });
    }

    private void closeSlideMenu() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Each sort tab sorts both lists and records lastSortType. Add only calls back, leaving the
     * filter alone.
     */
    private void initBottomNavigation(AppCompatActivity activity) {
        bottomNavigationView = (BottomNavigationView) activity.findViewById(R.id.bottomNavigationMain);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                // True when leaving the Favorite order, or pressing Add, while in edit mode; edit
                // mode is then switched off, because it only applies to Favorite.
                boolean updateMenu = false;
                switch (menuItem.getItemId()) {
                    case R.id.navAddDevice:
                        updateMenu = itemsAdapter.editMode;
                        // to keep search filter, does not call doFilter click
                        onAddBtn();
                        break;
                    case R.id.navFavorite:
                        sort(SortType.Favorite);
                        lastSortType = SortType.Favorite;
                        break;
                    case R.id.navUpdated:
                        sort(SortType.UpdateTime);
                        lastSortType = SortType.UpdateTime;
                        updateMenu = itemsAdapter.editMode;
                        break;
                    case R.id.navGroup:
                        sort(SortType.Group);
                        lastSortType = SortType.Group;
                        updateMenu = itemsAdapter.editMode;
                        break;
                    case R.id.navWarnings:
                        sort(SortType.Warning);
                        lastSortType = SortType.Warning;
                        updateMenu = itemsAdapter.editMode;
                        break;
                }

                if (updateMenu) {
                    changeEditMode();
                    activity.invalidateOptionsMenu();
                } else if (searchView.isIconified()) {
                    activity.invalidateOptionsMenu();
                }
                return true;
            }
        });
    }

    /**
     * Chooses between the plain hamburger icon and the one with an update badge.
     */
    private void updateDrawerMenuButton(boolean hasNewInfo) {

        int menuId = (hasNewInfo) ? R.mipmap.ic_home_drawer_menu_with_update : R.mipmap.ic_home_drawer_menu;
        drawerToggle.setHomeAsUpIndicator(menuId);
    }


    // endregion

    // region Callback

    void onAddBtn() {
        this.callback.onAddDevice();
    }


    /**
     * Layout manager that catches IndexOutOfBoundsException during layout and logs it; that layout
     * pass is abandoned instead of crashing the activity.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("TAG", "meet a IOOBE in RecyclerView");
            }
        }
    }

    /**
     * Runs on the timer thread and posts to the list, so the adapter is touched only on the UI
     * thread; the row count is read inside the posted runnable.
     */
    public class OnUpdateDateTimer extends TimerTask
    {
        @Override
        public void run()
        {
            itemsView.post(new Runnable() {
                @Override
                public void run() {
                    itemsAdapter.notifyItemRangeChanged(0, itemsAdapter.deviceIntos.size());
                }
            });
        }
    }

    /**
     * Builds the message from logger name and serial, plus a third paragraph when the device is
     * Wss-registered and the account is valid and not read-only. OK asks the callback to delete;
     * cancel rebinds everything so the swiped row slides back. A null device shows nothing.
     */
    public void showDeleteConfirmationDialog(DeviceInfo di) {

        if (di == null) {
            return;
        }

        String text_ok = activity.getString(R.string.delete);
        String text_no = activity.getString(R.string.cancel);

        String title = "";
        String message = "";

        message += String.format(activity.getString(R.string.home_message_delete_confirmation_body1),
                Stuff.toStr.loggerName(di), Stuff.toStr.serial(di));

        message += "\n";
        message += activity.getString(R.string.home_message_delete_confirmation_body2);

        if (di.isWssRegistered() && !App.getAccount().isReadonly() && App.getAccount().isValidAccount()) {
            message += "\n";
            message += activity.getString(R.string.home_message_delete_confirmation_body3);
        }

        TDConfirmDialogFragment tdConfirmDialogFragment = TDConfirmDialogFragment.newInstance(title, message, text_ok, text_no, true);
        tdConfirmDialogFragment.setOnOkClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onDeleteDevice(di);
            }
        });
        tdConfirmDialogFragment.setOnCancelClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                itemsAdapter.notifyDataSetChanged();
            }
        });
        // Show the dialog
        tdConfirmDialogFragment.show(activity.getFragmentManager(), "delete_confirmation");
    }


    /**
     * A null type means lastSortType. Each type supplies a primary order; Group has none (all
     * ties), so it relies on the shared tie-breakers: devices with a group before those without,
     * then group name, then named loggers before unnamed, then logger name, then serial ascending.
     */
    public Comparator<DeviceInfo> createComparator(SortType sortType) {

        Comparator<DeviceInfo> comparatorCurrent = (x, y) -> 0;
        if (sortType == null) {
            sortType = lastSortType;
        }

        if (sortType == SortType.Favorite) {
            // Maps each stored favorite serial to its position. Favorites [30, 10] give 30 → 0 and
            // 10 → 1, so device 30 sorts before 10, and any device not in the list sorts after
            // both.
            final Map<Long, Integer> favoriteAitmDic = new HashMap<>();
            RealmList<Long> favorites = AppSettingsEntity.get().favoriteDeviceSerials;
            for(int i = 0; i < favorites.size(); i ++) {
                favoriteAitmDic.put(favorites.get(i), i);
            }

            comparatorCurrent = (x, y) -> {
                Integer xIdx = favoriteAitmDic.get(x.getSerial());
                Integer yIdx = favoriteAitmDic.get(y.getSerial());

                if (xIdx == null && yIdx == null) {
                    return 0;
                } else if (xIdx != null && yIdx != null) {
                    return (xIdx >= yIdx) ? 1: -1;

                } else if (xIdx == null) {
                    return 1;
                } else {
                    return -1;
                }
            };

        } else if (sortType == SortType.UpdateTime) {
            // Newest update first.
            comparatorCurrent = (x, y) -> {
                if (x.getLastUpdateUnixtime() == y.getLastUpdateUnixtime()) {
                    return 0;
                } else if (x.getLastUpdateUnixtime() > y.getLastUpdateUnixtime()) {
                    return -1;
                } else {
                    return 1;
                }
            };

        } else if (sortType == SortType.Warning) {
            comparatorCurrent = (x, y) -> {

                // Priority 1 only when the device has a warning and is not a Bluetooth-locked
                // device with passcode 0. Warned devices come first, newest first among them; the
                // rest tie and fall through to the tie-breakers.
                int x_prior = ((x.isBluetoothLock() && x.getPasscode() == 0L) || !x.hasWarning()) ? 0: 1;
                int y_prior = ((y.isBluetoothLock() && y.getPasscode() == 0L) || !y.hasWarning()) ? 0: 1;

                if (x_prior == 0 && y_prior == 0) {
                    return 0;
                } else if (x_prior != y_prior) {
                    return (x_prior != 0) ? -1: 1; // descending

                } else {
                    if (x.getLastUpdateUnixtime() == y.getLastUpdateUnixtime()) {
                        return 0;
                    } else if (x.getLastUpdateUnixtime() > y.getLastUpdateUnixtime()) {
                        return -1; // descending
                    } else {
                        return 1;
                    }
                }
            };
        }

        Comparator<DeviceInfo> finalComparatorCurrent = comparatorCurrent;
        return (x, y) -> {
            int xyCompared = finalComparatorCurrent.compare(x, y);
            if (xyCompared != 0) {
                return xyCompared;
            }

            if (x.getGroupName().isEmpty() && !y.getGroupName().isEmpty()) {
                return 1;
            }

            if (!x.getGroupName().isEmpty() && y.getGroupName().isEmpty()) {
                return -1;
            }

            if ((xyCompared = x.getGroupName().compareTo(y.getGroupName())) != 0) {
                return xyCompared;
            }

            // put unknowns at tail
            if (x.getLoggerName().isEmpty() && !y.getLoggerName().isEmpty()) {
                return 1;
            }

            if (!x.getLoggerName().isEmpty() && y.getLoggerName().isEmpty()) {
                return -1;
            }

            if ((xyCompared = x.getLoggerName().compareTo(y.getLoggerName())) != 0) {
                return xyCompared;
            }

            // Serial is the last tie-breaker, so two distinct devices never compare equal.
            return x.getSerial() < y.getSerial() ? -1: 1;
        };

    }

    /**
     * Both lists are sorted with the same comparator so the shown subset keeps the full list's
     * order; lastSortType changes only for a non-null type.
     */
    public void sort(SortType sortType) {

        Comparator<DeviceInfo> comparator = createComparator(sortType);
        Collections.sort(orgDeviceList, comparator);
        Collections.sort(itemsAdapter.deviceIntos, comparator);
        itemsAdapter.notifyItemRangeChanged(0, itemsAdapter.deviceIntos.size());

        if (sortType != null){
            lastSortType = sortType;
        }
    }

    /**
     * Substring match against the lowercased group name, logger name and formatted serial. The key
     * is expected to be lowercase already; doFilter lowercases it and stores it as lastFilterKey.
     * Key "ab" matches group "Lab-1".
     */
    boolean isMatchFilter(DeviceInfo di, String filterKey) {

        if (filterKey == "") {
            return true;
        }

        boolean hit = di.getGroupName().toLowerCase().contains(filterKey);
        if (!hit) {
            hit = di.getLoggerName().toLowerCase().contains(filterKey);
            if (!hit) {
                hit = Stuff.toStr.serial(di.getSerial()).toLowerCase().contains(filterKey);
            }
        }
        return hit;
    }

    /**
     * Rebuilds the shown list from the full list in its current order and gives the adapter a new
     * list object. The key is stored lowercased, so later updates filter new devices the same way.
     */
    public void doFilter(String filterKey) {
        ArrayList<DeviceInfo> filtered = new ArrayList<>();
        filterKey = filterKey.toLowerCase();

        for (DeviceInfo di : orgDeviceList) {
            if (isMatchFilter(di, filterKey)) {
                filtered.add(di);
            }
        }

        lastFilterKey = filterKey;
        this.itemsAdapter.deviceIntos = filtered;
        this.itemsAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles edit mode, rebinds every row and refreshes the bubbles, which hide while editing.
     * Clearing the title on entry makes the next onPrepareOptionsMenu restore it and filter again
     * when a key is set.
     */
    public void changeEditMode(){
        this.itemsAdapter.editMode = !this.itemsAdapter.editMode;

        itemsAdapter.notifyItemRangeChanged(0, itemsAdapter.deviceIntos.size());

        updateCoachMark();

        if (this.itemsAdapter.editMode) {
            ActionBar actionBar = activity.getSupportActionBar();
            actionBar.setTitle("");
        }

        callback.onChangeEditMode(isEditMode());
    }

    public boolean isEditMode() {
        return this.itemsAdapter.editMode;
    }

    /**
     * Serials of every known device in full-list order, whatever the current filter.
     */
    public ArrayList<Long> getOrgDeviceSerials() {
        ArrayList<Long> serials = new ArrayList<>();
        for(DeviceInfo di: orgDeviceList) {
            serials.add(di.getSerial());
        }
        return serials;
    }

    /**
     * Returns the field itself, so changes made by the caller alter the list that update, sort and
     * doFilter work on.
     */
    public ArrayList<DeviceInfo> getOrgDeviceInfos() {
        return orgDeviceList;
    }

    // endregion

}
