// Stand-in for the wheel picker library (not served here): told the index the wheel settles on.
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
