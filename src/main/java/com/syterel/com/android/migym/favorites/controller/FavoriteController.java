/*
 * Keeps the favorites list's scroll position and top offset in static maps keyed by the currently
 * opened tab, so the values outlive any controller instance or screen. Every setter and getter
 * uses FAVORITES_LIST_CURRENTLY_OPENED_TAB as its key. resetFavoriteListViewScrollingState drops
 * the saved values for all tabs at once.
 */
package com.syterel.com.android.migym.favorites.controller;

import java.util.HashMap;

/**
 * Class to maintain favorites tab screen data across screens
 * Method to hold current tab as well as scrolling position
 */

public class FavoriteController {

    private static HashMap<Integer, Integer> FAVORITES_LISTVIEW_LASTVIEWED_POSITION_MAP = new HashMap<>();
    private static HashMap<Integer, Integer> FAVORITE_LISTVIEW_TOPOFFSET_MAP = new HashMap<>();
    private static int FAVORITES_LIST_CURRENTLY_OPENED_TAB = 0;


    /**
     * Both maps are replaced rather than cleared, and the current tab index is kept.
     */
    public static void resetFavoriteListViewScrollingState() {
        FAVORITES_LISTVIEW_LASTVIEWED_POSITION_MAP = new HashMap<>();
        FAVORITE_LISTVIEW_TOPOFFSET_MAP = new HashMap<>();
    }
    //Saving scroll position
    public void setListViewLastScrolledPosition(int currentlistViewposition) {
        FAVORITES_LISTVIEW_LASTVIEWED_POSITION_MAP.put(FAVORITES_LIST_CURRENTLY_OPENED_TAB, currentlistViewposition);

    }

    public int getListViewLastScrolledPosition() {
        int listViewPosition = 0;
        // A tab with no saved entry yields 0, the top of the list, rather than unboxing a null.
        if (FAVORITES_LISTVIEW_LASTVIEWED_POSITION_MAP.get(FAVORITES_LIST_CURRENTLY_OPENED_TAB) != null) {
            listViewPosition = FAVORITES_LISTVIEW_LASTVIEWED_POSITION_MAP.get(FAVORITES_LIST_CURRENTLY_OPENED_TAB);
        }
        return listViewPosition;
    }

    //Saving top offset scrolling
    public void setListViewLastScrolledOffsetPosition(int currentlistViewOffsetposition) {
        FAVORITE_LISTVIEW_TOPOFFSET_MAP.put(FAVORITES_LIST_CURRENTLY_OPENED_TAB, currentlistViewOffsetposition);
    }

    public int getListViewLastScrolledOffsetPosition() {
        int listViewOffsetPosition = 0;
        // As with the position, a tab with no saved offset returns 0.
        if (FAVORITE_LISTVIEW_TOPOFFSET_MAP.get(FAVORITES_LIST_CURRENTLY_OPENED_TAB) != null) {
            listViewOffsetPosition = FAVORITE_LISTVIEW_TOPOFFSET_MAP.get(FAVORITES_LIST_CURRENTLY_OPENED_TAB);
        }
        return listViewOffsetPosition;
    }

}
