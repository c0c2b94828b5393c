package com.garvalin.mobilejet.widget.time;

/**
 * Supplies a wheel's items as text by index, plus the longest item length used to size the wheel.
 */
public interface WheelAdapter {

    /**
     * Gets items count.
     *
     * @return count of items
     */
    public int getItemsCount();

    /**
     * Gets a value item
     *
     * @param index the item index
     * @return the item value
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     *
     * @return the maximum item length or -1
     */
    public int getMaximumLength();
}
