/*
 * A plain value for one home tab. The static helpers turn a list of tabs into titles and icons
 * kept in list order, so index i in either result belongs to option i.
 * AppConfigData.sortMenuOptionList is what drops hidden options and sets the order.
 */
package com.renvatro.android.smartpanicsNG.domain;

import java.util.ArrayList;

/**
 * One home tab: title, icon, whether it is shown, whether it can be used, and its place.
 */
public class MainTabOption {

    private String title;
    private int icon;
    private boolean visible;
    private boolean enabled;
    private int order;

    public MainTabOption(String title, int icon, boolean visible, boolean enabled, int order) {
        this.title = title;
        this.icon = icon;
        this.visible = visible;
        this.enabled = enabled;
        this.order = order;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The array is as long as the list, so an empty list gives an empty array.
     */
    public static String[] getTitlesArray(ArrayList<MainTabOption> options) {
        String[] titles = new String[options.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = options.get(i).title;
        return titles;
    }

    /**
     * Returns the icons boxed as Integer, in the same order as getIconArrayList.
     */
    public static Integer[] getIconArray(ArrayList<MainTabOption> options) {
        ArrayList<Integer> icons = getIconArrayList(options);
        return icons.toArray(new Integer[icons.size()]);
    }

    public static ArrayList<Integer> getIconArrayList(ArrayList<MainTabOption> options) {
        ArrayList<Integer> icons = new ArrayList<>();
        for (MainTabOption option : options)
            icons.add(option.icon);
        return icons;
    }
}
