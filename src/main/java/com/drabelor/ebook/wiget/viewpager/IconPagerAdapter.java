package com.drabelor.ebook.wiget.viewpager;

/**
 * Adapter that supplies one icon resource id for each page.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);
    
    int getCount();
}
