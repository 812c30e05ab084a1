/*
 * Builds the home screen's tab pager from the app configuration and shared preferences. At
 * construction it creates one option per feature, lets the app config sort that list, records
 * which entries are enabled, and adds a placeholder when none are. It then derives parallel title,
 * icon and enabled-flag collections indexed by page position. Each page's fragment is chosen by
 * the icon at its position, with a fixed two-page layout used when getModoVecinal() returns 1.
 * Newly created feature fragments are held weakly so refreshUI can reach the ones still alive, and
 * the current primary page is tracked.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainTabOption;
import com.renvatro.android.smartpanicsNG.features.home.fragments.MovilesFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.account.AccountsFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alerts.AlertsFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.empty.EmptyFragment;
import com.renvatro.android.smartpanicsNG.features.home.fragments.group.GroupFragment;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxMainFragment;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideosFragment;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Used for string lookups in update and for inflating tab views, so it must stay usable for
     * the adapter's lifetime.
     */
    Context context;
    /**
     * Fixed once in update; the pager never sees a later change in configuration.
     */
    private int pageCount;
    /**
     * Page titles indexed by position; the placeholder tab's title is the empty string.
     */
    private String[] tabtitles;
    private Integer[] tabIcons;
    /**
     * Icon resource ids in page order; getFragment and getPageIndex both depend on this order
     * matching the titles.
     */
    private ArrayList<Integer> icons = new ArrayList<>();
    private ArrayList<MainTabOption> mainTabOptions = new ArrayList<>();
    /**
     * One flag per page, in the same order as mainTabOptions, including pages that exist but are
     * disabled.
     */
    private ArrayList<Boolean> listTabsEnabled = new ArrayList<>();
    private Fragment mCurrentFragment;
    /**
     * Weak references let the fragments be collected once the pager releases them, so refreshUI
     * only touches pages still held elsewhere.
     */
    private WeakReference<AccountsFragment> cuentasFragment;
    private WeakReference<MovilesFragment> movilesFragment;
    private WeakReference<GroupFragment> groupsFragment;
    private WeakReference<AlarmasFragment> alarmasFragment;
    private WeakReference<AlertsFragment> alertsFragment;
    private WeakReference<InboxMainFragment> inboxFragment;
    private WeakReference<VideosFragment> videosFragment;

    public HomeViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        Log.d("HomeViewPagerAdapter", "@_ new Home View Pager Adapter");
        update();
    }

    /**
     * Every feature option is added whether or not it is enabled. In the conditions, a value of 0
     * makes the third constructor argument false and a value of 2 makes the fourth argument false.
     * For example, getFuncMisCuentas() == 2 with getModoVecinal() != 1 gives true, false for the
     * accounts option.
     */
    private void update() {
        mainTabOptions.add(new MainTabOption(context.getString(R.string.my_alarms).toUpperCase(),
                R.drawable.home_tab_alarmas, !RenvaTroApplication.getAppConfigData().areHomeAlarmBtnsAllDisabled() && RenvaTroApplication.getAppConfigData().getModoBtnMisAlarmas() != 0 , RenvaTroApplication.getAppConfigData().getModoBtnMisAlarmas() != 2, 0));
        mainTabOptions.add(new MainTabOption(context.getString(R.string.accounts).toUpperCase(),
                R.drawable.home_tab_cuentas, ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMisCuentas() != 0, RenvaTroApplication.getAppConfigData().getFuncMisCuentas() != 2, 1));
        mainTabOptions.add(new MainTabOption(context.getString(R.string.my_vehicles).toUpperCase(),
                R.drawable.home_tab_moviles, ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMisMoviles() != 0, RenvaTroApplication.getAppConfigData().getFuncMisMoviles() != 2, 6));
        mainTabOptions.add(new MainTabOption(context.getString(R.string.groups).toUpperCase(),
                R.drawable.home_tab_grupo, ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMiGrupo() != 0, RenvaTroApplication.getAppConfigData().getFuncMiGrupo() != 2, 4));
        // Alerts is the only option whose third argument is true when getModoVecinal() returns 1.
        // Its fourth argument is always true.
        mainTabOptions.add(new MainTabOption(context.getString(R.string.alerts).toUpperCase(), R.drawable.home_tab_alerts, ParametersSharedPreferenceRepository.getModoVecinal() == 1 || ParametersSharedPreferenceRepository.getExtraButtons() == 1, true, 8));
        mainTabOptions.add(new MainTabOption(context.getString(R.string.videos_android).toUpperCase(), R.drawable.home_tab_camaras, ParametersSharedPreferenceRepository.getModoVecinal() != 1 && RenvaTroApplication.getAppConfigData().getFuncMisCamaras() != 0, RenvaTroApplication.getAppConfigData().getFuncMisCamaras() != 2, 2));
        // The options are ordered by the app config, so page positions follow that sort, not the
        // order the options were added in.
        mainTabOptions = RenvaTroApplication.getAppConfigData().sortMenuOptionList(mainTabOptions);

        // The flags are built after sorting so each one lines up with the sorted option at the
        // same index.
        boolean hasMenu = false;
        for (MainTabOption tabOption: mainTabOptions) {
            if (tabOption.isEnabled()) {
                listTabsEnabled.add(true);
                hasMenu = true;
            } else {
                listTabsEnabled.add(false);
            }
        }

        // Without any enabled tab, show a single empty placeholder tab
        if (!hasMenu) {
            // The placeholder uses the empty-tab icon, which getFragment maps to EmptyFragment.
            // Its empty title makes getTabView skip setting an icon.
            mainTabOptions.add(new MainTabOption("", R.drawable.home_tab_empty, true, true, -1));
            listTabsEnabled.add(true);
        }

        // Pages that are present but not enabled still count as pages. Their flags only tell
        // callers how to treat them.
        pageCount = mainTabOptions.size();

        tabtitles = MainTabOption.getTitlesArray(mainTabOptions);
        tabIcons = MainTabOption.getIconArray(mainTabOptions);
        // This list replaces the field's initial empty list and drives getFragment and
        // getPageIndex.
        icons = MainTabOption.getIconArrayList(mainTabOptions);
        Log.i("HomeViewAdapter", Arrays.toString(tabtitles));
        Log.i("HomeViewAdapter", Arrays.toString(tabIcons));
    }

    private void updateOld() {
        ArrayList<String> titleList = new ArrayList<>();

        if (!RenvaTroApplication.getAppConfigData().areHomeAlarmBtnsAllDisabled() && RenvaTroApplication.getAppConfigData().getModoBtnMisAlarmas() != 0 ) {
            titleList.add(context.getString(R.string.my_alarms).toUpperCase());
            icons.add(R.drawable.home_tab_alarmas);
            setListTabsEnabled(RenvaTroApplication.getAppConfigData().getModoBtnMisAlarmas());
        }

        if (ParametersSharedPreferenceRepository.getModoVecinal() == 1) {
            titleList.add(context.getString(R.string.alerts).toUpperCase());
            icons.add(R.drawable.home_tab_alerts);
            listTabsEnabled.add(true);
        } else {
            int funcMisCuentas = RenvaTroApplication.getAppConfigData().getFuncMisCuentas();
            int funcMisMoviles = RenvaTroApplication.getAppConfigData().getFuncMisMoviles();
            int funcMiGrupo = ParametersSharedPreferenceRepository.getFuncMiGrupo();

            if (funcMisCuentas != 0) {
                titleList.add(context.getString(R.string.accounts).toUpperCase());
                icons.add(R.drawable.home_tab_cuentas);
                setListTabsEnabled(funcMisCuentas);
            }
            if (funcMisMoviles != 0) {
                titleList.add(context.getString(R.string.my_vehicles).toUpperCase());
                icons.add(R.drawable.home_tab_moviles);
                setListTabsEnabled(funcMisMoviles);
            }
            if (funcMiGrupo != 0) {
                titleList.add(context.getString(R.string.groups).toUpperCase());
                icons.add(R.drawable.home_tab_grupo);
                setListTabsEnabled(funcMiGrupo);
            }
            if (ParametersSharedPreferenceRepository.getExtraButtons() == 1) {
                titleList.add(context.getString(R.string.alerts).toUpperCase());
                icons.add(R.drawable.home_tab_alerts);
                listTabsEnabled.add(true);
            }

            boolean hasMenu = false;
            for (Boolean isEnabled: listTabsEnabled) {
                if (isEnabled) {
                    hasMenu = true;
                    break;
                }
            }
            if (!hasMenu) {
                titleList.add("");
                icons.add(R.drawable.home_tab_empty);
                listTabsEnabled.add(true);
            }
        }

        pageCount = titleList.size();
        tabtitles = titleList.toArray(new String[titleList.size()]);
        tabIcons = icons.toArray(new Integer[icons.size()]);
    }

    /**
     * A mode value of 2 gives a disabled tab. Any other value, including 0, gives an enabled one.
     */
    private void setListTabsEnabled(int functionModeValue) {
        if (functionModeValue == 2)
            listTabsEnabled.add(false);
        else
            listTabsEnabled.add(true);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    private Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * When getModoVecinal() returns 1, the positions are fixed. Page 0 shows alarms if the home
     * buttons are enabled and alerts otherwise, page 1 shows alerts, and any later position
     * returns null. Otherwise the fragment follows the icon at that position.
     */
    @Override
    public Fragment getItem(int i) {
        if (ParametersSharedPreferenceRepository.getModoVecinal() == 1) {
            switch (i) {
                case 0:
                    if (RenvaTroApplication.getAppContext().isHomeButtonsEnabled())
                        return createAlarmasFragment();
                    else
                        return createAlertsFragment();
                case 1:
                    return createAlertsFragment();
                default:
                    return null;
            }
        } else
            return getFragment(i);
    }

    /**
     * Selects the fragment type by the icon id stored at that position. An icon with no matching
     * case returns null. An index beyond the icons list throws IndexOutOfBoundsException.
     */
    private Fragment getFragment(int tabIndex) {
        switch (icons.get(tabIndex)) {
            case R.drawable.home_tab_alarmas:
                return createAlarmasFragment();
            case R.drawable.home_tab_cuentas:
                return createAwccFragment();
            case R.drawable.home_tab_grupo:
                return createGruposFragment();
            case R.drawable.home_tab_moviles:
                return createMovilesFragment();
            case R.drawable.home_tab_alerts:
                return createAlertsFragment();
            case R.drawable.home_tab_messages:
                return createInboxFragment();
            case R.drawable.home_tab_camaras:
                return createVideoFragment();
            case R.drawable.home_tab_empty:
                return EmptyFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * Each call builds a new instance and replaces the previous weak reference, so refreshUI
     * reaches only the latest alarms fragment. The strong reference is returned directly, so the
     * fragment cannot be collected before the pager takes it.
     */
    private Fragment createAlarmasFragment() {
        alarmasFragment = new WeakReference<>(new AlarmasFragment());
        return alarmasFragment.get();
    }

    /**
     * Creates the fragment for the accounts icon. Like the other creators, it only tracks the most
     * recent instance.
     */
    private Fragment createAwccFragment() {
        cuentasFragment = new WeakReference<>(new AccountsFragment());
        return cuentasFragment.get();
    }

    private Fragment createGruposFragment() {
        groupsFragment = new WeakReference<>(new GroupFragment());
        return groupsFragment.get();
    }

    private Fragment createMovilesFragment() {
        movilesFragment = new WeakReference<>(new MovilesFragment());
        return movilesFragment.get();
    }

    /**
     * Used both by the icon mapping and by the fixed layout for pages 0 and 1, so the reference
     * always points to whichever alerts page was built last.
     */
    private Fragment createAlertsFragment() {
        alertsFragment = new WeakReference<>(new AlertsFragment());
        return alertsFragment.get();
    }

    /**
     * Only reached when a tab carries the messages icon. The options built in update never use
     * that icon, so this depends on the sorted list supplying it.
     */
    private Fragment createInboxFragment() {
        inboxFragment = new WeakReference<>(new InboxMainFragment());
        return inboxFragment.get();
    }

    private Fragment createVideoFragment() {
        videosFragment = new WeakReference<>(new VideosFragment());
        return videosFragment.get();
    }

    /**
     * Only the accounts, vehicles, groups and alarms pages that still exist are refreshed. The
     * first exception is logged and ends the remaining refreshes.
     */
    public void refreshUI () {
        try {
            if (cuentasFragment != null && cuentasFragment.get() != null)
                cuentasFragment.get().refreshUI();
            if (movilesFragment != null && movilesFragment.get() != null)
                movilesFragment.get().refreshUI();
            if (groupsFragment != null && groupsFragment.get() != null)
                groupsFragment.get().refreshUI();
            if (alarmasFragment != null && alarmasFragment.get() != null)
                alarmasFragment.get().refreshUI();
        } catch (Exception e) {
            Log.e("VIEW PAGER", "Exception refrescando UI");
            e.printStackTrace();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the page the pager reports as primary. The reference check avoids a redundant
        // cast and assignment when the same page is reported again.
        if (getCurrentFragment() != object) {
            mCurrentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are already upper-cased in update. Upper-casing again leaves the placeholder's
        // empty title empty.
        return tabtitles[position].toUpperCase();
    }

    /**
     * Builds a fresh custom tab view on each call, so callers should attach the result instead of
     * expecting a reused view.
     */
    public View getTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_tab_lay, null);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        // The placeholder is recognized by its empty title, and its tab keeps whatever image the
        // layout provides.
        if (!tabtitles[position].equals("")) {
            icon.setImageResource(tabIcons[position]);
        }
        // Only page 0 is marked as initially selected, matching the pager's default first page.
        if (position == 0) {
            v.setSelected(true);
        }
        return v;
    }

    /**
     * The int is boxed, so this searches by value and returns -1 when no page has that icon. With
     * duplicate icons, the first position wins.
     */
    public int getPageIndex(int icon) {
        return icons.indexOf(icon);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, which is as long as the
     * page count.
     */
    public boolean getIsTabEnabled(int position) {
        return listTabsEnabled.get(position);
    }

    /**
     * Returns the adapter's own list, so any change a caller makes alters what getIsTabEnabled
     * reports.
     */
    public ArrayList<Boolean> getListTabsEnabled() {
        return listTabsEnabled;
    }

}
