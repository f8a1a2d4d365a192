/*
 * Inflates the blank tile layout, reports the Blank type and does nothing when its timer is
 * started.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;

import com.syterel.com.migym.memberme.R;

public class BlankTile extends AbstractTile {

    public BlankTile(Context context){
        super(context, R.layout.blank_tile);
    }

    @Override
    public TileType getType() {
        return TileType.Blank;
    }

    @Override
    public void startTimer() {

    }
}
