/*
 * Callback interface passing the selected time filter strings to a listener.
 */
package com.syterel.com.android.migym.View;

import java.util.List;

public interface TimeFilterListener {
    void timeFilterSelected(List<String> selectedFilters);
}
