/*
 * Contract for adapters that switch edit mode and report selected tag strings.
 */
package com.bralefen.main.exploretag;

import java.util.Set;

public interface AdapterFeed {

    public void setEditMode(boolean editMode);

    public Set<String> getSelectedTags();
}
