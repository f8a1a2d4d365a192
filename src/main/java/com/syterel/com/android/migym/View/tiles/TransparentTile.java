/*
 * Creates a blank filler tile whose layout background takes the listViewFrame colour. It reports
 * itself as the Blank type, and startTimer does nothing.
 */
package com.syterel.com.android.migym.View.tiles;

import android.content.Context;
import android.widget.LinearLayout;

import com.syterel.com.migym.memberme.R;

public class TransparentTile extends AbstractTile {

    public TransparentTile(Context context) {
        super(context, R.layout.transparent_tile);
        // Get dynamic layout
        LinearLayout main = (LinearLayout) findViewById(R.id.transparent_tile_layout);
        // Assign background
        main.setBackgroundColor(context.getResources().getColor(R.color.listViewFrame));

    }

    @Override
    public TileType getType() {
        return TileType.Blank;
    }

    @Override
    public void startTimer() {
        // no-op
    }

}
