/*
 * Contract for a fragment that is told the newly selected tab position.
 */
package com.bralefen.fansgroup.base;

public interface FansGroupBaseFragment {
  void onTabSelected(int position);
}
